/*
 * Holds a name and value pair of strings with no behaviour of its own.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

class ParamRecord extends TObject
{
    public String Name;

    public String Value;

    public ParamRecord()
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
