package com.talbebex.recorderplus.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.R;
import com.talbebex.recorderplus.activity.MainActivity;
import com.talbebex.recorderplus.obj.ObjCore;
import com.talbebex.recorderplus.obj.ScrollState;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

import junit.framework.Assert;

/**
 * Timeline view for editing: draws per-column sample extents from objCore's display buffer, then
 * the selection, progress line, head cursor and markers; one finger drives scrolling and two
 * fingers drive pinch zoom.
 */
public class EnyEditView extends View {

    String tag = "EnyEditView";

    MainApplication app;
    public MainActivity activity;

    Paint waveformPaint = new Paint();
    Paint progressPaint = new Paint();
    Paint headPaint = new Paint();
    Paint markerTextPaint = new Paint(); // used for markers and their text
    Paint selectionPaint = new Paint();

    private Bitmap markerBitmap;
    private Bitmap autoMarkerBitmap;

    public ByteBuffer pixelBuffer;
    public byte[] pixelBytes;

    public boolean progressVisible;

    public ScrollState touchState = null;

    private GestureDetector gestureDetector;

    /**
     * Sets up the touch state, gesture detection, paints and marker bitmaps.
     * Called on the first draw once the view has dimensions.
     */
    public void initPaints(Context context) {
        touchState = new ScrollState(this);
        TimelineGestureListener gestureListener = new TimelineGestureListener();
        gestureListener.setTimeline(touchState);
        gestureDetector = new GestureDetector(context, gestureListener);

        progressVisible = false;

        // set up paint objects
        waveformPaint.setColor(context.getResources().getColor(
                R.color.custom_offwhite));
        // head cursor
        headPaint.setColor(context.getResources()
                .getColor(R.color.custom_yellow));
        headPaint.setStrokeWidth(3);
        // progress line shown while progressVisible
        progressPaint.setStrokeWidth(10);
        progressPaint.setColor(getResources().getColor(
                R.color.custom_06d7ff));
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        markerTextPaint.setColor(context.getResources().getColor(
                R.color.custom_cc0000));
        markerTextPaint.setStrokeWidth(3);
        markerTextPaint.setTextSize(app.dpToPx(14));

        int translucentOffWhite = Color.argb(255, 204, 204, 204);
        selectionPaint.setAntiAlias(true);
        selectionPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        selectionPaint.setColor(context.getResources().getColor(
                R.color.custom_translucence_offwhite));

        // markers
        markerBitmap = app.imageLoader.getBitmapFromResource(R.drawable.recorder_marker_background);
        autoMarkerBitmap = app.imageLoader.getBitmapFromResource(R.drawable.recorder_marker_background_auto);
    }

    public EnyEditView(Context context,
                       AttributeSet attrSet) {
        super(context, attrSet);

        activity = (MainActivity) context;
        app = MainApplication.getInstance();

    }

    public void allocateBuffers() {
        int w = getWidth();
        // Eight bytes per pixel column hold four shorts: left min, left max, right min, right max.
        // A 1080 px wide view gets 8640 bytes. Both buffers are sized from the width at this
        // moment only.
        pixelBuffer = ByteBuffer.allocateDirect(w * 2 * 2 * 2);
        pixelBytes = new byte[w * 2 * 2 * 2];
    }

    /**
     * Turns a value into a y coordinate measured down from center, then limits it to [center -
     * halfHeight, center + halfHeight]. With h = 200, s = 30 gives y = 70, and s = -150 gives 250,
     * which is limited to 200.
     */
    short clampSample(short s, int center, int halfHeight) {
        s = (short) (center - s);

        // clamp
        if (s < center - halfHeight)
            s = (short) (center - halfHeight);
        if (s >= center + halfHeight)
            s = (short) (center + halfHeight);

        return s;
    }

    /**
     * Starts an animated move to the given position and page range; returns false when both
     * already match. The asserts throw unless finalPosition >= 0, width * 144 <= finalRange <=
     * project length, and finalPosition + finalRange <= project length. A 1000 px view needs a
     * range of at least 144000.
     */
    public boolean animateTo(long finalPosition, long finalRange) {
        ScrollState state = touchState;
        long initialPosition = app.objCore.ObjGetCurUnitPos();
        final long initialRange = app.objCore.ObjGetPageRange();

        Assert.assertTrue(finalPosition >= 0);
        final long pixelsPerScreen = getWidth() * 144L; // min range
        Assert.assertTrue(finalRange >= pixelsPerScreen);
        Assert.assertTrue(finalRange <= app.objCore.ObjGetPrjLen());
        Assert.assertTrue(finalPosition + finalRange <= app.objCore.ObjGetPrjLen());

        if ((finalPosition != initialPosition) || (finalRange != initialRange)) {
            // cancel any in-progress scroll
            if (state.running) {
                // Removing the pending task before posting a new one keeps a single scroll task
                // queued.
                state.handler.removeCallbacks(state.scrollTask);
            }

            // scroll direction
            if (finalPosition > initialPosition)
                state.forward = true;
            else
                state.forward = false;

            // distance and speed of the animated scroll
            state.remainingDistance = 2L * Math
                    .abs(finalPosition - initialPosition)
                    / 1.0f;

            state.pageMode = false;

            state.velocity = state.remainingDistance / 1.0f;

            state.scrolled = 0;
            // Moving 5000 units gives remainingDistance 10000, velocity 10000 and maxScroll 5000.
            state.maxScroll = Math.abs(finalPosition - initialPosition);
            state.running = true;
            // targetPageRange receives the final range. pageRangeStep is one
            // twentieth of the range change: going from 200000 to 300000 gives 5000.
            state.targetPageRange = finalRange;
            long scrollRange = state.targetPageRange - initialRange;
            state.pageRangeStep = (long) (scrollRange / 20.0f);
            // The first scroll step runs 20 ms later on the state's handler.
            state.handler.postDelayed(state.scrollTask, 20);
            return true;
        } else {
            // already at the requested position and range
            return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until the activity sets isDrawEnabled nothing is drawn, not even the background.
        MainActivity mainActivity = (MainActivity) getContext();
        if (!mainActivity.isDrawEnabled) {
            return;
        }

        super.onDraw(canvas);

        if (getBackground() == null) {
            Bitmap b = app.imageLoader.getBitmapFromResource(R.drawable.recorder_wave_bg);
            BitmapDrawable d;

            // When the background bitmap is taller than the view, the vertical middle band of view
            // height is used. A 600 px bitmap in a 400 px view is cropped to rows 100 to 500.
            if (b.getHeight() - getHeight() > 0) {
                // use the vertical center of the background at the view height
                Bitmap cropped = Bitmap.createBitmap(b, 0, (b.getHeight() - getHeight()) / 2, b.getWidth(), getHeight());
                d = new BitmapDrawable(mainActivity.getResources(), cropped);
                d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            } else {
                d = new BitmapDrawable(mainActivity.getResources(), b);
            }
            d.setDither(true);
            setBackground(d);
        }

        // touchState is created inside initPaints, so this setup runs once. Returning while the
        // size is still zero leaves touchState null, so the next draw tries again.
        if (touchState == null) {
            // first draw with valid dimensions: set up the view

            int w = getWidth();
            int h = getHeight();

            // wait for the view to obtain dimensions
            if (w <= 0 || h <= 0)
                return;

            app.objCore.ObjSetTrkViewInfo(this);
            initPaints(getContext());

            allocateBuffers();
        } else if (pixelBuffer.capacity() != getWidth() * 2 * 2 * 2) {
            // the width changed since the last draw: the engine and the buffers follow it
            app.objCore.ObjSetTrkViewInfo(this);
            allocateBuffers();
        }

        if (app.audioState == 2) {
            long pageRange = app.objCore.ObjGetPageRange();
            long headPos = app.objCore.ObjGetHeadCursor();
            long objLen = app.objCore.ObjGetPrjLen();

            // Following the head is skipped while an animated scroll runs, so it does not fight
            // that animation.
            if (!touchState.running) {
                long halfRange = pageRange / 2;
                long position = app.objCore.ObjGetCurUnitPos();

                // center the head cursor in the view
                long newPosition = headPos - halfRange;
                // With pageRange 100000 and head 250000 the page starts at 200000. It then never
                // starts past projectLen - pageRange, nor below 0, which wins when the project is
                // shorter than the page.
                // avoid displaying empty space at the right of the project
                newPosition = Math.min(newPosition, objLen - pageRange);
                newPosition = Math.max(0, newPosition);

                // follow the head cursor while it is on screen and no pointer is down
                if (headPos > position && headPos < pageRange + position && touchState.pointerCount == 0)
                    app.objCore.ObjSetCurUnitPos(newPosition);
            }
        }

        // remove invalidate tasks that have been scheduled for later
        touchState.handler.removeCallbacks(touchState.invalidateTask);

        // get buffer values and display them
        ByteBuffer buffer = pixelBuffer;
        byte[] bytes = pixelBytes;

        // Waveform drawing happens only when the buffer capacity equals w * 8, as the check above
        // keeps it.
        int w = getWidth();
        int h = getHeight();
        int center = h / 2; // y position of vertical center line
        int halfHeight = h / 2;

        if (w > 0 && h > 0 && buffer != null && bytes != null &&
                !app.objCore.ObjIsNullPrj()) {
            // fill the array with 0's
            Arrays.fill(bytes, (byte) 0);

            // write the bytes to the ByteBuffer
            ((Buffer) buffer).clear();
            // The zeroed bytes are copied in first, so any column ObjGetDisplayBuf leaves
            // unwritten reads as zero.
            buffer.put(bytes);

            // fill the buffer with the display samples of the current page
            app.objCore.ObjGetDisplayBuf(buffer);

            // if the values were retrieved correctly, draw them on the canvas
            if (buffer.capacity() == w * 2 * 2 * 2) {

                // for each pixel
                for (int i = 0; i < w; i++) {

                    // four shorts per pixel column
                    short leftMin = buffer.getShort(8 * i);
                    short leftMax = buffer.getShort(8 * i + 2);
                    short rightMin = buffer.getShort(8 * i + 4);
                    short rightMax = buffer.getShort(8 * i + 6);

                    // Raises the minimum to the mirrored maximum. With max 3000 and min -5000 the
                    // minimum becomes -3000. The values go to clampSample without scaling, so
                    // clamping alone keeps the line inside the view.
                    if (leftMin <= -leftMax) leftMin = (short) -leftMax;
                    if (rightMin <= -rightMax) rightMin = (short) -rightMax;

                    // one vertical line from the upper to the lower value
                    canvas.drawLine(i, clampSample(leftMin, center, halfHeight), i,
                            clampSample((short) -rightMin, center, halfHeight), waveformPaint);

                }

                // draw recording selections
                drawSelection(canvas);

                // draw progress line
                drawProgressLine(canvas);

                // draw the vertical head line if the head is on screen
                drawHeadCursor(canvas);

                // Markers are drawn last so they sit on top of the waveform, the ADD-blended
                // selection and the head line.
                drawMarkers(canvas);
            } // if

        } // if

    } // onDraw

    /**
     * Shades the selected range with a translucent rectangle; when
     * audioState is 2 the area outside the selection is shaded instead.
     */
    void drawSelection(Canvas canvas) {

        long bgn = app.objCore.ObjGetSelectedBegin();
        long end = app.objCore.ObjGetSelectedEnd();

        // Begin and end may come in either order. Equal values draw nothing.
        int bgnPixel = timeToPixel(Math.min(bgn, end));
        int endPixel = timeToPixel(Math.max(bgn, end));

        if (bgn != end) {

            final int viewWidth = getWidth();
            final int viewHeight = getHeight();

            if (app.audioState == 2) {
                // shade outside the selection
                if (bgnPixel > 0)
                    canvas.drawRect(0, 0, bgnPixel, viewHeight, selectionPaint);
                // Edges that fall outside the view yield rectangles partly off canvas. Canvas
                // clips those.
                if (endPixel < viewWidth)
                    canvas.drawRect(endPixel, 0, viewWidth, viewHeight,
                            selectionPaint);
            } else {
                // shade the selection
                canvas.drawRect(bgnPixel, 0, endPixel, viewHeight,
                        selectionPaint);
            }
        }
    }

    /**
     * Holds the x of the last head line drawn. It keeps its old value while the head is off
     * screen.
     */
    public int headX;

    void drawHeadCursor(Canvas canvas) {

        long pos = app.objCore.ObjGetCurUnitPos();
        long range = app.objCore.ObjGetPageRange();
        long headCursor = app.objCore.ObjGetHeadCursor();
        // Both page edges count as on screen here. drawMarkers leaves out markers exactly on an
        // edge.
        if (headCursor >= pos && headCursor <= pos + range) {
            // headCursor is within the view

            // draw the head cursor
            headX = timeToPixel(headCursor);
            canvas.drawLine(headX, 0, headX, getHeight(), headPaint);
        }
    }

    /**
     * The first call after progressVisible is reset only sets it to true, so the bar appears from
     * the next draw on. Its ends use long division before conversion to float. cur 50000, range
     * 100000, length 1000000 and width 1000 give x from 50 to 150.
     */
    void drawProgressLine(Canvas canvas) {
        final int viewW = getWidth();
        final int viewH = getHeight();

        if (progressVisible) {
            long cur = app.objCore.ObjGetCurUnitPos();
            long range = app.objCore.ObjGetPageRange();
            long projectLen = app.objCore.ObjGetPrjLen();
            float startX = (cur * viewW / projectLen);
            float stopX = ((cur + range) * viewW / projectLen);

            float y = viewH - 20;
            canvas.drawLine(startX, y, stopX, y, progressPaint);

            // onDraw removes this task before drawing, so at most one is queued. While the bar is
            // visible the view redraws about once a second.
            touchState.handler.postDelayed(touchState.invalidateTask, 1000);
        } else {
            progressVisible = true;
        }
    }

    void drawMarkers(Canvas canvas) {
        // baseline of the marker number (vertical center of the view)
        float y;

        // The loop stops at the first marker past the page end. This relies on marker positions
        // rising with their index. lastX starts at -10, so the first marker needs x > 0. Later
        // ones need more than 10 px of gap from the last one drawn.
        if (app.objCore.ObjHaveObj()) {
            // get the previous x coordinate
            int lastX = -10; // this value is off-view

            // for each marker
            for (int i = 0; i < app.objCore.ObjGetMarkerCnt(); i++) {
                // get the marker absolute position
                long markerPos = app.objCore.ObjGetMarkerPos(i);

                // check if the marker is in the current visible view
                if (markerPos > app.objCore.ObjGetCurUnitPos() &&
                        markerPos < app.objCore.ObjGetCurUnitPos() +
                                app.objCore.ObjGetPageRange()
                        ) {

                    // get the marker view x pixel coordinate
                    int x = timeToPixel(markerPos);

                    // skip markers closer than 10 pixels to the last drawn one
                    if (x > lastX + 10) {

                        if (app.objCore.ObjGetMarkerShowIdx(i) == ObjCore.AUTOMARKER_INDEX_VALUE) {
                            // marker without index: auto marker bitmap, no text

                            canvas.drawBitmap(autoMarkerBitmap,
                                    x - (autoMarkerBitmap.getWidth() / 2),
                                    (getHeight() / 2)
                                            - (autoMarkerBitmap.getHeight() / 2),
                                    markerTextPaint);

                        } else {
                            // marker with index: draw the bitmap and the index

                            canvas.drawBitmap(markerBitmap,
                                    x - (markerBitmap.getWidth() / 2),
                                    (getHeight() / 2)
                                            - (markerBitmap.getHeight() / 2),
                                    markerTextPaint);

                            // get the marker index as a string
                            String str = "" + app.objCore.ObjGetMarkerShowIdx(i);
                            Rect bounds = new Rect();
                            markerTextPaint.getTextBounds(str, 0, str.length(), bounds);

                            // The text is centered on the marker column. Its baseline sits half
                            // the text width below center: a 16 px wide index lowers it by 8 px.
                            y = getHeight() / 2;

                            float startX = (float) (x - Math.ceil(bounds.width()
                                    / 2.0) - 1);
                            canvas.drawText(str, startX,
                                    y + (bounds.width() / 2),
                                    markerTextPaint);
                        } // else

                        // Only drawn markers advance lastX. Skipped ones never push the next
                        // marker further right.
                        lastX = x; // update last x pixel
                    } // if

                } else if (markerPos > app.objCore.ObjGetCurUnitPos() +
                        app.objCore.ObjGetPageRange()) {
                    // marker has a position past the current view window
                    break;
                }

            } // for

        } // if

    } // drawMarkers

    /**
     * One-pointer bookkeeping: firstPointerTracked marks a tracked first pointer, held in firstPointerId and
     * firstPointerX. secondPointerTracked marks a tracked second pointer. ACTION_UP clears every flag. A
     * gesture coming from multi-touch (multiTouch) or an empty state starts tracking pointer 0
     * again.
     */
    public void handleSingleTouch(MotionEvent event) {
        ScrollState state = touchState;
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            state.firstPointerTracked = false;
            state.secondPointerTracked = false;
            state.followingPointer = false;
        } else if (state.multiTouch || !(state.firstPointerTracked || state.secondPointerTracked)) {
            // first pointer
            state.firstPointerTracked = true;
            state.firstPointerId = event.getPointerId(0);
            state.firstPointerX = event.getX(0);
            state.secondPointerTracked = false;
            state.followingPointer = false;
        } else {
            if (state.firstPointerTracked) {
                // the tracked pointer may have gone away
                if (!hasPointer(state.firstPointerId, event)) {
                    state.firstPointerTracked = true;
                    state.firstPointerId = event.getPointerId(0);
                    state.firstPointerX = event.getX(0);
                    state.followingPointer = false;
                } else {
                    state.followingPointer = true;
                    state.viewWidth = getWidth();
                }
                // In this branch secondPointerTracked is false, or the previous branch would have
                // run. Reaching the final else throws AssertionFailedError.
                Assert.assertTrue(!state.secondPointerTracked);
            } else {
                Assert.assertTrue(false); // unexpected state
            }
        }

        // --------------------------------------------
        state.multiTouch = false;
    }

    /**
     * Returns the index of the first pointer whose id differs from the given one.
     */
    public int findOtherPointerIndex(int pointerId, MotionEvent event) {
        // junit's assertTrue(false) always throws, so when every pointer has the given id the
        // method throws instead of returning 0.
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (pointerId != event.getPointerId(i)) {
                return i;
            }
        }
        Assert.assertTrue(false);

        return 0;
    }

    public boolean hasPointer(int id, MotionEvent event) {
        return event.findPointerIndex(id) != -1;
    }

    /**
     * Two-pointer bookkeeping. Pointer ids that are gone are dropped first, and missing pointers
     * are then taken from this event. Zoom only happens when both pointers were already tracked on
     * entry, so the first two-finger event only records start positions.
     */
    public void handleMultiTouch(MotionEvent event) {
        ScrollState state = touchState;
        boolean handled = false;

        // Makes the next single-pointer event start tracking again instead of continuing this
        // gesture.
        state.multiTouch = true;
        // make sure state has pointers that exist in case they went down
        // outside this class
        if (state.firstPointerTracked && !hasPointer(state.firstPointerId, event)) {
            state.firstPointerTracked = false;
        }

        // secondPointerId stores the second pointer's id and secondPointerX its x coordinate.
        if (state.secondPointerTracked && !hasPointer(state.secondPointerId, event)) {
            state.secondPointerTracked = false;
        }

        // --------------------------------------------
        if (!state.firstPointerTracked && !state.secondPointerTracked) {
            // need to get 2 pointers
            Assert.assertTrue(event.getPointerCount() >= 2);

            state.firstPointerTracked = true;
            state.secondPointerTracked = true;
            state.firstPointerId = event.getPointerId(0);
            state.secondPointerId = event.getPointerId(1);
            state.firstPointerX = event.getX(0);
            state.secondPointerX = event.getX(1);
            handled = true;
        } else if (state.firstPointerTracked && !state.secondPointerTracked) {
            handled = true;

            int otherInd = findOtherPointerIndex(state.firstPointerId, event);

            state.secondPointerTracked = true;
            state.secondPointerId = event.getPointerId(otherInd);
            state.secondPointerX = event.getX(otherInd);

        } else if (!state.firstPointerTracked && state.secondPointerTracked) {
            handled = true;

            int otherInd = findOtherPointerIndex(state.secondPointerId, event);

            state.firstPointerTracked = true;
            state.firstPointerId = event.getPointerId(otherInd);
            state.firstPointerX = event.getX(otherInd);
        }

        // --------------------------------------------
        if (!handled) {
            // both pointers are tracked: zoom
            Assert.assertTrue(state.firstPointerTracked && state.secondPointerTracked);

            long originalCurPos = app.objCore.ObjGetCurUnitPos();
            long originalPageRange = app.objCore.ObjGetPageRange();

            int leftInd = event.findPointerIndex(state.firstPointerId);
            int rightInd = event.findPointerIndex(state.secondPointerId);
            Assert.assertTrue(leftInd != -1 && rightInd != -1);
            // the new touch positions are x0 and x1
            float x0 = event.getX(leftInd);
            float x1 = event.getX(rightInd);

            int currentWidth = getWidth(); // view width

            // if width is not valid
            if (currentWidth <= 0) {
                // only remember the touch positions
                state.firstPointerX = x0;
                state.secondPointerX = x1;
                return;
            }

            // time positions under the previous touch positions
            long dragAnchor0 = originalCurPos + (long) ((double) originalPageRange * state.firstPointerX / currentWidth);
            long dragAnchor1 = originalCurPos + (long) ((double) originalPageRange * state.secondPointerX / currentWidth);

            long projectLen = app.objCore.ObjGetPrjLen();
            // Example, with position 0, range 1000000 and width 1000: previous x 200 and 800 give
            // anchors 200000 and 800000. With new x at 100 and 900 the zoom range is 600000 * 1000
            // / 800 = 750000. The start becomes 200000 - 100 * 750 = 125000.
            long pixelsPerScreen = 144L * currentWidth; // min page range

            // page range that keeps both anchors under the fingers
            long zoomRange = (long) (Math.abs(dragAnchor0 - dragAnchor1) * currentWidth / Math.abs(x0 - x1));

            // Fingers at equal x divide by zero as a float. A nonzero distance gives Infinity,
            // which becomes the whole project. A zero distance gives NaN, which casts to 0 and
            // becomes maximum zoom.
            Assert.assertTrue(projectLen >= pixelsPerScreen);

            long newCurPos = originalCurPos;

            if (zoomRange >= projectLen) {
                // lowest zoom possible: show whole project
                zoomRange = projectLen;
                // At maximum zoom the start position is left unchanged.
                newCurPos = 0;
            } else if (zoomRange < pixelsPerScreen) {
                // maximum zoom
                zoomRange = pixelsPerScreen;

            } else {
                // keep the first anchor under the first finger within the
                // project boundaries
                long clampedStart = Math.min(Math.max(dragAnchor0 - (long) ((double) x0 * zoomRange / currentWidth), 0), projectLen
                        - zoomRange);

                // The start is limited to [0, projectLen - zoomRange], which may move the first
                // anchor away from the finger.
                newCurPos = clampedStart;
            }

            app.objCore.ObjSetCurUnitPos(newCurPos);
            app.objCore.ObjSetPageRange(zoomRange);

            // update the anchors for the next move
            state.firstPointerX = x0;
            // The next move measures from these positions, so each event applies only its own
            // change in finger distance.
            state.secondPointerX = x1;

            ((MainActivity) getContext()).onPageRangeChanged();
            app.broadcastContextMenu(true);
        }
    }

    /**
     * mode holds the pointer count and drops to 0 on up or cancel. onDraw follows the head only
     * while it is 0. true is returned even without a project, so the rest of the gesture still
     * arrives here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        logHistory(event);

        ScrollState state = touchState;
        // not drawn yet: nothing is set up to act on the touch
        if (state == null)
            return true;
        // number of pointers currently down
        state.pointerCount = event.getPointerCount();

        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                state.pointerCount = 0;
                break;
        }

        if (app.objCore.ObjIsNullPrj())
            return true;

        // stop the auto scroll right when the finger touches down
        if (state.running) {
            state.handler.removeCallbacks(state.scrollTask);
            state.running = false;
        }

        // Runs on every touch event, moves included, except in edit state 3.
        if (app.getEditState() != ObjCore.EDIT_DONE) {
            app.saveProject();
        }

        // handle ALL types of view events
        switch (action) {
            // Cancel forgets both tracked pointers, so the next gesture starts tracking from
            // scratch.
            case MotionEvent.ACTION_CANCEL:
                state.firstPointerTracked = false;
                state.secondPointerTracked = false;
                break;
            default:
                if (event.getPointerCount() > 1) {
                    handleMultiTouch(event);
                } else {
                    // single-touch gesture handling
                    handleSingleTouch(event);
                    // The gesture detector only sees single-pointer events, so pinches never reach
                    // it as scrolls or flings.
                    gestureDetector.onTouchEvent(event);
                }
                break;
        }

        return true; // always return true
    }

    // walks the history of a MotionEvent
    void logHistory(MotionEvent event) {

        int action = event.getActionMasked();
        // get the number of historical samples
        int historySize = event.getHistorySize();
        int ptrCnt = event.getPointerCount();
        int a;
        int b;
        for (a = 0; a < historySize; a++) {
            for (b = 0; b < ptrCnt; b++) {
                // a is the history index
                // b is the pointer index
            }
        }

        for (b = 0; b < ptrCnt; b++) {
        }
    }

    /**
     * Returns viewWidth * displacement / pageRange, rounded up for positive values and truncated
     * toward zero otherwise. Width 1000, displacement 1500 and range 1000000 give 1.5, returned as
     * 2. A zero range throws ArithmeticException.
     */
    long ceilDiv(long displacement, int viewWidth,
                 long pageRange) {
        // round up when there is a remainder to move forward in the
        // displacement. DO NOT round up when the displacement is negative.

        long result = viewWidth * displacement / pageRange;

        if (viewWidth * displacement % pageRange != 0 && displacement > 0)
            result += 1;

        return result;
    }

    public int timeToPixel(long time) {
        long startPos = app.objCore.ObjGetCurUnitPos();
        long pageRange = app.objCore.ObjGetPageRange();

        final int viewWidth = getWidth();

        long disp1 = ceilDiv(time, viewWidth, pageRange);
        long disp2 = ceilDiv(startPos, viewWidth, pageRange);

        // Both terms are rounded the same way before subtracting, so a time keeps its pixel offset
        // from the page start. Start 1500 and time 3500 at width 1000 and range 1000000 give 4 - 2
        // = 2. Times before the start give negative x.
        return (int) (disp1 - disp2);
    }

    long pixelToTime(long x) {
        long startPos = app.objCore.ObjGetCurUnitPos();
        long pageRange = app.objCore.ObjGetPageRange();
        long projectLen = app.objCore.ObjGetPrjLen();
        int viewWidth = getWidth();

        Assert.assertTrue(viewWidth > 0);

        // Result is limited to [0, projectLen]. With start 100000, range 200000 and width 1000, x
        // = 500 maps to 200000.
        return Math.min(Math.max(0, pageRange * x / viewWidth + startPos),
                projectLen);
    }

}
