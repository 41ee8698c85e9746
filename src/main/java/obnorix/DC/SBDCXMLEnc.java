/*
 * Lazily creates one shared TElDCXMLEncoding, registers it through SBUtils and returns it. The
 * volatile field and a second null check under the global lock prevent duplicate instances on
 * concurrent first calls.
 */
package obnorix.DC;

import obnorix.Base.SBUtils;
import obnorix.Base.TElDCEncoding;

/**
* Package-level constants and shared helpers for the class TElDCXMLEncoding.
*/
public final class SBDCXMLEnc
{
	static volatile TElDCEncoding G_DCXMLEncoding;

	public static final TElDCEncoding dcxmlEncoding()
	{
		if (G_DCXMLEncoding == null)
		{
			SBUtils.acquireGlobalLock();
			try 
			{
				if (G_DCXMLEncoding == null)
					SBUtils.registerGlobalObject(G_DCXMLEncoding = new TElDCXMLEncoding());					
			} 
			finally 
			{
				SBUtils.releaseGlobalLock();
			}				
		}
		return G_DCXMLEncoding;
	}
}
