/*
 * Supplies the product classifications offered when adding a product, one text row each.
 * gatherData first adds the default classifications from a string-array resource. It then appends
 * every classification already used by products of the company in params[0]. Defaults always come
 * first, and a value found in both sources appears twice because nothing removes duplicates.
 */
package com.torbeno.android.buy.view;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbeno.android.buy.BuyMainMenuActivity;
import com.torbeno.android.buy.R;
import com.torbeno.android.buy.om.Products;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.util.ArrayList;
import java.util.List;

public class SubProductsAddCalssifyDataAdapter extends BaseDataAdapter<SubProductsAddCalssifyView> {
	/**
	 * Log tag taken from this class's canonical name.
	 */
	protected static final String TAG = SubProductsAddCalssifyDataAdapter.class.getCanonicalName();
	private final static int COLUMN_SIZE = 1;

	public SubProductsAddCalssifyDataAdapter(BuyMainMenuActivity context,
			LikDBAdapter DBAdapter) {
		super(context, DBAdapter);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View myView= convertView;
		if (convertView == null) {
			myView = context.getLayoutInflater().inflate(R.layout.sub_productsadd_querykind, null);
			ViewHolder holder = new ViewHolder();
			holder.tv[0] = (TextView) myView.findViewById(R.id.sub_productsadd_querykind_textView1);
			myView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) myView.getTag();
		// Each row shows only the classification text.
		holder.tv[0].setText(data.get(position).getClassify());
		
		return myView;
	}
	
	private static class ViewHolder{
		public TextView[] tv = new TextView[COLUMN_SIZE];
	}

	@Override
	public void gatherData(String... params) {		
		//* ***取得要顯示的資料集***		
		data = new ArrayList<SubProductsAddCalssifyView>();
		//存放預設的分類項目
		String[] defaultClassify;
		// The order of the resource array becomes the order of the first rows.
		defaultClassify = context.getResources().getStringArray(R.array.AddProducts_DefaultClassify);
		for(int i =0;i<defaultClassify.length;i++){
			SubProductsAddCalssifyView spacv = new SubProductsAddCalssifyView();
			spacv.setClassify(defaultClassify[i]);
			data.add(spacv);
		}
		//取得品號商品已使用過的分類資料
		Products P = new Products();
		// params[0] must be the company ID as an integer string; a missing or non-numeric value
		// throws before any database rows are added, leaving only the defaults in data.
		P.setCompanyID(Integer.parseInt(params[0]));
		List<String> ltP = P.queryClassifyByCompanyID(DBAdapter);
		Log.d(TAG,"ltP size="+ltP.size());
		for(String s : ltP){
			SubProductsAddCalssifyView spacv = new SubProductsAddCalssifyView();
			spacv.setClassify(s);
			data.add(spacv);
		}
		
	}

}
