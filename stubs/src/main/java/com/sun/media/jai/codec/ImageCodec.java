/*
 * Stands in for JAI's com.sun.media.jai.codec.ImageCodec (Java Advanced Imaging, which no registry serves):
 * gives the JPEG encoder, written on ImageIO's JPEG writer with the quality of a JPEGEncodeParam.
 */
package com.sun.media.jai.codec;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public abstract class ImageCodec {

	/**
	 * @return the encoder for "JPEG", null for any other format
	 * @param param a JPEGEncodeParam, or null for quality 0.75
	 */
	public static ImageEncoder createImageEncoder(String format, OutputStream os, ImageEncodeParam param) {
		if (!format.equalsIgnoreCase("JPEG")) {
			return null;
		}
		float quality = param instanceof JPEGEncodeParam ? ((JPEGEncodeParam) param).quality : 0.75f;
		return image -> {
			// JPEG has no alpha: ImageIO writes nothing for such an image, so draw it onto RGB first
			BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.drawRenderedImage(image, new AffineTransform());
			g.dispose();
			ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
			ImageWriteParam wp = writer.getDefaultWriteParam();
			wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			wp.setCompressionQuality(quality);
			try (ImageOutputStream ios = ImageIO.createImageOutputStream(os)) {
				writer.setOutput(ios);
				writer.write(null, new IIOImage(rgb, null, null), wp);
			} finally {
				writer.dispose();
			}
		};
	}
}
