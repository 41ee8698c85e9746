package obnorix.DAVClient;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBObject;
import obnorix.DAVCommon.EElWebDAVClientError;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElCardDavFilter;
import obnorix.DAVCommon.TElWebDAVPropertyInfo;
import obnorix.DAVCommon.TElWebDAVPropertyInfoList;
import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

/**
 * Thin layer over FHTTPSWebDAVClient that turns its multistatus replies into property lists. The
 * First methods parse response 0 and keep the rest in a context for the matching Next calls.
 */
public class TElWebDAVClient extends TSBBaseObject
{
	protected TElHTTPSWebDAVClient FHTTPSWebDAVClient;

	/**
	 * Reads the three CardDAV collection properties in one request. Each field of Info is set only
	 * when that property's own status passes checkStatusCode, so a refused property leaves its
	 * field as it was. Supported address data entries are appended to Info, not replacing earlier
	 * ones.
	 */
	public final void getAddressBookInfo(String URL, TElCardDavAddressBookInfo Info)
	{
		TElWebDAVPropertyInfoList Props;
		TElWebDAVPropertyInfo Prop;
		TElXMLDOMDocument Doc;
		TElXMLDOMNodeList Nodes;
		TElCardDavSupportedAddressData Data;
		int i;

		// Every request goes through the HTTPS client, which must be assigned before any call.
		if (FHTTPSWebDAVClient == null)
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");

		Props = new TElWebDAVPropertyInfoList();
		try
		{
			Props.add(new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "addressbook-description", ""));
			Props.add(new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "supported-address-data", ""));
			Props.add(new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "max-resource-size", ""));

			readProperties(URL, Props);

			Prop = Props.find("urn:ietf:params:xml:ns:carddav", "addressbook-description");
			if (SBWebDAVCommon.checkStatusCode(Prop.getStatus()))
				Info.FDescription = Prop.getValue();

			Prop = Props.find("urn:ietf:params:xml:ns:carddav", "max-resource-size");
			if (SBWebDAVCommon.checkStatusCode(Prop.getStatus()))
				Info.FMaxResourceSize = SBStrUtils.strToInt(Prop.getValue());

			Prop = Props.find("urn:ietf:params:xml:ns:carddav", "supported-address-data");
			if (SBWebDAVCommon.checkStatusCode(Prop.getStatus()))
			{
				Doc = new TElXMLDOMDocument();
				try
				{
					// The value is an XML fragment that is parsed into Doc. Doc is freed below, so
					// only the copied attribute strings may outlive this block.
					Nodes = SBXMLUtils.parseNodeListFromXMLString(Prop.getValue(), Doc);
					if (Nodes != null)
					{
						for (i = 0; i <= Nodes.getLength() - 1; i++)
						{
							// node type 1 is an element node
							if ((Nodes.getItem(i).getNodeType() == 1) &&
								(SBStrUtils.stringEquals(Nodes.getItem(i).getLocalName(), "address-data-type")))
							{
								Data = new TElCardDavSupportedAddressData();
								Data.FContentType = ((TElXMLDOMElement)Nodes.getItem(i)).getAttributeNS("urn:ietf:params:xml:ns:carddav", "content-type");
								Data.FVersion = ((TElXMLDOMElement)Nodes.getItem(i)).getAttributeNS("urn:ietf:params:xml:ns:carddav", "version");
								Info.FSupportedAddressData.add_2(Data);
							}
						}
					}
				}
				finally
				{
					// freeAndNil takes its target through a one-element array, so the holder is
					// written back to the local.
					Object[] DocHolder = {Doc};
					SBUtils.freeAndNil(DocHolder);
					Doc = (TElXMLDOMDocument)DocHolder[0];
				}
			}
		}
		finally
		{
			Object[] PropsHolder = {Props};
			SBUtils.freeAndNil(PropsHolder);
			Props = (TElWebDAVPropertyInfoList)PropsHolder[0];
		}
	}
	
	/**
	 * Sends an address-book REPORT for the given hrefs and fills Properties from the first
	 * response only. The whole multistatus is kept in a new context with P = 1, so the Next call
	 * continues at response index 1. Returns false, leaving Ctx unassigned, when the server sent
	 * no response elements; after true, the caller owns the context and releases it with
	 * addressBookMultigetClose.
	 */
	public final boolean addressBookMultigetFirst(TSBObject Ctx, String URL, TElWebDAVPropertyInfoList Properties, 
		TElStringList Hrefs, TElStringList ResHrefs, boolean Nested, TSBWebDAVDepth Depth)
	{
		TElWebDAVMultistatusResponse Resp;
		TElMemoryStream stream;
		int HTTPResponseCode;
		TElXMLDOMNode MSResp, Node, PropStat, Prop;
		TElXMLDOMElement ChildEl;
		TElWebDAVPropertyInfo Prop2;
		String Status;

		Status = "";
		if (FHTTPSWebDAVClient == null)
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");

		stream = new TElMemoryStream();
		Resp = new TElWebDAVMultistatusResponse();
		try
		{
			FHTTPSWebDAVClient.setOutputStream(stream);

			HTTPResponseCode = FHTTPSWebDAVClient.addressBookReport(urlEncodeInt(URL), Properties, Hrefs, null, 0, 
				ResHrefs, Nested, Depth);

			// 207 is the WebDAV Multi-Status code. Any other code, including a plain 200, is
			// raised as an error carrying that code.
			if (HTTPResponseCode != 207)
				throw new EElWebDAVClientError(178441, HTTPResponseCode, "HTTP error", HTTPResponseCode);

			// The HTTP client leaves the stream positioned after the body it wrote, so it must be
			// rewound before parsing.
			stream.setPosition(0L);
			Resp.loadFromStream(stream);

			if (Resp.getCount() == 0)
				return false;

			// Ctx is an out holder: its value is replaced with a fresh context rather than the old
			// one being reused.
			TSBObject.assign((Object)new TElCardDavReportContext()).fpcDeepCopy(Ctx);
			((TElCardDavReportContext)(Ctx.value)).Resp = Resp;
			((TElCardDavReportContext)(Ctx.value)).P = 1;


			MSResp = Resp.getResponse(0).getFirstChild();
			Status = "";

			while (MSResp != null)
			{
				// Only propstat children are read; the response-level href and status are skipped.
				// compare_equal returns 0 on a match.
				if (system.fpc_unicodestr_compare_equal(MSResp.getLocalName(), "propstat") == 0)
				{
					ChildEl = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)MSResp, "status");
					if (ChildEl == null)
						throw new EElWebDAVClientError(178177, "Invalid XML structure");
					// One status covers every property inside this propstat. If a property appears
					// in two propstat blocks, the later one wins.
					Status = ChildEl.getTextContent();
					
					PropStat = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)MSResp, "prop");
					if (PropStat == null)
						throw new EElWebDAVClientError(178177, "Invalid XML structure");

					Node = PropStat.getFirstChild();

					while (Node != null)
					{
						Prop = Node;

						Prop2 = Properties.find(Prop.getNamespaceURI(), Prop.getLocalName());

						// Unrequested properties are ignored except CardDAV address-data, which is
						// added to Properties so the card body is not lost.
						if (Prop2 == null)
						{
							if ((SBStrUtils.stringEquals(Prop.getNamespaceURI(), "urn:ietf:params:xml:ns:carddav")) &&
								(SBStrUtils.stringEquals(Prop.getLocalName(), "address-data")))
							{
								Prop2 = Properties.find(Prop.getNamespaceURI(), Prop.getLocalName());
								if (Prop2  == null)
								{
									Prop2 = new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "address-data", "");
									Properties.add(Prop2);
								}
								Prop2.setStatus(Status);
								Prop2.setValue(((TElXMLDOMElement)Prop).getTextContent());
							}
						}
						else
						{
							Prop2.setStatus(Status);
							Prop2.setValue(((TElXMLDOMElement)Prop).getTextContent());

							// Hrefs are collected only when the property has an href child
							// element. Its text content has already been stored as the value.
							if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)Prop, "href") != null)
								SBWebDAVClient.hrefsToList((TElXMLDOMElement)Prop, Prop2.getHrefs(), true);
						}

						Node = Node.getNextSibling();
					} // while (Node != null)
				} // if node.localName = "propstat"

				MSResp = MSResp.getNextSibling();
			}  // while (MSResp != null)

			return true;
		}
		finally
		{
			Object[] StreamHolder = {stream};
			SBUtils.freeAndNil(StreamHolder);
			stream = (TElMemoryStream)StreamHolder[0];
			// releaseString likewise works on a one-element array. The array is initialised before
			// the string is stored in it.
			String[] StatusHolder = new String[1];
			system.fpc_initialize_array_unicodestring(StatusHolder, 0);
			StatusHolder[0] = Status;
			SBUtils.releaseString(StatusHolder);
			Status = StatusHolder[0];
		}
	}

	/**
	 * Each call overwrites values in Properties with those of the next response. A property that
	 * this response does not carry keeps the value from the previous call. Unlike First, nothing
	 * is added to Properties here, so address-data is captured only if it is already in the list.
	 */
	public final boolean addressBookMultigetNext(TObject Ctx, TElWebDAVPropertyInfoList Properties)
	{
		TElXMLDOMNode MSResp;
		TElXMLDOMNode Node;
		TElXMLDOMElement PropStatEl, ChildEl2, PropEl;
		TElXMLDOMNode Prop;
		TElWebDAVPropertyInfo Prop2;
		String Status;

		// P is the index of the next response to read. With three responses, First reads 0 and
		// sets P to 1, Next reads 1 and 2, and the following call sees 3 > 3 fail and returns
		// false.
		boolean result = ((TElCardDavReportContext)(Ctx)).P >= 0 && ((TElCardDavReportContext)(Ctx)).Resp.getCount() > ((TElCardDavReportContext)(Ctx)).P;
		if (!(result))
			return result;

		MSResp = ((TElCardDavReportContext)(Ctx)).Resp.getResponse(((TElCardDavReportContext)(Ctx)).P).getFirstChild();
		((TElCardDavReportContext)(Ctx)).P++;

		while (MSResp != null)
		{
			if (system.fpc_unicodestr_compare_equal(MSResp.getLocalName(), "propstat") == 0)
			{
				PropStatEl = (TElXMLDOMElement)MSResp;
				ChildEl2 = SBXMLUtils.findChildElementByLocalName(PropStatEl, "status");
				if (ChildEl2 == null)
					throw new EElWebDAVClientError(178177, "Invalid XML structure");
				Status = ChildEl2.getTextContent();
				PropEl = (TElXMLDOMElement)SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)MSResp, "prop");
				if (PropEl == null)
					throw new EElWebDAVClientError(178177, "Invalid XML structure");

				Node = PropEl.getFirstChild();

				while (Node != null)
				{
					Prop = Node;

					Prop2 = Properties.find(Prop.getNamespaceURI(), Prop.getLocalName());

					if (Prop2 != null)
					{
						Prop2.setStatus(Status);
						Prop2.setValue(((TElXMLDOMElement)Prop).getTextContent());

						if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)Prop, "href") != null)
							SBWebDAVClient.hrefsToList((TElXMLDOMElement)Prop, Prop2.getHrefs(), true);
					}

					Node = Node.getNextSibling();
				}
			} // if node.localName = "propstat"

			MSResp = MSResp.getNextSibling();
		}

		return result;
	}
 
	/**
	 * Frees the stored multistatus first and then the context itself. A null context is accepted,
	 * so this can be called after a First that returned false. Ctx must not be used afterwards.
	 */
	public final void addressBookMultigetClose(TObject Ctx)
	{
		if (Ctx == null)
			return;
		Object[] RespHolder = {((TElCardDavReportContext)Ctx).Resp};
		SBUtils.freeAndNil(RespHolder);
		Object[] CtxHolder = {(TElCardDavReportContext)Ctx};
		SBUtils.freeAndNil(CtxHolder);
	}

	/**
	 * Same flow as addressBookMultigetFirst, but the REPORT carries Filters, Filter and Limit
	 * instead of hrefs. The context it stores is read by addressBookQueryNext and freed by
	 * addressBookQueryClose.
	 */
	public final boolean addressBookQueryFirst(TSBObject Ctx, String URL, TElWebDAVPropertyInfoList Properties, 
		TElStringList Filters, TElCardDavFilter Filter, int Limit, boolean Nested, TSBWebDAVDepth Depth)
	{
		TElWebDAVMultistatusResponse Resp;
		TElMemoryStream stream;
		int HTTPResponseCode;
		TElXMLDOMNode MSResp, Node, PropStat, Prop;
		TElXMLDOMElement ChildEl;
		TElWebDAVPropertyInfo Prop2;
		String Status;

		Status = "";
		if (FHTTPSWebDAVClient == null)
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");



		stream = new TElMemoryStream();
		Resp = new TElWebDAVMultistatusResponse();
		try
		{

			FHTTPSWebDAVClient.setOutputStream(stream);

			HTTPResponseCode = FHTTPSWebDAVClient.addressBookReport(urlEncodeInt(URL), Properties, Filters, Filter, Limit, null, Nested, TSBWebDAVDepth.wddOne);

			if (HTTPResponseCode != 207)
				throw new EElWebDAVClientError(178441, HTTPResponseCode, "HTTP error", HTTPResponseCode);

			stream.setPosition(0L);
			Resp.loadFromStream(stream);

			if (Resp.getCount() == 0)
				return false;

			TSBObject.assign((Object)new TElCardDavReportContext()).fpcDeepCopy(Ctx);
			((TElCardDavReportContext)(Ctx.value)).Resp = Resp;
			((TElCardDavReportContext)(Ctx.value)).P = 1;

			MSResp = Resp.getResponse(0).getFirstChild();
			Status = "";

			while (MSResp != null)
			{
				if (system.fpc_unicodestr_compare_equal(MSResp.getLocalName(), "propstat") == 0)
				{
					ChildEl = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)MSResp, "status");
					if (ChildEl == null)
						throw new EElWebDAVClientError(178177, "Invalid XML structure");
					Status = ChildEl.getTextContent();
					
					PropStat = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)MSResp, "prop");
					if (PropStat == null)
						throw new EElWebDAVClientError(178177, "Invalid XML structure");

					Node = PropStat.getFirstChild();

					while (Node != null)
					{
						Prop = Node;

						Prop2 = Properties.find(Prop.getNamespaceURI(), Prop.getLocalName());

						if (Prop2 == null)
						{
							if ((SBStrUtils.stringEquals(Prop.getNamespaceURI(), "urn:ietf:params:xml:ns:carddav")) &&
								(SBStrUtils.stringEquals(Prop.getLocalName(), "address-data")))
							{
								Prop2 = Properties.find(Prop.getNamespaceURI(), Prop.getLocalName());
								if (Prop2  == null)
								{
									Prop2 = new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "address-data", "");
									Properties.add(Prop2);
								}
								Prop2.setStatus(Status);
								Prop2.setValue(((TElXMLDOMElement)Prop).getTextContent());
							}
						}
						else
						{
							Prop2.setStatus(Status);
							Prop2.setValue(((TElXMLDOMElement)Prop).getTextContent());

							if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)Prop, "href") != null)
								SBWebDAVClient.hrefsToList((TElXMLDOMElement)Prop, Prop2.getHrefs(), true);
						}

						Node = Node.getNextSibling();
					} // while (Node != null)
				}

				MSResp = MSResp.getNextSibling();
			}

			return true;
		}
		finally
		{
			Object[] StreamHolder = {stream};
			SBUtils.freeAndNil(StreamHolder);
			stream = (TElMemoryStream)StreamHolder[0];
			String[] StatusHolder = new String[1];
			system.fpc_initialize_array_unicodestring(StatusHolder, 0);
			StatusHolder[0] = Status;
			SBUtils.releaseString(StatusHolder);
			Status = StatusHolder[0];
		}
	}

	public final boolean addressBookQueryNext(TObject Ctx, TElWebDAVPropertyInfoList Properties)
	{
		TElXMLDOMNode MSResp;
		TElXMLDOMNode Node;
		TElXMLDOMElement PropStatEl, ChildEl2, PropEl;
		TElXMLDOMNode Prop;
		TElWebDAVPropertyInfo Prop2;
		String Status;

		boolean result = ((TElCardDavReportContext)(Ctx)).P >= 0 && ((TElCardDavReportContext)(Ctx)).Resp.getCount() > ((TElCardDavReportContext)(Ctx)).P;
		if (!(result))
			return result;

		MSResp = ((TElCardDavReportContext)(Ctx)).Resp.getResponse(((TElCardDavReportContext)(Ctx)).P).getFirstChild();
		((TElCardDavReportContext)(Ctx)).P++;

		while (MSResp != null)
		{
			if (system.fpc_unicodestr_compare_equal(MSResp.getLocalName(), "propstat") == 0)
			{
				PropStatEl = (TElXMLDOMElement)MSResp;
				ChildEl2 = SBXMLUtils.findChildElementByLocalName(PropStatEl, "status");
				if (ChildEl2 == null)
					throw new EElWebDAVClientError(178177, "Invalid XML structure");
				Status = ChildEl2.getTextContent();
				PropEl = (TElXMLDOMElement)SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)MSResp, "prop");
				if (PropEl == null)
					throw new EElWebDAVClientError(178177, "Invalid XML structure");

				Node = PropEl.getFirstChild();

				while (Node != null)
				{
					Prop = Node;

					Prop2 = Properties.find(Prop.getNamespaceURI(), Prop.getLocalName());

					if (Prop2 != null)
					{
						Prop2.setStatus(Status);
						Prop2.setValue(((TElXMLDOMElement)Prop).getTextContent());

						if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)Prop, "href") != null)
							SBWebDAVClient.hrefsToList((TElXMLDOMElement)Prop, Prop2.getHrefs(), true);
					}

					Node = Node.getNextSibling();
				}
			} // if node.localName = "propstat"

			MSResp = MSResp.getNextSibling();
		}

		return result;
	}

	public final void addressBookQueryClose(TObject Ctx)
	{
		if (Ctx == null)
			return;
		Object[] RespHolder = {((TElCardDavReportContext)Ctx).Resp};
		SBUtils.freeAndNil(RespHolder);
		Object[] CtxHolder = {(TElCardDavReportContext)Ctx};
		SBUtils.freeAndNil(CtxHolder);
	}

	/**
	 * Sends an ACL principal-property-set REPORT and reads the first response into Properties.
	 * Unlike the address-book variants, properties absent from Properties are ignored here. The
	 * context stored in Ctx has the same type the address-book Next and Close methods take.
	 */
	public final boolean aclPrincipalPropSetFirst(TSBObject Ctx, String URL, TElWebDAVPropertyInfoList Properties)
	{
		TElWebDAVMultistatusResponse Resp;
		TElMemoryStream stream;
		int HTTPResponseCode;
		TElXMLDOMNode MSResp, Node, PropStat, Prop;
		TElXMLDOMElement ChildEl;
		TElWebDAVPropertyInfo Prop2;
		String Status;

		Status = "";
		if (FHTTPSWebDAVClient == null)
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");

		stream = new TElMemoryStream();
		Resp = new TElWebDAVMultistatusResponse();
		try
		{
			FHTTPSWebDAVClient.setOutputStream(stream);

			HTTPResponseCode = FHTTPSWebDAVClient.aclPrincipalPropSetReport(urlEncodeInt(URL), Properties);

			if (HTTPResponseCode != 207)
				throw new EElWebDAVClientError(178441, HTTPResponseCode, "HTTP error", HTTPResponseCode);

			stream.setPosition(0L);
			Resp.loadFromStream(stream);

			if (Resp.getCount() == 0)
				return false;

			TSBObject.assign((Object)new TElCardDavReportContext()).fpcDeepCopy(Ctx);
			((TElCardDavReportContext)(Ctx.value)).Resp = Resp;
			((TElCardDavReportContext)(Ctx.value)).P = 1;


			MSResp = Resp.getResponse(0).getFirstChild();

			while (MSResp != null)
			{
				if (system.fpc_unicodestr_compare_equal(MSResp.getLocalName(), "propstat") == 0)
				{
					ChildEl = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)MSResp, "status");
					if (ChildEl == null)
						throw new EElWebDAVClientError(178177, "Invalid XML structure");
					Status = ChildEl.getTextContent();
					
					PropStat = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)MSResp, "prop");
					if (PropStat == null)
						throw new EElWebDAVClientError(178177, "Invalid XML structure");

					Node = PropStat.getFirstChild();

					while (Node != null)
					{
						Prop = Node;

						Prop2 = Properties.find(Prop.getNamespaceURI(), Prop.getLocalName());

						if (Prop2 != null)
						{
							Prop2.setStatus(Status);
							Prop2.setValue(((TElXMLDOMElement)Prop).getTextContent());

							if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)Prop, "href") != null)
								SBWebDAVClient.hrefsToList((TElXMLDOMElement)Prop, Prop2.getHrefs(), true);
						}

						Node = Node.getNextSibling();
					} // while (Node != null)
				} // if node.localName = "propstat"

				MSResp = MSResp.getNextSibling();
			}  // while (MSResp != null)

			return true;
		}
		finally
		{
			Object[] StreamHolder = {stream};
			SBUtils.freeAndNil(StreamHolder);
			stream = (TElMemoryStream)StreamHolder[0];
			String[] StatusHolder = new String[1];
			system.fpc_initialize_array_unicodestring(StatusHolder, 0);
			StatusHolder[0] = Status;
			SBUtils.releaseString(StatusHolder);
			Status = StatusHolder[0];
		}
	}

}
