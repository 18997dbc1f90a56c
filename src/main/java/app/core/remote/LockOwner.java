package app.core.remote;

/** Holds locks and releases them by handle. */
public interface LockOwner {
  /** The lock taken by one acquire. */
  interface Handle {
  }

  void unlock(Handle handle);
}
