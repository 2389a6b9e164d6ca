package com.zentarel.preggobooth.custom.rotatingimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.zentarel.preggobooth.R;

import java.nio.FloatBuffer;

/**
 * GLES 2.0 sprite: a textured square from -1 to 1 in x and y, drawn through the raw shaders tvs
 * and tfs with the matrix given to Draw. Must be built on the GL thread (onSurfaceCreated).
 */
public class SpriteGles2 {

	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	private int mProgram;
	private int mTexture;

	/**
	 * With useBitmap and a non-null bitmap (the ad animation) the texture is that bitmap, which
	 * stays its owner's; otherwise it is the drawable resId.
	 */
	public SpriteGles2(Context context, int resId, boolean useBitmap, Bitmap bitmap) {
		vertexBuffer = SpriteGles1.toBuffer(SpriteGles1.VERTICES);
		textureBuffer = SpriteGles1.toBuffer(SpriteGles1.TEXTURE);

		int vertexShader = ShaderLoader.loadShader(GLES20.GL_VERTEX_SHADER,
				ShaderLoader.readRawResource(context, R.raw.tvs));
		int fragmentShader = ShaderLoader.loadShader(GLES20.GL_FRAGMENT_SHADER,
				ShaderLoader.readRawResource(context, R.raw.tfs));
		mProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(mProgram, vertexShader);
		GLES20.glAttachShader(mProgram, fragmentShader);
		GLES20.glLinkProgram(mProgram);

		boolean ownBitmap = !useBitmap || bitmap == null;
		Bitmap texture = ownBitmap ? BitmapFactory.decodeResource(context.getResources(), resId) : bitmap;

		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		mTexture = textures[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, texture, 0);

		if (ownBitmap) {
			texture.recycle();
		}
	}

	public void Draw(float[] mvpMatrix) {
		GLES20.glUseProgram(mProgram);

		int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
		GLES20.glEnableVertexAttribArray(position);
		GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);

		int texCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
		GLES20.glEnableVertexAttribArray(texCoord);
		GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);

		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uMVPMatrix"), 1, false, mvpMatrix, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uTexture"), 0);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, SpriteGles1.VERTICES.length / 3);

		GLES20.glDisableVertexAttribArray(position);
		GLES20.glDisableVertexAttribArray(texCoord);
	}

}
