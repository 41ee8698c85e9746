package app.signing;

/**
 * The HTTPS server engine under the name the HTTP server component uses; it is BaseServer, with the
 * process-wide record of whether the constructing thread has a Looper.
 */
public class HttpsServerAdapter extends BaseServer {
  // Set once by the first component that records it; read by none of the server code.
  protected static boolean looperChecked = false;
  protected static boolean hasLooper = false;

  public HttpsServerAdapter(Object listener, Object context) {
    super(listener, context);
  }

  /**
   * True until the first setHasLooper call, whatever value that call recorded.
   */
  public static boolean needsLooperCheck() {
    return !looperChecked;
  }

  public static void setHasLooper(boolean value) {
    // hasLooper may be false after the check; only looperChecked tells whether a value was
    // recorded.
    hasLooper = value;
    looperChecked = true;
  }
}
