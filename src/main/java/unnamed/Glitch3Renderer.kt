/*
 * Applies a vertical pixel-sort glitch in three full-screen passes. Brightness is written to a
 * byte buffer, a per-pixel rank position is computed from it into a float buffer, and source
 * colours are moved to those positions in the destination. Default constructor arguments create
 * every GL object, and each lookup uses a program made by an earlier parameter, so parameter order
 * matters. Construction, draw and release all need a current GL context.
 */
package unnamed

import android.opengl.GLES30
import com.fenriro.sdk.core.gl.GlLog
import com.fenriro.sdk.core.gl.Framebuffer
import java.nio.FloatBuffer

/**
 * Passes each vertex through and maps clip xy by x*0.5+0.5, so -1 becomes texture coordinate 0 and
 * 1 becomes 1.
 */
private const val VERTEX =
    "#version 300 es\n\n    in vec3 position;\n    out vec2 v_tex_coord;\n    void main()\n    {\n        \n        gl_Position = vec4(position, 1.0);\n        v_tex_coord = gl_Position.xy * 0.5 + 0.5;\n    }\n"

/**
 * Walks up to 200 texels down, then up, stopping at an edge or at a texel above 0.33, and counts
 * neighbours at least as bright as this pixel. The output is the lower stop y plus that count in
 * texels. With height 100, a start at 0.50, a stop at 0.45 and two counted neighbours, the output
 * is 0.45 + 2/100 = 0.47.
 */
private const val FRAGMENT_RANK = """#version 300 es
    precision highp float;

    in vec2 v_tex_coord;
    uniform sampler2D source_texture;
    uniform vec2 u_resolution;

    out float out_rank_position;

    float brightness(vec3 color)
    {
        return dot(color, vec3(0.114, 0.587, 0.299)); // for bgr
    }

    float pixel(vec2 uv)
    {
        return texture(source_texture, uv).r;
    }

    float random(in vec2 st)
    {
        return fract(sin(dot(st.xy, vec2(12.9898,78.233))) * 43758.5453123);
    }

    bool thr(float v)
    {
        return v > 0.33;
    }

    float get_rank_position(vec2 uv)
    {
        float value = pixel(uv);
        vec2 step_xy = vec2(0.0, 1.0 / u_resolution.y);

        vec2 down = uv;
        vec2 up = uv;

        float rank = 0.0;

        for (int i = 0; i < 200; ++i) {
            down -= step_xy;
            if (down.y < 0.0) {
                down.y = 0.0;
                break;
            }

            float tmp_value = pixel(down);

            if (thr(tmp_value)) {
                break;
            }

            rank += step(value, tmp_value);
        }


        for (int i = 0; i < 200; ++i) {
            up += step_xy;
            if (up.y > 1.0) {
                break;
            }

            float tmp_value = pixel(up);

            if (thr(tmp_value)) {
                break;
            }

            rank += step(value, tmp_value);
        }

        return down.y + rank / u_resolution.y;
        return mix(down.y, down.y + rank / u_resolution.y, step(0.5, uv.x));
        //return uv.y;
    }

    void main()
    {
        out_rank_position = get_rank_position(v_tex_coord);
    }
 """

/**
 * Tries offsets 0 to 399 texels, checking above before below at each offset, and returns the
 * source colour of the first texel whose rank position lies within two texel heights of this
 * pixel's y. If nothing matches, the pixel keeps its own colour.
 */
private const val FRAGMENT_PIXEL_SORT = """#version 300 es
    precision highp float;

    in vec2 v_tex_coord;
    uniform sampler2D source_texture;
    uniform sampler2D rank_position_sampler;
    uniform vec2 u_resolution;

    out vec4 frag_color;

    vec4 draw(vec2 uv)
    {
        vec2 step_xy = vec2(0.0, 1.0 / u_resolution.y);

        float a = texture(rank_position_sampler, uv).r;
        //return vec4(vec3(step(abs(a - uv.y), step_xy.y)), 1.0);

        for (int i = 0; i < 400; ++i) {
            vec2 p = uv + step_xy * vec2(0.0, float(i));
            if (p.y <= 1.0) {
                float v = texture(rank_position_sampler, p).r;
                if (abs(v - uv.y) <= step_xy.y * 2.0) {
                    return texture(source_texture, p);
                    break;
                }
            }
            
            p = uv - step_xy * vec2(0.0, float(i));
            if (p.y >= 0.0) {
                float v = texture(rank_position_sampler, p).r;
                if (abs(v - uv.y) <= step_xy.y * 2.0) {
                    return texture(source_texture, p);
                    break;
                }
            }
        }
        return texture(source_texture, uv);
        return vec4(1.0, 0.0, 1.0, 1.0);
    }

    void main()
    {
        frag_color = draw(v_tex_coord);
    }
 """

/**
 * Writes one weighted sum of the colour channels per pixel into the single channel that the rank
 * pass reads with .r.
 */
private const val FRAGMENT_BRIGHTNESS = """#version 300 es
    precision highp float;

    in vec2 v_tex_coord;
    uniform sampler2D source_texture;

    out float frag_bright;
    void main()
    {
        frag_bright = dot(texture(source_texture, v_tex_coord).rgb, vec3(0.114, 0.587, 0.299));
    }
"""

/**
 *  param [rW] — цирина рендер буфера
 *  param [rH] — высота рендер буфера
 */
class Glitch3Renderer @JvmOverloads constructor(
    private val rW: Int,
    private val rH: Int,

    private val progRank: Int = GlLog.createProgram(VERTEX, FRAGMENT_RANK),
    private val p0Position: Int = GLES30.glGetAttribLocation(progRank, "position"),
    private val p0Sampler: Int = GLES30.glGetUniformLocation(progRank, "source_texture"),
    private val p0Resolution: Int = GLES30.glGetUniformLocation(progRank, "u_resolution"),

    private val progPixelSort: Int = GlLog.createProgram(VERTEX, FRAGMENT_PIXEL_SORT),
    private val p1Position: Int = GLES30.glGetAttribLocation(progPixelSort, "position"),
    private val p1Sampler: Int = GLES30.glGetUniformLocation(progPixelSort, "source_texture"),
    private val p1SamplerRank: Int = GLES30.glGetUniformLocation(progPixelSort, "rank_position_sampler"),
    private val p1Resolution: Int = GLES30.glGetUniformLocation(progPixelSort, "u_resolution"),

    private val progBrightness: Int = GlLog.createProgram(VERTEX, FRAGMENT_BRIGHTNESS),
    private val progBrightnessPosition: Int = GLES30.glGetAttribLocation(progBrightness, "position"),
    private val progBrightnessSampler: Int = GLES30.glGetUniformLocation(progBrightness, "source_texture"),

    private val fboRank: Framebuffer = Framebuffer.createFloatSingleChannel(rW, rH),
    private val fboBrightness: Framebuffer = Framebuffer.createByteSingleChannel(rW, rH),

    private val vbo: Int = GlLog.setupFloatBuffer(BaseRenderer.RECTANGLE_VERTEX),

    // queried once after setup; the value is not kept
    @Suppress("UNUSED_PARAMETER")
    error: Int = GlLog.getGlError("Glitch3Renderer")
) : FrameRenderer {

    // The passes must run in this order because each one samples the texture written by the pass
    // before it. src_Buffer_id is read in passes 0 and 2, and dstBufferId receives the result.
    override fun draw(
        src_Buffer_id: Int,
        dstBufferId: Int,
        params: FloatBuffer?,
        lStartTime: Float,
        gStartTime: Float
    ) {

        // 0
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, fboBrightness.framebufferId);
        // Every pass uses the same rW by rH viewport, which matches the size of both render
        // buffers.
        GLES30.glViewport(0, 0, rW, rH)
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT)

        GLES30.glUseProgram(progBrightness)
        GlLog.setupVertexAttrib(vbo, progBrightnessPosition)
        GlLog.bindTexture(0, progBrightnessSampler, src_Buffer_id, false)



        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        GLES30.glDisableVertexAttribArray(progBrightnessPosition)


        // 1
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, fboRank.framebufferId);
        // The rank buffer is float because positions such as 0.47 need steps of 1/rH, which are
        // finer than byte levels.
        GLES30.glViewport(0, 0, rW, rH)
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT)

        GLES30.glUseProgram(progRank)
        GlLog.setupVertexAttrib(vbo, p0Position)
        // u_resolution sets the shader's step of 1/rH per texel and the divisor that turns a count
        // into an offset.
        GLES30.glUniform2f(p0Resolution, rW.toFloat(), rH.toFloat())
        // Samples the brightness output rather than the colour source, so both the threshold and
        // the comparisons act on brightness.
        GlLog.bindTexture(0, p0Sampler, fboBrightness.textureId, false)

        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        GLES30.glDisableVertexAttribArray(p0Position)

        // 2
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, dstBufferId)
        GLES30.glViewport(0, 0, rW, rH)
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT)

        GLES30.glUseProgram(progPixelSort)
        GlLog.setupVertexAttrib(vbo, p1Position)
        GLES30.glUniform2f(p1Resolution, rW.toFloat(), rH.toFloat())
        GlLog.bindTexture(0, p1Sampler, src_Buffer_id, false)
        // Rank positions go on unit 1, beside the source on unit 0, because the sort shader
        // samples both inside one loop.
        GlLog.bindTexture(1, p1SamplerRank, fboRank.textureId, false)

        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        GLES30.glDisableVertexAttribArray(p1Position)

        // Unbinds the array buffer and the program so that later GL work does not inherit them.
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0)
        GLES30.glUseProgram(0)
    }

    // Frees both render buffers, the quad buffer and all three programs, so draw must not run
    // afterwards.
    override fun release() {
        fboRank.release()
        fboBrightness.release()
        GlLog.deleteBuffers(vbo)
        GlLog.deletePrograms(progRank, progPixelSort, progBrightness)
    }
}
