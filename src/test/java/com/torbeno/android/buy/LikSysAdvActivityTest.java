/*
 * Checks that starting the app through the fixture lands on the main menu activity. It expects
 * system profile TAB001 and account A001 to be loaded, the company-selection fragment to be shown,
 * the first company's name in the header, an empty message line and the company-choice menu item
 * to have its title.
 */
package com.torbeno.android.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 啟動: launcher 由 settings.properties 的平板設定與帳號建立工作階段, 以未選擇公司開啟主選單 */
@RunWith(RobolectricTestRunner.class)
public class LikSysAdvActivityTest {
	AppFixture app;

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void startReachesMainMenu() {
		app = new AppFixture();
		BuyMainMenuActivity a = app.activity;
		assertEquals("TAB001", a.omCurrentSysProfile.getSystemNo());
		assertEquals("A001", a.omCurrentAccount.getAccountNo());
		assertTrue(app.shown() instanceof SetCompanyFragment);
		// 表頭: 公司名稱(開啟時自動選了第一家公司)與清空的訊息列
		assertEquals("台北總公司", ((TextView) a.findViewById(R.id.global_textView1)).getText().toString());
		assertEquals("", a.gtv.getText().toString());
		assertEquals("選擇公司", a.menu.findItem(R.id.mainmenu_item22).getTitle().toString());
	}
}
