/*
 * Blurs a bitmap by running a horizontal then a vertical running-average pass three times over a
 * copy of its pixels. process reads the pixels once into an int array. blurLine rewrites one row
 * or column of that array in place, using a shared scratch buffer. A new ARGB_8888 bitmap is then
 * built from the array.
 */
package com.mellezo.ejianli.ui.dailymanager.stackblur;

import android.graphics.Bitmap;

/**
 * 图片模糊：三遍横竖方框模糊，效果接近半径为 radius 的高斯模糊
 */
public class StackBlurManager {

    private final Bitmap image;

    public StackBlurManager(Bitmap image) {
        this.image = image;
    }

    /**
     * 返回模糊后的新图，原图不变
     */
    public Bitmap process(int radius) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pix = new int[w * h];
        image.getPixels(pix, 0, w, 0, 0, w, h);
        // The radius is split over three passes: radius 9 gives r 3, a 7-pixel window, and any
        // radius under 6 gives r 1.
        int r = Math.max(1, radius / 3);
        int[] line = new int[Math.max(w, h)];
        for (int pass = 0; pass < 3; pass++) {
            for (int y = 0; y < h; y++) {
                // Rows start at y*w with step 1; columns start at x with step w.
                blurLine(pix, line, y * w, 1, w, r);
            }
            for (int x = 0; x < w; x++) {
                blurLine(pix, line, x, w, h, r);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pix, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * 对 pix 中从 start 起、间隔 step 的 len 个像素做半径 r 的方框平均(边缘取端点值)
     */
    private static void blurLine(int[] pix, int[] out, int start, int step, int len, int r) {
        int div = 2 * r + 1;
        int sa = 0, sr = 0, sg = 0, sb = 0;
        // Indices below 0 clamp to the first pixel, so with r 2 pixel 0 is counted three times in
        // the first sum.
        for (int i = -r; i <= r; i++) {
            int p = pix[start + Math.min(Math.max(i, 0), len - 1) * step];
            sa += p >>> 24;
            sr += (p >> 16) & 0xff;
            sg += (p >> 8) & 0xff;
            sb += p & 0xff;
        }
        for (int i = 0; i < len; i++) {
            // Averages go to out, not pix, because the pixel leaving the window at i-r must still
            // be the unblurred one.
            out[i] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
            // The window slides by adding the pixel entering at i+r+1 and dropping the one leaving
            // at i-r, both clamped to the line ends.
            int in = pix[start + Math.min(i + r + 1, len - 1) * step];
            int gone = pix[start + Math.max(i - r, 0) * step];
            sa += (in >>> 24) - (gone >>> 24);
            sr += ((in >> 16) & 0xff) - ((gone >> 16) & 0xff);
            sg += ((in >> 8) & 0xff) - ((gone >> 8) & 0xff);
            sb += (in & 0xff) - (gone & 0xff);
        }
        for (int i = 0; i < len; i++) {
            pix[start + i * step] = out[i];
        }
    }
}
