/*
 * Turns a texture into one YUV 4:2:0 planar frame of a fixed size (Y plane, then U, then V; BT.601
 * limited range): draws it into an RGBA framebuffer of that size, reads the pixels back and
 * converts them on the CPU, taking the chroma of each 2x2 block from its top-left pixel. Needs a
 * current GL context.
 */
package unnamed;

import android.opengl.GLES20;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.gl.Framebuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TextureYuvConverter {

    private final int width;
    private final int height;
    private final Framebuffer framebuffer;
    private final TextureDrawer drawer = new TextureDrawer(true);
    private final ByteBuffer rgba;

    public TextureYuvConverter(int width, int height) {
        this.width = width;
        this.height = height;
        this.framebuffer = Framebuffer.create(width, height);
        this.rgba = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
    }

    /**
     * Writes width * height * 3 / 2 bytes into out from index 0, leaving its position alone.
     */
    public void convert(int texture, @NonNull ByteBuffer out, @NonNull float[] vertexMatrix, @NonNull float[] textureMatrix) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.getFramebufferId());
        GLES20.glViewport(0, 0, width, height);
        drawer.draw(false, texture, vertexMatrix, textureMatrix);
        rgba.clear();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        final int ySize = width * height;
        final int uOffset = ySize;
        final int vOffset = ySize + ySize / 4;
        final int chromaWidth = width / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = (y * width + x) * 4;
                int r = rgba.get(p) & 0xff;
                int g = rgba.get(p + 1) & 0xff;
                int b = rgba.get(p + 2) & 0xff;
                out.put(y * width + x, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                if ((x & 1) == 0 && (y & 1) == 0 && x / 2 < chromaWidth) {
                    int c = (y / 2) * chromaWidth + x / 2;
                    if (c < ySize / 4) {
                        out.put(uOffset + c, (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                        out.put(vOffset + c, (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                    }
                }
            }
        }
    }

    /**
     * Frees the framebuffer and the drawer's program; needs the same GL context as convert.
     */
    public void release() {
        framebuffer.release();
        drawer.release();
    }
}
