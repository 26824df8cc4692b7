/*
 * Finger-drawing view that paints black strokes onto an offscreen bitmap the same size as the
 * view. onTouchEvent drives each down, move and up sequence through startStroke, continueStroke
 * and finishStroke. The stroke in progress lives in drawPath, and onDraw draws it live over the
 * bitmap. On lift the stroke is drawn into the bitmap through canvas and then cleared. A blue ring
 * follows the finger during moves. bitmap and canvas are null until onSizeChanged runs, and each
 * size change replaces them with a blank bitmap.
 */
package galvario.stereogramviewer.utils;

import galvario.stereogramviewer.activities.DrawActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

public class DrawView extends View {
    public Bitmap bitmap;
    // drawing path
    private Path drawPath;
    // drawing and canvas paint
    private Paint bitmapPaint;
    public Paint drawPaint;
    // canvas
    public Canvas canvas;
    // activity reference
    final DrawActivity activity;
    Context context;

    private float lastX, lastY;
    private Path circlePath;
    private Paint circlePaint;

    public DrawView(DrawActivity activity, Context context) {
        super(context);
        this.activity = activity;
        this.context = context;

        drawPath = new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        drawPaint = new Paint();
        // With anti-aliasing and dither off, stroke pixels are solid black with no blended edge
        // pixels.
        drawPaint.setAntiAlias(false);
        drawPaint.setDither(false);
        drawPaint.setColor(Color.BLACK);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setStrokeWidth(50);

        circlePaint = new Paint();
        circlePath = new Path();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.BLUE);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeJoin(Paint.Join.MITER);
        circlePaint.setStrokeWidth(4f);
    }

    private void finishStroke() {
        // Ends the curve at the last accepted point and commits it to the bitmap, then resets the
        // path and ring so onDraw stops drawing them separately.
        drawPath.lineTo(lastX, lastY);
        circlePath.reset();
        canvas.drawPath(drawPath, drawPaint);
        drawPath.reset();
    }

    private void startStroke(float x, float y) {
        drawPath.reset();
        drawPath.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    private void continueStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // Moves under 4 px on both axes are dropped. From (100,100), a move to (110,120) adds a
        // curve with control point (100,100) ending at the midpoint (105,110), which smooths
        // corners.
        if (dx >= 4 || dy >= 4) {
            drawPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;

            circlePath.reset();
            // Radius-30 ring around the accepted point; it first appears after the first accepted
            // move, not on touch down.
            circlePath.addCircle(lastX, lastY, 30, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Committed strokes go first, then the live stroke, then the ring on top.
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.drawPath(drawPath, drawPaint);
        canvas
                .drawPath(circlePath,  circlePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Backing bitmap sized to the view
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                continueStroke(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:

                finishStroke();
                invalidate();
                break;
        }

        // Returning true for every event keeps the gesture's later move and up events coming to
        // this view.
        return true;
    }
}
