/*
 * Draws up to 64 characters as screen-aligned quads in one call with no vertex buffer. The vertex
 * shader builds each quad from gl_VertexID and one packed int per character, and the fragment
 * shader shades it from a layer of a font texture array. init creates the program, looks up the
 * uniform locations and uploads the font, and draw must then run on the same GL context.
 */
package unnamed

import android.content.res.AssetManager
import android.opengl.GLES20
import android.opengl.GLES30

class TextRenderer(assetManager: AssetManager) :
    com.fenriro.sdk.core.gl.GlSurface {

    /**
     * Each int packs a glyph code in bits 0-7, cell x in bits 8-15 and cell y above that. For q =
     * (3 shl 16) or (5 shl 8) or 0x41, this gives x = 5, y = 3 and layer 0x41 - 0x20 = 33.
     */
    private val vertexShaderSource = """#version 300 es

    uniform int text[64];
    uniform vec4 view;
    out vec3 var_uvw;

    const vec2[] vpos = vec2[](
        vec2(0.0, 0.0), vec2(0.0, 1.0), vec2(1.0, 0.0),
        vec2(1.0, 0.0), vec2(0.0, 1.0), vec2(1.0, 1.0));

    void main()
    {
        int quad_idx = gl_VertexID / 6;
        int v_idx = gl_VertexID % 6;

        int q = text[quad_idx];

        vec2 v = vpos[v_idx];
        int screen_x = (q >> 8) & 0xff;
        int screen_y = q >> 16;

        gl_Position = vec4((vec2(screen_x, screen_y) + v) * view.xy + view.zw, 0.0, 1.0);
        gl_Position.y = -gl_Position.y;

        int ch = (q & 0xff) - 0x20;
        var_uvw = vec3(v, float(ch));
    }
"""

    private val fragmentShaderSource = """#version 300 es
    precision lowp float;
    precision lowp sampler2DArray;
    
    layout(location = 0) out vec4 F;
    uniform sampler2DArray font;
    in vec3 var_uvw;
    
    void main()
    {
        F = vec4(0.9, 0.9, 0.9, texture(font, var_uvw).x);
    }
"""

    private val program: Int
    private var textLocation: Int
    private var viewLocation: Int
    private var fontLocation: Int
    /**
     * Holds the generated texture name, which is -1 until glGenTextures runs in init.
     */
    private val fontTexture = IntArray(1) { -1 }

    init {
        program = com.fenriro.sdk.core.gl.GlLog.createProgram(vertexShaderSource, fragmentShaderSource)

        textLocation = GLES30.glGetUniformLocation(program, "text")
        viewLocation = GLES30.glGetUniformLocation(program, "view")
        fontLocation = GLES30.glGetUniformLocation(program, "font")

        val fontData = assetManager.read("bnb-resources/visual/fontData.bin")
        GLES30.glGenTextures(1, fontTexture, 0)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D_ARRAY, fontTexture[0])
        // Allocates one level of 12x18 single-byte texels in 102 layers, so fontData must supply
        // 12 * 18 * 102 = 22032 bytes for the upload below.
        GLES30.glTexStorage3D(
            GLES30.GL_TEXTURE_2D_ARRAY, 1, GLES30.GL_R8, 12, 18, 102
        )
        GLES30.glTexParameteri(
            GLES30.GL_TEXTURE_2D_ARRAY,
            GLES30.GL_TEXTURE_MAG_FILTER,
            GLES30.GL_LINEAR
        )
        GLES30.glTexParameteri(
            GLES30.GL_TEXTURE_2D_ARRAY,
            GLES30.GL_TEXTURE_MIN_FILTER,
            GLES30.GL_LINEAR
        )
        GLES30.glTexParameteri(
            GLES30.GL_TEXTURE_2D_ARRAY,
            GLES30.GL_TEXTURE_WRAP_S,
            GLES30.GL_CLAMP_TO_EDGE
        )
        GLES30.glTexParameteri(
            GLES30.GL_TEXTURE_2D_ARRAY,
            GLES30.GL_TEXTURE_WRAP_T,
            GLES30.GL_CLAMP_TO_EDGE
        )
        // Base and max level 0 match the single allocated level, so the texture is complete
        // without mipmaps.
        GLES30.glTexParameteri(
            GLES30.GL_TEXTURE_2D_ARRAY,
            GLES30.GL_TEXTURE_BASE_LEVEL,
            0
        )
        GLES30.glTexParameteri(
            GLES30.GL_TEXTURE_2D_ARRAY,
            GLES30.GL_TEXTURE_MAX_LEVEL,
            0
        )
        GLES30.glTexSubImage3D(
            GLES30.GL_TEXTURE_2D_ARRAY, 0, 0, 0, 0, 12, 18, 102,
            GLES30.GL_RED, GLES30.GL_UNSIGNED_BYTE, fontData
        )
        // Unbinding restores the default binding, and draw binds the texture again on unit 0.
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D_ARRAY, 0)
    }

    fun draw(width: Int, height: Int, text: IntArray) {
        GLES30.glUseProgram(program)

        GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D_ARRAY, fontTexture[0])
        GLES20.glUniform1i(fontLocation, 0)

        // The shader array holds 64 entries, and each entry becomes one quad.
        GLES30.glUniform1iv(textLocation, text.size, text, 0)
        // Maps cell units to clip space. With width 40, x = 5 gives 5 * 0.05 - 1 = -0.75, and with
        // height 20, y = 3 gives 3 * -0.1 + 1 = 0.7, which the shader negates to -0.7.
        GLES30.glUniform4f(
            viewLocation,
            1f / width.toFloat() * 2f, -1f / height.toFloat() * 2f, -1f, 1f
        )

        // These state changes stay in place after draw returns, and blending uses the glyph's red
        // value as alpha over a fixed 0.9 grey.
        GLES30.glDisable(GLES30.GL_CULL_FACE)
        GLES30.glDisable(GLES30.GL_DEPTH_TEST)
        GLES30.glDepthMask(false)
        GLES30.glEnable(GLES30.GL_BLEND)
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA)

        // Issues six vertices per character, forming two triangles, which the shader groups by
        // gl_VertexID / 6.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, text.size * 6)
    }

    override fun release() {
        com.fenriro.sdk.core.gl.GlLog.deletePrograms(program)
        com.fenriro.sdk.core.gl.GlLog.deleteTextures(fontTexture[0])
    }
}
