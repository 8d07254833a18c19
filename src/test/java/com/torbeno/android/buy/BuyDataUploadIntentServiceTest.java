/*
 * Tests the XMPP upload branch, BuyDataUploadIntentService, against the same stub, which is
 * started with an extra XMPP listener. Class setup reads two ports, HTTP first and XMPP second.
 * Each test stores the host and both ports in the server settings, inserts documents through the
 * BuyStock and BuyDetail om classes, and then presses upload. The upload screen starts
 * BuyUploadService, so upload() moves that intent to BuyDataUploadIntentService and runs it on its
 * own thread while the main thread keeps idling and recording each change of the status text.
 * Results are checked in the stub's /dump text and in each document's UploadFlag.
 */
package com.torbeno.android.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.torbeno.android.buy.om.BuyDetail;
import com.torbeno.android.buy.om.BuyStock;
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
import org.robolectric.android.controller.IntentServiceController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/** 以 XMPP 上傳進貨單(upload_method = "xmpp"): 後台替身在另一個程序, 含 XMPP 端(stubs/src/XmppBackOffice.java) */
@RunWith(RobolectricTestRunner.class)
public class BuyDataUploadIntentServiceTest {

	private static Process server;
	private static String[] ports;
	private AppFixture app;

	@BeforeClass
	public static void startServer() throws Exception {
		// The stub gets the test class path, taken from surefire or otherwise from
		// java.class.path, so it can load libraries from it. stderr goes to a log file in the temp
		// directory, so only the two ready lines reach the pipe read below.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				"-Dtablets=" + AppFixture.DEVICE_ID, "-Dxmpp.port=0", "stubs/src/BackOffice.java", "0")
				.redirectError(ProcessBuilder.Redirect.to(new File(System.getProperty("java.io.tmpdir"), "backoffice-xmpp.log")))
				.start();
		BufferedReader r = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// "BackOffice listening on 127.0.0.1:<http>", then "XMPP listening on 127.0.0.1:<xmpp>"
		FutureTask<String> ready = new FutureTask<String>(() -> r.readLine() + r.readLine());
		// The read runs on a daemon thread, so a stub that never prints cannot keep the JVM alive.
		Thread t = new Thread(ready);
		t.setDaemon(true);
		t.start();
		ports = ready.get(120, TimeUnit.SECONDS).replaceAll("\\D*127\\.0\\.0\\.1:", " ").trim().split(" ");
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	/** 啟動程式, 在伺服器設定畫面填入替身的位址與埠號 */
	@Before
	public void setUp() {
		app = new AppFixture();
		app.menu(R.id.mainmenu_item21);
		((EditText) app.activity.findViewById(R.id.uir003_editText1)).setText("127.0.0.1");
		((EditText) app.activity.findViewById(R.id.uir003_editText2)).setText(ports[0]);
		((EditText) app.activity.findViewById(R.id.uir003_editText3)).setText(ports[1]);
		app.activity.findViewById(R.id.uir003_button1).performClick();
		// document() uses supplier 7, so that supplier row is added here.
		MainMenuActivity.DBAdapter.getdb().execSQL("INSERT INTO Suppliers_1 (CompanyID,SuplID,SuplNO,SuplNM,PayType) VALUES (1,7,'S07','統一食品',1)");
	}

	@After
	public void tearDown() {
		app.close();
	}

	/** 目前帳號的一張進貨單, 兩行明細 */
	private BuyStock document(int buyID) {
		BuyStock bs = new BuyStock();
		bs.setCompanyID(1);
		// The user number comes from the current account, so a test can change the account before
		// it creates a document.
		bs.setUserNO(app.activity.omCurrentAccount.getAccountNo());
		bs.setPdaID(1);
		bs.setViewOrder(buyID);
		bs.setBuyID(buyID);
		bs.setSuplID(7);
		bs.setUpdateDT(new Date());
		bs.setUploadFlag("N");
		bs.doInsert(MainMenuActivity.DBAdapter);
		// Two lines, where BuySEQ, ItemID and QTY11 all take the value seq (1 and 2); stored()
		// looks for QTY11=1.0 and QTY11=2.0.
		for (int seq = 1; seq <= 2; seq++) {
			BuyDetail bd = new BuyDetail();
			bd.setCompanyID(1);
			bd.setUserNO(bs.getUserNO());
			bd.setPdaID(1);
			bd.setBuyID(buyID);
			bd.setBuySEQ(seq);
			bd.setBuyKind(1);
			bd.setItemID(seq);
			bd.setQTY11(seq);
			bd.setUpdateDT(new Date());
			bd.doInsert(MainMenuActivity.DBAdapter);
		}
		// Returns the stored row re-read by its serial id, which later checks use to reload its
		// UploadFlag.
		return bs.queryBySerialID(MainMenuActivity.DBAdapter);
	}

	/**
	 * 上傳畫面(選單 24)按上傳: 取片段啟動的 intent, 換成 xmpp 分支的服務(兩個分支的 extras 相同), 如 IntentService
	 * 在工作執行緒執行, 主執行緒同時處理廣播; 傳回訊息列先後顯示的文字。
	 */
	private List<String> upload() throws Exception {
		app.menu(R.id.mainmenu_item24);
		BuyUploadFragment f = (BuyUploadFragment) app.shown();
		f.uploadButton.performClick();
		Intent it = shadowOf(app.activity).getNextStartedService();
		assertEquals(BuyUploadService.class.getName(), it.getComponent().getClassName()); // upload_method 是 "http"
		// Only the component changes; the extras the fragment put on the intent stay as they are.
		it.setClass(app.activity, BuyDataUploadIntentService.class);
		IntentServiceController<BuyDataUploadIntentService> c = Robolectric.buildIntentService(BuyDataUploadIntentService.class, it).create();
		// Runs on a separate thread as an IntentService worker would, so broadcasts queued on the
		// main looper are delivered while the upload is still running.
		Thread t = new Thread(() -> c.get().onHandleIntent(it));
		t.start();
		List<String> shown = new ArrayList<String>();
		// Idles every 20 ms for up to 60 seconds and records the status text only when it changes,
		// so a message that is soon replaced, such as Message18a, is still captured.
		for (long end = System.currentTimeMillis() + 60000; t.isAlive() && System.currentTimeMillis() < end; Thread.sleep(20)) {
			app.idle();
			String s = app.activity.gtv.getText().toString();
			if (shown.isEmpty() || !s.equals(shown.get(shown.size() - 1)))
				shown.add(s);
		}
		assertFalse("upload still running", t.isAlive());
		c.destroy();
		app.idle();
		return shown;
	}

	private static String dump() throws Exception {
		return HttpUtil.httpConnect("http://127.0.0.1:" + ports[0] + "/dump");
	}

	/** 後台存有這張單據與它的兩行明細 */
	private static boolean stored(String dump, BuyStock bs) {
		// BuyID is bounded by tabs on both sides, so BuyID=20 cannot match inside BuyID=201.
		String id = "\tBuyID=" + bs.getBuyID() + "\t";
		// Without DOTALL, ".*" does not cross newlines, so each pattern must match within a single
		// line of the dump.
		return Pattern.compile("UPLOAD\tsiteName=" + AppFixture.DEVICE_ID + "\t.*\tDetailSize=2\t.*" + id).matcher(dump).find()
				&& Pattern.compile("DETAIL\t.*" + id + "BuySEQ=1\t.*\tQTY11=1.0\t").matcher(dump).find()
				&& Pattern.compile("DETAIL\t.*" + id + "BuySEQ=2\t.*\tQTY11=2.0\t").matcher(dump).find();
	}

	/** 兩張單據: 後台收下兩張與其明細, 兩張都標為已上傳, 畫面顯示上傳完成且清單已空 */
	@Test
	public void uploadsChosenDocuments() throws Exception {
		// Two documents, each with the two lines created by document().
		BuyStock a = document(201), b = document(202);
		upload();
		String dump = dump();
		assertTrue(dump, stored(dump, a) && stored(dump, b));
		assertEquals("Y", a.queryBySerialID(MainMenuActivity.DBAdapter).getUploadFlag());
		assertEquals("Y", b.queryBySerialID(MainMenuActivity.DBAdapter).getUploadFlag());
		BuyUploadFragment f = (BuyUploadFragment) app.shown();
		// Message18 is the final status text after a successful upload.
		assertEquals(app.activity.getString(R.string.Message18), app.activity.gtv.getText().toString());
		assertEquals(0, f.listView.getCount());
		assertFalse(f.uploadButton.isEnabled());
	}

	/** 後台不認得的帳號的單據被拒(E1003): 畫面說未更新, 單據仍未上傳並留在清單 */
	@Test
	public void refusedDocumentStaysNotUploaded() throws Exception {
		// An account number the stub does not accept, set before document() reads it.
		app.activity.omCurrentAccount.setAccountNo("B002");
		BuyStock a = document(301);
		List<String> shown = upload();
		// Message18a only has to appear at some point during the upload, not as the last text
		// shown.
		assertTrue(shown.toString(), shown.contains(app.activity.getString(R.string.Message18a)));
		assertEquals("N", a.queryBySerialID(MainMenuActivity.DBAdapter).getUploadFlag());
		assertEquals(1, ((BuyUploadFragment) app.shown()).listView.getCount());
		// Nothing from document 301 was stored on the stub.
		assertFalse(dump().contains("BuyID=301"));
	}
}
