package unnamed;

/** An entity with a {@link #start()} method. */
public interface Startable {

  void start();

}
