/*
 * Runs a camera barcode scanner whose result handling depends on a mode chosen with the navigation
 * buttons. onCreate sets up the camera singleton and the buttons, onResume opens the camera once
 * the preview surface exists, and the decode handler then calls handleDecode with each result. A
 * text that ecodeUrlCheck accepts starts a PC connection in any mode, and broadcast type 1050
 * later opens the transfer screen. Otherwise initState picks between a digit-sum check that stores
 * a VIP flag and routing by the text's shape to a download, a transfer code or a browser.
 */
package com.melsalio.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.melsalio.R;
import com.melsalio.utils.SharedPreferencesUtil;
import com.zxing.library.camera.CameraManager;
import com.zxing.library.decoding.CaptureActivityHandler;
import com.zxing.library.decoding.InactivityTimer;
import com.zxing.library.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

/**
 * Scans codes with the camera to connect to a PC, unlock VIP, download a
 * drawing or open a link.
 */
public class CaptureActivity extends BroadcastActivity implements SurfaceHolder.Callback, View.OnClickListener {

	/**
	 * Created only in initCamera after the driver opens. While it is null, checkCameraHandler
	 * reports the camera as unavailable and onClick ignores every button.
	 */
	private CaptureActivityHandler handler = null;

	private ViewfinderView viewfinderView = null;

	/**
	 * Lets onResume open the camera at once when the surface already exists, instead of waiting
	 * for surfaceCreated; surfaceDestroyed clears it.
	 */
	private boolean hasSurface = false;

	/**
	 * Reset to null in every onResume, together with characterSet, so the handler is always built
	 * with both values null.
	 */
	private Vector<BarcodeFormat> decodeFormats = null;

	private String characterSet = null;

	private InactivityTimer inactivityTimer = null;

	private MediaPlayer mediaPlayer = null;

	/**
	 * Recomputed in each onResume: true only while the ringer mode is normal.
	 */
	private boolean playBeep = false;

	private static final float BEEP_VOLUME = 0.1f;

	private boolean vibrate = false;

	private static final long VIBRATE_DURATION = 200L;

	private SharedPreferencesUtil util = null;

	/**
	 * 0:button unknow 1:vip scan 2:file transfer(url and cs)
	 */
	private int initState = 0;

	private TextView textView = null;

	private Button csButton = null;

	private Button vipButton = null;

	private Button tqButton = null;

	private Button urlButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_main);

		CameraManager.init(getApplication());
		// With no camera the activity closes before initData runs, so the buttons and the timer
		// stay null.
		if (CameraManager.get() == null) {
			finish();
		} else {
			viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
			hasSurface = false;
			inactivityTimer = new InactivityTimer(this);
			initData();
		}
	}

	@Override
	protected void onRcvBroadcastMsg(Context context, Intent intent) {
		// Type 1000 closes the screen. Type 1050 answers the connectPostServer call made in
		// handleDecode, and pcConnect holds its result.
		int iBcType = intent.getIntExtra("com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE",
				0);
		switch (iBcType) {
		case 1000:
			finish();
			break;
		case 1050:
			// pcClickcode[1] holds the PC code and pcClickcode[3] the name, as passed on to the
			// transfer screen.
			if (pcConnect.getmRet().equals("1")) {
				Intent intent_transfer = new Intent(CaptureActivity.this,
						NewFileTransferActivity.class);
				intent_transfer.putExtra("xml", "newpc");
				intent_transfer.putExtra("xml1", pcClickcode[1]);
				intent_transfer.putExtra("xml2", pcClickcode[3]);
				startActivity(intent_transfer);
				finish();
			}else {
				showToastMsg(null, CaptureActivity.this, getApplicationContext().getResources().getString( R.string.id_newfiletran_linkerror), 0);
			}
			break;
		default:
			break;
		}
	}

	private void initData() {
		util = new SharedPreferencesUtil("isVip", this);
		textView = (TextView) findViewById(R.id.ID_SCAN_HINT);
		csButton = (Button) findViewById(R.id.ID_NAVIGATION_FILE_TRANSFER);
		vipButton = (Button) findViewById(R.id.ID_NAVIGATION_VIP_SCAN);
		tqButton = (Button) findViewById(R.id.ID_NAVIGATION_EXTRACTION);
		urlButton = (Button) findViewById(R.id.ID_NAVIGATION_URL);
		csButton.setOnClickListener(this);
		vipButton.setOnClickListener(this);
		tqButton.setOnClickListener(this);
		urlButton.setOnClickListener(this);
		findViewById(R.id.ID_DOWN_BACKBT).setOnClickListener(this);

		// SCAN "1" shows the URL button with the transfer icon and hides the transfer button. SCAN
		// "2", sent by ConnectTransferActivity, leaves only the transfer button and its hint. Both
		// choose mode 2.
		String state = getIntent().getStringExtra("SCAN");
		if (state.equals("1")) {
			initState = 2;
			urlButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.navigation_cs_press, 0, 0);
			csButton.setVisibility(View.GONE);
		}
		if (state.equals("2")) {
			initState = 2;
			vipButton.setVisibility(View.GONE);
			tqButton.setVisibility(View.GONE);
			urlButton.setVisibility(View.GONE);

			textView.setText(R.string.scan_cs_hiti);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// After a pause that kept the surface, the camera opens here; otherwise surfaceCreated
		// opens it once the callback fires.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		decodeFormats = null;
		characterSet = null;
		playBeep = true;

		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent or vibrate ringer modes turn the beep off for this session.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}

		initBeepSound();
		vibrate = true;

		// Every resume returns to mode 2 with the URL icon highlighted, so a VIP mode choice does
		// not survive a pause and the URL icon set in initData is replaced.
		initState = 2;
		urlButton.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.navigation_url_press, 0, 0);
		csButton.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.navigation_cs, 0, 0);
		vipButton.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.navigation_vip, 0, 0);

		tqButton.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.navigation_tq, 0, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Decoding must stop before the driver closes. The handler is nulled so the next
		// initCamera builds a new one.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	/**
	 * Opening failures return with no handler created. surfaceCreated then detects this through
	 * checkCameraHandler and closes the screen.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		try {
			if (handler == null) {
				handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
			}
		} catch (Exception e) {
			handler = null;
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 and shows a long toast when the handler is missing, and 1 otherwise.
	 */
	private int checkCameraHandler() {
		if (handler == null) {
			Toast.makeText(this,
					getApplicationContext().getResources().getString(R.string.id_cap_cam),
					Toast.LENGTH_LONG).show();
			return 0;
		} else
			return 1;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Acts only on the first creation after a destroy. If the camera could not start, the
		// driver is closed and the activity finishes.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
			if (checkCameraHandler() == 0) {
				CameraManager.get().closeDriver();
				finish();
			}
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	/**
	 * Called with each decoded result. The inactivity timer is told of activity and the user gets
	 * a beep and a vibration before any routing.
	 */
	public void handleDecode(Result result, Bitmap barcode) throws Exception {
		inactivityTimer.onActivity();

		String userInfo = result.getText();
		playBeepSoundAndVibrate();

		int info = ecodeUrlCheck(userInfo);
		// When ecodeUrlCheck returns 1, the code in pcClickcode[1] is sent to the server. It is
		// also stored in "sp_pc" with the name in pcClickcode[3] as its value, the list
		// ConnectTransferActivity reads; scanning the same code again overwrites that entry.
		if (info == 1) {

			connectPostServer("build", "aec_phone_connect", pcClickcode[1], null);
			SharedPreferences spPC = getSharedPreferences("sp_pc",
					Context.MODE_APPEND);
			SharedPreferences.Editor editor = spPC.edit();
			editor.putString(pcClickcode[1], pcClickcode[3]);
			editor.commit();
		} else {

			switch (initState) {
			case 1:
				// vip set
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				if (null == barcode) {
					dialog.setIcon(null);
				} else {
					Drawable drawable = new BitmapDrawable(barcode);
					dialog.setIcon(drawable);
				}
				try {
					// Sums the first nine characters as digits. Text shorter than nine characters,
					// or a non-digit, throws and lands in the catch. Example: "999997000" gives
					// 9*5+7 = 52, so the VIP flag is stored; "123456789" gives 45, so the fail
					// hint is shown and scanning restarts.
					String scanNmu = userInfo.substring(0, 9);
					int order[] = new int[scanNmu.length()];
					int Num = 0;
					for (int i = 0; i < scanNmu.length(); i++) {
						order[i] = Integer.parseInt(scanNmu.substring(i, i + 1));
						Num += order[i];
					}
					if (Num == 52) {
						textView.setText(getResources().getString(R.string.scan_ok));
						util.isVip(true);
					} else {
						textView.setText(getResources().getString(R.string.scan_fail));
						if (handler != null) {
							handler.restartPreviewAndDecode();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					dialog.setMessage(R.string.scan_fail);
				}
				break;
			case 2:
				// file transfer
				String dwgInfo = result.getText();
				// A ".dwg" text of at least 32 characters yields the six characters at indexes 26
				// to 31 as the download code. The length check keeps substring in range: a
				// 40-character text gives chars 26..31.
				if (dwgInfo.indexOf(".dwg") != -1 && dwgInfo.length() >= 32) {
					String dwgcode = dwgInfo.substring(26, 32);
					Intent intent_scan = new Intent(CaptureActivity.this, ActivityDownFile.class);
					intent_scan.putExtra("com.melsalio.CODESCAN", true);
					intent_scan.putExtra("com.melsalio.EVERYDAY_CODE", dwgcode);
					startActivity(intent_scan);
					finish();
				} else if (dwgInfo.length() == 6) {
					Intent intent_transfer = new Intent(CaptureActivity.this,
							FileTransferActivity.class);
					intent_transfer.putExtra("xml", dwgInfo);
					startActivity(intent_transfer);
					finish();
				} else if (dwgInfo.indexOf("http://") != -1 || dwgInfo.indexOf("https://") != -1) {
					Intent intent = new Intent(CaptureActivity.this, ActivityBrowser.class);
					intent.putExtra("URL", dwgInfo);
					startActivity(intent);
					finish();
				} else {
					// Unrecognised text shows a hint and restarts decoding so the user can scan
					// again. Every recognised branch finishes instead.
					textView.setText(getResources().getString(R.string.scan_download_error_hiti));
					if (handler != null) {
						handler.restartPreviewAndDecode();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	private void initBeepSound() {
		// The player is built once and kept across resumes. An IOException leaves it null, and
		// playBeepSoundAndVibrate then skips the sound.
		if (playBeep && mediaPlayer == null) {

			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds after each play so the next start() replays the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	public void onClick(View view) {
		// No button works while the camera handler is missing, not even back.
		if (checkCameraHandler() == 0) {
			return;
		} else {
			switch (view.getId()) {
			case R.id.ID_DOWN_BACKBT:
				finish();
				break;
			case R.id.ID_NAVIGATION_FILE_TRANSFER:
				handler.restartPreviewAndDecode();
				initState = 2;
				textView.setText(R.string.scan_cs_hiti);
				csButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.navigation_cs_press, 0, 0);
				vipButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.navigation_vip, 0, 0);
				tqButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.navigation_tq, 0, 0);
				urlButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.navigation_url, 0, 0);
				break;
			case R.id.ID_NAVIGATION_URL:
				handler.restartPreviewAndDecode();
				initState = 2;
				textView.setText("");
				urlButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.navigation_url_press, 0, 0);
				csButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.navigation_cs, 0, 0);
				vipButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.navigation_vip, 0, 0);
				tqButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.navigation_tq, 0, 0);
				break;
			case R.id.ID_NAVIGATION_VIP_SCAN:
				handler.restartPreviewAndDecode();
				initState = 1;
				if (util.getIsVip()) {
					textView.setText(R.string.scan_vip_hiti);
				} else {
					textView.setText(R.string.scan_hiti);
				}
				csButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.navigation_cs, 0, 0);
				vipButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.navigation_vip_press, 0, 0);
				tqButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.navigation_tq, 0, 0);
				urlButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.navigation_url, 0, 0);
				break;
			// Unlike the other buttons, this one keeps initState and its own icon, and opens
			// ActivityDownFile without closing the scanner.
			case R.id.ID_NAVIGATION_EXTRACTION:
				handler.restartPreviewAndDecode();
				csButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.navigation_cs, 0, 0);
				vipButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.navigation_vip, 0, 0);
				urlButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.navigation_url, 0, 0);
				Intent intent = new Intent(CaptureActivity.this, ActivityDownFile.class);
				intent.putExtra("com.melsalio.CODETIQU", true);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the screen. Returning false for every key leaves all
		// key events to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

}
