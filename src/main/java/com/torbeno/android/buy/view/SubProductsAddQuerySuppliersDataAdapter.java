/*
 * Fills a supplier list for the add-purchase screen and works out which row to preselect.
 * gatherData queries suppliers by company ID in strings[0] and classify in strings[1], putting a
 * blank row first when a classify is given. It records in SuppliersPos the row whose supplier ID
 * equals strings[2]. getView shows each row's supplier name, and getSuppliersPos reports the value
 * left by the last gatherData call.
 */
package com.torbeno.android.buy.view;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbeno.android.buy.BuyMainMenuActivity;
import com.torbeno.android.buy.R;
import com.torbeno.android.buy.om.Suppliers;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.util.ArrayList;
import java.util.List;

/** 
 * 「增加進貨資料」作業-查詢廠商資料的{@link SubProductsAddQuerySuppliersDataAdapter}， 
 * 代替原生的ArrayAdapter來綁定資料
 */
public class SubProductsAddQuerySuppliersDataAdapter extends BaseDataAdapter<SubProductsAddSuppliersView> {
	
	/*
	 * 欄位數，標題與資料欄位數相同
	 */
	private static final int COLUMN_SIZE = 2;

	/**
	 * -1 means no supplier to preselect. Each gatherData starts again from -1.
	 */
	private int SuppliersPos = -1;

	public SubProductsAddQuerySuppliersDataAdapter(BuyMainMenuActivity context, LikDBAdapter aLikDBAdapter) {
		super(context, aLikDBAdapter);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
			LayoutInflater li = context.getLayoutInflater();
			v = li.inflate(R.layout.sub_productsadd_querysuppliers, null);
			
			ViewHolder vh = new ViewHolder();
    		vh.tv[0] = (TextView)v.findViewById(R.id.sub_productsadd_querysuppliers_textView1);
    		v.setTag(vh);
		}
		
		ViewHolder holder = (ViewHolder)v.getTag();
		
		// The blank leading row shows a single space as its name.
		holder.tv[0].setText(data.get(position).getSuplNM());
		
		return v;
	}
	
	@Override
	public void gatherData(String... strings) {
		data = new ArrayList<SubProductsAddSuppliersView>();
		SuppliersPos = -1;
		
		SubProductsAddSuppliersView v0 = new SubProductsAddSuppliersView();
		if (strings[1] != null) {
			v0.setSuplNM(" ");
			data.add(v0);
		}
		
		Suppliers suppliers = new Suppliers();
		suppliers.setCompanyID(Integer.parseInt(strings[0]));
		suppliers.setClassify(strings[1]);
		List<Suppliers> ltS = suppliers.queryByCompanyIDClassify(DBAdapter);
		Log.d(TAG, "ltS size=" + ltS.size());
		
		// Without strings[2] the target stays 0, so only a supplier whose ID is 0 would be marked.
		int omPDASuplID = 0;
		if (strings.length > 2) {
			if (strings[2] != null)
				omPDASuplID = Integer.parseInt(strings[2]);
		}
		int col = 0;
		for (Suppliers omS : ltS) {
			SubProductsAddSuppliersView omSPAV = new SubProductsAddSuppliersView();
			omSPAV.setCompanyID(omS.getCompanyID());
			omSPAV.setClassify(omS.getClassify());
			omSPAV.setSuplID(omS.getSuplID());
			omSPAV.setSuplNO(omS.getSuplNO());
			omSPAV.setSuplNM(omS.getSuplNM());
			omSPAV.setPayType(omS.getPayType());
			data.add(omSPAV);
			
			// If several rows share the ID, the last one wins. Example: with a classify given and
			// a match at query index 2, col is 2, and the shift below makes it 3, which is that
			// supplier's row in data.
			if (omPDASuplID == omSPAV.getSuplID()) {
				SuppliersPos = col;
			}
			
			col++;
		}
		
		// The counted index leaves out the blank entry, so with a classify a found position moves
		// one down.
		if (strings[1] != null && SuppliersPos != -1)
			SuppliersPos++;
	}
	
	/**
	 * Returns an index into data, or -1 when no supplier matched.
	 */
	public int getSuppliersPos() {
		return this.SuppliersPos;
	}
	
	/**
	 * 資料列ViewHolder
	 */
	private static class ViewHolder {
		public TextView[] tv;
		
		public ViewHolder() {
			tv = new TextView[COLUMN_SIZE];
		}
	}
	
}
