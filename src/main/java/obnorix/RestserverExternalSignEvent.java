package obnorix;

import java.util.EventObject;

/**
 * Asks the handler to sign data outside the component for a connection's signing operation.
 */
public class RestserverExternalSignEvent extends EventObject {
    RestserverExternalSignEvent(Object s) {
        super(s);
    }

	/**
         *  This parameter specifies the connection identifier. 
         *
	 */
	public long connectionID = 0l;
	/**
         *  This parameter specifies the opaque value identifying the signing operation. 
         *
	 */
	public String operationId = null;
	/**
         *  This parameter specifies the hash algorithm to be used during the signing operation. 
         *
	 */
	public String hashAlgorithm = null;
	/**
         *  This parameter contains the signature parameters, as requested by the server. 
         *
	 */
	public String pars = null;
	/**
         *  Contains the data to be signed. 
         *
	 */
	public String data = null;
	/**
         *  The signature data formed by the event. 
         *
	 */
	public String signedData = null;
}
