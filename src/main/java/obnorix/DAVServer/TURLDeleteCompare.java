/*
 * Orders URL strings for a delete, the mirror of the copy comparator. A URL for which
 * collectionURL is false sorts before one for which it is true. Within the same kind, the URL with
 * more slashes, as counted by slashCount, comes first.
 */
package obnorix.DAVServer;

import java.util.Comparator;

import org.freepascal.rtl.TObject;

import obnorix.DAVCommon.SBWebDAVCommon;

class TURLDeleteCompare extends TObject implements Comparator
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
                if (SBWebDAVCommon.collectionURL(o1) && !SBWebDAVCommon.collectionURL(o2)) res = 1;
                else if (SBWebDAVCommon.collectionURL(o2) && !SBWebDAVCommon.collectionURL(o1)) res = -1;
                else {
                    p1 = SBWebDAVServer.slashCount(o1);
                    p2 = SBWebDAVServer.slashCount(o2);
                    // Example: slash counts of 3 for url1 and 2 for url2 give -1, so the deeper
                    // url1 sorts first. Equal counts give 0.
                    if (p2 < p1) res = -1;
                    else if (p2 > p1) res = 1;
                    else res = 0;
                };
                return res;
	}

    public TURLDeleteCompare()
    {
    }

	public static void fpc_init_typed_consts_helper()
	{
	}
}
