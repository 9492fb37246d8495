/*
 * Static helpers that check row and column indices and dimensions for multiplication against a
 * matrix, throwing NumberRange or DimensionMismatchException, and that create mutable matrices. The storage
 * chosen for a new matrix depends on its element count.
 */
package unnamed;

import org.apache.commons.math3.exception.DimensionMismatchException;
import org.apache.commons.math3.exception.NoDataException;
import org.apache.commons.math3.exception.NullArgumentException;
import org.apache.commons.math3.exception.util.LocalizedFormats;
import org.apache.commons.math3.linear.AnyMatrix;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.BlockRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealMatrixFormat;

/**
 * Index and dimension checks and factories for matrices.
 */
public class MatrixChecks {
    static {
        RealMatrixFormat.getInstance();
        new RealMatrixFormat("[", "]", "", "", "; ", ", ");
    }

    /**
     * @throws NumberRange if {@code column < 0 || column >= m.getColumnDimension()}
     */
    public static void checkColumnIndex(final AnyMatrix m, final int column)
            throws NumberRange {
        // For a matrix with 3 columns, valid indices are 0 to 2; column 3 throws NumberRange
        // reporting the range 0 to 2.
        if (column < 0 || column >= m.getColumnDimension()) {
            throw new NumberRange(LocalizedFormats.COLUMN_INDEX, column, 0, m.getColumnDimension() - 1);
        }
    }

    /**
     * Check if an element index is valid for a matrix.
     *
     * @param row row index.
     * @param column column index.
     * @throws NumberRange if {@code row < 0 || row >= m.getRowDimension()}
     * or {@code column < 0 || column >= m.getColumnDimension()}
     */
    public static void checkElementIndex(final AnyMatrix m,
                                         final int row, final int column)
            throws NumberRange {
        // Rows are checked first, so when both indices are out of range the exception names the
        // row.
        checkRowIndex(m, row);
        checkColumnIndex(m, column);
    }

    /**
     * @throws DimensionMismatchException if the left matrix columns
     * count differs from the right matrix rows count.
     */
    public static void checkMultiplicable(final AnyMatrix left,
                                          final AnyMatrix right) throws DimensionMismatchException {
        final int leftColumns = left.getColumnDimension();
        final int rightRows = right.getRowDimension();
        // For a 2×3 left matrix, the right matrix needs exactly 3 rows; 4 rows throws
        // DimensionMismatchException(3, 4).
        if (leftColumns != rightRows) {
            throw new DimensionMismatchException(leftColumns, rightRows);
        }
    }

    /**
     * @throws NumberRange if {@code row < 0 || row >= m.getRowDimension()}
     */
    public static void checkRowIndex(final AnyMatrix m, final int row)
            throws NumberRange {
        if (row < 0 || row >= m.getRowDimension()) {
            throw new NumberRange(LocalizedFormats.ROW_INDEX, row, 0, m.getRowDimension() - 1);
        }
    }

    public static RealMatrix identity(final int dim) {
        final RealMatrix m = create(dim, dim);
        // Only the diagonal is set, so every other entry keeps the value create gives it.
        for (int i = 0; i < dim; ++i) {
            m.setEntry(i, i, 1.0);
        }
        return m;
    }

    public static RealMatrix create(int rows, int columns) {
        // Matrices up to 4096 elements use Array2DRowRealMatrix and larger ones BlockRealMatrix: 64×64 = 4096
        // is dense, while 65×64 = 4160 is block.
        return rows * columns <= 4096 ?
                new Array2DRowRealMatrix(rows, columns) :
                new BlockRealMatrix(rows, columns);
    }

    public static RealMatrix of(final double[][] data) throws NoDataException, DimensionMismatchException, NullArgumentException {
        // Only a null array or a null first row raises NullArgumentException here.
        if (data == null || data[0] == null) {
            throw new NullArgumentException();
        }
        // The size choice uses only the first row's length: 10 rows of length 500 give 5000 and
        // pick BlockRealMatrix.
        return data.length * data[0].length <= 4096 ?
                new Array2DRowRealMatrix(data) :
                new BlockRealMatrix(data);
    }
}
