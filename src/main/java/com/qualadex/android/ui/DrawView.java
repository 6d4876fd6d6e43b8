/*
 * Lets the user draw freehand white strokes over the image this ImageView shows. A stroke grows in
 * a Path while the finger moves and is drawn live in onDraw. On lift it is painted into an
 * offscreen bitmap created in onSizeChanged, and the path is reset, so the bitmap builds up
 * finished strokes. saveDrawing writes the view's drawing cache, holding image and strokes
 * together, to external storage; that cache is switched on and off together with drawing.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;

import java.io.File;

public class DrawView extends ImageView {

    private Context mContext;
    private Path mDrawPath;
    private Paint mDrawPaint, mCanvasPaint;
    /**
     * Canvas over mCanvasBitmap holding finished strokes; both stay null until the first
     * onSizeChanged.
     */
    private Canvas mDrawCanvas;
    private Bitmap mCanvasBitmap;

    private boolean mIsDrawingEnabled = true;

    public DrawView(Context context) {
        this(context, null);
    }

    public DrawView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        setupCanvas();
    }

    private void setupCanvas() {
        mDrawPath = new Path();
        mDrawPaint = new Paint();

        mDrawPaint.setColor(ContextCompat.getColor(mContext, R.color.color_white));
        mDrawPaint.setAntiAlias(true);
        mDrawPaint.setStrokeWidth(10);
        mDrawPaint.setStyle(Paint.Style.STROKE);
        mDrawPaint.setStrokeJoin(Paint.Join.ROUND);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        mCanvasPaint = new Paint(Paint.DITHER_FLAG);

        setDrawingCacheEnabled(mIsDrawingEnabled);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A new blank bitmap on every size change, so strokes finished before a resize are lost.
        mCanvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mDrawCanvas = new Canvas(mCanvasBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Finished strokes sit over the image drawn by super, and the stroke in progress is drawn
        // last, on top.
        canvas.drawBitmap(mCanvasBitmap, 0, 0, mCanvasPaint);
        canvas.drawPath(mDrawPath, mDrawPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;

        if (mIsDrawingEnabled) {
            float x = event.getX();
            float y = event.getY();

            // Other actions, such as pointer or cancel events, fall to default and are not
            // consumed.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDrawPath.moveTo(x, y);
                    handled = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    mDrawPath.lineTo(x, y);
                    handled = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // Commits the stroke to the bitmap, then resets the path so the next
                    // ACTION_DOWN starts an empty stroke.
                    mDrawCanvas.drawPath(mDrawPath, mDrawPaint);
                    mDrawPath.reset();
                    handled = true;
                    break;
                default:
                    break;
            }

            if (handled) {
                invalidate();
            }
        }

        // While drawing is disabled every event returns false, so the touch goes to the parent.
        return handled;
    }

    public void clear() {
        // Erases finished strokes to transparent and removes the image; a stroke in progress is
        // kept.
        mDrawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        setImageDrawable(null);
        invalidate();
    }

    /**
     * Returns false when storage isn't writable, the directory or cache is null, or
     * Utils.saveImage returns false.
     */
    public boolean saveDrawing(@NonNull String imageUrl) {
        Debug.v("Saving drawing");
        boolean success = false;

        // Make sure external storage is writable before attempting to write
        if (Utils.canWriteToExternalStorage()) {
            // Get the image directory
            File directory = Utils.getExternalStorageImageDirectory(mContext);

            if (directory != null) {
                // Load the currently drawn bitmap drawCanvas to be saved
                Bitmap drawnImage = getDrawingCache();

                if (drawnImage != null) {
                    // Save the current image named after the SHA1 hash of the image url
                    String filepath = directory.getPath() + "/" + Utils.SHA1(imageUrl);
                    success = Utils.saveImage(drawnImage, filepath);
                }
            }
        }

        return success;
    }

    public void setDrawingEnabled(boolean enable) {
        mIsDrawingEnabled = enable;

        setDrawingCacheEnabled(mIsDrawingEnabled);
        // Disabling also turns off the drawing cache that saveDrawing reads and marks the view
        // disabled.
        setEnabled(mIsDrawingEnabled);
    }
}
