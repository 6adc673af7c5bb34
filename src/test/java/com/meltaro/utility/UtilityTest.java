/*
 * Exercises FileUtil and L against Robolectric's application: writing, appending, reading and
 * deleting files, app directory setup and backup copies, size formatting, asset reads, saving a
 * bitmap and a raw song, and the tags that log lines go under.
 */
package com.meltaro.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import com.meltaro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilityTest {

    /**
     * Robolectric's application, used for its files dirs, assets and resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void filesAreWrittenAppendedReadAndDeleted() {
        File dir = new File(context.getFilesDir(), "notes");
        File nested = new File(dir, "nested");
        nested.mkdirs();
        String text = new File(dir, "text.txt").getPath();
        String xml = new File(nested, "data.xml").getPath();

        // readFile drops line breaks, so first\nline reads back as firstline.
        FileUtil.writeToSDFile(text, "first\nline");
        assertEquals("firstline", FileUtil.readFile(text));
        // writeToSDFile replaces the contents, and appendToFile adds to the end.
        FileUtil.writeToSDFile(text, "second");
        FileUtil.appendToFile(text, " and more");
        assertEquals("second and more", FileUtil.readFile(text));
        // A second XML write replaces the first.
        FileUtil.writeToXMLFile(xml, "<a/>");
        FileUtil.writeToXMLFile(xml, "<b/>");
        assertEquals("<b/>", FileUtil.readFile(xml));
        // Counting this process's open descriptors before and after twenty reads checks that
        // readFile closes what it opens.
        File[] open = new File("/proc/self/fd").listFiles();
        for (int i = 0; i < 20; i++) {
            FileUtil.readFile(xml);
        }
        assertEquals(open.length, new File("/proc/self/fd").listFiles().length);

        FileUtil.delete(text);
        assertNull(FileUtil.readFile(text));
        // clearDirectory deletes files, nested ones too, but keeps the directories.
        FileUtil.clearDirectory(dir);
        assertFalse(new File(xml).exists());
        assertTrue(nested.isDirectory());
    }

    @Test
    public void appDirectoriesAndBackupCopy() throws IOException {
        // init puts the app dir directly under external storage; initDir then moves it to the
        // context's external files dir and creates the temp dir.
        FileUtil.init();
        assertEquals(Environment.getExternalStorageDirectory(), new File(FileUtil.getAppDir()).getParentFile());
        FileUtil.initDir(context);
        assertEquals(context.getExternalFilesDir(null).getAbsolutePath(), FileUtil.getAppDir());
        assertTrue(new File(FileUtil.APP_TEMP_DIR).isDirectory());

        File source = new File(context.getFilesDir(), "source.txt");
        FileUtil.writeToSDFile(source.getPath(), "backup me");
        // backupFile copies into the app dir as the name plus .apk and returns false when the
        // source is missing.
        assertTrue(FileUtil.backupFile(source, "copy"));
        assertEquals("backup me", FileUtil.readFile(new File(FileUtil.getAppDir(), "copy.apk").getPath()));
        assertFalse(FileUtil.backupFile(new File(context.getFilesDir(), "missing"), "none"));
    }

    @Test
    public void readableFileSize() {
        // 0 bytes gives just 0, and 1536 bytes is 1536 / 1024 = 1.5, shown with KB.
        assertEquals("0", FileUtil.readableFileSize(0));
        assertEquals("1.5 KB", FileUtil.readableFileSize(1536));
    }

    @Test
    public void assetsAreRead() {
        // readFromAssetFile joins lines without breaks, getAssetData keeps each line's break, and
        // both return null for a missing asset.
        assertEquals("Sample asset line one.Sample asset line two.", FileUtil.readFromAssetFile("sample.txt", context));
        assertEquals("Sample asset line one.\nSample asset line two.\n", FileUtil.getAssetData("sample.txt", context));
        assertNull(FileUtil.readFromAssetFile("missing.txt", context));
        assertNull(FileUtil.getAssetData("missing.txt", context));
    }

    @Test
    public void imagesAndSongsAreSaved() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // saveImage writes a JPEG and returns its path; the loose red check allows for lossy
        // compression.
        String picture = FileUtil.saveImage(context, bitmap, "picture");
        assertTrue(picture.endsWith(".jpg"));
        int pixel = BitmapFactory.decodeFile(picture).getPixel(1, 1);
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);

        // saveImageInternal copies a raw resource into the external files dir with spaces in the
        // name turned into underscores, returns the absolute path, and returns null for id 0.
        String song = FileUtil.saveImageInternal(context, R.raw.first_song, "first song.mp3");
        assertEquals(new File(context.getExternalFilesDir(null), "first_song.mp3").getAbsolutePath(), song);
        InputStream raw = context.getResources().openRawResource(R.raw.first_song);
        byte[] expected = new byte[raw.available()];
        raw.read(expected);
        raw.close();
        assertArrayEquals(expected, Files.readAllBytes(new File(song).toPath()));
        assertNull(FileUtil.saveImageInternal(context, 0, "none.mp3"));
    }

    @Test
    public void logsUnderTheAppsTagOrTheClassName() {
        // info, warn and error without a class go under L.TAG, in call order.
        L.info("started");
        L.debug(UtilityTest.class, "checked");
        L.warn("slow", new IllegalStateException("late"));
        L.error("dropped", new IllegalArgumentException("broken"));

        List<ShadowLog.LogItem> app = ShadowLog.getLogsForTag(L.TAG);
        assertEquals(Log.INFO, app.get(0).type);
        assertEquals("started", app.get(0).msg);
        // The warning keeps its exception as the log item's throwable.
        assertEquals("late", app.get(1).throwable.getMessage());
        assertEquals(Log.ERROR, app.get(2).type);
        // error with a message and an exception logs the exception's text in place of the message.
        assertTrue(app.get(2).msg.startsWith("java.lang.IllegalArgumentException: broken"));
        assertFalse(app.get(2).msg.contains("dropped"));
        // debug with a class logs under that class's full name.
        assertEquals("checked", ShadowLog.getLogsForTag(UtilityTest.class.getName()).get(0).msg);
    }
}
