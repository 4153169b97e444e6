/*
 * Runs as a bound and started Android service that queues drawing downloads, pulls font files,
 * polls a server for app updates and a daily drawing, and reports a start-up ping once per day.
 * Callers bind through MyBinder and call startDownload, pauseDownload and resumeDownload, which
 * change the shared mDownloadList and then call downloadNextFile to start DownloadTask instances,
 * at most MAX_TASK at a time. Each DownloadTask fetches a "<code>.txt" name file and then the
 * "<code>.dwg" file, resuming from ".sdl" partial files, and reports progress and results through
 * broadcasts. onStartCommand sends integer command codes to the font queue (served one file at a
 * time by FontFileTask), the push checks or the start-up report. All list and set changes happen
 * on the main thread, because AsyncTask callbacks run there.
 */
package com.melsalio.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.melsalio.MainApp;
import com.melsalio.R;
import com.melsalio.activitys.ActivityDownFile;
import com.melsalio.activitys.UpdateActivity;
import com.melsalio.data.EverydayDrawEntity;
import com.melsalio.data.FileDownload;
import com.melsalio.data.FontListEntity;
import com.melsalio.data.UpdateCheckEntity;
import com.melsalio.utils.DataParser;
import com.melsalio.utils.SharedPreferencesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EncodingUtils;

public class ServiceOdaCad extends Service {
	/**
	 * Suffix of the compressed font file as fetched from the server; the unpacked file has the
	 * bare name.
	 */
	private static final String GZ_EXT = ".gz";
	/**
	 * Temporary suffix for the file being unpacked, so a half-written font never has its final
	 * name.
	 */
	private static final String UN_ZIP_EXT = ".uz";
	/**
	 * Suffix of a partial download; its length is the byte offset sent in the Range header when a
	 * download resumes.
	 */
	private static final String DL_EXT_NAME = ".sdl";
	private String mSavePath;
	/**
	 * Every requested download, whether waiting, running or paused; entries are removed when their
	 * task finishes, unless they are paused.
	 */
	private List<FileDownload> mDownloadList;
	/**
	 * Tasks now running; its size is compared against MAX_TASK, and tasks remove themselves in
	 * onPostExecute or onCancelled.
	 */
	private HashSet<DownloadTask> mTaskList;
	private final int MAX_TASK = 5;
	/**
	 * Set to true only when a font download and unpack both return 0; startDownloadFontFile resets
	 * it.
	 */
	private boolean mFontFileOk = false;
	private FontFileTask mTaskFont = new FontFileTask();
	private final MyBinder mBinder = new MyBinder();
	/**
	 * Font names waiting to download, in FIFO order; FontFileTask takes the next name after each
	 * file finishes.
	 */
	private List<String> mFontFileList = new ArrayList<String>();
	public static boolean bIsPicture = false;

	/**
	 * Shared formatter that gives the per-day key compared in checkSplashCheck.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Created in onCreate; checkSplashCheck and splashCheck read it, so those must not run before
	 * onCreate.
	 */
	private static SharedPreferencesUtil spUtil = null;
	/**
	 * Today's date string, written by checkSplashCheck and later read by the background report in
	 * splashCheck, so the check must run first.
	 */
	private static String sysTimeS = null;

	/**
	 * 删除某文件的下载对象
	 * 
	 * @param code
	 */
	private void deleteDownloadFile(String code) {
		// The loop breaks right after removing, because taking another step of the for-each over a
		// changed ArrayList would throw ConcurrentModificationException.
		for (FileDownload fileDownload : mDownloadList) {
			if (code.equals(fileDownload.getCode())) {
				mDownloadList.remove(fileDownload);
				break;
			}
		}
	}

	/**
	 * Starts at most one waiting entry per call, which fills one free slot; completion, resume and
	 * enqueue each call this again. For example, with 5 tasks running, a new request stays
	 * STATU_WAIT until a task's onPostExecute calls here.
	 */
	private void downloadNextFile() {
		if (mTaskList.size() < MAX_TASK) {
			for (FileDownload fileDownload : mDownloadList) {
				// The DownloadTask constructor switches the chosen entry to STATU_DOWNLOADING, so
				// a later call will not pick it twice.
				if (FileDownload.STATU_WAIT == fileDownload.getStatu()) {
					DownloadTask task = new DownloadTask(fileDownload);
					mTaskList.add(task);
					task.execute();
					break;
				}
			}
		}
	}

	// 从HTTP获取数据流
	private void getStreamFromHttp(String url) throws Exception {
		// Sends a GET only for its side effect on the server; the body is never read. Any status
		// other than 200 becomes an exception, which callers treat as a failed report.
		BasicHttpParams connParam = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(connParam, 30000);
		HttpConnectionParams.setSoTimeout(connParam, 30000);
		HttpClientParams.setRedirecting(connParam, true);
		connParam.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE,
				false);
		HttpGet httpRequest = new HttpGet(url);
		DefaultHttpClient httpClient = new DefaultHttpClient(connParam);
		HttpResponse httpResponse = httpClient.execute(httpRequest);
		int nStatusCode = httpResponse.getStatusLine().getStatusCode();
		if (HttpStatus.SC_OK != nStatusCode) {
			httpClient.getConnectionManager().shutdown();
			throw new Exception("http statu error: "
					+ httpResponse.getStatusLine().getStatusCode());
		}
		httpClient.getConnectionManager().shutdown();
	}

	// 从HTTP获取数据流
	private <Type> Type getInstanceFromHttpXml(Class<Type> clazz, String url)
			throws Exception {
		// Same client setup as getStreamFromHttp: 30-second connect and read timeouts, redirects
		// followed and no Expect: 100-continue. The 200 body is handed to DataParser.parseXml to
		// build an instance of clazz.
		BasicHttpParams connParam = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(connParam, 30000);
		HttpConnectionParams.setSoTimeout(connParam, 30000);
		HttpClientParams.setRedirecting(connParam, true);
		connParam.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE,
				false);
		HttpGet httpRequest = new HttpGet(url);
		DefaultHttpClient httpClient = new DefaultHttpClient(connParam);
		HttpResponse httpResponse = httpClient.execute(httpRequest);
		int nStatusCode = httpResponse.getStatusLine().getStatusCode();
		if (HttpStatus.SC_OK != nStatusCode) {
			httpClient.getConnectionManager().shutdown();
			throw new Exception("http statu error: "
					+ httpResponse.getStatusLine().getStatusCode());
		}
		InputStream httpStream = httpResponse.getEntity().getContent();
		Type result = DataParser.parseXml(httpStream, clazz);
		httpStream.close();
		httpClient.getConnectionManager().shutdown();

		return result;
	}

	@SuppressLint("DefaultLocale")
	private void pushFontFileInList(String fontFile) {
		for (String fileDownload : mFontFileList) {
			if (fontFile.toLowerCase().equals(fileDownload.toLowerCase())) {
				return;
			}
		}

		mFontFileList.add(fontFile);
	}

	private void startDownloadFontFile() {
		// Starts only the head of the queue; FontFileTask.onPostExecute then pulls each next name,
		// so fonts download one after another.
		if (!mFontFileList.isEmpty()) {
			mFontFileOk = false;
			String file = mFontFileList.remove(0);
			mTaskFont.downloadFile(file);
		}
	}

	private void cleanFontFileList() {
		// Shutting down the client makes the running transfer fail. Its onPostExecute runs later
		// on the main thread, after the clear below, so it finds nothing left to chain.
		mTaskFont.stopDownload();
		mFontFileList.clear();
	}

	/**
	 * Triggered by command 1004 in onStartCommand.
	 */
	private void checkPush() {
		checkUpdate();
		checkEverydayDraw();
	}

	@SuppressLint("SimpleDateFormat")
	private void checkEverydayDraw() {
		// draw_update_time holds the last time a new daily drawing was stored; 0 means never,
		// which gives the epoch and always passes the date test.
		SharedPreferences preference = this.getSharedPreferences(
				"com.melsalio.SQ.oda_config", Context.MODE_PRIVATE);
		Date checkedDate = new Date(preference.getLong(
				"draw_update_time", 0));
		// 上次检查时间
		Calendar clndrChecked = Calendar.getInstance();
		// 当前时间
		Calendar clndrToday = Calendar.getInstance();
		clndrChecked.setTime(checkedDate);
		// clndrToday is truncated to today's midnight (milliseconds kept), so the test below
		// passes only when the last stored check is no later than that midnight. A check stored
		// yesterday at 21:00 passes; one stored today at 09:00 blocks further notices until
		// tomorrow.
		clndrToday.set(Calendar.HOUR_OF_DAY, 0);
		clndrToday.set(Calendar.MINUTE, 0);
		clndrToday.set(Calendar.SECOND, 0);
		// 当前时间
		Calendar nowTime = Calendar.getInstance();
		// 设置日期
		Calendar timeEary = Calendar.getInstance();
		Calendar timeLate = Calendar.getInstance();
		// The window 08:00:00 to 22:00:00 is inclusive at both ends, because the test uses !before
		// and !after.
		timeEary.set(Calendar.HOUR_OF_DAY, 8);
		timeEary.set(Calendar.MINUTE, 0);
		timeEary.set(Calendar.SECOND, 0);
		timeLate.set(Calendar.HOUR_OF_DAY, 22);
		timeLate.set(Calendar.MINUTE, 0);
		timeLate.set(Calendar.SECOND, 0);

		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SharedPreferencesUtil spUtil = new SharedPreferencesUtil("pushcheck",
				this);

		// 时间校对
		if (spUtil.getisPush() && isWifiOpen() && !clndrToday.before(clndrChecked)
				&& !nowTime.before(timeEary) && !nowTime.after(timeLate)) { // 判断推送开关、wifi网络、检查日期，时间为8:00-22:00
			// The app-wide flag keeps two checks from overlapping; it is cleared in onPostExecute
			// whatever the result.
			if (!MainApp.getApp().isEverydayChecking()) {
				MainApp.getApp().setEverydayChecking(true);
				AsyncTask<Void, Void, EverydayDrawEntity> task = new AsyncTask<Void, Void, EverydayDrawEntity>() {
					@Override
					protected EverydayDrawEntity doInBackground(Void... params) {
						EverydayDrawEntity result = null;
						if (null == result) {
							try {
								result = getInstanceFromHttpXml(
										EverydayDrawEntity.class,
										"http://tuku.cadshare.example/minicad/phone_cad.php");
							} catch (Exception e) {
							}
						}

						return result;
					}

					@Override
					protected void onPostExecute(EverydayDrawEntity result) {
						// The request may finish after the application object is gone, and the
						// flag cannot be cleared without it.
						if (null == MainApp.getApp()) { // 对象可能被回收
							return;
						}
						MainApp.getApp().setEverydayChecking(false);
						if (null != result && null != spUtil
								&& null != result.getCode()) {
							// Only a code that differs from the stored one is stored and notified.
							// When the code is unchanged, draw_update_time is not advanced, so the
							// server is queried again on every trigger inside the window.
							if (!result.getCode().equals(spUtil.getNcode())) { // 数据库中如果没有记录或者记录不相等
								spUtil.setNCode(result.getCode());
								spUtil.setNsize(result.getSize());
								spUtil.setNname(result.getName());

								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd");
								long time = System.currentTimeMillis();
								Date StartDate = new Date(time);
								spUtil.setNCheckdate(sdf.format(StartDate));

								SharedPreferences preference = ServiceOdaCad.this
										.getSharedPreferences(
												"com.melsalio.SQ.oda_config",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = preference
										.edit();
								editor.putLong(
										"draw_update_time",
										System.currentTimeMillis());
								editor.commit();

								NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
								Notification notify = new Notification(
										R.drawable.ic_launcher,
										ServiceOdaCad.this
												.getText(R.string.every_day_draw),
										System.currentTimeMillis());
								// The notification clears itself when tapped and uses the default
								// sound, vibration and lights; tapping opens ActivityDownFile with
								// the drawing's code, name and size as extras.
								notify.flags |= Notification.FLAG_AUTO_CANCEL;
								notify.defaults |= Notification.DEFAULT_ALL;
								Intent intent = new Intent(MainApp.getApp(),
										ActivityDownFile.class);
								intent.putExtra("com.melsalio.CODENOTIFY", true);
								intent.putExtra("com.melsalio.EVERYDAY_CODE",
										result.getCode());
								intent.putExtra("com.melsalio.EVERYDAY_NAME",
										result.getName());
								intent.putExtra("com.melsalio.EVERYDAY_SIZE",
										result.getSize());
								PendingIntent pIntent = PendingIntent.getActivity(
										MainApp.getApp(), 200, intent,
										PendingIntent.FLAG_UPDATE_CURRENT);

								notify.setLatestEventInfo(MainApp.getApp(),
										ServiceOdaCad.this
												.getString(R.string.every_day_draw),
										result.getName(), pIntent);
								// Uses id 1, so a newer daily drawing replaces the earlier notice,
								// while the update notice (id 0) stays separate.
								manager.notify(1, notify);
							}
						}
					}
				};
				task.execute();

			}
		}
	}

	private void checkUpdate() {
		// The app-wide flag blocks overlapping checks. It is cleared on failure, on "no update"
		// and on a skipped version, but this method leaves it set after posting a notification, so
		// later calls do nothing until something else clears it.
		if (null != MainApp.getApp() && !MainApp.getApp().isUpdateChecking()) {
			MainApp.getApp().setUpdateChecking(true);
			AsyncTask<Void, Void, UpdateCheckEntity> task = new AsyncTask<Void, Void, UpdateCheckEntity>() {
				@Override
				protected UpdateCheckEntity doInBackground(Void... params) {
					UpdateCheckEntity result = null;
					try {
						PackageManager packMng = getPackageManager();
						PackageInfo packInfo = packMng.getPackageInfo(
								getPackageName(), 0);
						result = getInstanceFromHttpXml(
								UpdateCheckEntity.class,
								"http://www.cadshare.example/version/get_version.php?ver_code="
										+ packInfo.versionCode);
					} catch (Exception e) {
					}
					return result;
				}

				@Override
				protected void onPostExecute(UpdateCheckEntity result) {
					if (null == result) {
						MainApp.getApp().setUpdateChecking(false);
					} else {
						// A result of 1 means an update is offered; any other value just clears
						// the flag.
						if (1 == result.getResult()) {
							SharedPreferences preference = ServiceOdaCad.this
									.getSharedPreferences(
											"com.melsalio.SQ.oda_config",
											Context.MODE_PRIVATE);
							int jump_versoion = preference.getInt(
									"jump_version", 0);
							// jump_version holds a version the user chose to skip (0 by default);
							// a match suppresses the notice.
							if (jump_versoion == result.getVersionCode()) {
								MainApp.getApp().setUpdateChecking(false);
								return;
							}
							NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							Notification notify = new Notification(
									R.drawable.ic_launcher,
									ServiceOdaCad.this.getResources()
											.getString(
													R.string.check_update_hint),
									System.currentTimeMillis());
							notify.flags |= Notification.FLAG_AUTO_CANCEL;
							notify.defaults |= Notification.DEFAULT_ALL;
							// UpdateActivity receives the download URL, description, version name
							// and version code. The title is the app name with the version name
							// appended.
							Intent intent = new Intent(MainApp.getApp(),
									UpdateActivity.class);
							intent.putExtra("url", result.getUpdateUrl());
							intent.putExtra("desc", result.getDesc());
							intent.putExtra("info", result.getVersionName());
							intent.putExtra("code", result.getVersionCode());
							PendingIntent pIntent = PendingIntent.getActivity(
									MainApp.getApp(), 200, intent,
									PendingIntent.FLAG_UPDATE_CURRENT);

							notify.setLatestEventInfo(
									MainApp.getApp(),
									new StringBuilder(ServiceOdaCad.this
											.getResources().getString(
													R.string.app_name))
											.append(result.getVersionName())
											.toString(), result.getDesc(),
									pIntent);
							manager.notify(0, notify);

						} else {
							MainApp.getApp().setUpdateChecking(false);
						}
					}
				}
			};
			task.execute();
		}
	}

	// 检查字库更新
	private void checkFontListVersion() {
		final SharedPreferencesUtil util = new SharedPreferencesUtil(
				"pushcheck", this);
		AsyncTask<Void, Void, FontListEntity> asyncTask = new AsyncTask<Void, Void, FontListEntity>() {

			@Override
			protected FontListEntity doInBackground(Void... params) {
				FontListEntity result = null;
				try {
					result = getInstanceFromHttpXml(FontListEntity.class,
							"http://www.cadshare.example/version/fontlist.php?version="
									+ util.getVersion());
					if (Integer.parseInt(result.getmVersion()) > Integer
							.parseInt(util.getVersion())) { // 更新字体
						// 本地字体文件
						String filePath = new StringBuilder(
								Environment.getExternalStorageDirectory()
										.getPath()).append("/MiniCAD/font/")
								.append(".font")
								.append(result.getmVersion()).append(".xml")
								.toString();
						File saveFile = new File(filePath);
						if (!saveFile.exists()) {
							try {
								saveFile.createNewFile();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						URL url = new URL(result.getmUrl());
						HttpURLConnection connection = (HttpURLConnection) url
								.openConnection();
						InputStream is = connection.getInputStream();
						byte bt[] = new byte[4094];
						OutputStream os = new FileOutputStream(
								saveFile);
						int downLength;
						while ((downLength = is.read(bt)) > 0) {
							os.write(bt, 0, downLength);
						}
						is.close();
						os.close();
					}
				} catch (Exception e) {
				}
				return result;
			}

			@Override
			protected void onPostExecute(FontListEntity result) {
				if (null != result) {
					super.onPostExecute(result);
					if (Integer.parseInt(result.getmVersion()) > Integer
							.parseInt(util.getVersion())) { // 更新字体
						File file = new File(new StringBuilder(
								Environment.getExternalStorageDirectory()
										.getPath()).append("/MiniCAD/font/")
								.toString()); // 判断文件夹已会否存在
						if (file.exists()) {
							// 获取文件夹名列表
							File[] files = file.listFiles(new FilenameFilter() {

								@Override
								public boolean accept(File dir, String filename) {
									return filename.endsWith(".xml");
								}
							});
							if (null != files || files.length > 2) {
								File fileOld = new File(
										new StringBuilder(Environment
												.getExternalStorageDirectory()
												.getPath())
												.append("/MiniCAD/font/")
												.append(".font")
												.append(Integer
														.parseInt(result
																.getmVersion()) - 2)
												.append(".xml").toString());
								fileOld.delete();
							}
						}

						util.setVersion(result.getmVersion());
					}
				}
			}

		};
		asyncTask.execute();

	}

	/**
	 * Downloads one queued drawing as two files, the name file and then the drawing, on a
	 * background thread. It reports through broadcasts and returns a code that onPostExecute turns
	 * into a status: 0 done, 1 no network, 2 or 5 HTTP status error, 3 short transfer, 4
	 * exception.
	 */
	class DownloadTask extends AsyncTask<Void, Integer, Integer> {
		/**
		 * Kept as a field so stop() can shut down the connection from the main thread and break a
		 * blocked read.
		 */
		private DefaultHttpClient mHttpClient = null;
		private volatile FileDownload mFileDownload;

		public DownloadTask(FileDownload fileDownload) {
			// Changing the status here, on the main thread, keeps downloadNextFile from starting
			// the same entry again.
			mFileDownload = fileDownload;
			mFileDownload.setStatu(FileDownload.STATU_DOWNLOADING);
		}

		/**
		 * Builds the drawing's saved name from the first line of "<code>.txt" in mSavePath, read
		 * as GB2312, with ".dwg" appended. A missing file, an empty first line or a name that
		 * would leave mSavePath falls back to "<code>1.dwg". For example, with code "abc", the
		 * line "plan" gives "plan.dwg", while "../plan" gives "abc1.dwg".
		 */
		private String getFileNameFromConfig(String code) {
			String fileName = new StringBuilder(code).append("1.dwg")
					.toString();
			// 打开文件读取文件名
			String configFile = new StringBuilder(mSavePath).append(code)
					.append(".txt").toString();
			try {
				BufferedReader buffer = new BufferedReader(
						new InputStreamReader(new FileInputStream(configFile),
								"GB2312"));
				// 读取文件名
				String readLine = buffer.readLine();
				if (null == readLine || 0 == readLine.length()) {
					fileName = new StringBuilder(code).append("1.dwg")
							.toString();
				} else {
					// The line is turned back into bytes in the platform default charset and
					// decoded as UTF-8 before ".dwg" is added.
					fileName = EncodingUtils.getString(readLine.getBytes(),
							"utf-8");
					fileName = new StringBuilder(fileName).append(".dwg")
							.toString();
					if (!isInSaveDir(fileName)) {
						fileName = new StringBuilder(code).append("1.dwg")
								.toString();
					}
				}
				buffer.close();
			} catch (Exception e) {

			}
			return fileName;
		}

		/**
		 * Compares canonical paths, so ".." parts and symbolic links are resolved first. Only a
		 * path strictly below mSavePath (base plus separator as prefix) passes. An I/O error while
		 * resolving counts as outside.
		 */
		private boolean isInSaveDir(String fileName) {
			try {
				String base = new File(mSavePath).getCanonicalPath();
				String target = new File(mSavePath, fileName).getCanonicalPath();
				return target.startsWith(base + File.separator);
			} catch (IOException e) {
				return false;
			}
		}

		/**
		 * Fetches "<code>.txt" into mSavePath and returns 0 when the file is complete or already
		 * present, 1 with no network, 5 when the status is neither 200 nor 206, and 3 when fewer
		 * bytes were written than expected. downloadDwgFile runs only after a 0 from here.
		 */
		private int downloadConfigFile() throws IOException {
			String fileUrl = new StringBuilder("http://cadshare.example/share/")
					.append(mFileDownload.getCode()).append(".txt").toString();
			// 文件保存路径
			File file = new File(mSavePath);
			file.mkdirs();
			// 保存的文件名
			String szFileName = new StringBuilder(mSavePath)
					.append(mFileDownload.getCode()).append(".txt").toString();
			// 断点续传文件名
			String dlFileName = new StringBuilder(szFileName)
					.append(DL_EXT_NAME).toString();

			File savedFile = new File(szFileName);
			// 文件已存在
			if (savedFile.exists()) {
				return 0;
			}

			// 检查是否能上网
			if (!isNetworkOpen()) {
				return 1;
			}

			File partFile = new File(dlFileName);
			// Resume offset. For example, a 1000-byte ".sdl" file gives "Range: bytes=1000-".
			int nowSize = (int) partFile.length();

			BasicHttpParams connParam = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(connParam, 30000);
			HttpConnectionParams.setSoTimeout(connParam, 30000);
			HttpClientParams.setRedirecting(connParam, true);
			connParam.setBooleanParameter(
					CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			HttpGet httpRequest = new HttpGet(fileUrl);
			httpRequest.setHeader("Range", String.format("bytes=%d-", nowSize));
			mHttpClient = new DefaultHttpClient(connParam);
			HttpResponse httpResponse = mHttpClient.execute(httpRequest);
			int nStatusCode = httpResponse.getStatusLine().getStatusCode();
			if ((HttpStatus.SC_OK != nStatusCode)
					&& (HttpStatus.SC_PARTIAL_CONTENT != nStatusCode)) {
				mHttpClient.getConnectionManager().shutdown();
				return 5;
			}
			// 服务器不支持断点续传时从头写入
			if (HttpStatus.SC_PARTIAL_CONTENT != nStatusCode) {
				// A 200 reply is the whole file, so the offset is dropped and the partial file is
				// opened without append, which overwrites it.
				nowSize = 0;
			}
			HttpEntity httpEntiry = httpResponse.getEntity();
			InputStream inStream = httpEntiry.getContent();

			// Expected total equals the bytes already held plus the reply's length; with a 206
			// reply of 500 bytes after 1000 held, this gives 1500.
			int FILE_SIZE = (int) httpEntiry.getContentLength() + nowSize;
			BufferedOutputStream fileStream = new BufferedOutputStream(
					new FileOutputStream(dlFileName, 0 != nowSize));
			byte[] buf = new byte[4096];
			int nRead;
			int nWrited = nowSize;

			// A cancel stops the loop early, leaves the ".sdl" file for a later resume and returns
			// 3.
			while (!isCancelled() && (nRead = inStream.read(buf)) > 0) {
				fileStream.write(buf, 0, nRead);
				nWrited += nRead;
			}

			inStream.close();
			fileStream.close();
			mHttpClient.getConnectionManager().shutdown();

			// 文件下载失败
			if (nWrited != FILE_SIZE) {
				return 3;
			}

			// 文件重命名
			File downloadedFile = new File(dlFileName);
			// Only a complete transfer drops the ".sdl" suffix, so the presence of the final name
			// means the file is complete.
			downloadedFile.renameTo(new File(szFileName));

			return 0;
		}

		/**
		 * Moves oldFile to the chosen name in mSavePath, adding a number before the extension
		 * until the name is free: "plan.dwg" becomes "plan1.dwg", then "plan2.dwg" and so on. A
		 * name with no dot, or whose only dot comes first, is numbered at the end.
		 */
		private void setDWGFileName(File oldFile, String fileName) {
			// 重命名新文件名
			String shortName;
			String extName = "";
			int EXT_POS = fileName.lastIndexOf('.');
			if (EXT_POS <= 0) {
				shortName = fileName;
			} else {
				shortName = fileName.substring(0, EXT_POS);
				extName = fileName.substring(EXT_POS);
			}
			String newPathFile = new StringBuilder(mSavePath).append(fileName)
					.toString();
			File newFile = new File(newPathFile);
			int index = 0;
			while (newFile.exists()) {
				++index;
				newFile = new File(new StringBuilder(mSavePath)
						.append(shortName).append(index).append(extName)
						.toString());
				// After 100 tries the method returns without renaming, so the file keeps its old
				// name while the FileDownload still shows the name chosen earlier.
				if (index >= 100) {
					return;
				}
			}
			oldFile.renameTo(newFile);
			mFileDownload.setFileName(newFile.getName());
			mFileDownload.setFilePath(newFile.getAbsolutePath());
		}

		/**
		 * Fetches "<code>.dwg" like downloadConfigFile, but it also reports the size and progress
		 * and saves the file under the name from the name file. An HTTP status error returns 2
		 * here, not 5.
		 */
		private int downloadDwgFile() throws IOException {
			// 文件路径
			String fileUrl = new StringBuilder("http://cadshare.example/share/")
					.append(mFileDownload.getCode()).append(".dwg").toString();
			// 文件保存路径
			File file = new File(mSavePath);
			file.mkdirs();
			// 保存的文件名
			String szFileName = new StringBuilder(mSavePath)
					.append(mFileDownload.getCode()).append(".dwg").toString();
			// 断点续传文件名
			String dlFileName = new StringBuilder(szFileName)
					.append(DL_EXT_NAME).toString();

			String realFileName = getFileNameFromConfig(mFileDownload.getCode());
			// The name and path are set before any network work, so even a failed or paused entry
			// carries the intended name.
			mFileDownload.setFileName(realFileName);
			mFileDownload
					.setFilePath(new StringBuilder(mSavePath).append(realFileName).toString());
			mFileDownload.setFileUrl(fileUrl);

			File savedFile = new File(szFileName);
			// A complete "<code>.dwg" left from earlier is renamed to the real name rather than
			// downloaded again.
			if (savedFile.exists()) {
				setDWGFileName(savedFile, realFileName);
				return 0;
			}

			// 检查是否能上网
			if (!isNetworkOpen()) {
				return 1;
			}

			File partFile = new File(dlFileName);
			int nowSize = (int) partFile.length();
			// 设置断点起始值
			mFileDownload.setDownloadSize(nowSize);

			BasicHttpParams connParam = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(connParam, 30000);
			HttpConnectionParams.setSoTimeout(connParam, 30000);
			HttpClientParams.setRedirecting(connParam, true);
			connParam.setBooleanParameter(
					CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			HttpGet httpRequest = new HttpGet(fileUrl);
			httpRequest.setHeader("Range", String.format("bytes=%d-", nowSize));
			mHttpClient = new DefaultHttpClient(connParam);
			HttpResponse httpResponse = mHttpClient.execute(httpRequest);
			int nStatusCode = httpResponse.getStatusLine().getStatusCode();
			if ((HttpStatus.SC_OK != nStatusCode)
					&& (HttpStatus.SC_PARTIAL_CONTENT != nStatusCode)) {
				mHttpClient.getConnectionManager().shutdown();
				return 2;
			}
			// 服务器不支持断点续传时从头写入
			if (HttpStatus.SC_PARTIAL_CONTENT != nStatusCode) {
				nowSize = 0;
			}
			HttpEntity httpEntiry = httpResponse.getEntity();
			InputStream inStream = httpEntiry.getContent();

			int FILE_SIZE = (int) httpEntiry.getContentLength() + nowSize;
			// 通知服务有新的下载文件需要更新状态
			mFileDownload.setSize(FILE_SIZE);

			// Broadcast type 1010 announces the size before the body arrives, so a listener can
			// set up its progress display.
			Intent intent = new Intent(
					"com.melsalio.SQ.BROADCAST_MESSAGE");
			intent.putExtra("com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE",
					1010);
			intent.putExtra("com.melsalio.SQ.DOWNLOAD_INFO",
					mFileDownload);
			sendBroadcast(intent);

			BufferedOutputStream fileStream = new BufferedOutputStream(
					new FileOutputStream(dlFileName, 0 != nowSize));
			byte[] buf = new byte[4096];
			int nRead;
			int nWrited = nowSize;
			int nLastPrgrss = 0;
			while (!isCancelled() && (nRead = inStream.read(buf)) > 0) {
				fileStream.write(buf, 0, nRead);
				nWrited += nRead;

				// 管理下载更新频率
				mFileDownload.setDownloadSize(nWrited);
				// Percent done is computed in long to avoid overflow. A broadcast is sent only
				// when the percent has risen at least 5 points since the last one, or when the
				// last byte arrives; for example, with FILE_SIZE 2000, progress goes out at 100,
				// 200, … bytes.
				int PRGRSS = (int) (nWrited * 100L / FILE_SIZE);
				if ((PRGRSS - nLastPrgrss >= 5) || (FILE_SIZE == nWrited)) {
					nLastPrgrss = PRGRSS;
					publishProgress(nLastPrgrss);
				}
			}

			inStream.close();
			fileStream.close();
			mHttpClient.getConnectionManager().shutdown();

			// 文件下载失败
			if (nWrited != FILE_SIZE) {
				return 3;
			}

			// 文件重命名
			File downloadedFile = new File(dlFileName);
			// Success moves the ".sdl" file straight to the real name, skipping "<code>.dwg".
			setDWGFileName(downloadedFile, realFileName);

			return 0;
		}

		private int downloadDwgFile2() throws ClientProtocolException,
				IOException {
			// 文件路径
			String fileUrl = new StringBuilder("http://cadshare.example/share/")
					.append(mFileDownload.getCode()).append(".dwg").toString();
			// 文件保存路径
			File file = new File(mSavePath);
			file.mkdirs();
			// 保存的文件名
			String szFileName = new StringBuilder(mSavePath)
					.append(mFileDownload.getCode()).append(".dwg").toString();
			// 断点续传文件名
			String dlFileName = new StringBuilder(szFileName)
					.append(DL_EXT_NAME).toString();

			// 重命名新文件名
			String realFileName = new StringBuilder(mFileDownload.getCode())
					.append(".dwg").toString();
			mFileDownload.setFileName(realFileName);
			mFileDownload.setFilePath(szFileName);
			mFileDownload.setFileUrl(fileUrl);

			File savedFile = new File(szFileName);
			if (savedFile.exists()) {
				return 0;
			}

			// 检查是否能上网
			if (!isNetworkOpen()) {
				return 1;
			}

			File partFile = new File(dlFileName);
			int nowSize = (int) partFile.length();
			// 设置断点起始值
			mFileDownload.setDownloadSize(nowSize);

			BasicHttpParams connParam = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(connParam, 30000);
			HttpConnectionParams.setSoTimeout(connParam, 30000);
			HttpClientParams.setRedirecting(connParam, true);
			connParam.setBooleanParameter(
					CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			HttpGet httpRequest = new HttpGet(fileUrl);
			httpRequest.setHeader("Range", String.format("bytes=%d-", nowSize));
			mHttpClient = new DefaultHttpClient(connParam);
			HttpResponse httpResponse = mHttpClient.execute(httpRequest);
			int nStatusCode = httpResponse.getStatusLine().getStatusCode();
			if ((HttpStatus.SC_OK != nStatusCode)
					&& (HttpStatus.SC_PARTIAL_CONTENT != nStatusCode)) {
				mHttpClient.getConnectionManager().shutdown();
				return 5;
			}
			// 服务器不支持断点续传时从头写入
			if (HttpStatus.SC_PARTIAL_CONTENT != nStatusCode) {
				nowSize = 0;
			}
			HttpEntity httpEntiry = httpResponse.getEntity();
			InputStream inStream = httpEntiry.getContent();

			int FILE_SIZE = (int) httpEntiry.getContentLength() + nowSize;
			mFileDownload.setSize(FILE_SIZE);

			BufferedOutputStream fileStream = new BufferedOutputStream(
					new FileOutputStream(dlFileName, 0 != nowSize));
			byte[] buf = new byte[4096];
			int nRead;
			int nWrited = nowSize;
			int nLastPrgrss = 0;
			while (!isCancelled() && (nRead = inStream.read(buf)) > 0) {
				fileStream.write(buf, 0, nRead);
				nWrited += nRead;

				// 管理下载更新频率
				mFileDownload.setDownloadSize(nWrited);
				int PRGRSS = (int) (nWrited * 100L / FILE_SIZE);
				if ((PRGRSS - nLastPrgrss >= 5) || (FILE_SIZE == nWrited)) {
					nLastPrgrss = PRGRSS;
					publishProgress(nLastPrgrss);
				}
			}

			inStream.close();
			fileStream.close();
			mHttpClient.getConnectionManager().shutdown();

			// 文件下载失败
			if (nWrited != FILE_SIZE) {
				return 3;
			}

			// 文件重命名
			File downloadedFile = new File(dlFileName);
			downloadedFile.renameTo(new File(mFileDownload.getFilePath()));

			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The percent in values is not used; listeners read the progress from the FileDownload
			// sent with broadcast type 1004.
			Intent intent = new Intent(
					"com.melsalio.SQ.BROADCAST_MESSAGE");
			intent.putExtra("com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE",
					1004);
			intent.putExtra("com.melsalio.SQ.DOWNLOAD_INFO",
					mFileDownload);
			sendBroadcast(intent);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A paused entry stays in mDownloadList so that resumeDownload can find it; any other
			// finished entry is dropped, which lets startDownload accept its code again.
			mTaskList.remove(this);
			if (FileDownload.STATU_DOWNLOAD_PAUSE != mFileDownload.getStatu()) {
				deleteDownloadFile(mFileDownload.getCode());
			}

			// The status is set in this order: 5 is a code error, 0 is success, and any other code
			// is a failure unless the user paused the entry meanwhile.
			if (5 == result) {
				mFileDownload.setStatu(FileDownload.STATU_CODE_ERROR);
			} else if (0 == result) {
				mFileDownload.setStatu(FileDownload.STATU_DOWNLOAD_OK);
			} else if (FileDownload.STATU_DOWNLOAD_PAUSE != mFileDownload.getStatu()) {
				mFileDownload.setStatu(FileDownload.STATU_DOWNLOAD_FAIL);
			}

			// A final result is broadcast as type 1005; pauses are not broadcast.
			if (FileDownload.STATU_DOWNLOAD_PAUSE != mFileDownload.getStatu()) {
				Intent intent = new Intent(
						"com.melsalio.SQ.BROADCAST_MESSAGE");
				intent.putExtra("com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE",
						1005);
				intent.putExtra("com.melsalio.SQ.DOWNLOAD_INFO",
						mFileDownload);
				sendBroadcast(intent);
			}

			// Fills the slot this task just freed.
			downloadNextFile();
		}

		// 暂停的任务不再占用下载名额
		@Override
		protected void onCancelled() {
			// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so this is
			// the only place a stopped task leaves the set. It does not call downloadNextFile, so
			// a waiting entry starts only on the next enqueue, resume or completion.
			mTaskList.remove(this);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Integer result;
			try {
				// The drawing is fetched only after the name file succeeds, because its saved name
				// depends on that file. Any exception, including one caused by stop() shutting the
				// connection, gives 4.
				result = downloadConfigFile();
				if (0 == result) {
					result = downloadDwgFile();
				}
			} catch (Exception e) {
				result = 4;
			}
			return result;
		}

		public void stop() {
			try {
				// The pause is marked before cancelling, so onPostExecute and pauseDownload see
				// STATU_DOWNLOAD_PAUSE. The shutdown breaks a read that a cancel alone would not
				// interrupt.
				mFileDownload.setStatu(FileDownload.STATU_DOWNLOAD_PAUSE);
				cancel(true);
				if (null != mHttpClient) {
					mHttpClient.getConnectionManager().shutdown();
				}
			} catch (Exception e) {

			}
		}

		public String getFileCode() {
			return mFileDownload.getCode();
		}
	}

	/**
	 * 返回服务实例的Binder
	 */
	public class MyBinder extends Binder {

		/**
		 * Gives a caller in the same process direct access to this service instance.
		 */
		public ServiceOdaCad getService() {
			return ServiceOdaCad.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Returns the live list, not a copy; it should only be read on the main thread, where all
	 * changes to it happen.
	 */
	public final List<FileDownload> getDownloadList() {
		return mDownloadList;
	}

	/**
	 * Marks the entry paused even when it has no running task, so a waiting entry is also held
	 * back from downloadNextFile. When no running task matches, the outer loop carries on to later
	 * entries.
	 */
	public void pauseDownload(String code) {
		for (FileDownload fileDownload : mDownloadList) {
			if (code.equals(fileDownload.getCode())) {
				fileDownload.setStatu(FileDownload.STATU_DOWNLOAD_PAUSE);
				boolean stopped = false;
				for (DownloadTask task : mTaskList) {
					if (code.equals(task.getFileCode())) {
						task.stop();
						stopped = true;
						break;
					}
				}
				if (stopped) {
					break;
				}
			}
		}
	}

	public void resumeDownload(String code) {
		for (FileDownload fileDownload : mDownloadList) {
			if (code.equals(fileDownload.getCode())) {
				// The entry goes back to waiting and starts at once if a slot is free; otherwise
				// it waits for a running task to finish.
				fileDownload.setStatu(FileDownload.STATU_WAIT);
				downloadNextFile();
				break;
			}
		}
	}

	public FileDownload startDownload(String code) {
		// A code already in the list, whether waiting, running or paused, is refused with null.
		for (FileDownload item : mDownloadList) {
			if (code.equals(item.getCode())) {
				return null;
			}
		}

		FileDownload fileDownload = new FileDownload(code);
		fileDownload.setStatu(FileDownload.STATU_WAIT);
		mDownloadList.add(fileDownload);
		downloadNextFile();
		return fileDownload;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(this.getClass() + ".onCreate", "service is creating...");

		// spUtil must be set before splashCheck below, which reads it through checkSplashCheck.
		spUtil = new SharedPreferencesUtil("pushcheck", this);
		try {
			// 文件保存路径
			mSavePath = new StringBuilder(Environment
					.getExternalStorageDirectory().getPath())
					.append("/MiniCAD/dwg/").toString();
			// The list and set are created inside the try, so an exception before this point
			// leaves them null and the download methods unusable.
			mDownloadList = new ArrayList<FileDownload>();
			mTaskList = new HashSet<DownloadTask>();
			// 上报启动统计
			splashCheck(12);
		} catch (Exception e) {

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// stop() cancels but leaves removal to onCancelled, which runs later on the main thread,
		// so the set does not change while this loop runs.
		for (DownloadTask task : mTaskList) {
			task.stop();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Command codes: 1001 queues a font name, 1002 starts the font queue, 1003 stops it and
		// clears it, 1004 runs the update and daily-drawing checks, 1005 and 1007 send the
		// start-up report as type 13 or 12. A null intent or an unknown code does nothing.
		if (null != intent) {
			int serviceType = intent.getIntExtra(
					"com.melsalio.SQ.START_SERVICE_TYPE", 0);
			if (1001 == serviceType) {
				pushFontFileInList(intent
						.getStringExtra("com.melsalio.SQ.SERVICE_FONT_FILE"));
			} else if (1002 == serviceType) {
				startDownloadFontFile();
			} else if (1003 == serviceType) {
				cleanFontFileList();
			} else if (1004 == serviceType) {
				checkPush();
			} else if (1005 == serviceType) {
				splashCheck(13);
			} else if (1007 == serviceType) {
				splashCheck(12);
			}
		}
		// The system will not restart the service by itself after killing it.
		return Service.START_NOT_STICKY;
	}

	/**
	 * Downloads one compressed font into the font folder under external storage, unpacks it, and
	 * then takes the next name from mFontFileList, so the queue drains one file at a time.
	 */
	class FontFileTask {
		private volatile DefaultHttpClient mHttpClient = null;
		private final String mFontFilePath = new StringBuilder(
				Environment.getExternalStorageDirectory().getPath())
				.append("/MiniCAD/font/").toString();

		public FontFileTask() {

		}

		/**
		 * Unpacks "<name>.gz" into "<name>.gz.uz" and renames that to "<name>". The ".gz" file is
		 * deleted whether or not unpacking worked, so a bad archive is downloaded again next time.
		 * Returns 0 on success and 3 on failure, after deleting the temporary file.
		 */
		public int unZipFontFile(String fileName)
				throws FileNotFoundException, IOException {
			int result = 0;
			StringBuilder strBuff = new StringBuilder();
			strBuff.append(mFontFilePath).append(fileName).append(GZ_EXT);
			String oldFilePath = strBuff.toString();

			strBuff.delete(0, strBuff.length());
			strBuff.append(mFontFilePath).append(fileName);
			String newFilePath = strBuff.toString();

			strBuff.delete(0, strBuff.length());
			strBuff.append(oldFilePath).append(UN_ZIP_EXT);
			String gzFilePath = strBuff.toString();

			try {
				GZIPInputStream gzStream = new GZIPInputStream(
						new BufferedInputStream(
								new FileInputStream(oldFilePath)));

				BufferedOutputStream outFileStream = new BufferedOutputStream(
						new FileOutputStream(gzFilePath, false));
				byte[] buf = new byte[4096];
				int nRead = 0;

				// GZIPInputStream returns -1 only at the end; a 0-byte read writes nothing and the
				// loop goes on.
				while ((nRead = gzStream.read(buf)) >= 0) {
					outFileStream.write(buf, 0, nRead);
				}
				gzStream.close();
				outFileStream.close();

				// 去掉解压扩展名
				File oldFile = new File(gzFilePath);
				oldFile.renameTo(new File(newFilePath));
			} catch (Exception e) {
				File gzFile = new File(gzFilePath);
				gzFile.delete();

				result = 3;
				e.printStackTrace();
			}

			// 删除压缩文件
			File delFile = new File(oldFilePath);
			delFile.delete();

			return result;
		}

		/**
		 * Return codes: 6 means the unpacked font already exists, 1 no network, 5 an HTTP status
		 * error, 3 a short transfer, 4 an exception; otherwise unZipFontFile gives 0 or 3.
		 */
		public void downloadFile(String fileName) {
			new AsyncTask<String, Void, Integer>() {

				@Override
				protected Integer doInBackground(String... params) {
					try {
						StringBuilder strBuffer = new StringBuilder();
						// The current time goes in as ticktime, so each request URL is unique and
						// no cached reply is reused.
						strBuffer.append("http://www.cadshare.example/mobile_phone/word_stock.php?file=")
								.append(params[0]).append(GZ_EXT)
								.append("&ticktime=")
								.append(System.currentTimeMillis());
						String fileUrl = strBuffer.toString();

						File file = new File(mFontFilePath);
						file.mkdirs();

						strBuffer.delete(0, strBuffer.length());
						strBuffer.append(mFontFilePath).append(params[0]);
						String szFileName = strBuffer.toString();

						strBuffer.delete(0, strBuffer.length());
						strBuffer.append(szFileName).append(GZ_EXT);
						String gzFile = strBuffer.toString();

						strBuffer.delete(0, strBuffer.length());
						strBuffer.append(szFileName).append(GZ_EXT)
								.append(DL_EXT_NAME);
						String dlFileName = strBuffer.toString();

						File fontFile = new File(szFileName);
						if (fontFile.exists()) {
							return 6;
						}

						File gzFontFile = new File(szFileName + GZ_EXT);
						// A ".gz" left by an earlier run is unpacked without another download.
						if (gzFontFile.exists()) {
							return unZipFontFile(params[0]);
						}

						if (!isNetworkOpen()) {
							return 1;
						}

						File partFile = new File(dlFileName);
						int nowSize = (int) partFile.length();

						BasicHttpParams connParam = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(connParam,
								30000);
						HttpConnectionParams.setSoTimeout(connParam, 30000);
						HttpClientParams.setRedirecting(connParam, true);
						connParam
								.setBooleanParameter(
										CoreProtocolPNames.USE_EXPECT_CONTINUE,
										false);
						HttpGet httpRequest = new HttpGet(fileUrl);
						httpRequest.setHeader("Range",
								String.format("bytes=%d-", nowSize));
						mHttpClient = new DefaultHttpClient(connParam);
						HttpResponse httpResponse = mHttpClient
								.execute(httpRequest);
						int nStatusCode = httpResponse.getStatusLine()
								.getStatusCode();
						if ((HttpStatus.SC_OK != nStatusCode)
								&& (HttpStatus.SC_PARTIAL_CONTENT != nStatusCode)) {
							mHttpClient.getConnectionManager().shutdown();
							return 5;
						}
						// 服务器不支持断点续传时从头写入
						if (HttpStatus.SC_PARTIAL_CONTENT != nStatusCode) {
							nowSize = 0;
						}
						HttpEntity httpEntiry = httpResponse.getEntity();
						InputStream inStream = httpEntiry.getContent();

						int FILE_SIZE = (int) httpEntiry.getContentLength()
								+ nowSize;
						BufferedOutputStream fileStream = new BufferedOutputStream(
								new FileOutputStream(dlFileName, 0 != nowSize));
						byte[] buf = new byte[4096];
						int nRead;
						int nWrited = nowSize;

						while (!isCancelled()
								&& (nRead = inStream.read(buf)) > 0) {
							fileStream.write(buf, 0, nRead);
							nWrited += nRead;
						}

						inStream.close();
						fileStream.close();
						mHttpClient.getConnectionManager().shutdown();

						// 文件下载失败
						if (nWrited != FILE_SIZE) {
							return 3;
						}

						// 文件重命名
						File downloadedFile = new File(dlFileName);
						// The ".sdl" partial file becomes "<name>.gz" only once it is complete,
						// and is then unpacked.
						downloadedFile.renameTo(new File(gzFile));

						return unZipFontFile(params[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}

					return 4;
				}

				@Override
				protected void onPostExecute(Integer result) {
					// 下载完成
					if (0 == result) {
						mFontFileOk = true;
					}

					// Runs whatever the result, so one failed font does not stop the rest of the
					// queue.
					if (!mFontFileList.isEmpty()) {
						String file = mFontFileList.remove(0);
						downloadFile(file);
					}
				}

			}.execute(fileName);
		}

		/**
		 * Only shuts down the connection; the running AsyncTask then ends through its exception
		 * path with 4.
		 */
		public void stopDownload() {
			try {
				if (null != mHttpClient) {
					mHttpClient.getConnectionManager().shutdown();
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Returns true when Wi-Fi is connected, and otherwise when the mobile network is connected.
	 */
	public boolean isNetworkOpen() {
		ConnectivityManager connManager = (ConnectivityManager) this
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo.State checkStatus = connManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		if (NetworkInfo.State.CONNECTED != checkStatus) {
			checkStatus = connManager.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE).getState();
		}
		if (NetworkInfo.State.CONNECTED != checkStatus) {
			return false;
		}
		return true;
	}

	/**
	 * Checks Wi-Fi alone; the daily-drawing check uses it so that check stays off mobile data.
	 */
	public boolean isWifiOpen() {
		ConnectivityManager connManager = (ConnectivityManager) this
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo.State checkStatus = connManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		if (NetworkInfo.State.CONNECTED != checkStatus) {
			return false;
		}
		return true;
	}

	/**
	 * Replaces the single character at index with str; for example, replaceIndex("AB:CD", 1, "x")
	 * gives "Ax:CD". index must be below res.length().
	 */
	public static String replaceIndex(String res, int index, String str) {
		return res.substring(0, index) + str + res.substring(index + 1);
	}

	/**
	 * 重组Mac地址字符
	 * 
	 * @param sMac
	 *            原Mac地址
	 * @param sDate
	 *            上次的检查日期
	 * @return 重组后的Mac地址
	 */
	public String getNewMacAddress(String sMac, String sDate) {
		Random random = new Random();
		int switchNum = 1;
		if (sDate.compareTo("2014-09-01") == 0) {
			switchNum = random.nextInt(21) % 22;
		} else {
			switchNum = random.nextInt(11) % 12;
		}
		if (switchNum == 1) {
			if (sMac == null) {
				sMac = "02:1A:2B:3C:4D:5E";
			}
			if (sMac.compareTo("00:00:00:00:00:00") == 0) {
				sMac = "02:1A:2B:3C:4D:5E";
			}
			for (int num = 9; num < sMac.length(); num++) {
				switch (num) {
				case 2:
					break;
				case 5:
					break;
				case 8:
					break;
				case 11:
					break;
				case 14:
					break;
				default:
					switchNum = random.nextInt(15) % 16;
					String sSwitchC = new Integer(switchNum).toString();
					switch (switchNum) {
					case 10:
						sSwitchC = "A";
						break;
					case 11:
						sSwitchC = "B";
						break;
					case 12:
						sSwitchC = "C";
						break;
					case 13:
						sSwitchC = "D";
						break;
					case 14:
						sSwitchC = "E";
						break;
					case 15:
						sSwitchC = "F";
						break;
					}
					sMac = replaceIndex(sMac, num, sSwitchC);
					break;
				}
			}

			return sMac;
		} else {
			return sMac;
		}
	}

	/**
	 * 检查今天是否已成功上报
	 * 
	 * @return true 已上报，false 未上报
	 */
	public boolean checkSplashCheck(int num) {
		// Keeps per-type state in spUtil: the last attempt date, a success flag and a count.
		// Returns true only when today's date is stored and the flag is set, which means today's
		// report already went out.
		boolean bReturn = false;
		long time = System.currentTimeMillis();
		Date StartDate = new Date(time);
		sysTimeS = format.format(StartDate);

		if ((sysTimeS.compareTo(spUtil.getSplashCheckD(num)) == 0)
				&& spUtil.getSplashCheckSuc(num)) {
			bReturn = true;
		} else {
			// On the first call of a new day after an unsuccessful report, the date is moved to
			// today and the count goes up by one. For example, a failed report yesterday followed
			// by a call today stores today and raises the count from 1 to 2. When yesterday
			// succeeded, the date is left for splashCheck to update.
			if ((sysTimeS.compareTo(spUtil.getSplashCheckD(num)) != 0)
					&& !spUtil.getSplashCheckSuc(num)) {
				spUtil.setSplashCheckD(sysTimeS, num);
				spUtil.setSplashCheckNum(spUtil.getSplashCheckNum(num) + 1, num);
			}
			// The flag is cleared on every path that returns false, so an interrupted report is
			// retried on the next call.
			spUtil.setSplashCheckSuc(false, num);
		}
		return bReturn;
	}

	/**
	 * 读取Wifi物理地址并上报启动统计
	 */
	public void splashCheck(Integer reportType) {
		// Sends nothing when today's report for this type already succeeded.
		if (!checkSplashCheck(reportType)) {
			AsyncTask<Integer, Void, Void> task = new AsyncTask<Integer, Void, Void>() {

				@Override
				protected Void doInBackground(Integer... params) {
					try {
						WifiManager wifiManager = (WifiManager) ServiceOdaCad.this
								.getSystemService(Context.WIFI_SERVICE);
						WifiInfo wifoInfo = wifiManager.getConnectionInfo();
						String sMyMac = wifoInfo.getMacAddress();

						if (null != wifoInfo) {
							StringBuilder buffer = new StringBuilder();
							// The report carries the Wi-Fi MAC address (URL-encoded), the report
							// type as version, and the count of pending days as pcount.
							buffer.append("http://www.cadshare.example/stat/webservice.php?actionid=")
									.append(System.currentTimeMillis())
									.append("&action=")
									.append(URLEncoder.encode(sMyMac, "UTF-8"))
									.append("&cmd=start")
									.append("&useridfrom=android");
							buffer.append("&version=" + params[0]);
							buffer.append("&pcount="
									+ spUtil.getSplashCheckNum(params[0]));
							getStreamFromHttp(buffer.toString());
							// Only a completed request stores today's date, sets success and
							// resets the count to 0; any exception leaves success false so the
							// next call retries.
							spUtil.setSplashCheckD(sysTimeS, params[0]);
							spUtil.setSplashCheckSuc(true, params[0]);
							spUtil.setSplashCheckNum(0, params[0]);
						} else {
							spUtil.setSplashCheckSuc(false, params[0]);
						}
					} catch (Exception e) {
						spUtil.setSplashCheckSuc(false, params[0]);
						e.printStackTrace();
					}
					return null;
				}
			};
			task.execute(reportType);
		}
	}
}
