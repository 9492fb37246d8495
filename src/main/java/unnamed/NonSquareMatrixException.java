/*
 * Builds the exception from a row and a column count, passing both to yd6 with
 * ke6.NON_SQUARE_MATRIX.
 */
package unnamed;

/**
 * Thrown when an operation that needs a square matrix is applied to a
 * matrix that is not square.
 */
public class NonSquareMatrixException extends yd6 {

	private static final long serialVersionUID = -660069396594485772L;

	public NonSquareMatrixException(int rows, int columns) {
		super(ke6.NON_SQUARE_MATRIX, rows, columns);
	}

}
