/*
 * Document fragment node, DOM node type 11, named "#document-fragment". parseFromStream returns
 * false without reading, and internalSaveToStream writes nothing.
 */
package obnorix.XML;

public class TElXMLDOMDocumentFragment extends TElXMLDOMNode
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	protected TElXMLDOMDocumentFragment(TElXMLDOMDocument AOwnerDocument)
	{
		super(AOwnerDocument);
	}

	public TElXMLDOMDocumentFragment()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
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
		return "#document-fragment";
	}

	@Override
	public int getNodeType()
	{
		return 11;
	}
}
