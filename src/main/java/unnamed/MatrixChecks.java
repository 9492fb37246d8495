/*
 * Static helpers that check row and column indices and dimensions for multiplication against a
 * matrix, throwing NumberRange or DimensionMismatch, and that create mutable matrices. The storage
 * chosen for a new matrix depends on its element count.
 */
package unnamed;

/**
 * Index and dimension checks and factories for matrices.
 */
public class MatrixChecks {
    static {
        MatrixTextFormat.getDefault();
        new MatrixTextFormat("[", "]", "", "", "; ", ", ");
    }

    /**
     * @throws NumberRange if {@code column < 0 || column >= m.getColumnCount()}
     */
    public static void checkColumnIndex(final Matrix m, final int column)
            throws NumberRange {
        // For a matrix with 3 columns, valid indices are 0 to 2; column 3 throws NumberRange
        // reporting the range 0 to 2.
        if (column < 0 || column >= m.getColumnCount()) {
            throw new NumberRange(IndexKind.COLUMN_INDEX, column, 0, m.getColumnCount() - 1);
        }
    }

    /**
     * Check if an element index is valid for a matrix.
     *
     * @param row row index.
     * @param column column index.
     * @throws NumberRange if {@code row < 0 || row >= m.getRowCount()}
     * or {@code column < 0 || column >= m.getColumnCount()}
     */
    public static void checkElementIndex(final Matrix m,
                                         final int row, final int column)
            throws NumberRange {
        // Rows are checked first, so when both indices are out of range the exception names the
        // row.
        checkRowIndex(m, row);
        checkColumnIndex(m, column);
    }

    /**
     * @throws DimensionMismatch if the left matrix columns
     * count differs from the right matrix rows count.
     */
    public static void checkMultiplicable(final Matrix left,
                                          final Matrix right) throws DimensionMismatch {
        final int leftColumns = left.getColumnCount();
        final int rightRows = right.getRowCount();
        // For a 2×3 left matrix, the right matrix needs exactly 3 rows; 4 rows throws
        // DimensionMismatch(3, 4).
        if (leftColumns != rightRows) {
            throw new DimensionMismatch(leftColumns, rightRows);
        }
    }

    /**
     * @throws NumberRange if {@code row < 0 || row >= m.getRowCount()}
     */
    public static void checkRowIndex(final Matrix m, final int row)
            throws NumberRange {
        if (row < 0 || row >= m.getRowCount()) {
            throw new NumberRange(IndexKind.ROW_INDEX, row, 0, m.getRowCount() - 1);
        }
    }

    public static MutableMatrix identity(final int dim) {
        final MutableMatrix m = create(dim, dim);
        // Only the diagonal is set, so every other entry keeps the value create gives it.
        for (int i = 0; i < dim; ++i) {
            m.setEntry(i, i, 1.0);
        }
        return m;
    }

    public static MutableMatrix create(int rows, int columns) {
        // Matrices up to 4096 elements use DenseMatrix and larger ones BlockMatrix: 64×64 = 4096
        // is dense, while 65×64 = 4160 is block.
        return rows * columns <= 4096 ?
                new DenseMatrix(rows, columns) :
                new BlockMatrix(rows, columns);
    }

    public static MutableMatrix of(final double[][] data) throws MissingData, DimensionMismatch, InvalidData {
        // Only a null array or a null first row raises MissingData here.
        if (data == null || data[0] == null) {
            throw new MissingData();
        }
        // The size choice uses only the first row's length: 10 rows of length 500 give 5000 and
        // pick BlockMatrix.
        return data.length * data[0].length <= 4096 ?
                new DenseMatrix(data) :
                new BlockMatrix(data);
    }
}
