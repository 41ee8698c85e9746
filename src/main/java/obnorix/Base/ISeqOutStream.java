/*
 * Holds one Write callback for a sequential output sink; loading the class runs only an empty
 * helper.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class ISeqOutStream extends TObject
{
    public TWrite Write;

    public ISeqOutStream()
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
