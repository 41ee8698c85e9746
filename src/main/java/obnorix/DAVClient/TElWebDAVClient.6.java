package obnorix.DAVClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBFileType;
import obnorix.DAVCommon.EElWebDAVClientError;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElWebDAVPropertyInfo;
import obnorix.DAVCommon.TElWebDAVPropertyInfoList;
import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.HTTPClient.TSBHTTPDynamicDataNeededEvent;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Wraps the HTTP-level client and turns status codes and multistatus bodies into property lists
 * and exceptions. Every operation throws error 178435 while FHTTPSWebDAVClient is null.
 */
public class TElWebDAVClient extends TSBBaseObject
{
	protected TElHTTPSWebDAVClient FHTTPSWebDAVClient;

	public final TSBFileType getResourceType(String url)
	{
		TSBFileType sftUnknown;
		TElWebDAVPropertyInfoList props;
		TElWebDAVPropertyInfo prop;

		sftUnknown = TSBFileType.sftUnknown;
		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}

		sftUnknown = TSBFileType.sftUnknown;
		props = new TElWebDAVPropertyInfoList();
		try 
		{
			props.add(new TElWebDAVPropertyInfo("DAV:", "resourcetype", ""));
			readProperties(url, props);
			prop = props.getItem(0);
			if (!SBWebDAVCommon.checkStatusCode(prop.getStatus())) throw new EElWebDAVClientError(178436, "Status code error: %s", prop.getStatus());
			// Any index below 1 counts as no match, so a resourcetype without "collection" is
			// reported as a file.
			if (SBStrUtils.stringIndexOf(prop.getValue(), "collection") < 1) return TSBFileType.sftFile;
			else return TSBFileType.sftDirectory;
		}
		finally
		{
			// freeAndNil works on an array slot so it can clear the reference; the local is then
			// read back from that slot.
			Object[] temp = new Object[] {props};
			SBUtils.freeAndNil(temp);
			props = (TElWebDAVPropertyInfoList) temp[0];
		}
	}

	public final void changeProperties(String url, TElWebDAVPropertyInfoList set, TElWebDAVPropertyInfoList remove, TElWebDAVLockList locks)
	{
		String ifStr;
		int status;

		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}

		// Without locks an empty If value is passed to the request.
		if (locks == null) ifStr = "";
		else ifStr = locks.getToIfHeader();
		TElMemoryStream stream = new TElMemoryStream();
		try 
		{
			// The response body is collected here only to be discarded; success is judged by the
			// status code alone.
			FHTTPSWebDAVClient.setOutputStream(stream);
			status = FHTTPSWebDAVClient.propPatch(urlEncodeInt(url), set, remove, ifStr);
			if (!SBWebDAVClient.httpSuccess(status)) throw new EElWebDAVClientError(178441, status, "HTTP error", status);
		}
		finally
		{
			Object[] temp = new Object[] {stream};
			SBUtils.freeAndNil(temp);
			stream = (TElMemoryStream) temp[0];
		}
	}

	public final void changeProperties(TElWebDAVStorageObject storageObject, TElWebDAVPropertyInfoList set, TElWebDAVPropertyInfoList remove)
	{
		changeProperties(storageObject.getFullURL(), set, remove, storageObject.getLocks());
	}

	public final void setProperty(String url, TElWebDAVPropertyInfo property, TElWebDAVLockList locks)
	{
		String ifStr;
		int status;
		TElWebDAVPropertyInfoList propList;

		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		if (locks == null) ifStr = "";
		else ifStr = locks.getToIfHeader();

		TElMemoryStream stream = new TElMemoryStream();
		propList = new TElWebDAVPropertyInfoList();
		try {
			// The single property is wrapped in a list because propPatch takes lists for both set
			// and remove.
			propList.add(property);
			FHTTPSWebDAVClient.setOutputStream(stream);
			// Null for the remove list, so this request only sets.
			status = FHTTPSWebDAVClient.propPatch(urlEncodeInt(url), propList, null, ifStr);
			if (!SBWebDAVClient.httpSuccess(status)) throw new EElWebDAVClientError(178441, status, "HTTP error", status);
		}
		finally
		{
			Object[] temp = new Object[] {stream};
			SBUtils.freeAndNil(temp);
			stream = (TElMemoryStream) temp[0];			
			
			temp = new Object[] {propList};
			SBUtils.freeAndNil(temp);
			propList = (TElWebDAVPropertyInfoList) temp[0];
		}
	}

	public final void setProperty(TElWebDAVStorageObject storageObject, TElWebDAVPropertyInfo property)
	{
		setProperty(storageObject.getFullURL(), property, storageObject.getLocks());
	}

	public final void removeProperty(String url, TElWebDAVPropertyInfo property, TElWebDAVLockList locks)
	{
		String ifStr;
		int status;
		TElWebDAVPropertyInfoList propList;

		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		if (locks == null) ifStr = "";
		else ifStr = locks.getToIfHeader();

		TElMemoryStream stream = new TElMemoryStream();
		propList = new TElWebDAVPropertyInfoList();
		try 
		{
			propList.add(property);
			FHTTPSWebDAVClient.setOutputStream(stream);
			// Null for the set list, so this request only removes.
			status = FHTTPSWebDAVClient.propPatch(urlEncodeInt(url), null, propList, ifStr);
			if (!SBWebDAVClient.httpSuccess(status)) throw new EElWebDAVClientError(178441, status, "HTTP error", status);
		}
		finally
		{
			Object[] temp = new Object[] {stream};
			SBUtils.freeAndNil(temp);
			stream = (TElMemoryStream) temp[0];
			
			temp = new Object[] {propList};
			SBUtils.freeAndNil(temp);
			propList = (TElWebDAVPropertyInfoList) temp[0];
		}
	}

	public final void removeProperty(TElWebDAVStorageObject storageObject, TElWebDAVPropertyInfo property)
	{
		removeProperty(storageObject.getFullURL(), property, storageObject.getLocks());
	}

	public final TElWebDAVPropertyInfo readProperty(String url, String propertyName)
	{
		
		TElWebDAVPropertyInfoList props;
		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}

		props = new TElWebDAVPropertyInfoList();
		try 
		{
			// The name is always looked up in the "DAV:" namespace; properties from other
			// namespaces cannot be read this way.
			props.add(new TElWebDAVPropertyInfo("DAV:", propertyName, ""));
			readProperties(url, props);
			// A clone is returned because the list and its items are released in the finally
			// block.
			return props.getItem(0).clone_2();
		}
		finally
		{
			Object[] temp = new Object[] {props};
			SBUtils.freeAndNil(temp);
			props = (TElWebDAVPropertyInfoList) temp[0];
		}
	}

	public final TElWebDAVPropertyInfo readProperty(TElWebDAVStorageObject storageObject, String propertyName)
	{
		return readProperty(storageObject.getFullURL(), propertyName);
	}

	public final void readProperties(String url, TElWebDAVPropertyInfoList props)
	{
		
		int status;
		TElStream stream;
		TElWebDAVPropertyInfo prop;
		String statusStr;
		TElXMLDOMNode reader;
		TElXMLDOMElement propElt;
		TElXMLDOMNode child;
		TElXMLDOMElement element;
		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}

		stream = new TElMemoryStream();
		TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();
		try 
		{
			FHTTPSWebDAVClient.setOutputStream(stream);
			// Depth zero limits the request to the resource itself, not its members.
			status = FHTTPSWebDAVClient.propFind(urlEncodeInt(url), props, false, TSBWebDAVDepth.wddZero);
			// Only 207 is accepted because the body must be a multistatus document, whereas
			// changes accept any status httpSuccess allows.
			if (status != 207) throw new EElWebDAVClientError(178441, status, "HTTP error", status);
			stream.setPosition(0);
			response.loadFromStream(stream);
			if (response.getCount() == 0) throw new EElWebDAVClientError(178177, "Invalid XML structure");
			// Only the first response element is read, even though the server may return more.
			child = response.getResponse(0).getFirstChild();
			while (child != null)
			{
				// Non-propstat children such as responsedescription are skipped; a propstat
				// lacking status or prop aborts the whole read.
				if (system.fpc_unicodestr_compare_equal(child.getLocalName(), "propstat") != 0)
				{
					child = child.getNextSibling();
					continue;
				}

				element = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement) child, "status");
				if (element == null) throw new EElWebDAVClientError(178177, "Invalid XML structure");
				statusStr = element.getTextContent();
				element = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement) child, "prop");
				if (element == null) throw new EElWebDAVClientError(178177, "Invalid XML structure");
				reader = element.getFirstChild();
				while (reader != null)
				{
					// Only properties the caller already listed are updated; any others in the
					// response are ignored.
					prop = props.find(reader.getNamespaceURI(), reader.getLocalName());
					if (prop != null)
					{
						prop.setStatus(statusStr);
						propElt = (TElXMLDOMElement) reader;
						// a single text child is stored as plain text, anything else as XML
						if (propElt.getChildNodes().getLength() != 1 || propElt.getChildNodes().getItem(0).getNodeType() != 3)
						{
							// A prop element whose content is anything other than one text node,
							// including an empty element, is kept as its full outer XML with the
							// element's own tags.
							prop.setValue(propElt.getOuterXML());
						}

						else
						{
							prop.setValue(propElt.getTextContent());
						}

						// Properties holding href elements also get those URLs collected into
						// their href list.
						if (SBXMLUtils.findChildElementByLocalName(propElt, "href") != null) 
							SBWebDAVClient.hrefsToList(propElt, prop.getHrefs(), true);
					}

					reader = reader.getNextSibling();
				}

				child = child.getNextSibling();
			}
		}
		finally
		{
			Object[] temp = new Object[] {stream};
			SBUtils.freeAndNil(temp);
			stream = (TElStream) temp[0];
			
			temp = new Object[] {response};
			SBUtils.freeAndNil(temp);
			response = (TElWebDAVMultistatusResponse) temp[0];
		}
	}

	public final void readProperties(TElWebDAVStorageObject storageObject, TElWebDAVPropertyInfoList props)
	{
		readProperties(storageObject.getFullURL(), props);
	}

	public final void readSupportedProperties(String url, TElWebDAVPropertyInfoList props)
	{
		getSupportedProperties(url, props);
		// Order matters: readProperties only fills properties already in the list, so the names
		// must be collected first.
		readProperties(url, props);
	}

	public final void readSupportedProperties(TElWebDAVStorageObject storageObject, TElWebDAVPropertyInfoList props)
	{
		readSupportedProperties(storageObject.getFullURL(), props);
	}

	public final void readAllProperties(String url, TElWebDAVPropertyInfoList props)
	{
		int status;
		TElStream stream;
		TElWebDAVPropertyInfo prop;
		String statusStr;
		String value;
		TElXMLDOMNode reader;
		TElXMLDOMElement propElt;
		TElXMLDOMNode child;
		TElXMLDOMElement element;
		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}

		stream = new TElMemoryStream();
		TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();
		try 
		{
			FHTTPSWebDAVClient.setOutputStream(stream);
			// Depth one with the allprop flag set, yet only the first response element below is
			// parsed.
			status = FHTTPSWebDAVClient.propFind(urlEncodeInt(url), props, true, TSBWebDAVDepth.wddOne);
			if (status != 207) throw new EElWebDAVClientError(178441, status, "HTTP error", status);
			stream.setPosition(0);
			response.loadFromStream(stream);
			if (response.getCount() == 0) throw new EElWebDAVClientError(178177, "Invalid XML structure");
			child = response.getResponse(0).getFirstChild();
			while (child != null)
			{
				if (system.fpc_unicodestr_compare_equal(child.getLocalName(), "propstat") != 0)
				{
					child = child.getNextSibling();
					continue;
				}

				element = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement) child, "status");
				if (element == null) throw new EElWebDAVClientError(178177, "Invalid XML structure");
				statusStr = element.getTextContent();
				element = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement) child, "prop");
				if (element == null) throw new EElWebDAVClientError(178177, "Invalid XML structure");
				reader = element.getFirstChild();
				while (reader != null)
				{
					// Properties missing from the list are appended, so the list grows with
					// whatever the server reports.
					prop = props.find(reader.getNamespaceURI(), reader.getLocalName());
					if (prop == null)
					{
						prop = new TElWebDAVPropertyInfo(reader.getNamespaceURI(), reader.getLocalName(), "");
						props.add(prop);
					}

					propElt = (TElXMLDOMElement) reader;
					prop.setStatus(statusStr);
					// Unlike readProperties, the text content is used first and the inner XML only
					// when that text is empty, so mixed content loses its markup.
					prop.setValue(propElt.getTextContent());
					value = prop.getValue();
					if ((value == null ? 0 : value.length()) == 0) prop.setValue(propElt.getInnerXML());
					if (SBXMLUtils.findChildElementByLocalName(propElt, "href") != null) 
						SBWebDAVClient.hrefsToList(propElt, prop.getHrefs(), true);
					reader = reader.getNextSibling();
				}

				child = child.getNextSibling();
			}
		}
		finally
		{
			Object[] temp = new Object[] {stream};
			SBUtils.freeAndNil(temp);
			stream = (TElStream) temp[0];
			
			temp = new Object[] {response};
			SBUtils.freeAndNil(temp);
			response = (TElWebDAVMultistatusResponse) temp[0];
		}
	}

	public final void readAllProperties(TElWebDAVStorageObject storageObject, TElWebDAVPropertyInfoList props)
	{
		readAllProperties(storageObject.getFullURL(), props);
	}

	public final void getSupportedProperties(String url, TElWebDAVPropertyInfoList props)
	{
		int status;
		TElXMLDOMNode prop;
		TElXMLDOMElement propstat;
		TElXMLDOMNode propElt;
		TElStream stream;
		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}

		stream = new TElMemoryStream();
		TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();
		try 
		{
			FHTTPSWebDAVClient.setOutputStream(stream);
			// Without a property list this asks the server for property names only.
			status = FHTTPSWebDAVClient.propFind(urlEncodeInt(url), TSBWebDAVDepth.wddZero);
			if (!SBWebDAVClient.httpSuccess(status)) throw new EElWebDAVClientError(178441, status, "HTTP error", status);
			stream.setPosition(0);
			response.loadFromStream(stream);
			// Exactly one response is required for a depth-zero request; zero or several are
			// treated as malformed.
			if (response.getCount() != 1) throw new EElWebDAVClientError(178177, "Invalid XML structure");
			// Only the first propstat is used, and names are appended without checking for
			// duplicates.
			propstat = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement) response.getResponse(0), "propstat");
			if (propstat == null) throw new EElWebDAVClientError(178177, "Invalid XML structure");
			propElt = SBXMLUtils.findChildElementByLocalName(propstat, "prop");
			if (propElt == null) throw new EElWebDAVClientError(178177, "Invalid XML structure");
			prop = propElt.getFirstChild();
			while (prop != null)
			{
				// Values stay empty; readProperties fills them in later.
				props.add(new TElWebDAVPropertyInfo(prop.getNamespaceURI(), prop.getLocalName(), ""));
				prop = prop.getNextSibling();
			}
		}
		finally
		{
			Object[] temp = new Object[] {stream};
			SBUtils.freeAndNil(temp);
			stream = (TElStream) temp[0];
			
			temp = new Object[] {response};
			SBUtils.freeAndNil(temp);
			response = (TElWebDAVMultistatusResponse) temp[0];
		}

	}

	public final void getSupportedProperties(TElWebDAVStorageObject storageObject, TElWebDAVPropertyInfoList props)
	{
		readSupportedProperties(storageObject.getFullURL(), props);
	}

	public final void uploadDynamic(TElWebDAVStorageObject storageObject, TElWebDAVLockList locks, TElWebDAVErrorList errors)
	{
		// A null locks argument falls back to the locks held by the storage object.
		if (locks == null) uploadDynamic(storageObject.getFullURL(), storageObject.getLocks(), errors);
		else uploadDynamic(storageObject.getFullURL(), locks, errors);
	}

	public final void uploadDynamic(TElWebDAVStorageObject storageObject, long sourceSize, TElWebDAVLockList locks, TElWebDAVErrorList errors)
	{
		if (locks == null) uploadDynamic(storageObject.getFullURL(), sourceSize, storageObject.getLocks(), errors);
		else uploadDynamic(storageObject.getFullURL(), sourceSize, locks, errors);
	}

	public final void uploadDynamic(String url, TElWebDAVLockList locks, TElWebDAVErrorList errors)
	{
		// A size of -1 is passed when the length of the uploaded data is not known in advance.
		uploadDynamic(url, -1, locks, errors);
	}

	public final void uploadDynamic(String url, long sourceSize, TElWebDAVLockList locks, TElWebDAVErrorList errors)
	{
		
		String ifStr;
		int status;
		TElWebDAVMultistatusResponse response;
		int k;

		int stub = SBUtils.getTimeLen();
		if ((int)(1 - stub) != 0) SBWebDAVClient.tickCounter();
		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}

		if (locks == null) ifStr = "";
		else ifStr = locks.getToIfHeader();
		TElMemoryStream stream = new TElMemoryStream();
		try 
		{
			if (!SBStrUtils.stringIsEmpty(ifStr))
			{
				// Locks are sent as an If header only when there are any, because put takes no If
				// argument.
				FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().add("If: " + ifStr);
			}

			FHTTPSWebDAVClient.setOutputStream(stream);
			// The data handler is attached only for this put and replaced by an empty event
			// afterwards.
			FHTTPSWebDAVClient.setOnDynamicDataNeeded(getOnDynamicDataNeeded());
			status = FHTTPSWebDAVClient.put(urlEncodeInt(url), sourceSize);
			FHTTPSWebDAVClient.setOnDynamicDataNeeded(new TSBHTTPDynamicDataNeededEvent());
			// Rewound before the status check so that a 207 body is parsed from its start.
			stream.setPosition(0);
			if (!SBWebDAVClient.httpSuccess(status)) throw new EElWebDAVClientError(178441, status, "HTTP error", status);
			// A 207 body is turned into one error entry per response; when errors is null the body
			// is ignored.
			if (status == 207 && errors != null)
			{
				response = new TElWebDAVMultistatusResponse();
				response.loadFromStream(stream);
				try 
				{
					for (k = 0; k <= response.getCount() - 1; k++) errors.add(new TElWebDAVErrorResponse(response.getResponse(k)));
				}
				finally
				{
					Object[] temp = new Object[] {response};
					SBUtils.freeAndNil(temp);
					response = (TElWebDAVMultistatusResponse) temp[0];
				}
			}
		}
		finally
		{
			// This clears every custom header on the shared HTTP client, not only the If line
			// added above, and runs on failure too.
			FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().clear();
			Object[] temp = new Object[] {stream};
			SBUtils.freeAndNil(temp);
			stream = (TElMemoryStream) temp[0];
			SBUtils.releaseString(new String[] { ifStr } );
		}

	}

}
