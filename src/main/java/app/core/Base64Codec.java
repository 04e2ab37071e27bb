/*
 * Converts between bytes and standard Base64 text that uses the '+' and '/' alphabet and '='
 * padding, through two lookup tables filled once in the static initializer. encode walks the input
 * in 3-byte groups, emitting 4 characters per group, and then writes a 1- or 2-byte tail as a
 * padded quad. decode first squeezes out whitespace and requires the remaining length to be a
 * multiple of four. It decodes every quad but the last strictly and lets only the last quad carry
 * padding. Malformed input makes decode return null instead of throwing.
 */
package app.core;

public final class Base64Codec {
	/**
	 * Indexed by ASCII code. The value -1 marks any character outside the alphabet, including '=',
	 * so padding is never read as data.
	 */
	public final static byte[] decodeTable = new byte[128];
	public final static char[] encodeTable = new char[64];
	static {
		for(int i = 0; i < 128; i++) {
			decodeTable[i] = -1;
		}
		for(int i = 'Z'; i >= 'A'; i--) {
			decodeTable[i] = (byte)(i - 'A');
		}
		for(int i = 'z'; i >= 'a'; i--) {
			decodeTable[i] = (byte)(i - 'a' + 26);
		}
		for(int i = '9'; i >= '0'; i--) {
			decodeTable[i] = (byte)(i - '0' + 52);
		}

		decodeTable['+'] = 62;
		decodeTable['/'] = 63;

		for(byte i = 0; i <= 25; i++) {
			encodeTable[i] = (char)('A' + i);
		}
		for(byte i = 26; i <= 51; i++) {
			encodeTable[i] = (char)('a' + (i - 26));
		}
		for(byte i = 52; i <= 61; i++) {
			encodeTable[i] = (char)('0' + (i - 52));
		}
		encodeTable[62] = '+';
		encodeTable[63] = '/';
	}

	/**
	 * The range test keeps non-ASCII characters from indexing past the 128-entry table.
	 */
	public static boolean isBase64Char(final char chr) {
		return (chr < 128) && (decodeTable[chr] != -1);
	}

	public static String encode(byte[] data) {
		if(data == null)
			return null;
		int dataLen = data.length * 8; // bytes to bits
		if(dataLen == 0) {
			return "";
		}
		// The bit length modulo 24 is 0, 8 or 16, meaning whole groups, one leftover byte or two
		// leftover bytes. Each group and each tail yields four characters. For example, 2 bytes
		// give 16 bits: no full group, and one padded quad.
		int modulus24Integer = dataLen % 24;
		int dividerOf24 = dataLen / 24;
		int eightOf6 = (modulus24Integer != 0) ? dividerOf24 + 1 : dividerOf24;
		char[] encodedBytes = new char[4 * eightOf6];
		int i = 0, j = 0, input1, input2, input3;
		byte output1, output2, output3, output4;
		byte h, l;
		for(int r = 0; r < dividerOf24; r++) {
			input1 = data[i++];
			input2 = data[i++];
			input3 = data[i++];
			// least significant four bits of input 2
			l = (byte)(input2 & 0xf);
			// least significant fraction of input 1
			h = (byte)(input1 & 0x3);
			// most significant 6 bits of input 1
			output1 = (byte)(input1 >> 2);
			// Java bytes are signed, so >> sign-extends a negative input. The XOR clears the
			// copied sign bits so the index stays in 0..63. For example, 0xFF >> 2 is all ones,
			// and ^0xc0 leaves 63.
			if((input1 & 0x80) != 0) {
				output1 ^= 0xc0;
			}

			output2 = (byte)(input2 >> 4);
			if((input2 & 0x80) != 0) {
				output2 ^= 0xf0;
			}

			output3 = (byte)(input3 >> 6);
			if((input3 & 0x80) != 0) {
				output3 ^= 0xfc;
			}
			output4 = (byte)(input3 & 0x3f);
			encodedBytes[j++] = encodeTable[output1];
			// The low two bits of the first byte sit above the high nibble of the second byte,
			// which gives an index in 0..63.
			encodedBytes[j++] = encodeTable[h << 4 | output2];
			encodedBytes[j++] = encodeTable[l << 2 | output3];
			encodedBytes[j++] = encodeTable[output4];
		}
		// construct the output data if needed
		switch(modulus24Integer) {
		// One leftover byte, for example 0xFF: index 63 gives '/', its low two bits 3 shifted by
		// four give 48, which is 'w', then two '=' follow, giving "/w==".
		case 8:
			// extract the only input field
			input1 = data[i];
			h = (byte)(input1 & 0x3); // least significant fraction of input 1
			output1 = (byte)(input1 >> 2); // most significant 6 bits of input 1
			if((input1 & 0x80) != 0) {
				output1 ^= 0xc0;
			}
			encodedBytes[j++] = encodeTable[output1];
			encodedBytes[j++] = encodeTable[h << 4];
			encodedBytes[j++] = '=';
			encodedBytes[j++] = '=';
			break;
		// Two leftover bytes fill three characters. The third character holds only the second
		// byte's low nibble shifted left by two, and one '=' closes the quad.
		case 16:
			// extract the two input fields
			input1 = data[i++];
			input2 = data[i];
			h = (byte)(input1 & 0x3); // least significant fraction of input1
			l = (byte)(input2 & 0xf); // least significant four bits of input 2
			output1 = (byte)(input1 >> 2); // most significant 6 bits of input1
			if((input1 & 0x80) != 0) {
				output1 ^= 0xc0;
			}
			output2 = (byte)(input2 >> 4);
			if((input2 & 0x80) != 0) {
				output2 ^= 0xf0;
			}
			encodedBytes[j++] = encodeTable[output1];
			encodedBytes[j++] = encodeTable[h << 4 | output2];
			encodedBytes[j++] = encodeTable[l << 2];
			// end equal sign
			encodedBytes[j++] = '=';
			break;
		default:
			break;
		}
		return new String(encodedBytes);
	}

	public static byte[] decode(String encoded) {
		if(encoded == null) {
			return null;
		}
		char[] chars = encoded.toCharArray();
		// Whitespace is removed in place, so afterwards only the first len characters are
		// meaningful.
		int len = removeWhitespace(chars);
		if(len % 4 != 0) {
			return null;
		}
		int quads = len / 4;
		if(quads == 0) {
			return new byte[0];
		}
		int sextet1 = 0, sextet2 = 0, sextet3 = 0, sextet4 = 0;
		int charIndex = 0;
		int outIndex = 0;
		byte[] decoded = new byte[quads * 3];
		char c1, c2, c3, c4;
		// Every quad except the last must be four alphabet characters. An '=' here fails
		// isBase64Char and makes the whole result null.
		for(int quad = 0; quad < quads - 1; quad++) {
			if(!isBase64Char(c1 = chars[charIndex++]) || !isBase64Char(c2 = chars[charIndex++]) || !isBase64Char(c3 = chars[charIndex++]) || !isBase64Char(c4 = chars[charIndex++])) {
				return null;
			}
			sextet1 = decodeTable[c1];
			sextet2 = decodeTable[c2];
			sextet3 = decodeTable[c3];
			sextet4 = decodeTable[c4];
			decoded[outIndex++] = (byte)(sextet1 << 2 | sextet2 >> 4);
			decoded[outIndex++] = (byte)((sextet2 & 0xf) << 4 | (sextet3 >> 2 & 0xf));
			decoded[outIndex++] = (byte)(sextet3 << 6 | sextet4);
		}
		// the last quad may end with padding
		if(!isBase64Char(c1 = chars[charIndex++]) || !isBase64Char(c2 = chars[charIndex++])) {
			return null;
		}
		sextet1 = decodeTable[c1];
		sextet2 = decodeTable[c2];
		c3 = chars[charIndex++];
		c4 = chars[charIndex++];
		if(!isBase64Char(c3) || !isBase64Char(c4)) {
			if(isPadding(c3) && isPadding(c4)) {
				// With "==", the second character may contribute only two bits, so any set bit in
				// its low nibble is rejected. For example, "/w==" gives 63<<2 | 48>>4 = 255 as the
				// single byte.
				if((sextet2 & 0xf) != 0) {
					return null;
				}
				// decoded was sized for three bytes per quad, so the bytes are copied into an
				// exactly sized array.
				byte[] trimmed = new byte[(quads - 1) * 3 + 1];
				System.arraycopy(decoded, 0, trimmed, 0, (quads - 1) * 3);
				trimmed[outIndex] = (byte)(sextet1 << 2 | sextet2 >> 4);
				return trimmed;
			} else if(!isPadding(c3) && isPadding(c4)) {
				sextet3 = decodeTable[c3];
				// With a single '=', only 16 data bits remain, so the third character's two low
				// bits must be zero.
				if((sextet3 & 0x3) != 0) {
					return null;
				}
				byte[] trimmed = new byte[(quads - 1) * 3 + 2];
				System.arraycopy(decoded, 0, trimmed, 0, (quads - 1) * 3);
				trimmed[outIndex] = (byte)(sextet1 << 2 | sextet2 >> 4);
				trimmed[(outIndex + 1)] = (byte)((sextet2 & 0xf) << 4 | (sextet3 >> 2 & 0xf));
				return trimmed;
			}
			// Padding in the third slot followed by data in the fourth, or any other non-alphabet
			// character, is malformed.
			return null;
		}
		sextet3 = decodeTable[c3];
		sextet4 = decodeTable[c4];
		decoded[outIndex++] = (byte)(sextet1 << 2 | sextet2 >> 4);
		decoded[outIndex++] = (byte)((sextet2 & 0xf) << 4 | (sextet3 >> 2 & 0xf));
		decoded[outIndex++] = (byte)(sextet3 << 6 | sextet4);
		return decoded;
	}

	public static boolean isWhitespace(char chr) {
		return (chr == ' ') || (chr == '\r') || (chr == '\n') || (chr == '\t');
	}

	public static boolean isPadding(char chr) {
		return chr == '=';
	}

	/**
	 * Compacts chars in place with read index j and write index i, keeping the original order, and
	 * returns the new logical length. A null array counts as length 0.
	 */
	public static int removeWhitespace(char[] chars) {
		if(chars == null) {
			return 0;
		}
		int i = 0;
		int j = 0;
		int length = chars.length;
		while(j < length) {
			if(!isWhitespace(chars[j])) {
				chars[i++] = chars[j];
			}
			j++;
		}
		return i;
	}
}
