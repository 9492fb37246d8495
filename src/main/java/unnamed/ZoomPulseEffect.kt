/*
 * Radially distorts the input texture around its centre, with a strength that cycles twice per
 * unit of iTime.
 */
package unnamed

import android.util.Size

/**
 * k = fract(iTime*2) - 1 climbs from -1 toward 0, then jumps back to -1. The distance d from the
 * centre becomes d*(1 + k*d*d), so with d 0.5 and k -1 the pixel samples at radius 0.375. This
 * enlarges the outer image most, and the effect fades as k nears 0.
 */
class ZoomPulseEffect(drawSize: Size) : ShaderFilter(
    "#version 300 es\n" +
            "    in vec4 position;\n" +
            "    in vec2 texCoord;\n" +
            "    out vec2 texCoordVarying;\n" +
            "\n" +
            "    void main()\n" +
            "    {\n" +
            "        gl_Position = position;\n" +
            "        texCoordVarying = texCoord;\n" +
            "    }\n",
    "#version 300 es\n" +
            "    precision highp float;\n" +
            "    in vec2 texCoordVarying;\n" +
            "    uniform sampler2D iChannel0;\n" +
            "    uniform float     iTime;\n" +
            "\n" +
            "    out vec4 frag_color;\n" +
            "\n" +
            "    void main()\n" +
            "    {\n" +
            "        vec2 uv = texCoordVarying - vec2(0.5);\n" +
            "        \n" +
            "        float d = length(uv);\n" +
            "        float k = fract(iTime * 2.0) - 1.0;\n" +
            "\n" +
            "        d = d * (1.0 + k * d * d);\n" +
            "        frag_color = texture(iChannel0, vec2(0.5) + normalize(uv) * d);\n" +
            "    }\n" +
            "\n",
    drawSize = drawSize
)
