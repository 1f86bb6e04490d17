/*
 * Stands in for the outside crypto library's security.crypto.io.EncryptedInputStream (used by
 * com.valtanor.bgallery.ConfigManager for connectiondef.prp), which no registry serves: reads what
 * EncryptedOutputStream wrote, AES with the key SHA-256(key bytes) and the IV stored before the data.
 */
package security.crypto.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedInputStream extends FilterInputStream {

	static final int IV_LENGTH = 16;

	public EncryptedInputStream(byte[] key, int offset, int length, InputStream in) throws IOException {
		super(null);
		byte[] iv = in.readNBytes(IV_LENGTH);
		this.in = new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, key, offset, length, iv));
	}

	static Cipher cipher(int mode, byte[] key, int offset, int length, byte[] iv) throws IOException {
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			sha.update(key, offset, length);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(sha.digest(), "AES"), new IvParameterSpec(iv));
			return cipher;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}
