/*
 * Holds a list of server name entries and converts between that list and a length-prefixed byte
 * layout. On the client side, setExtensionData reads a 2-byte total length and then records made
 * of a type byte, a 2-byte name length and a UTF-8 name, appending one entry per record.
 * getExtensionData writes back only entries whose type ordinal is 0, in the same layout, and fills
 * in the total length last. On the server side, parsing stops after the base class call and
 * serialization returns an empty array. The list owns its entries: clear and remove free them, and
 * Destroy clears before freeing the list.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElServerNameSSLExtension extends TElCustomSSLExtension {
    /**
     * Holds TElSSLServerName objects created by add; an index is a position in this list, so
     * remove shifts later entries down by one.
     */
    ArrayList FNames = new ArrayList();

    static {
        fpc_init_typed_consts_helper();
    }

    public void Destroy() {
        // clear has to run first because it frees each entry through the list, which freeAndNil
        // then releases.
        clear();
        Object[] oa = new Object[]{FNames};
        SBUtils.freeAndNil(oa);
        FNames = (ArrayList) oa[0];
        super.Destroy();
    }

    public void assign(TElCustomSSLExtension src) {
        try {
            if (!(src instanceof TElServerNameSSLExtension)) {
                throw new EConvertError("Invalid object type");
            }

            super.assign(src);
            TElServerNameSSLExtension srcExt = (TElServerNameSSLExtension) (src);
            // Entries are appended after any already present, and the type and name fields are
            // copied into freshly added entries rather than sharing the source's entry objects.
            for (int i = 0, stop_ = srcExt.getCount() - 1; i <= stop_; i++) {
                int j = add();
                getName(j).FNameType = srcExt.getName(i).FNameType;
                getName(j).FName = srcExt.getName(i).FName;
            }
        } catch (Throwable e) {
            // Lets the checked EConvertError, or any other failure, propagate without a throws
            // clause on this override.
            throw rethrow(e);
        }
    }

    public final TElSSLServerName getName(int Index) {
        return (TElSSLServerName) (FNames.getItem(Index));
    }

    public final int getCount() {
        return FNames.getCount();
    }

    public void clear() {
        super.clear();
        for (int i = 0, stop_ = FNames.getCount() - 1; i <= stop_; i++) {
            ((TElSSLServerName) FNames.getItem(i)).Free();
        }
        FNames.clear();
    }

    public final int add() {
        // Returns the index of the new, empty entry, which callers use with getName to fill in its
        // fields.
        return FNames.add_2(new TElSSLServerName());
    }

    public final void remove(int Index) {
        ((TElSSLServerName) FNames.getItem(Index)).Free();
        FNames.removeAt(Index);
    }

    public void setExtensionData(byte[] Data) {
        int i;
        byte[] s = new byte[0];
        int i2 = 0;
        super.setExtensionData(Data);

        // A server keeps only what the base class stored and builds no name entries.
        if (getServer()) {
            return;
        }

                /* The length is not supplied according to the extension data format */
        if ((Data != null ? Data.length : 0) < 2) {
            return;
        }

        // Big-endian 16-bit total length of the record list; bytes 0x00 0x0E give 14.
        int sl = ((Data[i2] & 0xff) << 8) | (Data[i2 + 1] & 0xff);

                /* The advertised length does not match the data delivered */
        if ((Data != null ? Data.length : 0) - 2 < sl) {
            return;
        }

        i2 += 2;
        //   array[0..65535] of
        //    record
        //      NameType: byte;
        //      sl: word;
        //      s: array[0..sl - 1] of byte;
        //    end;

        while ((sl >= 3)) {

            // The entry is added before the name length is checked, so a truncated record still
            // leaves an entry whose name is never set.
            i = add();
            // Only type byte 0 maps to a host name; every other value becomes ntUnknown.
            if ((Data[i2] & 0xff) != 0) {
                getName(i).FNameType = TSBSSLServerNameType.ntUnknown;
            } else {
                getName(i).FNameType = TSBSSLServerNameType.ntHostName;
            }
            i2 += 1;

            int nl = ((Data[i2] & 0xff) << 8) | (Data[i2 + 1] & 0xff);
            i2 += 2;
            sl -= 3;

            // Trace: sl is 14 and the record holds an 11-byte name, so sl drops to 11 after the
            // header, the name fits, and sl ends at 0, which stops the loop.
            if (sl < nl) {
                break;
            }

            s = SBBufferUtils.cloneArray(Data, i2, nl);
            getName(i).FName = SBStrUtils.utf8ToStr(s);

            i2 += nl;
            sl -= nl;
        }
        byte[][] ba = new byte[][]{s};
        SBUtils.releaseArray(ba);
        s = ba[0];
    }

    public byte[] getExtensionData() {
        byte[] Result = new byte[0];
        int i;
        byte[] s = new byte[0];

        if (!getServer()) {
            // The first two bytes are a placeholder for the total length, patched after the loop.
            Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[2], false, true);

            for (int j = 0, stop_ = getCount() - 1; j <= stop_; j++) {
                // Entries with any other type are skipped, so they are not serialized.
                if (getName(j).FNameType.fpcOrdinal() == 0) {
                    s = SBStrUtils.strToUTF8(getName(j).FName);
                    i = (s != null ? s.length : 0);

                    int length = 0;
                    if (Result != null) {
                        length = Result.length;
                    }
                    // length is the old size, so each record is written after the ones before it,
                    // taking 3 header bytes plus the name bytes.
                    Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[length + i + 3], false, true);

                    Result[length] = (byte) 0;
                    length += 1;

                    Result[length] = (byte) ((i >>> 8) & 0xff);
                    Result[length + 1] = (byte) (i & 0xff);
                    length += 2;
                    SBBufferUtils.sbMove(s, 0, Result, length, i);
                }
            }

            // The prefix excludes its own two bytes; one 11-byte name gives a 16-byte result with
            // the prefix set to 14.
            i = (Result != null ? Result.length : 0) - 2;
            Result[0] = (byte) ((i >>> 8) & 0xff);
            Result[1] = (byte) (i & 0xff);
        } else {
            Result = SBUtils.emptyArray();
        }
        byte[][] ba = new byte[][]{s};
        SBUtils.releaseArray(ba);
        s = ba[0];

        return Result;
    }

    public boolean getSupportedByTLS10() {
        return true;
    }

    /**
     * In TLS 1.3 this extension is reported as belonging only to the ClientHello.
     */
    public TSBSSLExtensionDisposition getTLS13Disposition() {
        return TSBSSLExtensionDisposition.tedClientHello;
    }

    protected boolean getTLS13AllowedInHelloRetryRequest() {
        return false;
    }

    protected EnumSet getTLS13SupportedDispositions() {
        EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
        system.fpc_enumset_copy(system.fpc_enumset_from_string(TSBSSLExtensionDisposition.tedClientHello, "\ua000"), result);
        return result;
    }

    public boolean getSupportedByTLS13() {
        return true;
    }

    public int getExtensionType() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    public static void fpc_init_typed_consts_helper() {
    }

    public void setExtensionType(int value) {

    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
