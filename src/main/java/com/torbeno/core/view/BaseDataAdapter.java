/*
 * Base list adapter that serves rows from data and holds column layout state for subclasses.
 * Subclasses fill data in gatherData and draw rows in getView. sequences holds the display order,
 * and columns maps each column index to its width.
 */
package com.torbeno.core.view;

import android.widget.BaseAdapter;

import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.MainMenuActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * 清單資料的基底: data 為各列資料, sequences 為欄位的顯示順序, columns 為各欄位寬度(px, 0 表示沿用版面的寬度)。
 */
public abstract class BaseDataAdapter<T> extends BaseAdapter {
	protected static String TAG = BaseDataAdapter.class.getName();

	protected MainMenuActivity context;
	protected List<T> data = new ArrayList<T>();
	protected LikDBAdapter DBAdapter;
	protected Vector<Integer> sequences = new Vector<Integer>();
	protected TreeMap<Integer, Integer> columns = new TreeMap<Integer, Integer>();

	public BaseDataAdapter(MainMenuActivity context, LikDBAdapter DBAdapter) {
		this.context = context;
		this.DBAdapter = DBAdapter;
	}

	public BaseDataAdapter(MainMenuActivity context, List<T> data) {
		// Uses the static MainMenuActivity.DBAdapter, which must therefore be set before this
		// constructor runs.
		this(context, MainMenuActivity.DBAdapter);
		this.data = data;
	}

	/** 欄位 0..columnSize-1 依序顯示, 寬度沿用版面 */
	protected void init(int columnSize) {
		// Both collections are cleared first, so calling init again replaces the layout instead of
		// adding to it. init(3) gives the order 0,1,2 with every width 0.
		sequences.clear();
		columns.clear();
		for (int i = 0; i < columnSize; i++) {
			sequences.add(i);
			columns.put(i, 0);
		}
	}

	/** 設定欄位寬度, 各列隨之重繪 */
	public void setColumnWidth(int column, int width) {
		columns.put(column, width);
		// Notifying the list makes the visible rows redraw with the new width.
		notifyDataSetChanged();
	}

	public TreeMap<Integer, Integer> getColumns() {
		return columns;
	}

	public Vector<Integer> getSequences() {
		return sequences;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item ID is simply the row position.
		return position;
	}

	/** 依參數重新讀取 data */
	public abstract void gatherData(String... params);
}
