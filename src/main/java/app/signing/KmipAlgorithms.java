package app.signing;

import obnorix.KMIPCommon.SBKMIPConstants;
import obnorix.KMIPServer.TElKMIPSimpleServer;

/**
 * Names of KMIP codes for the engines' events and object lists, from the name tables of
 * SBKMIPConstants (entry k holds the name of code k+1).
 */
public final class KmipAlgorithms {

    private KmipAlgorithms() {
    }

    private static String nameOf(int code, String[] names) {
        // Tables are 1-based by code: code 3 reads names[2]; 0, negatives and codes past the end
        // give "".
        if (names == null || code < 1 || code > names.length) return "";
        return names[code - 1];
    }

    /** Digital signature algorithm name of a KMIP code; "" when unknown. */
    public static String subtypeName(int code) {
        // Uses the signature algorithm table, not the cryptographic algorithm table that
        // formatParams reads.
        return nameOf(code, SBKMIPConstants.SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS);
    }

    /** Cryptographic algorithm name of a KMIP code; "" when unknown. */
    public static String formatParams(int algorithm) {
        return nameOf(algorithm, SBKMIPConstants.SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS);
    }

    /**
     * Symmetric keys: the algorithm name as for one argument. The length is kept by the object
     * itself (KMIPObject.getKeyLength), so it is not added here.
     */
    public static String formatParams(int algorithm, int length) {
        return formatParams(algorithm);
    }

    /** Operation name of a KMIP operation code; "" when unknown. */
    public static String toRequestOperation(int operation) {
        return nameOf(operation, SBKMIPConstants.SB_KMIP_OPERATION_STRS);
    }

    /**
     * Hands the socket settings (timeout, IPv6, speed limits) and the TLS settings (base
     * configuration, versions, options, renegotiation mode) to the server before it starts.
     */
    public static void configureServer(TElKMIPSimpleServer server, ConnectionOptions socket, SslSettings tls) {
        server.setTimeout(socket.getTimeout());
        server.setUseIPv6(socket.isUseIPv6());
        server.setIncomingSpeedLimit(socket.getIncomingSpeedLimit());
        server.setOutgoingSpeedLimit(socket.getOutgoingSpeedLimit());
        // The predefined TLS configuration is applied before the explicit versions, options and
        // renegotiation mode.
        server.configureTLS(tls.getPredefinedConfig());
        server.setSSLVersions(tls.getVersionsShort());
        server.setSSLOptions(tls.getSSLOptionsShort());
        server.setRenegotiationAttackPreventionMode(tls.getRenegotiationMode());
    }
}
