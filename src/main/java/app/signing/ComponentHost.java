package app.signing;

/**
 * Owner of an OTP client; it takes no callbacks from the client.
 */
public interface ComponentHost {
}
