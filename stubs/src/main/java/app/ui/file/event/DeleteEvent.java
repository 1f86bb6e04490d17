/*
 * Stands in for the outside file-UI library's app.ui.file.event.DeleteEvent (used by app.delete.FileDeleter),
 * which no registry serves: a file deleted by its source.
 */
package app.ui.file.event;

import java.io.File;
import java.util.EventObject;

public class DeleteEvent extends EventObject {

	public static final int DELETED = 0;

	private final int type;
	private final File file;
	private final File other;

	public DeleteEvent(Object source, int type, File file, File other) {
		super(source);
		this.type = type;
		this.file = file;
		this.other = other;
	}
}
