/*
 * Holds a SAML metadata KeyDescriptor, which has an optional "use" attribute, an optional
 * XML-signature KeyInfo and a list of EncryptionMethod children. loadFromXML checks the element,
 * drops earlier state through clear(), and then fills the use value, the KeyInfo and one
 * TElSAMLEncryptionMethodType per md:EncryptionMethod child. saveToXML rebuilds a KeyDescriptor in
 * the SAML metadata namespace from those same three pieces, in that order. init is the other way
 * to set the KeyInfo: it builds one from an X.509 certificate. Trace lines go to the shared dumper
 * only when it is set and its level ordinal is nonzero.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;
import obnorix.XMLSecurity.TElXMLKeyInfo;
import obnorix.XMLSecurity.TElXMLKeyInfoX509Data;

public class TElSAMLKeyDescriptorElement extends TElSAMLElement {
	protected TElXMLKeyInfo FKeyInfo;
	protected TSBSAMLKeyUse FUse = TSBSAMLKeyUse.skuNone;
	protected ArrayList FEncryptionMethods = new ArrayList();

	static {
		fpc_init_typed_consts_helper();
	}

	public void Destroy() {
		cleanup();
		Object[] holder = {FEncryptionMethods};
		SBUtils.freeAndNil(holder);
		FEncryptionMethods = (ArrayList) holder[0];
		super.Destroy();
	}

	/**
	 * Shared by Destroy and clear(). The KeyInfo is freed and the encryption method entries are
	 * released through freeList. The list object itself stays, so it can be refilled, and only
	 * Destroy frees it.
	 */
	private void cleanup() {
		Object[] holder = {FKeyInfo};
		SBUtils.freeAndNil(holder);
		FKeyInfo = (TElXMLKeyInfo) holder[0];
		// FUse is reset here, so clear() and a reload report no use unless the new element
		// carries a "use" attribute.
		FUse = TSBSAMLKeyUse.skuNone;
		SBXMLSAMLCore.freeList(FEncryptionMethods);
	}

	public void clear() {
		cleanup();
		super.clear();
	}

	/**
	 * Any existing KeyInfo is freed first, so calling init twice does not leave the first one
	 * behind. The new KeyInfo carries X.509 data for the certificate with the key value left out.
	 */
	public final void init(TElX509Certificate certificate) {
		if (FKeyInfo != null) {
			Object[] holder = {FKeyInfo};
			SBUtils.freeAndNil(holder);
			FKeyInfo = (TElXMLKeyInfo) holder[0];
		}
		TElXMLKeyInfoX509Data keyInfoData = new TElXMLKeyInfoX509Data(false);
		keyInfoData.setCertificate(certificate);
		keyInfoData.setIncludeKeyValue(false);
		keyInfoData.setIncludeDataParams((short) 8);
		FKeyInfo = new TElXMLKeyInfo();
		FKeyInfo.setKeyData(keyInfoData);
	}

	public void loadFromXML(TElXMLDOMElement element) {
		// The dumper is checked before the null test on the next lines, so element != null is
		// needed here to keep getInnerXML off a null element.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLKeyDescriptorElement", "LoadFromXML", "Element: " + element.getInnerXML());
		}
		if (element == null) {
			throw new EElSAMLError(725003, "No XML element available.");
		}
		// Only the local name is compared, so a KeyDescriptor element in any namespace passes this
		// check.
		if ((system.fpc_unicodestr_compare_equal(element.getLocalName(),"KeyDescriptor") != 0)) {
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		// clear() runs before the new element is stored, so a reload never mixes old encryption
		// methods or KeyInfo with the new ones.
		clear();
		FXMLElement = element;
		TElXMLDOMNode node = element.getAttributes().getNamedItem("use");
		if (node != null) {
			FUse = SBXMLSAMLMetadata.strToKeyUsage(((TElXMLDOMAttr) node).getValue());
		}
		TElXMLDOMElement keyInfoNode = SBXMLSAMLCore.samlFindChildElement(element, "KeyInfo", "http://www.w3.org/2000/09/xmldsig#");
		if (keyInfoNode != null) {
			FKeyInfo = new TElXMLKeyInfo();
			FKeyInfo.loadFromXML(keyInfoNode);
		}
		TElXMLNamespaceMap nsMap = new TElXMLNamespaceMap();
		TElXMLNodeSet nodeList = null;
		try {
			nsMap.addNamespace("md","urn:oasis:names:tc:SAML:2.0:metadata");
			nodeList = element.selectNodes("md:EncryptionMethod", nsMap);
			if (nodeList != null) {
				int i = 0;
				// With zero matches stop0 is -1 and the loop is skipped. With 3 matches, i takes
				// the values 0, 1 and 2.
				int stop0 = nodeList.getCount() - 1;
				if (stop0 >= i) {
					do  {
						TElSAMLEncryptionMethodType encMethod = new TElSAMLEncryptionMethodType();
						// If one entry fails to load, the exception leaves the loop and the
						// entries already added stay in the list.
						encMethod.loadFromXML((TElXMLDOMElement) nodeList.getNode(i));
						FEncryptionMethods.add_2(encMethod);
						i++;
					} while (!(i > stop0));
				}
			}
		} finally {
			// Runs on success and on failure alike, so the node set and the namespace map are
			// freed even when an EncryptionMethod fails to load.
			Object[] nodeListHolder = {nodeList};
			SBUtils.freeAndNil(nodeListHolder);
			Object[] nsMapHolder = {nsMap};
			SBUtils.freeAndNil(nsMapHolder);
		}
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && document != null) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLKeyDescriptorElement", "SaveToXML", "Document: " + document.getInnerXML());
		}
		TElXMLDOMElement element = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:metadata", "KeyDescriptor");
		// The attribute is written only when FUse has a nonzero ordinal. Otherwise "use" is left
		// out.
		if (FUse.fpcOrdinal() != 0) {
			element.setAttribute("use", SBXMLSAMLMetadata.keyUsageToStr(FUse));
		}
		if (FKeyInfo != null) {
			element.appendChild(FKeyInfo.saveToXML(document));
		}
		int i = 0;
		int stop0 = FEncryptionMethods.getCount() - 1;
		if (stop0 >= i) {
			do  {
				TElSAMLEncryptionMethodType encryptionMethod = (TElSAMLEncryptionMethodType) FEncryptionMethods.getItem(i);
				element.appendChild(encryptionMethod.saveToXML(document));
				i++;
			} while (!(i > stop0));
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLKeyDescriptorElement", "SaveToXML", "Result: " + element.getInnerXML());
		}
		return element;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public ArrayList getEncryptionMethods() {
		return FEncryptionMethods;
	}

	public TElXMLKeyInfo getKeyInfo() {
		return FKeyInfo;
	}

	public TSBSAMLKeyUse getUse() {
		return FUse;
	}

	/**
	 * Only the reference is replaced and the previous list is not freed. From then on cleanup and
	 * Destroy act on the list assigned here.
	 */
	public void setEncryptionMethods(ArrayList value) {
		FEncryptionMethods = value;
	}

	/**
	 * The object assigned here is later freed by cleanup or by init, so the caller gives up
	 * ownership of it.
	 */
	public void setKeyInfo(TElXMLKeyInfo value) {
		FKeyInfo = value;
	}

	public void setUse(TSBSAMLKeyUse value) {
		FUse = value;
	}

}
