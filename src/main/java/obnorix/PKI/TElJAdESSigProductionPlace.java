/*
 * Holds the six postal address parts of a JAdES signature production place and converts them to
 * and from a JSON object under the keys addressCountry, addressLocality, addressRegion,
 * postOfficeBoxNumber, postalCode and streetAddress. Each part starts as SBStrUtils.EmptyString,
 * and clear puts all six back to that value. isEmpty is true only while every part is still empty.
 * loadFromJSON calls clear before reading, so a load replaces earlier values rather than merging
 * with them. saveToJSON builds a fresh object on each call, and Destroy releases the strings
 * before handing off to the base class.
 */
package obnorix.PKI;

import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

public class TElJAdESSigProductionPlace  extends TElJAdESBaseObject 
{
	/**
	 * Every address part defaults to the empty string rather than null, so a freshly built
	 * instance already counts as empty.
	 */
	String FAddressCountry = SBStrUtils.EmptyString;
	String FAddressLocality = SBStrUtils.EmptyString;
	String FAddressRegion = SBStrUtils.EmptyString;
	String FPostOfficeBoxNumber = SBStrUtils.EmptyString;
	String FPostalCode = SBStrUtils.EmptyString;
	String FStreetAddress = SBStrUtils.EmptyString;
	
	public String getAddressCountry()
	{
		return FAddressCountry;
	}
	public String getAddressLocality()
	{
		return FAddressLocality;
	}
	public String getAddressRegion()
	{
		return FAddressRegion;
	}
	public String getPostOfficeBoxNumber()
	{
		return FPostOfficeBoxNumber;
	}
	public String getPostalCode()
	{
		return FPostalCode;
	}
	public String getStreetAddress()
	{
		return FStreetAddress;
	}
	
	/**
	 * Setters store the value as given with no check, so a null argument stays null and is not
	 * turned into the empty string.
	 */
	public void setAddressCountry(String value)
	{
		FAddressCountry = value;
	}
	public void setAddressLocality(String value)
	{
		FAddressLocality = value;
	}
	public void setAddressRegion(String value)
	{
		FAddressRegion = value;
	}
	public void setPostOfficeBoxNumber(String value)
	{
		FPostOfficeBoxNumber = value;
	}
	public void setPostalCode(String value)
	{
		FPostalCode = value;
	}
	public void setStreetAddress(String value)
	{
		FStreetAddress = value;
	}
	
	@Override
	public void clear()
	{
		// Uses the same empty value as the field initializers, so a cleared object is in the same
		// state as a new one.
		this.FAddressCountry = SBStrUtils.EmptyString;
		this.FAddressLocality = SBStrUtils.EmptyString;
		this.FAddressRegion = SBStrUtils.EmptyString;
		this.FPostOfficeBoxNumber = SBStrUtils.EmptyString;
		this.FPostalCode = SBStrUtils.EmptyString;
		this.FStreetAddress = SBStrUtils.EmptyString;
	}
	
	@Override
	public void Destroy()
	{
		{
			// Each part goes into a one-element array so SBUtils.releaseString can replace the
			// reference, and the result is written back to the field; the same steps repeat for
			// the other five parts before super.Destroy runs.
			String[] tempRef_FAddressCountry = new String[1];
			org.freepascal.rtl.system.fpc_initialize_array_unicodestring(tempRef_FAddressCountry,0);
			tempRef_FAddressCountry[0] = FAddressCountry;
			SBUtils.releaseString(tempRef_FAddressCountry);
			FAddressCountry = tempRef_FAddressCountry[0];
		}
		{
			String[] tempRef_FAddressLocality = new String[1];
			org.freepascal.rtl.system.fpc_initialize_array_unicodestring(tempRef_FAddressLocality,0);
			tempRef_FAddressLocality[0] = FAddressLocality;
			SBUtils.releaseString(tempRef_FAddressLocality);
			FAddressLocality = tempRef_FAddressLocality[0];
		}
		{
			String[] tempRef_FAddressRegion = new String[1];
			org.freepascal.rtl.system.fpc_initialize_array_unicodestring(tempRef_FAddressRegion,0);
			tempRef_FAddressRegion[0] = FAddressRegion;
			SBUtils.releaseString(tempRef_FAddressRegion);
			FAddressRegion = tempRef_FAddressRegion[0];
		}
		{
			String[] tempRef_FPostOfficeBoxNumber = new String[1];
			org.freepascal.rtl.system.fpc_initialize_array_unicodestring(tempRef_FPostOfficeBoxNumber,0);
			tempRef_FPostOfficeBoxNumber[0] = FPostOfficeBoxNumber;
			SBUtils.releaseString(tempRef_FPostOfficeBoxNumber);
			FPostOfficeBoxNumber = tempRef_FPostOfficeBoxNumber[0];
		}
		{
			String[] tempRef_FPostalCode = new String[1];
			org.freepascal.rtl.system.fpc_initialize_array_unicodestring(tempRef_FPostalCode,0);
			tempRef_FPostalCode[0] = FPostalCode;
			SBUtils.releaseString(tempRef_FPostalCode);
			FPostalCode = tempRef_FPostalCode[0];
		}
		{
			String[] tempRef_FStreetAddress = new String[1];
			org.freepascal.rtl.system.fpc_initialize_array_unicodestring(tempRef_FStreetAddress,0);
			tempRef_FStreetAddress[0] = FStreetAddress;
			SBUtils.releaseString(tempRef_FStreetAddress);
			FStreetAddress = tempRef_FStreetAddress[0];
		}
		super.Destroy();
	}
	
	@Override
	public boolean isEmpty()
	{
		// True only when all six parts are empty; a single non-empty part, such as only a postal
		// code, makes the place count as present.
		return SBStrUtils.stringIsEmpty(this.FStreetAddress) && SBStrUtils.stringIsEmpty(this.FPostalCode) && SBStrUtils.stringIsEmpty(this.FPostOfficeBoxNumber) && SBStrUtils.stringIsEmpty(this.FAddressRegion) && SBStrUtils.stringIsEmpty(this.FAddressLocality) && SBStrUtils.stringIsEmpty(this.FAddressCountry);
	}
	
	@Override
	public void loadFromJSON(TElJsonObject jo, short version)
	{
		// Clearing happens before the null check, so a null jo still wipes the current values and
		// then throws EElJAdESError 738565.
		clear();
		if (jo == null)
			throw new EElJAdESError(738565, "No JSON object available.");
		
		// A key missing from jo yields the empty-string default, so a JSON object holding only
		// postalCode leaves the other five parts empty.
		FAddressCountry = SBJWCrypto.getJSONValueIfExists(jo, "addressCountry", SBStrUtils.EmptyString);
		FAddressLocality = SBJWCrypto.getJSONValueIfExists(jo, "addressLocality", SBStrUtils.EmptyString);
		FAddressRegion = SBJWCrypto.getJSONValueIfExists(jo, "addressRegion", SBStrUtils.EmptyString);
		FPostOfficeBoxNumber = SBJWCrypto.getJSONValueIfExists(jo, "postOfficeBoxNumber", SBStrUtils.EmptyString);
		FPostalCode = SBJWCrypto.getJSONValueIfExists(jo, "postalCode", SBStrUtils.EmptyString);
		FStreetAddress = SBJWCrypto.getJSONValueIfExists(jo, "streetAddress", SBStrUtils.EmptyString);
	}
	
	@Override
	public TElJsonObject saveToJSON(short version)
	{
		// A new JSON object is built on each call, so the caller's result is not shared with this
		// instance.
		TElJsonObject jo = new TElJsonObject();
		
		SBJWCrypto.saveStringToJSON(jo, "addressCountry", FAddressCountry);
		SBJWCrypto.saveStringToJSON(jo, "addressLocality", FAddressLocality);
		SBJWCrypto.saveStringToJSON(jo, "addressRegion", FAddressRegion);
		SBJWCrypto.saveStringToJSON(jo, "postOfficeBoxNumber", FPostOfficeBoxNumber);
		SBJWCrypto.saveStringToJSON(jo, "postalCode", FPostalCode);
		SBJWCrypto.saveStringToJSON(jo, "streetAddress", FStreetAddress);
		return jo;
	}

	static
	{
		// Runs the empty typed-constant helper once, when the class is loaded.
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
}
