package obnorix;

import java.util.EventObject;

//8 fields
public class AsicverifierTimestampValidatedEvent extends EventObject {
    
    /**
     * Reports the outcomes for the timestamp at index and for its chain.
     */
    AsicverifierTimestampValidatedEvent(Object source) {
        super(source);
    }
    
    /**
    * <p>Index of the timestamp.</p>
    */
    public int index;

    /**
    * <p>RDN of certificate's issuer.</p>
    */
    public String issuerRDN;

    /**
    * <p>Serial number of a certificate.</p>
    */
    public byte[]  serialNumber;

    /**
    * <p>Subject key identifier as provided in the certificate's extension.</p>
    */
    public byte[]  subjectKeyID;

    /**
     * Time taken from the timestamp, kept as a string.
     */
    public String time;

    /**
    * <p>Validation result for this timestamp.</p>
    */
    public int validationResult;

    /**
    * <p>Validation result for the chain of certificates in the timestamp response.</p>
    */
    public int chainValidationResult;

    /**
     * Further detail about chainValidationResult.
     */
    public int chainValidationDetails;
    
};//class AsicverifierTimestampValidatedEvent
