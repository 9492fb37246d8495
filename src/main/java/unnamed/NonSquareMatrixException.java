/*
 * Builds the exception from a row and a column count, passing both to DimensionMismatchException with
 * LocalizedFormats.NON_SQUARE_MATRIX.
 */
package unnamed;

import org.apache.commons.math3.exception.DimensionMismatchException;
import org.apache.commons.math3.exception.util.LocalizedFormats;

/**
 * Thrown when an operation that needs a square matrix is applied to a
 * matrix that is not square.
 */
public class NonSquareMatrixException extends DimensionMismatchException {

	private static final long serialVersionUID = -660069396594485772L;

	public NonSquareMatrixException(int rows, int columns) {
		super(LocalizedFormats.NON_SQUARE_MATRIX, rows, columns);
	}

}
