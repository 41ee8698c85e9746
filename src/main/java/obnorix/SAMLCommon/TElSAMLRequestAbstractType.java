/*
 * Maps a SAML request element to and from an XML DOM element, holding the attributes and children
 * that all request kinds share. getInstance picks the request subclass from a document's root
 * local name; the caller then fills it with loadFromXML. loadFromXML checks the element name,
 * clears the object, reads ID, Version, IssueInstant, Destination and Consent, then the Issuer,
 * Signature and Extensions children, and can pass a found signature to the handler. saveToXML
 * writes the same data back into the SAML 2.0 protocol namespace. FSigned links loading to
 * doAfterSave, which asks the signature handler to protect the saved element.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XMLSecurity.TElXMLSignature;

public class TElSAMLRequestAbstractType extends TElSAMLElement {
	/**
	 * A fresh ID is generated for each new instance, so a request built in code has an ID before
	 * anything is set.
	 */
	protected String FID = SBXMLSAMLCore.generateID();
	protected String FVersion = "2.0";
	protected java.util.Date FIssueInstant;
	protected String FDestination = SBStrUtils.EmptyString;
	protected String FConsent = SBStrUtils.EmptyString;
	protected TElSAMLIssuerElement FIssuer;
	protected TElXMLSignature FSignature;
	protected TElSAMLExtensionsElement FExtensions;
	protected boolean FSigned = false;
	/**
	 * Compared with the element's local name in loadFromXML and used as the element name in
	 * saveToXML; cleanup leaves it alone so clear() does not lose it.
	 */
	protected String FElementName;

	@Override
	public void Destroy() {
		cleanup();
		// The helper takes a one-element array so it can replace the reference, and the result is
		// copied back into the field.
		String[] elementName = {FElementName};
		SBUtils.releaseString(elementName);
		FElementName = elementName[0];
		super.Destroy();
	}

	/**
	 * Resets every field except FElementName. Issuer, signature and extensions pass through
	 * freeAndNil, and FSigned goes false so a reloaded element with no Signature is not re-signed
	 * by doAfterSave.
	 */
	private void cleanup() {
		String[] id = {FID};
		SBUtils.releaseString(id);
		FID = id[0];
		String[] version = {FVersion};
		SBUtils.releaseString(version);
		FVersion = version[0];
		String[] destination = {FDestination};
		SBUtils.releaseString(destination);
		FDestination = destination[0];
		String[] consent = {FConsent};
		SBUtils.releaseString(consent);
		FConsent = consent[0];
		Object[] issuer = {FIssuer};
		SBUtils.freeAndNil(issuer);
		FIssuer = (TElSAMLIssuerElement) issuer[0];
		Object[] signature = {FSignature};
		SBUtils.freeAndNil(signature);
		FSignature = (TElXMLSignature) signature[0];
		Object[] extensions = {FExtensions};
		SBUtils.freeAndNil(extensions);
		FExtensions = (TElSAMLExtensionsElement) extensions[0];
		FSigned = false;
	}

	/**
	 * Returns a new, empty instance of the subclass named by the root's local name; the namespace
	 * is not checked, and any other name gives null. For example, a root named LogoutRequest
	 * yields a TElSAMLLogoutRequestElement that the caller still has to load.
	 */
	public static TElSAMLRequestAbstractType getInstance(TElXMLDOMDocument Document) {
		TElXMLDOMNode root = Document.getDocumentElement();
		// The compare returns 0 on equality, so each nonzero result falls through to the next of
		// the ten names, and a match takes the matching else branch.
		if (system.fpc_unicodestr_compare_equal(root.getLocalName(), "AssertionIDRequest") != 0)
			if (system.fpc_unicodestr_compare_equal(root.getLocalName(), "SubjectQuery") != 0)
				if (system.fpc_unicodestr_compare_equal(root.getLocalName(), "AuthnQuery") != 0)
					if (system.fpc_unicodestr_compare_equal(root.getLocalName(), "AttributeQuery") != 0)
						if (system.fpc_unicodestr_compare_equal(root.getLocalName(), "AuthzDecisionQuery") != 0)
							if (system.fpc_unicodestr_compare_equal(root.getLocalName(), "AuthnRequest") != 0)
								if (system.fpc_unicodestr_compare_equal(root.getLocalName(), "ManageNameIDRequest") != 0)
									if (system.fpc_unicodestr_compare_equal(root.getLocalName(), "LogoutRequest") != 0)
										if (system.fpc_unicodestr_compare_equal(root.getLocalName(), "NameIDMappingRequest") != 0)
											if (system.fpc_unicodestr_compare_equal(root.getLocalName(), "ArtifactResolve") != 0)
												return null;
											else
												return new TElSAMLArtifactResolveElement();
										else
											return new TElSAMLNameIDMappingRequestElement();
									else
										return new TElSAMLLogoutRequestElement();
								else
									return new TElSAMLManageNameIDRequestElement();
							else
								return new TElSAMLAuthnRequestElement();
						else
							return new TElSAMLAuthzDecisionQueryElement();
					else
						return new TElSAMLAttributeQueryElement();
				else
					return new TElSAMLAuthnQueryElement();
			else
				return new TElSAMLSubjectQueryElement();
		else
			return new TElSAMLAssertionIDRequestElement();
	}

	@Override
	public void clear() {
		// Own fields are reset before the base class state.
		cleanup();
		super.clear();
	}

	@Override
	public void loadFromXML(TElXMLDOMElement Element) {
		// Gets the name of the substituted ID attribute for SAML 1.0/1.1 elements that lack ID;
		// otherwise stays empty when handed to the signature handler.
		String ID = "";

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (Element != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLRequestAbstractType", "LoadFromXML",
						"Element: " + Element.getInnerXML());
			}
		}

		// Both checks run before clear(), so a null or wrongly named element throws and leaves the
		// current state untouched.
		if (Element == null)
			throw new EElSAMLError(725003, "No XML element available.");
		if (system.fpc_unicodestr_compare_equal(Element.getLocalName(), FElementName) != 0)
			throw new EElSAMLError(725009, "Invalid XML element.");
		clear();

		FXMLElement = Element;

		// reading ID
		TElXMLDOMNode Node = Element.getAttributes().getNamedItem("ID");
		// ID may be missing only in the SAML 1.0 and 1.1 protocol namespaces; any other namespace
		// throws.
		if (Node == null) {
			if ((system.fpc_unicodestr_compare_equal(Element.getNamespaceURI(), "urn:oasis:names:tc:SAML:1.1:protocol") != 0)
					&& (system.fpc_unicodestr_compare_equal(Element.getNamespaceURI(), "urn:oasis:names:tc:SAML:1.0:protocol") != 0))
				throw new EElSAMLError("Missing required attribute");
			// the name of the substituted ID attribute comes back through the array
			String[] idAttrName = {""};
			FID = SBXMLSAMLProtocol.substituteID(Element, idAttrName);
			ID = idAttrName[0];
		} else {
			FID = ((TElXMLDOMAttr) Node).getValue();
		}

		// reading Version
		Node = Element.getAttributes().getNamedItem("Version");
		// As with ID, Version may be missing only for SAML 1.x, and FVersion then keeps whatever
		// cleanup left.
		if (Node == null) {
			if ((system.fpc_unicodestr_compare_equal(Element.getNamespaceURI(), "urn:oasis:names:tc:SAML:1.1:protocol") != 0)
					&& (system.fpc_unicodestr_compare_equal(Element.getNamespaceURI(), "urn:oasis:names:tc:SAML:1.0:protocol") != 0))
				throw new EElSAMLError("Missing required attribute");
		} else
			FVersion = ((TElXMLDOMAttr) Node).getValue();

		// reading IssueInstant
		Node = Element.getAttributes().getNamedItem("IssueInstant");
		// IssueInstant is required in every namespace.
		if (Node == null) {
			throw new EElSAMLError("Missing required attribute");
		} else
			FIssueInstant = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr) Node).getValue());

		// reading Destination
		Node = Element.getAttributes().getNamedItem("Destination");
		// Destination and Consent are optional; when absent they keep the values cleanup left.
		if (Node != null)
			FDestination = ((TElXMLDOMAttr) Node).getValue();

		// reading Consent
		Node = Element.getAttributes().getNamedItem("Consent");
		if (Node != null)
			FConsent = ((TElXMLDOMAttr) Node).getValue();

		// reading Issuer
		Node = SBXMLSAMLCore.samlFindChildElement(Element, "Issuer", "urn:oasis:names:tc:SAML:2.0:assertion");
		// Issuer is looked up only in the SAML 2.0 assertion namespace.
		if (Node != null) {
			FIssuer = new TElSAMLIssuerElement();
			FIssuer.loadFromXML((TElXMLDOMElement) Node);
		}

		// reading Signature
		Node = SBXMLSAMLCore.samlFindChildElement(Element, "Signature", "http://www.w3.org/2000/09/xmldsig#");
		// A Signature child sets FSigned, so a later save through doAfterSave signs again. The
		// handler gets the ID attribute name found above before unprotect runs.
		if (Node != null) {
			FSigned = true;
			FSignature = new TElXMLSignature();
			FSignature.loadFromXML((TElXMLDOMElement) Node);

			if (FHandler != null) {
				if (FHandler instanceof TElSAMLSignatureHandler) {
					((TElSAMLSignatureHandler) FHandler).setIDAttrName(ID);

					// Receives unprotect's output element, which is not used afterwards.
					TElXMLDOMElement[] newElement = new TElXMLDOMElement[1];
					FHandler.unprotect(Element.getOwnerDocument(), Element, newElement);
				}
			}
		}

		// reading Extensions
		Node = SBXMLSAMLCore.samlFindChildElement(Element, "Extensions", "urn:oasis:names:tc:SAML:2.0:protocol");
		// Extensions is looked up in the SAML 2.0 protocol namespace.
		if (Node != null) {
			FExtensions = new TElSAMLExtensionsElement();
			FExtensions.loadFromXML((TElXMLDOMElement) Node);
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter) {
		TElXMLDOMElement result;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (Document != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLRequestAbstractType", "SaveToXML",
						"Document: " + Document.getInnerXML());
			}
		}

		// The element is always created in the SAML 2.0 protocol namespace, even if the data came
		// from a 1.x element.
		result = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:protocol", FElementName);

		// Declares the assertion namespace prefix on the request element, using the prefix from
		// the shared SAML namespace map.
		result.setAttributeNS("", "xmlns:" + SBXMLSAMLCore.getSAMLNSMap().findPrefix("urn:oasis:names:tc:SAML:2.0:assertion"), "urn:oasis:names:tc:SAML:2.0:assertion");

		// ID and Version are always written; IssueInstant goes through dateTimeToString as it
		// stands.
		result.setAttribute("ID", FID);
		result.setAttribute("Version", FVersion);

		result.setAttribute("IssueInstant", SBXMLSAMLCore.dateTimeToString(FIssueInstant));

		// A nonzero compare means the value differs from the empty string, so Destination and
		// Consent are written only when set.
		if (system.fpc_unicodestr_compare_equal(FDestination, SBStrUtils.EmptyString) != 0) {
			result.setAttribute("Destination", FDestination);
		}

		if (system.fpc_unicodestr_compare_equal(FConsent, SBStrUtils.EmptyString) != 0) {
			result.setAttribute("Consent", FConsent);
		}

		// The Issuer child is appended before Extensions.
		if (FIssuer != null) {
			result.appendChild(FIssuer.saveToXML(Document, Formatter));
		}

		if (FExtensions != null) {
			result.appendChild(FExtensions.saveToXML(Document, Formatter));
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (result != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLRequestAbstractType", "SaveToXML", "Result: " + result.getInnerXML());
			}
		}

		return result;
	}

	/**
	 * Signs only when FSigned is set and the handler is a TElSAMLSignatureHandler; with no handler
	 * or another handler type the element stays unsigned.
	 */
	protected final void doAfterSave(TElXMLDOMDocument Document, TElXMLDOMElement Element) {
		if (FSigned && (FHandler != null) && FHandler instanceof TElSAMLSignatureHandler)
			FHandler.protect(Document, Element);
	}

	public String getConsent() {
		return FConsent;
	}

	public String getDestination() {
		return FDestination;
	}

	public String getElementName() {
		return FElementName;
	}

	public TElSAMLExtensionsElement getExtensions() {
		return FExtensions;
	}

	public String getID() {
		return FID;
	}

	public java.util.Date getIssueInstant() {
		return FIssueInstant;
	}

	public TElSAMLIssuerElement getIssuer() {
		return FIssuer;
	}

	public TElXMLSignature getSignature() {
		return FSignature;
	}

	public boolean getSigned() {
		return FSigned;
	}

	public String getVersion() {
		return FVersion;
	}

	public void setConsent(String Value) {
		FConsent = Value;
	}

	public void setDestination(String Value) {
		FDestination = Value;
	}

	public void setElementName(String Value) {
		FElementName = Value;
	}

	public void setExtensions(TElSAMLExtensionsElement Value) {
		FExtensions = Value;
	}

	public void setID(String Value) {
		FID = Value;
	}

	public void setIssueInstant(java.util.Date Value) {
		FIssueInstant = Value;
	}

	public void setIssuer(TElSAMLIssuerElement Value) {
		FIssuer = Value;
	}

	/**
	 * True makes doAfterSave call the handler's protect. loadFromXML sets it when a Signature
	 * child is found, and clear() resets it.
	 */
	public void setSigned(boolean Value) {
		FSigned = Value;
	}

	public void setVersion(String Value) {
		FVersion = Value;
	}

	static {
		// Runs the empty helper when the class loads, so no static state is set up.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
