package com.talbebex.recorderplus.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.talbebex.recorderplus.R;
import com.talbebex.recorderplus.edit.MarkerManageFragment;

/**
 * Phone page of the markers of the open project.
 */
public class MarkerManageActivity extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        // 无标题模式
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marker_manage);
        // 全屏模式
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.marker_manage_container, new MarkerManageFragment(), "MarkerManageFragment");
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Back to the main screen, with the same animation as the other pages' back buttons.
     */
    public void goBack() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_down);
    }
}
