/*
 * Logger factory that returns the same no-op logger for every name, so all output is discarded.
 */
package unnamed;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.helpers.NOPLogger;

public class DefaultLocaleResolver implements ILoggerFactory {

  @Override
  public Logger getLogger(String s) {
    return NOPLogger.NOP_LOGGER;
  }
}
