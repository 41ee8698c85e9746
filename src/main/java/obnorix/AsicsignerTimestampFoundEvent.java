package obnorix;

import java.util.EventObject;

//7 fields
public class AsicsignerTimestampFoundEvent extends EventObject {
    
    /**
     * Raised for each timestamp found; the handler chooses what gets validated.
     */
    AsicsignerTimestampFoundEvent(Object source) {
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
     * Whether the TSA certificate was located.
     */
    public boolean certFound;

    /**
    * <p>Set this argument to false to notify the class that the timestamp should not be validated.</p>
    */
    public boolean validateTimestamp;

    /**
    * <p>Set this argument to true to have the certificate chain validated as well.</p>
    */
    public boolean validateChain;
    
};//class AsicsignerTimestampFoundEvent
