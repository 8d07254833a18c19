/*
 * Exercises the collect (receiving) screen: opening it for each buy kind, adding lines by barcode,
 * keypad and product search, deleting lines, the audit tab, valid-date checks and links to
 * purchase order lines. setUp loads one supplier, four products and their unit barcodes through
 * processDownload, the path downloaded rows take, and adds buy document 7. open() goes from the
 * company screen to the buy list, selects the first document and presses a kind button. Lines are
 * read back from BuyDetail for document 7 and the fragment's current buy kind, and dialogs through
 * the latest one Robolectric recorded.
 */
package com.torbeno.android.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torbeno.android.buy.om.BuyDetail;
import com.torbeno.android.buy.om.BuyHistory;
import com.torbeno.android.buy.om.BuyStock;
import com.torbeno.android.buy.om.PrdtUnits;
import com.torbeno.android.buy.om.Products;
import com.torbeno.android.buy.om.Purchases;
import com.torbeno.android.buy.om.Suppliers;
import com.torbeno.android.buy.om.Varydims;
import com.torbeno.android.buy.om.VrdmUnits;
import com.torbeno.core.Constant;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.om.Phrase;
import com.torbeno.core.om.ProcessDownloadInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 收貨(CollectFragment 與掃描輸入、新增商品、點收核對頁籤): 由進貨單清單開啟, 以畫面上的按鈕操作 */
@RunWith(RobolectricTestRunner.class)
public class CollectFragmentTest {
	AppFixture app;
	CollectFragment cf;

	@Before
	public void setUp() {
		app = new AppFixture(); // 開啟時已選第一家公司(1)並建立其資料表
		put(new Suppliers(), "SuplID=10,Classify=A,SuplNO=S01,SuplNM=甲廠商,PayType=1");
		// Product 100 has two units: 箱 = 12 瓶 and 瓶 = 1, with 瓶 as the base.
		put(new Products(), "ItemID=100,ItemNO=P100,ItemNM=牛奶,Unit=瓶,Unit1=箱,Unit2=瓶,Ratio1=12,Ratio2=1,SuplID=10,AvaliableDays=0,Classify=A");
		// Product 200 has three units: 箱 = 24 片, 包 = 6 片 and 片 = 1.
		put(new Products(), "ItemID=200,ItemNO=P200,ItemNM=餅乾,Unit=片,Unit1=箱,Unit2=包,Unit3=片,Ratio1=24,Ratio2=6,Ratio3=1,SuplID=10,AvaliableDays=0,Classify=B");
		// Product 300 has a single unit and no barcode row, so it can only be added through the
		// search tab.
		put(new Products(), "ItemID=300,ItemNO=P300,ItemNM=香蕉,Unit=把,Unit1=把,Ratio1=1,SuplID=10,AvaliableDays=0,Classify=A");
		// AvaliableDays=10 makes a scan of product 400 ask for a valid date.
		put(new Products(), "ItemID=400,ItemNO=P400,ItemNM=雞蛋,Unit=盒,Unit1=盒,Ratio1=1,SuplID=10,AvaliableDays=10,Classify=A");
		put(new PrdtUnits(), "ItemID=100,Unit=箱,BarCode=4710001,Ratio=12");
		put(new PrdtUnits(), "ItemID=100,Unit=瓶,BarCode=4710002,Ratio=1");
		// 箱 and 包 of product 200 share barcode 4710009, so a scan must ask which unit is meant.
		put(new PrdtUnits(), "ItemID=200,Unit=箱,BarCode=4710009,Ratio=24");
		put(new PrdtUnits(), "ItemID=200,Unit=包,BarCode=4710009,Ratio=6");
		put(new PrdtUnits(), "ItemID=400,Unit=盒,BarCode=4710400,Ratio=1");
		buy(7, 10);
	}

	/** 公司 1 的一張進貨單, 排在最後 */
	static void buy(int buyID, int suplID) {
		BuyStock bs = new BuyStock();
		bs.setCompanyID(1); bs.setUserNO("A001"); bs.setPdaID(1); bs.setViewOrder(buyID); bs.setBuyID(buyID);
		bs.setSuplID(suplID); bs.setUpdateDT(new Date()); bs.setUploadFlag("N");
		bs.doInsert(MainMenuActivity.DBAdapter);
	}

	@After
	public void tearDown() {
		app.close();
	}

	/** 以下載的方式寫入公司 1 的一筆資料, row 為 "欄位=值,..." */
	static void put(ProcessDownloadInterface om, String row) {
		// CompanyID is added here, so row never names it; the third argument is false in every
		// call.
		Map<String, String> m = new HashMap<String, String>();
		m.put("CompanyID", "1");
		for (String kv : row.split(","))
			m.put(kv.split("=")[0], kv.split("=")[1]);
		om.processDownload(MainMenuActivity.DBAdapter, m, false);
	}

	static void phrase(int kind, String no, String nm) {
		put(new Phrase(), "Kind=" + kind + ",PhraseNO=" + no + ",PhraseNM=" + nm);
	}

	void click(int id) {
		app.activity.findViewById(id).performClick();
		app.idle();
	}

	/** 公司畫面 -> 進貨單清單, 選第一張單, 按 button 開啟收貨 */
	void open(int button) {
		click(R.id.set_company_button1);
		shadowOf((ListView) app.activity.findViewById(R.id.Buy_listView1)).performItemClick(0);
		app.idle();
		click(button);
		cf = (CollectFragment) app.shown();
	}

	void scan(String code) {
		app.activity.doAddByBarCode(code);
		app.idle();
	}

	/** 按鍵盤: 數字, C = 清除, S = 儲存 */
	void keys(String s) {
		int[] sn = { R.id.Collect_buttonSN0, R.id.Collect_buttonSN1, R.id.Collect_buttonSN2, R.id.Collect_buttonSN3,
				R.id.Collect_buttonSN4, R.id.Collect_buttonSN5, R.id.Collect_buttonSN6, R.id.Collect_buttonSN7,
				R.id.Collect_buttonSN8, R.id.Collect_buttonSN9 };
		// Only digits, 'C' and 'S' are valid; any other character indexes outside sn and throws.
		for (char ch : s.toCharArray())
			click(ch == 'C' ? R.id.Collect_buttonC : ch == 'S' ? R.id.Collect_button1 : sn[ch - '0']);
	}

	void tab(String tag) {
		((android.widget.TabHost) cf.mRoot).setCurrentTabByTag(tag);
		app.idle();
	}

	ListView list(int id) {
		return (ListView) app.activity.findViewById(id);
	}

	List<BuyDetail> lines() {
		BuyDetail bd = new BuyDetail();
		// The buy kind comes from the fragment, so only lines of the kind that is open are
		// returned.
		bd.setCompanyID(1); bd.setUserNO("A001"); bd.setPdaID(1); bd.setBuyID(7); bd.setBuyKind(cf.iBuyKind);
		return bd.queryByBuyStock(MainMenuActivity.DBAdapter);
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	Purchases purchase(int itemID, int dealKind, int id, int seq) {
		Purchases p = new Purchases();
		p.setCompanyID(1); p.setSuplID(10); p.setItemID(itemID); p.setDealKind(dealKind); p.setPurchaseID(id); p.setPurchaseSEQ(seq);
		// Reloads one order line by its full key, so tests can read its IsBuy flag.
		return p.findByKey(MainMenuActivity.DBAdapter);
	}

	@Test
	public void opensForEachBuyKindAndFallsBackWithoutDocument() {
		phrase(5, "2", "Y"); // 顯示調出按鈕
		click(R.id.set_company_button1);
		click(R.id.global_imageView1); // 離開未選取的進貨單清單(記下 -1)
		app.menu(R.id.mainmenu_item1); // 沒有選取進貨單: 回到進貨單清單
		assertTrue(app.shown() instanceof QueryBuyFragment);
		// Each pair maps a button to the buy kind it opens: Buy_button2 to 1, Buy_button3 to 41
		// and Buy_button4 to 42.
		int[][] cases = { { R.id.Buy_button2, 1 }, { R.id.Buy_button3, 41 }, { R.id.Buy_button4, 42 } };
		for (int[] c : cases) {
			shadowOf(list(R.id.Buy_listView1)).performItemClick(0);
			app.idle();
			click(c[0]);
			cf = (CollectFragment) app.shown();
			assertEquals(c[1], cf.iBuyKind);
			// The title ends with the supplier name and number.
			assertTrue(((TextView) app.activity.findViewById(R.id.Collect_textView1)).getText().toString().endsWith("甲廠商(S01)"));
			assertTrue(app.shown() instanceof CollectFragment && lines().isEmpty());
			click(R.id.global_imageView1); // 首頁
		}
		app.menu(R.id.mainmenu_item1); // 選取的進貨單以進貨開啟
		assertEquals(1, ((CollectFragment) app.shown()).iBuyKind);
		put(new Suppliers(), "SuplID=20,Classify=A,SuplNO=S02,SuplNM=乙廠商,PayType=1");
		buy(8, 20);
		click(R.id.global_imageView1);
		// Row 1 is document 8, added after document 7.
		shadowOf(list(R.id.Buy_listView1)).performItemClick(1);
		app.idle();
		app.menu(R.id.mainmenu_item1); // 開啟剛選取的第二張單
		assertTrue(((TextView) app.activity.findViewById(R.id.Collect_textView1)).getText().toString().endsWith("乙廠商(S02)"));
		click(R.id.global_imageView1); // 清單記著第二列
		// Removes the document the list still remembers as selected at row 1.
		MainMenuActivity.DBAdapter.getdb().delete("BuyStock", "BuyID=8", null);
		click(R.id.global_imageView1); // 重新載入的清單只有一列
		// The remembered position no longer points at a document, so the kind button shows
		// Collect_dialogMessage1 and stays on the list.
		click(R.id.Buy_button2);
		assertEquals(app.activity.getString(R.string.Collect_dialogMessage1), message());
		assertTrue(app.shown() instanceof QueryBuyFragment);
	}

	@Test
	public void scannedBarcodeAddsLine() {
		open(R.id.Buy_button2);
		app.backupAsked(() -> {
			for (char ch : "4710002\n".toCharArray()) { // 鍵盤模式的掃描器
				// Digits map onto consecutive key codes from KEYCODE_0, and ENTER ends the code as
				// a scanner in keyboard mode sends it.
				int code = ch == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + ch - '0';
				app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			}
			app.idle();
		});
		// QTY12 is the second unit slot, which for product 100 is 瓶.
		assertEquals(1, lines().get(0).getQTY12(), 0); // 一瓶
		assertEquals("4710002", lines().get(0).getBarCode());
		assertEquals(1, list(R.id.ScanInput_listView1).getAdapter().getCount());
		scan("4710009"); // 兩個單位同條碼: 詢問單位
		assertEquals(2, shadowOf(dialog()).getItems().length);
		// Each choice reads item number:name:unit, and item 1 is the 包 unit.
		assertEquals("P200:餅乾:包", shadowOf(dialog()).getItems()[1].toString());
		shadowOf(dialog()).clickOnItem(1);
		app.idle();
		assertEquals(2, lines().size());
		assertEquals(1, lines().get(0).getQTY12(), 0); // 新的一行在前: 一包
		scan("999");
		// An unknown code shows the code followed by the not-found text, and no line is added.
		assertEquals("999查無此商品", message());
		assertEquals(2, lines().size());
	}

	@Test
	public void scannedLotBarcodeAddsLotLine() {
		phrase(20, "1", "1");
		put(new Varydims(), "ItemID=100,VarydimsID=5,LotNO=L5,AvlidDT=2099-01-31,ManufactureDT=2024-01-02");
		put(new VrdmUnits(), "ItemID=100,Unit=瓶,VarydimsID=5,BarCode=4719995,Ratio=1,LotNO=L5,AvlidDT=2099-01-31,ManufactureDT=2024-01-02");
		open(R.id.Buy_button2);
		scan("4719995");
		BuyDetail bd = lines().get(0);
		assertEquals("L5", bd.getLotNO());
		// The lot's valid date is copied onto the line.
		assertEquals("2099-01-31", Constant.getDateFormat(bd.getAvlidDT(), "2"));
		assertEquals(1, bd.getQTY12(), 0);
		scan("4710002"); // 開啟批號時只查規格單位檔
		assertEquals("4710002查無此商品", message());
	}

	@Test
	public void scanInputLineEditedOnKeypad() {
		open(R.id.Buy_button2);
		scan("4710002");
		shadowOf(list(R.id.ScanInput_listView1)).performItemClick(0);
		app.idle();
		// tv2 shows the name with the pack size, 12 瓶 per 箱, and et3 holds the 瓶 quantity.
		assertEquals("牛奶 [箱/12瓶]", cf.tv2.getText().toString());
		assertEquals("1", cf.et3.getText().toString());
		cf.et3.requestFocus();
		// Clears the field, types 24 and saves; the line now has 24 瓶 and the edit area is
		// cleared.
		app.backupAsked(() -> keys("C24S"));
		assertEquals(24, lines().get(0).getQTY12(), 0);
		assertEquals("", cf.tv2.getText().toString());
		shadowOf(list(R.id.ScanInput_listView1)).performItemClick(0);
		cf.et3.requestFocus();
		keys("CS"); // 數量全為 0: 不儲存
		assertEquals("請輸入數量", message());
		assertEquals(24, lines().get(0).getQTY12(), 0);
		cf.et3.getText().append("12345678"); // 一次貼上超過 6 位: 不接受
		assertEquals("", cf.et3.getText().toString());
	}

	@Test
	public void scanInputDeletesOneAndAllAfterConfirming() {
		open(R.id.Buy_button2);
		// One deletion leaves two lines, so each of the three scans added its own line, including
		// both scans of the same barcode.
		scan("4710001");
		scan("4710002");
		scan("4710002");
		final ListView lv = list(R.id.ScanInput_listView1);
		app.backupAsked(() -> {
			lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
			shadowOf(dialog()).clickOnItem(0); // 刪除此筆
			app.idle();
		});
		assertEquals(2, lines().size());
		assertEquals(2, lv.getAdapter().getCount());
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
		// Item 1 deletes all lines, but only after the second confirmation; until then both
		// remaining lines stay.
		shadowOf(dialog()).clickOnItem(1); // 全部刪除: 再確認
		assertEquals(2, lines().size());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.idle();
		assertTrue(lines().isEmpty());
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void addTabBrowsesSearchesAndAddsProduct() {
		// History rows 6, 12 and 36 months old add the three period categories, so each period
		// lists the products bought within it.
		put(new BuyHistory(), "SuplID=10,ItemID=200,Months=6");
		put(new BuyHistory(), "SuplID=10,ItemID=100,Months=12");
		put(new BuyHistory(), "SuplID=10,ItemID=300,Months=36");
		open(R.id.Buy_button2);
		tab("Add");
		Spinner sp1 = (Spinner) app.activity.findViewById(R.id.sub_productsadd_spinner1);
		String[] cats = { "(6個月)", "(一年)", "(三年)", "A", "B" };
		// A period includes older cutoffs: one year lists P100 and P200, while classify A lists
		// P100, P300 and P400.
		String[] items = { "P200", "P100,P200", "P100,P200,P300", "P100,P300,P400", "P200" };
		assertEquals(cats.length, sp1.getCount());
		// Goes from the last entry to the first, so every setSelection moves away from the current
		// position and fires the spinner's listener.
		for (int i = cats.length - 1; i >= 0; i--) {
			sp1.setSelection(i);
			app.idle();
			assertEquals(cats[i], ((com.torbeno.android.buy.view.SubProductsAddCalssifyView) sp1.getSelectedItem()).getClassify());
			assertEquals(cats[i], items[i], shown(R.id.sub_productsadd_listView1));
		}
		// 回到新增頁籤時還原查詢: 類別(一年)的廠商依此單的廠商列出
		sp1.setSelection(1);
		app.idle();
		((TextView) app.activity.findViewById(R.id.sub_productsadd_editText1)).setText("P");
		// A query with text "P" is left in place before switching tabs, and is expected to be
		// restored.
		click(R.id.sub_productsadd_button2);
		tab("ScanInput");
		tab("Add");
		assertEquals(1, ((Spinner) app.activity.findViewById(R.id.sub_productsadd_spinner1)).getSelectedItemPosition());
		assertEquals("甲廠商", ((com.torbeno.android.buy.view.SubProductsAddSuppliersView)
				((Spinner) app.activity.findViewById(R.id.sub_productsadd_spinner2)).getSelectedItem()).getSuplNM());
		Spinner sp3 = (Spinner) app.activity.findViewById(R.id.sub_productsadd_spinner3);
		// sp3 positions 0, 1 and 2 search by item number, by name and by barcode; "0009" matches
		// P200's barcode 4710009.
		String[][] searches = { { "P3", "P300" }, { "牛", "P100" }, { "0009", "P200" } };
		for (int i = 0; i < 3; i++) {
			sp3.setSelection(i);
			((TextView) app.activity.findViewById(R.id.sub_productsadd_editText1)).setText(searches[i][0]);
			click(R.id.sub_productsadd_button2);
			assertEquals(searches[i][1], shown(R.id.sub_productsadd_listView1));
		}
		sp3.setSelection(0);
		((TextView) app.activity.findViewById(R.id.sub_productsadd_editText1)).setText("P300");
		click(R.id.sub_productsadd_button2);
		shadowOf(list(R.id.sub_productsadd_listView1)).performItemClick(0);
		app.idle();
		// A single-unit product is shown with only its unit.
		assertEquals("香蕉 [把]", cf.tv2.getText().toString());
		keys("5S");
		BuyDetail bd = lines().get(0);
		assertEquals(300, bd.getItemID());
		// The quantity 5 goes into QTY11, the first unit slot.
		assertEquals(5, bd.getQTY11(), 0);
		assertNull(bd.getBarCode()); // 此單位沒有條碼
	}

	/** 清單顯示的商品編號 */
	String shown(int id) {
		StringBuilder sb = new StringBuilder();
		android.widget.ListAdapter a = list(id).getAdapter();
		// A null adapter gives an empty string.
		for (int i = 0; a != null && i < a.getCount(); i++)
			sb.append(i == 0 ? "" : ",").append(((com.torbeno.android.buy.view.SubProductsAddView) a.getItem(i)).getItemNO());
		return sb.toString();
	}

	@Test
	public void auditComparesReceivedWithOrdered() {
		// Order PO501: 2 箱 of product 100, 1 把 of 300 and 1 盒 of 400; CanOver=N.
		put(new Purchases(), "SuplID=10,DealKind=1,ItemID=100,PurchaseID=501,PurchaseSEQ=1,Qty=2,Unit=箱,PurchaseNO=PO501,CanOver=N");
		put(new Purchases(), "SuplID=10,DealKind=1,ItemID=300,PurchaseID=501,PurchaseSEQ=2,Qty=1,Unit=把,PurchaseNO=PO501,CanOver=N");
		put(new Purchases(), "SuplID=10,DealKind=1,ItemID=400,PurchaseID=501,PurchaseSEQ=3,Qty=1,Unit=盒,PurchaseNO=PO501,CanOver=N");
		open(R.id.Buy_button2);
		scan("4710001"); // 收到 1 箱(訂 2 箱); 雞蛋沒收到
		tab("Add");
		((TextView) app.activity.findViewById(R.id.sub_productsadd_editText1)).setText("P300");
		click(R.id.sub_productsadd_button2);
		shadowOf(list(R.id.sub_productsadd_listView1)).performItemClick(0);
		keys("1S"); // 收到 1 把(訂 1 把)
		tab("Audit");
		ListView lv = list(R.id.Audit_listView1);
		assertEquals(2, lv.getAdapter().getCount()); // 只有差異: 收到減訂購
		com.torbeno.android.buy.view.AuditView p100 = (com.torbeno.android.buy.view.AuditView) lv.getAdapter().getItem(0),
				p400 = (com.torbeno.android.buy.view.AuditView) lv.getAdapter().getItem(1);
		assertEquals("P100", p100.getItemNO());
		// The difference is counted in base units: 1 箱 received is 12 瓶, less the 24 ordered,
		// which gives -12.
		assertEquals(-12, p100.getDiff(), 0);
		assertEquals("P400", p400.getItemNO());
		// Product 400 was not received: 0 - 1 = -1. Product 300 matches its order and is hidden in
		// this view.
		assertEquals(-1, p400.getDiff(), 0);
		click(R.id.Audit_radio0);
		// Audit_radio0 lists every ordered item, matched or not.
		assertEquals(3, lv.getAdapter().getCount()); // 全部
	}

	@Test
	public void validDateAskedForProductWithAvailableDays() {
		open(R.id.Buy_button2);
		Calendar c = Calendar.getInstance();
		scan("4710400");
		// Scanning product 400 opens a date picker instead of adding a line.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)); // 今天: 不足 10 天
		d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		app.idle();
		assertEquals("有效日期不足", message());
		assertTrue(lines().isEmpty());
		scan("4710400");
		// Thirty days ahead satisfies the 10 available days, so the line is saved with that date.
		c.add(Calendar.DATE, 30);
		d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		app.idle();
		assertEquals(Constant.getDateFormat(c.getTime(), "2"), Constant.getDateFormat(lines().get(0).getValidDate(), "2"));
	}

	@Test
	public void purchaseMappingFollowsSavedLines() {
		phrase(5, "9", "Y");
		put(new Purchases(), "SuplID=10,DealKind=1,ItemID=100,PurchaseID=501,PurchaseSEQ=1,Qty=2,Unit=箱,PurchaseNO=PO501,CanOver=N");
		open(R.id.Buy_button2);
		cf.et2.requestFocus();
		// The 3 typed into et2 becomes the quantity of the next scan; 3 箱 is more than the 2 箱
		// ordered, and CanOver=N refuses it.
		keys("3"); // 3 箱 = 36 瓶, 超過訂購的 24 瓶
		scan("4710001");
		assertEquals("數量超出訂購單", message());
		assertTrue(lines().isEmpty());
		// After clearing, the scan adds one 箱, within the order, so the line links to purchase 501
		// and its order line gets IsBuy 1.
		keys("C");
		scan("4710001");
		assertEquals(501, (int) lines().get(0).getPurchaseID1());
		assertEquals(1, purchase(100, 1, 501, 1).getIsBuy());
		ListView lv = list(R.id.ScanInput_listView1);
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
		shadowOf(dialog()).clickOnItem(0);
		app.idle();
		assertTrue(lines().isEmpty());
		// Deleting the line releases the order line, and IsBuy returns to 0.
		assertEquals(0, purchase(100, 1, 501, 1).getIsBuy());
		scan("4710001"); // 全部刪除也放回訂購單
		assertEquals(1, purchase(100, 1, 501, 1).getIsBuy());
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
		shadowOf(dialog()).clickOnItem(1);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.idle();
		assertEquals(0, purchase(100, 1, 501, 1).getIsBuy());
	}

	/** SHD: 第二、三組交換, 選取的明細在 sp2 選到它的交易 3 訂購行, 在 sp3 選到交易 2 的 */
	@Test
	public void shdRowSelectsItsLinkedPurchaseLines() {
		phrase(5, "9", "Y");
		// Phrase kind 8, entry ID, set to SHD turns on cf.isSHD.
		phrase(8, "ID", "SHD");
		// Four order lines for product 100: deal kinds 2 and 3, each with purchase ids kind*100+1
		// and kind*100+2, which gives 201, 202, 301 and 302.
		for (int kind = 2; kind <= 3; kind++)
			for (int id = 1; id <= 2; id++)
				put(new Purchases(), "SuplID=10,DealKind=" + kind + ",ItemID=100,PurchaseID=" + (kind * 100 + id)
						+ ",PurchaseSEQ=1,Qty=2,Unit=箱,PurchaseNO=PO" + (kind * 100 + id) + ",CanOver=N");
		BuyDetail bd = new BuyDetail();
		bd.setCompanyID(1); bd.setUserNO("A001"); bd.setPdaID(1); bd.setBuyID(7); bd.setBuySEQ(1); bd.setBuyKind(1);
		bd.setItemID(100); bd.setUnit1("箱"); bd.setUnit2("瓶"); bd.setQTY21(1); bd.setQTY31(1); bd.setUpdateDT(new Date());
		// Group 2 links to 202 and group 3 to 302; the checks below show sp2 picking 302 and sp3
		// picking 202.
		bd.setPurchaseID2(202); bd.setPurchaseSeq2(1); bd.setPurchaseID3(302); bd.setPurchaseSeq3(1);
		bd.doInsert(MainMenuActivity.DBAdapter);
		open(R.id.Buy_button2);
		assertTrue(cf.isSHD);
		shadowOf(list(R.id.ScanInput_listView1)).performItemClick(0);
		app.idle();
		assertEquals(302, (int) ((com.torbeno.android.buy.view.PurchaseIDView) cf.sp2.getSelectedItem()).getPurchaseID());
		assertEquals(202, (int) ((com.torbeno.android.buy.view.PurchaseIDView) cf.sp3.getSelectedItem()).getPurchaseID());
	}

	@Test
	public void baseUnitQuantityAndPackUnitFromRatios() {
		open(R.id.Buy_button2);
		// 3 包 at 6 片 each gives 18 片.
		assertEquals(18, cf.getBaseUnitQty(1, 200, "包", 3), 0);
		// Both a unit that product 200 does not have and an unknown item give 0.
		assertEquals(0, cf.getBaseUnitQty(1, 200, "瓶", 3), 0); // 不是此商品的單位
		assertEquals(0, cf.getBaseUnitQty(1, 999, "包", 3), 0);
		// 30 片 splits into 1 箱 (24), 1 包 (6) and 0 片.
		assertEquals("1箱/1包/0片", cf.getPackUnit(1, 200, "片", 30));
		// 30 瓶 gives 2 箱 (24) and 6 瓶 left over.
		assertEquals("2箱/6瓶", cf.getPackUnit(1, 100, "瓶", 30));
		// 盒 is not a unit of product 100, so the Audit_Message1 text is returned instead.
		assertEquals(cf.getResources().getString(R.string.Audit_Message1), cf.getPackUnit(1, 100, "盒", 3));
	}
}
