/*
 * Reads and writes a Word file information block in a fixed order: the base block, then three
 * length-prefixed byte arrays with the FcLcb table placed between the second and third. Each
 * array's count is read as an unsigned 16-bit value and scaled to a byte size. On save the count
 * is worked out again from the array length, so no separate count is stored.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeWordFIB extends TElOfficeBinaryObject {
    /**
     * The base and FcLcb objects are owned here: they are created in the constructor and freed in
     * Destroy. Their getters return these same objects, so any change a caller makes appears in
     * the next save.
     */
    TElOfficeWordFIBBase FFIBBase;
    TElOfficeWordFIBRgFcLcb FFIBRgFcLcb;
    /**
     * These raw arrays hold 2-, 4- and 2-byte units respectively. They start empty, so saving
     * before any load writes zero counts.
     */
    byte[] FFIBRgW;
    byte[] FFIBRgLw;
    byte[] FFIBRgCswNew;
    
    public TElOfficeWordFIB() {
        FFIBBase = new TElOfficeWordFIBBase();
        FFIBRgFcLcb = new TElOfficeWordFIBRgFcLcb();
        FFIBRgW = new byte[0];
        FFIBRgLw = new byte[0];
        FFIBRgCswNew = new byte[0];
    }
    
    @Override
    public void Destroy() {
        // freeAndNil works through a one-element array, and each field takes back whatever that
        // slot holds afterwards.
        Object[] tObj = {FFIBBase};
        SBUtils.freeAndNil(tObj);
        FFIBBase = (TElOfficeWordFIBBase)tObj[0];
        tObj = new Object[] {FFIBRgFcLcb};
        SBUtils.freeAndNil(tObj);
        FFIBRgFcLcb = (TElOfficeWordFIBRgFcLcb)tObj[0];
        byte bVal1[][] = new byte[1][];
        system.fpc_initialize_array_dynarr(bVal1, 0);
        bVal1[0] = FFIBRgW;
        SBUtils.releaseArray(bVal1);
        FFIBRgW = bVal1[0];
        byte bVal2[][] = new byte[1][];
        system.fpc_initialize_array_dynarr(bVal2, 0);
        bVal2[0] = FFIBRgLw;
        SBUtils.releaseArray(bVal2);
        FFIBRgLw = bVal2[0];
        byte bVal3[][] = new byte[1][];
        system.fpc_initialize_array_dynarr(bVal3, 0);
        bVal3[0] = FFIBRgCswNew;
        SBUtils.releaseArray(bVal3);
        FFIBRgCswNew = bVal3[0];
        super.Destroy();
    }
    
    /**
     * The single cswNew variable holds each of the three counts in turn.
     */
    @Override public void loadFromStream(TElStream Stream) {
        int cswNew;

        if (Stream == null)
            throw new EElOfficeReadError(733956, "No Stream Available");

        // <fibBase>
        FFIBBase.loadFromStream(Stream);

        // <csw> 16 bits
        cswNew = readUInt16(Stream) & 0xFFFF;

        // <fibRgW>
        FFIBRgW = (byte[])system.fpc_setlength_dynarr_generic(FFIBRgW, new byte[(cswNew << 1)], false, true);
        // The array is sized at csw × 2 bytes; for example, csw 14 gives 28 bytes. A short read
        // raises an error and does not leave a partly read array.
        if (Stream.read(FFIBRgW, 0, (FFIBRgW != null) ? FFIBRgW.length : 0) != ((FFIBRgW != null) ? FFIBRgW.length : 0))
            throw new EElOfficeReadError(733954, "Failed to read value");

        // <cslw> 16 bits
        cswNew = readUInt16(Stream) & 0xFFFF;

        // <fibRgLw> var bits
        FFIBRgLw = (byte[])system.fpc_setlength_dynarr_generic(FFIBRgLw, new byte[(cswNew << 2)], false, true);
        // The array is sized at cslw × 4 bytes; for example, 22 gives 88 bytes.
        if (Stream.read(FFIBRgLw, 0, (FFIBRgLw != null) ? FFIBRgLw.length : 0) != ((FFIBRgLw != null) ? FFIBRgLw.length : 0))
            throw new EElOfficeReadError(733954, "Failed to read value");

        // <fibRgFcLcb>

        FFIBRgFcLcb.loadFromStream(Stream);

        // <cswNew> 16 bits
        cswNew = readUInt16(Stream) & 0xFFFF;

        // <fibRgCswNew>
        FFIBRgCswNew = (byte[])system.fpc_setlength_dynarr_generic(FFIBRgCswNew, new byte[(cswNew << 1)], false, true);
        if (Stream.read(FFIBRgCswNew, 0, (FFIBRgCswNew != null) ? FFIBRgCswNew.length : 0) != ((FFIBRgCswNew != null) ? FFIBRgCswNew.length : 0))
            throw new EElOfficeReadError(733954, "Failed to read value");
    }
   
    /**
     * A null array is treated as length 0. Each count is the byte length divided by the unit size,
     * so the arrays round-trip as they were read.
     */
    @Override public void saveToStream(TElStream Stream) {
        if (Stream == null)
            throw new EElOfficeWriteError(733956, "No Stream Available");

        // <fibBase>
        FFIBBase.saveToStream(Stream);

        // <csw> 16 bits
        getBytes16(Stream, (short) (((FFIBRgW != null) ? FFIBRgW.length : 0) >>> 1));

        // <fibRgW>
        Stream.write(FFIBRgW, 0, (FFIBRgW != null) ? FFIBRgW.length : 0);

        // <cslw> 16 bits
        getBytes16(Stream, (short) (((FFIBRgLw != null) ? FFIBRgLw.length : 0) >>> 2));

        // <fibRgLw> var bits
        Stream.write(FFIBRgLw, 0, (FFIBRgLw != null) ? FFIBRgLw.length : 0);

        // <fibRgFcLcb>

        FFIBRgFcLcb.saveToStream(Stream);

        // <cswNew> 16 bits
        getBytes16(Stream, (short) (((FFIBRgCswNew != null) ? FFIBRgCswNew.length : 0) >>> 1));

        // <fibRgCswNew>
        Stream.write(FFIBRgCswNew, 0, (FFIBRgCswNew != null) ? FFIBRgCswNew.length : 0);
    }
    
    public TElOfficeWordFIBBase getFIBBase() {
        return FFIBBase;
    }

    public TElOfficeWordFIBRgFcLcb getFIBRgFcLcb() {
        return FFIBRgFcLcb;
    }
    
}
