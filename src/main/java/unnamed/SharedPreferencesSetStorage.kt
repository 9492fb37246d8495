/*
 * Keeps a set of E as serialized strings under one preferences key. Every write reads the whole
 * set through getAll, changes it in memory, serializes it again and stores the result with apply,
 * so each change rewrites the full set.
 */
package unnamed

import android.content.SharedPreferences

/**
 * This class represent SharedPreferences-based storage
 *
 * @param E is the generic type of inner domain object
 */
class SharedPreferencesSetStorage<E : Any> (
    private val sharedPreferences: SharedPreferences,
    private val serializer: Serializer<E, String>,
    private val stringKey: String
): SetStorage<E> {
    /**
     * Each stored string goes through serializer.deserialize and is compared with o; only the first
     * match is deserialized. A missing key or no match gives null.
     */
    override fun find(o: E): E? =
        sharedPreferences.getStringSet(stringKey, null)
            ?.firstOrNull { serializer.deserialize(it) == o }
            ?.let { serializer.deserialize(it) }

    /**
     * clear removes every entry in these preferences, not only stringKey.
     */
    override fun deleteAll() {
        sharedPreferences.edit().clear().apply()
    }

    /**
     * Removal uses equals on E; the set is written back even when o wasn't present.
     */
    override fun remove(o: E) {
        getAll()
            .minus(o)
            .map { serializer.serialize(it) }
            .toSet()
            .let { sharedPreferences.edit().putStringSet(stringKey, it).apply() }
    }

    /**
     * A missing key gives an empty set; otherwise the result is a list built from the stored
     * strings.
     */
    override fun getAll(): Collection<E> {
        return sharedPreferences.getStringSet(stringKey, null)
            ?.map { serializer.deserialize(it) }
            ?: emptySet()
    }

    /**
     * toSet drops duplicates, so adding an element that serializes to a string already stored
     * leaves the set as it was.
     */
    override fun add(o: E) {
        getAll()
            .plus(o)
            .map { serializer.serialize(it) }
            .toSet()
            .let { sharedPreferences.edit().putStringSet(stringKey, it).apply()}
    }

    override fun addAll(elements: Collection<E>) {
        getAll()
            .plus(elements)
            .map { serializer.serialize(it) }
            .toSet()
            .let { sharedPreferences.edit().putStringSet(stringKey, it).apply()}
    }
}
