package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Registry of handlers keyed by their type.
 */
public final class HandlerRegistry {

	private static final HandlerRegistry DEFAULT_REGISTRY =
		new HandlerRegistry(new Handlers.FirstHandler(), Handlers.SecondHandler.INSTANCE);

	public static HandlerRegistry getDefault() {
		return DEFAULT_REGISTRY;
	}

	private final ConcurrentMap<String, Handler2> handlers;

	HandlerRegistry(Handler2... initialHandlers) {
		this.handlers = new ConcurrentHashMap<>();
		for (Handler2 initialHandler : initialHandlers) {
			handlers.put(initialHandler.getType(), initialHandler);
		}
	}

	public Handler2 getHandler(String type) {
		return handlers.get(type);
	}
}
