/*
 * Shows suppliers as two-column rows (name, then number) and fills the adapter's data list from
 * Suppliers queries. gatherData must run first: it replaces data with a new list built from the
 * query picked by how many strings it gets. getView then reads data by position, reuses each row's
 * holder across recycling, reorders the columns, applies widths, sets the text and mirrors each
 * entry's activated flag onto the row.
 */
package com.torbeno.android.buy.view;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbeno.android.buy.BuyMainMenuActivity;
import com.torbeno.android.buy.R;
import com.torbeno.android.buy.om.Suppliers;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 選擇供應商資料清單，繼承於BaseDataAdapter
 */
public class AddSupplierDataAdapter extends BaseDataAdapter<AddSupplierView> {
	protected static final String TAG = AddSupplierDataAdapter.class
			.getName();

	/**
	 * Number of TextViews per row; it sizes the ViewHolder array and bounds both activation loops
	 * in getView.
	 */
	private static final int COLUMN_SIZE = 2;

	public AddSupplierDataAdapter(BuyMainMenuActivity context,
			List<AddSupplierView> data) {
		super(context, data);
		init(COLUMN_SIZE);
	}

	public AddSupplierDataAdapter(BuyMainMenuActivity context,
			LikDBAdapter DBAdapter) {
		super(context, DBAdapter);
		init(COLUMN_SIZE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = context.getLayoutInflater();
			v = vi.inflate(R.layout.addsupplier_row, null);
			ViewHolder holder = new ViewHolder();
			holder.tv[0] = (TextView) v
					.findViewById(R.id.addSupplier_row_textView1);
			holder.tv[1] = (TextView) v
					.findViewById(R.id.addSupplier_row_textView2);
			v.setTag(holder);
		}

		// The holder comes from the tag set when the row was first inflated, so a recycled row
		// skips the findViewById lookups.
		ViewHolder holder = (ViewHolder) v.getTag();
		// 欄位順序調整
		ViewGroup vg = (ViewGroup) holder.tv[0].getParent();
		// Both TextViews are removed and re-added in the order given by sequences, so the
		// on-screen order can differ from the tv index order.
		vg.removeAllViews();
		for (int idx : sequences)
			vg.addView(holder.tv[idx]);

		for (int idx : columns.keySet()) {
			int wordWidth = columns.get(idx);
			// A width of zero leaves that column's width as the layout defines it.
			if (wordWidth == 0)
				continue; // ignore the column width
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) (holder.tv[idx].getLayoutParams());
			lp.width = wordWidth;
		}
		// 對應各個欄位的實際內容
		holder.tv[0].setText(data.get(position).getSuplNM());
		holder.tv[1].setText(data.get(position).getSuplNO());
		// 選取列變色
		if (data.get(position).isActivated()) 
			for (int i = 0; i < COLUMN_SIZE; i++) {
				// Every column is set explicitly, true or false, because a recycled row would
				// otherwise keep the previous row's highlight.
				holder.tv[i].setActivated(true);
			}
		else
			for (int i = 0; i < COLUMN_SIZE; i++) {
				holder.tv[i].setActivated(false);
			}
		return v;
	}

	@Override
	public void gatherData(String... data) {
		this.data = new ArrayList<AddSupplierView>();
		List<Suppliers> suplData = null;
		Suppliers supl = new Suppliers();
		// 這邊在解析一次 ComanyID
		supl.setCompanyID(Integer.parseInt(data[0]));
		// One argument queries by company only; two search by number in data[1]; three search by
		// name in data[2] and ignore data[1]; four or more return with data left as the empty
		// list.
		switch (data.length) {
		case 1:// 沒有包含查詢的文字
			suplData = supl.queryByCompanyIDClassify(DBAdapter);
			Log.d(TAG, "case 1 called!"+suplData.size());
			break;
		case 2:// 以供應商編號查詢
			supl.setSuplNO(data[1]);
			suplData = supl.queryByKeyWord(DBAdapter);
			Log.d(TAG, "case 2 called!"+suplData.size());
			break;
		case 3:// 以供應商名稱查詢
			supl.setSuplNM(data[2]);
			suplData = supl.queryByKeyWord(DBAdapter);
			Log.d(TAG, "case 3 called!"+suplData.size());
			break;
		default:
			return;
		}
		// Each view starts with isActivated false, so a new query clears any selection.
		for (Suppliers entity : suplData) {
			AddSupplierView sv = new AddSupplierView();
			sv.setSerialID(entity.getSerialID());
			sv.setCompanyID(entity.getCompanyID());
			sv.setSuplID(entity.getSuplID());
			sv.setSuplNO(entity.getSuplNO());
			sv.setSuplNM(entity.getSuplNM());
			sv.setPayType(entity.getPayType());
			this.data.add(sv);
		}
	}

	private static class ViewHolder {
		public TextView[] tv = new TextView[COLUMN_SIZE];
	}
}
