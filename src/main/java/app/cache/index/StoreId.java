package app.cache.index;

/** Names a KeyedStore; stores are chained through KeyedStore.link. */
public interface StoreId {
}
