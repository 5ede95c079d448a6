/*
 * One shared instance, made lazily by get(). put writes a whole file and each read parses it
 * again, with no copy kept in memory. The JSON methods go through the string ones, so they share
 * the same expiry rules.
 */
package com.ft.lhb.network.cache;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small file cache in the app's cache folder: one file per key holding the expiry time
 * (milliseconds, -1 = never) on its first line and the value after it. An expired entry is
 * deleted when read and reads as null.
 */
public class ACache {
    /**
     * Later get calls return this same object whatever context they pass, until clearInstance.
     */
    private static ACache instance;
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static synchronized ACache get(Context context) {
        if (instance == null) {
            instance = new ACache(new File(context.getCacheDir(), "ACache"));
        }
        return instance;
    }

    //释放实例，下次get时重建
    public static synchronized void clearInstance() {
        instance = null;
    }

    public void put(String key, String value) {
        put(key, value, -1);
    }

    /**
     * @param saveTime seconds the value is kept
     */
    public void put(String key, String value, int saveTime) {
        // Example: saveTime 60 at time 1000000 gives 1060000. A negative value gives -1, never
        // expiring. 0 expires once the clock passes the write moment; 1000L keeps the product in
        // long.
        long expiry = saveTime < 0 ? -1 : System.currentTimeMillis() + saveTime * 1000L;
        // Creates the folder if needed so a first write works after the cache folder was cleared.
        dir.mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file(key));
            // Only the first newline is a separator, so the value itself may contain newlines.
            out.write((expiry + "\n" + value).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    public void put(String key, JSONObject value) {
        put(key, value.toString());
    }

    public String getAsString(String key) {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Buffer sized to the file; the loop follows because read may return fewer bytes than
            // asked.
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            String text = new String(data, 0, n, "UTF-8");
            // With no newline, cut is -1 and substring throws. A header that is not a number
            // throws too. Both are caught below and read as null.
            int cut = text.indexOf('\n');
            long expiry = Long.parseLong(text.substring(0, cut));
            // The comparison is strict, so an entry still reads in the millisecond of its expiry.
            if (expiry != -1 && System.currentTimeMillis() > expiry) {
                // Closed before delete, and set to null so the finally block skips it.
                close(in);
                in = null;
                file.delete();
                return null;
            }
            return text.substring(cut + 1);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    public JSONObject getAsJSONObject(String key) {
        String text = getAsString(key);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            // Text that is not a JSON object reads as null, like a missing entry, but the file is
            // kept.
            return null;
        }
    }

    private File file(String key) {
        // The file name is the decimal hashCode of the key, so keys need not be legal file names.
        return new File(dir, String.valueOf(key.hashCode()));
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
