/*
 * Renders a nickname to a Bitmap with text2Image, then image2BitmapFont packs that bitmap into a
 * one-bit-per-pixel blob. The two are called in that order, though image2BitmapFont accepts any
 * bitmap.
 */
package cn.galvilio.icdevicemanager.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 昵称转点阵: 文字画到图片上, 再转为1位点阵字模
 */
public class ICTextTool {
    private static final int TEXT_SIZE = 24;

    /** 白底黑字, 高度为一行文字 */
    public static Bitmap text2Image(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE);
        paint.setColor(Color.BLACK);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Math.max keeps empty text from giving width 0, which createBitmap rejects.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = (int) Math.ceil(metrics.descent - metrics.ascent);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Ascent is negative, so a baseline at -ascent puts the top of the tallest glyphs on row
        // 0.
        canvas.drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }

    /**
     * 字模格式: 宽, 高 (各2字节, 小端), 然后逐行, 每行按字节补齐, 高位在前, 暗点为1
     */
    public static byte[] image2BitmapFont(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Rows are padded to whole bytes: width 13 needs 2 bytes per row, and the last 3 bits stay
        // zero.
        int rowBytes = (width + 7) / 8;
        byte[] data = new byte[4 + rowBytes * height];
        data[0] = (byte) width;
        data[1] = (byte) (width >> 8);
        data[2] = (byte) height;
        data[3] = (byte) (height >> 8);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = image.getPixel(x, y);
                int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
                if (luminance < 128) {
                    // Pixel x=10 lands in byte 1 of its row with mask 0x80>>2 = 0x20.
                    data[4 + y * rowBytes + x / 8] |= 0x80 >> (x % 8);
                }
            }
        }
        return data;
    }
}
