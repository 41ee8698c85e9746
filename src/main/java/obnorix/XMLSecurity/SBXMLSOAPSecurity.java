/*
 * Registers the two built-in SOAP signature handlers with SBXMLSOAP when the class loads, guarded
 * by Initialized so registration runs once. TElXMLSOAPSignatureHandler is registered before
 * TElXMLWSSSignatureHandler, so it is asked first whether it supports a signature element.
 */
package obnorix.XMLSecurity;

public final class SBXMLSOAPSecurity {
    static final String SSOAPInvalidParametersCombination = "This combination of parameters could not be used for this signature " +
     "handler";
    static final String SSOAPFailedToModifySignatureElement = "Failed to modify signature element";
    static final String SSOAPFailedToChangeSecurityHeaderBlock = "Failed to change security header block for calculated signature";
    static boolean Initialized;

    static {
        // Runs at class load. Registering either class a second time would raise the
        // already-registered error, and the Initialized check prevents that.
        initialize();
    }

    static final void internalInitialize() {
        SBXMLSOAP.registerSecurityHandler(TElXMLSOAPSignatureHandler.class);
        SBXMLSOAP.registerSecurityHandler(TElXMLWSSSignatureHandler.class);
    }


    static final void internalFinalize() {
        SBXMLSOAP.unregisterSecurityHandler(TElXMLSOAPSignatureHandler.class);
        SBXMLSOAP.unregisterSecurityHandler(TElXMLWSSSignatureHandler.class);
    }


    public static final void initialize() {
        if (!Initialized) {
            Initialized = true;
            internalInitialize();
        }
    }


    private static final void unitFinalize() {
        internalFinalize();
    }


}
