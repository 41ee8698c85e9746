/*
 * Reads and writes a record made of a 4-byte length followed by that many bytes of extension data,
 * which is held in FExtensions. Loading happens in steps. load asks for the 4-byte prefix, and
 * dataAvailable reads the length once those bytes are spooled and raises FBytesNeeded to cover the
 * payload. bodyLoaded then parses the payload into FExtensions. save serializes the extensions,
 * puts the length in front of them and writes the whole buffer in a single doWrite call.
 */
package obnorix.ZIP;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElZipArchiveExtraData extends TElZipEntity {

    // region Data

    protected TElZipEntityExtensions FExtensions = new TElZipEntityExtensions();

    // endregion

    // region Properties access methods

    public TElZipEntityExtensions getExtensions() {
        return FExtensions;
    }

    // endregion

    // region Overrides

    @Override
    public int getBodySize() {
        // The 4 accounts for the length prefix that save writes in front of the extension bytes.
        return FExtensions.getBodySize() + 4;
    }

    @Override
    public void Destroy() {
        Object[] fobjs = {FExtensions};
        // freeAndNil works on an array slot, so the cleared value is copied back into the field on
        // the next line.
        SBUtils.freeAndNil(fobjs);
        FExtensions = (TElZipEntityExtensions) fobjs[0];
        super.Destroy();
    }

    // endregion

    // region TElZipEntity

    @Override
    public void assign(TElZipEntity source) {
        super.assign(source);
        if (!(source instanceof TElZipArchiveExtraData))
            throw new EElZipError("Invalid type cast");
        FExtensions.assign(((TElZipArchiveExtraData)source).FExtensions);
    }

    @Override
    public void assignTo(TElZipEntity destination) {
        if (!(destination instanceof TElZipArchiveExtraData))
            throw new EElZipError("Invalid type cast");
        ((TElZipArchiveExtraData)destination).assign(this);
    }

    @Override
    protected void bodyLoaded() {
        int ln = 0;
        byte[] temp = new byte[0];
        ln = SBZipUtils.bufferToUINT32 (FInputSpool, 0);
        // The declared length must fit in the bytes spooled after the prefix; for example, with 10
        // bytes spooled, ln can be at most 6.
        if ((ln < 0) || (ln > FDataInSpool - 4))
            throw new EElZipError("Invalid extra data length");
        temp = (byte[]) system.fpc_setlength_dynarr_generic (temp, new byte[ln], false, true);

        // The payload starts at offset 4, right after the length prefix.
        SBBufferUtils.sbMove (FInputSpool, 4,  temp, 0, ln);
        // The size mode is set before loadFromBuffer so the payload is parsed in that mode.
        FExtensions.setSize32Bit (true);
        FExtensions.loadFromBuffer (temp, 0, ln);

        byte[][] __0temp = new byte[1][];
        system.fpc_initialize_array_dynarr (__0temp, 0); __0temp[0] = temp;
        SBUtils.releaseArray(__0temp); temp = __0temp[0];

        super.bodyLoaded();
    }

    @Override
    public void load(TObject sender) {
        super.load(sender);
        // Only the length prefix is requested at first; dataAvailable adds the payload length once
        // the prefix has arrived.
        FBytesNeeded = 4;
    }

    @Override
    public void save(TObject sender) {
        byte[] sl = new byte[]{};

        sl = FExtensions.save();
        // A null result from save counts as zero bytes, which leaves a buffer holding only the
        // 4-byte prefix.
        FInputSpool = (byte[]) system.fpc_setlength_dynarr_generic (FInputSpool, new byte[4 + (sl != null ? sl.length : 0)], false, true);
        byte[][] rtemp_0 = new byte[1][];
        system.fpc_initialize_array_dynarr (rtemp_0, 0);
        rtemp_0[0] = FInputSpool;
        SBZipUtils.uint32ToBuffer(rtemp_0, 0, (sl != null ? sl.length : 0));
        FInputSpool = rtemp_0[0];
        SBBufferUtils.sbMove (sl, 0, FInputSpool, 4, (sl != null ? sl.length : 0));
        // The spool is emptied once written so the output buffer does not stay in the field.
        doWrite (FInputSpool, 0, (FInputSpool != null ? FInputSpool.length : 0)); FInputSpool = new byte[]{};

        byte[][] __0sl = new byte[1][];
        system.fpc_initialize_array_dynarr (__0sl, 0); __0sl[0] = sl;
        SBUtils.releaseArray(__0sl); sl = __0sl[0];
    }
    public void dataAvailable() {
        int ln = 0;

        super.dataAvailable();
        // Acts only when the spool holds exactly the requested count. With a stored length of 20,
        // FBytesNeeded grows from 4 to 24 and bodyLoaded waits for 24 bytes. With a stored length
        // of zero, FBytesNeeded stays 4 and bodyLoaded runs at once.
        if (FBytesNeeded == FDataInSpool) {
            // unsigned comparison: the stored length is non-zero
            if ((FBytesNeeded == 4) && (((SBZipUtils.bufferToUINT32 (FInputSpool,0)) ^ 0x80000000) > (Integer.MIN_VALUE))) {
                ln = SBZipUtils.bufferToUINT32 (FInputSpool,0);
                // Rejects lengths that would overflow int when added to FBytesNeeded.
                if ((ln < 0) || (ln > Integer.MAX_VALUE - FBytesNeeded))
                    throw new EElZipError("Invalid extra data length");
                FBytesNeeded = FBytesNeeded + ln;
            }
            if (FDataInSpool == FBytesNeeded)
                bodyLoaded();
        }
    }

    // endregion
    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
