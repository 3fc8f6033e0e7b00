package com.talbebex.recorderplus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbebex.recorderplus.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HmainTmpShotTest {
	@Test
	@Config(qualifiers = "w411dp-h891dp")
	public void phone() throws Exception { show("phone"); }

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void tablet() throws Exception { show("tablet"); }

	private void show(String screen) throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		if (screen.equals("phone")) {
			activity.getActionBar().setSelectedNavigationItem(1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + screen);
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("/tmp/hm/" + screen + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		activity.refreshViews();
		activity.findViewById(R.id.button_settings).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("next: " + shadowOf(activity).getNextStartedActivity());
		android.content.Intent set = new android.content.Intent(activity, com.talbebex.recorderplus.activity.SetActivity.class);
		Activity sa = Robolectric.buildActivity(com.talbebex.recorderplus.activity.SetActivity.class, set).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View r2 = sa.getWindow().getDecorView();
		printTexts(r2);
		sa.findViewById(R.id.button_default_settings).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("help " + ((MainApplication) activity.getApplication()).helpInfo);
	}

	private void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
		}
	}
}
