/*
 * Checks a small matrix helper built on Commons Math. Construction picks a dense or a blocked
 * matrix by size, identity multiplication leaves a matrix unchanged, and the index and shape
 * checks throw the library's exceptions, carrying the offending value and its bound.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.apache.commons.math3.exception.DimensionMismatchException;
import org.apache.commons.math3.exception.NullArgumentException;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.BlockRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Matrices are built dense or blocked by size, and the index and shape checks refuse bad input. */
@RunWith(RobolectricTestRunner.class)
public class MatrixChecksTest {
    @Test
    public void buildsMatricesAndChecksIndicesAndShapes() {
        RealMatrix small = MatrixChecks.of(new double[][] {{1, 2, 3}, {4, 5, 6}});
        assertTrue(small instanceof Array2DRowRealMatrix);
        assertArrayEquals(new double[] {4, 5, 6}, small.getRow(1), 0);
        // The switch goes by element count: 65 * 64 = 4160 elements go blocked, while 64 * 64 =
        // 4096 stay dense.
        assertTrue(MatrixChecks.create(65, 64) instanceof BlockRealMatrix);
        assertTrue(MatrixChecks.create(64, 64) instanceof Array2DRowRealMatrix);
        assertEquals(small, MatrixChecks.identity(2).multiply(small));

        // Row 2 is checked before column 7 and fails first; the reported range tops out at 1, the
        // last row of a 2-row matrix.
        NumberRange outOfRange = assertThrows(NumberRange.class, () -> MatrixChecks.checkElementIndex(small, 2, 7));
        assertEquals(2, outOfRange.getArgument());
        assertEquals(1, outOfRange.getHi());
        MatrixChecks.checkElementIndex(small, 1, 2);
        assertThrows(NumberRange.class, () -> MatrixChecks.checkColumnIndex(small, 3));
        // Two 2x3 matrices can't be multiplied, since 3 columns meet 2 rows; a 3x1 right side
        // fits.
        assertThrows(DimensionMismatchException.class, () -> MatrixChecks.checkMultiplicable(small, small));
        MatrixChecks.checkMultiplicable(small, MatrixChecks.create(3, 1));
        // Null data is refused with the library's null-argument exception.
        assertThrows(NullArgumentException.class, () -> MatrixChecks.of(null));
        assertEquals("non square (2x3) matrix",
                new NonSquareMatrixException(2, 3).getMessage());
    }
}
