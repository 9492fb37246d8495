/*
 * Draws one texture over a full-screen quad with OpenGL ES 2.0. The constructor needs a current GL
 * context. It uploads the quad corners and two texture-coordinate sets into three buffers,
 * compiles the shader pair and caches attribute and uniform locations. draw, also reached through
 * onFrameAvailable, applies the caller's vertex and texture matrices, samples textures[0], and
 * leaves the program and array buffer unbound afterwards. release deletes the program and buffers,
 * after which draw must not be called.
 */
package unnamed;

import static android.opengl.GLES20.*;

import android.opengl.Matrix;

import androidx.annotation.NonNull;

/**
 * GPU oriented utility class which renders the texture to the given surface.
 */
public class TextureQuadRenderer implements com.fenriro.sdk.core.gl.GlSurface, FrameListener {

    // vertex coordinates
    private static final float[] VERTEX_COORDS = {
            // X, Y, Z
            -1.0f, -1.0f, 0.f,
            1.0f, -1.0f, 0.f,
            -1.0f, 1.0f, 0.f,
            1.0f, 1.0f, 0.f
    };

    // texture coordinates
    private static final float[] TEXCOORDS_FLIPPED = {
            // X, Y
            0.f, 1.f,
            1.f, 1.f,
            0.f, 0.f,
            1.f, 0.f
    };

    /**
     * Unflipped coordinates, chosen when draw's safe flag is true. TEXCOORDS_FLIPPED above swaps V
     * (0 and 1) for the false case.
     */
    private static final float[] TEXCOORDS = {
            // X, Y
            0.f, 0.f,
            1.f, 0.f,
            0.f, 1.f,
            1.f, 1.f
    };

    // number of vertices
    private final int vertexCount;

    // shader program
    private final int program;

    /**
     * Handles from the linked program; glGet*Location returns -1 for a name the program does not
     * use.
     */
    private final int positionLocation;
    private final int texCoordLocation;
    private final int vertexMatrixLocation;
    private final int textureMatrixLocation;
    private final int samplerLocation;

    private final float[] matrix;

    // buffers
    private final int[] buffers;

    /**
     * Selects the external-texture sampler in the shader and is passed on to GlLog.bindTexture.
     */
    private final boolean oesTexture;

    public TextureQuadRenderer(boolean oesTexture) {
        // 12 floats divided by 3 components gives 4 vertices, which the triangle strip draws as
        // two triangles.
        vertexCount = VERTEX_COORDS.length / 3;
        matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);

        buffers = new int[3];
        // Three buffer names: 0 holds positions, 1 flipped texture coordinates and 2 unflipped
        // texture coordinates.
        glGenBuffers(buffers.length, buffers, 0);
        com.fenriro.sdk.core.gl.GlLog.uploadBuffer(buffers[0], VERTEX_COORDS);

        com.fenriro.sdk.core.gl.GlLog.uploadBuffer(buffers[1], TEXCOORDS_FLIPPED);

        com.fenriro.sdk.core.gl.GlLog.uploadBuffer(buffers[2], TEXCOORDS);

        String fragmentShader = getFragmentShaderSource();

        if (oesTexture) {
            // The extension directive must come first in the source. Replacing sampler2D turns the
            // s_baseMap uniform into samplerExternalOES, so an overriding shader needs that exact
            // token to work in OES mode.
            fragmentShader = "#extension GL_OES_EGL_image_external : require\n"
                    + fragmentShader.replace("sampler2D", "samplerExternalOES");
        }

        this.oesTexture = oesTexture;

        // The vertex stage multiplies the position by uVertexMatrix. It pads the texture
        // coordinate to (u, v, 0, 1) and multiplies it by uTextureMatrix before passing it on as
        // v_texCoord.
        program = com.fenriro.sdk.core.gl.GlLog.createProgram(
                "   uniform mat4 uTextureMatrix;                     \n"
                        + "  uniform mat4 uVertexMatrix;                      \n"
                        + "  attribute vec4 a_position;                       \n"
                        + "  attribute vec2 a_texCoord;                       \n"
                        + "  varying vec2 v_texCoord;                         \n"
                        + "  varying vec2 v_texCoordDebug;                    \n"
                        + "  varying vec2 v_position;                         \n"
                        + "  void main()                                      \n"
                        + "  {                                                \n"
                        + "     gl_Position = uVertexMatrix * a_position;     \n"
                        + "     v_position = gl_Position.xy;                  \n"
                        + "     vec4 texCoord = vec4(a_texCoord, 0.0, 1.0);   \n"
                        + "     v_texCoord = (uTextureMatrix * texCoord).xy;  \n"
                        + "     v_texCoordDebug = a_texCoord;                 \n"
                        + "  }                                                \n",
                fragmentShader
        );

        // Reports any GL error raised while building the program.
        com.fenriro.sdk.core.gl.GlLog.checkGlError("Load Program");

        positionLocation = glGetAttribLocation(program, "a_position");
        texCoordLocation = glGetAttribLocation(program, "a_texCoord");
        vertexMatrixLocation = glGetUniformLocation(program, "uVertexMatrix");
        textureMatrixLocation = glGetUniformLocation(program, "uTextureMatrix");
        samplerLocation = glGetUniformLocation(program, "s_baseMap");
    }

    @Override
    public void onFrameAvailable(
            int frameNumber,
            boolean safe,
            @NonNull int[] textures,
            @NonNull float[] vertices,
            @NonNull float[] coordinates

    ) {
        draw(safe, textures, vertices, coordinates);
    }

    public void draw(
            boolean safe,
            @NonNull int[] textures,
            @NonNull float[] vertices,
            @NonNull float[] coordinates
    ) {
        glUseProgram(program);

        // vertex coords
        glBindBuffer(GL_ARRAY_BUFFER, buffers[0]);
        // The stride is 12 bytes (3 floats × 4 bytes), and the offset is 0 because this buffer
        // holds only positions.
        glVertexAttribPointer(positionLocation, 3, GL_FLOAT, false, 12, 0);
        glEnableVertexAttribArray(positionLocation);

        // texture coords
        glBindBuffer(GL_ARRAY_BUFFER, safe ? buffers[2] : buffers[1]);
        // The stride is 8 bytes (2 floats × 4 bytes), and the offset is 0 because this buffer
        // holds only texture coordinates.
        glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, 8, 0);
        glEnableVertexAttribArray(texCoordLocation);

        // vertex matrix
        glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertices, 0);
        // texture matrix
        glUniformMatrix4fv(textureMatrixLocation, 1, false, coordinates, 0);
        // Binds only textures[0], to texture unit 0, and points the sampler at it.
        com.fenriro.sdk.core.gl.GlLog.bindTexture(0, samplerLocation, textures[0], this.oesTexture);

        glDrawArrays(GL_TRIANGLE_STRIP, 0, vertexCount);

        // Resets the attribute arrays, buffer binding and program so later GL code starts from an
        // unbound state.
        glDisableVertexAttribArray(positionLocation);
        glDisableVertexAttribArray(texCoordLocation);

        glBindBuffer(GL_ARRAY_BUFFER, 0);

        glUseProgram(0);
    }

    @NonNull
    protected String getFragmentShaderSource() {
        return "   precision mediump float;                             \n"
                + "  varying vec2 v_texCoord;                             \n"
                + "  varying vec2 v_position;                             \n"
                + "  varying vec2 v_texCoordDebug;                        \n"
                + "  uniform sampler2D s_baseMap;                         \n"
                + "  void main()                                          \n"
                + "  {                                                    \n"
                + "     gl_FragColor = texture2D(s_baseMap, v_texCoord); \n"
                + "  }                                                    \n";
    }

    @Override
    public void release() {
        // Must run with the same GL context that created the program and buffers.
        glDeleteProgram(program);
        glDeleteBuffers(buffers.length, buffers, 0);
    }
}
