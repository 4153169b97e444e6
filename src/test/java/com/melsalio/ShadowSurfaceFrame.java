/*
 * A Robolectric shadow that replaces GLSurfaceView.getHolder with one FakeSurfaceHolder per view,
 * whose surface frame is built on each call from the view's current width and height.
 */
package com.melsalio;

import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Host glue: Robolectric's GL surface holder has no surface frame (null); a phone's holds the
 * surface's size, which the viewer reads when it switches layouts. Registered in robolectric.properties.
 */
@Implements(GLSurfaceView.class)
public class ShadowSurfaceFrame extends ShadowGLSurfaceView {
	@RealObject
	private GLSurfaceView view;

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Rect getSurfaceFrame() {
			// The size is read at call time, so a frame asked for before layout is 0 by 0.
			return new Rect(0, 0, view.getWidth(), view.getHeight());
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}
}
