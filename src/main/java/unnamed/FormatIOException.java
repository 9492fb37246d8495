/*
 * Final IOException subtype that carries only a detail message and no cause.
 */
package unnamed;

import java.io.IOException;

public final class FormatIOException extends IOException {

  public FormatIOException(String message) {
    super(message);
  }
}
