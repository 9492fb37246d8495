/*
 * Pixelates a texture in a GLES 3.0 fragment shader by snapping each texture coordinate down to
 * the corner of its 15-unit block, so the whole block shows one sampled colour.
 */
package unnamed

import android.util.Size

/**
 * If iResolution is (300, 300), dxdy is 0.05, so a coordinate of 0.13 floors to 0.10.
 */
class PixelateFilter(drawSize: Size) : ShaderFilter(
    vertexSource = """#version 300 es
   in vec4 position;
   in vec2 texCoord;
   out vec2 texCoordVarying;
   void main()
   {
      gl_Position = position;
      texCoordVarying = texCoord;
   }
""",
    pixelSource = """#version 300 es
    precision highp float;

    in vec2 texCoordVarying;
    uniform sampler2D iChannel0;
    uniform vec2 iResolution;

    out vec4 frag_color;

    void main()
    {
        vec2 pixel_size = vec2(15.0);
        vec2 dxdy = pixel_size / iResolution;
        vec2 uv = dxdy * floor(texCoordVarying / dxdy);

        frag_color = texture(iChannel0, uv);
    }

""", drawSize)
