/*
 * Holds one LDAP attribute value as bytes. The value is set from cloneArray's result in the
 * constructor or setValue, read back raw by getValue or decoded from UTF-8 by toString, and
 * released by Destroy.
 */
package obnorix.LDAP;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElLDAPAttributeValue extends TObject {

    static {
        fpc_init_typed_consts_helper();
    }

    public TElLDAPAttributeValue(byte[] value) {
        super();
        FValue = SBBufferUtils.cloneArray(value);
    }

    byte[] FValue;

    @Override
    public void Destroy() {
        // releaseArray works through a one-element holder, so whatever reference it leaves there
        // is written back to FValue before the parent teardown.
        byte[][] valueRef = new byte[1][];
        system.fpc_initialize_array_dynarr(valueRef, 0);
        valueRef[0] = FValue;
        SBUtils.releaseArray(valueRef);
        FValue = valueRef[0];
        super.Destroy();
    }

    public final void setValue(byte[] value) {
        FValue = SBBufferUtils.cloneArray(value);
    }

    public byte[] getValue() {
        // Returns the stored array itself, so any change the caller makes to it reaches this
        // object.
        return FValue;
    }

    @Override
    public String toString() {
        return SBStrUtils.utf8ToStr(FValue);
    }

    /**
     * Leaves FValue unset until setValue is called.
     */
    public TElLDAPAttributeValue() {
        super();
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
