/*
 * Keeps one device id per install: the constructor loads it from a file under the app's files
 * directory, or creates and writes a random UUID, and the static get returns the value held in
 * memory to later callers.
 */
package gamesdk.core.logic.common.util.cache;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import app.network.core.util.FileCache;

/** A device id kept in a file: made once (a random UUID) when none is stored, then read back. */
public class DeviceCacheStore {
    private static final String DIR = "zaldenia/device", NAME = "device_id";
    /**
     * volatile so a value set on one thread is seen by get on others.
     */
    private static volatile String deviceId;

    public DeviceCacheStore(Context context) {
        if (context == null) return;
        byte[] data = FileCache.read(context, new File(new File(context.getFilesDir(), DIR), NAME).getPath());
        // Trimming drops whitespace or a newline around the stored id; a blank file counts as no
        // id.
        String stored = data == null ? null : new String(data, StandardCharsets.UTF_8).trim();
        if (TextUtils.isEmpty(stored)) save(context, UUID.randomUUID().toString());
        else deviceId = stored;
    }

    /** The device id; null before a DeviceCacheStore was made. */
    public static String get() {
        return deviceId;
    }

    public static void save(Context context, String id) {
        if (context == null || TextUtils.isEmpty(id)) return;
        // The in-memory id is set before the file write, so get returns it whatever the write
        // does.
        deviceId = id;
        FileCache.write(context, id.getBytes(StandardCharsets.UTF_8), DIR, NAME);
    }
}
