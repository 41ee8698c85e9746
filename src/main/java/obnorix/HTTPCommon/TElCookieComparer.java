package obnorix.HTTPCommon;

import java.util.Comparator;

import org.freepascal.rtl.TObject;

/**
 *<p> This class is used internally in HTTP Client and HTTP Server components to compare and sort cookies.</p>
 */
class TElCookieComparer  extends TObject implements Comparator  {

    /**
     * Orders cookies through TElCookie.compareTo: deeper paths first, then name and domain.
     */
    @Override
    public final int compare(Object first, Object second) {
                return ((TElCookie)first).compareTo((TObject)second);
    }

    public TElCookieComparer() {
                super();
    }

}
