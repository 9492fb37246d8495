/*
 * Builds a zoom renderer from a pass-through vertex shader and a fragment shader produced by
 * buildZoomShader.
 */
package unnamed

import android.util.Size

class ZoomTransitionFilter(
    zoomIn: Boolean,
    durationSec: Int,
    preferredSize: Size,
) : BaseRenderer(
    vertexShader = """#version 300 es
    in vec4 position;
    in vec2 texCoord;
    out vec2 texCoordVarying;

    void main()
    {
        gl_Position = position;
        texCoordVarying = texCoord;
    }
""",
    fragmentShader = buildZoomShader(if (zoomIn) +1 else -1, durationSec),
    preferredSize
)
