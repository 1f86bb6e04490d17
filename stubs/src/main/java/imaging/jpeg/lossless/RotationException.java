/*
 * Stands in for the lossless-JPEG library's exception (imaging.jpeg.lossless.RotationException, the same class
 * that the code also names A.A.A.Q), which no registry serves: a JPEG file could not be read or transformed.
 */
package imaging.jpeg.lossless;

public class RotationException extends Exception {

	public RotationException(String message, Throwable cause) {
		super(message, cause);
	}
}
