/*
 * Bundles a byte array with a length, a vacancy flag and its owning TElByteArrayManager; it has no
 * behaviour beyond storing these fields.
 */
package obnorix.Base;

class TElByteArrayInfo extends TSBBaseObject {
    protected boolean FVacant;
    protected byte[] FArray;
    protected int FLength;
    protected TElByteArrayManager FOwner;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElByteArrayInfo() {
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
