package com.valtanor.ui.viewer;

import com.valtanor.bgallery.GalleryActions;
import com.mirezo.ui.Glyph;
import com.mirezo.ui.GlyphToolBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;

import javax.media.jai.BorderExtender;
import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Panel for viewing a list of images, with a listener for next and previous
 * events.
 */
public class ImageViewPanel extends JPanel implements GalleryActions,
		ActionListener {

	private JPanel centerPanel = new JPanel( new BorderLayout() );
	private JLabel imageLabel = new JLabel( "", SwingConstants.CENTER );
	private JLabel fileLabel = new JLabel( "this is it.jpg" );

	/**
	 * Current icon being displayed for image.
	 */
	private RenderedIcon icon = null;

	/**
	 * Image that is represented by the icon.
	 */
	private PlanarImage sourceImage = null;
	/**
	 * Gives the scale operation a border extender, so edge pixels have source values to read.
	 */
	private RenderingHints renderingHints = new RenderingHints( JAI.KEY_BORDER_EXTENDER,
			BorderExtender.createInstance( 1 ) );

	private NavigationListener listener = null;

	/**
	 * not really a toolbar in the traditional sense since it appears below the
	 * image.
	 */
	private GlyphToolBar toolbar = new GlyphToolBar( Glyph.SMALL_SIZE );
	private JComponent[] extraControls = null;
	private boolean fitToWindow = false;
	private File currentFile = null;

	public ImageViewPanel() {
		super();
		buildUi();
	}

	/**
	 * extraControls must be set before buildUi, which decides whether to add a control from it.
	 */
	public ImageViewPanel( JComponent controls[] ) {
		this.extraControls = controls;
		buildUi();
	}

	private void buildUi() {
		setLayout( new BorderLayout() );
		addComponentListener( new ComponentAdapter() {

			@Override
			public void componentResized( ComponentEvent e ) {
				// The overridden repaint rebuilds the scaled icon for the new size.
				repaint();
			}
		} );
		// label that displays image
		imageLabel.setVerticalAlignment( SwingConstants.CENTER );
		centerPanel.add( imageLabel, BorderLayout.CENTER );
		centerPanel.setBackground( Color.WHITE );
		add( centerPanel, BorderLayout.CENTER );

		// setup controls for passing controls to navigation listener
		toolbar.setOpaque( true );
		toolbar.setBackground( Color.WHITE );
		toolbar.setBorder( BorderFactory.createEmptyBorder( 0, 0, 5, 0 ) );
		toolbar.add( Box.createHorizontalStrut( 30 ) );
		toolbar.addButton( this, NAV_PREVIOUS_IMAGE ).setBackground(
				UIManager.getColor( "BGallery.background" ) );
		toolbar.add( Box.createHorizontalStrut( 10 ) );
		toolbar.addButton( this, NAV_NEXT_IMAGE ).setBackground(
				UIManager.getColor( "BGallery.background" ) );
		toolbar.add( Box.createHorizontalStrut( 20 ) );
		toolbar.addButton( this, PLAY_MEDIA ).setBackground(
				UIManager.getColor( "BGallery.background" ) );
		toolbar.add( Box.createHorizontalStrut( 30 ) );
		if( extraControls != null ) {
			// Only the first extra control goes on the toolbar, yet setSource and clearImage
			// toggle every entry.
			toolbar.add( extraControls[0] );
			toolbar.add( Box.createHorizontalStrut( 30 ) );
		}
		toolbar.add( Box.createHorizontalGlue() );
		toolbar.add( fileLabel );
		add( toolbar, BorderLayout.SOUTH );

		// Added after fileLabel, so this strut is the last item, to the right of the label.
		toolbar.add( Box.createHorizontalStrut( 50 ) );
	}

	/**
	 * Listens to activation of navigation buttons on toolbar
	 * 
	 * @param listener
	 */
	public void setListener( NavigationListener listener ) {
		this.listener = listener;
	}

	public void setSource( PlanarImage source, File file ) {
		this.sourceImage = source;
		this.currentFile = file;
		toolbar.setButtonEnabled( NAV_PREVIOUS_IMAGE, true );
		toolbar.setButtonEnabled( NAV_NEXT_IMAGE, true );
		// Play stays disabled without a file, because actionPerformed opens currentFile.
		toolbar.setButtonEnabled( PLAY_MEDIA, file == null ? false : true );
		// enable add, remove and crop buttons
		if( extraControls != null ) {
			for( JComponent comp : extraControls ) {
				comp.setEnabled( true );
			}
		}
	}

	/**
	 * sets the zoom level of the displayed image, panel size is used to center
	 * image
	 */
	@Override
	public void repaint() {
		// Overrides repaint to rebuild the scaled icon rather than calling super. Until setSource
		// gives an image, it returns at once, including calls made during construction.
		if( sourceImage == null ) {
			return;
		}
		RenderedOp scaleImage = null;
		float perfectFitScale = 1.0f;
		if( fitToWindow ) {
			perfectFitScale = computeFitScale();
		}
		// scale down image with JAI
		ParameterBlock pb = new ParameterBlock();
		// add the source image
		pb.addSource( sourceImage );
		// Before layout the panel size is 0, so the fit scale is 0 and nothing is built.
		if( perfectFitScale <= 0 ) {
			System.out.println( "Perfect scale is less than or equal to 0" );
			return;
		}
		// scale amount
		pb.add( perfectFitScale );// x scale factor
		pb.add( perfectFitScale );// y scale factor

		// translate amount
		pb.add( 0.0f );// x translate
		pb.add( 0.0f );// y translate
		// interpolation type
		Interpolation interp = Interpolation
				.getInstance( Interpolation.INTERP_NEAREST );
		pb.add( interp );
		// Nearest-neighbour interpolation is used for speed.
		scaleImage = JAI.create( "scale", pb, renderingHints );

		// show the buffered image
		icon = new RenderedIcon( scaleImage );

		imageLabel.setIcon( icon );

		Dimension sz = new Dimension( icon.getIconWidth(), icon.getIconHeight() );
		// Sets the preferred size to the scaled size, so the layout sizes the label to the image.
		imageLabel.setPreferredSize( sz );
		imageLabel.revalidate();
	}

	/**
	 * @return the scale at which the image fits the center panel
	 */
	private float computeFitScale() {
		// Returns 1, meaning no scaling, if the centre panel does not exist yet.
		if( centerPanel == null ) {
			// not initialized
			return 1.0f;
		}
		float scaleH = 0;
		float scaleV = 0;
		float perfectFitScale = 0;
		Dimension panelSize = centerPanel.getSize();
		// leave a margin around the image
		scaleH = panelSize.width / ( (float) sourceImage.getWidth() + 50 );
		scaleV = panelSize.height / ( (float) sourceImage.getHeight() + 50 );
		if( scaleH < scaleV ) {
			perfectFitScale = scaleH;
		} else {
			perfectFitScale = scaleV;
		}
		// if image is smaller than view size then don't scale it up to match
		// the view size
		if( perfectFitScale > 1 ) {
			perfectFitScale = 1;
		}
		return perfectFitScale;
	}

	public void setFitToWindow( boolean fitToWindow ) {
		this.fitToWindow = fitToWindow;
	}

	@Override
	public void actionPerformed( ActionEvent e ) {
		String action = e.getActionCommand();
		// With no listener, every button does nothing, including play.
		if( listener != null ) {
			if( action.equals( NAV_PREVIOUS_IMAGE.getCommand() ) ) {
				listener.previous();
			} else if( action.equals( NAV_NEXT_IMAGE.getCommand() ) ) {
				listener.next();
			} else if( action.equals( PLAY_MEDIA.getCommand() ) ) {
				// play the sound file
				try {
					Desktop.getDesktop().open( currentFile );
				} catch( IOException ioe ) {
					ioe.printStackTrace();
				}
			}
		}
	}

	public void clearImage() {
		// After this, repaint returns early until setSource is called again.
		sourceImage = null;
		// free heap memory
		if( icon instanceof RenderedIcon ) {
			RenderedImage im = ( (RenderedIcon) icon ).getImage();
			if( im instanceof PlanarImage ) {
				( (PlanarImage) im ).dispose();
			}
			imageLabel.setIcon( null );

			imageLabel.revalidate();
		}
		fileLabel.setText( "<no label>" );
		toolbar.setButtonEnabled( NAV_PREVIOUS_IMAGE, false );
		toolbar.setButtonEnabled( NAV_NEXT_IMAGE, false );
		toolbar.setButtonEnabled( PLAY_MEDIA, false );

		if( extraControls != null ) {
			for( JComponent comp : extraControls ) {
				comp.setEnabled( false );
			}
		}
	}

	/**
	 * displays the information for the current file
	 * 
	 * @param label
	 */
	public void setLabel( String label ) {
		fileLabel.setText( label );
	}
}
