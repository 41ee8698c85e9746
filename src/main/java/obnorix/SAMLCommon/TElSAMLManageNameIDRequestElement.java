/*
 * Reads and writes a SAML 2.0 ManageNameIDRequest on top of the request base. The element carries
 * one identifier (NameID or EncryptedID) plus one change instruction: a plain NewID string, a
 * NewEncryptedID element or a Terminate marker. Loading picks the first instruction found and
 * rejects elements that have none. Saving writes the identifier and then every instruction that is
 * set. cleanup is shared by clear and Destroy.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLManageNameIDRequestElement extends TElSAMLRequestAbstractType 
{
	/**
	 * Required identifier. saveToXML dereferences it directly, so it must be non-null before
	 * saving.
	 */
	protected TElSAMLID FNameID;
	/**
	 * An empty string means "no NewID". Both the load validity check and saveToXML test it against
	 * SBStrUtils.EmptyString.
	 */
	protected String FNewID;
	protected TElSAMLEncryptedElement FNewEncryptedID;
	protected TElSAMLElement FTerminate;

	/**
	 * Frees the three owned elements and releases the NewID string.
	 */
	private void cleanup() 
	{
	  Object[] os = {FNameID};
	  SBUtils.freeAndNil(os);
	  FNameID = (TElSAMLID) os[0];
	  Object[] os1 = {FNewEncryptedID};
	  SBUtils.freeAndNil(os1);
	  FNewEncryptedID = (TElSAMLEncryptedElement) os1[0];
	  Object[] os2 = {FTerminate};
	  SBUtils.freeAndNil(os2);
	  FTerminate = (TElSAMLElement) os2[0];
	  String[] ss = {FNewID};
	  SBUtils.releaseString(ss);
	  FNewID = ss[0];
	}

	@Override
	public void Destroy() {
		this.cleanup();
		super.Destroy();
	}

	@Override
	public void clear() {
	    cleanup();
	    super.clear();
	}

	@Override
	public void loadFromXML(TElXMLDOMElement node) {
		super.loadFromXML(node);
		TElXMLDOMElement child;
		// Only NameID or EncryptedID are accepted here, with NameID taking precedence; a BaseID
		// child is not looked for.
		child = SBXMLSAMLCore.samlFindChildElement(node, "NameID", "urn:oasis:names:tc:SAML:2.0:assertion");
		if (child == null) {
			child = SBXMLSAMLCore.samlFindChildElement(node, "EncryptedID", "urn:oasis:names:tc:SAML:2.0:assertion");
			if (child != null) {
				this.FNameID = new TElSAMLEncryptedIDElement();
				this.FNameID.loadFromXML(child);
			}
		} else {
			this.FNameID = new TElSAMLNameIDElement();
			this.FNameID.loadFromXML(child);
		}
		if (this.FNameID == null) { 
			throw new EElSAMLError(725009, "Invalid XML element.");	
		}
		// The three instructions are searched in order NewID, NewEncryptedID, Terminate. Each
		// later search runs only while child is still null, so the first one present wins and the
		// rest are ignored.
		child = SBXMLSAMLCore.samlFindChildElement(node, "NewID", "urn:oasis:names:tc:SAML:2.0:protocol");
		if (child != null) {
			this.FNewID = child.getTextContent();
		}

		if (child == null) {
			child = SBXMLSAMLCore.samlFindChildElement(node, "NewEncryptedID", "urn:oasis:names:tc:SAML:2.0:protocol");
			if (child != null) {
				this.FNewEncryptedID = new TElSAMLEncryptedElement();
				this.FNewEncryptedID.loadFromXML(child);
			}
		}
		if (child == null) {
			child = SBXMLSAMLCore.samlFindChildElement(node, "Terminate", "urn:oasis:names:tc:SAML:2.0:protocol");
			if (child != null) {
				this.FTerminate = new TElSAMLElement();
				this.FTerminate.loadFromXML(child);
			}
		}
		// At least one instruction must have produced a value. For example, a NewID element with
		// empty text stops the later searches but leaves FNewID empty, so this check throws
		// 725009.
		if (system.fpc_unicodestr_compare_equal(this.FNewID, SBStrUtils.EmptyString) == 0) {
			if (this.FNewEncryptedID == null) {
				if (this.FTerminate == null)  { 
			        throw new EElSAMLError(725009, "Invalid XML element.");
			    }
			}
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
		TElXMLDOMElement result = super.saveToXML(doc, formatter);
		result.appendChild(this.FNameID.saveToXML(doc, formatter));
		// Saving does not enforce exclusivity: each of the three instructions that is set is
		// appended, in this order.
		if (system.fpc_unicodestr_compare_equal(this.FNewID, SBStrUtils.EmptyString) != 0) {
			TElXMLDOMElement e = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:protocol", "NewID");
			e.setTextContent(this.FNewID);
			result.appendChild(e);
		}
		if (this.FNewEncryptedID != null) {
			result.appendChild(this.FNewEncryptedID.saveToXML(doc, formatter));
		}
		if (this.FTerminate != null) {
			result.appendChild(this.FTerminate.saveToXML(doc, formatter));
		}
		this.doAfterSave(doc, result);
		// Trace output only when a dumper exists with a nonzero level ordinal.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", 
				"SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLManageNameIDRequestElement", "SaveToXML", 
				"Result: " + result.getInnerXML());
		}
	    return result;

	}

	public TElSAMLID getNameID() { return FNameID; }
	public void setNameID(TElSAMLID value) { FNameID = value; }

	public String getNewID() { return FNewID; }
	public void setNewID(String value) {FNewID = value; }
	
	public TElSAMLEncryptedElement getNewEncryptedID() { return FNewEncryptedID; }
	public void setNewEncryptedID(TElSAMLEncryptedElement newEncryptedId) { FNewEncryptedID = newEncryptedId; }
	
	public TElSAMLElement getTerminate() { return FTerminate; }
	public void setTerminate(TElSAMLElement terminate) { FTerminate = terminate; }
		
	public TElSAMLManageNameIDRequestElement() {
	    super();
	    this.FElementName = "ManageNameIDRequest";
	    // Only FNewID gets a sentinel; the element-valued fields start as null.
	    this.FNewID = SBStrUtils.EmptyString;
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}
	
	static {
		TElSAMLManageNameIDRequestElement.fpc_init_typed_consts_helper();
	}

}
