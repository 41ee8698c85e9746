/*
 * Lazily creates one shared TElDCASN1Encoding, registers it through SBUtils and returns it. The
 * volatile field and a second null check under the global lock keep concurrent first calls from
 * building two instances.
 */
package obnorix.DC;

import obnorix.Base.SBUtils;
import obnorix.Base.TElDCEncoding;

/**
* Package-level constants and shared helpers for the class TElDCASN1Encoding.
*/
public final class SBDCASN1Enc
{
	static volatile TElDCEncoding G_DCASN1Encoding;

	static final String SInvalidNode = "Invalid node";
	
	public static final TElDCEncoding dcasn1Encoding()
	{
		if (G_DCASN1Encoding == null)
		{
			SBUtils.acquireGlobalLock();
			try 
			{
				if (G_DCASN1Encoding == null)
					SBUtils.registerGlobalObject(G_DCASN1Encoding = new TElDCASN1Encoding());					
			} 
			finally 
			{
				SBUtils.releaseGlobalLock();
			}				
		}
		return G_DCASN1Encoding;
	}
}
