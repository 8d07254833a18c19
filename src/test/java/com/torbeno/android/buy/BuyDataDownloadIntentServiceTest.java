package com.torbeno.android.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.torbeno.android.buy.om.Suppliers;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.util.HttpUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** 下載基本資料: 由後台替身(另一個程序)下載廠商檔到公司的資料表 */
@RunWith(RobolectricTestRunner.class)
public class BuyDataDownloadIntentServiceTest {

	private static Process server;
	private static String port;
	private final List<String> messages = new ArrayList<String>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dtablets=TABLET9",
				"stubs/src/BackOffice.java", "0").redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		port = line.substring(line.lastIndexOf(':') + 1);
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	/** 以 siteName 與是否續傳執行一次 Suppliers 的下載, 傳回公司 1 的廠商 */
	private List<Suppliers> download(String siteName, boolean isContinue) {
		Application app = RuntimeEnvironment.getApplication();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				messages.add(intent.getStringExtra("DATA"));
			}
		}, new IntentFilter("LIKSYS_COREDATA_DOWNLOAD_ACTION"));
		Intent it = new Intent(app, BuyDataDownloadIntentService.class);
		it.putExtra("ip", "127.0.0.1");
		it.putExtra("siteName", siteName);
		it.putExtra("http_port", port);
		it.putExtra("DownloadURI", app.getString(R.string.DownloadURI));
		it.putExtra("DownloadFinishURI", app.getString(R.string.DownloadFinishURI));
		it.putExtra("LastReceivedDataURI", app.getString(R.string.LastReceivedDataURI));
		it.putExtra("accountNo", "A001");
		it.putExtra("companyID", "1");
		it.putExtra("pdaID", 1);
		it.putExtra("isContinue", isContinue);
		it.putExtra("lineDate", "2025-01-02 08:30:00");
		it.putExtra("tableNameList", "Suppliers,");
		Robolectric.buildIntentService(BuyDataDownloadIntentService.class, it).create().get().onHandleIntent(it);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("DBG " + messages);
		Suppliers s = new Suppliers();
		s.setTableCompanyID(1);
		s.setCompanyID(1);
		return s.queryByCompanyIDClassify(MainMenuActivity.DBAdapter);
	}

	/** 重新下載先重建資料表(舊資料不留), 續傳則以鍵值更新不重複; 後台記下收到的表格與完成 */
	@Test
	public void downloadRebuildsTableAndContinueUpserts() throws Exception {
		MainMenuActivity.DBAdapter = new BuyDBAdapter(RuntimeEnvironment.getApplication(), true, 1);
		Suppliers old = new Suppliers();
		old.setTableCompanyID(1);
		MainMenuActivity.DBAdapter.getdb().execSQL(old.getCreateCMD());
		MainMenuActivity.DBAdapter.getdb().execSQL("INSERT INTO Suppliers_1 (CompanyID,SuplID,SuplNO,SuplNM,PayType) VALUES (1,9,'S009','舊廠商',1)");

		List<Suppliers> list = download("TABLET9", false);
		assertEquals(3, list.size());
		assertEquals("統一食品", list.get(0).getSuplNM());
		assertEquals("UpdateTableList:Suppliers", messages.get(1));
		assertTrue(messages.get(messages.size() - 1).startsWith("0000:"));

		assertEquals(3, download("TABLET9", true).size());
		String dump = HttpUtil.httpConnect("http://127.0.0.1:" + port + "/dump");
		assertTrue(dump.contains("RECEIVED\tTABLET9\t1\tSuppliers\t2025-01-02 08:30:00"));
		assertTrue(dump.contains("FINISHED\tTABLET9\t1\t2025-01-02 08:30:00"));
	}

	/** 未登記的平板: 後台拒絕, 回報 1000 且不動本機資料 */
	@Test
	public void unknownTabletIsRefused() {
		MainMenuActivity.DBAdapter = new BuyDBAdapter(RuntimeEnvironment.getApplication(), true, 1);
		Suppliers s = new Suppliers();
		s.setTableCompanyID(1);
		MainMenuActivity.DBAdapter.getdb().execSQL(s.getCreateCMD());
		assertEquals(0, download("OTHER", false).size());
		assertTrue(messages.get(messages.size() - 1).startsWith("1000:Suppliers 1000:unknown tablet OTHER"));
	}
}
