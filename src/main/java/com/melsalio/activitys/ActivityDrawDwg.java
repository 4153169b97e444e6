/*
 * Shows one drawing file full-screen and lets the user pan, zoom, inspect a point, switch layers
 * and layouts, share it, convert it remotely and look up matching products. onCreate resolves the
 * path from the launching Intent and starts ServiceOdaCad, then openFile hands the path to cadmini
 * on a background task while a ring animation runs. Broadcasts received in onRcvBroadcastMsg drive
 * everything after loading: a render-finished message enables touch and starts a chain of messages
 * that queries remote product tables 1 to 3 for names found in the drawing. Touch, gesture and
 * toolbar handlers turn input into cadmini calls queued through viewRender.queueEvent. Static
 * lists and the static instance are shared with the dialogs and activities opened from here.
 */
package com.melsalio.activitys;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.FloatMath;
import android.util.Log;
import android.util.Xml;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsalio.R;
import com.melsalio.data.FileDownload;
import com.melsalio.data.OdaDevicePro;
import com.melsalio.data.OdaLayerItem;
import com.melsalio.dialog.MultiChoicePopWindow;
import com.melsalio.dialog.SingleChoicePopWindow;
import com.melsalio.services.ServiceOdaCad;
import com.melsalio.utils.DataParser;
import com.melsalio.utils.FileUtil;
import com.melsalio.utils.NetworkUtil;
import com.melsalio.utils.SharedPreferencesUtil;
import com.melsalio.views.TasksCompletedView;
import com.melsalio.views.ViewRender;
import com.eltalia.android.cadmini;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;

/**
 * Implements both listeners itself: onTouch serves viewRender and the range arrow image, and
 * onClick serves every toolbar and pop-up menu item, branching on the view id.
 */
@SuppressLint("FloatMath")
public class ActivityDrawDwg extends BroadcastActivity implements
		OnTouchListener, OnClickListener {
	/**
	 * Set on every onCreate; the device dialog uses it as the Context when it launches
	 * DwgDeviceList.
	 */
	public static ActivityDrawDwg instance = null;

	/**
	 * Touch state shared by onTouch and the gesture listener: 1 pans through dolly on move, 2
	 * zooms by pinch, 3 is set by a double tap, 5 drags the range arrow, and 0 is idle.
	 */
	private int mode = 0;
	private Button openAd;
	/**
	 * Number of the remote product table the next query targets; the 1013/1014 messages step it
	 * through 1, 2 and 3 and stop after 3. Only while it is at most 1 does the render-finished
	 * handler rebuild the name list from the drawing.
	 */
	public static int iDwgLinkDeviceList = 1;
	/**
	 * Fake load percentage advanced by countTime and capped at 98.
	 */
	private int mNowPrgrss = 0;

	private static final int TCSUB = 100;
	private static final int BJSUB = 101;

	/**
	 * Raw screen position of the last pan reference point; each move pans by the delta from here
	 * and then moves the reference, so successive pans add up without repeating movement.
	 */
	private float mFirstX;
	private float mFirstY;
	/**
	 * Finger spacing at the previous zoom step; each pinch zoom factor is a ratio against it.
	 */
	private float oldDist;

	private AsyncTask<Void, Void, Void> mCountTimer = null;

	private SharedPreferencesUtil utilfont = null;

	/**
	 * Resolved path of the drawing; also used for the upload and share actions.
	 */
	private String dwgFile = null;
	/**
	 * Name before the first dot, used to name the converted '_t3.dwg' file and its toasts.
	 */
	private String dwgFileName = null;
	/**
	 * Download URL of the converted file, set by cheackServer once the status file reports ready.
	 */
	private String tNamePath = null;

	private TasksCompletedView mTasksView = null;
	private int mTotalProgress;
	private int mCurrentProgress;
	/**
	 * True while a conversion upload or poll is running; the conversion button starts a new one
	 * only while it is false, and the failure paths reset it.
	 */
	private boolean changing = false;
	private HttpURLConnection conn = null;

	private boolean IsTz = false;

	private boolean RenderOver = false;

	private int bean = 1;

	private UUID uuid;
	private Menu topmenu = null;
	private Toast toast = null;
	/**
	 * Requested orientation saved before onCreate locks the screen; restored when the
	 * render-finished message arrives, so the lock lasts only while loading.
	 */
	private int orientation = -1;
	private int setScreenType = 0;
	private ViewRender viewRender = null;

	private Date StartDate = null;
	private SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSSZ");

	private boolean layoutPrgrssShow = false;

	private GestureDetector mGestureDetector = null;
	/**
	 * Marks that product lookups are over; the device dialog then shows the no-products line
	 * instead of the loading line when nothing matched.
	 */
	private boolean mDeviceListLoad = false;
	/**
	 * Set from the region reply in checkCityFromNet; it decides whether the open_ad button in the
	 * device dialog is visible.
	 */
	private boolean isShangHai = false;
	/**
	 * Gates checkCityFromNet: the lookup runs only while this is false and becomes true after any
	 * non-null reply.
	 */
	private boolean requestSuccess = true;

	/**
	 * Products kept so far by dwgDeviceCompare; static and public, and read by index through
	 * dwgDeviceShowListNum when the dialog rows are built.
	 */
	public static ArrayList<OdaDevicePro> odaDeviceList = new ArrayList<OdaDevicePro>();
	/**
	 * Names taken from the drawing that still need a product; dwgDeviceCompare removes each name
	 * once it is matched.
	 */
	public static ArrayList<String> dwgDeviceList = new ArrayList<String>();
	/**
	 * Chooses between the remote-query matching path and the local pairwise path in
	 * dwgDeviceCompare; it is never reassigned in this class.
	 */
	private boolean bDwgDeviceNet = true;
	/**
	 * The current table number is appended to this prefix, so the second round posts to the same
	 * URL ending in 'tb=2'.
	 */
	private final String DEVICE_LINK = "http://devices.example/gsinf/fl.php?m=control&c=get_goods_one_inf&tb=";
	/**
	 * Link flag taken from the remote VAR_Show_MP2688 reply and passed on to DwgDeviceList; stays
	 * true until a reply says otherwise.
	 */
	private boolean bLinkBaiDuSearch = true;

	/**
	 * Asks a remote endpoint for a region tag each time the device dialog opens, but only while
	 * requestSuccess is false. The reply must equal the tag string exactly for isShangHai to be
	 * set and the open_ad button to appear.
	 */
	private void checkCityFromNet() {
		if (!requestSuccess) {
			AsyncTask<Void, Void, String> asc = new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					String path = "http://city.example/dwgview/AdDWG/ip/ipInfo.php";

					try {
						URL url = new URL(path);
						HttpURLConnection urlConn = (HttpURLConnection) url
								.openConnection();
						// Only the connect step has a 5 s limit; HttpURLConnection's read timeout
						// defaults to none.
						urlConn.setConnectTimeout(5000);
						urlConn.connect();

						// 判断连接是否成功
						Log.e("log", "response code:"
								+ urlConn.getResponseCode());
						// Any status other than 200 falls through to return null, which
						// onPostExecute ignores, so requestSuccess stays false and a later dialog
						// tries again.
						if (urlConn.getResponseCode() == 200) {
							// 获取数据
							InputStream is = urlConn.getInputStream();
							try {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								// 读取到数组中
								byte[] buffer = new byte[1024];
								int len;
								while ((len = is.read(buffer)) != -1) {
									baos.write(buffer, 0, len);
								}
								byte[] array = baos.toByteArray();
								// 转换成字符串
								Log.e("log", "array:" + array);
								baos.close();
								is.close();
								// 断开连接
								urlConn.disconnect();
								// Decodes the body with the platform default charset.
								return new String(array);
							} catch (Exception e) {
								return null;
							}

						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					Log.e("log", "result:" + result);
					if (result != null) {
						requestSuccess = true;
						isShangHai = (result.equals("<city>021</city>")) ? true
								: false;
						// openAd is null once the dialog has been dismissed, because its dismiss
						// override clears it, so a late reply does not touch a closed dialog.
						if (isShangHai && openAd != null) {
							openAd.setVisibility(View.VISIBLE);
						}
					}
				}

			};
			asc.execute();
		}
	}

	/**
	 * Drives the fake percentage in ID_TXT_PRGRSS: a background loop calls publishProgress every
	 * 100 ms and onProgressUpdate raises the number more and more slowly. Roughly, 0 to 10 takes 1
	 * s, 10 to 20 takes 2 s, 20 to 50 takes 9 s, 50 to 85 takes 17.5 s, 85 to 90 takes 7.5 s and
	 * 90 to 98 takes 16 s, about 53 s in total before it stops.
	 */
	private void countTime() {
		mCountTimer = new AsyncTask<Void, Void, Void>() {
			// Counts ticks; a step on every Nth tick below means N times 100 ms per percent.
			private int mGear = 0;

			@Override
			protected Void doInBackground(Void... param) {
				while (!isCancelled()) {
					try {
						Thread.sleep(100);
						// publishProgress hands each tick to onProgressUpdate on the UI thread,
						// where the TextView may be updated.
						publishProgress();
					} catch (Exception e) {
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void param) {
			}

			@Override
			protected void onCancelled(Void result) {
			}

			@Override
			protected void onProgressUpdate(Void... param) {

				TextView txtPrgrss = (TextView) findViewById(R.id.ID_TXT_PRGRSS);
				mGear++;
				if (mNowPrgrss < 10)
					txtPrgrss.setText(new StringBuilder(String
							.valueOf(++mNowPrgrss)).append("%").toString());
				else if (mNowPrgrss < 20) {
					if ((mGear % 2) == 0)
						txtPrgrss.setText(new StringBuilder(String
								.valueOf(++mNowPrgrss)).append("%").toString());
				} else if (mNowPrgrss < 50) {
					if ((mGear % 3) == 0)
						txtPrgrss.setText(new StringBuilder(String
								.valueOf(++mNowPrgrss)).append("%").toString());
				} else if (mNowPrgrss < 85) {
					if ((mGear % 5) == 0)
						txtPrgrss.setText(new StringBuilder(String
								.valueOf(++mNowPrgrss)).append("%").toString());
				} else if (mNowPrgrss < 90) {
					if ((mGear % 15) == 0)
						txtPrgrss.setText(new StringBuilder(String
								.valueOf(++mNowPrgrss)).append("%").toString());
				} else if ((mGear % 20) == 0)
					txtPrgrss.setText(new StringBuilder(String
							.valueOf(++mNowPrgrss)).append("%").toString());

				// Holds the figure at 98 and cancels the task, so this counter never shows 100 by
				// itself.
				if (mNowPrgrss >= 98) {
					mNowPrgrss = 98;
					cancel(true);
				}
			}
		};
		mCountTimer.execute(new Void[0]);
	}

	@SuppressLint("DefaultLocale")
	private long getTotalMemory() {
		long myMemory = 512 * 1024 * 1024;
		long KB_TO_BYTE = 1024;
		try {
			String str;
			BufferedReader bufferRead = new BufferedReader(new FileReader(
					"/proc/meminfo"), 4096);
			while ((str = bufferRead.readLine()) != null) {
				// Lowercasing lets the 'memtotal:' and 'kb' searches match whatever case the
				// kernel prints.
				str = str.toLowerCase();
				final int index = str.indexOf("memtotal:");
				if (index >= 0) {
					str = str.substring(index + "memtotal:".length());
					final int kbIndex = str.indexOf("kb");
					str = str.substring(0, kbIndex).trim();
					myMemory = (Long.parseLong(str) * KB_TO_BYTE);
					break;
				}
			}
			bufferRead.close();
		} catch (Exception e) {
		}
		return myMemory;
	}

	/**
	 * Caps the openable file size by device memory: up to 512 MiB of RAM allows 4 MiB, up to 1 GiB
	 * allows 6 MiB, and more allows anything under 20 MiB. Example: 768 MiB of RAM and a 5 MiB
	 * file falls in the second band and returns true.
	 */
	private boolean canOpenFile(String pathName) {
		boolean bOK = true;
		long MY_MEM = getTotalMemory();
		long FILE_SIZE;
		try {
			File file = new File(pathName);
			// File.length returns 0 for a missing file, so a missing path passes the size checks.
			FILE_SIZE = file.length();
		} catch (Exception e) {
			return false;
		}
		if (MY_MEM <= 536870912L) {
			if (FILE_SIZE > 4194304L)
				bOK = false;
		} else if (MY_MEM <= 1073741824L) {
			if (FILE_SIZE > 6291456L)
				bOK = false;
		} else if (MY_MEM <= -2147483648L) {
			if (FILE_SIZE > 9437184L)
				bOK = false;
		} else {
			if (FILE_SIZE >= 20971520L)
				bOK = false;
		}
		return bOK;

	}

	/**
	 * Order matters: the layout is set before any view lookup, the screen is locked before
	 * loading, cadmini is closed or initialised before the service starts, and openFile runs last
	 * with the resolved path.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		instance = this;

		setContentView(R.layout.draw_dwg);

		/**
		 * 保持屏幕常量
		 */
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		orientation = getRequestedOrientation();
		setScreenType = this.getResources().getConfiguration().orientation;
		// Locks the current orientation while loading; an undefined orientation falls back to
		// portrait. The 1003 message restores the saved request.
		if (setScreenType == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (setScreenType == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		mTotalProgress = 100;
		mCurrentProgress = 0;
		mTasksView = (TasksCompletedView) findViewById(R.id.tasks_view);
		mTasksView.setProgress(mCurrentProgress);
		// The ring animation runs on its own thread, 100 steps of 10 ms, and then hides itself.
		new Thread(new ProgressRunable()).start();

		// Screen size is kept for centring the range arrow and for the orientation call made when
		// the arrow opens; onConfigurationChanged refreshes it.
		iscreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		iscreenHeight = getWindowManager().getDefaultDisplay().getHeight();

		viewRender = (ViewRender) findViewById(R.id.ID_VIEW_RENDER);
		mGestureDetector = new GestureDetector(this,
				new CADOnGestureListener());
		mGestureDetector.setIsLongpressEnabled(true);

		id_dwg_range_arrow = (ImageView) findViewById(R.id.id_dwg_range_arrow);
		id_dwg_range_arrow.setOnTouchListener(this); // 按钮添加事件监听
		// A live reference count leads to close, otherwise to init; exactly one of the two runs.
		if (cadmini.getnumRefs() >= 1) {
			cadmini.close();
		} else {
			cadmini.init();
		}

		// Starts ServiceOdaCad with start type 1003; onDestroy later sends 1005 to the same
		// service unless bOpenDwgFromSelf is set.
		Intent svrIntent = new Intent(this, ServiceOdaCad.class);
		svrIntent.putExtra("com.melsalio.SQ.START_SERVICE_TYPE", 1003);
		startService(svrIntent);

		Intent intent = getIntent();
		dwgFile = intent.getStringExtra("com.melsalio.SQ.DWG_FILE");
		// Falls back to the Intent's data URI when there is no explicit extra, decoded so that
		// percent escapes become plain characters.
		if (dwgFile == null || dwgFile.length() == 0)
			dwgFile = Uri.decode(intent.getDataString());

		if (dwgFile == null) {
			showToastMsg(
					toast,
					this,
					getApplicationContext().getResources().getString(
							R.string.id_openFileType), Toast.LENGTH_SHORT);

			Intent intentFL = new Intent(this, ActivityFileList.class);
			startActivity(intentFL);
			finish();
		} else {

			int si = dwgFile.indexOf("//");
			if (si > 0)
				dwgFile = dwgFile.substring(si + 2);
			// A rejected file type sends the user back to ActivityFileList and finishes this
			// screen.
			if (!checkFileType(dwgFile)) {
				showToastMsg(
						toast,
						this,
						getApplicationContext().getResources().getString(
								R.string.id_openFileType), Toast.LENGTH_SHORT);

				Intent intentFL = new Intent(this, ActivityFileList.class);
				startActivity(intentFL);
				finish();
			} else {
				File file = new File(dwgFile);
				// Files over 3 MiB (3145728 bytes) get a toast with their whole size in MiB, so
				// 5500000 bytes shows '5M ', and are opened with the fixed large-file options.
				if (file.length() > 3145728L) {
					String sOut = new StringBuilder(
							getApplicationContext().getResources().getString(
									R.string.file_size_max)).append(
							(int) (file.length() / 1024) / 1024).append("M ")
							.toString();
					showToastMsg(toast, this, sOut, Toast.LENGTH_SHORT);

				}

				// Restarts the product table chain at the first table for the new file.
				iDwgLinkDeviceList = 1;
				String fileName = new File(dwgFile).getName().toString();
				initActionBar(fileName);
				// Name up to the first dot: 'plan.v2.dwg' gives 'plan'.
				dwgFileName = fileName.substring(0, fileName.indexOf("."));
				// The listcode extra becomes the font list code parsed in openFile.
				openFile(dwgFile, intent.getStringExtra("com.melsalio.listcode"),
						file.length() > 3145728L);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwards pause to viewRender; onResume forwards resume the same way.
		viewRender = (ViewRender) findViewById(R.id.ID_VIEW_RENDER);
		viewRender.onPause();
	}

	/**
	 * Created once for the product queries; its presence also stops the render handler from
	 * building the query again. AsyncparamsPost carries the reqxml query and is rewritten by
	 * dwgDeviceCompare between rounds.
	 */
	private AsyncHttpClient Asyncclient = null;
	private RequestParams AsyncparamsPost = null;

	@Override
	protected void onResume() {
		super.onResume();
		// Makes sure a Timer exists for the conversion polling that uploadFile schedules.
		if (timer == null)
			timer = new Timer();
		viewRender = (ViewRender) findViewById(R.id.ID_VIEW_RENDER);
		viewRender.onResume();
	}

	/**
	 * 当收到广播消息
	 * 
	 * @param context
	 *            Context
	 * @param intent
	 *            Intent
	 */
	@Override
	protected void onRcvBroadcastMsg(Context context, Intent intent) {
		super.onRcvBroadcastMsg(context, intent);

		View layoutPrgrss = findViewById(R.id.ID_LAYOUT_PRGRSS);

		int message_type = intent.getIntExtra(
				"com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE", 0);
		if (message_type == 1002) {
			layoutPrgrss.setVisibility(View.GONE);
			// Both ways of leaving the dialog finish the activity, so the viewer never stays open
			// after a render failure.
			DialogInterface.OnClickListener hClick = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			};
			DialogInterface.OnCancelListener hCancel = new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					finish();
				}
			};
			messageBox(getString(R.string.app_name),
					getString(R.string.render_fail), R.drawable.ic_launcher,
					getString(R.string.ok), null, null, hClick, hCancel);
		} else if (message_type == 1006) {
			layoutPrgrss.setVisibility(View.GONE);
			showToastMsg(
					toast,
					this,
					getApplicationContext().getResources().getString(
							R.string.font_updated), Toast.LENGTH_SHORT);
		} else if (message_type == 1003) {
			layoutPrgrss.setVisibility(View.GONE);
			// Touch is attached to viewRender only now, so gestures cannot reach cadmini before
			// rendering has finished.
			viewRender.setOnTouchListener(this);
			RenderOver = true;
			setRequestedOrientation(orientation);
			layoutPrgrss.setVisibility(View.GONE);

			// Builds the product query off the UI thread and ends by broadcasting 1013, whose
			// handler posts the first table query.
			AsyncTask<Void, Void, Void> taskcheck = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {

					try {
						if (!dwgDeviceShowListNum.isEmpty()) {
							dwgDeviceShowListNum.clear();
						}

						// Only the first round rebuilds the name list from the drawing; later
						// rounds reuse the trimmed list that dwgDeviceCompare leaves behind.
						if (iDwgLinkDeviceList <= 1) {
							if (!dwgDeviceList.isEmpty()) {
								dwgDeviceList.clear();
							}
							if (dwgDeviceList.isEmpty()) {
								cadmini.getDeviceList(dwgDeviceList);
							}
							odaDeviceList.clear();
							// The query is built only while Asyncclient is null, and creating the
							// client here marks it as built.
							if (bDwgDeviceNet && !dwgDeviceList.isEmpty()
									&& Asyncclient == null) {
								Asyncclient = new AsyncHttpClient();
								AsyncparamsPost = new RequestParams();
								String str = "<root>   " + "<r i='or'>";
								String strtemp;
								String strtempBuf = "";
								char strchar;
								ArrayList<String> dwgDeviceListTemp = new ArrayList<String>();
								for (int it = 0; it < dwgDeviceList.size(); it++) {
									strtemp = dwgDeviceList.get(it);
									strtemp = strtemp.toUpperCase();
									// Single-character names that are a digit or an uppercase
									// letter are skipped outright.
									if ((strtemp.length() == 1
											&& strtemp.charAt(0) >= '0' && strtemp
											.charAt(0) <= '9')
											|| (strtemp.length() == 1
													&& strtemp.charAt(0) >= 'A' && strtemp
													.charAt(0) <= 'Z')) {
										continue;
									}
									// Removes every ASCII digit, Latin letter (the name is already
									// upper-cased), '<', '>' and '&', the last three of which
									// would otherwise break the XML built below. 'PUMP-3A泵'
									// becomes '-泵'. Each removal drops all copies of that
									// character, and ist-- re-reads the position that has just
									// shifted left.
									for (int ist = 0; ist < strtemp.length(); ist++) {
										strchar = strtemp.charAt(ist);
										if ((strchar >= '0' && strchar <= '9')
												|| (strchar >= 'A' && strchar <= 'Z')
												|| strchar == '<'
												|| strchar == '>'
												|| strchar == '&') {
											String newchar = strchar + "";
											strtemp = strtemp.replaceAll(
													newchar, "");
											ist--;
											if (strtemp.length() <= 0) {
												break;
											}
										}
									}
									// Keeps a name only if it is non-empty, new and not a
									// substring of names already kept, so after '阀门' a later '阀'
									// is dropped. Each kept name becomes one 'like' condition in
									// the query.
									if (strtemp.length() > 0
											&& dwgDeviceListTemp
													.contains(strtemp) == false
											&& strtempBuf.indexOf(strtemp) < 0) {
										strtempBuf += strtemp;
										dwgDeviceListTemp.add(strtemp);

										str += "    <goods_name op='like'>"
												+ strtemp + "</goods_name>";
									}
								}
								str = str + "  </r> </root>";
								// The list is replaced by the cleaned names, so matching later
								// compares the same strings that were queried.
								dwgDeviceList.clear();
								dwgDeviceList = dwgDeviceListTemp;
								try {
									AsyncparamsPost.put("reqxml", str);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						// 1013 is sent even when nothing was built; its handler stops at once on
						// an empty name list.
						Intent intent = new Intent(
								"com.melsalio.SQ.BROADCAST_MESSAGE");
						intent.putExtra(
								"com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE",
								1013);
						sendBroadcast(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
				}
			};
			taskcheck.execute();

		} else if (message_type == 1013) {

			// An empty name list means nothing to look up, so loading counts as finished.
			if (dwgDeviceList.isEmpty()) {
				mDeviceListLoad = true;
				return;
			}
			if (bDwgDeviceNet) {
				if (Asyncclient == null) {
					Asyncclient = new AsyncHttpClient();
					AsyncparamsPost = new RequestParams();
				}
				// Posts the reqxml query to the table numbered iDwgLinkDeviceList.
				Asyncclient.post(DEVICE_LINK + iDwgLinkDeviceList,
						AsyncparamsPost, new AsyncHttpResponseHandler() {
							@SuppressWarnings({ "rawtypes", "unchecked" })
							@Deprecated
							public void onSuccess(int statusCode,
									Header[] headers, byte[] content) {
								InputStream httpStream = new ByteArrayInputStream(
										content);
								OdaDevicePro.dwgNetDeviceList = true;
								OdaDevicePro tempOdaDevicePro = DataParser
										.parseXml(httpStream,
												OdaDevicePro.class);
								Intent intent = new Intent(
										"com.melsalio.SQ.BROADCAST_MESSAGE");
								if (tempOdaDevicePro != null) {

									// Only a reply with ret '1' runs the matching; every outcome
									// still reports 1014, with result 0 on failure, so the chain
									// moves on to the next table.
									if (tempOdaDevicePro.getmRet().equals("1")) {
										intent.putExtra("send_result", 1);
										dwgDeviceCompare();
										mDeviceListLoad = true;
									} else {
										intent.putExtra("send_result", 0);
									}

								} else {
									intent.putExtra("send_result", 0);
								}

								intent.putExtra(
										"com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE",
										1014);
								ActivityDrawDwg.this.thisActivity
										.sendBroadcast(intent);
							}

							public void onProgress(int bytesWritten,
									int totalSize) {
							};

							// A network failure also emits 1014, so one failed table does not
							// stall the chain.
							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] bytes,
									Throwable throwable) {
								Intent intent2 = new Intent(
										"com.melsalio.SQ.BROADCAST_MESSAGE");
								intent2.putExtra(
										"com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE",
										1014);
								intent2.putExtra("send_result", 0);
								thisActivity.sendBroadcast(intent2);
							}

						});
			} else {
				layoutPrgrss.setVisibility(View.GONE);
			}
		} else if (1014 == message_type) {

			intent.getIntExtra("send_result", 0);
			if (bDwgDeviceNet) {
				// After table 3 the chain stops: if anything matched, one more request fetches the
				// VAR_Show_MP2688 setting, and loading is marked finished either way. Otherwise
				// the counter advances and 1013 queries the next table.
				if ((iDwgLinkDeviceList + 1) > 3) {

					if (Asyncclient != null) {
						if (!dwgDeviceShowListNum.isEmpty()) {
							Asyncclient.post("http://devices.example/gsinf/fl.php?m=var&c=VAR_Show_MP2688",
									new AsyncHttpResponseHandler() {
										@Deprecated
										public void onSuccess(int statusCode,
												Header[] headers, byte[] content) {
											try {
												InputStream httpStream = new ByteArrayInputStream(
														content);
												XmlPullParser xmlParse = Xml
														.newPullParser();
												xmlParse.setInput(httpStream,
														"utf-8");
												int event = xmlParse
														.getEventType();
												String name = "";
												// Event 1 is XmlPullParser.END_DOCUMENT. The loop
												// remembers the last start tag, so text under
												// VAR_Show_MP2688 sets the flag: '1' means true and
												// anything else false.
												while (1 != event) {
													switch (event) {
													case XmlPullParser.START_TAG:
														name = xmlParse
																.getName();
														break;
													case XmlPullParser.TEXT:
														String value = xmlParse
																.getText()
																.trim();
														if (value.length() == 0)
															break;
														if (name.equals("VAR_Show_MP2688")) {
															if (value.equals("1"))
																bLinkBaiDuSearch = true;
															else
																bLinkBaiDuSearch = false;
														}
														break;
													}
													event = xmlParse.next();
												}

												// Broadcast 1015 carries the flag just read.
												Intent Tintent = new Intent(
														"com.melsalio.SQ.BROADCAST_MESSAGE");
												Tintent.putExtra(
														"com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE",
														1015);
												Tintent.putExtra(
														"bLinkBaiDuSearch",
														bLinkBaiDuSearch);
												ActivityDrawDwg.this.thisActivity
														.sendBroadcast(Tintent);
											} catch (Exception e) {
											}
										}

										public void onProgress(
												int bytesWritten, int totalSize) {
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers, byte[] bytes,
												Throwable throwable) {
										}
									});
						}
					}
					mDeviceListLoad = true;
				} else {
					iDwgLinkDeviceList += 1;
					Intent intentLoad = new Intent(
							"com.melsalio.SQ.BROADCAST_MESSAGE");
					intentLoad
							.putExtra(
									"com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE",
									1013);
					sendBroadcast(intentLoad);
				}
			}
			// While the device dialog is open its list is rebuilt from scratch after every round,
			// so rows appear as the tables answer.
			if (deviceDialog != null && deviceDialog.isShowing()) {

				mapDialogLists = new ArrayList<HashMap<String, Object>>();
				// Each shown index points into odaDeviceList; a row holds the product name and its
				// price after the device_list_pro_price_p prefix.
				if (!dwgDeviceShowListNum.isEmpty()) {
					for (int i = 0; i < dwgDeviceShowListNum.size(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("name", odaDeviceList.get(
								(dwgDeviceShowListNum.get(i))).getproName());
						map.put("much",
								new StringBuilder(
										getString(R.string.device_list_pro_price_p))
										.append(odaDeviceList.get(
												(dwgDeviceShowListNum.get(i)))
												.getproPrice()).toString());
						mapDialogLists.add(map);
					}

				} else {
					// With nothing matched, a single placeholder row reads no products once
					// loading is over, and loading before that.
					if (mDeviceListLoad) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("name", getString(R.string.device_list_pro_no));
						map.put("much", "");
						mapDialogLists.add(map);
					} else {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("name",
								getString(R.string.device_list_pro_load));
						map.put("much", "");
						mapDialogLists.add(map);
					}
				}
				adapterDialog = new SimpleAdapter(ActivityDrawDwg.this,
						mapDialogLists, R.layout.devicelistdialog_item,
						new String[] { "name", "much" }, new int[] {
								R.id.textView, R.id.textViewMuch });
				lvDialog.setAdapter(adapterDialog);
			}
		} else {
			layoutPrgrss.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		if (toast != null) {
			toast.cancel();
		}

		super.onDestroy();
		cadmini.close();
		if (!BroadcastActivity.bOpenDwgFromSelf) {
			Intent svrIntent = new Intent(getApplicationContext(),
					ServiceOdaCad.class);
			svrIntent.putExtra("com.melsalio.SQ.START_SERVICE_TYPE", 1005);
			getApplicationContext().startService(svrIntent);
		}
		BroadcastActivity.bOpenDwgFromSelf = false;
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * fDownOX/fDownOY mark where the arrow was last redrawn and are the base of the 9 px move
	 * threshold; trouchtime is the time of that redraw and the base of the 100 ms throttle.
	 */
	float fDownOX = 0, fDownOY = 0, DownOX = 0, DownOY = 0;
	long trouchtime = System.currentTimeMillis();

	private ImageView id_dwg_range_arrow = null;
	/**
	 * The arrow image is 180 px square and is placed so that the touch point sits 30 px inside its
	 * lower-right corner.
	 */
	private FrameLayout.LayoutParams layoutMagnifier = null;
	private final int ARROW_WIDTH_HEIGHT = 180;
	private final int TOUCH_ARROW_WIDTH_HEIGHT = 30;
	private boolean bRangeArrowIsOpen = false;
	private float fArrowX = 0, fArrowY = 0;
	private final int iTimerShowArrow = 100;
	private final int iMoveSizeReDrawArrow = 9;
	/**
	 * Last result of cadmini.viewRange, written from inside the runnable queued on viewRender.
	 */
	private boolean bViewRangeStatus = true;

	/**
	 * Showing places the arrow at the touch point, or at screen centre when event is null, and
	 * passes its top-left corner to viewRange. A touch at raw (500, 800) gives left 350 and top
	 * 650, since 500 − 180 + 30 = 350. Hiding sends viewRange(−1, −1) and resets mode and the open
	 * flags.
	 */
	private void setImageRangeArrowShow(MotionEvent event, boolean show) {

		trouchtime = System.currentTimeMillis();
		if (show) {
			layoutMagnifier = new FrameLayout.LayoutParams(
					ARROW_WIDTH_HEIGHT, ARROW_WIDTH_HEIGHT);
			fArrowX = iscreenWidth / 2;
			fArrowY = iscreenHeight / 2;
			if (event != null) {
				fArrowX = event.getRawX() - ARROW_WIDTH_HEIGHT
						+ TOUCH_ARROW_WIDTH_HEIGHT;
				fArrowY = event.getRawY() - ARROW_WIDTH_HEIGHT
						+ TOUCH_ARROW_WIDTH_HEIGHT;
			}

			layoutMagnifier.setMargins((int) fArrowX, (int) fArrowY,
					(int) fArrowX + ARROW_WIDTH_HEIGHT, (int) fArrowY
							+ ARROW_WIDTH_HEIGHT);
			id_dwg_range_arrow.setLayoutParams(layoutMagnifier);
			id_dwg_range_arrow.setVisibility(View.VISIBLE);
			viewRange(fArrowX, fArrowY);
			DownOX = fArrowX;
			DownOY = fArrowY;
		} else {
			mode = 0;
			id_dwg_range_arrow.setVisibility(View.GONE);
			viewRange(-1, -1);
			bRangeArrowIsOpen = false;
			bViewRangeStatus = true;
		}
	}

	/**
	 * Redraws at most once every 100 ms, and only once the finger has moved 9 px or more on at
	 * least one axis since the last redraw. Smaller moves return without updating the time or
	 * base, so they keep adding up.
	 */
	private void setImageRangeArrow(MotionEvent event) {
		if (System.currentTimeMillis() - trouchtime > iTimerShowArrow) {
			if (Math.abs((int) (event.getRawX() - fDownOX)) < iMoveSizeReDrawArrow
					&& Math.abs((int) (event.getRawY() - fDownOY)) < iMoveSizeReDrawArrow) {
				return;
			}
			trouchtime = System.currentTimeMillis();
			fDownOX = event.getRawX();
			fDownOY = event.getRawY();
			fArrowX = event.getRawX() - ARROW_WIDTH_HEIGHT
					+ TOUCH_ARROW_WIDTH_HEIGHT;
			fArrowY = event.getRawY() - ARROW_WIDTH_HEIGHT
					+ TOUCH_ARROW_WIDTH_HEIGHT;

			layoutMagnifier.setMargins((int) fArrowX, (int) fArrowY,
					(int) fArrowX + ARROW_WIDTH_HEIGHT, (int) fArrowY
							+ ARROW_WIDTH_HEIGHT);
			id_dwg_range_arrow.setLayoutParams(layoutMagnifier);

			viewRange(fArrowX, fArrowY);
			DownOX = fArrowX;
			DownOY = fArrowY;
		}
	}

	private boolean bTouchDown = false;

	/**
	 * Every event goes to the gesture detector first, so a double tap can set mode before the
	 * switch reads it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mGestureDetector.onTouchEvent(event);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Each press starts as a tap candidate; moving 8 px on both axes, or grabbing the
			// arrow, cancels it.
			bTouchDown = true;
			mFirstX = event.getRawX();
			mFirstY = event.getRawY();
			DownOX = mFirstX;
			DownOY = mFirstY;
			// With the arrow open, pressing the arrow itself starts dragging it; pressing
			// elsewhere while in mode 5 leaves arrow mode and clears the range display.
			if (bRangeArrowIsOpen) {
				if (v.getId() == R.id.id_dwg_range_arrow) {
					mode = 5;
					bTouchDown = false;
				} else if (mode == 5) {
					mode = 0;
					viewRange(-1, -1);
				}
			}
			if (mode == 5) {
				fDownOX = event.getRawX();
				fDownOY = event.getRawY();
				id_dwg_range_arrow.setVisibility(View.VISIBLE);
				setImageRangeArrow(event);
			} else {
				// A pending double tap (mode 3) is kept, so onDoubleTapEvent can still zoom on
				// release.
				if (mode != 3)
					mode = 1;
			}

			break;
		// A second finger ends any arrow drag and switches to pinch; oldDist is taken now so the
		// first move compares against it.
		case MotionEvent.ACTION_POINTER_DOWN:
			if (bRangeArrowIsOpen) {
				viewRange(-1, -1);
				if (mode == 5) {
					mode = 0;
				}
			}
			oldDist = spacing(event);
			mode = 2;
			break;
		case MotionEvent.ACTION_UP:
			// A tap with the arrow closed toggles the action bar; an arrow drag ends by placing
			// the arrow again at the release point and keeps mode 5. Every other release falls
			// through to reset mode to 0.
			if (bTouchDown && !bRangeArrowIsOpen) {
				setActionBarVis(true);
			} else if (mode == 5) {
				setImageRangeArrowShow(event, true);
				break;
			}
		case MotionEvent.ACTION_POINTER_UP:
			mode = 0;
			break;
		case MotionEvent.ACTION_MOVE:

			float nXm = Math.abs(event.getRawX() - mFirstX);

			float nYm = Math.abs(event.getRawY() - mFirstY);
			if (nXm >= 8 && nYm >= 8 && bTouchDown && mode != 5) {
				bTouchDown = false;
			}
			if (mode == 5) {
				setImageRangeArrow(event);
			} else if (mode == 2) {
				// Zooms only when the spacing changes by more than 1 px, passing the ratio: going
				// from 200 px to 220 px calls zoom(1.1), and 220 becomes the new base.
				float newDist = spacing(event);
				if (newDist > oldDist + 1) {
					zoom(newDist / oldDist);
					oldDist = newDist;
				} else if (newDist < oldDist - 1) {
					zoom(newDist / oldDist);
					oldDist = newDist;
				}
			} else {
				// Pans by the delta since the last move and then resets the reference, so each
				// call carries only the new movement.
				if (mode == 1) {
					dolly(event.getRawX() - mFirstX,
							event.getRawY() - mFirstY);
					mFirstX = event.getRawX();
					mFirstY = event.getRawY();
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Every cadmini view call here is wrapped in a Runnable for viewRender.queueEvent instead of
	 * running on the UI thread; viewRange also stores its boolean result.
	 */
	private void viewRange(final float x, final float y) {
		viewRender.queueEvent(new Runnable() {
			public void run() {
				bViewRangeStatus = cadmini.viewRange(x, y);
			}
		});
	}

	private void zoom(final float factor) {
		viewRender.queueEvent(new Runnable() {
			public void run() {
				cadmini.zoom(factor);
			}
		});
	}

	public void setLayerCheck(final long id, final int off) {
		viewRender.queueEvent(new Runnable() {
			public void run() {
				cadmini.setLayerCheck(id, off);
			}
		});
	}

	/**
	 * After switching layout, the renderer is recreated at the current surface frame size inside
	 * the same queued event, so the two calls run back to back.
	 */
	public void setLayout(final String name) {
		viewRender.queueEvent(new Runnable() {
			public void run() {
				cadmini.setLayout(name);
				Rect rect = viewRender.getHolder().getSurfaceFrame();
				cadmini.createRenderer(rect.width(), rect.height());

			}
		});
	}

	private void dolly(final float x, final float y) {
		viewRender.queueEvent(new Runnable() {
			public void run() {
				cadmini.dolly(x, y);
			}
		});
	}

	private void zoomExtents() {
		viewRender = (ViewRender) findViewById(R.id.ID_VIEW_RENDER);
		viewRender.queueEvent(new Runnable() {
			public void run() {
				cadmini.zoomExtents();
			}
		});
	}

	/**
	 * Sets the font folder, then sets the open options and opens the file in doInBackground;
	 * params[0] is the path and params[1] the font list code. A failed open shows a dialog that
	 * finishes the activity, and a successful one calls viewRender.openFileFinish.
	 */
	private void openFile(String dwgFilePath, final String fontListCode,
			final boolean largeFile) {
		cadmini.setFontFillPath(FileUtil.getSDPath() + "/MiniCAD/font/");
		new AsyncTask<String, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				// Large files always use fixed options, whatever the saved preferences say.
				if (largeFile) {
					cadmini.setOpenAllFont(1);
					cadmini.setOpenRetrograde(0);
					cadmini.setOpenDrawBlocks(1);
					cadmini.setOpenlinear(1);
					cadmini.setOpenLineWidth(1);
				} else {
					utilfont = new SharedPreferencesUtil("pushcheck",
							ActivityDrawDwg.this);
					// The saved all-font preference maps inversely: true passes 0 and false passes
					// 1.
					if (utilfont.getAllFont())
						cadmini.setOpenAllFont(0);
					else
						cadmini.setOpenAllFont(1);
					// With the retrograde preference on, blocks, linear and line width are all
					// passed 0, otherwise 1; setOpenRetrograde receives 1 in both cases.
					if (utilfont.getRetrograde()) {
						cadmini.setOpenRetrograde(1);
						cadmini.setOpenDrawBlocks(0);
						cadmini.setOpenlinear(0);
						cadmini.setOpenLineWidth(0);
					} else {
						cadmini.setOpenRetrograde(1);
						cadmini.setOpenDrawBlocks(1);
						cadmini.setOpenlinear(1);
						cadmini.setOpenLineWidth(1);
					}
				}

				return cadmini.open(params[0],
						DataParser.parseFontFileList(params[1],
								ActivityDrawDwg.this));
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (!result) {
					findViewById(R.id.ID_LAYOUT_PRGRSS)
							.setVisibility(View.GONE);
					DialogInterface.OnClickListener hClick = new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					};
					DialogInterface.OnCancelListener hCancel = new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							finish();
						}
					};
					messageBox(getString(R.string.app_name),
							getString(R.string.file_open_fail),
							R.drawable.ic_launcher, getString(R.string.ok),
							null, null, hClick, hCancel);
				} else {
					viewRender.openFileFinish();
				}
			}
		}.execute(new String[] { dwgFilePath, fontListCode });
	}

	/**
	 * Distance between the first two pointers: offsets of 120 and 160 give 200. With fewer than
	 * two pointers getX(1) throws, and 0 is returned.
	 */
	private float spacing(MotionEvent event) {
		float spacing = 0;
		try {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			spacing = FloatMath.sqrt(x * x + y * y);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spacing;
	}

	private View mRootView = null;

	/**
	 * Root view used as the anchor for the single-choice and multi-choice windows.
	 */
	private void initPopWindowDialog() {
		mRootView = findViewById(R.id.ID_VIEW_DWG);
	}

	/**
	 * Layout space opens a single-choice window over bjList preselected at mSingleChoiceID, saving
	 * that index first in mSingleChoiceB; layer selection opens a multi-choice window over txList
	 * with the given checked states.
	 */
	public void showPopWindow(int itemID, boolean[] booleans) {

		initPopWindowDialog();
		if (R.id.id_dwgtoobar_layspace == itemID) {
			mSingleChoiceB = mSingleChoiceID;
			mSingleChoicePopWindow = new SingleChoicePopWindow(this, mRootView,
					bjList);
			mSingleChoicePopWindow.setSelectItem(mSingleChoiceID);
			mSingleChoicePopWindow.show(true);
		} else if (R.id.id_dwgtoobar_sellayer == itemID) {
			mMultiChoicePopWindow = new MultiChoicePopWindow(this, mRootView,
					txList, booleans);
			mMultiChoicePopWindow.show(true);
		}
	}

	/**
	 * mItemsBool holds one checked state per layer in tcList, and mItemsBoolBack a copy taken when
	 * the window opens. tcList, bjList and the two choice indices are public static, so other
	 * classes can reach them without an instance.
	 */
	private String[] mItems = null;
	private boolean[] mItemsBool = null;
	private boolean[] mItemsBoolBack = null;
	ArrayList<String> txList = new ArrayList<String>();
	public static int mSingleChoiceID = 0;
	public static int mSingleChoiceB = 0;
	public static ArrayList<OdaLayerItem> tcList = new ArrayList<OdaLayerItem>();
	public static ArrayList<String> bjList = new ArrayList<String>();
	private SingleChoicePopWindow mSingleChoicePopWindow = null;
	private MultiChoicePopWindow mMultiChoicePopWindow = null;

	/**
	 * Does nothing unless the arrow is open; then restores the range button label and hides the
	 * arrow.
	 */
	private void setArrowIsClose() {
		if (bRangeArrowIsOpen) {
			((RadioButton) findViewById(R.id.id_dwgtoobar_range))
					.setText(R.string.id_dwgtoobar_range);
			setImageRangeArrowShow(null, false);
			bRangeArrowIsOpen = false;
			mode = 0;
		}
	}

	/**
	 * Posts the drawing under a fresh random name '<uuid>.dwg'; on success it schedules the first
	 * poll in 15 s and shows the progress layout. The same uuid later names the status and result
	 * URLs, so it must stay unchanged until polling ends.
	 */
	private void uploadFile() {
		try {
			uuid = UUID.randomUUID();

			File file = new File(dwgFile);
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("message", file);
			params.put("clientfile", uuid + ".dwg");
			client.post("http://convert.example/upload_sharefile.php", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] bytes, Throwable throwable) {
							showToastMsg(
									toast,
									ActivityDrawDwg.this,
									getApplicationContext()
											.getResources()
											.getString(R.string.networkerror),
									Toast.LENGTH_SHORT);
							changing = false;
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] bytes) {

							if (timer != null) {
								if (timerTask != null) {
									timerTask.cancel();
								}
								timerTask = new MyTimerTask();
								timer.schedule(timerTask, 15000);
							}
							findViewById(R.id.ID_LAYOUT_PRGRSS).setVisibility(
									View.VISIBLE);

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			changing = false;
		}
	}

	/**
	 * Fetches '<uuid>.txt' and returns true as soon as any line equals '1', storing the '_t3.dwg'
	 * URL in tNamePath. A non-200 status, no such line, or an exception returns false; only the
	 * exception path clears changing.
	 */
	private boolean cheackServer() {
		int res = 0;
		String path = "http://convert.example/share/" + uuid + ".txt";
		URL url = null;
		InputStream is = null;
		BufferedReader bfreader = null;
		try {
			url = new URL(path);
			// Kept in the field conn and disconnected in finally.
			conn = (HttpURLConnection) url.openConnection();
			// 设置超时间为5秒
			conn.setReadTimeout(5000);
			// 设置不能使用缓存
			conn.setUseCaches(false);
			// 设置可出入流
			conn.setDoOutput(true);
			conn.setRequestMethod("GET");

			res = conn.getResponseCode();
			if (res == 200) {

				is = conn.getInputStream();

				String line;

				bfreader = new BufferedReader(new InputStreamReader(is));

				while ((line = bfreader.readLine()) != null) {
					if (line.equals("1")) {
						tNamePath = "http://convert.example/share/" + uuid + "_t3.dwg";
						return true;
					}
				}

			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			changing = false;
			return false;
		} finally {
			try {
				if (conn != null) {
					conn.disconnect();
				}
				if (is != null) {
					is.close();
				}
				if (bfreader != null) {
					bfreader.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the Timer thread, so every UI change goes through runOnUiThread. Streams the URL to
	 * '/MiniCAD/dwg/<filename>_t3.dwg' on external storage, overwriting any earlier copy, then
	 * broadcasts 1005 with a FileDownload record.
	 */
	private void downloadFile(final String filename, final String fileUrl) {
		InputStream is = null;
		HttpURLConnection connection = null;
		FileOutputStream os = null;

		float totalLength = 0;
		FileDownload mFileDownload = null;
		final String mDwgFilePath = Environment.getExternalStorageDirectory()
				.getPath() + "/MiniCAD/dwg/" + filename + "_t3.dwg";
		final File saveFile = new File(mDwgFilePath);

		if (!saveFile.exists()) {
			try {
				saveFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			connection = (HttpURLConnection) (new URL(fileUrl)
					.openConnection());
			connection.setRequestProperty("User-Agent", "PacificHttpClient");
			connection.setConnectTimeout(10000);
			// Connect is limited to 10 s and each read to 20 s.
			connection.setReadTimeout(20000);

			is = connection.getInputStream();

			os = new FileOutputStream(saveFile, false);

			byte[] buffer = new byte[4096];
			int len = 0;
			final float length = connection.getContentLength();

			final TextView textView = (TextView) findViewById(R.id.ID_TXT_PRGRSS);
			while ((len = is.read(buffer)) > 0) {
				os.write(buffer, 0, len);

				totalLength += len;
				// Percent of bytes so far over Content-Length: 1048576 of 4194304 bytes shows 25%.
				final int dp = (int) (totalLength / length * 100);

				runOnUiThread(new Runnable() {
					public void run() {
						textView.setText(new StringBuilder(String.valueOf(dp))
								.append("%").toString());
					}
				});
			}

			// The record is named from dwgFileName and sized by the reported content length.
			mFileDownload = new FileDownload("000000");
			mFileDownload.setFileName(new StringBuilder(dwgFileName).append(
					"_t3.dwg").toString());
			mFileDownload.setSize((long) length);
			mFileDownload.setFilePath(mDwgFilePath);
			mFileDownload.setStatu(FileDownload.STATU_DOWNLOAD_OK);

			Intent intent = new Intent("com.melsalio.SQ.BROADCAST_MESSAGE");
			intent.putExtra(
					"com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE",
					1005);
			intent.putExtra("com.melsalio.SQ.DOWNLOAD_INFO", mFileDownload);
			sendBroadcast(intent);
			runOnUiThread(new Runnable() {
				public void run() {
					findViewById(R.id.ID_LAYOUT_PRGRSS)
							.setVisibility(View.GONE);
					showToastMsg(
							toast,
							ActivityDrawDwg.this,
							new StringBuilder(
									getApplicationContext()
											.getResources()
											.getString(
													R.string.convert_success))
									.append(dwgFileName).append("_t3.dwg")
									.toString(), Toast.LENGTH_SHORT);
				}
			});
			changing = false;
		} catch (Exception e) {
			e.printStackTrace();
			// A failed download removes the partial file, so the existence check in onClick does
			// not take it for a finished conversion.
			saveFile.delete();
			runOnUiThread(new Runnable() {
				public void run() {
					findViewById(R.id.ID_LAYOUT_PRGRSS)
							.setVisibility(View.GONE);
					showToastMsg(
							toast,
							ActivityDrawDwg.this,
							getApplicationContext().getResources().getString(
									R.string.id_drawdwg_stopchang),
							Toast.LENGTH_SHORT);
					changing = false;
				}
			});
		} finally {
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
	}

	/**
	 * Online only when an active network exists and reports itself available.
	 */
	private boolean checkNetworkState() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()) {
			return false;
		}
		return true;
	}

	/**
	 * Advances the ring from 0 to 100 in steps of 1 every 10 ms, about one second, on a plain
	 * thread, and hides tasks_view through runOnUiThread on reaching 100.
	 */
	class ProgressRunable implements Runnable {
		@Override
		public void run() {
			while (mCurrentProgress < mTotalProgress) {
				mCurrentProgress += 1;
				mTasksView.setProgress(mCurrentProgress);
				try {
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mCurrentProgress >= 100) {
					runOnUiThread(new Runnable() {
						public void run() {
							findViewById(R.id.tasks_view).setVisibility(
									View.GONE);
						}
					});
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		iscreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		iscreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		setArrowIsClose();
		closePopArrowMenu(false);
	}

	private RelativeLayout id_action_s_bar = null;

	/**
	 * Wires every toolbar button and pop-up menu item to this activity's onClick and creates
	 * id_action_s_bar's lookup and the pop-up menu. Both must exist before onKeyUp, onTouch or the
	 * toolbar handlers use them; onCreate calls this only for a valid file. The result is always
	 * 0.
	 */
	private int initActionBar(String title) {
		id_action_s_bar = (RelativeLayout) findViewById(R.id.id_action_s_bar);
		findViewById(R.id.back_home).setOnClickListener(this);
		findViewById(R.id.id_other_menu).setOnClickListener(this);
		findViewById(R.id.id_dwgtoobar_reset).setOnClickListener(this);
		findViewById(R.id.id_dwgtoobar_sellayer).setOnClickListener(this);
		findViewById(R.id.id_dwgtoobar_layspace).setOnClickListener(this);
		findViewById(R.id.id_dwgtoobar_range).setOnClickListener(this);

		TextView id_dwg_title = (TextView) findViewById(R.id.id_dwg_title);
		id_dwg_title.setText(title);

		if (IsTz) {
			findViewById(R.id.id_dwgtoobar_tzzh).setVisibility(View.VISIBLE);
			findViewById(R.id.id_dwgtoobar_tzzh_line).setVisibility(
					View.VISIBLE);
		}

		popupView = View.inflate(this, R.layout.dwg_menu_pop, null);
		popup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.dwg_menu_pop_bar));
		popup.setAnimationStyle(R.style.popup_anim);

		popupView.findViewById(R.id.id_dwgtoobar_tzzh).setOnClickListener(this);
		popupView.findViewById(R.id.id_dwgtoobar_range_cancel)
				.setOnClickListener(this);
		popupView.findViewById(R.id.id_dwgtoobar_share).setOnClickListener(
				this);
		popupView.findViewById(R.id.id_dwgtoobar_device).setOnClickListener(
				this);
		popupView.findViewById(R.id.id_dwgtoobar_refresh).setOnClickListener(
				this);

		// Focusable and touchable outside, so a tap outside the pop-up dismisses it.
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);

		return 0;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean b = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			setActionBarVis(true);
			break;
		case KeyEvent.KEYCODE_BACK:
			if (id_action_s_bar.getVisibility() == View.VISIBLE) {
				popup.dismiss();
				id_action_s_bar.setVisibility(View.GONE);
			} else
				finish();

			b = false;
			break;
		}
		return b;
	}

	private Timer timer = new Timer();
	private PopupWindow popup = null;
	/**
	 * Dismisses the pop-up menu and hides the action bar.
	 */
	private void closePopArrowMenu(boolean br) {
		popup.dismiss();
		setActionBarVis(false);
	}

	/**
	 * false always hides the bar; true toggles it.
	 */
	private void setActionBarVis(boolean show) {
		if (!show) {
			id_action_s_bar.setVisibility(View.GONE);
		} else {
			if (id_action_s_bar.getVisibility() == View.VISIBLE) {
				id_action_s_bar.setVisibility(View.GONE);
			} else {
				id_action_s_bar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * onDoubleTap sets mode 3 and resets the event counter; onDoubleTapEvent counts the events of
	 * the second tap, and a release with at least two counted events while still in mode 3 zooms
	 * by 3. Any move during the second tap switches to mode 1 and cancels that zoom.
	 */
	class CADOnGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (bRangeArrowIsOpen)
				setImageRangeArrowShow(e, false);
			mode = 3;
			doublezoom = 0;
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		private int doublezoom = 0;

		public boolean onDoubleTapEvent(MotionEvent e) {
			doublezoom++;
			switch (e.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mode = 3;
				break;
			case MotionEvent.ACTION_MOVE:
				mode = 1;
				break;
			case MotionEvent.ACTION_UP:
				if (doublezoom >= 2) {
					if (mode == 3) {
						zoom(3f);
						doublezoom = 0;
						mode = 0;
						return true;
					}
				}
				break;
			}
			return false;
		}
	}

	private SimpleAdapter adapterDialog = null;
	private ListView lvDialog = null;
	private List<HashMap<String, Object>> mapDialogLists = null;
	private Dialog deviceDialog = null;

	/**
	 * Builds the device dialog on every opening. dismiss is overridden to clear openAd so a late
	 * region reply skips the closed dialog. Rows come from dwgDeviceShowListNum, or from one
	 * placeholder reading loading or no products depending on mDeviceListLoad. The 1014 handler
	 * rebuilds this same list while the dialog stays open.
	 */
	private void showDialog() {
		deviceDialog = new Dialog(ActivityDrawDwg.this, R.style.dialogDeviceList) {
			@Override
			public void dismiss() {
				openAd = null;
				super.dismiss();
			}

		};
		// Starts the region lookup, which may reveal open_ad after the dialog is shown.
		checkCityFromNet();
		// 设置自定义布局
		deviceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View viewDialog = LayoutInflater.from(ActivityDrawDwg.this).inflate(
				R.layout.devicelistdialog, null);
		deviceDialog.getWindow().setContentView(viewDialog);
		deviceDialog.getWindow().setGravity(Gravity.CENTER);
		lvDialog = (ListView) viewDialog.findViewById(R.id.lv_remain_item);
		openAd = (Button) viewDialog.findViewById(R.id.open_ad);
		if (isShangHai) {
			openAd.setVisibility(View.VISIBLE);
		}
		openAd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://promo.example/display/tejia.php?series=SH");
				Intent intent  = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(intent);
			}
		});

		mapDialogLists = new ArrayList<HashMap<String, Object>>();
		if (!dwgDeviceShowListNum.isEmpty()) {
			for (int i = 0; i < dwgDeviceShowListNum.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", odaDeviceList.get((dwgDeviceShowListNum.get(i)))
						.getproName());
				map.put("much", new StringBuilder(
						getString(R.string.device_list_pro_price_p)).append(
						odaDeviceList.get((dwgDeviceShowListNum.get(i)))
								.getproPrice()).toString());
				mapDialogLists.add(map);
			}

		} else {
			if (mDeviceListLoad) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", getString(R.string.device_list_pro_no));
				map.put("much", "");
				mapDialogLists.add(map);
			} else {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", getString(R.string.device_list_pro_load));
				map.put("much", "");
				mapDialogLists.add(map);
			}
		}
		adapterDialog = new SimpleAdapter(ActivityDrawDwg.this, mapDialogLists,
				R.layout.devicelistdialog_item, new String[] { "name", "much" },
				new int[] { R.id.textView, R.id.textViewMuch });
		// 添加并且显示
		lvDialog.setAdapter(adapterDialog);
		// 添加底部栏的“关闭”按钮
		deviceDialog.findViewById(R.id.id_colose_device_list).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.id_colose_device_list)
							deviceDialog.cancel();
					}
				});

		// 设置点击item事件
		lvDialog.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Placeholder rows are ignored because the index list is empty then; otherwise the
				// position maps through dwgDeviceShowListNum to the product passed to
				// DwgDeviceList.
				if (!dwgDeviceShowListNum.isEmpty()) {
					iDeviceNum = dwgDeviceShowListNum.get(position);
					Intent dwg_devicelist = new Intent(instance,
							DwgDeviceList.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("OdaDevicePro",
							odaDeviceList.get(iDeviceNum));
					dwg_devicelist.putExtras(bundle);
					dwg_devicelist.putExtra("bLinkBaiDuSearch",
							bLinkBaiDuSearch);
					startActivity(dwg_devicelist);
				}

			}
		});
		deviceDialog.show();
	}

	/**
	 * Returns false if either list is empty. In the remote path each unmatched name is tested
	 * against odaDeviceList entries from index dwglistsize onward, past the products kept in
	 * earlier rounds; the first product whose name contains it is kept and the name dropped. Names
	 * [阀, 泵] against [蝶阀X, 管] keep 蝶阀X and leave [泵]. The query is then rebuilt from the remaining
	 * names, so the next table is asked only about those.
	 */
	private boolean dwgDeviceCompare() {
		if (!dwgDeviceList.isEmpty() && !odaDeviceList.isEmpty()) {
			if (bDwgDeviceNet) {
				dwgDeviceShowListNum.clear();
				for (int i = 0; i < dwgDeviceList.size(); i++) {
					for (int j = dwglistsize; j < odaDeviceList.size(); j++) {
						if (odaDeviceList.get(j).getproName()
								.indexOf(dwgDeviceList.get(i)) >= 0) {
							odaDeviceListTemp.add(odaDeviceList.get(j));
							// Stepping i back after the removal makes the name that shifted into
							// slot i get tested next.
							dwgDeviceList.remove(i);
							i--;
							break;
						}
					}
				}
				// All kept products from every round become the list, and every index is marked
				// for display.
				odaDeviceList.clear();
				odaDeviceList.addAll(odaDeviceListTemp);
				dwglistsize = odaDeviceListTemp.size();
				for (int i = 0; i < odaDeviceList.size(); i++) {
					dwgDeviceShowListNum.add(i);
				}

				String str = "<root>   " + "<r i='or'>";
				try {
					for (int it = 0; it < dwgDeviceList.size(); it++) {
						str += "<goods_name op='like'>" + dwgDeviceList.get(it)
								+ "</goods_name>";
					}
				} catch (Exception ex) {

				}
				str = str + "</r> </root>";
				try {
					AsyncparamsPost.remove("reqxml");
					AsyncparamsPost.put("reqxml", str);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return true;
			} else {
				// Pairs products and names one to one when either name contains the other; each
				// product and each name is used at most once.
				ArrayList<Integer> dwgDeviceNum = new ArrayList<Integer>();
				for (int i = 0; i < odaDeviceList.size(); i++) {
					for (int j = 0; j < dwgDeviceList.size(); j++) {
						if (dwgDeviceShowListNum.contains(i)
								|| dwgDeviceNum.contains(j))
							continue;

						if (odaDeviceList.get(i).getproName()
								.indexOf(dwgDeviceList.get(j)) >= 0
								|| dwgDeviceList.get(j).indexOf(
										odaDeviceList.get(i).getproName()) >= 0) {
							dwgDeviceShowListNum.add(i);
							dwgDeviceNum.add(j);
						}
					}
				}
				return true;
			}
		} else
			return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_home:
			finish();
			break;
		// Drops the pop-up menu below the top bar.
		case R.id.id_other_menu: {
			View topbar = findViewById(R.id.id_topmenu_bar);
			// 获取窗口管理器
			// 获取窗口服务
			WindowManager windowMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			// 获取屏幕宽
			int screenWidth = windowMgr.getDefaultDisplay().getWidth();
			// 设置窗口显示的位置
			int xPos = screenWidth - popup.getWidth();
			popup.showAsDropDown(topbar, xPos, 0);
		}
			break;

		case R.id.id_dwgtoobar_reset:
			setArrowIsClose();
			closePopArrowMenu(false);
			zoomExtents();
			break;
		case R.id.id_dwgtoobar_sellayer:
			setArrowIsClose();
			closePopArrowMenu(false);
			// 获取多选菜单
			mItems = null;
			mItemsBool = null;
			// Rebuilds the layer names and checked states from cadmini on every opening; a layer
			// shows checked when it is not off, and mItemsBoolBack keeps a copy of the states as
			// opened.
			txList.clear();

			tcList.clear();
			cadmini.getLayer(tcList);

			if (mItemsBool == null)
				mItemsBool = new boolean[tcList.size()];
			if (mItemsBoolBack == null)
				this.mItemsBoolBack = new boolean[tcList.size()];

			for (int il = 0; il < tcList.size(); il++) {
				txList.add(tcList.get(il).getName());
				mItemsBool[il] = !tcList.get(il).isOff();
				mItemsBoolBack[il] = mItemsBool[il];
			}
			showPopWindow(R.id.id_dwgtoobar_sellayer, mItemsBool);
			break;
		case R.id.id_dwgtoobar_layspace:
			setArrowIsClose();
			closePopArrowMenu(false);
			// 获取空间布局
			if (bjList.size() <= 0)
				mSingleChoiceID = cadmini.getLayouts(bjList);
			showPopWindow(R.id.id_dwgtoobar_layspace, null);
			break;
		case R.id.id_dwgtoobar_range:
			// Before the arrow opens, cadmini is told the orientation (true for portrait) and the
			// screen size through the render queue.
			if (!bRangeArrowIsOpen) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					viewRender.queueEvent(new Runnable() {
						public void run() {
							cadmini.viewConfigurationChanged(false,
									iscreenWidth, iscreenHeight);
						}
					});
				} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					viewRender.queueEvent(new Runnable() {
						public void run() {
							cadmini.viewConfigurationChanged(true,
									iscreenWidth, iscreenHeight);
						}
					});
				}
				mode = 5;

				bRangeArrowIsOpen = true;
				setImageRangeArrowShow(null, true);
				((RadioButton) v).setText(R.string.id_dwgtoobar_range_cancel);
			} else {
				setArrowIsClose();
			}
			break;
		case R.id.id_dwgtoobar_tzzh:

			setArrowIsClose();
			closePopArrowMenu(false);
			// A converted file already on disk is reported as done without uploading; otherwise
			// changing blocks a second upload while one is running.
			if (checkNetworkState()) {
				File nowFile = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/MiniCAD/dwg/" + dwgFileName + "_t3.dwg");
				if (!nowFile.exists()) {
					if (!changing) {
						View layoutPrgrss = findViewById(R.id.ID_LAYOUT_PRGRSS);
						layoutPrgrss.setVisibility(View.VISIBLE);
						layoutPrgrss.invalidate();
						showToastMsg(
								toast,
								ActivityDrawDwg.this,
								getApplicationContext()
										.getResources()
										.getString(
												R.string.tianzheng_converting),
								Toast.LENGTH_SHORT);
						uploadFile();
						changing = true;
					}
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							findViewById(R.id.ID_LAYOUT_PRGRSS).setVisibility(
									View.GONE);
							showToastMsg(
									toast,
									ActivityDrawDwg.this,
									new StringBuilder(
											getApplicationContext()
													.getResources()
													.getString(
															R.string.convert_success))
											.append(dwgFileName)
											.append("_t3.dwg").toString(),
									Toast.LENGTH_SHORT);
						}
					});
				}
			} else {
				showToastMsg(
						toast,
						ActivityDrawDwg.this,
						getApplicationContext().getResources().getString(
								R.string.network_abnormal),
						Toast.LENGTH_SHORT);
			}
			break;

		case R.id.id_dwgtoobar_range_cancel:
			setArrowIsClose();
			// Leaving arrow mode from the pop-up also flips the screen orientation.
			tollgerScreen();
			popup.dismiss();
			break;
		case R.id.id_dwgtoobar_share: {
			setArrowIsClose();
			closePopArrowMenu(false);
			// Sends the drawing as generic binary data through the system chooser.
			File sendFile = new File(dwgFile);
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("application/octet-stream");
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sendFile));
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(sendIntent,
					getText(R.string.file_share)));
		}
			break;
		case R.id.id_dwgtoobar_device: {
			setArrowIsClose();
			closePopArrowMenu(false);
			showDialog();
		}
			break;
		case R.id.id_dwgtoobar_refresh: {
			viewRender.queueEvent(new Runnable() {
				public void run() {
					// Queued on viewRender like every other cadmini view call.
					cadmini.viewRegen();
				}
			});
			setArrowIsClose();
			popup.dismiss();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Requests the opposite of the current orientation; anything that is not landscape counts as
	 * portrait.
	 */
	public void tollgerScreen() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * Runs on the Timer thread every 15 s while converting: when online it checks the status file
	 * and either downloads the result or schedules itself again. When offline it hides the
	 * progress layout, shows a toast and ends polling by clearing changing without rescheduling.
	 */
	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {

			if (networkUtil.checkNetworkState(ActivityDrawDwg.this)) {
				if (cheackServer()) {
					try {
						downloadFile(dwgFileName, tNamePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (timer != null) {
						if (timerTask != null) {
							timerTask.cancel();
						}
						timerTask = new MyTimerTask();
						timer.schedule(timerTask, 15000);
					}
				}
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						findViewById(R.id.ID_LAYOUT_PRGRSS).setVisibility(
								View.GONE);
						showToastMsg(
								toast,
								ActivityDrawDwg.this,
								getApplicationContext()
										.getResources()
										.getString(R.string.id_drawdwg_netchang),
								Toast.LENGTH_SHORT);
					}
				});
				changing = false;
			}
		}
	}

	private NetworkUtil networkUtil = new NetworkUtil();
	private MyTimerTask timerTask;
	private View popupView = null;
	/**
	 * Number of products kept from earlier rounds; dwgDeviceCompare scans odaDeviceList only from
	 * this index onward.
	 */
	private int dwglistsize = 0;
	private int iDeviceNum;
	/**
	 * Collects kept products across all rounds; it is only ever added to in this class, and its
	 * contents replace odaDeviceList after each round.
	 */
	private ArrayList<OdaDevicePro> odaDeviceListTemp = new ArrayList<OdaDevicePro>();
	/**
	 * Indices into odaDeviceList that the device dialog shows, in order.
	 */
	private ArrayList<Integer> dwgDeviceShowListNum = new ArrayList<Integer>();

}
