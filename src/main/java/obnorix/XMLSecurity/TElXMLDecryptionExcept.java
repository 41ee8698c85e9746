/*
 * Holds an ID and URI pair for a decryption exception entry. clone_2 produces an independent
 * instance with the same two strings, and Destroy releases both strings before the base teardown.
 * A new instance starts with both values set to the empty XML string.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;

public class TElXMLDecryptionExcept extends TObject
{
	protected String FID;
	protected String FURI;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Returns a new instance that holds the same two string values.
	 */
	public final TElXMLDecryptionExcept clone_2()
	{
		TElXMLDecryptionExcept result;
		result = new TElXMLDecryptionExcept();
		result.FID = FID;
		result.FURI = FURI;
		return result;
	}


	public void Destroy() 
	{
		String[] idRef = new String[1];
		system.fpc_initialize_array_unicodestring(idRef, 0);
		idRef[0] = this.FID;
		SBUtils.releaseString(idRef);
		this.FID = idRef[0];
		String[] uriRef = new String[1];
		system.fpc_initialize_array_unicodestring(uriRef, 0);
		uriRef[0] = this.FURI;
		SBUtils.releaseString(uriRef);
		this.FURI = uriRef[0];
		super.Destroy();
	}

	public TElXMLDecryptionExcept()
	{
		this.FID = SBXMLDefs.EmptyXMLString;
		this.FURI = SBXMLDefs.EmptyXMLString;
	}
	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getID()
	{
		return FID;
	}


	public String getURI()
	{
		return FURI;
	}


	public void setID(String value)
	{
		FID = value;
	}


	public void setURI(String value)
	{
		FURI = value;
	}


}
