/*
 * Carries a tree path through drag and drop as a JVM-local object reference, so a receiver in the
 * same process gets the TreePath object itself.
 */
package com.valtanor.bgallery.album;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Arrays;

import javax.swing.tree.TreePath;

class TreeTransferable implements Transferable {
	public static final DataFlavor TREE_PATH_FLAVOR = new DataFlavor(
        "application/x-java-jvm-local-objectref;class=javax.swing.tree.TreePath", 
        "TreePath");
	
    private TreePath path;
  
    private DataFlavor[] flavors = {
        TREE_PATH_FLAVOR
    };
    
    public TreeTransferable(TreePath path) {
        this.path = path;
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
    	// object-reference flavor is answered with this path.
    	if (flavor.isMimeTypeEqual(TREE_PATH_FLAVOR.getMimeType())) {
            // The stored path is returned, not a copy.
            return path;
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }
}
