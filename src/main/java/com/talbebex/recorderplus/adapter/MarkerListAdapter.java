/*
 * Backs the marker list for the current project. Each row shows a selection checkbox, a thumbnail,
 * a description, a marker index badge and a position time in a digital font. Selection lives in
 * selection.items of the fragment tagged MarkerManageFragment, which is found once in the
 * constructor. Checkbox, thumbnail and description taps go to listeners that hold this adapter and
 * the row position. syncPlayingMarker sets playingPosition from objCore, and getView highlights
 * that row.
 */
package com.talbebex.recorderplus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.R;
import com.talbebex.recorderplus.edit.MarkerManageFragment;
import com.talbebex.recorderplus.obj.ObjCore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import junit.framework.Assert;

public class MarkerListAdapter extends BaseAdapter {
    String tag = "MarkerListViewAdapter";
    /**
     * Both dimensions are set to 54 dp, converted to pixels by app.dpToPx.
     */
    public int thumbWidth;
    public int thumbHeight;
    ArrayList items;
    MarkerManageFragment fragment;
    MainApplication app;
    Activity activity;
    private MarkerViewHolder holder;
    private LayoutInflater inflater;
    private Resources resources;
    /**
     * The value -10 never equals a row position, so no row is highlighted until syncPlayingMarker
     * finds one. The field is volatile, so a write made on another thread is seen by getView.
     */
    public volatile int playingPosition = -10;

    public MarkerListAdapter(Activity activity, ArrayList list) {
        this.activity = activity;
        this.items = list;
        app = MainApplication.getInstance();
        fragment = (MarkerManageFragment) activity.getFragmentManager().findFragmentByTag("MarkerManageFragment");
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        thumbWidth = app.dpToPx(54.0f);
        thumbHeight = app.dpToPx(54.0f);

        resources = activity.getResources();
        // Runs once here so that the first draw already highlights the marker under the play head.
        syncPlayingMarker();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_markerlist, null);
            holder = new MarkerViewHolder(this);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_markerlist);
            holder.thumb = (ImageView) convertView.findViewById(R.id.imageView_markerlist_img);
            holder.setDescriptionButton = (Button) convertView.findViewById(R.id.button_markerlist_setDescription);
            holder.descriptionText = (TextView) convertView.findViewById(R.id.testview_markerlist_description);
            holder.createTimeText = (TextView) convertView.findViewById(R.id.testview_markerlist_createtime);
            holder.showIndexButton = (Button) convertView.findViewById(R.id.button_markerlist_markerShowIDX);
            // The font is loaded only when a new row is inflated, and recycled rows keep the
            // typeface set here.
            Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/digifaw.ttf");
            holder.posTimeText = (TextView) convertView.findViewById(R.id.testView_markerlist_pos_time);
            holder.posTimeText.setTypeface(tf);
            convertView.setTag(holder);
        } else {
            holder = (MarkerViewHolder) convertView.getTag();
        }

        HashMap map = (HashMap) this.items.get(position);
        Assert.assertTrue(map != null);

        int markerIdx = (Integer) map.get("MARKERIDX");
        boolean isSelected = false;
        for (int markerID : (ArrayList<Integer>) fragment.selection.items) {
            if (markerIdx == markerID) {
                isSelected = true;
                break;
            }
        }
        // The listener is removed before setChecked so that rebinding a recycled box does not fire
        // the previous row's listener.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(isSelected);

        //给CheckBox设置事件监听
        holder.checkBox.setOnCheckedChangeListener(new MarkerCheckChangeListener(this, position));

        String picPath = ((HashMap) this.items.get(position)).get("MARKER_PICPATH").toString();
        // For example, /p/m1.jpg becomes /p/src_m1.jpg, and both paths go to the image loader.
        String srcPicPath = buildSourcePath(picPath);

        app.imageLoader.displayImage(srcPicPath, picPath, holder.thumb);
        //设置跟项目封面的点击相关代码
        holder.thumb.setOnClickListener(new MarkerPhotoClickListener(this, position));

        String description = (String) ((HashMap) this.items.get(position)).get("MARKER_DESCRIPTION");
        holder.descriptionText.setText(description);

        int markerShowIDX = Integer.valueOf(map.get("MARKER_SHOWIDX").toString());
        // Auto markers get their own background and an empty label instead of a number.
        if (markerShowIDX == ObjCore.AUTOMARKER_INDEX_VALUE) {
            holder.showIndexButton.setBackgroundResource(R.drawable.recorder_marker_background_auto_markermanage);
            holder.showIndexButton.setText("");
        } else {
            holder.showIndexButton.setBackgroundResource(R.drawable.recorder_marker_background_markermanage);
            holder.showIndexButton.setText("" + markerShowIDX);

            // Indexes below 100, for example 7 or 42, use size 14, while indexes of 100 or more,
            // such as 123, use size 12.
            if (markerShowIDX < 10) {                        //markershow idx 调整文字大小
                holder.showIndexButton.setTextSize(14);
            } else if (markerShowIDX < 100) {
                holder.showIndexButton.setTextSize(14);
            } else {
                holder.showIndexButton.setTextSize(12);
            }

            float width = holder.showIndexButton.getPaint()
                    .measureText("" + markerShowIDX);

        }


        holder.setDescriptionButton.setOnClickListener(new MarkerDescriptionEditor(this, position));

        holder.posTimeText.setText(map.get("MARKER_POS_TIME").toString());

        // Both branches set the background and all three text colors, so a recycled row never
        // keeps another row's highlight.
        if (playingPosition == position) {
            app.setBackgroundRes(convertView, R.drawable.recorder_list_list_bg_highlight);
            holder.createTimeText.setTextColor(resources.getColor(R.color.custom_ffffff));
            holder.descriptionText.setTextColor(resources.getColor(R.color.custom_ffffff));
            holder.posTimeText.setTextColor(resources.getColor(R.color.custom_ffffff));
        } else {
            app.setBackgroundRes(convertView, R.drawable.recorder_list_list_bg);
            holder.createTimeText.setTextColor(resources.getColor(R.color.custom_848484));
            holder.descriptionText.setTextColor(resources.getColor(R.color.custom_adadad));
            holder.posTimeText.setTextColor(resources.getColor(R.color.custom_808080));
        }

        return convertView;
    }

    /**
     * Finds the marker index whose position is at or before the head cursor while the next
     * marker's position is after it; the last marker has no upper bound. For example, with markers
     * at 0, 5000 and 9000 and a cursor of 6000, the result is index 1, while a cursor of 9500
     * gives index 2. If the cursor lies before the first marker, nothing matches and
     * playingPosition keeps its old value. getView compares this index with row positions, so rows
     * are taken to follow objCore's marker order.
     */
    public void syncPlayingMarker() {
        long playCursor = app.objCore.ObjGetHeadCursor();
        for (int idx = 0; idx < app.objCore.ObjGetMarkerCnt(); ++idx) {
            if (app.objCore.ObjGetMarkerPos(idx) <= playCursor &&
                    (idx == app.objCore.ObjGetMarkerCnt() - 1
                            || playCursor < app.objCore.ObjGetMarkerPos(idx + 1))) {
                playingPosition = idx;
                break;
            }
        }
    }

    /**
     * Adds the prefix src_ to the file name while keeping the directory. With no separator,
     * lastIndexOf returns -1, the prefix is empty, and m1.jpg becomes src_m1.jpg.
     */
    public String buildSourcePath(String thumbPath) {
        int splitPos = thumbPath.lastIndexOf(File.separator);
        String prefix = thumbPath.substring(0, splitPos + 1);
        String filename = thumbPath.substring(splitPos + 1);
        String prjDir = prefix;
        String srcFilename = (prjDir + "src_" + filename);
        return srcFilename;
    }
}
