/*
 * Uploads one decoded YUV 4:2:0 frame from a ByteBuffer into GL luminance textures, using the
 * buffer dimensions from DecodeParams. Planar input fills three textures, one per plane. Any other
 * color format is treated as NV12 and fills two, the second holding interleaved UV as
 * luminance-alpha. It must run on a thread with a current GL context, and it leaves the buffer's
 * position at the offset of the last plane uploaded.
 */
package com.fenriro.sdk.ve.media;

import android.media.MediaCodecInfo;
import android.opengl.GLES30;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * Utility class to upload YUV texture for rendering
 */
public class YuvTextureUploader {

    public static void uploadYuvTextures(@NonNull DecodeParams decodeParams, @NonNull int[] yuvTextures, @NonNull ByteBuffer buffer) {
        int bufferWidth = decodeParams.getBufferWidth();
        int bufferHeight = decodeParams.getBufferHeight();

        // Example: width 1100 gives 550-byte chroma rows and 550 % 4 = 2, so alignment drops to 1;
        // width 1920 gives 960, which stays aligned.
        boolean unalignedUV = (bufferWidth / 2) % 4 != 0;

        if (unalignedUV) {
            // UV rows are not a multiple of 4 bytes, so unpack them byte-aligned
            GLES30.glPixelStorei(GLES30.GL_UNPACK_ALIGNMENT, 1);
        }

        if (decodeParams.getColorFormat() == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            // Plane offsets at 1920x1080: U starts at 2073600 and V at 2592000, each plane 960x540
            // bytes.
            int position = bufferWidth * bufferHeight;
            int extent = bufferWidth / 2;
            int high = bufferHeight / 2;
            int limit = (bufferWidth * bufferHeight * 5) / 4;
            // yuvTextures needs three entries in this branch and two in the NV12 branch.
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, yuvTextures[0]);
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_LUMINANCE, bufferWidth, bufferHeight, 0, GLES30.GL_LUMINANCE, GLES30.GL_UNSIGNED_BYTE, buffer.position(0));
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, yuvTextures[1]);
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_LUMINANCE, extent, high, 0, GLES30.GL_LUMINANCE, GLES30.GL_UNSIGNED_BYTE, buffer.position(position));
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, yuvTextures[2]);
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_LUMINANCE, extent, high, 0, GLES30.GL_LUMINANCE, GLES30.GL_UNSIGNED_BYTE, buffer.position(limit));
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        } else {
            // NV12 has interleaved UV part
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, yuvTextures[0]);
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_LUMINANCE, bufferWidth, bufferHeight, 0, GLES30.GL_LUMINANCE, GLES30.GL_UNSIGNED_BYTE, buffer.position(0));

            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, yuvTextures[1]);
            // Each luminance-alpha texel takes one U and one V byte, so each half-width row reads
            // bufferWidth bytes, starting right after the Y plane.
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_LUMINANCE_ALPHA, bufferWidth / 2, bufferHeight / 2, 0, GLES30.GL_LUMINANCE_ALPHA, GLES30.GL_UNSIGNED_BYTE, buffer.position(bufferHeight * bufferWidth));
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        }

        if (unalignedUV) {
            // Restores GL's default unpack alignment of 4, so later uploads are unaffected.
            GLES30.glPixelStorei(GLES30.GL_UNPACK_ALIGNMENT, 4);
        }
    }
}
