/*
 * Represents one WebDAV resource parsed from an XML node that holds an href and one or more
 * propstat blocks. readFromXML fills the URL, dates, sizes, type flags, active locks and supported
 * lock kinds from the first propstat whose status starts with HTTP/1.1 200. getFullURL turns the
 * stored href into an absolute URL using the owning client's base URL. lock, unlock and
 * getIfHeader work on the shared lock list and hand the network requests to that client.
 * readFromXML must run first, since FURL and the lock-support flags are only set there.
 */
package obnorix.DAVClient;

import java.util.Date;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBitSet;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.EElWebDAVClientError;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.DAVCommon.TSBWebDAVLockScope;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElWebDAVStorageObject extends TObject
{
	
	/**
	 * Href as decoded from the XML; it may be server-relative (leading slash) or absolute, and
	 * getFullURL resolves either form.
	 */
	protected String FURL;
	
	/**
	 * Holds the OLE-date value 0 when the server sent no creation date or neither date format
	 * parsed.
	 */
	protected Date FCreationDate;
	
	protected String FDisplayName;
	
	protected String FContentLanguage;
	
	/**
	 * Starts at -1, meaning unknown; it stays -1 when getcontentlength is absent or empty.
	 */
	protected long FContentLength;
	
	protected String FContentType;
	
	protected String FETag;
	
	protected Date FLastModified;
	
	/**
	 * Raw inner XML of the resourcetype element, or empty when the element is missing.
	 */
	protected String FResourceType;
	
	/**
	 * Starts as the URL of the listing this object came from; readFromXML moves it up one level
	 * unless it already equals the client's base URL.
	 */
	protected String FParentURL;
	
	/**
	 * Set only when resourcetype contains a DAV: collection child; it also decides whether
	 * getFullURL appends a slash.
	 */
	protected boolean FIsCollection;
	
	protected boolean FIsAddressBook;
	
	protected boolean FSupportsExclusiveLock;
	
	protected boolean FSupportsSharedLock;
	
	/**
	 * Active locks read from lockdiscovery plus any taken through lock; clone_2 gives each copy
	 * its own list, and Destroy frees it.
	 */
	protected TElWebDAVLockList FLocks;
	
	/**
	 * True when this entry is the listed collection itself, which readFromXML then shows as "..".
	 */
	protected boolean FBackLink;
	
	/**
	 * Client that supplies the base URL and owner and performs lock and unlock requests.
	 */
	protected TElWebDAVClient FStorage;
	
	/**
	 * When true, readFromXML stops after reading the href and leaves every other property at its
	 * initial value.
	 */
	protected boolean FHrefOnly;
	
	/**
	 * Full-parse constructor: content length starts at -1 (unknown), and a fresh lock list is
	 * created so lock and readFromXML can add to it.
	 */
	public TElWebDAVStorageObject(TElWebDAVClient aStorage, String aParentURL)
	{
		FStorage = aStorage;
		FBackLink = false;
		FContentLength = -1L;
		FParentURL = aParentURL;
		FIsCollection = false;
		FIsAddressBook = false;
		FLocks = new TElWebDAVLockList();
	}
	
	/**
	 * Same setup as the two-argument constructor, plus the href-only flag that shortens
	 * readFromXML.
	 */
	public TElWebDAVStorageObject(TElWebDAVClient aStorage, String aParentURL, boolean aHrefOnly)
	{
		FStorage = aStorage;
		FBackLink = false;
		FContentLength = -1L;
		FParentURL = aParentURL;
		FLocks = new TElWebDAVLockList();
		FHrefOnly = aHrefOnly;
	}
	
	// Compares scheme, server, port, path, query and fragment; user name and password are not compared
	protected final boolean compareURLs(String a, String b)
	{
		// Single-element arrays below act as out parameters for parseURL, which writes each URL
		// part back into slot 0.
		boolean result = false;
		String aurl = "";
		String burl = "";
		aurl = a;
		// The same trailing-slash handling is applied to both URLs before parsing, so both sides
		// are normalised alike.
		if (SBStrUtils.stringEndsWith(aurl, "/"))
			aurl = SBStrUtils.stringRemove(aurl, aurl == null ? 0 : aurl.length());
		burl = b;
		if (SBStrUtils.stringEndsWith(burl, "/"))
			burl = SBStrUtils.stringRemove(burl, burl == null ? 0 : burl.length());
		String AScheme = "";
		String AUsername = "";
		String APassword = "";
		String AServer = "";
		short APort = 0;
		String APath = "";
		String AQuery = "";
		String AFragment = "";
		String[] __tmp_AScheme = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_AScheme, 0);
		__tmp_AScheme[0] = AScheme;
		String[] __tmp_AUsername = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_AUsername, 0);
		__tmp_AUsername[0] = AUsername;
		String[] __tmp_APassword = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_APassword, 0);
		__tmp_APassword[0] = APassword;
		String[] __tmp_AServer = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_AServer, 0);
		__tmp_AServer[0] = AServer;
		short[] __tmp_APort = {APort};
		String[] __tmp_APath = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_APath, 0);
		__tmp_APath[0] = APath;
		String[] __tmp_AQuery = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_AQuery, 0);
		__tmp_AQuery[0] = AQuery;
		String[] __tmp_AFragment = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_AFragment, 0);
		__tmp_AFragment[0] = AFragment;
		SBStrUtils.parseURL(aurl, true, __tmp_AScheme, __tmp_AUsername, __tmp_APassword, __tmp_AServer, __tmp_APort, __tmp_APath, __tmp_AQuery, __tmp_AFragment);
		AScheme = __tmp_AScheme[0];
		AUsername = __tmp_AUsername[0];
		APassword = __tmp_APassword[0];
		AServer = __tmp_AServer[0];
		APort = __tmp_APort[0];
		APath = __tmp_APath[0];
		AQuery = __tmp_AQuery[0];
		AFragment = __tmp_AFragment[0];
		String BScheme = "";
		String BUsername = "";
		String BPassword = "";
		String BServer = "";
		short BPort = 0;
		String BPath = "";
		String BQuery = "";
		String BFragment = "";
		String[] __tmp_BScheme = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_BScheme, 0);
		__tmp_BScheme[0] = BScheme;
		String[] __tmp_BUsername = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_BUsername, 0);
		__tmp_BUsername[0] = BUsername;
		String[] __tmp_BPassword = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_BPassword, 0);
		__tmp_BPassword[0] = BPassword;
		String[] __tmp_BServer = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_BServer, 0);
		__tmp_BServer[0] = BServer;
		short[] __tmp_BPort = {BPort};
		String[] __tmp_BPath = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_BPath, 0);
		__tmp_BPath[0] = BPath;
		String[] __tmp_BQuery = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_BQuery, 0);
		__tmp_BQuery[0] = BQuery;
		String[] __tmp_BFragment = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_BFragment, 0);
		__tmp_BFragment[0] = BFragment;
		SBStrUtils.parseURL(burl, true, __tmp_BScheme, __tmp_BUsername, __tmp_BPassword, __tmp_BServer, __tmp_BPort, __tmp_BPath, __tmp_BQuery, __tmp_BFragment);
		BScheme = __tmp_BScheme[0];
		BUsername = __tmp_BUsername[0];
		BPassword = __tmp_BPassword[0];
		BServer = __tmp_BServer[0];
		BPort = __tmp_BPort[0];
		BPath = __tmp_BPath[0];
		BQuery = __tmp_BQuery[0];
		BFragment = __tmp_BFragment[0];
		// Ports are masked to 16 bits so values above 32767, held as negative shorts, compare as
		// unsigned; for example 65535 is stored as -1 and masked back to 65535 on both sides.
		result = SBStrUtils.stringEquals(AScheme, BScheme) && SBStrUtils.stringEquals(AServer, BServer) && ((BPort & 0xFFFF) == (APort & 0xFFFF)) && SBStrUtils.stringEquals(APath, BPath) && SBStrUtils.stringEquals(AQuery, BQuery) && SBStrUtils.stringEquals(AFragment, BFragment);
		String[] __tmp_AScheme1 = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_AScheme1, 0);
		__tmp_AScheme1[0] = AScheme;
		// The parsed parts are handed to releaseString only after the result is fixed, so the
		// comparison does not depend on this cleanup.
		SBUtils.releaseString(__tmp_AScheme1);
		AScheme = __tmp_AScheme1[0];
		String[] __tmp_AUsername1 = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_AUsername1, 0);
		__tmp_AUsername1[0] = AUsername;
		SBUtils.releaseString(__tmp_AUsername1);
		AUsername = __tmp_AUsername1[0];
		String[] __tmp_APassword1 = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_APassword1, 0);
		__tmp_APassword1[0] = APassword;
		SBUtils.releaseString(__tmp_APassword1);
		APassword = __tmp_APassword1[0];
		String[] __tmp_AServer1 = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_AServer1, 0);
		__tmp_AServer1[0] = AServer;
		SBUtils.releaseString(__tmp_AServer1);
		AServer = __tmp_AServer1[0];
		String[] __tmp_APath1 = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_APath1, 0);
		__tmp_APath1[0] = APath;
		SBUtils.releaseString(__tmp_APath1);
		APath = __tmp_APath1[0];
		String[] __tmp_AQuery1 = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_AQuery1, 0);
		__tmp_AQuery1[0] = AQuery;
		SBUtils.releaseString(__tmp_AQuery1);
		AQuery = __tmp_AQuery1[0];
		String[] __tmp_AFragment1 = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_AFragment1, 0);
		__tmp_AFragment1[0] = AFragment;
		SBUtils.releaseString(__tmp_AFragment1);
		AFragment = __tmp_AFragment1[0];
		String[] __tmp_BScheme1 = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_BScheme1, 0);
		__tmp_BScheme1[0] = BScheme;
		SBUtils.releaseString(__tmp_BScheme1);
		BScheme = __tmp_BScheme1[0];
		String[] __tmp_BUsername1 = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_BUsername1, 0);
		__tmp_BUsername1[0] = BUsername;
		SBUtils.releaseString(__tmp_BUsername1);
		BUsername = __tmp_BUsername1[0];
		String[] __tmp_BPassword1 = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_BPassword1, 0);
		__tmp_BPassword1[0] = BPassword;
		SBUtils.releaseString(__tmp_BPassword1);
		BPassword = __tmp_BPassword1[0];
		String[] __tmp_BServer1 = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_BServer1, 0);
		__tmp_BServer1[0] = BServer;
		SBUtils.releaseString(__tmp_BServer1);
		BServer = __tmp_BServer1[0];
		String[] __tmp_BPath1 = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_BPath1, 0);
		__tmp_BPath1[0] = BPath;
		SBUtils.releaseString(__tmp_BPath1);
		BPath = __tmp_BPath1[0];
		String[] __tmp_BQuery1 = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_BQuery1, 0);
		__tmp_BQuery1[0] = BQuery;
		SBUtils.releaseString(__tmp_BQuery1);
		BQuery = __tmp_BQuery1[0];
		String[] __tmp_BFragment1 = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_BFragment1, 0);
		__tmp_BFragment1[0] = BFragment;
		SBUtils.releaseString(__tmp_BFragment1);
		BFragment = __tmp_BFragment1[0];
		return result;
	}
	
	/**
	 * Returns false when no propstat carries a 200 status; throws an invalid-XML-structure error
	 * when href, propstat, prop or a required lock sub-element is missing or unparsable.
	 */
	public boolean readFromXML(TElXMLDOMNode node)
	{
		boolean result = false;
		TSBWebDAVLockScope FLockScope = TSBWebDAVLockScope.wlsExclusive;
		TSBWebDAVDepth FLockDepth = TSBWebDAVDepth.wddZero;
		String LockOwner = "";
		long LockTimeout = 0;
		String LockRootURL = "";
		String LockToken = "";
		TElXMLDOMNode LockDiscoveryNode = null;
		TElXMLDOMNode SupportedLockNode = null;
		// Trace logging of the whole node happens only when a dumper exists and its level is not
		// the zero level.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] __tmp_msg = new String[1];
			system.fpc_initialize_array_unicodestring(__tmp_msg, 0);
			__tmp_msg[0] = "";
			system.fpc_unicodestr_concat(__tmp_msg, "Node: ", node.getOuterXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "DAVClient", "SBWebDAVClient", "TElWebDAVStorageObject", "ReadFromXML", __tmp_msg[0]);
		}
		result = true;
		TElXMLDOMElement elem_node;
		TElXMLDOMElement elem_node_tmp;
		TElXMLDOMElement root_node;
		TElXMLDOMElement lock_node;
		
		// The node must be an element; any other node type fails the cast.
		root_node = (TElXMLDOMElement)node;
		elem_node = SBXMLUtils.findChildElementByLocalName(root_node, "href");
		if (elem_node == null)
			throw new EElWebDAVClientError(178177, "Invalid XML structure");
		FURL = SBWebDAVClient.decodeXMLURL(elem_node.getTextContent());
		result = true;
		// Href-only mode needs nothing beyond the URL, so no propstat is required.
		if (FHrefOnly)
			return true;
		elem_node = SBXMLUtils.findChildElementByLocalName(root_node, "propstat");
		if (elem_node == null)
			throw new EElWebDAVClientError(178177, "Invalid XML structure");
		// Look for the propstat entry with a successful status
		while (elem_node != null)
		{
			elem_node_tmp = SBXMLUtils.findChildElementByLocalName(elem_node, "status");
			if (elem_node_tmp != null && SBStrUtils.stringStartsWith(SBStrUtils.stringToUpper(elem_node_tmp.getTextContent()), "HTTP/1.1 200"))
				break;
			// Moves to the next element sibling, skipping text and other non-element nodes;
			// siblings are checked whatever their name, and the loop ends with null when none has
			// a 200 status.
			TElXMLDOMNode next_node = elem_node.getNextSibling();
			while (next_node != null && !(next_node instanceof TElXMLDOMElement))
				next_node = next_node.getNextSibling();
			elem_node = (TElXMLDOMElement)next_node;
		}
		
		if (elem_node != null)
		{
			TElXMLDOMElement PropElement = SBXMLUtils.findChildElementByLocalName(elem_node, "prop");
			if (PropElement == null)
				throw new EElWebDAVClientError(178177, "Invalid XML structure");
			
			result = true;
			// OLE-date 0 is the "not set" marker; the second parse attempt below runs only while
			// the field still equals it.
			FCreationDate = SBDateUtils.dateTimeFromOADate(0);
			elem_node = SBXMLUtils.findChildElement(PropElement, "creationdate", "DAV:", "");
			if (elem_node != null)
			{
				// ISO form is tried only when a hyphen appears after the first character;
				// otherwise, or when the ISO parse fails and the handler swallows the error, the
				// HTTP-date parser gets its turn.
				if (SBStrUtils.sbPos(AnsistringClass.CreateFromLiteralStringBytes("-", (short)0), system.fpc_unicodestr_to_ansistr(elem_node.getTextContent(), (short)0)) > 1)
					try
					{
						FCreationDate = SBWebDAVCommon.isoTimeToDateTime(elem_node.getTextContent());
					}
					catch (Exception ee)
					{
						// The default handler decides: true rethrows, false swallows the error and
						// leaves the marker in place for the fallback parser.
						if (SBBaseClasses.defaultExceptionHandler(ee, ""))
							throw ee;
					}
				
				if (FCreationDate.compareTo(SBDateUtils.dateTimeFromOADate(0)) == 0)
					try
					{
						FCreationDate = TElHTTPUtils.httpTimeToDateTime(elem_node.getTextContent());
					}
					catch (Exception ee)
					{
						if (SBBaseClasses.defaultExceptionHandler(ee, ""))
							throw ee;
					}
				
			}
			elem_node = SBXMLUtils.findChildElement(PropElement, "displayname", "DAV:", "");
			// Without a displayname the last segment of the href is used as the name.
			if (elem_node == null)
				FDisplayName = SBWebDAVCommon.urlExtractResourceName(FURL);
			else
				FDisplayName = elem_node.getTextContent();
			elem_node = SBXMLUtils.findChildElement(PropElement, "getcontentlanguage", "DAV:", "");
			if (elem_node != null)
				FContentLanguage = elem_node.getTextContent();
			elem_node = SBXMLUtils.findChildElement(PropElement, "getcontentlength", "DAV:", "");
			if (elem_node != null)
				try
				{
					// Empty text leaves the length at -1; non-numeric text becomes an
					// invalid-XML-structure error unless the handler asks for a rethrow.
					if ((elem_node.getTextContent() == null ? 0 : elem_node.getTextContent().length()) > 0)
						FContentLength = SBStrUtils.strToInt64(elem_node.getTextContent());
				}
				catch (Exception ignoredErr1)
				{
					if (SBBaseClasses.defaultExceptionHandler(ignoredErr1, ""))
						throw ignoredErr1;
					else
						throw new EElWebDAVClientError(178177, "Invalid XML structure");
				}
			elem_node = SBXMLUtils.findChildElement(PropElement, "getcontenttype", "DAV:", "");
			if (elem_node != null)
				FContentType = elem_node.getTextContent();
			elem_node = SBXMLUtils.findChildElement(PropElement, "getetag", "DAV:", "");
			if (elem_node != null)
				FETag = elem_node.getTextContent();
			// Same two-step date parsing as for creationdate: ISO first when a hyphen appears
			// after the start, then the HTTP-date form if the value is still the OLE-date 0
			// marker.
			FLastModified = SBDateUtils.dateTimeFromOADate(0);
			elem_node = SBXMLUtils.findChildElement(PropElement, "getlastmodified", "DAV:", "");
			if (elem_node != null)
			{
				if (SBStrUtils.sbPos(AnsistringClass.CreateFromLiteralStringBytes("-", (short)0), system.fpc_unicodestr_to_ansistr(elem_node.getTextContent(), (short)0)) > 1)
					try
					{
						FLastModified = SBWebDAVCommon.isoTimeToDateTime(elem_node.getTextContent());
					}
					catch (Exception ee)
					{
						if (SBBaseClasses.defaultExceptionHandler(ee, ""))
							throw ee;
					}
				
				if (FLastModified.compareTo(SBDateUtils.dateTimeFromOADate(0)) == 0)
					try
					{
						FLastModified = TElHTTPUtils.httpTimeToDateTime(elem_node.getTextContent());
					}
					catch (Exception ee)
					{
						if (SBBaseClasses.defaultExceptionHandler(ee, ""))
							throw ee;
					}
				
			}
			elem_node = SBXMLUtils.findChildElement(PropElement, "resourcetype", "DAV:", "");
			if (elem_node != null)
			{
				FResourceType = elem_node.getInnerXML();
				if (SBXMLUtils.findChildElement(elem_node, "collection", "DAV:", "") == null)
					FIsCollection = false;
				else
					FIsCollection = true;
				// Address-book detection looks for addressbook in the CardDAV namespace, while
				// collection detection uses the DAV: namespace.
				if (SBXMLUtils.findChildElement(elem_node, "addressbook", "urn:ietf:params:xml:ns:carddav", "") == null)
					FIsAddressBook = false;
				else
					FIsAddressBook = true;
			}
			else
			{
				FResourceType = "";
				FIsCollection = false;
				FIsAddressBook = false;
			}
			
			LockDiscoveryNode = SBXMLUtils.findChildElement(PropElement, "lockdiscovery", "DAV:", "");
			if (LockDiscoveryNode != null)
			{
				// Each child of lockdiscovery is checked; only those whose lowercased local name
				// is activelock produce a lock entry.
				for (LockDiscoveryNode = LockDiscoveryNode.getFirstChild();LockDiscoveryNode != null;LockDiscoveryNode = LockDiscoveryNode.getNextSibling())
				{
					if (system.fpc_unicodestr_compare_equal(SBStrUtils.lowerCase(LockDiscoveryNode.getLocalName()), "activelock") == 0)
					{
						elem_node = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)LockDiscoveryNode, "lockscope");
						if (elem_node == null)
							throw new EElWebDAVClientError(178177, "Invalid XML structure");
						// Exclusive wins when both scope children exist; a lockscope with neither
						// is rejected.
						if (SBXMLUtils.findChildElementByLocalName(elem_node, "exclusive") == null)
						{
							if (SBXMLUtils.findChildElementByLocalName(elem_node, "shared") == null)
								throw new EElWebDAVClientError(178177, "Invalid XML structure");
							else
								FLockScope = TSBWebDAVLockScope.wlsShared;
							
						}
						else
							FLockScope = TSBWebDAVLockScope.wlsExclusive;
						
						// The parent of the element just found is the activelock itself, so depth,
						// owner and timeout are all looked up among its children.
						elem_node = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(elem_node.getParentNode()), "depth");
						if (elem_node == null)
							throw new EElWebDAVClientError(178177, "Invalid XML structure");
						try
						{
							FLockDepth = SBWebDAVCommon.strToDepth(elem_node.getTextContent());
						}
						catch (Exception ignoredErr2)
						{
							if (SBBaseClasses.defaultExceptionHandler(ignoredErr2, ""))
								throw ignoredErr2;
							else
								throw new EElWebDAVClientError(178177, "Invalid XML structure");
						}
						
						elem_node = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(elem_node.getParentNode()), "owner");
						if (elem_node == null)
							throw new EElWebDAVClientError(178177, "Invalid XML structure");
						else
						{
							elem_node_tmp = SBXMLUtils.findChildElementByLocalName(elem_node, "href");
							// Owner may be a plain text value or wrapped in an href, which is
							// URL-decoded.
							if (elem_node_tmp == null)
								LockOwner = elem_node.getTextContent();
							else
								LockOwner = SBWebDAVClient.decodeXMLURL(elem_node_tmp.getTextContent());
						}
						
						elem_node = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(elem_node.getParentNode()), "timeout");
						if (elem_node == null)
							throw new EElWebDAVClientError(178177, "Invalid XML structure");
						try
						{
							LockTimeout = TElWebDAVLock.stringToTimeout(elem_node.getTextContent());
						}
						catch (Exception ignoredErr3)
						{
							if (SBBaseClasses.defaultExceptionHandler(ignoredErr3, ""))
								throw ignoredErr3;
							else
								throw new EElWebDAVClientError(178177, "Invalid XML structure");
						}
						
						lock_node = (TElXMLDOMElement)(elem_node.getParentNode());
						elem_node = SBXMLUtils.findChildElementByLocalName(lock_node, "locktoken");
						// locktoken is optional; when it has an href child that href's decoded
						// text is used.
						if (elem_node != null)
						{
							elem_node_tmp = SBXMLUtils.findChildElementByLocalName(elem_node, "href");
							if (elem_node_tmp == null)
								LockToken = elem_node.getTextContent();
							else
								LockToken = SBWebDAVClient.decodeXMLURL(elem_node_tmp.getTextContent());
						}
						
						elem_node = SBXMLUtils.findChildElementByLocalName(lock_node, "lockroot");
						if (elem_node != null)
						{
							elem_node_tmp = SBXMLUtils.findChildElementByLocalName(elem_node, "href");
							// lockroot itself is optional, but when present it must contain an
							// href.
							if (elem_node_tmp == null)
								throw new EElWebDAVClientError(178177, "Invalid XML structure");
							else
								LockRootURL = SBWebDAVClient.decodeXMLURL(elem_node_tmp.getTextContent());
						}
						
						// Without a lock root the lock is attributed to this resource's own full
						// URL.
						if (SBStrUtils.stringIsEmpty(LockRootURL))
							LockRootURL = getFullURL();
						FLocks.add(new TElWebDAVLock(LockRootURL, LockOwner, FLockScope, FLockDepth, LockTimeout, LockToken));
					}
				}
				
			}
			
			SupportedLockNode = SBXMLUtils.findChildElement(PropElement, "supportedlock", "DAV:", "");
			// Support flags are only ever set to true inside this loop; an absent or empty
			// supportedlock resets both to false.
			if (SupportedLockNode != null && SupportedLockNode.hasChildNodes())
			{
				for (SupportedLockNode = SupportedLockNode.getFirstChild();SupportedLockNode != null;SupportedLockNode = SupportedLockNode.getNextSibling())
				{
					if (system.fpc_unicodestr_compare_equal(SBStrUtils.lowerCase(SupportedLockNode.getLocalName()), "lockentry") == 0)
					{
						// When a lockentry has no lockscope element, exclusive and shared markers
						// are searched for directly under the lockentry.
						LockDiscoveryNode = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)SupportedLockNode, "lockscope");
						if (LockDiscoveryNode == null)
						{
							LockDiscoveryNode = SupportedLockNode.findNode("exclusive");
							if (LockDiscoveryNode != null)
								FSupportsExclusiveLock = true;
							
							LockDiscoveryNode = SupportedLockNode.findNode("shared");
							if (LockDiscoveryNode != null)
								FSupportsSharedLock = true;
							
						}
						else
						{
							if (LockDiscoveryNode.findNode("exclusive") != null)
								FSupportsExclusiveLock = true;
							
							if (LockDiscoveryNode.findNode("shared") != null)
								FSupportsSharedLock = true;
							
						}
						
					}
				}
				
			}
			else
			{
				FSupportsExclusiveLock = false;
				FSupportsSharedLock = false;
			}
			
			// A collection whose own URL matches the parent URL is the listing's self-entry, so it
			// becomes the ".." back link. This check uses the parent URL before it is moved up
			// below.
			if (FIsCollection && compareURLs(getFullURL(), FParentURL))
			{
				FDisplayName = "..";
				FBackLink = true;
			}
			
			// Once the parent URL differs from the client's base URL it is replaced by its own
			// parent, so the back link points one level up; at the base URL it is left unchanged.
			if (system.fpc_unicodestr_compare_equal(FParentURL, FStorage.getBaseURL()) != 0)
				FParentURL = SBWebDAVCommon.urlExtractParent(FParentURL);
			
		}
		else
			result = false;
		
		return result;
	}
	
	/**
	 * Builds a copy that shares the client, dates and strings but gets its own clone of the lock
	 * list.
	 */
	public TElWebDAVStorageObject clone_2()
	{
		TElWebDAVStorageObject result;
		TElWebDAVStorageObject obj;
		obj = new TElWebDAVStorageObject(FStorage, FParentURL);
		obj.FURL = FURL;
		obj.FCreationDate = FCreationDate;
		obj.FDisplayName = FDisplayName;
		obj.FContentLanguage = FContentLanguage;
		obj.FContentLength = FContentLength;
		obj.FContentType = FContentType;
		obj.FETag = FETag;
		obj.FLastModified = FLastModified;
		obj.FResourceType = FResourceType;
		obj.FIsCollection = FIsCollection;
		obj.FIsAddressBook = FIsAddressBook;
		obj.FSupportsExclusiveLock = FSupportsExclusiveLock;
		obj.FSupportsSharedLock = FSupportsSharedLock;
		obj.FBackLink = FBackLink;
		// The two-argument constructor created an empty lock list; it is freed before the cloned
		// list replaces it.
		Object[] __tmp_locks = {obj.FLocks};
		SBUtils.freeAndNil(__tmp_locks);
		obj.FLocks = (TElWebDAVLockList)__tmp_locks[0];
		obj.FLocks = FLocks.clone_2();
		obj.FHrefOnly = FHrefOnly;
		result = obj;
		return result;
	}
	
	/**
	 * Returns null without contacting the server when readFromXML found neither exclusive nor
	 * shared lock support. A lock returned by the client is added to this object's list so
	 * getIfHeader includes it.
	 */
	public final TElWebDAVLock lock(TSBWebDAVLockScope aLockScope, TSBWebDAVDepth aLockDepth, int aTimeout)
	{
		TElWebDAVLock result = null;
		if (!((FSupportsExclusiveLock || FSupportsSharedLock)))
			return null;
		result = FStorage.lock(getFullURL(), FStorage.getOwner(), aLockScope, aLockDepth, aTimeout);
		if (result != null)
			FLocks.add(result);
		
		return result;
	}
	
	/**
	 * An index outside the lock list is ignored without error. Only the unlock request is sent;
	 * the lock list is not changed here.
	 */
	public final void unlock(int aIndex)
	{
		if (aIndex >= 0 && aIndex < FLocks.getCount())
			FStorage.unlock(getFullURL(), FLocks.getLockByIndex(aIndex));
		
	}
	
	/**
	 * Sends an unlock request for every lock in the list, in list order; the list itself is not
	 * changed.
	 */
	public final void unlock()
	{
		int i;
		for (i = 0; i <= FLocks.getCount() - 1; i ++)
		{
			FStorage.unlock(getFullURL(), FLocks.getLockByIndex(i));
		}
		
	}
	
	/**
	 * Builds one parenthesised group per lock, each group from the lock's toString, optionally
	 * followed by the ETag in square brackets. With two locks whose toString gives T1 and T2 and
	 * aPutETag false, the result is (T1)(T2); an empty lock list gives an empty string.
	 */
	public final String getIfHeader(boolean aPutETag)
	{
		String result = "";
		String s = "";
		int i;
		result = "";
		for (i = 0; i <= FLocks.getCount() - 1; i ++)
		{
			String[] __tmp_s = new String[1];
			system.fpc_initialize_array_unicodestring(__tmp_s, 0);
			__tmp_s[0] = s;
			// Restarts s for each lock, so groups do not accumulate inside s; they accumulate only
			// in result.
			system.fpc_unicodestr_concat(__tmp_s, "(", FLocks.getLockByIndex(i).toString());
			s = __tmp_s[0];
			if (aPutETag)
			{
				String[] __tmp_s1 = new String[1];
				system.fpc_initialize_array_unicodestring(__tmp_s1, 0);
				__tmp_s1[0] = s;
				String[] c_temp = new String[4];
				system.fpc_initialize_array_unicodestring(c_temp, 0);
				c_temp[0] = s;
				c_temp[1] = "[";
				c_temp[2] = getETag();
				c_temp[3] = "]";
				system.fpc_unicodestr_concat_multi(__tmp_s1, c_temp);
				s = __tmp_s1[0];
			}
			
			String[] __tmp_s2 = new String[1];
			system.fpc_initialize_array_unicodestring(__tmp_s2, 0);
			__tmp_s2[0] = s;
			system.fpc_unicodestr_concat(__tmp_s2, s, ")");
			s = __tmp_s2[0];
			String[] __tmp_result = new String[1];
			system.fpc_initialize_array_unicodestring(__tmp_result, 0);
			__tmp_result[0] = result;
			system.fpc_unicodestr_concat(__tmp_result, result, s);
			result = __tmp_result[0];
		}
		
		return result;
	}
	
	@Override
	public void Destroy()
	{
		Object[] __tmp_locks = {FLocks};
		SBUtils.freeAndNil(__tmp_locks);
		FLocks = (TElWebDAVLockList)__tmp_locks[0];
		FParentURL = "";
	}
	
	/**
	 * FURL must be non-empty, since its first character is read.
	 */
	public final String getFullURL()
	{
		String result = "";
		String s = "";
		String su = "";
		String sp = "";
		String h = "";
		short pt = 0;
		String anURL = "";
		String aQuery = "";
		String aFragment = "";
		// Character 47 is '/', so a server-relative href is resolved by taking scheme, user,
		// password, host and port from the client's base URL. The href becomes the whole path, and
		// the base URL's own path, query and fragment are dropped.
		if (FURL.charAt(0) == (char )47)
		{
			String[] __tmp_s = new String[1];
			system.fpc_initialize_array_unicodestring(__tmp_s, 0);
			__tmp_s[0] = s;
			String[] __tmp_su = new String[1];
			system.fpc_initialize_array_unicodestring(__tmp_su, 0);
			__tmp_su[0] = su;
			String[] __tmp_sp = new String[1];
			system.fpc_initialize_array_unicodestring(__tmp_sp, 0);
			__tmp_sp[0] = sp;
			String[] __tmp_h = new String[1];
			system.fpc_initialize_array_unicodestring(__tmp_h, 0);
			__tmp_h[0] = h;
			short[] __tmp_pt = {pt};
			String[] __tmp_anURL = new String[1];
			system.fpc_initialize_array_unicodestring(__tmp_anURL, 0);
			__tmp_anURL[0] = anURL;
			String[] __tmp_aQuery = new String[1];
			system.fpc_initialize_array_unicodestring(__tmp_aQuery, 0);
			__tmp_aQuery[0] = aQuery;
			String[] __tmp_aFragment = new String[1];
			system.fpc_initialize_array_unicodestring(__tmp_aFragment, 0);
			__tmp_aFragment[0] = aFragment;
			SBStrUtils.parseURL(FStorage.getBaseURL(), true, __tmp_s, __tmp_su, __tmp_sp, __tmp_h, __tmp_pt, __tmp_anURL, __tmp_aQuery, __tmp_aFragment);
			s = __tmp_s[0];
			su = __tmp_su[0];
			sp = __tmp_sp[0];
			h = __tmp_h[0];
			pt = __tmp_pt[0];
			anURL = __tmp_anURL[0];
			aQuery = __tmp_aQuery[0];
			aFragment = __tmp_aFragment[0];
			result = SBStrUtils.composeURL(s, su, sp, h, (short)(pt & 0xFFFF), FURL, "", "");
		}
		else
			result = FURL;
		
		// Collections always end with a slash here, which is what compareURLs sees when
		// readFromXML checks for the back link.
		if (FIsCollection)
			result = SBWebDAVClient.addSlash(result);
		
		return result;
	}
	
	/**
	 * Leaves every field at its Java default, including a null lock list and a null client.
	 */
	public TElWebDAVStorageObject()
	{
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public boolean getBackLink()
	{
		return FBackLink;
	}
	
	public boolean getCollection()
	{
		return FIsCollection;
	}
	
	public String getContentLanguage()
	{
		return FContentLanguage;
	}
	
	public long getContentLength()
	{
		return FContentLength;
	}
	
	public String getContentType()
	{
		return FContentType;
	}
	
	public Date getCreationDate()
	{
		return FCreationDate;
	}
	
	public String getDisplayName()
	{
		return FDisplayName;
	}
	
	public String getETag()
	{
		return FETag;
	}
	
	public boolean getIsAddressBook()
	{
		return FIsAddressBook;
	}
	
	public Date getLastModified()
	{
		return FLastModified;
	}
	
	public TElWebDAVLockList getLocks()
	{
		return FLocks;
	}
	
	public String getParentURL()
	{
		return FParentURL;
	}
	
	public String getResourceType()
	{
		return FResourceType;
	}
	
	public TElWebDAVClient getStorage()
	{
		return FStorage;
	}
	
	public boolean getSupportsExclusiveLock()
	{
		return FSupportsExclusiveLock;
	}
	
	public boolean getSupportsSharedLock()
	{
		return FSupportsSharedLock;
	}
	
	public String getURL()
	{
		return FURL;
	}
	
	/**
	 * Runs the empty initialisation helper once, when the class is loaded.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
}
