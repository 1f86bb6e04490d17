/*
 * Carries a vector of tiles through drag and drop as a JVM-local object reference, so a receiver
 * in the same process gets the Vector object itself.
 */
package com.valtanor.bgallery.album;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Arrays;
import java.util.Vector;

class TileTransferable implements Transferable {
	public static final DataFlavor TILE_FLAVOR = new DataFlavor(
        "application/x-java-jvm-local-objectref;class=java.util.Vector", 
        "ImageTile");
	
    private Vector tiles;
  
    private DataFlavor[] flavors = {
        TILE_FLAVOR
    };
    
    public TileTransferable(Vector tiles) {
        this.tiles = tiles;
    }
  
    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }
  
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return Arrays.asList(flavors).contains(flavor);
    }
  
    public synchronized Object getTransferData(DataFlavor flavor) 
		throws UnsupportedFlavorException {
        
    	// isMimeTypeEqual compares only the base type, not the class parameter, so any local
    	// object-reference flavor is answered with this vector.
    	if (flavor.isMimeTypeEqual(TILE_FLAVOR.getMimeType())) {
            // The stored vector is returned, not a copy.
            return tiles;
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }
}
