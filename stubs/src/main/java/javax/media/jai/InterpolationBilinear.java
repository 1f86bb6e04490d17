/*
 * Stands in for JAI's javax.media.jai.InterpolationBilinear (Java Advanced Imaging, which no registry serves):
 * bilinear sampling for the "scale" operation of JAI.create.
 */
package javax.media.jai;

public class InterpolationBilinear extends Interpolation {

	public InterpolationBilinear() {
	}
}
