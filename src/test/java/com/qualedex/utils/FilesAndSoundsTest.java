/*
 * Checks the file and sound calls: screenshots saved as PNGs through MediaStore, printing through
 * a temporary PNG and PrintDialogActivity, PDFs copied from assets and opened via the
 * FileProvider, the debug sound list, and audio durations read from assets or paths. The content
 * resolver, printing and media metadata are Robolectric fakes that record what the bridge writes.
 */
package com.qualedex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dlabs.activity.PrintDialogActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class FilesAndSoundsTest extends AppTest {
    // A 2 x 1 image in RGBA, as the game sends it.
    private static final byte[] RGBA = {(byte) 255, 0, 0, (byte) 255, 0, 0, (byte) 255, (byte) 255};

    @Test
    public void screenshotIsSavedAsAPngInThePicturesFolder() {
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The stream for the row the first insert returns, so the PNG bytes land in written.
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), written);

        BaseMainActivity.takeScreenshot(RGBA, 2, 1);

        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        // The name is eight digits, T, six digits, then .png.
        assertTrue(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("\\d{8}T\\d{6}\\.png"));
        assertEquals(Environment.DIRECTORY_PICTURES + "/MagisterApp", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        Bitmap png = BitmapFactory.decodeByteArray(written.toByteArray(), 0, written.size());
        assertEquals(2, png.getWidth());
        assertEquals(1, png.getHeight());
    }

    @Test
    public void printWritesThePngAndPrintsItThroughTheDialog() {
        // The byte count is passed apart from the pixels: here 8.
        BaseMainActivity.startPrintPaintImage(RGBA, RGBA.length, 2, 1);
        Intent intent = nextStarted();
        assertEquals(PrintDialogActivity.class.getName(), intent.getComponent().getClassName());
        File file = new File(intent.getStringExtra("path"));
        // The intent's data is the same file as a file URI.
        assertEquals(Uri.fromFile(file), intent.getData());
        assertEquals(2, BitmapFactory.decodeFile(file.getPath()).getWidth());

        ActivityController<PrintDialogActivity> dialog = Robolectric.buildActivity(PrintDialogActivity.class, intent).setup();
        // PrintHelper got the file name as the job name through the "title" extra.
        assertEquals(file.getName(), ServiceShadows.Print.jobName);
        // Finishing the print adapter runs the callback, which closes the activity.
        ServiceShadows.Print.adapter.onFinish();
        assertTrue(dialog.get().isFinishing());
    }

    @Test
    public void pdfIsCopiedAndOpenedThroughTheFileProvider() throws Exception {
        BaseMainActivity.startPdfViewer("guide.pdf");
        Intent intent = nextStarted();
        // The asset is first copied into the files folder, then shared under the package's
        // provider authority.
        assertEquals(Uri.parse("content://com.qualedex.utils.provider/files/guide.pdf"), intent.getData());
        assertEquals("application/pdf", intent.getType());
        // Only the read grant is set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
        try (InputStream asset = app.getAssets().open("guide.pdf")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(app.getFilesDir(), "guide.pdf").toPath()));
        }

        // With activity checking on, no viewer resolves, and the bridge shows a toast instead of
        // failing.
        shadowOf(app).checkActivities(true);
        BaseMainActivity.startPdfViewer("guide.pdf");
        assertEquals("No Application Available to View PDF", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void debugSoundsSkipTheMainTheme() {
        assertEquals("alarm.mp3", BaseMainActivity.getDebugSound(0));
        assertEquals("wave.mp3", BaseMainActivity.getDebugSound(1));
        // Indexes 0 and 1 give the sounds after the main theme; past the end comes an empty
        // string.
        assertEquals("", BaseMainActivity.getDebugSound(2));
    }

    @Test
    public void audioDurationIsReadFromAssetsAndFiles() throws Exception {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        long offset = app.getAssets().openFd("alarm.mp3").getStartOffset();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset at " + offset), MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/voice.mp3", MediaMetadataRetriever.METADATA_KEY_DURATION, "1200");
        // A path starting with "assets/" is opened as an asset and any other path as a file;
        // durations come in milliseconds, so 2500 becomes 2.5 seconds.
        assertEquals(2.5f, BaseMainActivity.startAudioDuration("assets/alarm.mp3"), 0.001f);
        assertEquals(1.2f, BaseMainActivity.startAudioDuration("/sdcard/voice.mp3"), 0.001f);
        // An unreadable file gives 0.
        assertEquals(0f, BaseMainActivity.startAudioDuration("/sdcard/missing.mp3"), 0f);
    }
}
