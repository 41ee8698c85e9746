/*
 * Calls SBDateUtils.getTickCount and discards any result it returns.
 */
package app.signing;

import obnorix.Base.SBDateUtils;

public class TickUtils {

    public static void touchTickCount() {
        SBDateUtils.getTickCount();
    }

}
