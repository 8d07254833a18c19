package com.torbeno.android.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torbeno.core.om.Account;
import com.torbeno.core.om.SysProfile;
import com.torbeno.core.view.CompanyNameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 啟動: 由 settings.properties 載入的平板設定與帳號, 以未選擇公司開啟主選單 */
@RunWith(RobolectricTestRunner.class)
public class LikSysAdvActivityTest {

	@Test
	public void launcherOpensMainMenuWithSession() {
		LikSysAdvActivity launcher = Robolectric.buildActivity(LikSysAdvActivity.class).setup().get();
		Intent it = shadowOf(launcher).getNextStartedActivity();
		assertEquals(BuyMainMenuActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("TAB001", ((SysProfile) it.getSerializableExtra("KEY_SYSPROFILE")).getSystemNo());
		assertEquals("A001", ((Account) it.getSerializableExtra("KEY_ACCOUNT")).getAccountNo());
		assertEquals(0, ((CompanyNameView) it.getSerializableExtra("KEY_COMPANYID")).getCompanyID());
		assertTrue(launcher.isFinishing());
	}
}
