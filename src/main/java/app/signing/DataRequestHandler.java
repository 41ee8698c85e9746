package app.signing;

/**
 * Adds a per-index data request to every EventSource callback.
 */
public interface DataRequestHandler extends EventSource {
    void fireDynamicDataNeeded(int index);
}
