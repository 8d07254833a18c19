/*
 * Loads product rows for the add-purchase screen and draws each one as a two-column row of item
 * number and item name. gatherData reads a positional string array and picks a query: purchase
 * history within a period, classify and supplier, barcode, or keyword. It copies each Products
 * result into a SubProductsAddView and replaces the inherited data list. getView then binds rows
 * from that list, reordering and sizing the two text views by the inherited sequences and columns
 * settings. The rows getView reads come from gatherData, setData or the list constructor.
 */
package com.torbeno.android.buy.view;

import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbeno.android.buy.BuyMainMenuActivity;
import com.torbeno.android.buy.R;
import com.torbeno.android.buy.om.BuyHistory;
import com.torbeno.android.buy.om.PrdtUnits;
import com.torbeno.android.buy.om.Products;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/** 
 * 「增加進貨資料」作業-查詢商品資料的{@link SubProductsAddDataAdapter}， 
 * 代替原生的ArrayAdapter來綁定資料
 */
public class SubProductsAddDataAdapter extends BaseDataAdapter<SubProductsAddView> {
	protected static final String TAG = SubProductsAddDataAdapter.class.getName();
	
	/*
	 * 欄位數，標題與資料欄位數相同
	 */
	private static final int COLUMN_SIZE = 2;
	
	/**
	 * Starts empty, and getSavedData hands back this same list object, so anything one caller adds
	 * is seen by every later caller.
	 */
	private List<SubProductsAddView> savedData = new ArrayList<SubProductsAddView>();
	
	public SubProductsAddDataAdapter(BuyMainMenuActivity context, LikDBAdapter aLikDBAdapter) {
		super(context, aLikDBAdapter);
		init(COLUMN_SIZE);
	}
	
	/**
	 * Takes ready-made rows instead of querying them; a later gatherData call replaces them.
	 */
	public SubProductsAddDataAdapter(BuyMainMenuActivity context, List<SubProductsAddView> data) {
		super(context, data);
		init(COLUMN_SIZE);
	}
	
	/**
	 * This method only swaps the list and does not itself call notifyDataSetChanged, so the caller
	 * must trigger the refresh.
	 */
	public void setData(List<SubProductsAddView> data) {
		this.data = data;
	}
	
	public List<SubProductsAddView> getSavedData() {
		return savedData;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		// Only a fresh row is inflated and has its two text views looked up; a recycled row reuses
		// the ViewHolder kept in its tag.
		if (v == null) {
			LayoutInflater li = context.getLayoutInflater();
			v = li.inflate(R.layout.sub_productsadd_row, null);
			
			ViewHolder vh = new ViewHolder();
    		vh.tv[0] = (TextView)v.findViewById(R.id.sub_productsadd_row_textView1);
    		vh.tv[1] = (TextView)v.findViewById(R.id.sub_productsadd_row_textView2);
    		v.setTag(vh);
		}
		
		ViewHolder holder = (ViewHolder)v.getTag();
		
		// Both text views are removed from their parent and re-added in the order listed in
		// sequences, so a recycled row follows the configured column order; a column absent from
		// sequences is left out of the row.
		ViewGroup rowCotiner = (ViewGroup)holder.tv[0].getParent();
		rowCotiner.removeAllViews();
		
		for (int column : sequences) {
			rowCotiner.addView(holder.tv[column]);
		}
		
		for (int column : columns.keySet()) {
			int width = columns.get(column);
			// A width of 0 keeps the width the layout already gives that view.
			if (width == 0) {
				continue;
			}
			
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder.tv[column].getLayoutParams();
			lp.width = width;
		}
		
		holder.tv[0].setText(data.get(position).getItemNO());
		holder.tv[1].setText(data.get(position).getItemNM());
		
		// Both views are set on every bind, true or false, so a recycled row never keeps the
		// highlight of the item it showed before.
		if (data.get(position).isActivated()) {
			for (int i = 0; i < COLUMN_SIZE; i++) {
				holder.tv[i].setActivated(true);
			}
		} else {
			for (int i = 0; i < COLUMN_SIZE; i++) {
				holder.tv[i].setActivated(false);
			}
		}
		
		return v;
	}
	
	@Override
	public void gatherData(String... strings) {
		// The field is reset first, so an early return below leaves an empty list rather than the
		// previous results.
		data = new ArrayList<SubProductsAddView>();
		
		Resources r = context.getResources();
		String[] defaultClassify = r.getStringArray(R.array.AddProducts_DefaultClassify);
		String[] searchMethod = r.getStringArray(R.array.AddProducts__search_method);
		
		List<Products> lt = new ArrayList<Products>();
		Products h = new Products();
		// The array is positional. strings[0] is the company ID and strings[2] the mode, "v1" or
		// "v2". strings[3] is the classify choice in v1, strings[4] the supplier ID, keyword or
		// barcode, and strings[5] the search method in v2. Any other mode leaves lt empty, so no
		// rows result.
		h.setCompanyID(Integer.parseInt(strings[0]));
		List<Products> ltProducts;
		if (strings[2].equals("v1")) { //原先商品分類說明
			if (strings[3].equals(defaultClassify[0])) { //依6個月內進貨商品查詢
				// This local list of item IDs hides the data field inside the branch. Without
				// strings[4] it stays empty and is passed as it is to getProductsByItemIDs; a null
				// strings[4] ends the call with no rows.
				List<Integer> data = new ArrayList<Integer>();
				
				if (strings.length > 4) {
					if (strings[4] == null) {
						return;
					}
					
					BuyHistory bh = new BuyHistory();
					bh.setCompanyID(h.getCompanyID());
					bh.setSuplID(Integer.parseInt(strings[4]));
					bh.setMonths(6);
					data = bh.getItemIDWithinMonths(DBAdapter);
					Log.d(TAG, "ltBH size=" + data.size());
				}
				
				ltProducts = h.getProductsByItemIDs(DBAdapter, data);
				lt = ltProducts;
			}
			else if (defaultClassify.length >= 2 && 
					strings[3].equals(defaultClassify[1])) { //依1年內進貨商品查詢
				List<Integer> data = new ArrayList<Integer>();
				
				if (strings.length > 4) {
					if (strings[4] == null) {
						return;
					}
					
					BuyHistory bh = new BuyHistory();
					bh.setCompanyID(h.getCompanyID());
					bh.setSuplID(Integer.parseInt(strings[4]));
					// Same as the 6-month branch with a 12-month window; for example, choosing
					// defaultClassify[1] with strings[4] = "5" looks up the item IDs bought from
					// supplier 5 in the last 12 months.
					bh.setMonths(12);
					data = bh.getItemIDWithinMonths(DBAdapter);
					Log.d(TAG, "ltBH size=" + data.size());
				}
				
				ltProducts = h.getProductsByItemIDs(DBAdapter, data);
				lt = ltProducts;
			}
			else if (defaultClassify.length >= 3 &&
					strings[3].equals(defaultClassify[2])) { //依3年內進貨商品查詢
				List<Integer> data = new ArrayList<Integer>();
				
				if (strings.length > 4) {
					if (strings[4] == null) {
						return;
					}
					
					BuyHistory bh = new BuyHistory();
					bh.setCompanyID(h.getCompanyID());
					bh.setSuplID(Integer.parseInt(strings[4]));
					// A 36-month window; the length checks on defaultClassify keep a shorter
					// resource array from throwing.
					bh.setMonths(36);
					data = bh.getItemIDWithinMonths(DBAdapter);
					Log.d(TAG, "ltBH size=" + data.size());
				}
				
				ltProducts = h.getProductsByItemIDs(DBAdapter, data);
				lt = ltProducts;
			}
			else { //依分類及廠商查詢
				// Any classify text that is none of the defaults becomes a classify filter,
				// narrowed to one supplier only when strings[4] is present.
				h.setClassify(strings[3]);
				if (strings.length > 4 && strings[4] != null) {
					h.setSuplID(Integer.parseInt(strings[4]));
				}
				ltProducts = h.queryProductsByClassifySuppliers(DBAdapter);
				lt = ltProducts;
			}
		}
		else if (strings[2].equals("v2")) { //改變商品分類說明
			// One barcode search can return several units, and each hit is then looked up as a
			// product by its item ID.
			if (strings[5].equals(searchMethod[2])) { //依貨品條碼
				PrdtUnits pU = new PrdtUnits();
				pU.setCompanyID(Integer.parseInt(strings[0]));
				pU.setBarCode(strings[4]);
				List<PrdtUnits> ltPU = pU.getProductsByBarCodeLike(DBAdapter);
				
				// 以貨品代號排序並去除重複商品
				TreeSet<Products> ts = new TreeSet<Products>(new Comparator<Products>() {
					@Override
					public int compare(Products o1, Products o2) {
						return o1.getItemNO().compareTo(o2.getItemNO());
					}
				});
				for (PrdtUnits PU : ltPU) {
					Products products = new Products();
					products.setCompanyID(Integer.parseInt(strings[0]));
					products.setItemID(PU.getItemID());
					products.findByKey(DBAdapter);
					// Only products left with a non-negative rid after findByKey are kept. The
					// TreeSet treats equal item numbers as one entry, so two units of the same
					// item give one row, in item-number order.
					if (products.getRid() >= 0) {
						ts.add(products);
					}
				}
				
				for (Products p : ts) {
					lt.add(p);
				}
			}
			else { //依關鍵字查詢
				// If strings[5] matches neither method, neither field is set and the keyword query
				// runs with only the company ID.
				if (strings[5].equals(searchMethod[0])) { //依貨品代號
					h.setItemNO(strings[4]);
				}
				if (strings[5].equals(searchMethod[1])) { //依貨品名稱
					h.setItemNM(strings[4]);
				}
				ltProducts = h.getProductsByKeyWord(DBAdapter);
				lt = ltProducts;
			}
		}
		
		// Each result is copied field by field into a row object and appended to data in the order
		// the query returned it.
		for (Products omP : lt) {
			SubProductsAddView omSPAV = new SubProductsAddView();
			omSPAV.setSerialID(omP.getSerialID());
			omSPAV.setCompanyID(omP.getCompanyID());
			omSPAV.setItemID(omP.getItemID());
			omSPAV.setItemNO(omP.getItemNO());
			omSPAV.setItemNM(omP.getItemNM());
			omSPAV.setDimension(omP.getDimension());
			omSPAV.setUnit(omP.getUnit());
			omSPAV.setUnit1(omP.getUnit1());
			omSPAV.setUnit2(omP.getUnit2());
			omSPAV.setUnit3(omP.getUnit3());
			omSPAV.setPiece(omP.getPiece());
			omSPAV.setRatio1(omP.getRatio1());
			omSPAV.setRatio2(omP.getRatio2());
			omSPAV.setRatio3(omP.getRatio3());
			omSPAV.setClassify(omP.getClassify());
			omSPAV.setSuplID(omP.getSuplID());
			omSPAV.setNoBuyback(omP.getNoBuyback());
			omSPAV.setNoBuy(omP.getNoBuy());
			omSPAV.setAvaliableDays(omP.getAvaliableDays());
			Log.d(TAG, "omSPV.getItemID()=" + omSPAV.getItemID());
			data.add(omSPAV);
		}
		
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
