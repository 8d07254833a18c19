package com.torbeno.android.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.util.HttpUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** 與後台替身(另一個程序)往來的工作: 下載基本資料、續傳、上傳進貨單、檢查新版本; 伺服器位址由設定畫面(選單 21)寫入 */
@RunWith(RobolectricTestRunner.class)
public class BackOfficeJobsTest {
	/**
	 * Tables in download order. Each must exist as stubs/data/<name>.tsv, and the expected
	 * tableNameList extra is these names joined with a trailing comma, such as
	 * "Suppliers,Products,...,BuyHistory,".
	 */
	private static final String[] TABLES = { "Suppliers", "Products", "PrdtUnits", "Varydims", "VrdmUnits", "Phrase", "Purchases", "BuyHistory" };
	private static Process server;
	private static String port;
	private static Path dir; // 後台的設定與資料(stubs 的複本, 測試可暫時拿走一個表格)
	private AppFixture app;

	@BeforeClass
	public static void startServer() throws Exception {
		// A fresh directory per class run, so a test that moves a table file away never touches
		// the files under stubs.
		dir = Files.createTempDirectory("backoffice");
		Files.createDirectories(dir.resolve("data"));
		Files.copy(Paths.get("stubs/backoffice.properties"), dir.resolve("backoffice.properties"));
		for (String t : TABLES)
			Files.copy(Paths.get("stubs/data/" + t + ".tsv"), dir.resolve("data/" + t + ".tsv"));
		// The update file holds just the three bytes "APK"; assertInstallOffered compares the
		// downloaded file with exactly this text.
		Files.write(dir.resolve("buy.apk"), "APK".getBytes());
		// Runs the stub as a single-file source program with the current JDK's launcher. -Dtablets
		// registers the fixture's device id, and the apk properties announce version 1.1 backed by
		// buy.apk. stderr is merged into stdout, which is the stream read below.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dtablets=" + AppFixture.DEVICE_ID,
				"-Dapk.version=1.1", "-Dapk.file=buy.apk", "stubs/src/BackOffice.java", "0", dir.toString()).redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		port = line.substring(line.lastIndexOf(':') + 1);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.destroy();
		// Reverse path order lists children before their parent directories, so each directory is
		// already empty when delete reaches it.
		try (java.util.stream.Stream<Path> files = Files.walk(dir)) {
			files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}

	@Before
	public void setUp() {
		app = new AppFixture(); // 開啟時已選了第一家公司(1)並建好它的表格
	}

	@After
	public void tearDown() {
		app.close();
	}

	/** 在伺服器設定畫面填入替身的位址並儲存 */
	private void setupServer() {
		app.menu(R.id.mainmenu_item21);
		((EditText) app.activity.findViewById(R.id.uir003_editText1)).setText("127.0.0.1");
		((EditText) app.activity.findViewById(R.id.uir003_editText2)).setText(port);
		app.activity.findViewById(R.id.uir003_button1).performClick();
	}

	/**
	 * Idling after the click lets posted work and fragment transactions finish before the test
	 * asserts.
	 */
	private void click(int id) {
		app.activity.findViewById(id).performClick();
		app.idle();
	}

	/** 宿主的工作: 執行畫面啟動的服務, 再讓廣播送達主選單 */
	private Intent runService(Class<? extends IntentService> c) {
		// getNextStartedService removes the intent from the queue, so a later call returns null
		// unless the screen started another service; tests at 184 and 198 depend on this.
		Intent it = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(c.getName(), it.getComponent().getClassName());
		// The service is created with the screen's own intent and handled synchronously. Only the
		// two known service classes are handled; any other class fails the cast in the else
		// branch.
		IntentService s = Robolectric.buildIntentService(c, it).create().get();
		if (s instanceof BuyUploadService)
			((BuyUploadService) s).onHandleIntent(it);
		else
			((BuyDataDownloadIntentService) s).onHandleIntent(it);
		// Delivers the broadcasts the service sent, which update the main menu's status text and
		// lists.
		app.idle();
		return it;
	}

	private long count(String sql) {
		// longForQuery returns the first column of the first row, here the count(*) value.
		return DatabaseUtils.longForQuery(MainMenuActivity.DBAdapter.getdb(), sql, null);
	}

	/** 後台資料中公司 1 的列數 */
	private static long serverRows(String table) throws Exception {
		// Counts lines whose first tab-separated field is exactly "1", so rows of other companies
		// are skipped; a line starting "10\t" does not match.
		return Files.readAllLines(dir.resolve("data/" + table + ".tsv")).stream().filter(l -> l.startsWith("1\t")).count();
	}

	/** 新增一張公司 1 待上傳的進貨單(一筆明細) */
	private void addBuyDocument(int buyID, int suplID) {
		// ViewOrder and BuyID both take buyID, and UploadFlag 'N' marks the document as waiting
		// for upload.
		MainMenuActivity.DBAdapter.getdb().execSQL("INSERT INTO BuyStock (CompanyID,UserNO,PdaID,ViewOrder,BuyID,SuplID,UpdateDT,UploadFlag)"
				+ " VALUES (1,'A001',1,?,?,?,'2025-01-02 08:00:00','N')", new Object[] { buyID, buyID, suplID });
		// One line, BuySEQ 1, with quantities 2 and 3 in QTY11 and QTY12 and every other quantity
		// 0.
		MainMenuActivity.DBAdapter.getdb().execSQL("INSERT INTO BuyDetail (CompanyID,UserNO,PdaID,BuyID,BuySEQ,BuyKind,PayKind,BarCode,ItemID,Unit1,Unit2,Unit3,"
				+ "QTY11,QTY12,QTY13,QTY21,QTY22,QTY23,QTY31,QTY32,QTY33,UpdateDT) VALUES (1,'A001',1,?,1,1,1,'4710088412345',1001,'箱','瓶','',"
				+ "2,3,0,0,0,0,0,0,0,'2025-01-02 08:00:00')", new Object[] { buyID });
	}

	private void startDownload() {
		app.menu(R.id.mainmenu_item23);
		click(R.id.main_buydownload_button1);
	}

	/** 下載全部群組: 公司的表格內容即後台的資料, 後台記下完成 */
	@Test
	public void downloadAllGroupsFillsCompanyTables() throws Exception {
		setupServer();
		// A local supplier placed before download. The count check at 142 compares Suppliers_1
		// with the server's company-1 rows only, so this row must not remain as an extra one.
		MainMenuActivity.DBAdapter.getdb().execSQL("INSERT INTO Suppliers_1 (CompanyID,SuplID,SuplNO,SuplNM) VALUES (1,9,'S009','舊廠商')");
		app.menu(R.id.mainmenu_item23);
		// Detaching and reattaching the same fragment recreates its view, so the download button
		// is pressed on a rebuilt view of an existing instance.
		android.app.Fragment f = app.shown(); // 同一個畫面再建立 view
		app.activity.getFragmentManager().beginTransaction().detach(f).commitNow();
		app.activity.getFragmentManager().beginTransaction().attach(f).commitNow();
		click(R.id.main_buydownload_button1);
		Intent it = runService(BuyDataDownloadIntentService.class);
		// All eight tables are requested in TABLES order, each followed by a comma.
		assertEquals(String.join(",", TABLES) + ",", it.getStringExtra("tableNameList"));
		for (String t : TABLES)
			assertEquals(t, serverRows(t), count("select count(*) from " + t + "_1"));
		assertEquals("統一食品", DatabaseUtils.stringForQuery(MainMenuActivity.DBAdapter.getdb(),
				"select SuplNM from Suppliers_1 where SuplID=101", null));
		assertEquals(app.activity.getString(R.string.Message16), app.activity.gtv.getText().toString());
		String dump = HttpUtil.httpConnect("http://127.0.0.1:" + port + "/dump");
		// The stub records FINISHED for this device and company 1, and RECEIVED for BuyHistory,
		// the last table in the list.
		assertTrue(dump, dump.contains("FINISHED\t" + AppFixture.DEVICE_ID + "\t1\t") && dump.contains("RECEIVED\t" + AppFixture.DEVICE_ID + "\t1\tBuyHistory\t"));
	}

	/** 後台缺一個表格時下載停在那裡, 畫面只留下未完成的群組; 再按下載只續傳其餘的表格(不重建已下載的) */
	@Test
	public void stoppedDownloadContinuesWithTheRest() throws Exception {
		setupServer();
		// Purchases.tsv is moved out so the stub cannot serve it, and the download stops at that
		// table.
		Path purchases = dir.resolve("data/Purchases.tsv"), away = dir.resolve("Purchases.away");
		Files.move(purchases, away);
		try {
			startDownload();
			runService(BuyDataDownloadIntentService.class);
		} finally {
			// Restored in finally, even when a step throws, so later tests see the full data.
			Files.move(away, purchases, StandardCopyOption.REPLACE_EXISTING);
		}
		assertEquals(0, count("select count(*) from Purchases_1"));
		ListView lv = (ListView) app.activity.findViewById(R.id.main_buydownload_listView1);
		// Only one group, "訂貨", is still listed as unfinished.
		assertEquals(1, lv.getCount());
		assertEquals("訂貨", lv.getItemAtPosition(0));
		// Removes one downloaded supplier. The check at 174 expects the server count minus one,
		// which shows that continuing does not download Suppliers again.
		MainMenuActivity.DBAdapter.getdb().execSQL("DELETE FROM Suppliers_1 WHERE SuplID=103");

		click(R.id.main_buydownload_button1);
		Intent it = runService(BuyDataDownloadIntentService.class);
		assertTrue(it.getBooleanExtra("isContinue", false));
		// The continued download starts at the table that failed and then takes the table after
		// it.
		assertEquals("Purchases,BuyHistory,", it.getStringExtra("tableNameList"));
		assertEquals(serverRows("Purchases"), count("select count(*) from Purchases_1"));
		assertEquals(serverRows("BuyHistory"), count("select count(*) from BuyHistory_1"));
		assertEquals(serverRows("Suppliers") - 1, count("select count(*) from Suppliers_1"));
		assertEquals(app.activity.getString(R.string.Message16), app.activity.gtv.getText().toString());
	}

	/** 尚有進貨單未上傳時不下載 */
	@Test
	public void downloadRefusedWhileDocumentsWaitForUpload() {
		setupServer();
		addBuyDocument(1, 101);
		startDownload();
		// Null means the screen started no download service at all.
		assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals(app.activity.getString(R.string.downloadMessage2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** 上傳兩張進貨單(上傳中再按不重複上傳): 後台存下兩張, 本機註記已上傳, 清單清空; 按返回後檢查新版本 */
	@Test
	public void uploadStoresDocumentsAndMarksThem() throws Exception {
		setupServer();
		addBuyDocument(1, 101);
		addBuyDocument(2, 102);
		app.menu(R.id.mainmenu_item24);
		click(R.id.main_upload_button1);
		// The second press comes while the first upload is queued; the null check at 198 shows it
		// started no second service.
		click(R.id.main_upload_button1);
		runService(BuyUploadService.class);
		assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService());
		String dump = HttpUtil.httpConnect("http://127.0.0.1:" + port + "/dump");
		for (int buyID = 1; buyID <= 2; buyID++)
			assertTrue(dump, dump.contains("CompanyID=1\tUserNO=A001\tPdaID=1\tViewOrder=" + buyID + "\tBuyID=" + buyID + "\tSuplID=10" + buyID));
		assertTrue(dump, dump.contains("DETAIL\tCompanyID=1\tUserNO=A001\tPdaID=1\tBuyID=2\tBuySEQ=1"));
		assertEquals(0, count("select count(*) from BuyStock where UploadFlag<>'Y'"));
		assertEquals(0, ((ListView) app.activity.findViewById(R.id.main_upload_listView1)).getCount());
		// With every document uploaded the list is empty and the upload button is disabled.
		assertTrue(!app.activity.findViewById(R.id.main_upload_button1).isEnabled());
		// Leaving the upload screen starts the version check, and the stub announces a newer
		// version.
		click(R.id.main_upload_button2);
		assertInstallOffered();
	}

	/** 後台拒收(未登記的平板): 單據維持未上傳, 仍在清單上 */
	@Test
	public void refusedUploadLeavesDocumentWaiting() {
		// Changes the device id the app reports, so it no longer matches the -Dtablets id the stub
		// accepts.
		Settings.System.putString(app.activity.getContentResolver(), "android_id", "UNKNOWN01");
		setupServer();
		addBuyDocument(1, 101);
		app.menu(R.id.mainmenu_item24);
		click(R.id.main_upload_button1);
		runService(BuyUploadService.class);
		assertEquals(1, count("select count(*) from BuyStock where UploadFlag='N'"));
		assertEquals(1, ((ListView) app.activity.findViewById(R.id.main_upload_listView1)).getCount());
		assertEquals(app.activity.getString(R.string.Message18b), app.activity.gtv.getText().toString());
	}

	/** 等檢查新版本做完 */
	private void versionChecked() throws Exception {
		// Waits for the activity's version-check task, then idles so its results on the main
		// thread are applied.
		app.activity.verifyApkVersionTask.get();
		app.idle();
	}

	/** 後台有新版本: 有待上傳的單據時說明原因不更新, 都上傳後下載並開啟安裝畫面 */
	@Test
	public void updateCheckOffersNewVersionOnlyWhenNothingWaits() throws Exception {
		setupServer();
		addBuyDocument(1, 101);
		// stop and restart run onStart again, which starts a new version check.
		app.controller.stop().restart(); // onStart 檢查新版本
		versionChecked();
		// No install screen is opened while a document waits for upload; Message38c gives the
		// reason instead.
		assertNull(shadowOf(app.activity).getNextStartedActivity());
		assertEquals(app.activity.getString(R.string.Message38c), app.activity.gtv.getText().toString());

		// Once every document is flagged as uploaded, the next check goes on to download and
		// install.
		MainMenuActivity.DBAdapter.getdb().execSQL("UPDATE BuyStock SET UploadFlag='Y'");
		app.controller.stop().restart();
		assertInstallOffered();
	}

	/** 新版本已下載, 並以安裝畫面開啟 */
	private void assertInstallOffered() throws Exception {
		versionChecked();
		Intent install = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data path points at the downloaded file, and its content must equal the
		// "APK" bytes the stub served.
		assertEquals("APK", new String(Files.readAllBytes(Paths.get(install.getData().getPath())), StandardCharsets.UTF_8));
	}
}
