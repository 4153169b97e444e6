/*
 * Stand-in for the zxing capture library's CaptureActivityHandler (com.zxing.library.decoding),
 * outside code that no registry serves. It decodes the camera frame (CameraManager's stand-in) on
 * a background thread with the served zxing core and hands a result to the activity's
 * handleDecode on the main thread. A frame that does not decode is retried after FRAME_DELAY_MS,
 * as the next camera frame would be; after a result the scan waits for restartPreviewAndDecode.
 */
package com.zxing.library.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.melsalio.activitys.CaptureActivity;
import com.zxing.library.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

public final class CaptureActivityHandler extends Handler {

	private static final long FRAME_DELAY_MS = 1000L;

	private enum State { PREVIEW, SUCCESS, DONE }

	private final CaptureActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private volatile State state = State.PREVIEW;
	private Thread decodeThread = null;

	private final Runnable nextFrame = new Runnable() {
		public void run() {
			decodeFrame();
		}
	};

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats != null && !decodeFormats.isEmpty())
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null)
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
		activity.drawViewfinder();
		decodeFrame();
	}

	/** Scans again after a result; does nothing while a scan is going on. */
	public void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			activity.drawViewfinder();
			postDelayed(nextFrame, FRAME_DELAY_MS);
		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		Thread t = decodeThread;
		if (t != null) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		removeCallbacksAndMessages(null);
	}

	private void decodeFrame() {
		if (state != State.PREVIEW || CameraManager.get() == null)
			return;
		decodeThread = new Thread(new Runnable() {
			public void run() {
				final Bitmap frame = CameraManager.get().getFrame();
				final Result result = decode(frame);
				post(new Runnable() {
					public void run() {
						if (state != State.PREVIEW)
							return;
						if (result == null) {
							postDelayed(nextFrame, FRAME_DELAY_MS);
							return;
						}
						state = State.SUCCESS;
						try {
							// The whole frame is handed over; the library passes a greyscale
							// bitmap rendered from that cropped rectangle instead.
							activity.handleDecode(result, frame);
						} catch (Exception e) {
							Log.e("CaptureActivityHandler", "handleDecode", e);
						}
					}
				});
			}
		}, "decode");
		decodeThread.start();
	}

	private Result decode(Bitmap frame) {
		if (frame == null)
			return null;
		int w = frame.getWidth(), h = frame.getHeight();
		int[] pixels = new int[w * h];
		frame.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			// The whole image is decoded here, while the library's handler decodes only the
			// framing rectangle of each camera preview frame.
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}
}
