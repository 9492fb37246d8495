/*
 * Base of the single-pass shader filters. It links the program from the two shader sources, and
 * each draw renders the input texture (sampler iChannel0, unit 0) as a full-screen quad into the
 * output framebuffer at the preferred size. Subclasses set their own uniforms in applyUniforms,
 * which gets the draw's time value. The vertex shader reads the attributes position and texCoord.
 */
package unnamed

import android.opengl.GLES20
import android.util.Size
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

abstract class BaseRenderer(
    vertexShader: String,
    fragmentShader: String,
    private val preferredSize: Size
) : FrameRenderer {

    protected val program: Int = linkProgram(vertexShader, fragmentShader)

    private val positionLocation = GLES20.glGetAttribLocation(program, "position")
    private val texCoordLocation = GLES20.glGetAttribLocation(program, "texCoord")
    private val textureLocation = GLES20.glGetUniformLocation(program, "iChannel0")

    private val vertices = floatBufferOf(RECTANGLE_VERTEX)
    private val texCoords = floatBufferOf(RECTANGLE_TEXTURE_UV)

    /**
     * Called with the program in use and the input bound, just before the quad is drawn.
     */
    open fun applyUniforms(timer: Float) {}

    override fun draw(input: Int, output: Int, matrix: FloatBuffer?, timer: Float, extra: Float) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, output)
        GLES20.glViewport(0, 0, preferredSize.width, preferredSize.height)
        GLES20.glUseProgram(program)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, input)
        GLES20.glUniform1i(textureLocation, 0)
        applyUniforms(timer)

        GLES20.glEnableVertexAttribArray(positionLocation)
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertices)
        GLES20.glEnableVertexAttribArray(texCoordLocation)
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoords)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(positionLocation)
        GLES20.glDisableVertexAttribArray(texCoordLocation)
    }

    override fun release() {
        GLES20.glDeleteProgram(program)
    }

    companion object {
        /** Full-screen quad as a triangle strip, x, y, z per corner. */
        @JvmField
        val RECTANGLE_VERTEX = floatArrayOf(
            -1f, -1f, 0f,
            1f, -1f, 0f,
            -1f, 1f, 0f,
            1f, 1f, 0f
        )

        /** Texture coordinates of the corners of RECTANGLE_VERTEX. */
        @JvmField
        val RECTANGLE_TEXTURE_UV = floatArrayOf(
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f
        )

        private fun floatBufferOf(values: FloatArray): FloatBuffer =
            ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
                put(values)
                position(0)
            }

        private fun compileShader(type: Int, source: String): Int {
            val shader = GLES20.glCreateShader(type)
            GLES20.glShaderSource(shader, source)
            GLES20.glCompileShader(shader)
            val status = IntArray(1)
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
            if (status[0] == 0) {
                val log = GLES20.glGetShaderInfoLog(shader)
                GLES20.glDeleteShader(shader)
                throw IllegalStateException("Shader compilation failed: $log")
            }
            return shader
        }

        private fun linkProgram(vertexShader: String, fragmentShader: String): Int {
            val vertex = compileShader(GLES20.GL_VERTEX_SHADER, vertexShader)
            val fragment = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader)
            val program = GLES20.glCreateProgram()
            GLES20.glAttachShader(program, vertex)
            GLES20.glAttachShader(program, fragment)
            GLES20.glLinkProgram(program)
            GLES20.glDeleteShader(vertex)
            GLES20.glDeleteShader(fragment)
            val status = IntArray(1)
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
            if (status[0] == 0) {
                val log = GLES20.glGetProgramInfoLog(program)
                GLES20.glDeleteProgram(program)
                throw IllegalStateException("Program link failed: $log")
            }
            return program
        }
    }
}
