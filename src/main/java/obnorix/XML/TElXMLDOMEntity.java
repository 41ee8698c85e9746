/*
 * Entity node (DOM node type 6) that stores a name, public and system identifiers, and a notation
 * name. When it is built with an owner document, all four start as SBXMLDefs.EmptyXMLString. It
 * neither parses nor writes anything; getLocalName returns the stored name and the other getters
 * return their strings.
 */
package obnorix.XML;

import obnorix.Base.SBUtils;

public class TElXMLDOMEntity extends TElXMLDOMNode
{
	protected String fNodeName;
	protected String fPublicID;
	protected String fSystemID;
	protected String fNotationName;

	static
	{
		fpc_init_typed_consts_helper();
	}

	protected TElXMLDOMEntity(TElXMLDOMDocument AOwnerDocument)
	{
		super(AOwnerDocument);
		fNodeName = SBXMLDefs.EmptyXMLString;
		fPublicID = SBXMLDefs.EmptyXMLString;
		fSystemID = SBXMLDefs.EmptyXMLString;
		fNotationName = SBXMLDefs.EmptyXMLString;
	}

	public TElXMLDOMEntity()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// Passes each of the four strings through SBUtils.releaseString before the base destructor
		// runs.
		String[] value = new String[] { fNodeName };
		SBUtils.releaseString(value);
		fNodeName = value[0];
		value = new String[] { fPublicID };
		SBUtils.releaseString(value);
		fPublicID = value[0];
		value = new String[] { fSystemID };
		SBUtils.releaseString(value);
		fSystemID = value[0];
		value = new String[] { fNotationName };
		SBUtils.releaseString(value);
		fNotationName = value[0];
		super.Destroy();
	}

	@Override
	public TElXMLDOMNode cloneNode(boolean deep, TElXMLDOMDocument document)
	{
		TElXMLDOMNode result;
		// The clone gets the same four strings and belongs to the given document; the result does
		// not depend on deep.
		result = new TElXMLDOMEntity(document);
		((TElXMLDOMEntity)(result)).fNodeName = fNodeName;
		((TElXMLDOMEntity)(result)).fPublicID = fPublicID;
		((TElXMLDOMEntity)(result)).fSystemID = fSystemID;
		((TElXMLDOMEntity)(result)).fNotationName = fNotationName;
		return result;
	}

	@Override
	protected boolean parseFromStream(short loadMode, boolean skip)
	{
		return false;
	}

	@Override
	protected void internalSaveToStream(short format)
	{
	}

	@Override
	public String getLocalName()
	{
		return fNodeName;
	}

	@Override
	public int getNodeType()
	{
		return 6;
	}

	public String getNotationName()
	{
		return fNotationName;
	}

	public String getPublicID()
	{
		return fPublicID;
	}

	public String getSystemID()
	{
		return fSystemID;
	}
}
