/*
 * Shows the category list in one of two modes, chosen by whether the fragment has arguments.
 * Without arguments it manages categories: it lists them with project counts, adds categories
 * through a name dialog and deletes the types collected in selectedTypes. With a project_id
 * argument, it lets the user choose a category for that project and marks the project's current
 * type in selectedType. Both adapters are built on the same categoryRows list, which
 * loadCategories clears and refills in place, so refresh only has to reload it and notify the
 * adapter. On tablets, navigation uses the fragment back stack; on phones, it finishes or starts
 * activities.
 */
package com.talbebex.recorderplus.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.R;
import com.talbebex.recorderplus.activity.CategoryActivity;
import com.talbebex.recorderplus.adapter.CategoryChooseAdapter;
import com.talbebex.recorderplus.adapter.CategoryManageAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import junit.framework.Assert;

public class CategoryManagerFragment extends Fragment implements View.OnClickListener {

    /**
     * Highest icon index that nextFreeIconIndex tries, so it searches the 18 values 0 to 17.
     */
    final static int ICON_NUM = 17;

    private View rootView;
    MainApplication app;
    Activity activity;
    public static String TAG = "CategoryManagerFragment";

    private CategoryManageAdapter adapter;
    CategoryChooseAdapter chooseAdapter;
    /**
     * Row maps with the keys category_type, category_iconidx, category_name and prj_count_id. Both
     * adapters receive this same instance, so loadCategories must refill it rather than replace
     * it.
     */
    ArrayList categoryRows = new ArrayList();
    ListView listView;
    public Button deleteButton;
    public Button toPlaylistButton;

    /**
     * -10 marks manage mode; onCreateView replaces it with the project_id argument only in choose
     * mode. refresh, setupTitleBar and onClick branch on it.
     */
    int projectId = -10;

    public CategoryManagerHandler handler = new CategoryManagerHandler(this);

    public int count = 0;

    /**
     * Integer category types picked for deletion; their count drives updateDeleteButton and their
     * names fill the confirm dialog.
     */
    public ArrayList selectedTypes = new ArrayList();

    /**
     * Category type of the project being edited in choose mode, read from app.getProjectType.
     */
    public int selectedType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = MainApplication.getInstance();
        activity = getActivity();

        // Only manage mode wires the delete button, so updateDeleteButton must not be reached in
        // choose mode.
        if (getArguments() == null) {
            rootView = inflater.inflate(R.layout.fragment_category_manager, container, false);
            listView = (ListView)rootView.findViewById(R.id.categorylist_listview);
            adapter = new CategoryManageAdapter(activity, loadCategories());
            listView.setAdapter(adapter);
            setupToPlaylistButton();
            setupDeleteButton();
        } else {
            rootView = inflater.inflate(R.layout.fragment_category_choose, container, false);
            listView = (ListView)rootView.findViewById(R.id.categorylist_listview);
            projectId = getArguments().getInt("project_id");
            selectedType = app.getProjectType(projectId);

            chooseAdapter = new CategoryChooseAdapter(activity, loadCategories());
            listView.setAdapter(chooseAdapter);
            bindItemClick();

            // In choose mode, tablets hide the bottom bar, while phones keep it for the
            // back-to-playlist button.
            if (app.isTablet) {
                RelativeLayout bottom = (RelativeLayout)rootView.findViewById(R.id.category_manager_Bottom);
                bottom.setVisibility(View.GONE);
            } else {
                setupToPlaylistButton();
            }
        }

        setupTitleBar();

        // 将类名或tag传入方法
        app.sendScreenView(TAG);

        return rootView;
    }

    @Override
    public void onResume() {
        // On phones selectedType is read again on every resume before the list refresh; tablets
        // keep the value from onCreateView.
        if (!app.isTablet) selectedType = app.getProjectType(projectId);
        refresh();
        super.onResume();
    }

    public void refresh() {
        // Manage mode reloads the rows and updates the delete button; choose mode reloads the rows
        // and sets a fresh item click listener.
        if (projectId == -10) {
            reloadAdapter();
        } else {
            refreshChooseList();
            bindItemClick();
        }
    }

    public void reloadAdapter() {
        // The return value is ignored because loadCategories refills the list the adapter already
        // holds.
        loadCategories();
        adapter.notifyDataSetChanged();
        updateDeleteButton();
    }

    public void refreshChooseList() {
        loadCategories();
        chooseAdapter.notifyDataSetChanged();
    }

    public void bindItemClick() {
        listView.setOnItemClickListener(new CategoryItemClickListener(this));
    }

    public void setupToPlaylistButton() {
        toPlaylistButton = (Button)rootView.findViewById(R.id.button_toPlaylist);
        // With arguments on a tablet the button is hidden and gets no listener.
        if (app.isTablet && getArguments() != null) {
            toPlaylistButton.setVisibility(View.GONE);
        } else {
            toPlaylistButton.setOnClickListener(this);
        }
    }

    public void setupDeleteButton() {
        deleteButton = (Button) rootView.findViewById(R.id.button_category_delete);
        deleteButton.setOnClickListener(this);

        updateDeleteButton();
    }

    private void setupTitleBar() {
        TextView titleText = (TextView)rootView.findViewById(R.id.title_name);
        Button titleButton = (Button)rootView.findViewById(R.id.title_button);
        if (projectId == -10) {
            titleText.setText(getString(R.string.category_manage));
            titleButton.setBackgroundResource(R.drawable.category_list_bottom_btn_bg_pressed);
            titleButton.setText(getString(R.string.category_add));
            titleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.category_add, 0, 0, 0);
        } else {
            titleText.setText(getString(R.string.category_title));
            titleButton.setBackgroundResource(R.drawable.recorder_list_btn_set_pressed);
        }
        titleButton.setOnClickListener(this);
    }

    public void updateDeleteButton() {
        Assert.assertTrue(selectedTypes != null);
        // Nothing selected dims the button to 0.1 alpha and makes it unclickable; one or more
        // selected restores it. deleteButton must already be set by setupDeleteButton.
        switch (selectedTypes.size()) {
            case 0:
                deleteButton.setAlpha(0.1f);
                deleteButton.setClickable(false);
                break;
            default:
                deleteButton.setClickable(true);
                deleteButton.setAlpha(1.0f);
                break;
        }
    }

    private ArrayList loadCategories() {
        categoryRows.clear();
        Cursor cursor = queryCategories();
        // One map per category row; the same order is kept in categoryRows.
        while (cursor.moveToNext()) {
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            int iconidx = cursor.getInt(cursor.getColumnIndex("iconidx"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            // count_pid is the number of projects of that type, and 0 for a category with no
            // projects.
            int count = cursor.getInt(cursor.getColumnIndex("count_pid"));

            HashMap newRowMap = new HashMap();
            newRowMap.put("category_type", type);
            newRowMap.put("category_iconidx", iconidx);
            newRowMap.put("category_name", name);
            newRowMap.put("prj_count_id", count);
            categoryRows.add(newRowMap);
        }
        if (cursor != null)
            cursor.close();

        return categoryRows;
    }

    public void showAddDialog() {
        String title = app.getResources().getString(R.string.input_category_name);
        String okStr = app.getResources().getString(R.string.OK);
        String cancelStr = app.getResources().getString(R.string.Cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        EditText editText = new EditText(activity);
        builder.setView(editText);
        // The listener gets the same EditText so it can read the typed name when OK is pressed;
        // Cancel only closes the dialog.
        builder.setPositiveButton(okStr, new CategoryAddListener(this, editText));
        builder.setNegativeButton(cancelStr, null);
        builder.show();

        //显示键盘
        Message msg = new Message();
        msg.what = 10;
        // The EditText travels as the message object, so keyboardHandler knows which view gets the
        // keyboard.
        msg.obj = editText;
        app.keyboardHandler.sendMessage(msg);
    }

    public Cursor queryCategories() {
        // The left outer join keeps categories with no projects, and count(p.id) counts only
        // matched project rows, which gives 0 for those.
        String sql = "select c.type, iconidx,name,count(p.id) as count_pid from "
                + " category c left " + " outer join projects p on "
                + " c.type =p.type group by c.type, iconidx,name";
        return app.dbHelper.query(sql);
    }

    public int nextFreeIconIndex() {
        int[] used = queryIconIndexes();
        // Returns the first index in 0–ICON_NUM that no category uses. Example: used {0, 1, 3}
        // gives 2, because 2 reaches the last element with no match. If the table holds no index,
        // the inner loop never runs and 0 is returned; if all 18 are used, it also falls back to
        // 0.
        for (int i = 0; i <= ICON_NUM; ++i) {
            for (int j = 0; j < used.length; ++j)
                if (used[j] == i) break;
                else if (j == used.length - 1) return i;
        }
        return 0;
    }

    public int[] queryIconIndexes() {
        int[] iconIndexes;
        String sql = "select distinct iconidx from " + "category ";
        Cursor cursor = app.dbHelper.query(sql);
        // The array is sized from the row count, and the i bound below keeps writes inside it.
        iconIndexes = new int[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            if (i < cursor.getCount()) {
                iconIndexes[i++] = cursor.getInt(cursor.getColumnIndex("iconidx"));
            } else {
                break;
            }
        }
        if (cursor != null) cursor.close();

        return iconIndexes;
    }

    public void deleteCategory(int type) {
        int result = app.dbHelper.delete("category", "type=?", new String[]{type + ""});
        if (result > 0) {
        }
    }

    public void resetProjectType(int type) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("type", 0); //将指定的分类都设为0
        // Only project rows with the given type are touched; others keep their category.
        int result = app.dbHelper.update("projects", contentValues,
                "type=?", new String[]{type + ""});
    }

    public void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getResources().getString(R.string.delete_category_verify));
        ArrayList list = new ArrayList();
        // Names are collected in categoryRows order for every row whose type is in selectedTypes.
        for (Object row : categoryRows) {
            HashMap map = (HashMap)row;
            for (Object type : selectedTypes) {
                int intType = (Integer)type;
                if ((Integer) map.get("category_type") == intType) {
                    list.add(map.get("category_name").toString());
                }
            }
        }

        // A null item listener makes the name list display-only; the buttons decide what happens.
        builder.setItems((CharSequence[]) list.toArray(new CharSequence[list.size()]), null);
        builder.setPositiveButton(getResources().getString(R.string.OK), new CategoryDeleteConfirmListener(this));
        builder.setNegativeButton("取消", new CategoryDeleteCancelListener(this));

        builder.show();

        app.sendEvent("onClick", "删除分类", "button_category_delete(分类管理页面，点击删除按钮，提供确认选择)", -1L);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_toPlaylist: { //返回上一次的页面
                // On tablets, popping the back stack returns to the previous pane, and the
                // EditFragment found by tag then refreshes its category button; on phones the
                // activity closes with a slide-down transition.
                if (app.isTablet) {
                    FragmentManager fm = getFragmentManager();
                    fm.popBackStack();
                    EditFragment edit = (EditFragment)fm.findFragmentByTag("EditFragment");
                    edit.updateCategoryButton();
                } else {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_down);
                }
                app.sendEvent("onClick", "返回上一次的页面", "button_toPlaylist(分类管理页面/设置分类页面)", -1L);
                break;
            }
            case R.id.button_category_delete: {
                confirmDelete();
                break;
            }
            case R.id.title_button: {
                // In manage mode the title button adds a category; in choose mode it opens the
                // manager.
                if (projectId == -10) {
                    showAddDialog();
                    app.sendEvent("onClick", "新建分类", "button_toPlaylist(分类管理页面)", -1L);
                } else {
                    if (app.isTablet) {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        // The new fragment has no arguments, so it opens in manage mode and
                        // returns to the choose view on back.
                        ft.replace(R.id.left_pane, new CategoryManagerFragment(), "CategoryManagerFragment_Manager");
                        ft.addToBackStack("CategoryManagerFragment_Choose");
                        ft.commit();
                    } else {
                        Intent intent = new Intent(activity, CategoryActivity.class);
                        // Request code 1 is used for the phone category screen.
                        startActivityForResult(intent, 1);
                        activity.overridePendingTransition(R.anim.slide_up, R.anim.fade_out);
                    }
                    app.sendEvent("onClick", "进入分类管理页面", "to_CategoryActivity_button(设置分类页面)", -1L);
                }
                break;
            }
            default:
                break;
        }
    }
}
