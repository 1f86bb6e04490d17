/*
 * Shows an append-only list of colored title-and-text messages. addMessage builds a Message and
 * adds it to the model on the event thread, running directly when already there and queuing
 * otherwise. The model appends to the shared messages list, fires a change and scrolls to the new
 * last row. One renderer panel paints every row.
 */
package com.mirezo.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class MessageList extends JList {

	private MessageListModel model = new MessageListModel();
	/**
	 * The model reads its rows from this list, and only model.add appends to it.
	 */
	private ArrayList messages = new ArrayList();
	
	public MessageList() {
		super();
		setModel(model);
		setCellRenderer(new MessageRenderer());
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.setBackground(UIManager.getColor("Panel.background"));
		super.setEnabled(false);
	}

	public void addMessage(final String title, final String text, final Color color) {
		if(SwingUtilities.isEventDispatchThread())
		{
			Message message = new Message(title, text, color);				
			model.add(message);
		}
		else
		{
			// Queued tasks run in submission order, so messages added from one thread keep their
			// order.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					Message message = new Message(title, text, color);				
					model.add(message);
				}
				
			});
		}
		
	}
	
	public void addMessage(final NamedColor namedColor, final String text) {
		
		if(SwingUtilities.isEventDispatchThread())
		{
			Message message = new Message(namedColor.getText(), text, namedColor.getColor());				
			model.add(message);
		}
		else
		{
			// The title and color are read from namedColor when the task runs, so a change made to
			// it before then shows up in the message.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					Message message = new Message(namedColor.getText(), text, namedColor.getColor());				
					model.add(message);
				}
				
			});
		}
		
	}

	class MessageRenderer extends JPanel implements ListCellRenderer {

		CellLabel titleLabel = new CellLabel();
		/**
		 * These overrides make validate, revalidate and repaint calls on the text label do
		 * nothing.
		 */
		CellLabel textLabel = new CellLabel() {
			public void validate() {
			};

			public void revalidate() {
			};

			public void repaint() {
			};

			public void noOp() {
			};
		};

		public MessageRenderer() {
			super(new BorderLayout());
			titleLabel.setHorizontalAlignment(JLabel.LEFT);
			titleLabel.setVerticalAlignment(JLabel.CENTER);
			
			textLabel.setForeground(Color.DARK_GRAY);
			textLabel.setHorizontalAlignment(JLabel.LEFT);
			textLabel.setVerticalAlignment(JLabel.CENTER);
						
			add(titleLabel, "West");
			add(textLabel, "Center");
			
			this.setBackground(UIManager.getColor("Panel.background"));
		}

		/**
		 * Selection and focus are ignored. The same panel is refilled and returned for each row,
		 * with the title in the message color and the text in dark gray.
		 */
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {

			Message message = (Message) value;

			titleLabel.setText(message.getTitle());
			textLabel.setText(message.getText());
			titleLabel.setForeground(message.getColor());

			return this;

		}

	}

	class Message {
		private String title;
		private String text;
		private Color color;

		public Message(String title, String text, Color color) {
			this.title = title;
			this.text = text;
			this.color = color;
		}

		public String getText() {
			return this.text;
		}

		public Color getColor() {
			return this.color;
		}

		public String getTitle() {
			return this.title;
		}
	}

	class MessageListModel extends AbstractListModel {

		public int getSize() {
			return messages.size();
		}

		public Object getElementAt(int i) {
			return (Message) messages.get(i);
		}

		public void add(Message message) {
			messages.add(message);
			int size = messages.size();
			this.fireContentsChanged(this, size - 1, size - 2);
			// ensureIndexIsVisible belongs to the enclosing list; with three messages, it scrolls
			// to index 2.
			ensureIndexIsVisible(size-1);
		}

	}
}
