/*
 * Turns an image file into one-line Base64 JPEG text, decoding it at a power-of-two reduction so
 * its longer side is at most MAX_SIDE pixels.
 */
package com.example.administrator.xingruitong.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class FileUitl {

    private static final int MAX_SIDE = 1280;

    /**
     * 图片文件转成Base64文本（JPEG，过大时先缩小）
     *
     * @param imagePath 图片路径
     */
    public static String bitmapToString(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only the dimensions into outWidth and outHeight, without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sampleSize = 1;
        // Doubles the sample size until the longer side fits, with integer division: 4000 px gives
        // 4000/1, then 4000/2 = 2000, then 4000/4 = 1000, so the sample size is 4.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
