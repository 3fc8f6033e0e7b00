/*
 * Draws a live view of the recording: a mono peak waveform scrolling right to left, marker bitmaps
 * with their numbers, and dashed auto-pause threshold lines. onDraw reads the record service from
 * the application on every frame and returns early while none exists, then picks the wave color
 * from the pause state. drawWaveform walks the recorder's peak ring buffer backward from its
 * newest slot, one sample per pixel column. It then makes a second pass to place markers whose
 * bufferIndex matches a column. Single taps with one pointer add a marker through the recorder;
 * the other gesture callbacks do nothing and return false.
 */
package com.talbebex.recorderplus.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.R;
import com.talbebex.recorderplus.drivesync.ShortRingBuffer;
import com.talbebex.recorderplus.recording.RecordMarker;
import com.talbebex.recorderplus.services.RecordService;

import junit.framework.Assert;

public class EnyView extends View implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
    String tag = "EnyView";

    /**
     * Zoom factor of the newest marker. It starts at 3.0, and each draw lowers it by 0.1 until it
     * is clamped at 1.0.
     */
    private float scale;

    GestureDetectorCompat gestureDetector;
    private RecordService service;
    private Bitmap markerBitmap;
    private Bitmap autoMarkerBitmap;
    private Rect textBounds = new Rect();
    /**
     * Lowest marker list index searched on each draw, so markers older than the oldest one placed
     * in a previous frame are skipped.
     */
    private int lastIndex;
    private Matrix matrix;
    /**
     * Index of the marker whose shrink animation has started; -1 before any marker has been seen.
     */
    private int lastMarkerIndex;

    /**
     * drawWaveform treats these as the drawing area: it draws one column per unit of width, and
     * height / 2 is the center line. They are not assigned in this class.
     */
    public float width, height;

    private Paint dashPaint;
    /**
     * These stay null until setLowerThresholdLine and setUpperThresholdLine run, and onDraw skips
     * them while either one is null.
     */
    private Path lowerThresholdPath, upperThresholdPath;
    private Paint wavePaint;

    private Paint textPaint;

    private MainApplication app;

    public EnyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    @Override
    public boolean isInEditMode() {
        // Reports edit mode whenever the application has no record service, not only when running
        // in a layout editor.
        if (MainApplication.getInstance().recordService != null) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            // Read again on every frame because the service can appear or disappear between draws;
            // any exception is treated like a missing service.
            service = MainApplication.getInstance().recordService;

            if (service == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }


        // A paused recorder, or auto-pause with a filled writer, switches the waveform to the
        // custom_8810blue color; otherwise custom_10blue is restored.
        if ((service.recorder.paused || (service.recorder.spontaneousPause &&
                service.recorder.writer.filled))) {
            wavePaint.setColor(MainApplication.getInstance().getResources()
                    .getColor(R.color.custom_8810blue));
        } else {
            wavePaint.setColor(MainApplication.getInstance().getResources()
                    .getColor(R.color.custom_10blue));
        }

        // The dashed threshold lines appear only with auto-pause enabled and after both threshold-line
        // methods have built their paths.
        if (app.recordService.recorder.spontaneousPause && lowerThresholdPath != null &&
                upperThresholdPath != null) {
            canvas.drawPath(lowerThresholdPath, dashPaint);
            canvas.drawPath(upperThresholdPath, dashPaint);
        }


        // Stereo input draws only a fixed text label at (100, 200) instead of a waveform. Any
        // other channel configuration draws nothing beyond the threshold lines.
        switch (service.channelConfig) {
            case AudioFormat.CHANNEL_IN_STEREO:
                canvas.drawText("画双声道", 100, 200, wavePaint);
                break;
            case AudioFormat.CHANNEL_IN_MONO:
                drawWaveform(canvas);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    private void init() {
        app = MainApplication.getInstance();
        wavePaint = new Paint();
        wavePaint.setColor(MainApplication.getInstance().getResources().getColor(R.color.custom_10blue));
        wavePaint.setAntiAlias(false);
        wavePaint.setStrokeWidth(1);
        // The view itself is both the gesture and the double-tap listener; onTouchEvent only
        // defers to the superclass.
        gestureDetector = new GestureDetectorCompat(app.getBaseContext(), this);
        gestureDetector.setOnDoubleTapListener(this);

        setOnTouchListener(new EnyViewTouchListener(this));

        markerBitmap = app.imageLoader.getBitmapFromResource(R.drawable.recorder_marker_background);
        autoMarkerBitmap = app.imageLoader.getBitmapFromResource(R.drawable.recorder_marker_background_auto);

        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.custom_cc0000));
        textPaint.setStrokeWidth(3);

        lastIndex = 0;
        matrix = new Matrix();
        scale = 3.0f;
        lastMarkerIndex = -1;

        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(MainApplication.getInstance().getResources().getColor(R.color.custom_yellow));

        // Dashes of 5 on and 5 off, with the pattern shifted by a phase of 1.
        dashPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1));
    }

    public void drawWaveform(Canvas canvas) {
        Assert.assertTrue(service != null);
        Assert.assertTrue(service.recorder != null);

        ShortRingBuffer ringBuffer = service.recorder.peakRing;
        Assert.assertTrue(ringBuffer != null);

        // A writeIndex of -1 means nothing has been written to the ring yet, so neither waveform
        // nor markers are drawn.
        if (ringBuffer.writeIndex != -1) {
            // The newest sample sits just before writeIndex. When writeIndex is 0 this wraps to
            // the last slot.
            int startInd = (ringBuffer.writeIndex == 0) ? ringBuffer.samples.length - 1
                    : ringBuffer.writeIndex - 1;

            float startY = 0;
            float endY = 0;

            // draw the samples from the newest (right) to the oldest (left)
            for (int i = 0; i < width; i++) {

                // The peak is mirrored around the center line. With height 200 and a sample of
                // 16384, startY is about 50 and endY about 150.
                startY = height / 2 - (ringBuffer.samples[startInd] * ((height / 2) / 32767f));
                endY = height / 2 + (ringBuffer.samples[startInd] * ((height / 2) / 32767f));

                // Column width - i is drawn for i = 0, so the newest sample lands at the right
                // edge and older samples move leftward.
                canvas.drawLine(width - i, startY, width - i, endY, wavePaint);

                // if the start of the ring buffer has been reached go to the
                // end of the buffer
                startInd = (startInd > 0) ? startInd - 1 : ringBuffer.samples.length - 1;
            } // for each column

            // draw markers
            int bufferInd = (ringBuffer.writeIndex == 0) ? ringBuffer.samples.length - 1
                    : ringBuffer.writeIndex - 1;

            // Markers are scanned from the end of the list, which holds the newest, down toward
            // lastIndex.
            int index = app.recordService.recorder.markers.size() - 1;

            int curCnt = 0;
            // This second pass restarts at the newest ring slot and steps back one slot per
            // column, like the waveform loop. In each column the inner loop stops at the first
            // marker whose bufferIndex equals the slot, so at most one marker is drawn per column.
            for (int i = 0; i < width; i++) {
                /*** check for marker ***/
                for (int j = index; j >= lastIndex; j--) {

                    RecordMarker marker = (RecordMarker) app.recordService.recorder.markers.get(j);

                    // try to match a bufferInd with a marker
                    if (bufferInd != marker.bufferIndex) {
                        continue; // no match
                    }

                    Bitmap bm;
                    // Automatic markers use autoMarkerBitmap and get no number.
                    if (marker.isAutoMarker) bm = autoMarkerBitmap;
                    else bm = markerBitmap;

                    final float markerStartX;

                    // Only the last marker in the list animates. When a new one appears, scale is
                    // reset to 3.0, and it shrinks by 0.1 per draw until it reaches 1.0 after
                    // about twenty frames.
                    if (j == app.recordService.recorder.markers.size() - 1) {

                        // latest marker
                        if (j != lastMarkerIndex) {
                            lastMarkerIndex = j;
                            scale = 3.0f;
                        }

                        if (scale <= 1.0f) {
                            scale = 1.0f;

                            // draw the latest marker
                            markerStartX = width - i
                                    - bm.getWidth() / 2;

                            canvas.drawBitmap(
                                    bm,
                                    markerStartX,
                                    height / 2 - (bm.getHeight() / 2), // markers
                                    // centerY
                                    textPaint);
                        } else {
                            // shrink the latest marker step by step

                            scale -= 0.1f;
                            // The bitmap is scaled about its own center, then translated to the
                            // same spot as an unscaled draw. This keeps the enlarged marker
                            // centered on its column.
                            matrix.setScale(scale, scale, bm.getWidth() / 2,
                                    bm.getHeight() / 2);

                            // move the scaled marker to its column
                            matrix.postTranslate(width - i
                                            - bm.getWidth() / 2,
                                    (height / 2 - (bm.getHeight() / 2)));

                            canvas.drawBitmap(
                                    bm,
                                    matrix, textPaint);
                        }

                        if (!marker.isAutoMarker) {
                            // draw the marker's file number

                            textPaint.setTextSize(scale * app.dpToPx(14));
                            // The number's size follows the marker's scale. The text is centered
                            // horizontally on the column, minus one pixel, and its height is
                            // centered on the view's middle line.
                            String str = String.valueOf(marker.fileMarkerNumber);

                            textPaint.getTextBounds(str, 0, str.length(), textBounds);
                            if (scale <= 1.0f) {

                                // snap to center of marker
                                canvas.drawText(str,
                                        (float) (width - i - Math.ceil(textBounds.width() / 2.0) - 1),
                                        (height / 2) + (textBounds.height() / 2),
                                        textPaint);
                            } else {

                                canvas.drawText(str,
                                        (float) (width - i - Math.ceil(textBounds.width() / 2.0) - 1),
                                        (height / 2) + (textBounds.height() / 2),
                                        textPaint);
                            }

                        }

                    } else {
                        // older markers
                        markerStartX = width - bm.getWidth() / 2 - i;

                        canvas.drawBitmap(bm, markerStartX,
                                height / 2 - (bm.getHeight() / 2), // markers
                                // centerY
                                textPaint);

                        if (!marker.isAutoMarker) {
                            // draw the marker's file number

                            textPaint.setTextSize(app.dpToPx(14));
                            String str = String.valueOf(marker.fileMarkerNumber);

                            textPaint.getTextBounds(str, 0, str.length(), textBounds);

                            canvas.drawText(str,
                                    (float) (width - i - Math.ceil(textBounds.width() / 2.0) - 1),
                                    (height / 2) + (textBounds.height() / 2),
                                    textPaint);
                        }

                    }

                    // Later columns are further left and therefore older, so the search continues
                    // only with markers before j.
                    index = j - 1; // continue with the older markers
                    curCnt = j;

                    break;
                } //for each marker

                if (bufferInd > 0)
                    bufferInd--;
                else
                    bufferInd = ringBuffer.samples.length - 1;


                /*** finished checking for marker ***/
            } // for each pixel column

            // lastIndex moves to the oldest marker drawn this frame, which narrows the next
            // frame's search. A curCnt of 0, meaning no match or a match at index 0, leaves it
            // unchanged.
            if (lastIndex != curCnt) {
                if (curCnt != 0) {
                    lastIndex = curCnt;
                }
            }
        } // if writehead not -1

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        boolean ok = false;
        int pointers = e.getPointerCount();
        // Taps reporting zero or several pointers add nothing and return true. A single-pointer
        // tap adds a marker and returns false.
        if (pointers > 1 || pointers == 0) {
            ok = true;
        } else {
            app.recordService.recorder.addMarker(false, -1000);
        }

        return ok;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    public void setLowerThresholdLine(int val) {
        lowerThresholdPath = new Path();
        // The threshold is scaled like a sample, so the line sits val units below center. With
        // height 200 and val 3277, it lands at y of about 110; the upper line mirrors this at
        // about 90.
        lowerThresholdPath.moveTo(0, height / 2 + val * ((height / 2) / 32767f));
        lowerThresholdPath.lineTo(width, height / 2 + val * ((height / 2) / 32767f));
    }

    public void setUpperThresholdLine(int val) {
        upperThresholdPath = new Path();
        upperThresholdPath.moveTo(0, height / 2 - val * ((height / 2) / 32767f));
        upperThresholdPath.lineTo(width, height / 2 - val * ((height / 2) / 32767f));
    }

}
