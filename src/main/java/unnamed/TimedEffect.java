/*
 * An effect placed on the timeline: the window and the time within it where it starts.
 */
package unnamed;

public interface TimedEffect {
    int getStartWindow();

    int getStartTime();
}
