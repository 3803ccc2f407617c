// Stand-in for the ImagePicker library's picker screen: lets the user pick an image through the
// system picker, scales it to fit maxResultSize, saves it as a JPEG (under saveDir, else the cache
// dir) and returns RESULT_OK with a file:// Uri of it. Cancel or failure gives RESULT_CANCELED.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImagePickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Only the system content picker is offered here; with the library's default settings,
            // start() first asks the user to choose between camera and gallery.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(RESULT_CANCELED);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();

                int maxWidth = getIntent().getIntExtra("maxWidth", 0);
                int maxHeight = getIntent().getIntExtra("maxHeight", 0);
                if (maxWidth > 0 && maxHeight > 0 && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
                    float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
                }

                // Lowers the JPEG quality until the file fits compress(maxSize KB).
                int maxSize = getIntent().getIntExtra("maxSize", 0);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                int quality = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
                while (maxSize > 0 && bytes.size() > maxSize * 1024 && quality > 10) {
                    quality -= 10;
                    bytes.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
                }

                String saveDir = getIntent().getStringExtra("saveDir");
                File dir = saveDir != null ? new File(saveDir) : getCacheDir();
                dir.mkdirs();
                File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                bytes.writeTo(out);
                out.close();

                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            } catch (Exception e) {
                Log.e("ImagePicker", "" + e.getMessage());
            }
        }
        finish();
    }
}
