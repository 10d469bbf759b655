package gts.gtscloud;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as hex text, used to check a save file on upload.
 */
public class MD5 {

	// The lower-case hex MD5 of the string's UTF-8 bytes.
	public String getMD5ofStr(String in) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(in.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes at two hex digits, so 16 digest bytes
				// always give 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
