/*
 * Checks FileOperate and ImageCompress against Robolectric's emulated external storage, which is
 * set mounted before each test, with native graphics so bitmaps are really encoded and decoded.
 * The first test moves a user's folder from its plain id to its hashed name and follows old paths
 * to the new location. The second copies images into a pictures folder and checks the return
 * codes: 1 for a copy, 2 when the target exists, -1 for no file, and 0 when storage is unmounted.
 * The last two check downsampling, EXIF rotation, and half-size loading of files over 300 KB.
 */
package com.nordarex.showme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Environment;

import com.nordarex.showme.util.FileOperate;
import com.nordarex.showme.util.ImageCompress;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesTest {
	/**
	 * Application context used for the broadcasts and media saves.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// the device has its card in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Creates the parent folders first, since Files.write fails when they don't exist.
	 */
	private static File write(File file, byte[] bytes) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	/**
	 * Encodes at quality 90; PNG ignores the quality value, so the PNG files are lossless.
	 */
	private static File image(File file, Bitmap bitmap, Bitmap.CompressFormat format) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(format, 90, out);
		}
		return file;
	}

	@Test
	public void userFoldersMoveToTheHashedNameAndOldPathsFollow() throws Exception {
		// hex digits are not zero-padded: existing folders are named this way
		assertEquals("a1d0c6e83f27327d8461063f4ac58a6", FileOperate.getMD5("42"));
		// raw is the folder named by the plain id under the image root. CreateUserDir must move
		// its contents into the hashed folder and remove it.
		File raw = new File(FileOperate.getTalkingflowrImagePath() + "42");
		String oldPath = write(new File(raw, "a.jpg"), new byte[] { 1, 2, 3 }).getPath();
		FileOperate.CreateUserDir("42");
		File moved = new File(FileOperate.getTalkingflowrImageFilePath("42", "a.jpg"));
		assertFalse(raw.exists());
		assertTrue(moved.isFile());
		// CreateUserDir also makes the record folder; an empty file name gives the folder path
		// itself.
		assertTrue(new File(FileOperate.getTalkingflowrRecordFilePath("42", "")).isDirectory());

		// changeFilePath maps an old path to the hashed folder only for the user it belongs to.
		// Another id gets the path back unchanged, and null gives null.
		assertEquals(moved.getPath(), FileOperate.changeFilePath(oldPath, "42"));
		assertEquals(oldPath, FileOperate.changeFilePath(oldPath, "43"));
		assertNull(FileOperate.changeFilePath(null, "42"));

		// deleteFile resolves the old path the same way. User 43 has nothing to delete; for 42 it
		// removes the moved file. A second delete, or a null path, returns false.
		assertFalse(FileOperate.deleteFile(oldPath, "43"));
		assertTrue(FileOperate.deleteFile(oldPath, "42"));
		assertFalse(moved.exists());
		assertFalse(FileOperate.deleteFile(oldPath, "42"));
		assertFalse(FileOperate.deleteFile(null, "42"));
	}

	@Test
	public void saveImageCopiesOnceAndGivesItsCodes() throws Exception {
		String dir = FileOperate.getSDPath() + "/Pictures/";
		// the cached copy of an image URL lives in the user's hashed folder
		write(new File(FileOperate.getTalkingflowrImageFilePath("42", "b.png!small.jpg")), new byte[] { 7, 8 });
		assertEquals(1, FileOperate.saveImageToSD(app, "42", "http://img.example/p/b.png!small", dir));
		assertArrayEquals(new byte[] { 7, 8 }, Files.readAllBytes(new File(dir, "b.png").toPath()));
		// The copy is announced with a media-scanner broadcast whose data is the file URI of the
		// new file.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("file://" + dir + "b.png", scan.getDataString());
		// A second save of the same image finds b.png present and returns 2.
		assertEquals(2, FileOperate.saveImageToSD(app, "42", "http://img.example/p/b.png!small", dir));

		File photo = write(new File(FileOperate.getSDPath(), "DCIM/photo.jpg"), new byte[] { 9 });
		// The two-argument form copies a local file by its path and keeps its name.
		assertEquals(1, FileOperate.saveImageToSD(app, photo.getPath(), dir));
		assertTrue(new File(dir, "photo.jpg").isFile());
		assertEquals(2, FileOperate.saveImageToSD(app, photo.getPath(), dir));
		// A path ending in a slash names no file, giving -1; copy from a missing source returns
		// false instead of throwing.
		assertEquals(-1, FileOperate.saveImageToSD(app, FileOperate.getSDPath() + "/none/", dir));
		assertFalse(FileOperate.copy(new File(dir, "missing"), new File(dir, "copy")));

		// With the card unmounted, both forms return 0.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(0, FileOperate.saveImageToSD(app, photo.getPath(), dir));
		assertEquals(0, FileOperate.saveImageToSD(app, "42", "http://img.example/p/c.png", dir));
	}

	@Test
	public void imagesAreDownsampledAndTurnedUprightByTheirExif() throws Exception {
		File dir = new File(FileOperate.getSDPath(), "DCIM");
		Bitmap wide = Bitmap.createBitmap(2000, 1200, Bitmap.Config.ARGB_8888);
		File photo = image(new File(dir, "wide.jpg"), wide, Bitmap.CompressFormat.JPEG);
		// The 2000x1200 image loads at 500x300, a quarter of its size in each direction.
		Bitmap loaded = ImageCompress.getimage(photo.getPath());
		assertEquals(500, loaded.getWidth());
		assertEquals(300, loaded.getHeight());

		File turned = image(new File(dir, "turned.jpg"), wide, Bitmap.CompressFormat.JPEG);
		ExifInterface exif = new ExifInterface(turned.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		// The EXIF tag is written into the JPEG after encoding, and readPictureDegree reports it
		// as 90.
		assertEquals(90, ImageCompress.readPictureDegree(turned.getPath()));
		// The loaded bitmap is turned, so its width and height swap: 1000x600 after sampling
		// becomes 600x1000.
		Bitmap upright = ImageCompress.getimage(turned.getPath());
		assertEquals(600, upright.getWidth()); // sampled by its shown height: 2000 over 800
		assertEquals(1000, upright.getHeight());
		// A missing file reads as 0 degrees and loads as null.
		assertEquals(0, ImageCompress.readPictureDegree(new File(dir, "none.jpg").getPath()));
		assertNull(ImageCompress.getimage(new File(dir, "none.jpg").getPath()));
	}

	@Test
	public void largeFilesLoadAtHalfSize() throws Exception {
		File dir = new File(FileOperate.getSDPath(), "DCIM");
		// Seeded random pixels barely compress, so the PNG exceeds 300 KB, as the next line
		// checks; the fixed seed gives the same file on every run.
		int[] noise = new Random(1).ints(600 * 600).toArray();
		File large = image(new File(dir, "noise.png"), Bitmap.createBitmap(noise, 600, 600, Bitmap.Config.ARGB_8888),
				Bitmap.CompressFormat.PNG);
		assertTrue(large.length() > 300 * 1024);
		// Both loaders halve the large file, 600 to 300 wide.
		assertEquals(300, ImageCompress.getBitmapByPh(large.getPath()).getWidth());
		assertEquals(300, ImageCompress.getBitmapToRound(large.getPath()).getWidth());
		File small = image(new File(dir, "small.png"), Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888),
				Bitmap.CompressFormat.PNG);
		// The small file loads at full size, 40 wide.
		assertEquals(40, ImageCompress.getBitmapByPh(small.getPath()).getWidth());
		assertNull(ImageCompress.getBitmapToRound(new File(dir, "none.png").getPath()));
		// Turning a 40x30 bitmap by 90 degrees makes it 30 wide.
		Bitmap turned = ImageCompress.rotaingImageView(90, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		assertEquals(30, turned.getWidth());
	}
}
