/*
 * Builds a GLSL ES 3.0 filter that tiles the input into four quadrants, each mirrored toward the
 * centre. Coordinates are doubled and reduced to their fraction, then x is flipped where st.x
 * exceeds 0.5 and y where st.y is below 0.5; st (0.9, 0.1) becomes uv (0.8, 0.2) and samples (0.2,
 * 0.8).
 */
package unnamed

import android.util.Size

class MirrorShader(drawSize: Size) : ShaderFilter(
    vertexSource = """#version 300 es
    in vec4 position;
    in vec2 texCoord;
    out vec2 texCoordVarying;

    void main()
    {
        gl_Position = position;
        texCoordVarying = texCoord;
    }
""", pixelSource = """#version 300 es
    precision highp float;
    in vec2 texCoordVarying;
    uniform sampler2D iChannel0;

    out vec4 frag_color;

    void main()
    {
        vec2 st = texCoordVarying;
        vec2 uv = fract(st * 2.0);
        
        uv.x = st.x > 0.5 ? 1.0 - uv.x : uv.x;
        uv.y = st.y < 0.5 ? 1.0 - uv.y : uv.y;

        frag_color = texture(iChannel0, uv);
    }
""", drawSize
)
