/*
 * Holds state for XML processing components: a key name, key data and a crypto provider manager.
 * The code here only stores these values and lets Destroy release them, and the constructor
 * ignores the owner passed to it.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.SBXMLDefs;

/**
 *
 *  The class for the XMLProcessor component.
 */
public class TElXMLProcessor extends TSBBaseObject
{
	/**
	 * Starts as the shared empty XML string rather than null.
	 */
	protected String FKeyName = SBXMLDefs.EmptyXMLString;
	protected TElXMLKeyInfoData FKeyData = null;
	protected TElCustomCryptoProviderManager FCryptoProviderManager = null;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElXMLProcessor(TObject owner)
	{
	}
	
	public TElXMLProcessor()
	{
		this(null);
	}
	
	@Override
	public void Destroy()
	{
		// The one-slot array is a holder, so releaseString can reset the reference before the
		// field takes it back.
		String[] tmpStr = new String[1];
		system.fpc_initialize_array_unicodestring(tmpStr, 0);
		tmpStr[0] = FKeyName;
		SBUtils.releaseString(tmpStr);
		FKeyName = tmpStr[0];
		// The key data is released only by dropping the reference; Free is not called on it here.
		FKeyData = null;
		super.Destroy();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 *
	 *  The crypto provider manager used by the processor.
	 */
	public TElCustomCryptoProviderManager getCryptoProviderManager() {
		return FCryptoProviderManager;
	}
	
	public final void setCryptoProviderManager(TElCustomCryptoProviderManager value) {
		FCryptoProviderManager = value;
	}
}
