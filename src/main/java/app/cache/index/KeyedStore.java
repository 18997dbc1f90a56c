/*
 * Declares a StoreId-identified key-value store with per-key reads and writes, a link to a next
 * store's id, and a HashMap snapshot.
 */
package app.cache.index;

import java.util.HashMap;

import app.cache.index.StoreId;
import app.cache.index.core.StoreKey;
import app.cache.index.core.StoreValue;

public interface KeyedStore {
    StoreId getId();

    StoreKey getKey();

    StoreValue load(StoreKey key);

    boolean isEmpty();

    void put(StoreKey key, StoreValue value);

    void remove(StoreKey key);

    void link(StoreId next);

    HashMap<StoreKey, StoreValue> snapshot();
}
