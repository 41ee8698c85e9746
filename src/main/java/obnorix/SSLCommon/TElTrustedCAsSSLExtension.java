/*
 * Keeps a list of trusted CA identifiers and converts it to and from the byte payload of extension
 * type 3. setExtensionData reads a two-byte total length and then entries, each a one-byte
 * identifier type followed by a body that depends on the type: nothing for type 0, a 20-byte hash
 * for types 1 and 3, or a two-byte-length DER name for type 2. getExtensionData writes the same
 * layout back from the list. When getServer() is true, parsing is skipped and the encoding is
 * empty. The extension owns every TElSSLTrustedCA in FTrustedCAs: add creates each one, and
 * remove, clear and Destroy free them.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;

public class TElTrustedCAsSSLExtension extends TElCustomSSLExtension {
    /**
     * Holds TElSSLTrustedCA objects owned by this extension; the index that add returns is the
     * position used by getTrustedCA and remove.
     */
    ArrayList FTrustedCAs = new ArrayList();

    public void Destroy() {
        {
            // clear frees every entry first, so no entry outlives the list that is released next.
            clear();
            Object[] listHolder = new Object[]{FTrustedCAs};
            SBUtils.freeAndNil(listHolder);
            FTrustedCAs = (ArrayList) listHolder[0];
        }
        super.Destroy();
    }

    public void clear() {
        {
            // Each entry is freed before the list is emptied and the base state is reset.
            int lastIndex = getCount() - 1;
            if (lastIndex >= 0) {
                for (int i = 0; i <= lastIndex; i++) {
                    ((TElSSLTrustedCA) FTrustedCAs.getItem(i)).Free();
                }
            }
        }
        FTrustedCAs.clear();
        super.clear();
    }

    public void setExtensionData(byte[] value) {
        byte[] buf = new byte[0];
        super.setExtensionData(value);
        // Server instances keep the raw bytes through the base class but build no entries.
        // Payloads shorter than the two-byte length prefix are also ignored. Parsed entries are
        // appended after any entries already in the list.
        if (getServer() || (value == null) || (((value != null) ? value.length : 0) < 2)) {
            return;
        }
        // The length is big-endian, so 0x00 0x15 gives 21. If it claims more bytes than follow the
        // prefix, nothing is parsed.
        int len = (value[0] & 0xFF) << 8 | value[1] & 0xFF;
        if (((value != null) ? value.length : 0) - 2 < len) {
            return;
        }
        int offset = 2;
        // Each pass consumes one type byte plus that type's body; a single leftover byte is not
        // parsed. For example, len 21 holding one type 1 entry uses 1 + 20 bytes and ends at 0.
        while (len > 1) {
            // The entry is created before its type is known, so every failing branch below has to
            // remove it again.
            int n = add();
            int objtype = value[offset] & 0xFF;
            offset++;
            len--;
            switch (objtype) {
                case 0:
                    getTrustedCA(n).FIdentifierType = TSBCAIdentifierType.itPreAgreed;
                    break;
                case 1:
                    getTrustedCA(n).FIdentifierType = TSBCAIdentifierType.itKeyHash;
                    if (len >= 20) {
                        // The 20 hash bytes that follow the type byte are copied into the entry; a
                        // shorter remainder drops the entry and stops parsing, keeping the entries
                        // parsed before it.
                        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[20], false, true);
                        SBBufferUtils.sbMove(value, offset, buf, 0, 20);
                        getTrustedCA(n).setValue(buf);
                        offset += 20;
                        len -= 20;
                    } else {
                        remove(n);
                        return;
                    }
                    break;
                case 3:
                    getTrustedCA(n).FIdentifierType = TSBCAIdentifierType.itCertHash;
                    if (len >= 20) {
                        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[20], false, true);
                        SBBufferUtils.sbMove(value, offset, buf, 0, 20);
                        getTrustedCA(n).setValue(buf);
                        offset += 20;
                        len -= 20;
                    } else {
                        remove(n);
                        return;
                    }
                    break;
                case 2:
                    getTrustedCA(n).FIdentifierType = TSBCAIdentifierType.itRDN;
                    boolean rdnok = false;
                    if (len >= 2) {
                        // An RDN body is a two-byte big-endian size followed by that many DER
                        // bytes; 0x00 0x05 means five bytes follow.
                        int rdnsize = (value[offset] & 0xFF) << 8 | value[offset + 1] & 0xFF;
                        offset += 2;
                        len -= 2;
                        if (rdnsize <= len) {
                            TElASN1ConstrainedTag tag;
                            tag = TElASN1ConstrainedTag.createInstance();
                            try {
                                buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[rdnsize], false, true);
                                SBBufferUtils.sbMove(value, offset, buf, 0, rdnsize);
                                // The name is accepted only when the buffer parses and its first
                                // field is constructed; that field is loaded into the entry's RDN.
                                if (tag.loadFromBuffer(buf) && tag.getField(0).getIsConstrained()) {
                                    rdnok = getTrustedCA(n).getRDN().loadFromTag((TElASN1ConstrainedTag) tag.getField(0), false);
                                }
                            } finally {
                                Object[] tagHolder = new Object[]{tag};
                                SBUtils.freeAndNil(tagHolder);
                                tag = (TElASN1ConstrainedTag) tagHolder[0];
                            }
                            // A name that fails to decode drops only this entry, and parsing goes
                            // on past its bytes. A truncated body instead stops all parsing.
                            if (!rdnok) {
                                remove(n);
                            }
                            offset += rdnsize;
                            len -= rdnsize;
                        } else {
                            remove(n);
                            return;
                        }
                    } else {
                        remove(n);
                        return;
                    }
                    break;
                // An unknown type has no known body length, so parsing cannot go on past it.
                default:
                    remove(n);
                    return;
            }
        }
    }

    public byte[] getExtensionData() {
        byte[] result = new byte[0];
        byte[] buf = new byte[0];
        byte[] asntag = new byte[0];
        if (getServer()) {
            return SBUtils.emptyArray();
        }

        // Two bytes are reserved for the total length, which is filled in after all entries are
        // written.
        result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[2], false, true);
        {
            int lastIndex = getCount() - 1;
            if (lastIndex >= 0) {
                for (int i = 0; i <= lastIndex; i++) {
                    // The cases here follow the ordinal of the identifier type, which is the wire
                    // type read in setExtensionData. Any change to either the enum or these
                    // cases has to keep the two in step.
                    switch (getTrustedCA(i).getIdentifierType().fpcOrdinal()) {
                        case 0:
                            buf = new byte[0];
                            break;
                        case 1:
                            // Hash values are written as stored, with no check of their length.
                            buf = SBBufferUtils.cloneArray(getTrustedCA(i).getValue());
                            break;
                        case 2:
                            TElASN1ConstrainedTag tag = null;
                            try {
                                tag = TElASN1ConstrainedTag.createInstance();
                                getTrustedCA(i).getRDN().saveToTag(tag);
                                int[] sizeHolder = new int[]{0};
                                // first call obtains the required buffer size
                                byte[][] bufHolder = new byte[][]{buf};
                                tag.saveToBuffer(bufHolder, sizeHolder);
                                buf = bufHolder[0];
                                // After the sizing call, buf is given room for the two-byte prefix
                                // plus the DER bytes, and asntag gets the DER bytes alone.
                                buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[sizeHolder[0] + 2], false, true);
                                asntag = (byte[]) system.fpc_setlength_dynarr_generic(asntag, new byte[sizeHolder[0]], false, true);
                                byte[][] asntagHolder = new byte[][]{asntag};
                                tag.saveToBuffer(asntagHolder, sizeHolder);
                                asntag = asntagHolder[0];
                                // buf is sized again from the length that the second call
                                // reported. The big-endian prefix is written ahead of the DER, so
                                // 300 bytes gives 0x01 0x2C.
                                buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[sizeHolder[0] + 2], false, true);
                                buf[0] = (byte) (sizeHolder[0] >>> 8 & 0xFF);
                                buf[1] = (byte) (sizeHolder[0] & 0xFF);
                                SBBufferUtils.sbMove(asntag, 0, buf, 2, sizeHolder[0]);
                            } finally {
                                Object[] tagHolder = new Object[]{tag};
                                SBUtils.freeAndNil(tagHolder);
                                tag = (TElASN1ConstrainedTag) tagHolder[0];
                            }
                            break;
                        case 3:
                            buf = SBBufferUtils.cloneArray(getTrustedCA(i).getValue());
                            break;
                        default:
                            // Entries whose type has no case here are left out completely, with no
                            // type byte.
                            continue;
                    }
                    // Each entry adds one type byte plus its body at the current end of result.
                    int offset = (result != null) ? result.length : 0;
                    result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[((result != null) ? result.length : 0) + 1 + ((buf != null) ? buf.length : 0)], false, true);
                    result[offset] = (byte) (getTrustedCA(i).getIdentifierType().fpcOrdinal());
                    offset++;
                    SBBufferUtils.sbMove(buf, 0, result, offset, (buf != null) ? buf.length : 0);
                }
            }
        }

        // The total excludes the two-byte prefix itself. One type 1 entry gives 23 bytes with
        // prefix 0x00 0x15, and an empty list gives 0x00 0x00.
        int l = (result != null) ? result.length : 0;
        l -= 2;
        result[0] = (byte) (l >>> 8 & 0xFF);
        result[1] = (byte) (l & 0xFF);
        return result;
    }

    public final TElSSLTrustedCA getTrustedCA(int Index) {
        return (TElSSLTrustedCA) FTrustedCAs.getItem(Index);
    }


    public final int getCount() {
        return FTrustedCAs.getCount();
    }


    /**
     * The new entry starts empty, and callers fill it through getTrustedCA with the returned
     * index.
     */
    public final int add() {
        return FTrustedCAs.add_2(new TElSSLTrustedCA());
    }

    /**
     * The entry is freed before its slot is removed, so references to it obtained earlier must not
     * be used afterwards.
     */
    public final void remove(int Index) {
        ((TElSSLTrustedCA) FTrustedCAs.getItem(Index)).Free();
        FTrustedCAs.removeAt(Index);
    }

    /**
     * Only another trusted-CAs extension is accepted. Each of its entries is copied into a new
     * entry here: identifier type, value, and the RDN through FRDN.assign.
     */
    public void assign(TElCustomSSLExtension source) throws EConvertError {
        if (!(source instanceof TElTrustedCAsSSLExtension)) {
            throw new EConvertError("Invalid object type");
        }

        super.assign(source);
        TElTrustedCAsSSLExtension src = (TElTrustedCAsSSLExtension) source;
        {
            int lastIndex = src.getCount() - 1;
            if (lastIndex >= 0) {
                for (int i = 0; i <= lastIndex; i++) {
                    int n = add();
                    getTrustedCA(n).FIdentifierType = src.getTrustedCA(i).FIdentifierType;
                    getTrustedCA(n).setValue(src.getTrustedCA(i).getValue());
                    getTrustedCA(n).FRDN.assign(src.getTrustedCA(i).FRDN);
                }
            }
        }
    }

    /**
     * No TLS 1.3 message is given for this extension, and it has no supported TLS 1.3
     * dispositions.
     */
    public TSBSSLExtensionDisposition getTLS13Disposition() {
        return TSBSSLExtensionDisposition.tedUnknown;
    }

    protected EnumSet getTLS13SupportedDispositions() {
        return EnumSet.noneOf(TSBSSLExtensionDisposition.class);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public int getExtensionType() {
        return 3;
    }

    public boolean getSupportedByTLS10() {
        return true;
    }

    public boolean getSupportedByTLS13() {
        return true;
    }

    protected boolean getTLS13AllowedInHelloRetryRequest() {
        return false;
    }

    /**
     * The value is ignored, because getExtensionType always returns 3.
     */
    public void setExtensionType(int value) {

    }

}
