/*
 * Stands in for JAI's javax.media.jai.operator.TransposeDescriptor (Java Advanced Imaging, which no registry
 * serves): the turns that the "Transpose" operation of JAI.create makes.
 */
package javax.media.jai.operator;

public class TransposeDescriptor {

	/** 90 degrees clockwise. */
	public static final TransposeType ROTATE_90 = new TransposeType();
	public static final TransposeType ROTATE_180 = new TransposeType();
	/** 90 degrees counter-clockwise. */
	public static final TransposeType ROTATE_270 = new TransposeType();
}
