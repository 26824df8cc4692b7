package galvario.stereogramviewer.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {
    /**
     * Writes the bitmap as "name.png" (the current time in milliseconds when name is null) into the
     * folder of that name in the app's files. Returns its absolute path, or null if it could not
     * be written.
     */
    public static String storeBitmap(Context context, Bitmap bitmap, String folder, Object name) {
        File dir = new File(context.getFilesDir(), folder);
        dir.mkdirs();
        File file = new File(dir, (name == null ? System.currentTimeMillis() : name) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
