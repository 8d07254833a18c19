/*
 * Exercises the purchase data objects against a test adapter with per-company tables for companies
 * 1 and 2. One test runs every download table through processDownload's insert, update and
 * fresh-table paths and then deletes. The others build documents and lines through helper inserts
 * and check list queries, the maximum view order, upload selection, line grouping, batch deletes,
 * ordering of purchase-order lines, and bar-code and keyword searches. After each call the rid
 * reported by the object is checked against the status the code is expected to give there.
 */
package com.torbeno.android.buy.om;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.torbeno.android.buy.BuyDBAdapter;
import com.torbeno.android.buy.view.PurchaseIDView;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.om.BaseOM;
import com.torbeno.core.om.Phrase;
import com.torbeno.core.om.ProcessDownloadInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 進貨資料表: 下載、單據與畫面查詢 */
@RunWith(RobolectricTestRunner.class)
public class BuyOmTest {

	private BuyDBAdapter db;

	/** 建立公司 1, 2 的資料表(同 SetCompanyFragment), 目前公司為 1 */
	@Before
	public void setUp() {
		db = new BuyDBAdapter(RuntimeEnvironment.getApplication(), true);
		// Company 2's tables are created first so that createTables, which sets the adapter's
		// company, leaves company 1 current.
		createTables(db, 2);
		createTables(db, 1);
	}

	/**
	 * Sets the adapter's company, then points each up/down table object at that company's table
	 * and runs its create-table and create-index statements.
	 */
	public static void createTables(LikDBAdapter db, int companyID) {
		db.setCompanyID(companyID);
		for (BaseOM<?> om : db.getUpDownTables()) {
			om.setTableCompanyID(companyID);
			db.getdb().execSQL(om.getCreateCMD());
			for (String sql : om.getCreateIndexCMD())
				db.getdb().execSQL(sql);
		}
	}

	/**
	 * Reads the integer in the first column of the first row, as returned by a count(*) query.
	 */
	private int count(String sql) {
		Cursor c = db.getdb().rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/**
	 * Builds a column-to-value map from alternating arguments, e.g. row("A","1","B","2") gives
	 * {A=1, B=2}; an odd count throws on the last key.
	 */
	private static Map<String, String> row(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	/** 每個下載資料表: 新的一列新增, 已有的一列更新, 新建資料表直接新增; 刪除的 rid */
	@Test
	public void downloadInsertsThenUpdatesEachTable() {
		// Each case holds a fresh object, one company-1 download row, and a column whose value is
		// changed to "12" to tell an update from an insert.
		Object[][] cases = {
				{ new Suppliers(), row("CompanyID", "1", "SuplID", "7", "Classify", "A", "SuplNO", "S07", "SuplNM", "甲", "PayType", "1"), "SuplNM" },
				{ new Products(), row("CompanyID", "1", "ItemID", "5", "ItemNO", "P05", "ItemNM", "茶", "Unit", "瓶", "Unit1", "瓶",
						"Unit2", "箱", "Ratio2", "24", "SuplID", "7", "AvaliableDays", "0", "Classify", "A"), "ItemNM" },
				{ new PrdtUnits(), row("CompanyID", "1", "ItemID", "5", "Unit", "瓶", "BarCode", "4710001", "Ratio", "1"), "BarCode" },
				{ new Varydims(), row("CompanyID", "1", "ItemID", "5", "VarydimsID", "3", "LotNO", "L1", "AvlidDT", "2030-01-31"), "LotNO" },
				{ new VrdmUnits(), row("CompanyID", "1", "ItemID", "5", "Unit", "瓶", "VarydimsID", "3", "BarCode", "4710002", "Ratio", "1"), "BarCode" },
				{ new Purchases(), row("CompanyID", "1", "SuplID", "7", "DealKind", "1", "ItemID", "5", "PurchaseID", "9", "PurchaseSEQ", "1",
						"Qty", "10", "Unit", "瓶", "PurchaseNO", "PO9"), "PurchaseNO" },
				{ new BuyHistory(), row("CompanyID", "1", "SuplID", "7", "ItemID", "5", "Months", "6"), "Months" },
				{ new Phrase(), row("CompanyID", "1", "Kind", "5", "PhraseNO", "9", "PhraseNM", "N"), "PhraseNM" } };
		for (Object[] t : cases) {
			BaseOM<?> om = (BaseOM<?>) t[0];
			@SuppressWarnings("unchecked")
			Map<String, String> r = (Map<String, String>) t[1];
			String col = (String) t[2];
			// With false, the first download of a key inserts (rid 0); the same key with the
			// changed column updates (rid 1), leaving exactly one row with "12".
			assertTrue(((ProcessDownloadInterface) om).processDownload(db, r, false));
			String table = om.getTableName();
			assertEquals(table, 0, om.getRid());
			r.put(col, "12");
			BaseOM<?> again = newInstance(om);
			assertTrue(((ProcessDownloadInterface) again).processDownload(db, r, false));
			assertEquals(table, 1, again.getRid());
			assertEquals(table, 1, count("select count(*) from " + table + " where " + col + "='12'"));
			// With true the row is added directly, so the same key is now stored twice and the
			// table counts 2.
			assertTrue(((ProcessDownloadInterface) newInstance(om)).processDownload(db, r, true));
			assertEquals(table, 2, count("select count(*) from " + table));
			// The first delete reports 1; a second delete on the same object reports -1.
			again.doDelete(db);
			assertEquals(table, 1, again.getRid());
			again.doDelete(db);
			assertEquals(table, -1, again.getRid());
		}
	}

	/**
	 * A fresh object built through the class's no-argument constructor, so no state from an
	 * earlier download carries over; reflection failures are rethrown unchecked.
	 */
	private static BaseOM<?> newInstance(BaseOM<?> om) {
		try {
			return om.getClass().newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Inserts a document with PDA 1, supplier 7 and BuyID 100 plus the view order (order 2 gives
	 * 102), and requires insert rid 0.
	 */
	private BuyStock stock(int company, String user, int viewOrder, String flag) {
		BuyStock bs = new BuyStock();
		bs.setCompanyID(company);
		bs.setUserNO(user);
		bs.setPdaID(1);
		bs.setViewOrder(viewOrder);
		bs.setBuyID(100 + viewOrder);
		bs.setSuplID(7);
		bs.setUpdateDT(new Date());
		bs.setUploadFlag(flag);
		assertEquals(0, bs.doInsert(db).getRid());
		return bs;
	}

	private BuyDetail detail(BuyStock bs, int seq, int itemID, double qty) {
		return detail(bs, seq, itemID, qty, null);
	}

	/**
	 * Copies the document's key fields and sets buy kind 1 and an optional lot number; QTY21 is
	 * the quantity that the grouping queries add up.
	 */
	private BuyDetail detail(BuyStock bs, int seq, int itemID, double qty, String lotNO) {
		BuyDetail bd = new BuyDetail();
		bd.setLotNO(lotNO);
		bd.setCompanyID(bs.getCompanyID());
		bd.setUserNO(bs.getUserNO());
		bd.setPdaID(bs.getPdaID());
		bd.setBuyID(bs.getBuyID());
		bd.setBuySEQ(seq);
		bd.setBuyKind(1);
		bd.setItemID(itemID);
		bd.setQTY21(qty);
		bd.setUpdateDT(new Date());
		assertEquals(0, bd.doInsert(db).getRid());
		return bd;
	}

	/** 進貨單: 依公司/使用者/PDA/上傳註記列出, 最大排序, 可上傳的單據, 更新與刪除 */
	@Test
	public void buyStockListsAndUploadFlag() {
		BuyStock key = new BuyStock();
		key.setCompanyID(1);
		key.setUserNO("A001");
		key.setPdaID(1);
		// With no documents stored, the maximum view order is 0.
		assertEquals(0, key.getMaxViewOrder(db));
		BuyStock empty = stock(1, "A001", 1, "N");
		BuyStock full = stock(1, "A001", 2, "N");
		// Company 2 and user B002 do not match key's company 1, user A001 and PDA 1, so the
		// maximum stays 2.
		stock(2, "A001", 5, "N");
		stock(1, "B002", 6, "N");
		detail(full, 1, 5, 3);
		assertEquals(2, key.getMaxViewOrder(db));
		// With flag N, only A001's document that has lines (full) is offered for upload; empty,
		// which has no lines, is left out.
		key.setUploadFlag("N");
		List<BuyStock> upload = key.getBuyStockListForUpload(db);
		assertEquals(1, upload.size());
		assertEquals(full.getSerialID(), upload.get(0).getSerialID());

		BuyStock read = new BuyStock();
		read.setSerialID(full.getSerialID());
		// Reads the stored row by serial id, sets flag Y and updates it (rid 1); key, still
		// filtered on N, now lists only empty.
		read.queryBySerialID(db).setUploadFlag("Y");
		assertEquals(1, read.doUpdate(db).getRid());
		assertEquals(1, key.getBuyStockList(db).size());
		// With the flag cleared, both A001 documents in company 1 are listed; index 1 holds full,
		// with BuyID 102 and flag Y.
		key.setUploadFlag(null);
		List<BuyStock> all = key.getBuyStockList(db);
		assertEquals(2, all.size());
		assertEquals("Y", all.get(1).getUploadFlag());
		assertEquals(102, all.get(1).getBuyID());

		// Deleting reports 1, deleting again reports -1, and reading back by serial id also
		// reports -1.
		assertEquals(1, empty.doDelete(db).getRid());
		assertEquals(-1, empty.doDelete(db).getRid());
		assertEquals(-1, empty.queryBySerialID(db).getRid());
	}

	/** 上傳/備份的明細: 同商品同單別合併加總, 相鄰欄位接起來相同的不合併; 整張刪除的 rid; 整批刪除只刪自己的 */
	@Test
	public void buyDetailGroupedForUploadAndDeletedByStock() {
		// Three lines: item 5 twice (2 and 3) and item 6 once.
		BuyStock bs = stock(1, "A001", 1, "N");
		detail(bs, 1, 5, 2);
		detail(bs, 2, 5, 3);
		detail(bs, 3, 6, 1);
		BuyDetail key = new BuyDetail();
		key.setCompanyID(1);
		key.setUserNO("A001");
		key.setPdaID(1);
		key.setBuyID(bs.getBuyID());
		// Group2 merges lines with the same item and kind into 2 groups, with item 5 at 2 + 3 = 5.
		// Group order is not assumed, so the sum is picked by item id.
		List<BuyDetail> groups = key.queryByBuyStockWithGroup2(db);
		assertEquals(2, groups.size());
		double sum = groups.get(0).getItemID() == 5 ? groups.get(0).getQTY21() : groups.get(1).getQTY21();
		assertEquals(5, sum, 0);
		// 商品 1 批號 23 與商品 12 批號 3 是兩筆, 不是一筆數量 3
		detail(bs, 4, 1, 1, "23");
		detail(bs, 5, 12, 2, "3");
		// Four groups: items 5 and 6, plus the two lot lines kept apart.
		assertEquals(4, key.queryByBuyStockWithGroup3(db).size());

		key.setBuyKind(1);
		// key's rid is -1 before any call; deleting its document's kind-1 lines reports 0 and
		// leaves none.
		assertEquals(-1, key.getRid());
		key.deleteBuyDetailByBuyStock(db);
		assertEquals(0, key.getRid());
		assertEquals(0, key.queryByBuyStock(db).size());

		// 另一個使用者同單號的明細留著
		detail(bs, 1, 5, 2);
		// bs and this B002 document both have BuyID 101 (view order 1). Deleting by A001 and PDA 1
		// removes only A001's line.
		detail(stock(1, "B002", 1, "N"), 1, 5, 4);
		key.deleteAllBuyDetailByUserNoPdaID(db);
		assertEquals(0, key.queryByBuyStock(db).size());
		key.setUserNO("B002");
		assertEquals(1, key.queryByBuyStock(db).size());
	}

	/** 商品的採購單行: 依單別、單號、序號的數字排序, 單號與序號接起來相同的兩行都列出 */
	@Test
	public void purchaseLinesOfItem() {
		// Inserts purchase ids 1, 11 and 9 with sequences 12, 2 and 1. The expected order 1-12,
		// 9-1, 11-2 is numeric, where text order would put 11 before 9. Also "1"+"12" and "11"+"2"
		// both read "112", yet both lines are listed.
		for (String[] p : new String[][] { { "1", "12" }, { "11", "2" }, { "9", "1" } })
			new Purchases().processDownload(db, row("CompanyID", "1", "SuplID", "7", "DealKind", "1", "ItemID", "5", "PurchaseID", p[0],
					"PurchaseSEQ", p[1], "Qty", "1", "Unit", "瓶", "PurchaseNO", "PO" + p[0]), true);
		Purchases key = new Purchases();
		key.setCompanyID(1);
		key.setSuplID(7);
		key.setItemID(5);
		StringBuilder lines = new StringBuilder();
		for (PurchaseIDView pv : key.getListByPurchaseID(db))
			lines.append(pv.getPurchaseID()).append('-').append(pv.getPurchaseSEQ()).append(' ');
		assertEquals("1-12 9-1 11-2 ", lines.toString());
	}

	/** 掃描條碼(只比對條碼)、條碼片段、貨品關鍵字與廠商關鍵字 */
	@Test
	public void barcodeAndKeywordSearches() {
		// Item 5 gets bar codes 4710001 and 4710001X. The exact lookup returns only the 瓶 unit,
		// while the fragment 10001 matches both.
		for (String[] u : new String[][] { { "瓶", "4710001" }, { "箱", "4710001X" } })
			new PrdtUnits().processDownload(db, row("CompanyID", "1", "ItemID", "5", "Unit", u[0], "BarCode", u[1], "Ratio", "1"), true);
		PrdtUnits pu = new PrdtUnits();
		pu.setBarCode("4710001");
		List<PrdtUnits> exact = pu.getProductsByBarCode(db);
		assertEquals(1, exact.size());
		assertEquals("瓶", exact.get(0).getUnit());
		pu.setCompanyID(1);
		pu.setBarCode("10001");
		assertEquals(2, pu.getProductsByBarCodeLike(db).size());

		// The object targets company 2's table, where 綠茶 is downloaded; with ItemNO cleared,
		// keyword 茶 finds that one row.
		Products p = new Products();
		p.setTableCompanyID(2);
		p.processDownload(db, row("CompanyID", "2", "ItemID", "5", "ItemNO", "P05", "ItemNM", "綠茶", "SuplID", "7",
				"AvaliableDays", "0"), true);
		p.setItemNO(null);
		p.setItemNM("茶");
		assertEquals(1, p.getProductsByKeyWord(db).size());

		// Suppliers S01 大同 (id 1) and T12 大華 (id 2). Number keyword "1" matches both, and name
		// keyword 華 matches only 大華, returning T12.
		for (String[] s : new String[][] { { "1", "S01", "大同" }, { "2", "T12", "大華" } })
			new Suppliers().processDownload(db, row("CompanyID", "1", "SuplID", s[0], "SuplNO", s[1], "SuplNM", s[2], "PayType", "0"), true);
		Suppliers sp = new Suppliers();
		sp.setCompanyID(1);
		sp.setSuplNO("1");
		assertEquals(2, sp.queryByKeyWord(db).size());
		sp.setSuplNO(null);
		sp.setSuplNM("華");
		assertEquals("T12", sp.queryByKeyWord(db).get(0).getSuplNO());
	}
}
