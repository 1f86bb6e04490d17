/*
 * Stands in for the outside file-UI library's app.ui.file.event.DeleteListener (used by app.delete.FileDeleter),
 * which no registry serves: told of each file that has been deleted.
 */
package app.ui.file.event;

import java.util.EventListener;

public interface DeleteListener extends EventListener {

	void fileDeleted(DeleteEvent event);
}
