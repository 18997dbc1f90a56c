/*
 * Extends StateHolder's readiness and event contract with size and dirty-flag queries.
 */
package app.cache.index;

public interface CacheEntry extends StateHolder {
    int size();
    boolean isDirty();
}
