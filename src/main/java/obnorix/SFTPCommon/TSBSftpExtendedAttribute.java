/*
 * Holds an extended attribute as two byte arrays, a type and its data, together with a remote
 * charset name and a pair of charset converters tied to it. write encodes the attribute by first
 * calling saveToBuffer, which in this class empties both arrays, and then passing each array
 * through SBSSHUtils.writeString and joining the results. assign copies another instance's state
 * into this one, and assignTo runs the same copy in the other direction. Destroy frees the
 * converters and releases the data array and the charset string before calling the inherited
 * Destroy.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TPlConverter;
import obnorix.SSHCommon.SBSSHUtils;

public class TSBSftpExtendedAttribute extends TObject {
    /**
     * Raw attribute payload; getExtData returns this same reference and setExtData stores the
     * caller's array as it is.
     */
    byte[] FExtData;
    byte[] FExtType;
    boolean FUseUTF8 = false;
    /**
     * Set to the empty string whenever the converters are dropped; setRemoteCharset keeps this
     * name and both converter fields in step.
     */
    String FRemoteCharset = "";
    /**
     * Created and freed together with FRemoteEncodingFromLocal, so both are null or both are set;
     * this one has "unicode" as its destination and the other has it as its source.
     */
    TPlConverter FRemoteEncodingToLocal = null;
    TPlConverter FRemoteEncodingFromLocal = null;

    @Override
    public void Destroy() {
        // Only this converter is tested because setRemoteCharset creates and frees the two as a
        // pair.
        if (FRemoteEncodingToLocal != null) {
            // The free and release helpers take a one-element array holding the reference so they
            // can replace it, and the field is read back from that slot afterwards.
            Object[] tmpval = {FRemoteEncodingToLocal};
            SBUtils.freeAndNil(tmpval);
            FRemoteEncodingToLocal = (TPlConverter) tmpval[0];

            Object[] tmpval2 = {FRemoteEncodingFromLocal};
            SBUtils.freeAndNil(tmpval2);
            FRemoteEncodingFromLocal = (TPlConverter) tmpval2[0];
        }

        byte[][] tmpval3 = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpval3, 0);
        tmpval3[0] = FExtData;
        SBUtils.releaseArray(tmpval3);
        FExtData = tmpval3[0];

        String[] tmpval4 = new String[1];
        system.fpc_initialize_array_unicodestring(tmpval4, 0);
        tmpval4[0] = FRemoteCharset;
        SBUtils.releaseString(tmpval4);
        FRemoteCharset = tmpval4[0];
        super.Destroy();
    }

    public final void setRemoteCharset(String s) {
        // A null name and an empty name both give length 0 and take the else branch.
        boolean cond = (s == null ? 0 : s.length()) != 0;

        if (cond) {
            // The converters are built once and then reused, so later calls only change their
            // remote side. For example, setRemoteCharset("utf-8") gives ToLocal a source of utf-8
            // and a destination of unicode, and FromLocal a source of unicode and a destination of
            // utf-8.
            if (FRemoteEncodingToLocal == null) {
                FRemoteEncodingToLocal = new TPlConverter();
                FRemoteEncodingFromLocal = new TPlConverter();
                FRemoteEncodingToLocal.setDstCharsetName("unicode");
                FRemoteEncodingFromLocal.setSrcCharsetName("unicode");
            }

            FRemoteCharset = s;
            FRemoteEncodingToLocal.setSrcCharsetName(s);
            FRemoteEncodingFromLocal.setDstCharsetName(s);
        }
        else  {
            // an empty charset name drops the converters
            if (FRemoteEncodingToLocal != null) {
                Object[] tmpval = {FRemoteEncodingToLocal};
                SBUtils.freeAndNil(tmpval);
                FRemoteEncodingToLocal = (TPlConverter) tmpval[0];

                Object[] tmpval2 = {FRemoteEncodingFromLocal};
                SBUtils.freeAndNil(tmpval2);
                FRemoteEncodingFromLocal = (TPlConverter) tmpval2[0];
            }

            FRemoteCharset = "";
        }
    }

    public boolean loadFromBuffer() {
        boolean result = false;
        return result;
    }

    /**
     * write calls this first, so whatever is left in the two fields is what gets encoded; here
     * both become empty arrays, replacing anything set through setExtType or setExtData.
     */
    public void saveToBuffer() {
        FExtType = new byte[0];
        FExtData = new byte[0];
    }

    public void assign(TSBSftpExtendedAttribute value) {
        // instanceof is false for null, so a null argument raises EElSFTPError and not a
        // NullPointerException.
        if (!(value instanceof TSBSftpExtendedAttribute)) {
            throw new EElSFTPError("Invalid parameter");
        }
        FExtType = SBBufferUtils.cloneArray(value.FExtType);
        FExtData = SBBufferUtils.cloneArray(value.FExtData);
        FUseUTF8 = value.FUseUTF8;
        // Going through setRemoteCharset gives this object its own converters, set for the same
        // charset, instead of sharing the source's converters; an empty source charset frees them.
        setRemoteCharset(value.getRemoteCharset());
    }

    public void assignTo(TSBSftpExtendedAttribute value) {
        if (!(value instanceof TSBSftpExtendedAttribute)) {
            throw new EElSFTPError("Invalid parameter");
        }
        // The copy runs from this object into value, the reverse of assign.
        value.assign(this);
    }

    public final byte[] write() {
        byte[] result = null;
        try {
            saveToBuffer();
            // Each array is written as a separate string, and the two are joined with the type
            // first and the data second.
            byte[] extTypeData = SBSSHUtils.writeString(FExtType, false);
            byte[] extData = SBSSHUtils.writeString(FExtData, false);
            result = SBBufferUtils.sbConcatArrays(extTypeData, extData);
            byte[][] tmpval0 = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpval0, 0);
            tmpval0[0] = extTypeData;
            SBUtils.releaseArray(tmpval0);
            extTypeData = tmpval0[0];

            byte[][] tmpval1 = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpval1, 0);
            tmpval1[0] = extData;
            SBUtils.releaseArray(tmpval1);
            extData = tmpval1[0];
        }
        catch (Exception exception) {
            // If the default handler returns true, the exception propagates; otherwise write
            // swallows it and returns an empty array.
            if (SBBaseClasses.defaultExceptionHandler(exception, "")) {
                throw exception;
            }
            result = new byte[0];
        }
        return result;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public byte[] getExtData() {
        byte[] result = null;
        // Hands out the stored array itself, so changes made through the returned reference change
        // this attribute.
        result = FExtData;
        return result;
    }

    public byte[] getExtType() {
        byte[] result = null;
        result = FExtType;
        return result;
    }

    public String getRemoteCharset() {
        String result = "";
        result = FRemoteCharset;
        return result;
    }

    public boolean getUseUTF8() {
        boolean result = false;
        result = FUseUTF8;
        return result;
    }

    public void setExtData(byte[] value) {
        FExtData = value;
    }

    public void setExtType(byte[] value) {
        FExtType = value;
    }

    public void setUseUTF8(boolean value) {
        FUseUTF8 = value;
    }
}
