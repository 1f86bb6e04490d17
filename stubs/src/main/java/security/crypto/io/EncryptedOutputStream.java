/*
 * Stands in for the outside crypto library's security.crypto.io.EncryptedOutputStream (used by
 * com.valtanor.bgallery.ConfigManager for connectiondef.prp), which no registry serves: writes a random IV,
 * then the data encrypted with AES under the key SHA-256(key bytes). close() writes the last block.
 */
package security.crypto.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

public class EncryptedOutputStream extends FilterOutputStream {

	public EncryptedOutputStream(byte[] key, int offset, int length, OutputStream out) throws IOException {
		super(null);
		byte[] iv = new byte[EncryptedInputStream.IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		out.write(iv);
		this.out = new CipherOutputStream(out,
				EncryptedInputStream.cipher(Cipher.ENCRYPT_MODE, key, offset, length, iv));
	}
}
