/*
 * A popup edit menu laid over EnyEditView that offers copy, cut, paste, add-marker and
 * delete-marker items, chosen from the selection, clipboard and marker state of app.objCore. The
 * items are split into pages that fit the editor's width, with arrow buttons to move between
 * pages. show() resolves the parent and editor, computes maxWidth, fills items through updateItems
 * and posts MenuLayoutRunnable; the arrows change pageIndex and call refresh(), which rebuilds the
 * current page and posts MenuShowRunnable. layoutRows, positionMenu and the draw methods read
 * measured widths, so their numbers are only useful after layout. rows must be rebuilt from the
 * current items before layoutCurrentRow indexes it, and positionMenu must set pointerX before
 * drawBackground subtracts it.
 */
package com.talbebex.recorderplus.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.R;
import com.talbebex.recorderplus.activity.MainActivity;
import com.talbebex.recorderplus.obj.ObjCore;

import java.util.ArrayList;

public class CustomContextMenu extends FrameLayout implements View.OnClickListener {
	String TAG = "CustomContextMenu";
    Context context;
    MainApplication app;
    
    LinearLayout topLayout;
    RelativeLayout parentLayout;
    LinearLayout.LayoutParams itemLayoutParams;
    LinearLayout.LayoutParams lastItemLayoutParams;
    ArrayList <TextView> items;
    ArrayList <ArrayList <TextView> > rows;
	ImageView leftArrow;
	ImageView rightArrow;
    TextView copyItem;
    TextView cutItem;
    TextView pasteItem;
    TextView addMarkerItem;
    TextView delMarkerItem;
    
    /**
     * Horizontal room the left and right arrows take together with their inner margins, measured
     * in layoutRows and used to reserve space when packing rows.
     */
    int leftArrowSpace;
    int rightArrowSpace;
    
    //记录当前光标处的标记下标，在updateItems()中赋值
    int markerIndex;
    
	final int leftPadding = MainApplication.getInstance().dpToPx(10);
	final int rightPadding = MainApplication.getInstance().dpToPx(10);
    int contentWidth = 0;
    int pageIndex = 0;
    int maxWidth;//菜单的最大的宽
    
    Handler handler;
    Bitmap pointerBitmap;
    Bitmap lineBitmap;
    EnyEditView editView;
    /**
     * Left margin given to the menu by positionMenu; drawBackground subtracts it to turn an editor
     * pixel into a position inside the menu.
     */
    int pointerX;
    
    public CustomContextMenu(Context context) {
        super(context);
        init(context);
    }
    public CustomContextMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

	private void init(Context context) {
		Log.d(TAG, "init");
        LayoutInflater.from(context).inflate(R.layout.custom_context_menus, this);
        this.app = MainApplication.getInstance();
        this.context = context;

        items = new ArrayList <TextView>();
        rows = new ArrayList <ArrayList <TextView> >();
 
        handler = new Handler();
        pointerX = 0;
        
    	pointerBitmap = app.imageLoader.getBitmapFromResource(R.drawable.context_menu_sanjiao);
    	lineBitmap = app.imageLoader.getBitmapFromResource(R.drawable.context_menu_line);
        topLayout = (LinearLayout) findViewById(R.id.customContextMenus_topLayout);
       
        itemLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.setMargins(0, 0, app.dpToPx(2), 0);
        itemLayoutParams.height = app.dpToPx(40);
        lastItemLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lastItemLayoutParams.setMargins(0, 0, 0, 0);
        lastItemLayoutParams.height = app.dpToPx(40);
        
        leftArrow = (ImageView) findViewById(R.id.image_aleft);
        leftArrow.setOnClickListener(this);
        rightArrow = (ImageView) findViewById(R.id.image_right);
        rightArrow.setOnClickListener(this);
        
        copyItem = (TextView) findViewById(R.id.itmeMenu_copy);
        copyItem.setOnClickListener(this);
        cutItem = (TextView) findViewById(R.id.itmeMenu_cut);
        cutItem.setOnClickListener(this);
        pasteItem = (TextView) findViewById(R.id.itmeMenu_paste);
        pasteItem.setOnClickListener(this);
        addMarkerItem = (TextView) findViewById(R.id.itmeMenu_AddMarker);
        addMarkerItem.setOnClickListener(this);
        delMarkerItem = (TextView) findViewById(R.id.itmeMenu_delMarker);
        delMarkerItem.setOnClickListener(this);
        
        copyItem.setPadding(leftPadding, 0, rightPadding, 0);
        cutItem.setPadding(leftPadding, 0, rightPadding, 0);
        pasteItem.setPadding(leftPadding, 0, rightPadding, 0);
        addMarkerItem.setPadding(leftPadding, 0, rightPadding, 0);
        delMarkerItem.setPadding(leftPadding, 0, rightPadding, 0);
	}

    public void show() {
    	// Resolved on the first show(): the parent must be a RelativeLayout that also contains
    	// R.id.enyEditView, or the cast or the later getWidth call fails.
    	if(parentLayout == null)
    	    parentLayout = (RelativeLayout) this.getParent();
        
        if(editView == null)
            editView = (EnyEditView) parentLayout.findViewById(R.id.enyEditView);
        
        // Leaves a margin inside the editor: with an editor 1000 px wide and dpToPx(20) returning
        // 40, rows are packed into 960 px.
        maxWidth = editView.getWidth() - app.dpToPx(20);
        // INVISIBLE rather than GONE keeps the menu in layout, so its views still get measured
        // while the new items are arranged.
        this.setVisibility(View.INVISIBLE);
        
        pageIndex = 0;
        updateItems();
        
        // With no applicable item nothing is posted and the menu stays hidden.
        if(items.size() > 0) {
            handler.post(new MenuLayoutRunnable(this));
        }
        else
        	this.setVisibility(View.INVISIBLE);
    }

    final void refresh() {
    	Log.d(TAG, "refreshShowItmeMenus begin");
        // rows must already be built, since layoutCurrentRow reads rows.get(pageIndex) and would
        // throw on an empty list.
        app.clearBackground(topLayout);
        app.clearBackground(this);
        layoutCurrentRow(); 

        handler.post(new MenuShowRunnable(this));

		Log.d(TAG, "refreshShowItmeMenus end");
    }
    
    private void updateItems() {
        // Rebuilds items in a fixed order, so a page shows copy before cut. Chosen items are set
        // INVISIBLE so they are measured but not yet seen, and the others are set GONE. When
        // ObjIsNullPrj() is true, items stays empty and the item views keep their previous
        // visibility.
        items.clear();   
        leftArrow.setVisibility(View.GONE);
        rightArrow.setVisibility(View.GONE);
        if(!(app.objCore.ObjIsNullPrj()))
        {
        	//选择的时候，吐司菜单的拷贝、剪切
            if(app.objCore.ObjGetSelectedBegin()!=app.objCore.ObjGetSelectedEnd() ) {          	
                items.add(copyItem);
                copyItem.setVisibility(INVISIBLE); 
                items.add(cutItem);
                cutItem.setVisibility(INVISIBLE); 
                pasteItem.setVisibility(GONE);
                addMarkerItem.setVisibility(GONE);
                delMarkerItem.setVisibility(GONE);
            }
            // 不选的时候，吐司菜单的增加标记、删除标记
            else
            {
            	if(!(app.objCore.ObjIsClipboardEmpty()))//粘贴
                {
                    items.add(pasteItem);//板有内容的就添加
                    pasteItem.setVisibility(INVISIBLE); 
                    copyItem.setVisibility(GONE);
                    cutItem.setVisibility(GONE);
                }
                else
                {
                    pasteItem.setVisibility(GONE);
                    copyItem.setVisibility(GONE);
                    cutItem.setVisibility(GONE);
                }
            	//去判断标记事项，增加标记或删除标记
                markerIndex = app.objCore.ObjGetMarker(app.objCore.ObjGetHeadCursor());
                // INVALID_VALUE means no marker at the head cursor. In that case add-marker is
                // offered only when ObjHaveObj() is true and the cursor is not past
                // ObjGetRealPrjLen(); otherwise neither marker item appears.
                if(markerIndex == ObjCore.INVALID_VALUE)
                {
                	//工程为空，或者希望添加到工程外的标记，标记项不可见
                    if(!(app.objCore.ObjHaveObj())|| app.objCore.ObjGetHeadCursor()>app.objCore.ObjGetRealPrjLen())
                    {      
                        addMarkerItem.setVisibility(GONE);
                    	delMarkerItem.setVisibility(GONE);
                    }
                    else
                    {
                    	items.add(addMarkerItem);//工程不为空时添加增加标记项
                        addMarkerItem.setVisibility(INVISIBLE); 
                        delMarkerItem.setVisibility(GONE);
                    }
                }
                else 
                {
                    items.add(delMarkerItem);
                    delMarkerItem.setVisibility(INVISIBLE); 
                    addMarkerItem.setVisibility(GONE);
                }                    
            }
        }
    }
    //按菜单的最大宽度将items分组到rows中
    final void layoutRows() {
        // Greedy packing: every item except the last must fit with its right margin plus room for
        // a right arrow, because another item follows it. A row that overflows is closed, and the
        // next row starts at leftArrowSpace because later pages show a left arrow. For example,
        // with maxWidth 500, rightArrowSpace 40, margin 4 and widths 200, 200, 150: the first two
        // fit (244, then 448), but the last needs 408 + 150 = 558, so rows become [200, 200] and
        // [150].
        rows.clear();
        LinearLayout.LayoutParams params = null;
        int tempWidth = 0;
        params = (LinearLayout.LayoutParams) leftArrow.getLayoutParams();
        leftArrowSpace = params.rightMargin + leftArrow.getWidth();
        params = (LinearLayout.LayoutParams) rightArrow.getLayoutParams();
        rightArrowSpace = rightArrow.getWidth() + params.leftMargin;
        
        ArrayList<TextView> tempRow = new ArrayList<TextView>(); 
        Log.d(TAG, "showItmeMenus.size():" + items.size());
        for(TextView item : items) {
        	// The last item is found by comparing with the final element of items; updateItems
        	// adds each view at most once, so this matches only the real last item.
        	if(!item.equals(items.get(items.size() - 1))) {
        		if( tempWidth + item.getWidth()
        			+itemLayoutParams.rightMargin + rightArrowSpace <= maxWidth)
	            {
        			tempRow.add(item);
	                tempWidth += item.getWidth() + itemLayoutParams.rightMargin;
	            }
	            else 
	            {
	                rows.add(tempRow);
	                tempRow = new ArrayList<TextView>();
                	tempRow.add(item);
	                tempWidth = leftArrowSpace + item.getWidth() + itemLayoutParams.rightMargin;
	            }
        	} else {
        		// The last item needs no right-arrow room, since nothing follows it.
        		if(tempWidth + item.getWidth() <= maxWidth) {
        			tempRow.add(item);
	                tempWidth += item.getWidth();
        		} else {
        			if(tempRow.size() > 0) {
	                    rows.add(tempRow);
                    	tempRow = new ArrayList<TextView>();
        			}
                    tempRow.add(item);
        		}
                // The final row is appended here, so rows ends up empty only when items is empty.
                rows.add(tempRow);
        	}
        }
    
    }

    /**
     * Centres the top bar over the head cursor, or over the middle of the selection, then clamps
     * it 10dp inside the parent. With the cursor at pixel 300 and a 200 px bar, pointerX is 300 -
     * 100 = 200; a cursor at pixel 50 gives -50, which is raised to dpToPx(10). The right clamp
     * runs last, so a bar wider than the parent minus 20dp ends up left of the 10dp edge.
     */
    final void positionMenu() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        
        if(app.objCore.ObjGetSelectedBegin() == app.objCore.ObjGetSelectedEnd()) {
        	pointerX = editView.timeToPixel(app.objCore.ObjGetHeadCursor())
        			- topLayout.getWidth() / 2;
        } else {
        	long selectedBegin = app.objCore.ObjGetSelectedBegin();
        	long selectedEnd = app.objCore.ObjGetSelectedEnd();
            // min and max give the same midpoint whichever end of the selection is larger.
            pointerX = (editView.timeToPixel(Math.min(selectedBegin, selectedEnd)) + editView
                    .timeToPixel(Math.max(selectedBegin, selectedEnd))) / 2
                    - topLayout.getWidth() / 2;
        }
        
        if(pointerX < app.dpToPx(10)) {
        	pointerX = app.dpToPx(10);
        }
        
        View parent = (View) this.getParent();
        
        if( pointerX + topLayout.getWidth() 
                > parent.getWidth() - app.dpToPx(10)) {
        	pointerX = parent.getWidth() - app.dpToPx(10) - topLayout.getWidth();
        }
        // The top margin is one eighth of the editor's height; the right and bottom margins are
        // kept.
        layoutParams.setMargins(pointerX, editView.getHeight()/8 ,layoutParams.rightMargin, layoutParams.bottomMargin);
        this.setLayoutParams(layoutParams);
    }
    
    /**
     * Shows only the items of the current row: the left arrow appears on pages after the first and
     * the right arrow on pages before the last. All items are hidden first, then this page's items
     * get a background chosen by their position and are made visible. layoutRows must have run for
     * the current items beforehand.
     */
    private void layoutCurrentRow() {
        contentWidth = 0;
        //上一页箭头的布局以及判断
    	if(pageIndex > 0) {
    		if(leftArrow.getVisibility() != View.VISIBLE)
    			leftArrow.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leftArrow.getLayoutParams();
            contentWidth += params.leftMargin + leftArrow.getWidth() + params.rightMargin;
    	} else {
    		if(leftArrow.getVisibility() != View.GONE) {
    			leftArrow.setVisibility(View.GONE);
    		}
    	}
    	for(TextView item : items) {
    		if(item.getVisibility() != View.GONE) {
    			item.setVisibility(View.GONE);
    		} 
    	}
    	//下一页箭头的布局以及判断
    	if(pageIndex < rows.size() - 1) {
    		if(rightArrow.getVisibility() != View.VISIBLE)
    			rightArrow.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rightArrow.getLayoutParams();
            contentWidth += params.leftMargin + rightArrow.getWidth() + params.rightMargin;
    	} else {
    		if(rightArrow.getVisibility() != View.GONE) {
    			rightArrow.setVisibility(View.GONE);
    		} 
    	}
    	//布局每一项的绘制以及判断

        for(TextView item : rows.get(pageIndex)) 
        {
        	// An item that is both first and last with no arrow beside it gets the single-item
        	// background; an edge item gets the left or right edge background only when no arrow
        	// sits on that side.
        	if(item == rows.get(pageIndex).get(0)
        			&& leftArrow.getVisibility() != View.VISIBLE
        			&& item == rows.get(pageIndex).get(rows.get(pageIndex).size() - 1)
        			&& rightArrow.getVisibility() != View.VISIBLE) {
                //一个页面的一项，点击之后效果
        		app.setBackgroundRes(item, R.drawable.context_one_menu_bg_pressed);
        	} else if(item == rows.get(pageIndex).get(0)
        			&& leftArrow.getVisibility() != View.VISIBLE) {
                //每个页面第一项，点击之后效果
        		app.setBackgroundRes(item, R.drawable.context_menu_left_bg_pressed);
        	} else if(item == rows.get(pageIndex).get(rows.get(pageIndex).size() - 1)
        			&& rightArrow.getVisibility() != View.VISIBLE) {
                //每个页面最后一项，点击之后效果
        		app.setBackgroundRes(item, R.drawable.context_menu_right_bg_pressed);
        	} else {
                //其他项，点击之后效果
        		app.setBackgroundRes(item, R.drawable.context_menu_bg_pressed);
        	}
        	
        	// Only the page's last item uses zero margins, so no 2dp gap trails the final item.
        	if(item != rows.get(pageIndex).get(rows.get(pageIndex).size() - 1)) {
                //是否是最后一项
        		item.setLayoutParams(itemLayoutParams);
        	} else {
        		item.setLayoutParams(lastItemLayoutParams);
        	}
        	
            item.setPadding(leftPadding, 0, rightPadding, 0);
            item.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rightArrow.getLayoutParams();
            contentWidth += item.getWidth() + params.leftMargin + params.rightMargin;
            
            if(rows.get(pageIndex).size() == 1 && contentWidth > maxWidth) {
            }

        }
    }

    /**
     * Draws lineBitmap as a separator at the right edge of each item except the page's last, after
     * the left arrow, and after the last item when the right arrow follows. The result becomes
     * topLayout's background. It returns early before layout, because Bitmap.createBitmap rejects
     * a zero width or height.
     */
    final void drawTopLayoutBackground() {
		Log.d(TAG, "drawTopLayoutBackground begin");
        if(topLayout.getWidth() == 0 || topLayout.getHeight() == 0){
            return;}
		Bitmap bitmap = Bitmap.createBitmap(topLayout.getWidth(),
				topLayout.getHeight(), Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		
		for (int i = 0; i < rows.get(pageIndex).size() - 1; i++) {
		    canvas.drawBitmap(lineBitmap,
		    		rows.get(pageIndex).get(i).getRight(), 0, paint);
		}
		
		//缘侧竖线的位置
		if(leftArrow.getVisibility() == View.VISIBLE){
		    canvas.drawBitmap(lineBitmap,
				    leftArrow.getRight(), 0, paint);
	    }
	    
	    if(rightArrow.getVisibility() == View.VISIBLE) {
		    canvas.drawBitmap(lineBitmap,
				    rows.get(pageIndex).get(rows.get(pageIndex).size() -1).getRight(), 0, paint);
	    }

	    app.setBackgroundBitmap(topLayout, bitmap);
    	Log.d(TAG, "drawTopLayoutBackground end");
    }

    /**
     * Draws pointerBitmap below the top bar, at the cursor or selection midpoint, as the whole
     * menu's background, then brings the menu in front of its siblings. It reads pointerX, so
     * positionMenu has to run first for the pointer to line up with the bar.
     */
    final void drawBackground() {
		Log.d(TAG, "drawCustomContextMenuBackground begin");
		
		Log.d(TAG, "this.getWidth():" + this.getWidth());
		Log.d(TAG, "this.getHeight():" + this.getHeight());
		
        if(this.getWidth() == 0 || this.getHeight() == 0){
            return;
        }
		Bitmap bitmap = Bitmap.createBitmap(this.getWidth(),
				this.getHeight(), Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		
		int targetX;
        if(app.objCore.ObjGetSelectedBegin() == app.objCore.ObjGetSelectedEnd()) {
        	targetX = editView.timeToPixel(app.objCore.ObjGetHeadCursor())
        	        - pointerX;
        } else {
        	long selectedBegin = app.objCore.ObjGetSelectedBegin();
        	long selectedEnd = app.objCore.ObjGetSelectedEnd();
            targetX = (editView.timeToPixel(Math.min(selectedBegin, selectedEnd))
            		+ editView.timeToPixel(Math.max(selectedBegin, selectedEnd))) / 2
                    - pointerX;
        }
		// targetX is relative to the menu: a cursor at pixel 300 with pointerX 200 gives 100, so a
		// 30 px pointer starts at 85 before being clamped 10dp inside the menu's width.
		int pointX = targetX - pointerBitmap.getWidth() / 2;
        
        if(pointX < app.dpToPx(10)) {
        	pointX = app.dpToPx(10);
        }
        
		if(pointX + pointerBitmap.getWidth() > this.getWidth() - app.dpToPx(10)) {
        	pointX = this.getWidth() - app.dpToPx(10) - pointerBitmap.getWidth();
        }
		// The pointer starts at the bottom of topLayout, so the menu must be taller than its top
		// bar for the pointer to land inside the bitmap.
		int pointY = topLayout.getHeight();
		Log.d(TAG, "pointX:" + pointX);
		Log.d(TAG, "pointY:" + pointY);
		
		canvas.drawBitmap(pointerBitmap, pointX, pointY, paint);

		app.setBackgroundBitmap(this, bitmap);
		
		HorizontalScrollView scrollView = (HorizontalScrollView)this.findViewById(R.id.customContextMenus_ScrollView);
		Log.d(TAG, scrollView.getWidth() +" " +scrollView.getHeight());
		
        this.bringToFront();
		Log.d(TAG, "drawCustomContextMenuBackground end");
    }

    @Override
    public void onClick(View v) {
    	// The menu's context must be a MainActivity; the cast runs for every click, arrow clicks
    	// included.
    	MainActivity activity = (MainActivity)context;
        switch(v.getId()) {
            case R.id.image_aleft: {
            	if(pageIndex > 0) {
            		this.pageIndex--;
                    this.setVisibility(View.INVISIBLE);
            		refresh();
            	}
                break;
            }
            case R.id.itmeMenu_copy:
            {
                // Copy, cut and paste each send broadcastContextMenu(true) first and then leave
                // the edit itself to the activity.
                app.broadcastContextMenu(true);

                activity.copy();
                break;
            }
            case R.id.itmeMenu_cut: {
                app.broadcastContextMenu(true);

                activity.cut();
                break;
            }
            case R.id.itmeMenu_paste: {
                app.broadcastContextMenu(true);

                activity.paste();
                break;
            }
            case R.id.itmeMenu_AddMarker: {
                app.objCore.ObjAddMarker(app.objCore.ObjGetHeadCursor());
                app.broadcastRefresh(3);
                app.broadcastContextMenu(true);
                app.broadcastMarkerRefresh(true, true, true, true, true);
                break;
            }
            case R.id.itmeMenu_delMarker: {
                // markerIndex comes from the last updateItems call. A result other than EDIT_DONE
                // is stored through setEditState and passed to continueEdit, and the broadcasts
                // below run either way.
                int result = app.objCore.ObjDelMarker(markerIndex);

                if(result != ObjCore.EDIT_DONE) {
                    app.setEditState(result);
                    activity.continueEdit(result);
                }
                app.broadcastRefresh(3);
                app.broadcastContextMenu(true);
                app.broadcastMarkerRefresh(true, true, true, true, true);
            }
                break;
            case R.id.image_right: {
                if(pageIndex < items.size() - 1) {
                    pageIndex++;
                    this.setVisibility(View.INVISIBLE);
                    refresh();
                }
                break;
            }
            default: {

            }
        }

    }
}
