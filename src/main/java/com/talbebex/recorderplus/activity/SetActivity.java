/*
 * Settings screen: a full-screen activity that holds a SettingsFragment, with a back button, a
 * reset button and a handler for an account sign-in result during cloud upload. The screen is
 * landscape when app.isTablet is set and portrait otherwise. The reset button writes one
 * preference and then swaps in a new fragment, so the views are rebuilt from the stored values.
 */
package com.talbebex.recorderplus.activity;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.R;
import com.talbebex.recorderplus.edit.SettingsFragment;

public class SetActivity extends Activity implements OnClickListener{
    String tag = "SetActivity";
    // SET页面
    private MainApplication app;
    private SettingsFragment settingsFragment;
    
	protected void onCreate(Bundle savedInstanceState) {
		// 无标题模式
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        app = MainApplication.getInstance();
        setContentView(R.layout.activity_setting);
        
        // 屏幕定向
        if(app.isTablet)
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                
        // 全屏模式
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        
        // 标题栏
        setupTitleBar();
        
        // The tag "SettingsFragment" identifies the fragment inside R.id.frameLayout_preferences;
        // the reset button replaces it under the same tag.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        settingsFragment = new SettingsFragment();
        fragmentTransaction.replace(R.id.frameLayout_preferences, settingsFragment, "SettingsFragment");
        fragmentTransaction.commit();
        
        findViewById(R.id.button_goBack).setOnClickListener(this);
        findViewById(R.id.button_default_settings).setOnClickListener(this);
		
	}
	
	/**
     * 云盘上传回调
     */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 102 is handled: a RESULT_OK calls the cloud client's b(), and any
        // other result broadcasts upload state 5.
        switch (requestCode) {
          case 102:
            if (resultCode == Activity.RESULT_OK) {
              MainApplication.getInstance().cloudSync.apiClient.b();
              if(data!=null && data.getExtras()!=null)
            	  data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            } else {
            	MainApplication.getInstance().broadcastUploadState(5, 0, 0);
            }
            break;
        }
      }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_goBack:  
		     finish();
		     // The exit transition is set right after finish().
		     this.overridePendingTransition(R.anim.fade_in, R.anim.slide_down);
		     app.sendEvent("onClick", "返回主页面","button_goBack(设置页面)", -1);
		     
		     break;
		case R.id.button_default_settings:  
	   	    // enableInitHelp is called on the old fragment before it is replaced below.
	   	    settingsFragment.enableInitHelp();
	     	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(app.getBaseContext());
	   	    SharedPreferences.Editor editor  = sharedPreferences.edit();
	   	    editor.putBoolean("preference_key_SwitchPreference_initHelp", true);
	   	    // commit writes synchronously, so the new fragment built below reads the updated
	   	    // value.
	   	    editor.commit();
	   	    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
	        settingsFragment = new SettingsFragment();
	        fragmentTransaction.replace(R.id.frameLayout_preferences, settingsFragment, "SettingsFragment");
	        fragmentTransaction.commit();
	     
		     app.sendEvent("onClick", "恢复默认设置","button_default_settings(设置页面)", -1);
		     
		     break;
		}
		
	}

	public void setupTitleBar(){
        TextView titleText = (TextView)findViewById(R.id.title_name);
        titleText.setText(getString(R.string.setting));
        findViewById(R.id.title_button).setVisibility(View.GONE);
    }
	
}
