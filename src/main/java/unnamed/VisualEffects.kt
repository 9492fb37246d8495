/*
 * The visual effects of the editor (EffectRegistry ids 101-126). Each is a VisualEffectBase, so
 * building one checks the licence for its id, and each makes its GL renderer at the preview size
 * when the effect renderer first draws it. The ones taking an AssetManager read their tables
 * (font, mesh) from the app's assets; VisualEffectDescriptor passes them the context's assets.
 */
package unnamed

import android.content.res.AssetManager
import android.util.Size
import com.fenriro.sdk.effects.ve.visual.VisualEffectBase

/**
 * Each effect below only builds its renderer from the preview size; the licence check and the
 * moment of creation sit in VisualEffectBase and the effect renderer.
 */
class AcidWhipEffect : VisualEffectBase() {
    override fun createDrawable(previewSize: Size): FrameRenderer = OverlayBlendFilter(previewSize)
}

class CathodeEffect : VisualEffectBase() {
    override fun createDrawable(previewSize: Size): FrameRenderer = PhaseEffect(previewSize)
}

class FlashEffect : VisualEffectBase() {
    override fun createDrawable(previewSize: Size): FrameRenderer = FlashTransition(previewSize)
}

class GlitchEffect : VisualEffectBase() {
    /**
     * Runs GLITCH_SHADER over 24 horizontal bands; a band moves when its hash is above 0.8, by up
     * to 0.04 of the width either way, with red and blue read 0.01 to each side of green.
     */
    override fun createDrawable(previewSize: Size): FrameRenderer =
        ShaderFilter(ShaderFilter.PASS_THROUGH_VERTEX, GLITCH_SHADER, previewSize)
}

class Glitch2Effect : VisualEffectBase() {
    /**
     * GLITCH2_SHADER cuts the frame into an 8 by 8 grid; a block moves when its hash is above
     * 0.85, by at most 0.05 each way, and fract wraps the read coordinates back into the frame.
     */
    override fun createDrawable(previewSize: Size): FrameRenderer =
        ShaderFilter(ShaderFilter.PASS_THROUGH_VERTEX, GLITCH2_SHADER, previewSize)
}

class Glitch3Effect : VisualEffectBase() {
    /**
     * This renderer takes the width and height as two ints rather than a Size.
     */
    override fun createDrawable(previewSize: Size): FrameRenderer =
        Glitch3Renderer(previewSize.width, previewSize.height)
}

class HeatMapEffect : VisualEffectBase() {
    /**
     * With luma 0.5, HEAT_MAP_SHADER gives red 0.5, green 1.0 (clamped from 1.5) and blue 0.0
     * (clamped from -0.5); luma 0 gives pure blue and luma 1 pure red.
     */
    override fun createDrawable(previewSize: Size): FrameRenderer =
        ShaderFilter(ShaderFilter.PASS_THROUGH_VERTEX, HEAT_MAP_SHADER, previewSize)
}

class DslrKaleidoscopeEffect : VisualEffectBase() {
    /**
     * The wedge is pi over 3, which makes six, and the whole pattern turns by 0.3 radians a
     * second; the read coordinates are clamped to the frame's edges.
     */
    override fun createDrawable(previewSize: Size): FrameRenderer =
        ShaderFilter(ShaderFilter.PASS_THROUGH_VERTEX, DSLR_KALEIDOSCOPE_SHADER, previewSize)
}

class KaleidoscopeEffect : VisualEffectBase() {
    override fun createDrawable(previewSize: Size): FrameRenderer = MirrorShader(previewSize)
}

class LumiereEffect : VisualEffectBase() {
    override fun createDrawable(previewSize: Size): FrameRenderer = FilmGrainSepiaFilter(previewSize)
}

class PixelDynamicEffect : VisualEffectBase() {
    /**
     * The block size is 4 + 36 * (0.5 + 0.5 * sin(2 pi t)): 22 pixels at t = 0, 40 at t = 0.25 and
     * 4 at t = 0.75; iResolution turns pixels into texture units.
     */
    override fun createDrawable(previewSize: Size): FrameRenderer =
        ShaderFilter(ShaderFilter.PASS_THROUGH_VERTEX, PIXEL_DYNAMIC_SHADER, previewSize)
}

class PixelStaticEffect : VisualEffectBase() {
    override fun createDrawable(previewSize: Size): FrameRenderer = PixelateFilter(previewSize)
}

class PolaroidEffect : VisualEffectBase() {
    /**
     * Black becomes (0.1, 0.07, 0.03) at the centre; at a corner the squared distance from the
     * centre is 0.5, so the vignette scales the colour by 0.7.
     */
    override fun createDrawable(previewSize: Size): FrameRenderer =
        ShaderFilter(ShaderFilter.PASS_THROUGH_VERTEX, POLAROID_SHADER, previewSize)
}

class RaveEffect2 : VisualEffectBase() {
    /**
     * RaveEffect here is the renderer class that is returned, not this effect.
     */
    override fun createDrawable(previewSize: Size): FrameRenderer = RaveEffect(previewSize)
}

class SoulEffect : VisualEffectBase() {
    override fun createDrawable(previewSize: Size): FrameRenderer = SoulTransition(previewSize)
}

class StarsEffect : VisualEffectBase() {
    override fun createDrawable(previewSize: Size): FrameRenderer = BloomRenderer(previewSize)
}

class Transition1Effect : VisualEffectBase() {
    override fun createDrawable(previewSize: Size): FrameRenderer = BarsTransitionFilter(previewSize)
}

class Transition2Effect(@Transient private val assets: AssetManager) : VisualEffectBase() {
    override fun createDrawable(previewSize: Size): FrameRenderer = TransitionRenderer(assets, previewSize)
}

class Transition3Effect : VisualEffectBase() {
    override fun createDrawable(previewSize: Size): FrameRenderer = PulseZoomTransition(previewSize)
}

class Transition4Effect : VisualEffectBase() {
    /**
     * The same filter as Zoom2Effect, but zooming out over one second where that one zooms in over
     * two.
     */
    override fun createDrawable(previewSize: Size): FrameRenderer =
        ZoomTransitionFilter(zoomIn = false, durationSec = 1, preferredSize = previewSize)
}

class TvFoamEffect : VisualEffectBase() {
    /**
     * Noise is picked per 2 by 2 pixel cell and is new each frame because fract(iTime) enters the
     * hash; it is mixed in at 35 percent.
     */
    override fun createDrawable(previewSize: Size): FrameRenderer =
        ShaderFilter(ShaderFilter.PASS_THROUGH_VERTEX, TV_FOAM_SHADER, previewSize)
}

class DvCamEffect : VisualEffectBase() {
    /**
     * Mixing with grey at 0.9 maps 0 to 0.05 and 1 to 0.95, and the scan term swings between 0.84
     * and 1.0, one cycle every two rows of pixels.
     */
    override fun createDrawable(previewSize: Size): FrameRenderer =
        ShaderFilter(ShaderFilter.PASS_THROUGH_VERTEX, DV_CAM_SHADER, previewSize)
}

class VhsEffect : VisualEffectBase() {
    override fun createDrawable(previewSize: Size): FrameRenderer = VhsShader(previewSize)
}

class Vhs2Effect(@Transient private val assets: AssetManager) : VisualEffectBase() {
    override fun createDrawable(previewSize: Size): FrameRenderer = VhsEffectRenderer(assets, previewSize)
}

class ZoomEffect : VisualEffectBase() {
    override fun createDrawable(previewSize: Size): FrameRenderer = ZoomPulseEffect(previewSize)
}

class Zoom2Effect : VisualEffectBase() {
    /**
     * Shares ZoomTransitionFilter with Transition4Effect, but zooms in and takes two seconds.
     */
    override fun createDrawable(previewSize: Size): FrameRenderer =
        ZoomTransitionFilter(zoomIn = true, durationSec = 2, preferredSize = previewSize)
}

/** Shifts red and blue apart on rows picked anew ten times a second. */
private const val GLITCH_SHADER = """#version 300 es
    precision highp float;
    uniform sampler2D iChannel0;
    uniform float iTime;
    in vec2 texCoordVarying;
    out vec4 frag_color;

    float hash(float n) { return fract(sin(n) * 43758.5453); }

    void main()
    {
        vec2 uv = texCoordVarying;
        float step = floor(iTime * 10.0);
        float band = floor(uv.y * 24.0);
        float shift = hash(band + step) > 0.8 ? (hash(band * 7.0 + step) - 0.5) * 0.08 : 0.0;
        float r = texture(iChannel0, uv + vec2(shift + 0.01, 0.0)).r;
        vec4 g = texture(iChannel0, uv + vec2(shift, 0.0));
        float b = texture(iChannel0, uv + vec2(shift - 0.01, 0.0)).b;
        frag_color = vec4(r, g.g, b, g.a);
    }
"""

/** Moves square blocks of the frame by random offsets, changing five times a second. */
private const val GLITCH2_SHADER = """#version 300 es
    precision highp float;
    uniform sampler2D iChannel0;
    uniform float iTime;
    in vec2 texCoordVarying;
    out vec4 frag_color;

    float hash(vec2 p) { return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453); }

    void main()
    {
        vec2 uv = texCoordVarying;
        vec2 block = floor(uv * 8.0);
        float step = floor(iTime * 5.0);
        float h = hash(block + step);
        vec2 offset = h > 0.85 ? vec2(hash(block.yx + step) - 0.5, h - 0.5) * 0.1 : vec2(0.0);
        frag_color = texture(iChannel0, fract(uv + offset));
    }
"""

/** Maps brightness onto a blue-green-yellow-red heat scale. */
private const val HEAT_MAP_SHADER = """#version 300 es
    precision highp float;
    uniform sampler2D iChannel0;
    in vec2 texCoordVarying;
    out vec4 frag_color;

    void main()
    {
        vec4 color = texture(iChannel0, texCoordVarying);
        float l = dot(color.rgb, vec3(0.299, 0.587, 0.114));
        vec3 heat = clamp(vec3(l * 3.0 - 1.0, 1.5 - abs(l * 3.0 - 1.5), 1.0 - l * 3.0), 0.0, 1.0);
        frag_color = vec4(heat, color.a);
    }
"""

/** Folds the frame into six mirrored wedges around the centre, turning slowly. */
private const val DSLR_KALEIDOSCOPE_SHADER = """#version 300 es
    precision highp float;
    uniform sampler2D iChannel0;
    uniform float iTime;
    in vec2 texCoordVarying;
    out vec4 frag_color;

    void main()
    {
        vec2 p = texCoordVarying - 0.5;
        float wedge = 3.14159265 / 3.0;
        float a = mod(atan(p.y, p.x) + iTime * 0.3, wedge);
        a = abs(a - wedge * 0.5);
        vec2 uv = length(p) * vec2(cos(a), sin(a)) + 0.5;
        frag_color = texture(iChannel0, clamp(uv, 0.0, 1.0));
    }
"""

/** Pixelates with blocks that grow and shrink between 4 and 40 pixels once a second. */
private const val PIXEL_DYNAMIC_SHADER = """#version 300 es
    precision highp float;
    uniform sampler2D iChannel0;
    uniform float iTime;
    uniform vec2 iResolution;
    in vec2 texCoordVarying;
    out vec4 frag_color;

    void main()
    {
        float pixel = 4.0 + 36.0 * (0.5 + 0.5 * sin(iTime * 6.2831853));
        vec2 cell = pixel / iResolution;
        frag_color = texture(iChannel0, cell * floor(texCoordVarying / cell));
    }
"""

/** A faded, warm instant-photo tone with lifted blacks and a soft vignette. */
private const val POLAROID_SHADER = """#version 300 es
    precision highp float;
    uniform sampler2D iChannel0;
    in vec2 texCoordVarying;
    out vec4 frag_color;

    void main()
    {
        vec4 color = texture(iChannel0, texCoordVarying);
        vec3 faded = color.rgb * 0.85 + vec3(0.1, 0.07, 0.03);
        float vignette = 1.0 - 0.6 * dot(texCoordVarying - 0.5, texCoordVarying - 0.5);
        frag_color = vec4(faded * vignette, color.a);
    }
"""

/** Lays flickering television static over the frame. */
private const val TV_FOAM_SHADER = """#version 300 es
    precision highp float;
    uniform sampler2D iChannel0;
    uniform float iTime;
    uniform vec2 iResolution;
    in vec2 texCoordVarying;
    out vec4 frag_color;

    float hash(vec2 p) { return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453); }

    void main()
    {
        vec4 color = texture(iChannel0, texCoordVarying);
        float noise = hash(floor(texCoordVarying * iResolution / 2.0) + fract(iTime) * 100.0);
        frag_color = vec4(mix(color.rgb, vec3(noise), 0.35), color.a);
    }
"""

/** A handheld-camcorder look: slight colour fringe, softer contrast and scan lines. */
private const val DV_CAM_SHADER = """#version 300 es
    precision highp float;
    uniform sampler2D iChannel0;
    uniform vec2 iResolution;
    in vec2 texCoordVarying;
    out vec4 frag_color;

    void main()
    {
        vec2 uv = texCoordVarying;
        float r = texture(iChannel0, uv + vec2(0.002, 0.0)).r;
        vec4 g = texture(iChannel0, uv);
        float b = texture(iChannel0, uv - vec2(0.002, 0.0)).b;
        vec3 color = mix(vec3(0.5), vec3(r, g.g, b), 0.9);
        float scan = 0.92 + 0.08 * sin(uv.y * iResolution.y * 3.14159265);
        frag_color = vec4(color * scan, g.a);
    }
"""
