/*
 * Carries the keyData element of the Office encryption schema: hash and cipher algorithm names,
 * chaining mode, four size values and a salt. loadFromXML and saveToXML use the same attribute
 * names. The salt is kept as base64 text and the sizes as decimal integers, so a loaded object
 * written back produces equivalent attributes. clear resets every field and loadFromXML calls it
 * before reading, so values from an earlier load do not survive. The setters can also fill the
 * fields before saveToXML builds a new element.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOfficeXMLKeyData extends TElXMLCustomElement
{
    
	/**
	 * Decoded salt bytes; an empty array until loaded or set.
	 */
	byte[] FSaltValue = new byte[0];
    /**
     * Hash, key, salt and block sizes as read from the attributes; this class stores them without
     * interpreting or validating them.
     */
    int FHashSize = 0;
    int FKeyBits = 0;
    int FSaltSize = 0;
    int FBlockSize = 0;
    String FHashAlgorithm = SBXMLDefs.EmptyXMLString;
    String FCipherAlgorithm = SBXMLDefs.EmptyXMLString;
    String FCipherChaining = SBXMLDefs.EmptyXMLString;
    
	@Override
	public void clear()
    {
		super.clear();
        FSaltValue = new byte[0];
        FHashSize = 0;
        FKeyBits = 0;
        FSaltSize = 0;
        FBlockSize = 0;
        FHashAlgorithm = SBXMLDefs.EmptyXMLString;
        FCipherAlgorithm = SBXMLDefs.EmptyXMLString;
        FCipherChaining = SBXMLDefs.EmptyXMLString;
    }
    
	public static void fpc_init_typed_consts_helper()
    {
        
    }
    
	/**
	 * Releases the salt and the three algorithm strings before the base class is destroyed.
	 */
	@Override
	public void Destroy()
    {
		{
			byte[][] tempVar = new byte[][]{FSaltValue};
			SBUtils.releaseArray(tempVar);
			FSaltValue = tempVar[0];
		}
        {
			String[] tempVar2 = new String[]{FHashAlgorithm};
			SBUtils.releaseString(tempVar2);
			FHashAlgorithm = tempVar2[0];
		}
        {
			String[] tempVar3 = new String[]{FCipherAlgorithm};
			SBUtils.releaseString(tempVar3);
			FCipherAlgorithm = tempVar3[0];
		}
        {
			String[] tempVar4 = new String[]{FCipherChaining};
			SBUtils.releaseString(tempVar4);
			FCipherChaining = tempVar4[0];
		}
        super.Destroy();
    }
    
	@Override
	public void loadFromXML(TElXMLDOMElement xmlNode)
    {
        String s = null;
        
		clear();
        if (xmlNode == null)
			throw new EElOfficeXMLParseError(734211, "No XML element available");
        // The root must be keyData, and its namespace must equal the encryption namespace literal
        // as an exact string.
        if (!(xmlNode instanceof TElXMLDOMElement) || (system.fpc_unicodestr_compare_equal(xmlNode.getLocalName(), "keyData") != 0) || (system.fpc_unicodestr_compare_equal(xmlNode.getNamespaceURI(), "http://schemas.microsoft.com/office/2006/encryption") != 0))
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
        FXMLElement = xmlNode;
        // strToIntDef turns non-numeric attribute text into 0, so hashSize="abc" gives FHashSize 0
        // and these four values never make parsing fail.
        FHashSize = SBStrUtils.strToIntDef(xmlNode.getAttribStrings("hashSize"), 0);
        FKeyBits = SBStrUtils.strToIntDef(xmlNode.getAttribStrings("keyBits"), 0);
        FSaltSize = SBStrUtils.strToIntDef(xmlNode.getAttribStrings("saltSize"), 0);
        FBlockSize = SBStrUtils.strToIntDef(xmlNode.getAttribStrings("blockSize"), 0);
        FHashAlgorithm = xmlNode.getAttribStrings("hashAlgorithm");
        FCipherAlgorithm = xmlNode.getAttribStrings("cipherAlgorithm");
        FCipherChaining = xmlNode.getAttribStrings("cipherChaining");
        // The salt text is base64-decoded here; saveToXML encodes it back with
        // convertToBase64String.
        s = xmlNode.getAttribStrings("saltValue");
        FSaltValue = SBXMLUtils.convertFromBase64String(s);
    }
    
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
    {
        TElXMLDOMElement result = null;
        
		// Only a null document is rejected; the new element is created in the encryption namespace
		// and becomes FXMLElement.
		if (doc == null)
			throw new EElOfficeXMLError(734212, "No XML document available");
        result = doc.createElementNS("http://schemas.microsoft.com/office/2006/encryption", "keyData");
        FXMLElement = result;
        // Sizes are written even when zero, so a cleared object saves hashSize="0" and the like.
        result.setAttribStrings("hashSize", SBStrUtils.intToStr(FHashSize));
        result.setAttribStrings("keyBits", SBStrUtils.intToStr(FKeyBits));
        result.setAttribStrings("saltSize", SBStrUtils.intToStr(FSaltSize));
        result.setAttribStrings("blockSize", SBStrUtils.intToStr(FBlockSize));
        result.setAttribStrings("hashAlgorithm", FHashAlgorithm);
        result.setAttribStrings("cipherAlgorithm", FCipherAlgorithm);
        result.setAttribStrings("cipherChaining", FCipherChaining);
        result.setAttribStrings("saltValue", SBXMLUtils.convertToBase64String(FSaltValue));
        return result;
    }
	
	public final void setSaltValue(byte[] value)
    {
		FSaltValue = SBBufferUtils.cloneArray(value);
	}
    
	public int getBlockSize()
	{
		return FBlockSize;
	}
    
	public String getCipherAlgorithm()
	{
		return FCipherAlgorithm;
	}
    
	public String getCipherChaining()
	{
		return FCipherChaining;
	}
    
	public String getHashAlgorithm()
	{
		return FHashAlgorithm;
	}
    
	public int getHashSize()
	{
		return FHashSize;
	}
    
	public int getKeyBits()
	{
		return FKeyBits;
	}
    
	public int getSaltSize()
	{
		return FSaltSize;
	}
    
	/**
	 * Returns the stored array itself, so changes made to it by a caller reach this object.
	 */
	public byte[] getSaltValue()
	{
		return FSaltValue;
	}
	
	public void setBlockSize(int newValue)
	{
		FBlockSize = newValue;
	}
    
	public void setCipherAlgorithm(String newValue)
	{
		FCipherAlgorithm = newValue;
	}
    
	public void setCipherChaining(String newValue)
	{
		FCipherChaining = newValue;
	}
    
	public void setHashAlgorithm(String newValue)
	{
		FHashAlgorithm = newValue;
	}
    
	public void setHashSize(int newValue)
	{
		FHashSize = newValue;
	}
    
	public void setKeyBits(int newValue)
	{
		FKeyBits = newValue;
	}
    
	public void setSaltSize(int newValue)
	{
		FSaltSize = newValue;
	}

	static
    {
        fpc_init_typed_consts_helper();
    }
    
}
