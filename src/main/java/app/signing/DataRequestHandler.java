package app.signing;

/**
 * Adds a request for more data to every EventSource callback.
 */
public interface DataRequestHandler extends EventSource {
    void fireDynamicDataNeeded(int bytesNeeded);
}
