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
			Message2 message = new Message2(title, text, color);				
			model.add2(message);
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					Message2 message = new Message2(title, text, color);				
					model.add2(message);
				}
				
			});
		}
		
	}
	
	public void addMessage(final NamedColor namedColor, final String text) {
		
		if(SwingUtilities.isEventDispatchThread())
		{
			Message2 message = new Message2(namedColor.getText(), text, namedColor.getColor());				
			model.add2(message);
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					Message2 message = new Message2(namedColor.getText(), text, namedColor.getColor());				
					model.add2(message);
				}
				
			});
		}
		
	}

	class MessageRenderer extends JPanel implements ListCellRenderer {

		CellLabel titleLabel = new CellLabel();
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

		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {

			Message2 message = (Message2) value;

			titleLabel.setText(message.getTitle());
			textLabel.setText(message.getText());
			titleLabel.setForeground(message.getColor());

			return this;

		}

	}

	class Message2 {
		private String title;
		private String text;
		private Color color;

		public Message2(String title, String text, Color color) {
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
			return (Message2) messages.get(i);
		}

		public void add2(Message2 message) {
			messages.add(message);
			int size = messages.size();
			this.fireContentsChanged(this, size - 1, size - 2);
			ensureIndexIsVisible(size-1);
		}

	}
}
