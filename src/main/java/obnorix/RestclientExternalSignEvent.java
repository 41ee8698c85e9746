package obnorix;

import java.util.EventObject;

/**
 * The fields data, hashAlgorithm and pars describe the signing request, and signedData is where
 * the handler places the result.
 */
public class RestclientExternalSignEvent extends EventObject {
  /**
   *  The identifier of the signature operation.
   */
  public String operationId = null;
  
  /**
   *  The name of the hash algorithm.
   */
  public String hashAlgorithm = null;
  
  /**
   *  Signature method and additional parameters, if necessary.
   */
  public String pars = null;
  
  /**
   *  The data that will be signed.
   */
  public String data = null;
  
  /**
   *  The signed data.
   */
  public String signedData = null;
	
	RestclientExternalSignEvent(Object source) {
		super(source);
	}
}
