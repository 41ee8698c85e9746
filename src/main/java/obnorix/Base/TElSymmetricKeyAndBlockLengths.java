/*
 * Holds a key length and a block length; getDefaultKeyAndBlockLengths fills in both.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElSymmetricKeyAndBlockLengths extends TObject {
    static {
        fpc_init_typed_consts_helper();
    }

    public int BlockLen;
    public int KeyLen;

    public static void fpc_init_typed_consts_helper() {

    }
}
