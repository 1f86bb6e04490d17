/*
 * Stands in for JAI's javax.media.jai.BorderExtender (Java Advanced Imaging, which no registry serves): the
 * value of the JAI.KEY_BORDER_EXTENDER hint. The operations of JAI.create here do not read it.
 */
package javax.media.jai;

public abstract class BorderExtender {

	public static BorderExtender createInstance(int type) {
		return new BorderExtender() {
		};
	}
}
