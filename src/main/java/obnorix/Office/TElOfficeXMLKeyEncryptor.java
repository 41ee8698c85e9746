/*
 * Abstract base for key encryptor entries: it keeps a URI string, exposes it read-only through
 * getURI, and releases it in Destroy before the base class is torn down.
 */
package obnorix.Office;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;

public abstract class TElOfficeXMLKeyEncryptor extends TElXMLCustomElement
{
	String FURI = SBXMLDefs.EmptyXMLString;
    
	@Override
	public void Destroy()
    {
        {
			String[] tempVar = new String[]{FURI};
			SBUtils.releaseString(tempVar);
			FURI = tempVar[0];
		}
		super.Destroy();
    }
    
	public static void fpc_init_typed_consts_helper()
    {
        
    }

	public String getURI() { return FURI; }
    
	
	static
    {
        fpc_init_typed_consts_helper();
    }
    
}
