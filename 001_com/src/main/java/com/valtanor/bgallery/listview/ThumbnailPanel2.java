/*
 * Shows a folder's files as a scrolling grid of thumbnail cells that a FlowLayout places left to
 * right, with a transparent panel stacked over the grid catching all mouse input. populate
 * rebuilds the cells and starts a background task that refreshes each thumbnail on the event
 * thread, one at a time. The loading and stopLoading flags, guarded by loadLock, let a newer task
 * stop an older one and then take over. Highlighted cells form the selection, and each cell's
 * checkbox holds a separate checked state.
 */
package com.valtanor.bgallery.listview;

import com.valtanor.bgallery.GalleryActions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.OverlayLayout;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

import com.valtanor.swing.ComponentFactory;
import com.mirezo.ui.BackgroundTask;
import com.valtanor.ui.imageloader.ThumbnailView;
import com.valtanor.util.FileUtils;

public class ThumbnailPanel2 extends BasePanel implements MouseListener, GalleryActions
{
	/**
	 * Size given to cells built by the next populate. Existing cells keep their size.
	 */
	private Dimension cellSize=DEFAULT_THUMBNAIL_SIZE;
	private JPanel grid=new JPanel();
	private FlowLayout flowLayout=new FlowLayout();
	private JScrollPane scrollPane;
	private BackgroundTask loader;
	private JPopupMenu popupMenu;
	private Color background=Color.WHITE;
	/**
	 * Taken from the first cell's preferred size in relayout and kept when the grid is empty. The
	 * scroll increments also use it.
	 */
	private int cellWidth=0;
	private int cellHeight=0;
	/**
	 * Volatile because both the event thread and the loader thread read and write these flags.
	 */
	private volatile boolean stopLoading=false;
	private volatile boolean loading=false;
	private final Object loadLock=new Object();
	/**
	 * Anchor for shift-click ranges. -1 means no anchor.
	 */
	private int lastSelectedIndex=-1;

	public ThumbnailPanel2(ImportWorkspace importWorkspace)
	{
		super(importWorkspace);
		this.popupMenu=importWorkspace.getPopupMenu();
		initLayout();
	}

	private void initLayout()
	{
		setLayout(new BorderLayout());
		flowLayout.setHgap(0);
		flowLayout.setVgap(0);
		flowLayout.setAlignment(FlowLayout.LEFT);

		// a transparent panel above the grid receives the mouse events
		ScrollablePanel overlay=new ScrollablePanel();
		overlay.setLayout(new OverlayLayout(overlay));
		JPanel ca=new JPanel();
		ca.setOpaque(false);
		// Points arrive in ca's coordinates and are passed straight to grid.getComponentAt, so
		// both overlay children must share one origin.
		ca.addMouseListener(this);
		// Added first, ca sits at index 0, which Swing treats as topmost for painting and for
		// finding the component under the mouse.
		overlay.add(ca);
		grid.setBackground(background);
		grid.setLayout(flowLayout);
		overlay.add(grid);

		scrollPane=ComponentFactory.borderlessScrollPane(overlay);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.getViewport().setBackground(background);
		scrollPane.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent evt)
			{
				relayout();
			}
		});

		add(scrollPane, BorderLayout.CENTER);
	}

	@Override
	public void clear()
	{
		// Only asks the running loader to stop after its current thumbnail. The cells stay in
		// place.
		stopLoading=true;
	}

	@Override
	public ArrayList<File> getSelectedFiles()
	{
		ArrayList<File> files=new ArrayList<File>();
		for (Component c:grid.getComponents())
		{
			ThumbnailPanel columnPanel=(ThumbnailPanel) c;
			if (columnPanel.isHighlighted()) files.add(columnPanel.getFile());
		}
		return files;
	}

	@Override
	public void setSelectedChecked(boolean checked)
	{
		for (Component c:grid.getComponents())
		{
			ThumbnailPanel columnPanel=(ThumbnailPanel) c;
			if (columnPanel.isHighlighted()) columnPanel.setChecked(checked);
		}
	}

	@Override
	public void reloadFile(File file)
	{
		for (Component c:grid.getComponents())
		{
			ThumbnailPanel columnPanel=(ThumbnailPanel) c;
			if (columnPanel.getFile().equals(file)) columnPanel.refreshThumbnail();
		}
	}

	@Override
	public void selectAll(boolean b)
	{
		for (Component c:grid.getComponents())
		{
			((ThumbnailPanel) c).setHighlighted(b);
		}
	}

	@SuppressWarnings("serial")
	@Override
	public synchronized void populate(File dir, ArrayList<File> filter, ArrayList<File> checked, File highlightFile)
	{
		parent.showDetails((File)null);
		lastSelectedIndex=-1;
		// An active loader is told to stop. The new task waits for it to finish before running.
		if (loading) stopLoading=true;
		if (filter == null) filter=listFiles(dir);
		scrollPane.getVerticalScrollBar().setValue(0);
		grid.removeAll();
		for (File file:filter)
		{
			boolean isChecked=true;
			if (checked != null) isChecked=checked.contains(file);
			ThumbnailPanel columnPanel=new ThumbnailPanel(this,file, cellSize.width, cellSize.height, isChecked);
			if (highlightFile != null && highlightFile.equals(file)) columnPanel.setHighlighted(true);
			grid.add(columnPanel);
		}
		relayout();
		// Snapshot of the new cells, so the loader keeps working on this set even if the grid is
		// rebuilt again.
		final Component[] thumbnails=grid.getComponents();
		loader=new BackgroundTask()
		{
			public Object doInBackground()
			{
				// wait until a previous load has stopped
				while (true)
				{
					synchronized (loadLock)
					{
						if (!loading)
						{
							// The new task claims loading and clears stopLoading only after the
							// old loop has exited, so clearing the flag cannot let the old task
							// continue.
							loading=true;
							stopLoading=false;
							break;
						}
					}
					try
					{
						Thread.sleep(50);
					}
					catch (InterruptedException e)
					{
					}
				}
				for (int i=0; i < thumbnails.length&&!stopLoading; i++)
				{
					final int index=i;
					try
					{
						// invokeAndWait runs each refresh on the event thread and blocks until it
						// ends, so stopLoading is checked between thumbnails.
						SwingUtilities.invokeAndWait(new Runnable()
						{
							public void run()
							{
								// The first step validates and repaints the workspace once, so the
								// new empty cells appear before their thumbnails fill in.
								if (index == 0)
								{
									parent.validate();
									parent.repaint();
								}
								((ThumbnailPanel) thumbnails[index]).refreshThumbnail();
							}
						});
					}
					catch (Exception ex)
					{
					}
				}
				// Releases the claim so a waiting newer task can start its loop.
				loading=false;
				return null;
			}

			public void onDone()
			{
			}
		};
		loader.start();
	}

	@Override
	public ArrayList<File> getCheckedFiles()
	{
		ArrayList<File> files=new ArrayList<File>();
		for (Component c:grid.getComponents())
		{
			ThumbnailPanel columnPanel=(ThumbnailPanel) c;
			if (columnPanel.isChecked()) files.add(columnPanel.getFile());
		}
		return files;
	}

	@Override
	public void setAllChecked(boolean checked)
	{
		for (Component c:grid.getComponents())
		{
			((ThumbnailPanel) c).setChecked(checked);
		}
		parent.updateStatus();
	}

	void statusChanged()
	{
		parent.updateStatus();
	}

	@Override
	public ArrayList<File> getAllFiles()
	{
		ArrayList<File> files=new ArrayList<File>();
		for (Component c:grid.getComponents())
		{
			files.add(((ThumbnailPanel) c).getFile());
		}
		return files;
	}

	public void uncheckAll()
	{
		for (Component c:grid.getComponents())
		{
			((ThumbnailPanel) c).setHighlighted(false);
		}
	}

	public void toggleItem(ThumbnailPanel checkImage)
	{
		checkImage.setHighlighted(!checkImage.isHighlighted());
		parent.updateStatus();
	}

	@Override
	public File getSelectedFile()
	{
		for (int i=0; i < grid.getComponents().length; i++)
		{
			ThumbnailPanel checkImage=(ThumbnailPanel) grid.getComponents()[i];
			if (checkImage.isHighlighted())
			{
				return checkImage.getFile();
			}
		}
		return null;
	}

	private void relayout()
	{
		if (grid.getComponentCount() != 0)
		{
			Dimension c=((ThumbnailPanel) grid.getComponent(0)).getPreferredSize();
			cellWidth=(int) c.getWidth();
			cellHeight=(int) c.getHeight();
		}
		// The grid is hidden while it is sized. With a zero viewport width the method returns
		// early, and the grid stays hidden until a later relayout, such as after a resize.
		grid.setVisible(false);
		int count=grid.getComponentCount();
		int viewWidth=scrollPane.getViewport().getExtentSize().width;
		if (viewWidth == 0) return;
		// Example: a 700 pixel viewport with 160 by 180 cells fits floor(700/160)=4 per row. Ten
		// cells then need ceil(10/4)=3 rows, so the preferred height is 180*3+90=630. At least one
		// cell per row is assumed.
		int containedImagesPerRow=Math.max(1, (int) Math.floor((double) viewWidth / cellWidth));
		int gridRows=(int)Math.ceil((double) count / containedImagesPerRow);
		grid.setPreferredSize(new Dimension(viewWidth,
			cellHeight * gridRows + (cellHeight/2)));
		grid.setVisible(true);
		grid.validate();
		grid.repaint();
	}

	public void setCellSize(Dimension size)
	{
		this.cellSize=size;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		// A plain double click on a cell's image opens the single view. Clicks with modifiers or
		// on the checkbox do not.
		if (e.getClickCount()==2 && !(e.isControlDown()||e.isShiftDown()||e.isMetaDown()))
		{
			Point point=e.getPoint();
			Component c=grid.getComponentAt(point);
			if (!(c == null || !(c instanceof ThumbnailPanel)))
			{
				ThumbnailPanel tp=(ThumbnailPanel) c;
				Point p2=SwingUtilities.convertPoint((JPanel)e.getSource(),point,tp);
				Component c2=tp.getComponentAt(p2);
				if (c2 instanceof ThumbnailView) parent.showSingleView();
			}
		}
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		// Popups are checked on both press and release because platforms differ on which of the
		// two is the popup trigger.
		if (e.isPopupTrigger())
		{
			showPopup(e);
			return;
		}
		if (e.getButton()!=MouseEvent.BUTTON1) return;

		boolean ctrl=FileUtils.isMultiSelectDown(e),shift=e.isShiftDown();
		Point point=e.getPoint();
		Component c=grid.getComponentAt(point);
		if (!(c == null || !(c instanceof ThumbnailPanel)))
		{
			ThumbnailPanel tp=(ThumbnailPanel) c;
			Point p2=SwingUtilities.convertPoint((JPanel)e.getSource(),point,tp);
			Component c2=tp.getComponentAt(p2);

			// A hit on the checkbox toggles only the checked state and leaves highlighting and the
			// anchor unchanged.
			if (c2 instanceof JCheckBox) tp.toggleChecked();
			else if (c2 instanceof ThumbnailView)
			{
				int selIndex=indexOfComponent(tp);
				if (ctrl||shift)
				{
					// When both modifiers are held, ctrl wins: the clicked cell is toggled and
					// becomes the anchor.
					if (ctrl)
					{
						tp.toggleHighlighted();
						lastSelectedIndex=selIndex;
					}
					else if (shift)
					{
						// Shift replaces the selection with the range between anchor and clicked
						// cell. Example: anchor 2 and a shift-click on 5 highlight cells 2 to 5
						// and move the anchor to 5.
						selectAll(false);
						if (lastSelectedIndex == -1)
						{
							tp.setHighlighted(true);
							lastSelectedIndex=selIndex;
						}
						else selectRange(selIndex,lastSelectedIndex);
					}
				}
				else
				{
					// A plain click highlights only the clicked cell and makes it the anchor.
					selectAll(false);
					selectRange(selIndex,selIndex);
				}
			}
			statusChanged();
		}
		else
		{
			// A press outside any cell clears the selection and the anchor without a status
			// update.
			selectAll(false);
			lastSelectedIndex=-1;
		}
	}

	private void selectRange(int a, int b)
	{
		// Argument order only decides which end becomes the anchor; the highlighted range is the
		// same.
		int max=(b > a)?b:a,min=(a < b)?a:b;
		for (int i=min;i<=max;i++)
		{
			((ThumbnailPanel) grid.getComponent(i)).setHighlighted(true);
		}
		lastSelectedIndex=a;
	}

	private int indexOfComponent(Component c)
	{
		for (int i=0; i < grid.getComponentCount(); i++)
		{
			if (c == grid.getComponent(i)) return i;
		}
		return -1;
	}

	private void showPopup(MouseEvent e)
	{
		Point point=e.getPoint();
		Component c=grid.getComponentAt(point);
		if (!(c == null || !(c instanceof ThumbnailPanel)))
		{
			ThumbnailPanel tp=(ThumbnailPanel) c;
			// Right-clicking an unselected cell replaces the current selection. Right-clicking a
			// selected cell keeps a multi-selection, so the menu acts on all of it.
			if (getSelectedFiles().size() > 0 && !tp.isHighlighted()) selectAll(false);
			tp.setHighlighted(true);
			parent.updateStatus();
			Point p2=SwingUtilities.convertPoint((Component)e.getSource(),e.getPoint(),tp);
			// The menu opens 4 pixels right of and below the pointer, in the clicked cell's
			// coordinates.
			popupMenu.show(c,(int)(p2.getX()+4),(int)(p2.getY()+4));
		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		if (e.isPopupTrigger())
		{
			showPopup(e);
			return;
		}
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	}

	@SuppressWarnings("serial")
	class ScrollablePanel extends JPanel implements Scrollable
	{
		private static final long serialVersionUID=4269509553296425144L;

		@Override
		public Dimension getPreferredScrollableViewportSize()
		{
			return getPreferredSize();
		}

		@Override
		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
		{
			// An arrow or wheel step scrolls half a cell, and a page step scrolls one cell height.
			return (int)(cellHeight/2);
		}

		@Override
		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
		{
			return cellHeight;
		}

		@Override
		public boolean getScrollableTracksViewportWidth()
		{
			return false;
		}

		@Override
		public boolean getScrollableTracksViewportHeight()
		{
			return false;
		}
	}

	@Override
	public void removeFiles(List<File> files)
	{
		for (File file:files)
		{
			removeFile(file);
		}
		// Layout is recomputed once after all removals, not once per file.
		relayout();
		validate();
		repaint();
	}

	public void removeFile(File file)
	{
		for (Component c:grid.getComponents())
		{
			ThumbnailPanel thumbnail=(ThumbnailPanel) c;
			if (thumbnail.getFile().equals(file))
			{
				// Only the first cell holding the file is removed.
				grid.remove(thumbnail);
				break;
			}
		}
	}
}
