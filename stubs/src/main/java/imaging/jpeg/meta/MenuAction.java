/*
 * Stands in for the lossless-JPEG/EXIF library's imaging.jpeg.meta.MenuAction (the superclass of
 * com.valtanor.util.RotatableImageFile), which no registry serves: holds a JPEG file in memory, reads its EXIF
 * through metadata-extractor, sets the value of a one-number EXIF tag that the file already has, and writes
 * the file out again.
 */
package imaging.jpeg.meta;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegSegmentReader;
import com.drew.metadata.Directory;
import com.drew.metadata.exif.ExifDirectory;

public class MenuAction {

	protected File file;

	/** The bytes of the file, read on first use (so the file can be rewritten in place). */
	private byte[] data;

	public MenuAction(File file) {
		this.file = file;
	}

	/** @return the EXIF metadata, or null if the file has none or cannot be read */
	public ImageMetadata getMetadata() {
		try {
			Directory exif = JpegMetadataReader.extractMetadataFromJpegSegmentReader(
					new JpegSegmentReader(load())).getDirectory(ExifDirectory.class);
			return exif.getTagCount() == 0 ? null : new ExifMetadata(exif);
		} catch (Exception e) {
			return null;
		}
	}

	/** Sets EXIF tag {@code tag} (a SHORT in IFD0 or the Exif IFD) to {@code value}; absent tags stay absent. */
	public void setEntry(int value, int tag) throws IOException {
		byte[] d = load();
		int pos = 2;
		while (pos + 4 <= d.length && (d[pos] & 0xff) == 0xff && (d[pos + 1] & 0xff) != 0xda) {
			int length = u16(d, pos + 2, false);
			if ((d[pos + 1] & 0xff) == 0xe1 && new String(d, pos + 4, 4, "ISO-8859-1").equals("Exif")) {
				int tiff = pos + 10;
				boolean le = d[tiff] == 'I';
				int ifd = u32(d, tiff + 4, le);
				for (int pass = 0; pass < 2 && ifd > 0; pass++) {
					int next = 0;
					int count = u16(d, tiff + ifd, le);
					for (int i = 0; i < count; i++) {
						int entry = tiff + ifd + 2 + i * 12;
						int t = u16(d, entry, le);
						if (t == tag && u16(d, entry + 2, le) == 3 && u32(d, entry + 4, le) == 1) {
							d[entry + (le ? 8 : 9)] = (byte) value;
							d[entry + (le ? 9 : 8)] = (byte) (value >> 8);
						} else if (t == 0x8769) {
							next = u32(d, entry + 8, le);
						}
					}
					ifd = next;
				}
				return;
			}
			pos += 2 + length;
		}
	}

	/** Writes the file's bytes, with the entries set, to {@code os}. */
	public void write(OutputStream os) throws IOException {
		os.write(load());
	}

	private byte[] load() throws IOException {
		if (data == null) {
			data = Files.readAllBytes(file.toPath());
		}
		return data;
	}

	private static int u16(byte[] d, int pos, boolean le) {
		int a = d[pos] & 0xff, b = d[pos + 1] & 0xff;
		return le ? a | b << 8 : a << 8 | b;
	}

	private static int u32(byte[] d, int pos, boolean le) {
		return le ? u16(d, pos, true) | u16(d, pos + 2, true) << 16 : u16(d, pos, false) << 16 | u16(d, pos + 2, false);
	}
}
