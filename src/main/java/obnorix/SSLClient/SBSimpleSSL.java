/*
 * Holds a message reporting that no certificate validation handler is assigned.
 */
package obnorix.SSLClient;

public final class SBSimpleSSL
{
    static final String SUnassignedValidationHandler = "Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.";
} // end of class SBSimpleSSL
