/*
 * Stands in for JAI's javax.media.jai.Interpolation (Java Advanced Imaging, which no registry serves): chooses
 * how the "scale" operation of JAI.create samples the source.
 */
package javax.media.jai;

public abstract class Interpolation {

	public static final int INTERP_NEAREST = 0;
	public static final int INTERP_BILINEAR = 1;

	/** Nearest neighbour for INTERP_NEAREST (and any other value), bilinear for INTERP_BILINEAR. */
	public static Interpolation getInstance(int type) {
		if (type == INTERP_BILINEAR) {
			return new InterpolationBilinear();
		}
		return new Interpolation() {
		};
	}
}
