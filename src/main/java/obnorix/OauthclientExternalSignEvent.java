/*
 * Holds one external signing request. The handler sets signedData, which Oauthclient returns to
 * the core after the handler finishes, even if it threw.
 */
package obnorix;

import java.util.EventObject;

public class OauthclientExternalSignEvent extends EventObject {

	public String operationId;
	public String hashAlgorithm;
	public String pars;
	public String data;
	public String signedData;

	OauthclientExternalSignEvent(Object source) {
		 super(source);
		 operationId = null;
		 hashAlgorithm = null;
		 pars = null;
		 data = null;
		 signedData = null;
	}

}
