/*
 * Builds the source of a GLSL ES 3.0 fragment shader that zooms its input texture linearly over
 * time around the center.
 */
package unnamed

/**
 * A positive direction starts at scale 1 and zooms in, while any other value starts at 1 + zoomMax
 * and zooms out; for example, with time 2 and zoomPercent 10, iTime 1 gives a divisor of 1.05 for
 * both directions.
 */
internal fun buildZoomShader(
    direction: Int,
    time: Int,
    zoomPercent: Int = 10,
) = """#version 300 es
    precision highp float;

    uniform float iTime;
    uniform sampler2D iChannel0;

    in vec2 texCoordVarying;
    out vec4 frag_color;

    void main()
    {
    
        float timeMove = ${time}.0;
        float directionMove = ${direction}.0;
        float zoomMax = ${zoomPercent}.0 / 100.0;
        float zoomStart = directionMove > 0.0 ? 1.0 : 1.0 + zoomMax;   
        float zoom = iTime / timeMove * zoomMax;
        vec2 uv = (texCoordVarying - 0.5) / (zoomStart + directionMove * zoom) + 0.5;
        frag_color = texture(iChannel0, uv);
    }
"""
