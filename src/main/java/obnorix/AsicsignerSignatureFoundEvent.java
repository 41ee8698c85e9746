package obnorix;

import java.util.EventObject;

//7 fields
public class AsicsignerSignatureFoundEvent extends EventObject {
    
    /**
     * Raised for each signature found; the handler chooses what gets validated.
     */
    AsicsignerSignatureFoundEvent(Object source) {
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
     * Whether the signing certificate was located.
     */
    public boolean certFound;

    /**
     * Written by the handler to request validation of the signature.
     */
    public boolean validateSignature;

    /**
     * Written by the handler to request validation of the chain as well.
     */
    public boolean validateChain;
    
};//class AsicsignerSignatureFoundEvent
