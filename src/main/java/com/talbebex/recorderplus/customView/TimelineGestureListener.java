/*
 * Turns touch gestures on the timeline view into changes to the project's head cursor, selection
 * and visible page, all held by app.objCore. setTimeline must run before any gesture arrives,
 * because the tap, scroll and fling handlers all read the shared timeline object. A single tap
 * maps its x pixel to a snapped media time, moves the cursor, may collapse the selection, and
 * restarts playback when playing. A drag shifts the page start by the pointer stored in timeline.
 * A fling stores a speed and direction in timeline and posts its scrollTask for inertial
 * scrolling. After a change, the handlers refresh MainActivity and broadcast the project change.
 */
package com.talbebex.recorderplus.customView;

import android.content.ContentValues;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.R;
import com.talbebex.recorderplus.activity.MainActivity;
import com.talbebex.recorderplus.edit.EditFragment;
import com.talbebex.recorderplus.obj.ObjCore;
import com.talbebex.recorderplus.obj.ScrollState;

import junit.framework.Assert;

class TimelineGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * State shared with the timeline view: handlers read its view, pointer id, last x and width,
     * and write the fling fields before posting its scrollTask on its handler. It stays null until
     * setTimeline is called.
     */
    ScrollState timeline;
    private String tag = "GestureDetector.SimpleOnGestureListener";
    /**
     * Captured when the listener is built; onSingleTapConfirmed fetches the instance again before
     * using it.
     */
    MainApplication app = MainApplication.getInstance();

    public void setTimeline(ScrollState timeline) {
        this.timeline = timeline;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    // 按下后松开
    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return true;
    }

    // 非常紧密的两次按下
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }

    // 只有一次按下
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        int pCount = event.getPointerCount();
        // Together the two tests accept exactly one pointer, so multi-touch taps are ignored.
        if (pCount <= 1 && pCount != 0) {
            app = MainApplication.getInstance();
            if (!app.objCore.ObjIsNullPrj()) {
                // xPos为单击点的x坐标
                int xPos = (int) event.getX(0);
                long mediaTime = timeline.view.pixelToTime(xPos);
                boolean isPlayMode = false;
                // ObjSnapOperate returns INVALID_VALUE when there is nothing to snap to; in that
                // case the raw tapped time is kept.
                long snapTime = app.objCore.ObjSnapOperate(mediaTime, ObjCore.SNAP_OP_CURSOR);
                if (snapTime != ObjCore.INVALID_VALUE)
                    mediaTime = snapTime;

                // Only audioState 2 is treated as play mode: playback is stopped, the cursor is
                // moved, and playback restarts from the tap.
                switch (app.audioState) {
                    case 2:
                        isPlayMode = true;
                        break;
                    default:
                        break;
                }

                if (isPlayMode)
                    app.stopPlayback();

                app.objCore.ObjSetHeadCursor(mediaTime);
                long selectBegin = app.objCore.ObjGetSelectedBegin();
                long selectEnd = app.objCore.ObjGetSelectedEnd();
                // The selection is kept only while playing and the tap lands inside a non-empty
                // [begin, end). Example: playing with selection 1000–5000, a tap at 3000 keeps it
                // and replays from 3000 inside it, while a tap at 6000 or 5000 moves the range to
                // the tap first.
                if (!isPlayMode || (selectBegin == selectEnd) || (mediaTime < selectBegin) || (mediaTime >= selectEnd)) {
                    app.objCore.ObjUpdateRangeByPos(mediaTime, true);
                    app.objCore.ObjUpdateRangeByPos(mediaTime, false);
                }
                timeline.view.invalidate();

                if (isPlayMode) {
                    // Begin and end are read again here because the block above may have just
                    // changed them.
                    long start = app.objCore.ObjGetSelectedBegin();
                    long end = app.objCore.ObjGetSelectedEnd();
                    app.startPlayback(mediaTime, start, end);
                }
                // The cast relies on the timeline view having been created with a MainActivity
                // context.
                MainActivity mainActivity = (MainActivity) timeline.view.getContext();
                mainActivity.updateDisplay();

                //帮助信息的逻辑处理
                if (app.helpInfo.get("helpHeadCursor") == 1) {
                    ContentValues contentValues = new ContentValues();
                    //拖拽头游标提示完成
                    contentValues.put("helpHeadCursor", 0);
                    //接下来要提示选区功能
                    contentValues.put("helpSelected", 1);
                    app.dbHelper.update("apphelp", contentValues, null, null);
                    //重新加载帮助信息
                    app.loadHelpInfo();
                }

                if (app.helpInfo.get("helpSelected") == 1) {
                    EditFragment edit;
                    // The pager is looked up even on tablets, where it is not used; on phones the
                    // EditFragment is taken from page index 1 of the pager adapter.
                    ViewPager pager = (ViewPager) mainActivity.findViewById(R.id.handset_mainActivityLayout);
                    if (app.isTablet) {
                        edit = (EditFragment) mainActivity.getFragmentManager().findFragmentByTag("EditFragment");
                    } else {
                        edit = ((EditFragment) mainActivity.pagerAdapter
                                .getFragment(pager, 1));
                    }

                    Message msg = new Message();
                    msg.what = 101;
                    edit.handler.sendMessage(msg);
                }

                // Broadcasts run after the cursor, selection and playback changes, so listeners
                // see the final state.
                app.broadcastProjectChange();
                app.broadcastMarkerRefresh(true, false, false, false, false);


                Assert.assertTrue(timeline != null);
                Assert.assertTrue(timeline.view != null);
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    // 手指在timelineView上滑动
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // Drags only move the page while the timeline is following a pointer; otherwise the scroll
        // is consumed without effect.
        if (timeline.followingPointer) {
            if (!app.objCore.ObjIsNullPrj()) {
                long startPos = app.objCore.ObjGetCurUnitPos();
                long range = app.objCore.ObjGetPageRange();
                // Follows the pointer whose id is stored in firstPointerId, not simply the first
                // pointer.
                int pIdx = e2.findPointerIndex(timeline.firstPointerId);
                Assert.assertTrue(pIdx != MotionEvent.INVALID_POINTER_ID);
                float x = e2.getX(pIdx);
                // Pixel movement is scaled to time by the visible page. With range 10000,
                // viewWidth 1000 and a 50 px move to the right, timeShift is 500 and the page
                // start moves back by 500.
                long timeShift = (long) ((double) range * (x - timeline.firstPointerX) / timeline.viewWidth);
                long newStartPos = startPos - timeShift;
                long prjLen = app.objCore.ObjGetPrjLen();

                // Example: with prjLen 30000 and range 10000, the start stays within 0–20000, so
                // the page never runs past the project end.
                newStartPos = Math.min(newStartPos, prjLen - range);
                // The zero clamp is applied last, so it wins if prjLen is less than range.
                newStartPos = Math.max(0, newStartPos);
                app.objCore.ObjSetCurUnitPos(newStartPos);
                // Storing x makes each call apply only the movement since the previous call;
                // without it the shift would build up on every event.
                timeline.firstPointerX = x;

                MainActivity mainActivity = (MainActivity) timeline.view.getContext();
                mainActivity.updateDisplay();

                app.broadcastProjectChange();
            }
        }

        return true;
    }

    // 手指快速滑动后开始惯性滚动
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!app.objCore.ObjIsNullPrj()) {
            // 取消尚未结束的惯性滚动
            if (timeline.running)
                timeline.handler.removeCallbacks(timeline.scrollTask);
            // A leftward fling (negative velocity) moves forward in time, matching onScroll, where
            // dragging left raises the page start.
            if (velocityX < 0) {
                timeline.remainingDistance = -velocityX;
                timeline.forward = true;
            } else {
                // A zero velocity returns here, before any fling field is set or a task is posted.
                if (!(velocityX > 0))
                    return true;
                timeline.remainingDistance = velocityX;
                timeline.forward = false;
            }
            timeline.pageRangeStep = 0;
            // The speed is kept as a magnitude and the direction in forward. The page range is
            // captured once at the start of the fling.
            timeline.targetPageRange = app.objCore.ObjGetPageRange();
            timeline.running = true;
            timeline.pageMode = true;
            timeline.velocity = 2000.0f;
            // The first inertial step runs 40 ms after the fling.
            timeline.handler.postDelayed(timeline.scrollTask, 40);
        }
        return true;
    }
}
