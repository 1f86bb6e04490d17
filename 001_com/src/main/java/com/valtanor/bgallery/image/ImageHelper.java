package com.valtanor.bgallery.image;

import imaging.jpeg.lossless.RotationException;

import com.valtanor.util.FileUtils;
import com.valtanor.util.LosslessRotator;
import com.valtanor.bgallery.html.ThemeDef;
import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.JPEGEncodeParam;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.jai.BorderExtender;
import javax.media.jai.Interpolation;
import javax.media.jai.InterpolationBilinear;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.media.jai.TiledImage;
import javax.media.jai.operator.TransposeDescriptor;

/**
 * Helper class for loading and manipulating images.
 */
public class ImageHelper {
    
    /**
     * Values returned by getLayoutMode and getOrientation.
     */
    public static final String PORTRAIT = "Portrait";
    public static final String LANDSCAPE = "Landscape";
    public static final String STANDARD = "Standard";
    public static final String PANORAMA = "Panorama";
    
    // various rotation values
    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 1;
    public static final int ROTATION_NEG_90 = -1;
    public static final int ROTATION_180 = -2;
    
    /**
     * These match Interpolation.getInstance: 0 is nearest neighbour and 1 is bilinear.
     */
    public static final int INTERP_NEAREST = 0;
    public static final int INTERP_BILINEAR = 1;
    
    private PlanarImage image;
    private ThemeDef page;

    private float panoramaRatio;
    private String orientation;
    private String layoutMode;
    private double fitScale;
    private double baseScale;
    
    private boolean fitToBounds = false;
    
    private static Logger LOG = Logger.getLogger("ImageHelper");
    
    /**
     * Create a helper for loading and performing operations on the specified
     * image.
     * 
     * @param page
     * @param image
     * @param panoramaRatio
     * @throws Exception 
     */
    public ImageHelper(ThemeDef page, PlanarImage image, float panoramaRatio, boolean fitToBounds) 
    	throws Exception {
        this.image = image;
        this.page = page;
        this.panoramaRatio = panoramaRatio;
        this.fitToBounds = fitToBounds;
        // Scales are computed once here from the theme's sizes; page must not be null.
        computeLayout(page.getThumbnailSize(), page.getLargerImageSize());
    }
    
    /**
     * Derives baseScale, which fits the image into the larger-image box, and fitScale, which fits
     * the already scaled image into the thumbnail box.
     */
    private void computeLayout(Dimension thumbSize, Dimension archiveSize) 
    	throws Exception {
        
        int width = image.getWidth();
        int height = image.getHeight();
        
        int thumbHeight = thumbSize.height;
        int thumbWidth = thumbSize.width;
        
        int archiveHeight = archiveSize.height;
        int archiveWidth = archiveSize.width;
        
        // Long edge over short edge, so this is always at least 1; 4000x1000 and 1000x4000 both
        // give 4.
        float whRatio;
        if (width > height) {
            whRatio = (float)width / (float)height;
        } else {
            whRatio = (float)height / (float)width;   
        }

        // Panorama only when the theme allows it and the ratio strictly exceeds panoramaRatio.
        if (page.isPanoramaSizeLeniency()) {
            // determine the size based on the aspect ratio
            if (whRatio > panoramaRatio) {
                this.layoutMode = PANORAMA;
            } else {
                this.layoutMode = STANDARD;
            }
        } else {
            // image may or may not be a panorama, but we always mode it to fit
            // the normal layout
            this.layoutMode = STANDARD;
        }
        
        // Square images count as portrait, since width must be strictly greater.
        this.orientation = width > height ? LANDSCAPE : PORTRAIT;
        
        // Portrait boxes are swapped only in standard mode; panoramas keep the theme's box.
        if (orientation.equals(PORTRAIT)
                && page.isFlipLargerForPortrait()
                && layoutMode.equals(STANDARD)) {
            // flip the layout so the longest edge is always on the Horizontal
            int temp = archiveHeight;
            archiveHeight = archiveWidth;
            archiveWidth = temp;
        }

        if (orientation.equals(PORTRAIT)
                && page.isFlipThumbnailForPortrait()
                && layoutMode.equals(STANDARD)) {
            // flip the layout so the longest edge is always on the Horizontal
            int temp = thumbHeight;
            thumbHeight = thumbWidth;
            thumbWidth = temp;
        }
        
        
        // The scale of the archive image.  This can be different from the origin
        // scale, because we may need to adjust the size to fit within what width
        // and height was reserved for archive images in the page layout.
        double horizO, verticalO;
        // The names are crossed: horizO is the height ratio and verticalO the width ratio. A
        // 2000x1500 image into an 800x600 box gives 0.4 for both.
        horizO = (double)archiveHeight / (double)height;
        verticalO = (double)archiveWidth / (double)width;
        
        if (verticalO < 1 || horizO < 1) {
            // in this case, the image boundaries are smaller than the image,
            // so we need to scale it down
            if (layoutMode.equals(STANDARD)) {
                // The smaller ratio keeps both edges inside the box.
                this.baseScale = verticalO < horizO ? verticalO : horizO;

            } else {
                // this is a horizontal panorama, so take just the vertical
                // ratio
                if (orientation.equals(LANDSCAPE)) {
                    // this is a horizontal panorama, the fill mode is determined
                    // by the height of the view bounds so vertical and horizontal
                    // are swapped
                    this.baseScale = horizO;
                } else {
                        // this is a horizontal panorama; take just the vertical 
                        // ratio
                        this.baseScale = verticalO;
                }

                // never scale above full size
                if (baseScale > 1) {
                    baseScale = 1;
                }
            }
        } else {
            // starting scale is full size, because we have space to
            // spare
            baseScale = 1;   
        }
        
        // A 3000x1000 landscape panorama into an 800x600 box takes horizO 0.6 and becomes
        // 1800x600, wider than the box.
        int newHeight = (int)Math.round(height * baseScale);
        int newWidth = (int)Math.round(width * baseScale);
        
        // fit scale is how the image will best fit the image preview panel
        double fitHorizO = (double)thumbHeight / (double)newHeight;
        double fitVerticalO = (double)thumbWidth / (double)newWidth;
        
        // Measured against the scaled size, so the original reaches the thumbnail at baseScale *
        // fitScale. An 800x600 result into 160x120 gives 0.2.
        if (fitVerticalO < 1 || fitHorizO < 1) {
            this.fitScale = fitVerticalO < fitHorizO ? fitVerticalO : fitHorizO;
        } else {
            this.fitScale = 1;
        }
    }
    
    /**
     * Subsample the input image by the specified scale, using averaging.
     * 
     * @param image
     * @param scale
     * @return
     */
    public static PlanarImage subsample(PlanarImage image, double scale) {
        PlanarImage rendering;
        
        // A scale of 1 returns the input object itself. SubsampleAverage only reduces, and
        // createThumbnail never passes more than 1.
        if (scale == 1) {
            rendering = image;
        } else {
        
            ParameterBlock pb = new ParameterBlock();
            pb.addSource(image);
            pb.add(scale);
            pb.add((Interpolation)null);

            // use subsample average
            rendering = JAI.create("SubsampleAverage", pb, null);
            
        }
        
        return rendering;
    }
    
    /**
     * Scale an image by the specified factor.
     * 
     * @param image
     * @param scale
     * @return
     */
    public static PlanarImage scaleImage(PlanarImage image, double scale) {

        // Bilinear scaling, equal in x and y, with no translation.
        Interpolation interp = Interpolation.getInstance(INTERP_BILINEAR);

        ParameterBlock pb = new ParameterBlock();
        pb.addSource(image);
        pb.add((float)scale);
        pb.add((float)scale);
        pb.add(0.0f);
        pb.add(0.0f);
        pb.add(interp);
        
        BorderExtender border = BorderExtender
            .createInstance(1);
        
        // The border extender supplies pixels beyond the edges for interpolation.
        return JAI.create("scale", pb, 
            new RenderingHints(JAI.KEY_BORDER_EXTENDER, border));
    }
    
    /**
     * Scale the image down using box averaging.
     * 
     * @param image
     * @param scale
     * @return
     */
    public static PlanarImage smoothScale(PlanarImage image, double scale) {
        
        ParameterBlock pb = new ParameterBlock();
        BorderExtender border = BorderExtender
            .createInstance(2);
        
        RenderingHints hints = new RenderingHints(JAI.KEY_BORDER_EXTENDER, 
                border);

        pb.addSource(image);
        // The box widens as the scale shrinks: 0.25 gives 5 and 0.5 gives 3.
        pb.add(Math.round((float) (1.0 / scale + 1.0)));
        RenderedOp temp = JAI.create("boxfilter", pb, hints);
    
        // finish with bilinear scaling
        ParameterBlock pb2 = new ParameterBlock();
        pb2.addSource(temp);
        pb2.add((float) scale);
        pb2.add((float) scale);
        pb2.add(0.0f);
        pb2.add(0.0f);
        pb2.add(new InterpolationBilinear());
        
        RenderedOp temp2 = JAI.create("scale", pb2, hints);
        // Rendered now so the op can be disposed while the returned image stays usable.
        PlanarImage image2 = temp2.getNewRendering();
                
        temp2.dispose();
        return image2;
    }
    
    public double getScale() {
        return baseScale;
    }
    
    public double getFitScale() {
        return fitScale;
    }
    
    public String getLayoutMode() {
        return layoutMode;
    }
    
    public String getOrientation() {
        return orientation;
    }
    
    /**
     * Save the image with the following filepath, determining the file type
     * from the file.
     * 
     * @param image
     * @param imageFile
     * @throws Exception 
     */
    public static void saveImage(PlanarImage image, File imageFile) 
        throws Exception {

        // Format comes from the file via FileUtils; the file is overwritten.
        JAI.create("filestore", image, imageFile.getPath(), 
                FileUtils.getImageFormat(imageFile), null);
    }

    /**
     * Save the image with Jpeg compression using the specified parameters.
     * 
     * @param image
     * @param encodeParam
     * @param imageFile
     * @throws Exception 
     */
    public static void saveJpeg(PlanarImage image, JPEGEncodeParam encodeParam,
    	File imageFile) throws Exception {

    	FileOutputStream os = new FileOutputStream(imageFile);
        ImageEncoder encoder = ImageCodec.createImageEncoder("JPEG", os,
                    encodeParam);
        encoder.encode(image);
        os.close();
    }

    /**
     * Save the image with Jpeg compression using a simple quality parameter.
     * 
     * @param image
     * @param quality
     * @param imageFile
     * @throws Exception 
     */
    public static void saveJpeg(PlanarImage image, float quality, File imageFile) 
        throws Exception {

        JPEGEncodeParam encodeParam = new JPEGEncodeParam();
        
        // quality is on a 0-100 scale, so 85 becomes 0.85.
        encodeParam.setQuality(quality / 100f);
        
        saveJpeg(image, encodeParam, imageFile);
    }
        
    /**
     * Convenience method for parsing strings to interpolation type
     * 
     * @param interp
     * @return
     */
    public static int parseInterpolation(String interp) {
        // Case-insensitive substring match, so "Bilinear" also matches. Any other value selects
        // nearest. interp must not be null.
        if (interp.toLowerCase().indexOf("bilinear") > -1) {
            return INTERP_BILINEAR;
        } else {
            // default is Nearest neighbor
            return INTERP_NEAREST;
        }
    }

    /**
     * Rotate the image that's at the specified file and overwrite the
     * to its original location.  Rotation is done lossless for JPEG files
     * when possible.
     * 
     * @param imageFile
     * @param rotate rotation angle; 90 transposes by 90 degrees, any other
     * value by 270 degrees
     * @return always true
     * @throws Exception 
     */
    public static boolean rotateImage(File imageFile, int rotate) 
    	throws Exception {
        // Never changed, so the method always returns true; failures surface as exceptions or a
        // log entry.
        boolean success = true;
        boolean lossless = false;
        LosslessRotator metadata =
            new LosslessRotator(imageFile);
        
        // only do a lossless rotation in the case of JPEG and only if 
        // the transform succeeds
        if (FileUtils.isJpeg(imageFile)) {
            metadata.configure(2, true);
            // Lossless only when checkRotation returns 0 for this rotation. Otherwise the image is
            // decoded, rotated and re-encoded.
            lossless = metadata.checkRotation(metadata.toRotationCode(rotate), 
                    null) == 0;
        }

        if (lossless) {
            try {
                metadata.configure(3, true);
                metadata.rotate(rotate);
                
            } catch (RotationException ex) {
                LOG.log(Level.SEVERE, "An error occured while rotating image: " +
                        imageFile.getPath(), ex);
            }
            
        } else {
            PlanarImage image = JAI.create("fileload", imageFile.getAbsolutePath());

            // rotate image by regenerating file
            image = JAI.create("Transpose", image, (rotate == 90)
            		? TransposeDescriptor.ROTATE_90
                    : TransposeDescriptor.ROTATE_270);
            
            // Pulls the pixel data before the same file is overwritten below.
            image.getData();
            
            // overwrite the original image with a lossy one
            if (FileUtils.isJpeg(imageFile)) {
                // JPEGs are re-encoded at quality 85, so this path loses quality.
                saveJpeg(image, 85, imageFile);
            } else {
                saveImage(image, imageFile);
            }
        }
        
        return success;
    }
    
    /**
     * Generate a thumbnail image from the specified full scale image and return
     * it as a JPEG encoded file.
     * 
     * @param imageFile full scale image
     * @param thumbFile thumbnail file
     * @param page theme page
     * @throws Exception
     */
    public static void createThumbnail(File imageFile, File thumbFile, 
    		ThemeDef page) throws Exception {
        
        int thumbHeight;
        int thumbWidth;
        double scale;
        
        Dimension size = page.getThumbnailSize();
        thumbHeight = size.height;
        thumbWidth = size.width;
        
        // create a stream of the image file
        FileSeekableStream ss = new FileSeekableStream(
            imageFile);
        
        PlanarImage image = JAI.create("stream", ss);
        
        int height = image.getHeight();
        int width = image.getWidth();
        
        // Fits the thumbnail box keeping the aspect ratio and never enlarges; 1600x1200 into
        // 160x120 gives 0.1.
        scale = 1;
        double horizO = (double)thumbHeight / (double)height;
        double verticalO = (double)thumbWidth / (double)width;
        if (verticalO < 1 || horizO < 1) {
            scale = verticalO < horizO ? verticalO : horizO;   
        }

        // the overlaid result is not used; the thumbnail is saved from the
        // original image
        drawVideoIcon(image);
             
        // scale the image to fit in these dimensions
        ImageHelper.saveJpeg(ImageHelper.subsample(image, scale), 85f, thumbFile);
 
        // close is needed
        ss.close();
    }
    
    /**
     * Overlap the specified rendered image with a video icon positioned in
     * the bottom left corner.
     * 
     * @param image
     * @return a overlapping image of the two
     */
    public static TiledImage drawVideoIcon(PlanarImage image) {
        TiledImage result = null;
        
        try {
            Image icon = FileUtils.loadImage(
            	"/com/valtanor/ui/image/video_transparent.png");
            int padding = 3;
            // The icon's top sits 44 + 3 px above the bottom edge; on a 480-pixel-high image y is
            // 433.
            int x = padding, y = image.getHeight() - 44 - padding;
            
            result = new TiledImage(image, true);
            Graphics2D g = result.createGraphics();
            
            g.drawImage(icon, x, y, null);
            
            g.dispose();
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "Error drawing video icon", ex);
        }
        
        // Null when loading or drawing fails; the error is only logged.
        return result;
    }    
}
