/*
 * Looks up Compressor instances by their message-encoding name. The map is filled once at
 * construction, and the shared default holds gzip and identity. getHandler returns null for an
 * unknown name.
 */
package unnamed;

import io.grpc.Codec;
import io.grpc.Compressor;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Registry of handlers keyed by their type.
 */
public final class HandlerRegistry {

	private static final HandlerRegistry DEFAULT_REGISTRY =
		new HandlerRegistry(new Codec.Gzip(), Codec.Identity.NONE);

	public static HandlerRegistry getDefault() {
		return DEFAULT_REGISTRY;
	}

	private final ConcurrentMap<String, Compressor> handlers;

	HandlerRegistry(Compressor... initialHandlers) {
		this.handlers = new ConcurrentHashMap<>();
		for (Compressor initialHandler : initialHandlers) {
			// A later handler with the same encoding replaces an earlier one.
			handlers.put(initialHandler.getMessageEncoding(), initialHandler);
		}
	}

	public Compressor getHandler(String type) {
		return handlers.get(type);
	}
}
