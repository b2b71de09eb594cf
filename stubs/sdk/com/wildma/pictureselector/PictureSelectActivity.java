// Stand-in for the PictureSelector library's picking screen (not served by a registry): it opens the system picker, crops the picked image if asked, saves it and returns the file's path.
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs one pick per launch: the system picker starts only on first creation, and the chosen image
 * is decoded, centre-cropped to the "size" aspect and scaled if cropping was asked, saved as JPEG
 * in the cache directory, and its path returned under "image_Path"; a cancel or unreadable image
 * gives RESULT_CANCELED.
 */
public class PictureSelectActivity extends Activity {

    static final String CROP = "crop";
    static final String SIZE = "size";
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                path = save(data.getData());
            } catch (IOException e) {
                path = null;
            }
        }
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("image_Path", path));
        }
        finish();
    }

    private String save(Uri uri) throws IOException {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            return null;
        }
        int[] size = getIntent().getIntArrayExtra(SIZE);
        if (getIntent().getBooleanExtra(CROP, false) && size != null) {
            bitmap = crop(bitmap, size[0], size[1], size[2], size[3]);
        }
        File file = new File(getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** The largest centred part of the aspect aspectX:aspectY, scaled to width x height. */
    private static Bitmap crop(Bitmap source, int width, int height, int aspectX, int aspectY) {
        int w = source.getWidth();
        int h = source.getHeight();
        int cropW = w;
        int cropH = h;
        if ((long) w * aspectY > (long) h * aspectX) {
            cropW = h * aspectX / aspectY;
        } else {
            cropH = w * aspectY / aspectX;
        }
        Bitmap part = Bitmap.createBitmap(source, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
        return Bitmap.createScaledBitmap(part, width, height, true);
    }
}
