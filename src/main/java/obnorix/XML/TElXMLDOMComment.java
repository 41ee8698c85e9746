/*
 * Comment node (DOM node type 8, named "#comment") built on the unloadable text of
 * TElXMLDOMCharacterData, with loadMode bit 2 as its delay mode. parseFromStream reads or skips
 * the body between "<!--" and "-->", and internalSaveToStream writes it back between the same
 * delimiters.
 */
package obnorix.XML;

public class TElXMLDOMComment extends TElXMLDOMCharacterData
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	protected TElXMLDOMComment(TElXMLDOMDocument AOwnerDocument)
	{
		super(AOwnerDocument);
	}

	public TElXMLDOMComment()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	protected short getDelayLoadModeType()
	{
		return 2;
	}

	@Override
	public TElXMLDOMNode cloneNode(boolean deep, TElXMLDOMDocument document)
	{
		TElXMLDOMNode result;
		boolean unloadAfterClone;

		unloadAfterClone = false;
		// An unloaded comment is reloaded so that the clone receives the real text, then unloaded
		// again so that the source keeps its earlier state.
		if (!(fLoaded))
		{
			reloadData(SBXMLCore.LoadAllData);
			unloadAfterClone = true;
		}
		result = new TElXMLDOMComment(document);
		((TElXMLDOMComment)(result)).fNodeValue = fNodeValue;

		if (unloadAfterClone)
		{
			fNodeValue = "";
			fLoaded = false;
		}

		return result;
	}

	@Override
	public String getLocalName()
	{
		return "#comment";
	}

	@Override
	public int getNodeType()
	{
		return 8;
	}

	@Override
	protected boolean parseFromStream(short loadMode, boolean skip)
	{
		boolean result;
		result = true;
		if (!skip)
		{
			fPosInStream = (int)parser().getLastPos();
		}
		else
		{
			if ((short)(loadMode & 2) != 2)
			{
				return result;
			}
			parser().setSPos(fPosInStream);
			parser().nextChar();
		}
		// A missing "<!--" calls raiseExc and sets the result to false. With bit 2 the body up to
		// "-->" is stored; otherwise it is skipped and the node is left unloaded.
		if (!(parser().checkFor("<!--", false)))
		{
			parser().raiseExc("TElXMLDOMComment: invalid comment signature");
			result = false;
		}
		else
		{
			if ((short)(loadMode & 2) == 2)
			{
				fNodeValue = parser().untilString("-->", false);
				fLoaded = true;
			}
			else
			{
				parser().untilStringSkip("-->");
				fLoaded = false;
			}
		}
		fLenInStream = (int)(parser().getLastPos() - fPosInStream);
		return result;
	}

	@Override
	protected void internalSaveToStream(short format)
	{
		boolean unloadAfterSave;
		TElXMLDOMNode docElement;
		if (format == 0 || format == 5 || format == 2 || format == 7 || format == 4)
		{
			unloadAfterSave = false;
			if (!fLoaded)
			{
				reloadData(SBXMLCore.LoadAllData);
				unloadAfterSave = true;
			}
			if (getParentNode() instanceof TElXMLDOMDocument)
			{
				docElement = ((TElXMLDOMDocument)(getParentNode())).getDocumentElement();
			}
			else
			{
				docElement = null;
			}
			// Applies only to formats other than 0 and to direct children of the document. A
			// comment after the document element gets a newline before it, and one before the
			// element gets a newline after it.
			if (format != 0 && docElement != null && getRelativeIndex() > docElement.getRelativeIndex
				())
			{
				parser().write('\n');
			}
			parser().write("<!--");
			parser().write(fNodeValue);
			parser().write("-->");
			if (format != 0 && docElement != null && getRelativeIndex() < docElement.getRelativeIndex
				())
			{
				parser().write('\n');
			}

			if (unloadAfterSave)
			{
				fNodeValue = "";
				fLoaded = false;
			}
		}
	}
}
