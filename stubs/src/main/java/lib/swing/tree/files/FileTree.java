/*
 * Stand-in for the outside library's lib.swing.tree.files.FileTree (used by com.mirezo.ui.FolderChooserDialog):
 * a JTree of the file system's folders, roots taken from FileSystemView, children read lazily when a node
 * is expanded.
 */
package lib.swing.tree.files;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class FileTree extends JTree {

	private final FileSystemView fsv = FileSystemView.getFileSystemView();
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	private final DefaultTreeModel model = new DefaultTreeModel(root);

	public FileTree() {
		setModel(model);
		setRootVisible(false);
		setShowsRootHandles(true);
		getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);

		for (File r : fsv.getRoots()) {
			root.add(new FolderNode(r));
		}
		// file system roots (drives) not under the view's roots, e.g. "/" on Unix
		for (File r : File.listRoots()) {
			if (findChild(root, r) == null) {
				root.add(new FolderNode(r));
			}
		}
		model.reload();

		addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent e) {
				Object last = e.getPath().getLastPathComponent();
				if (last instanceof FolderNode) {
					((FolderNode) last).load();
				}
			}

			public void treeWillCollapse(TreeExpansionEvent e) {
			}
		});
	}

	/**
	 * @return the folder of the selected node, or null if nothing is selected
	 */
	public File getSelectedFile() {
		TreePath path = getSelectionPath();
		if (path == null || !(path.getLastPathComponent() instanceof FolderNode)) {
			return null;
		}
		return ((FolderNode) path.getLastPathComponent()).getFile();
	}

	/**
	 * Expands the tree down to the given folder and selects it (selecting expands the parents).
	 */
	public void expandToPath(File file) {
		File target = file.getAbsoluteFile();
		List<File> chain = new ArrayList<File>();
		for (File f = target; f != null; f = fsv.getParentDirectory(f)) {
			chain.add(0, f);
		}

		// start from the deepest ancestor that is a top-level node
		DefaultMutableTreeNode node = null;
		int start = 0;
		for (int i = chain.size() - 1; i >= 0 && node == null; i--) {
			node = findChild(root, chain.get(i));
			start = i + 1;
		}
		if (node == null) {
			return;
		}
		for (int i = start; i < chain.size(); i++) {
			((FolderNode) node).load();
			DefaultMutableTreeNode child = findChild(node, chain.get(i));
			if (child == null) {
				break;
			}
			node = child;
		}
		setSelectionPath(new TreePath(node.getPath()));
	}

	private static DefaultMutableTreeNode findChild(DefaultMutableTreeNode parent, File file) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);
			if (child instanceof FolderNode && ((FolderNode) child).getFile().equals(file)) {
				return child;
			}
		}
		return null;
	}

	private class FolderNode extends DefaultMutableTreeNode {

		private boolean loaded = false;

		FolderNode(File file) {
			super(file);
		}

		File getFile() {
			return (File) getUserObject();
		}

		public boolean isLeaf() {
			return false;
		}

		void load() {
			if (loaded) {
				return;
			}
			loaded = true;
			File[] files = fsv.getFiles(getFile(), true);
			if (files != null) {
				Arrays.sort(files);
				for (File f : files) {
					if (f.isDirectory() || Boolean.TRUE.equals(fsv.isTraversable(f))) {
						add(new FolderNode(f));
					}
				}
			}
			model.nodeStructureChanged(this);
		}

		public String toString() {
			return fsv.getSystemDisplayName(getFile());
		}
	}
}
