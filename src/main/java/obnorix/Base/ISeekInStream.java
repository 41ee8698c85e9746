/*
 * Holds two callbacks, Read and Seek, for a seekable input source; loading the class runs only an
 * empty static helper.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class ISeekInStream extends TObject
{
    public TRead Read;

    public TSeek Seek;

    public ISeekInStream()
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
