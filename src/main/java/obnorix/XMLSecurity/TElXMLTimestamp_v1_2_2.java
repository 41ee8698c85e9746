/*
 * Holds one XAdES generic timestamp: an optional Id, a canonicalization method code, a list of
 * include references, and an encapsulated (CMS) timestamp or an XML timestamp. saveToXML writes
 * these as children in a fixed order, Include, CanonicalizationMethod, EncapsulatedTimeStamp, then
 * XMLTimeStamp, and loadFromXML reads them back. timestamp hashes the data of each include under
 * the canonicalization method and stores the TSP reply; checkTimestamp recomputes that hash and
 * compares it with the token's message imprint. The encapsulated and XML parts start as null,
 * their getters create them on demand, and clear and Destroy free them.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElTSPReply;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Contains XAdES timestamp data.
 */
public class TElXMLTimestamp_v1_2_2 extends TElXMLCustomTimestamp
{
    /**
     * An empty Id is not written on save and does not stop isEmpty from returning true.
     */
    protected String FID;
	/**
	 * A code understood by SBXMLUtils; the constructors, clear and a load with no
	 * CanonicalizationMethod element all set it to 1, and 0 suppresses the element on save.
	 */
	protected short FCanonicalizationMethod;

	/**
	 * Include references whose data, taken in list order, is fed into the hash by both timestamp
	 * and checkTimestamp.
	 */
	protected TElXMLIncludeList FIncludes;
	/**
	 * Null until getEncapsulatedTimestamp, timestamp or loadFromXML creates it; clear and Destroy
	 * set it back to null.
	 */
	protected TElXMLEncapsulatedPKIData FEncapsulatedTimestamp;
	protected TElXMLAnyType FXMLTimestamp;

	public void setID(String value)
	{
		FID = value;
	}

	public void setCanonicalizationMethod(short value)
	{
		FCanonicalizationMethod = value;
	}

	public final obnorix.XMLSecurity.TElXMLEncapsulatedPKIData getEncapsulatedTimestamp()
	{
		// Lazy creation means callers never get null; because an unfilled part is empty, saveToXML
		// still skips it.
		if (FEncapsulatedTimestamp == null)
			FEncapsulatedTimestamp = new obnorix.XMLSecurity.TElXMLEncapsulatedPKIData(FVersion, "EncapsulatedTimeStamp");

		return FEncapsulatedTimestamp;
	}

	public void setEncapsulatedTimestamp(obnorix.XMLSecurity.TElXMLEncapsulatedPKIData value)
	{
		FEncapsulatedTimestamp = value;
	}

	public final obnorix.XMLSecurity.TElXMLAnyType getXMLTimestamp()
	{
		if (FXMLTimestamp == null)
			FXMLTimestamp = new obnorix.XMLSecurity.TElXMLAnyType(FVersion, "XMLTimeStamp");

		return FXMLTimestamp;
	}

	public void setXMLTimestamp(obnorix.XMLSecurity.TElXMLAnyType value)
	{
		FXMLTimestamp = value;
	}

	@Override
	protected obnorix.XMLSecurity.TElXMLAdESElement createInstance(short version)
	{
		// Returns a new instance of this class built for the given version.
		return new TElXMLTimestamp_v1_2_2(version);
	}

	@Override
	public void assign(obnorix.XMLSecurity.TElXMLAdESElement source)
	{
	    throw new EElXMLAdESError("Not implemented");
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ownerDoc, TElXMLCustomFormatter fmt)
	{
		// The base class creates the element; this method only adds the Id attribute and the
		// children.
		TElXMLDOMElement result = super.saveToXML(ownerDoc, fmt);

		if (FID != null && FID.length() > 0)
			result.setAttribStrings("Id", FID);

		// With no includes, tmp is -1 and the loop does not run.
		for (int i = 0, tmp = (FIncludes.getCount()) - (1); i <= tmp; i++) {
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, fmt, result, FIncludes.getInclude(i), ownerDoc);
        }

    	// The element goes in the XML-DSig namespace, and its Algorithm attribute is the URI that
    	// SBXMLUtils maps from the stored code.
    	if (FCanonicalizationMethod != 0) {
    		TElXMLDOMElement e = ownerDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#",
					"CanonicalizationMethod");

    		e.setAttribStrings("Algorithm", SBXMLUtils.canonicalizationMethodToURI(FCanonicalizationMethod));
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, fmt, result, e);
    	}

		// Null or empty parts are left out, so a timestamp that has not been filled writes neither
		// child.
		if (FEncapsulatedTimestamp != null && !FEncapsulatedTimestamp.isEmpty())
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, fmt, result, FEncapsulatedTimestamp, ownerDoc);
		
		if (FXMLTimestamp != null && !FXMLTimestamp.isEmpty())
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, fmt, result, FXMLTimestamp, ownerDoc);

		return result;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement el)
	{
		super.loadFromXML(el);
		FID = el.getAttribStrings("Id");

		// The CanonicalizationMethod child is looked up as a signature element; when it is absent
		// the code falls back to 1, the constructor default.
		TElXMLDOMElement e = SBXMLSec.findChildElementSig(el, "CanonicalizationMethod");
		if (e == null)
			FCanonicalizationMethod = 1;
		else
			FCanonicalizationMethod = SBXMLUtils.uriToCanonicalizationMethod(e.getAttribStrings("Algorithm"));

		// Both timestamp forms are looked up in the inherited FNamespaceURI and loaded through the
		// lazy getters, which create the part first.
		e = SBXMLSec.findChildElementXAdES(el, "EncapsulatedTimeStamp", FNamespaceURI);
		if (e != null)
			getEncapsulatedTimestamp().loadFromXML(e);

		e = SBXMLSec.findChildElementXAdES(el, "XMLTimeStamp", FNamespaceURI);
		if (e != null)
			getXMLTimestamp().loadFromXML(e);

		// Walks only the direct children. Local names are lowercased, so "Include" and "include"
		// both match in any namespace.
		for (TElXMLDOMNode node = el.getFirstChild(); node != null; node = node.getNextSibling()) {
            // only element nodes are considered
            if ((node).getNodeType() != 1)
				continue;

    		if ("include".equals(SBStrUtils.stringToLowerInvariant(node.getLocalName()))) {
    			TElXMLInclude inc = new TElXMLInclude(FVersion);

				// When loading an include fails, it is freed before the exception is rethrown, so
				// a half-read include never enters the list.
				try {
					inc.loadFromXML((TElXMLDOMElement) node);
					FIncludes.add(inc);
				} catch (Throwable ee) {
					Object[] incRef = {inc};
					SBUtils.freeAndNil(incRef);
					throw ee;
				}
            }
        }
	}

	@Override
	public boolean isEmpty()
	{
		// Empty only when all four parts are empty; the canonicalization method is not considered.
		return (FID == null || FID.length() == 0)
				&& (FEncapsulatedTimestamp == null || FEncapsulatedTimestamp.isEmpty())
				&& (FXMLTimestamp == null || FXMLTimestamp.isEmpty())
				&& FIncludes.getCount() == 0;
	}

	public TElXMLTimestamp_v1_2_2()
	{
	}

    public TElXMLTimestamp_v1_2_2(short version)
	{
		// Defaults to the local name "GenericTimeStamp" with encapsulated set to false.
		super(version, "GenericTimeStamp", false);
		FID = SBXMLDefs.EmptyXMLString;
		FCanonicalizationMethod = 1;
		FIncludes = new TElXMLIncludeList();
		FEncapsulatedTimestamp = null;
		FXMLTimestamp = null;
	}

	public TElXMLTimestamp_v1_2_2(short version, String localName)
	{
		super(version, localName, false);
		FID = SBXMLDefs.EmptyXMLString;
		FCanonicalizationMethod = 1;
		FIncludes = new TElXMLIncludeList();
		FEncapsulatedTimestamp = null;
		FXMLTimestamp = null;
	}

	public TElXMLTimestamp_v1_2_2(short version, String localName, boolean encapsulated)
	{
		super(version, localName, encapsulated);
		FID = SBXMLDefs.EmptyXMLString;
		FCanonicalizationMethod = 1;
		FIncludes = new TElXMLIncludeList();
		FEncapsulatedTimestamp = null;
		FXMLTimestamp = null;
	}

    @Override
	public void clear()
	{
		// Returns the object to its constructor state; the lazy parts are freed so the getters
		// will recreate them.
		super.clear();

		FID = SBXMLDefs.EmptyXMLString;
		FCanonicalizationMethod = 1;
		FIncludes.clear();
		// freeAndNil takes a one-element array as a by-reference slot, and slot 0 is copied back
		// into the field afterwards.
		Object[] encapsulatedRef = {FEncapsulatedTimestamp};
		SBUtils.freeAndNil(encapsulatedRef);
		FEncapsulatedTimestamp = (TElXMLEncapsulatedPKIData) encapsulatedRef[0];
		Object[] xmlTimestampRef = {FXMLTimestamp};
		SBUtils.freeAndNil(xmlTimestampRef);
		FXMLTimestamp = (TElXMLAnyType) xmlTimestampRef[0];
	}

	public String getID()
	{
		return FID;
	}

	public short getCanonicalizationMethod()
	{
		return FCanonicalizationMethod;
	}

	public TElXMLIncludeList getIncludes()
	{
		return FIncludes;
	}

	@Override
	public void Destroy()
	{
		// Frees the owned parts and the include list, releases the Id, and then lets the base
		// class finish.
		Object[] encapsulatedRef = {FEncapsulatedTimestamp};
		SBUtils.freeAndNil(encapsulatedRef);
		FEncapsulatedTimestamp = (TElXMLEncapsulatedPKIData) encapsulatedRef[0];
		Object[] xmlTimestampRef = {FXMLTimestamp};
		SBUtils.freeAndNil(xmlTimestampRef);
		FXMLTimestamp = (TElXMLAnyType) xmlTimestampRef[0];

		Object[] includesRef = {FIncludes};
		SBUtils.freeAndNil(includesRef);
		FIncludes = (TElXMLIncludeList) includesRef[0];
		String[] idRef = {FID};
		SBUtils.releaseString(idRef);
		FID = idRef[0];
		super.Destroy();
	}

	@Override
	public TElClientTSPInfo getTimestampInfo()
	{
		// Returns null when no encapsulated part exists; otherwise its raw data is parsed.
		return FEncapsulatedTimestamp != null ? SBXMLAdES.parseTimestampInfo(FEncapsulatedTimestamp.getData()) : null;
	}

	@Override
	public boolean checkTimestamp(TElClientTSPInfo info, TElCustomCryptoProviderManager cpManage,
			TElCustomCryptoProvider cryptoProvider)
	{
	    boolean result = false;
	    int hash_alg;
	    byte[] msg_imprint = new byte[0];
	    TElHashFunction hash = null;
	    byte[] computedDigest = new byte[0];
        // With no token info, the result is false.
        if (info == null)
            return result;

		byte[][] imprintRef = {msg_imprint};
		// The parser writes the imprint into imprintRef[0] and returns the hash algorithm; 0 means
		// no usable algorithm, so the check fails.
		hash_alg = SBXMLAdES.parseTimestampMessageImprint(info, imprintRef);
		msg_imprint = imprintRef[0];
		if (hash_alg == 0)
			return false;

        hash = new TElHashFunction(hash_alg, (TElCPParameters) null, cpManage, cryptoProvider);

        try {
            // Includes are hashed in the same order and with the same canonicalization as in
            // timestamp, so an unchanged set reproduces the imprint.
            for (int i = 0, tmp = (FIncludes.getCount()) - (1); i <= tmp; i++) {
                FIncludes.getInclude(i).processIncludeData(FCanonicalizationMethod, hash);
            }
            computedDigest = hash.finish();

            // Null arrays count as length 0, and lengths are compared first; for example, a
            // 32-byte imprint against a 20-byte digest gives false without comparing content.
            int i = (computedDigest != null ? computedDigest.length : 0);
            int j = (msg_imprint != null ? msg_imprint.length : 0);
            result = j == i &&
                    SBBufferUtils.compareContent(msg_imprint, computedDigest);
        } finally {
            Object[] hashRef = {hash};
            SBUtils.freeAndNil(hashRef);
            hash = (TElHashFunction) hashRef[0];
            byte[][] imprintRelease = {msg_imprint};
            SBUtils.releaseArray(imprintRelease);
            msg_imprint = imprintRelease[0];
            byte[][] digestRelease = {computedDigest};
            SBUtils.releaseArray(digestRelease);
            computedDigest = digestRelease[0];
        }
        return result;
	}

	@Override
	public int timestamp(TElCustomTSPClient client,
			TElCustomCryptoProviderManager cpManage, TElCustomCryptoProvider cryptoProvider)
	{
	    int result = 0;
	    byte[] msg_imprint = new byte[0];
	    TElHashFunction hash = null;
	    TElTSPReply reply = new TElTSPReply();

        // The encapsulated part is created if needed and its data is cleared before any request,
        // so an early return or a failed request leaves no stale token.
        if (FEncapsulatedTimestamp == null)
            FEncapsulatedTimestamp = new obnorix.XMLSecurity.TElXMLEncapsulatedPKIData(FVersion, "EncapsulatedTimeStamp");
        
        FEncapsulatedTimestamp.FData = new byte[0];
        // A null client returns 0 with the data already cleared.
        if (client == null)
            return result;

		try {
	        // The hash uses the algorithm the client reports, so the imprint matches what the
	        // client sends.
	        hash = new TElHashFunction(client.getHashAlgorithm(), (TElCPParameters) null, cpManage, cryptoProvider);
	        try {
	            for (int i = 0, tmp = (FIncludes.getCount()) - (1); i <= tmp; i++) {
                    FIncludes.getInclude(i).processIncludeData(FCanonicalizationMethod, hash);
                }

	            msg_imprint = hash.finish();
	        } finally {
	            Object[] hashRef = {hash};
	            SBUtils.freeAndNil(hashRef);
	            hash = (TElHashFunction) hashRef[0];
	        }
	        // A nonzero client result is returned unchanged and the data stays empty; on 0, the
	        // reply's CMS bytes become the encapsulated token.
	        result = client.timestamp(msg_imprint, reply);
	        if (result != 0)
	            return result;
	        
	        FEncapsulatedTimestamp.FData = reply.ReplyCMS;
            return result;
		} finally {
			byte[][] imprintRelease = {msg_imprint};
			SBUtils.releaseArray(imprintRelease);
			msg_imprint = imprintRelease[0];
		}
	}

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
	{
	}

    /**
     * Finds the static method create__fpcvirtualclassmethod__ on cls by name and parameter types,
     * copies that binding into m, and invokes it, so the class passed in decides which object is
     * built.
     */
    public static obnorix.XMLSecurity.TElXMLTimestamp_v1_2_2 create(Class<? extends TElXMLAdESElement> cls, short version, String localName, boolean encapsulated)
    {
        VirtualClassMethod m = new VirtualClassMethod();
        FpcBaseProcVarType m_t = new VirtualClassMethod(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Short.TYPE, String.class, Boolean.TYPE});
        m_t.fpcDeepCopy(m);
        return m.invoke(version, localName, encapsulated);
    }

    /**
     * Typed wrapper over FpcBaseProcVarType whose invoke packs the three arguments and casts the
     * result.
     */
    private final static class VirtualClassMethod extends FpcBaseProcVarType
    {
    	public VirtualClassMethod()
    	{
    		super();
    	}

    	public VirtualClassMethod(Object inst, String name, Class[] params)
    	{
    		super(inst, name, params);
    	}

    	public VirtualClassMethod(TMethod m)
    	{
    		super(m);
    	}

    	public final obnorix.XMLSecurity.TElXMLTimestamp_v1_2_2 invoke(short version, String localName, boolean encapsulated)
    	{
    		return (obnorix.XMLSecurity.TElXMLTimestamp_v1_2_2)invokeObjectFunc(new Object[]{version, localName, encapsulated});
    	}
    }

    /**
     * Target that create reaches for this class; it delegates to the three-argument constructor.
     */
    public static obnorix.XMLSecurity.TElXMLTimestamp_v1_2_2 create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> self, short version, String localName, boolean encapsulated)
	{
		return new TElXMLTimestamp_v1_2_2(version, localName, encapsulated);
	}
}
