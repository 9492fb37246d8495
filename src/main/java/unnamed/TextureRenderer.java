/*
 * Draws a texture over the whole current viewport with one shader program: an external (OES)
 * texture such as a SurfaceTexture's, or a plain 2D one such as a framebuffer's. The vertex
 * positions go through the given MVP matrix and the texture coordinates through the texture
 * matrix. Must be made, used and released on the thread whose GL context is current.
 */
package unnamed;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.gl.GlLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The constructor compiles the shader pair once and caches the uniform and attribute locations.
 * Each drawWithMode call binds the program and texture, points both attributes at one interleaved
 * vertex buffer, draws a four-vertex strip and unbinds everything again. draw is drawWithMode
 * without blending, and release deletes the program.
 */
public class TextureRenderer {

    private static final String VERTEX_SHADER =
            "uniform mat4 uMvp;\n" +
            "uniform mat4 uTex;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMvp * aPosition;\n" +
            "    vTexCoord = (uTex * aTexCoord).xy;\n" +
            "}\n";

    private static final String FRAGMENT_2D =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D uTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
            "}\n";

    private static final String FRAGMENT_EXTERNAL =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES uTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
            "}\n";

    /**
     * Each row is x, y, u, v, with clip-space corners in strip order from bottom-left to
     * top-right. Before either matrix applies, texture (0,0) lands on clip (-1,-1) and (1,1) on
     * (1,1).
     */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    private final int target;
    private final FloatBuffer quad;
    private int program;
    private final int mvpLocation;
    private final int texLocation;
    private final int positionLocation;
    private final int texCoordLocation;

    public TextureRenderer(boolean external) {
        target = external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        // Compiling and fetching locations here means the constructor itself needs the current GL
        // context. The fragment shader follows target, because an external texture can only be
        // sampled through samplerExternalOES.
        program = createProgram(VERTEX_SHADER, external ? FRAGMENT_EXTERNAL : FRAGMENT_2D);
        mvpLocation = GLES20.glGetUniformLocation(program, "uMvp");
        texLocation = GLES20.glGetUniformLocation(program, "uTex");
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTexCoord");
        // The buffer holds 16 floats of 4 bytes each, 64 bytes in all. GL reads it from native
        // code, so it is direct and in native byte order.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
    }

    public void draw(int textureId, @NonNull float[] mvpMatrix, @NonNull float[] texMatrix) {
        drawWithMode(false, textureId, mvpMatrix, texMatrix);
    }

    /**
     * blend true draws with alpha blending (premultiplied source over the target), false replaces
     * the target's pixels.
     */
    public void drawWithMode(boolean blend, int textureId, @NonNull float[] mvpMatrix, @NonNull float[] texMatrix) {
        if (blend) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // With premultiplied colours, result = src + dst * (1 - srcAlpha). For example,
            // half-transparent red (0.5, 0, 0, 0.5) over opaque white gives (1.0, 0.5, 0.5, 1.0).
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        GLES20.glUseProgram(program);
        // uTexture is never set, and a sampler uniform starts at 0, so the texture has to be bound
        // on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texLocation, 1, false, texMatrix, 0);

        quad.position(0);
        // Each vertex is 16 bytes, four floats. The buffer's position is where GL starts reading:
        // 0 for x, y and 2 for u, v.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(positionLocation);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // The four strip vertices make two triangles that cover the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // State is put back so that later GL work finds no program, texture or attribute arrays
        // left over from this draw.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(target, 0);
        GLES20.glUseProgram(0);
        if (blend) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        GlLog.checkGlError("TextureRenderer.draw");
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    /**
     * The shaders can be deleted right after linking; GL only frees them once they are detached,
     * here when the program is deleted.
     */
    private static int createProgram(@NonNull String vertexSource, @NonNull String fragmentSource) {
        final int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        final int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        final int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        return program;
    }

    private static int loadShader(int type, @NonNull String source) {
        final int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
