/*
 * Static, stateless helpers for the capture flow: finding external storage, decoding bytes or
 * files into bitmaps, cropping to the screens' height-to-width ratio, rotating, encoding to JPEG
 * and stamping a text mark. Callers chain them, for example decode, then crop or rotate, then
 * bitmap2Bytes to store the result, and each helper returns its bitmap or bytes instead of keeping
 * them.
 */
package com.melnovex.take_picture_plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

/**
 * Storage path and bitmap helpers shared by the capture screens and CameraSurfaceView.
 */
public class CommonUtils {
    /**
     * Used by bitmap2Bytes. JPEG is lossy, so pixels read back after compression differ slightly
     * from the ones written.
     */
    private static final int JPEG_QUALITY = 90;

    /**
     * 外部存储路径，未挂载时为空
     */
    public static String getSdcardPath() {
        // Only the exact MEDIA_MOUNTED state counts; a read-only mount also gives the empty
        // result.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static Bitmap getBitmapFromBytes(byte[] bytes) {
        // BitmapFactory returns null for bytes it cannot decode; a null array fails on
        // bytes.length.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap getBitmapFromFile(String path) {
        // Returns null when the file is missing or is not an image.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Cuts the largest centred part whose height to width is BaseCameraActivity's NORMAL_PROPORTION,
     * without stretching.
     */
    public static Bitmap getBitmapCrop(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        // Tries the full width first. For example, with a proportion of 16/9, a 720x1600 bitmap
        // gives cropHeight round(720*16/9) = 1280, which fits, so the crop is 720x1280.
        int cropHeight = Math.round(width * BaseCameraActivity.NORMAL_PROPORTION);
        // Too tall for the bitmap: keep the full height and narrow the width instead. With 16/9, a
        // 1200x1600 bitmap gives 2133 > 1600, so the crop becomes round(1600*9/16) = 900 wide and
        // 1600 high.
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.round(height / BaseCameraActivity.NORMAL_PROPORTION);
        }
        // Halving the leftover centres the crop. For the 900x1600 case that is x = 150, y = 0;
        // integer division drops an odd pixel on the right or bottom.
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    /**
     * 旋转图片，正数为顺时针
     */
    public static Bitmap rotateBitmap(float degrees, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // filter=true smooths the rotated pixels. A quarter turn swaps width and height, so
        // 1600x1200 becomes 1200x1600.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * 添加水印: the text is drawn at the bottom left on a dark band; no text leaves the picture as it is.
     */
    public static Bitmap addWaterMark(byte[] bytes, String text) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A Canvas can only draw on a mutable bitmap, so the bitmap is decoded mutable instead of
        // being copied later.
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // The text is checked only after decoding, so an empty text still returns the decoded
        // picture, unmarked.
        if (TextUtils.isEmpty(text)) {
            return bitmap;
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The text size scales with the shorter side, with a floor of 12. A 640x480 picture gives
        // 480/18 = 26.7, and the margin below is half of that, 13.3.
        paint.setTextSize(Math.max(12, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 18f));
        float margin = paint.getTextSize() / 2;
        // Moving the baseline up by the descent keeps the letters' lowest parts one margin above
        // the bottom edge.
        float baseline = bitmap.getHeight() - margin - paint.descent();
        paint.setColor(Color.argb(128, 0, 0, 0));
        // Half-transparent black band from one margin above the text's top to the bottom edge, as
        // wide as the text plus a margin on each side.
        canvas.drawRect(0, baseline + paint.ascent() - margin, margin * 2 + paint.measureText(text),
                bitmap.getHeight(), paint);
        paint.setColor(Color.WHITE);
        // White text over the band, so it stays readable on a light picture too.
        canvas.drawText(text, margin, baseline, paint);
        return bitmap;
    }
}
