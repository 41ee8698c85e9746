package app.signing;

/**
 * Owner of an OTP server; it takes no callbacks from the server.
 */
public interface CoreComponent {
}
