/*
 * Holds one SAML subject confirmation and converts it to and from the library's subject
 * confirmation element. The data is a method, an optional name identifier, and the confirmation
 * data's recipient, InResponseTo, address, address type and validity window. Times are kept as
 * strings: CoreUtils.dateToString converts them on read and CoreUtils.parseDate on write. writeTo
 * requires a method and writes the identifier only when it is not empty. It creates a confirmation
 * data element only when at least one of six fields is set.
 */
package app.signing;

public class SamlSubjectConfirmationData extends app.signing.Item
{
	
	protected String notOnOrAfter;
	protected String inResponseTo;
	protected String notBefore;
	protected String recipient;
	protected String method;
	protected String addressType;
	protected String address;
	/**
	 * Created once in the constructor and filled in place by copyFrom, parseNameId and readFrom.
	 */
	protected app.signing.SamlIdentifier nameId;
	
	public String getNameId()
	{
		return nameId.toString();
	}
	
	public SamlSubjectConfirmationData()
	{
		super();
		notOnOrAfter = "";
		inResponseTo = "";
		notBefore = "";
		recipient = "";
		method = "";
		addressType = "";
		address = "";
		nameId = new app.signing.SamlIdentifier();
	}
	
	@Override
	public void copyFrom(app.signing.Item src)
	{
		app.signing.SamlSubjectConfirmationData s = src instanceof app.signing.SamlSubjectConfirmationData ? (app.signing.SamlSubjectConfirmationData)src : null;
		if (src instanceof app.signing.SamlSubjectConfirmationData)
		{
			
		}
		else
		CoreUtils.throwInvalidObjectType();
		
		// Copies into this item's own identifier, so the two items do not share one object.
		nameId.copyFrom(s.nameId);
		notOnOrAfter = s.getNotOnOrAfter();
		inResponseTo = s.getInResponseTo();
		notBefore = s.getNotBefore();
		recipient = s.getRecipient();
		method = s.getMethod();
		addressType = s.getAddressType();
		address = s.getAddress();
		
	}
	
	public void parseNameId(String value)
	{
		app.signing.SamlIdentifier tempNameID = nameId;
		// Parses into the existing identifier. An empty string leaves it unchanged, and an unknown
		// key throws after earlier pairs are set.
		app.signing.SamlNameIdParser.NameIdCodec.INSTANCE.parseInto(value, tempNameID);
	}
	public void readFrom(obnorix.SAMLCommon.TElSAMLSubjectConfirmationElement value, obnorix.SAMLCommon.TElSAMLSecurityHandler security)
	{
		// value is already declared as this type, so the check fails only when value is null,
		// which goes to throwInvalidObjectType.
		if (!(value instanceof obnorix.SAMLCommon.TElSAMLSubjectConfirmationElement))
		CoreUtils.throwInvalidObjectType();
		
		method = value.get_Method();
		
		// The identifier is loaded only when the element has one. Otherwise nameId keeps whatever
		// it held before.
		if (value.getID() != null)
		nameId.loadFrom(value.getID(), security);
		
		recipient = value.getSubjectConfirmationData().getRecipient();
		inResponseTo = value.getSubjectConfirmationData().getInResponseTo();
		addressType = value.getSubjectConfirmationData().getAType();
		address = value.getSubjectConfirmationData().getAddress();
		
		// Both bounds become strings here, and writeTo parses them back with CoreUtils.parseDate.
		notBefore = CoreUtils.dateToString(value.getSubjectConfirmationData().getNotBefore());
		notOnOrAfter = CoreUtils.dateToString(value.getSubjectConfirmationData().getNotOnOrAfter());
		
	}
	@Override
	public app.signing.Item newInstance()
	{
		return new app.signing.SamlSubjectConfirmationData();
	}
	
	public String getNotOnOrAfter()
	{
		return notOnOrAfter;
	}
	
	public String getInResponseTo()
	{
		return inResponseTo;
	}
	
	public String getNotBefore()
	{
		return notBefore;
	}
	
	public String getRecipient()
	{
		return recipient;
	}
	
	public String getMethod()
	{
		return method;
	}
	
	public String getAddressType()
	{
		return addressType;
	}
	
	public String getAddress()
	{
		return address;
	}
	
	public void setNotOnOrAfter(String value)
	{
		notOnOrAfter = value;
	}
	
	public void writeTo(obnorix.SAMLCommon.TElSAMLSubjectConfirmationElement value, obnorix.SAMLCommon.TElSAMLSecurityHandler security) throws Throwable
	{
		// A null or empty method throws before anything is written to value.
		if ((method != null ? method.length() : 0) <= 0)
		throw new XmlSecurityException(1048580, "Invalid value : SubjectConfirmation.Method");
		
		value.set_Method(method);
		
		if (!nameId.isEmpty())
		{
			boolean nameIDIsBaseIDElement =
				CoreUtils.isNullOrEmpty(nameId.getSpNameQualifier()) || CoreUtils.isNullOrEmpty(nameId.getNameQualifier()) || !CoreUtils.isNullOrEmpty(nameId.getSpProvidedId()) || !CoreUtils.isNullOrEmpty(nameId.getNameQualifier()) || !CoreUtils.isNullOrEmpty(nameId.getValue()) || !CoreUtils.isNullOrEmpty(nameId.getIdType()) || !CoreUtils.isNullOrEmpty(nameId.getFormat());
			
			value.setID(nameIDIsBaseIDElement ? new obnorix.SAMLCommon.TElSAMLNameIDElement() : new obnorix.SAMLCommon.TElSAMLBaseIDElement());
			// The new element is attached to value first and then filled through value.getID().
			nameId.saveTo(value.getID(), security);
		}
		
		// Example: if only notBefore is set, the element is still created. Recipient,
		// InResponseTo, address type and address are then copied as empty strings.
		if (!CoreUtils.isNullOrEmpty(recipient) || !CoreUtils.isNullOrEmpty(inResponseTo) || !CoreUtils.isNullOrEmpty(addressType) || !CoreUtils.isNullOrEmpty(address) || !CoreUtils.isNullOrEmpty(notBefore) || !CoreUtils.isNullOrEmpty(notOnOrAfter))
		{
			value.setSubjectConfirmationData(new obnorix.SAMLCommon.TElSAMLSubjectConfirmationDataElement());
			
			value.getSubjectConfirmationData().setRecipient(recipient);
			value.getSubjectConfirmationData().setInResponseTo(inResponseTo);
			value.getSubjectConfirmationData().setAType(addressType);
			value.getSubjectConfirmationData().setAddress(address);
			
			// Each time bound is parsed only when non-empty. An empty notOnOrAfter leaves that
			// attribute unset on the new element.
			if ((notBefore != null ? notBefore.length() : 0) > 0)
			value.getSubjectConfirmationData().setNotBefore(CoreUtils.parseDate(notBefore));
			
			if ((notOnOrAfter != null ? notOnOrAfter.length() : 0) > 0)
			value.getSubjectConfirmationData().setNotOnOrAfter(CoreUtils.parseDate(notOnOrAfter));
		}
		
	}
	
	public void setInResponseTo(String value)
	{
		inResponseTo = value;
	}
	
	public void setNotBefore(String value)
	{
		notBefore = value;
	}
	
	public void setRecipient(String value)
	{
		recipient = value;
	}
	
	public void setMethod(String value)
	{
		method = value;
	}
	
	public void setAddressType(String value)
	{
		addressType = value;
	}
	
	public void setAddress(String value)
	{
		address = value;
	}
	
}
