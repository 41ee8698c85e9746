/*
 * Describes a CID-keyed font and builds its PDF font dictionary on top of the base entries from
 * TElPDFCustomFont. It adds references to the CID system info and the font descriptor, the default
 * and per-glyph metric entries, and a CIDToGIDMap given either as a name or as embedded stream
 * bytes. Only references to the system info and the descriptor are written here, so both must
 * already carry their object numbers. Destroy frees the two metric holders and releases the
 * strings and arrays, but only drops the other two references.
 */
package obnorix.PDF;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPDFCIDFont extends TElPDFCustomFont
{
    /**
     * Written as /CIDToGIDMap only when FCIDToGIDMapData is null or empty; when both are set, the
     * raw bytes win.
     */
    protected String FCIDToGIDMap;
    protected byte[] FCIDToGIDMapData;
    // D[2-3] /W arrays
    protected TElPDFMetricW FW;
    /**
     * Written as /W2 only when its FCount is above zero; Destroy frees it, including an object
     * handed in through setW2.
     */
    protected TElPDFMetricW2 FW2;
    protected TElPDFCIDSystemInfo FCIDSystemInfo;
    protected TElPDFCIDFontDescriptor FFontDescriptor;
    /**
     * Written as /DW only when above zero, so the default 0 and any negative value leave the key
     * out.
     */
    protected int FDW;
    /**
     * Written as /DW2 only with exactly two elements, so {880, -1000} becomes a two-integer array;
     * null, the default empty array or any other length leaves the key out.
     */
    protected int /* TIntArray */[] FDW2;

    @Override
    protected TElPDFDictionary createFontDict(TElPDFDocument document)
    {
        TElPDFDictionary result;
        TElPDFArray temp;
        TElPDFStream stream;
        int[] obj_num;
        int[] gen_num;
        byte[] b;
        String s;

        result = super.createFontDict(document);// returns TElPDFDictionary

        if (FCIDSystemInfo != null)
        {
            // The reference uses whatever numbers the info object already holds. It is not added
            // to the document here, so addToDocument must run on it first, or the reference keeps
            // the initial 0 and 0.
            SBPDFCore.addReferenceToDictionary(result, "CIDSystemInfo", document.createReference(FCIDSystemInfo.FObjNum, FCIDSystemInfo.FGenNum));
        }

        if (FFontDescriptor != null)
            SBPDFCore.addReferenceToDictionary(result, "FontDescriptor", document.createReference(FFontDescriptor.FObjNum, FFontDescriptor.FGenNum));

        if (FDW > 0)
            SBPDFCore.addIntObjectToDictionary(result, "DW", FDW);

        if (FW.FCount > 0)
        {
            temp = FW.createWidthArray(document);
            result.add(SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes("W", (short)0)), temp);
        }

        if ((FDW2 != null) && (FDW2.length == 2))
        {
            temp = new TElPDFArray(document.FPDFFile);
            temp.setRender(true);

            SBPDFCore.addIntObjectToArray(temp, FDW2[0]);
            SBPDFCore.addIntObjectToArray(temp, FDW2[1]);

            result.add(SBUtils.bytesOfString("DW2"), temp);
        }

        if (FW2.FCount > 0)
        {
            temp = FW2.createWidthArray(document);
            result.add(SBUtils.bytesOfString("W2"), temp);
        }

        // An embedded map takes precedence. Null or empty data falls back to the name, and an
        // empty name writes no /CIDToGIDMap at all.
        b = this.getCIDToGIDMapData();
        if ((b != null ? b.length : 0) <= 0)
        {
            s = this.getCIDToGIDMap();
            if ((s != null ? s.length() : 0) > 0)
            {
                SBPDFCore.addNameObjectToDictionary(result, "CIDToGIDMap", FCIDToGIDMap);
            }
        }
        else
        {
            // The map bytes become a separate stream object; obj_num and gen_num start at 0 and
            // receive the numbers createIndirectObject assigns, which the reference then uses.
            stream = SBPDFCore.createStream(document.FPDFFile);

            stream.setStream(FCIDToGIDMapData);

            SBPDFCore.compressStream(stream, false);

            obj_num = new int[] {0};
            gen_num = new int[] {0};
            document.createIndirectObject(stream, obj_num, gen_num);

            SBPDFCore.addReferenceToDictionary(result, "CIDToGIDMap", document.createReference(obj_num[0], gen_num[0]));
        }

        return result;
    }

    public TElPDFCIDFont()
    {
        FCIDToGIDMap = SBStrUtils.EmptyString;
        FCIDToGIDMapData = new byte[0];
        FW = new TElPDFMetricW();
        FW2 = new TElPDFMetricW2();
        FDW2 = new int[0];
    }

    /**
     * Each single-element holder stands in for a by-reference argument, so the helper can replace
     * the stored reference, which is then copied back into the field.
     */
    @Override
    public void Destroy()
    {
        {
            Object[] wHolder = {FW};
            SBUtils.freeAndNil(/*var*/ wHolder);
            FW = (TElPDFMetricW)wHolder[0];
        }
        {
            Object[] w2Holder = {FW2};
            SBUtils.freeAndNil(/*var*/ w2Holder);
            FW2 = (TElPDFMetricW2)w2Holder[0];
        }

        {
            String[] mapHolder = new String[1];
            system.fpc_initialize_array_unicodestring(mapHolder,0);
            mapHolder[0] =FCIDToGIDMap;
            SBUtils.releaseString(/*var*/ mapHolder);
            FCIDToGIDMap = mapHolder[0];
        }
        {
            byte[][] mapDataHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(mapDataHolder,0);
            mapDataHolder[0] =FCIDToGIDMapData;
            SBUtils.releaseArray(/*var*/ mapDataHolder);
            FCIDToGIDMapData = mapDataHolder[0];
        }
        {
            int[][] dw2Holder = new int[1][];
            system.fpc_initialize_array_dynarr(dw2Holder,0);
            dw2Holder[0] =FDW2;
            SBUtils.releaseArray(/*var*/ dw2Holder);
            FDW2 = dw2Holder[0];
        }

        // The system info and the descriptor are only dropped here, not freed.
        FCIDSystemInfo = null;
        FFontDescriptor = null;

        super.Destroy();
    }
    
    public static void fpc_init_typed_consts_helper()
    {

    }

    // TElPDFCIDFont class
    static { fpc_init_typed_consts_helper(); }
	public void setCIDSystemInfo( TElPDFCIDSystemInfo value ) {
		this.FCIDSystemInfo = value;
	}
	public TElPDFCIDSystemInfo getCIDSystemInfo() {
		return this.FCIDSystemInfo;
	}
	public void setCIDToGIDMap( String value ) {
		this.FCIDToGIDMap = value;
	}
	public String getCIDToGIDMap() {
		return this.FCIDToGIDMap;
	}
	public void setCIDToGIDMapData( byte[] value ) {
		this.FCIDToGIDMapData = value;
	}
	public byte[] getCIDToGIDMapData() {
		return this.FCIDToGIDMapData;
	}
	public TElPDFMetricW getW() {
		return this.FW;
	}
	public void setDW( int value ) {
		this.FDW = value;
	}
	public int getDW() {
		return this.FDW;
	}
	public void setDW2( int[] value ) {
		this.FDW2 = value;
	}
	public int[] getDW2() {
		return this.FDW2;
	}
	public void setFontDescriptor( TElPDFCIDFontDescriptor value ) {
		this.FFontDescriptor = value;
	}
	public TElPDFCIDFontDescriptor getFontDescriptor() {
		return this.FFontDescriptor;
	}
	public void setW2( TElPDFMetricW2 value ) {
		this.FW2 = value;
	}
	public TElPDFMetricW2 getW2() {
		return this.FW2;
	}
    
}// class TElPDFCIDFont
