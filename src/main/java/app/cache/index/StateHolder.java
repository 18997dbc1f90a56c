/*
 * Declares a readiness query and int-typed event delivery with an Object payload.
 */
package app.cache.index;

public interface StateHolder {
    boolean isReady();

    void onEvent(int type, Object payload);
}
