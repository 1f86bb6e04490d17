/*
 * Stands in for JAI's javax.media.jai.operator.TransposeType (Java Advanced Imaging, which no registry serves):
 * the kind of turn that the "Transpose" operation of JAI.create makes; the values are in TransposeDescriptor.
 */
package javax.media.jai.operator;

public final class TransposeType {

	TransposeType() {
	}
}
