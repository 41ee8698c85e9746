package obnorix;

import java.util.EventObject;

/**
 * Handler sets signedData; it is copied back after the call.
 */
public class DcauthExternalSignEvent extends EventObject {

/* PROPERTIES */


public String operationId = null;

// Hash algorithm of the data to be signed

public String hashAlgorithm = null;

public String pars = null;

public String methodPars = null;

// Data to be signed

public String data = null;

// Signature value returned by the handler

public String signedData = null;

/* CONSTRUCTOR */

DcauthExternalSignEvent(Object source) {
 super(source);
}

}
