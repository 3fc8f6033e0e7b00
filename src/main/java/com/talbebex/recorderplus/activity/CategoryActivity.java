package com.talbebex.recorderplus.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.talbebex.recorderplus.R;
import com.talbebex.recorderplus.edit.CategoryManagerFragment;

/**
 * Phone page of the categories. An intent with project_id (and prj_type) opens the chooser for
 * that project; without it the manager opens. The fragment's own buttons finish this activity.
 */
public class CategoryActivity extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        // 无标题模式
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        // 全屏模式
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        CategoryManagerFragment fragment = new CategoryManagerFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The adapters look the fragment up by these tags.
        if (intent.hasExtra("project_id")) {
            Bundle args = new Bundle();
            args.putInt("project_id", intent.getIntExtra("project_id", -10));
            args.putInt("prj_type", intent.getIntExtra("prj_type", 0));
            fragment.setArguments(args);
            transaction.replace(R.id.category_container, fragment, "CategoryManagerFragment_Choose");
        } else {
            transaction.replace(R.id.category_container, fragment, "CategoryManagerFragment_Manager");
        }
        transaction.commit();
    }
}
