/*
 * Converts between Unicode code points and a byte-oriented character set described by a
 * TPlConversionTable made of pages, with every byte offset by fShift: added when encoding,
 * subtracted when decoding. Decoding walks the pages forward. A first byte at or below
 * MaxDirectMapped maps to itself, a prefix byte selects the next page, and any other byte in a
 * page's range yields a 16-bit value plus an optional high byte. Encoding uses the reverse table
 * in ToSingleByte, which generateBackTable builds once per table under BackGeneratorLock, then
 * follows PriorPageIndex and PriorPageChar back to emit the prefix bytes. Tables are parsed from a
 * class resource and kept in the shared ConversionTablesHashTable keyed by resID, so instances
 * with the same resID hold one table object. initOnCreate has to set fTable before any conversion
 * runs.
 */
package obnorix.Base;

import java.io.InputStream;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TPlTableCharset extends TPlCharset {
    /**
     * Table in use, or cNilConvTable when none was loaded. When it comes from the cache it is the
     * same object other instances hold, so generateBackTable's writes to BackItemsCount and
     * ToSingleByte are seen by all of them.
     */
    TPlConversionTable fTable;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Checks whether ucs has an encoding without writing anything. The first clause rejects values
     * beyond both BackItemsCount and MaxDirectMapped, compared unsigned so negative ints count as
     * huge. Above MaxDirectMapped the reverse table decides: a non-zero page/byte pair in the
     * two-entry layout, or a non-zero byte in the one-entry layout. Otherwise the shifted value
     * must fit in a byte. Example: MaxDirectMapped 127, fShift 0, ucs 65 gives 65, inside 0..255,
     * so true.
     */
    @Override
    public boolean canConvert(int ucs) {
        // code points are compared as unsigned values
        boolean result = !(((ucs ^ 0x80000000) >= (fTable.BackItemsCount ^ 0x80000000)) && ((ucs ^ 0x80000000) > (fTable.MaxDirectMapped ^ 0x80000000)))
                && (fTable.MaxDirectMapped < ucs
                        ? (fTable.PagesCount >= 2
                                ? ((fTable.ToSingleByte[ucs << 1] & 0xFF) > 0) || ((fTable.ToSingleByte[(ucs << 1) + 1] & 0xFF) > 0)
                                : ((fTable.ToSingleByte[ucs] & 0xFF) != 0))
                        : ((ucs + fShift) >= 0 && (ucs + fShift) <= 255));
        return result;
    }

    @Override
    public int convertFromUCS(int ucs) {
        TPlConversionPage page = new TPlConversionPage();
        int pageIndex = 0;
        byte[] b = new byte[0];
        byte[] buf = new byte[0];
        int result = 0;
        // b is a one-byte staging array for single-byte writes. buf holds up to 32 bytes of a
        // multi-byte sequence and is filled from its end, because the page chain is walked from
        // the last byte back to the first.
        b = (byte[]) system.fpc_setlength_dynarr_generic(b, new byte[1], false, true);
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[32], false, true);
        int i = 0;

            // Zero and anything up to MaxDirectMapped (compared unsigned) is written as ucs +
            // fShift, with no table lookup.
            if (ucs == 0 || ((ucs ^ 0x80000000) <= (fTable.MaxDirectMapped ^ 0x80000000))) {
                b[0] = (byte) (ucs + fShift);
                getBuffer().put(b, 0, 1);
                result = 1;
            } else {
                // -1 tells the caller that no encoding exists; nothing is written to the buffer in
                // that case.
                result = -1;
                // Only code points below BackItemsCount have a reverse entry, so this guard keeps
                // the ToSingleByte index inside the range generateBackTable filled.
                if ((fTable.BackItemsCount ^ 0x80000000) > (ucs ^ 0x80000000)) {
                    if (fTable.PagesCount >= 2) {
                        // follow the chain of prefix pages backwards, filling buf from its end
                        pageIndex = fTable.ToSingleByte[ucs << 1] & 0xFF;
                        b[0] = (byte) (fTable.ToSingleByte[(ucs << 1) + 1] & 0xFF);
                        // The pair (0, 0) marks an unmapped entry, so a code point without one
                        // leaves i at 0 and the result at -1. Example: ucs maps to byte 0x41 on
                        // page 2, page 2 has PriorPageIndex 0 and PriorPageChar 0x8E, and page 0's
                        // prior fields are both 0. Then buf ends with 0x8E 0x41 and two bytes are
                        // written.
                        while (pageIndex > 0 || (b[0] & 0xFF) > 0) {
                            i = i + 1;
                            buf[32 - i] = (byte) ((b[0] & 0xFF) + fShift);
                            fTable.Pages[pageIndex].fpcDeepCopy(page);
                            b[0] = (byte) (page.PriorPageChar & 0xFF);
                            pageIndex = page.PriorPageIndex & 0xFF;
                        }
                        if (i > 0) {
                            getBuffer().put(buf, 32 - i, i);
                            result = i;
                        }
                    } else {
                        // Single-page layout: one byte per code point, where 0 means unmapped.
                        b[0] = (byte) (fTable.ToSingleByte[ucs] & 0xFF);
                        if ((b[0] & 0xFF) != 0) {
                            b[0] = (byte) ((b[0] & 0xFF) + (fShift & 0xFF));
                            getBuffer().put(b, 0, 1);
                            result = 1;
                        }
                    }
                }
            }
            // Both scratch arrays are released on every path before returning.
            SBUtils.releaseArray(new byte[][] {b});
            SBUtils.releaseArray(new byte[][] {buf});
        return result;
    }

    /**
     * Decodes one character by reading bytes from source through getBuffer(), stores the code
     * point in ucs[0] and returns how many bytes it used. The steps match convertBufferToUCS. If
     * no character results, ucs[0] stays 0xFFFD and the consumed bytes are handed back with
     * returnBytes, so the next call reads them again.
     */
    @Override
    public int convertToUCS(TElStream source, int[] ucs) {
        TSBBoolean done = new TSBBoolean();
        TPlConversionPage page = new TPlConversionPage();
        int getBytesResult = 0;
        int result = 0;
        int pageIndex = 0;
        int b = 0;
        ucs[0] = 0;
        // 0xFFFD is the not-decoded marker; each break that does not assign ucs[0] leaves it in
        // place.
        ucs[0] = 0xfffd;
        TSBBoolean.assign(false).fpcDeepCopy(done);

            while (true) {
                b = getBuffer().getByte(source, done) & 0xFF;
                // The loop ends when TSBBoolean.not(done) holds after a read. The same test after
                // the loop decides whether the byte count is returned or ucs[0] is reset to 0xFFFD
                // and 0 is returned.
                if (TSBBoolean.not(done)) {
                    break;
                }
                // Each byte read is counted, prefix bytes included, so returnBytes can give back
                // the whole sequence.
                result += 1;
                // Bytes below fShift lie outside the charset and end decoding.
                if (fShift > b) {
                    break;
                } else {
                    b = b - fShift;
                }
                // The direct range applies only while pageIndex is still 0; after a prefix, the
                // byte is looked up in the selected page instead.
                if (pageIndex == 0 && fTable.MaxDirectMapped >= b) {
                    ucs[0] = b;
                    break;
                }
                if (fTable.PagesCount <= pageIndex) {
                    break;
                }
                fTable.Pages[pageIndex].fpcDeepCopy(page);
                // Bytes outside the page's CharsLoIndex..CharsHiIndex range have no slot in Chars.
                if (b < (page.CharsLoIndex & 0xFF) || b > (page.CharsHiIndex & 0xFF)) {
                    break;
                }
                // A set prefix bit means the Chars entry is the index of the page for the next
                // byte, and another byte is read.
                if (page.Prefixes != SBChSConvBase.cNilPrefixes && page.Prefixes.get(b)) {
                    pageIndex = page.Chars[b - (page.CharsLoIndex & 0xFF)] & 0xFFFF;
                    continue;
                }
                ucs[0] = page.Chars[b - (page.CharsLoIndex & 0xFF)] & 0xFFFF;
                if (page.HiBytes != SBChSConvBase.cNilHiBytes) {
                    // HiBytes, when present, supplies bits 16..23 so that code points above 0xFFFF
                    // fit. Example: Chars entry 0x0348 with HiBytes entry 0x01 gives 0x10348.
                    ucs[0] = (ucs[0] & 0xFFFF) | ((page.HiBytes[b - (page.CharsLoIndex & 0xFF)] & 0xFF) << 16);
                }
                break;
            }
            // A sequence that decodes to U+FFFD itself is treated the same as no result here.
            if (ucs[0] == 0xfffd) {
                getBuffer().returnBytes(result);
                result = 0;
            }
            if (!TSBBoolean.not(done)) {
                getBytesResult = result;
            } else {
                ucs[0] = 0xfffd;
            }
        return getBytesResult;
    }

    /**
     * Same decoding as convertToUCS, but over input starting at offset and reading at most limit
     * bytes; nilBits counts the bytes consumed. Nothing is given back on failure: the return is
     * nilBits when ucs[0] was set and 0 otherwise, so the caller decides how far to advance.
     * Example: with fShift 0 and MaxDirectMapped 0x7F, input 0x41 sets ucs[0] to 0x41 and returns
     * 1; a prefix byte followed by a byte in the selected page returns 2.
     */
    @Override
    public int convertBufferToUCS(byte[] input, int offset, int limit, boolean isEof, int[] ucs) {
        int nilBits = 0;
        int pageIndex = 0;
        int b = 0;
        TPlConversionPage page = new TPlConversionPage();
        int result = 0;
        ucs[0] = 0;
        ucs[0] = 0xfffd;
        // Running out of input in the middle of a sequence leaves ucs[0] at 0xFFFD, so 0 is
        // returned.
        while (limit > nilBits) {
            b = input[offset] & 0xFF;
            nilBits = nilBits + 1;
            offset = offset + 1;
            if (fShift > b) {
                break;
            } else {
                b = b - fShift;
            }
            if (pageIndex == 0 && fTable.MaxDirectMapped >= b) {
                ucs[0] = b;
                break;
            }
            if (fTable.PagesCount <= pageIndex) {
                break;
            }
            fTable.Pages[pageIndex].fpcDeepCopy(page);
            if (b < (page.CharsLoIndex & 0xFF) || b > (page.CharsHiIndex & 0xFF)) {
                break;
            }
            if (page.Prefixes != SBChSConvBase.cNilPrefixes && page.Prefixes.get(b)) {
                pageIndex = page.Chars[b - (page.CharsLoIndex & 0xFF)] & 0xFFFF;
                continue;
            }
            ucs[0] = page.Chars[b - (page.CharsLoIndex & 0xFF)] & 0xFFFF;
            if (page.HiBytes != SBChSConvBase.cNilHiBytes) {
                ucs[0] = (ucs[0] & 0xFFFF) | ((page.HiBytes[b - (page.CharsLoIndex & 0xFF)] & 0xFF) << 16);
            }
            break;
        }
        result = ucs[0] != 0xfffd ? nilBits : 0;
        return result;
    }

    /**
     * Options 0 and 1 load the table and build its reverse table if it has pages but none yet.
     * Option 3 takes only what is already cached and builds nothing. Option 2, and any other
     * value, leaves fTable as it was.
     */
    @Override
    public void initOnCreate(int options) {
        super.initOnCreate(options);

            switch (options) {
                case 0:
                case 1:
                    fTable = getConversionTable();
                    // BackItemsCount 0 means the reverse table has not been built yet; the nil
                    // table is left alone.
                    if (!isEqualConversionTables(fTable, SBChSConvBase.cNilConvTable) && fTable.BackItemsCount == 0) {
                        if (((fTable.Pages != null) ? fTable.Pages.length : 0) != 0) {
                            generateBackTable();
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:
                    fTable = getConversionTableFromCache();
                    break;
            }
    }

    /**
     * Compares the counts by value but Pages and ToSingleByte by reference. A table therefore
     * equals cNilConvTable only if it shares those arrays with it.
     */
    protected static boolean isEqualConversionTables(TPlConversionTable x, TPlConversionTable y) {
        boolean result = false;
        result = (y.MaxDirectMapped == x.MaxDirectMapped && y.PagesCount == x.PagesCount && y.Pages == x.Pages && y.BackItemsCount == x.BackItemsCount && y.ToSingleByte == x.ToSingleByte);
        return result;
    }

    /**
     * Removes this charset's table from the shared cache under BackGeneratorLock and drops this
     * instance's reference. A later getConversionTableFromResource for the same resID then parses
     * the resource again. Other instances that already hold the table keep their own reference.
     */
    @Override
    public void finalizeCharset() {

            SBChSConvBase.BackGeneratorLock.enter();
            try {
                String resID = getResID();
                SBChSConvBase.ConversionTablesHashTable.remove((TObject) (Object) resID);
                fTable = SBChSConvBase.cNilConvTable;
            } finally {
                SBChSConvBase.BackGeneratorLock.leave();
            }

    }

    /**
     * Builds the encoding table ToSingleByte from the decoding pages. The checks are repeated
     * inside BackGeneratorLock because the table may be shared through the cache, and another
     * instance may have finished the work while this one waited.
     */
    protected final void generateBackTable() {
        TPlConversionPage page = new TPlConversionPage();
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        int p = 0;
        int maxUcs = 0;
        byte[] buf = new byte[0];
        byte[] buf2 = new byte[0];
        if (!isEqualConversionTables(fTable, SBChSConvBase.cNilConvTable) && fTable.BackItemsCount == 0) {
            if (((fTable.Pages != null) ? fTable.Pages.length : 0) != 0) {
                SBChSConvBase.BackGeneratorLock.enter();
                try {
                    if (fTable.BackItemsCount == 0) {
                        if (((fTable.Pages != null) ? fTable.Pages.length : 0) != 0) {
                            if (fTable.PagesCount >= 2) {
                                // each entry holds a page index and the character within that page
                                buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[0x110000], false, true);
                                // Direct-range code points map to page 0 and to themselves. Code
                                // point 0 gets (0, 0), the same as an unmapped entry;
                                // convertFromUCS handles 0 before it looks here.
                                j = fTable.MaxDirectMapped;
                                if (j >= 0) {
                                    i = -1;
                                    do {
                                        i++;
                                        buf[i << 1] = (byte) (0);
                                        buf[(i << 1) + 1] = (byte) (i);
                                    } while (j > i);
                                }
                                maxUcs = fTable.MaxDirectMapped;
                                j = fTable.PagesCount - 1;
                                i = -1;
                                if (j >= 0) {
                                    do {
                                        i++;
                                        // Every non-prefix byte of every page is recorded under
                                        // the code point it decodes to.
                                        k = fTable.Pages[i].CharsHiIndex & 0xFF;
                                        l = fTable.Pages[i].CharsLoIndex & 0xFF;
                                        if (k >= l) {
                                            l--;
                                            do {
                                                l++;
                                                if (fTable.Pages[i].Prefixes == SBChSConvBase.cNilPrefixes || !fTable.Pages[i].Prefixes.get(l)) {
                                                    fTable.Pages[i].fpcDeepCopy(page);
                                                    p = page.Chars[l - (page.CharsLoIndex & 0xFF)] & 0xFFFF;
                                                    if (((page.HiBytes != null) ? page.HiBytes.length : 0) != 0) {
                                                        p = p | ((page.HiBytes[l - (page.CharsLoIndex & 0xFF)] & 0xFF) << 16);
                                                    }
                                                    // Only empty entries are filled. When several byte
                                                    // sequences decode to the same code point, the first
                                                    // one found (lowest page, then lowest byte) wins.
                                                    // Direct-range values and U+FFFD are never recorded
                                                    // from pages.
                                                    if ((buf[p << 1] & 0xFF) == 0) {
                                                        if ((buf[(p << 1) + 1] & 0xFF) == 0) {
                                                            if (p > fTable.MaxDirectMapped) {
                                                                if (p != 0xfffd) {
                                                                    if (p > maxUcs) {
                                                                        maxUcs = p;
                                                                    }
                                                                    buf[p << 1] = (byte) (i);
                                                                    buf[(p << 1) + 1] = (byte) (l);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } while (k > l);
                                        }
                                    } while (j > i);
                                }
                                // getAdditionalFromUCS supplies extra encodings. Each record is a
                                // big-endian 16-bit code point followed by a byte sequence whose
                                // last byte is not a prefix. Unlike page entries, these overwrite
                                // whatever is already stored.
                                buf2 = this.getAdditionalFromUCS();
                                if (((buf2 != null) ? buf2.length : 0) > 0) {
                                    i = 0;
                                    k = 0;
                                    while (((buf2 != null) ? buf2.length : 0) - 2 > i) {
                                        j = buf2[i + 1] & 0xFF;
                                        p = 0xffffff & ((buf2[i] & 0xFF) << 8) + j;
                                        i = i + 1;
                                        j = 0;
                                        // resolve the prefix byte sequence to its final page and character
                                        while (((buf2 != null) ? buf2.length : 0) - 1 > i) {
                                            i = i + 1;
                                            k = buf2[i] & 0xFF;
                                            fTable.Pages[j].fpcDeepCopy(page);
                                            // A byte outside the current page's range turns the
                                            // record's code point into U+FFFD, so the record is
                                            // read to its end but not stored.
                                            if (k < (page.CharsLoIndex & 0xFF) || k > (page.CharsHiIndex & 0xFF)) {
                                                p = 0xfffd;
                                                continue;
                                            }
                                            if (page.Prefixes == SBChSConvBase.cNilPrefixes || !page.Prefixes.get(k)) {
                                                break;
                                            }
                                            j = page.Chars[k - (page.CharsLoIndex & 0xFF)] & 0xFFFF;
                                        }
                                        // Steps past the final byte to the first byte of the next
                                        // record.
                                        i = i + 1;
                                        if (p != 0xfffd) {
                                            if (p > maxUcs) {
                                                maxUcs = p;
                                            }
                                            buf[p << 1] = (byte) (j);
                                            buf[(p << 1) + 1] = (byte) (k);
                                        }
                                    }
                                }
                                // BackItemsCount becomes one more than the largest code point
                                // stored, which bounds the index used by canConvert and
                                // convertFromUCS.
                                fTable.BackItemsCount = maxUcs + 1;
                                p = fTable.BackItemsCount << 2;
                                fTable.ToSingleByte = (byte[]) system.fpc_setlength_dynarr_generic(fTable.ToSingleByte, new byte[p], false, true);
                                SBBufferUtils.sbMove(buf, 0, fTable.ToSingleByte, 0, p);
                            } else {
                                // Single-page layout: one byte per code point holding the encoded
                                // byte, with 0 meaning no entry.
                                buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[0x110000], false, true);
                                j = fTable.MaxDirectMapped;
                                i = -1;
                                if (j >= 0) {
                                    do {
                                        i++;
                                        buf[i] = (byte) (i);
                                    } while (j > i);
                                }
                                maxUcs = fTable.MaxDirectMapped;
                                if (fTable.PagesCount > 0) {
                                    fTable.Pages[0].fpcDeepCopy(page);
                                    k = page.CharsHiIndex & 0xFF;
                                    p = page.CharsLoIndex & 0xFF;
                                    if (k >= p) {
                                        l = p - 1;
                                        // Here later bytes overwrite earlier ones for the same
                                        // code point, and prefix bits are not checked.
                                        do {
                                            l++;
                                            p = page.Chars[l - (page.CharsLoIndex & 0xFF)] & 0xFFFF;
                                            if (((page.HiBytes != null) ? page.HiBytes.length : 0) != 0) {
                                                p = p | ((page.HiBytes[l - (page.CharsLoIndex & 0xFF)] & 0xFF) << 16);
                                            }
                                            if (p != 0xfffd) {
                                                if (p > maxUcs) {
                                                    maxUcs = p;
                                                }
                                                buf[p] = (byte) (l);
                                            }
                                        } while (k > l);
                                    }
                                }
                                buf2 = this.getAdditionalFromUCS();
                                if (((buf2 != null) ? buf2.length : 0) > 0) {
                                    // Extra encodings here are three-byte records: a big-endian
                                    // code point, then the byte. They fill only empty entries
                                    // above MaxDirectMapped.
                                    for (i = 0; (((buf2 != null) ? buf2.length : 0) - 2) > i; ) {
                                        j = buf2[i + 1] & 0xFF;
                                        p = (buf2[i] & 0xFF) << 8;
                                        p = p + j;
                                        k = buf2[i + 2] & 0xFF;
                                        i = i + 3;
                                        if ((buf[p] & 0xFF) == 0 && p > fTable.MaxDirectMapped) {
                                            if (p > maxUcs) {
                                                maxUcs = p;
                                            }
                                            buf[p] = (byte) (k);
                                        }
                                    }
                                }
                                fTable.BackItemsCount = maxUcs + 1;
                                fTable.ToSingleByte = (byte[]) system.fpc_setlength_dynarr_generic(fTable.ToSingleByte, new byte[fTable.BackItemsCount], false, true);
                                SBBufferUtils.sbMove(buf, 0, fTable.ToSingleByte, 0, fTable.BackItemsCount);
                            }
                        }
                    }
                } finally {
                    SBChSConvBase.BackGeneratorLock.leave();
                }
            }
        }
    }

    /**
     * Loads from the resource only when allowSerializationData permits it for the runtime class;
     * otherwise the instance works with the nil table.
     */
    protected TPlConversionTable getConversionTable() {
        TPlConversionTable result = null;
        if (allowSerializationData(getClass())) {
            result = getConversionTableFromResource();
        } else {
            result = SBChSConvBase.cNilConvTable;
        }
        return result;
    }

    /**
     * Parses a table from stream, starting at position 0. Layout: a flag byte, where 0 gives
     * cNilConvTable; a 12-byte header whose first two integers are MaxDirectMapped and PagesCount;
     * then, per page, a Chars count followed by that many 16-bit values, a HiBytes count followed
     * by that many bytes, a flag byte followed when non-zero by a 32-byte prefix bitmap, and four
     * bytes of page bounds and links. BackItemsCount starts at 0, leaving the reverse table to
     * generateBackTable.
     */
    protected static TPlConversionTable makeConversionTableFromStream(TElStream stream) {
        byte[] buf = new byte[0];
        byte[] buf2 = new byte[0];
        TPlConversionTable result = new TPlConversionTable();
        int i = 0;

            stream.setPosition(0);
            i = stream.readByte();
            i = i & 0xFF;
            if (i != 0) {
                buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[4], false, true);
                buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[12], false, true);
                stream.read(buf, 0, ((buf != null) ? buf.length : 0));
                result.MaxDirectMapped = integerFromBytes(buf, 0);
                result.PagesCount = integerFromBytes(buf, 4);
                result.BackItemsCount = 0;
                result.ToSingleByte = new byte[0];
                if (result.PagesCount > 0) {
                    TPlConversionPage[] oldPages = result.Pages;
                    TPlConversionPage[] arr = new TPlConversionPage[result.PagesCount];
                    system.fpc_initialize_array_record(arr, 0, new TPlConversionPage());
                    result.Pages = (TPlConversionPage[]) system.fpc_setlength_dynarr_jrecord(oldPages, arr, false);
                    for (int i2 = 0; i2 <= result.PagesCount - 1; i2++) {
                        stream.read(buf, 0, 4);
                        i = integerFromBytes(buf, 0);
                        if (i > 0) {
                            result.Pages[i2].Chars = new short[0];
                            result.Pages[i2].Chars = (short[]) system.fpc_setlength_dynarr_generic(result.Pages[i2].Chars, new short[i], false, true);
                            buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[2 * i], false, true);
                            stream.read(buf, 0, ((buf != null) ? buf.length : 0));
                            // characters are stored as little-endian 16-bit values
                            for (int i1 = 0; i1 <= i - 1; i1++) {
                                result.Pages[i2].Chars[i1] = (short) (((buf[(i1 << 1) + 1] & 0xFF) << 8 | (buf[i1 << 1] & 0xFF)) & 0xFFFF);
                            }
                        }
                        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[4], false, true);
                        stream.read(buf, 0, 4);
                        i = integerFromBytes(buf, 0);
                        if (i > 0) {
                            result.Pages[i2].HiBytes = (byte[]) system.fpc_setlength_dynarr_generic(result.Pages[i2].HiBytes, new byte[i], false, true);
                            stream.read(result.Pages[i2].HiBytes, 0, i);
                        } else {
                            result.Pages[i2].HiBytes = SBChSConvBase.cNilHiBytes;
                        }
                        i = stream.readByte();
                        i = i & 0xFF;
                        if (i != 0) {
                            buf2 = (byte[]) system.fpc_setlength_dynarr_generic(buf2, new byte[32], false, true);
                            stream.read(buf2, 0, 32);
                            // 32 bytes give one bit for each of the 256 possible byte values.
                            result.Pages[i2].Prefixes = SBChSConvBase.prefixesOfBytes(buf2);
                        } else {
                            result.Pages[i2].Prefixes = SBChSConvBase.cNilPrefixes;
                        }
                        // buf is four bytes by now. These bytes hold the byte range covered by
                        // Chars and the prior page and byte that convertFromUCS follows when
                        // encoding.
                        stream.read(buf, 0, 4);
                        result.Pages[i2].CharsLoIndex = (byte) (buf[0] & 0xFF);
                        result.Pages[i2].CharsHiIndex = (byte) (buf[1] & 0xFF);
                        result.Pages[i2].PriorPageIndex = (byte) (buf[2] & 0xFF);
                        result.Pages[i2].PriorPageChar = (byte) (buf[3] & 0xFF);
                    }
                    if ((result.BackItemsCount ^ 0x80000000) > (0 ^ 0x80000000)) {
                        stream.read(buf, 0, 4);
                        i = integerFromBytes(buf, 0);
                        if (i > 0) {
                            result.ToSingleByte = (byte[]) system.fpc_setlength_dynarr_generic(result.ToSingleByte, new byte[i], false, true);
                            stream.read(result.ToSingleByte, 0, i);
                        }
                    }
                }
            } else {
                result = SBChSConvBase.cNilConvTable;
            }
        return result;
    }

    /**
     * Looks the table up by resID without loading anything; a missing hash table or a missing
     * entry yields cNilConvTable.
     */
    protected final TPlConversionTable getConversionTableFromCache() {
        int i = 0;
        TPlConversionTable result = null;

            if (SBChSConvBase.ConversionTablesHashTable != null) {
                i = SBChSConvBase.ConversionTablesHashTable.indexOf(getResID());
                if (i < 0) {
                    result = SBChSConvBase.cNilConvTable;
                } else {
                    result = (TPlConversionTable) (SBChSConvBase.ConversionTablesHashTable.getObject(i));
                }
            } else {
                result = SBChSConvBase.cNilConvTable;
            }

        return result;
    }

    /**
     * Returns the cached table for resID, or loads it once. The first lookup runs without the
     * lock. On a miss, the lookup is repeated under BackGeneratorLock before the resource is read,
     * and the add also happens under the lock, so the same table is not parsed and added twice.
     */
    protected final TPlConversionTable getConversionTableFromResource() {
        TPlConversionTable result = null;
        InputStream resStream = null;
        int resIndex = 0;
        TElMemoryStream resData = null;
        new TPlConversionTable();
        TPlCharset.getConversionTablesHashTable();
        String resID = getResID();

            resIndex = SBChSConvBase.ConversionTablesHashTable.indexOf(resID);
            if (resIndex < 0) {
                result = null;
            } else {
                result = (TPlConversionTable) (SBChSConvBase.ConversionTablesHashTable.getObject(resIndex));
            }
            if (result == null) {
                SBChSConvBase.BackGeneratorLock.enter();
                try {
                    // look again under the lock, another thread may have loaded the table
                    resIndex = SBChSConvBase.ConversionTablesHashTable.indexOf(resID);
                    if (resIndex < 0) {
                        result = null;
                    } else {
                        result = (TPlConversionTable) (SBChSConvBase.ConversionTablesHashTable.getObject(resIndex));
                    }
                    if (result == null) {
                        try {
                            // The resource name does not start with a slash, so it is resolved
                            // relative to the runtime class's package.
                            resStream = getClass().getResourceAsStream("Charsets/" + resID + ".bin");
                            resData = new TElMemoryStream(resStream);
                        } catch (Exception error) {
                            // When defaultExceptionHandler returns true, the original exception is
                            // rethrown; otherwise it is wrapped in EObnoRixError naming the resID.
                            if (SBBaseClasses.defaultExceptionHandler(error, "")) {
                                throw error;
                            }
                            throw new EObnoRixError("Charset ID: \"" + resID + "\" not defined in resource", error);
                        }
                        resData.setPosition(0);
                        // An empty resource yields the nil table, which is not cached, so every
                        // later call reads the resource again.
                        if (resData.getLength() == 0) {
                            result = SBChSConvBase.cNilConvTable;
                        } else {
                            result = makeConversionTableFromStream(resData);
                            SBChSConvBase.ConversionTablesHashTable.addObject(resID, result);
                        }
                    }
                } finally {
                    SBChSConvBase.BackGeneratorLock.leave();
                }
            }
        return result;
    }

    /**
     * Delegates to TPlCharset's version, which getConversionTable uses to decide whether tables
     * come from resources.
     */
    protected static boolean allowSerializationData(Class<? extends TPlCharset> characterSet) {
        return TPlCharset.allowSerializationData(characterSet);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> characterSet) {
        boolean result = false;
        result = true;
        return result;
    }

    /**
     * Calls create__fpcvirtualclassmethod__ through a CreateProcType built from characterSet and
     * that method name, so the factory is chosen by the class passed in.
     */
    public static TPlTableCharset create(Class<? extends TPlCharset> characterSet) {
        CreateProcType __fpc_virtualclassmethod_pv1 = new CreateProcType();

        (new CreateProcType(characterSet, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(__fpc_virtualclassmethod_pv1);
        return __fpc_virtualclassmethod_pv1.invoke();
    }

    /**
     * Factory reached through create; returns a new instance from the no-argument constructor.
     */
    public static TPlTableCharset create__fpcvirtualclassmethod__(Class<? extends TPlCharset> characterSet) {
        return new TPlTableCharset();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public String getClassNameStr() {
        return "TPlTableCharset";
    }

    /**
     * Hook for extra encodings read by generateBackTable; returning an empty array adds none.
     */
    protected byte[] getAdditionalFromUCS() {
        return new byte[0];
    }

    /**
     * Method-reference wrapper used by create; invoke calls the bound function with no arguments
     * and casts the result to TPlTableCharset.
     */
    private static final class CreateProcType extends FpcBaseProcVarType {
        public CreateProcType() {
        }

        public CreateProcType(Object o, String methodName, Class[] argTypes) {
            super(o, methodName, argTypes);
        }

        public CreateProcType(TMethod method) {
            super(method);
        }

        public final TPlTableCharset invoke() {
            return (TPlTableCharset) invokeObjectFunc(new Object[]{});
        }
    }
}
