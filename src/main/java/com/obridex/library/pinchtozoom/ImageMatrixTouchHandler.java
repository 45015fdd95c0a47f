/*
 * Keeps one Matrix that maps the drawable's intrinsic pixels into the padded view, changes it on
 * each gesture step and hands it to the view with setImageMatrix. onTouch refits the matrix
 * through fitImage whenever another view is touched or the scale type is no longer MATRIX. It then
 * passes every event to the ScaleGestureDetector before tracking one pointer for panning. The
 * pinch callback and the pan step both run keepInBounds before the view gets the matrix. fitScale
 * is set by fitImage and read by onScale as the lower zoom limit.
 */
package com.obridex.library.pinchtozoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Set on an ImageView: one finger pans the image and two fingers pinch-zoom it around their focus.
 * The first touch switches the view to ImageView.ScaleType.MATRIX, starting from the image fitted
 * and centred. Zoom stays between the fitted size and MAX_ZOOM times it, and the image is kept
 * centred when smaller than the view and edge to edge when larger.
 */
public class ImageMatrixTouchHandler implements View.OnTouchListener {
    /**
     * The limit is a multiple of fitScale, not of the drawable's own size: with fitScale 0.5 the
     * image can grow to 2.5 times its intrinsic pixels.
     */
    private static final float MAX_ZOOM = 5f;

    private final ScaleGestureDetector scaleGestureDetector;
    private final Matrix matrix = new Matrix();
    /**
     * Scratch buffer for Matrix.getValues, reused by getScale on every scale step instead of
     * allocating a new array.
     */
    private final float[] matrixValues = new float[9];
    /**
     * The view the matrix was last fitted to; null until the first usable touch.
     */
    private ImageView imageView;
    /**
     * Scale at which the whole drawable fits inside the padded view, and the smallest zoom onScale
     * allows.
     */
    private float fitScale;
    /**
     * Last position of the followed pointer in view coordinates; each pan step moves by the
     * distance from here.
     */
    private float lastX;
    private float lastY;
    /**
     * Stored as an id, not an index, because indexes shift as fingers go down and up; the index is
     * looked up again on each move.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    public ImageMatrixTouchHandler(Context context) {
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // MSCALE_X is the whole scale here because every change in this class scales both
                // axes equally and otherwise only translates.
                float currentScale = getScale();
                // Clamps current scale times this step's factor to the range fitScale to fitScale
                // * MAX_ZOOM; with fitScale 0.5, current 2.4 and factor 1.1, the 2.64 is capped to
                // 2.5.
                float targetScale = Math.max(fitScale, Math.min(currentScale * detector.getScaleFactor(), fitScale * MAX_ZOOM));
                // postScale multiplies, so the clamped target is turned back into a relative
                // factor: 2.5 / 2.4 is about 1.042.
                float factor = targetScale / currentScale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Zooming out around an off-centre focus can pull an edge inward, so the image is
                // clamped again before it is shown.
                keepInBounds();
                imageView.setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the event unconsumed for views that are not ImageViews, and for
        // empty or unmeasured ones, where fitting would give a zero or undefined scale.
        if (!(view instanceof ImageView)) {
            return false;
        }
        ImageView touchedView = (ImageView) view;
        Drawable drawable = touchedView.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || touchedView.getWidth() == 0 || touchedView.getHeight() == 0) {
            return false;
        }
        // Refitting also covers code that set a different scale type, under which the stored
        // matrix would not match what is shown.
        if (touchedView != imageView || touchedView.getScaleType() != ImageView.ScaleType.MATRIX) {
            imageView = touchedView;
            fitImage(drawable);
        }

        // The detector sees every event, including those the switch ignores, so it can follow all
        // pointers of a pinch.
        scaleGestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                // A pointer that is no longer down, or INVALID_POINTER_ID, gives a negative index
                // and the move is skipped.
                int index = event.findPointerIndex(activePointerId);
                if (index < 0) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                // No panning while a pinch runs; lastX and lastY are still updated below, so
                // panning after the pinch starts from the current position without a jump.
                if (!scaleGestureDetector.isInProgress()) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    keepInBounds();
                    imageView.setImageMatrix(matrix);
                }
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // When the finger being followed lifts, follow one that stays down.
                int index = event.getActionIndex();
                if (event.getPointerId(index) == activePointerId) {
                    // ACTION_POINTER_UP means at least two pointers are down, so the other index
                    // exists: index 0 hands over to 1, any other index to 0.
                    int newIndex = index == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newIndex);
                    lastX = event.getX(newIndex);
                    lastY = event.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared so a move arriving before the next ACTION_DOWN finds no pointer and is
                // skipped.
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // this listener.
        return true;
    }

    /**
     * For a 1000x500 image in a 400x400 padded area, fitScale is min(0.4, 0.8) = 0.4, giving a
     * 400x200 image shifted by (0, 100) to sit centred.
     */
    private void fitImage(Drawable drawable) {
        // Padding is subtracted because ImageView applies the image matrix inside its padding.
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        fitScale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        // reset drops any earlier zoom or pan, so a refit always starts from the fitted, centred
        // state.
        matrix.reset();
        matrix.postScale(fitScale, fitScale);
        matrix.postTranslate((viewWidth - imageWidth * fitScale) / 2f, (viewHeight - imageHeight * fitScale) / 2f);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(matrix);
    }

    private float getScale() {
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Maps the drawable's bounds through the current matrix to see where the image now lies, then
     * shifts it on each axis by getShift.
     */
    private void keepInBounds() {
        Drawable drawable = imageView.getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        matrix.postTranslate(getShift(rect.left, rect.right, viewWidth), getShift(rect.top, rect.bottom, viewHeight));
    }

    /**
     * The shift along one axis that centres an image narrower than the view, or closes a gap at
     * either edge of a wider one.
     */
    private float getShift(float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            // A 200-wide image starting at 30 in a 400-wide view: (400 - 200) / 2 - 30 = 70,
            // moving it to start at 100.
            return (viewSize - size) / 2f - start;
        }
        if (start > 0) {
            // With start 20, end 820 and a 400 view, the shift is -20, putting the left edge back
            // at 0.
            return -start;
        }
        if (end < viewSize) {
            // With start -450, end 350 and a 400 view, the shift is 50, putting the right edge at
            // 400.
            return viewSize - end;
        }
        return 0;
    }
}
