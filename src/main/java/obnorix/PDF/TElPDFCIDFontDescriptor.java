/*
 * Adds CID-font entries to a font descriptor dictionary, after the base entries from
 * TElPDFFontDescriptor. A non-empty Lang is written as a name, and a non-empty CIDSet is embedded
 * as a compressed stream in its own indirect object and referenced from the dictionary.
 */
package obnorix.PDF;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPDFCIDFontDescriptor extends TElPDFFontDescriptor
{
    /**
     * Starts null because the constructor does not set it; null and empty both mean no /CIDSet
     * entry.
     */
    protected byte[] FCIDSet;// of byte

    protected String FLang;
    @Override
    protected TElPDFDictionary createDict(TElPDFDocument document)
    {
        TElPDFDictionary result;
        TElPDFStream stream;
        int[] obj_num;
        int[] gen_num;
        String s;

        result = super.createDict(document);

        s = FLang;
        if ((s != null ? s.length() : 0) > 0)
        {
            SBPDFCore.addNameObjectToDictionary(result, "Lang", FLang);
        }

        if (((FCIDSet != null ? FCIDSet.length : 0) > 0))
        {
            stream = SBPDFCore.createStream(document.FPDFFile);
            stream.setStream(FCIDSet);
            SBPDFCore.compressStream(stream, false);

            // These start at 0 and receive the numbers createIndirectObject assigns to the stream,
            // which the /CIDSet reference then points to.
            obj_num = new int[] {0};
            gen_num = new int[] {0};
            document.createIndirectObject(stream, obj_num, gen_num);

            SBPDFCore.addReferenceToDictionary(result, "CIDSet", document.createReference(obj_num[0], gen_num[0]));
        }

        return result;
    }
    public TElPDFCIDFontDescriptor()
    {
        FLang = SBStrUtils.EmptyString;
    }

    /**
     * Only FLang is released here; FCIDSet is not released.
     */
    @Override
    public void Destroy()
    {
        {
            String[] langHolder = new String[1];
            system.fpc_initialize_array_unicodestring(langHolder,0);
            langHolder[0] =FLang;
            SBUtils.releaseString(/*var*/ langHolder);
            FLang = langHolder[0];
        }

        super.Destroy();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }

    // TElPDFCIDFontDescriptor class
	public void setCIDSet( byte[] value ) {
		this.FCIDSet = value;
	}
	public byte[] getCIDSet() {
		return this.FCIDSet;
	}
	static { fpc_init_typed_consts_helper(); }
	public void setLang( String value ) {
		this.FLang = value;
	}
	public String getLang() {
		return this.FLang;
	}
    
}// class TElPDFCIDFontDescriptor
