/*
 * Shows a shared list of files that moves between this phone and a remote server for one session
 * code, taken from the launching Intent's "xml" extra. Local paths waiting in
 * IConstants.REQUEST_DATA become rows in onResume. Remote files come from a server-side XML
 * listing that is polled every ten seconds. Both kinds share one AdapterList whose rows are drawn
 * by onItemChanged. Uploading a file posts it under a CRC32-based name, then rewrites and re-posts
 * a phone-side XML listing of every uploaded file; downloading streams a remote file into the
 * share folder. The static lists phoneArrayList, uploaded and download record what is shown, sent
 * and fetched, and are emptied on confirmed exit or destroy.
 */
package com.melsalio.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsalio.IConstants;
import com.melsalio.R;
import com.melsalio.data.FileItem;
import com.melsalio.listener.IAdapterList;
import com.melsalio.utils.SharedPreferencesUtil;
import com.melsalio.views.AdapterList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 文件传输界面
 *
 */
public class FileTransferActivity extends BroadcastActivity implements
        View.OnClickListener, IAdapterList, AdapterView.OnItemClickListener {

    private ImageButton backUpBtn;
    private ImageButton refBtn;
    private Button fileAddBtn;
    // 自定义适配器
    private AdapterList adapterList;
    /**
     * Placeholder image; onResume and autoRefresh hide it and show the list once they have at
     * least one item to add.
     */
    private ImageView hitiImg;
    private ProgressBar progressBar;
    /**
     * Read in onResume: the value stored under each local path becomes the first FileItem
     * constructor argument, or "" when none is stored.
     */
    private SharedPreferences sp;
    /**
     * Supplies getVersion, which is passed as "com.melsalio.listcode" whenever a drawing is
     * opened.
     */
    private SharedPreferencesUtil util;

    /**
     * Passed to every showToastMsg call and cancelled in onDestroy when non-null.
     */
    private Toast toast = null;

    // phone端手动添加文件列表
    private static ArrayList<String> phoneArrayList;
    // 已上传到服务器的文件列表
    private static ArrayList<FileItem> uploaded;
    // 下载的文件列表
    private static ArrayList<FileItem> download;
    // phone端服务器xml code
    private static String xml;
    // 保存phone的xml
    private static File uploadFile;

    private ListView transListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_transfer);
        initView();

    }

    /**
     * 初始化视图
     */
    private void initView() {

        util = new SharedPreferencesUtil("pushcheck", this);
        backUpBtn = (ImageButton) findViewById(R.id.ID_BACK_UP);
        refBtn = (ImageButton) findViewById(R.id.ID_BTN_REF);
        fileAddBtn = (Button) findViewById(R.id.ID_FILE_TRANSTER_ADD);
        hitiImg = (ImageView) findViewById(R.id.ID_FILE_TRANSTER_HITI);
        progressBar = (ProgressBar) findViewById(R.id.ID_REF_PRGRSSBAR);

        // The static lists are recreated on every onCreate, so a new instance remembers no rows.
        // phoneArrayList holds local paths (from onResume) and remote codes (from autoRefresh)
        // together, and it is the only duplicate check before a row is added.
        phoneArrayList = new ArrayList<String>();
        uploaded = new ArrayList<FileItem>();
        download = new ArrayList<FileItem>();

        backUpBtn.setOnClickListener(this);
        refBtn.setOnClickListener(this);
        fileAddBtn.setOnClickListener(this);
        sp = getSharedPreferences("files", MODE_APPEND);
        transListView = (ListView) findViewById(R.id.ID_FILE_TRANSTER_LIST);
        // This activity is passed as the IAdapterList, so each row view is built by onItemChanged
        // below.
        adapterList = new AdapterList(this, 1);
        transListView.setAdapter(adapterList);
        transListView.setOnItemClickListener(this) ; 
        // The session code names both listings: <code>_phone.xml is sent from here and
        // <code>_pc.xml is read in parseXML.
        xml = getIntent().getStringExtra("xml");
        // Phone-side listing file, truncated and rewritten by createXML and updataXML before each
        // post.
        uploadFile = new File(Environment.getExternalStorageDirectory()
                .getPath() + "/MiniCAD/share/" + xml + "_phone.xml");

        // The empty listing is written and posted before polling starts, so the server holds a
        // phone listing for this code from the start.
        createXML();
        // Removing first leaves at most one pending poll; onResume, which runs next, replaces this
        // with a 5-second first delay.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 10000);
    }

    // 服务器自动刷新
    private Handler handler = new Handler();
    /**
     * Reposts itself after every run, so polling repeats every ten seconds until onDestroy removes
     * it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            autoRefresh();
            handler.postDelayed(this, 10000);
        }
    };

    // 手动刷新
    @Override
    protected void onResume() {

        // Returning to this screen (for example from FileAddActivity) brings the next server poll
        // forward to five seconds without stacking a second poll.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 5000);
        
        // Each path not yet in phoneArrayList becomes a new local row; size and lastModified come
        // from the file itself, and File.length() gives 0 for a missing file.
        if (!IConstants.REQUEST_DATA.isEmpty()) {
            hitiImg.setVisibility(View.GONE);
            transListView.setVisibility(View.VISIBLE);
            AdapterList adapter = (AdapterList) transListView.getAdapter();
            for (int i = 0; i < IConstants.REQUEST_DATA.size(); i++) {
                if (!phoneArrayList.contains(IConstants.REQUEST_DATA.get(i))) {
                    // 第一次实例化时假设没有选中
                    FileItem item = new FileItem(sp.getString(
                            IConstants.REQUEST_DATA.get(i), ""), IConstants.REQUEST_DATA
                            .get(i), new File(IConstants.REQUEST_DATA.get(i)).length(),
                            new File(IConstants.REQUEST_DATA.get(i)).lastModified(), true);
                    phoneArrayList.add(IConstants.REQUEST_DATA.get(i));
                    // State 0 is "ready": the row shows its progress bar and an enabled transfer
                    // icon.
                    item.setLoadState(0);
                    adapter.addItem(item);
                }
            }
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ID_BACK_UP: // 放弃返回
        	showDialog();
        	break;
        case R.id.ID_BTN_REF:// 手动刷新

            // The manual refresh only swaps the button for a spinner for five seconds; the
            // fetching itself is still done by the periodic runnable.
            refBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    refBtn.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            break;
        case R.id.ID_FILE_TRANSTER_ADD: // 添加文件
            // Cleared before FileAddActivity is started from this screen.
            FileAddActivity.bFromActivity = false;
            Intent intent = new Intent(this, FileAddActivity.class);
            startActivity(intent);
            break;
        case R.id.ID_FILE_YUN_DL: // 上传或下载
        	
            // v is the row icon itself, so findViewById returns v and the tag is the FileItem
            // attached in onItemChanged.
            final FileItem fileItem = (FileItem) v.findViewById(R.id.ID_FILE_YUN_DL).getTag();
            // Local rows upload through the asynchronous HTTP client; remote rows download on a
            // pool thread because downLoadFile blocks on the network.
            if (!fileItem.isYun()) { 
            	upLoadFile(fileItem);
			}else { 
				new AsyncTask<Void, Void, Void>() { 
					@Override
					protected Void doInBackground(Void... params) {
						downLoadFile(fileItem);
						return null;
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR) ; 
			}
            break;
        default:
            break;
        }
    }

    // 列表改变时
    @Override
    public View onItemChanged(int position, View convertView, ViewGroup parent) {
        // Called for each visible row; convertView is reused when the list supplies one and is
        // only inflated when null.
        FileItem fileItem = (FileItem) adapterList.getItem(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            convertView = inflater.inflate(R.layout.file_transfer_item, parent,
                    false);
        }
    	// The date prefix is today's date in yyyy年MM月dd日 form, not the file's modification time.
    	SimpleDateFormat formatter = new SimpleDateFormat ( "yyyy年MM月dd日"); 
		Date curDate = new Date(System.currentTimeMillis());
		String time = formatter.format(curDate); 
	
        TextView textView = (TextView) convertView
                .findViewById(R.id.ID_TXT_FILE);
        TextView sizeView = (TextView) convertView
                .findViewById(R.id.ID_TXT_SIZE);
        TextView hitiView = (TextView) convertView
                .findViewById(R.id.ID_FILE_HITI);

        TextView sucessView = (TextView) convertView
                .findViewById(R.id.ID_TXT_HITI);
        ImageView uploadView = (ImageView) convertView.findViewById(R.id.ID_FILE_YUN_DL);
        ProgressBar prgrssBar = (ProgressBar) convertView.findViewById(R.id.ID_PRGRSSBAR) ; 
        // The tag and click listener are only attached for rows in the transfer list, which is
        // what lets onClick find the FileItem.
        if (parent.getId() == R.id.ID_FILE_TRANSTER_LIST ) { // 添加setTag
        	uploadView.setTag(fileItem);
        	uploadView.setOnClickListener(this) ; 
		}

        // Sizes are truncated to whole units and each threshold is strict: 3,500,000 bytes shows
        // "3Mb", exactly 1,048,576 bytes shows "1024kb", and anything under 1024 bytes shows
        // "0kb".
        long size = (fileItem.getSize());
        String metric = "";
        if (size > (1024 * 1024 * 1024)) {
            metric = "Gb";
            size = size / (1024 * 1024 * 1024);
        } else if (size > 1024 * 1024) {
            metric = "Mb";
            size = size / (1024 * 1024);
        } else {
            metric = "kb";
            size = size / 1024;
        }

        sizeView.setText(size + metric);
        textView.setText(fileItem.getFileName());
        if (fileItem.isYun()) {
            hitiView.setText(time + getApplicationContext().getResources()
                    .getText(R.string.id_filetran_pc));
            uploadView.setImageResource(R.drawable.file_download_yun);

        } else { 
            hitiView.setText(time + getApplicationContext().getResources()
                    .getText(R.string.id_filetran_local));
            uploadView.setImageResource(R.drawable.file_upload_yun);
        }
        
        // 文件计量
        int fileSize = (int) fileItem.getSize() ; 
        if (fileSize != 0) {
        	prgrssBar.setMax(fileSize) ; 
        	prgrssBar.setProgress((int)fileItem.getLoadSize()) ; 
		}
        // 根据文件状态判断 //
        int loadState = fileItem.getLoadState() ; 
        // States: 0 ready, 1 uploaded, 2 downloaded, 3 transferring; only state 0 leaves the icon
        // enabled, and 1 and 2 swap the bar for a result text.
        switch (loadState) {
		case 0://准备状态
			prgrssBar.setVisibility(View.VISIBLE) ; 
			sucessView.setVisibility(View.GONE);
			uploadView.setEnabled(true) ; 
			break;
		case 1://上传成功
			prgrssBar.setVisibility(View.GONE) ; 
			sucessView.setText(R.string.id_filetran_setup) ; 
			sucessView.setVisibility(View.VISIBLE) ; 
			uploadView.setEnabled(false) ; 
			break;
		case 2://下载成功
			prgrssBar.setVisibility(View.GONE) ; 
			sucessView.setText(R.string.id_filetran_setdown) ; 
			sucessView.setVisibility(View.VISIBLE) ; 
			uploadView.setEnabled(false) ; 
			break ; 
		case 3://加载中
			uploadView.setEnabled(false) ; 
			break ;

		default:
			break;
		}
        return convertView;
    }

    // 子项单击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    	// Tapping a row either starts its transfer or, once the transfer has finished, opens the
    	// file.
    	final FileItem fileItem = (FileItem) adapterList.getItem(position) ; 
        // Remote rows are downloaded unless already in download, the list that downLoadFile adds
        // to on success.
        if (fileItem.isYun()) { // 当前选项是云文件
        	// 客户端本地判断是否已经存在此文件 
        	if (!download.contains(fileItem)) { 
        	
        	new AsyncTask<Void, Void, Void>() { 
				@Override
				protected Void doInBackground(Void... params) {
					downLoadFile(fileItem);
					return null;
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR) ; 
			}else {
				// A result of 0 is taken to mean the saved copy is gone: a flag on
				// ActivityFileList is set and the missing path is shown in a toast.
				int checkFileExists = checkFileExists(fileItem.getPathName()) ; 
				if (checkFileExists == 0 ) { // 下载的存储本地文件已经被删除
					ActivityFileList.isClearFileMsgSp = 1;
					showToastMsg(toast,
							this,
							getApplicationContext()
									.getResources()
									.getString(
											R.string.id_downfile_fillnull)
									+ fileItem
													.getPathName(), 0) ; 
								} else {
					// 文件路径名标识
					// 拿到路径
					String path = fileItem.getPathName();
					
					// Drawings are recorded in the history, flagged as opened from this app, and
					// opened in ActivityDrawDwg together with the version code.
					if (checkFileType(path)) { // dwg
						// 保存到最近打开的文件的历史记录中　
						saveSPStringValueHis(fileItem.getPathName(), fileItem
								.getFileName());
						BroadcastActivity.bOpenDwgFromSelf = true;
						Intent i = new Intent(FileTransferActivity.this,
								ActivityDrawDwg.class);
						i.putExtra("com.melsalio.SQ.DWG_FILE", fileItem
								.getPathName());
						i.putExtra("com.melsalio.listcode", util
								.getVersion());
						startActivity(i);
					} else if (BroadcastActivity.isImage(path)) // img
					{
						saveSPStringValueHis(fileItem.getPathName(), fileItem
								.getFileName());//
						Intent intent = new Intent(FileTransferActivity.this,
								ActivityPicture.class);
						intent.putExtra("com.melsalio.SQ.PIC_FILE", path);
						startActivity(intent);
					} else {
						// 打开其他文件
						// 客户必须先安装第三方应用才能打开相应的文件
						openFileUseSystem(path);
					}
				}
        	}
            
        } else {  //普通文件
        	// 是否已经上传过
        	if (! uploaded.contains(fileItem)){  
        		upLoadFile(fileItem);
        	}else {
				String path = fileItem.getPathName() ; 
				if (checkFileType(path)) { // dwg
					// 保存这条历史记录
					saveSPStringValueHis(fileItem.getPathName(), fileItem
							.getFileName());
					Intent i = new Intent(FileTransferActivity.this,
							ActivityDrawDwg.class);
					i.putExtra("com.melsalio.SQ.DWG_FILE", fileItem.getPathName());
					i.putExtra("com.melsalio.listcode", util.getVersion());
					startActivity(i);
				} else if (isImage(path)) // img
				{
					saveSPStringValueHis(fileItem.getPathName(), fileItem.getFileName());
					Intent intent = new Intent(FileTransferActivity.this,
							ActivityPicture.class);
					intent.putExtra("com.melsalio.SQ.PIC_FILE", path);
					startActivity(intent);
				} else {
					// 打开其他文件
					openFileUseSystem(path);
				}
			}
        	
		}
    }
    /** 上传文件 */
    private void upLoadFile(final FileItem fileItem) {
		try {
			// Only a ready row (state 0) starts a transfer, so repeated taps while a row is in
			// state 3 or finished do nothing.
			switch (fileItem.getLoadState()) {
			case 0:// 准备时
				// Switching to state 3 before the request disables the icon at once.
				fileItem.setLoadState(3);
				adapterList.notifyDataSetChanged();
				File file = new File(fileItem.getPathName());
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				// 作一个crc32效验
				CRC32 id = new CRC32();
				byte[] bs = (fileItem.getPathName()).getBytes();
				id.update(bs);
				// RequestParams.put with a File throws FileNotFoundException when the file is
				// missing; the catch below puts the row back to state 0.
				params.put("message", file);
				params.put("clientfile", id.getValue() + ".dwg");
				 
				// An item already in uploaded is not posted again; a toast names it instead.
				if (uploaded.contains(fileItem)) {
					showToastMsg(toast, FileTransferActivity.this,
							(fileItem.getFileName()) + getApplicationContext().getResources()
							.getString(R.string.id_filetran_set), 0);
				} else {

					client.post("http://www.cadshare.example/upload_sharefile.php",
							params, new AsyncHttpResponseHandler() {
								@Deprecated
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									Log.w("~~~~~~~~~~~~~~~~~~~~~~~~~~~", "上传成功");
									// On success the item joins uploaded before updataXML runs, so
									// the rewritten listing includes it.
									fileItem.setLoadState(1);
									// 此文件已经被上传到服务器
									uploaded.add(fileItem);
									// 升级xml
									updataXML(fileItem.getFileName(), fileItem.getSize() + "");
									adapterList.notifyDataSetChanged();
								}
								// Byte counts from the client drive the row's progress bar, whose
								// maximum is the file size.
								public void onProgress(int bytesWritten,
										int totalSize) {
									fileItem.setLoadSize(bytesWritten);
									adapterList.notifyDataSetChanged() ; 
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									Log.w("~~~~~~~~~~~~~~~~~~~~~~~~~~~", "上传失败");
									// A failed post returns the row to state 0 so it can be tried
									// again.
									fileItem.setLoadState(0);
									adapterList.notifyDataSetChanged();
									showToastMsg(toast,
											FileTransferActivity.this,
											(fileItem.getFileName())
													+ getApplicationContext()
															.getResources()
															.getString(
																	R.string.id_filetran_seterror),
											0);
								}
							});

				}

				break;
			default:
				break;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			fileItem.setLoadState(0);
			adapterList.notifyDataSetChanged();
		}
    }
    /**
     * 下载文件功能
     * 
     * @param fileItem
     */
    private void downLoadFile(final FileItem fileItem) {

		// Both callers run this on a pool thread, so every adapter or toast change is posted
		// through runOnUiThread.
		switch (fileItem.getLoadState()) {
		case 0://准备时下载
			
			FileTransferActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					
					fileItem.setLoadState(3);
					adapterList.notifyDataSetChanged();
				}
			});

			// The remote file is addressed by the item's code, but the local copy is named by its
			// display name plus ".dwg".
			String url = "http://cadshare.example/share/" + fileItem.getmCode() + ".dwg";
	
			String mDwgFilePath = Environment.getExternalStorageDirectory()
					.getPath()
					+ "/MiniCAD/" + "share/";
			String filepath = mDwgFilePath + fileItem.getFileName() + ".dwg";
			InputStream is = null;
	
			HttpURLConnection	connection = null;
			FileOutputStream os = null;
			long totalLength = 0;
			File saveFile = new File(filepath);
			// The canonical-path check keeps a name containing ".." or separators from writing
			// outside the share folder; a failed check resets the row and stops.
			if (!isInsideDir(new File(mDwgFilePath), saveFile)) {
				FileTransferActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						fileItem.setLoadState(0);
						adapterList.notifyDataSetChanged();
						showToastMsg(toast, FileTransferActivity.this, fileItem.getFileName()+
								getApplicationContext().getResources()
								.getString(R.string.id_filetran_downerror), 0) ; 
					}
				});
				return;
			}
			try {
				// Any earlier copy is deleted and recreated empty; a failure here is only logged.
				if (saveFile.exists()) {
					saveFile.delete();
				}
				saveFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				URL upurl = new URL(url);
				connection = (HttpURLConnection) upurl.openConnection();
				// Connect timeout 10 s and read timeout 20 s; the response code read below is what
				// triggers the request.
				connection.setRequestProperty("User-Agent", "PacificHttpClient");
				connection.setConnectTimeout(10 * 1000);
				connection.setReadTimeout(20 * 1000);

				final int responseCode = connection.getResponseCode();

				// Any status other than 200 resets the row to ready and shows a long toast.
				if (responseCode != 200) {
					
					FileTransferActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
								fileItem.setLoadState(0);
								adapterList.notifyDataSetChanged();
								Toast.makeText(FileTransferActivity.this, fileItem.getFileName()+
										getApplicationContext().getResources()
										.getString(R.string.id_filetran_downerror), Toast.LENGTH_LONG).show();

						}
					});
					
					return;
				}

				is = connection.getInputStream();
				os = new FileOutputStream(saveFile, false);

				// Copies in 4 KiB chunks until read returns a non-positive count; -1 marks end of
				// stream. Each chunk updates the load size and asks the UI thread to redraw.
				byte[] buffer = new byte[4096];
				int downFileLength = 0;
				long contentLength = connection.getContentLength();
				while (true) {
					downFileLength = is.read(buffer);
		
					if (downFileLength > 0) {
						os.write(buffer, 0, downFileLength);
						totalLength += downFileLength;
						
						fileItem.setLoadSize(totalLength);
						FileTransferActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
									adapterList.notifyDataSetChanged();

							}
						});
					
						
					} else {
						break;
					}
				}
				
				// After the copy, the item points at the saved file, is marked downloaded and
				// joins download, so the next tap opens it instead of fetching again.
				fileItem.setmFilePathName(saveFile.getPath());
				fileItem.setLoadState(2);
				download.add(fileItem);//存储下载的文件成功
				FileTransferActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						adapterList.notifyDataSetChanged();
						showToastMsg(toast, FileTransferActivity.this, fileItem.getFileName()+
						getApplicationContext().getResources()
						.getString(R.string.id_filetran_setdown), 0) ; 
			
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// On any error the partial file is deleted and the row returns to ready.
				saveFile.delete();
				FileTransferActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						fileItem.setLoadState(0);
						adapterList.notifyDataSetChanged();
						showToastMsg(toast, FileTransferActivity.this, fileItem.getFileName()+
								getApplicationContext().getResources()
								.getString(R.string.id_filetran_downerror), 0) ; 
					}
				});

		
			} finally {
				// The connection and both streams are released whether the copy succeeded,
				// returned early or failed.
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

    /** 判断文件是否位于指定目录内 */
    private static boolean isInsideDir(File dir, File file) {
        try {
            // A trailing separator keeps a sibling such as ".../share2/x" from matching
            // ".../share"; canonical paths resolve ".." and symbolic links before comparing.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If a path cannot be resolved, the file is treated as outside the folder.
            return false;
        }
    }

    /**
     * 解析XML文件
     * 
     * @return
     * @throws Exception
     */
    public static List<FileItem> parseXML() throws Exception {
        // Blocks on the network, so it is only called from autoRefresh's background task; any
        // status other than 200 returns null.
        String xmlPath = "http://www.cadshare.example/share/" + xml + "_pc.xml";
        URL url = new URL(xmlPath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(10000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = conn.getInputStream();
            List<FileItem> list = null;

            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int event = parser.getEventType();
            long size;
            String id;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    // The list is created at START_DOCUMENT, before any dwg tag can be added to
                    // it.
                    list = new ArrayList<FileItem>();
                    break;
                case XmlPullParser.START_TAG:
                    // Each dwg element becomes a remote FileItem, e.g. <dwg id="12"
                    // size="2048">a.dwg</dwg> gives name "a.dwg", size 2048 and code "12". A
                    // missing or non-numeric size makes Long.valueOf throw, and the exception
                    // reaches autoRefresh.
                    if ("dwg".equals(parser.getName())) {
                        size = Long.valueOf(parser.getAttributeValue(null,
                                "size"));
                        id = parser.getAttributeValue(null, "id");
                        // nextText moves the parser to the matching END_TAG, and parser.next()
                        // then continues after it.
                        list.add(new FileItem(parser.nextText(), size, id, true));
                    }

                    break;
                default:
                    break;
                }
                event = parser.next();
            }
            inputStream.close();
            return list;
        } else {
            conn.disconnect();
            return null;
        }
    }

    /**
     * 上传用户选择后的xml文件
     * 
     * @param name
     *            上传成功时要提示的文件
     */
    private void updataXML(final String name, String size) {
        // Rewrites the whole listing from uploaded each time rather than appending; name is used
        // only in the success toast.
        try {
            XmlSerializer xs = Xml.newSerializer();
            FileOutputStream out = new FileOutputStream(uploadFile);
            xs.setOutput(out, "UTF-8");

            xs.startDocument(null, true);
            xs.startTag(null, "root");

            xs.startTag(null, "file");
            // Layout is root > file > one dwg per uploaded item, with the CRC32 id, the byte size,
            // and the name plus ".dwg" as text.
            for (int i = 0; i < uploaded.size(); i++) {
                CRC32 id = new CRC32();
                byte[] bs = (uploaded.get(i).getPathName()).getBytes();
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
            // The listing goes to the same upload endpoint as the files, under <code>_phone.xml; a
            // failed post is silently ignored.
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("message", uploadFile);
            params.put("clientfile", xml + "_phone.xml");

            client
                    .post("http://www.cadshare.example/upload_sharefile.php", params,
                            new AsyncHttpResponseHandler() {
                                @Deprecated
                                public void onSuccess(int statusCode,
                                        Header[] headers, byte[] responseBody) {
                                    showToastMsg(toast,
                                            FileTransferActivity.this,
                                            (name) + getResources().getString(
                                                    R.string.id_filetran_setup), 0);
                                }
                                @Deprecated
                                @Override
                                public void onFailure(int statusCode,
                                        Header[] headers, byte[] responseBody,
                                        Throwable error) {
                                }
                            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 客户端生成存储用户选择的xml
     */
    private void createXML() {
        // Prepares the share folder and overwrites the phone listing with an empty root > file
        // structure, discarding entries from any earlier session.
        File dir = new File(Environment.getExternalStorageDirectory().getPath()
                + "/MiniCAD/share/");
        if (!dir.exists()) {
            dir.mkdir();
        }
        if (!uploadFile.exists()) {
            try {
                uploadFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            XmlSerializer xs = Xml.newSerializer();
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
            // Posting the empty listing replaces the server copy; a success toast reports the
            // link.
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("message", uploadFile);
            params.put("clientfile", xml + "_phone.xml");

            client
                    .post("http://www.cadshare.example/upload_sharefile.php", params,
                            new AsyncHttpResponseHandler() {
                                public void onSuccess(int statusCode,
                                        Header[] headers, byte[] responseBody) {
                                    showToastMsg(toast,
                                            FileTransferActivity.this,
                                            getApplicationContext().getResources().getString(
                                                    R.string.id_filetran_link), 0);
                                }

                                @Override
                                public void onFailure(int statusCode,
                                        Header[] headers, byte[] responseBody,
                                        Throwable error) {
                                }
                            });

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * 自动刷新
     */
    private void autoRefresh() {

        // Fetches and parses the server listing off the UI thread; the default execute() queues
        // this on the serial executor.
        new AsyncTask<Void, Void, List<FileItem>>() {
            @Override
            protected List<FileItem> doInBackground(Void... params) {
                List<FileItem> fileItems = null;
                try {
                    fileItems = parseXML();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return fileItems;
            }

            @Override
            protected void onPostExecute(List<FileItem> result) {
                // No result or an empty list leaves the screen unchanged, including the
                // placeholder image.
                if (result == null || result.size() == 0) {
                    return;
                }
                hitiImg.setVisibility(View.GONE);
                transListView.setVisibility(View.VISIBLE);
                // 服务器发请人标识 （最好用用户ID来做标记）

                AdapterList adapter = (AdapterList) transListView.getAdapter();
                for (int i = 0; i < result.size(); i++) {

                    // Remote items are matched by code, so a file already listed is not added
                    // twice across polls.
                    if (!phoneArrayList.contains(result.get(i).getmCode())) {
                        // 第一次实例化时假设没有选中
                        phoneArrayList.add(result.get(i).getmCode());
                        // New remote rows start in state 0 so they can be downloaded.
                        result.get(i).setLoadState(0);
                        adapter.addItem(result.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();

    }
    /** 提示窗 */
    private void showDialog(){
    	// Confirming abandons the session: the local phone listing file is deleted, every shared
    	// list and REQUEST_DATA is emptied, and the activity finishes.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(R.string.id_filetran_linkfa);
    	builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 放弃传输:删除传输的phone端xml
				if (uploadFile.exists()) {
					try {
						uploadFile.delete() ; 
					} catch (Exception e) {
						e.printStackTrace() ; 
					}
				}
				// 清除掉已经上传过的远程端文件
				for (int i=phoneArrayList.size()-1; i>=0; i--) {
					 phoneArrayList.remove(i) ; 
				}
				for (int i=uploaded.size()-1; i>=0; i--) {
					uploaded.remove(i)  ; 
				}
				for (int i=download.size()-1; i>=0; i--) {
					download.remove(i)  ; 
				}
				// 清除集合里当前添加的远程文件
				for (int i = IConstants.REQUEST_DATA.size() - 1; i >= 0; i--) {
					IConstants.REQUEST_DATA.remove(i) ; 
				}
				finish() ; 
			}
		});
    	// Cancel only closes the dialog.
    	builder.setNegativeButton(R.string.canlse, new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
    	builder.create().show() ; 
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first, non-repeated Back press opens the confirmation dialog instead of leaving
        // directly; super.onKeyDown is never called and every key returns false.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
    		showDialog() ; 	
        }
        return false;
    }
    @Override
    protected void onDestroy() {
    	// 当退出前需要清除集合
    	for (int i=phoneArrayList.size()-1; i>=0; i--) {
    		phoneArrayList.remove(i) ; 
   	}
   	for (int i=uploaded.size()-1; i>=0; i--) {
   		uploaded.remove(i)  ; 
   	}
   	for (int i=download.size()-1; i>=0; i--) {
   		download.remove(i)  ; 
   	}
   	// REQUEST_DATA is emptied so local paths chosen for this session are not added again by the
   	// next instance's onResume.
   	for (int i = 0; i < IConstants.REQUEST_DATA.size(); i++) {
   		IConstants.REQUEST_DATA.remove(i) ; 
		IConstants.REQUEST_DATA.clear() ; 
	}
    	// Stops the ten-second polling so the runnable no longer touches this activity after it is
    	// gone.
    	handler.removeCallbacks(runnable);
    	if (toast != null) {
			toast.cancel();
		}
    	super.onDestroy();
    }

}
