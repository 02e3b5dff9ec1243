/*
 * Reads and writes whole files as byte arrays. Failures are reported as false or null rather than
 * exceptions.
 */
package app.network.core.util;

import android.content.Context;

import com.zaldenia.sdk.SPGameSdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Small files under the app's files dir. */
public class FileCache {

    /** The app's files dir; null before the application is set. */
    public static String getRootDir() {
        Context app = SPGameSdk.GAME_SDK.getApplication();
        return app == null ? null : app.getFilesDir().getAbsolutePath();
    }

    /** Writes bytes to root/dir/name; false on failure. */
    public static boolean write(Context context, byte[] data, String dir, String name) {
        if (context == null || data == null) return false;
        File folder = new File(context.getFilesDir(), dir);
        // Creates missing folders on the way; a failed mkdirs ends the write with false.
        if (!folder.isDirectory() && !folder.mkdirs()) return false;
        // FileOutputStream truncates an existing file, so each write replaces the previous
        // contents.
        try (OutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The file's bytes, or null when it is missing or unreadable. */
    public static byte[] read(Context context, String path) {
        // path is taken as a full path, not resolved against the files dir the way write resolves
        // dir and name.
        File file = new File(path);
        if (!file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0, n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) off += n;
            return data;
        } catch (Exception e) {
            return null;
        }
    }
}
