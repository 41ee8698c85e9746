/*
 * Crypto base class with no members of its own; its only code is an empty hook run at class load.
 */
package obnorix.Base;

public class TElCustomCrypto extends TSBBaseObject
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    public TElCustomCrypto() {}
}
