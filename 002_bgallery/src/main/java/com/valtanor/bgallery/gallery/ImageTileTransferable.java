/*
 * Carries a Vector of tiles through drag-and-drop inside one JVM under a single local-object
 * flavor. getTransferData returns the same Vector object it was built with when the requested
 * flavor's MIME type matches, and throws UnsupportedFlavorException for any other flavor.
 */
package com.valtanor.bgallery.gallery;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Arrays;
import java.util.Vector;

class ImageTileTransferable implements Transferable {

	/**
	 * The JVM-local MIME type means the Vector is handed over as a live object reference, usable
	 * only within this Java process.
	 */
	public static final DataFlavor FLAVOR = new DataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.Vector",
			"ImageTile");

	private Vector tiles;
	private DataFlavor[] flavors = { FLAVOR };

	public ImageTileTransferable(Vector tiles) {
		super();
		this.tiles = tiles;
	}

	/**
	 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
	 */
	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	/**
	 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// Uses DataFlavor.equals, so only a flavor equal to FLAVOR counts as supported.
		return Arrays.asList(flavors).contains(flavor);
	}

	/**
	 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
	 */
	public synchronized Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException {

		// Compares MIME types only, ignoring the human-readable name "ImageTile".
		if (flavor.isMimeTypeEqual(FLAVOR.getMimeType())) {
			return tiles;
		}
		throw new UnsupportedFlavorException(flavor);
	}
}
