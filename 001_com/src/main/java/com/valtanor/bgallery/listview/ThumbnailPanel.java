/*
 * Shows a single file as a thumbnail above a checkbox labelled with the file name, and tells its
 * parent container when the checkbox is clicked. The thumbnail is not loaded in the constructor;
 * refreshThumbnail chooses preview sources from the file type that ConfigManager reports for the
 * name. Checked state lives in the checkbox. Highlighted state is a separate flag that only
 * recolours the checkbox.
 */
package com.valtanor.bgallery.listview;

import com.valtanor.bgallery.ConfigManager;
import com.valtanor.bgallery.GalleryActions;
import com.valtanor.ui.imageloader.ImageLoader;
import com.valtanor.ui.imageloader.ImageThumbnail;
import com.valtanor.ui.imageloader.PlaceholderThumbnail;
import com.valtanor.ui.imageloader.Preview;
import com.valtanor.ui.imageloader.ThumbnailView;
import com.valtanor.ui.imageloader.VideoThumbnail;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ThumbnailPanel extends JPanel implements FileList, GalleryActions {
	private static final long serialVersionUID = 6917086221772779044L;
	private ThumbnailView thumbnail;
	private JCheckBox selectBox = new JCheckBox();
	private File file;
	private boolean highlighted;
	/**
	 * Told through statusChanged() whenever the user clicks the checkbox; setChecked and
	 * toggleChecked do not fire that click handler.
	 */
	private ThumbnailPanel2 parent;
	private int thumbWidth;
	private int thumbHeight;
	/**
	 * Captured once, so un-highlighting restores this colour even if the UI defaults change later.
	 */
	private Color background = UIManager.getColor( "BGallery.background" );


	public ThumbnailPanel( ThumbnailPanel2 parent, File file, int width, int height, boolean checked ) {
		this.parent = parent;
		this.file = file;
		this.thumbHeight = height;
		this.thumbWidth = width;

		setLayout( new BorderLayout() );
		setBackground( UIManager.getColor( "BGallery.background" ) );
		setOpaque( true );
		setBorder( BorderFactory.createCompoundBorder( BorderFactory.createEmptyBorder( 6, 6, 6, 6 ), 
				BorderFactory.createLineBorder( background.darker(), 1 ) ) );
		
		thumbnail = new ThumbnailView();
		thumbnail.setPreferredSize( new Dimension( width, height ) );
		thumbnail.setBackground( background );
		add( thumbnail, BorderLayout.CENTER );
		
		add( selectBox, BorderLayout.SOUTH );
		selectBox.setFont( new Font( "Dialog", Font.PLAIN, 10 ) );
		selectBox.setMargin( new Insets( 1, 1, 1, 1 ) );
		selectBox.setText( file.getName() );
		selectBox.setSelected( checked );
		selectBox.setFocusPainted( false );
		selectBox.setBackground( background );

		// Fixing the checkbox width to the thumbnail width keeps long file names from widening the
		// cell.
		selectBox.setPreferredSize( new Dimension( width, selectBox.getPreferredSize().height ) );
		selectBox.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ThumbnailPanel.this.parent.statusChanged();
			}
		});
	}


	public void refreshThumbnail() {
		// Images get a thumbnail preview followed by a loader scaled to the cell. Videos get a
		// large video thumbnail followed by a placeholder. Any other type gets only a placeholder.
		String type = ConfigManager.getInstance().getFileType( file.getName() );
		
		if ( type.equals( "image" ) ) {
			Preview[] previews = {
				new ImageThumbnail( file ),
				new ImageLoader( file, thumbWidth, thumbHeight )
				};
			thumbnail.loadFirst( previews );
		} else if ( type.equals( "video" ) ) {
			Preview[] previews = {
				new VideoThumbnail( file, LARGE_THUMBNAIL_SIZE.width, LARGE_THUMBNAIL_SIZE.height ),
				new PlaceholderThumbnail( file, thumbWidth, thumbHeight )
				};
			thumbnail.loadFirst( previews );
		} else {
			thumbnail.loadImage( new PlaceholderThumbnail( file, thumbWidth, thumbHeight ) );
		}
	}


	public boolean isChecked() {
		return selectBox.isSelected();
	}
	
	public void setChecked( boolean checked ) {
		selectBox.setSelected( checked );
	}
	
	public void toggleChecked() {
		selectBox.setSelected( !selectBox.isSelected() );
	}
	
	public boolean isHighlighted() {
		return highlighted;
	}

	/**
	 * Only the checkbox colours change; the border and the thumbnail keep the base background.
	 */
	public void setHighlighted( boolean value ) {
		this.highlighted = value;
		
		if ( highlighted ) {
			selectBox.setBackground( UIManager.getColor( "BGallery.selectionBackground" ) );
			selectBox.setForeground( UIManager.getColor( "BGallery.selectionForeground" ) );
		} else {
			selectBox.setBackground( background );
			selectBox.setForeground( UIManager.getColor( "BGallery.foreground" ) );
		}
	}
	
	public void toggleHighlighted() {
		setHighlighted( !highlighted );
	}
	
	@Override
	public void removeFile( File dir ) {
		// Renames the panel's file to the given path; the file field keeps pointing at the old
		// path.
		file.renameTo( dir );
	}
	
	@Override
	public File getFile() {
		return file;
	}
}
