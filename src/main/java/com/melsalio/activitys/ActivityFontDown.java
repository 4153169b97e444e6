/*
 * Offers missing fonts for download into a fonts folder on external storage. On create, if a
 * network is active, task fetches an XML list of font names; its onPostExecute keeps as lastList
 * only the names with no file yet and shows the count. The update button runs a second AsyncTask
 * that downloads lastList from the front, removing each name once its file is written. A failure
 * deletes the partial file and stops, leaving the rest for another click. conn and urlDisConnect
 * are shared between the UI thread and the download thread, so the back button can abort a
 * transfer.
 */
package com.melsalio.activitys;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ActivityFontDown extends BroadcastActivity implements View.OnClickListener {
	private TextView updateHiti;
	/**
	 * Connection of the font currently downloading; the back button disconnects it to stop a
	 * transfer.
	 */
	private HttpURLConnection conn;

	private String mFontFilePath;
	private Button button;
	/**
	 * null until the font list arrives, and again after the fetch fails; empty means nothing is
	 * left to download.
	 */
	private List<String> lastList = null;
	private AsyncTask<Void, String, Integer> downTask = null;

	/**
	 * 0 before any download finishes, 1 after one fails, and 2 after the whole list completes.
	 */
	private int downloadState = 0;
	private Toast toast = null;
	/**
	 * Checked by the download loop before each font; setting it ends the loop at the next check.
	 */
	private boolean urlDisConnect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.font_down);
		findViewById(R.id.ID_BACK_BTN).setOnClickListener(this);
		findViewById(R.id.ID_FONT_UPDATE).setOnClickListener(this);
		updateHiti = (TextView) findViewById(R.id.ID_FONT_UPDATE_HITI);
		mFontFilePath = Environment.getExternalStorageDirectory().getPath() + "/MiniCAD/font" + "/";

		button = (Button) findViewById(R.id.ID_FONT_UPDATE);
		// The button stays disabled until the font list has been fetched.
		if (checkNetworkState()) {
			button.setEnabled(false);
			// The thread-pool executor lets this fetch run in parallel instead of queueing on the
			// serial default executor.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			showToastMsg(toast, ActivityFontDown.this, getApplicationContext().getResources()
					.getString(R.string.networkerror), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void showToastMsg(Toast mToast, Context mContext, String text, int duration) {
		if (toast != null) {
			toast.setText(text);
		} else {
			toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	@Override
	protected void onDestroy() {
		if (toast != null) {
			toast.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ID_BACK_BTN:
			try {
				// The flag is raised before disconnecting, so the loop returns instead of starting
				// the next font.
				urlDisConnect = true;
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			break;
		case R.id.ID_FONT_UPDATE:
			button = (Button) v;
			if (checkNetworkState()) {
				// A null list means the fetch never succeeded, which is reported as a network
				// error.
				if (lastList != null) {
					if (lastList.isEmpty()) {
						switch (downloadState) {
						// State 0 with an empty list means no fonts were missing, so there is
						// nothing to start.
						case 0:
							showToastMsg(toast, ActivityFontDown.this, getApplicationContext().getResources()
									.getString(R.string.font_update_over), Toast.LENGTH_SHORT);
							return;
						case 1:
							showToastMsg(toast, ActivityFontDown.this, getApplicationContext().getResources()
									.getString(R.string.id_fontdown_restop), Toast.LENGTH_SHORT);
							break;
						default:
							break;
						}
					} else {
						urlDisConnect = false;
						findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
						button.setEnabled(false);
						downTask = new AsyncTask<Void, String, Integer>() {
							@Override
							protected Integer doInBackground(Void... params) {
								// Always works on index 0; removing a finished name moves the next
								// one to the front.
								while (lastList.size() > 0) {
									if (urlDisConnect) {
										if (conn != null) {
											conn.disconnect();
										}
										return 0;
									}
									publishProgress(ActivityFontDown.this.getString(R.string.id_fontdown_down) + lastList.get(0));
									if (downFont(lastList.get(0))) {
										lastList.remove(0);
									} else {
										downloadState = 1;
										// fontFile can return null, so nothing is deleted in that
										// case.
										File file = fontFile(lastList.get(0));
										if (file != null) {
											file.delete();
										}
										return 0;
									}
								}
								downloadState = 2;
								// 1 means every font finished; 0 covers both failure and
								// cancellation.
								return 1;
							}

							@Override
							protected void onProgressUpdate(String... values) {
								updateHiti.setText(values[0]);
							}

							@Override
							protected void onPostExecute(Integer result) {
								// 未下载的字体留在列表中, 再次点击时重试
								findViewById(R.id.progressBar1).setVisibility(View.GONE);
								button.setEnabled(true);
								// Both failure and cancellation end in the same network message.
								switch (result) {
								case 0:
									urlDisConnect = true;
									if (conn != null)
										conn.disconnect();
									updateHiti.setText(R.string.network_hiti);
									showToastMsg(toast, ActivityFontDown.this, getApplicationContext().getResources()
											.getString(R.string.network_hiti), Toast.LENGTH_SHORT);
									break;
								case 1:
									updateHiti.setText(R.string.font_update_over);
									showToastMsg(toast, ActivityFontDown.this, getApplicationContext().getResources()
											.getString(R.string.down_over), Toast.LENGTH_SHORT);
									break;
								}
							}
						};
						// Uses the default serial executor, unlike the list fetch.
						downTask.execute();
					}
				} else {
					showToastMsg(toast, ActivityFontDown.this, getApplicationContext().getResources()
							.getString(R.string.networkerror), Toast.LENGTH_SHORT);
				}
			} else {
				showToastMsg(toast, ActivityFontDown.this, getApplicationContext().getResources()
						.getString(R.string.networkerror), Toast.LENGTH_SHORT);
			}
			break;
		}
	}

	/**
	 * Created with the activity and run once from onCreate; a single AsyncTask instance can
	 * execute only once.
	 */
	AsyncTask<Void, Void, List<String>> task = new AsyncTask<Void, Void, List<String>>() {
		List<String> fontsName = null;

		@Override
		protected List<String> doInBackground(Void... params) {
			try {
				fontsName = getFontList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return fontsName;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			// A null result comes from a non-200 response or any exception in getFontList.
			if (result != null) {
				lastList = new ArrayList<String>();
				File file;
				for (int i = 0; i < result.size(); i++) {
					file = fontFile(result.get(i));
					// Names that do not resolve inside the fonts folder, or whose file already
					// exists, are left out.
					if (file != null && !file.exists()) {
						lastList.add(result.get(i));
					}
				}
				if (lastList.size() > 0) {
					updateHiti.setText(getApplicationContext().getResources().getString(R.string.id_fontdown_checkfont0) + lastList.size()
							+ getApplicationContext().getResources().getString(R.string.id_fontdown_checkfont1));
				}
				button.setEnabled(true);
			} else {
				if (lastList != null) {
					lastList.clear();
					lastList = null;
				}

				button.setEnabled(true);
				showToastMsg(toast, ActivityFontDown.this, getApplicationContext().getResources().getString(R.string.networkerror),
						Toast.LENGTH_SHORT);
			}
		}

	};
	
	/**
	 * Static and using a local conn, so the back button cannot disconnect this request. It has a 5
	 * s read timeout and no connect timeout set, and returns null unless the response is 200.
	 */
	public static List<String> getFontList() throws Exception {
		String xmlPath = "http://fonts.example/mobilefont/mobilefont.xml";
		URL url = new URL(xmlPath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(5000);
		conn.setRequestMethod("GET");
		List<String> list = null;
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream inputstream = conn.getInputStream();
			list = parseXML(inputstream);
			inputstream.close();
		}
		conn.disconnect();
		return list;
	}

	/**
	 * Returns true only when the whole body has been copied and both streams have closed; a
	 * non-200 response or an exception returns false.
	 */
	public boolean downFont(String fontName) {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		byte[] buffer;
		File target = fontFile(fontName);
		if (target == null) {
			return false;
		}
		try {
			URL url = new URL("http://fonts.example/mobilefont/" + fontName);
			// Stored in the field so onClick and the download loop can disconnect it.
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestProperty("User-Agent", "PacificHttpClient");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("GET");
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				conn.getContentLength();
				buffer = new byte[8096];
				bis = new BufferedInputStream(conn.getInputStream());
				bos = new BufferedOutputStream(new FileOutputStream(target));
				int bufferLength = 0;
				while ((bufferLength = bis.read(buffer)) != -1) {
					bos.write(buffer, 0, bufferLength);
					// Each chunk is flushed, so the file on disk grows as data arrives.
					bos.flush();
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (bis != null)
					bis.close();
				if (bos != null)
					bos.close();
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToastMsg(toast, ActivityFontDown.this, getApplicationContext().getResources().getString(R.string.network_abnormal),
								Toast.LENGTH_SHORT);
					}
				});
				// This return in finally also overrides the earlier true when a close fails, after
				// a message is queued on the UI thread.
				return false;
			}
		}
		return true;
	}

	/**
	 * Collects the text of every font element in document order; the list is created at
	 * START_DOCUMENT, before any tag is seen.
	 */
	public static List<String> parseXML(InputStream is) throws Exception {
		List<String> fonts = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_DOCUMENT:
				fonts = new ArrayList<String>();
				break;
			case XmlPullParser.START_TAG:
				if ("font".equals(parser.getName())) {
					fonts.add(parser.nextText());
				}
				break;
			}
			type = parser.next();
		}

		return fonts;
	}

	/**
	 * Resolves both the folder and the candidate to canonical paths and accepts the file only if
	 * it lies strictly below the folder. For example, "a.ttf" is accepted, while "../a.ttf"
	 * resolves to the parent folder and yields null.
	 */
	private File fontFile(String name) {
		try {
			File base = new File(mFontFilePath).getCanonicalFile();
			File file = new File(mFontFilePath + name);
			if (file.getCanonicalPath().startsWith(base.getPath() + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * True only when an active network exists and reports itself available.
	 */
	private boolean checkNetworkState() {
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		if (networkinfo != null && networkinfo.isAvailable()) {
			flag = true;
		}
		return flag;
	}

}
