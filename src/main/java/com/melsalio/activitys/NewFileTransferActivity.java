/*
 * Shows a two-group list of local files waiting to go to the connected PC and of files the PC
 * lists, and moves files between them over HTTP. New upload requests arrive through
 * IConstants.REQUEST_DATA or ConnectTransferActivity.picfileArrayList; onResume puts them at the
 * front of upLoadlist and sends a 1054 broadcast. onRcvBroadcastMsg handles each 1054 by moving
 * finished uploads into pcFileList.mFileList and starting the next waiting item. Every upload
 * outcome sends 1054 again, so uploads run one at a time in a chain. Downloads run on a pool
 * thread and write into dirPath. FileItem load states (0 waiting, 1 uploaded, 2 downloaded, 3 in
 * progress) are shared between the transfer code and the adapter that draws them.
 */
package com.melsalio.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsalio.IConstants;
import com.melsalio.R;
import com.melsalio.data.FileItem;
import com.melsalio.data.PostSendFileEntity;
import com.melsalio.listener.IAdapterList;
import com.melsalio.utils.DataParser;
import com.melsalio.utils.SharedPreferencesUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;

import org.apache.http.Header;
import org.xmlpull.v1.XmlSerializer;

public class NewFileTransferActivity extends BroadcastActivity implements
		View.OnClickListener, IAdapterList,
		ExpandableListView.OnChildClickListener {
	/**
	 * Starts as the "xml" intent extra and must be present, since compareTo is called on it. For
	 * the "newpc" case it is replaced by pcClickcode[3], which then names the subfolder appended
	 * to dirPath.
	 */
	private static String xml;
	private ImageButton backUpBtn;
	private ImageButton refBtn;
	private Button fileAddBtn;
	private ExpandableListView expandableListView;
	private ImageView hitiImg;
	/**
	 * Static, so it outlives the instance until the leave dialog or onDestroy clears it. A remote
	 * item found here is opened on tap instead of being downloaded again.
	 */
	private static ArrayList<FileItem> download;
	/**
	 * Holds local items the server confirmed. It decides whether tapping a local row uploads or
	 * opens the file, and it is the source for every rewrite of upphone.xml.
	 */
	private static ArrayList<FileItem> uploaded;
	/**
	 * upphone.xml under dirPath. createXML empties it on open, and updataXML rewrites it from
	 * uploaded after each confirmed upload.
	 */
	private static File uploadFile;
	private ProgressBar progressBar;
	/**
	 * Both preference files map a requested file path to the name shown in the list. onResume
	 * picks one by file type.
	 */
	private SharedPreferences sp = null;
	private SharedPreferences spDocList = null;
	private Toast toast = null;
	/**
	 * True only when the activity was opened with the "newpc" extra. The refresh button asks for
	 * the file list only in that case.
	 */
	private boolean isNewConnect = false;
	private String dirPath = "";
	private ExpandableAdapter mAdapter = null;
	/**
	 * groupArray and mCData are parallel: header i belongs to child list i. Either header can sit
	 * at index 0, depending on which lists are non-empty.
	 */
	private List<String> groupArray = new ArrayList<String>();
	private List<List<FileItem>> mCData = new ArrayList<List<FileItem>>();
	/**
	 * Local items queued for upload, newest first, because onResume and the share path insert at
	 * index 0.
	 */
	private List<FileItem> upLoadlist = new ArrayList<FileItem>();
	/**
	 * Index into upLoadlist of the item being uploaded. The 1054 handler advances it, and it
	 * resets to 0 on resume and whenever a finished item is moved out.
	 */
	private int upLoadFileNum = 0;
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
	private SharedPreferencesUtil util;
	/**
	 * Created on the first upload and reused for all later ones.
	 */
	private AsyncHttpClient clientupfile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_file_transfer);
		isNewConnect = false;
		initView();
	}

	private void initView() {
		// Downloads, existence checks and upphone.xml all live under this folder. For a new
		// connection the PC subfolder is added below.
		dirPath = new StringBuilder()
				.append(Environment.getExternalStorageDirectory().getPath())
				.append("/MiniCAD/share/").toString();
		util = new SharedPreferencesUtil("pushcheck", this);
		backUpBtn = (ImageButton) findViewById(R.id.ID_BACK_UP);
		refBtn = (ImageButton) findViewById(R.id.ID_BTN_REF);
		fileAddBtn = (Button) findViewById(R.id.ID_FILE_TRANSTER_ADD);
		hitiImg = (ImageView) findViewById(R.id.ID_FILE_TRANSTER_HITI);
		progressBar = (ProgressBar) findViewById(R.id.ID_REF_PRGRSSBAR);
		uploaded = new ArrayList<FileItem>();
		download = new ArrayList<FileItem>();
		backUpBtn.setOnClickListener(this);
		refBtn.setOnClickListener(this);
		fileAddBtn.setOnClickListener(this);
		sp = getSharedPreferences("files",
				Context.MODE_APPEND);
		spDocList = getSharedPreferences("FDocList",
				Context.MODE_APPEND);
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);

		// With "newpc", the list already in pcFileList either seeds download or, when its result
		// code is "-1", is requested again.
		xml = getIntent().getStringExtra("xml");
		if (xml.compareTo("newpc") == 0) {
			isNewConnect = true;
			xml = pcClickcode[3];
			if (pcFileList != null) {
				dirPath += xml + "/";
			}
			if (pcFileList.getmRet().equals("-1")) {
				getFileListService("control", "get_file_list", pcClickcode[1],
						toast, true);
			} else {
				if (pcFileList != null) {
					// Every listed remote file counts as downloaded here. A tap then opens it
					// unless checkFileExists reports 0.
					download.addAll(pcFileList.mFileList);
				}
			}
		}
		// createXML must run after dirPath is final, because it creates that folder and resets
		// upphone.xml to an empty skeleton.
		uploadFile = new File(dirPath + "upphone.xml");
		createXML();
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		// Hides the expand arrows. Groups are expanded in initData and group clicks are consumed
		// there, so they cannot collapse.
		expandableListView.setGroupIndicator(null);
		expandableListView.setOnChildClickListener(this);
		initData(true);
	}

	/**
	 * Rebuilds the headers and child lists from upLoadlist and pcFileList.mFileList. Only
	 * non-empty lists get a group, and uploads come first. Example: an empty queue and 3 remote
	 * files give one group, "down", at index 0. mCData holds the same list objects, not copies, so
	 * later edits to them show after a notify.
	 */
	private void initData(boolean br) {
		mCData.clear();
		groupArray.clear();
		if (!upLoadlist.isEmpty()) {
			groupArray.add(getString(R.string.tran_file_uplist));
			mCData.add(upLoadlist);
		}
		if (!pcFileList.mFileList.isEmpty()) {
			groupArray.add(getString(R.string.tran_file_down));
			mCData.add(pcFileList.mFileList);
		}
		// With no groups the hint image replaces the list.
		if (groupArray.isEmpty()) {
			hitiImg.setVisibility(View.VISIBLE);
			expandableListView.setVisibility(View.GONE);
		} else {
			hitiImg.setVisibility(View.GONE);
			expandableListView.setVisibility(View.VISIBLE);
		}
		// The adapter is created once, then handed each rebuilt mCData and reattached.
		if (mAdapter == null) {
			mAdapter = new ExpandableAdapter(this, mCData);
		}
		mAdapter.setData(mCData);
		expandableListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// Expands every group after setAdapter. The listener below returns true, so a tap on a
		// header never collapses it.
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			expandableListView.expandGroup(i);
		}
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Makes the next 1054 pass scan the queue from the start.
		upLoadFileNum = 0;
		int iNumFileDown = 0;
		// First source: paths placed in IConstants.REQUEST_DATA by other screens.
		if (!IConstants.REQUEST_DATA.isEmpty()) {
			hitiImg.setVisibility(View.GONE);
			expandableListView.setVisibility(View.VISIBLE);
			for (int i = 0; i < IConstants.REQUEST_DATA.size(); i++) {
				int ii;
				String reqStr = IConstants.REQUEST_DATA.get(i);
				String strFileName;
                // Drawing files and images take their display name from "files", and other
                // documents from "FDocList".
                if(checkFileType(reqStr) || isImage(reqStr)){
                    strFileName = sp.getString(reqStr, "");
                }else{
                    strFileName = spDocList.getString(reqStr, "");
                }
                // If any remote entry's path contains this name, the request is not queued, and a
                // toast afterwards says so.
                for (ii = 0; ii < pcFileList.mFileList.size(); ii++) {
					if (pcFileList.mFileList.get(ii).getPathName()
							.contains(strFileName)) {
						iNumFileDown = 1;
						break;
					}
				}
				// The scan ran to the end without a match, so the file is not on the PC list yet.
				if (ii >= pcFileList.mFileList.size()) {
					FileItem item = new FileItem(strFileName, reqStr,
							new File(reqStr).length(),
							new File(reqStr).lastModified(), true);
					item.setLoadState(0);
					int ij;
					// Items where isFileItem() is true are skipped when an item of the same name
					// is already queued. For the others, ij is pushed past the end so they are
					// always added. Example: queue [a.dwg] plus a new a.dwg breaks at ij=0 < 1, so
					// it is not added.
					if (item.isFileItem()) {
						for (ij = 0; ij < upLoadlist.size(); ij++) {
							if (upLoadlist
									.get(ij)
									.getFileName()
									.compareTo(
											item.getFileName()) == 0) {
								break;
							}
						}
					} else {
						ij = upLoadlist.size() + 1;
					}
					if (ij >= upLoadlist.size()) {
						upLoadlist.add(0, item);
					}
				}
			}

			if (iNumFileDown == 1) {
				showToastMsg(
						toast,
						this,
						this.getApplicationContext().getResources()
								.getString(R.string.tran_file_uplist_start_a),
						Toast.LENGTH_SHORT);
			}
			// Cleared so the same requests are not queued again on the next resume.
			IConstants.REQUEST_DATA.clear();
			// A 1054 message with result 0 is what onRcvBroadcastMsg handles to start the first
			// waiting upload.
			Intent intent = new Intent("com.melsalio.SQ.BROADCAST_MESSAGE");
			intent.putExtra("com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE",
					1054);
			intent.putExtra("send_result", 0);
			this.thisActivity.sendBroadcast(intent);
			upAdapterListFile();
			initData(true);
		} else if (ConnectTransferActivity.isTransferFileFromSys) {
			if (!ConnectTransferActivity.picfileArrayList.isEmpty()) {
				hitiImg.setVisibility(View.GONE);
				expandableListView.setVisibility(View.VISIBLE);
				for (int i = 0; i < ConnectTransferActivity.picfileArrayList
						.size(); i++) {
					String filepath = ConnectTransferActivity.picfileArrayList
							.get(i);
					File filetemp = new File(filepath);
					FileItem item = new FileItem(filetemp.getName(), filepath,
							filetemp.length(), filetemp.lastModified(), false);
					upLoadlist.add(0, item);
				}
				ConnectTransferActivity.picfileArrayList.clear();
				Intent intent = new Intent("com.melsalio.SQ.BROADCAST_MESSAGE");
				intent.putExtra("com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE",
						1054);
				intent.putExtra("send_result", 0);
				this.thisActivity.sendBroadcast(intent);
				upAdapterListFile();
				initData(true);
			} else {
				upAdapterListFile();
			}
		}else{
			upAdapterListFile();
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.ID_BACK_UP:
			showDialog();
			break;
		// Swaps the refresh button for a spinner. The 1055 handler swaps them back. Without a new
		// connection they are restored at once.
		case R.id.ID_BTN_REF:
			refBtn.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			if (this.isNewConnect == true) {
				if (pcConnect.getmRet().equals("1")) {
					getFileListService("control", "get_file_list",
							pcClickcode[1], toast, true);
				}
			} else {
				refBtn.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}
			break;
		case R.id.ID_FILE_TRANSTER_ADD: {
			FileAddActivity.bFromActivity = true;
			Intent intent = new Intent(this, FileAddActivity.class);
			startActivity(intent);
			break;
		}
		// Both the row and its cloud button carry the FileItem as a tag, set in getChildView.
		// findViewById with the view's own id returns the view itself.
		case R.id.ID_FILE_YUN_DL:
		case R.id.RelativeLayoutlist_item:
			FileItem fileItemt;
			if (v.getId() == R.id.ID_FILE_YUN_DL) {
				fileItemt = (FileItem) v.findViewById(R.id.ID_FILE_YUN_DL)
						.getTag();
			} else {
				fileItemt = (FileItem) v.findViewById(
						R.id.RelativeLayoutlist_item).getTag();
			}
			final FileItem fileItem = fileItemt;
			// Local items start an upload. Remote items are downloaded when not yet in download or
			// missing on disk; otherwise they open by type.
			if (!fileItem.isYun()) {
				upLoadFile("up", pcClickcode[1], fileItem);
			} else {
				if (!download.contains(fileItem)
						|| checkFileExists(fileItem.getPathName()) == 0) {
					// downLoadFile does blocking network and file I/O, so it runs on the thread
					// pool and posts UI updates itself.
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							downLoadFile(pcClickcode[1], fileItem);
							return null;
						}
					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					String path = fileItem.getPathName();
					// Drawing files open in ActivityDrawDwg with the stored version, images in
					// ActivityPicture, and anything else through the system.
					if (checkFileType(path)) {
						saveSPStringValueHis(fileItem.getPathName(),
								fileItem.getFileName());
						BroadcastActivity.bOpenDwgFromSelf = true;
						Intent intent = new Intent(this, ActivityDrawDwg.class);
						intent.putExtra("com.melsalio.SQ.DWG_FILE", fileItem.getPathName());
						intent.putExtra("com.melsalio.listcode",
								util.getVersion());
						startActivity(intent);
					} else if (BroadcastActivity.isImage(path)) {
						saveSPStringValueHis(fileItem.getPathName(),
								fileItem.getFileName());
						Intent intent = new Intent(this, ActivityPicture.class);
						intent.putExtra("com.melsalio.SQ.PIC_FILE", path);
						startActivity(intent);
					} else {
						openFileUseSystem(path);
					}
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Mirrors the row handling in onClick. A remote item whose local file is gone is first dropped
	 * from download, so the tap fetches it again. Returns true to consume the click.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		final FileItem fileItem = mAdapter.getChild(groupPosition,
				childPosition);
		if (fileItem.isYun()) {
			if (checkFileExists(fileItem.getPathName()) == 0)
				download.remove(fileItem);
			if (!download.contains(fileItem)) {
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						downLoadFile(pcClickcode[1], fileItem);
						return null;
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (checkFileExists(fileItem.getPathName()) == 0) {
				showToastMsg(
						toast,
						this,
						this.getApplicationContext()
								.getResources()
								.getString(R.string.id_downfile_fillnull)
								+ fileItem.getPathName(), Toast.LENGTH_SHORT);
			} else {
				String path = fileItem.getPathName();
				if (checkFileType(path)) {
					saveSPStringValueHis(fileItem.getPathName(),
							fileItem.getFileName());
					BroadcastActivity.bOpenDwgFromSelf = true;
					Intent intent = new Intent(this, ActivityDrawDwg.class);
					intent.putExtra("com.melsalio.SQ.DWG_FILE", fileItem.getPathName());
					intent.putExtra("com.melsalio.listcode", util.getVersion());
					startActivity(intent);
				} else if (BroadcastActivity.isImage(path)) {
					saveSPStringValueHis(fileItem.getPathName(),
							fileItem.getFileName());
					Intent intent = new Intent(this, ActivityPicture.class);
					intent.putExtra("com.melsalio.SQ.PIC_FILE", path);
					startActivity(intent);
				} else {
					openFileUseSystem(path);
				}
			}
		} else {
			// A local item is uploaded until the server confirms it. After that, tapping it opens
			// the local file.
			if (!uploaded.contains(fileItem)) {
				upLoadFile("up", pcClickcode[1], fileItem);
			} else {
				String path = fileItem.getPathName();
				if (checkFileType(path)) {
					saveSPStringValueHis(fileItem.getPathName(),
							fileItem.getFileName());
					Intent intent = new Intent(this, ActivityDrawDwg.class);
					intent.putExtra("com.melsalio.SQ.DWG_FILE", fileItem.getPathName());
					intent.putExtra("com.melsalio.listcode", util.getVersion());
					startActivity(intent);
				} else if (BroadcastActivity.isImage(path)) {
					saveSPStringValueHis(fileItem.getPathName(),
							fileItem.getFileName());
					Intent intent = new Intent(this, ActivityPicture.class);
					intent.putExtra("com.melsalio.SQ.PIC_FILE", path);
					startActivity(intent);
				} else {
					openFileUseSystem(path);
				}
			}
		}
		return true;
	}

	/**
	 * Acts only for state 0, so a tap on an item already in progress or done does nothing. State 3
	 * is set first so the adapter disables the button during the upload.
	 */
	private void upLoadFile(final String type, final String dir,
			final FileItem fileItem) {
		try {
			switch (fileItem.getLoadState()) {
			case 0:
				fileItem.setLoadState(3);
				mAdapter.notifyDataSetChanged();
				File file = new File(fileItem.getPathName());
				if (clientupfile == null)
					clientupfile = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				@SuppressWarnings("unused")
				CRC32 id = new CRC32();
				byte[] bs = fileItem.getPathName().getBytes();
				id.update(bs);
				// postServer entries name the form fields for action, PC code and phone id. The
				// file's Base64 name is URL-encoded before being sent.
				params.put(postServer[0], type);
				params.put(postServer[2], dir);
				params.put(postServer[3], PHONE_MAC);
				String encodedName = URLEncoder
						.encode(fileItem.getBase64FileName(), "UTF-8");
				params.put("name", encodedName);
				InputStream in = new FileInputStream(file);
				params.put("filename", encodedName);
				params.put("filename", in, fileItem.getBase64FileName());
				// An item already confirmed is not posted again. Only the 1054 message is sent, so
				// the queue moves on.
				if (!uploaded.contains(fileItem)) {
					clientupfile.post("http://files.example/pm/file.php", params,
							new AsyncHttpResponseHandler() {
								@Deprecated
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] content) {
									Log.w("~~~~~~~~~~~~~~~~~~~~~~~~~~~", "上传成功");
									InputStream httpStream = new ByteArrayInputStream(
											content);
									// The response body is parsed as PostSendFileEntity. Result
									// "1" marks the item uploaded, records it and rewrites
									// upphone.xml; anything else returns it to waiting.
									pcSendFile = DataParser.parseXml(
											httpStream, PostSendFileEntity.class);
									Intent intent = new Intent(
											"com.melsalio.SQ.BROADCAST_MESSAGE");
									if (pcSendFile.getmRet().equals("1")) {
										fileItem.setLoadState(1);
										intent.putExtra("send_result", 1);
										uploaded.add(fileItem);
										updataXML(fileItem.getFileName(), ""
												+ fileItem.getSize());
									} else {
										fileItem.setLoadState(0);
										intent.putExtra("send_result", 0);
									}
									mAdapter.notifyDataSetChanged();
									// The 1054 message goes out on success and on failure alike,
									// which lets the receiver pick the next queued file.
									intent.putExtra("com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE",
											1054);
									thisActivity.sendBroadcast(intent);
								}

								@Override
								public void onProgress(int bytesWritten,
										int totalSize) {
									// bytesWritten feeds the row's progress bar, which
									// getChildView scales against the file size.
									fileItem.setLoadSize(bytesWritten);
									mAdapter.notifyDataSetChanged();
								}

								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBody, Throwable error) {
									Log.w("~~~~~~~~~~~~~~~~~~~~~~~~~~~", "上传失败");
									// The item goes back to state 0 so it can be retried, and a
									// result of 0 keeps the queue moving.
									fileItem.setLoadState(0);
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											mAdapter.notifyDataSetChanged();
										}
									});
									Intent intent = new Intent(
											"com.melsalio.SQ.BROADCAST_MESSAGE");
									intent.putExtra("com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE",
											1054);
									intent.putExtra("send_result", 0);
									thisActivity.sendBroadcast(intent);
								}

							});
				} else {
					Intent intent = new Intent(
							"com.melsalio.SQ.BROADCAST_MESSAGE");
					intent.putExtra("com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE",
							1054);
					intent.putExtra("send_result", 0);
					thisActivity.sendBroadcast(intent);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Intent intent = new Intent("com.melsalio.SQ.BROADCAST_MESSAGE");
			intent.putExtra("com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE",
					1054);
			intent.putExtra("send_result", 0);
			thisActivity.sendBroadcast(intent);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			Intent intent = new Intent("com.melsalio.SQ.BROADCAST_MESSAGE");
			intent.putExtra("com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE",
					1054);
			intent.putExtra("send_result", 2);
			thisActivity.sendBroadcast(intent);
		}
	}

	/**
	 * Must run off the UI thread, and acts only for state 0. Every UI change goes through
	 * runOnUiThread, and each failure path returns the item to state 0.
	 */
	private void downLoadFile(final String dir, final FileItem fileItem) {
		switch (fileItem.getLoadState()) {
		case 0:
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					fileItem.setLoadState(3);
					mAdapter.notifyDataSetChanged();
				}
			});
			File dirL = new File(dirPath);
			if (!dirL.exists()) {
				// mkdir creates one level only. The parent folders were already made by
				// createXML's mkdirs.
				dirL.mkdir();
			}
			String url = "http://files.example/pm/file.php";
			String mDwgFilePath = new StringBuilder().append(dirPath)
					.append(fileItem.getFileName()).toString();
			InputStream is = null;
			HttpURLConnection connection = null;
			FileOutputStream os = null;
			long totalLength = 0;

			File saveFile = new File(mDwgFilePath);
			// The file name comes from the PC list. A name whose canonical path resolves outside
			// dirL is refused, and the item is reset.
			if (!isInsideDir(dirL, saveFile)) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						fileItem.setLoadState(0);
						mAdapter.notifyDataSetChanged();
					}
				});
				break;
			}
			try {
				// Any earlier copy is replaced by a fresh empty file before writing.
				if (saveFile.exists()) {
					saveFile.delete();
				}
				saveFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				URL postUrl = new URL(url);
				connection = (HttpURLConnection) postUrl.openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				// The parameters are turned into a string and written as the POST body.
				// mBase64File is preferred when set, and the Base64 file name is used otherwise.
				RequestParams postData = new RequestParams();
				postData.put(postServer[0], "down");
				if (fileItem.mBase64File != null) {
					postData.put(postServer[5],
							URLEncoder.encode(fileItem.mBase64File, "UTF-8"));
				} else {
					postData.put(
							postServer[5],
							URLEncoder.encode(fileItem.getBase64FileName(),
									"UTF-8"));
				}
				postData.put(postServer[2], dir);
				postData.put(postServer[3], PHONE_MAC);
				byte[] bytes = postData.toString().getBytes();
				connection.getOutputStream().write(bytes);
				// Any status other than 200 deletes the empty file and resets the item.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					saveFile.delete();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							fileItem.setLoadState(0);
							mAdapter.notifyDataSetChanged();
						}
					});
				} else {
					is = connection.getInputStream();
					os = new FileOutputStream(saveFile, false);
					// Copies in chunks of at most 4096 bytes and keeps a running total for the
					// progress bar. Example: a 10000-byte body read in full chunks gives totals
					// 4096, 8192, 10000.
					byte[] buffer = new byte[4096];
					int downFileLength;
					long fileLength = connection.getContentLength();
					while ((downFileLength = is.read(buffer)) > 0) {
						os.write(buffer, 0, downFileLength);
						totalLength += downFileLength;
						fileItem.setLoadSize(totalLength);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mAdapter.notifyDataSetChanged();
							}
						});
					}
					// Success depends on a positive Content-Length. Without one (-1) the copy is
					// deleted and the item reset. On success the item gets its local path and
					// state 2, and joins download.
					if (fileLength > 0) {
						fileItem.setmFilePathName(saveFile.getPath());
						fileItem.setLoadState(2);
						download.add(fileItem);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mAdapter.notifyDataSetChanged();
							}
						});
					} else {
						saveFile.delete();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								fileItem.setLoadState(0);
								mAdapter.notifyDataSetChanged();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				saveFile.delete();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						fileItem.setLoadState(0);
						mAdapter.notifyDataSetChanged();
					}
				});
			} finally {
				// Closes the connection and both streams on every path. Close errors are only
				// logged.
				if (connection != null) {
					connection.disconnect();
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Compares canonical paths with a trailing separator. This way a sibling folder like "share2"
	 * does not match "share", and the base folder itself is excluded. Example: base /x/share and
	 * file /x/share/../a.dwg resolve to /x/a.dwg, so the result is false. An IOException also
	 * gives false.
	 */
	private boolean isInsideDir(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Rewrites the whole file from the uploaded list each time. Each entry gets an id (the CRC32
	 * of its path bytes), its size, and its name followed by ".dwg".
	 */
	private void updataXML(String name, String size) {
		XmlSerializer xs;
		try {
			xs = Xml.newSerializer();
			FileOutputStream out = new FileOutputStream(uploadFile);
			xs.setOutput(out, "UTF-8");
			xs.startDocument(null, true);
			xs.startTag(null, "root");
			xs.startTag(null, "file");
			for (int i = 0; i < uploaded.size(); i++) {
				CRC32 id = new CRC32();
				byte[] bs = uploaded.get(i).getPathName().getBytes();
				id.update(bs);
				xs.startTag(null, "dwg");
				xs.attribute(null, "id", id.getValue() + "");
				xs.attribute(null, "size", uploaded.get(i).getSize() + "");
				xs.text(uploaded.get(i).getFileName() + ".dwg");
				xs.endTag(null, "dwg");
			}
			xs.endTag(null, "file");
			xs.endTag(null, "root");
			xs.endDocument();
			xs.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the folder chain, then overwrites upphone.xml with an empty root/file skeleton, so
	 * records from earlier sessions are dropped.
	 */
	private void createXML() {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (!uploadFile.exists()) {
			try {
				uploadFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		XmlSerializer xs;
		try {
			xs = Xml.newSerializer();
			FileOutputStream out = new FileOutputStream(uploadFile);
			xs.setOutput(out, "UTF-8");
			xs.startDocument(null, true);
			xs.startTag(null, "root");
			xs.startTag(null, "file");
			xs.endTag(null, "file");
			xs.endTag(null, "root");
			xs.endDocument();
			xs.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Confirming leaves the screen. It deletes the record file, clears the static lists and
	 * pending requests, and returns to ActivityFileList when the session began from a system
	 * share. Cancel only closes the dialog.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.id_filetran_linkfa);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (uploadFile.exists()) {
							try {
								uploadFile.delete();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						uploaded.clear();
						download.clear();
						IConstants.REQUEST_DATA.clear();
						if (ConnectTransferActivity.isTransferFileFromSys) {
							Intent intent = new Intent(getApplicationContext(),
									ActivityFileList.class);
							startActivity(intent);
						}
						finish();
					}
				});
		builder.setNegativeButton(R.string.canlse,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press opens the dialog; auto-repeats of a held key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showDialog();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		int i;
		// The lists are static, so they are emptied here to keep the next instance from seeing
		// this session's items.
		uploaded.clear();
		download.clear();
		for (i = 0; i < IConstants.REQUEST_DATA.size(); i++) {
			IConstants.REQUEST_DATA.remove(i);
			IConstants.REQUEST_DATA.clear();
		}
		// Cancels any toast still showing so it does not outlive the screen.
		if (toast != null) {
			toast.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onRcvBroadcastMsg(Context context, Intent intent) {
		int message_type = intent.getIntExtra("com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE", 0);
		switch (message_type) {
		// Message 1000 closes the screen.
		case 1000:
			finish();
			break;
		// Handles the result of a file list request. Result "1" shows a toast for an empty or
		// non-empty list and then rebuilds it, "0" and any other code each show their own error,
		// and a null list shows the network message. The refresh spinner is always dismissed.
		case 1055:
			if (pcFileList != null) {
				if (pcFileList.getmRet().compareTo("1") == 0) {
					if (pcFileList.mFileList.isEmpty()) {
						showToastMsg(
								toast,
								this,
								this.getApplicationContext()
										.getResources()
										.getString(
												R.string.tran_refresh_loading_null),
								Toast.LENGTH_SHORT);
					} else {
						showToastMsg(toast, this, this
								.getApplicationContext().getResources()
								.getString(R.string.tran_refresh_loading_su),
								Toast.LENGTH_SHORT);
					}
					upAdapterListFile();
					initData(true);
				} else if (pcFileList.getmRet().compareTo("0") == 0) {
					showToastMsg(
							toast,
							this,
							this.getApplicationContext()
									.getResources()
									.getString(R.string.id_newfiletran_seterror),
							Toast.LENGTH_SHORT);
				} else {
					showToastMsg(
							toast,
							this,
							this.getApplicationContext()
									.getResources()
									.getString(
											R.string.id_newfiletran_seterrorfile),
							Toast.LENGTH_SHORT);
				}
			} else {
				showToastMsg(
						toast,
						this,
						this.getApplicationContext().getResources()
								.getString(R.string.id_op_nettry),
						Toast.LENGTH_SHORT);
			}
			refBtn.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		// Drives the upload queue. sendStatus 0 means failed or nothing sent, 1 uploaded, and 2
		// out of memory.
		case 1054:
			int sendStatus = intent.getIntExtra("send_result", 0);
			if (sendStatus == 2) {
				upLoadlist.remove(upLoadFileNum);
				showToastMsg(
						toast,
						this,
						this.getApplicationContext().getResources()
								.getString(R.string.OutOfMemoryError),
						Toast.LENGTH_SHORT);
			}
			if (!upLoadlist.isEmpty()) {
				if (upLoadFileNum <= upLoadlist.size()) {
					if (!upLoadlist.isEmpty()) {
						int i;
						// Goes backwards so removals do not shift entries not yet visited.
						// Confirmed items become remote entries in state 0. Example: [A(1), B(0),
						// C(1)] becomes [B], and the remote list starts with A, then C.
						for (i = upLoadlist.size() - 1; i >= 0; i--) {
							FileItem item = upLoadlist.get(i);
							if (item.getLoadState() == 1) {
								item.setYun(true);
								item.setLoadState(0);
								pcFileList.mFileList.add(0, item);
								upLoadlist.remove(i);
								upLoadFileNum = 0;
							}
						}
					}
					// Remote files already present in dirPath are marked downloaded and given
					// their local path.
					if (!pcFileList.mFileList.isEmpty()) {
						int i;
						for (i = 0; i < pcFileList.mFileList.size(); i++) {
							if (checkFileExists(new StringBuilder().append(
									dirPath).append(
									pcFileList.mFileList.get(i).getFileName())
									.toString()) == 1) {
								pcFileList.mFileList.get(i).setLoadState(2);
								pcFileList.mFileList.get(i).setmFilePathName(
										new StringBuilder().append(dirPath)
												.append(
														pcFileList.mFileList
																.get(i)
																.getFileName())
												.toString());
								download.add(pcFileList.mFileList.get(i));
							}
						}
					}
				}
				if (upLoadlist.size() >= 1) {
					// Skips entries that are remote or already uploaded, then starts the first
					// other one and stops. That upload's own 1054 message brings control back here
					// for the next one.
					while (upLoadFileNum < upLoadlist.size()) {
						FileItem fileItem = upLoadlist.get(upLoadFileNum);
						if (fileItem.isYun()
								|| fileItem.getLoadState() == 1) {
							upLoadFileNum++;
						} else {
							upLoadFile("up", pcClickcode[1], fileItem);
							break;
						}
					}
				}
			}
			// While uploads remain after a plain result a redraw is enough. Otherwise the groups
			// are rebuilt, for example to drop an emptied upload group.
			if (sendStatus == 0 && !upLoadlist.isEmpty()) {
				mAdapter.notifyDataSetChanged();
			} else {
				initData(false);
			}
			break;
		}
	}

	/**
	 * Runs the same two passes as the 1054 handler (move confirmed uploads, mark files already on
	 * disk) without starting any upload.
	 */
	private void upAdapterListFile() {
		if (!upLoadlist.isEmpty()) {
			int i;
			for (i = upLoadlist.size() - 1; i >= 0; i--) {
				FileItem item = upLoadlist.get(i);
				if (item.getLoadState() == 1) {
					item.setYun(true);
					item.setLoadState(0);
					pcFileList.mFileList.add(0, item);
					upLoadlist.remove(i);
					upLoadFileNum = 0;
				}
			}
		}
		if (!pcFileList.mFileList.isEmpty()) {
			int i;
			for (i = 0; i < pcFileList.mFileList.size(); i++) {
				if (checkFileExists(new StringBuilder().append(dirPath)
						.append(pcFileList.mFileList.get(i).getFileName())
						.toString()) == 1) {
					pcFileList.mFileList.get(i)
							.setLoadState(2);
					pcFileList.mFileList
							.get(i)
							.setmFilePathName(
									new StringBuilder().append(dirPath)
											.append(pcFileList.mFileList.get(i)
													.getFileName()).toString());
					download.add(pcFileList.mFileList.get(i));
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Headers come from the activity's groupArray and children from mData. Both must be set to the
	 * same shape, which initData ensures.
	 */
	public class ExpandableAdapter extends BaseExpandableListAdapter {
		public LayoutInflater mInflater = null;
		private List<List<FileItem>> mData = null;
		public NewFileTransferActivity activity;

		public ExpandableAdapter(final NewFileTransferActivity context,
				List<List<FileItem>> list) {
			mData = list;
			mInflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			activity = context;
		}

		public void setData(List<List<FileItem>> list) {
			mData = list;
		}

		@Override
		public FileItem getChild(int groupPosition, int childPosition) {
			return mData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mData.get(groupPosition).size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Reuses the recycled row view when one is given and inflates a new one only when not.
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.new_file_transfer_item,
						null);
			}
			FileItem fileItem = mData.get(groupPosition).get(childPosition);
			Date curDate = new Date(System.currentTimeMillis());
			formatter.format(curDate);
			RelativeLayout RelativeLayoutlist_item = (RelativeLayout) convertView
					.findViewById(R.id.RelativeLayoutlist_item);
			// Row clicks go to the activity's onClick, which reads the FileItem back from this
			// tag.
			RelativeLayoutlist_item.setOnClickListener(activity);
			RelativeLayoutlist_item.setTag(fileItem);
			ImageView ficon = (ImageView) convertView
					.findViewById(R.id.file_icon);
			// getFileTypeNum values 0 to 6 choose the icon; any other value gets the blank icon.
			switch (NewFileTransferActivity.getFileTypeNum(fileItem.getPathName())) {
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
			TextView textView = (TextView) convertView
					.findViewById(R.id.ID_TXT_FILE);
			TextView sizeView = (TextView) convertView
					.findViewById(R.id.ID_TXT_SIZE);
			TextView sucessView = (TextView) convertView
					.findViewById(R.id.ID_TXT_HITI);
			ImageView uploadView = (ImageView) convertView
					.findViewById(R.id.ID_FILE_YUN_DL);
			ProgressBar prgrssBar = (ProgressBar) convertView
					.findViewById(R.id.ID_PRGRSSBAR);
			// The cloud button gets its tag and listener only when the row is drawn inside this
			// activity's list.
			if (parent.getId() == R.id.expandableListView) {
				uploadView.setTag(fileItem);
				uploadView.setOnClickListener(activity);
			}
			// Uses binary units with integer division, so values are truncated. Example: 5,242,880
			// bytes shows "5Mb", and 500 bytes shows "0kb". Exactly 1,048,576 is not above the Mb
			// limit, so it shows "1024kb".
			long size = fileItem.getSize();
			String metric;
			if (size > 1024 * 1024 * 1024) {
				metric = "Gb";
				size = size / (1024 * 1024 * 1024);
			} else if (size > 1024 * 1024) {
				metric = "Mb";
				size = size / (1024 * 1024);
			} else {
				metric = "kb";
				size = size / (1024);
			}
			sizeView.setText(new StringBuilder().append(size).append(metric)
					.toString());
			textView.setText(fileItem.getFileName());
			if (fileItem.isYun()) {
				uploadView.setImageResource(R.drawable.new_list_img_bg_seletor);
			} else {
				uploadView
						.setImageResource(R.drawable.new_list_img_bg_seletor_up);
			}
			// The progress maximum is the size cast to int. A zero size leaves the bar as it was.
			int fileSize = (int) fileItem.getSize();
			if (fileSize != 0) {
				prgrssBar.setMax(fileSize);
				prgrssBar.setProgress((int) fileItem.getLoadSize());
			}
			// load states: 0 waiting, 1 uploaded, 2 downloaded, 3 in progress
			int loadState = fileItem.getLoadState();
			switch (loadState) {
			case 0:
				if (!fileItem.isYun()) {
					sucessView.setText(R.string.tran_file_uplist_starting);
				}
				prgrssBar.setVisibility(View.VISIBLE);
				sucessView.setVisibility(View.GONE);
				uploadView.setEnabled(true);
				break;
			// Only the button changes here, so the bar keeps showing progress while the transfer
			// runs.
			case 3:
				uploadView.setEnabled(false);
				break;
			case 1:
				prgrssBar.setVisibility(View.GONE);
				sucessView.setText(R.string.id_filetran_setup);
				sucessView.setVisibility(View.VISIBLE);
				uploadView.setEnabled(false);
				break;
			case 2:
				prgrssBar.setVisibility(View.GONE);
				if (fileItem.isYun()) {
					sucessView.setText(R.string.id_filetran_setdown);
				} else {
					sucessView.setText(R.string.tran_file_uplist_starting);
				}
				sucessView.setVisibility(View.VISIBLE);
				uploadView.setEnabled(false);
				break;
			}
			// Groups are matched by header text, since the upload group's index varies. Inside it
			// the status text depends only on whether the item is uploaded.
			if (groupArray.get(groupPosition).equals(
					getString(R.string.tran_file_uplist))) {
				if (loadState == 1) {
					sucessView.setText(R.string.id_filetran_setup);
				} else {
					sucessView.setText(R.string.tran_file_uplist_starting);
				}
			}
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupArray.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupArray.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String string = groupArray.get(groupPosition);
			return getGenericView(string);
		}

		/**
		 * Builds each header as a plain TextView, 64 px high with 36 px left padding, on a light
		 * grey background.
		 */
		public TextView getGenericView(String string) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 64);
			TextView text = new TextView(activity);
			text.setLayoutParams(lp);
			text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			text.setPadding(36, 0, 0, 0);
			text.setText(string);
			text.setBackgroundColor(Color.parseColor("#efeff4"));
			return text;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Part of IAdapterList and not used by this screen; it supplies no view.
	 */
	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
