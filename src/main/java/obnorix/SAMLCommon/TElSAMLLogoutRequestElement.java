/*
 * Reads and writes a SAML 2.0 LogoutRequest element on top of the shared request base. Loading
 * fills the optional Reason and NotOnOrAfter attributes, exactly one identifier child and any
 * SessionIndex texts; saving writes them back in that order. Empty sentinel values (empty string,
 * emptyDateTime) stand for an absent attribute and are skipped on save. A private cleanup routine
 * is shared by clear and Destroy so that both release the same state.
 */
package obnorix.SAMLCommon;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLLogoutRequestElement extends TElSAMLRequestAbstractType {

	/**
	 * Holds SBStrUtils.EmptyString when there is no reason; saveToXML writes the Reason attribute
	 * only when the value differs from it.
	 */
	protected String FReason;
	/**
	 * Created once with the object. cleanup only empties it and only Destroy frees it, so the list
	 * stays usable after clear.
	 */
	protected TElStringList FSessionIndexes = new TElStringList();
	/**
	 * Holds whichever identifier kind loadFromXML found. saveToXML dereferences it without a null
	 * check, so it must be set before saving.
	 */
	protected TElSAMLID FNameID;
	
	/**
	 * emptyDateTime marks "no NotOnOrAfter"; saveToXML compares against it to decide whether to
	 * write the attribute.
	 */
	protected Date FNotOnOrAfter;
	  
	/**
	 * Frees the identifier, releases the reason, resets the date to the empty sentinel and empties
	 * the session list while keeping the list object itself.
	 */
	private void cleanup() 
	{
	  Object[] os = {FNameID};
	  SBUtils.freeAndNil(os);
	  FNameID = (TElSAMLID) os[0];
	  String[] ss = {FReason};
	  SBUtils.releaseString(ss);
	  FReason = ss[0];
	  FNotOnOrAfter = SBDateUtils.emptyDateTime();
	  FSessionIndexes.clear();
	}

	@Override
	public void Destroy() {
		this.cleanup();
		// The list is freed only here, after cleanup has emptied it, because clear must leave it
		// alive for later loads.
		Object[] os = {FSessionIndexes};
	    SBUtils.freeAndNil(os);
	    FSessionIndexes = (TElStringList) os[0];
		super.Destroy();
	}
	
	@Override
	public void clear() {
		this.cleanup();
		super.clear();
	}

	@Override
	public void loadFromXML(TElXMLDOMElement node) {
		super.loadFromXML(node);
		TElXMLDOMAttr attr;
		// Both attributes are optional. A missing one leaves the field's current value untouched.
		if (node.getAttributes().getNamedItem("Reason") != null) {
			attr = (TElXMLDOMAttr)node.getAttributes().getNamedItem("Reason");
			this.FReason = attr.getValue();
		}
		if (node.getAttributes().getNamedItem("NotOnOrAfter") != null) {
			attr = (TElXMLDOMAttr)node.getAttributes().getNamedItem("NotOnOrAfter");
			this.FNotOnOrAfter = SBXMLUtils.xmlStringToDateTime(attr.getValue());
		}

		TElXMLDOMElement child;
		// Precedence is BaseID, then NameID, then EncryptedID. The first kind found wins even if
		// several are present, and its class decides the concrete FNameID type.
		child = SBXMLSAMLCore.samlFindChildElement(node, "BaseID", "urn:oasis:names:tc:SAML:2.0:assertion");
		if (child == null) {
			child = SBXMLSAMLCore.samlFindChildElement(node, "NameID", "urn:oasis:names:tc:SAML:2.0:assertion");
		    if (child == null) 
	        {
	    		child = SBXMLSAMLCore.samlFindChildElement(node, "EncryptedID", "urn:oasis:names:tc:SAML:2.0:assertion");
	            if (child != null) 
	            {
	                this.FNameID = new TElSAMLEncryptedIDElement();
	                this.FNameID.loadFromXML(child);
	            }
	        } else 
	        {
	            this.FNameID = new TElSAMLNameIDElement();
	            this.FNameID.loadFromXML(child);
	        }
		} else 
		{
	        this.FNameID = new TElSAMLBaseIDElement();
	        this.FNameID.loadFromXML(child);
		}

	    // Having none of the three identifier children makes the element invalid (error 725009).
	    if (this.FNameID == null) 
	    { 
	    	throw new EElSAMLError(725009, "Invalid XML element.");
	    }
	 
	    // The map binds the samlp prefix so the query matches SessionIndex children in the
	    // protocol namespace only.
	    TElXMLNamespaceMap nsmgr = new TElXMLNamespaceMap();
	    TElXMLNodeSet sis = null;
	    try {
	    	nsmgr.addNamespace("samlp", "urn:oasis:names:tc:SAML:2.0:protocol");
	    	sis = node.selectNodes("samlp:SessionIndex", nsmgr);
		    if (sis != null) 
		    {
		    	// The inclusive bound count-1 visits every node, and a count of zero runs no
		    	// iterations. Texts are appended to whatever FSessionIndexes already holds.
		    	for (int jtmp = 0, ntmp = sis.getCount() - 1; jtmp <= ntmp; ++jtmp)
		    	{
		    		child = (TElXMLDOMElement)sis.getNode(jtmp);
		    		this.FSessionIndexes.add(child.getTextContent());
		    	}
		    }
	    } finally {
	    	// The finally block frees the node set and the namespace map even when reading a
	    	// session index throws.
	    	Object[] os = {sis};
	    	SBUtils.freeAndNil(os);
	    	sis = (TElXMLNodeSet) os[0];
	    	Object[] os1 = {nsmgr};
	    	SBUtils.freeAndNil(os1);
	    	nsmgr = (TElXMLNamespaceMap) os1[0];
	    }
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
		TElXMLDOMElement result = super.saveToXML(doc, formatter);
		// A nonzero compare result means the reason differs from the empty string, so an empty
		// reason produces no attribute.
		if (system.fpc_unicodestr_compare_equal(this.FReason, SBStrUtils.EmptyString) != 0) {
			result.setAttribute("Reason", this.FReason);
		}
		if (!SBDateUtils.dateTimeEquals(this.FNotOnOrAfter, SBDateUtils.emptyDateTime())) {
			result.setAttribute("NotOnOrAfter", SBXMLSAMLCore.dateTimeToString(this.FNotOnOrAfter));
		}
		// The identifier is appended before any SessionIndex, matching the order loadFromXML
		// expects.
		result.appendChild(this.FNameID.saveToXML(doc, formatter));
		TElXMLDOMElement e;
		// Each stored string becomes its own protocol-namespace SessionIndex element, in list
		// order.
		for (int jtmp = 0, ntmp = this.FSessionIndexes.getCount() - 1; jtmp <= ntmp; ++jtmp)
		{
			e = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:protocol", "SessionIndex");
			e.setTextContent(this.FSessionIndexes.getString(jtmp));
			result.appendChild(e);
		}
		// Called only after every child is appended, so it receives the complete element.
		this.doAfterSave(doc, result);
		// Tracing runs only when a dumper exists and its level ordinal is nonzero.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", 
				"SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLLogoutRequestElement", "SaveToXML", 
				"Result: " + result.getInnerXML());
		}
		return result;
	}

	public TElSAMLID getNameID() { return FNameID; }
	public void setNameID(TElSAMLID value) {FNameID = value; }

	public Date getNotOnOrAfter() { return FNotOnOrAfter; }
	public void setNotOnOrAfter(Date value) {FNotOnOrAfter = value; }

	public String getReason() { return FReason; }
	public void setReason(String value) {FReason = value; }

	public TElStringList getSessionIndexes() { return FSessionIndexes; }

	public TElSAMLLogoutRequestElement() {
		super();
		this.FElementName = "LogoutRequest";
		this.FReason = SBStrUtils.EmptyString;
		this.FNotOnOrAfter = SBDateUtils.emptyDateTime();
	}

	public static void fpc_init_typed_consts_helper() {

	}

	static {
	    TElSAMLLogoutRequestElement.fpc_init_typed_consts_helper();
	}	
}
