package obnorix.PDF;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;

public final class SBPDF {
    static ArrayList KnownEncodingHandlers;
    static TElSharedResource KnownEncodingHandlersSynchronizer;
    static ArrayList KnownSecurityHandlers;
    static TElSharedResource KnownSecurityHandlersSynchronizer;

    static final void initializeSecurityHandlers() {
        KnownSecurityHandlers = new ArrayList();
        KnownSecurityHandlersSynchronizer = new TElSharedResource();
    }

    static final void finalizeSecurityHandlers() {
        // freeAndNil works through a one-element array so it can clear the reference. Writing
        // holder[0] back stores that cleared value in the static field. After this call, lookups
        // and registration need initializeSecurityHandlers to run again.
        Object[] holder = {KnownSecurityHandlersSynchronizer};
        SBUtils.freeAndNil(holder);
        KnownSecurityHandlersSynchronizer = (TElSharedResource) holder[0];
        Object[] holder1 = {KnownSecurityHandlers};
        SBUtils.freeAndNil(holder1);
        KnownSecurityHandlers = (ArrayList) holder1[0];
    }

    static final Class findSecurityHandlerClass(String name, boolean encryption, boolean signature) {
        KnownSecurityHandlersSynchronizer.waitToRead();
        try {
            int last = KnownSecurityHandlers.getCount() - 1;
            if (last >= 0) {
                int index = -1;
                do {
                    index++;
                    // The first handler in registration order wins. The name must match exactly,
                    // and the handler must serve at least one of the requested roles.
                    if (SBStrUtils.compareStr(((TElPDFSecurityHandler) KnownSecurityHandlers.getItem(index)).getName(), name) == 0 && (((TElPDFSecurityHandler) KnownSecurityHandlers.getItem(index)).isSignatureHandler()
                            && signature || ((TElPDFSecurityHandler) KnownSecurityHandlers.getItem(index)).isEncryptionHandler() && encryption)) {
                        Class handlerClass = ((TElPDFSecurityHandler) KnownSecurityHandlers.getItem(index)).getClass();
                        Class castClass = (Class) handlerClass;
                        return handlerClass;
                    }
                } while (last > index);
            }
            return null;
        } finally {
            // The finally block releases the read lock on every path, including the early return
            // from inside the loop.
            KnownSecurityHandlersSynchronizer.done();
        }
    }

    static final Class findSecurityHandlerClassBySubFilter(String subFilter, boolean encryption, boolean signature) {
        KnownSecurityHandlersSynchronizer.waitToRead();
        try {
            int last = KnownSecurityHandlers.getCount() - 1;
            if (last >= 0) {
                int index = -1;
                do {
                    index++;
                    // A handler qualifies if it accepts the SubFilter for any requested role. The
                    // name is not checked.
                    if (signature && ((TElPDFSecurityHandler) KnownSecurityHandlers.getItem(index)).isSignatureFormatSupported(subFilter)
                            || encryption && ((TElPDFSecurityHandler) KnownSecurityHandlers.getItem(index))
                            .isEncryptionFormatSupported(subFilter)) {
                        Class handlerClass = ((TElPDFSecurityHandler) KnownSecurityHandlers.getItem(index)).getClass();
                        Class castClass = (Class) handlerClass;
                        return handlerClass;
                    }
                } while (last > index);
            }
            return null;
        } finally {
            KnownSecurityHandlersSynchronizer.done();
        }
    }

    public static final void registerSecurityHandler(Class<? extends TElPDFSecurityHandler> handlerClass) {
        TElPDFSecurityHandler handler = TElPDFSecurityHandler.create(handlerClass);
        // The handler is instantiated only to read its name. Passing both flags rejects any
        // registered handler with the same name, whether it serves signatures, encryption or both.
        if (findSecurityHandlerClass(handler.getName(), true, true) != null) {
            throw new EElPDFError(721153, "Security handler already registered");
        }
        KnownSecurityHandlersSynchronizer.waitToWrite();
        try {
            // The list owns the instance created above. Lookups return its class, and callers
            // build fresh instances from that class.
            KnownSecurityHandlers.add_2(handler);
        } finally {
            KnownSecurityHandlersSynchronizer.done();
        }
    }

    public static final void unregisterSecurityHandler(Class<? extends TElPDFSecurityHandler> handlerClass) {
        // Matching is by name, not by class, so a different class reporting the same name is
        // removed too. Only the first match is removed, and an unregistered name is a no-op.
        TElPDFSecurityHandler handler = TElPDFSecurityHandler.create(handlerClass);
        KnownSecurityHandlersSynchronizer.waitToWrite();
        try {
            int last = KnownSecurityHandlers.getCount() - 1;
            if (last >= 0) {
                int index = -1;
                do {
                    index++;
                    if (SBStrUtils.compareStr(((TElPDFSecurityHandler) KnownSecurityHandlers.getItem(index)).getName(), handler.getName()) == 0) {
                        KnownSecurityHandlers.removeAt(index);
                        return;
                    }
                } while (last > index);
            }
        } finally {
            KnownSecurityHandlersSynchronizer.done();
        }
    }

    static final TElPDFSecurityHandler getEncryptionSecurityHandler(String name, String subFilter) {
        // Name lookup takes priority. The SubFilter is consulted only when no handler matches the
        // name and the SubFilter is non-empty. A null SubFilter counts as empty.
        Class handlerClass = findSecurityHandlerClass(name, true, false);
        TElPDFSecurityHandler handler;
        if (handlerClass == null) {
            if ((subFilter == null ? 0 : subFilter.length()) > 0) {
                handlerClass = findSecurityHandlerClassBySubFilter(subFilter, true, false);
            }
            if (handlerClass == null) {
                // The same code 721154 is used for encryption and signature lookups.
                throw new EElPDFError(721154, "Security handler not found");
            }
            handler = TElPDFSecurityHandler.create(handlerClass);
        } else {
            handler = TElPDFSecurityHandler.create(handlerClass);
        }
        return handler;
    }

    static final TElPDFSecurityHandler getSignatureSecurityHandler(String name, String subFilter) {
        Class handlerClass = findSecurityHandlerClass(name, false, true);
        TElPDFSecurityHandler handler;
        if (handlerClass == null) {
            if ((subFilter == null ? 0 : subFilter.length()) > 0) {
                handlerClass = findSecurityHandlerClassBySubFilter(subFilter, false, true);
            }
            if (handlerClass == null) {
                throw new EElPDFError(721154, "Security handler not found");
            }
            handler = TElPDFSecurityHandler.create(handlerClass);
        } else {
            handler = TElPDFSecurityHandler.create(handlerClass);
        }
        return handler;
    }

    static final void initializeEncodingHandlers() {
        KnownEncodingHandlers = new ArrayList();
        KnownEncodingHandlersSynchronizer = new TElSharedResource();
    }

    static final void finalizeEncodingHandlers() {
        Object[] holder = {KnownEncodingHandlersSynchronizer};
        SBUtils.freeAndNil(holder);
        KnownEncodingHandlersSynchronizer = (TElSharedResource) holder[0];
        Object[] holder1 = {KnownEncodingHandlers};
        SBUtils.freeAndNil(holder1);
        KnownEncodingHandlers = (ArrayList) holder1[0];
    }

    /**
     * Mode 1 writes All, 2 Include and 3 Exclude. Any other mode leaves the dictionary without an
     * Action entry.
     */
    static final void addFieldMDPActionToDictionary(TElPDFDictionary dictionary, short mode) {
        if (mode != 2) {
            if (mode != 3) {
                if (mode == 1) {
                    SBPDFCore.addNameObjectToDictionary(dictionary, "Action", "All");
                }
            } else {
                SBPDFCore.addNameObjectToDictionary(dictionary, "Action", "Exclude");
            }
        } else {
            SBPDFCore.addNameObjectToDictionary(dictionary, "Action", "Include");
        }
    }

    static final void addFieldMDPFieldsToDictionary(TElPDFDocument document, TElPDFDictionary dictionary,
            TElStringList list) {
        // An empty list adds no Fields entry at all, rather than an empty array.
        if (list.getCount() != 0) {
            TElPDFArray array = new TElPDFArray(document.getPDFFile());
            int last = list.getCount() - 1;
            if (last >= 0) {
                int index = -1;
                do {
                    index++;
                    // Names are encoded as PDF text strings and written as binary string objects.
                    SBPDFCore.addStringObjectToArray(array, SBPDFCore.encodeTextString(list.getString(index)),
                            TPDFStringEncoding.seBinary);
                } while (last > index);
            }
            // The array is marked for rendering inline before it is stored under the Fields key.
            array.setRender(true);
            dictionary.add(SBUtils.bytesOfString("Fields"), array);
        }
    }

    static final void addFieldMDPFieldsToDictionary(TElPDFDocument document, TElPDFDictionary dictionary, String name) {
        TElPDFArray array = new TElPDFArray(document.getPDFFile());
        SBPDFCore.addStringObjectToArray(array, SBPDFCore.encodeTextString(name), TPDFStringEncoding.seBinary);
        array.setRender(true);
        dictionary.add(SBUtils.bytesOfString("Fields"), array);
    }

    /**
     * Builds the operands of a scale-and-translate matrix "a 0 0 d e f". The rotation and skew
     * terms are fixed at 0. For example, (2, 3, 10, 20) gives x' = 2x + 10 and y' = 3y + 20.
     */
    static final String formatTransformationMatrix(double first, double second, double third, double fourth) {
        return SBStrUtils.format("%f 0 0 %f %f %f",
                new Object[]{new Double(first), new Double(second), new Double(third), new Double(fourth)});
    }

    public static final String getPDFStandardType1FontName(TSBPDFStandardType1Font font) {
        int fpcOrdinal = font.fpcOrdinal();
        // Ordinal 1 is Helvetica and 14 is ZapfDingbats. Each fontIndexK == 1 test is equivalent
        // to ordinal == K + 1. Ordinal 0 (unknown) and anything above 14 yield an empty string.
        if (fpcOrdinal >= 1) {
            int fontIndex1 = fpcOrdinal - 1;
            if (fpcOrdinal == 1) {
                return "Helvetica";
            }
            int fontIndex2 = fpcOrdinal - 2;
            if (fontIndex1 == 1) {
                return "Times-Roman";
            }
            int fontIndex3 = fpcOrdinal - 3;
            if (fontIndex2 == 1) {
                return "Courier";
            }
            int fontIndex4 = fpcOrdinal - 4;
            if (fontIndex3 == 1) {
                return "Helvetica-Bold";
            }
            int fontIndex5 = fpcOrdinal - 5;
            if (fontIndex4 == 1) {
                return "Times-Bold";
            }
            int fontIndex6 = fpcOrdinal - 6;
            if (fontIndex5 == 1) {
                return "Courier-Bold";
            }
            int fontIndex7 = fpcOrdinal - 7;
            if (fontIndex6 == 1) {
                return "Helvetica-Oblique";
            }
            int fontIndex8 = fpcOrdinal - 8;
            if (fontIndex7 == 1) {
                return "Times-Italic";
            }
            int fontIndex9 = fpcOrdinal - 9;
            if (fontIndex8 == 1) {
                return "Courier-Oblique";
            }
            int fontIndex10 = fpcOrdinal - 10;
            if (fontIndex9 == 1) {
                return "Helvetica-BoldOblique";
            }
            int fontIndex11 = fpcOrdinal - 11;
            if (fontIndex10 == 1) {
                return "Times-BoldItalic";
            }
            int fontIndex12 = fpcOrdinal - 12;
            if (fontIndex11 == 1) {
                return "Courier-BoldOblique";
            }
            fpcOrdinal -= 13;
            if (fontIndex12 == 1) {
                return "Symbol";
            }
            if (fpcOrdinal == 1) {
                return "ZapfDingbats";
            }
        }
        return "";
    }

    public static final TSBPDFStandardType1Font getPDFStandardType1Font(String name) {
        TSBPDFStandardType1Font psfUnknown = TSBPDFStandardType1Font.psfUnknown;
        // A compare result of 0 means equal, so each "!= 0" branch moves on to the next name. The
        // Arial names map to the matching Helvetica variant, so the reverse lookup through
        // getPDFStandardType1FontName returns the Helvetica name, not the Arial alias. Unmatched
        // names give psfUnknown.
        return system.fpc_unicodestr_compare_equal(name, "Helvetica") != 0
                && system.fpc_unicodestr_compare_equal(name, "Arial") != 0
                ? system.fpc_unicodestr_compare_equal(name, "Times-Roman") != 0
                ? system.fpc_unicodestr_compare_equal(name, "Courier") != 0
                ? system.fpc_unicodestr_compare_equal(name, "Helvetica-Bold") != 0
                && system.fpc_unicodestr_compare_equal(name, "Arial,Bold") != 0
                ? system.fpc_unicodestr_compare_equal(name, "Times-Bold") != 0
                ? system.fpc_unicodestr_compare_equal(name, "Courier-Bold") != 0
                ? system.fpc_unicodestr_compare_equal(name, "Helvetica-Oblique") != 0
                && system.fpc_unicodestr_compare_equal(name, "Arial,Italic") != 0
                ? system.fpc_unicodestr_compare_equal(name, "Times-Italic") != 0
                ? system.fpc_unicodestr_compare_equal(name, "Courier-Oblique") != 0
                ? system.fpc_unicodestr_compare_equal(name, "Helvetica-BoldOblique") != 0
                && system.fpc_unicodestr_compare_equal(name, "Arial,BoldItalic") != 0
                ? system.fpc_unicodestr_compare_equal(name, "Times-BoldItalic") != 0
                ? system.fpc_unicodestr_compare_equal(name, "Courier-BoldOblique") != 0
                ? system.fpc_unicodestr_compare_equal(name, "Symbol") != 0
                ? system.fpc_unicodestr_compare_equal(name, "ZapfDingbats") != 0 ? TSBPDFStandardType1Font.psfUnknown
                : TSBPDFStandardType1Font.psfZapfDingbats : TSBPDFStandardType1Font.psfSymbol
                : TSBPDFStandardType1Font.psfCourierBoldOblique : TSBPDFStandardType1Font.psfTimesBoldItalic
                : TSBPDFStandardType1Font.psfHelveticaBoldOblique : TSBPDFStandardType1Font.psfCourierOblique
                : TSBPDFStandardType1Font.psfTimesItalic : TSBPDFStandardType1Font.psfHelveticaOblique
                : TSBPDFStandardType1Font.psfCourierBold : TSBPDFStandardType1Font.psfTimesBold
                : TSBPDFStandardType1Font.psfHelveticaBold : TSBPDFStandardType1Font.psfCourier
                : TSBPDFStandardType1Font.psfTimesRoman : TSBPDFStandardType1Font.psfHelvetica;
    }

    // The table holds the default width at index 0, followed by runs of
    // [firstCode, lastCode, width for each code in that range]. Codes are
    // compared unsigned by flipping the sign bit.
    static final short getFontGlyphWidth(short[] table, int value) {
        // Returns the width as an unsigned 16-bit value packed into a short, so widths above 32767
        // come back negative and callers must mask with 0xffff. A null or empty table returns 0.
        int result = 0;
        if ((table != null ? table.length : 0) != 0) {
            int pos = 1;
            short glyph;
            while (true) {
                int length = table != null ? table.length : 0;
                int next = pos + 1;
                if (next < length) {
                    short first = table[pos];
                    // XOR with the sign bit turns the signed int comparisons below into unsigned
                    // ones, so codes from 0x8000 to 0xFFFF order above the low codes instead of
                    // below them.
                    int biasedValue = value ^ 0x80000000;
                    if ((first & 0xffff ^ 0x80000000) <= biasedValue) {
                        short second = table[next];
                        if ((second & 0xffff ^ 0x80000000) < biasedValue) {
                            // Skips the whole run: two header entries plus one width per code. For
                            // example, with table {500, 32, 34, 250, 260, 270, ...}, a lookup of
                            // 40 moves pos from 1 to 1 + (34 - 32) + 3 = 6, the next run's
                            // firstCode.
                            pos += (second & 0xffff) - (first & 0xffff) + 3;
                            continue;
                        }
                        // Offset within the run plus the two header entries. With the same table,
                        // a lookup of 33 gives index 1 + 33 - 32 + 2 = 4, width 260.
                        int index = pos + value - (first & 0xffff) + 2;
                        // A truncated run falls back to the default width at index 0 instead of
                        // reading past the array.
                        if ((table != null ? table.length : 0) > index) {
                            glyph = table[index];
                            break;
                        }
                    }
                }
                // Reached when no run covers the code, or when the code lies below the current
                // run's firstCode. Runs are expected in ascending order, so an earlier run is
                // never revisited.
                glyph = table[0];
                break;
            }
            result = glyph & 0xffff;
        }
        return (short) result;
    }
}
