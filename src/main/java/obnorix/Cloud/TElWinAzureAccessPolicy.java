/*
 * Keeps an owned list of single access policies and converts it to and from SignedIdentifiers XML.
 * Loading parses a DOM document, checks the root element name, replaces the current entries and
 * adds one entry for each SignedIdentifier child element. Saving builds the XML text by
 * concatenation and can URL-encode the start and expiry times. Entries are created only by
 * addPolicy, and removing or clearing entries also frees them.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNodeList;

public class TElWinAzureAccessPolicy extends TSBBaseObject 
{
	/**
	 * Owns its entries: removePolicy, clear and Destroy free each one before dropping it from the
	 * list.
	 */
	protected ArrayList FPolicies = new ArrayList(); //of TElWinAzureSingleAccessPolicy
	/**
	 * Affects only the Start and Expiry values that saveToXml writes.
	 */
	protected boolean FUseURLEncoding = false;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElWinAzureAccessPolicy() {
	}

	@Override
	public void Destroy() 
	{
		// clear must come first, because it frees the entries still held in the list before the
		// list itself is freed.
		clear();
		
		{
			Object tmp[] = { FPolicies };
			SBUtils.freeAndNil( tmp );
			FPolicies = (ArrayList) tmp[0];
		};
		
		super.Destroy();
	}

	public final int addPolicy() 
	{
		return FPolicies.add_2(new TElWinAzureSingleAccessPolicy());
	}

	public final void removePolicy(int index) 
	{
		((TElWinAzureSingleAccessPolicy) FPolicies.getItem(index)).Free();
		FPolicies.removeAt(index);
	}

	public final void clear() 
	{
		for (int i = 0, stop_ = FPolicies.getCount() - 1; i <= stop_; i++)
			((TElWinAzureSingleAccessPolicy) FPolicies.getItem(i)).Free();
		
		FPolicies.clear();
	}

	public final void loadFromXml(String value) 
	{
		TElMemoryStream stream = new TElMemoryStream();
		try
		{
			// The text is written as UTF-8 and the stream is rewound to 0 so the parser starts at
			// the first byte; a null encoding result writes nothing.
			byte[] tempToken0 = SBStrUtils.strToUTF8(value);
			stream.write(tempToken0, 0, tempToken0 != null ? tempToken0.length : 0);
			stream.setPosition(0);
			
			loadFromXml(stream);
		}
		finally
		{
			Object tmp[] = { stream };
			SBUtils.freeAndNil( tmp );
			final TElMemoryStream stream_ = (TElMemoryStream) tmp[0];
		};
	}

	public final void loadFromXml(TElStream stream) 
	{
		TElXMLDOMDocument doc = new TElXMLDOMDocument();
		try
		{
			doc.loadFromStream(stream, false, (short) 4, "utf-8", false);
			
			// The root check comes before clear, so a document with an unexpected root leaves the
			// current entries in place.
			if (SBStrUtils.compareStr(doc.getDocumentElement().getLocalName(), "SignedIdentifiers") != 0)
				throw new EElWinAzureDataStorageError(129035, "Unexpected message");
			
			clear();
			TElXMLDOMNodeList nl = doc.getDocumentElement().getChildNodes();
			if (nl != null)
			{
				for (int i = 0, stop_ = nl.getLength() - 1; i <= stop_; i++)
				{
					int index;
					if (nl.getItem(i) instanceof TElXMLDOMElement && SBStrUtils.compareStr(nl.getItem(i).getLocalName(), "SignedIdentifier") == 0)
					{
						index = addPolicy();
						try
						{
							// If one entry fails to parse and the default handler does not ask for
							// a rethrow, the partly filled entry is removed and parsing continues
							// with the next child.
							getAccessPolicy(index).loadFromXml((TElXMLDOMElement) nl.getItem(i));
						}
						catch (Exception e)
						{
							if (SBBaseClasses.defaultExceptionHandler(e, ""))
								throw e;
							removePolicy(index);
						}
					}
				}
			}
		}
		finally
		{
			Object tmp[] = { doc };
			SBUtils.freeAndNil( tmp );
			final TElXMLDOMDocument doc_ = (TElXMLDOMDocument) tmp[0];
		};
	}

	public final String saveToXml() 
	{
		String result;
		result = "<?xml version=\"1.0\" encoding=\"utf-8\"?><SignedIdentifiers>";
		for (int i = 0, stop_ = getCount() - 1; i <= stop_; i++)
		{
			result = result + "<SignedIdentifier><Id>";
			// prepareID runs before getID so the written Id reflects whatever prepareID sets.
			getAccessPolicy(i).prepareID();
			result = ( result + getAccessPolicy(i).getID() ) + "</Id><AccessPolicy>";
			// A time equal to OLE Automation date 0 counts as unset and its element is left out;
			// in the same way, an empty or null permission string leaves out Permission.
			if (getAccessPolicy(i).getStartTime().compareTo(SBDateUtils.dateTimeFromOADate(0.0)) != 0)
				result = result + "<Start>" + optionalURLEncode(SBDateUtils.dateTimeToISO8601Time(getAccessPolicy(i).getStartTime(), false)) + "</Start>";
			
			if (getAccessPolicy(i).getExpiryTime().compareTo(SBDateUtils.dateTimeFromOADate(0.0)) != 0)
				result = result + "<Expiry>" + optionalURLEncode(SBDateUtils.dateTimeToISO8601Time(getAccessPolicy(i).getExpiryTime(), false)) + "</Expiry>";
			
			String permissions = getAccessPolicy(i).getPermissions();
			if ((permissions == null ? 0 : permissions.length()) > 0)
				result = result + "<Permission>" + getAccessPolicy(i).getPermissions() + "</Permission>";
			
			result = result + "</AccessPolicy></SignedIdentifier>";
		}
		
		result = result + "</SignedIdentifiers>";
		return result;
	}

	public final void saveToXml(TElStream stream) 
	{
		// Writes the UTF-8 form of saveToXml at the stream's current position, without rewinding
		// the stream.
		byte[] tempToken0 = SBStrUtils.strToUTF8(saveToXml());
		stream.write(tempToken0, 0, tempToken0 != null ? tempToken0.length : 0);
	}

	public final TElWinAzureSingleAccessPolicy getAccessPolicy(int index) 
	{
		return (TElWinAzureSingleAccessPolicy) FPolicies.getItem(index);
	}

	public final int getCount() 
	{
		return FPolicies.getCount();
	}

	protected final String optionalURLEncode(String s) 
	{
		// Logs the input and the result at debug detail only when a dumper exists and its level
		// ordinal is nonzero.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBWinAzureDataStorage", "TElWinAzureAccessPolicy", "OptionalURLEncode", "S: " + "" + s + "" );
		
		String result;
		result = s;
		if (FUseURLEncoding)
			result = SBEncoding.urlEncode(result);
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBWinAzureDataStorage", "TElWinAzureAccessPolicy", "OptionalURLEncode", "Result: " + "" + result + "" );
		
		return result;
	}

	public boolean getUseURLEncoding() {
		return FUseURLEncoding;
	}

	public void setUseURLEncoding(boolean Value) {
		FUseURLEncoding = Value;
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
