/*
 * The effect shader filters: a BaseRenderer whose program also gets the shader-toy style
 * uniforms on every draw, iTime (the effect's time in seconds) and iResolution (the draw size in
 * pixels), where the shader declares them. Subclasses set their own uniforms in updateUniforms or
 * applyProgress, both called with the same time, with the program in use.
 */
package unnamed

import android.opengl.GLES20
import android.util.Size

open class ShaderFilter(
    vertexSource: String,
    pixelSource: String,
    private val drawSize: Size
) : BaseRenderer(vertexSource, pixelSource, drawSize) {

    /** The linked program, under the name the transition filters read it by. */
    protected val programHandle: Int
        get() = program

    private val timeLocation = GLES20.glGetUniformLocation(program, "iTime")
    private val resolutionLocation = GLES20.glGetUniformLocation(program, "iResolution")

    open fun updateUniforms(time: Float) {}

    open fun applyProgress(progress: Float) {}

    override fun applyUniforms(timer: Float) {
        // A location of -1 (the shader does not declare the uniform) is ignored by GL.
        GLES20.glUniform1f(timeLocation, timer)
        GLES20.glUniform2f(resolutionLocation, drawSize.width.toFloat(), drawSize.height.toFloat())
        updateUniforms(timer)
        applyProgress(timer)
    }

    companion object {
        /** Passes position and texCoord through (texCoordVarying), for the filters of one pixel stage. */
        const val PASS_THROUGH_VERTEX = """#version 300 es
    in vec4 position;
    in vec2 texCoord;
    out vec2 texCoordVarying;

    void main()
    {
        gl_Position = position;
        texCoordVarying = texCoord;
    }
"""
    }
}
