/*
 * Produces a Base64 SHA1-with-RSA signature over a string's UTF-8 bytes. The private key is
 * supplied as Base64 PKCS#8 text. Any exception during key decoding or signing is printed and the
 * method returns null.
 */
package app.core;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {
	public static String sign(String content, String privatekey) {
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
					Base64Codec.decode(privatekey));
			KeyFactory keyf = KeyFactory.getInstance("RSA");
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);
			Signature signature = Signature
					.getInstance("SHA1WithRSA");
			signature.initSign(priKey);
			signature.update(content.getBytes("utf-8"));
			byte[] signed = signature.sign();
			return Base64Codec.encode(signed);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
