/*
 * Lets the user browse the device's folders and pick one as the backup directory. Browsing starts
 * at the saved directory or, when none is saved, the activity's default. A tap on a row redraws
 * the list for that row's folder, and a long press asks for confirmation. Confirming saves the
 * path in the activity's private preferences, sets the activity's backup flag and notifies any
 * thread waiting on the activity.
 */
package com.torbeno.android.buy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbeno.android.buy.view.SetupBackupDirDataAdapter;
import com.torbeno.android.buy.view.SetupBackupDirDataView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * setup backup dir: browse folders (tap enters one), long press chooses one after confirming
 * 
 */
public class SetupBackupDirFragment extends BuyMainMenuFragment {

	/**
	 * Preference key under which the chosen absolute path is stored.
	 */
	final static String BACKUP_DIR_KEY = "SetupBackupDirFragment.BackupDirKey";

	TextView tvCurrentDir;
	ListView listView;

	/**
	 * Create a new instance of SetupBackupDirFragment, initialized to show the text at
	 * 'index'.
	 */
	public static BuyMainMenuFragment newInstance(int index) {

		Log.v(TAG, "in SetupBackupDirFragment newInstance(" + index + ")");

		SetupBackupDirFragment f = new SetupBackupDirFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		// Kept in the arguments Bundle so the index survives the fragment being recreated.
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		return setupBackupDir(inflater, container, savedInstanceState);
	}

	private View setupBackupDir(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_setup_backupdir, container, false);
		tvCurrentDir = (TextView) view.findViewById(R.id.main_setup_backupdir_textView2);
		listView = (ListView) view.findViewById(R.id.main_setup_backupdir_listView1);

		// 從目前設定的備份目錄開始
		String backupDir = myActivity.getPreferences(Context.MODE_PRIVATE).getString(BACKUP_DIR_KEY, null);
		if (backupDir == null)
			backupDir = myActivity.getBackupDir();
		showDir(new File(backupDir));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The "up one level" row carries the parent folder, so tapping it moves upward
				// like any other row.
				showDir(((SetupBackupDirDataView) parent.getItemAtPosition(position)).getFile());
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// Works on every row, including the up row, which then offers the parent folder
				// itself.
				getAlertDialogForChooseDir(
						((SetupBackupDirDataView) parent.getItemAtPosition(position)).getFile()).show();
				// Returning true marks the long press as handled, so no item click follows it.
				return true;
			}
		});

		return view;
	}

	/**
	 * 顯示目錄 dir 與其子目錄; 第一列是上一層(有上一層時)。
	 */
	private void showDir(File dir) {
		tvCurrentDir.setText(dir.getAbsolutePath());
		List<SetupBackupDirDataView> list = new ArrayList<SetupBackupDirDataView>();
		// For an absolute path only the root has no parent, so only there is the up row left out.
		if (dir.getParentFile() != null)
			list.add(new SetupBackupDirDataView(getString(R.string.backupdir_up_one_level),
					dir.getParentFile()));
		// listFiles gives null when the path is not a readable directory, which leaves only the up
		// row.
		File[] files = dir.listFiles();
		if (files != null) {
			// Sorted by path name before non-directories are dropped, so folders appear in the
			// platform's path order.
			Arrays.sort(files);
			for (File f : files) {
				if (f.isDirectory())
					list.add(new SetupBackupDirDataView(f.getName(), f));
			}
		}
		listView.setAdapter(new SetupBackupDirDataAdapter(myActivity, list));
	}

	/**
	 * Yes stores dir as the backup dir and asks the backup thread for a backup there.
	 */
	private AlertDialog getAlertDialogForChooseDir(final File dir) {
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(getString(R.string.backupdir_Message1));
		builder.setMessage(getString(R.string.backupdir_Message2) + "\n" + dir.getAbsolutePath());
		builder.setPositiveButton(getResources().getString(R.string.Button1),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = myActivity
								.getPreferences(Context.MODE_PRIVATE).edit();
						editor.putString(BACKUP_DIR_KEY, dir.getAbsolutePath());
						// commit writes before it returns, so the path is saved before the backup
						// is requested.
						editor.commit();
						Log.d(TAG, "backupDir=" + dir.getAbsolutePath());
						showDir(dir);
						// notify must be called while holding the activity's monitor or it throws
						// IllegalMonitorStateException; setting the flag inside the same block
						// lets a waiter that rechecks it under the lock see the new value.
						synchronized (myActivity) {
							myActivity.setNeedBackup(true);
							myActivity.notify();
						}
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.Button2),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		return builder.create();
	}

}
