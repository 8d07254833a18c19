/*
 * Builds an audit list that compares counted stock with a supplier's purchases, and shows each
 * result as a six-column row. gatherData must run before the list is shown. It reads the grouped
 * stock details of one buy and splits each detail into three rows, one per deal kind 1, 2 and 3.
 * It converts their three unit quantities into the product's base unit and subtracts any purchase
 * with the same item and deal kind. getView reads that shared data list, reorders and resizes the
 * columns from the inherited sequences and columns settings, and colors each row by which side has
 * a quantity.
 */
package com.torbeno.android.buy.view;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbeno.android.buy.AuditFragment;
import com.torbeno.android.buy.BuyMainMenuActivity;
import com.torbeno.android.buy.BuyMainMenuFragment;
import com.torbeno.android.buy.CollectFragment;
import com.torbeno.android.buy.R;
import com.torbeno.android.buy.om.BuyDetail;
import com.torbeno.android.buy.om.Products;
import com.torbeno.android.buy.om.Purchases;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class AuditDataAdapter extends BaseDataAdapter<AuditView> {
	
	/**
	 * Matches the six text views of the audit row layout; it sizes ViewHolder's array and is
	 * passed to init.
	 */
	private static final int COLUMN_SIZE = 6;
	
	/**
	 * Set up in the constructor so that it shows exactly the number of decimals read from kind map
	 * 5, key "6".
	 */
	NumberFormat nf2;
	String displayType;
	
	BuyMainMenuFragment mmf;	
	/**
	 * Maps a deal kind number to its label; getView shows the label in column 2.
	 */
	private TreeMap<Integer,String> tmDealKind;
	
	/**
	 * Set by gatherData from params[4]; it selects whose purchases are merged into the counted
	 * rows.
	 */
	int suplID;
	String empty;
    
	public AuditDataAdapter(BuyMainMenuActivity activity, LikDBAdapter dbAdapter) {
		super(activity, dbAdapter);
		nf2 = NumberFormat.getInstance();
		tmDealKind = new TreeMap<Integer,String>();
		init(COLUMN_SIZE);
		// The fragment in main_frameLayout1 must be a BuyMainMenuFragment or this cast throws;
		// getView fills the quantity columns only when it is also a CollectFragment.
		mmf = (BuyMainMenuFragment) activity.getFragmentManager().findFragmentById(R.id.main_frameLayout1);
		empty = mmf.getResources().getText(R.string.Audit_Message1).toString();
		
		String digitText = mmf.getKindMap(5).get("6");
		int digit = 0;
		// A missing or non-numeric setting falls back to zero decimals.
		if (digitText != null) {
			try {
				digit = Integer.parseInt(digitText);
			}catch (NumberFormatException e) {
				digit = 0;
			}
		}
		
		// Equal minimum and maximum fix the decimals, e.g. digit 2 formats 3 as "3.00".
		nf2.setMaximumFractionDigits(digit);
		nf2.setMinimumFractionDigits(digit);
		
		// The resource is read as comma-separated "number=label" pairs; an entry without "=" or
		// with a non-integer number makes the constructor throw.
		String[] DealKinds = activity.getString(R.string.ScanInput_DealKind).split(",");
		for (String d : DealKinds) {
			String[] c = d.split("=");
			tmDealKind.put(Integer.parseInt(c[0]), c[1]);
		}
    }
	
    public View getView(int position, View convertView, ViewGroup parent) {        
        View v = convertView;  
        // Only a newly inflated row gets a ViewHolder; a recycled row already carries one in its
        // tag.
        if (v == null) {
            LayoutInflater li = this.context.getLayoutInflater();
            v = li.inflate(R.layout.audit_row, null);
            ViewHolder views = new ViewHolder();
            views.tv[0] = (TextView) v.findViewById(R.id.Audit_row_textView1);            
            views.tv[1] = (TextView) v.findViewById(R.id.Audit_row_textView2);            
            views.tv[2] = (TextView) v.findViewById(R.id.Audit_row_textView3);            
            views.tv[3] = (TextView) v.findViewById(R.id.Audit_row_textView4);            
            views.tv[4] = (TextView) v.findViewById(R.id.Audit_row_textView5);            
            views.tv[5] = (TextView) v.findViewById(R.id.Audit_row_textView6);
            v.setTag(views);
        }
        
        ViewHolder holder = (ViewHolder) v.getTag();
        
        // Removes the children of the first text view's parent and re-adds them in sequences
        // order, so a column order change also reaches recycled rows; all six views are taken to
        // share that parent.
        ViewGroup vg = (ViewGroup) holder.tv[0].getParent();
		vg.removeAllViews();
		for (int i : this.sequences)
			vg.addView(holder.tv[i]);
        
		for (int i : this.columns.keySet()) {
			int width = this.columns.get(i);
			// A width of 0 keeps the layout's own width for that column.
			if (width == 0) 
				continue;
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.tv[i].getLayoutParams();
			lp.width = width;
		}
		
		// Raw counted quantities of the three units, not ratio-converted; zero means nothing was
		// counted for this row.
		double diffToTal = data.get(position).getQty1() + data.get(position).getQty2() + data.get(position).getQty3();
		
        holder.tv[0].setText(data.get(position).getItemNO());
        holder.tv[1].setText(data.get(position).getItemNM());
        holder.tv[2].setText(this.tmDealKind.get(data.get(position).getDealKind()));
        
        // For any other fragment, columns 3 to 5 are left as they were.
        if (mmf instanceof CollectFragment) {
        	CollectFragment cmmf = (CollectFragment) mmf;
        	
			if (diffToTal == 0) {
				holder.tv[3].setText(context.getResources().getText(R.string.Audit_Message1));
			} else {
				String wComment =
						cmmf.getSummary(data.get(position).getQty1(),
						data.get(position).getQty2(),
						data.get(position).getQty3(),
						data.get(position).getUnit1(),
						data.get(position).getUnit2(),
						data.get(position).getUnit3());
		        holder.tv[3].setText(wComment);
			}
			// Column 4 shows the purchased quantity in the purchase unit, column 5 the difference
			// in the product's base unit.
			String confirmPack = cmmf.getPackUnit(data.get(position).getCompanyID(), data.get(position).getItemID(),data.get(position).getUnit(),data.get(position).getQty());
			String diffPack = cmmf.getPackUnit(data.get(position).getCompanyID(), data.get(position).getItemID(),data.get(position).getUnitDiff(),data.get(position).getDiff());
	        holder.tv[4].setText(confirmPack);
	        holder.tv[5].setText(diffPack);
        }
        
		// Orange means purchased but not counted, greenyellow means both, yellow means counted but
		// not purchased; when neither has a quantity, no background is set here.
		if (data.get(position).getQty() != 0 && diffToTal == 0) {
			v.setBackgroundResource(R.color.orange);
		} else	if (data.get(position).getQty() != 0 && diffToTal != 0) {
			v.setBackgroundResource(R.color.greenyellow);
		} else	if (data.get(position).getQty() == 0 && diffToTal != 0) {
			v.setBackgroundResource(R.color.yellow);
		}
        
        return v;
	}
    
    private static class ViewHolder {
        public TextView[] tv = new TextView[COLUMN_SIZE];        
    }
    
    /**
     * params are read as 0 companyID, 1 userNO, 2 pdaID, 3 buyID, 4 suplID, 5 displayType; the
     * numeric ones must parse. Each call replaces data.
     */
    @Override
    public void gatherData(String... params) {
    	suplID = Integer.parseInt(params[4]);
    	displayType = params[5]; 
    	data = new ArrayList<AuditView>();    	
		// keyed by itemID + dealKind
		TreeMap<String,AuditView> datamap = new TreeMap<String, AuditView>();
    	
		// Query template for the grouped stock details; buy kind 1 is fixed.
		BuyDetail stock = new BuyDetail();
		stock.setCompanyID(Integer.parseInt(params[0]));
		stock.setUserNO(params[1]);
		stock.setPdaID(Integer.parseInt(params[2]));
		stock.setBuyID(Integer.parseInt(params[3]));
		stock.setBuyKind(1);
		
		List<BuyDetail> stockList = stock.queryByBuyStockWithGroup(DBAdapter);
		for (BuyDetail detail:stockList) {
			// Deal kind 1 takes QTY11 to QTY13; the two rows below take QTY21 to QTY23 for kind 2
			// and QTY31 to QTY33 for kind 3.
			AuditView omav = new AuditView();
			omav.setCompanyID(detail.getCompanyID());
			omav.setUserNO(detail.getUserNO());                
			omav.setPdaID(detail.getPdaID());                    
			omav.setBuyID(detail.getBuyID());                    
			omav.setBuySEQ(detail.getBuySEQ());              
			omav.setItemID(detail.getItemID());            
			omav.setUnit1(detail.getUnit1());                    
			omav.setUnit2(detail.getUnit2());                    
			omav.setUnit3(detail.getUnit3());                    
			omav.setQty1(detail.getQTY11());                     
			omav.setQty2(detail.getQTY12());                     
			omav.setQty3(detail.getQTY13());                                        
			omav.setDealKind(1);
			omav.setValidDate(detail.getValidDate());
			
			AuditView omav2 = new AuditView();
			omav2.setCompanyID(detail.getCompanyID());
			omav2.setUserNO(detail.getUserNO());                
			omav2.setPdaID(detail.getPdaID());                    
			omav2.setBuyID(detail.getBuyID());                    
			omav2.setBuySEQ(detail.getBuySEQ());              
			omav2.setItemID(detail.getItemID());            
			omav2.setUnit1(detail.getUnit1());                    
			omav2.setUnit2(detail.getUnit2());                    
			omav2.setUnit3(detail.getUnit3());                    
			omav2.setQty1(detail.getQTY21());                     
			omav2.setQty2(detail.getQTY22());                     
			omav2.setQty3(detail.getQTY23());                                    
			omav2.setDealKind(2);
			omav2.setValidDate(detail.getValidDate());
			
			AuditView omav3 = new AuditView();
			omav3.setCompanyID(detail.getCompanyID());
			omav3.setUserNO(detail.getUserNO());                
			omav3.setPdaID(detail.getPdaID());                    
			omav3.setBuyID(detail.getBuyID());                    
			omav3.setBuySEQ(detail.getBuySEQ());              
			omav3.setItemID(detail.getItemID());            
			omav3.setUnit1(detail.getUnit1());                    
			omav3.setUnit2(detail.getUnit2());                    
			omav3.setUnit3(detail.getUnit3());                    
			omav3.setQty1(detail.getQTY31());                     
			omav3.setQty2(detail.getQTY32());                     
			omav3.setQty3(detail.getQTY33());                                         
			omav3.setDealKind(3);
			omav3.setValidDate(detail.getValidDate());
			
			Products products = new Products();
			products.setCompanyID(omav.getCompanyID());
			products.setItemID(omav.getItemID());
			products.findByKey(DBAdapter);
			
			// A negative rid means the product was not found, and all three rows of this detail
			// are dropped.
			if (products.getRid() >= 0) {

				// Converts the counted units to the base unit; e.g. quantities 2, 1, 0 with ratios
				// 12, 1, 1 give 2*12 + 1*1 + 0*1 = 25.
				double didv1 = 
						  omav.getQty1()  * products.getRatio1()
						+ omav.getQty2()  * products.getRatio2()
						+ omav.getQty3()  * products.getRatio3();
						
				omav.setItemNO(products.getItemNO());
				omav.setItemNM(products.getItemNM());
				omav.setUnitDiff(products.getUnit());
				omav.setDiff(didv1);	
				// Only a nonzero count enters datamap. The key is itemID and deal kind joined as
				// text, e.g. item 12, kind 3 gives "123". A later detail with the same key
				// replaces the earlier row.
				if (didv1 != 0)
					datamap.put(String.valueOf(omav.getItemID())+String.valueOf(omav.getDealKind()), omav);
					
				double didv2 = 
						  omav2.getQty1()  * products.getRatio1()
						+ omav2.getQty2()  * products.getRatio2()
						+ omav2.getQty3()  * products.getRatio3();
				omav2.setItemNO(products.getItemNO());
				omav2.setItemNM(products.getItemNM()); 
				omav2.setUnitDiff(products.getUnit());
				omav2.setDiff(didv2);
				if (didv2 != 0)
					datamap.put(String.valueOf(omav2.getItemID())+String.valueOf(omav2.getDealKind()), omav2);
				
				double didv3 = 
						  omav3.getQty1()  * products.getRatio1()
						+ omav3.getQty2()  * products.getRatio2()
						+ omav3.getQty3()  * products.getRatio3();
				omav3.setItemNO(products.getItemNO());
				omav3.setItemNM(products.getItemNM()); 
				omav3.setUnitDiff(products.getUnit());
				omav3.setDiff(didv3);
				if (didv3 != 0)
					datamap.put(String.valueOf(omav3.getItemID())+String.valueOf(omav3.getDealKind()), omav3);
				
			}
        }
		
		Purchases purchases = new Purchases();
		purchases.setCompanyID(stock.getCompanyID());
		purchases.setSuplID(suplID);
		
		// Each purchase arrives with its own quantity, unit and diff; user, PDA and buy IDs are
		// copied from params.
		List<AuditView> purchasesList = purchases.getPurchasesBySuplID(DBAdapter);
		for (AuditView omav : purchasesList) { 
			omav.setUserNO(params[1]);                
			omav.setPdaID(Integer.parseInt(params[2]));                    
			omav.setBuyID(Integer.parseInt(params[3]));                          
			
			
			// On a match, the counted row takes the purchase quantity and unit, and its diff
			// becomes counted minus purchased, e.g. 25 - 24 = 1.
			if (datamap.get(String.valueOf(omav.getItemID())+String.valueOf(omav.getDealKind())) != null) {
				AuditView eo = datamap.get(String.valueOf(omav.getItemID())+String.valueOf(omav.getDealKind()));
				eo.setQty(omav.getQty()); 
				eo.setUnit(omav.getUnit());
				
				eo.setDiff(eo.getDiff()-omav.getDiff());
				continue;
			}
			
			// A purchase with nothing counted becomes its own row; its diff is nothing counted
			// minus the purchase, as in the merged rows.
			omav.setDiff(-omav.getDiff());
			datamap.put(String.valueOf(omav.getItemID())+String.valueOf(omav.getDealKind()), omav);
		}	
		
		// Rows come out in the key's string order; DISPLAY_TYPE_DIFF keeps only rows with a difference.
		for (AuditView omav: datamap.values()) {
			Log.d(TAG, "omav.getDiff()="+omav.getDiff()+",omav.getQty()="+omav.getQty());
			// Any display type other than DISPLAY_TYPE_ALL keeps only rows with a difference.
			// Because keys compare as text, item 10 kind 3 ("103") comes before item 2 kind 1
			// ("21").
			if (AuditFragment.DISPLAY_TYPE_ALL.equals(displayType) || omav.getDiff() != 0)
				data.add(omav);			
		}
    }
}
