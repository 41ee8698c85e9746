/*
 * Holds the SOAP client's message texts, several with %d or %s placeholders for format calls, and
 * a lazily created, process-wide parameters manager.
 */
package obnorix.SOAPClient;

import obnorix.Base.SBUtils;

public final class SBXMLSOAPClient 
{
    static final String SSOAPInvalidBooleanValue = "Invalid boolean value";

    static final String SSOAPUnexpectedHTTPStatusCode = "Unexpected HTTP status code: %d";

    static final String SSOAPNoHTTPClient = "HTTPClient is missing";

    static TElXMLSOAPParametersManager G_SOAPParametersManager;

    static final String SSOAPInvalidParameterName = "Invalid parameter name";

    static final String SSOAPUnsupportedOperation = "This operation is not supported";

    static final String SSOAPParamNotANumber = "Parameter value '%s' is not a number";

    static final String SSOAPInvalidPartsListParameter = "Invalid PartsList parameter";

    static final String SSOAPParamNotABase64 = "Parameter value '%s' is not a Base64 encoded binary";

    static final String SSOAPParamNotADateTime = "Parameter value '%s' is not a properly formatted DateTime";

    /**
     * Creates the manager on the first call. The outer null check skips the lock once the manager
     * exists. The inner check after acquireGlobalLock stops a thread that waited from creating a
     * second one. finally releases the lock even if construction or registration throws.
     */
    public static final TElXMLSOAPParametersManager soapParametersManager()  {
        if (G_SOAPParametersManager == null) {
            SBUtils.acquireGlobalLock();
            try {
                if (G_SOAPParametersManager == null)  {
                    G_SOAPParametersManager = new TElXMLSOAPParametersManager();
                    SBUtils.registerGlobalObject(G_SOAPParametersManager);
                }
            } finally {
                SBUtils.releaseGlobalLock();
            }

        }

        return G_SOAPParametersManager;
    }

    public SBXMLSOAPClient() {
    }
}
