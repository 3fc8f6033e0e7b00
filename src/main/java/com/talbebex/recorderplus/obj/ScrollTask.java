/*
 * Runs one frame of a scroll or zoom on the edit view, reposted through ScrollState's handler
 * every 20 ms while state.running stays true. Each run reads ObjCore's page position and range and
 * moves the position by a distance that shrinks with velocity. It steps the range toward
 * targetPageRange, clamps both to the project, writes them back and refreshes MainActivity. When
 * the animation ends, it posts MainActivity's scrollStopRunnable.
 */
package com.talbebex.recorderplus.obj;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.activity.MainActivity;

import junit.framework.Assert;

public class ScrollTask implements Runnable
{
	ScrollState state;
	
	public ScrollTask(ScrollState state)
	{
		this.state = state;
	}

	@Override
	public void run()
	{
		MainApplication application = MainApplication.getInstance();
		long curUnitPos = application.objCore.ObjGetCurUnitPos();
		long viewRange = application.objCore.ObjGetPageRange();
		long prjLen = application.objCore.ObjGetPrjLen();
		long delta;
		
		if (state.pageMode)
		{
			// In page mode the step is converted to timeline frames by scaling it with
			// viewRange/viewWidth. Example: remainingDistance 100 and velocity 0 give 5. With
			// viewRange 144000 and viewWidth 1000, that moves the page by 720 frames.
			delta = (long)((double)((state.remainingDistance * 0.05F) - 0.05F * 0.05F * state.velocity / 2.0F)
					* viewRange / state.viewWidth);
		}
		else
		{
			// Otherwise delta stays in the units of remainingDistance. It is never negative and
			// never takes scrolled past maxScroll, as the assertion checks.
			delta = Math.min(Math.max((long)(((double) state.remainingDistance * 0.05F) - (double) 0.05F * 0.05F * state.velocity / 2.0), 0L), 
					state.maxScroll - state.scrolled);
			state.scrolled += delta;
			Assert.assertTrue(state.scrolled <= state.maxScroll);
		}
		// remainingDistance drops by 0.05 of the velocity each frame. Once it reaches zero and the
		// range is at its target, the animation stops.
		state.remainingDistance = state.remainingDistance - 0.05F * state.velocity;
		
		long newUnitPos;
		long newViewRange;
        if (state.forward)
        {
            newUnitPos = curUnitPos + delta;
        }
        else
        {
            newUnitPos = curUnitPos - delta;
        }
		
        final long steppedRange = viewRange + state.pageRangeStep;
        final long clampedRange;
        
		
        // The page range moves by pageRangeStep but is clamped at targetPageRange. A pageRangeStep of 0
        // or less takes the max branch.
        if (state.pageRangeStep > 0)
        {
        	clampedRange = Math.min(steppedRange, state.targetPageRange);
        }
        else
        {
        	clampedRange = Math.max(steppedRange, state.targetPageRange);
        }
        newViewRange = clampedRange;
       
        // Running past the start pins the page at 0 and jumps the range straight to its target.
        if (newUnitPos < 0)
        {
            newUnitPos = 0;
            
            newViewRange = state.targetPageRange;
            state.running = false;
        }
        else if (state.remainingDistance <= 0 && clampedRange == state.targetPageRange)
        {
        	state.running = false;
        }
        
        // The end of the page may not pass the project length; for example, prjLen 1000 with range
        // 300 caps the position at 700.
        if (prjLen - newViewRange <= newUnitPos)
        {
        	state.running = false;
        	newUnitPos = prjLen - newViewRange;
        }
        
        // 仍在滚动时继续下一步动画
        if(state.running)
        	state.handler.postDelayed(state.scrollTask, 20L);
        
        // Both values are written before updateDisplay, so the redraw shows this frame.
        application.objCore.ObjSetPageRange(newViewRange);
        application.objCore.ObjSetCurUnitPos(newUnitPos);
        final MainActivity mainActivity = (MainActivity)state.view.getContext();
        int editState = application.getEditState();
        
        //首先刷新主界面达到实时刷新的目的
        mainActivity.updateDisplay();
        // The stop callback is skipped when editState is 3.
        if (!state.running && editState != ObjCore.EDIT_DONE)
        {
            mainActivity.handler.postDelayed(mainActivity.scrollStopRunnable, 0);
        }
	}
}
