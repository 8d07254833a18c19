/*
 * Drives the main activity through AppFixture: the home and power icons in the header, the company
 * menu, the buy list with supplier search, document deletion, and column reordering by drag and
 * drop. Rows are inserted straight into the company-1 tables before a screen is opened, so each
 * fragment reads them when it loads. dragHeader builds DragEvents through the hidden static
 * DragEvent.obtain method and dispatches them to the decor view. Confirmation dialogs are answered
 * through the latest AlertDialog that Robolectric recorded.
 */
package com.torbeno.android.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.view.DragEvent;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.IDragAndDropPermissions;
import com.torbeno.android.buy.om.BuyStock;
import com.torbeno.android.buy.view.AddSupplierView;
import com.torbeno.core.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Date;

/** 主選單的工作: 選擇公司、進貨單列表(新增、刪除、拖放表頭移動欄位)、表頭的首頁與關機圖示 */
@RunWith(RobolectricTestRunner.class)
public class BuyMainMenuActivityTest {
	AppFixture app;

	@Before
	public void setUp() {
		app = new AppFixture();
	}

	@After
	public void tearDown() {
		app.close();
	}

	private View find(int id) {
		return app.activity.findViewById(id);
	}

	private void click(int id) {
		find(id).performClick();
		app.idle();
	}

	private void search(int method, String text) {
		((Spinner) find(R.id.addSupplier_spinner1)).setSelection(method);
		((TextView) find(R.id.addSupplier_editText1)).setText(text);
		click(R.id.addSupplier_button1);
	}

	/** 長按表頭, 再如平台一般把拖放事件送到視窗的根 view: 開始、在 (x, y) 放下、結束 */
	private void dragHeader(View header, float x, float y) {
		// The long click must return true, which shows that the header handled it and started a
		// drag.
		assertTrue(header.performLongClick());
		// All three events carry the same point and the header as local state, which is how the
		// drop handler knows which header was dragged. The twelve parameter types must match the
		// obtain signature of the platform version in use.
		for (int action : new int[] { DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED })
			app.activity.getWindow().getDecorView().dispatchDragEvent(ReflectionHelpers.callStaticMethod(DragEvent.class,
					"obtain", ClassParameter.from(int.class, action), ClassParameter.from(float.class, x),
					ClassParameter.from(float.class, y), ClassParameter.from(float.class, 0f),
					ClassParameter.from(float.class, 0f), ClassParameter.from(int.class, 0),
					ClassParameter.from(Object.class, header), ClassParameter.from(ClipDescription.class, null),
					ClassParameter.from(ClipData.class, null), ClassParameter.from(SurfaceControl.class, null),
					ClassParameter.from(IDragAndDropPermissions.class, null), ClassParameter.from(boolean.class, false)));
		app.idle();
	}

	private static String texts(Object row) {
		// Each child is read as a TextView and followed by '|', giving for example
		// "廠商名稱|廠商編號|日期|".
		ViewGroup g = (ViewGroup) row;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < g.getChildCount(); i++)
			sb.append(((TextView) g.getChildAt(i)).getText()).append('|');
		return sb.toString();
	}

	private String firstRow(ListView lv, int textViewId) {
		// Child 0 is the first visible row, so the list must already be laid out.
		return ((TextView) lv.getChildAt(0).findViewById(textViewId)).getText().toString();
	}

	@Test
	public void homeShowsBuyListAndMenuChoosesCompany() {
		// global_imageView1 is the home icon, which opens the buy list.
		click(R.id.global_imageView1);
		assertTrue(app.shown() instanceof QueryBuyFragment);
		assertTrue(app.menu(R.id.mainmenu_item22));
		assertTrue(app.shown() instanceof SetCompanyFragment);
		// Position 1 in the company list is company id 2.
		app.chooseCompany(1);
		assertEquals(2, app.activity.currentCompany.getCompanyID());
		assertEquals("台中分公司", ((TextView) find(R.id.global_textView1)).getText().toString());
		// Choosing a company creates its own tables, such as Suppliers_2.
		assertEquals(1, DatabaseUtils.longForQuery(MainMenuActivity.DBAdapter.getdb(),
				"select count(*) from sqlite_master where name=?", new String[] { "Suppliers_2" }));
		click(R.id.set_company_button1);
		assertTrue(app.shown() instanceof QueryBuyFragment);
	}

	@Test
	public void buyDocumentAddedForSupplierFoundByNameOrNumber() {
		// Supplier ids are put as strings; the column type decides how they are stored.
		String[][] rows = { { "7", "S007", "大華食品" }, { "8", "S008", "永豐紙業" } };
		for (String[] r : rows) {
			ContentValues v = new ContentValues();
			v.put("CompanyID", 1);
			v.put("SuplID", r[0]);
			v.put("SuplNO", r[1]);
			v.put("SuplNM", r[2]);
			MainMenuActivity.DBAdapter.getdb().insert("Suppliers_1", null, v);
		}
		click(R.id.set_company_button1);
		click(R.id.Buy_button1);
		assertTrue(app.shown() instanceof AddSupplierFragment);
		ListView lv = (ListView) find(R.id.addSupplier_listView1);
		// Both suppliers are listed before any search.
		assertEquals(2, lv.getAdapter().getCount());
		app.idle();
		shadowOf(lv).performItemClick(1); // 查詢後的新清單沒有選取的列
		// Method 0 searches by name and method 1 by supplier number; each search leaves one match
		// here.
		search(0, "永豐");
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("永豐紙業", ((AddSupplierView) lv.getAdapter().getItem(0)).getSuplNM());
		search(1, "S007");
		assertEquals(1, lv.getAdapter().getCount());
		// Pressing add with no row selected shows addSupplier_Message1 and stays on the supplier
		// screen.
		click(R.id.addSupplier_button2);
		assertEquals(app.activity.getString(R.string.addSupplier_Message1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(app.shown() instanceof AddSupplierFragment);
		app.idle();
		// Selects S007, the only row left after the number search.
		shadowOf(lv).performItemClick(0);
		app.backupAsked(() -> click(R.id.addSupplier_button2));
		assertTrue(app.shown() instanceof QueryBuyFragment);
		ListView buy = (ListView) find(R.id.Buy_listView1);
		assertEquals(1, buy.getAdapter().getCount());
		// The new document is listed under its supplier's name.
		assertEquals("大華食品", firstRow(buy, R.id.Buy_row_textView1));
	}

	private BuyStock addBuyDocument() {
		BuyStock bs = new BuyStock();
		bs.setCompanyID(1);
		bs.setUserNO("A001");
		bs.setPdaID(1);
		bs.setBuyID(1);
		// Supplier 7 is not inserted here, so callers that need its name add the row themselves.
		bs.setSuplID(7);
		bs.setViewOrder(1);
		bs.setUpdateDT(new Date());
		bs.setUploadFlag("N");
		bs.doInsert(MainMenuActivity.DBAdapter);
		return bs;
	}

	@Test
	public void buyDocumentWithoutLinesDeletedAfterConfirming() {
		BuyStock bs = addBuyDocument();
		click(R.id.set_company_button1);
		ListView buy = (ListView) find(R.id.Buy_listView1);
		assertEquals(1, buy.getAdapter().getCount());
		// 已有明細的進貨單只說明不能刪除
		ContentValues d = new ContentValues();
		d.put("CompanyID", 1);
		d.put("UserNO", "A001");
		d.put("PdaID", 1);
		d.put("BuyID", 1);
		// A detail row with only its key columns is enough to block deletion.
		MainMenuActivity.DBAdapter.getdb().insert("BuyDetail", null, d);
		// Calls the long-click listener directly on the first row, as a long press on it would.
		buy.getOnItemLongClickListener().onItemLongClick(buy, buy.getChildAt(0), 0, 0);
		assertEquals("此進貨單已有明細，無法刪除", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		MainMenuActivity.DBAdapter.getdb().delete("BuyDetail", null, null);
		buy.getOnItemLongClickListener().onItemLongClick(buy, buy.getChildAt(0), 0, 0);
		// After the confirmation, both the adapter and the BuyStock table are empty.
		app.backupAsked(() -> {
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			app.idle();
		});
		assertEquals(0, buy.getAdapter().getCount());
		assertEquals(0, bs.getBuyStockList(MainMenuActivity.DBAdapter).size());
	}

	@Test
	public void headerDroppedOnAnotherHeaderMovesItsColumnInHeaderAndRows() {
		ContentValues v = new ContentValues();
		v.put("CompanyID", 1);
		v.put("SuplID", 7);
		v.put("SuplNO", "S007");
		v.put("SuplNM", "大華食品");
		MainMenuActivity.DBAdapter.getdb().insert("Suppliers_1", null, v);
		addBuyDocument();
		click(R.id.set_company_button1);
		ListView buy = (ListView) find(R.id.Buy_listView1);
		// The header starts as name, number, date, so number begins to the right of name.
		View number = find(R.id.Buy_header_textView2), name = find(R.id.Buy_header_textView1);
		int[] at = new int[2];
		buy.getChildAt(0).getLocationInWindow(at);
		// Dropping on a list row is not a drop on a header, so the column order stays the same.
		dragHeader(number, at[0] + 5, at[1] + 5); // 放在清單上: 不變
		assertEquals("廠商名稱|廠商編號|日期|", texts(number.getParent()));
		name.getLocationInWindow(at);
		// Drops at the centre of the name header; the number column then moves in front of it.
		dragHeader(number, at[0] + name.getWidth() / 2, at[1] + name.getHeight() / 2);
		assertEquals("廠商編號|廠商名稱|日期|", texts(number.getParent()));
		// Each row's cells follow the new header order.
		assertTrue(texts(buy.getChildAt(0)).startsWith("S007|大華食品|"));
	}

	@Test
	public void powerOffConfirmsRemembersScreenStopsDownloadAndFinishes() {
		// A visible progress bar stands for a download in progress, which power-off must stop.
		app.activity.gbar.setVisibility(View.VISIBLE); // 下載進行中
		click(R.id.global_imageView2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.idle();
		// The saved key names SetCompanyFragment, the screen shown when power-off was pressed,
		// while the activity itself has switched to the buy list (checked next).
		assertEquals(SetCompanyFragment.class.getName(), app.activity.getPreferences(Context.MODE_PRIVATE)
				.getString("MainMenuFragment.LastBrowsedFragmentKey", null));
		assertTrue(app.shown() instanceof QueryBuyFragment);
		assertEquals(BuyDataDownloadIntentService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(app.activity.isFinishing());
	}
}
