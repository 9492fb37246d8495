/*
 * Serves as the base for visual effects and refuses to build an instance unless licensing allows
 * the concrete effect type. It also supplies shared defaults: a random UUID per instance, a loader
 * whose method always returns null, the class name as the display name, and type 1.
 */
package com.fenriro.sdk.effects.ve.visual;

import androidx.annotation.NonNull;

import com.fenriro.sdk.token.storage.license.EditorLicenseManager;

import java.util.UUID;

import unnamed.DrawableSource;
import unnamed.EffectRegistry;
import unnamed.ResourceLoader2;

public abstract class VisualEffectBase implements DrawableSource {

    private final UUID uuid = UUID.randomUUID();

    public VisualEffectBase() {
        // getClass() is the runtime subclass, so each effect is checked under its own registry id;
        // a denied check throws, so no unlicensed instance is ever built.
        if (!EditorLicenseManager.isPostProcessingEffectAllowed(EffectRegistry.findIdByClass(getClass()))) {
            throw new IllegalArgumentException("Not available");
        }
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public @NonNull ResourceLoader2 getCallback() {
        return () -> null;
    }

    @Override
    public @NonNull String getName() {
        return getClass().getName();
    }

    @Override
    public int getType() {
        return 1;
    }

}
