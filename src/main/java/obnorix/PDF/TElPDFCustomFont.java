/*
 * Base class for PDF fonts that turns font settings into an indirect font dictionary.
 * addToDocument calls the overridable createFontDict, so subclasses extend the dictionary by
 * calling super and adding their own keys. It then registers the result and stores the object and
 * generation numbers it gets back. Those numbers start at 0, which the composite font treats as
 * not yet added. Destroy releases the strings and the ToUnicode bytes.
 */
package obnorix.PDF;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPDFCustomFont extends TObject
{
    protected String FSubtype;
    protected String FBaseFont;
    protected String FResourceName;
    protected byte[] FToUnicode;
    protected int FObjNum;
    protected int FGenNum;


    protected final TElPDFIndirect addToDocument(TElPDFDocument document)
    {
        TElPDFIndirect result;
        TElPDFDictionary dict;

        dict = createFontDict(document);

        // The current numbers are passed in and whatever createIndirectObject writes back is
        // stored, so later references built from FObjNum and FGenNum point at this dictionary.
        int[] obj_num = {FObjNum};
		int[] gen_num = {FGenNum};
        result = document.createIndirectObject(dict, obj_num, gen_num);
        FObjNum = obj_num[0];
        FGenNum = gen_num[0];

        return result;
    }

    protected TElPDFDictionary createFontDict(TElPDFDocument document)
    {
        TElPDFDictionary result;
        TElPDFStream stream;
        int[] obj_num;
        int[] gen_num;
        byte[] b;

        result = new TElPDFDictionary(document.FPDFFile);
        result.setRender(true);

        // Type, Subtype and BaseFont are written unconditionally, so the defaults produce empty
        // names; FResourceName is not written here.
        SBPDFCore.addNameObjectToDictionary(result, "Type", "Font");
        SBPDFCore.addNameObjectToDictionary(result, "Subtype", FSubtype);
        SBPDFCore.addNameObjectToDictionary(result, "BaseFont", FBaseFont);

        b = FToUnicode;
        // Non-empty ToUnicode bytes become a separate compressed stream object; obj_num and
        // gen_num start at 0 and receive its assigned numbers for the reference.
        if ((b != null ? b.length : 0) > 0)
        {
            stream = SBPDFCore.createStream(document.FPDFFile);

            stream.setStream(FToUnicode);

            SBPDFCore.compressStream(stream, false);
            obj_num = new int[] {0};
            gen_num = new int[] {0};
            document.createIndirectObject(stream, obj_num, gen_num);

            SBPDFCore.addReferenceToDictionary(result, "ToUnicode", document.createReference(obj_num[0], gen_num[0]));
        }

        return result;
    }

    @Override
    public void Destroy()
    {
        {
            // Each field goes through a single-element holder so the release helper can replace
            // the reference, which is then copied back.
            String[] subtypeHolder = new String[1];
            system.fpc_initialize_array_unicodestring(subtypeHolder,0);
            subtypeHolder[0] =FSubtype;
            SBUtils.releaseString(/*var*/ subtypeHolder);
            FSubtype = subtypeHolder[0];
        }
        {
            String[] baseFontHolder = new String[1];
            system.fpc_initialize_array_unicodestring(baseFontHolder,0);
            baseFontHolder[0] =FBaseFont;
            SBUtils.releaseString(/*var*/ baseFontHolder);
            FBaseFont = baseFontHolder[0];
        }
        {
            String[] resourceNameHolder = new String[1];
            system.fpc_initialize_array_unicodestring(resourceNameHolder,0);
            resourceNameHolder[0] =FResourceName;
            SBUtils.releaseString(/*var*/ resourceNameHolder);
            FResourceName = resourceNameHolder[0];
        }
        {
            byte[][] toUnicodeHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(toUnicodeHolder,0);
            toUnicodeHolder[0] =FToUnicode;
            SBUtils.releaseArray(/*var*/ toUnicodeHolder);
            FToUnicode = toUnicodeHolder[0];
        }

        super.Destroy();
    }
    
    public TElPDFCustomFont()
    {
        FSubtype        = SBStrUtils.EmptyString;
        FBaseFont       = SBStrUtils.EmptyString;
        FResourceName   = SBStrUtils.EmptyString;
        FToUnicode = new byte[0];

        // Zero object and generation numbers mark a font that addToDocument has not registered
        // yet.
        FObjNum = 0;
        FGenNum = 0;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    // TElPDFCustomFont class
    static { fpc_init_typed_consts_helper(); }
	public String getBaseFont() {
		return this.FBaseFont;
	}
	public String getResourceName() {
		return this.FResourceName;
	}
	public String getSubtype() {
		return this.FSubtype;
	}
	public void setBaseFont( String value ) {
		this.FBaseFont = value;
	}
	public void setResourceName( String value ) {
		this.FResourceName = value;
	}
	public void setSubtype( String value ) {
		this.FSubtype = value;
	}
	public void setToUnicode( byte[] value ) {
		this.FToUnicode = value;
	}
	public byte[] getToUnicode() {
		return this.FToUnicode;
	}
        
}// class TElPDFCustomFont
