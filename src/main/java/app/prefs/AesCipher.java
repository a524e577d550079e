/*
 * Holds an AES cipher with a key and IV built from a password, and the same password always gives
 * the same key. getInstance returns an uninitialized cipher, so callers must call init with a
 * mode, keySpec and ivSpec before each use.
 */
package app.prefs;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
	public final Cipher cipher;
	public final SecretKeySpec keySpec;
	public final IvParameterSpec ivSpec;

	// AES/CBC/PKCS5Padding, the key the SHA-256 of the password, the IV 16 zero bytes
	public AesCipher(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException {
		keySpec = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8")), "AES");
		ivSpec = new IvParameterSpec(new byte[16]);
		cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	}
}
