/*
 * Builds the list of scanned receiving lines and draws one eleven-column row per line. gatherData
 * turns five string parameters into a BuyDetail query and copies each result into a
 * QueryScanInputView. getView then binds a row: it looks up the product by company and item ID,
 * and writes the product's number, name and shelf-life days back into that row's data. Column
 * order and widths come from the inherited sequences and columns maps. Quantity text comes from
 * the CollectFragment captured at construction, whose isSHD, needPurchaseMapping and iBuyKind
 * flags decide column placement and background colour.
 */
package com.torbeno.android.buy.view;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbeno.android.buy.BuyMainMenuActivity;
import com.torbeno.android.buy.BuyMainMenuFragment;
import com.torbeno.android.buy.CollectFragment;
import com.torbeno.android.buy.R;
import com.torbeno.android.buy.om.BuyDetail;
import com.torbeno.android.buy.om.Products;
import com.torbeno.core.Constant;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class QueryScanInputDataAdapter extends BaseDataAdapter<QueryScanInputView> {
	/**
	 * Maps buy-kind codes, held as strings, to display labels from the ScanInput_BuyKind resource;
	 * a row whose code has no entry gets null text in column 2.
	 */
	private TreeMap<String,String> tmBuyKind=new  TreeMap<String,String>();
	/**
	 * Number of TextViews per row; it sizes ViewHolder.tv and bounds the activation loops, so the
	 * layout ids, the holder lookups and these loops must change together.
	 */
	private final static int COLUMN_SIZE = 11;
	/**
	 * Set only when the fragment in main_frameLayout1 is a CollectFragment; getView calls it with
	 * no null check, so that fragment must be showing when the adapter is built.
	 */
	private CollectFragment CF;
	/**
	 * The company's date format, used for the valid-date column only; the expiry and manufacture
	 * columns use the fixed format "2".
	 */
	private String dateformat;
	public QueryScanInputDataAdapter(BuyMainMenuActivity context,
			LikDBAdapter DBAdapter) {
		super(context, DBAdapter);
		init(COLUMN_SIZE);
	BuyMainMenuFragment frag = (BuyMainMenuFragment) context.getFragmentManager().findFragmentById(R.id.main_frameLayout1); 	
	if(frag instanceof CollectFragment){
		this.CF=(CollectFragment)frag;
	}
	//tmBuyKind 初始值
	String ScanInput_BuyKind[] = context.getString(R.string.ScanInput_BuyKind).split(",");
	for(String s : ScanInput_BuyKind){
		String tmps[] = s.split("=");
		tmBuyKind.put(tmps[0], tmps[1]);
	}
	dateformat=context.currentCompany.getDateFormat();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View myView=null;
		// The eleven TextViews are looked up once per inflated row and kept in the tag; a recycled
		// convertView reuses its existing holder.
		if (convertView == null) {
			myView = context.getLayoutInflater().inflate(R.layout.sub_scaninput_row, null);
			ViewHolder holder = new ViewHolder();
			holder.tv[0] = (TextView) myView.findViewById(R.id.ScanInput_row_textView1);
			holder.tv[1] = (TextView) myView.findViewById(R.id.ScanInput_row_textView2);
			holder.tv[2] = (TextView) myView.findViewById(R.id.ScanInput_row_textView3);
			holder.tv[3] = (TextView) myView.findViewById(R.id.ScanInput_row_textView4);
			holder.tv[4] = (TextView) myView.findViewById(R.id.ScanInput_row_textView5);
			holder.tv[5] = (TextView) myView.findViewById(R.id.ScanInput_row_textView6);
			holder.tv[6] = (TextView) myView.findViewById(R.id.ScanInput_row_textView7);
			holder.tv[7] = (TextView) myView.findViewById(R.id.ScanInput_row_textView8);
			holder.tv[8] = (TextView) myView.findViewById(R.id.ScanInput_row_textView9);
			holder.tv[9] = (TextView) myView.findViewById(R.id.ScanInput_row_textView10);
			holder.tv[10] = (TextView) myView.findViewById(R.id.ScanInput_row_textView11);
			myView.setTag(holder);
		}else{
			myView = convertView;
		}
		ViewHolder holder = (ViewHolder) myView.getTag();
		
		// The children are rebuilt on every bind because a recycled row may carry an older order;
		// any TextView index missing from sequences stays detached from the row.
		ViewGroup vg =(ViewGroup) holder.tv[0].getParent();
		vg.removeAllViews();
				
		for (int i : sequences) {
			vg.addView(holder.tv[i]);
		}					
		// A width of 0 keeps the layout's own width; for example, an entry 3→120 sets tv[3] to 120
		// pixels.
		for(int i : columns.keySet()){
			int width = columns.get(i);
			if(width==0){
				continue;
			}
			 LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv[i].getLayoutParams();
			 params.width = width;
		}
		//品號
		Products products = new Products();
		// The product is looked up on every bind, not in gatherData.
		products.setCompanyID(data.get(position).getCompanyID());
		products.setItemID(data.get(position).getItemID());		
		products.findByKey(DBAdapter);
		Log.d(TAG,"CompanyID:ItemID"+products.getCompanyID()+":"+products.getItemID());
		// A non-negative rid counts as found. Item number, name and shelf-life days are stored on
		// the row data only here, so rows that have never been displayed still lack them.
		if(products.getRid() >= 0){
			Log.d(TAG,"ItemNO:ItemNM"+products.getItemNO()+":"+products.getItemNM());
			holder.tv[0].setText(products.getItemNO());
			holder.tv[1].setText(products.getItemNM());
			data.get(position).setItemNO(products.getItemNO());
			data.get(position).setItemNM(products.getItemNM());
			data.get(position).setAvaliableDays(products.getAvaliableDays()); //products 中的參考壽命
		}else{
			holder.tv[0].setText("");
			holder.tv[1].setText("");
		}
		//進貨類別
		holder.tv[2].setText(tmBuyKind.get(String.valueOf(data.get(position).getBuyKind())));
		//訂/進量		
		holder.tv[3].setText(CF.getSummary(data.get(position).getQTY11(),//訂/進x
				data.get(position).getQTY12(),//訂/進x
				data.get(position).getQTY13(),//訂/進x
				data.get(position).getUnit1(),//小
				data.get(position).getUnit2(),//中
				data.get(position).getUnit3()//大
				));
		
		//暫收量、入庫量
		if(CF.isSHD == true){
			// When isSHD is true, column 4 shows the QTY3x quantities and column 5 the QTY2x
			// quantities; otherwise the two columns swap. Each summary pairs three quantities with
			// the small, medium and large unit names.
			holder.tv[4].setText(CF.getSummary(
					data.get(position).getQTY31(),//入庫x
					data.get(position).getQTY32(),//入庫x
					data.get(position).getQTY33(),//入庫x
					data.get(position).getUnit1(),//小
					data.get(position).getUnit2(),//中
					data.get(position).getUnit3()//大
					));
			holder.tv[5].setText(CF.getSummary(
					data.get(position).getQTY21(),//暫x
					data.get(position).getQTY22(),//暫x
					data.get(position).getQTY23(),//暫x
					data.get(position).getUnit1(),//小
					data.get(position).getUnit2(),//中
					data.get(position).getUnit3()//大
					));						
		}else{			
			holder.tv[5].setText(CF.getSummary(
					data.get(position).getQTY31(),//入庫x
					data.get(position).getQTY32(),//入庫x
					data.get(position).getQTY33(),//入庫x
					data.get(position).getUnit1(),//小
					data.get(position).getUnit2(),//中
					data.get(position).getUnit3()//大
					));		
			holder.tv[4].setText(CF.getSummary(
					data.get(position).getQTY21(),//暫x
					data.get(position).getQTY22(),//暫x
					data.get(position).getQTY23(),//暫x
					data.get(position).getUnit1(),//小
					data.get(position).getUnit2(),//中
					data.get(position).getUnit3()//大
					));
		}
		
		//有效日期
		if(data.get(position).getValidDate() != null ){
			// A null date gives an empty cell rather than a formatted value.
			holder.tv[6].setText(Constant.getDateFormat(data.get(position).getValidDate(),dateformat));
		}else{
			holder.tv[6].setText("");
		}
		//國際條碼
		holder.tv[7].setText(data.get(position).getBarCode());
		//批號
		holder.tv[8].setText(data.get(position).getLotNO());
		//到期日
		if(data.get(position).getAvlidDT() != null ){
			holder.tv[9].setText(Constant.getDateFormat(data.get(position).getAvlidDT(),"2"));
		}else{
			holder.tv[9].setText("");
		}
		//製造日期
		if(data.get(position).getManufactureDT() != null ){
			holder.tv[10].setText(Constant.getDateFormat(data.get(position).getManufactureDT(),"2"));
		}else{
			holder.tv[10].setText("");
		}
		//若此筆無採購單號，則設此筆為橙色顯示
		if(CF.needPurchaseMapping==true&&CF.iBuyKind==1){
			// Only in this mode is a row coloured orange, and only when all three purchase IDs are
			// null; outside this mode the background is left as the recycled view had it.
			if(data.get(position).getPurchaseID1()==null&&data.get(position).getPurchaseID2()==null&&data.get(position).getPurchaseID3()==null){
				myView.setBackgroundResource(R.color.orange);
			}else{
				myView.setBackgroundResource(R.color.wwhite);
			}
		}
		//設定選擇後的反應
		if(data.get(position).isActivated()){
			// Both branches are needed so that a recycled view never keeps the activated state of
			// the item it showed before.
			for(int i=0;i<COLUMN_SIZE;i++){
				holder.tv[i].setActivated(true);
			}
		}else{
			for(int i=0;i<COLUMN_SIZE;i++){
				holder.tv[i].setActivated(false);
			}
		}
		
		return myView;
	}
	
	/**
	 * Holds the row's TextViews in column-index order, matching the textView1…textView11 ids.
	 */
	private static class ViewHolder{
		public TextView[] tv = new TextView[COLUMN_SIZE];
	}

	@Override
	public void gatherData(String... params) {
		// Expects params in the order company ID, user number, PDA ID, buy ID, buy kind.
		// Non-numeric values at indexes 0, 2, 3 or 4 throw NumberFormatException, and fewer than
		// five params throw ArrayIndexOutOfBoundsException. Each call replaces data with a new
		// list.
		data = new ArrayList<QueryScanInputView>();
		BuyDetail om = new BuyDetail();
		om.setCompanyID(Integer.parseInt(params[0]));
		om.setUserNO(params[1]);
		om.setPdaID(Integer.parseInt(params[2]));
		om.setBuyID(Integer.parseInt(params[3]));
		om.setBuyKind(Integer.parseInt(params[4]));
		List<BuyDetail> ltBD = om.queryByBuyStock(DBAdapter);
		for(BuyDetail o : ltBD){
			Log.d(TAG,"om.getCompanyID()="+o.getCompanyID()+",om.getItemID()="+o.getItemID());
			// Item number, name, shelf-life days and the activated flag are not copied here;
			// getView and selection handling fill them later.
			QueryScanInputView QSI = new QueryScanInputView();
			QSI.setSerialID(o.getSerialID());
			QSI.setCompanyID(o.getCompanyID());
			QSI.setUserNO(o.getUserNO());
			QSI.setPdaID(o.getPdaID());
			QSI.setBuyID(o.getBuyID());
			QSI.setBuySEQ(o.getBuySEQ());
			QSI.setBuyKind(o.getBuyKind());
			QSI.setPayKind(o.getPayKind());
			QSI.setBarCode(o.getBarCode());
			QSI.setItemID(o.getItemID());
			QSI.setUnit1(o.getUnit1());
			QSI.setUnit2(o.getUnit2());
			QSI.setUnit3(o.getUnit3());
			QSI.setQTY11(o.getQTY11());
			QSI.setQTY12(o.getQTY12());
			QSI.setQTY13(o.getQTY13());
			QSI.setQTY21(o.getQTY21());
			QSI.setQTY22(o.getQTY22());
			QSI.setQTY23(o.getQTY23());
			QSI.setQTY31(o.getQTY31());
			QSI.setQTY32(o.getQTY32());
			QSI.setQTY33(o.getQTY33());
			QSI.setUpdateDT(o.getUpdateDT());
			QSI.setValidDate(o.getValidDate());
			QSI.setPurchaseID1(o.getPurchaseID1());
			QSI.setPurchaseSeq1(o.getPurchaseSeq1());
			QSI.setPurchaseID2(o.getPurchaseID2());
			QSI.setPurchaseSeq2(o.getPurchaseSeq2());
			QSI.setPurchaseID3(o.getPurchaseID3());
			QSI.setPurchaseSeq3(o.getPurchaseSeq3());
			QSI.setLotNO(o.getLotNO());
			QSI.setAvlidDT(o.getAvlidDT());
			QSI.setManufactureDT(o.getManufactureDT());
			data.add(QSI);
		}
	}

}
