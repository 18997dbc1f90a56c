package app.core.remote.rpc.callbacks.async;

/** Result of an asynchronous call: exactly one of the two is called. */
public interface AsyncCallback<T> {
  void onFailure(Throwable caught);

  void onSuccess(T result);
}
