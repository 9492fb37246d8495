package unnamed;

import static org.junit.Assert.assertEquals;

import com.fenriro.sdk.core.params.CameraOrientation;
import com.fenriro.sdk.core.params.FullImageDataParams;
import com.fenriro.sdk.core.params.PixelFormat2;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A photo frame read back from its YUV planes becomes opaque RGB pixels. */
@RunWith(RobolectricTestRunner.class)
public class FrameRenderer2Test {
    @Test
    public void aBlueDifferenceFrameReadsBackBlue() {
        // Y 128, U (blue difference) 255, V (red difference) 128, for a 2x2 frame.
        FullImageDataParams frame = new FullImageDataParams(2, 2,
                ByteBuffer.wrap(new byte[] {(byte) 128, (byte) 128, (byte) 128, (byte) 128}),
                ByteBuffer.wrap(new byte[] {(byte) 255}), ByteBuffer.wrap(new byte[] {(byte) 128}),
                2, 1, 1, 1, 1, 1, CameraOrientation.DEG_0, false, 0, 35);
        ByteBuffer pixels = new FrameRenderer2(null).readFrame(frame, PixelFormat2.RGBA, null);
        assertEquals(0xFF8250FF, pixels.asIntBuffer().get(0));
    }
}
