/*
 * A framebuffer object with an RGBA (or single-channel) texture as its colour attachment and, when
 * asked for, a depth renderbuffer. It needs a current GL context to be made and released.
 */
package com.fenriro.sdk.core.gl;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Size;

import androidx.annotation.NonNull;

public class Framebuffer implements GlSurface {

    private final int width;
    private final int height;
    private int framebufferId;
    private int textureId;
    private int depthBufferId;

    private Framebuffer(int width, int height, boolean withDepth) {
        this(width, height, withDepth, GLES20.GL_RGBA, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
    }

    private Framebuffer(int width, int height, boolean withDepth, int internalFormat, int format, int type) {
        this.width = width;
        this.height = height;
        int[] ids = new int[1];
        textureId = GlLog.createTexture();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat, width, height, 0,
                format, type, null);
        if (internalFormat == GLES30.GL_R32F) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        }
        GLES20.glGenFramebuffers(1, ids, 0);
        framebufferId = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        if (withDepth) {
            GLES20.glGenRenderbuffers(1, ids, 0);
            depthBufferId = ids[0];
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthBufferId);
            GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16,
                    width, height);
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                    GLES20.GL_RENDERBUFFER, depthBufferId);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlLog.checkGlError("Framebuffer");
    }

    @NonNull
    public static Framebuffer create(int width, int height, boolean withDepth) {
        return new Framebuffer(width, height, withDepth);
    }

    @NonNull
    public static Framebuffer create(int width, int height) {
        return new Framebuffer(width, height, false);
    }

    /**
     * A colour target of one 32-bit float channel (red), for values finer than byte levels.
     */
    @NonNull
    public static Framebuffer createFloatSingleChannel(int width, int height) {
        return new Framebuffer(width, height, false, GLES30.GL_R32F, GLES30.GL_RED, GLES20.GL_FLOAT);
    }

    /**
     * A colour target of one byte channel (red).
     */
    @NonNull
    public static Framebuffer createByteSingleChannel(int width, int height) {
        return new Framebuffer(width, height, false, GLES30.GL_R8, GLES30.GL_RED, GLES20.GL_UNSIGNED_BYTE);
    }

    @NonNull
    public static Framebuffer fromSize(@NonNull Size size) {
        return new Framebuffer(size.getWidth(), size.getHeight(), false);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFramebufferId() {
        return framebufferId;
    }

    public int getTextureId() {
        return textureId;
    }

    @Override
    public void release() {
        if (framebufferId != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebufferId}, 0);
            framebufferId = 0;
        }
        if (depthBufferId != 0) {
            GLES20.glDeleteRenderbuffers(1, new int[]{depthBufferId}, 0);
            depthBufferId = 0;
        }
        if (textureId != 0) {
            GlLog.deleteTexture(textureId);
            textureId = 0;
        }
    }
}
