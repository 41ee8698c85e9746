/*
 * CRL extension that carries the delta CRL base number as the content bytes of a DER INTEGER.
 * setValue parses the encoded value into FBinaryNumber and getValue encodes it again. getNumber
 * and setNumber convert between those bytes and a 32-bit int, big-endian with leading zero bytes
 * removed. The OID is fixed, and setOID ignores its argument.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElDeltaCRLIndicatorCRLExtension extends TElCustomExtension {

    byte[] FBinaryNumber;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    protected void clear() {
        FBinaryNumber = SBUtils.emptyArray();
    }
    
    @Override
    public byte[] getOID() {
        return TByteArrayConst.assign(SBCRL.SB_OID_EXT_DELTACRLINDICATOR);
    }
    
    @Override
    public void setOID(byte[] oid) {
    }
    
    @Override
    public void setValue(byte[] value) {
        byte[] asnValue = new byte[0];
        int len;
        super.setValue(value);
        // the next code fails if encoding is incorrect or insufficient
        if (((value != null) ? value.length : 0) < 2) {
            throw new EElCRLError("Invalid extension value");
        }
        // A first byte other than 0x02 leaves FBinaryNumber unchanged.
        if ((value[0] & 0xFF)  == 0x02) {
            len = value[1] & 0xFF;
            if (len > value.length - 2) {
                throw new EElCRLError("Invalid extension value");
            }
            asnValue = (byte[])system.fpc_setlength_dynarr_generic(asnValue, new byte[len], false, true);
            SBBufferUtils.sbMove(value, 2, asnValue, 0, len);
            FBinaryNumber = asnValue;
        }
    }
    
    @Override
    public byte[] getValue() {
        byte[] result = new byte[0];
        if (((FBinaryNumber != null) ? FBinaryNumber.length : 0) != 0) {
            result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[((FBinaryNumber != null) ? FBinaryNumber.length : 0) + 2], false, true);
            result[0] = (byte)2;
            result[1] = (byte)(((FBinaryNumber != null) ? FBinaryNumber.length : 0) & 0xFF);
            SBBufferUtils.sbMove(FBinaryNumber, 0, result, 2, (FBinaryNumber != null) ? FBinaryNumber.length : 0);
        }
        else {
            // An empty number is encoded as the INTEGER zero, 02 01 00.
            result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[3], false, true);
            result[0] = (byte)2;
            result[1] = 1;
            result[2] = 0;
        }
        return result;
    }
    
    public final int getNumber() {
        int result = 0;
        if (((FBinaryNumber != null) ? FBinaryNumber.length : 0) != 0) {
            // Five or more bytes are rejected, even when the leading bytes are zero.
            if (((FBinaryNumber != null) ? FBinaryNumber.length : 0) >= 5) {
                throw new EElCRLError("Number is too long to fit into 32 bit integer");
            }

            for (int i = ((FBinaryNumber != null) ? FBinaryNumber.length : 0); i >= 1; --i) {
                // Bytes are combined big-endian. For 01 02, i = 2 places 0x02 at shift 0 and i = 1
                // places 0x01 at shift 8, giving 258.
                result = result | (FBinaryNumber[i - 1] & 0xFF) << (8 * (((FBinaryNumber != null) ? FBinaryNumber.length : 0) - i));
            }
        }
        return result;
    }
    
    public final void setNumber(int value) {
        if (value != 0) {
            int data;
            byte[] num;
            data = 0;
            num = SBBufferUtils.getByteArrayFromDWordBE(value);
            // Leading zero bytes of the big-endian form are skipped. For example, 258 becomes 00
            // 00 01 02, data stops at 2 and 01 02 is kept, while a negative value keeps all four
            // bytes.
            while (((num[data] & 0xFF)  == 0) && (data < 4)) {
                data++;
            }
            
            FBinaryNumber = (byte[])system.fpc_setlength_dynarr_generic(FBinaryNumber, new byte[4 - data], false, true);
            SBBufferUtils.sbMove(num, data, FBinaryNumber, 0, (FBinaryNumber != null) ? FBinaryNumber.length : 0);
            byte[][] o;
            o = new byte[1][];
            o[0]  = num;
            SBUtils.releaseArray(o);
            num = o[0];
        }
        else {
            // Zero is stored as an empty array, which getValue still encodes as INTEGER zero and
            // getNumber returns as 0.
            FBinaryNumber = new byte[0];
        }
        
    }
    
    public final void setBinaryNumber(byte[] value) {
        FBinaryNumber = SBBufferUtils.cloneArray(value);
    }

    public static void fpc_init_typed_consts_helper() {
        
    }

    public byte[] getBinaryNumber() {
        return FBinaryNumber;
    }
    
}
