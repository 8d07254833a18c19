/*
 * Starts the app under Robolectric with native graphics on a 1280×800 dp landscape mdpi screen. It
 * draws the activity's decor view into an ARGB bitmap saved as target/start.png, then prints every
 * visible non-empty text and the full menu tree to standard output. This gives a look at the first
 * screen without a device.
 */
package com.torbeno.android.buy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * README 的啟動指令(mvn -B -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false):
 * 以 Robolectric 當宿主啟動 launcher, 開啟它要求的主選單, 存下畫面 target/start.png 並印出畫面上的文字與選單。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartProgram {

	@Test
	public void start() throws Exception {
		AppFixture app = new AppFixture();
		View decor = app.activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the window must already be measured
		// when the fixture returns; a zero width or height would make createBitmap fail.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		// mkdirs creates target if absent; the relative path resolves against the working
		// directory.
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + png.getAbsolutePath());
		printTexts(decor);
		printMenu(app.activity.menu, "Menu: ");
		app.close();
	}

	/**
	 * Depth-first walk in child order; a view that is hidden, itself or through an ancestor, ends
	 * its branch, so only on-screen text is printed.
	 */
	private static void printTexts(View v) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("Text: " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}

	/**
	 * Recursive listing; each submenu item's prefix gains its parent's title and " > ", e.g.
	 * "Menu: A > B".
	 */
	private static void printMenu(Menu menu, String prefix) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			System.out.println(prefix + item.getTitle());
			if (item.hasSubMenu())
				printMenu(item.getSubMenu(), prefix + item.getTitle() + " > ");
		}
	}
}
