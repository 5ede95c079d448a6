/*
 * Static bitmap helpers. getBitmap decodes a file with power-of-two downsampling, compress and
 * compressToBitmap share one JPEG quality loop, and the circle helpers crop the centred square
 * into a round image. toHeadBitmap and processBitmap both lead to toCircleBitmap, so all three
 * give the same result.
 */
package com.ft.lhb.app.image.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 图片处理工具: 读取、缩放、压缩、圆形头像
 */
public class ImageUtils {

    /** 读取本地图片时的最大边长, 防止大图内存溢出 */
    private static final int MAX_SIDE = 1280;

    /**
     * 从文件路径读取图片, 按比例缩小到最大边长以内; 读不出返回null
     */
    public static Bitmap getBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the image size into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Doubles the sample until the longer side fits. For a 4000x3000 image: 4000 and then 2000
        // are over 1280, so the sample becomes 4 and the result is about 1000x750. An unreadable
        // file leaves the size at -1, the sample stays 1, and the second decode returns null.
        while (side / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 由Uri得到文件路径 (file:// 直接取路径, content:// 查媒体库)
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any non-file scheme is resolved through the media store's DATA column; only the first
        // row is read, and a missing row gives null.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // Closed in finally, so the cursor is released on both the found and the not-found
            // paths.
            cursor.close();
        }
    }

    /**
     * 压缩为JPEG, 逐步降低质量直到不超过maxKb, 返回数据流
     */
    public static InputStream compress(Bitmap bitmap, int maxKb) {
        return new ByteArrayInputStream(compressBytes(bitmap, maxKb));
    }

    /**
     * 压缩为JPEG后再解码成图片
     */
    public static Bitmap compressToBitmap(Bitmap bitmap, int maxKb) {
        byte[] data = compressBytes(bitmap, maxKb);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private static byte[] compressBytes(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Tries quality 100, 90, … down to 10 and stops at 10 even if still too large. The integer
        // division lets the size reach maxKb*1024+1023 bytes; with maxKb 100, 102,900 bytes counts
        // as 100 KB and is accepted.
        while (out.size() / 1024 > maxKb && quality > 10) {
            // Reset is needed so each attempt measures only its own output, not the sum of all
            // attempts.
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /**
     * 缩放到指定宽高
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 取中间的正方形, 裁成圆形
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The circle is drawn first so that SRC_IN then keeps the bitmap's pixels only where the
        // circle is opaque.
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Centres the square crop: a 400x300 bitmap gives side 300, left 50 and top 0.
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side),
                new Rect(0, 0, side, side), paint);
        return output;
    }

    /**
     * 头像图片 (圆形)
     */
    public static Bitmap toHeadBitmap(Bitmap bitmap) {
        return toCircleBitmap(bitmap);
    }

    /**
     * 加载后的头像处理成缓存用的圆形头像
     */
    public static Bitmap processBitmap(Bitmap bitmap) {
        return toHeadBitmap(bitmap);
    }
}
