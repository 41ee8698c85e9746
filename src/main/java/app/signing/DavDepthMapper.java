/*
 * Maps a WebDAV depth of zero, one or infinity to 0, 1 or 2; null or any other value gives 0.
 */
package app.signing;

import obnorix.DAVCommon.TSBWebDAVDepth;

public class DavDepthMapper {
	public static int toDepthValue(TSBWebDAVDepth depth) {
		int result = 0;
		if (depth != null) {
			if (depth == TSBWebDAVDepth.wddZero) {
				result = 0;
			}
			else if (depth == TSBWebDAVDepth.wddOne) {
				result = 1;
			}
			else if (depth == TSBWebDAVDepth.wddInfinity) {
				result = 2;
			}
		}
		return result;
	}
}
