/*
 * Signature subpacket type 2 holding a creation time, stored as a 4-byte big-endian timestamp
 * converted by SBPGPUtils. loadFromBuffer accepts exactly four bytes. saveToBuffer writes them
 * back, or only reports the size of 4 when the buffer is absent or too short, so callers can query
 * the size first. assign and assignTo copy the time between instances and reject other subpacket
 * classes. create resolves its factory method by name through CreateProcVar.
 */
package obnorix.PGP;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElPGPCreationTimeSignatureSubpacket extends TElPGPSignatureSubpacket {
    Date FCreationTime;

    @Override
    public void assign(TObject Source) {
        super.assign(Source);

        if (!(Source instanceof TElPGPCreationTimeSignatureSubpacket)) {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }

        // The Date reference is shared, so changing that object in place affects both subpackets.
        FCreationTime = ((TElPGPCreationTimeSignatureSubpacket) Source).FCreationTime;
    }

    @Override
    public void assignTo(TObject Target) {
        if (!(Target instanceof TElPGPCreationTimeSignatureSubpacket)) {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }

        ((TElPGPCreationTimeSignatureSubpacket) Target).assign(this);
    }

    @Override
    protected void loadFromBuffer(byte[] Buffer, int Size) {
        int nTimestamp;

        // Any length other than 4 is rejected.
        if (Size != 4) {
            throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
        }

        // Bytes are combined most significant first, and masking with 0xff stops sign extension;
        // bytes 00 01 02 03 give 66051.
        nTimestamp = ((Buffer[1] & 0xff) << 16) | (((Buffer[0] & 0xff) << 24) | ((Buffer[2] & 0xff) << 8));
        FCreationTime = SBPGPUtils.timestampToDateTime(nTimestamp | (Buffer[3] & 0xff));
    }

    @Override
    protected void saveToBuffer(byte[][] Buffer, int[] Size) {
        int nTimestamp;

        // An empty buffer or one shorter than 4 only reports the needed size and writes nothing.
        if (((Buffer[0] != null ? Buffer[0].length : 0) == 0) || (Size[0] < 4)) {
            Size[0] = 4;
            return;
        }

        nTimestamp = SBPGPUtils.dateTimeToTimestamp(FCreationTime);
        // The inverse of loadFromBuffer: 66051 is written as 00 01 02 03.
        Buffer[0][0] = (byte) ((nTimestamp >>> 24) & 0xFF);
        Buffer[0][1] = (byte) ((nTimestamp >>> 16) & 0xFF);
        Buffer[0][2] = (byte) ((nTimestamp >>> 8) & 0xFF);
        Buffer[0][3] = (byte) (nTimestamp & 0xFF);
        Size[0] = 4;
    }

    /**
     * Calls the class method create__fpcvirtualclassmethod__ by name on the given class and casts
     * its result.
     */
    public static TElPGPCreationTimeSignatureSubpacket create(Class<? extends TElPGPSignatureSubpacket> _theClass) {
        return (new CreateProcVar(_theClass,
                "create__fpcvirtualclassmethod__", new Class[]{Class.class}).invoke());
    }

    /**
     * This class's version ignores its argument and returns a new instance.
     */
    public static TElPGPCreationTimeSignatureSubpacket create__fpcvirtualclassmethod__(Class<? extends TElPGPSignatureSubpacket> _theClass) {
        return new TElPGPCreationTimeSignatureSubpacket();
    }

    public Date getCreationTime() {
        return FCreationTime;
    }

    @Override
    byte getPacketType() {
        return (byte) 2;
    }

    public void setCreationTime(Date newValue) {
        FCreationTime = newValue;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    private final static class CreateProcVar extends FpcBaseProcVarType {
        public CreateProcVar() {
            super();
        }

        public CreateProcVar(Object AObj, String AName, Class[] AParams) {
            super(AObj, AName, AParams);
        }

        public CreateProcVar(TMethod m) {
            super(m);
        }

        /**
         * Calls the bound method and casts the result to this subpacket type.
         */
        public final TElPGPCreationTimeSignatureSubpacket invoke() {
            return (TElPGPCreationTimeSignatureSubpacket) (invokeObjectFunc(new Object[0]));
        }
    }
}
