/*
 * Holds one error code, offset by one from a facility base, and the message text used when a jnlp
 * node is missing.
 */
package obnorix.XML;

public final class SBJNLP {
    public static final int ERROR_FACILITY_JLNP = 0x37000;
    public static final int SB_JLNP_ERROR_NODE_NOT_FOUND = ERROR_FACILITY_JLNP + 1; // "<jnlp> node not found"

    public final static String SNodeNotFound = "<jnlp> node not found";
}
