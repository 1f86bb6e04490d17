/*
 * Runs RenameHelper on its own, without the GUI. user.home is pointed at a temporary folder and
 * ConfigManager is initialised once for the class. Each test then writes one JPEG with an EXIF
 * date and one plain file, both modified 2020-01-02 12:00, sets up a helper, and compares the
 * folder's sorted names after renameAll.
 */
package com.valtanor.bgallery.listview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valtanor.bgallery.ConfigManager;
import com.valtanor.bgallery.image.ExifDataTest;

/** The rules of Smart Rename: the pattern's fields, the date it takes, and the names it refuses. */
class RenameHelperTest {

	@TempDir
	static File home;

	@TempDir
	File dir;

	@BeforeAll
	static void config() throws Exception {
		// Set before init so that the configuration is created under the temporary home.
		System.setProperty("user.home", home.getPath());
		ConfigManager.getInstance().init();
	}

	@Test
	void patternTakesDescriptionShiftedDateCounterAndExtension() throws Exception {
		File taken = photo("a.Jpg", true); // EXIF: taken 2008-05-17 14:30
		File plain = photo("b.JPG", false); // modified 2020-01-02 12:00
		RenameHelper helper = helper("%diz_%date_%cnt_%ext.%EXT", true);
		// Shifting by minus 15 hours moves 2008-05-17 14:30 to 23:30 the day before and 2020-01-02
		// 12:00 to 2020-01-01 21:00, hence 20080516-23 and 20200101-21 with yyyyMMdd-HH; %ext
		// gives the extension in lower case and %EXT in upper case.
		helper.setHoursOffset(-15);

		// false renames for real; true, as in the next test, only checks the new names.
		assertTrue(helper.renameAll(list(taken, plain), false));
		assertEquals(Arrays.asList("sea_20080516-23_001_jpg.JPG", "sea_20200101-21_002_jpg.JPG"), names());
	}

	@Test
	void withoutTheExifOptionTheModifiedDateIsUsedAndClashingNamesAreRefused() throws Exception {
		File taken = photo("a.jpg", true);
		File plain = photo("b.jpg", false);

		// Without the EXIF option both files take their modified date, which is the same for both.
		RenameHelper clash = helper("%date.%ext", false);
		assertFalse(clash.renameAll(list(taken, plain), true), "both would be named 20200102-12.jpg");
		assertTrue(clash.getErrorMessage().contains("same name"));
		assertEquals(Arrays.asList("a.jpg", "b.jpg"), names(), "the dry run renames nothing");

		// %cnt numbers the files in list order, so the names no longer clash.
		assertTrue(helper("%date_%cnt.%ext", false).renameAll(list(taken, plain), false));
		assertEquals(Arrays.asList("20200102-12_001.jpg", "20200102-12_002.jpg"), names());
	}

	private RenameHelper helper(String format, boolean exif) {
		RenameHelper helper = new RenameHelper();
		helper.setFormat(format);
		helper.setDateFormat("yyyyMMdd-HH");
		helper.setUseExifDate(exif);
		helper.setDescription("sea");
		return helper;
	}

	private File photo(String name, boolean exif) throws Exception {
		File file = new File(dir, name);
		if (exif)
			ExifDataTest.exifJpeg(dir, name);
		else
			Files.write(file.toPath(), new byte[] { 1 });
		// Set on both files; for the EXIF one it matters only when the option is off.
		file.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2020-01-02 12:00").getTime());
		return file;
	}

	private static ArrayList<File> list(File... files) {
		return new ArrayList<File>(Arrays.asList(files));
	}

	private ArrayList<String> names() {
		ArrayList<String> names = new ArrayList<String>(Arrays.asList(dir.list()));
		names.sort(null);
		return names;
	}
}
