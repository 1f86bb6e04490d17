package com.valtanor.util;

import com.valtanor.bgallery.ConfigManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.filechooser.FileSystemView;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Static helpers shared by the whole program: message dialogs, file and
 * folder operations, file names, XML saving, strings, colors, classpath
 * resources and small Swing chores.
 */
public class FileUtils {

	private static Logger LOG = Logger.getLogger(FileUtils.class.getName());

	private static final String TITLE = "B*Gallery";

	private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

	private static Random random = new Random();

	private FileUtils() {
	}

	// ------------------------------------------------------------------ dialogs

	public static void showError(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message, TITLE, JOptionPane.ERROR_MESSAGE);
	}

	public static void showWarning(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message, TITLE, JOptionPane.WARNING_MESSAGE);
	}

	// ------------------------------------------------------------------ files

	public static void copyFile(File source, File target) throws IOException {
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Copies the folder's contents into the target folder, sub folders included.
	 * A null filter copies everything.
	 */
	public static void copyDirectory(File source, File target, FileFilter filter) throws IOException {
		File[] files = source.listFiles(filter);
		if (files == null) {
			throw new IOException("Folder not found: " + source.getAbsolutePath());
		}
		target.mkdirs();
		for (File file : files) {
			File copy = new File(target, file.getName());
			if (file.isDirectory()) {
				copyDirectory(file, copy, filter);
			} else {
				copyFile(file, copy);
			}
		}
	}

	/**
	 * Deletes the folder with everything in it.
	 */
	public static void deleteDirectory(File dir) throws IOException {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectory(file);
				} else if (!file.delete()) {
					throw new IOException("Unable to delete " + file.getAbsolutePath());
				}
			}
		}
		if (!dir.delete()) {
			throw new IOException("Unable to delete " + dir.getAbsolutePath());
		}
	}

	/**
	 * Deletes the files of the folder (not its sub folders) the filter accepts.
	 */
	public static void deleteFiles(File dir, FileFilter filter) {
		for (File file : dir.listFiles(filter)) {
			if (file.isFile() && !file.delete()) {
				LOG.warning("Unable to delete " + file.getAbsolutePath());
			}
		}
	}

	/**
	 * Returns the video thumbnail lying in the folder next to the named file:
	 * a file of type "video thumbnail" with the same base name, or null.
	 */
	public static File findThumbnail(File dir, String name) {
		String baseName = stripExtension(name);
		for (File file : dir.listFiles()) {
			if (baseName.equals(getBaseName(file))
					&& "video thumbnail".equals(ConfigManager.getInstance().getFileType(file.getName()))) {
				return file;
			}
		}
		return null;
	}

	/**
	 * Returns the file's name without its extension, or null if it has none.
	 */
	public static String getBaseName(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return null;
		}
		return name.substring(0, dot);
	}

	/**
	 * Returns the file's extension without the dot ("" if it has none).
	 */
	public static String getExtension(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return "";
		}
		return name.substring(dot + 1);
	}

	/**
	 * Returns the image format name (JAI / ImageIO) for the file's extension.
	 */
	public static String getImageFormat(File file) {
		String ext = getExtension(file).toLowerCase();
		if (ext.equals("png")) {
			return "PNG";
		} else if (ext.equals("bmp")) {
			return "BMP";
		} else if (ext.equals("gif")) {
			return "GIF";
		} else if (ext.equals("tif") || ext.equals("tiff")) {
			return "TIFF";
		}
		return "JPEG";
	}

	public static boolean isJpeg(File file) {
		String name = file.getName().toLowerCase();
		return name.endsWith(".jpg") || name.endsWith(".jpeg");
	}

	/**
	 * True if the name is a non-empty file name made only of safe characters.
	 */
	public static boolean isValidFileName(String name) {
		return name.length() > 0 && name.equals(toFileName(name));
	}

	/**
	 * True if the text names an absolute path that is not an existing plain file.
	 */
	public static boolean isValidPath(String path) {
		File file = new File(path.trim());
		return file.isAbsolute() && !file.isFile();
	}

	/**
	 * Returns the first max files of the list.
	 */
	public static ArrayList<File> limitFiles(ArrayList<File> files, int max) {
		if (files.size() <= max) {
			return files;
		}
		return new ArrayList<File>(files.subList(0, max));
	}

	public static void sortByName(ArrayList<File> files) {
		Collections.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
	}

	public static void sortByDate(ArrayList<File> files) {
		Collections.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
	}

	/**
	 * Returns the files as a list; a null array (folder missing) gives an empty list.
	 */
	public static List<File> toList(File[] files) {
		return (files == null) ? new ArrayList<File>() : Arrays.asList(files);
	}

	public static FileSystemView getFileSystemView() {
		return FileSystemView.getFileSystemView();
	}

	// ------------------------------------------------------------------ names

	/**
	 * Returns the name of the jpg thumbnail of a video: its base name plus ".jpg".
	 */
	public static String getThumbnailName(String filename) {
		return stripExtension(filename) + ".jpg";
	}

	private static String stripExtension(String name) {
		int dot = name.lastIndexOf('.');
		return (dot < 0) ? name : name.substring(0, dot);
	}

	/**
	 * Returns the name with every character other than letters, digits,
	 * '.', '-' and '_' replaced by '_'.
	 */
	public static String toFileName(String name) {
		StringBuilder result = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '.' || c == '-' || c == '_') {
				result.append(c);
			} else {
				result.append('_');
			}
		}
		return result.toString();
	}

	/**
	 * Returns the file's path, shortened with "..." after its root so that it
	 * fits in maxWidth pixels.
	 */
	public static String fitPath(File file, int maxWidth, FontMetrics metrics) {
		String path = file.getAbsolutePath();
		if (metrics.stringWidth(path) <= maxWidth) {
			return path;
		}
		char sep = File.separatorChar;
		String head = path.substring(0, path.indexOf(sep) + 1);
		String tail = path.substring(head.length());
		String result = head + "..." + sep + tail;
		while (tail.indexOf(sep) >= 0 && metrics.stringWidth(result) > maxWidth) {
			tail = tail.substring(tail.indexOf(sep) + 1);
			result = head + "..." + sep + tail;
		}
		return result;
	}

	// ------------------------------------------------------------------ XML

	/**
	 * Writes the document to the file, pretty printed in UTF-8. A failure is logged.
	 */
	public static void saveDocument(File file, Document document) {
		try {
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			XMLWriter writer = new XMLWriter(new FileOutputStream(file), format);
			try {
				writer.write(document);
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			LOG.log(Level.SEVERE, "Unable to save " + file.getAbsolutePath(), e);
		}
	}

	// ------------------------------------------------------------------ strings

	/**
	 * Replaces every occurrence of target in text by replacement (no regular expressions).
	 */
	public static String replace(String text, String target, String replacement) {
		return text.replace(target, replacement);
	}

	/**
	 * True if the vector holds an entry equal to the name, case ignored.
	 */
	public static boolean contains(Vector<?> values, String name) {
		for (Object value : values) {
			if (value.toString().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	public static String formatSize(long bytes) {
		DecimalFormat format = new DecimalFormat("#,##0.0");
		if (bytes < 1024) {
			return bytes + " bytes";
		} else if (bytes < 1024L * 1024) {
			return format.format(bytes / 1024.0) + " KB";
		} else if (bytes < 1024L * 1024 * 1024) {
			return format.format(bytes / (1024.0 * 1024)) + " MB";
		}
		return format.format(bytes / (1024.0 * 1024 * 1024)) + " GB";
	}

	public static String generateGuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Returns length random lower case letters and digits.
	 */
	public static String randomString(int length) {
		StringBuilder result = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			result.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
		}
		return result.toString();
	}

	/**
	 * Returns the color as "#rrggbb".
	 */
	public static String toHex(Color color) {
		return String.format("#%06x", color.getRGB() & 0xffffff);
	}

	/**
	 * Returns the color of a "#rrggbb" string.
	 */
	public static Color fromHex(String hex) {
		return Color.decode(hex);
	}

	// ------------------------------------------------------------------ resources

	public static URL getResource(String path) {
		return FileUtils.class.getResource(path);
	}

	/**
	 * Loads an icon from the classpath; logs a warning and returns null if it is missing.
	 */
	public static ImageIcon loadIcon(String path) {
		URL url = getResource(path);
		if (url == null) {
			LOG.warning("Resource not found: " + path);
			return null;
		}
		return new ImageIcon(url);
	}

	/**
	 * Loads an image from the classpath; logs a warning and returns null if it is missing.
	 */
	public static Image loadImage(String path) {
		ImageIcon icon = loadIcon(path);
		return (icon == null) ? null : icon.getImage();
	}

	// ------------------------------------------------------------------ Swing

	/**
	 * Selects the field's text and gives it the focus, at once if it is
	 * showing, else as soon as it is shown.
	 */
	public static void focusField(final JTextField field) {
		field.selectAll();
		if (field.isShowing()) {
			field.requestFocusInWindow();
			return;
		}
		field.addAncestorListener(new AncestorListener() {
			public void ancestorAdded(AncestorEvent event) {
				field.removeAncestorListener(this);
				field.requestFocusInWindow();
			}

			public void ancestorRemoved(AncestorEvent event) {
			}

			public void ancestorMoved(AncestorEvent event) {
			}
		});
	}

	/**
	 * Disables the key stroke in the map, hiding the binding its parent (UI)
	 * map has, so that the key reaches the bindings further up.
	 */
	public static void removeKeyBinding(InputMap inputMap, KeyStroke keyStroke) {
		inputMap.put(keyStroke, "none");
	}

	/**
	 * True if the platform's menu shortcut key (Ctrl, or Command on a Mac) is down.
	 */
	public static boolean isMultiSelectDown(MouseEvent event) {
		return (event.getModifiersEx() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()) != 0;
	}

	// ------------------------------------------------------------------ runtime

	/**
	 * Returns the heap sizes {total, maximum, free}, formatted.
	 */
	public static String[] getMemoryInfo() {
		Runtime runtime = Runtime.getRuntime();
		return new String[] { formatSize(runtime.totalMemory()), formatSize(runtime.maxMemory()),
				formatSize(runtime.freeMemory()) };
	}
}
