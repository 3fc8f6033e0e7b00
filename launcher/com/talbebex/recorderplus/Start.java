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
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with Robolectric as the device: the host's part only. It builds
 * the manifest's launcher activity, lets the main looper run, prints the texts on screen and
 * writes a screenshot, once on a phone-size screen and once on a tablet-size one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * The exit status is 0 only when both tests pass; each failure's stack trace is printed first.
	 */
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp")
	public void phone() throws Exception {
		show("phone");
	}

	/**
	 * The smallest width here is 800dp, which is at least 600, so MainActivity inflates the layout
	 * with left_pane and sets app.isTablet; the phone's 411dp falls below it and gets the tab
	 * pager instead.
	 */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void tablet() throws Exception {
		show("tablet");
	}

	private void show(String screen) throws Exception {
		Host.storage();
		Host.microphone(440, 8000);
		Host.aacEncoder();
		// setup() takes the activity through create, start and resume; idling the looper then runs
		// work posted meanwhile, such as the fragment transactions committed in onCreate.
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + screen + " screen ==");
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screen-" + screen + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}

	/**
	 * Walks the tree depth-first in child order; a view that is not VISIBLE hides its whole
	 * subtree, and button labels print too since buttons are TextViews.
	 */
	private void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
