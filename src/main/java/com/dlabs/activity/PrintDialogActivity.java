/*
 * A single-step activity: onCreate decodes the file at the "path" extra, hands the bitmap to
 * PrintHelper with the "title" extra as the job name, and the completion callback ends the
 * activity.
 */
package com.dlabs.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.print.PrintHelper;

// Prints the image that BaseMainActivity.startPrintPaintImage wrote ("path"), under its "title",
// and finishes once the print framework is done with it.
public class PrintDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
        PrintHelper printHelper = new PrintHelper(this);
        // Fit scaling keeps the whole image on the page.
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        printHelper.printBitmap(getIntent().getStringExtra("title"), bitmap, this::finish);
    }
}
