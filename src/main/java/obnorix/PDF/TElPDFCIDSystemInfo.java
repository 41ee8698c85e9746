/*
 * Holds the three values of a CID system info entry and renders them as a dictionary with
 * Registry, Ordering and Supplement keys. Through the inherited addToDocument this dictionary
 * becomes an indirect object, whose numbers a CID font then references.
 */
package obnorix.PDF;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPDFCIDSystemInfo extends TElPDFCustomFontObject
{
    protected String FRegistry;
    protected String FOrdering;
    protected int FSupplement;

    @Override
    protected TElPDFDictionary createDict(TElPDFDocument document)
    {
        TElPDFDictionary result;

        // Every key is written unconditionally, so a freshly constructed object yields empty
        // Registry and Ordering strings and Supplement 0.
        result = new TElPDFDictionary(document.FPDFFile);
        result.setRender(true);

        // The field text is converted by encodeTextString before being stored with seBinary
        // encoding, so the dictionary holds the encoded form rather than the raw string.
        SBPDFCore.addStringObjectToDictionary(result, "Registry", SBPDFCore.encodeTextString(FRegistry), TPDFStringEncoding.seBinary);
        SBPDFCore.addStringObjectToDictionary(result, "Ordering", SBPDFCore.encodeTextString(FOrdering), TPDFStringEncoding.seBinary);

        SBPDFCore.addIntObjectToDictionary(result, "Supplement", FSupplement);

        return result;
    }

    /**
     * The two strings are released through single-element holders so the helper can replace the
     * stored reference; FSupplement needs no release.
     */
    @Override
    public void Destroy()
    {
        {
            String[] registryHolder = new String[1];
            system.fpc_initialize_array_unicodestring(registryHolder,0);
            registryHolder[0] =FRegistry;
            SBUtils.releaseString(/*var*/ registryHolder);
            FRegistry = registryHolder[0];
        }
        {
            String[] orderingHolder = new String[1];
            system.fpc_initialize_array_unicodestring(orderingHolder,0);
            orderingHolder[0] =FOrdering;
            SBUtils.releaseString(/*var*/ orderingHolder);
            FOrdering = orderingHolder[0];
        }

        super.Destroy();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }

    // TElPDFCIDSystemInfo class
	static { fpc_init_typed_consts_helper(); }
	public TElPDFCIDSystemInfo()
    {
        FRegistry = SBStrUtils.EmptyString;
        FOrdering = SBStrUtils.EmptyString;
        FSupplement = 0;
    }

    public void setOrdering( String value ) {
		this.FOrdering = value;
	}
	public String getOrdering() {
		return this.FOrdering;
	}
	public void setRegistry( String value ) {
		this.FRegistry = value;
	}
	public String getRegistry() {
		return this.FRegistry;
	}
	public void setSupplement( int value ) {
		this.FSupplement = value;
	}
	public int getSupplement() {
		return this.FSupplement;
	}

}// class TElPDFCIDSystemInfo
