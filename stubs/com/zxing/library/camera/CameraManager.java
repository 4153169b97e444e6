/*
 * Stand-in for the zxing capture library's CameraManager (com.zxing.library.camera), outside code
 * that no registry serves. The camera is a device, so this stand-in has none: its preview frame is
 * the image file named by the Java system property "camera.frame" (for example
 * -Dcamera.frame=/path/to/code.png), read again for every frame. openDriver throws IOException when
 * the property is unset or the file cannot be read, as opening a missing camera would.
 */
package com.zxing.library.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

public final class CameraManager {

	/** The system property that names the image file used as the camera's frame. */
	public static final String FRAME_PROPERTY = "camera.frame";

	private static CameraManager cameraManager = null;

	private File frame = null;

	public static void init(Context context) {
		if (cameraManager == null)
			cameraManager = new CameraManager();
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * The holder is ignored, so the surface stays blank; the library's manager opens the camera
	 * and sets the holder as its preview display.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		String path = System.getProperty(FRAME_PROPERTY);
		if (path == null || !new File(path).canRead())
			throw new IOException("no camera: set -D" + FRAME_PROPERTY + " to an image file");
		frame = new File(path);
	}

	public void closeDriver() {
		frame = null;
	}

	/** The current preview frame; null when the driver is closed or the image does not decode. */
	public Bitmap getFrame() {
		File f = frame;
		return f == null ? null : BitmapFactory.decodeFile(f.getPath());
	}
}
