/*
 * Exposes an item's source info, its path and whether it plays.
 */
package unnamed;

public interface PlayableSource {
    SourceInfo getSource();

    boolean isPlayable();

    String getPath();
}
