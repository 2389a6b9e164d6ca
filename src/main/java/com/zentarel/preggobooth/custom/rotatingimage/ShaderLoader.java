package com.zentarel.preggobooth.custom.rotatingimage;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShaderLoader {

	
	/**
	 * Reads a raw resource line by line, joining the lines with newlines, and returns null on any
	 * failure. An empty resource makes deleteCharAt throw, so that also returns null.
	 */
	public static String readRawResource(Context context, int id) {
		StringBuffer vs = new StringBuffer();

		try (InputStream inputStream = context.getResources().openRawResource(id);
				BufferedReader in = new BufferedReader(new InputStreamReader(inputStream))) {
			String read = in.readLine();
			while(read != null) {
				vs.append(read+"\n");
				read = in.readLine();
			}
			// Drops the newline added after the last line.
			vs.deleteCharAt(vs.length() - 1);
		} catch (Exception e) {
			Log.e("ERROR-readingShader", "Could not read shader: " + e.getLocalizedMessage(), e);
			return null;
		}
		
		return vs.toString();
	}
	
	/*
	 * Loads the shader code and compiles it
	 */
	public static int loadShader(int type, String shaderCode){

	    // create a vertex shader type (GLES20.GL_VERTEX_SHADER)
	    // or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
	    int shader = GLES20.glCreateShader(type);

	    // add the source code to the shader and compile it
	    if (shader != 0)
	    {
	        // Pass in the shader source.
	        GLES20.glShaderSource(shader, shaderCode);

	        // Compile the shader.
	        GLES20.glCompileShader(shader);
	    }
	    // Zero when creation failed; compile status is not checked here.
	    return shader;
	}
}
