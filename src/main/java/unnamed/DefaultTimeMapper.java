/*
 * The time mapper of a single-window timeline: the time is already the position.
 */
package unnamed;

import com.fenriro.sdk.ve.player.TimeMapper;

public final class DefaultTimeMapper implements TimeMapper {

    public static final DefaultTimeMapper INSTANCE = new DefaultTimeMapper();

    private DefaultTimeMapper() {
    }

    @Override
    public int toAbsolutePosition(int window, int position) {
        return EffectRenderer.mapDefaultWindow(window, position);
    }
}
