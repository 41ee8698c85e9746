/*
 * Adds no fields or behaviour to TElSAMLElement beyond an empty static initializer.
 */
package obnorix.SAMLCommon;

public class TElSAMLStatementAbstractType extends TElSAMLElement
{
    public TElSAMLStatementAbstractType() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
