/*
 * Stands in for JAI's javax.media.jai.JAI (Java Advanced Imaging, which no registry serves): runs the image
 * operations that the program names, at once, on Java2D and ImageIO. Operations: "fileload", "stream",
 * "AWTImage", "Transpose", "scale", "SubsampleAverage", "boxfilter", "filestore" (names in any case).
 */
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.media.jai.operator.TransposeDescriptor;
import javax.swing.ImageIcon;

import com.sun.media.jai.codec.ImageCodec;

public final class JAI {

	/** Hint key for a BorderExtender; accepted and not read. */
	public static final RenderingHints.Key KEY_BORDER_EXTENDER = new RenderingHints.Key(0x4a41) {
		@Override
		public boolean isCompatibleValue(Object value) {
			return value instanceof BorderExtender;
		}
	};

	private JAI() {
	}

	/** "scale" (source, Float sx, Float sy, Float tx, Float ty, Interpolation), "SubsampleAverage"
	 * (source, Double scale, ...) and "boxfilter" (source, Integer size). */
	public static RenderedOp create(String op, ParameterBlock pb, RenderingHints hints) {
		BufferedImage src = buffered(pb.getSource(0));
		switch (op.toLowerCase()) {
		case "scale": {
			return new RenderedOp(resize(src, size(src.getWidth(), number(pb, 0)), size(src.getHeight(), number(pb, 1)),
					pb.getObjectParameter(4) instanceof InterpolationBilinear ? RenderingHints.VALUE_INTERPOLATION_BILINEAR
							: RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR));
		}
		case "subsampleaverage":
			return new RenderedOp(subsampleAverage(src, number(pb, 0)));
		case "boxfilter":
			return new RenderedOp(boxFilter(src, (int) number(pb, 0)));
		default:
			throw new IllegalArgumentException("Unsupported operation: " + op);
		}
	}

	/** "fileload" (String path), "stream" (InputStream, read at once) and "AWTImage" (java.awt.Image). */
	public static RenderedOp create(String op, Object param) {
		try {
			switch (op.toLowerCase()) {
			case "fileload":
				return new RenderedOp(check(ImageIO.read(new File((String) param)), param));
			case "stream":
				return new RenderedOp(check(ImageIO.read((InputStream) param), param));
			case "awtimage":
				return new RenderedOp(fromAwt((Image) param));
			default:
				throw new IllegalArgumentException("Unsupported operation: " + op);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** "Transpose" (TransposeType). */
	public static RenderedOp create(String op, RenderedImage src, Object param) {
		return new RenderedOp(transpose(buffered(src), param));
	}

	/** "filestore" (String path, String format, ignored): writes the file at once. */
	public static RenderedOp create(String op, RenderedImage src, Object path, Object format, Object param) {
		String name = format.toString().toLowerCase();
		try (OutputStream os = new FileOutputStream((String) path)) {
			if (name.equals("jpeg") || name.equals("jpg")) {
				ImageCodec.createImageEncoder("JPEG", os, null).encode(src);
			} else if (!ImageIO.write(buffered(src), name, os)) {
				throw new IOException("No writer for format " + format + " and this image");
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new RenderedOp(buffered(src));
	}

	private static BufferedImage check(BufferedImage image, Object from) throws IOException {
		if (image == null) {
			throw new IOException("Not a readable image: " + from);
		}
		return image;
	}

	private static float number(ParameterBlock pb, int index) {
		return ((Number) pb.getObjectParameter(index)).floatValue();
	}

	private static int size(int length, double scale) {
		return Math.max(1, (int) Math.round(length * scale));
	}

	/** The program's sources are all images made by JAI.create. */
	private static BufferedImage buffered(Object source) {
		return ((PlanarImage) source).image;
	}

	private static BufferedImage fromAwt(Image image) {
		if (!(image instanceof BufferedImage)) {
			image = new ImageIcon(image).getImage(); // waits until a Toolkit image is loaded
		}
		BufferedImage result = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return result;
	}

	private static BufferedImage resize(BufferedImage src, int width, int height, Object interpolation) {
		BufferedImage result = new BufferedImage(width, height,
				src.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = result.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation);
		g.drawImage(src, 0, 0, width, height, null);
		g.dispose();
		return result;
	}

	/** Area averaging: halves (each halving averages 2x2 pixels) while that stays above the goal, then bilinear. */
	private static BufferedImage subsampleAverage(BufferedImage src, double scale) {
		int width = size(src.getWidth(), scale);
		int height = size(src.getHeight(), scale);
		BufferedImage result = src;
		while (result.getWidth() / 2 >= width && result.getHeight() / 2 >= height) {
			result = resize(result, result.getWidth() / 2, result.getHeight() / 2,
					RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		}
		return resize(result, width, height, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
	}

	/** Mean of size x size pixels, as two separable passes; the edges are left as they are. */
	private static BufferedImage boxFilter(BufferedImage src, int size) {
		BufferedImage image = resize(src, src.getWidth(), src.getHeight(), RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		if (size <= 1) {
			return image;
		}
		float[] weights = new float[size];
		Arrays.fill(weights, 1f / size);
		image = new ConvolveOp(new Kernel(size, 1, weights), ConvolveOp.EDGE_NO_OP, null).filter(image, null);
		return new ConvolveOp(new Kernel(1, size, weights), ConvolveOp.EDGE_NO_OP, null).filter(image, null);
	}

	/** ROTATE_90 turns clockwise, ROTATE_270 counter-clockwise. */
	private static BufferedImage transpose(BufferedImage src, Object type) {
		int w = src.getWidth();
		int h = src.getHeight();
		int bands = src.getRaster().getNumBands();
		boolean quarter = type != TransposeDescriptor.ROTATE_180;
		ColorModel cm = src.getColorModel();
		WritableRaster dst = cm.createCompatibleWritableRaster(quarter ? h : w, quarter ? w : h);
		Raster in = src.getRaster();
		int[] row = new int[w * bands];
		int[] reversed = new int[w * bands];
		for (int y = 0; y < h; y++) {
			in.getPixels(0, y, w, 1, row);
			for (int x = 0; x < w; x++) {
				System.arraycopy(row, x * bands, reversed, (w - 1 - x) * bands, bands);
			}
			if (type == TransposeDescriptor.ROTATE_90) {
				dst.setPixels(h - 1 - y, 0, 1, w, row);
			} else if (type == TransposeDescriptor.ROTATE_270) {
				dst.setPixels(y, 0, 1, w, reversed);
			} else {
				dst.setPixels(0, h - 1 - y, w, 1, reversed);
			}
		}
		return new BufferedImage(cm, dst, cm.isAlphaPremultiplied(), null);
	}
}
