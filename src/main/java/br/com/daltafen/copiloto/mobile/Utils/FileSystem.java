/*
 * Builds export file paths in one folder on external storage and writes bitmaps there as PNG
 * files.
 */
package br.com.daltafen.copiloto.mobile.Utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import br.com.daltafen.copiloto.mobile.Entities.Travel;

import java.io.File;
import java.io.FileOutputStream;

public class FileSystem {
    private static final String TAG = FileSystem.class.getSimpleName();

    /**
     * The folder is created when absent. The name is the prefix followed by the travel name, with
     * spaces, slashes and colons turned into underscores; e.g. prefix "Map " and travel "Trip 1/2"
     * give "Map_Trip_1_2.png". The same inputs always map to the same file.
     */
    public static File getFileToExport(Travel travel, String prependName, String extension) {
        File folder = new File(Environment.getExternalStorageDirectory(), "/CopilotoMobile/");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String fileBaseName = "";
        if ((prependName != null) && (!prependName.isEmpty())) {
            fileBaseName = prependName.replace(" ", "_");
        }
        if ((travel != null) && (travel.name != null)) {
            fileBaseName += travel.name.replace(" ", "_");
        }
        fileBaseName = fileBaseName.replace("/", "_").replace(":", "_");
        return new File(folder, fileBaseName + "." + extension);
    }

    /**
     * Failures are only logged, and the File is returned in every case.
     */
    public static File saveBitmap(Travel travel, Bitmap bitmap, String prependName) {
        FileOutputStream out = null;
        File file = getFileToExport(travel, prependName, "png");

        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // Flushing and closing happen in finally, so the stream is released even when compress
            // throws.
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                    Log.i(TAG, "file exported: " + file.getAbsolutePath());
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        return file;
    }
}
