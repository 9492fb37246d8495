/*
 * Returns the block size for a width and height whose product is a listed power of two, or 0.
 */
package unnamed;

public class TileSizeCalculator {
    public static int findBlockSize(int width, int height) {
        int blockSize = 0;
        // The area picks the block size, and both sides must then divide by it: 16×32 = 512 gives
        // 8, while 2×256 = 512 gives 0 because 2 % 8 is not 0.
        switch (width * height) {
            case 8:
                blockSize = 2;
                break;
            case 64:
                blockSize = 4;
                break;
            case 512:
                blockSize = 8;
                break;
            case 4096:
                blockSize = 16;
                break;
            case 32768:
                blockSize = 32;
                break;
            case 262144:
                blockSize = 64;
                break;
            default:
                return 0;
        }

        if (width % blockSize != 0 || height % blockSize != 0) {
            return 0;
        }
        return blockSize;
    }
}
