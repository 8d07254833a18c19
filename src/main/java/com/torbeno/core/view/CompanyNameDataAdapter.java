/*
 * Lists the companies an account may use. gatherData reads the account's AccountCompany rows into
 * a new data list in SerialID order. getView shows each company name in a reused or newly inflated
 * row.
 */
package com.torbeno.core.view;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbeno.android.buy.R;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.MainMenuActivity;

import java.util.ArrayList;

/**
 * 帳號可使用的公司清單(資料表 AccountCompany)。
 */
public class CompanyNameDataAdapter extends BaseDataAdapter<CompanyNameView> {

	public CompanyNameDataAdapter(MainMenuActivity context, LikDBAdapter DBAdapter) {
		super(context, DBAdapter);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused as-is, and only its text is replaced.
		if (v == null)
			v = context.getLayoutInflater().inflate(R.layout.login_company_name, parent, false);
		((TextView) v.findViewById(R.id.login_company_name_textView1)).setText(data.get(position).getCompanyNM());
		return v;
	}

	/**
	 * @param params params[0] 帳號
	 */
	@Override
	public void gatherData(String... params) {
		// The list is replaced rather than added to, so repeated calls do not duplicate rows.
		// params[0] must hold the account number.
		data = new ArrayList<CompanyNameView>();
		Cursor c = DBAdapter.getdb().rawQuery(
				"SELECT CompanyID, CompanyNM, DateFormat FROM AccountCompany WHERE AccountNo = ? ORDER BY SerialID",
				new String[] { params[0] });
		while (c.moveToNext())
			data.add(new CompanyNameView(c.getInt(0), c.getString(1), c.getString(2)));
		c.close();
		DBAdapter.closedb();
	}
}
