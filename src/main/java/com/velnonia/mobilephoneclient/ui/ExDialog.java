/*
 * Browses the file system in a single list screen, redrawing the list in place on each folder
 * change rather than starting a new activity. The files list and the displayed names are built
 * together, so a row position indexes straight into files.
 */
package com.velnonia.mobilephoneclient.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velnonia.mobilephoneclient.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Plain file picker. It starts in the folder given as the intent data and lists its folders and
 * files; ".." goes up, a folder is entered, and a file is returned as RESULT_OK with the intent
 * data Uri.fromFile(file). The extra "explorer_title" is the window title.
 */
public class ExDialog extends ListActivity {
	/** 当前列出的文件，与列表行一一对应 */
	private List<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("explorer_title");
		if (title != null) {
			setTitle(title);
		}
		Uri uri = getIntent().getData();
		// Without usable intent data, browsing starts at the root.
		File dir = (uri != null && uri.getPath() != null) ? new File(uri.getPath()) : new File("/");
		showDir(dir);
	}

	/**
	 * Lists the folder: its parent first as "..", then folders, then files, each by name.
	 */
	private void showDir(File dir) {
		files.clear();
		List<String> names = new ArrayList<String>();
		// The root has no parent, so no ".." row appears there.
		if (dir.getParentFile() != null) {
			files.add(dir.getParentFile());
			names.add("..");
		}
		// listFiles returns null when the folder cannot be read, leaving only the ".." row.
		File[] list = dir.listFiles();
		if (list != null) {
			Arrays.sort(list, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					// Folders sort before files, and within each group names compare ignoring
					// case; folder "b" and files "c.txt" and "A.txt" come out as "b/", "A.txt",
					// "c.txt".
					if (f1.isDirectory() != f2.isDirectory()) {
						return f1.isDirectory() ? -1 : 1;
					}
					return f1.getName().compareToIgnoreCase(f2.getName());
				}
			});
			Collections.addAll(files, list);
			for (File f : list) {
				names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, R.layout.list_item_browser, R.id.info, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Parent rows are directories too, so ".." is handled by the same branch as any folder.
		File file = files.get(position);
		if (file.isDirectory()) {
			showDir(file);
		} else {
			// 返回选中的文件
			Intent intent = new Intent();
			intent.setData(Uri.fromFile(file));
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
