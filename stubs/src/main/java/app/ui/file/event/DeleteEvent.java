/*
 * Stands in for the outside file-UI library's app.ui.file.event.DeleteEvent (used by app.delete.FileDeleter),
 * which no registry serves: a file deleted by its source.
 */
package app.ui.file.event;

import java.io.File;
import java.util.EventObject;

public class DeleteEvent extends EventObject {

	public static final int DELETED = 0;

	/** type, file and other are what FileDeleter passes; no listener of the program reads them. */
	public DeleteEvent(Object source, int type, File file, File other) {
		super(source);
	}
}
