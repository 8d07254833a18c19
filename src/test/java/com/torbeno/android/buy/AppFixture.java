/*
 * Test helper that starts the app the way the launcher would and drives the main menu. The
 * constructor clears the static database adapters, sets a fixed android_id, starts the launcher
 * activity, and replays the intent it started into BuyMainMenuActivity. Each helper runs the main
 * looper after its action, so posted work has finished before the test checks anything. close
 * tears everything down and clears the statics again.
 */
package com.torbeno.android.buy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Spinner;

import com.torbeno.core.MainMenuActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * 測試共用: 以宿主的方式啟動程式(launcher -> BuyMainMenuActivity)並操作主選單。
 * 每個測試 new AppFixture() 開始, 結束時呼叫 close()。
 */
public class AppFixture {
	public static final String DEVICE_ID = "TESTTAB01";

	public final ActivityController<BuyMainMenuActivity> controller;
	public final BuyMainMenuActivity activity;

	public AppFixture() {
		reset();
		// A fixed android_id means every run sees the same device ID.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", DEVICE_ID);
		LikSysAdvActivity launcher = Robolectric.buildActivity(LikSysAdvActivity.class).setup().get();
		// The launcher's started intent carries whatever extras it set for the main menu.
		Intent it = shadowOf(launcher).getNextStartedActivity();
		controller = Robolectric.buildActivity(BuyMainMenuActivity.class, it).setup();
		activity = controller.get();
		idle();
	}

	/** 讓主執行緒處理完排入的工作(畫面配置、Fragment 交易、廣播) */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 在 SetCompanyFragment 的下拉選單選第 position 家公司(建立該公司的資料表) */
	public void chooseCompany(int position) {
		((Spinner) activity.findViewById(R.id.set_company_spinner1)).setSelection(position);
		idle();
	}

	/** 選擇選項選單(onCreateOptionsMenu 建立的)的項目 */
	public boolean menu(int itemId) {
		boolean b = activity.menu.performIdentifierAction(itemId, 0);
		idle();
		return b;
	}

	/** 目前顯示在 main_frameLayout1 的畫面 */
	public Fragment shown() {
		return activity.getFragmentManager().findFragmentById(R.id.main_frameLayout1);
	}

	/** r 之後自動備份被要求: 持有 activity 的鎖時備份執行緒取不走 needBackup */
	public void backupAsked(Runnable r) {
		long end = System.currentTimeMillis() + 5000;
		// Waits up to 5 seconds for the backup thread to consume any earlier request, so the
		// assertions start from a cleared flag.
		while (activity.isNeedBackup() && System.currentTimeMillis() < end)
			Thread.yield();
		// Holding the activity lock keeps the backup thread from taking the flag between running r
		// and checking it.
		synchronized (activity) {
			assertFalse(activity.isNeedBackup());
			r.run();
			assertTrue(activity.isNeedBackup());
		}
	}

	/** 結束主選單(停止備份執行緒), 關閉資料庫並清除靜態資料 */
	public void close() {
		if (!activity.isDestroyed())
			controller.pause().stop().destroy();
		// Closing inside this lock waits for any running backup to release it first.
		synchronized (activity) { // 備份在這個鎖內進行
			MainMenuActivity.DBAdapter.getdb().close();
		}
		reset();
	}

	/** 兩個靜態的資料庫連線留在上一個測試的環境, 每個測試重新開始 */
	public static void reset() {
		MainMenuActivity.DBAdapter = null;
		com.torbeno.core.LikSysAdvActivity.DBAdapter = null;
	}
}
