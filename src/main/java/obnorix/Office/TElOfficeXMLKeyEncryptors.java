/*
 * Keeps an ordered, owning list of key encryptors for the keyEncryptors element of the Office
 * encryption schema. loadFromXML clears the list, checks the root element and turns each
 * keyEncryptor child into a TElOfficeXMLPasswordKeyEncryptor. saveToXML creates a new
 * keyEncryptors element and has the formatter append every entry in index order. Entries are freed
 * by clear, delete and Destroy, so references obtained through getKeyEncryptor become invalid
 * after those calls.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElOfficeXMLKeyEncryptors extends TElXMLCustomElement
{
    /**
     * Protected, so subclasses can reach the entries; each item is owned by this collection.
     */
    protected ArrayList/* of TElOfficeXMLKeyEncryptor */ FKeyEncryptors = new ArrayList();
    
	public final int add(TElOfficeXMLKeyEncryptor encryptor)
    {
        int result = 0;
        // Null is refused with -1 and not stored.
        if (encryptor == null)
        {
			result = -1;
        }
        else
            result = FKeyEncryptors.add_2(encryptor);
        return result;
    }
  
    @Override
    public void clear()
    {
        int i = 0;
		super.clear();
        // Frees every entry and nulls its slot, then empties the list.
        for (i = 0; i < (FKeyEncryptors.getCount() - 1) + 1; i++)
        {
			((TElOfficeXMLKeyEncryptor)(FKeyEncryptors.getItem(i))).Free();
			FKeyEncryptors.setItem(i, null);
        }
        FKeyEncryptors.clear();
    }
  
    public final void delete(int index)
    {
        // Valid range is 0 to getCount()-1; the entry is freed before its slot is removed, so
        // later entries shift down by one.
        if ((index < 0) || (getCount() <= index))
			throw new EElOfficeXMLError(733187, "Index out of bounds (%d)", index);
        ((TElOfficeXMLKeyEncryptor)(FKeyEncryptors.getItem(index))).Free();
        FKeyEncryptors.removeAt(index);
    }
  
    @Override
    public void Destroy()
    {
        clear();
        
		{
			Object[] tempVar = new Object[]{FKeyEncryptors};
			SBUtils.freeAndNil(tempVar);
			FKeyEncryptors = (ArrayList)tempVar[0];
		}
		super.Destroy();
    }
  
    public final int getCount() 
    {
        return FKeyEncryptors.getCount();
    }
    
	public final TElOfficeXMLKeyEncryptor getKeyEncryptor(int index)
    {
        TElOfficeXMLKeyEncryptor result = null;
        if ((index < 0) || (getCount() <= index))
			throw new EElOfficeXMLError(733187, "Index out of bounds (%d)", index);
        result = (TElOfficeXMLKeyEncryptor)(FKeyEncryptors.getItem(index));
        return result;
    }
  
    public final void insert(int index, TElOfficeXMLKeyEncryptor encryptor)
    {
        // The entry is placed at index and later entries shift up; like entries added with add, it
        // is freed later by clear.
        FKeyEncryptors.insert(index, encryptor);
    }
  
    @Override
    public void loadFromXML(TElXMLDOMElement xmlNode)
    {
        TElXMLDOMNode node = null;
        TElOfficeXMLPasswordKeyEncryptor keyEncryptor = null;
        
		// Reset first, so a reload discards the previous entries.
		clear();
        if (xmlNode == null)
			throw new EElOfficeXMLParseError(734211, "No XML element available");
        if (!(xmlNode instanceof TElXMLDOMElement) || (system.fpc_unicodestr_compare_equal(xmlNode.getLocalName(), "keyEncryptors") != 0) || (system.fpc_unicodestr_compare_equal(xmlNode.getNamespaceURI(), "http://schemas.microsoft.com/office/2006/encryption") != 0))
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
        FXMLElement = xmlNode;
        node = xmlNode.getFirstChild();
        
		while (node != null)
		{
			// Children are matched by node type and local name only, and every match is parsed as
			// a password key encryptor.
			if ((node.getNodeType() == 1) && (system.fpc_unicodestr_compare_equal(node.getLocalName(), "keyEncryptor") == 0))
			{
				keyEncryptor = new TElOfficeXMLPasswordKeyEncryptor();
				try
				{
					keyEncryptor.loadFromXML((TElXMLDOMElement)(node));
					FKeyEncryptors.add_2(keyEncryptor);
				}
				catch (Throwable e)
				{
					{
						// On a parse failure the new entry is freed and the exception rethrown;
						// entries loaded before it stay in the list.
						Object[] tempVar2 = new Object[]{keyEncryptor};
						SBUtils.freeAndNil(tempVar2);
						keyEncryptor = (TElOfficeXMLPasswordKeyEncryptor)tempVar2[0];
					}
					throw e;
				}
			}
			node = node.getNextSibling();
		}
    }
  
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
    {
        TElXMLDOMElement result = null;
        int i = 0;
        
		if (doc == null)
			throw new EElOfficeXMLError(734212, "No XML document available");
        result = doc.createElementNS("http://schemas.microsoft.com/office/2006/encryption", "keyEncryptors");
        FXMLElement = result;
        
		// Entries are appended in list order, so a save keeps the order built up by load, add and
		// insert.
		for (i = 0; i < (getCount() - 1) + 1; i++)
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, getKeyEncryptor(i), doc);
        return result;
    }
    
	public static void fpc_init_typed_consts_helper()
    {
        
    }

	
	static
    {
        fpc_init_typed_consts_helper();
    }
    
}
