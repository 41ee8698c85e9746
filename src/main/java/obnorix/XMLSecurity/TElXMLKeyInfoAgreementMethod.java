/*
 * Models an xenc AgreementMethod element. It holds an agreement algorithm URI, an optional digest
 * algorithm, a KA-Nonce byte string and optional originator and recipient key infos. loadFromXML
 * reads these from a DOM element and saveToXML writes them back. The two key infos are created
 * lazily by their getters, which give each one the element name, xenc namespace and prefix it is
 * written under, plus the crypto provider manager held at that moment. saveToXML writes a key info
 * only if it exists and is not empty, so a key info never obtained through its getter or setter is
 * left out. Destroy frees both key infos and releases the nonce and strings.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.XML.EElXMLEncryptedDataStructureError;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLKeyInfoAgreementMethod extends TElXMLKeyInfoItem {
    protected String FAlgorithm;
    protected String FDigestMethod;
    protected byte[] FKANonce;
    protected TElXMLKeyInfo FOriginatorKeyInfo;
    protected TElXMLKeyInfo FRecipientKeyInfo;
    /**
     * Copied into each key info when its getter first creates it; setting it later does not reach
     * key infos already made.
     */
    protected TElCustomCryptoProviderManager FCryptoProviderManager;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElXMLKeyInfoAgreementMethod() {
	super();
        this.FOriginatorKeyInfo = null;
        this.FRecipientKeyInfo = null;
        this.FCryptoProviderManager = null;
        this.FAlgorithm = SBXMLDefs.EmptyXMLString;
        this.FDigestMethod = SBXMLDefs.EmptyXMLString;
        // Empty strings and a zero-length nonce mark absent values, and saveToXML omits each of
        // them.
        this.FKANonce = new byte[0];
    }

    /**
     * Creates the key info on the first call so it is written as xenc:OriginatorKeyInfo; later
     * calls return that same object.
     */
    public final TElXMLKeyInfo getOriginatorKeyInfo() {
        if (FOriginatorKeyInfo == null) {
            FOriginatorKeyInfo = new TElXMLKeyInfo();
            FOriginatorKeyInfo.setCryptoProviderManager(FCryptoProviderManager);
            FOriginatorKeyInfo.FName = "OriginatorKeyInfo";
            FOriginatorKeyInfo.FNamespaceURI = "http://www.w3.org/2001/04/xmlenc#";
            FOriginatorKeyInfo.FPrefix = "xenc";
        }
        return FOriginatorKeyInfo;
    }

    /**
     * Same lazy creation as getOriginatorKeyInfo, but the manager is assigned to the field
     * directly instead of through the setter.
     */
    public final TElXMLKeyInfo getRecipientKeyInfo() {
        if (FRecipientKeyInfo == null) {
            FRecipientKeyInfo = new TElXMLKeyInfo();
            FRecipientKeyInfo.FCryptoProviderManager = FCryptoProviderManager;
            FRecipientKeyInfo.FName = "RecipientKeyInfo";
            FRecipientKeyInfo.FNamespaceURI = "http://www.w3.org/2001/04/xmlenc#";
            FRecipientKeyInfo.FPrefix = "xenc";
        }
        return FRecipientKeyInfo;
    }

    @Override
    protected void loadFromXML(TElXMLDOMNode node) {
        // Cleared before validation so a rejected node keeps no values from an earlier load; the
        // key infos are not cleared, so ones loaded earlier persist when the new element lacks
        // those children.
        FKANonce = new byte[0];
        FAlgorithm = SBXMLDefs.EmptyXMLString;
        FDigestMethod = SBXMLDefs.EmptyXMLString;
        if (node == null) {
            throw new EElXMLEncryptedDataStructureError(725003, "No XML element available.");
        }
        // Accepts the node when its local name is AgreementMethod and either its namespace is the
        // xenc URI or its prefix is xenc; for example, an AgreementMethod in another namespace but
        // prefixed xenc still passes.
        if (!(node instanceof TElXMLDOMElement) || (system.fpc_unicodestr_compare_equal(node.getLocalName(), "AgreementMethod") != 0) || (!((system.fpc_unicodestr_compare_equal(node.getNamespaceURI(), "http://www.w3.org/2001/04/xmlenc#") == 0) || (system.fpc_unicodestr_compare_equal(node.getPrefix(), "xenc") == 0)))) {
            throw new EElXMLEncryptedDataStructureError(725009, "Invalid XML element: expected %s:%s element", "xenc", "AgreementMethod");
        }
        TElXMLDOMElement element = (TElXMLDOMElement) node;
        FAlgorithm = element.getAttribStrings("Algorithm");
        TElXMLDOMElement child = SBXMLSec.findChildElementEnc(element, "KA-Nonce");
        if (child != null) {
            // The KA-Nonce text is read as Base64 and decoded into the raw nonce bytes.
            FKANonce = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(child));
        }
        // DigestMethod is looked up with the Sig helper, matching saveToXML, which creates it in
        // the xmldsig namespace; only its Algorithm attribute is kept.
        child = SBXMLSec.findChildElementSig(element, "DigestMethod");
        if (child != null) {
            FDigestMethod = child.getAttribStrings("Algorithm");
        }
        child = SBXMLSec.findChildElementEnc(element, "OriginatorKeyInfo");
        if (child != null) {
            // Going through the getter creates the key info with its name and namespace before it
            // parses the child.
            this.getOriginatorKeyInfo().loadFromXML(child);
        }
        child = SBXMLSec.findChildElementEnc(element, "RecipientKeyInfo");
        if (child != null) {
            this.getRecipientKeyInfo().loadFromXML(child);
        }
    }

    @Override
    protected TElXMLDOMNode saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement node;
        TElXMLDOMElement child;
        if (document != null) {
            node = document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "AgreementMethod");
        } else {
            throw new EElXMLError(725002, "No XML document available.");
        }
        // The Algorithm attribute is written only when non-empty; null counts as empty.
        if ((FAlgorithm == null ? 0 : FAlgorithm.length()) > 0) {
            node.setAttribStrings("Algorithm", FAlgorithm);
        }
        // The nonce is written as Base64 text, the reverse of the decoding in loadFromXML.
        if ((FKANonce != null ? FKANonce.length : 0) > 0) {
            child = document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "KA-Nonce");
            TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, node, child, SBXMLUtils.convertToBase64String(FKANonce), ((short) 1));
        }
        if ((FDigestMethod == null ? 0 : FDigestMethod.length()) > 0) {
            child = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
            child.setAttribStrings("Algorithm", FDigestMethod);
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, node, child);
        }
        // the element is released only if writing the key infos fails
        try {
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, node);
            // Only the fields are checked, not the getters, so no key info is created just to be
            // saved.
            if ((FOriginatorKeyInfo != null) && (!FOriginatorKeyInfo.isEmpty())) {
                child = FOriginatorKeyInfo.saveToXML(document, formatter);
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, node, child);
            }
            if ((FRecipientKeyInfo != null) && (!FRecipientKeyInfo.isEmpty())) {
                child = FRecipientKeyInfo.saveToXML(document);
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, node, child);
            }
            // Pops the node pushed above once both key infos have been appended.
            TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
            return node;
        }
        catch (Throwable e) {
            SBUtils.freeAndNil(new Object[] { node });
            throw e;
        }
    }

    public void setAlgorithm(String Value) {
        FAlgorithm = Value;
    }

    public void setCryptoProviderManager(TElCustomCryptoProviderManager Value) {
        FCryptoProviderManager = Value;
    }

    public void setDigestMethod(String Value) {
        FDigestMethod = Value;
    }

    /**
     * Stores a copy, so later changes to the caller's array do not reach the stored nonce;
     * getKANonce, by contrast, returns the stored array itself.
     */
    public final void setKANonce(byte[] Value) {
        FKANonce = SBBufferUtils.cloneArray(Value);
    }

    public void setOriginatorKeyInfo(TElXMLKeyInfo Value) {
        FOriginatorKeyInfo = Value;
    }

    public void setRecipientKeyInfo(TElXMLKeyInfo Value) {
        FRecipientKeyInfo = Value;
    }

    public String getAlgorithm() {
        return FAlgorithm;
    }

    public TElCustomCryptoProviderManager getCryptoProviderManager() {
        return FCryptoProviderManager;
    }

    public String getDigestMethod() {
        return FDigestMethod;
    }

    public byte[] getKANonce() {
        return FKANonce;
    }

    public static void fpc_init_typed_consts_helper() {
        ;
    }

    @Override
    public void Destroy() {
        // Each release helper takes a one-element array as a by-reference argument, and whatever
        // it leaves in slot 0 is stored back into the field.
        Object[] originator = new Object[] { FOriginatorKeyInfo };
        SBUtils.freeAndNil(originator);
        FOriginatorKeyInfo = (TElXMLKeyInfo) originator[0];
        Object[] recipient = new Object[] { FRecipientKeyInfo };
        SBUtils.freeAndNil(recipient);
        FRecipientKeyInfo = (TElXMLKeyInfo) recipient[0];
        byte[][] nonce = new byte[][] { FKANonce };
        SBUtils.releaseArray(nonce);
        FKANonce = nonce[0];
        String[] algorithm = new String[] { FAlgorithm };
        SBUtils.releaseString(algorithm);
        FAlgorithm = algorithm[0];
        String[] digestMethod = new String[] { FDigestMethod };
        SBUtils.releaseString(digestMethod);
        FDigestMethod = digestMethod[0];
        // Inherited cleanup runs last, after this class's own fields are released.
        super.Destroy();
    }
}
