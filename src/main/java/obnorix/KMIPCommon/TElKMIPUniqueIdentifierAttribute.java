/*
 * A string attribute that the value constructor names Unique Identifier and marks read-only,
 * counting as set only when its value is also non-empty.
 */
package obnorix.KMIPCommon;

public class TElKMIPUniqueIdentifierAttribute extends TElKMIPStringAttribute {
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * A null value is treated as length 0 and fails.
     */
    public boolean isSet() {
        return super.isSet() && ((FValue == null ? 0 : FValue.length()) != 0);
    }

    public TElKMIPUniqueIdentifierAttribute(String Value) {
        super();
        FValue = Value;
        FName = "Unique Identifier";
        FReadOnly = true;
    }

    public TElKMIPUniqueIdentifierAttribute() {

    }

    static {
        fpc_init_typed_consts_helper();
    }
}
