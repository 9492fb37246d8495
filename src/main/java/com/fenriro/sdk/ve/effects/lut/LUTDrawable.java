/*
 * Turns a LUT bitmap into a drawable source. The constructor strips the alpha channel into a
 * packed RGB direct buffer and works out the LUT block side. createDrawable then hands that
 * buffer, the dimensions, the side and the configured size to a new LutFilter.
 */
package com.fenriro.sdk.ve.effects.lut;

import android.graphics.Bitmap;
import android.util.Size;

import androidx.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.UUID;

import unnamed.DrawableSource;
import unnamed.FrameRenderer;
import unnamed.ResourceLoader2;
import unnamed.TileSizeCalculator;

public class LUTDrawable implements DrawableSource {
    private final UUID uuid = UUID.randomUUID();
    private final int width;
    private final int height;
    private final ByteBuffer lutBuffer;
    private final int lutSide;
    @NonNull
    private final Size size;

    private final String name;

    public LUTDrawable(@NonNull String name, @NonNull Bitmap image, @NonNull Size size) {
        this.size = size;
        this.name = name;
        this.width = image.getWidth();
        this.height = image.getHeight();

        this.lutBuffer = createLutBuffer(image, width, height);
        // A side of zero is rejected just below, and it is computed only after the full pixel copy
        // has been made.
        this.lutSide = TileSizeCalculator.findBlockSize(width, height);

        if (lutSide == 0) {
            throw new RuntimeException(" Wrong LUT Side ");
        }
    }

    // Copies RGBA pixels of the bitmap into a direct RGB buffer, dropping alpha
    private static ByteBuffer createLutBuffer(@NonNull Bitmap image, int width, int height) {
        // Example: a 512 by 512 bitmap gives 262144 pixels, so 786432 bytes for RGB and 1048576
        // bytes for RGBA.
        int count = width * height;

        ByteBuffer rgbBuf = ByteBuffer.allocateDirect(count * 3);
        // Four bytes per pixel matches an ARGB_8888 bitmap, which copyPixelsToBuffer writes as R,
        // G, B, A.
        ByteBuffer rgbABuf = ByteBuffer.allocateDirect(count * 4);

        image.copyPixelsToBuffer(rgbABuf);
        ((Buffer) rgbABuf).rewind();

        // The two loops together run once per pixel and only walk the source buffer in order, so
        // which index is outer does not matter.
        for (int i = 0; i < width; i++) {

            for (int j = 0; j < height; j++) {
                rgbBuf.put(rgbABuf.get());
                rgbBuf.put(rgbABuf.get());
                rgbBuf.put(rgbABuf.get());
                // Reads and discards the alpha byte so the source stays aligned on the next pixel.
                rgbABuf.get();
            }
        }

        ((Buffer) rgbABuf).rewind();
        ((Buffer) rgbBuf).rewind();

        // Both buffers were rewound above, so the returned buffer reads from its first byte; the
        // cast binds each call to Buffer.rewind rather than the ByteBuffer override.
        return rgbBuf;
    }

    @Override
    public @NonNull String getName() {
        return name;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public @NonNull ResourceLoader2 getCallback() {
        return () -> null;
    }

    @Override
    public @NonNull FrameRenderer createDrawable(@NonNull Size previewSize) {
        // previewSize is ignored, and the filter always gets the size given at construction; each
        // call makes a new filter, and all of them share the same buffer.
        return new LutFilter(lutBuffer, width, height, lutSide, this.size);
    }

    /**
     * Native entry point that takes the RGB buffer and its pixel dimensions; nothing in this class
     * calls it.
     */
    public static native int loadLUTTexture(
            @NonNull ByteBuffer lutBuffer,
            int width,
            int height
    );
}
