/*
 * Builds 4x4 texture-coordinate matrices in the column-major layout android.opengl.Matrix expects,
 * each written into a caller-supplied array of at least 16 floats. buildCropMatrix solves an
 * affine map from three point pairs and expands it to 4x4. buildAspectMatrix produces a pure X/Y
 * scale that moves the frame toward a 16:9 shape. buildRotationMatrix turns coordinates about the
 * texture centre. The methods share no state and can be called in any order.
 */
package com.fenriro.sdk.ve.media;

import android.opengl.Matrix;

import androidx.annotation.NonNull;

import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;

import unnamed.MatrixChecks;

public final class MatrixUtils {


    /**
     * Calculates transformation matrix for converting surface texture in OpenGL space
     * @param rotationDegrees video rotation
     * @param frameWidth video frame width
     * @param frameHeight video frame height
     * @param viewWidth preview view width
     * @param viewHeight preview view height
     * @param matrix destination array for the constructed matrix
     */
    public static void buildCropMatrix(int rotationDegrees, int frameWidth, int frameHeight, int viewWidth, int viewHeight, @NonNull final float[] matrix) {

        // Frame-to-view ratios; e.g. a 1920x1080 frame in a 960x540 view gives 2.0 on both axes. A
        // zero view side gives an infinite float, not an exception.
        final float viewRatioX = ((float) frameWidth) / ((float) viewWidth);
        final float viewRatioY = ((float) frameHeight) / ((float) viewHeight);

        // Each column is a homogeneous point (x, y, 1): (0,0), (0,1) and (1,1). These are the
        // source points of the map, and the matrix has determinant -1, so it is invertible.
        double[][] scaleForCrop = new double[][]{
                new double[]{0.0, 0.0, 1.0},
                new double[]{0.0, 1.0, 1.0},
                new double[]{1.0, 1.0, 1.0}
        };
        // Each column is the target point for the matching source column. This default equals the
        // source points, so any rotation other than 0, 90, 180 or 270 yields the identity map.
        double[][] transformCrop = new double[][]{
                new double[]{0.0, 0.0, 1.0},
                new double[]{0.0, 1.0, 1.0}
        };
        // For 0 degrees the targets are (0,0), (0,viewRatioY) and (viewRatioX,viewRatioY), so the
        // solved map is a plain scale x' = viewRatioX*x, y' = viewRatioY*y; with the 2.0 example,
        // (1,1) goes to (2,2).
        if (rotationDegrees == 0) {
            transformCrop = new double[][]{
                    new double[]{0.0, 0.0, viewRatioX},
                    new double[]{0.0, viewRatioY, viewRatioY}
            };
        } else if (rotationDegrees == 90) {
            // For 90 degrees (0,0) goes to (0,viewRatioY), (0,1) to (viewRatioX,viewRatioY) and
            // (1,1) to (viewRatioX,0): a quarter turn combined with the same scale. 180 and 270
            // move the corners on by one more step each.
            transformCrop = new double[][]{
                    new double[]{0.0, viewRatioX, viewRatioX},
                    new double[]{viewRatioY, viewRatioY, 0.0}
            };
        } else if (rotationDegrees == 180) {
            transformCrop = new double[][]{
                    new double[]{viewRatioX, viewRatioX, 0.0},
                    new double[]{viewRatioY, 0.0, 0.0}

            };
        } else if (rotationDegrees == 270) {
            transformCrop = new double[][]{
                    new double[]{viewRatioX, 0.0, 0.0},
                    new double[]{0.0, 0.0, viewRatioY}
            };
        }

        // transformCrop multiplied by the inverse of scaleForCrop
        final RealMatrix scaleForCropMatrix = MatrixChecks.of(scaleForCrop);
        // Multiplying the 2x3 target matrix by the inverse of the 3x3 source matrix gives the 2x3
        // affine matrix A with A times source equal to target, so every source point lands on its
        // target.
        final RealMatrix transformCropMatrix = MatrixChecks.of(transformCrop)
                .multiply(new LUDecomposition(scaleForCropMatrix).getSolver().getInverse());

        // The affine map is written row-major: row 0 holds the x coefficients in columns 0 and 1
        // and the x offset in column 3, row 1 does the same for y, and row 2, row 3 and column 2
        // leave z and w unchanged.
        matrix[0] = (float) transformCropMatrix.getEntry(0, 0);
        matrix[1] = (float) transformCropMatrix.getEntry(0, 1);
        matrix[2] = 0;
        matrix[3] = (float) transformCropMatrix.getEntry(0, 2);
        matrix[4] = (float) transformCropMatrix.getEntry(1, 0);
        matrix[5] = (float) transformCropMatrix.getEntry(1, 1);
        matrix[6] = 0;
        matrix[7] = (float) transformCropMatrix.getEntry(1, 2);
        matrix[8] = 0;
        matrix[9] = 0;
        matrix[10] = 1;
        matrix[11] = 0;
        matrix[12] = 0;
        matrix[13] = 0;
        matrix[14] = 0;
        matrix[15] = 1;
        final float[] transposed = new float[16];
        // The result goes into a separate array so the entries being read are not overwritten
        // mid-transpose, then is copied back into the caller's array.
        Matrix.transposeM(transposed, 0 /* Transpose from row-major order to OpenGL column-major order */, matrix, 0);
        System.arraycopy(transposed, 0, matrix, 0, transposed.length);
    }

    /**
     * Calculates transformation matrix for converting surface texture in OpenGL space
     * Used to correct aspect ratio when using media codec
     *
     * @param rotationDegrees video rotation
     * @param frameWidth      video frame width
     * @param frameHeight     video frame height
     * @param matrix          destination array for the constructed matrix
     */
    public static void buildAspectMatrix(int rotationDegrees, int frameWidth, int frameHeight, @NonNull final float[] matrix) {
        // For 90 and 270 the two variables take the frame sides as given; for 0 and 180 the sides
        // are exchanged. So the ratio is frameWidth/frameHeight after a quarter turn and
        // frameHeight/frameWidth otherwise, and any other rotation value counts as unrotated.
        final boolean needSwap = rotationDegrees == 90 || rotationDegrees == 270;
        final double frameWidthRotationDegrees = needSwap ? frameWidth : frameHeight;
        final double frameHeightRotationDegrees = needSwap ? frameHeight : frameWidth;
        // Example: rotation 90 with a 1920x1080 frame gives 1.777…, equal to the 16:9 constant
        // below. The else branch then computes scaleY = 17280/17280 = 1, and the matrix stays
        // identity. A zero divisor gives infinity or NaN instead of an exception; NaN fails every
        // comparison and leaves both scales at 1.
        final double apsectRation = frameWidthRotationDegrees / frameHeightRotationDegrees;

        double scaleX = 1.0;
        double scaleY = 1.0;

        // define crop ration for 16 / 9
        if (apsectRation >= 1.59 && apsectRation <= 2.01) {
            if (apsectRation < 1.7777777777777777) {
                scaleX = (frameHeightRotationDegrees * 16) / (frameWidthRotationDegrees * 9);
            } else {
                scaleY = (frameWidthRotationDegrees * 9) / (frameHeightRotationDegrees * 16);
            }
        } else {
            // Outside the band the same formulas shrink an axis instead. 2400 over 1000 gives
            // scaleX = 16000/21600 ≈ 0.74, and rotation 0 with a 1920x1080 frame (ratio 0.5625)
            // gives scaleY = 9720/30720 ≈ 0.32.
            if (apsectRation > 2.01) {
                scaleX = (frameHeightRotationDegrees * 16) / (frameWidthRotationDegrees * 9);
            } else if (apsectRation < 1.59) {
                scaleY = (frameWidthRotationDegrees * 9) / (frameHeightRotationDegrees * 16);
            }
        }

        // Starts from identity, so the scale is the only transform and z stays at 1.
        Matrix.setIdentityM(matrix, 0);
        Matrix.scaleM(matrix, 0, (float) scaleX, (float) scaleY, 1.0f);

    }

    /**
     * Builds T(0.5,0.5)·R(-degrees about z)·T(-0.5,-0.5), which turns texture coordinates about
     * the fixed centre (0.5, 0.5). A positive value turns clockwise with x right and y up; for
     * degrees = 90, (1, 0.5) maps to (0.5, 0). Every product is written to an array distinct from
     * its inputs, and matrix must hold at least 16 floats.
     */
    public static void buildRotationMatrix(float[] matrix, int degrees) {
        final float[] crop = new float[4 * 4];
        final float[] scaleCenter = new float[4 * 4];
        final float[] invertScaleCenter = new float[4 * 4];
        final float[] rotate = new float[4 * 4];

        Matrix.setIdentityM(scaleCenter, 0);
        Matrix.setIdentityM(invertScaleCenter, 0);

        Matrix.setIdentityM(rotate, 0);

        Matrix.translateM(scaleCenter, 0, 0.5f, 0.5f, 0);
        Matrix.translateM(invertScaleCenter, 0, -0.5f, -0.5f, 0);

        Matrix.setRotateM(rotate, 0, -degrees, 0, 0, 1);

        Matrix.multiplyMM(crop, 0, scaleCenter, 0, rotate, 0);
        Matrix.multiplyMM(matrix, 0, crop, 0, invertScaleCenter, 0);
    }
}
