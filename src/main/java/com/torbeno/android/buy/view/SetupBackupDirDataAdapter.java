/*
 * Shows backup directory names in a single-column list. The list-taking constructor supplies the
 * entries directly. gatherData adds no rows, so this adapter fills no data of its own from the
 * database.
 */
package com.torbeno.android.buy.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbeno.android.buy.BuyMainMenuActivity;
import com.torbeno.android.buy.R;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.util.List;

public class SetupBackupDirDataAdapter extends BaseDataAdapter<SetupBackupDirDataView> {
	/**
	 * One TextView per row, which sizes ViewHolder.tv.
	 */
	private final static int COLUMN_SIZE = 1;
	public SetupBackupDirDataAdapter(BuyMainMenuActivity context,
			LikDBAdapter DBAdapter) {
		super(context, DBAdapter);
	}
	
	public SetupBackupDirDataAdapter(BuyMainMenuActivity context,
			List<SetupBackupDirDataView> list){
		super(context , list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View myView = convertView;
		if (convertView == null) {
			myView = context.getLayoutInflater().inflate(R.layout.setup_backupdir_row, null);
			ViewHolder holder = new ViewHolder();
			holder.tv[0] = (TextView) myView.findViewById(R.id.setup_backupdir_row_TextView1);
			myView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) myView.getTag();
		// Each row shows only the entry's name.
		holder.tv[0].setText(data.get(position).getName());
		return myView;
	}
	private static class ViewHolder{
		public TextView[] tv = new TextView[COLUMN_SIZE];
	}

	@Override
	public void gatherData(String... params) {
		
	}

}
