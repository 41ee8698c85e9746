/*
 * Orders URL strings for a copy. Any URL for which SBWebDAVCommon.collectionURL is true sorts
 * before one for which it is false. Within the same kind, the URL with fewer slashes, as counted
 * by SBWebDAVServer.slashCount, comes first.
 */
package obnorix.DAVServer;

import java.util.Comparator;

import org.freepascal.rtl.TObject;

import obnorix.DAVCommon.SBWebDAVCommon;

class TURLCopyCompare extends TObject implements Comparator
{
	static {
        fpc_init_typed_consts_helper();
	}

	@Override
	public final int compare(Object url1, Object url2)
	{
                // The Comparator is raw, so an element that is not a String fails here with
                // ClassCastException.
                String o1 = (String)url1;
                String o2 = (String)url2;
                int res = 0;
                int p1 = 0;
                int p2 = 0;
                if (SBWebDAVCommon.collectionURL(o1) && !SBWebDAVCommon.collectionURL(o2)) res = -1;
                else if (SBWebDAVCommon.collectionURL(o2) && !SBWebDAVCommon.collectionURL(o1)) res = 1;
                else {
                    p1 = SBWebDAVServer.slashCount(o1);
                    p2 = SBWebDAVServer.slashCount(o2);
                    // Example: slash counts of 3 for url1 and 2 for url2 give 1, so url1 sorts
                    // after url2. Equal counts give 0.
                    if (p2 < p1) res = 1;
                    else if (p2 > p1) res = -1;
                    else res = 0;
                };
                return res;
	}

    public TURLCopyCompare()
    {
    }

	public static void fpc_init_typed_consts_helper()
	{
	}
}
