/*
 * Holds package-level constants for the DTLS server: a cookie salt lifetime of 300000 ms and byte
 * codes for handshake message types, the handshake content type and version bytes.
 */
package obnorix.SSLServer;

public final class SBDTLSServer
{
    static final int DTLS_COOKIE_SALT_EXPIRATION_PERIOD = 5 * 60 * 1000;  /* 5 min (in ms) */

	static final byte SSL3_HT_CLIENT_HELLO       = (byte)1;
	static final byte SSL3_HT_HELLO_VERIFY_REQUEST = (byte)3;
	static final byte SSL3_CT_HANDSHAKE = (byte)22;
	static final byte DTLS_VERSION_HIGH_OPENSSL = (byte)1;
	static final byte DTLS_VERSION_LOW_OPENSSL = 0;
	static final byte DTLS_VERSION_HIGH_GOOD = (byte)254;
	static final byte DTLS_VERSION_LOW_GOOD = (byte)255;
}
