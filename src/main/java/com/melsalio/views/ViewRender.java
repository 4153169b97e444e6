/*
 * A GL surface whose renderer forwards create, resize and frame calls to cadmini, but only once
 * openFileFinish has created a cadmini renderer; until then every frame does nothing.
 * openFileFinish starts ServiceOdaCad with type 1002, queues renderer creation and a first frame
 * on the GL thread, and reports the outcome as an app broadcast.
 */
package com.melsalio.views;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.eltalia.android.cadmini;
import com.melsalio.services.ServiceOdaCad;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The drawing's GL surface: cadmini renders into it once the file is open.
 */
public class ViewRender extends GLSurfaceView {

	/** Set on the GL thread once cadmini has a renderer. */
	private volatile boolean mCreated = false;

	public ViewRender(Context context, AttributeSet attrs) {
		super(context, attrs);
		setRenderer(new Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				// a new GL context (after a pause) needs the drawing's renderer again
				if (mCreated)
					mCreated = cadmini.createRenderer(getWidth(), getHeight());
			}

			// A resize is passed on only once a renderer exists; the first size comes from
			// getWidth and getHeight when the renderer is created.
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				if (mCreated)
					cadmini.sizeChanged(width, height);
			}

			public void onDrawFrame(GL10 gl) {
				if (mCreated)
					cadmini.renderFrame();
			}
		});
	}

	/**
	 * The file is open: fetch the fonts the open queued, then create the renderer and draw the
	 * first frame on the GL thread; broadcast 1003 when drawn, 1002 when it failed.
	 */
	public void openFileFinish() {
		Intent svr = new Intent(getContext(), ServiceOdaCad.class);
		svr.putExtra("com.melsalio.SQ.START_SERVICE_TYPE", 1002);
		getContext().startService(svr);
		queueEvent(new Runnable() {
			public void run() {
				// This runs on the GL thread, where the context is current. If creation fails,
				// mCreated stays false, later frames do nothing, and the broadcast carries 1002.
				mCreated = cadmini.createRenderer(getWidth(), getHeight());
				boolean ok = mCreated && cadmini.renderFrame();
				Intent intent = new Intent("com.melsalio.SQ.BROADCAST_MESSAGE");
				intent.putExtra("com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE",
						ok ? 1003 : 1002);
				getContext().sendBroadcast(intent);
			}
		});
	}
}
