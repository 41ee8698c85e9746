/*
 * A base license-information type with no state or behaviour beyond TSBBaseObject.
 */
package obnorix.Base;

public class TElSwSBaseLicenseInformation extends TSBBaseObject
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElSwSBaseLicenseInformation()
    {
    }
}
