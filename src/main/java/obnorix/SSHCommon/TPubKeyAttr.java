/*
 * Holds one attribute as a name, a value and a mandatory flag, with no behaviour beyond these
 * fields.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.TObject;

class TPubKeyAttr extends TObject
{
    protected boolean FMandatory;
    protected String FName;
    protected String FValue;

    public TPubKeyAttr()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    protected static void fpc_init_typed_consts_helper()
    {
    }
}
