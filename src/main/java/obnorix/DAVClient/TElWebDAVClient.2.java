package obnorix.DAVClient;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.DAVCommon.EElWebDAVClientError;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElVCard;
import obnorix.DAVCommon.TElWebDAVPropertyInfo;
import obnorix.DAVCommon.TElWebDAVPropertyInfoList;
import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.HTTPClient.TSBHTTPRedirectionEvent;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * Wraps a TElHTTPSWebDAVClient that carries out the HTTP requests. Methods that call it directly
 * throw 178435 if it has not been set. Non-success HTTP status codes throw 178441 with the code
 * attached.
 */
public class TElWebDAVClient extends TSBBaseObject
{
    protected TElHTTPSWebDAVClient FHTTPSWebDAVClient;

    protected short FSupportedClasses;

    protected TSBHTTPRedirectionEvent FOnRedirection = new TSBHTTPRedirectionEvent();

    protected String FBaseURL = SBStrUtils.EmptyString;
    
    protected boolean FServerFeaturesDetected = false;
    
    /**
     * Sends OPTIONS to FBaseURL. FSupportedClasses is reset first, so a failed request leaves 0
     * rather than an older value. FServerFeaturesDetected becomes true only if
     * detectServerFeatures returns without throwing.
     */
    protected final void readBaseParameters()
    {
        FSupportedClasses = 0;

        Object releaseVar = null;
        // The response body goes to a temporary stream that is freed in the finally block.
        releaseVar = new TElMemoryStream();
        try
        {
            FHTTPSWebDAVClient.setOutputStream((TElMemoryStream)releaseVar);

            int resp = FHTTPSWebDAVClient.options(FBaseURL);

            if (!SBWebDAVClient.httpSuccess(resp))
                throw new EElWebDAVClientError(178441, resp, "HTTP error", 
                    resp);

            detectServerFeatures();

            FServerFeaturesDetected = true;
        }
        finally {
            SBUtils.freeAndNil(new Object[]{releaseVar});
            releaseVar = null;
        }
    }

    /**
     * Redirection hook for the wrapped client. Logging happens only when a dumper exists and its
     * level is nonzero.
     */
    protected final void doRedirection(TObject Sender, String OldURL, TSBString NewURL, 
        TSBBoolean AllowRedirection)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            String[] LMsg = new String[]{""};
            system.fpc_unicodestr_concat(LMsg, "OldURL: ", OldURL);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVClient", "SBWebDAVClient", 
                "TElWebDAVClient", "DoRedirection", LMsg[0]);
        }
        // Without a handler the redirection is followed and the new URL becomes the base URL
        if (FOnRedirection.method.code == null)
        {
            // addSlash is applied so that later URLs built by appending names to the base URL stay
            // inside the redirected location.
            FBaseURL = SBWebDAVClient.addSlash(TSBString.assign(NewURL));
            TSBBoolean.assign( true ).fpcDeepCopy(AllowRedirection);
        }
        else
            FOnRedirection.invoke(this, OldURL, NewURL, AllowRedirection);
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                getInternalObjectID(), "DAVClient", "SBWebDAVClient",
                "TElWebDAVClient", "DoRedirection", TSBString.assign(TSBString.plus("NewURL: ", NewURL)));
            String[] LMsg = new String[]{""};
            system.fpc_unicodestr_concat(LMsg, "AllowRedirection: ", SBUtils.sbBoolToStr(TSBBoolean.assign(AllowRedirection)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                getInternalObjectID(), "DAVClient", "SBWebDAVClient",
                "TElWebDAVClient", "DoRedirection", LMsg[0]);
        }
    }

    /**
     * Replaces the wrapped client. A non-null client gets its redirection event bound to
     * doRedirection by name. The method name and the Class array must match doRedirection's
     * signature exactly, or the binding breaks.
     */
    public final void setHTTPSWebDAVClient(TElHTTPSWebDAVClient Value)
    {
        FHTTPSWebDAVClient = Value;
        if (Value != null)
            Value.setOnRedirection(new TSBHTTPRedirectionEvent(this, "doRedirection", 
                new Class[]{TObject.class,String.class,
                TSBString.class,TSBBoolean.class}));
    }

    /**
     * Sends MKCOL for FullURL. Lock tokens from Locks go into the If header; null Locks sends an
     * empty one.
     */
    public final void createCollection(String FullURL, TElWebDAVLockList Locks)
    {
        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        String LTo;
        if (Locks == null)
            LTo = "";
        else
            LTo = Locks.getToIfHeader();
        Object releaseVar = null;
        try
        {
            releaseVar = new TElMemoryStream();
            FHTTPSWebDAVClient.setOutputStream((TElMemoryStream)releaseVar);
            // The URL is encoded here, so callers pass it unencoded.
            int ResultCode = FHTTPSWebDAVClient.mkCol(urlEncodeInt(FullURL), LTo);
            if (!SBWebDAVClient.httpSuccess(ResultCode))
                throw new EElWebDAVClientError(178441, 
                    ResultCode, "HTTP error", ResultCode);
        }
        finally {
            try {
                SBUtils.freeAndNil(new Object[]{releaseVar});
                releaseVar = null;
            }
            finally {
                SBUtils.releaseString(new String[]{LTo});
                LTo = null;
            }
        }
    }

    public final void createCollection(TElWebDAVStorageObject ParentCollection, String NewCollectionName)
    {
        if (!ParentCollection.getCollection())
            throw new EElWebDAVClientError(178433, "Collection object or URL is expected as a parameter");
        String[] LFullURL = new String[]{""};
        system.fpc_unicodestr_concat(LFullURL, ParentCollection.getFullURL(), NewCollectionName);
        createCollection(LFullURL[0], ParentCollection.getLocks());
    }

    /**
     * Reads DAV:principal-collection-set at Href and appends its hrefs to Principals. Principals
     * is not cleared first.
     */
    public final void principalCollectionSet(String Href, TElStringList Principals)
    {
        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        Object releaseVar = null;
        try
        {
            releaseVar = new TElWebDAVPropertyInfoList();
            ((TElWebDAVPropertyInfoList)releaseVar).add(new TElWebDAVPropertyInfo(
                "DAV:", "principal-collection-set", ""));
            readProperties(Href, (TElWebDAVPropertyInfoList)releaseVar);
            // Index 0 is the only property requested, so it holds the result.
            TElWebDAVPropertyInfo Local0 = ((TElWebDAVPropertyInfoList)releaseVar).getItem(0);
            // A failed per-property status throws 178436, even when the HTTP request itself
            // succeeded.
            if (!SBWebDAVCommon.checkStatusCode(Local0.getStatus()))
                throw new EElWebDAVClientError(178436, 
                    "Status code error: %s", Local0.getStatus());
            {
                // i_ is the last index and i__ counts up to it. With 3 hrefs, indices 0, 1 and 2
                // are added; with none, the loop never runs.
                int i_ = Local0.getHrefs().getCount() - 1;
                int i__ = -1;
                while (i_ >= 0)
                {
                    i__++;
                    Principals.add(Local0.getHrefs().getString(i__));
                    if (i_ <= i__)
                        break;
                }
            }
        }
        finally {
            SBUtils.freeAndNil(new Object[]{releaseVar});
            releaseVar = null;
        }
    }

    /**
     * Sends a PROPFIND to FullURL with the given Depth for principal-related DAV and CardDAV
     * properties. Each parsed principal is appended to Principals, which is not cleared first.
     */
    public final void listPrincipals(String FullURL, TElWebDAVPrincipalList Principals, TSBWebDAVDepth Depth)
    {
        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        Object releaseVar = null;
        Object Responses = null;
        Object PropList = null;
        releaseVar = new TElMemoryStream();
        Responses = new TElWebDAVMultistatusResponse();
        PropList = new TElWebDAVPropertyInfoList();
        try
        {
            String LNS_DAV = "DAV:";
            String LNS_CARDDAV = "urn:ietf:params:xml:ns:carddav";
            ((TElWebDAVPropertyInfoList)PropList).add(new TElWebDAVPropertyInfo(LNS_DAV, "displayname", ""));
            ((TElWebDAVPropertyInfoList)PropList).add(new TElWebDAVPropertyInfo(LNS_DAV, "resourcetype", ""));
            ((TElWebDAVPropertyInfoList)PropList).add(new TElWebDAVPropertyInfo(LNS_DAV, "alternate-URI-set", ""));
            ((TElWebDAVPropertyInfoList)PropList).add(new TElWebDAVPropertyInfo(LNS_DAV, "principal-URL", ""));
            ((TElWebDAVPropertyInfoList)PropList).add(new TElWebDAVPropertyInfo(LNS_DAV, "group-member-set", ""));
            ((TElWebDAVPropertyInfoList)PropList).add(new TElWebDAVPropertyInfo(LNS_DAV, "group-membership", ""));
            ((TElWebDAVPropertyInfoList)PropList).add(new TElWebDAVPropertyInfo(LNS_CARDDAV, "principal-address", ""));
            ((TElWebDAVPropertyInfoList)PropList).add(new TElWebDAVPropertyInfo(LNS_CARDDAV, "addressbook-home-set", ""));
            FHTTPSWebDAVClient.setOutputStream((TElMemoryStream)releaseVar);
            int resp = FHTTPSWebDAVClient.propFind(urlEncodeInt(FullURL), 
                (TElWebDAVPropertyInfoList)PropList, false, Depth);
            if (!SBWebDAVClient.httpSuccess(resp))
                throw new EElWebDAVClientError(178441, 
                    resp, "HTTP error", resp);
            ((TElMemoryStream)releaseVar).setPosition(0L);
            ((TElWebDAVMultistatusResponse)Responses).loadFromStream((TElMemoryStream)releaseVar);
            {
                int resps = ((TElWebDAVMultistatusResponse)Responses).getCount() - 1;
                int i = -1;
                TElWebDAVPrincipal prin = null;
                while (resps >= 0)
                {
                    i++;
                    prin = new TElWebDAVPrincipal();
                    // Responses that cannot be read as a principal are freed and skipped instead
                    // of being added.
                    if (!prin.readFromXML(((TElWebDAVMultistatusResponse)Responses).getResponse(i)))
                        SBUtils.freeAndNil(new Object[]{prin});
                    else
                        Principals.add(prin);
                    if (resps <= i)
                        break;
                }
            }
        }
        finally {
            // The nested finally blocks make sure all three temporaries are freed, even if freeing
            // an earlier one throws.
            try {
                SBUtils.freeAndNil(new Object[]{releaseVar});
                releaseVar = null;
            }
            finally {
                try {
                    SBUtils.freeAndNil(new Object[]{Responses});
                    Responses = null;
                }
                finally {
                    SBUtils.freeAndNil(new Object[]{PropList});
                    PropList = null;
                }
            }
        }
    }

    /**
     * Creates an address book with an extended MKCOL that carries a display name, a description
     * and a language tag. Lock tokens are sent as with createCollection.
     */
    public final void createAddressBook(String FullURL, String DisplayName,
        String Description, String LangTag, TElWebDAVLockList Locks)
    {
        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        String LTo;
        if (Locks == null)
            LTo = "";
        else
            LTo = Locks.getToIfHeader();
        Object releaseVar = null;
        Object PropDoc = null;
        try
        {
            releaseVar = new TElMemoryStream();

            FHTTPSWebDAVClient.setOutputStream((TElMemoryStream)releaseVar);

            int resp = FHTTPSWebDAVClient.mkColEx(urlEncodeInt(FullURL), DisplayName, Description, LangTag, LTo);

            if (!SBWebDAVClient.httpSuccess(resp))
                throw new EElWebDAVClientError(178441, resp, 
                    "HTTP error", resp);

            // An empty body is accepted on the HTTP status alone. A non-empty body must contain
            // mkcol-response, then propstat, then status, or 178177 is thrown.
            if (SBStreams.streamSize((TElMemoryStream)releaseVar) > 0)
            {
                PropDoc = new TElXMLDOMDocument();
                ((TElMemoryStream)releaseVar).setPosition(0L);
                ((TElXMLDOMDocument)PropDoc).loadFromStream((TElMemoryStream)releaseVar);
                Object PropRoot = 
                    SBXMLUtils.findElementByName(((TElXMLDOMDocument)PropDoc).getDocumentElement(), 
                    "mkcol-response", "DAV:");
                if (PropRoot == null)
                    throw new EElWebDAVClientError(178177, "Invalid XML structure");
                Object LTemp;
                if ((LTemp = SBXMLUtils.findElementByName((TElXMLDOMElement)PropRoot, "propstat", 
                    "DAV:")) == null)
                    throw new EElWebDAVClientError(178177, "Invalid XML structure");
                Object LStatus;
                if ((LStatus= SBXMLUtils.findElementByName(((TElXMLDOMElement)LTemp), "status", 
                    "DAV:")) == null)
                    throw new EElWebDAVClientError(178177, "Invalid XML structure");
                if (!SBWebDAVCommon.checkStatusCode(((TElXMLDOMElement)LStatus).getTextContent()))
                {
                    String[] LMsg = new String[]{""};
                    system.fpc_unicodestr_concat(LMsg, "HTTP error: ", ((TElXMLDOMElement)LStatus).getTextContent());
                    // The HTTP status was a success, so the code passed here is 0 and the failing
                    // status text goes into the message.
                    throw new EElWebDAVClientError(178441, 0, LMsg[0]);
                }
            }
        }
        finally {
            try {
                SBUtils.freeAndNil(new Object[]{PropDoc});
                PropDoc = null;
            }
            finally {
                try {
                    SBUtils.freeAndNil(new Object[]{releaseVar});
                    releaseVar = null;
                }
                finally {
                    SBUtils.releaseString(new String[]{LTo});
                    LTo = null;
                }
            }
        }
    }

    public final void createAddressBook(String FullURL, String DisplayName,
        String Description, TElWebDAVLockList Locks)
    {
        // Uses "en" as the language tag.
        createAddressBook(FullURL, DisplayName, Description, "en", Locks);
    }

    /**
     * The parent must be a collection. The URL is built by concatenation, as in createCollection.
     */
    public final void createAddressBook(TElWebDAVStorageObject ParentCollection,
        String NewCollectionName, String DisplayName, String Description, String LangTag)
    {
        if (!ParentCollection.getCollection())
            throw new EElWebDAVClientError(178433, "Collection object or URL is expected as a parameter");
        String[] LFullURL = new String[]{""};
        system.fpc_unicodestr_concat(LFullURL, ParentCollection.getFullURL(), NewCollectionName);
        createAddressBook(LFullURL[0], DisplayName, Description, LangTag, ParentCollection.getLocks());
    }

    public final void createAddressBook(TElWebDAVStorageObject ParentCollection,
        String NewCollectionName, String DisplayName, String Description)
    {
        createAddressBook(ParentCollection, NewCollectionName, DisplayName, Description, "en");
    }

    /**
     * Uploads vCard data with PUT. ETag is both input and output. A non-empty ETag sends If-Match,
     * so the PUT is sent only for that version. An empty or null ETag sends If-None-Match "*",
     * which asks the server to create the card only if the resource does not already exist. After
     * a successful upload, ETag is replaced by the response's ETag header.
     */
    public final void uploadVCard(String Href, TElStream Source, TSBString ETag,
        TElWebDAVErrorList Errors, TElWebDAVLockList Locks)
    {
        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        Object releaseVar = null;
        String Locktoken = "";
        try
        {
        releaseVar = new TElMemoryStream();
            if (Locks != null)
                Locktoken = Locks.getToIfHeader();
            FHTTPSWebDAVClient.setOutputStream((TElMemoryStream)releaseVar);
            FHTTPSWebDAVClient.getRequestParameters().setContentType("text/vcard");

            if ((ETag.value == null ? 0 : ETag.value.length()) != 0)
                FHTTPSWebDAVClient.getRequestParameters().setIfMatch(TSBString.assign(ETag));
            else
                FHTTPSWebDAVClient.getRequestParameters().setIfNoneMatch("*");
            int ResultCode = FHTTPSWebDAVClient.put(urlEncodeInt(Href), Source, false, Locktoken);
            ((TElMemoryStream)releaseVar).setPosition(0L);
            // A 207 body is parsed into Errors before the status is checked, so errors are
            // collected even when an exception follows.
            if ((ResultCode == 207) && (Errors != null))
            {
                Object releaseVar1 = null;
                releaseVar1 = new TElWebDAVMultistatusResponse();
                ((TElWebDAVMultistatusResponse)releaseVar1).loadFromStream((TElMemoryStream)releaseVar);
                try
                {
                        {
                            int resp_ = ((TElWebDAVMultistatusResponse)releaseVar1).getCount() - 1;
                            int i_ = -1;
                            while (resp_ >= 0)
                            {
                                i_++;
                                Errors.add(new TElWebDAVErrorResponse(((TElWebDAVMultistatusResponse)releaseVar1).getResponse(i_)));
                                if (resp_ <= i_)
                                    break;
                            }
                        }
                }
                finally {
                    SBUtils.freeAndNil(new Object[]{releaseVar1});
                    releaseVar1 = null;
                }
            }
            if (!SBWebDAVClient.httpSuccess(ResultCode))
                throw new EElWebDAVClientError(178441, 
                    ResultCode, "HTTP error", ResultCode);
            TSBString.assign(FHTTPSWebDAVClient.getHeaderByName(FHTTPSWebDAVClient.getResponseHeaders(), 
                "ETag")).fpcDeepCopy(ETag);
        }
        finally {
            try {
                SBUtils.freeAndNil(new Object[]{releaseVar});
                releaseVar = null;
            }
            finally {
                try {
                    // The conditional headers and content type are cleared on every exit, so they
                    // do not carry over to later requests made through the shared client.
                    FHTTPSWebDAVClient.getRequestParameters().setIfNoneMatch(SBStrUtils.EmptyString);

                    FHTTPSWebDAVClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);

                    FHTTPSWebDAVClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
                }
                finally {
                    SBUtils.releaseString(new String[]{Locktoken});
                    Locktoken = null;
                }
            }
        }
    }

    /**
     * Serializes the card into a temporary stream and uploads it. The rewind is needed, or the
     * upload would start at the end of the written data.
     */
    public final void uploadVCard(String Href, TElVCard Source, TSBString ETag,
        TElWebDAVErrorList Errors, TElWebDAVLockList Locks)
    {
        Object releaseVar = null;
        releaseVar = new TElMemoryStream();
        try
        {
            Source.saveToStream((TElMemoryStream)releaseVar);
            ((TElMemoryStream)releaseVar).setPosition(0L);
            uploadVCard(Href, (TElMemoryStream)releaseVar, ETag, Errors, Locks);
        }
        finally {
            SBUtils.freeAndNil(new Object[]{releaseVar});
            releaseVar = null;
        }
    }

    /**
     * Downloads Href and parses it as a vCard. The new card is handed to Dest and is not freed
     * here.
     */
    public final void downloadVCard(String Href, TSBVCardReference Dest,
        TElWebDAVLockList Locks)
    {
        Object releaseVar = null;
        Object NewCard = null;
        releaseVar = new TElMemoryStream();
        try
        {
        download(Href, (TElMemoryStream)releaseVar, 0, -1L, Locks);
            ((TElMemoryStream)releaseVar).setPosition(0L);
            NewCard = new TElVCard();
            ((TElVCard)NewCard).loadFromStream((TElMemoryStream)releaseVar);
            Dest.Value = (TElVCard)NewCard;
        }
        finally {
            SBUtils.freeAndNil(new Object[]{releaseVar});
            releaseVar = null;
        }
    }

}
