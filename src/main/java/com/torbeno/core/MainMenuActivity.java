/*
 * Hosts the function screens in main_frameLayout1 and exposes the shared header views and login
 * data as public fields that fragments read. onCreate takes the profile, account and company from
 * the launching Intent and wires up the layout and header references. It calls super.onCreate
 * last, so fragments that the system restores find the header views already in place.
 * dispatchKeyEvent buffers scanner characters until Enter. A header drag ends in moveColumn, which
 * reorders the adapter's column sequence and the header views together.
 */
package com.torbeno.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbeno.android.buy.R;
import com.torbeno.core.om.Account;
import com.torbeno.core.om.SysProfile;
import com.torbeno.core.view.BaseDataAdapter;
import com.torbeno.core.view.CompanyNameView;

import java.util.Vector;

/**
 * 主選單: 各功能畫面(MainMenuFragment)的宿主, 持有登入資料、共用表頭與條碼掃描器的輸入。
 * <p>
 * 掃描器以鍵盤模式輸入: 沒有輸入框取得焦點時, 依序輸入的字元到 Enter 為止即為一個條碼, 交給 doAddByBarCode。
 * <p>
 * 清單表頭長按後開始拖曳(表頭為 local state, 清單的 adapter 在表頭的 tag), 由 main_frameLayout1 接收放下。
 */
public abstract class MainMenuActivity extends Activity {
	protected static final String TAG = MainMenuActivity.class.getName();

	/** 全程式共用的資料庫 */
	public static LikDBAdapter DBAdapter;

	public CompanyNameView currentCompany;
	public SysProfile omCurrentSysProfile;
	public Account omCurrentAccount;
	public VerifyApkVersionTask verifyApkVersionTask;

	/** 表頭: 訊息列、進度列、首頁、關機、其他圖示與藍牙開/關圖示 */
	public TextView gtv;
	public ProgressBar gbar;
	public ImageView giv, giv2, iv3, ivBT4, ivBT5;

	/** 畫面被系統重建後為 true, 由使用的畫面清除 */
	public boolean abnormalFlag;
	public boolean isStopCalled;
	public boolean isYCH;

	private final StringBuilder barCode = new StringBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent it = getIntent();
		omCurrentSysProfile = (SysProfile) it.getSerializableExtra("KEY_SYSPROFILE");
		omCurrentAccount = (Account) it.getSerializableExtra("KEY_ACCOUNT");
		// The company is taken from the Intent only while the field is still null, so a value
		// already on this instance is kept.
		if (currentCompany == null)
			currentCompany = (CompanyNameView) it.getSerializableExtra("KEY_COMPANYID");
		abnormalFlag = savedInstanceState != null;
		// 先設定畫面, 重建時重新附加的 Fragment 才找得到表頭
		setContentView(R.layout.main);
		gtv = (TextView) findViewById(R.id.global_textView2);
		gbar = (ProgressBar) findViewById(R.id.global_progressBar1);
		giv = (ImageView) findViewById(R.id.global_imageView1);
		giv2 = (ImageView) findViewById(R.id.global_imageView2);
		iv3 = (ImageView) findViewById(R.id.global_imageView3);
		ivBT4 = (ImageView) findViewById(R.id.global_imageView4);
		ivBT5 = (ImageView) findViewById(R.id.global_imageView5);
		findViewById(R.id.main_frameLayout1).setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View frame, DragEvent event) {
				// Only a drop whose local state is a View is acted on. Every event returns true,
				// so the frame keeps receiving the drag through to the drop.
				if (event.getAction() == DragEvent.ACTION_DROP && event.getLocalState() instanceof View)
					moveColumn((ViewGroup) frame, (View) event.getLocalState(), (int) event.getX(), (int) event.getY());
				return true;
			}
		});
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// isStopCalled is true only between onStop and the next onStart, so code running in the
		// meantime can tell that the screen is not visible.
		isStopCalled = false;
	}

	@Override
	protected void onStop() {
		isStopCalled = true;
		super.onStop();
	}

	/**
	 * 以 fragment 取代 main_frameLayout1 的內容(不放入返回堆疊); 已經顯示中的同一個 fragment 不處理。
	 */
	public void showMainMenuFragment(MainMenuFragment fragment) {
		FragmentManager fm = getFragmentManager();
		// The check compares by identity, so passing a new instance of the same fragment class
		// still replaces the shown one.
		if (fm.findFragmentById(R.id.main_frameLayout1) == fragment)
			return;
		FragmentTransaction ft = fm.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// 舊畫面先停止再建立新畫面(onStop 存的資料給新畫面讀); targetSdk > 25 預設會先建立新畫面
		if (Build.VERSION.SDK_INT >= 26)
			ft.setReorderingAllowed(false);
		ft.replace(R.id.main_frameLayout1, fragment);
		// commit is asynchronous, so the new fragment is not yet attached when this method
		// returns.
		ft.commit();
	}

	/**
	 * 表頭欄位拖放: 放在同一列的另一個表頭上時, 拖曳的欄位移到該表頭在 adapter sequences 中的位置,
	 * 表頭依新的順序重排(contentDescription 為欄位序號), 各列隨 notifyDataSetChanged 重繪; 其他位置不處理。
	 */
	private void moveColumn(ViewGroup frame, View dragged, int x, int y) {
		ViewGroup row = (ViewGroup) dragged.getParent();
		View[] headers = new View[row.getChildCount()];
		View target = null;
		Rect r = new Rect();
		for (int i = 0; i < headers.length; i++) {
			headers[i] = row.getChildAt(i);
			// getDrawingRect gives each header's bounds in its own coordinates.
			// offsetDescendantRectToMyCoords shifts them into the frame's coordinates, the same
			// space as the drop x and y.
			headers[i].getDrawingRect(r);
			frame.offsetDescendantRectToMyCoords(headers[i], r);
			// The dragged header is skipped. If headers overlap, the last one containing the point
			// becomes the target.
			if (headers[i] != dragged && r.contains(x, y))
				target = headers[i];
		}
		if (target == null)
			return;
		BaseDataAdapter<?> adapter = (BaseDataAdapter<?>) dragged.getTag();
		Vector<Integer> sequences = adapter.getSequences();
		// Suppose sequences is [0,1,2,3]. Dragging column 3 onto column 1 gives to = 1.
		// remove(Integer) removes the value 3, not index 3, which leaves [0,1,2], and add(1, 3)
		// yields [0,3,1,2]. Dragging 0 onto 2 instead yields [1,2,0,3]. A column moved right lands
		// after its target; one moved left lands before it.
		Integer column = Integer.valueOf(dragged.getContentDescription().toString());
		int to = sequences.indexOf(Integer.valueOf(target.getContentDescription().toString()));
		sequences.remove(column);
		sequences.add(to, column);
		// Headers are re-added in sequence order by matching contentDescription, so a header whose
		// number is absent from sequences is not put back into the row.
		row.removeAllViews();
		for (Integer c : sequences)
			for (View header : headers)
				if (c.toString().equals(String.valueOf(header.getContentDescription())))
					row.addView(header);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 鍵盤模式的掃描器: 沒有輸入框取得焦點時, 收集可列印的字元, Enter 時送出條碼。
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While an EditText has focus, keys reach it normally and never enter the barcode buffer.
		if (getCurrentFocus() instanceof EditText)
			return super.dispatchKeyEvent(event);
		int c = event.getUnicodeChar();
		boolean enter = event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
		// Keys that produce no printable character, other than Enter, pass through untouched, so
		// navigation and back keys keep working.
		if (!enter && (c == 0 || Character.isISOControl(c)))
			return super.dispatchKeyEvent(event);
		// Down and up events are both consumed, but only ACTION_UP is recorded, so each key adds
		// exactly one character. An Enter with an empty buffer is swallowed without calling
		// doAddByBarCode.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (!enter) {
				barCode.append((char) c);
			} else if (barCode.length() > 0) {
				String code = barCode.toString();
				barCode.setLength(0);
				doAddByBarCode(code);
			}
		}
		return true;
	}

	/** 掃描到一個條碼(UI 執行緒) */
	protected abstract void doAddByBarCode(String barCode);

	/** 掃描器斷線時顯示的對話框 */
	protected abstract AlertDialog getAlertDialogForDisconnectBluetooth(String title, String message);
}
