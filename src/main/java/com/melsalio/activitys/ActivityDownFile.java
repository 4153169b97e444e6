/*
 * Downloads files by a code through a bound download service, shows their progress in a list, and
 * offers to open each finished file. One mode instead fetches a "daily drawing" code from a web
 * service, on start or when the phone is shaken. Intent flags read at creation pick the mode and
 * decide whether the code field can be edited, what it shows and whether the download button
 * starts disabled. Progress, completion and file-name updates arrive as broadcasts and are matched
 * to list rows by code. The daily code's name, size, fetch date and downloaded path are kept in
 * the "pushcheck" preferences, so a second visit on the same day can reuse them.
 */
package com.melsalio.activitys;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.R;
import com.melsalio.data.EverydayDrawEntity;
import com.melsalio.data.FileDownload;
import com.melsalio.listener.IAdapterList;
import com.melsalio.services.ServiceOdaCad;
import com.melsalio.utils.DataParser;
import com.melsalio.utils.SharedPreferencesUtil;
import com.melsalio.views.AdapterList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;

public class ActivityDownFile extends BroadcastActivity implements View.OnClickListener, IAdapterList, ServiceConnection, SensorEventListener {
	private EditText codeEdit=null;
	private ImageButton  backBtn=null;
	private Button button=null;
	private CheckBox checkBox=null;
	private TextView textView=null;
	private TextView title=null;
	private TextView hiti=null;
	
	/**
	 * When non-null this code is downloaded instead of the text typed into the field.
	 */
	private String code=null; //获取每日一绘的code
	/**
	 * The code last passed to the service by downloadFile, taken from either code or the edit
	 * field.
	 */
	private String fileCode = null; //下载的code
	private String name=null;
	private String size=null;
	
	private ServiceOdaCad mService = null;
	private SharedPreferencesUtil util=null;
	private Toast toast=null;

	/**
	 * Dates are formatted to the day only, so two formatted strings being equal means the same
	 * calendar day.
	 */
	private SimpleDateFormat   format   =   new   SimpleDateFormat( "yyyy-MM-dd"); 
	/**
	 * Today's date, computed once in onCreate and used for every same-day check against stored
	 * preference dates.
	 */
	private String sysTimeS=null;
	/**
	 * Mode flags copied from the launching intent in initView; they are not exclusive, and the
	 * later blocks in initView overwrite the title and code set by earlier ones.
	 */
	private boolean state=false;
	private boolean notify=false;
	private boolean scan=false;
	private boolean tiqu=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_down);
		long time=System.currentTimeMillis();    
		Date StartDate  =  new  Date(time);
		sysTimeS=format.format(StartDate);
		initView();
	}

	private boolean  checkEveryDayDownload(){
		SharedPreferencesUtil spUtil=null;
		spUtil=new SharedPreferencesUtil("pushcheck", this);
		if (sysTimeS.compareTo(spUtil.getNCheckdate())==0){
			return false;
		}else if (sysTimeS.compareTo(spUtil.getNdate())==0){
			return false;
		}else{
			return true;
		}
	}
	
	private void initView(){
		backBtn= (ImageButton) findViewById(R.id.ID_BACK_BTN);
		codeEdit=(EditText)findViewById(R.id.ID_EDIT_CODE);
		checkBox=(CheckBox)findViewById(R.id.ID_CHECKBOX);
		hiti=(TextView)findViewById(R.id.tv_hint);
		title=(TextView)findViewById(R.id.ID_FILEDOWN_TITLE_TEXT);
		button=(Button)findViewById(R.id.ID_BTN_DOWN);
		findViewById(R.id.ID_CHECK).setVisibility(View.GONE);
		// Holds the daily code, name, size, check date, download date, path and push setting
		// shared by all the modes below.
		util=new SharedPreferencesUtil("pushcheck", this);

		backBtn.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.ID_LIST_DOWN);
		AdapterList adapter = new AdapterList(this, 1);
		listView.setAdapter(adapter);
		//取消通知
		NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);  
		notificationManager.cancel(1);  
		// Binding is asynchronous: mService stays null until onServiceConnected, and broadcasts
		// received before then are dropped by onRcvBroadcastMsg.
		bindService(new Intent(this, ServiceOdaCad.class), this, BIND_AUTO_CREATE);
		
		Intent intent = getIntent();
		state = intent.getBooleanExtra("com.melsalio.CODESTATE", false);
		notify=intent.getBooleanExtra("com.melsalio.CODENOTIFY", false);
		scan = intent.getBooleanExtra("com.melsalio.CODESCAN", false);
		tiqu=intent.getBooleanExtra("com.melsalio.CODETIQU", false);
		// Extraction mode only changes the hint here; in onDownloadEnd it also makes every
		// finished download offer to open its file.
		if (tiqu){
			codeEdit.setHint(R.string.down_file_hiti);
		}
		
		//此处判断是否加载每日一绘的界面
		if (state==true){
			//首次初始化数据
			initData();
			findViewById(R.id.shake_tip).setVisibility(View.VISIBLE);
			title.setText(R.string.every_day_draw);
			//说明今日获取过code
			if (sysTimeS.compareTo(util.getNCheckdate())==0){
				// A code was already fetched today, so the field is locked and the stored code,
				// name and size are shown instead of fetching again.
				codeEdit.setEnabled(false);
				codeEdit.setFocusable(false);
				codeEdit.setFocusableInTouchMode(false);
				findViewById(R.id.ID_CHECK).setVisibility(View.VISIBLE);
				hiti.setVisibility(View.GONE);
				code=util.getNcode();
				name=util.getNname();
				size=util.getNsize();
				// The code is written into the launching intent so onDownloadEnd can compare a
				// finished download's code with it and offer to open that file.
				Intent myIntent = getIntent();
				myIntent.putExtra("com.melsalio.EVERYDAY_CODE", code);
				// A stored date without a stored code triggers a fresh fetch, with the button
				// disabled until edTask's onPostExecute enables it.
				if(code==null){
					//重新获取下code
					codeEdit.setHint(R.string.id_downfile_reading);
					button.setBackgroundResource(R.drawable.btn_down_close);
					button.setEnabled(false);
					//启动异步查询 重新获取code
					edTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}else{
					codeEdit.setHint(name+":"+size);
				}
			}else{
				//启动异步查询 重新获取code
				codeEdit.setEnabled(false);
				codeEdit.setFocusable(false);
				codeEdit.setFocusableInTouchMode(false);
				findViewById(R.id.ID_CHECK).setVisibility(View.VISIBLE);
				hiti.setVisibility(View.GONE);
				codeEdit.setHint(R.string.id_downfile_reading);
				button.setBackgroundResource(R.drawable.btn_down_close);
				button.setEnabled(false);
				edTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		//此处判断是否是推送消息过来的
		if (notify==true){
			title.setText(R.string.every_day_draw);
			codeEdit.setEnabled(false);
			codeEdit.setFocusable(false);
			codeEdit.setFocusableInTouchMode(false);
			findViewById(R.id.ID_CHECK).setVisibility(View.VISIBLE);
			hiti.setVisibility(View.GONE);
			// Push mode takes code, name and size from the intent extras; a null code leaves the
			// button disabled and starts no fetch.
			code=intent.getStringExtra("com.melsalio.EVERYDAY_CODE");
			name=intent.getStringExtra("com.melsalio.EVERYDAY_NAME");
			size=intent.getStringExtra("com.melsalio.EVERYDAY_SIZE");
			if(code==null){
				codeEdit.setHint(R.string.id_downfile_reading);
				button.setBackgroundResource(R.drawable.btn_down_close);
				button.setEnabled(false);
			}else{
				codeEdit.setHint(name+":"+size);
			}
			
		}
		//此处判断是否是扫一扫或者下载文件 页面
		if (scan==true){
			title.setText(R.string.menu_scan_down);
			codeEdit.setEnabled(false);
			codeEdit.setFocusable(false);
			codeEdit.setFocusableInTouchMode(false);
			hiti.setText(getResources().getString(R.string.erwei_hint));
			hiti.setVisibility(View.GONE);
			// Scan mode shows the scanned code as the hint; downloadFile then sends that code
			// rather than the empty field text.
			code=intent.getStringExtra("com.melsalio.EVERYDAY_CODE");
			codeEdit.setHint(code);
		}
		
		// The checkbox starts from the saved push setting.
		if (util.getisPush() ==true ){
			checkBox.setChecked(true);
		}else {
			checkBox.setChecked(false);
		}
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){   
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// The new state comes from the stored setting, not from isChecked: a stored true
				// becomes false and the reverse, the box is set to match, and a toast reports the
				// change.
				if (util.getisPush()==true){
					showToastMsg(toast,ActivityDownFile.this,getApplicationContext().getResources().getString(R.string.id_downfile_dclose)+" ", Toast.LENGTH_SHORT);
					checkBox.setChecked(false);
					util.setIsPush(false);
				}else{
					showToastMsg(toast,ActivityDownFile.this,getApplicationContext().getResources().getString(R.string.id_downfile_dopen)+" ", Toast.LENGTH_SHORT);
					checkBox.setChecked(true);
					util.setIsPush(true);
				} 
			}
		});
	}

	/**
	 * Chooses the code to send, asks the service to start the download, and adds the returned
	 * record as a new row. For example, with code null and "ab12" typed, fileCode is "ab12".
	 */
	private void downloadFile(){
		EditText editCode = (EditText) findViewById(R.id.ID_EDIT_CODE);
		//没有每日一绘的code时使用输入框中的内容
		if(code==null){
			fileCode = editCode.getText().toString();
		}else{
			fileCode=code;
		}
		// An empty code shows a prompt, except in daily mode, where nothing happens.
		if (0 == fileCode.length()) {
			if (state!=true){
				messageBox(getString(R.string.app_name), getString(R.string.down_file_hiti), getString(R.string.ok));
			}
		}else{
			// Calls the bound service directly, so it needs onServiceConnected to have run first;
			// a null result adds no row.
			FileDownload fileDownload = mService.startDownload(fileCode);
			if (null != fileDownload) {
				ListView listView = (ListView) findViewById(R.id.ID_LIST_DOWN);
				AdapterList adapter = (AdapterList) listView.getAdapter();
				adapter.addItem(fileDownload);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void onDownloadPFileName(Intent intent){
		FileDownload fileDownload=intent.getParcelableExtra("com.melsalio.SQ.DOWNLOAD_INFO");
		// Shows the name and a kilobyte size rounded up by one: 2048 bytes gives 2048/1024+1 = 3,
		// shown as "3K", and 0 bytes gives "1K".
		codeEdit.setHint(fileDownload.getFileName() + " : " + ((fileDownload.getSize() / 1024) + 1) + "K");
	}

	private void onDownloadPrgrss(Intent intent){
		// 收到进度广播
		FileDownload fileDownload = intent.getParcelableExtra("com.melsalio.SQ.DOWNLOAD_INFO");
		ListView listView = (ListView) findViewById(R.id.ID_LIST_DOWN);
		AdapterList adapter = (AdapterList) listView.getAdapter();

		// Only the first row whose code matches is updated from the broadcast record. The list is
		// redrawn even when no row matches.
		String FILE_CODE = fileDownload.getCode();
		int ITEM_COUNT = adapter.getCount();
		for (int index = 0; index < ITEM_COUNT; index++) {
			FileDownload fileItem = (FileDownload) adapter.getItem(index);
			if (FILE_CODE.equals(fileItem.getCode())) {
				fileItem.clone(fileDownload);
				break;
			}
		}

		adapter.notifyDataSetChanged();
	}

	private void onDownloadEnd(Intent intent){
		// 下载完成广播
		final FileDownload fileDownload = intent.getParcelableExtra("com.melsalio.SQ.DOWNLOAD_INFO");
		ListView listView = (ListView) findViewById(R.id.ID_LIST_DOWN);
		AdapterList adapter = (AdapterList) listView.getAdapter();

		String FILE_CODE = fileDownload.getCode();
		StringBuilder buffer=new StringBuilder();
		//用于录入每日一绘的时候,自动打开该文件
		Intent myIntent = getIntent();
		// The code stored in the launching intent, which may have been set at launch or by a daily
		// fetch; it decides below whether the finished file is offered for opening.
		String EVERYDAY_CODE=myIntent.getStringExtra("com.melsalio.EVERYDAY_CODE");
		int ITEM_COUNT = adapter.getCount();
		for (int index = 0; index < ITEM_COUNT; index++) {
			FileDownload fileItem = (FileDownload) adapter.getItem(index);
			if (FILE_CODE.equals(fileItem.getCode())) {
				fileItem.clone(fileDownload);
				// The finished row is removed whatever the final status, so the list only holds
				// downloads that have not ended.
				adapter.removeItem(index);
				break;
			}
		}

		adapter.notifyDataSetChanged();
		// 根据下载状态确定提示消息
		switch (fileDownload.getStatu()) {
		case FileDownload.STATU_CODE_ERROR:
			// 提取码错误
			messageBox(getString(R.string.app_name), getString(R.string.code_error), getString(R.string.ok));
			break;
		case FileDownload.STATU_DOWNLOAD_FAIL:
			// 下载失败
			messageBox(getString(R.string.app_name), getString(R.string.download_fail), getString(R.string.ok));
			break;
		case FileDownload.STATU_DOWNLOAD_OK:
			// 下载完成
			buffer.append(getString(R.string.download_ok)).append("\n")
			.append(getString(R.string.file_name)).append(": ").append(fileDownload.getFileName()).append("\n")
			.append(getString(R.string.file_path)).append(": ").append(fileDownload.getFilePath());
			//这里是每日一绘的日期
			if (state == true){
				util.setNdate(sysTimeS);
				util.setNpath(fileDownload.getFilePath());
			}
			// Outside extraction mode, the open dialog appears only when the finished code matches
			// the intent's code; other finished downloads get just a toast.
			if (tiqu == false ){
				//录入每日一绘的界面
				if (FILE_CODE.equals(EVERYDAY_CODE)){
					DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String path = fileDownload.getFilePath();
							
							//如果是每日一绘进行判断
							if (state == true ){
								codeEdit.setHint(getString(R.string.every_day_draw)+getString(R.string.id_filetran_setdown));}
							else{
								codeEdit.setHint(getString(R.string.down_file_hiti));
							}
							//无论成功与失败都清空code 否则不好再次下载
							code=null;
							// A result of 0 means the file is missing; the user gets a toast and
							// the activity stays open so another code can be tried.
							int fileExist = checkFileExists(path);
							// 如果文件不存在弹出气泡
							if (0 == fileExist) {
								ActivityFileList.isClearFileMsgSp = 1;
								showToastMsg(toast,ActivityDownFile.this,getApplicationContext().getResources().getString(R.string.id_downfile_fillnull)+path, Toast.LENGTH_SHORT);
							} else {
								// Opening order: the drawing viewer for a supported drawing type,
								// then the picture viewer for images, otherwise the system
								// handler. Every branch records the file in history first, except
								// the system-handler case, and then finishes the activity.
								if (checkFileType(path) == true) {	
									saveSPStringValueHis(path, fileDownload.getFileName());
									openActivityDrawDwg("com.melsalio.SQ.DWG_FILE", path, "com.melsalio.listcode",util.getVersion());
								} else if (isImage(path) == true) {
									saveSPStringValueHis(path, fileDownload.getFileName());
									Intent intent = new Intent(ActivityDownFile.this, ActivityPicture.class);
									intent.putExtra("com.melsalio.SQ.PIC_FILE", path);
									startActivity(intent);
								} else {
									openFileUseSystem(path);
								}
								finish();
							}	
						}
					};
					messageBox(getString(R.string.app_name), buffer.toString(),
							R.drawable.ic_launcher, getString(R.string.ok), null, null, onClick, null);
				}else{
					showToastMsg(toast,this,fileDownload.getFileName()+getApplicationContext().getResources().getString(R.string.download_ok)+" ", Toast.LENGTH_SHORT);
				}
				
			}else{
				// Extraction mode toasts every finished download and always offers to open it,
				// whichever code it has.
				showToastMsg(toast,this,fileDownload.getFileName()+getApplicationContext().getResources().getString(R.string.download_ok)+" ", Toast.LENGTH_SHORT);
			DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//如果是每日一绘进行判断
					if (state == true ){
						codeEdit.setHint(getString(R.string.every_day_draw)+getString(R.string.id_filetran_setdown));}
					else{
						codeEdit.setHint(getString(R.string.down_file_hiti));
					}
					//无论状态如何 都清空code 以便再次下载
					code=null;
					// Same missing-file and opening rules as the dialog above, using the finished
					// record's path.
					int fileExist = checkFileExists(fileDownload.getFilePath());
					// 如果文件不存在弹出气泡
					if (0 == fileExist) {
						ActivityFileList.isClearFileMsgSp = 1;
						showToastMsg(toast,ActivityDownFile.this,getApplicationContext().getResources().getString(R.string.id_downfile_fillnull)+fileDownload.getFilePath(), Toast.LENGTH_SHORT);
					} else {
						String path = fileDownload.getFilePath();
						if (checkFileType(path) == true) {	
							saveSPStringValueHis(fileDownload.getFilePath(), fileDownload.getFileName());
							openActivityDrawDwg("com.melsalio.SQ.DWG_FILE", path, "com.melsalio.listcode",util.getVersion());
						} else if (isImage(path) == true) {
							saveSPStringValueHis(fileDownload.getFilePath(), fileDownload.getFileName());
							Intent intent = new Intent(ActivityDownFile.this, ActivityPicture.class);
							intent.putExtra("com.melsalio.SQ.PIC_FILE", path);
							startActivity(intent);
						} else {
							openFileUseSystem(path);
						}
						finish();
					}
				}};
				messageBox(getString(R.string.app_name), buffer.toString(), R.drawable.ic_launcher,
						getString(R.string.ok), null, null, onClick, null);
		}
			break;
		default:
			break;
		}
	}
	/**
	 * The tag is the row's code, set on its buttons in onItemChanged. Only the first matching row
	 * is checked, and it is paused only if it is not paused already. Its status is set locally
	 * before the service call so the redraw swaps in the start button at once.
	 */
	private void pauseDownload(Object tag) {
		// 暂停下载
		if (null != tag && tag instanceof String) {
			String code = (String) tag;
			ListView listView = (ListView) findViewById(R.id.ID_LIST_DOWN);
			AdapterList adapter = (AdapterList) listView.getAdapter();
			int ITEM_SIZE = adapter.getCount();

			for (int index = 0; index < ITEM_SIZE; index++) {
				FileDownload downloadInfo = (FileDownload) adapter.getItem(index);
				if (code.equals(downloadInfo.getCode())) {
					// 状态4为已暂停
					if (FileDownload.STATU_DOWNLOAD_PAUSE != downloadInfo.getStatu()) {
						downloadInfo.setStatu(FileDownload.STATU_DOWNLOAD_PAUSE);
						mService.pauseDownload(code);
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		}

	}
	/**
	 * Works like pauseDownload, but only a paused row is changed, and it moves to the waiting
	 * status rather than straight to downloading.
	 */
	private void resumeDownload(Object tag) {
		// 恢复下载
		if (null != tag && tag instanceof String) {
			String code = (String) tag;
			ListView listView = (ListView) findViewById(R.id.ID_LIST_DOWN);
			AdapterList adapter = (AdapterList) listView.getAdapter();
			int ITEM_SIZE = adapter.getCount();

			for (int index = 0; index < ITEM_SIZE; index++) {
				FileDownload downloadInfo = (FileDownload) adapter.getItem(index);
				if (code.equals(downloadInfo.getCode())) {
					// 由暂停(4)转为等待(5)
					if (FileDownload.STATU_DOWNLOAD_PAUSE == downloadInfo.getStatu()) {
						downloadInfo.setStatu(FileDownload.STATU_WAIT);
						mService.resumeDownload(code);
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		}
	}
	
	@Override
	protected void onDestroy(){
		// Releases the toast and the shake sounds; soundPool is only created in daily mode, hence
		// the null check.
		if (toast!=null){
			toast.cancel();
		}
		if (soundPool!=null){
			soundPool.release();
		}
		
		super.onDestroy();
		unbindService(this);
	}

	@Override
	protected void onRcvBroadcastMsg(Context context, Intent intent) {
		super.onRcvBroadcastMsg(context, intent);

		// Type 1004 updates progress, 1005 handles completion and 1010 shows the file name and
		// size. Broadcasts that arrive before the service is bound are dropped.
		if (null != mService) {
			int message_type = intent.getIntExtra("com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE", 0);
			switch (message_type) {
			case 1004:
				onDownloadPrgrss(intent);
				break;
			case 1005:
				onDownloadEnd(intent);
				break;
			case 1010:
				onDownloadPFileName(intent);
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ID_BACK_BTN:
			finish();
			break;
		case R.id.ID_BTN_DOWN:
			// Both conditions must hold: today's daily download was recorded and checkFileExists
			// returns 1 for its stored path. In daily mode the stored file is then offered for
			// reopening. In every other case a normal download starts.
			if ((sysTimeS.compareTo(util.getNdate())==0)&&(checkFileExists(util.getNpath())==1)){
				if (state ==true){
					StringBuilder buffer=new StringBuilder();
					buffer.append(getString(R.string.download_ok)).append("\n")
					.append(getString(R.string.file_name)).append(": ").append(util.getNname()).append("\n")
					.append(getString(R.string.file_path)).append(": ").append(util.getNpath());
					try{
						DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Reads the path and name from preferences rather than from a list
								// row, because the finished row was already removed in
								// onDownloadEnd.
								String path = util.getNpath();
								if (checkFileType(path) == true) {	
									saveSPStringValueHis(path, util.getNname());
									openActivityDrawDwg("com.melsalio.SQ.DWG_FILE", path, "com.melsalio.listcode", util.getVersion());
								} else if (isImage(path) == true) {
									saveSPStringValueHis(path, util.getNname());
									Intent intent = new Intent(ActivityDownFile.this, ActivityPicture.class);
									intent.putExtra("com.melsalio.SQ.PIC_FILE", path);
									startActivity(intent);
								} else {
									openFileUseSystem(path);
								}
								finish();
							}										
						};
						messageBox(getString(R.string.app_name), buffer.toString(), R.drawable.ic_launcher,
								getString(R.string.ok), null, null, onClick, null);
					}catch(Exception e){

					}
				}else{
					downloadFile();
				}
			}else{
				downloadFile();
			}
			break;
		case R.id.ID_BTN_PAUSE:
			pauseDownload(v.getTag());
			break;
		case R.id.ID_BTN_START:
			resumeDownload(v.getTag());
			break;
		default:
			break;
		}
	}
	
	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent) {
		// A recycled row view is reused, so every widget below is set explicitly to avoid showing
		// another download's state.
		if (null == convertView) {
			LayoutInflater inflater = LayoutInflater.from(this);
			convertView = inflater.inflate(R.layout.file_down_item, parent, false);
		}

		ListView listView = (ListView) findViewById(R.id.ID_LIST_DOWN);
		FileDownload fileDownload = (FileDownload) ((AdapterList) listView.getAdapter()).getItem(position);
		// 根据文件下载状态处理界面
		if (FileDownload.STATU_DOWNLOAD_PAUSE == fileDownload.getStatu()) {
			Button button = (Button) convertView.findViewById(R.id.ID_BTN_PAUSE);
			button.setVisibility(View.INVISIBLE);
			button.setTag(fileDownload.getCode());
			button.setOnClickListener(this);

			button = (Button) convertView.findViewById(R.id.ID_BTN_START);
			button.setVisibility(View.VISIBLE);
			button.setTag(fileDownload.getCode());
			button.setOnClickListener(this);
		} else {
			Button button = (Button) convertView.findViewById(R.id.ID_BTN_START);
			button.setVisibility(View.INVISIBLE);
			button.setTag(fileDownload.getCode());
			button.setOnClickListener(this);

			button = (Button) convertView.findViewById(R.id.ID_BTN_PAUSE);
			button.setVisibility(View.VISIBLE);
			button.setTag(fileDownload.getCode());
			button.setOnClickListener(this);
		}

		TextView textView;
		int file_len = (int) fileDownload.getSize();
		// A size of 0 means unknown, and then the progress bar and size text are cleared, as the row
		// may be recycled from another download.
		if (0 == file_len) {
			((ProgressBar) convertView.findViewById(R.id.ID_PRGRSSBAR)).setProgress(0);
			((TextView) convertView.findViewById(R.id.ID_TXT_SIZE)).setText("");
		} else {
			ProgressBar prgrssBar = (ProgressBar) convertView.findViewById(R.id.ID_PRGRSSBAR);
			// The bar's maximum is the total size and its progress the downloaded byte count, so
			// the bar fills in proportion to bytes received.
			prgrssBar.setMax(file_len);
			prgrssBar.setProgress((int) fileDownload.getDownloadSize());
			textView = (TextView) convertView.findViewById(R.id.ID_TXT_SIZE);
			//如果大于1G
			if (file_len > (1024 * 1024 * 1024)) {
				file_len = file_len / (1024 * 1024 * 1024);
				textView.setText(file_len + "GB");
			//如果在1G与1M之间
			} else if (file_len > (1024 * 1024)) {
				file_len = file_len / (1024 * 1024);
				textView.setText(file_len + "MB");
			}else{
				file_len = file_len / 1024;
				textView.setText(file_len + "KB");
			}
		}

		// A null or empty name clears the text, so a recycled row keeps no stale name.
		if (null != fileDownload.getFileName() && 0 < fileDownload.getFileName().length()) {
			textView = (TextView) convertView.findViewById(R.id.ID_TXT_FILE);
			textView.setText(fileDownload.getFileName());
		} else {
			((TextView) convertView.findViewById(R.id.ID_TXT_FILE)).setText("");
		}

		return convertView;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// Once bound, the download button gets its listener, and the downloads the service already
		// holds are loaded into the list, so rows survive leaving and reopening this screen.
		ServiceOdaCad.MyBinder binder = (ServiceOdaCad.MyBinder) service;
		this.mService = binder.getService();
		findViewById(R.id.ID_BTN_DOWN).setOnClickListener(this);
		List<FileDownload> fileList = mService.getDownloadList();
		ListView listView = (ListView) findViewById(R.id.ID_LIST_DOWN);
		AdapterList adapter = (AdapterList) listView.getAdapter();
		for (FileDownload fileDownload : fileList) {
			adapter.addItem(fileDownload);
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		
	}

	/**
	 * Performs a blocking GET with 30-second connect and read timeouts and parses the XML body
	 * into the requested type. A status other than 200 shuts the client down and throws; the
	 * callers catch the exception and return null. It must run off the main thread, as the async
	 * tasks below do.
	 */
	private <Type> Type getInstanceFromHttpXml(Class<Type> type, String url) throws Exception{
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		HttpClientParams.setRedirecting(params, true);
		// 禁用HTTP1.1的expect-continue机制
		params.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE,false);
		// 请求
		HttpGet httpRequest = new HttpGet(url+"?tid=1");
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		HttpResponse httpResponse = httpClient.execute(httpRequest);

		int nStatusCode=httpResponse.getStatusLine().getStatusCode();
		if (HttpURLConnection.HTTP_OK != nStatusCode) {
			httpClient.getConnectionManager().shutdown();
			throw new Exception("http statu error: "+nStatusCode);
		}

		InputStream httpStream = httpResponse.getEntity().getContent();
		// DataParser maps the XML stream onto the given class; the stream is closed and the client
		// shut down before the object is returned.
		Type object=DataParser.parseXml(httpStream, type);
		httpStream.close();
		httpClient.getConnectionManager().shutdown();

		return object;
	}
	
	/**
	 * 用于判断用户是否晃动
	 */
	private static final int SPEED_SHRESHOLD = 45;
	/**
	 * Sensor events closer together than this many milliseconds are ignored.
	 */
	private static final int UPTATE_INTERVAL_TIME = 50;
	private SensorManager sensorManager=null;
	private Vibrator vibrator=null;
	private Sensor sensor;
	/**
	 * This starts at 0, so the first event's interval is the current epoch time and its speed is
	 * near zero, which stops the first reading from counting as a shake.
	 */
	private long lastUpdateTime;
	private float lastX;
	private float lastY;
	private float lastZ;

	// 摇动手机之后待播放的声音文件
	private SoundPool soundPool;
	// 延迟处理
	private Handler tHandler=new Handler();
	/**
	 * Set while a shake fetch runs and for 500 ms after it ends, so repeated shakes start no new
	 * request.
	 */
	private boolean isRequest=false;

	
	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}

	/**
	 * Called only in daily mode, so the sensor manager and sound pool exist only then; onPause and
	 * onResume check state before using them.
	 */
	public void initData() {
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		soundPool = new SoundPool(10,AudioManager.STREAM_SYSTEM, 5);
		// The two clips are played later by the IDs 1 and 2, in the order they are loaded here.
		soundPool.load(this, R.raw.shake_sound_male, 1);
		soundPool.load(this, R.raw.shake_match, 2);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		if (timeInterval < UPTATE_INTERVAL_TIME) {
			return;
		}

		lastUpdateTime = currentUpdateTime;

		// 传感器信息改变时执行该方法
		float[] values = event.values;
		float x = values[0];
		float y = values[1];
		float z = values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;

		lastX = x;
		lastY = y;
		lastZ = z;

		// Speed is the change in the three readings divided by elapsed milliseconds, times 100. A
		// change of 25 over 50 ms gives 25/50*100 = 50, which reaches the threshold of 45 and
		// counts as a shake.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 100;
		// 达到速度阀值，发出提示
		if (speed >= SPEED_SHRESHOLD && !isRequest) {
			soundPool.play(1, 1, 1, 0, 0, 1);
			// 此处为晃动发送请求
			onShake();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The listener is only registered in daily mode, so it is only removed then.
		if (state==true){
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration happens on each resume and removal on each pause, so shakes are only sensed
		// while the screen is visible.
		if (state==true){
			if (sensorManager != null) {// 注册监听器
				sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			}
			if (sensor != null) {
				sensorManager.registerListener(this, sensor,SensorManager.SENSOR_DELAY_GAME);
			}			
		}
	}
	
	

	/**
	 * 摇动后的请求处理
	 */
	private void onShake(){
		// Locks the field and disables the button before the request, the same way initView does,
		// so nothing can be sent while a code is being fetched.
		isRequest=true;
		codeEdit.setEnabled(false);
		codeEdit.setFocusable(false);
		codeEdit.setFocusableInTouchMode(false);
		findViewById(R.id.ID_CHECK).setVisibility(View.VISIBLE);
		hiti.setVisibility(View.GONE);
		codeEdit.setHint(R.string.id_downfile_reading);
		button.setBackgroundResource(R.drawable.btn_down_close);
		button.setEnabled(false);
		// A new task is built for each shake because an AsyncTask instance can only be executed
		// once.
		edTask=new AsyncTask<Void, Void, EverydayDrawEntity>(){
			@Override
			protected EverydayDrawEntity doInBackground(Void... arg0) {
				EverydayDrawEntity entity=null;
				try{
					entity=getInstanceFromHttpXml(EverydayDrawEntity.class, "http://drawings.example/minicad/phone_cad.php");
				}catch(Exception e){
					e.printStackTrace();
				}
				return entity;
			}
			@Override
			protected void onPostExecute(EverydayDrawEntity everydayDrawBean) {
				// Whether or not the fetch worked, shakes are allowed again and the second sound
				// plays 500 ms later.
				tHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						isRequest=false;
						soundPool.play(2, 1, 1,2, 0, 1);
					}	
				}, 500);
				if (everydayDrawBean!=null){
					code=everydayDrawBean.getCode();
					name=everydayDrawBean.getName();
					size=everydayDrawBean.getSize();
					util.setNCode(code);
					util.setNname(name);
					util.setNsize(size);
					util.setNCheckdate(sysTimeS);
					// Unlike edTask, a shake fetch also clears the stored download path, so the
					// reopen check in onClick is not given a path saved for an earlier code.
					util.setNpath("");
					Intent myIntent = getIntent();
					myIntent.putExtra("com.melsalio.EVERYDAY_CODE", code);
					// A response whose code is null keeps the button disabled; a non-null code
					// enables it, restores its normal background and sets its click listener.
					if(code==null){
						codeEdit.setHint(R.string.id_downfile_reading);
						button.setBackgroundResource(R.drawable.btn_down_close);
						button.setEnabled(false);
					}else{
						codeEdit.setHint(name+":"+size);
						button.setEnabled(true);
						button.setBackgroundResource(R.drawable.tiqu_btn_selector);
						button.setOnClickListener(ActivityDownFile.this);
					}
				}else{
					// A null result means the request or parsing failed; the button stays disabled
					// and a network error toast is shown.
					codeEdit.setHint(R.string.id_downfile_reading);
					button.setBackgroundResource(R.drawable.btn_down_close);
					button.setEnabled(false);
					showToastMsg(toast,ActivityDownFile.this,getApplicationContext().getResources().getString(R.string.networkerror)+" ", Toast.LENGTH_SHORT);
				}
			}

		};
		edTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * 网络获取每日一绘的异步任务
	 */
	private AsyncTask<Void, Void, EverydayDrawEntity> edTask=new AsyncTask<Void, Void, EverydayDrawEntity>(){
		@Override
		protected EverydayDrawEntity doInBackground(Void... arg0) {
			// A single instance shared by both fetch paths in initView, so it can run once per
			// activity; shakes build their own tasks instead. It saves the code, name, size and
			// check date like the shake fetch does, but leaves the stored path as it is.
			EverydayDrawEntity entity=null;
			try{
				entity=getInstanceFromHttpXml(EverydayDrawEntity.class,"http://drawings.example/minicad/phone_cad.php");
			}catch(Exception e){
				e.printStackTrace();
			}
			return entity;
		}
		@Override
		protected void onPostExecute(EverydayDrawEntity everydayDrawBean) {
			if (everydayDrawBean!=null){
				code=everydayDrawBean.getCode();
				name=everydayDrawBean.getName();
				size=everydayDrawBean.getSize();
				util.setNCode(code);
				util.setNname(name);
				util.setNsize(size);
				util.setNCheckdate(sysTimeS);
				Intent myIntent = getIntent();
				myIntent.putExtra("com.melsalio.EVERYDAY_CODE", code);
				if(code==null){
					codeEdit.setHint(R.string.id_downfile_reading);
					button.setBackgroundResource(R.drawable.btn_down_close);
					button.setEnabled(false);
				}else{
					codeEdit.setHint(name+":"+size);
					button.setEnabled(true);
					button.setBackgroundResource(R.drawable.tiqu_btn_selector);
					button.setOnClickListener(ActivityDownFile.this);
				}
			}else{
				codeEdit.setHint(R.string.id_downfile_reading);
				button.setBackgroundResource(R.drawable.btn_down_close);
				button.setEnabled(false);
				showToastMsg(toast,ActivityDownFile.this,getApplicationContext().getResources().getString(R.string.networkerror)+" ", Toast.LENGTH_SHORT);
			}
		}
	};
}
