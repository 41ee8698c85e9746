package app.signing;

/**
 * The name under which the HTTP client component takes the client's callbacks.
 */
public interface DynamicDataListener extends DataRequestHandler {
}
