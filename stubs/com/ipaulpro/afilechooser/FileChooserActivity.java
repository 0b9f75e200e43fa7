// Stand-in for aFileChooser's FileChooserActivity, which no registry serves: a small file picker
// built in code (no resources).
package com.ipaulpro.afilechooser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 从外部存储根目录开始浏览：点文件夹进入，Back 返回上一级（在起始目录则取消），
 * 点文件则以 RESULT_OK 和 Uri.fromFile(file) 返回。
 */
public class FileChooserActivity extends Activity {

	private File startDir;
	private File currentDir;
	private final List<File> files = new ArrayList<File>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				File file = files.get(position);
				if (file.isDirectory()) {
					showDir(file);
				} else {
					setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
					finish();
				}
			}
		});
		setContentView(listView);

		// No listener for storage removal is registered, so the list stays as it is if external
		// storage goes away while the picker is open; aFileChooser instead finishes with
		// RESULT_CANCELED.
		startDir = Environment.getExternalStorageDirectory();
		showDir(startDir);
	}

	@Override
	public void onBackPressed() {
		if (currentDir.equals(startDir) || currentDir.getParentFile() == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			showDir(currentDir.getParentFile());
		}
	}

	/**
	 * 列出目录：文件夹在前（名字后加 /），再是文件，各按名字排序；隐藏文件不列
	 */
	private void showDir(File dir) {
		currentDir = dir;
		setTitle(dir.getPath());
		files.clear();
		File[] list = dir.listFiles();
		if (list != null) {
			Arrays.sort(list, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					if (a.isDirectory() != b.isDirectory()) {
						return a.isDirectory() ? -1 : 1;
					}
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			for (File f : list) {
				if (!f.getName().startsWith(".")) {
					files.add(f);
				}
			}
		}
		adapter.clear();
		for (File f : files) {
			adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
		}
	}
}
