package com.zentarel.preggobooth.custom.rotatingimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import com.zentarel.preggobooth.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLES 2.0 renderer that draws three sprites each frame: an overlay, a rotating sprite and a
 * background, the last with an identity matrix.
 */
public class RotatingImageGles2Renderer implements GLSurfaceView.Renderer {
	private static final int MAX_ANGLE = 360;

	// mMVPMatrix is an abbreviation for "Model View Projection Matrix"
	private float[] mMVPMatrix;

	// mProjectionMatrix is the "Projection Matrix"
	private float[] mProjectionMatrix = new float[16];

	// mViewMatrix is the "View Matrix"
	private float[] mViewMatrix = new float[16];

	private float[] mModelMatrix = new float[16];

	// view times model, kept apart from mMVPMatrix, which the product with it is written to
	private float[] mViewModelMatrix = new float[16];

	private SpriteGles2 rotatingSprite;
	private SpriteGles2 background;
	private SpriteGles2 overlaySprite;
	private Context context;

	private int angle;
	
	private Bitmap overlayBitmap;

	public RotatingImageGles2Renderer(Context context, Bitmap overlayBitmap) {
		super();
		this.context = context;
		this.angle = 0;
		this.mMVPMatrix = new float[16];
		this.overlayBitmap = overlayBitmap;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// cleans the screen
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// Uses mMVPMatrix as the previous frame left it, which is the identity set below; before
		// the first frame ends it holds Java's default zeros.
		overlaySprite.Draw(mMVPMatrix);
		
		// Calculates the rotation matrix for the rotating sprite
		Matrix.setRotateM(mModelMatrix, 0, angle % MAX_ANGLE, 0f, 0f, 1f);
		// Order matters: view times model first, then projection times that result, giving P*V*M.
		Matrix.multiplyMM(mViewModelMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewModelMatrix, 0);

		// Draws a sprite
		rotatingSprite.Draw(mMVPMatrix);

		// Resets the matrix so the background, and the next frame's overlay, draw untransformed.
		Matrix.setIdentityM(mMVPMatrix, 0);
		background.Draw(mMVPMatrix);
		angle++;

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.d("gles", "on surface changed");
		GLES20.glViewport(0, 0, width, height);

		// this projection matrix is applied to object coordinates
		// in the onDrawFrame() method
		Matrix.frustumM(mProjectionMatrix, 0, -0.1f, 0.1F, -0.1f, 0.1f, 1, 10);

	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.d("gles", "on surface created");
		GLES20.glEnable(GLES20.GL_BLEND); // alpha
		GLES20.glBlendFunc(GLES20.GL_ONE_MINUS_DST_ALPHA, GLES20.GL_ONE);
		GLES20.glEnable(GL10.GL_ALPHA_TEST);

		GLES20.glClearDepthf(1f);

		// set clear color to transparent black
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

		GLES20.glEnable(GLES20.GL_TEXTURE_2D); // Enable Texture Mapping

		// Set the camera position (View matrix)
		Matrix.setLookAtM(mViewMatrix, 0, 0f, 0f, -6f, 0f, 0f, 0f, 0f, 1.0f,
				0f);

		// Initialize the background
		background = new SpriteGles2(context, R.drawable.bkg_stripes, false, null);

		// Initialize the triangle instances for the rotating sprite
		rotatingSprite = new SpriteGles2(context, R.drawable.stripes, false, null);
		
		//initialize the triangle instances for the overlay sprite
		overlaySprite = new SpriteGles2(context, R.drawable.stripes_overlay, true, overlayBitmap);
		Log.d("gles", "on surface created end");
	}

}
