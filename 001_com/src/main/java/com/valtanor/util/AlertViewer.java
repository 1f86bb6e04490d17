/*
 * Collects log records at WARNING level and above from the whole application and shows them in a
 * window listing level, logger name and message. The constructor registers a handler on the root
 * logger. Each record the handler accepts is appended to a shared synchronized list,
 * setAlertsVisible(true) is called on the main frame, and a row-insert event is queued on the
 * event thread. The table model reads that same list directly. The Acknowledge button empties the
 * list, hides the alerts and the window, and queues a full refresh.
 */
package com.valtanor.util;

import com.valtanor.bgallery.BGalleryMain;
import com.valtanor.ui.table.PropertyRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class AlertViewer extends JFrame {

	private List<LogRecord> records = null;
	private AlertTable table = new AlertTable();
	private static Logger LOG = Logger.getLogger("LogViewer");
	
	public AlertViewer() {
		
		// Synchronized because the handler may add records from any logging thread while the table
		// model reads them on the event thread.
		records = Collections.synchronizedList(new ArrayList<LogRecord>());
		buildUi();
		// The empty name gives the root logger, so records from every logger that propagates to it
		// reach this handler.
		Logger logger = Logger.getLogger("");
		logger.addHandler(new AlertLogHandler());
		
		// Null centres the window on screen; this runs after pack() in buildUi, so the final size
		// is known.
		setLocationRelativeTo(null);
	}
	
	/**
	 * Builds UI for GUI.
	 *
	 */
	private void buildUi() {
		
		setTitle("Alert Viewer");
		
		URL url = getClass().getResource("/com/valtanor/ui/image/bg-border_32.png");
		
		// getResource returns null when the image is not on the classpath; then only a warning is
		// logged.
		if (url != null) {
			setIconImage(Toolkit.getDefaultToolkit().getImage(url));
		}
		else {
			LOG.warning("Application icon is missing");
		}
		
		getContentPane().setLayout(new BorderLayout());
		
		JScrollPane scroll = new JScrollPane(table);
		scroll.getViewport().setBackground(Color.WHITE);
		getContentPane().add(scroll);
		// A width of 550 equals the sum of the three column widths set in AlertTable.
		scroll.setPreferredSize(new Dimension(550, 300));
		
		JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton close = new JButton("Acknowledge");
		close.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				// Clearing first means the data-changed event queued below sees zero rows.
				records.clear();
				BGalleryMain.frame.setAlertsVisible(false);
				setVisible(false);
				SwingUtilities.invokeLater(new Runnable() {
					
					public void run() {
						AbstractTableModel model = (AbstractTableModel) table.getModel();
						model.fireTableDataChanged();
					}
				});
			}
		});
		
		bottom.add(close);
		getContentPane().add(bottom, BorderLayout.SOUTH);
		
		pack();
	
	}
	
	private class AlertTableModel extends AbstractTableModel {
		
		private String[] columnNames = new String[] {"Level", "Component", "Message"};
				
		public int getColumnCount() {			 			
			return 3;
		}

		public int getRowCount() {
			return records.size();
		}
		
		@Override
		public String getColumnName(int col) {
			return columnNames[col].toString();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			
			Object value = null;
			
			LogRecord rec = records.get(rowIndex);
			
			// Column 0 holds the level name that the renderer matches against WARNING and SEVERE;
			// any index other than 0 or 1 falls through to the message.
			if (columnIndex == 0) {
				value = rec.getLevel().getName();
			}
			else if (columnIndex == 1) {
				value = rec.getLoggerName();
			}
			else {
				value = rec.getMessage();
			}
			
			return value;
		}
	}
	
	private class AlertCellRenderer extends PropertyRenderer {
		
		private Icon redFlag, yellowFlag;
		
		public AlertCellRenderer(boolean highlightStrings, int spaces) {
			
			super(highlightStrings, spaces);
			this.redFlag = FileUtils.loadIcon("/com/valtanor/ui/image/flag_red_13.png");
			this.yellowFlag = FileUtils.loadIcon("/com/valtanor/ui/image/flag_yellow_13.png");
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			
			JLabel comp = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			if (column == 0) {
				
				if (value.equals("WARNING")) {
					setIcon(yellowFlag);
				}
				else if (value.equals("SEVERE")) {
					setIcon(redFlag);
				}
			}
			else {
				// One renderer instance draws every cell, so the flag set for column 0 must be
				// cleared here or it would carry over.
				comp.setIcon(null);
			}
			
			return comp;
		}
	}
	
	private class AlertTable extends JTable {
		
		private AlertCellRenderer renderer = new AlertCellRenderer(true, 2);
		
		AlertTable() {
			
			renderer.setFancyHighlight(false);
			setShowGrid(false);
			setIntercellSpacing(new Dimension(0,0));
			setModel(new AlertTableModel());
			getTableHeader().setReorderingAllowed(false);
			
			TableColumnModel colModel = getColumnModel();
			colModel.getColumn(0).setPreferredWidth(100);
			colModel.getColumn(1).setPreferredWidth(125);
			colModel.getColumn(2).setPreferredWidth(325);
		}
		
		public boolean isCellEditable(int row, int col) {
			
			return false;
		}
		
		public TableCellRenderer getCellRenderer(int row, int col) {
			
			return renderer;
		}
	}
	
	private class AlertLogHandler extends Handler {
		
		/**
		 * Records live in the shared list, not in the handler, so close and flush have nothing to
		 * do.
		 */
		@Override
		public void close() throws SecurityException {
			
		}

		@Override
		public void flush() {

		}

		@Override
		public synchronized void publish(LogRecord rec) {

			Level level = rec.getLevel();
			
			// Records below WARNING (900) are dropped: INFO at 800 is skipped and SEVERE at 1000
			// is kept.
			if (level.intValue() < Level.WARNING.intValue()) {
				return;
			}
			
			records.add(rec);
			
			if (BGalleryMain.frame != null) {
				BGalleryMain.frame.setAlertsVisible(true);
			}
			
			// Taken right after the add, so it is the new row's index; the final copy lets the
			// queued task use it.
			final int last = records.size() - 1;
			// Swing model events must fire on the event thread, while publish can run on any
			// thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					AbstractTableModel model = (AbstractTableModel) table.getModel();
					model.fireTableRowsInserted(last, last);
				}
			});
		}
	}
}
