/*
 * Lets the user draw with a finger: each gesture builds a Path that onDraw shows live over a
 * bitmap, and when the finger lifts the path is drawn into that bitmap through bitmapCanvas. The
 * bitmap exists only once onSizeChanged has given a nonzero size, so redo and saveToSDCard check
 * it for null, and a save before the first layout returns null. The empty flag turns false once a
 * stroke reaches the bitmap and back to true on redo.
 */
package com.mellezo.ejianli.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mellezo.ejianli.utils.UtilVar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A pad the user signs on with the finger. The strokes are kept in a bitmap that saveToSDCard
 * writes as a PNG (transparent where nothing was drawn) into the signature folder.
 */
public class TuYaView extends View {

    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private final Path path = new Path();
    /**
     * Used both for the live preview in onDraw and for the final stroke drawn into the bitmap, so
     * a colour or width change made mid-stroke applies to both.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private float lastX, lastY;
    /**
     * Set false only when a stroke is actually drawn into the bitmap; a stroke finished before the
     * first layout leaves it true.
     */
    private boolean empty = true;

    public TuYaView(Context context) {
        this(context, null);
    }

    public TuYaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(8);
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    public void setPaintWidth(int width) {
        // Widths below 1 are raised to 1, e.g. 0 or -3 both give 1.
        paint.setStrokeWidth(Math.max(width, 1));
    }

    /** Clears the pad. */
    public void redo() {
        path.reset();
        if (bitmap != null) {
            // eraseColor keeps the same bitmap, so bitmapCanvas still draws into it after the
            // clear.
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        empty = true;
        invalidate();
    }

    /** True while nothing is drawn. */
    public boolean getEmpty() {
        return empty;
    }

    /** Writes the drawing to name.png in the signature folder; returns its path, or null. */
    public String saveToSDCard(String name) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(UtilVar.TEMPLATE_SIGNATURE);
        File file = new File(dir, name + ".png");
        FileOutputStream out = null;
        try {
            // The result of mkdirs is not checked; if the folder is missing, the FileOutputStream
            // below throws FileNotFoundException, an IOException, and null is returned.
            dir.mkdirs();
            out = new FileOutputStream(file);
            // PNG keeps the ARGB_8888 alpha channel, so untouched pixels stay transparent.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        // On a resize the old drawing is copied to the top-left of the new bitmap; anything
        // outside the new size is cut off.
        Bitmap old = bitmap;
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        if (old != null) {
            bitmapCanvas.drawBitmap(old, 0, 0, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the gesture over while the user draws.
                getParent().requestDisallowInterceptTouchEvent(true);
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // The previous point becomes the control point and the midpoint to the new point
                // the end, which smooths the line; e.g. last (10,10) and new (20,30) end the
                // segment at (15,20).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                path.lineTo(x, y);
                if (bitmapCanvas != null) {
                    // Without a bitmap the stroke is dropped and empty stays true.
                    bitmapCanvas.drawPath(path, paint);
                    empty = false;
                }
                path.reset();
                break;
        }
        invalidate();
        // Returning true keeps the MOVE and UP events of this gesture coming to this view.
        return true;
    }
}
