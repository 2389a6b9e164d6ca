package com.zentarel.preggobooth.custom.rotatingimage;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Fixed-function renderer that spins one textured sprite in the screen plane, turning it by one
 * more degree on each frame.
 */
public class RotatingImageGles1Renderer implements GLSurfaceView.Renderer {
	
	private Context context;
	private SpriteGles1 square;
	private int angle;
	
	public RotatingImageGles1Renderer(Context context){
		this.context = context;
		this.square = new SpriteGles1();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		// Moves the sprite one unit back so it sits inside the 0.1 to 100 depth range set in
		// onSurfaceChanged.
		gl.glTranslatef(0, 0, -1.0f);
		gl.glRotatef(angle, 0, 0, -1);
		
		// Drawing
		this.square.draw(gl);
		
		// This int is never wrapped; glRotatef reads it as degrees, so 360 draws the same as 0.
		angle++;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.d("db", "surface changed");
				if (height == 0) { 						//Prevent A Divide By Zero By
					height = 1; 						//Making Height Equal One
				}

				gl.glViewport(0, 0, width, height); 	//Reset The Current Viewport
				gl.glMatrixMode(GL10.GL_PROJECTION); 	//Select The Projection Matrix
				gl.glLoadIdentity(); 					//Reset The Projection Matrix

				//Fixed square aspect ratio
				GLU.gluPerspective(gl, 70.0f, 1.0f, 0.1f, 100.0f);

				gl.glMatrixMode(GL10.GL_MODELVIEW); //Select The Modelview Matrix
				gl.glLoadIdentity(); //Reset The Modelview Matrix

	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.d("db", "surface created");
		// Runs here because the GL context first exists in this callback.
		this.square.loadGLTexture(gl, context);
		gl.glEnable(GL10.GL_BLEND); //Enable Alpha Blend
		// The source colour is added unscaled, which suits textures with premultiplied alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA); //Set The Blend Function Based On The Alpha Component

		gl.glEnable(GL10.GL_ALPHA_TEST);
		gl.glAlphaFunc(GL10.GL_GREATER, 0);
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glShadeModel(GL10.GL_SMOOTH); //Enables Smooth Color Shading

		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f); //Transparent black

		gl.glEnable(GL10.GL_DEPTH_TEST); //Enables Depth Testing
		gl.glDepthFunc(GL10.GL_LEQUAL); //The Type Of Depth Testing To Do

		//Really Nice Perspective Calculations
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST); 
	}

}
