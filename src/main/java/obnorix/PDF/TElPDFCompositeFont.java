/*
 * Builds the Type0 font dictionary that ties an encoding to a single descendant font. On top of
 * the base font entries, createFontDict adds an /Encoding, given either as a name or as embedded
 * stream bytes. It also adds a one-element /DescendantFonts array referencing the descendant,
 * first adding that descendant to the document if it has no object number yet. The descendant is
 * only referenced, not owned, so Destroy drops it without freeing it.
 */
package obnorix.PDF;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPDFCompositeFont extends TElPDFCustomFont
{
    protected String FEncoding;
    // Additional D contents
    protected TElPDFCustomFont FDescendantFonts;
    protected byte[] FEncodingData;

    @Override
    protected TElPDFDictionary createFontDict(TElPDFDocument document)
    {
        TElPDFDictionary result;
        TElPDFStream stream;
        TElPDFArray arr;
        int[] obj_num; 
        int[] gen_num;
        byte[] b;
        String s;

        result = super.createFontDict(document);// returns TElPDFDictionary

        // Embedded encoding bytes take precedence over the name. With null or empty bytes the name
        // is used, and an empty name writes no /Encoding.
        b = FEncodingData;
        int bLen = b != null ? b.length : 0;
        if (bLen <= 0)
        {
            s = FEncoding;
            if ((s != null ? s.length() : 0) > 0)
                SBPDFCore.addNameObjectToDictionary(result, "Encoding", FEncoding);
        }
        else
        {
            stream = SBPDFCore.createStream(document.FPDFFile);

            stream.setStream(FEncodingData);

            SBPDFCore.compressStream(stream, false);

            // These start at 0 and receive the numbers createIndirectObject assigns to the
            // encoding stream.
            obj_num = new int[] {0};
            gen_num = new int[] {0};

            document.createIndirectObject(stream, obj_num, gen_num);

            SBPDFCore.addReferenceToDictionary(result, "Encoding", document.createReference(obj_num[0], gen_num[0]));
        }

        if (FDescendantFonts != null)
        {
            // An object number of 0 means the descendant has not been written yet, so it is added
            // now; that builds its own font dictionary and stores the assigned numbers in it. A
            // descendant with a nonzero number is referenced as is and not written again.
            if (FDescendantFonts.FObjNum == 0)
                FDescendantFonts.addToDocument(document);

            arr = new TElPDFArray(document.FPDFFile);
            arr.setRender(true);

            arr.add(document.createReference(this.FDescendantFonts.FObjNum, FDescendantFonts.FGenNum));

            result.add(SBUtils.bytesOfString("DescendantFonts"), arr);
        }

        return result;
    }
    public TElPDFCompositeFont()
    {
        // Fixes the subtype for every composite font; the base createFontDict writes it as
        // /Subtype.
        FSubtype = "Type0";
        FEncoding = SBStrUtils.EmptyString;
        FDescendantFonts = null;
        FEncodingData = new byte[0];
    }
    
    @Override
    public void Destroy()
    {
        {
            byte[][] encodingDataHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(encodingDataHolder,0);
            encodingDataHolder[0] =FEncodingData;
            SBUtils.releaseArray(/*var*/ encodingDataHolder);
            FEncodingData = encodingDataHolder[0];
        }
        {
            String[] encodingHolder = new String[1];
            system.fpc_initialize_array_unicodestring(encodingHolder,0);
            encodingHolder[0] =FEncoding;
            SBUtils.releaseString(/*var*/ encodingHolder);
            FEncoding = encodingHolder[0];
        }

        FDescendantFonts = null;// it's just a reference, may be nil

        super.Destroy();
    }
    public static void fpc_init_typed_consts_helper()
    {
    }

    public void setDescendantFonts( TElPDFCustomFont value ) {
		this.FDescendantFonts = value;
	}
	public TElPDFCustomFont getDescendantFonts() {
		return this.FDescendantFonts;
	}
	public void setEncoding( String value ) {
		this.FEncoding = value;
	}
	public String getEncoding() {
		return this.FEncoding;
	}
	public void setEncodingData( byte[] value ) {
		this.FEncodingData = value;
	}
	public byte[] getEncodingData() {
		return this.FEncodingData;
	}
    static { fpc_init_typed_consts_helper(); }
}// class TElPDFCompositeFont
