/*
 * Base for XML Encryption elements whose tag name comes from FName: it holds the Id, Type,
 * MimeType and Encoding attributes plus four optional child objects, and maps them to and from a
 * DOM element. Child objects are created only when a getter or a load needs them, and clear and
 * Destroy pass each one to freeAndNil. Subclasses set FName in their constructors and extend
 * loadFromXML and saveToXML by calling these first and then handling their own parts. Loading
 * validates the element, records it and reads each known child; saving builds a fresh element and
 * appends only non-empty children.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.XML.EElXMLEncryptedDataStructureError;
import obnorix.XML.EElXMLEncryptionError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLEncryptedType extends TElXMLCustomElement
{
    /**
     * Not reset by clear(), so the expected tag name survives the clear that loadFromXML runs
     * first.
     */
    protected String FName = SBXMLDefs.EmptyXMLString;
    protected String FID = SBXMLDefs.EmptyXMLString;
    protected String FMimeType = SBXMLDefs.EmptyXMLString;
    protected String FType = SBXMLDefs.EmptyXMLString;
    protected String FEncoding = SBXMLDefs.EmptyXMLString;
    protected TElXMLEncryptionMethodType FEncryptionMethod = null;
    protected TElXMLCipherData FCipherData = null;
    protected TElXMLKeyInfo FKeyInfo = null;
    protected TElXMLEncryptionProperties FEncryptionProperties = null;
    /**
     * Handed to a KeyInfo object only when getKeyInfo creates it.
     */
    protected TElCustomCryptoProviderManager FCryptoProviderManager = null;

    @Override
    public void clear()
    {
        super.clear();
        FID = SBXMLDefs.EmptyXMLString;
        FMimeType = SBXMLDefs.EmptyXMLString;
        FType = SBXMLDefs.EmptyXMLString;
        FEncoding = SBXMLDefs.EmptyXMLString;
        // Each child object goes through a one-element array so the helper can replace the field,
        // which is then reloaded from the slot.
        Object[] obj = {FEncryptionMethod};
        SBUtils.freeAndNil(obj);
        FEncryptionMethod = (TElXMLEncryptionMethodType)obj[0];
        obj = new Object[] {FCipherData};
        SBUtils.freeAndNil(obj);
        FCipherData = (TElXMLCipherData)obj[0];
        obj = new Object[] {FKeyInfo};
        SBUtils.freeAndNil(obj);
        FKeyInfo = (TElXMLKeyInfo)obj[0];
        obj = new Object[] {FEncryptionProperties};
        SBUtils.freeAndNil(obj);
        FEncryptionProperties = (TElXMLEncryptionProperties)obj[0];
    }

    @Override
    public void Destroy()
    {
        Object[] obj = {FEncryptionMethod};
        SBUtils.freeAndNil(obj);
        FEncryptionMethod = (TElXMLEncryptionMethodType)obj[0];
        obj = new Object[] {FCipherData};
        SBUtils.freeAndNil(obj);
        FCipherData = (TElXMLCipherData)obj[0];
        obj = new Object[] {FKeyInfo};
        SBUtils.freeAndNil(obj);
        FKeyInfo = (TElXMLKeyInfo)obj[0];
        obj = new Object[] {FEncryptionProperties};
        SBUtils.freeAndNil(obj);
        FEncryptionProperties = (TElXMLEncryptionProperties)obj[0];
        
        String[] value = {FName};
        SBUtils.releaseString(value);
        FName = value[0];
        value = new String[] {FID};
        SBUtils.releaseString(value);
        FID = value[0];
        value = new String[] {FMimeType};
        SBUtils.releaseString(value);
        FMimeType = value[0];
        value = new String[] {FType};
        SBUtils.releaseString(value);
        FType = value[0];
        value = new String[] {FEncoding};
        SBUtils.releaseString(value);
        FEncoding = value[0];
        
        super.Destroy();
    }

    /**
     * Lazy getters: each creates its child on first use and keeps it, so calling one leaves that
     * child in place for later isEmpty and saveToXML checks.
     */
    public final TElXMLCipherData getCipherData()
    {
        if (FCipherData == null)
            FCipherData = new TElXMLCipherData();
        return FCipherData;
    }

    public final TElXMLEncryptionMethodType getEncryptionMethod()
    {
        if (FEncryptionMethod == null)
            FEncryptionMethod = new TElXMLEncryptionMethodType();
        return FEncryptionMethod;
    }

    public final TElXMLEncryptionProperties getEncryptionProperties()
    {
        if (FEncryptionProperties == null)
            FEncryptionProperties = new TElXMLEncryptionProperties();
        return FEncryptionProperties;
    }

    public final TElXMLKeyInfo getKeyInfo()
    {
        // Unlike the other getters, this one passes the current crypto provider manager to the new
        // KeyInfo; setKeyInfo stores its value without doing so.
        if (FKeyInfo == null)
        {
            FKeyInfo = new TElXMLKeyInfo();
            FKeyInfo.setCryptoProviderManager(FCryptoProviderManager);
        }
        return FKeyInfo;
    }

    public boolean isEmpty()
    {
        // Null strings count as length zero; a child object counts as empty when absent or when
        // its own isEmpty is true. Setting only Id, for example, makes the whole object non-empty.
        return ((FID == null ? 0 : FID.length()) == 0) && ((FType == null ? 0 : 
            FType.length()) == 0) && ((FMimeType == null ? 0 : FMimeType.length()) == 
            0) && ((FEncoding == null ? 0 : FEncoding.length()) == 0) && 
            ((FEncryptionMethod == null) || (FEncryptionMethod.isEmpty())) && ((FCipherData == null
            ) || (FCipherData.isEmpty())) && ((FKeyInfo == null) || (FKeyInfo.isEmpty())) && 
            ((FEncryptionProperties == null) || (FEncryptionProperties.isEmpty()));
    }

    @Override
    public void loadFromXML(TElXMLDOMElement element)
    {
        // Clearing first means no value from an earlier load survives, even when the new element
        // lacks that attribute or child, or when the call then throws.
        clear();
        if (element == null)
            throw new EElXMLEncryptedDataStructureError(725003, "No XML element available.");
        // The local name must equal FName, and the element must be in the XML Encryption namespace
        // or, failing that, carry the xenc prefix; a zero compare result means equal.
        if (system.fpc_unicodestr_compare_equal(element.getLocalName(), FName) != 0 || (system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), 
            "http://www.w3.org/2001/04/xmlenc#") != 0 && system.fpc_unicodestr_compare_equal(element.getPrefix(), 
            "xenc") != 0))
            throw new EElXMLEncryptedDataStructureError(725009, "Invalid XML element.");
        // The source element is kept on the object from here on, even if a child load below
        // throws.
        FXMLElement = element;
        FID = element.getAttribStrings("Id");
        FType = element.getAttribStrings("Type");
        FMimeType = element.getAttribStrings("MimeType");
        FEncoding = element.getAttribStrings("Encoding");
        TElXMLDOMElement n = SBXMLSec.findChildElementEnc(element, "EncryptionMethod");
        if (n != null)
            getEncryptionMethod().loadFromXML(n);
        // KeyInfo belongs to the XML Signature namespace, so it is looked up with the signature
        // finder while the other children use the encryption one.
        n = SBXMLSec.findChildElementSig(element, "KeyInfo");
        if (n != null)
            getKeyInfo().loadFromXML(n);
        n = SBXMLSec.findChildElementEnc(element, "CipherData");
        if (n != null)
            getCipherData().loadFromXML(n);
        n = SBXMLSec.findChildElementEnc(element, "EncryptionProperties");
        if (n != null)
            getEncryptionProperties().loadFromXML(n);
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
    {
        // Checked before anything is built, so a null document throws without touching
        // FXMLElement.
        if (document == null)
            throw new EElXMLEncryptionError(725002, "No XML document available.");
        TElXMLDOMElement result = document.createElementNS("http://www.w3.org/2001/04/xmlenc#", 
            FName);
        // FXMLElement now points at the newly built element rather than any element loaded
        // earlier.
        FXMLElement = result;
        // Attributes are written only when non-empty, so an empty value produces no attribute at
        // all.
        if ((FID == null ? 0 : FID.length()) > 0)
            result.setAttribStrings("Id", FID);
        if ((FType == null ? 0 : FType.length()) > 0)
            result.setAttribStrings("Type", FType);
        if ((FMimeType == null ? 0 : FMimeType.length()) > 0)
            result.setAttribStrings("MimeType", FMimeType);
        if ((FEncoding == null ? 0 : FEncoding.length()) > 0)
            result.setAttribStrings("Encoding", FEncoding);
        try
        {
            // Children go in the order EncryptionMethod, KeyInfo, CipherData,
            // EncryptionProperties, each only when present and non-empty; TElXMLEncryptedData
            // relies on this order when it places a KeyInfo before CipherData.
            if ((FEncryptionMethod != null) && (!FEncryptionMethod.isEmpty()))
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FEncryptionMethod, document);
            if ((FKeyInfo != null) && (!FKeyInfo.isEmpty()))
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FKeyInfo, document);
            if ((FCipherData != null) && (!FCipherData.isEmpty()))
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FCipherData, document);
            if ((FEncryptionProperties != null) && (!FEncryptionProperties.isEmpty()))
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FEncryptionProperties, document);
            return result;
        }
        catch (java.lang.Throwable e)
        {
            // On failure the partly built element goes to freeAndNil before the exception is
            // rethrown; FXMLElement still refers to it.
            Object[] obj = {result};
            SBUtils.freeAndNil(obj);
            result = (TElXMLDOMElement)obj[0];
            
            throw e;
        }
    }

    public String getDataType()
    {
        return FType;
    }

    public String getEncoding()
    {
        return FEncoding;
    }

    public String getID()
    {
        return FID;
    }

    public String getMimeType()
    {
        return FMimeType;
    }

    /**
     * The given object becomes the child that clear and Destroy later pass to freeAndNil.
     */
    public void setCipherData(TElXMLCipherData value)
    {
        FCipherData = value;
    }

    public void setDataType(String value)
    {
        FType = value;
    }

    public void setEncoding(String value)
    {
        FEncoding = value;
    }

    public void setEncryptionMethod(TElXMLEncryptionMethodType value)
    {
        FEncryptionMethod = value;
    }

    public void setEncryptionProperties(TElXMLEncryptionProperties value)
    {
        FEncryptionProperties = value;
    }

    public void setID(String value)
    {
        FID = value;
    }

    public void setKeyInfo(TElXMLKeyInfo value)
    {
        FKeyInfo = value;
    }

    public void setMimeType(String value)
    {
        FMimeType = value;
    }

    public TElCustomCryptoProviderManager getCryptoProviderManager()
    {
        return FCryptoProviderManager;
    }

    public void setCryptoProviderManager(TElCustomCryptoProviderManager value)
    {
        FCryptoProviderManager = value;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
