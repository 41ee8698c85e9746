/*
 * Reports a host name resolution whose DNSSEC security status was not accepted. It keeps the raw
 * status byte and builds the message from a static table of status names. A static initializer
 * fills that table when the class loads, so the byte constructor always finds it complete, and
 * getStatus later hands the stored byte back. Every other constructor only forwards to
 * EElDNSSECError and leaves the status at zero.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class EElDNSSECSecurityFailureError extends EElDNSSECError {
  /**
   * Stays at the Java default of zero unless the byte constructor sets it.
   */
  protected byte FStatus;
  
  public EElDNSSECSecurityFailureError(byte iStatus) {
    // The status is masked to 0..255 and reduced by one to index the table. Status 1 gives
    // "INSECURE", 4 gives "BOGUS", 8 gives "SECURE", and 3 gives SBStrUtils.EmptyString. Only
    // statuses 1 to 8 are in range: 0 yields index -1 and 9 or more run past the end. In those
    // cases the array access throws ArrayIndexOutOfBoundsException while the arguments are
    // evaluated, before any superclass constructor runs.
    super(42834, "Host name was resolved with unacceptable security status: %s", securityStatuses[(iStatus & 0xff) - 1]);
    FStatus = iStatus;
  }

  public EElDNSSECSecurityFailureError() {
    super();
  }

  public EElDNSSECSecurityFailureError(int code, int subcode, String message) {
    super(code, subcode, message);
  }

  public EElDNSSECSecurityFailureError(int code, int subcode, String message, int arg0) {
    super(code, subcode, message, arg0);
  }

  public EElDNSSECSecurityFailureError(int code, int subcode, String message, int arg0, int arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElDNSSECSecurityFailureError(int code, int subcode, String message, int arg0, String arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElDNSSECSecurityFailureError(int code, int subcode, String message, String arg0) {
    super(code, subcode, message, arg0);
  }

  public EElDNSSECSecurityFailureError(int code, int subcode, String message, String arg0, String arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElDNSSECSecurityFailureError(int code, String message) {
    super(code, message);
  }

  public EElDNSSECSecurityFailureError(int code, String message, int subcode) {
    super(code, message, subcode);
  }

  public EElDNSSECSecurityFailureError(int code, String message, int subcode, int arg0) {
    super(code, message, subcode, arg0);
  }

  public EElDNSSECSecurityFailureError(int code, String message, int subcode, int arg0, int arg1) {
    super(code, message, subcode, arg0, arg1);
  }

  public EElDNSSECSecurityFailureError(int code, String message, int subcode, int arg0, int arg1, int arg2) {
    super(code, message, subcode, arg0, arg1, arg2);
  }

  public EElDNSSECSecurityFailureError(int code, String message, int subcode, String arg0) {
    super(code, message, subcode, arg0);
  }

  public EElDNSSECSecurityFailureError(int code, String message, Exception innerException) {
    super(code, message, innerException);
  }

  public EElDNSSECSecurityFailureError(int code, String message, String arg0) {
    super(code, message, arg0);
  }

  public EElDNSSECSecurityFailureError(int code, String message, String arg0, int subcode) {
    super(code, message, arg0, subcode);
  }

  public EElDNSSECSecurityFailureError(int code, String message, String arg0, int subcode, int arg1) {
    super(code, message, arg0, subcode, arg1);
  }

  public EElDNSSECSecurityFailureError(int code, String message, String arg0, String arg1) {
    super(code, message, arg0, arg1);
  }

  public EElDNSSECSecurityFailureError(int code, String message, boolean sensitive) {
    super(code, message, sensitive);
  }

  public EElDNSSECSecurityFailureError(String message) {
    super(message);
  }

  public EElDNSSECSecurityFailureError(String message, Throwable innerException) {
    super(message, innerException);
  }

  public EElDNSSECSecurityFailureError(String iResString, Object[] arguments) {
    super(iResString, arguments);
  }

  public EElDNSSECSecurityFailureError(Throwable innerException) {
    super(innerException);
  }

  
  static
  {
    fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper ()
  {
  }
  static String[] securityStatuses;

    static {
        // Eight slots cover statuses 1 to 8. The array goes through the runtime helper first, and
        // every slot is then assigned explicitly, so each entry is set here whatever the helper
        // does.
        String strings[] = new String[8];
        system.fpc_initialize_array_unicodestring(strings,0);
        securityStatuses = strings;
        securityStatuses[0] = "INSECURE";
        securityStatuses[1] = "INDETERMINATE";
        securityStatuses[2] = SBStrUtils.EmptyString;
        securityStatuses[3] = "BOGUS";
        securityStatuses[4] = SBStrUtils.EmptyString;
        securityStatuses[5] = SBStrUtils.EmptyString;
        securityStatuses[6] = SBStrUtils.EmptyString;
        securityStatuses[7] = "SECURE";
    }
    public byte getStatus()
  {
    // Masking with 0xff and casting back to byte keeps the same eight bits, so the result equals
    // FStatus exactly.
    return ((byte) (FStatus & 0xff));
  }

}
