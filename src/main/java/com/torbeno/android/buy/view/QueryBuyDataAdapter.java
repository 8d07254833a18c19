/*
 * Lists the buy records of one company, user and device whose upload flag is "N", each as a
 * three-column row: supplier name, supplier number and update time. gatherData copies the matching
 * BuyStock records into QueryBuyView objects in the shared data list. getView looks up the
 * supplier on every bind and writes its name and number back onto the row object. It also sets
 * every column's activated state from the row's flag.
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
import com.torbeno.android.buy.om.BuyStock;
import com.torbeno.android.buy.om.Suppliers;
import com.torbeno.core.Constant;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.util.ArrayList;
import java.util.List;

public class QueryBuyDataAdapter extends BaseDataAdapter<QueryBuyView> {
	
	private static final int COLUMN_SIZE = 3;
	/**
	 * The current company's date format; getView uses it to format the update time in column 2.
	 */
	private String dateFormat;
    
	public QueryBuyDataAdapter(BuyMainMenuActivity activity, LikDBAdapter dbAdapter) {
		super(activity, dbAdapter);
		dateFormat = activity.currentCompany.getDateFormat();
		this.init(COLUMN_SIZE);
    }
	
    public View getView(int position, View convertView, ViewGroup parent) {        
        View v = convertView;  
        if (v == null) {
            LayoutInflater li = this.context.getLayoutInflater();
            v = li.inflate(R.layout.buy_row, null);
            ViewHolder views = new ViewHolder();
            views.tv[0] = (TextView) v.findViewById(R.id.Buy_row_textView1);
			views.tv[1] = (TextView) v.findViewById(R.id.Buy_row_textView2);
			views.tv[2] = (TextView) v.findViewById(R.id.Buy_row_textView3);
            v.setTag(views);
        }
        
        ViewHolder holder = (ViewHolder) v.getTag();
        // Re-adds the columns in sequences order so that a recycled row follows the current column
        // order.
        ViewGroup vg = (ViewGroup) holder.tv[0].getParent();
		vg.removeAllViews();
		for (int i : this.sequences) {
			vg.addView(holder.tv[i]);			
		}        
        
		for (int i : this.columns.keySet()) {
			int width = this.columns.get(i);
			// A width of 0 keeps the layout's own width for that column.
			if (width == 0) 
				continue;
			LinearLayout.LayoutParams mlp = (LinearLayout.LayoutParams) holder.tv[i].getLayoutParams();	
			mlp.width = width;
		}
        
		// The supplier is read from the database on each bind, not once in gatherData.
		Suppliers suppliers = new Suppliers();
		suppliers.setCompanyID(data.get(position).getCompanyID());
		suppliers.setSuplID(data.get(position).getSuplID());
		suppliers.findByKey(DBAdapter);
		Log.d(TAG, "CompanyID:SuplID"+suppliers.getCompanyID()+":"+suppliers.getSuplID());
		
		// A negative rid means no supplier was found: both text columns are blanked and the stored
		// name and number stay unchanged.
		if (suppliers.getRid() >= 0) {
			Log.d(TAG, "SuplNM:SuplNO"+suppliers.getSuplNM()+":"+suppliers.getSuplNO());
			holder.tv[0].setText(suppliers.getSuplNM());
			holder.tv[1].setText(suppliers.getSuplNO());
			
			data.get(position).setSuplNM(suppliers.getSuplNM());
			data.get(position).setSuplNO(suppliers.getSuplNO());
		} else {
			holder.tv[0].setText(""); //仕入先名.
			holder.tv[1].setText(""); //仕入先NO.
		}

        holder.tv[2].setText(Constant.getDateFormat(data.get(position).getUpdateDT(), dateFormat));


        // Both branches are needed, because a recycled row's text views may still carry the
        // previous row's activated state.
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
    
    private static class ViewHolder {
        public TextView[] tv = new TextView[COLUMN_SIZE];        
    }
    
    @Override
    public void gatherData(String... params) {
    	// params are read as 0 companyID, 1 userNO, 2 pdaID; each call replaces data.
    	this.data = new ArrayList<QueryBuyView>();    	
		
		BuyStock buystock = new BuyStock();
		buystock.setCompanyID(Integer.parseInt(params[0]));
		buystock.setUserNO(params[1]);
		buystock.setPdaID(Integer.parseInt(params[2]));
		buystock.setUploadFlag("N"); //未上传.
		
	    List<BuyStock> omstocks = buystock.getBuyStockList(this.DBAdapter); 
        for (BuyStock stock:omstocks) {
        	QueryBuyView omav = new QueryBuyView();
        	omav.setSerialID(stock.getSerialID());
        	omav.setCompanyID(stock.getCompanyID());
        	omav.setUserNO(stock.getUserNO());
        	omav.setPdaID(stock.getPdaID());
        	omav.setViewOrder(stock.getViewOrder());
        	omav.setBuyID(stock.getBuyID());
        	omav.setSuplID(stock.getSuplID());
        	omav.setUpdateDT(stock.getUpdateDT());
        	this.data.add(omav);
        }
    }
}
