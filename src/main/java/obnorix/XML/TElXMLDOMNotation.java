/*
 * Models a notation node (DOM node type 12) that carries a name with public and system
 * identifiers. Copies of these strings are made by cloneNode, and Destroy releases them. Saving
 * writes nothing and parsing reports failure, so notations take no part in stream reading or
 * writing through these overrides.
 */
package obnorix.XML;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

public class TElXMLDOMNotation extends TElXMLDOMNode 
{
      protected String fNodeName;
      protected String fPublicID;
      protected String fSystemID;

    protected TElXMLDOMNotation(TElXMLDOMDocument document)
    {
        super(document);

        fNodeName = SBXMLDefs.EmptyXMLString;
        fPublicID = SBXMLDefs.EmptyXMLString;
        fSystemID = SBXMLDefs.EmptyXMLString;
        
    }

	/**
	 * Builds the copy in the target document. The deep flag is not consulted because only the
	 * three strings are copied.
	 */
	@Override
	public TElXMLDOMNode cloneNode  (boolean  deep, TElXMLDOMDocument document)
    {

        TElXMLDOMNode result;
        TElXMLDOMNotation notation = new TElXMLDOMNotation(document);


        notation.fNodeName = fNodeName;
        notation.fPublicID = fPublicID;
        notation.fSystemID = fSystemID;

        result = notation;

        return result;
    }

	@Override
	public int getNodeType()
    {
        int result;
        
        result = 12;

        return result;
    }

	@Override
	public String getLocalName()
    {
        String result;

        result = fNodeName;

        return result;
    }

	/**
	 * Writes nothing, so notations are left out of saved output.
	 */
	@Override
	protected void internalSaveToStream(short indent)
    {    
    }

	/**
	 * Always returns false without reading the stream.
	 */
	@Override
	protected boolean parseFromStream(short mode, boolean reload)
    {
        boolean result;
        result = false;

        return result;
    }

	public String getPublicID()
    {
        return fPublicID;
    }

	public String getSystemID()
    {
        return fSystemID;
    }

	/**
	 * Each string is put in an initialized one-element holder, released, and read back, before the
	 * base class is destroyed.
	 */
	@Override
	public void Destroy()
    {
        String[] fNodeNameHolder = new String[1];
        system.fpc_initialize_array_unicodestring(fNodeNameHolder, 0);
        fNodeNameHolder[0] = fNodeName;
        SBUtils.releaseString(fNodeNameHolder); fNodeName = fNodeNameHolder[0];


        String[] fPublicIDHolder = new String[1];
        system.fpc_initialize_array_unicodestring(fPublicIDHolder, 0);
        fPublicIDHolder[0] = fPublicID;
        SBUtils.releaseString(fPublicIDHolder); fPublicID = fPublicIDHolder[0];

        String[] fSystemIDHolder = new String[1];
        system.fpc_initialize_array_unicodestring(fSystemIDHolder, 0);
        fSystemIDHolder[0] = fSystemID;
        SBUtils.releaseString(fSystemIDHolder); fSystemID = fSystemIDHolder[0];

        super.Destroy();
    }

  
      static 
      {
          fpc_init_typed_consts_helper();
      }

      
      public TElXMLDOMNotation()
      {
      }

      public static void fpc_init_typed_consts_helper()
      {
      }
}
