package app.cache.index.core;

/** A key in a KeyedStore; implementations define equals and hashCode, as HashMap keys. */
public interface StoreKey {
}
