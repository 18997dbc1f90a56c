/*
 * Completion handler for an asynchronous call with no result value, tied to one lock owner and
 * handle.
 */
package app.core.remote;

import app.concurrency.locking.LockManager;
import app.core.remote.rpc.callbacks.async.AsyncCallback;

/** Releases the handle when the call finishes and reports failures to the listener. */
public class UnlockCallback implements AsyncCallback<Void> {
  public final LockOwner lockOwner;
  public final LockOwner.Handle handle;
  public final LockManager.Listener listener;

  public UnlockCallback(LockOwner lockOwner, LockOwner.Handle handle, LockManager.Listener listener) {
    this.lockOwner = lockOwner;
    this.handle = handle;
    this.listener = listener;
  }

  @Override
  public void onFailure(Throwable caught) {
    // The handle is freed before the listener hears of the failure.
    lockOwner.unlock(handle);
    listener.fail(caught);
  }

  @Override
  public void onSuccess(Void result) {
    // The result carries no value, and the listener is not called on success.
    lockOwner.unlock(handle);
  }
}
