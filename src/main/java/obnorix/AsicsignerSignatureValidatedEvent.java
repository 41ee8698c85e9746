package obnorix;

import java.util.EventObject;

//5 fields
public class AsicsignerSignatureValidatedEvent extends EventObject {
    
    /**
     * Reports the result for the signature at index; the certificate fields identify the signer.
     */
    AsicsignerSignatureValidatedEvent(Object source) {
        super(source);
    }
    
    /**
    * <p>Index of the signature.</p>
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
    * <p>Validation result for this signature.</p>
    */
    public int validationResult;
    
};//class AsicsignerSignatureValidatedEvent
