/*
 * Holds one Read callback for a sequential input source; loading the class runs only an empty
 * helper.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class ISeqInStream extends TObject
{
    public TRead Read;

    public ISeqInStream()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
