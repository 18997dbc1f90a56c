package app.cache.index.core;

/** A value held in a KeyedStore. */
public interface StoreValue {
}
