package app.concurrency.locking;

public interface LockManager {
  /** Told when work under a lock fails. */
  interface Listener {
    void fail(Throwable caught);
  }
}
