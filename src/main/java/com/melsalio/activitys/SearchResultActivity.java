/*
 * Runs a file-name search under the folder last shown by ActivityFileExplorer and lists the
 * matches. doSearchQuery takes the term from the intent, shows it, and calls searchSingleFile.
 * That method sets the static searchFileOn flag, starts a ProgressRunable thread to spin the
 * progress ring, and passes the lower-cased term to FileActivityHepler. The thread polls
 * searchFileOn; once it reads false, the UI thread moves FileActivityHepler.fileList into _files
 * and refreshes the adapter. Tapping a result opens it in the drawing or picture screen, or hands
 * it to another app by MIME type.
 */
package com.melsalio.activitys;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.R;
import com.melsalio.data.FileItem;
import com.melsalio.utils.FileActivityHepler;
import com.melsalio.utils.FileUtil;
import com.melsalio.views.FileAdapter;
import com.melsalio.views.TasksCompletedView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SearchResultActivity extends ListActivity implements View.OnClickListener{
	
	/**
	 * Intent extra keys under which openFile passes the chosen path to the picture and drawing
	 * screens.
	 */
	public static final String PIC_FILE = "com.melsalio.SQ.PIC_FILE";
	public static final String DWG_FILE = "com.melsalio.SQ.DWG_FILE";
	
	private List<FileItem> _files = new ArrayList<FileItem>();
	private BaseAdapter adapter = null;
	
	/**
	 * Static copy of ActivityFileExplorer._currentPath, taken in onCreate; it is the root folder
	 * of each search.
	 */
	private static String _currentPath = null;
	public static boolean searchFileOn = false;
	public static String  searchFileName = null;
	private Toast toast = null;
	private TextView tvquery;
	private TextView _filePath ;
	private ImageButton btnsearch;
	private TasksCompletedView mTasksView = null;
	/**
	 * Ring position from 0 to 99. Only the ProgressRunable thread advances it, and
	 * searchSingleFile resets it.
	 */
	private int itempProgress = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _currentPath = ActivityFileExplorer._currentPath;
        setContentView(R.layout.searchresult);
        adapter = new FileAdapter(this,_files);
        setListAdapter(adapter);
        tvquery = (TextView) findViewById(R.id.tvquery);
        _filePath = (TextView) findViewById(R.id.current_path_view);
        btnsearch = (ImageButton) findViewById(R.id.back_home);   
        mTasksView = (TasksCompletedView) findViewById(R.id.tasks_view_file);
        mTasksView.setVisibility(View.GONE); 
        btnsearch.setOnClickListener(this);
        
        doSearchQuery();
    }
	
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.back_home:
			finish();
			return;
		default:
			break;
		}
		// Any other click opens the search box.
		onSearchRequested();
	}
	
	public void doSearchQuery() {
		Intent intent = getIntent();
		String query = intent.getStringExtra("query");
		tvquery.setText(getText(R.string.string_search)+query);
		_filePath.setText(getText(R.string.string_search)+query);
		searchSingleFile(query);
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			intent.getBundleExtra(SearchManager.APP_DATA);
		}
	}

	/**
	 * Returns true to report the request as handled once the search box is opened.
	 */
	@Override
	public boolean onSearchRequested() {
		startSearch("onNewIntent", false, null, false);// 启动搜索框
		return true;
	}

	@Override
	public void onNewIntent(Intent intent) {
		// 可以得到传递过来的词
		String query = intent.getStringExtra(SearchManager.QUERY);
		// SearchManager.QUERY is the key "query", the same extra doSearchQuery reads, so after
		// setIntent the new term is searched. An intent without a term is ignored.
		if (query != null) {
			super.onNewIntent(intent);
			setIntent(intent);
			doSearchQuery();
		}
	}
	
	/**
	 * Reuses the single toast field, so a new message replaces the text of the shown toast instead
	 * of stacking another.
	 */
	public void showToastMsg(Toast mToast,Context mContext,String text,int duration) {
		if (toast != null) {
			toast.setText(text);
		}else {
			toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		}
		toast.show();
	}
	
	/**
	 * Returns 1 when the path exists and 0 when it does not or the check throws. A missing file
	 * also shows a message.
	 */
	public int checkFileExists(String spath) {
		try{
			File f = new File(spath);
			if (!f.exists()) {
				showToastMsg(toast, this,getApplicationContext().getResources().getText(R.string.id_downfile_fillnull)+spath, 0);
				return 0;
			}else {
				return 1;
			}
		}catch(Exception e){}
		return 0;
	}
	
	/**
	 * Keeps history as key and value pairs in browshistory.txt on external storage. The file is
	 * parsed into a LinkedHashMap, and the key is removed and put back so it moves to the end of
	 * the insertion order. The whole map is then written over the file. Returns 0 in every case;
	 * read and write errors are only printed.
	 */
	private int saveSPStringValueHis(String strKey,String strVal)
	{
		try {
			LinkedHashMap<String, String> browhis = new LinkedHashMap<String, String>();
			if (browhis.isEmpty()) {
				File file = new File(Environment.getExternalStorageDirectory().getPath()+"/MiniCAD/font/", "browshistory.txt");
				if (file.exists()) {
					FileInputStream fileinputStream = new FileInputStream(file);
					byte[] bytes = new byte[(int) file.length()];
					int length = fileinputStream.read(bytes);
					fileinputStream.close();
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					if (length != -1) {
						byteArrayOutputStream.write(bytes, 0, length);
					}
					String spmess = byteArrayOutputStream.toString();
					byteArrayOutputStream.close();
					browhis = BroadcastActivity.transStringToMapHis(spmess);
					if (browhis.containsKey(strKey)) {
						browhis.remove(strKey);
					}
				}
			}
			browhis.put(strKey, strVal);
			String spmess = BroadcastActivity.transMapToStringBrowsHis(browhis);
			String filepath = Environment.getExternalStorageDirectory().getPath()+"/MiniCAD/font/" + "browshistory.txt";
			OutputStream fileOutputStream = new BufferedOutputStream(new FileOutputStream(filepath,false));
			fileOutputStream.write(spmess.getBytes());
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	private void openFile(String path,String filename){
		if(checkFileExists(path)==0){
			ActivityFileList.isClearFileMsgSp=1;
			showToastMsg(toast, this,getApplicationContext().getResources().getString(R.string.id_downfile_fillnull)+path, 0);
		}else{
			// Drawings open in ActivityDrawDwg and images in ActivityPicture, each recorded in the
			// history first. Any other file goes to an ACTION_VIEW intent whose type comes from
			// FileUtil.getMIMEType.
			if(BroadcastActivity.checkFileType(path)){
				saveSPStringValueHis(path, filename);
				// Set before the drawing screen starts, marking this open as coming from inside
				// the app.
				BroadcastActivity.bOpenDwgFromSelf = true;
				Intent intent_dwg = new Intent(this,ActivityDrawDwg.class);
				intent_dwg.putExtra(DWG_FILE, path);
				startActivity(intent_dwg);
			}
			else if(BroadcastActivity.isImage(path)){
				saveSPStringValueHis(path, filename);
				Intent intent = new Intent(this,ActivityPicture.class);
				intent.putExtra(PIC_FILE, path);
		        startActivity(intent);
			}
			else {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				File f = new File(path);
				String type = FileUtil.getMIMEType(f.getName()); 
				intent.setDataAndType(Uri.fromFile(f), type); 
				// When no app handles the type, a failure message is shown in place of the crash
				// the unhandled exception would cause.
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					showToastMsg(toast, this, getString(R.string.file_open_fail), 0);
				}
			}
		}
	}
	@Override
    protected void onListItemClick (ListView l, View v, int position, long id) {
		// position indexes _files, the list the adapter was built on.
		FileItem f = _files.get(position);
		openFile(f.getPathName(), f.getFileName());
	}
	
	class ProgressRunable implements Runnable{

		public void run() {
			// The counter goes from 0 to 99 in 60 ms steps, so one ring cycle takes about 6
			// seconds. It runs at least once: the search may end before this thread starts. One
			// reading of the flag decides both the copy and the end of the loop.
			boolean on;
			do {
				mTasksView.setProgress(itempProgress++);
				try{ 
				  Thread.sleep(60);
				 }catch (Exception e) {
					e.printStackTrace();
				  }
				if (itempProgress >= 100) itempProgress = 0;
				on = searchFileOn;
				if (false==on) {
					// The list and its adapter are changed on the UI thread, as Android list
					// adapters require.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.tasks_view_file).setVisibility(View.GONE);
							if (FileActivityHepler.fileList != null) {
								_files.clear();
								_files.addAll(FileActivityHepler.fileList);
								// The shared result list is emptied after copying, so the same
								// results are not copied again.
								FileActivityHepler.fileList.clear();
								adapter.notifyDataSetChanged();
							}
						}
					});
				}
			} while (true==on);
		 }
	  }

	public void searchSingleFile(String fileName){
		searchFileOn = true;
		itempProgress = 0;
		// The ring is shown and the thread started before the search is called.
		mTasksView.setVisibility(View.VISIBLE);
		new Thread(new ProgressRunable()).start();
		searchFileName = fileName ;
		// The helper lower-cases only the file names, so the term goes in lower-cased.
		searchFileName = searchFileName.toLowerCase();
		File sdcard = new File(_currentPath);
		FileActivityHepler.getSearchSingleFilesSe(this, sdcard, searchFileName); 
	}		
}
