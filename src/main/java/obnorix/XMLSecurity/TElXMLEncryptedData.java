/*
 * Models an XML Encryption EncryptedData element on top of the shared encrypted-type base, adding
 * an optional nested encrypted key and two namespace prefixes. loadFromXML lets the base read the
 * common parts, then takes the first matching EncryptedKey out of the parsed KeyInfo, or else one
 * that is a direct child of the element. saveToXML lets the base build the element, registers both
 * prefixes, and writes the key inside KeyInfo, creating a KeyInfo before CipherData if the base
 * wrote none.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLEncryptedData extends TElXMLEncryptedType
{
    protected String FEncryptionPrefix;
    protected String FSignaturePrefix;
    protected TElXMLEncryptedKey FEncryptedKey;

    @Override
    public void clear()
    {
        super.clear();
        // The field goes through a one-element array so the helper can replace it, and is then
        // reloaded from the slot; the base part is cleared first.
        Object[] obj = {FEncryptedKey};
        SBUtils.freeAndNil(obj);
        FEncryptedKey = (TElXMLEncryptedKey)obj[0];
    }

    public TElXMLEncryptedData()
    {
        super();
        FName = "EncryptedData";
        FEncryptionPrefix = "#default xenc";
        FSignaturePrefix = "ds";
        FEncryptedKey = null;
    }

    @Override
    public void Destroy()
    {
        Object[] obj = {FEncryptedKey};
        SBUtils.freeAndNil(obj);
        FEncryptedKey = (TElXMLEncryptedKey)obj[0];
        
        String[] value = {FEncryptionPrefix};
        SBUtils.releaseString(value);
        FEncryptionPrefix = value[0];
        value = new String[] {FSignaturePrefix};
        SBUtils.releaseString(value);
        FSignaturePrefix = value[0];
        
        super.Destroy();
    }

    public final TElXMLEncryptedKey getEncryptedKey()
    {
        // Lazy creation: the manager is copied only here, so a manager set later through
        // setCryptoProviderManager does not reach a key that already exists.
        if (FEncryptedKey == null)
        {
            FEncryptedKey = new TElXMLEncryptedKey();
            FEncryptedKey.setCryptoProviderManager(FCryptoProviderManager);
        }
        return FEncryptedKey;
    }

    @Override
    public boolean isEmpty()
    {
        // An absent key and a key whose own isEmpty is true count alike; either way the base part
        // must also be empty.
        return super.isEmpty() && (FEncryptedKey == null || FEncryptedKey.isEmpty());
    }

    @Override
    public void loadFromXML(TElXMLDOMElement element)
    {
        // The base call runs clear(), which here also releases any previous encrypted key, then
        // validates the element and loads KeyInfo among the other children.
        super.loadFromXML(element);
    
        // An EncryptedKey placed inside KeyInfo is taken out of KeyInfo and loaded as the encrypted key
        if (FKeyInfo != null)
        {
            int lastIdx = FKeyInfo.getCount() - 1;
            if (lastIdx >= 0)
            {
                // Starting at -1 with the increment first makes the do-while visit indexes 0
                // through lastIdx; the lastIdx >= 0 guard keeps it off an empty KeyInfo.
                int i = -1;
                do
                {
                    i++;
                    if (FKeyInfo.getItem(i) instanceof TElXMLKeyInfoNode)
                    {
                        TElXMLDOMNode n = ((TElXMLKeyInfoNode)FKeyInfo.getItem(i)).getValue();
                        // Node type 1 is a DOM element; the encryption namespace or, failing that,
                        // the xenc prefix is accepted, as in the base element check. A zero
                        // compare result means equal.
                        if ((n.getNodeType() == 1) && (system.fpc_unicodestr_compare_equal(n.getLocalName(), 
                            "EncryptedKey") == 0) && (system.fpc_unicodestr_compare_equal(n.getNamespaceURI(), "http://www.w3.org/2001/04/xmlenc#") == 0 || 
                            system.fpc_unicodestr_compare_equal(n.getPrefix(), "xenc") == 0))
                        {
                            getEncryptedKey().loadFromXML((TElXMLDOMElement)n);
                            // The item is removed from KeyInfo because the key now lives in
                            // FEncryptedKey; break ends the scan at the first match, so indexes
                            // shifted by the delete are never read.
                            FKeyInfo.delete(i);
                            break;
                        }
                    }
                }
                while (!(lastIdx <= i));
            }
        }
        // Fallback used only when KeyInfo held no encrypted key: a direct EncryptedKey child of
        // the element is loaded instead.
        if (FEncryptedKey == null)
        {
            TElXMLDOMElement encKey = SBXMLSec.findChildElementEnc(element, "EncryptedKey");
            if (encKey != null)
                getEncryptedKey().loadFromXML(encKey);
        }
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
    {
        TElXMLDOMElement result = super.saveToXML(document, formatter);
        
        SBXMLUtils.addPrefixes(result, FEncryptionPrefix, "http://www.w3.org/2001/04/xmlenc#");
        SBXMLUtils.addPrefixes(result, FSignaturePrefix, "http://www.w3.org/2000/09/xmldsig#");
        if (FEncryptedKey != null)
        {
            try
            {
                // The base wrote KeyInfo only if it was non-empty; when it exists the key is
                // appended inside it, with the formatter positioned on the result element.
                TElXMLDOMElement keyInfo = SBXMLSec.findChildElementSig(result, "KeyInfo");
                if (keyInfo != null)
                {
                    TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, result);
                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, keyInfo, FEncryptedKey, document);
                    TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
                }
                else
                {
                    TElXMLDOMNode refPoint;
                    if ((refPoint = SBXMLSec.findChildElementEnc(result, "CipherData")) != null)
                    {
                        // Node type 3 is a text node; if whitespace-only text precedes CipherData,
                        // the new KeyInfo is inserted before that text so the indentation ahead of
                        // CipherData stays in place.
                        if (refPoint.getPreviousSibling() != null)
                            if (refPoint.getPreviousSibling().getNodeType() == 3)
                                if (SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(refPoint.getPreviousSibling().getNodeValue())))
                                    refPoint = refPoint.getPreviousSibling();
                    }
                    TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, result);
                    // getKeyInfo creates FKeyInfo if needed, and it stays set on the object after
                    // the save.
                    TElXMLDOMElement kid = getKeyInfo().saveToXML(document, formatter);
                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, kid, FEncryptedKey, document);
                    TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
                    if (refPoint == null)
                        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, kid);
                    else
                        TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, result, refPoint, kid);
                }
            }
            catch (java.lang.Throwable e)
            {
                // On any failure the partly built element is passed to freeAndNil and the
                // exception is rethrown, so the caller gets no result.
                Object[] obj = {result};
                SBUtils.freeAndNil(obj);
                result = (TElXMLDOMElement)obj[0];
                
                throw e;
            }
        }
        return result;
    }

    public String getEncryptionPrefix()
    {
        return FEncryptionPrefix;
    }

    public String getSignaturePrefix()
    {
        return FSignaturePrefix;
    }

    public void setEncryptedKey(TElXMLEncryptedKey value)
    {
        FEncryptedKey = value;
    }

    public void setEncryptionPrefix(String value)
    {
        FEncryptionPrefix = value;
    }

    public void setSignaturePrefix(String value)
    {
        FSignaturePrefix = value;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
