/*
 * Shows the bookmark model as a tree of group nodes and their entries. The root is hidden, and
 * every collapse is refused, so groups stay open once expanded. One shared inner renderer draws
 * each row. Favorites and History get fixed icons, and other nodes get the system icon of the file
 * their text names. Entries under History fade with their position. File entries show a path
 * shortened to fit the width left after the indent that saveSelectionIndent records.
 */
package com.valtanor.bgallery.listview;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import com.valtanor.util.FileUtils;

public class FolderTree extends JTree
{
	private ImageIcon historyIcon=null;
	private ImageIcon favoritesIcon=null;
	/**
	 * Left x offset in pixels of the model's indent row. It stays 0 until saveSelectionIndent
	 * finds an indent path, and the renderer subtracts it from the viewport width when fitting
	 * text.
	 */
	private int indentX=0;
	FileSystemView fileSystem=FileUtils.getFileSystemView();
	public FolderTree(BookmarkModel bmm)
	{
		super(bmm);
		setCellRenderer(new Renderer());
		setRootVisible(false);
		setShowsRootHandles(false);
		this.favoritesIcon=new ImageIcon(FileUtils.getResource("/com/valtanor/ui/image/heart_16.png"));
		this.historyIcon=new ImageIcon(FileUtils.getResource("/com/valtanor/ui/image/history_16.png"));
		// nodes may be expanded but never collapsed
		addTreeWillExpandListener(new TreeWillExpandListener()
		{
			public void treeWillExpand(TreeExpansionEvent event){}
			public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
			{
		          throw new ExpandVetoException(event);
			}
		});
	}

	public void expandFavorites()
	{
		expandPath(((BookmarkModel) getModel()).getFavoritesPath());
	}

	public void expandHistory()
	{
		expandPath(((BookmarkModel) getModel()).getHistoryPath());
	}

	/**
	 * Only nodes that hold a File can be drawn as selected, so group headers never show a
	 * selection highlight.
	 */
	private boolean isFileNode(Object value, boolean selected)
	{
		return ((DefaultMutableTreeNode) value).getUserObject() instanceof File ? selected : false;
	}

	public boolean isFavoritesSelected()
	{
		TreePath sp = getSelectionPath();
		String text;
		// A count of three means root, group, entry, so this is true only when the selected entry
		// sits under the group node reading Favorites.
		if (sp!=null&&sp.getPathCount()==3)
		{
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) sp.getPathComponent(1);
			text=parent.getUserObject().toString();
		}
		else return false;
		return ((sp!=null&&sp.getPathCount()==3)&&text.equals("Favorites"))?true:false;
	}

	public void saveSelectionIndent()
	{
		BookmarkModel bmm=(BookmarkModel)getModel();
		TreePath selected=bmm.getIndentPath();
		if (selected!=null)
		{
			// Measures the row once and then clears the model's indent path, so the recorded x
			// holds until the model sets a new path.
			Rectangle r=getRowBounds(getRowForPath(selected));
			indentX=r.x;
			bmm.clearIndentPath();
		}
	}

	class Renderer extends DefaultTreeCellRenderer
	{
		/**
		 * Alpha applied in paintComponent. 1.0 is opaque, and History entries lower it but never
		 * below 0.1.
		 */
		private float fade = 0.0f;
		private BookmarkModel model=null;
		public Renderer()
		{
			super();
			setOpaque(false);
			setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
			setIconTextGap(8);
			// Renderer has no getModel of its own, so this call resolves to the enclosing tree's
			// model.
			model=(BookmarkModel)getModel();
		}

		public void paintComponent(Graphics g)
		{
			((Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fade));
			super.paintComponent(g);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
				boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			// hasFocus is always passed as false, so no row draws a focus border.
			super.getTreeCellRendererComponent(tree, value, isFileNode(value, selected), expanded, leaf, row, false);
			JViewport viewPort = (JViewport) tree.getParent();
			// Measured from the icon the default renderer just chose, before it is replaced.
			// Example: viewport 300, indentX 40, icon 16, gap 8 leaves 236 pixels for text. With
			// no viewport or zero width the limit is Short.MAX_VALUE.
			int maxWidth=viewPort==null||viewPort.getWidth()==0?Short.MAX_VALUE:viewPort.getWidth()-indentX-getIcon().getIconWidth()-getIconTextGap();
			// One renderer serves every row, so icon, tooltip and fade must be reset before each
			// cell.
			setIcon(null);
			setToolTipText(null);
			fade = 1.0f;
			
			DefaultMutableTreeNode node=(DefaultMutableTreeNode)value;
			DefaultMutableTreeNode parentNode=(DefaultMutableTreeNode)node.getParent();
			if (value.toString().equals("Favorites"))
			    setIcon(favoritesIcon);
			else if (value.toString().equals("History"))
				setIcon(historyIcon);
			else if (!value.equals(getModel().getRoot()))
			{
				setIcon(fileSystem.getSystemIcon(new File(value.toString())));
				// older history entries are drawn more transparent
				if (parentNode!=null && parentNode.toString().equals("History"))
				{
					DefaultMutableTreeNode child=(DefaultMutableTreeNode)value;
					int index=model.getIndexOfChild(parentNode,child);
					// Each step down the History list takes 0.075 off the alpha: index 4 gives
					// 0.7, index 12 gives 0.1, and anything later is held at 0.1.
					for (int i=0;i<index;i++)
					{
						fade-=0.075;
					}
					if (fade<.1)fade=.1f;
				}
			}

			if (((DefaultMutableTreeNode) value).getUserObject() instanceof File)
			{
				File file=(File)((DefaultMutableTreeNode) value).getUserObject();
				setText(FileUtils.fitPath((File) file, maxWidth, getFontMetrics(getFont())));
				setToolTipText(file.getAbsolutePath());
			}
		else setText((String) ((DefaultMutableTreeNode) value).getUserObject());

			return this;
		}
	}
}
