package com.valtanor.bgallery.listview;

import java.io.File;

/** 
 * This interface is used when creating a lists of files for further operations.
 */
public interface FileList {
	/**
	 * Takes the given file out of the list this object keeps.
	 */
	void removeFile(File file);
	File getFile();
}
