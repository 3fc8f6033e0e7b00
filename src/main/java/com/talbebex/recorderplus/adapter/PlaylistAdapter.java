/*
 * Binds a list of project maps to playlist rows and reuses row views through a view holder kept in
 * each row's tag. Each getView call reads one project's id, photo, name, creation time, category
 * icon index and length, then fills the row. It also attaches fresh listeners that carry this
 * adapter plus either the row position or the project file path. Selection lives in the shared
 * app.projectList.selectedIds list, which the checkbox reads here and edits through
 * PlaylistItemCheckedListener. The fragment found in the constructor is the one those listeners
 * call back into.
 */
package com.talbebex.recorderplus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.R;
import com.talbebex.recorderplus.activity.MainActivity;
import com.talbebex.recorderplus.edit.PlaylistFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import junit.framework.Assert;

public class PlaylistAdapter extends ArrayAdapter
{
    MainApplication app;
    MainActivity activity;
    /**
     * The backing list of project HashMaps. The super constructor gets no objects, so the
     * overridden getCount and getItem read this list instead of ArrayAdapter's own storage.
     */
    ArrayList items;
    PlaylistFragment playlistFragment;
    private int[] viewIds;
    /**
     * Points to the holder of the row currently being bound and is reassigned on every getView
     * call.
     */
    private PlaylistItemViewHolder holder;
    private LayoutInflater inflater;
    /**
     * Thumbnail size: 54 dp each way, converted to pixels by app.dpToPx.
     */
    public int imageWidth;
    public int imageHeight;
    private String logTag="PlaylistAdapter";
    private Resources resources;
    Handler handler;

    public PlaylistAdapter(Activity activity, ArrayList items, int resource, int[] viewIds)
    {
        super(activity, resource);
        app = MainApplication.getInstance();
        this.items = items;
        this.activity = (MainActivity) activity;
        this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.viewIds = viewIds;

        imageWidth = app.dpToPx(54.0F);
        imageHeight = app.dpToPx(54.0F);
        resources = this.activity.getResources();

        handler = new Handler();

        //获取录音列表页面实例
        ViewPager viewPager = (ViewPager) this.activity.findViewById(R.id.handset_mainActivityLayout);
        // Tablets host the playlist as a tagged fragment. Other devices keep it as page 0 of the
        // ViewPager, fetched through the activity's pager adapter.
        if (app.isTablet)
        {
            playlistFragment = (PlaylistFragment)this.activity.getFragmentManager().findFragmentByTag("PlaylistFragment");
        }
        else
        {
            playlistFragment = (PlaylistFragment)this.activity.pagerAdapter.getFragment(viewPager, 0);
        }
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    /**
     * Inserts minPic_ after the last IMG_ in the same folder; for example, /a/b/IMG_123.jpg gives
     * /a/b/IMG_minPic_123.jpg. Without IMG_, lastIndexOf yields -1, so the name part becomes the
     * whole path from index 3.
     */
    public String toThumbnailPath(String actualPhotoPath)
    {
        String dirname = actualPhotoPath.substring(0, actualPhotoPath.lastIndexOf(File.separator) + 1);
        String timestamp = actualPhotoPath.substring(actualPhotoPath.lastIndexOf("IMG_") + 4, actualPhotoPath.length());
        String minPath = dirname + "IMG_minPic_" + timestamp;

        return minPath;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container)
    {
        // 尝试从listView复用item视图
        if (view != null)
        {
            // A recycled row already carries its holder, so the findViewById lookups are not
            // repeated.
            holder = (PlaylistItemViewHolder) view.getTag();
        }
        else
        {
            // viewIds must list the checkbox, thumbnail, name, time, category and share ids in
            // that order.
            view = inflater.inflate(R.layout.item_playlist, null);
            holder = new PlaylistItemViewHolder(this);
            holder.checkBox = (CheckBox) view.findViewById(viewIds[0]); // 右上角“选择”框
            holder.thumbnail = (ImageView) view.findViewById(viewIds[1]); // 最左边“照片”框
            holder.nameText = (TextView) view.findViewById(viewIds[2]); // 代表item项目的名称
            holder.createTimeText = (TextView) view.findViewById(viewIds[3]); // 代表item项目的创建时间
            holder.categoryButton = (Button) view.findViewById(viewIds[4]); // 分类按钮
            holder.shareButton = (Button) view.findViewById(viewIds[5]); // 分享按钮
            // 在item项目右侧，显示时长的textview
            holder.durationText = (TextView) view.findViewById(R.id.playlist_item_prjduration);
            // 数码像刷新字体
            Typeface digitFont = Typeface.createFromAsset(activity.getAssets(), "fonts/digifaw.ttf");
            // The font asset is loaded once per newly inflated row, not on reuse.
            holder.durationText.setTypeface(digitFont);

            view.setTag(holder);
        }

        // 位置号
        holder.projectId = Integer.valueOf(((HashMap) items.get(position)).get("project_id").toString());
        // 取出当前的项目数据
        HashMap prj = (HashMap) items.get(position);

        Assert.assertTrue(prj != null);
        // 取出当前的项目的唯一编号
        int current_prj_id = (int) prj.get("project_id");

        // The (int) cast above requires project_id to be stored as an Integer, otherwise it throws
        // ClassCastException. The loop is a linear scan of the selected ids.
        boolean is_exist = false;
        // 判断当前模项目id号序列中，是否存在此id
        for (int temp_id : (ArrayList<Integer>) app.projectList.selectedIds)
        {
            if (current_prj_id == temp_id)
            {
                is_exist = true;
                break;
            }
        }
        // 设置复选状态
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(is_exist);
        holder.checkBox.setOnCheckedChangeListener(new PlaylistItemCheckedListener(this, position));

        // 获取照片路径
        Object image = prj.get("project_photograph");
        if (image != null)
        {
            String thumbnail = image.toString();
            String compact = toThumbnailPath(thumbnail);
            // The image loader receives both the full photo path and the thumbnail path derived
            // from it.
            app.imageLoader.displayImage(thumbnail, compact, holder.thumbnail);
        }
        else
        {
            // 没有选择照片显示为空
            holder.thumbnail.setImageDrawable(null);
        }

        // image的单击事件，不使用内建相机
        holder.thumbnail.setOnClickListener(new PlaylistItemPhotoClickListener(this, (String) prj.get("prjfile")));

        // 底部显示项目名
        if (("".equals((String) prj.get("prjname"))) || (((String) prj.get("prjname")) == null))
        {
            holder.nameText.setText(activity.getString(R.string.unnamed));
        }
        else
        {
            holder.nameText.setText((String) prj.get("prjname"));
        }

        // 底部显示录制日期,屏幕宽度小于350dp时，不显示秒
        String timestamp = (String) prj.get("prj_createtime");
        // Width in dp minus 205 below 145 cuts the text after the last colon; for example,
        // 12:34:56 becomes 12:34. A timestamp with no colon makes substring throw.
        if (app.pxToDp(app.getScreenWidth()) - 205 < 145)
        {
            timestamp = timestamp.substring(0, timestamp.lastIndexOf(":"));
        }

        holder.createTimeText.setText(timestamp);
        // 取出分类图标索引值,依此在drawablelist中取出图标
        int currentIconIndex = (int) prj.get("prj_category_iconidx");

        // 分类按钮显示分类图标
        holder.categoryButton.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(MainApplication.getInstance().getCategoryIconRes(currentIconIndex)), null, null);
        // 添加分类按钮的单击事件
        holder.categoryButton.setOnClickListener(new PlaylistItemCategoryListener(this, position));
        // 添加分享按钮图标
        holder.shareButton.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.share), null, null);
        // 添加分享按钮的单击事件
        holder.shareButton.setOnClickListener(new PlaylistItemShareListener(this, position));


        // 计算项目时长并显示
        int currentDuration = Integer.valueOf(((HashMap) items.get(position)).get("prj_length").toString()) / 1000; // 单位秒
        // prj_length is in milliseconds and is cut to whole seconds above. For example, 3725000
        // gives 3725 s, which is hour 1, minute 2, second 5, shown as 1.02.05.
        int hour = (currentDuration) / 3600;
        int minute = (currentDuration % 3600) / 60;
        int second = currentDuration % 60;
        String durationLabel = String.format("%d.%02d.%02d", hour, minute, second);
        // 设置录音时间时长
        holder.durationText.setText(durationLabel);
        // 根据当前id，对焦点项目进行颜色的更换
        if (app.currentProjectId == current_prj_id)
        {
            // Both branches set the background and all three text colors, so a recycled row never
            // keeps the other state's look.
            app.setBackgroundRes(view, R.drawable.recorder_list_list_bg_highlight);
            holder.nameText.setTextColor(resources.getColor(R.color.custom_ffffff));
            holder.createTimeText.setTextColor(resources.getColor(R.color.custom_ffffff));
            holder.durationText.setTextColor(resources.getColor(R.color.custom_ffffff));
        }
        else
        {
            app.setBackgroundRes(view, R.drawable.recorder_list_list_bg);
            int color = resources.getColor(R.color.custom_adadad);
            holder.nameText.setTextColor(color);
            holder.createTimeText.setTextColor(resources.getColor(R.color.custom_848484));
            holder.durationText.setTextColor(resources.getColor(R.color.custom_808080));
        }
        return view;
    }
}
