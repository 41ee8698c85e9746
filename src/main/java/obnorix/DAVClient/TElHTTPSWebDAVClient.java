/*
 * Builds WebDAV, ACL and CardDAV requests on top of the inherited HTTPS client and returns the int
 * that customRequest, or the inherited delete and put, gives back. Each method except acl first
 * empties the custom header list in FRequestParameters and then adds the headers its verb needs
 * (Depth, Destination, Overwrite, If, Timeout, Lock-Token). That list is instance state, so the
 * headers of one call stay in place until the next method clears them. Where a body is needed, the
 * XML is composed in a TElXMLDOMDocument, serialized into a memory stream, rewound to position 0
 * and passed to customRequest with the verb name. Most bodies take their element prefixes from a
 * TElWebDAVNamespacePrefixMap that is filled with every property namespace before any prefixed
 * name is built.
 */
package obnorix.DAVClient;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.EElWebDAVClientError;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElCardDavFilter;
import obnorix.DAVCommon.TElWebDAVACL;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.DAVCommon.TElWebDAVNamespacePrefixMap;
import obnorix.DAVCommon.TElWebDAVPropertyInfo;
import obnorix.DAVCommon.TElWebDAVPropertyInfoList;
import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.DAVCommon.TSBWebDAVLockScope;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.XML.TElXMLCodec;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;
import obnorix.XML.TElXMLUTF8Codec;

/**
 * Declares no fields of its own: all per-request state lives in the inherited FRequestParameters,
 * whose custom headers each method rewrites.
 */
public class TElHTTPSWebDAVClient extends TElHTTPSClient {
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	
	/**
	 * Decides whether the lock owner text is wrapped in an href element by lock. Null and empty
	 * strings give false.
	 */
	protected final boolean isURL(String S)
	{
		boolean _result = false;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),"DAVClient","SBHTTPSWebDAVClient","TElHTTPSWebDAVClient","IsURL","S: " + S); 
		_result = S != null && S.length() > 0 && (SBStrUtils.stringIndexOf(S,"://") > 1 || S.charAt(0) == '/');
		return _result;
	}
	
	
	/**
	 * Sends a PROPFIND whose body asks for all properties and, when props is non-empty, also names
	 * those properties inside a DAV include element. propFind calls this when AllProperties is
	 * true.
	 */
	protected final int propFindAll(String URL, TElWebDAVPropertyInfoList props, TSBWebDAVDepth Depth)
	{
		int _result = 0;
		// Debug output is written only when a dumper exists and its level ordinal is non-zero, so
		// the loops below cost nothing otherwise.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),"DAVClient","SBHTTPSWebDAVClient","TElHTTPSWebDAVClient","PropFindAll","URL: " + URL); 
			if (props != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),"DAVClient","SBHTTPSWebDAVClient","TElHTTPSWebDAVClient","PropFindAll","Properties: " + SBStrUtils.intToStr(props.getCount())); 
				for (int idx = 0; idx <= props.getCount() - 1; idx++)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),"DAVClient","SBHTTPSWebDAVClient","TElHTTPSWebDAVClient","PropFindAll","Name : " + props.getItem(idx).getName()); 
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),"DAVClient","SBHTTPSWebDAVClient","TElHTTPSWebDAVClient","PropFindAll","Value : " + props.getItem(idx).getValue()); 
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),"DAVClient","SBHTTPSWebDAVClient","TElHTTPSWebDAVClient","PropFindAll","Status : " + props.getItem(idx).getStatus()); 
				}
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),"DAVClient","SBHTTPSWebDAVClient","TElHTTPSWebDAVClient","PropFindAll","Depth: " + SBStrUtils.intToStr(Depth.fpcOrdinal())); 
		}
		// Clearing first drops any If, Destination or other header left by an earlier call before
		// the Depth header for this request is added.
		FRequestParameters.getCustomHeaders().clear();
		FRequestParameters.getCustomHeaders().add("Depth: " + SBWebDAVCommon.depthToStr(Depth));
		byte[] buf = new byte[0];
		TElMemoryStream stm = new TElMemoryStream();
		try
		{
			// The fixed allprop body is written first. It is sent unchanged when props is null or
			// empty, and is parsed back into a DOM only when extra properties must be added.
			buf = SBUtils.bytesOfString("<?xml version=\"1.0\" encoding=\"utf-8\" ?><A:propfind xmlns:A=\"DAV:\"><A:allprop/></A:propfind>");
			stm.write(buf, 0, buf != null ? buf.length : 0);
			stm.setPosition(0);
			if (props != null && props.getCount() > 0)
			{
				TElWebDAVNamespacePrefixMap NSPMap = new TElWebDAVNamespacePrefixMap(true);
				TElXMLDOMDocument XMLDocument = new TElXMLDOMDocument();
				TElXMLCodec Codec = new TElXMLUTF8Codec();
				Codec.setWriteBOM(false);
				try
				{
					// Loading needs the stream at position 0, which the preceding setPosition
					// provides; the include element is then appended under the propfind root.
					XMLDocument.loadFromStream(stm);
					TElXMLDOMNode elInclude = XMLDocument.getDocumentElement().appendChild(XMLDocument.createElementNS("DAV:","include"));
					// All namespaces are registered before any element is created, so each
					// getPrefix call in the next loop finds its namespace already in the map.
					for (int idx = 0; idx <= props.getCount() - 1; idx++)
					{
						NSPMap.addNS(props.getItem(idx).getNS());
					}
					for (int idx = 0; idx <= props.getCount() - 1; idx++)
					{
						elInclude.appendChild(XMLDocument.createElementNS(props.getItem(idx).getNS(), new String("").concat(NSPMap.getPrefix(props.getItem(idx).getNS())).concat(":").concat(props.getItem(idx).getName())));
					}
					// Truncating before saving keeps bytes of the original fixed body from
					// trailing the re-serialized document, and the rewind lets customRequest read
					// from the start.
					stm.setLength(0);
					XMLDocument.saveToStream(stm, (short) 0, "utf-8");
					stm.setPosition(0);
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {XMLDocument});
					SBUtils.freeAndNil(new Object[] {Codec});
					SBUtils.freeAndNil(new Object[] {NSPMap});
				}
			}
			// The stream holds either the fixed body or the rebuilt one, depending on whether the
			// block above ran.
			_result = customRequest(URL, "PROPFIND", stm, false);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {stm});
			// The buffer is released in the finally block together with the stream, so both are
			// freed even if customRequest throws.
			SBUtils.releaseArray(new byte[][] {buf});
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),"DAVClient","SBHTTPSWebDAVClient","TElHTTPSWebDAVClient","PropFindAll","Result: " + SBStrUtils.intToStr(_result)); 
		return _result;
	}
	
	
	/**
	 * Every request from an instance made this way carries application/xml as its content type
	 * unless a caller changes FRequestParameters later.
	 */
	public TElHTTPSWebDAVClient()
	{
		super();
		FRequestParameters.setContentType("application/xml");
	}
	
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	
	/**
	 * Asks only for property names: the fixed body holds a propname element in the default DAV
	 * namespace, and the Depth header follows the given depth.
	 */
	public final int propFind(String URL, TSBWebDAVDepth Depth)
	{
		int _result = 0;
		FRequestParameters.getCustomHeaders().clear();
		FRequestParameters.getCustomHeaders().add("Depth: " + SBWebDAVCommon.depthToStr(Depth));
		byte[] buf = new byte[0];
		TElMemoryStream stm = new TElMemoryStream();
		try
		{
			buf = SBUtils.bytesOfString("<?xml version=\"1.0\" encoding=\"utf-8\" ?><propfind xmlns=\"DAV:\"><propname/></propfind>");
			stm.write(buf, 0, buf != null ? buf.length : 0);
			stm.setPosition(0);
			_result = customRequest(URL, "PROPFIND", stm, false);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {stm});
			SBUtils.releaseArray(new byte[][] {buf});
		}
		return _result;
	}
	
	
	/**
	 * Builds a principal-match REPORT with Depth 0. It names either the current principal or a
	 * principal property of the resource, and it may also list the properties to return.
	 */
	public final int aclPrincipalMatchReport(String URL, TElWebDAVPropertyInfo Resource, TElWebDAVPropertyInfoList props)
	{
		int _result = 0;
		FRequestParameters.getCustomHeaders().clear();
		FRequestParameters.getCustomHeaders().add("Depth: 0");
		TElStream stm = new TElMemoryStream();
		try
		{
			TElWebDAVNamespacePrefixMap NSPMap = new TElWebDAVNamespacePrefixMap(true);
			TElXMLDOMDocument XMLDocument = new TElXMLDOMDocument();
			TElXMLCodec Codec = new TElXMLUTF8Codec();
			Codec.setWriteBOM(false);
			try
			{
				TElXMLDOMNode el = XMLDocument.createElementNS("DAV:", new String("").concat(NSPMap.getPrefix("DAV:")).concat(":").concat("principal-match"));
				XMLDocument.appendChild(el);
				// A null Resource yields a self element. Otherwise the resource's namespace is
				// registered before its prefixed name is built inside principal-property.
				if (Resource == null)
					el.appendChild(XMLDocument.createElementNS("DAV:", new String("").concat(NSPMap.getPrefix("DAV:")).concat(":").concat("self")));
				else
				{
					NSPMap.addNS(Resource.getNS());
					TElXMLDOMNode el1 = el.appendChild(XMLDocument.createElementNS("DAV:", new String("").concat(NSPMap.getPrefix("DAV:")).concat(":").concat("principal-property")));
					el1.appendChild(XMLDocument.createElementNS(Resource.getNS(), new String("").concat(NSPMap.getPrefix(Resource.getNS())).concat(":").concat(Resource.getName())));
				}
				// props is optional here. When it is given, its namespaces are added to the map
				// before the prop element and its children are created.
				if (props != null)
				{
					for (int idx = 0; idx <= props.getCount() - 1; idx++)
					{
						NSPMap.addNS(props.getItem(idx).getNS());
					}
					TElXMLDOMNode elProps = el.appendChild(XMLDocument.createElementNS("DAV:", new String("").concat(NSPMap.getPrefix("DAV:")).concat(":").concat("prop")));
					for (int idx = 0; idx <= props.getCount() - 1; idx++)
					{
						elProps.appendChild(XMLDocument.createElementNS(props.getItem(idx).getNS(), new String("").concat(NSPMap.getPrefix(props.getItem(idx).getNS())).concat(":").concat(props.getItem(idx).getName())));
					}
				}
				// Serialized through the UTF-8 codec, which is set to omit a byte order mark.
				XMLDocument.saveToStream(stm, (short) 0, Codec);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {XMLDocument});
				SBUtils.freeAndNil(new Object[] {Codec});
				SBUtils.freeAndNil(new Object[] {NSPMap});
			}
			// The stream position sits at the end after saving, so it must be rewound or
			// customRequest would read an empty body.
			stm.setPosition(0);
			_result = customRequest(URL, "REPORT", stm, false);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {stm});
		}
		return _result;
	}
	
	
	/**
	 * Sends an acl-principal-prop-set REPORT with Depth 0. Unlike the match report, props is read
	 * without a null check, so a list must be supplied even if it is empty.
	 */
	public final int aclPrincipalPropSetReport(String URL, TElWebDAVPropertyInfoList props)
	{
		int _result = 0;
		FRequestParameters.getCustomHeaders().clear();
		FRequestParameters.getCustomHeaders().add("Depth: 0");
		TElStream stm = new TElMemoryStream();
		try
		{
			TElWebDAVNamespacePrefixMap NSPMap = new TElWebDAVNamespacePrefixMap(true);
			TElXMLDOMDocument XMLDocument = new TElXMLDOMDocument();
			TElXMLCodec Codec = new TElXMLUTF8Codec();
			Codec.setWriteBOM(false);
			try
			{
				TElXMLDOMNode el = XMLDocument.createElementNS("DAV:", new String("").concat(NSPMap.getPrefix("DAV:")).concat(":").concat("acl-principal-prop-set"));
				XMLDocument.appendChild(el);
				TElXMLDOMNode elProps = el.appendChild(XMLDocument.createElementNS("DAV:", new String("").concat(NSPMap.getPrefix("DAV:")).concat(":").concat("prop")));
				for (int idx = 0; idx <= props.getCount() - 1; idx++)
				{
					NSPMap.addNS(props.getItem(idx).getNS());
				}
				for (int idx = 0; idx <= props.getCount() - 1; idx++)
				{
					elProps.appendChild(XMLDocument.createElementNS(props.getItem(idx).getNS(), new String("").concat(NSPMap.getPrefix(props.getItem(idx).getNS())).concat(":").concat(props.getItem(idx).getName())));
				}
				XMLDocument.saveToStream(stm, (short) 0, Codec);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {XMLDocument});
				SBUtils.freeAndNil(new Object[] {Codec});
				SBUtils.freeAndNil(new Object[] {NSPMap});
			}
			stm.setPosition(0);
			_result = customRequest(URL, "REPORT", stm, false);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {stm});
		}
		return _result;
	}
	
	
	/**
	 * The body is only an empty principal-search-property-set root in the DAV namespace, sent as a
	 * REPORT with Depth 0.
	 */
	public final int principalSearchPropertySetReport(String URL)
	{
		int _result = 0;
		FRequestParameters.getCustomHeaders().clear();
		FRequestParameters.getCustomHeaders().add("Depth: 0");
		TElStream stm = new TElMemoryStream();
		try
		{
			TElWebDAVNamespacePrefixMap NSPMap = new TElWebDAVNamespacePrefixMap(true);
			TElXMLDOMDocument XMLDocument = new TElXMLDOMDocument();
			TElXMLCodec Codec = new TElXMLUTF8Codec();
			Codec.setWriteBOM(false);
			try
			{
				XMLDocument.appendChild(XMLDocument.createElementNS("DAV:", new String("").concat(NSPMap.getPrefix("DAV:")).concat(":").concat("principal-search-property-set")));
				XMLDocument.saveToStream(stm, (short) 0, Codec);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {XMLDocument});
				SBUtils.freeAndNil(new Object[] {Codec});
				SBUtils.freeAndNil(new Object[] {NSPMap});
			}
			stm.setPosition(0);
			_result = customRequest(URL, "REPORT", stm, false);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {stm});
		}
		return _result;
	}
	
	
	/**
	 * Builds a principal-property-search REPORT. SearchProperties and SearchValues are paired by
	 * index, and props lists the properties wanted in the response; all three lists are read
	 * without null checks.
	 */
	public final int principalPropertySearchReport(String URL, TElWebDAVPropertyInfoList SearchProperties, TElStringList SearchValues, TElWebDAVPropertyInfoList props, boolean AllowStaticResolution)
	{
		int _result = 0;
		// A count mismatch throws before any header or body is touched, so the previous request's
		// headers stay in place.
		if (SearchValues.getCount() != SearchProperties.getCount())
			throw new EElWebDAVClientError("Invalid method parameters");
		FRequestParameters.getCustomHeaders().clear();
		FRequestParameters.getCustomHeaders().add("Depth: 0");
		TElStream stm = new TElMemoryStream();
		try
		{
			TElWebDAVNamespacePrefixMap NSPMap = new TElWebDAVNamespacePrefixMap(true);
			TElXMLDOMDocument XMLDocument = new TElXMLDOMDocument();
			TElXMLCodec Codec = new TElXMLUTF8Codec();
			Codec.setWriteBOM(false);
			try
			{
				// Namespaces from both lists are registered before the root is created, so every
				// prefix below comes from the complete map.
				for (int idx = 0; idx <= SearchProperties.getCount() - 1; idx++)
				{
					NSPMap.addNS(SearchProperties.getItem(idx).getNS());
				}
				for (int idx = 0; idx <= props.getCount() - 1; idx++)
				{
					NSPMap.addNS(props.getItem(idx).getNS());
				}
				TElXMLDOMNode el = XMLDocument.createElementNS("DAV:", new String("").concat(NSPMap.getPrefix("DAV:")).concat(":").concat("principal-property-search"));
				XMLDocument.appendChild(el);
				// One property-search element is written per pair. For example, SearchProperties
				// [displayname] with SearchValues ["smith"] yields
				// property-search/prop/displayname followed by match with the text "smith".
				for (int idx = 0; idx <= SearchProperties.getCount() - 1; idx++)
				{
					TElXMLDOMNode el1 = el.appendChild(XMLDocument.createElementNS("DAV:", new String("").concat(NSPMap.getPrefix("DAV:")).concat(":").concat("property-search")));
					TElXMLDOMNode el2 = el1.appendChild(XMLDocument.createElementNS("DAV:", new String("").concat(NSPMap.getPrefix("DAV:")).concat(":").concat("prop")));
					el2.appendChild(XMLDocument.createElementNS(SearchProperties.getItem(idx).getNS(), new String("").concat(NSPMap.getPrefix(SearchProperties.getItem(idx).getNS())).concat(":").concat(SearchProperties.getItem(idx).getName())));
					TElXMLDOMElement el3 = XMLDocument.createElementNS("DAV:", new String("").concat(NSPMap.getPrefix("DAV:")).concat(":").concat("match"));
					el3.setTextContent(SearchValues.getString(idx));
					el1.appendChild(el3);
				}
				TElXMLDOMNode elprops = el.appendChild(XMLDocument.createElementNS("DAV:", new String("").concat(NSPMap.getPrefix("DAV:")).concat(":").concat("prop")));
				for (int idx = 0; idx <= props.getCount() - 1; idx++)
				{
					elprops.appendChild(XMLDocument.createElementNS(props.getItem(idx).getNS(), new String("").concat(NSPMap.getPrefix(props.getItem(idx).getNS())).concat(":").concat(props.getItem(idx).getName())));
				}
				// When true, an apply-to-principal-collection-set element is added after the prop
				// list.
				if (AllowStaticResolution)
					el.appendChild(XMLDocument.createElementNS("DAV:", new String("").concat(NSPMap.getPrefix("DAV:")).concat(":").concat("apply-to-principal-collection-set")));
				XMLDocument.saveToStream(stm, (short) 0, Codec);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {XMLDocument});
				SBUtils.freeAndNil(new Object[] {Codec});
				SBUtils.freeAndNil(new Object[] {NSPMap});
			}
			stm.setPosition(0);
			_result = customRequest(URL, "REPORT", stm, false);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {stm});
		}
		return _result;
	}
	
	
	/**
	 * Sends an ACL request whose body is an acl root in the DAV namespace, filled in by the given
	 * ACL object's saveToXML.
	 */
	public final int acl(String URL, TElWebDAVACL ACL)
	{
		int _result = 0;
		// This method never touches the custom header list, so whatever the caller or the previous
		// method left there is sent along.
		TElStream stm = new TElMemoryStream();
		try
		{
			TElWebDAVNamespacePrefixMap NSPMap = new TElWebDAVNamespacePrefixMap(true);
			TElXMLDOMDocument XMLDocument = new TElXMLDOMDocument();
			TElXMLCodec Codec = new TElXMLUTF8Codec();
			Codec.setWriteBOM(false);
			try
			{
				TElXMLDOMElement el = XMLDocument.createElementNS("DAV:", new String("").concat(NSPMap.getPrefix("DAV:")).concat(":").concat("acl"));
				XMLDocument.appendChild(el);
				ACL.saveToXML(el);
				XMLDocument.saveToStream(stm, (short) 0, Codec);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {XMLDocument});
				SBUtils.freeAndNil(new Object[] {Codec});
				SBUtils.freeAndNil(new Object[] {NSPMap});
			}
			stm.setPosition(0);
			_result = customRequest(URL, "ACL", stm, false);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {stm});
		}
		return _result;
	}
	
	
	/**
	 * Builds a CardDAV REPORT. The depth comes from ADepth, and the body shape depends on whether
	 * URIs, AllResources, Filter and AMaxResults are set.
	 */
	public final int addressBookReport(String URI, TElWebDAVPropertyInfoList props, TElStringList optProps, TElCardDavFilter Filter, int AMaxResults, TElStringList URIs, boolean AllResources, TSBWebDAVDepth ADepth)
	{
		int _result = 0;
		FRequestParameters.getCustomHeaders().clear();
		FRequestParameters.getCustomHeaders().add("Depth: " + SBWebDAVCommon.depthToStr(ADepth));
		TElStream stm = new TElMemoryStream();
		try
		{
			TElWebDAVNamespacePrefixMap NSPMap = new TElWebDAVNamespacePrefixMap(true);
			TElXMLDOMDocument XMLDocument = new TElXMLDOMDocument();
			TElXMLCodec Codec = new TElXMLUTF8Codec();
			Codec.setWriteBOM(false);
			try
			{
				TElXMLDOMNode eMain = null;
				TElXMLDOMElement e_p = null;
				TElXMLDOMNode e_a = null;
				// With no URIs the root is addressbook-query; with one or more it is
				// addressbook-multiget. In the multiget case the hrefs are appended at the end.
				if (URIs == null || URIs.getCount() == 0)
					eMain = XMLDocument.createElementNS("urn:ietf:params:xml:ns:carddav", new String("").concat(NSPMap.getPrefix("urn:ietf:params:xml:ns:carddav")).concat(":").concat("addressbook-query"));
				else
					eMain = XMLDocument.createElementNS("urn:ietf:params:xml:ns:carddav", new String("").concat(NSPMap.getPrefix("urn:ietf:params:xml:ns:carddav")).concat(":").concat("addressbook-multiget"));
				XMLDocument.appendChild(eMain);
				// When AllResources is false, props and optProps are both read without null
				// checks, and an address-data element follows the requested properties inside
				// prop.
				if (!AllResources)
				{
					TElXMLDOMNode eProps = eMain.appendChild(XMLDocument.createElementNS("DAV:", new String("").concat(NSPMap.getPrefix("DAV:")).concat(":").concat("prop")));
					for (int idx = 0; idx <= props.getCount() - 1; idx++)
					{
						NSPMap.addNS(props.getItem(idx).getNS());
					}
					for (int idx = 0; idx <= props.getCount() - 1; idx++)
					{
						TElWebDAVPropertyInfo prop = props.getItem(idx);
						eProps.appendChild(XMLDocument.createElementNS(prop.getNS(), new String("").concat(NSPMap.getPrefix(prop.getNS())).concat(":").concat(prop.getName())));
					}
					e_a = eProps.appendChild(XMLDocument.createElementNS("urn:ietf:params:xml:ns:carddav", new String("").concat(NSPMap.getPrefix("urn:ietf:params:xml:ns:carddav")).concat(":").concat("address-data")));
					// An empty optProps asks for every vCard property through allprop. Otherwise
					// each string becomes a prop element carrying it in a name attribute; two
					// strings give two prop elements.
					if (optProps.getCount() <= 0)
						e_a.appendChild(XMLDocument.createElementNS("urn:ietf:params:xml:ns:carddav", new String("").concat(NSPMap.getPrefix("urn:ietf:params:xml:ns:carddav")).concat(":").concat("allprop")));
					else
					{
						for (int idx = 0; idx <= optProps.getCount() - 1; idx++)
						{
							e_p = XMLDocument.createElementNS("urn:ietf:params:xml:ns:carddav", new String("").concat(NSPMap.getPrefix("urn:ietf:params:xml:ns:carddav")).concat(":").concat("prop"));
							e_p.setAttribute("name", optProps.getString(idx));
							e_a.appendChild(e_p);
						}
					}
				}
				else
					eMain.appendChild(XMLDocument.createElementNS("DAV:", new String("").concat(NSPMap.getPrefix("DAV:")).concat(":").concat("allprop")));
				// The limit element is written only inside this branch, so AMaxResults has no
				// effect without a filter.
				if (Filter != null)
				{
					TElXMLDOMElement eF = XMLDocument.createElementNS("urn:ietf:params:xml:ns:carddav", new String("").concat(NSPMap.getPrefix("urn:ietf:params:xml:ns:carddav")).concat(":").concat("filter"));
					eMain.appendChild(eF);
					Filter.saveToXML(eF);
					// A positive AMaxResults is written as text, for example 50 gives nresults
					// "50". Zero or a negative value omits the limit.
					if (AMaxResults > 0)
					{
						TElXMLDOMNode eLimit = eMain.appendChild(XMLDocument.createElementNS("urn:ietf:params:xml:ns:carddav", new String("").concat(NSPMap.getPrefix("urn:ietf:params:xml:ns:carddav")).concat(":").concat("limit")));
						TElXMLDOMElement eNResults = XMLDocument.createElementNS("urn:ietf:params:xml:ns:carddav", new String("").concat(NSPMap.getPrefix("urn:ietf:params:xml:ns:carddav")).concat(":").concat("nresults"));
						eNResults.setTextContent(SBStrUtils.intToStr(AMaxResults));
						eLimit.appendChild(eNResults);
					}
				}
				// URIs may be null here. An empty list adds nothing, and it has already selected
				// addressbook-query above.
				if (URIs != null)
					for (int idx = 0; idx <= URIs.getCount() - 1; idx++)
					{
						TElXMLDOMElement eHRef = XMLDocument.createElementNS("DAV:", new String("").concat(NSPMap.getPrefix("DAV:")).concat(":").concat("href"));
						eHRef.setTextContent(URIs.getString(idx));
						eMain.appendChild(eHRef);
					}
				XMLDocument.saveToStream(stm, (short) 0, Codec);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {XMLDocument});
				SBUtils.freeAndNil(new Object[] {Codec});
				SBUtils.freeAndNil(new Object[] {NSPMap});
			}
			stm.setPosition(0);
			_result = customRequest(URI, "REPORT", stm, false);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {stm});
		}
		return _result;
	}
	
	
	/**
	 * With AllProperties false, sends PROPFIND with a prop element listing exactly the given
	 * properties. With true, the work goes to propFindAll, where props become include entries.
	 */
	public final int propFind(String URL, TElWebDAVPropertyInfoList props, boolean AllProperties, TSBWebDAVDepth Depth)
	{
		int _result = 0;
		if (!AllProperties)
		{
			FRequestParameters.getCustomHeaders().clear();
			FRequestParameters.getCustomHeaders().add("Depth: " + SBWebDAVCommon.depthToStr(Depth));
			TElStream stm = new TElMemoryStream();
			try
			{
				TElWebDAVNamespacePrefixMap NSPMap = new TElWebDAVNamespacePrefixMap(true);
				TElXMLDOMDocument XMLDocument = new TElXMLDOMDocument();
				TElXMLCodec Codec = new TElXMLUTF8Codec();
				Codec.setWriteBOM(false);
				try
				{
					TElXMLDOMNode eMain = XMLDocument.createElementNS("DAV:", new String("").concat(NSPMap.getPrefix("DAV:")).concat(":").concat("propfind"));
					XMLDocument.appendChild(eMain);
					// The prop element reuses the root's namespace URI but has no prefix in its
					// name, unlike the property elements below it.
					TElXMLDOMNode ePropFind = eMain.appendChild(XMLDocument.createElementNS(eMain.getNamespaceURI(), "prop"));
					for (int idx = 0; idx <= props.getCount() - 1; idx++)
					{
						NSPMap.addNS(props.getItem(idx).getNS());
					}
					for (int idx = 0; idx <= props.getCount() - 1; idx++)
					{
						ePropFind.appendChild(XMLDocument.createElementNS(props.getItem(idx).getNS(), new String("").concat(NSPMap.getPrefix(props.getItem(idx).getNS())).concat(":").concat(props.getItem(idx).getName())));
					}
					XMLDocument.saveToStream(stm, (short) 0, Codec);
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {XMLDocument});
					SBUtils.freeAndNil(new Object[] {Codec});
					SBUtils.freeAndNil(new Object[] {NSPMap});
				}
				stm.setPosition(0);
				_result = customRequest(URL, "PROPFIND", stm, false);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {stm});
			}
		}
		else
			_result = propFindAll(URL, props, Depth);
		return _result;
	}
	
	
	/**
	 * Sends PROPPATCH with a propertyupdate body holding a set section and a remove section. Each
	 * section is written only when its list is non-null and non-empty; if both are empty, an empty
	 * propertyupdate is sent.
	 */
	public final int propPatch(String URL, TElWebDAVPropertyInfoList propsToSet, TElWebDAVPropertyInfoList propsToRemove, String LockToken)
	{
		int _result = 0;
		FRequestParameters.getCustomHeaders().clear();
		// The lock token is sent unmodified after "If: ", so the caller must supply it in the
		// exact form the header needs.
		if ((LockToken == null ? 0 : LockToken.length()) > 0)
			FRequestParameters.getCustomHeaders().add(new String("").concat("If: ").concat(LockToken));
		TElStream stm = new TElMemoryStream();
		try
		{
			TElWebDAVNamespacePrefixMap NSPMap = new TElWebDAVNamespacePrefixMap(false);
			TElXMLDOMDocument XMLDocument = new TElXMLDOMDocument();
			TElXMLCodec Codec = new TElXMLUTF8Codec();
			Codec.setWriteBOM(false);
			try
			{
				// The prefix map here is built with false rather than true. Namespaces of both
				// lists are registered before any element is created.
				if (propsToSet != null)
				{
					for (int idx = 0; idx <= propsToSet.getCount() - 1; idx++)
					{
						NSPMap.addNS(propsToSet.getItem(idx).getNS());
					}
				}
				if (propsToRemove != null)
				{
					for (int idx = 0; idx <= propsToRemove.getCount() - 1; idx++)
					{
						NSPMap.addNS(propsToRemove.getItem(idx).getNS());
					}
				}
				TElXMLDOMNode eMain = XMLDocument.createElementNS("DAV:", new String("").concat(NSPMap.getPrefix("DAV:")).concat(":").concat("propertyupdate"));
				XMLDocument.appendChild(eMain);
				if (propsToSet != null && propsToSet.getCount() > 0)
				{
					TElXMLDOMNode eUpdate = eMain.appendChild(XMLDocument.createElementNS(eMain.getNamespaceURI(), "set"));
					TElXMLDOMNode ePropUpdate = eUpdate.appendChild(XMLDocument.createElementNS(eUpdate.getNamespaceURI(), "prop"));
					for (int idx = 0; idx <= propsToSet.getCount() - 1; idx++)
					{
						TElXMLDOMElement el = XMLDocument.createElementNS(propsToSet.getItem(idx).getNS(), new String("").concat(NSPMap.getPrefix(propsToSet.getItem(idx).getNS())).concat(":").concat(propsToSet.getItem(idx).getName()));
						// The stored value is parsed as inner XML rather than set as text, so
						// markup in a value becomes child elements of the property.
						el.setInnerXML(propsToSet.getItem(idx).getValue());
						ePropUpdate.appendChild(el);
					}
				}
				if (propsToRemove != null && propsToRemove.getCount() > 0)
				{
					TElXMLDOMNode eRemove = eMain.appendChild(XMLDocument.createElementNS(eMain.getNamespaceURI(), "remove"));
					TElXMLDOMNode ePropRemove = eRemove.appendChild(XMLDocument.createElementNS(eRemove.getNamespaceURI(), "prop"));
					for (int idx = 0; idx <= propsToRemove.getCount() - 1; idx++)
					{
						ePropRemove.appendChild(XMLDocument.createElementNS(propsToRemove.getItem(idx).getNS(), new String("").concat(NSPMap.getPrefix(propsToRemove.getItem(idx).getNS())).concat(":").concat(propsToRemove.getItem(idx).getName())));
					}
				}
				XMLDocument.saveToStream(stm, (short) 0, Codec);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {XMLDocument});
				SBUtils.freeAndNil(new Object[] {Codec});
				SBUtils.freeAndNil(new Object[] {NSPMap});
			}
			stm.setPosition(0);
			_result = customRequest(URL, "PROPPATCH", stm, false);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {stm});
		}
		return _result;
	}
	
	
	/**
	 * Sends MKCOL with no body. The only custom header is the optional If header.
	 */
	public final int mkCol(String URL, String LockToken)
	{
		int _result = 0;
		FRequestParameters.getCustomHeaders().clear();
		if ((LockToken == null ? 0 : LockToken.length()) > 0)
			FRequestParameters.getCustomHeaders().add(new String("").concat("If: ").concat(LockToken));
		_result = customRequest(URL, "MKCOL");
		return _result;
	}
	
	
	/**
	 * Creates a CardDAV address book with an extended MKCOL. The body sets resourcetype to
	 * collection plus addressbook, along with displayname and an addressbook-description carrying
	 * a language attribute.
	 */
	public final int mkColEx(String URL, String DisplayName, String Description, String DescriptionLanguage, String LockToken)
	{
		int _result = 0;
		TElStream stm = new TElMemoryStream();
		try
		{
			TElXMLDOMDocument XMLDocument = new TElXMLDOMDocument();
			try
			{
				// Prefixes D and C are written literally here instead of coming from a prefix map.
				TElXMLDOMNode eMain = XMLDocument.createElementNS("DAV:", "D:mkcol");
				XMLDocument.appendChild(eMain);
				TElXMLDOMNode eSet = XMLDocument.createElementNS("DAV:", "D:set");
				eMain.appendChild(eSet);
				TElXMLDOMNode eProp = XMLDocument.createElementNS("DAV:", "D:prop");
				eSet.appendChild(eProp);
				TElXMLDOMNode eResourceType = XMLDocument.createElementNS("DAV:", "D:resourcetype");
				eResourceType.appendChild(XMLDocument.createElementNS("DAV:", "D:collection"));
				eResourceType.appendChild(XMLDocument.createElementNS("urn:ietf:params:xml:ns:carddav", "C:addressbook"));
				eProp.appendChild(eResourceType);
				TElXMLDOMElement eDisplayName = XMLDocument.createElementNS("DAV:", "D:displayname");
				eDisplayName.setTextContent(DisplayName);
				eProp.appendChild(eDisplayName);
				TElXMLDOMElement eDescription = XMLDocument.createElementNS("urn:ietf:params:xml:ns:carddav", "C:addressbook-description");
				// The language goes into xml:lang through the XML namespace URI, and the
				// description text becomes the element content.
				eDescription.setAttributeNS("http://www.w3.org/XML/1998/namespace", "lang", DescriptionLanguage);
				eDescription.setTextContent(Description);
				eProp.appendChild(eDescription);
				XMLDocument.saveToStream(stm, (short) 0, "utf-8");
				stm.setPosition(0);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {XMLDocument});
			}
			// Headers are reset after the body is built. That order does not matter, because body
			// building never reads the header list.
			FRequestParameters.getCustomHeaders().clear();
			if ((LockToken == null ? 0 : LockToken.length()) > 0)
				FRequestParameters.getCustomHeaders().add(new String("").concat("If: ").concat(LockToken));
			_result = customRequest(URL, "MKCOL", stm, false);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {stm});
		}
		return _result;
	}
	
	
	/**
	 * Sends COPY with a Destination header. Depth is sent only when CheckDepth is true, so the
	 * server default applies otherwise.
	 */
	public final int copy(String URL, String Destination, TSBWebDAVDepth Depth, boolean Overwrite, boolean CheckDepth, String LockToken)
	{
		int _result = 0;
		FRequestParameters.getCustomHeaders().clear();
		FRequestParameters.getCustomHeaders().add("Destination: " + Destination);
		if (CheckDepth)
			FRequestParameters.getCustomHeaders().add("Depth: " + SBWebDAVCommon.depthToStr(Depth));
		// Overwrite: F is added only when Overwrite is false; when it is true, no Overwrite header
		// is sent at all.
		if (!Overwrite)
			FRequestParameters.getCustomHeaders().add("Overwrite: F");
		if ((LockToken == null ? 0 : LockToken.length()) > 0)
			FRequestParameters.getCustomHeaders().add(new String("").concat("If: ").concat(LockToken));
		_result = customRequest(URL, "COPY");
		return _result;
	}
	
	
	/**
	 * Same as copy, except that Depth is always sent and there is no CheckDepth switch.
	 */
	public final int move(String URL, String Destination, TSBWebDAVDepth Depth, boolean Overwrite, String LockToken)
	{
		int _result = 0;
		FRequestParameters.getCustomHeaders().clear();
		FRequestParameters.getCustomHeaders().add("Destination: " + Destination);
		FRequestParameters.getCustomHeaders().add("Depth: " + SBWebDAVCommon.depthToStr(Depth));
		if (!Overwrite)
			FRequestParameters.getCustomHeaders().add("Overwrite: F");
		if ((LockToken == null ? 0 : LockToken.length()) > 0)
			FRequestParameters.getCustomHeaders().add(new String("").concat("If: ").concat(LockToken));
		_result = customRequest(URL, "MOVE");
		return _result;
	}
	
	
	/**
	 * Sends LOCK. A non-empty InLockToken gives a bodiless request with an If header; otherwise a
	 * lockinfo body is built with the scope and with OutLockToken as the owner.
	 */
	public final int lock(String URL, String InLockToken, String OutLockToken, TSBWebDAVLockScope aScope, TSBWebDAVDepth Depth, int Timeout)
	{
		int _result = 0;
		byte[] XMLLock = new byte[0];
		// Only depth ordinals 0 and 2 are accepted. Any other value throws before the header list
		// is cleared.
		switch (Depth.fpcOrdinal()) {
			case 0:;
			case 2:
				break;
			default:
				throw new EElWebDAVClientError("Invalid depth parameter");
		}
		FRequestParameters.getCustomHeaders().clear();
		FRequestParameters.getCustomHeaders().add("Depth: " + SBWebDAVCommon.depthToStr(Depth));
		FRequestParameters.getCustomHeaders().add("Timeout: " + TElWebDAVLock.timeoutToString(Timeout));
		// Timeout is formatted by TElWebDAVLock.timeoutToString and is sent on both paths; only
		// the If header differs between them.
		if ((InLockToken == null ? 0 : InLockToken.length()) > 0)
		{
			FRequestParameters.getCustomHeaders().add(new String("").concat("If: ").concat(InLockToken));
			_result = customRequest(URL, "LOCK");
		}
		else
		{
			TElMemoryStream stm = new TElMemoryStream();
			try
			{
				// The template has empty lockscope and owner elements, which the loop below fills
				// in after the template is parsed.
				XMLLock = SBUtils.bytesOfString("<?xml version=\"1.0\" encoding=\"utf-8\" ?><A:lockinfo xmlns:A='DAV:'><A:lockscope></A:lockscope><A:locktype><A:write/></A:locktype><A:owner></A:owner></A:lockinfo>");
				stm.write(XMLLock, 0, XMLLock != null ? XMLLock.length : 0);
				stm.setPosition(0);
				TElXMLDOMDocument XMLDocument = new TElXMLDOMDocument();
				TElXMLCodec Codec = new TElXMLUTF8Codec();
				Codec.setWriteBOM(false);
				try
				{
					XMLDocument.loadFromStream(stm);
					// The first child is the lockinfo root, so only its direct children are
					// scanned. A null node list leaves the template unchanged.
					TElXMLDOMNodeList NodeList = XMLDocument.getFirstChild().getChildNodes();
					if (NodeList != null)
						for (int idx = 0; idx <= NodeList.getLength() - 1; idx++)
						{
							TElXMLDOMNode node = NodeList.getItem(idx);
							if (system.fpc_unicodestr_compare_equal(node.getLocalName(), "lockscope") == 0)
							{
								// Scope ordinal 0 writes exclusive and 1 writes shared. Any other
								// ordinal leaves lockscope empty.
								switch (aScope.fpcOrdinal()) {
									case 0:
										node.appendChild(XMLDocument.createElementNS(node.getNamespaceURI(), "exclusive"));
										break;
									case 1:
										node.appendChild(XMLDocument.createElementNS(node.getNamespaceURI(), "shared"));
										break;
								}
							}
							// Owner text that isURL accepts goes inside an href child; anything
							// else becomes the owner's own inner XML. Both paths parse the text as
							// XML.
							if (system.fpc_unicodestr_compare_equal(node.getLocalName(), "owner") == 0)
								if (!isURL(OutLockToken))
									((TElXMLDOMElement)node).setInnerXML(OutLockToken);
								else
								{
									TElXMLDOMElement el = XMLDocument.createElementNS(node.getNamespaceURI(), "href");
									el.setInnerXML(OutLockToken);
									node.appendChild(el);
								}
						}
					// Truncating before the save drops the template bytes, so only the filled
					// document remains in the stream.
					stm.setLength(0);
					XMLDocument.saveToStream(stm, (short) 0, Codec);
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {XMLDocument});
					SBUtils.freeAndNil(new Object[] {Codec});
				}
				stm.setPosition(0);
				_result = customRequest(URL, "LOCK", stm, false);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {stm});
				SBUtils.releaseArray(new byte[][] {XMLLock});
			}
		}
		return _result;
	}
	
	
	/**
	 * The token is placed after "Lock-Token: " exactly as given; no If header is added.
	 */
	public final int unlock(String URL, String LockToken)
	{
		int _result = 0;
		FRequestParameters.getCustomHeaders().clear();
		FRequestParameters.getCustomHeaders().add("Lock-Token: " + LockToken);
		_result = customRequest(URL, "UNLOCK");
		return _result;
	}
	
	
	/**
	 * Resets the headers and adds the optional If header, then delegates to the inherited delete.
	 */
	public final int delete(String URL, String LockToken)
	{
		int _result = 0;
		FRequestParameters.getCustomHeaders().clear();
		if ((LockToken == null ? 0 : LockToken.length()) > 0)
			FRequestParameters.getCustomHeaders().add(new String("").concat("If: ").concat(LockToken));
		_result = super.delete(URL);
		return _result;
	}
	
	
	/**
	 * Each put overload resets the headers, adds If when a lock token is given, and passes the
	 * remaining arguments unchanged to the matching inherited put.
	 */
	public final int put(String URL, String FileName, String LockToken)
	{
		int _result = 0;
		FRequestParameters.getCustomHeaders().clear();
		if ((LockToken == null ? 0 : LockToken.length()) > 0)
			FRequestParameters.getCustomHeaders().add(new String("").concat("If: ").concat(LockToken));
		_result = super.put(URL, FileName);
		return _result;
	}
	
	
	public final int put(String URL, byte[] buf, String LockToken)
	{
		int _result = 0;
		FRequestParameters.getCustomHeaders().clear();
		if ((LockToken == null ? 0 : LockToken.length()) > 0)
			FRequestParameters.getCustomHeaders().add(new String("").concat("If: ").concat(LockToken));
		_result = super.put(URL, buf);
		return _result;
	}
	
	
	public final int put(String URL, byte[] buf, int offset, int length, String LockToken)
	{
		int _result = 0;
		FRequestParameters.getCustomHeaders().clear();
		if ((LockToken == null ? 0 : LockToken.length()) > 0)
			FRequestParameters.getCustomHeaders().add(new String("").concat("If: ").concat(LockToken));
		_result = super.put(URL, buf, offset, length);
		return _result;
	}
	
	
	/**
	 * CloseStream is passed through to the inherited put, which decides what happens to the stream
	 * afterwards.
	 */
	public final int put(String URL, TElStream stm, boolean CloseStream, String LockToken)
	{
		int _result = 0;
		FRequestParameters.getCustomHeaders().clear();
		if ((LockToken == null ? 0 : LockToken.length()) > 0)
			FRequestParameters.getCustomHeaders().add(new String("").concat("If: ").concat(LockToken));
		_result = super.put(URL, stm, CloseStream);
		return _result;
	}
	
	
	/**
	 * Unlike the no-argument constructor, this one does not set the application/xml content type.
	 */
	public TElHTTPSWebDAVClient(TSBBaseObject object)
	{
		super(object);
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
