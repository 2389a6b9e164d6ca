/*
 * A GLSurfaceView that does its GL setup only on the first attach to a window. It requests a
 * translucent surface with 8-bit red, green, blue and alpha channels, a 16-bit depth buffer and no
 * stencil. It then installs the GLES 2 rotating-image renderer if the device reports GLES 2.0
 * support, and otherwise calls the error notifier. It also replaces the process-wide default
 * uncaught exception handler, so that errors on GL threads go to the notifier. Only the
 * three-argument constructor sets the overlay bitmap.
 */
package com.zentarel.preggobooth.custom.rotatingimage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

public class RotatingImageView extends GLSurfaceView {
	
	private GlesErrorNotifier errorHandler;
	private Context context;
	private Bitmap overlayBitmap;
	/**
	 * Set on the first attach so that a later attach neither wraps the exception handler again nor
	 * calls setRenderer a second time, which GLSurfaceView allows only once.
	 */
	private boolean attachedBefore;
	
	public RotatingImageView(Context context, Bitmap overlayBitmap, GlesErrorNotifier errorHandler) {
		super(context);
		this.context = context;
		this.errorHandler = errorHandler;
		this.overlayBitmap = overlayBitmap;
	}
	
	public RotatingImageView(Context context) {
		super(context);
		this.context = context;
	}
	
	public RotatingImageView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
	}
	
	public void setErrorHandler(GlesErrorNotifier errorHandler){
		this.errorHandler = errorHandler;
	}
	
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		// Attached again: super has restarted the GL thread, and what follows may run only once.
		if (attachedBefore)
			return;
		attachedBefore = true;
		// Report uncaught errors from the GL thread to the error handler; those of any other
		// thread go on to the handler there was before.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
		
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// Only threads whose names start with "GLThread" are treated as GL errors; when
				// there was no previous handler, errors from every thread end up here.
				if (previous != null && !thread.getName().startsWith("GLThread")) {
					previous.uncaughtException(thread, ex);
					return;
				}
				Log.d("Script", "ERROR>><<"+ex.getMessage());
				// The field is read when the error happens, so a handler given later through
				// setErrorHandler is still used.
				if (errorHandler != null){
					errorHandler.onError();
				} else {
					Log.d("Script", "ERROR>><<handler null");
				}
		}
		});
		this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// The config chooser and the client version must both be set before setRenderer, which is
		// why they come first.
		this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		if (hasGLES20()){
			this.setEGLContextClientVersion(2);
			this.setRenderer(new RotatingImageGles2Renderer(context, overlayBitmap));
		} else if (errorHandler != null) {
			errorHandler.onError();
		}
	}
	private boolean hasGLES20() {
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        Log.d("Script", "gles version:"+info.reqGlEsVersion+" true? "+(info.reqGlEsVersion >= 0x20000));
        // reqGlEsVersion holds the major version in the upper 16 bits and the minor version in the
        // lower 16 bits, so 0x20000 means 2.0 and 0x30000 (3.0) also passes.
        return info.reqGlEsVersion >= 0x20000;
    }
	
	public interface GlesErrorNotifier {
		public void onError();
	}

}
