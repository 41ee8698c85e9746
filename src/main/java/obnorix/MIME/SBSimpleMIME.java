package obnorix.MIME;

/**
* Status messages as constants used in unit.
* 
*/
public final class SBSimpleMIME {

    /**
     * Format templates; each takes the error code or field name for its %-placeholder.
     */
    static final String SMessageAssemblyFailed = "Message could not be assembled due to error %d";
    static final String SDomainKeysSigningFailed = "DomainKeys signing failed due to error %d";
    static final String SMandatoryFieldEmpty = "Mandatory field %s is empty";
}
