/*
 * Writes a JPEG with a handmade EXIF segment of four fields, then checks that ExifData reads them
 * and that LosslessRotator uses the orientation to turn the photo upright. exifJpeg is public and
 * static, so PublishTest also uses it for photos that get details pages.
 */
package com.valtanor.bgallery.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.drew.metadata.exif.ExifDirectory;
import com.valtanor.bgallery.JobSteps;
import com.valtanor.util.LosslessRotator;

public class ExifDataTest {

	/**
	 * JUnit supplies a fresh folder for each test.
	 */
	@TempDir
	File dir;

	/** A 400x200 JPEG in the folder with an EXIF segment: Make, Model, Orientation 6 (turn 90 right), DateTimeOriginal. */
	public static File exifJpeg(File dir, String name) throws Exception {
		byte[] make = "Canon\0".getBytes(StandardCharsets.US_ASCII);
		byte[] model = "Canon EOS 40D\0".getBytes(StandardCharsets.US_ASCII);
		byte[] date = "2008:05:17 14:30:00\0".getBytes(StandardCharsets.US_ASCII);
		// Layout: an 8-byte header, then IFD0 at 8 with 2 + 4*12 + 4 = 62 bytes, ending at 62; the
		// one-entry Exif IFD at 62 takes 2 + 12 + 4 = 18 bytes, so the strings start at 80: make
		// 80-85, model 86-99, date 100-119, which fills 120 bytes.
		ByteBuffer tiff = ByteBuffer.allocate(120); // big-endian ("MM")
		tiff.put("MM".getBytes(StandardCharsets.US_ASCII)).putShort((short) 42).putInt(8);
		tiff.putShort((short) 4); // IFD0 at 8, 4 entries, data area from 80
		entry(tiff, 0x010F, 2, make.length, 80);
		entry(tiff, 0x0110, 2, model.length, 86);
		// A single short fits in the entry's 4-byte value field, so it is written in place and
		// padded with a zero short.
		tiff.putShort((short) 0x0112).putShort((short) 3).putInt(1).putShort((short) 6).putShort((short) 0);
		entry(tiff, 0x8769, 4, 1, 62);
		// A next-IFD offset of 0 ends the chain.
		tiff.putInt(0);
		tiff.putShort((short) 1); // Exif IFD at 62
		entry(tiff, 0x9003, 2, date.length, 100);
		tiff.putInt(0);
		// Written in the order of the offsets 80, 86 and 100 given above.
		tiff.put(make).put(model).put(date);

		File file = JobSteps.picture(dir, name, 400, 200, Color.RED, Color.BLUE);
		byte[] plain = Files.readAllBytes(file.toPath());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(plain, 0, 2); // SOI
		// The segment length counts its own 2 bytes, the 6-byte Exif header and the TIFF data: 2 +
		// 6 + 120 = 128. Only the low byte is set, so the total must stay below 256.
		out.write(new byte[] { (byte) 0xFF, (byte) 0xE1, 0, (byte) (2 + 6 + tiff.capacity()) });
		out.write("Exif\0\0".getBytes(StandardCharsets.US_ASCII));
		out.write(tiff.array());
		// The original image follows the new segment unchanged.
		out.write(plain, 2, plain.length - 2);
		Files.write(file.toPath(), out.toByteArray());
		return file;
	}

	/**
	 * Each entry is 12 bytes: tag, type, count and value or offset, in the buffer's big-endian
	 * order.
	 */
	private static void entry(ByteBuffer b, int tag, int type, int count, int offset) {
		b.putShort((short) tag).putShort((short) type).putInt(count).putInt(offset);
	}

	@Test
	void readsCameraFieldsAndOrientation() throws Exception {
		ExifData exif = new ExifData(exifJpeg(dir, "exif.jpg"));
		assertTrue(exif.hasData());
		assertEquals("Canon", exif.getTagDescription(ExifDirectory.TAG_MAKE));
		assertEquals("Canon EOS 40D", exif.getTagDescription(ExifDirectory.TAG_MODEL));
		assertEquals(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse("2008:05:17 14:30:00"),
				exif.getDateTimeOriginal());
		assertTrue(exif.hasTag(ExifDirectory.TAG_ORIENTATION));
		assertTrue(exif.getTagDescription(ExifDirectory.TAG_ORIENTATION).contains("90"));
	}

	@Test
	void smartRotateTurnsThePhotoUprightByItsOrientation() throws Exception {
		File file = exifJpeg(dir, "exif.jpg");
		LosslessRotator rotator = new LosslessRotator(file);
		// Once configured, the rotator suggests a turn read from the photo's orientation, 90 here.
		rotator.configure(2, true);
		assertEquals(90, rotator.getSuggestedRotation());

		rotator.applyRotation();
		// A 400x200 photo turned by 90 is 200 wide.
		assertEquals(200, ImageIO.read(file).getWidth());
		assertFalse(new ExifData(file).hasData()); // re-encoded without EXIF: shows as stored
	}
}
