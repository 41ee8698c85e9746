/*
 * Keeps a list of single access-policy objects and converts it to and from XML rooted at
 * SignedIdentifiers, with one SignedIdentifier element per policy. The list owns its entries:
 * adding creates them, and removing or clearing frees them. Loading replaces the entire list, and
 * saving builds the document by string concatenation, optionally URL-encoding the start and expiry
 * times.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNodeList;

public class TElAzureFileServiceAccessPolicy extends TSBBaseObject 
{
	protected ArrayList FPolicies = new ArrayList();
	protected boolean FUseURLEncoding = false;

	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy() 
	{
		// The policies are freed before the list itself, since the list only holds references.
		clear();
		Object[] policiesRef = {FPolicies};
		SBUtils.freeAndNil(policiesRef);
		FPolicies = (ArrayList) policiesRef[0];
		super.Destroy();
	}

	public final int addPolicy()
	{
		TElAzureFileServiceSingleAccessPolicy policy;

		policy = new TElAzureFileServiceSingleAccessPolicy();
		// Returns the new policy's index, which getAccessPolicy uses to fill it in.
		return FPolicies.add_2(policy);
	}

	public final void removePolicy(int index)
	{
		((TElAzureFileServiceSingleAccessPolicy) FPolicies.getItem(index)).Free();
		FPolicies.removeAt(index);
	}

	public final void clear()
	{
		int index;

		int tempIndex = 0;
		for (index = tempIndex, tempIndex = FPolicies.getCount() - 1; index <= tempIndex; index++)
		{
			((TElAzureFileServiceSingleAccessPolicy) FPolicies.getItem(index)).Free();
		}
		FPolicies.clear();
	}

	public final void loadFromXml(String value)
	{
		TElMemoryStream mem;

		mem = new TElMemoryStream();
		try
		{
			// Text is encoded as UTF-8 and rewound to position 0 so the stream overload reads it
			// from the start.
			byte[] data = SBStrUtils.strToUTF8(value);
			mem.write(data, 0, (data == null ? 0 : data.length));
			mem.setPosition(0L);
			loadFromXml(mem);
		}
		finally
		{
			Object[] memRef = {mem};
			SBUtils.freeAndNil(memRef);
		}
	}

	public final void loadFromXml(TElStream value)
	{
		TElXMLDOMDocument dom = null;
		TElXMLDOMNodeList nodes;
		int index;
		int policyIndex;
		String prefix = "";

		try
		{
			dom = new TElXMLDOMDocument();
			dom.loadFromStream(value, false, (short) 0x00000004, "utf-8", false);

			// A document with any other root element is rejected before the current policies are
			// cleared, so a wrong document leaves the list unchanged.
			if (SBStrUtils.compareStr(dom.getDocumentElement().getLocalName(), "SignedIdentifiers") != 0)
			{
				throw new EElAzureFileServiceDataStorageError(129035, "Unexpected message");
			}

			clear();
			nodes = dom.getDocumentElement().getChildNodes();
			if (nodes != null)
			for (index = 0, prefix = ""; index <= nodes.getLength() - 1; index++)
			{
				// Only element children named SignedIdentifier become policies; text nodes and
				// other elements are skipped.
				if (!((nodes.getItem(index) instanceof TElXMLDOMElement) && (SBStrUtils.compareStr(nodes.getItem(index).getLocalName(), "SignedIdentifier") == 0)))
				{
					continue;
				}
				policyIndex = addPolicy();
				try
				{
					(getAccessPolicy(policyIndex)).loadFromXml((TElXMLDOMElement) nodes.getItem(index));
				}
				catch (Exception e)
				{
					// If the exception handler says not to rethrow, the half-loaded policy is
					// removed and loading goes on with the next element.
					if (SBBaseClasses.defaultExceptionHandler(e, prefix))
					{
						throw e;
					}
					else
					{
						removePolicy(policyIndex);
					}
				}
			}
		}
		finally
		{
			Object[] domRef = {dom};
			SBUtils.freeAndNil(domRef);
		}
	}

	public final String saveToXml()
	{
		String result = "";
		int index;

		result = "<?xml version=\"1.0\" encoding=\"utf-8\"?><SignedIdentifiers>";
		for (index = 0; index <= getCount() - 1; index++)
		{
			result += "<SignedIdentifier><Id>";
			(getAccessPolicy(index)).prepareID();
			result += getAccessPolicy(index).getID();
			result += "</Id><AccessPolicy>";
			// A time equal to OLE date zero counts as unset, and its element is left out; the same
			// holds for expiry.
			if ((getAccessPolicy(index)).getStartTime().compareTo(SBDateUtils.dateTimeFromOADate((double) (0))) != 0)
			{
				result = result + "<Start>" + optionalURLEncode(SBDateUtils.dateTimeToISO8601Time((getAccessPolicy(index)).getStartTime(), false)) + "</Start>";
			}
			if ((getAccessPolicy(index)).getExpiryTime().compareTo(SBDateUtils.dateTimeFromOADate((double) (0))) != 0)
			{
				result = result + "<Expiry>" + optionalURLEncode(SBDateUtils.dateTimeToISO8601Time((getAccessPolicy(index)).getExpiryTime(), false)) + "</Expiry>";
			}
			// An empty or null permission string leaves out the Permission element.
			if (((getAccessPolicy(index).getPermissions() == null ? 0 : getAccessPolicy(index).getPermissions().length())) > 0)
			{
				result = result + "<Permission>" +
						(getAccessPolicy(index)).getPermissions() + "</Permission>";
			}
			result += "</AccessPolicy></SignedIdentifier>";
		}
		result += "</SignedIdentifiers>";
		return result;
	}

	public final void saveToXml(TElStream strm)
	{
		String value;
		byte[] data;

		value = saveToXml();
		data = SBStrUtils.strToUTF8(value);
		strm.write(data, 0, (data == null ? 0 : data.length));
	}

	public final TElAzureFileServiceSingleAccessPolicy getAccessPolicy(int index)
	{
		TElAzureFileServiceSingleAccessPolicy result = null;

		result = (TElAzureFileServiceSingleAccessPolicy) FPolicies.getItem(index);
		return result;
	}

	public final int getCount()
	{
		int result = 0;

		result = FPolicies.getCount();
		return result;
	}

	protected final String optionalURLEncode(String value)
	{
		String result = "";

		// Only the start and expiry values pass through here.
		result = FUseURLEncoding ? SBEncoding.urlEncode(value) : value;
		return result;
	}
	public boolean getUseURLEncoding() {
		return FUseURLEncoding;
	}
	public void setUseURLEncoding(boolean t) {
		FUseURLEncoding = t;
	}

	public static void fpc_init_typed_consts_helper() { 
	}
}
