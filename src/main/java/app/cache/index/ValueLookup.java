/*
 * Declares a single-method lookup that maps a StoreKey to a StoreValue.
 */
package app.cache.index;

import app.cache.index.core.StoreKey;
import app.cache.index.core.StoreValue;

public interface ValueLookup {
    StoreValue get(StoreKey key);
}
