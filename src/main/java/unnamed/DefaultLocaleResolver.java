package unnamed;

public class DefaultLocaleResolver implements LoggerFactory {

  @Override
  public LogSink lookup(String s) {
    return LogSinks.DEFAULT;
  }
}
