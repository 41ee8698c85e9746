package obnorix.DC;

import obnorix.Base.SBUtils;
import obnorix.Base.TElDCEncoding;

/**
* Package-level constants and shared helpers for the class TElDCJSONEncoding.
*/
public final class SBDCJSONEnc
{
	/**
	 * Shared singleton, created lazily by dcjsonEncoding.
	 */
	static volatile TElDCEncoding G_DCJSONEncoding;
	
	public static final TElDCEncoding dcjsonEncoding()
	{
		// Created and registered on the first call; later calls return the same object.
		if (G_DCJSONEncoding == null)
			SBUtils.registerGlobalObject(G_DCJSONEncoding = new TElDCJSONEncoding());		
		return G_DCJSONEncoding;
	}
}
