/*
 * Holds a trusted list in memory: its scheme information, provider list, version number, TSLTag,
 * Id, root prefix, extra namespace declarations and an optional XML signature. loadFromXML reads a
 * DOM document into these fields, working out the version from the root namespace, the TSLTag
 * attribute and the TSLVersionIdentifier element. saveToXML builds a DOM from the fields through
 * internalSaveToXML only when none is cached, keeps it in FXMLDocument and returns a clone. The
 * cached document and the signature guard edits: setTSLVersion refuses while signed, updateTSL
 * drops the cache unless signed, and removeSignature drops both.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;

/**
 *
 *  A Trust Service Status List (TSL, or Trusted List) type, as defined in ETSI TS 102231 and ETSI TS 119612 standards.
 *  
 */
public class TElTrustServiceStatusList extends TSBBaseObject 
{
    /**
     * Only stored and handed back by the accessors in this class.
     */
    protected TElCustomCryptoProviderManager FCryptoProviderManager;
    /**
     * An event whose method.code is null has no handler; createFormatter and the handle methods
     * test that.
     */
    protected TSBXMLFormatElementEvent FOnFormatElement = new TSBXMLFormatElementEvent();
	protected TSBXMLFormatTextEvent FOnFormatText = new TSBXMLFormatTextEvent();
	/**
	 * Cached DOM, set by loadFromXML or the first saveToXML; while non-null, saveToXML returns it
	 * instead of rebuilding from the fields.
	 */
	protected TElXMLDOMDocument FXMLDocument = null;
	/**
	 * True only for a document created or cloned here, so clearXMLDocument frees it; a caller's
	 * document is just dropped.
	 */
	protected boolean FOwnXMLDocument = false;
	protected TElTSLXMLSignature FXMLSignature = null;

	protected TElTSLSchemeInformation FSchemeInformation = new TElTSLSchemeInformation();
	protected TElTSLTrustServiceProviderList FTrustServiceProviderList = new TElTSLTrustServiceProviderList();

	/**
	 * Version code 1 to 5 as assigned by loadFromXML and setTSLVersion; the default 5 goes with
	 * the 19612 tag below.
	 */
	protected short FTSLVersion = 5;
	protected String FTSLTag = "http://uri.etsi.org/19612/TSLTag";
	protected String FTSLId = "";
	/**
	 * After loading this can hold several prefixes separated by spaces, with "#default" standing
	 * for an xmlns declaration that has an empty local name.
	 */
	protected String FTSLPrefix = "tsl";
	/**
	 * Extra namespace declarations written as xmlns attributes on the root on save; loading fills
	 * it with declarations whose URI differs from the root namespace.
	 */
	protected TElXMLNamespaceMap FTSLNSMap = new TElXMLNamespaceMap(true, true);
    
    public final void addXMLSignature()
    {
        // At most one signature; the back reference in FTSL gives the signature access to this
        // list.
        if (FXMLSignature != null)
            throw new EElTSLError("The TSL already has an XML signature");
        FXMLSignature = new TElTSLXMLSignature();
        FXMLSignature.FTSL = this;
    }
    
    /**
     *  Clears all fields, associated with the TSL.
     *  
     */
    public final void clear()
    {

        FSchemeInformation.clear();
        FTrustServiceProviderList.clear();
        // Version and tag go back to the same pair as the field initialisers, so a cleared list
        // saves as version 5.
        FTSLVersion = 5;
        FTSLTag = "http://uri.etsi.org/19612/TSLTag";
        FTSLId = "";
        // The cache is released before the signature, and an owned document is freed rather than
        // just dropped.
        this.clearXMLDocument();
        {Object[] o1 = {FXMLSignature}; SBUtils.freeAndNil(o1); FXMLSignature = (TElTSLXMLSignature) o1[0];}
        FTSLPrefix = "tsl";
        FTSLNSMap.clear();
    }
    
    protected final void clearXMLDocument()
    {
        // With a caller's document (owned false), only the reference is cleared and the caller's
        // object is left alone.
        if (FOwnXMLDocument && FXMLDocument != null)
            {Object[] o1 = {FXMLDocument}; SBUtils.freeAndNil(o1); FXMLDocument = (TElXMLDOMDocument) o1[0];}
        else
            FXMLDocument = null;
        FOwnXMLDocument = false;
    }
    
    public TElTrustServiceStatusList(TSBBaseObject Owner) {};
    public TElTrustServiceStatusList(){};
    
    protected final TElXMLCustomFormatter createFormatter()
    {
        // Returns null when neither handler is set, so no formatter is built and the finally block
        // in internalSaveToXML gets null.
        if (((FOnFormatText.method.code == null) && (FOnFormatElement.method.code == null)))
            return null;
        TElXMLFormatter formatter = new TElXMLFormatter();
        formatter.setOnFormatElement(this.FOnFormatElement);
        formatter.setOnFormatText(this.FOnFormatText);
        return formatter;
    }
    
    protected final  void handleFormatElement(TObject Sender, TElXMLDOMElement Element, 
        int Identation, String Path, TElXMLFormatElementParams ExtraValues)
    {
        if (FOnFormatElement.method.code != null)
            FOnFormatElement.invoke(Sender, Element, Identation, Path, ExtraValues);
    }
    
    protected final String handleFormatText(TObject Sender, String Text, short Kind, int Identation, 
        String Path)
    {
        // Without a handler the text is returned unchanged.
        if (FOnFormatText.method.code != null)
            Text = FOnFormatText.invoke(Sender, Text, Kind, Identation, Path);
        return Text;
    }
    
    /**
     *  <p>Frees all resources associated with the trust service status list.</p>
     *  
     */
    @Override
    public void Destroy()
    {
        // clear runs first so the cached document and signature are released before the owned
        // sub-objects are freed.
        this.clear();
        {Object[] o1 = {FSchemeInformation}; SBUtils.freeAndNil(o1); FSchemeInformation = (TElTSLSchemeInformation) o1[0];}
        {Object[] o1 = {FTrustServiceProviderList}; SBUtils.freeAndNil(o1); FTrustServiceProviderList = (TElTSLTrustServiceProviderList) o1[0];}
        {Object[] o1 = {FTSLNSMap}; SBUtils.freeAndNil(o1); FTSLNSMap = (TElXMLNamespaceMap) o1[0];}
        {String[] s1 = {FTSLPrefix}; SBUtils.releaseString(s1); FTSLPrefix = s1[0];}
        {String[] s1 = {FTSLTag}; SBUtils.releaseString(s1); FTSLTag = s1[0];}
        {String[] s1 = {FTSLId}; SBUtils.releaseString(s1); FTSLId = s1[0];}
        super.Destroy();
    }
    
    protected final void internalSaveToXML()
    {
        // Called by saveToXML only when no document is cached; a direct call with a cached
        // document fails here.
        if (FXMLDocument != null)
            throw new EElTSLError("The signature should be removed prior updating TSL");
        FXMLDocument = new TElXMLDOMDocument();
        // The built document is owned, so removeSignature, updateTSL or clear free it later.
        FOwnXMLDocument = true;
        TElXMLCustomFormatter formatter = this.createFormatter();
        try
        {
            // create root element
            
            TElXMLDOMElement Root = FXMLDocument.createElementNS(SBTrustedListCore.getTSLNamespaceURI(FTSLVersion), "TrustServiceStatusList");
            // Declares the configured prefix for the namespace of the current version on the root
            // element.
            SBXMLUtils.addPrefixes(Root, FTSLPrefix, SBTrustedListCore.getTSLNamespaceURI(FTSLVersion));
            
            // Each map entry becomes an xmlns:prefix attribute; an empty map adds none.
            for (int i = 0, stop = FTSLNSMap.getCount() - 1; i <= stop; i++)
                Root.setAttributeNS("", "xmlns:" + FTSLNSMap.getPrefix(i), FTSLNSMap.getURI(i));
            
            FXMLDocument.appendChild(Root);
            
            // Id is written for every version except 1, and only when it is non-empty.
            if (FTSLVersion != 1)
                if (FTSLId != null && FTSLId.length() > 0)
                    Root.setAttribStrings("Id", FTSLId);
            
            Root.setAttribStrings("TSLTag", FTSLTag);
            
            // Each child subtree is built between a push and pop of Root on the formatter and is
            // then attached to Root through appendElement.
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class,formatter, Root);
            TElXMLDOMElement SchemeInfoElement = FSchemeInformation.saveToXML(FXMLDocument, formatter, FTSLVersion);
            TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class,formatter);
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,formatter, Root, SchemeInfoElement);
            
            // An empty provider list is left out, which matches loadFromXML treating the element
            // as optional.
            if (!FTrustServiceProviderList.isEmpty())
            {
                TElXMLCustomFormatter.push(TElXMLCustomFormatter.class,formatter, Root);
                TElXMLDOMElement TSPElement = FTrustServiceProviderList.saveToXML(FXMLDocument, formatter, FTSLVersion);
                TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class,formatter);
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,formatter, Root, TSPElement);
            }
        }
        finally
        {
            {Object[] o1 = {formatter}; SBUtils.freeAndNil(o1); formatter = (TElXMLCustomFormatter) o1[0];}
        }
    }
    
    /**
     *  This method loads the TSL from the XML document, passed in parameter.
     *  <p><br></p>
     *  <p>The "false" value of the copyDoc will make the TSL not to create the new document object,
     *  but instead reuse witht the one provided. In contrast, setting this parameter to "true" will
     *  create a copy of the XML document.</p>
     *  
     *  @param xmlDoc The initial XML document.
     *  @param copyDoc Specifies whether the XML document needs to be copied.
     */
    public final void loadFromXML(TElXMLDOMDocument xmlDoc, boolean copyDoc)
    {
        // Clearing comes first, so the previous document and signature are released even when the
        // null check below then throws.
        this.clear();
        if (xmlDoc == null)
            throw new EElTSLXMLError(741644, "No XML document available.");
        // Without copying, the caller's document is shared and stays the caller's to free.
        if (!copyDoc)
        {
            FXMLDocument = xmlDoc;
            FOwnXMLDocument = false;
        }
        else
        {
            FXMLDocument = xmlDoc.clone_2();
            FOwnXMLDocument = true;
        }
        
        // Find the tsl:TrustServiceStatusList element
        
        TElXMLDOMElement Root = FXMLDocument.getDocumentElement();
        // Only the local name is checked here; the namespace decides the version next.
        if (0 != system.fpc_unicodestr_compare_equal(Root.getLocalName(),"TrustServiceStatusList"))
            throw new EElTSLXMLError(741645, "Invalid XML element: expected %s:%s element","tsl","TrustServiceStatusList");
        // First pass: the v2 namespace gives a provisional 5, the v1.1.1 namespace gives 1, and
        // any other namespace is rejected.
        if (0 == system.fpc_unicodestr_compare_equal(Root.getNamespaceURI(),"http://uri.etsi.org/02231/v2#"))
            FTSLVersion = 5;
        else if (0 == system.fpc_unicodestr_compare_equal(Root.getNamespaceURI(),"http://uri.etsi.org/02231/v1.1.1#"))
            FTSLVersion = 1;
        else
            throw new EElTSLError("Invalid TSL namespace URI");
        FTSLTag = Root.getAttribStrings("TSLTag");
        // Under the v2 namespace the 02231 tag lowers the guess to 4 while the 19612 tag keeps 5;
        // Id is read only in this branch, so a version 1 list never gets one.
        if (FTSLVersion == 5)
        {
            if (0 == system.fpc_unicodestr_compare_equal(FTSLTag,"http://uri.etsi.org/02231/TSLTag"))
            {
                FTSLVersion = 4;
            }
            else if (0 == system.fpc_unicodestr_compare_equal(FTSLTag,"http://uri.etsi.org/19612/TSLTag"))
            {
                ;
            }
            else
                throw new EElTSLError("Invalid TSLTag value");
            FTSLId = Root.getAttribStrings("Id");
        }
        
        // The prefix is rebuilt from the root's own xmlns declarations, replacing the value clear
        // set.
        FTSLPrefix = "";
        
        for (int i = 0, stop_1 = Root.getAttributes().getCount() - 1; i <= stop_1; i++)
        {
            TElXMLDOMAttr Attr = (TElXMLDOMAttr) Root.getAttributes().getItem_2(i);
            // Example: xmlns:tsl set to the root namespace and xmlns:ds set to another URI gives
            // FTSLPrefix "tsl" and a map entry ds; a foreign declaration with an empty local name
            // is skipped.
            if (0 == system.fpc_unicodestr_compare_equal(Attr.getPrefix(),"xmlns"))
            {
                if (0 != system.fpc_unicodestr_compare_equal(Root.getNamespaceURI(),Attr.getNodeValue()))
                {
                    if (Attr.getLocalName() != null && Attr.getLocalName().length() > 0)
                        FTSLNSMap.addNamespace(Attr.getLocalName(), Attr.getNodeValue());
                }
                else
                {
                    if (FTSLPrefix != null && FTSLPrefix.length() > 0)
                        FTSLPrefix = FTSLPrefix + ' ';
                    if (Attr.getLocalName() == null || Attr.getLocalName().length() <= 0)
                        FTSLPrefix = FTSLPrefix + "#default";
                    else
                        FTSLPrefix = FTSLPrefix + Attr.getLocalName();
                }
            }
        }
        
        // Find the tsl:SchemeInformation element
        
        TElXMLDOMElement SchemeInfoElement = SBXMLUtils.findChildElement(Root, "SchemeInformation", Root.getNamespaceURI());
        if (SchemeInfoElement == null)
            throw new EElTSLError("XML element not found (tsl:SchemeInformation element)");
        // The identifier is looked up in the namespace returned for the provisional version, not
        // directly in the root namespace.
        TElXMLDOMElement TagElement = SBXMLUtils.findChildElement(SchemeInfoElement, "TSLVersionIdentifier", SBTrustedListCore.getTSLNamespaceURI(FTSLVersion));
        if (TagElement == null)
            throw new EElTSLError("XML element not found (tsl:TSLVersionIdentifier element)");
        
        String TagValue = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(TagElement));
        // Text that is not a number becomes 0, which no branch below accepts.
        int TSLNum = SBStrUtils.strToIntDef(TagValue, 0);
        // Trace: v2 namespace, 02231 tag and identifier 3 gives 4 then 3; 19612 tag and identifier
        // 4 gives 4; 19612 tag with identifier 2 fails, since the 5 branch takes only 4 or 5.
        if (FTSLVersion == 1)
        {
            if (TSLNum != 1)
                throw new EElTSLError("Invalid TSL version");
        }
        else if (FTSLVersion == 5)
        {
            switch(TSLNum)
            {
                case 4 : 
                    FTSLVersion = 4;
                    break;
                case 5 : 
                    break;
                default: 
                    
                    throw new EElTSLError("Invalid TSL version");
            }
        }
        else if (FTSLVersion == 4)
        {
            switch(TSLNum)
            {
                case 2 : 
                    FTSLVersion = 2;
                    break;
                case 3 : 
                    FTSLVersion = 3;
                    break;
                case 5 : 
                    FTSLVersion = 5;
                    break;
                case 4 : 
                    break;
                default: 
                    
                    throw new EElTSLError("Invalid TSL version");
            }
        }
        
        // Scheme information is read with the final version, after the identifier has adjusted it.
        FSchemeInformation.loadFromXML(SchemeInfoElement, FTSLVersion);
        
        // Find the tsl:TrustServiceProviderList element
        
        
        TElXMLDOMElement SPListElement = SBXMLUtils.findChildElement(Root, "TrustServiceProviderList", Root.getNamespaceURI());
        // A missing provider list leaves the list empty from clear.
        if (SPListElement != null)
            // the provider list is optional
            FTrustServiceProviderList.loadFromXML(SPListElement);
        
        // Find the ds:Signature element
        
        
        TElXMLDOMElement SignatureElement = SBXMLUtils.findChildElement(Root, "Signature", "http://www.w3.org/2000/09/xmldsig#");
        // The signature is optional; if loading it fails the object is freed and the field left
        // null before the exception is rethrown, while the document stays loaded.
        if (SignatureElement != null)
        {
            FXMLSignature = new TElTSLXMLSignature();
            try
            {
                FXMLSignature.loadFromXML(SignatureElement, this);
            }
            catch (java.lang.Throwable __exception)
            {
                {Object[] o1 = {FXMLSignature}; SBUtils.freeAndNil(o1); FXMLSignature = (TElTSLXMLSignature) o1[0];}
                throw __exception;
            }
        }
        
    }
    
    /**
     *  This method loads the TSL from the XML document, passed in parameter.
     *  <p><br></p>
     *  <p>This method does not copy the XML document object, but uses the one provided instead, as if the
     *  second parameter has been set to "false".</p>
     *  
     *  @param xmlDoc The initial XML document.
     */
    public final void loadFromXML(TElXMLDOMDocument xmlDoc)
    {
        // Shares the caller's document, so it must stay alive as long as this list uses it.
        this.loadFromXML(xmlDoc, false);
    }
    
    /**
     *  Removes the signature of the trust service status list.
     *  
     */
    public final void removeSignature()
    {
        // Dropping the cache as well means the next saveToXML rebuilds the document from the
        // fields.
        if (FXMLDocument != null)
            this.clearXMLDocument();
        {Object[] o1 = {FXMLSignature}; SBUtils.freeAndNil(o1); FXMLSignature = (TElTSLXMLSignature) o1[0];}
    }
    
    /**
     *  This method saves the trust service status list to an XML document.
     *  
     *  @return An XML document object with the trust service status list.
     */
    public final TElXMLDOMDocument saveToXML()
    {
        // A signature added by addXMLSignature but not yet calculated blocks saving.
        if (FXMLSignature != null && !FXMLSignature.getIsCalculated())
            throw new EElTSLError("The signing is not complete");
        // After loadFromXML the loaded document is returned as is; field edits show up only after
        // updateTSL drops the cache.
        if (FXMLDocument == null)
            this.internalSaveToXML();
        // The caller gets the result of clone_2, not the cached document itself.
        return FXMLDocument.clone_2();
    }
    
    /**
     *  This method sets the version of TSL to generate.
     *  
     *  @param value the version of the TSL to generate.
     */
    public final void setTSLVersion(short value)
    {
        // Changing the version is refused while signed; the cached document is kept, so updateTSL
        // is needed before saving reflects the change.
        if (FXMLSignature != null)
            throw new EElTSLError("The signature should be removed prior updating TSL");
        FTSLVersion = value;
        // Versions 1 to 3 take the 02231 tag and 4 to 5 the 19612 tag, each also setting the
        // scheme identifier; any other value is stored with tag and identifier unchanged.
        switch(FTSLVersion)
        {
            case 1 : 
                FSchemeInformation.setTSLVersionIdentifier(1);
                FTSLTag = "http://uri.etsi.org/02231/TSLTag";
                break;
            case 2 : 
                FSchemeInformation.setTSLVersionIdentifier(2);
                FTSLTag = "http://uri.etsi.org/02231/TSLTag";
                break;
            case 3 : 
                FSchemeInformation.setTSLVersionIdentifier(3);
                FTSLTag = "http://uri.etsi.org/02231/TSLTag";
                break;
            case 4 : 
                FSchemeInformation.setTSLVersionIdentifier(4);
                FTSLTag = "http://uri.etsi.org/19612/TSLTag";
                break;
            case 5 : 
                FSchemeInformation.setTSLVersionIdentifier(5);
                FTSLTag = "http://uri.etsi.org/19612/TSLTag";
                break;
        }
    }
    
    /**
     * Discards the cached document so the next saveToXML rebuilds from the current fields; without
     * a cached document it does nothing.
     */
    public final void updateTSL()
    {
        // a signed TSL must have its signature removed first
        if (FXMLDocument != null)
        {
            if (FXMLSignature != null)
                throw new EElTSLError("The signature should be removed prior updating TSL");
            this.clearXMLDocument();
        }
    }
    
    /*Entry point to static constructor*/
    static{
        // The helper is empty, so the static block sets no state.
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper(){

    }
    /**
     *  A reference to the Crypto Provider Manager component.
     *  
     */
    public TElCustomCryptoProviderManager getCryptoProviderManager(){
        return FCryptoProviderManager;
    }
    public void setCryptoProviderManager(TElCustomCryptoProviderManager avalue){
        FCryptoProviderManager = avalue;
    }
    
    public TSBXMLFormatElementEvent getOnFormatElement(){
        // Hands back a fresh event filled from the field by fpcDeepCopy, not the field itself.
        TSBXMLFormatElementEvent tmp = new TSBXMLFormatElementEvent();
        FOnFormatElement.fpcDeepCopy(tmp);
        return tmp;
    }
    public void setOnFormatElement(TSBXMLFormatElementEvent avalue){
        // avalue is copied into the held event through fpcDeepCopy rather than stored by
        // reference.
        avalue.fpcDeepCopy(FOnFormatElement);
    }
    
    public TSBXMLFormatTextEvent getOnFormatText(){
        TSBXMLFormatTextEvent tmp = new TSBXMLFormatTextEvent();
        FOnFormatText.fpcDeepCopy(tmp);
        return tmp;
    }
    public void setOnFormatText(TSBXMLFormatTextEvent avalue){
        avalue.fpcDeepCopy(FOnFormatText);
    }
    
    /**
     * The live owned object; edits to it after a save need updateTSL before saving again.
     */
    public TElTSLSchemeInformation getSchemeInformation(){
        return FSchemeInformation;
    }
    
    public String getTSLId(){
        return FTSLId;
    }
    public void setTSLId(String avalue){
        // No signature or cache check here; the new Id reaches the output only when the document
        // is rebuilt.
        FTSLId = avalue;
    }
    
    public TElXMLNamespaceMap getTSLNamespaces(){
        // The live map that internalSaveToXML writes out, so entries added here become root
        // declarations on the next rebuild.
        return FTSLNSMap;
    }
    
    public String getTSLPrefix(){
        return FTSLPrefix;
    }
    public void setTSLPrefix(String avalue){
        FTSLPrefix = avalue;
    }
    
    public String getTSLTag(){
        return FTSLTag;
    }
    public void setTSLTag(String avalue){
        FTSLTag = avalue;
    }
    
    public short getTSLVersion(){
        return FTSLVersion;
    }
    
    public TElTSLTrustServiceProviderList getTrustServiceProviderList(){
        return FTrustServiceProviderList;
    }
    
    public TElXMLDOMDocument getXMLDocument(){
        // Null before any load or save; this is the cached object itself, whose ownership
        // FOwnXMLDocument records.
        return FXMLDocument;
    }
    
    public TElTSLXMLSignature getXMLSignature(){
        return FXMLSignature;
    }
}
