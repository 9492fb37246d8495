/*
 * GL helpers of the SDK: logging under one tag, error checks, textures, framebuffer and viewport
 * binding.
 */
package com.fenriro.sdk.core.gl;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;
import android.util.Size;

import androidx.annotation.NonNull;

public final class GlLog {

    private static final String TAG = "GlLog";

    private GlLog() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logGlInfo() {
        Log.i(TAG, "vendor  : " + GLES20.glGetString(GLES20.GL_VENDOR));
        Log.i(TAG, "renderer: " + GLES20.glGetString(GLES20.GL_RENDERER));
        Log.i(TAG, "version : " + GLES20.glGetString(GLES20.GL_VERSION));
    }

    /**
     * Throws when GL reports an error, naming op and the error code.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            Log.e(TAG, msg);
            throw new RuntimeException(msg);
        }
    }

    @NonNull
    public static float[] identityMatrix() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        return matrix;
    }

    /**
     * A 2D texture with linear filtering, clamped at the edges.
     */
    public static int createTexture() {
        return createTexture(GLES20.GL_TEXTURE_2D);
    }

    /**
     * A texture for a SurfaceTexture (camera or decoder output).
     */
    public static int createExternalTexture() {
        return createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    /**
     * Loads the bitmap into the 2D texture, recycling the bitmap after when asked.
     */
    public static void loadBitmap(int textureId, @NonNull Bitmap bitmap, boolean recycle) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (recycle) {
            bitmap.recycle();
        }
    }

    private static int createTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(target, 0);
        return textures[0];
    }

    public static void deleteTexture(int textureId) {
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }

    /**
     * Unbinds program, buffers, textures and framebuffer and turns blending off.
     */
    public static void resetState() {
        GLES20.glUseProgram(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public static void setViewport(@NonNull Size size) {
        GLES20.glViewport(0, 0, size.getWidth(), size.getHeight());
    }

    /**
     * Binds buffer as the drawing target with a viewport of size.
     */
    public static void bindFramebuffer(@NonNull Size size, @NonNull Framebuffer buffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, buffer.getFramebufferId());
        setViewport(size);
    }

    /**
     * Draws to the default framebuffer (the window) through viewport.
     */
    public static void applyViewport(@NonNull GlViewport viewport) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        viewport.apply();
    }

    /**
     * Loads data into the array buffer, leaving no buffer bound.
     */
    public static void uploadBuffer(int buffer, @NonNull float[] data) {
        java.nio.FloatBuffer floats = java.nio.ByteBuffer.allocateDirect(data.length * 4)
                .order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();
        floats.put(data).position(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.length * 4, floats, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * A new array buffer holding data (the effect renderers' quads), left unbound.
     */
    public static int setupFloatBuffer(@NonNull float[] data) {
        int[] ids = new int[1];
        GLES20.glGenBuffers(1, ids, 0);
        uploadBuffer(ids[0], data);
        return ids[0];
    }

    /**
     * One new array buffer per array, in the same order.
     */
    @NonNull
    public static int[] setupFloatBuffers(@NonNull float[]... data) {
        int[] ids = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            ids[i] = setupFloatBuffer(data[i]);
        }
        return ids;
    }

    /**
     * Feeds the attribute at location from the buffer, three floats (x, y, z) a vertex.
     */
    public static void setupVertexAttrib(int buffer, int location) {
        setupAttrib(buffer, location, 3);
    }

    /**
     * Feeds the attribute at location from the buffer, two floats (u, v) a vertex.
     */
    public static void setupTexCoordAttrib(int buffer, int location) {
        setupAttrib(buffer, location, 2);
    }

    private static void setupAttrib(int buffer, int location, int size) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer);
        GLES20.glEnableVertexAttribArray(location);
        GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public static void disableVertexAttribs(@NonNull int... locations) {
        for (int location : locations) {
            GLES20.glDisableVertexAttribArray(location);
        }
    }

    /**
     * Draws into the framebuffer (0 = the window) over its whole width and height.
     */
    public static void bindFramebuffer(int framebufferId, int width, int height) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glViewport(0, 0, width, height);
    }

    public static void deletePrograms(@NonNull int... programs) {
        for (int program : programs) {
            GLES20.glDeleteProgram(program);
        }
    }

    public static void deleteBuffers(@NonNull int... buffers) {
        GLES20.glDeleteBuffers(buffers.length, buffers, 0);
    }

    public static void deleteTextures(@NonNull int... textures) {
        GLES20.glDeleteTextures(textures.length, textures, 0);
    }

    public static void deleteVertexArrays(@NonNull int... arrays) {
        android.opengl.GLES30.glDeleteVertexArrays(arrays.length, arrays, 0);
    }

    /**
     * The pending GL error (GL_NO_ERROR when none), logged under op when there is one.
     */
    public static int getGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
        return error;
    }

    /**
     * Compiles both shaders and links them; a compile or link failure throws with GL's log.
     */
    public static int createProgram(@NonNull String vertexSource, @NonNull String fragmentSource) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader;
        try {
            fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        } catch (RuntimeException e) {
            GLES20.glDeleteShader(vertexShader);
            throw e;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String info = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("Could not link program: " + info);
        }
        return program;
    }

    private static int compileShader(int type, @NonNull String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String info = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Could not compile shader " + type + ": " + info);
        }
        return shader;
    }

    /**
     * Binds the texture to the given unit, as an external (camera) texture when asked, and points
     * the sampler at that unit.
     */
    public static void bindTexture(int unit, int samplerLocation, int textureId, boolean external) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(samplerLocation, unit);
    }
}
