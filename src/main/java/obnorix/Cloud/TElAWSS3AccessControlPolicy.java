/*
 * Holds an S3 access control policy, an optional owner and an ordered list of grants, and converts
 * it to and from an AccessControlPolicy XML document. The policy owns its grant objects: addGrant
 * creates them, and removeGrant and clearGrants free them before dropping them from the list.
 * Loading parses the document, resets the policy and passes each Grant element to the grant's own
 * element loader. Saving concatenates each grant's saveToXML output inside AccessControlList.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

public class TElAWSS3AccessControlPolicy extends TSBBaseObject
{
	protected String FOwnerID;
	protected String FOwnerDisplayName;
	protected ArrayList FGrants;
	
	/**
	 * reset is not called here, so the owner fields are null until they are set or loaded;
	 * saveToXML checks for null as well as for empty.
	 */
	public TElAWSS3AccessControlPolicy()
	{
		super();
		FGrants = new ArrayList();
		
	}
	
	public final void reset()
	{
		FOwnerID = "";
		FOwnerDisplayName = "";
		clearGrants();
	}
	
	/**
	 * Returns the value from add_2, which loadFromXML uses as the new grant's index for getGrant
	 * and removeGrant.
	 */
	public final int addGrant()
	{
		int result;
		
		result = FGrants.add_2(new TElAWSS3AccessControlGrant());
		return result;
	}
	
	public final void removeGrant(int index)
	{
		((TElAWSS3AccessControlGrant)(FGrants.getItem(index))).Free();
		FGrants.removeAt(index);
	}
	
	public final void clearGrants()
	{
		int i;
		
		for (int stop = FGrants.getCount() - 1, i_ = 0; i_ <= stop; i_ ++)
		{
			i = i_;
			((TElAWSS3AccessControlGrant)(FGrants.getItem(i))).Free();
		}
		FGrants.clear();
	}
	
	public final String saveToXML()
	{
		String result;
		int i;
		
		result = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><AccessControlPolicy xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">";
		// Owner is written only when the ID or the display name is non-empty, and each child only
		// when its own value is non-empty; AccessControlList is always written, even with no
		// grants.
		if ((FOwnerID != null && FOwnerID.length() > 0) || (FOwnerDisplayName != null && FOwnerDisplayName.length() > 0))
		{
			result += "<Owner>";
			if (FOwnerID != null && FOwnerID.length() > 0)
				result += "<ID>" + FOwnerID + "</ID>";
			if (FOwnerDisplayName != null && FOwnerDisplayName.length() > 0)
				result += "<DisplayName>" + FOwnerDisplayName + "</DisplayName>";
			result += "</Owner>";
		}
		result += "<AccessControlList>";
		for (int stop = FGrants.getCount() - 1, i_ = 0; i_ <= stop; i_ ++)
		{
			i = i_;
			result += ((TElAWSS3AccessControlGrant)(FGrants.getItem(i))).saveToXML();
		}
		result += "</AccessControlList></AccessControlPolicy>";
		return result;
	}
	
	public final void loadFromXML(String buffer)
	{
		TElMemoryStream ms;
		
		ms = new TElMemoryStream();
		try
		{
			byte[] bytes;
		
			bytes = SBStrUtils.strToUTF8(buffer);
			ms.write(bytes, 0, (bytes != null) ? bytes.length : 0);
			ms.setPosition(0);
			loadFromXML(ms);
		}
		finally
		{
			Object[] holder = {ms};
			SBUtils.freeAndNil(holder);
			ms = (TElMemoryStream)(holder[0]);
		}
	}
	
	public final void loadFromXML(TElStream stream)
	{
		TElXMLDOMDocument xml;
		TElXMLDOMNode n;
		TElXMLDOMNodeList nl;
		int n_i;
		int i;
		
		xml = new TElXMLDOMDocument();
		try
		{
			xml.loadFromStream(stream, false, (short) 4, "utf-8", false);
			// The root name is checked before reset, so a wrong document throws error 129035 and
			// keeps the current owner and grants.
			if (SBStrUtils.compareStr(xml.getDocumentElement().getLocalName(), "AccessControlPolicy") != 0)
				throw new EElAWSS3Error(129035, "Unexpected message");
			reset();
			n = xml.getDocumentElement().findNode("Owner");
			if (n != null)
			{
				FOwnerID = SBAWSDataStorage.getNodeInnerXML(n.findNode("ID"));
				FOwnerDisplayName = SBAWSDataStorage.getNodeInnerXML(n.findNode("DisplayName"));
			}
			n = xml.getDocumentElement().findNode("AccessControlList");
			if (n != null)
			{
				nl = n.getChildNodes();
				if (nl != null)
					for (int stop = nl.getLength() - 1, i_ = 0; i_ <= stop; i_ ++)
					{
						n_i = i_;
						// Only element children named Grant become grants; text nodes, such as
						// whitespace between elements, and other elements are skipped.
						if (nl.getItem(n_i) instanceof TElXMLDOMElement)
							if (SBStrUtils.compareStr(nl.getItem(n_i).getLocalName(), "Grant") == 0)
							{
								i = addGrant();
								try
								{
									getGrant(i).loadFromXML((TElXMLDOMElement)(nl.getItem(n_i)));
								}
								catch (Exception e)
								{
									// When the handler returns true the exception propagates
									// before removeGrant runs, so the added grant stays in the
									// list.
									if (SBBaseClasses.defaultExceptionHandler(e, ""))
										throw e;
									// a grant that fails to parse is dropped
									removeGrant(i);
								}
							}
					}
			}
		}
		finally
		{
			Object[] holder = {xml};
			SBUtils.freeAndNil(holder);
			xml = (TElXMLDOMDocument)(holder[0]);
		}
	}
	
	public final TElAWSS3AccessControlGrant getGrant(int index)
	{
		TElAWSS3AccessControlGrant result;
		result = (TElAWSS3AccessControlGrant)(FGrants.getItem(index));
		return result;
	}
	
	public final int getGrantCount()
	{
		int result;
		result = FGrants.getCount();
		return result;
	}
	
	public String getOwnerDisplayName()
	{
		return FOwnerDisplayName;
	}
	
	public String getOwnerID()
	{
		return FOwnerID;
	}
	
	public void setOwnerDisplayName(String value)
	{
		FOwnerDisplayName = value;
	}
	
	public void setOwnerID(String value)
	{
		FOwnerID = value;
	}
	
}
