package obnorix.DAVClient;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.DAVCommon.EElWebDAVClientError;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElWebDAVACL;
import obnorix.DAVCommon.TElWebDAVACLRestrictions;
import obnorix.DAVCommon.TElWebDAVPropertyInfo;
import obnorix.DAVCommon.TElWebDAVPropertyInfoList;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * WebDAV ACL and principal reports built on FHTTPSWebDAVClient. Report methods that return several
 * responses use a First/Next/Close cursor kept in a report context object.
 */
public class TElWebDAVClient extends TSBBaseObject {
    protected TElHTTPSWebDAVClient FHTTPSWebDAVClient;
    /**
     * Fills APropertyInfoList from the next response of a report opened earlier. ReportContext
     * must be the TElCardDavReportContext created by the matching First call. Only properties
     * already in the list are updated. A property that appears under several propstat elements
     * ends up with the status and value of the last one.
     */
    public final boolean aclPrincipalPropSetNext(TObject ReportContext, TElWebDAVPropertyInfoList APropertyInfoList) {
        boolean result = false;
        TElCardDavReportContext AReportContext;
        AReportContext = (TElCardDavReportContext)ReportContext;
        // P is a cursor into Resp. Any value outside 0..Count-1 means the report is exhausted: the
        // method returns false and leaves the list untouched.
        result = (((AReportContext.P >= 0)) && ((AReportContext.P < AReportContext.Resp.getCount())));
        if (result) {
            TElXMLDOMNode PropNode = AReportContext.Resp.getResponse(AReportContext.P).getFirstChild();
            // P moves forward before the response is parsed. If a malformed response throws, the
            // next call skips past it instead of failing on it again.
            AReportContext.P++;
            while (PropNode != null) {
                if (system.fpc_unicodestr_compare_equal(PropNode.getLocalName(), "propstat") == 0) {
                    TElXMLDOMElement StatusElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)PropNode, "status");
                    if (StatusElement == null) {
                        throw new EElWebDAVClientError(178177, "Invalid XML structure");
                    }
                    String Status = StatusElement.getTextContent();
                    TElXMLDOMNode PrList = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)PropNode, "prop");
                    if (PrList == null) {
                        throw new EElWebDAVClientError(178177, "Invalid XML structure");
                    }
                    TElXMLDOMNode PropInfoNode = PrList.getFirstChild();
                    while (PropInfoNode != null) {
                        // Properties are matched by namespace URI and local name together. A prop
                        // the caller did not request is skipped.
                        TElWebDAVPropertyInfo PropertyInfo = APropertyInfoList.find(PropInfoNode.getNamespaceURI(), PropInfoNode.getLocalName());
                        if (PropertyInfo != null) {
                            // One propstat carries one status for all of its props, so every
                            // matched property gets this same text.
                            PropertyInfo.setStatus(Status);
                            PropertyInfo.setValue(((TElXMLDOMElement)PropInfoNode).getTextContent());
                            // Hrefs are collected only when at least one href child exists.
                            // Otherwise the property's Hrefs list is left as it was.
                            if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)PropInfoNode, "href") != null) {
                                SBWebDAVClient.hrefsToList((TElXMLDOMElement)PropInfoNode, PropertyInfo.getHrefs(), true);
                            }
                        }
                        PropInfoNode = PropInfoNode.getNextSibling();
                    }
                }
                PropNode = PropNode.getNextSibling();
            }
        }
        return result;
    }

    /**
     * Frees the parsed response first and then the context that holds it. A null context is
     * ignored.
     */
    public final void aclPrincipalPropSetClose(TObject ReportContext) {
        if (ReportContext != null) {
            TElCardDavReportContext AReportContext;
            AReportContext = (TElCardDavReportContext)ReportContext;
            { Object[] m = { AReportContext.Resp }; SBUtils.freeAndNil( m ); };
            { Object[] m = { AReportContext }; SBUtils.freeAndNil( m ); AReportContext = (TElCardDavReportContext)m[0]; };
        }
    }

    /**
     * Sends a principal-property-search report and parses only the first response. Call
     * principalPropertySearchNext for the rest, then Close. A status other than 207 throws 178441
     * with the HTTP code.
     */
    public final boolean principalPropertySearchFirst(TSBObject ReportContext, String Url, TElWebDAVPropertyInfoList APropertyInfoList, TElStringList APrincipalProperty, TElWebDAVPropertyInfoList AOptionalPropertyInfoList, boolean AllProp) {
        boolean result = false;
        TElStream AResonseBody = null;
        TElWebDAVMultistatusResponse Resp = null;
        int StatusCode = 0;
        String Status = "";
        TElWebDAVPropertyInfo PropertyInfo = null;
        TElXMLDOMNode PropNode = null;
        TElXMLDOMNode PropInfoNode = null;
        TElXMLDOMElement StatusElement = null;
        TElXMLDOMNode PropElement = null;
        result = false;
        // Every request method checks the transport first and throws 178435 when it has not been
        // assigned.
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        AResonseBody = new TElMemoryStream();
        Resp = new TElWebDAVMultistatusResponse();
        try {
            FHTTPSWebDAVClient.setOutputStream(AResonseBody);
            StatusCode = FHTTPSWebDAVClient.principalPropertySearchReport(urlEncodeInt(Url), APropertyInfoList, APrincipalProperty, AOptionalPropertyInfoList, AllProp);
            if (StatusCode != 207) {
                throw new EElWebDAVClientError(178441, StatusCode, "HTTP error", StatusCode);
            }
            // The HTTP layer leaves the stream positioned at its end after writing the body.
            // Without rewinding, loadFromStream would read nothing.
            AResonseBody.setPosition(0);
            Resp.loadFromStream(AResonseBody);
            // A new report context is stored into the caller's holder, and it takes ownership of
            // Resp, so Resp is not freed in the finally block. From here on the caller must call
            // principalPropertySearchClose, even when this method returns false.
            TSBObject.assign((Object)( new TElCardDavReportContext())).fpcDeepCopy(ReportContext);
            ((TElCardDavReportContext)(ReportContext.value)).Resp = Resp;
            // the first response is handled here, the Next call continues from the second one
            ((TElCardDavReportContext)(ReportContext.value)).P = 1;
            // An empty multistatus returns false, but the context already holds Resp, so Close is
            // still required.
            if (Resp.getCount() == 0) {
                result = false;
                return result;
            }
            PropNode = Resp.getResponse(0).getFirstChild();
            while (PropNode != null) {
                if (system.fpc_unicodestr_compare_equal(PropNode.getLocalName(), "propstat") == 0) {
                    StatusElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)PropNode, "status");
                    if (StatusElement == null) {
                        throw new EElWebDAVClientError(178177, "Invalid XML structure");
                    }
                    Status = StatusElement.getTextContent();
                    PropElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)PropNode, "prop");
                    if (PropElement == null) {
                        throw new EElWebDAVClientError(178177, "Invalid XML structure");
                    }
                    PropInfoNode = PropElement.getFirstChild();
                    while (PropInfoNode != null) {
                        // The first response fills AOptionalPropertyInfoList, while
                        // principalPropertySearchNext fills whatever list its caller passes.
                        // Matching properties in the two lists are therefore set by different
                        // calls.
                        PropertyInfo = AOptionalPropertyInfoList.find(PropInfoNode.getNamespaceURI(), PropInfoNode.getLocalName());
                        if (PropertyInfo != null) {
                            PropertyInfo.setStatus(Status);
                            PropertyInfo.setValue(((TElXMLDOMElement)PropInfoNode).getTextContent());
                            if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)PropInfoNode, "href") != null) {
                                SBWebDAVClient.hrefsToList((TElXMLDOMElement)PropInfoNode, PropertyInfo.getHrefs(), true);
                            }
                        }
                        PropInfoNode = PropInfoNode.getNextSibling();
                    }
                }
                PropNode = PropNode.getNextSibling();
            }
            result = true;
        } finally {
            { Object[] m = { AResonseBody }; SBUtils.freeAndNil( m ); AResonseBody = (TElStream)m[0]; };
            { String[] m = { Status }; SBUtils.releaseString( m ); Status = m[0]; };
        }
        return result;
    }

    /**
     * Reads the next response of a principal-property-search report. ReportContext must come from
     * principalPropertySearchFirst. Properties the list does not already contain are ignored.
     */
    public final boolean principalPropertySearchNext(TObject ReportContext, TElWebDAVPropertyInfoList APropertyInfoList) {
        boolean result = false;
        TElCardDavReportContext AReportContext;
        TElXMLDOMNode PropNode = null;
        TElXMLDOMElement StatusElement = null;
        String Status = "";
        TElXMLDOMNode PrList = null;
        TElXMLDOMNode PropInfoNode = null;
        TElWebDAVPropertyInfo PropertyInfo = null;
        AReportContext = (TElCardDavReportContext)ReportContext;
        result = (((AReportContext.P >= 0)) && ((AReportContext.P < AReportContext.Resp.getCount())));
        if (result) {
            PropNode = AReportContext.Resp.getResponse(AReportContext.P).getFirstChild();
            // P moves forward before parsing, so a response that throws is skipped on the
            // following call.
            AReportContext.P++;
            while (PropNode != null) {
                if (system.fpc_unicodestr_compare_equal(PropNode.getLocalName(), "propstat") == 0) {
                    StatusElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)PropNode, "status");
                    if (StatusElement == null) {
                        throw new EElWebDAVClientError(178177, "Invalid XML structure");
                    }
                    Status = StatusElement.getTextContent();
                    PrList = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)PropNode, "prop");
                    if (PrList == null) {
                        throw new EElWebDAVClientError(178177, "Invalid XML structure");
                    }
                    PropInfoNode = PrList.getFirstChild();
                    while (PropInfoNode != null) {
                        PropertyInfo = APropertyInfoList.find(PropInfoNode.getNamespaceURI(), PropInfoNode.getLocalName());
                        if (PropertyInfo != null) {
                            PropertyInfo.setStatus(Status);
                            PropertyInfo.setValue(((TElXMLDOMElement)PropInfoNode).getTextContent());
                            if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)PropInfoNode, "href") != null) {
                                SBWebDAVClient.hrefsToList((TElXMLDOMElement)PropInfoNode, PropertyInfo.getHrefs(), true);
                            }
                        }
                        PropInfoNode = PropInfoNode.getNextSibling();
                    }
                }
                PropNode = PropNode.getNextSibling();
            }
        }
        return result;
    }

    /**
     * Same release order as aclPrincipalPropSetClose: response, then context. Null is ignored.
     */
    public final void principalPropertySearchClose(TObject ReportContext) {
        if (ReportContext != null) {
            TElCardDavReportContext AReportContext;
            AReportContext = (TElCardDavReportContext)ReportContext;
            { Object[] m = { AReportContext.Resp }; SBUtils.freeAndNil( m ); };
            { Object[] m = { AReportContext }; SBUtils.freeAndNil( m ); AReportContext = (TElCardDavReportContext)m[0]; };
        }
    }

    /**
     * Runs a principal-match report and appends one storage object per response to AObjectList
     * without clearing it. A response that readFromXML rejects is freed and skipped. Accepted
     * objects are owned by the list.
     */
    public final void principalMatch(String Url, TElWebDAVPropertyInfo APrincipalProperty, TElWebDAVPropertyInfoList APropertyInfoList, TElWebDAVObjectList AObjectList) {
        TElStream AResonseBody = null;
        TElWebDAVMultistatusResponse Resp = null;
        TElWebDAVStorageObject StorageObject = null;
        int I = 0;
        int StatusCode = 0;
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        AResonseBody = new TElMemoryStream();
        Resp = new TElWebDAVMultistatusResponse();
        try {
            FHTTPSWebDAVClient.setOutputStream(AResonseBody);
            StatusCode = FHTTPSWebDAVClient.aclPrincipalMatchReport(urlEncodeInt(Url), APrincipalProperty, APropertyInfoList);
            if (StatusCode != 207) {
                throw new EElWebDAVClientError(178441, StatusCode, "HTTP error", StatusCode);
            }
            AResonseBody.setPosition(0);
            Resp.loadFromStream(AResonseBody);
            for (I = 0; I <= Resp.getCount() - 1; ++ I) {
                StorageObject = new TElWebDAVStorageObject(this, Url, true);
                if (!StorageObject.readFromXML(Resp.getResponse(I))) {
                    { Object[] m = { StorageObject }; SBUtils.freeAndNil( m ); StorageObject = (TElWebDAVStorageObject)m[0]; };
                } else {
                    AObjectList.add(StorageObject);
                }
            }
        } finally {
            { Object[] m = { AResonseBody }; SBUtils.freeAndNil( m ); AResonseBody = (TElStream)m[0]; };
        }
    }

    /**
     * Appends one property descriptor per response, with an empty value and the server's
     * description text. Every response needs a DAV:prop element with exactly one child element and
     * a DAV:description element, or 178177 is thrown.
     */
    public final void principalSearchPropertySet(String Url, TElWebDAVPropertyInfoList APropertyInfoList) {
        TElStream AResonseBody = null;
        TElWebDAVPrincipalSearchPropertySetResponse Resp = null;
        TElXMLDOMNode PropElement = null;
        TElWebDAVPropertyInfo PropertyInfo = null;
        TElXMLDOMElement DescriptionElement = null;
        int I = 0;
        int StatusCode = 0;
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        AResonseBody = new TElMemoryStream();
        Resp = new TElWebDAVPrincipalSearchPropertySetResponse();
        try {
            FHTTPSWebDAVClient.setOutputStream(AResonseBody);
            StatusCode = FHTTPSWebDAVClient.principalSearchPropertySetReport(urlEncodeInt(Url));
            // This report expects a plain 200 body rather than 207 Multi-Status. Any other code
            // throws 178441.
            if (StatusCode != 200) {
                throw new EElWebDAVClientError(178441, StatusCode, "HTTP error", StatusCode);
            }
            AResonseBody.setPosition(0);
            Resp.loadFromStream(AResonseBody);
            for (I = 0; I <= Resp.getCount() - 1; ++ I) {
                PropElement = SBXMLUtils.findElementByName((TElXMLDOMElement)(Resp.getResponse(I)), "prop", "DAV:");
                if (PropElement == null) {
                    throw new EElWebDAVClientError(178177, "Invalid XML structure");
                }
                // The searchable property is the single element inside DAV:prop. Its namespace and
                // name identify the property.
                PropElement = SBWebDAVCommon.singleChildElement((TElXMLDOMElement)PropElement);
                if (PropElement == null) {
                    throw new EElWebDAVClientError(178177, "Invalid XML structure");
                }
                DescriptionElement = SBXMLUtils.findElementByName((TElXMLDOMElement)(Resp.getResponse(I)), "description", "DAV:");
                if (DescriptionElement == null) {
                    throw new EElWebDAVClientError(178177, "Invalid XML structure");
                }
                PropertyInfo = new TElWebDAVPropertyInfo(PropElement.getNamespaceURI(), PropElement.getLocalName(), "");
                PropertyInfo.setDescription(DescriptionElement.getTextContent());
                APropertyInfoList.add(PropertyInfo);
            }
        } finally {
            { Object[] m = { AResonseBody }; SBUtils.freeAndNil( m ); AResonseBody = (TElStream)m[0]; };
        }
    }

    /**
     * Reads DAV:inherited-acl-set through a property read. Its hrefs are appended to
     * AInheritedAclList, which is not cleared first.
     */
    public final void inheritedAclSet(String Url, TElStringList AInheritedAclList) {
        TElWebDAVPropertyInfo Prop = null;
        TElWebDAVPropertyInfoList AList = null;
        int I = 0;
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        AList = new TElWebDAVPropertyInfoList();
        try {
            AList.add(new TElWebDAVPropertyInfo("DAV:", "inherited-acl-set", ""));
            readProperties(Url, AList);
            // Item 0 is the only entry added, so it is the requested property.
            Prop = AList.getItem(0);
            // A failing per-property status throws 178436, carrying the server's status text.
            if (!SBWebDAVCommon.checkStatusCode(Prop.getStatus())) {
                throw new EElWebDAVClientError(178436, "Status code error: %s", Prop.getStatus());
            }
            for (I = 0; I <= Prop.getHrefs().getCount() - 1; ++ I) {
                AInheritedAclList.add(Prop.getHrefs().getString(I));
            }
        } finally {
            { Object[] m = { AList }; SBUtils.freeAndNil( m ); AList = (TElWebDAVPropertyInfoList)m[0]; };
        }
    }

    /**
     * Reads DAV:acl-restrictions and loads it into ARestrictions. A failing property status throws
     * 178436.
     */
    public final void aclRestrictions(String Url, TElWebDAVACLRestrictions ARestrictions) {
        TElWebDAVPropertyInfo AclProp = null;
        TElXMLDOMElement Element = null;
        TElWebDAVPropertyInfoList AList = null;
        TElXMLDOMDocument Doc = null;
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        AList = new TElWebDAVPropertyInfoList();
        try {
            AList.add(new TElWebDAVPropertyInfo("DAV:", "acl-restrictions", ""));
            readProperties(Url, AList);
            AclProp = AList.getItem(0);
            if (!SBWebDAVCommon.checkStatusCode(AclProp.getStatus())) {
                throw new EElWebDAVClientError(178436, "Status code error: %s", AclProp.getStatus());
            }
            Doc = new TElXMLDOMDocument();
            try {
                // The property value is XML text that has to be parsed again. Element belongs to
                // Doc, which is freed right after loading, so it must not be used past the finally
                // block.
                Element = SBXMLUtils.parseElementFromXMLString(AclProp.getValue(), Doc);
                ARestrictions.loadFromXML(Element);
            } finally {
                { Object[] m = { Doc }; SBUtils.freeAndNil( m ); Doc = (TElXMLDOMDocument)m[0]; };
            }
        } finally {
            { Object[] m = { AList }; SBUtils.freeAndNil( m ); AList = (TElWebDAVPropertyInfoList)m[0]; };
        }
    }

    /**
     * Reads DAV:supported-privilege-set and loads it into APrivilegeSet. A failing property status
     * throws 178436.
     */
    public final void supportedPrivilegeSet(String Url, TElWebDAVSupportedPrivilegeSet APrivilegeSet) {
        TElWebDAVPropertyInfo AclProp = null;
        TElXMLDOMElement Element = null;
        TElWebDAVPropertyInfoList AList = null;
        TElXMLDOMDocument Doc = null;
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        AList = new TElWebDAVPropertyInfoList();
        try {
            AList.add(new TElWebDAVPropertyInfo("DAV:", "supported-privilege-set", ""));
            readProperties(Url, AList);
            AclProp = AList.getItem(0);
            if (!SBWebDAVCommon.checkStatusCode(AclProp.getStatus())) {
                throw new EElWebDAVClientError(178436, "Status code error: %s", AclProp.getStatus());
            }
            Doc = new TElXMLDOMDocument();
            try {
                Element = SBXMLUtils.parseElementFromXMLString(AclProp.getValue(), Doc);
                APrivilegeSet.loadFromXML(Element);
            } finally {
                { Object[] m = { Doc }; SBUtils.freeAndNil( m ); Doc = (TElXMLDOMDocument)m[0]; };
            }
        } finally {
            { Object[] m = { AList }; SBUtils.freeAndNil( m ); AList = (TElWebDAVPropertyInfoList)m[0]; };
        }
    }

    /**
     * Reads DAV:current-user-privilege-set and returns the parsed privilege value through the
     * APrivilegeSet holder.
     */
    public final void currentUserPrivilegeSet(String Url, TSBInteger APrivilegeSet) {
        TElWebDAVPropertyInfo AclProp = null;
        TElWebDAVPropertyInfoList AList = null;
        TElWebDAVPrivilegeSet PrivSet = null;
        TElXMLDOMDocument Doc = null;
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        AList = new TElWebDAVPropertyInfoList();
        try {
            PrivSet = new TElWebDAVPrivilegeSet();
            try {
                AList.add(new TElWebDAVPropertyInfo("DAV:", "current-user-privilege-set", ""));
                readProperties(Url, AList);
                AclProp = AList.getItem(0);
                if (!SBWebDAVCommon.checkStatusCode(AclProp.getStatus())) {
                    throw new EElWebDAVClientError(178436, "Status code error: %s", AclProp.getStatus());
                }
                Doc = new TElXMLDOMDocument();
                try {
                    PrivSet.loadFromXML(SBXMLUtils.parseElementFromXMLString(AclProp.getValue(), Doc));
                    // The value is copied out to the caller before PrivSet is freed in the
                    // enclosing finally.
                    TSBInteger.assign(PrivSet.getValue()).fpcDeepCopy(APrivilegeSet);
                } finally {
                    { Object[] m = { Doc }; SBUtils.freeAndNil( m ); Doc = (TElXMLDOMDocument)m[0]; };
                }
            } finally {
                { Object[] m = { PrivSet }; SBUtils.freeAndNil( m ); PrivSet = (TElWebDAVPrivilegeSet)m[0]; };
            }
        } finally {
            { Object[] m = { AList }; SBUtils.freeAndNil( m ); AList = (TElWebDAVPropertyInfoList)m[0]; };
        }
    }

    /**
     * Reads DAV:acl and loads it into ACL. A failing property status throws 178436.
     */
    public final void getAcl(String Url, TElWebDAVACL ACL) {
        TElWebDAVPropertyInfo AclProp = null;
        TElWebDAVPropertyInfoList AList = null;
        TElXMLDOMDocument Doc = null;
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        AList = new TElWebDAVPropertyInfoList();
        try {
            AList.add(new TElWebDAVPropertyInfo("DAV:", "acl", ""));
            readProperties(Url, AList);
            AclProp = AList.getItem(0);
            if (!SBWebDAVCommon.checkStatusCode(AclProp.getStatus())) {
                throw new EElWebDAVClientError(178436, "Status code error: %s", AclProp.getStatus());
            }
            Doc = new TElXMLDOMDocument();
            try {
                ACL.loadFromXML(SBXMLUtils.parseElementFromXMLString(AclProp.getValue(), Doc));
            } finally {
                { Object[] m = { Doc }; SBUtils.freeAndNil( m ); Doc = (TElXMLDOMDocument)m[0]; };
            }
        } finally {
            { Object[] m = { AList }; SBUtils.freeAndNil( m ); AList = (TElWebDAVPropertyInfoList)m[0]; };
        }
    }

}
