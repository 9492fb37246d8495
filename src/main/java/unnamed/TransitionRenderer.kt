/*
 * Plays a skinned-mesh transition: the source frame is textured onto a mesh whose vertices are
 * moved by per-frame bone matrices, drawn with depth into an offscreen target, and then copied to
 * the caller's framebuffer. The constructor builds the shader program and uploads the vertex,
 * index and animation data from assets into a vertex buffer, an index buffer, a vertex array and a
 * half-float texture. Each draw call turns progress into an animation row, draws the indexed mesh
 * and blits the color result. All of this needs a current GL context, and draw must not run after
 * release.
 */
package unnamed

import android.content.res.AssetManager
import android.opengl.GLES30
import android.util.Size
import com.fenriro.sdk.core.gl.GlLog
import com.fenriro.sdk.core.gl.Framebuffer
import java.nio.FloatBuffer

class TransitionRenderer(assets: AssetManager, drawSize: Size) : FrameRenderer {

    private val drawWidth: Int = drawSize.width
    private val drawHeight: Int = drawSize.height
    /**
     * Single-slot arrays because the glGen* calls write object names into an array; each holds -1
     * until init fills it.
     */
    private val mVboIds: IntArray = intArrayOf(-1)
    private val mIboIds: IntArray = intArrayOf(-1)
    private val mVaoIds: IntArray = intArrayOf(-1)
    private val mTextures: IntArray = intArrayOf(-1)
    private val program: Int
    private val sourceImageLocation: Int
    private val animLocation: Int
    private val frameLocation: Int
    private val TL_posBoneLocation: Int
    private var mAttrTexCoordLocation: Int
    private val frameBuffer: Framebuffer

    init {

        program = GlLog.createProgram(VERTEX_ANIMATE, FRAG_TRANSITION)

        sourceImageLocation = GLES30.glGetUniformLocation(program, "source_image")
        animLocation = GLES30.glGetUniformLocation(program, "u_anim")
        frameLocation = GLES30.glGetUniformLocation(program, "u_frame")
        // The shader pins these attributes to locations 0 and 1 with layout qualifiers, so these
        // lookups return those values.
        TL_posBoneLocation = GLES30.glGetAttribLocation(program, "attrib_pos_bone")
        mAttrTexCoordLocation = GLES30.glGetAttribLocation(program, "attrib_tex_coord")
        val matrixesByteBuffer = AssetBytes.load(assets, "bnb-resources/visual/transitionAnim.bin")
        val indicesByteBuffer = AssetBytes.load(assets, "bnb-resources/visual/transitionIndices.bin")
        val vertexesByteBuffer = AssetBytes.load(assets, "bnb-resources/visual/transitionVertices.bin")

        GLES30.glGenBuffers(mVboIds.size, mVboIds, 0)
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mVboIds[0])
        // The buffer's whole capacity is uploaded as bytes, so the vertex asset must hold
        // interleaved records in the 24-byte layout set up below.
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, vertexesByteBuffer.capacity(), vertexesByteBuffer, GLES30.GL_STATIC_DRAW)
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0)
        GLES30.glGenBuffers(mIboIds.size, mIboIds, 0)
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, mIboIds[0])
        GLES30.glBufferData(GLES30.GL_ELEMENT_ARRAY_BUFFER, indicesByteBuffer.capacity(), indicesByteBuffer, GLES30.GL_STATIC_DRAW)
        // The vertex array records the attribute pointers and the element buffer bound while it is
        // active, so draw only has to bind it before drawing.
        GLES30.glGenVertexArrays(mVaoIds.size, mVaoIds, 0)
        GLES30.glBindVertexArray(mVaoIds[0])
        GLES30.glEnableVertexAttribArray(TL_posBoneLocation)
        GLES30.glEnableVertexAttribArray(mAttrTexCoordLocation)
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mVboIds[0])
        // Each vertex is 24 bytes: four floats at offset 0 (xyz position, bone index in w), then
        // two texture-coordinate floats at offset 16.
        GLES30.glVertexAttribPointer(TL_posBoneLocation, 4, GLES30.GL_FLOAT, false, 24, 0)
        GLES30.glVertexAttribPointer(mAttrTexCoordLocation, 2, GLES30.GL_FLOAT, false, 24, 16)
        // The index buffer is bound while the vertex array is active, so the array keeps it as its
        // element buffer.
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, mIboIds[0])
        // The vertex array is unbound first, because clearing the element buffer binding while it
        // was still bound would detach the index buffer from it.
        GLES30.glBindVertexArray(0)
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0)
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, 0)
        GLES30.glGenTextures(mTextures.size, mTextures, 0)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mTextures[0])
        // Immutable one-level half-float storage; the vertex shader reads it with texelFetch,
        // taking a bone's three matrix rows from texels 3*bone to 3*bone+2 in row u_frame, so
        // filter settings do not change the values read.
        GLES30.glTexStorage2D(GLES30.GL_TEXTURE_2D, 1, GLES30.GL_RGBA16F, 162, 80)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_NEAREST)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_NEAREST)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_BASE_LEVEL, 0)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAX_LEVEL, 0)
        // Uploads the full 162x80 block as four half floats per texel: 162*80*4*2 = 103,680 bytes
        // must be available in the animation asset.
        GLES30.glTexSubImage2D(GLES30.GL_TEXTURE_2D, 0, 0, 0, 162, 80, GLES30.GL_RGBA, GLES30.GL_HALF_FLOAT, matrixesByteBuffer)
        frameBuffer = Framebuffer.create(drawWidth, drawHeight, true)

    }

    /**
     * Frees the offscreen target first and then passes the program, texture, vertex-array and
     * index-buffer names to helper calls; it needs the same GL context that was current at
     * construction.
     */
    override fun release() {

        frameBuffer.release()
        GlLog.deletePrograms(program)
        GlLog.deleteTextures(mTextures[0])
        GlLog.deleteBuffers(mVboIds[0], mIboIds[0])
        GlLog.deleteVertexArrays(mVaoIds[0])
    }

    override fun draw(
        sourceTexture: Int,
        targetFrameBuffer: Int,
        buffer: FloatBuffer?,
        progress: Float,
        extra: Float
    ) {

        // Depth test and depth writes make nearer faces hide farther ones, culling is off so both
        // sides of the deforming mesh are drawn, and blending is off so mesh pixels replace the
        // cleared color.
        GLES30.glDisable(GLES30.GL_CULL_FACE)
        GLES30.glEnable(GLES30.GL_DEPTH_TEST)
        GLES30.glDepthMask(true)

        GLES30.glDisable(GLES30.GL_BLEND)

        GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, frameBuffer.framebufferId)
        GLES30.glViewport(0, 0, drawWidth, drawHeight)
        // Depth must be cleared on every call, or depth left from the previous frame would hide
        // parts of the new one.
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT or GLES30.GL_DEPTH_BUFFER_BIT)

        GLES30.glUseProgram(program)

        val framesCount = 79

        // Progress maps to 30 rows per unit and wraps at 79: progress 0.5 gives 15.0 and row 15;
        // progress 2.7 gives 81.0, which rounds to 81, and 81 % 79 gives row 2.
        val count = 30f * progress
        val frame = Math.round(count) % framesCount

        GLES30.glUniform1i(frameLocation, frame)
        GlLog.bindTexture(0, animLocation, mTextures[0], false)
        GlLog.bindTexture(1, sourceImageLocation, sourceTexture, false) // Bind uniform texture

        GLES30.glBindVertexArray(mVaoIds[0])
        // Draws 1404 unsigned-short indices, or 468 triangles, so the index asset must hold at
        // least 2808 bytes.
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, 1404, GLES30.GL_UNSIGNED_SHORT, 0)
        GLES30.glBindVertexArray(0)

        // Copies only color from the offscreen target to the caller's framebuffer at the same
        // size, so nothing is scaled and the nearest filter copies pixels one to one.
        GLES30.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, frameBuffer.framebufferId)
        GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, targetFrameBuffer)
        GLES30.glBlitFramebuffer(
            0,
            0,
            drawWidth,
            drawHeight,
            0,
            0,
            drawWidth,
            drawHeight,
            GLES30.GL_COLOR_BUFFER_BIT,
            GLES30.GL_NEAREST
        )

        // Both bindings go back to the default framebuffer so that later GL code neither draws
        // into nor reads from these targets.
        GLES30.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, 0)
        GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, 0)
    }

    /**
     * The vertex shader shifts skinned vertices 200 units back, which puts them between its near
     * plane at 100 and far plane at 300. It then projects them with a 9:16 aspect and a
     * 43.623-degree field of view, and flips the v texture coordinate.
     */
    companion object {
        // Skins each vertex with a bone matrix fetched from the animation texture, then projects it
        private const val VERTEX_ANIMATE = """#version 300 es

    precision mediump sampler2D;
    precision highp float;

    layout(location = 0) in vec4 attrib_pos_bone;
    layout(location = 1) in vec2 attrib_tex_coord;

    uniform sampler2D u_anim;
    uniform int u_frame;

    out vec2 var_uv;

    mat3x4 get_bone(int bone_idx, int y)
    {
        int b = bone_idx * 3;
        mat3x4 m = mat3x4(
            texelFetch(u_anim, ivec2(b, y), 0),
            texelFetch(u_anim, ivec2(b + 1, y), 0),
            texelFetch(u_anim, ivec2(b + 2, y), 0));
        return m;
    }

    void main()
    {
        mat3x4 m = get_bone(int(attrib_pos_bone.w), u_frame);
        vec3 vpos = attrib_pos_bone.xyz;

        vpos = vec4(vpos, 1.0) * m;
        vpos.z -= 200.0;

        const float aspect = 9.0 / 16.0;
        const float N = 100.0;
        const float F = 300.0;
        const float FOV = radians(43.623 * 0.5);
        const float A = -(F + N) / (F - N);
        const float B = -2.0 * F * N / (F - N);

        float xymax = N * tan(FOV);
        float ymin = -xymax;
        float xmin = -xymax;

        float width = xymax - xmin;
        float height = xymax - ymin;

        float depth = F - N;

        float w = 2.0 * N / width;
        w = w / aspect;
        float h = 2.0 * N / height;

        mat4 mm = mat4(0.0);
        mm[0][0] = w;

        mm[1][1] = h;

        mm[2][2] = A;
        mm[2][3] = -1.0;

        mm[3][2] = B;

        vec4 pos = vec4(vpos.xyz, 1.0);
        pos = mm * pos;
        gl_Position = pos;

        var_uv = vec2(attrib_tex_coord.x, 1.0 - attrib_tex_coord.y);
    }
"""

        /**
         * Unlit: each fragment takes the source frame's color at the flipped coordinates, so the
         * source image appears mapped onto the deforming mesh.
         */
        private const val FRAG_TRANSITION = """#version 300 es
    precision lowp float;
    precision lowp sampler2D;

    in vec2 var_uv;

    out vec4 frag_color;

    uniform sampler2D source_image;

    void main()
    {
        frag_color = texture(source_image, var_uv);
    }
"""
    }
}
