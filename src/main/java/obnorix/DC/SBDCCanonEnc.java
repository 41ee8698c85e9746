/*
 * Lazily creates one shared TElDCCanonEncoding, registers it through SBUtils and returns it. The
 * volatile field and a repeated null check inside the global lock stop two threads from each
 * creating an instance.
 */
package obnorix.DC;

import obnorix.Base.SBUtils;
import obnorix.Base.TElDCEncoding;

/**
* Package-level constants and shared helpers for the class TElDCCanonEncoding.
*/
public final class SBDCCanonEnc
{
	static volatile TElDCEncoding G_DCCanonEncoding;

	static final String SInvalidFormat = "Invalid format";

	public static final TElDCEncoding dcCanonEncoding()
	{
		if (G_DCCanonEncoding == null)
		{
			SBUtils.acquireGlobalLock();
			try 
			{
				if (G_DCCanonEncoding == null)
					SBUtils.registerGlobalObject(G_DCCanonEncoding = new TElDCCanonEncoding());					
			} 
			finally 
			{
				SBUtils.releaseGlobalLock();
			}				
		}
		return G_DCCanonEncoding;
	}
}
