/*
 * Turns a Bitmap into an LVGL image byte array. initWithImage stores the bitmap and reports
 * whether its size fits the header. convert then writes the packed header and, row by row, one
 * RGB565 pixel plus an optional alpha byte for each point. convert returns null until a bitmap has
 * been stored.
 */
package cn.galvilio.icdevicemanager.common;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 图片转LVGL二进制图片: 4字节头 (cf:5位, 保留:5位, 宽:11位, 高:11位, 小端), 然后逐点像素
 */
public class ICLVGLImageConv {
    /** 转换格式: RGB565 */
    public static final int CF_TRUE_COLOR_565 = 1;
    /** LVGL 头中的颜色格式 */
    private static final int LV_IMG_CF_TRUE_COLOR = 4;
    private static final int LV_IMG_CF_TRUE_COLOR_ALPHA = 5;

    private Bitmap image;

    public boolean initWithImage(Bitmap bitmap) {
        image = bitmap;
        // The size limit follows from the 11 bits per dimension in the header, which allow at most
        // 2047. The bitmap is stored even when this returns false.
        return bitmap != null && bitmap.getWidth() < 2048 && bitmap.getHeight() < 2048;
    }

    /**
     * @param cf    转换格式, 只支持 CF_TRUE_COLOR_565, 其他返回null
     * @param alpha 每个像素后附加1字节透明度
     */
    public byte[] convert(int cf, boolean alpha) {
        if (cf != CF_TRUE_COLOR_565 || image == null) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int pixelSize = alpha ? 3 : 2;
        byte[] data = new byte[4 + width * height * pixelSize];
        // Example: a 100×50 image without alpha gives 4 | 102400 | 104857600 = 104960004, written
        // low byte first.
        int header = (alpha ? LV_IMG_CF_TRUE_COLOR_ALPHA : LV_IMG_CF_TRUE_COLOR) | (width << 10) | (height << 21);
        for (int i = 0; i < 4; i++) {
            data[i] = (byte) (header >>> (8 * i));
        }
        int index = 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = image.getPixel(x, y);
                // Each channel keeps its top bits, so red and blue 255 become 31 and green 255
                // becomes 63; white is 0xFFFF, stored low byte first.
                int rgb565 = ((Color.red(color) >> 3) << 11) | ((Color.green(color) >> 2) << 5) | (Color.blue(color) >> 3);
                data[index++] = (byte) rgb565;
                data[index++] = (byte) (rgb565 >> 8);
                if (alpha) {
                    data[index++] = (byte) Color.alpha(color);
                }
            }
        }
        return data;
    }
}
