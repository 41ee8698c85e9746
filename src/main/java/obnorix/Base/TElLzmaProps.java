/*
 * Holds the four numeric stream properties lc, lp, pb and dicSize; every value starts at 0.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElLzmaProps extends TObject {

    public int lc;
    public int lp;
    public int pb;
    public int dicSize;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
