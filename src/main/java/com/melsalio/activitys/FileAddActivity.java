/*
 * Lists stored files so the user can check some and add their paths to the shared
 * IConstants.REQUEST_DATA list. initView reads paths from the "files" preferences and, when the
 * static bFromActivity flag is set, from "FDocList". It drops entries whose item size is not
 * positive and sorts the rest by time. selectNum counts checked items and must stay in step with
 * each FileItem's checked state: onClick and onItemClick update both, and the select-all icon
 * follows the count. Pressing OK with a nonzero count copies the checked paths and closes the
 * screen.
 */
package com.melsalio.activitys;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.IConstants;
import com.melsalio.R;
import com.melsalio.data.FileItem;
import com.melsalio.listener.IAdapterList;
import com.melsalio.views.AdapterList;

import java.io.File;
import java.util.Map;
import java.util.Set;

public class FileAddActivity extends BroadcastActivity implements View.OnClickListener, IAdapterList, AdapterView.OnItemClickListener {
	
	private ImageView allSelectBtn;
	private Button addOkBtn;
    private Button addCancleBtn;
    private ListView addListView;
    private SharedPreferences sp = null;
    private SharedPreferences spDocList = null;
    /**
     * Number of checked items, from 0 to the adapter count. The select-all toggle compares it with
     * getCount() to pick its direction.
     */
    private int selectNum = 0;
    private Toast toast = null;
	private AdapterList adapterList; 
    /**
     * Static, so it keeps its value across instances. While it is false the FDocList entries are
     * not shown.
     */
    public static boolean bFromActivity = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_add);
		initView();
	}
	
	private void initView() {
		allSelectBtn = (ImageView) this.findViewById(R.id.file_all_select);
		addOkBtn = (Button) this.findViewById(R.id.file_add_ok);
		addCancleBtn = (Button) this.findViewById(R.id.file_add_cancle);
		
		allSelectBtn.setOnClickListener(this);
		addOkBtn.setOnClickListener(this);
		addCancleBtn.setOnClickListener(this);
		
		addListView = (ListView) this.findViewById(R.id.file_add_list);
		sp = getSharedPreferences("files", MODE_PRIVATE);
		spDocList = getSharedPreferences("FDocList", MODE_PRIVATE);
		adapterList = new AdapterList(this, 1);
		addListView.setAdapter(adapterList);
		addListView.setOnItemClickListener(this);

		SharedPreferences.Editor esp;
		// Both sources are read only when one has something to show. If both are empty, or only
		// FDocList has entries and bFromActivity is false, the list stays empty.
		if (!sp.getAll().isEmpty() || (!spDocList.getAll().isEmpty() && bFromActivity)) {
			AdapterList adapter = (AdapterList) addListView.getAdapter();
			if (!sp.getAll().isEmpty()) {
				esp = sp.edit();
				Map<String, ?> filemap = sp.getAll();
				Set<String> keyset = filemap.keySet();
				for (String path : keyset) {
					// Each preference key is a file path and its value is the string passed first
					// to FileItem. Size and time are read from the file on disk.
					FileItem item = new FileItem(sp.getString(path,""), path, new File(path).length(), new File(path).lastModified(), false);
					if (item.getSize() > 0) {
						adapter.addItem(item);
					}else {
						// An entry whose item size is not positive is removed from the preferences
						// so it is not offered again. File.length() returns 0 for a path that no
						// longer exists.
						esp.remove(path);
						esp.commit();
					}
				}
			}
			if (!spDocList.getAll().isEmpty() && bFromActivity) {
				Map<String, ?> filemap = spDocList.getAll();
				Set<String> keyset = filemap.keySet();
				esp = spDocList.edit();
				for (String path : keyset) {
					FileItem item = new FileItem(spDocList.getString(path,""), path, new File(path).length(), new File(path).lastModified(), false);
					if (item.getSize() > 0) {
						adapter.addItem(item);
					}else {
						esp.remove(path);
						esp.commit();
					}
				}
			}
			// Sorting and refresh run once, after both sources are merged, so sortByTime orders
			// them together.
			if (!adapter.isEmpty()) {
				adapter.sortByTime();
				adapter.notifyDataSetChanged();
			}
		}
	}
	

	@Override
	protected void onDestroy() {
		if (toast != null)
			toast.cancel();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		AdapterList adapter = (AdapterList) addListView.getAdapter();
		switch (v.getId()) {
		case R.id.file_add_cancle:
			finish();
			break;
		case R.id.file_add_ok:
			if (selectNum == 0) {
				showToastMsg(toast, this, getApplicationContext().getResources().getString(R.string.on_file_selector), 0);
			}else {
				for (int i = 0; i < adapter.getCount(); i++) {
					FileItem item = (FileItem) adapter.getItem(i);
					// Paths already in REQUEST_DATA are skipped, so pressing OK again or picking a
					// path added elsewhere adds no duplicate.
					if (item.ismChecked() && !IConstants.REQUEST_DATA.contains(item.getPathName())) {
						IConstants.REQUEST_DATA.add(item.getPathName());
					}
				}
				finish();
			}
			break;
		case R.id.file_all_select:
			Log.e("log", "all select" +"selectNum:"+selectNum);
			// If every item is checked, this unchecks all and sets the count to 0. Otherwise it
			// checks all and sets the count to getCount(). With an empty list both numbers are 0,
			// so it takes the uncheck branch.
			if (adapter.getCount() == selectNum) {
				allSelectBtn.setImageResource(R.drawable.checkbox_unselect_selector);
				for (int i = 0; i < adapter.getCount(); i++) {
					FileItem item = (FileItem) adapter.getItem(i);
					item.setmChecked(false);
				}
				selectNum = 0;
				adapter.notifyDataSetChanged();
			}else {
				allSelectBtn.setImageResource(R.drawable.checkbox_select_selector);
				for (int i = 0; i < adapter.getCount(); i++) {
					FileItem item = (FileItem) adapter.getItem(i);
					item.setmChecked(true);
				}
				selectNum = adapter.getCount();
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.ID_FILE_CHEACK:
			Log.e("log", "checkbox item");
			try {
				// The checkbox view carries its FileItem as a tag, set in onItemChanged. The catch
				// stops a missing tag or view from ending the screen.
				FileItem fileItem = (FileItem) v.findViewById(R.id.ID_FILE_CHEACK).getTag();
				ImageView imageView = (ImageView) v.findViewById(R.id.ID_FILE_CHEACK);
				if (fileItem.ismChecked()) {
					selectNum--;
					fileItem.setmChecked(false);
					// Once any item is unchecked, not all are checked, so the select-all icon is
					// cleared.
					allSelectBtn.setImageResource(R.drawable.checkbox_unselect_selector);
					imageView.setImageResource(R.drawable.checkbox_unselect_selector);
				} else {
					selectNum++;
					fileItem.setmChecked(true);
					imageView.setImageResource(R.drawable.checkbox_select_selector);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent) {
		FileItem fileItem = (FileItem) adapterList.getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(this).inflate(R.layout.file_add_item, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.ID_IMG_TITLE);
		TextView sizeView = (TextView) convertView.findViewById(R.id.ID_IMG_SIZE);
		ImageView cheackImg = (ImageView) convertView.findViewById(R.id.ID_FILE_CHEACK);
		// The tag is set only for rows of file_add_list, and the checkbox click case depends on
		// it.
		if (parent.getId() == R.id.file_add_list) {
			cheackImg.setTag(fileItem);
		}
		ImageView ficon = (ImageView) convertView.findViewById(R.id.file_icon);
		// Picks the icon from the number returned by getFileTypeNum. Any number outside 0 to 6
		// gets the generic icon.
		switch (getFileTypeNum(fileItem.getPathName())) {
		case 0:
			ficon.setBackgroundResource(R.drawable.dwg_icon);
			break;
		case 1:
			ficon.setBackgroundResource(R.drawable.icon_list_dxf);
			break;
		case 2:
			ficon.setBackgroundResource(R.drawable.icon_list_img);
			break;
		case 3:
			ficon.setBackgroundResource(R.drawable.icon_list_doc);
			break;
		case 4:
			ficon.setBackgroundResource(R.drawable.icon_list_xls);
			break;
		case 5:
			ficon.setBackgroundResource(R.drawable.icon_list_ppt);
			break;
		case 6:
			ficon.setBackgroundResource(R.drawable.icon_list_pdf);
			break;
		default:
			ficon.setBackgroundResource(R.drawable.icon_list_null);
			break;
		}
		long size = fileItem.getSize();
		String metric = "kb";
		// Integer division truncates. 5,000,000 bytes is above 1,048,576, so 5000000 / 1048576 = 4
		// and the row shows "4Mb". 500 bytes shows "0kb". Exactly 1,048,576 bytes shows "1024kb"
		// because the tests are strict.
		if (size > 1073741824L) {
			size = size / (1073741824L);
			metric = "Gb";
		} else if (size > 1048576L) {
			size = size / (1048576L);
			metric = "Mb";
		} else {
			size = size / (1024);
		}
		sizeView.setText(size + metric);
		textView.setText(fileItem.getFileName());
		if (fileItem.ismChecked()) {
			cheackImg.setImageResource(R.drawable.checkbox_select_selector);
		} else {
			cheackImg.setImageResource(R.drawable.checkbox_unselect_selector);
		}
		return convertView;
	}

	/**
	 * A row tap flips its item just as the checkbox does and keeps the select-all icon in step.
	 * With 3 items and 2 checked, checking the third makes selectNum 3, equal to the count, so the
	 * icon turns on.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ImageView img = (ImageView) view.findViewById(R.id.ID_FILE_CHEACK);
		FileItem fileItem = (FileItem) adapterList.getItem(position);
		if (fileItem.ismChecked()) {
			// Checked before the decrement, because the select-all icon is on only when every item
			// was checked.
			if (selectNum == adapterList.getCount()) {
				allSelectBtn.setImageResource(R.drawable.checkbox_unselect_selector);
			}
			selectNum--;
			fileItem.setmChecked(false);
			img.setImageResource(R.drawable.checkbox_unselect_selector);
		}else
		{
			selectNum++;
			if (selectNum == adapterList.getCount()) {
				allSelectBtn.setImageResource(R.drawable.checkbox_select_selector);
			}
			fileItem.setmChecked(true);
			img.setImageResource(R.drawable.checkbox_select_selector);
		}
	}
	
}
