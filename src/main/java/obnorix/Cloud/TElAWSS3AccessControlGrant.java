/*
 * Holds one S3 access-control grant, a grantee plus a permission, and converts it to and from a
 * Grant XML fragment. saveToXML builds the markup by string concatenation from the grantee type
 * and the permission. The three loadFromXML overloads pass a string into a memory stream, the
 * stream into a DOM document, and the document's root element into the element overload, which
 * does the parsing. That overload resets every field first, so a load replaces the previous state
 * instead of merging into it.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElAWSS3AccessControlGrant extends TSBBaseObject
{
	/**
	 * Selects which grantee markup saveToXML emits; the loader infers it from xsi:type and, for
	 * groups, from the group URI.
	 */
	protected TSBAWSS3AccessControlGranteeType FGranteeType;
	/**
	 * Raw markup emitted in place of a Grantee element when the grantee type's ordinal is 0; the
	 * loader never fills it.
	 */
	protected String FCustomGrantee;
	protected String FUserID;
	protected String FUserDisplayName;
	protected String FGroupURI;
	protected String FEmail;
	protected TSBAWSS3AccessControlPermission FPermission;
	/**
	 * Permission text written when the permission's ordinal is 0; the loader stores unrecognized
	 * permission strings here.
	 */
	protected String FCustomPermission;
	
	public TElAWSS3AccessControlGrant()
	{
		super();
		// Running reset here makes every string field start empty rather than null.
		reset();
	}
	
	public final void reset()
	{
		FGranteeType = TSBAWSS3AccessControlGranteeType.acqtUnknown;
		FCustomGrantee = "";
		FUserID = "";
		FUserDisplayName = "";
		FGroupURI = "";
		FEmail = "";
		FPermission = TSBAWSS3AccessControlPermission.acpUnknown;
		FCustomPermission = "";
	}
	
	public final String saveToXML()
	{
		String result;
		String s;
		
		result = "<Grant>";
		// Dispatches on the ordinal: 1 writes a canonical user ID and display name, 2 an email, 3
		// the stored group URI, and 4 to 6 fixed group URIs that ignore FGroupURI. Any other
		// ordinal writes no grantee at all. Field values are appended exactly as stored.
		switch (FGranteeType.fpcOrdinal())
		{
			case 0:
				// custom grantee markup is used as is
				result += FCustomGrantee;
				break;
			
			case 1:
				result += "<Grantee xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"CanonicalUser\"><ID>"
					+ FUserID + "</ID><DisplayName>" + FUserDisplayName + "</DisplayName></Grantee>";
				break;
			
			case 2:
				result += "<Grantee xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"AmazonCustomerByEmail\"><EmailAddress>"
					+ FEmail + "</EmailAddress></Grantee>";
				break;
			
			case 3:
				result += "<Grantee xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"Group\"><URI>"
					+ FGroupURI + "</URI></Grantee>";
				break;
			
			case 4:
				result += "<Grantee xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"Group\"><URI>"
					+ "http://acs.amazonaws.com/groups/global/AuthenticatedUsers" + "</URI></Grantee>";
				break;
			
			case 5:
				result += "<Grantee xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"Group\"><URI>"
					+ "http://acs.amazonaws.com/groups/global/AllUsers" + "</URI></Grantee>";
				break;
			
			case 6:
				result += "<Grantee xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"Group\"><URI>"
					+ "http://acs.amazonaws.com/groups/s3/LogDelivery" + "</URI></Grantee>";
				break;
			
			default:
				break;
		}

		// The permission is read through the non-final getter, so an override of getPermission
		// changes what is written; ordinals outside 0 to 5 yield an empty Permission element.
		switch (getPermission().fpcOrdinal())
		{
			case 1:s = "READ";break;
			case 2:s = "WRITE";break;
			case 3:s = "READ_ACP";break;
			case 4:s = "WRITE_ACP";break;
			case 5:s = "FULL_CONTROL";break;
			case 0:s = FCustomPermission;break;
			default:s = "";break;
		}
	
		result += "<Permission>" + s + "</Permission></Grant>";
		return result;
	}
	
	public final void loadFromXML(String buffer)
	{
		TElMemoryStream ms;
		
		ms = new TElMemoryStream();
		try
		{
			byte[] bytes;
		
			// The text is encoded as UTF-8 to match the encoding the stream overload passes to the
			// parser, and the position is rewound to 0 so parsing starts at the first byte.
			bytes = SBStrUtils.strToUTF8(buffer);
			ms.write(bytes, 0, (bytes != null) ? bytes.length : 0);
			ms.setPosition(0);
			loadFromXML(ms);
		}
		finally
		{
			// freeAndNil takes the reference through a one-element array, and the finally block
			// releases the stream even when parsing throws.
			Object[] holder = {ms};
			SBUtils.freeAndNil(holder);
			ms = (TElMemoryStream)(holder[0]);
		}
	}
	
	public final void loadFromXML(TElXMLDOMElement root)
	{
		TElXMLDOMNode n;
		TElXMLDOMNode i;
		String typeURI;
		String p;
		
		// The root name is checked before reset, so a wrong element throws error 129035 and leaves
		// the current fields unchanged.
		if (SBStrUtils.compareStr(root.getLocalName(), "Grant") != 0)
			throw new EElAWSS3Error(129035, "Unexpected message");
		reset();
		n = root.findNode("Grantee");
		typeURI = "";
		if (n != null)
		{
			// Only an xsi:type attribute in the XML Schema instance namespace counts; without it
			// typeURI stays empty and the grantee type keeps its reset value.
			i = n.getAttributes().getNamedItemNS("http://www.w3.org/2001/XMLSchema-instance", "type");
			if (i != null)
				typeURI = SBStrUtils.lowerCase(i.getNodeValue());
			FUserID = SBAWSDataStorage.getNodeInnerXML(n.findNode("ID"));
			FUserDisplayName = SBAWSDataStorage.getNodeInnerXML(n.findNode("DisplayName"));
			FGroupURI = SBAWSDataStorage.getNodeInnerXML(n.findNode("URI"));
			FEmail = SBAWSDataStorage.getNodeInnerXML(n.findNode("EmailAddress"));
		}
		p = SBAWSDataStorage.getNodeInnerXML(root.findNode("Permission"));
		if (SBStrUtils.compareStr(typeURI, "group") == 0)
		{
			if (SBStrUtils.compareStr(SBStrUtils.lowerCase(FGroupURI), "http://acs.amazonaws.com/groups/global/authenticatedusers") == 0)
				FGranteeType = TSBAWSS3AccessControlGranteeType.acgtAuthenticatedUsersGroup;
			else if (SBStrUtils.compareStr(SBStrUtils.lowerCase(FGroupURI), "http://acs.amazonaws.com/groups/global/allusers") == 0)
				FGranteeType = TSBAWSS3AccessControlGranteeType.acgtAllUsersGroup;
			else if (SBStrUtils.compareStr(SBStrUtils.lowerCase(FGroupURI), "http://acs.amazonaws.com/groups/s3/logdelivery") == 0)
				FGranteeType = TSBAWSS3AccessControlGranteeType.acgtLogDeliveryGroup;
			else
				FGranteeType = TSBAWSS3AccessControlGranteeType.acgtGroup;
		}
		else if (SBStrUtils.compareStr(typeURI, "canonicaluser") == 0)
			FGranteeType = TSBAWSS3AccessControlGranteeType.acgtCanonicalUser;
		else if (SBStrUtils.compareStr(typeURI, "amazoncustomerbyemail") == 0)
			FGranteeType = TSBAWSS3AccessControlGranteeType.acgtAmazonCustomerByEmail;
		
		// The permission text is not lowercased, so FULL_CONTROL maps to acpFullControl but read
		// falls to the else branch, giving acpUnknown with FCustomPermission set to read.
		if (SBStrUtils.compareStr(p, "READ") == 0)
			FPermission = TSBAWSS3AccessControlPermission.acpRead;
		else if (SBStrUtils.compareStr(p, "WRITE") == 0)
			FPermission = TSBAWSS3AccessControlPermission.acpWrite;
		else if (SBStrUtils.compareStr(p, "READ_ACP") == 0)
			FPermission = TSBAWSS3AccessControlPermission.acpReadACP;
		else if (SBStrUtils.compareStr(p, "WRITE_ACP") == 0)
			FPermission = TSBAWSS3AccessControlPermission.acpWriteACP;
		else if (SBStrUtils.compareStr(p, "FULL_CONTROL") == 0)
			FPermission = TSBAWSS3AccessControlPermission.acpFullControl;
		else
		{
			FPermission = TSBAWSS3AccessControlPermission.acpUnknown;
			FCustomPermission = p;
		}
	}
	
	public final void loadFromXML(TElStream stream)
	{
		TElXMLDOMDocument xml;
		
		xml = new TElXMLDOMDocument();
		try
		{
			// The document is freed in the finally block, so the element passed on is only valid
			// during the nested call.
			xml.loadFromStream(stream, false, (short) 4, "utf-8", false);
			loadFromXML(xml.getDocumentElement());
		}
		finally
		{
			Object[] holder = {xml};
			SBUtils.freeAndNil(holder);
			xml = (TElXMLDOMDocument)(holder[0]);
		}
	}
	
	public String getCustomGrantee()
	{
		return FCustomGrantee;
	}
	
	public String getCustomPermission()
	{
		return FCustomPermission;
	}
	
	public String getEmail()
	{
		return FEmail;
	}
	
	public TSBAWSS3AccessControlGranteeType getGranteeType()
	{
		return FGranteeType;
	}
	
	public String getGroupURI()
	{
		return FGroupURI;
	}
	
	public TSBAWSS3AccessControlPermission getPermission()
	{
		return FPermission;
	}
	
	public String getUserDisplayName()
	{
		return FUserDisplayName;
	}
	
	public String getUserID()
	{
		return FUserID;
	}
	
	public void setCustomGrantee(String value)
	{
		FCustomGrantee = value;
	}
	
	public void setCustomPermission(String value)
	{
		FCustomPermission = value;
	}
	
	public void setEmail(String value)
	{
		FEmail = value;
	}
	
	public void setGranteeType(TSBAWSS3AccessControlGranteeType value)
	{
		FGranteeType = value;
	}
	
	public void setGroupURI(String value)
	{
		FGroupURI = value;
	}
	
	public void setPermission(TSBAWSS3AccessControlPermission value)
	{
		FPermission = value;
	}
	
	public void setUserDisplayName(String value)
	{
		FUserDisplayName = value;
	}
	
	public void setUserID(String value)
	{
		FUserID = value;
	}
	
}
