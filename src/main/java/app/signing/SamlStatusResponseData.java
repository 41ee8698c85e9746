/*
 * Holds the fields of a SAML status response and moves them to and from the library's status
 * response elements. The fields are status code, sub-status, message, detail, an artifact
 * response's optional XML, and a name ID mapping response's identifier. readFrom copies the status
 * parts that are present and sets responseKind from the element's class. writeTo builds a fresh
 * status element and uses responseKind to decide whether the identifier is written. parseNameId
 * fills the identifier from its key=value string form.
 */
package app.signing;

public class SamlStatusResponseData extends app.signing.Item
{
	/**
	 * Created once in the constructor and then filled in place by copyFrom, parseNameId and
	 * readFrom, never replaced by them.
	 */
	protected app.signing.SamlIdentifier nameId;
	protected String subStatus;
	protected String optionalXml;
	protected String detail;
	protected String statusCode;
	protected String statusMessage;
	/**
	 * 0 for a plain response, 1 for an artifact response, 2 for a name ID mapping response, as
	 * readFrom assigns them.
	 */
	protected int responseKind;
	
	public String getNameId()
	{
		// Returns the identifier's string form from toString, not the object.
		return nameId.toString();
	}
	
	public void setResponseKind(int value)
	{
		responseKind = value;
	}
	
	public SamlStatusResponseData()
	{
		super();
		nameId = new app.signing.SamlIdentifier();
		subStatus = "";
		optionalXml = "";
		detail = "";
		statusCode = "";
		statusMessage = "";
		responseKind = 0;
	}
	
	@Override
	public void copyFrom(app.signing.Item src)
	{
		app.signing.SamlStatusResponseData s = src instanceof app.signing.SamlStatusResponseData ? (app.signing.SamlStatusResponseData)src : null;
		if (src instanceof app.signing.SamlStatusResponseData)
		{
			
		}
		else
		CoreUtils.throwInvalidObjectType();
		
		// Copies into this item's own identifier, so the two items do not share one object.
		nameId.copyFrom(s.nameId);
		subStatus = s.getSubStatus();
		optionalXml = s.getOptionalXml();
		detail = s.getDetail();
		statusCode = s.getStatusCode();
		statusMessage = s.getStatusMessage();
		responseKind = s.getResponseKind();
		
	}
	
	public void parseNameId(String value)
	{
		app.signing.SamlIdentifier tempNameID = nameId;
		// Parses into the existing identifier. For example, "Format=f;Value=alice" sets those two
		// parts. An empty string leaves it unchanged, and an unknown key throws after earlier
		// pairs are set.
		app.signing.SamlNameIdParser.NameIdCodec.INSTANCE.parseInto(value, tempNameID);
	}
	public void readFrom(obnorix.SAMLCommon.TElSAMLStatusResponseType value, obnorix.SAMLCommon.TElSAMLSecurityHandler security)
	{
		// Each status part is read only when present, so a missing code, message or detail keeps
		// this item's previous value instead of being cleared.
		if (value.getStatus().getStatusCode() != null)
		{
			statusCode = value.getStatus().getStatusCode().getValue();
			subStatus = value.getStatus().getStatusCode().getSubValue();
		}
		
		if (value.getStatus().getStatusMessage() != null)
		statusMessage = value.getStatus().getStatusMessage().getStatusMessage();
		
		if (value.getStatus().getStatusDetail() != null)
		detail = value.getStatus().getStatusDetail().getTextValue();
		
		// Only the first matching class applies. Any other response class leaves responseKind,
		// optionalXml and nameId as they were.
		if (value instanceof obnorix.SAMLCommon.TElSAMLResponseElement)
		{
			responseKind = 0;
		}
		else if (value instanceof obnorix.SAMLCommon.TElSAMLArtifactResponseElement)
		{
			responseKind = 1;
			// For an artifact response, the optional element's inner XML is kept as text.
			optionalXml = ((obnorix.SAMLCommon.TElSAMLArtifactResponseElement)((value instanceof obnorix.SAMLCommon.TElSAMLArtifactResponseElement) ? (obnorix.SAMLCommon.TElSAMLArtifactResponseElement)value : null)).getOptional().getInnerXML();
		}
		else if (value instanceof obnorix.SAMLCommon.TElSAMLNameIDMappingResponseElement)
		{
			responseKind = 2;
			nameId.loadFrom(((obnorix.SAMLCommon.TElSAMLNameIDMappingResponseElement)((value instanceof obnorix.SAMLCommon.TElSAMLNameIDMappingResponseElement) ? (obnorix.SAMLCommon.TElSAMLNameIDMappingResponseElement)value : null)).getNameID(), security);
		}
		
	}
	@Override
	public app.signing.Item newInstance()
	{
		return new app.signing.SamlStatusResponseData();
	}
	
	public String getSubStatus()
	{
		return subStatus;
	}
	
	public String getOptionalXml()
	{
		return optionalXml;
	}
	
	public String getDetail()
	{
		return detail;
	}
	
	public String getStatusCode()
	{
		return statusCode;
	}
	
	public String getStatusMessage()
	{
		return statusMessage;
	}
	
	public int getResponseKind()
	{
		return responseKind;
	}
	
	public void setSubStatus(String value)
	{
		subStatus = value;
	}
	
	public void writeTo(obnorix.SAMLCommon.TElSAMLStatusResponseType value, obnorix.SAMLCommon.TElSAMLSecurityHandler security)
	{
		// Replaces any status already on value, so parts not written below are absent rather than
		// left over.
		value.setStatus(new obnorix.SAMLCommon.TElSAMLStatusElement());
		value.getStatus().setStatusCode(new obnorix.SAMLCommon.TElSAMLStatusCodeElement());
		value.getStatus().getStatusCode().setValue(statusCode);
		value.getStatus().getStatusCode().setSubValue(subStatus);
		
		// A status code element is always created, even for an empty code. Message and detail
		// elements are added only when their text is non-empty.
		if (!CoreUtils.isNullOrEmpty(statusMessage))
		{
			value.getStatus().setStatusMessage(new obnorix.SAMLCommon.TElSAMLStatusMessageElement());
			value.getStatus().getStatusMessage().setStatusMessage(statusMessage);
		}
		
		if (!CoreUtils.isNullOrEmpty(detail))
		{
			value.getStatus().setStatusDetail(new obnorix.SAMLCommon.TElSAMLStatusDetailElement());
			value.getStatus().getStatusDetail().setTextValue(detail);
		}
		
		// Kinds 0 and 1 write nothing more, so optionalXml is never written back. Any other number
		// is skipped.
		switch (responseKind)
		{
			
			case 0:
			{
				break;
			}
			case 1:
			{
				break;
			}
			case 2:
			{
				((obnorix.SAMLCommon.TElSAMLNameIDMappingResponseElement)((value instanceof obnorix.SAMLCommon.TElSAMLNameIDMappingResponseElement) ? (obnorix.SAMLCommon.TElSAMLNameIDMappingResponseElement)value : null)).setNameID(new obnorix.SAMLCommon.TElSAMLNameIDElement());
				// Kind 2 expects value to be a name ID mapping response. It receives a new NameID
				// element, which saveTo then fills from the identifier.
				nameId.saveTo(((obnorix.SAMLCommon.TElSAMLNameIDMappingResponseElement)((value instanceof obnorix.SAMLCommon.TElSAMLNameIDMappingResponseElement) ? (obnorix.SAMLCommon.TElSAMLNameIDMappingResponseElement)value : null)).getNameID(), security);
				break;
			}
			
		}
		
	}
	
	public void setStatusCode(String value)
	{
		statusCode = value;
	}
	
	public void setStatusMessage(String value)
	{
		statusMessage = value;
	}
	
	public void setOptionalXml(String value)
	{
		optionalXml = value;
	}
	
	public void setDetail(String value)
	{
		detail = value;
	}
	
}
