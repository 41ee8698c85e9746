/*
 * Carries an OCSP response for a retrieval callback along with a ReleaseObj flag.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

import obnorix.Base.TElOCSPResponse;

public class TElJAdESRetrieveOCSPResponseEventParams extends TObject
{
	public TElOCSPResponse OCSPResponse;
	public boolean ReleaseObj;
	
	public TElJAdESRetrieveOCSPResponseEventParams()
	{
		super();
	}
}
