package com.valtanor.bgallery.filepanel;

import java.io.File;

/**
 * Interface for getting and setting the file
 * property on any Swing component.
 */
public interface FileSelection {
	/**
	 * Pair with getFile, which returns the file last set here.
	 */
	public void setFile(File f);
	public File getFile();
}
