/*
 * Builds GLSL ES 3.0 fragment shader source that samples iChannel0 with a horizontal offset that
 * changes linearly with iTime. The three arguments are written into the source as float literals.
 */
package unnamed

internal fun buildWaveShader(direction: Int, timeShift: Int, shiftMax: Int = 5): String {
    // For example, with shiftMax 5 the shader uses 0.05, and when iTime equals timeShift, pos is
    // 0.05, so x is 0 for a positive direction.
    return """#version 300 es
    precision highp float;

    uniform float iTime;
    uniform sampler2D iChannel0;

    in vec2 texCoordVarying;
    out vec4 frag_color;

    void main()
    {
    
        float timeShift = ${timeShift}.0;
        float directionMove = ${direction}.0;
        float shiftMax = ${shiftMax}.0 / 100.0;
        float pos = iTime / timeShift * shiftMax;
        float x = directionMove > 0.0 ? pos - shiftMax : shiftMax - pos;
        vec2 shift = vec2(x / 2.0, 0.0);
        vec2 uv = (texCoordVarying - 0.5) / (1.0 + shiftMax) + 0.5;
        frag_color = texture(iChannel0, uv + shift);
    }
"""
}
