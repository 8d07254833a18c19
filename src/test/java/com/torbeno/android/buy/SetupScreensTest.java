/*
 * Drives the main menu's setup screens on a fresh fixture per test and checks what each one
 * changes. Server IP and ports saved on the server screen must be what the download screen reads
 * back. A folder picked in the backup-directory browser is stored in the activity's private
 * preferences and receives a backup file holding inserted documents and lines. A restart prunes
 * old backup files and leaves one device marker, and the serial-number and developer-info screens
 * show fixed text. Backup writing and cleanup run on background threads, so those tests poll with
 * short sleeps instead of asserting at once.
 */
package com.torbeno.android.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.torbeno.android.buy.om.BuyDetail;
import com.torbeno.android.buy.om.BuyStock;
import com.torbeno.android.buy.view.SetupBackupDirDataView;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.om.SiteIPList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

/** 設定畫面: 伺服器 IP 與埠、備份目錄與自動備份、備份清理、平板序號、開發資訊 */
@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	AppFixture app;

	@Before
	public void setUp() {
		app = new AppFixture();
	}

	@After
	public void tearDown() {
		app.close();
	}

	/**
	 * Casts the found view to TextView, so the id must belong to a TextView or a subclass.
	 */
	private String text(int id) {
		return ((TextView) app.activity.findViewById(id)).getText().toString();
	}

	/**
	 * Writes the preference the backup screen reads, so browsing starts from the given folder;
	 * commit writes synchronously before the menu is opened.
	 */
	private void setBackupDir(File dir) {
		app.activity.getPreferences(Context.MODE_PRIVATE).edit()
				.putString("SetupBackupDirFragment.BackupDirKey", dir.getPath()).commit();
	}

	/**
	 * Opens the server setup screen (item 21), fills IP, web port and queue port, and saves with
	 * the button. It then opens the download screen (item 23) and returns that fragment's
	 * SiteIPList, so callers see what download will actually use.
	 */
	private SiteIPList saveServerAndOpenDownload(String ip, String webPort, String queuePort) {
		app.menu(R.id.mainmenu_item21);
		((TextView) app.activity.findViewById(R.id.uir003_editText1)).setText(ip);
		((TextView) app.activity.findViewById(R.id.uir003_editText2)).setText(webPort);
		((TextView) app.activity.findViewById(R.id.uir003_editText3)).setText(queuePort);
		app.activity.findViewById(R.id.uir003_button1).performClick();
		app.menu(R.id.mainmenu_item23);
		return ((BuyDownloadFragment) app.shown()).omSIP;
	}

	@Test
	public void serverSetupIsWhatDownloadUsesAndSavingAgainUpdates() {
		SiteIPList sip = saveServerAndOpenDownload("127.0.0.1", "18080", "15222");
		assertEquals("127.0.0.1", sip.getIp());
		assertEquals(18080, sip.getWebPort());
		assertEquals(15222, sip.getQueuePort());
		// Saving again with only the web port changed must update the stored rows rather than add
		// to them.
		sip = saveServerAndOpenDownload("127.0.0.1", "18081", "15222");
		assertEquals(18081, sip.getWebPort());
		// 一筆下載("D")與一筆上傳("U"), 不是新增
		assertEquals(2, DatabaseUtils.queryNumEntries(MainMenuActivity.DBAdapter.getdb(), "SiteIPList"));
	}

	@Test
	public void chosenFolderReceivesBackupOfDocumentsAndLines() throws Exception {
		// One document and one line with company 1, user A001, PDA 1 and BuyID 5 give the backup
		// content; the file is later searched for BuyID 5 and bar code 4710321.
		BuyStock bs = new BuyStock();
		bs.setCompanyID(1);
		bs.setUserNO("A001");
		bs.setPdaID(1);
		bs.setBuyID(5);
		bs.setSuplID(7);
		bs.setUpdateDT(new Date());
		bs.setUploadFlag("N");
		bs.doInsert(MainMenuActivity.DBAdapter);
		BuyDetail bd = new BuyDetail();
		bd.setCompanyID(1);
		bd.setUserNO("A001");
		bd.setPdaID(1);
		bd.setBuyID(5);
		bd.setBuyKind(1);
		bd.setItemID(321);
		bd.setBarCode("4710321");
		bd.setUpdateDT(new Date());
		bd.doInsert(MainMenuActivity.DBAdapter);
		// bk is the nested folder tmp/bk/day; its parent tmp/bk is where the browser stands after
		// one click from the tmp root.
		File bk = tmp.newFolder("bk", "day");
		setBackupDir(tmp.getRoot()); // 上次選的目錄
		app.menu(R.id.mainmenu_item25);
		ListView lv = (ListView) app.activity.findViewById(R.id.main_setup_backupdir_listView1);
		lv.performItemClick(null, 1, 1); // 第 0 列是上一層, 進入 bk
		// The path label shows the current folder, tmp/bk, and its row 1 (after the parent row) is
		// the day folder.
		assertEquals(bk.getParent(), text(R.id.main_setup_backupdir_textView2));
		assertEquals("day", ((SetupBackupDirDataView) lv.getAdapter().getItem(1)).getName());
		// Long-pressing row 1 and confirming the positive button picks day as the backup folder;
		// idle runs queued main-looper work so the preference is written before it is read.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.idle();
		assertEquals(bk.getPath(), app.activity.getPreferences(Context.MODE_PRIVATE)
				.getString("SetupBackupDirFragment.BackupDirKey", null));
		// Expected file name: system number TAB001, an underscore, today's date in the core date
		// format, then .txt.
		File f = new File(bk, "TAB001_" + com.torbeno.core.Constant.sqliteDFS.format(new Date()) + ".txt");
		String s = "";
		// Polls up to 200 times at 50 ms (about 10 s) until the line's bar code appears; a missing
		// file reads as empty, so the loop keeps waiting.
		for (int i = 0; i < 200 && !s.contains("<BarCode>4710321</BarCode>"); i++) { // 背景執行緒寫檔
			Thread.sleep(50);
			s = f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
		}
		// Passing s as the message prints the file content if the check fails.
		assertTrue(s, s.contains("<BuyID>5</BuyID>") && s.contains("<BarCode>4710321</BarCode>"));
	}

	/** 執行中的主選單備份執行緒 */
	private static long backupThreads() {
		// Counts live threads whose stack has a run frame in a nested or anonymous class of
		// BuyMainMenuActivity (class name starting with the outer name plus $). This is how backup
		// threads are seen without a handle to them.
		return Thread.getAllStackTraces().values().stream().filter(st -> java.util.Arrays.stream(st).anyMatch(e ->
				e.getClassName().startsWith(BuyMainMenuActivity.class.getName() + "$") && e.getMethodName().equals("run"))).count();
	}

	@Test
	public void nextStartDeletesOldBackupsAndKeepsOneDeviceMarker() throws Exception {
		// Three files in the backup folder: a TAB001 backup aged 40 days, a marker of another
		// device, and a recent TAB001 file left at its creation time.
		File old = tmp.newFile("TAB001_2000-01-01.txt"), other = tmp.newFile("OTHERTAB.id"), recent = tmp.newFile("TAB001_new.txt");
		// 40 days in milliseconds is 40 * 24 * 3600 * 1000 = 3,456,000,000, past the int range,
		// hence the long literal.
		old.setLastModified(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
		setBackupDir(tmp.getRoot());
		synchronized (app.activity) { // 停止時放走的備份執行緒在再次開始之後才醒來
			app.controller.pause().stop().restart().resume();
		}
		// Waits up to 100 × 50 ms (about 5 s) for the count to fall to one, the thread started by
		// the restart.
		for (int i = 0; i < 100 && backupThreads() > 1; i++) // 停止時放走的備份執行緒結束
			Thread.sleep(50);
		assertEquals(1, backupThreads());
		// After the restart the aged backup is gone, the recent one stays, the other device's .id
		// marker is gone and one named after this fixture's device id exists.
		assertFalse(old.exists());
		assertTrue(recent.exists());
		assertFalse(other.exists());
		assertTrue(new File(tmp.getRoot(), AppFixture.DEVICE_ID + ".id").exists());
	}

	@Test
	public void serialNumberAndDeveloperInfoScreens() {
		// Item 31 shows the tablet serial, which must equal the fixture's device id; item 33 shows
		// developer info including the version text 1.0.
		app.menu(R.id.mainmenu_item31);
		assertEquals(AppFixture.DEVICE_ID, text(R.id.main_show_tablet_serail_no_textView1));
		app.menu(R.id.mainmenu_item33);
		assertEquals("Torbeno", text(R.id.main_show_develop_info_textView12));
		assertEquals("1.0", text(R.id.main_show_develop_info_textView52));
	}
}
