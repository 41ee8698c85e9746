/*
 * Error constants in which the invalid-reply code equals the facility value plus the 2048 flag
 * plus one: 0x28000 + 0x800 + 1 = 0x28801.
 */
package obnorix.SSLClient;

public final class SBCmdSSLClient {
    public static final short ERROR_CMDSSL_ERROR_FLAG = 2048;
    public static final int ERROR_FACILITY_CMDSSL = 0x00028000;
    public static final int SB_CMDSSL_ERROR_INVALID_REPLY = 0x00028801;
}
