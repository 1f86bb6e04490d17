/*
 * Checks the image scaling and rotation helpers on generated two-colour pictures. The
 * parameterized test loads a picture through JAI's stream operation and builds an ImageHelper from
 * a theme of 160x120 thumbnails and 640x480 larger images, which picks the orientation and the
 * scales. It scales the picture once for the larger image and subsamples that result for the
 * thumbnail, then saves both as JPEG and reads back their sizes. The other test turns a JPEG file
 * in place and checks where each colour half landed.
 */
package com.valtanor.bgallery.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.sun.media.jai.codec.FileSeekableStream;
import com.valtanor.bgallery.JobSteps;
import com.valtanor.bgallery.html.ThemeDef;

class ImageHelperTest {

	@TempDir
	File dir;

	/** Thumbnails 160x120, larger images 640x480, both turned for portraits. */
	static ThemeDef theme() throws Exception {
		return new ThemeDef(DocumentHelper.parseText("<ThemeDef><panoramaSizeLeniency>false</panoramaSizeLeniency>"
				+ "<ThumbnailImage><width>160</width><height>120</height><flipForPortrait>true</flipForPortrait></ThumbnailImage>"
				+ "<LargerImage><width>640</width><height>480</height><flipForPortrait>true</flipForPortrait></LargerImage>"
				+ "</ThemeDef>"));
	}

	/**
	 * The expected sizes fit the picture inside the bounds, swapped for portraits: 1000x500 takes
	 * min(640/1000, 480/500) = 0.64, giving 640x320, and 500x1000 fits 480x640 with the same 0.64,
	 * giving 320x640.
	 */
	@ParameterizedTest
	@CsvSource({ "1000, 500, 640, 320, 160, 80", "500, 1000, 320, 640, 80, 160" })
	void makesLargerImageAndThumbnailOfTheThemeSizes(int w, int h, int largeW, int largeH, int thumbW, int thumbH)
			throws Exception {
		File source = JobSteps.picture(dir, "photo.jpg", w, h, Color.RED, Color.BLUE);
		FileSeekableStream ss = new FileSeekableStream(source);
		PlanarImage image = JAI.create("stream", ss);
		ss.close();
		ImageHelper helper = new ImageHelper(theme(), image, 2.0f, false);
		assertEquals(w > h ? ImageHelper.LANDSCAPE : ImageHelper.PORTRAIT, helper.getOrientation());

		PlanarImage larger = ImageHelper.scaleImage(image, helper.getScale());
		File largerFile = new File(dir, "larger.jpg");
		ImageHelper.saveJpeg(larger, 85f, largerFile);
		File thumbFile = new File(dir, "thumb.jpg");
		// The thumbnail is cut from the already scaled image, so the fit scale is relative to it:
		// 640x320 into 160x120 takes 0.25, giving 160x80.
		ImageHelper.saveJpeg(ImageHelper.subsample(larger, helper.getFitScale()), 85f, thumbFile);

		BufferedImage l = ImageIO.read(largerFile);
		BufferedImage t = ImageIO.read(thumbFile);
		// Width and height are compared as one string so that a failure shows both.
		assertEquals(largeW + "x" + largeH, l.getWidth() + "x" + l.getHeight());
		assertEquals(thumbW + "x" + thumbH, t.getWidth() + "x" + t.getHeight());
	}

	@Test
	void rotatesAJpegClockwise() throws Exception {
		File file = JobSteps.picture(dir, "photo.jpg", 400, 200, Color.RED, Color.BLUE);
		// true reports that the file was rewritten in place with the picture turned 90 degrees
		// clockwise.
		assertTrue(ImageHelper.rotateImage(file, 90));

		BufferedImage rotated = ImageIO.read(file);
		assertEquals("200x400", rotated.getWidth() + "x" + rotated.getHeight());
		// the left (red) half is now on top, the right (blue) half below
		assertTrue(new Color(rotated.getRGB(100, 100)).getRed() > 200);
		// A threshold is used rather than an exact colour, since JPEG re-encoding shifts pixel
		// values.
		assertTrue(new Color(rotated.getRGB(100, 300)).getBlue() > 200);
	}
}
