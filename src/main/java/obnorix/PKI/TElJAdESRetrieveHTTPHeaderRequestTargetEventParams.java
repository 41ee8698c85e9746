/*
 * Holds the request method and request URI strings for a header request-target callback.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

public class TElJAdESRetrieveHTTPHeaderRequestTargetEventParams extends TObject
{
	public String RequestMethod;
	public String RequestURI;
	
	public TElJAdESRetrieveHTTPHeaderRequestTargetEventParams()
	{
		super();
	}
}
