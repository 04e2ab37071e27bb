package app.core;

import static org.junit.Assert.*;

import android.app.Activity;

import app.login.LoginHistory;
import app.login.LoginManager2;

import com.brinorio.shiq.AppRun;
import com.brinorio.shiq.R;
import com.brinorio.shiq.common.DesCrypto;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job U1 (the public utilities) and the URL, input and reply rules the requests rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /**
     * The signature is checked with the JDK's SHA1WithRSA over the UTF-8 bytes and the generated
     * public key, and the private key goes in as Base64 of its encoded form; the non-ASCII text
     * checks that UTF-8 survives Base64.
     */
    @Test
    public void callerDataThroughBase64RsaAndDes() throws Exception {
        String enc = Base64Codec.encode("player data: ünï".getBytes("UTF-8"));
        String des = DesCrypto.encrypt("player data 42");
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String signature = RsaSigner.sign("order=1&amount=4.99", Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
        // Prints only the first 16 characters of the signature.
        System.out.println("U1: Base64 " + enc + ", DES " + des + ", RSA signature " + signature.substring(0, 16) + "...");

        assertEquals("player data: ünï", new String(Base64Codec.decode(enc), "UTF-8"));
        assertEquals("player data 42", DesCrypto.decrypt(des));
        // Both DES decrypt variants must return the original, and the ciphertext must differ from
        // it.
        assertEquals("player data 42", DesCrypto.decryptAndroidBase64(des));
        assertNotEquals("player data 42", des);
        Signature verify = Signature.getInstance("SHA1WithRSA");
        verify.initVerify(keys.getPublic());
        verify.update("order=1&amount=4.99".getBytes("UTF-8"));
        assertTrue(verify.verify(Base64.getDecoder().decode(signature)));
        // A key string that is not a usable private key makes sign return null rather than throw.
        assertNull(RsaSigner.sign("x", "bm90IGEga2V5"));
    }

    @Test
    public void base64PaddingSignedBytesAndBadInput() {
        assertEquals("", Base64Codec.encode(new byte[0]));
        assertEquals("YQ==", Base64Codec.encode("a".getBytes()));
        assertEquals("YWI=", Base64Codec.encode("ab".getBytes()));
        assertEquals("YWJj", Base64Codec.encode("abc".getBytes()));
        Random random = new Random(7);
        for (int n = 1; n < 40; n++) {
            byte[] data = new byte[n];
            random.nextBytes(data);
            String expected = Base64.getEncoder().encodeToString(data);
            assertEquals(expected, Base64Codec.encode(data));
            assertArrayEquals(data, Base64Codec.decode(expected));
        }
        // Spaces and newlines inside the input are ignored by decode.
        assertArrayEquals("ab".getBytes(), Base64Codec.decode(" YW\nI= "));
        assertNull(Base64Codec.decode("YWI"));    // not a multiple of 4
        assertNull(Base64Codec.decode("YW*="));   // not a Base64 character
        assertNull(Base64Codec.decode("YR=="));   // bits left over before the padding
    }

    @Test
    public void urlBuildingAndNetworkFailure() {
        // LinkedHashMap keeps insertion order, so the expected strings can fix the pair order; the
        // null value is sent as "empty=".
        Map<String, String> params = new LinkedHashMap<>();
        params.put("name", "a b&c");
        params.put("empty", null);
        assertEquals("http://h/p?name=a+b%26c&empty=", UrlBuilder.buildUrl("http://h/p", params));
        assertEquals("http://h/p?x=1&name=a+b%26c&empty=", UrlBuilder.build("http://h/p?x=1", params));
        assertEquals("http://h/p?name=a+b%26c&empty=", UrlBuilder.buildUrl("http://h/p?", params));
        assertEquals("http://h/p", UrlBuilder.buildUrl("http://h/p", new HashMap<>()));

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Port 1 refuses the connection, so the IOException path returns "Disconnet".
        String down = UrlBuilder.get("http://127.0.0.1:1/sdk/bindInfo");
        assertEquals("Disconnet", down);
        assertEquals("Disconnet", UrlBuilder.post("http://127.0.0.1:1/sdk/regist", params));
        // Every parser maps "Disconnet" to -200, which ErrorMessages turns into the network
        // message.
        assertEquals(-200, JsonParser.parsePayInfo(down).code);
        assertEquals(-200, JsonParser.parseOrderResult(down).code);
        assertEquals(-200, JsonParser.parseUserInfo(down).code);
        assertEquals(-200, JsonParser.parseBindInfo(down).getCode());
        assertEquals(activity.getString(R.string.code_check_network_error_mu), ErrorMessages.getErrorMessage(activity, -200));
        // A non-2xx answer gives null, not "Disconnet", and parsers map null to -1.
        assertNull(UrlBuilder.get(AppRun.startServer() + "/nothing")); // a server error
        assertEquals(-1, JsonParser.parseOrderResult(null).code);
    }

    @Test
    public void inputChecksErrorMessagesAndReplies() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        String param = activity.getString(R.string.code_login_param_error_mu);
        assertNull(CommonUtil.checkUsernameAndPassword(activity, "hero", "secret"));
        assertEquals(param, CommonUtil.checkUsernameAndPassword(activity, "", "secret"));
        assertEquals(param, CommonUtil.checkUsernameAndPassword(activity, "hero", null));
        assertNull(CommonUtil.checkEmailFormat(activity, "hero@mail.example"));
        assertEquals(activity.getString(R.string.errorcode_email_error_guge), CommonUtil.checkEmailFormat(activity, "hero@"));

        // Codes with no message of their own, such as 2029, and unparsable replies (-1) get this
        // text with the code appended.
        String busy = "The server is busy, please try again later. Error code: ";
        String[][] replies = {
                {"{\"code\":\"2002\",\"reason\":\"no user\"}", "This user does not exist."},
                {"{\"code\":\"2003\",\"reason\":\"user exists\"}", "This user name already exists."},
                {"{\"code\":\"2007\",\"reason\":\"wrong password\"}", "Wrong password."},
                {"{\"code\":\"2001\",\"reason\":\"missing login_name\"}", "Please enter a valid user name and password."},
                {"{\"code\":\"2029\",\"reason\":\"last login method\"}", busy + "2029"},
                {"Disconnet", "Network error, please check your connection."},
                {"<html>500</html>", busy + "-1"}};
        for (String[] r : replies) {
            // The reply text is the assertion message, so a failure names the reply that broke.
            assertEquals(r[0], r[1], ErrorMessages.getErrorMessage(activity, JsonParser.parseUserInfo(r[0]).code));
        }
        assertEquals("This email already exists.", ErrorMessages.getErrorMessage(activity,
                JsonParser.parseOrderResult("{\"code\":\"2006\",\"reason\":\"email exists\"}").code));
        assertEquals(busy + "-1", ErrorMessages.getErrorMessage(activity, JsonParser.parsePayInfo(null).code));

        // Expected mapping: shortUid to uid, uid to longUid, accessToken to token, "1"/"0" to
        // booleans, and an absent account to null.
        com.alex.haier.bean.UserInfo user = JsonParser.parseUserInfo("{\"code\":\"0\",\"result\":{\"userinfo\":{\"isBindEmail\":\"1\","
                + "\"isBindEgAccount\":\"0\",\"isRegistEvent\":\"0\",\"isVisitor\":\"1\",\"shortUid\":\"7\",\"uid\":\"1007\",\"accessToken\":\"t\"}}}");
        assertEquals(0, user.code);
        assertEquals("7 1007 t true false null", user.uid + " " + user.longUid + " " + user.token + " " + user.emailBound + " " + user.accountBound + " " + user.account);
        assertEquals(-1, JsonParser.parseUserInfo("{not json").code);
        LoginManager2.ApiResult refused = JsonParser.parseOrderResult("{\"code\":\"4017\",\"reason\":\"goods price not set\"}");
        assertEquals("4017 goods price not set", refused.code + " " + refused.message);
        assertEquals(-1, JsonParser.parsePayInfo("<html>").code);
        // A JSON array instead of an object also gives -1.
        assertEquals(-1, JsonParser.parseBindInfo("[]").getCode());
        // checkResult is true only for code 0, and false for other codes and for text that is not
        // JSON.
        assertTrue(JsonParser.checkResult("{\"code\":\"0\"}", activity));
        assertFalse(JsonParser.checkResult("{\"code\":\"4010\"}", activity));
        assertFalse(JsonParser.checkResult("oops", activity));
    }

    @Test
    public void configStoreAndLoginHistoryPersist() {
        Activity activity = AppRun.launch().get();
        SdConfigStore.saveString(activity, "k", "v");
        SdConfigStore.saveInt(activity, "n", 5);
        assertEquals("v", SdConfigStore.getString(activity, "k"));
        assertEquals(5, SdConfigStore.getInt(activity, "n", 0));
        assertEquals(9, SdConfigStore.getInt(activity, "missing", 9));
        // Pairs split on "|" and "="; a part without "=" is dropped.
        assertEquals(Map.of("a", "1", "b", "2"), SdConfigStore.parseConfigText("a=1|b=2|junk"));

        // Cleared so that getInstance builds a fresh object from storage.
        LoginHistory.instance = null;
        LoginHistory history = LoginHistory.getInstance();
        history.add(new LoginHistory.HistoryEntry("amy", "Amy", "hash-a", "0"));
        history.add(new LoginHistory.HistoryEntry("bob", "Bob", "hash-b", "0"));
        // Re-adding "amy" leaves one entry for her, moved to the front; clearFirst then blanks
        // that entry's password but keeps the entry.
        history.add(new LoginHistory.HistoryEntry("amy", "Amy", "hash-a2", "0"));
        history.clearFirst();
        LoginHistory.instance = null;
        // Reloading from storage shows that the add and clearFirst results were persisted.
        LoginHistory reloaded = LoginHistory.getInstance(); // as on the next start
        System.out.println("U1: login history after restart " + reloaded.entries.size() + " entries, first " + reloaded.getFirst().uid);
        assertEquals(2, reloaded.entries.size());
        assertEquals("amy", reloaded.getFirst().uid);
        assertEquals("", reloaded.getFirst().newPwd);
        assertEquals("hash-b", reloaded.entries.get(1).newPwd);

        // clearPrefs also wipes the history, so after a reload there is no first entry.
        SdConfigStore.clearPrefs(activity);
        assertEquals("", SdConfigStore.getString(activity, "k"));
        LoginHistory.instance = null;
        assertNull(LoginHistory.getInstance().getFirst());
        LoginHistory.getInstance().clearFirst();         // nothing to forget: no failure
        // Left null so that a later test reloads the history from storage.
        LoginHistory.instance = null;
    }
}
