/*
 * Plain holder for seven values that describe an attribute consuming service and one requested
 * attribute: the service name, description and language, plus the requested attribute's name, name
 * format, friendly name and required flag. Each getter and setter reads or writes its field
 * directly, with no validation, conversion or serialization in this class. Until a setter runs,
 * the string fields hold null and the flag holds false, the Java defaults.
 */
package obnorix.SAMLCommon;

import obnorix.Base.TSBBaseObject;

public class TElSAMLAttributeConsumingService extends TSBBaseObject
{
	protected String FLang;
	protected String FRequestedAttributeFriendlyName;
	protected String FRequestedAttributeName;
	protected String FRequestedAttributeNameFmt;
	/**
	 * Stays false until setRequestedAttributeRequired is called.
	 */
	protected boolean FRequestedAttributeRequired;
	protected String FServiceDescription;
	protected String FServiceName;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public String getLang()
	{
		return FLang;
	}

	public String getRequestedAttributeFriendlyName()
	{
		return FRequestedAttributeFriendlyName;
	}

	public String getRequestedAttributeName()
	{
		return FRequestedAttributeName;
	}

	public String getRequestedAttributeNameFmt()
	{
		return FRequestedAttributeNameFmt;
	}

	public boolean getRequestedAttributeRequired()
	{
		return FRequestedAttributeRequired;
	}

	public String getServiceDescription()
	{
		return FServiceDescription;
	}

	public String getServiceName()
	{
		return FServiceName;
	}

	/**
	 * Any string is accepted, including null, and getLang returns it unchanged.
	 */
	public void setLang(String value)
	{
		FLang = value;
	}

	public void setRequestedAttributeFriendlyName(String value)
	{
		FRequestedAttributeFriendlyName = value;
	}

	public void setRequestedAttributeName(String value)
	{
		FRequestedAttributeName = value;
	}

	public void setRequestedAttributeNameFmt(String value)
	{
		FRequestedAttributeNameFmt = value;
	}

	/**
	 * Stored as given; nothing else in this class depends on this flag.
	 */
	public void setRequestedAttributeRequired(boolean value)
	{
		FRequestedAttributeRequired = value;
	}

	public void setServiceDescription(String value)
	{
		FServiceDescription = value;
	}

	public void setServiceName(String value)
	{
		FServiceName = value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
