/*
 * Adds a warm, star-shaped streak glow to a frame in three GPU passes. A threshold shader marks
 * pixels much brighter than their neighbours into a quarter-size buffer. A blur shader then smears
 * those marks along four perpendicular directions over passes that alternate between two such
 * buffers. A combine shader adds the tinted streaks onto the untouched source while drawing into
 * the caller's framebuffer. Programs, uniform locations, the quad vertex array and both buffers
 * are created once in the constructor and freed by release.
 */
package unnamed

import android.opengl.GLES30
import android.util.Size
import com.fenriro.sdk.core.gl.GlLog
import com.fenriro.sdk.core.gl.Framebuffer
import java.nio.FloatBuffer

class BloomRenderer(drawSize: Size) : FrameRenderer {
    private val width = drawSize.width
    private val height = drawSize.height
    /**
     * Integer divisor for the aux buffer size: a 1080x1920 frame gets 270x480 buffers, and a width
     * of 1078 truncates to 269.
     */
    private val downscale = 4
    /**
     * Indexes kernel_scales in the blur vertex shader, which has four entries, so this must stay
     * at most 4.
     */
    private val passCount = 4

    private val vertexArray: Int
    private val thresholdProgram: Int
    private val thresholdPositionLocation: Int
    private val thresholdSourceLocation: Int
    private val thresholdValueLocation: Int

    private val blurProgram: Int
    private val blurTextureLocation: Int
    private val blurPassLocation: Int

    private val combineProgram: Int
    private val combinePositionLocation: Int
    private val streakTextureLocation: Int
    private val sceneTextureLocation: Int
    private val streakColorLocation: Int

    private val frameBufferA: Framebuffer
    private val frameBufferB: Framebuffer

    init {
        // Shared by the threshold and combine programs; maps clip-space -1..1 to texture
        // coordinates 0..1, so the corner (-1,-1) samples uv (0,0).
        val vs = """#version 300 es

    in vec3 position;
    out vec2 var_uv;
    void main()
    {
        
        gl_Position = vec4(position, 1.0);
        var_uv = gl_Position.xy * 0.5 + 0.5;
    }
"""

        // A pixel turns white only if its luminance exceeds both horizontal neighbours, or both
        // vertical ones, by more than 0.5, sampling 0.03 of the texture away. For example, a
        // centre of 0.9 with sides of 0.3 and 0.35 gives differences of 0.6 and 0.55, so it
        // lights, while a uniformly bright area stays black.
        val thresholdFs = """#version 300 es
    precision lowp float;
    layout(location = 0) out vec4 F;
    
    uniform sampler2D source_texture;
    uniform float u_threshold;
    
    in vec2 var_uv;

    void main()
    {
        vec2 offset = vec2(0.03, 0.0);
        vec3 intensity = vec3(0.299, 0.587, 0.114);
        
        vec3 c = texture(source_texture, var_uv).rgb;
        vec3 c1 = texture(source_texture, var_uv + offset).rgb;
        vec3 c2 = texture(source_texture, var_uv - offset).rgb;
        vec3 c3 = texture(source_texture, var_uv + offset.yx).rgb;
        vec3 c4 = texture(source_texture, var_uv - offset.yx).rgb;
        
        float i = dot(c, intensity);
        float i1 = dot(c1, intensity);
        float i2 = dot(c2, intensity);
        float i3 = dot(c3, intensity);
        float i4 = dot(c4, intensity);

        float d1 = i - i1;
        float d2 = i - i2;
        float d3 = i - i3;
        float d4 = i - i4;

        const float thr = 0.5;
        vec4 color = vec4(0.0);
        if ((d1 > thr && d2 > thr) || (d3 > thr && d4 > thr)) {
            color = vec4(1.0);
        }

        F = color;
    }
 """
        thresholdProgram = GlLog.createProgram(vs, thresholdFs)
        thresholdPositionLocation = GLES30.glGetAttribLocation(thresholdProgram, "position")
        thresholdSourceLocation = GLES30.glGetUniformLocation(thresholdProgram, "source_texture")
        thresholdValueLocation = GLES30.glGetUniformLocation(thresholdProgram, "u_threshold")

        // Each channel blurs along its own direction: x along d, y along d turned 90 degrees, z
        // along -d and w along d turned -90 degrees, so a white dot spreads into four arms.
        // Neighbouring weights are paired so one bilinear fetch covers two texels: weight 0.303 at
        // offset 1.59 and weight 0.0958 at offset 3.70, in texels scaled by d. The sum is boosted
        // by 1.3.
        val pfs = """#version 300 es
    precision highp int;
    precision highp float;

    layout(location = 0) out vec4 F;
    in vec4 var_uv_off;

    uniform sampler2D threshold_texture;
    uniform int u_pass;

    void main()
    {
        vec2 uv = var_uv_off.xy;
        vec2 d = var_uv_off.zw;

        const float s0 = 2.0 * 0.20236;
        const float s1 = 0.124009 + 0.179044;
        const float s2 = 0.028532 + 0.067234;

        float o1 = 1.0 + 0.179044 / s1;
        float o2 = 3.0 + 0.067234 / s2;

        vec4 c = s0 * texture(threshold_texture, uv);

        vec2 px_size = 1.0 / vec2(textureSize(threshold_texture, 0));

        vec2 uv_off = d * o1;
        c += s1 * vec4(
                texture(threshold_texture, uv + px_size * uv_off).x,
                texture(threshold_texture, uv + px_size * vec2(-uv_off.y, uv_off.x)).y,
                texture(threshold_texture, uv - px_size * uv_off).z,
                texture(threshold_texture, uv + px_size * vec2(uv_off.y, -uv_off.x)).w);

        uv_off = d * o2;
        c += s2 * vec4(
               texture(threshold_texture, uv + px_size * uv_off).x,
               texture(threshold_texture, uv + px_size * vec2(-uv_off.y, uv_off.x)).y,
               texture(threshold_texture, uv - px_size * uv_off).z,
               texture(threshold_texture, uv + px_size * vec2(uv_off.y, -uv_off.x)).w);

        F = vec4(vec3(c * 1.3), 1.0);
        //F = vec4(texture(threshold_texture, uv).rgb, 1.0);
    }
 """
        // Builds one oversized triangle from gl_VertexID alone, so it needs no vertex attributes;
        // the corners (-1,-1), (3,-1) and (-1,3) cover the whole viewport. The step d points 30
        // degrees above the x axis, at (0.866, 0.5), and its length is 1, 1.3, 1.69 and 2.197 for
        // passes 0 to 3.
        blurProgram = GlLog.createProgram("""#version 300 es
    precision highp int;
    uniform int u_pass;

    out vec4 var_uv_off;

    void main()
    {
        const vec2 verts[3] = vec2[](vec2(-1.0, -1.0), vec2(3.0, -1.0), vec2(-1.0, 3.0));
        vec2 v = verts[gl_VertexID];
        gl_Position = vec4(v, 0.0, 1.0);
        vec2 uv = v * 0.5 + 0.5;


        const float kernel_scales[] = float[](1.0, 1.3, 1.3 * 1.3, 1.3 * 1.3 * 1.3);
        float angle = radians(30.0);
        mat2 rot = mat2(cos(angle), sin(angle), -sin(angle), cos(angle));
        var_uv_off = vec4(uv, vec2(cos(angle), sin(angle)) * kernel_scales[u_pass]);
        
        //var_uv_off = vec4(uv, uv);
    }
""", pfs)

        blurPassLocation = GLES30.glGetUniformLocation(blurProgram, "u_pass")
        blurTextureLocation = GLES30.glGetUniformLocation(blurProgram, "threshold_texture")

        // Sums the filter texture's rgb into one intensity and adds it onto the scene, tinted by
        // u_color. With a streak of 0.4 and the tint set in draw, the scene gains (0.6, 0.4,
        // 0.2).
        val cfs = """#version 300 es
    precision lowp float;

    in vec2 var_uv;
    layout(location = 0) out vec4 F;

    uniform sampler2D source_texture;
    uniform sampler2D filter_texture;

    uniform vec3 u_color;

    void main()
    {
        vec3 bg = texture(source_texture, var_uv).xyz;
        float streak = dot(texture(filter_texture, var_uv).rgb, vec3(1.0));
        F = vec4(bg + u_color * streak, 1.0);
    }
"""
        combineProgram = GlLog.createProgram(vs, cfs)
        combinePositionLocation = GLES30.glGetAttribLocation(combineProgram, "position")
        sceneTextureLocation = GLES30.glGetUniformLocation(combineProgram, "source_texture")
        streakTextureLocation = GLES30.glGetUniformLocation(combineProgram, "filter_texture")
        streakColorLocation = GLES30.glGetUniformLocation(combineProgram, "u_color")

        // aux buffers
        frameBufferA = Framebuffer.create(
            width / downscale,
            height / downscale
        )
        frameBufferB = Framebuffer.create(
            width / downscale,
            height / downscale
        )

        vertexArray = GlLog.setupFloatBuffer(BaseRenderer.RECTANGLE_VERTEX)
    }

    override fun release() {
        GlLog.deletePrograms(thresholdProgram, blurProgram, combineProgram)
        GlLog.deleteBuffers(vertexArray)
        frameBufferA.release()
        frameBufferB.release()
    }

    /**
     * sourceTexture is read twice: once by the threshold pass and again as the unmodified
     * background in the combine pass.
     */
    override fun draw(sourceTexture: Int, targetFramebuffer: Int, buffer: FloatBuffer?, extra1: Float, extra2: Float) {
        // Threshold pass into the downscaled buffer
        GlLog.bindFramebuffer(frameBufferA.framebufferId, width / downscale, height / downscale)

        GLES30.glUseProgram(thresholdProgram)
        GlLog.setupVertexAttrib(vertexArray, thresholdPositionLocation)
        GlLog.bindTexture(0, thresholdSourceLocation, sourceTexture, false)
        GLES30.glUniform1f(thresholdValueLocation, 0.99f)
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        GlLog.disableVertexAttribs(thresholdPositionLocation)

        // Blur passes, ping-ponging between the two aux buffers
        GLES30.glUseProgram(blurProgram)
        // The blur sampler uses unit 1. The uniform is set after glUseProgram because uniform
        // calls apply to the current program.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1)
        GLES30.glUniform1i(blurTextureLocation, 1)

        for (i in 0 until passCount) {
            val frameBufferTarget: Framebuffer
            // Even passes read A and write B, and odd passes read B and write A. This is needed
            // because sampling a texture attached to the framebuffer being drawn is undefined in
            // GL.
            if ((i % 2 == 0)) {
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, frameBufferA.textureId)
                frameBufferTarget = frameBufferB
            } else {
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, frameBufferB.textureId)
                frameBufferTarget = frameBufferA
            }

            GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, frameBufferTarget.framebufferId)
            // Picks this pass's kernel scale.
            GLES30.glUniform1i(blurPassLocation, i)
            GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, 3)
        }

        // Combine the source with the streaks into the target framebuffer
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, targetFramebuffer)
        // Returns to full size after the quarter-size passes, and clears so no earlier content
        // survives.
        GLES30.glViewport(0, 0, width, height)
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT)

        GLES30.glUseProgram(combineProgram)
        GlLog.setupVertexAttrib(vertexArray, combinePositionLocation)

        // Warm tint, with red weighted most and blue least.
        GLES30.glUniform3f(streakColorLocation, 1.5f, 1.0f, 0.5f)
        GlLog.bindTexture(0, sceneTextureLocation, sourceTexture, false)
        GlLog.bindTexture(1, streakTextureLocation, if (passCount % 2 == 0) frameBufferA.textureId else frameBufferB.textureId, false)
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)

        GlLog.disableVertexAttribs(combinePositionLocation)
    }
}
