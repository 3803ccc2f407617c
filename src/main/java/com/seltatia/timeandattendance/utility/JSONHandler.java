/*
 * Reads a named file from the app's assets and returns its whole content as a UTF-8 string, or
 * null if opening or reading fails.
 */
package com.seltatia.timeandattendance.utility;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

public class JSONHandler {
    private Context context;

    public JSONHandler(Context context) {
        this.context = context;
    }

    public String read_JSON_file_from_Asset(String JSON)
    {
        String json_content = null;
        try {
            InputStream is = context.getAssets().open(JSON);

            // The buffer is sized from available() and filled by a single read call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json_content = new String(buffer, "UTF-8");


        } catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }
        return json_content;
    }
}
