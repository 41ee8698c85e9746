/*
 * Holds the text of character-data nodes and lets it be dropped from memory and read back later.
 * parseFromStream records where the text sits in the stream (fPosInStream, fLenInStream), and
 * unloadData clears fNodeValue and fLoaded. getLength, getNodeValue and internalSaveToStream call
 * reloadData whenever fLoaded is false, before they touch the text. Subclasses choose, through
 * getDelayLoadModeType, which loadMode bits allow unloading.
 */
package obnorix.XML;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public abstract class TElXMLDOMCharacterData extends TElXMLDOMNode
{
	protected String fNodeValue;
	protected boolean fLoaded;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Returns the loadMode bits that must all be set for unloadData to drop the text; the comment
	 * subclass returns 2.
	 */
	protected abstract short getDelayLoadModeType();

	protected TElXMLDOMCharacterData(TElXMLDOMDocument AOwnerDocument)
	{
		super(AOwnerDocument);
		fNodeValue = SBXMLDefs.EmptyXMLString;
		fLoaded = true;
	}

	public TElXMLDOMCharacterData()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		String[] value = new String[] { fNodeValue };
		SBUtils.releaseString(value);
		fNodeValue = value[0];
		super.Destroy();
	}

	public final String getData()
	{
		return getNodeValue();
	}

	/**
	 * Reloads unloaded text first, so the length is that of the stream text; a null value counts
	 * as 0.
	 */
	public final int getLength()
	{
		int result;
		if (!fLoaded)
		{
			reloadData(SBXMLCore.LoadAllData);
		}
		if (fNodeValue == null)
		{
			result = 0;
		}
		else
		{
			result = fNodeValue.length();
		}
		return result;
	}

	/**
	 * offset is zero-based and is passed on as the one-based start offset + 1, so on "hello"
	 * offset 2 and count 2 give "ll". Only an offset past the end raises EXMLDOMIndexSize.
	 */
	public final String substringData(int offset, int count)
	{
		String result;
		if (getLength() < offset)
		{
			throw new EXMLDOMIndexSize(725054, "CharacterData.SubstringData");
		}
		result = SBStrUtils.stringSubstring(fNodeValue, offset + 1, count);
		return result;
	}

	@Override
	public void unloadData(short loadMode)
	{
		super.unloadData(loadMode);
		// Every bit of the delay mode must be present: with mode 2, loadMode 3 unloads (3 & 2 = 2)
		// but loadMode 1 keeps the text.
		if ((short)(loadMode & getDelayLoadModeType()) == getDelayLoadModeType())
		{
			fNodeValue = "";
			fLoaded = false;
		}
	}

	public final void appendData(String data)
	{
		String[] value = new String[1];
		system.fpc_unicodestr_concat(value, fNodeValue, data);
		fNodeValue = value[0];
	}

	/**
	 * Splits at offset into the one-based pieces [1, offset] and [offset + 1, end]: inserting "X"
	 * at 2 in "abcd" joins "ab", "X" and "cd" into "abXcd".
	 */
	public final void insertData(int offset, String data)
	{
		if (getLength() < offset || getLength() < 0)
		{
			throw new EXMLDOMIndexSize(725054, "CharacterData.InsertData");
		}

		String[] value = new String[1];
		system.fpc_unicodestr_concat_multi(value, new String[] { SBStrUtils.stringSubstring(fNodeValue, 1, offset), data,
			SBStrUtils.stringSubstring(fNodeValue, offset + 1) });
		fNodeValue = value[0];
	}

	/**
	 * Keeps the first offset characters and the part from offset + count + 1 on: deleting offset
	 * 1, count 2 from "abcd" joins "a" and "d" into "ad".
	 */
	public final void deleteData(int offset, int count)
	{
		if (getLength() < offset)
		{
			throw new EXMLDOMIndexSize(725054, "CharacterData.DeleteData");
		}

		String[] value = new String[1];
		system.fpc_unicodestr_concat(value, SBStrUtils.stringSubstring(fNodeValue, 1, offset), SBStrUtils.stringSubstring(
			fNodeValue, offset + count + 1, getLength()));
		fNodeValue = value[0];
	}

	public final void replaceData(int offset, int count, String data)
	{
		deleteData(offset, count);
		insertData(offset, data);
	}

	@Override
	protected boolean parseFromStream(short loadMode, boolean skip)
	{
		boolean result;
		result = true;
		// A first pass takes the start from the parser. A skip pass returns true at once without
		// loadMode bit 4; with it, the parser is rewound to the saved start and the text is read
		// again.
		if (!skip)
		{
			fPosInStream = (int)parser().getLastPos();
		}
		else
		{
			if ((short)(loadMode & 4) != 4)
			{
				return result;
			}
			parser().setSPos(fPosInStream);
			parser().nextChar();
		}
		String tmpString;
		tmpString = "";

		try
		{
			// Without bit 4 the text is only skipped and its span recorded, which leaves the node
			// unloaded; an empty span falls through to return false. The terminator class passed
			// to the parser depends on whether the parent attribute is double- or single-quoted.
			if ((short)(loadMode & 4) != 4)
			{
				if (fParentNode != null && (fParentNode instanceof TElXMLDOMAttr))
				{
					if (((TElXMLDOMAttr)fParentNode).getQuote() == '"')
					{
						parser().getUntilSkip(262144);
					}
					else if (((TElXMLDOMAttr)fParentNode).getQuote() == '\'')
					{
						parser().getUntilSkip(524288);
					}
					else
					{
						throw new EXMLDOMSyntax(725053, "TElXMLDOMCharacterData: invalid attribute quote");
					}
				}
				else
				{
					parser().getUntilSkip(131072);
				}
				fLenInStream = (int)(parser().getLastPos() - fPosInStream);
				fLoaded = false;
				if (fLenInStream > 0)
				{
					return result;
				}
			}
			else
			{
				// With bit 4 the text is read and kept; empty text returns false and leaves
				// fNodeValue as it was.
				if (fParentNode != null && (fParentNode instanceof TElXMLDOMAttr))
				{
					if (((TElXMLDOMAttr)fParentNode).getQuote() == '"')
					{
						tmpString = parser().getUntil(262144);
					}
					else if (((TElXMLDOMAttr)fParentNode).getQuote() == '\'')
					{
						tmpString = parser().getUntil(524288);
					}
					else
					{
						throw new EXMLDOMSyntax(725053, "TElXMLDOMCharacterData: invalid attribute quote");
					}
				}
				else
				{
					tmpString = parser().getUntil(131072);
				}
				if ((tmpString == null ? 0 : tmpString.length()) == 0)
				{
					return false;
				}
				fNodeValue = tmpString;
				fLenInStream = (int)(parser().getLastPos() - fPosInStream);
				fLoaded = true;
				return true;
			}
		}
		finally
		{
			String[] released = new String[] { tmpString };
			SBUtils.releaseString(released);
			tmpString = released[0];
		}

		result = false;
		return result;
	}

	@Override
	protected void internalSaveToStream(short format)
	{
		// Text whose parent is the document is written only with format 0. Unloaded text is
		// reloaded just for this write and dropped again afterwards.
		if (format == 0 || !(fParentNode instanceof TElXMLDOMDocument))
		{
			boolean unloadAfterSave;
			unloadAfterSave = false;
			if (!fLoaded)
			{
				reloadData(SBXMLCore.LoadAllData);
				unloadAfterSave = true;
			}

			normalizeAndSaveTextToStream(fNodeValue, format);
			if (unloadAfterSave)
			{
				fNodeValue = "";
				fLoaded = false;
			}
		}
	}

	@Override
	public boolean getLoaded()
	{
		return fLoaded;
	}

	@Override
	public String getNodeValue()
	{
		if (!fLoaded)
		{
			reloadData(SBXMLCore.LoadAllData);
		}
		return fNodeValue;
	}

	@Override
	public void setNodeValue(String value)
	{
		fNodeValue = value;
		// the set text is the node's data now, so getNodeValue must not reload the old text
		fLoaded = true;
	}
}
