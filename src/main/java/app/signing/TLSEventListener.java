package app.signing;

/**
 * The name under which the DTLS client component takes the DTLS client's callbacks.
 */
public interface TLSEventListener extends DtlsListener {
}
