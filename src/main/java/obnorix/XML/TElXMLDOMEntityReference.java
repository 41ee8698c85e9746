/*
 * Entity or character reference node (DOM node type 5). parseFromStream reads "&name;", "&#...;"
 * or "&#x...;" into fNodeValue. In formats 0 and 5, internalSaveToStream writes the value back as
 * a reference; in other formats it writes the character or escaped text the reference stands for.
 * Whether the parent is an attribute decides how quotes, '>' and whitespace come out.
 */
package obnorix.XML;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElXMLDOMEntityReference extends TElXMLDOMNode
{
	protected String fNodeName;
	protected String fNodeValue;

	static
	{
		fpc_init_typed_consts_helper();
	}

	protected TElXMLDOMEntityReference(TElXMLDOMDocument AOwnerDocument)
	{
		super(AOwnerDocument);
		fNodeName = SBXMLDefs.EmptyXMLString;
		fNodeValue = SBXMLDefs.EmptyXMLString;
	}

	public TElXMLDOMEntityReference()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		String[] value = new String[] { fNodeName };
		SBUtils.releaseString(value);
		fNodeName = value[0];
		value = new String[] { fNodeValue };
		SBUtils.releaseString(value);
		fNodeValue = value[0];
		super.Destroy();
	}

	@Override
	public TElXMLDOMNode cloneNode(boolean deep, TElXMLDOMDocument document)
	{
		TElXMLDOMNode result;
		result = new TElXMLDOMEntityReference(document);
		((TElXMLDOMEntityReference)(result)).fNodeValue = fNodeValue;
		return result;
	}

	@Override
	protected boolean parseFromStream(short loadMode, boolean skip)
	{
		boolean result;
		result = false;
		if (!skip)
		{
			fPosInStream = (int)parser().getLastPos();
		}
		else
		{
			parser().setSPos(fPosInStream);
			parser().nextChar();
		}
		// Without a leading '&' the result stays false, though fLenInStream is still recorded.
		if (parser().checkFor("&", false))
		{
			if (!(parser().checkFor("#", false)))
			{
				// A named reference is read as a name token into fNodeValue; if no name is found,
				// raiseExc is called.
				String[] name = new String[] { fNodeValue };
				boolean found = parser().getNMtok(name);
				fNodeValue = name[0];
				if (!found)
				{
					parser().raiseExc("TElXMLDOMEntityReference: entity name expected");
				}
			}
			else
			{
				// After "&#", an empty run of characters calls raiseExc. Both the named and the
				// numeric branch then require the closing ';' through expectString.
				if (!(parser().checkFor("x", false)))
				{
					fNodeValue = parser().getWhile(4096);
				}
				else
				{
					// hexadecimal character references are kept with a '$' prefix
					String[] value = new String[1];
					system.fpc_unicodestr_concat(value, "$", parser().getWhile(8192));
					fNodeValue = value[0];
				}
				if ((fNodeValue == null) || (fNodeValue.length() < 1))
				{
					parser().raiseExc("TElXMLDOMEntityReference: entity is empty");
				}
			}
			parser().expectString(";");
			result = true;
		}
		fLenInStream = (int)(parser().getLastPos() - fPosInStream);
		return result;
	}

	@Override
	protected void internalSaveToStream(short format)
	{
		int code;
		String tmp;
		tmp = "";

		try
		{
			if (format == 0 || format == 5)
			{
				// A value that parses as a number is a character reference, so "65" is written as
				// "&#65;". A '$' value such as "$41", if it parses, loses its first character and
				// is written as "&#x41;". A name such as "amp" gives -1 and is written as "&amp;".
				code = SBStrUtils.strToIntDef(fNodeValue, -1);
				if (code < 0)
				{
					tmp = fNodeValue;
				}
				else
				{
					if (fNodeValue.charAt(0) != '$')
					{
						tmp = ("#" + fNodeValue);
					}
					else
					{
						tmp = ("#x" + SBStrUtils.stringSubstring(fNodeValue, 2, (fNodeValue == null ? 0 : fNodeValue.length()) - 1));
					}
				}
				parser().write('&');
				parser().write(tmp);
				parser().write(';');
			}
			else
			{
				// Named references are expanded: apos becomes a plain apostrophe, amp and lt stay
				// escaped, and quot and gt depend on whether the parent is an attribute.
				code = SBStrUtils.strToIntDef(fNodeValue, -1);
				if (code < 0)
				{
					if ("apos".equals(fNodeValue))
					{
						tmp = "'";
					}
					else if ("amp".equals(fNodeValue) || "lt".equals(fNodeValue))
					{
						tmp = ("&" + fNodeValue + ";");
					}
					else if ("quot".equals(fNodeValue))
					{
						if (fParentNode != null && (fParentNode instanceof TElXMLDOMAttr))
						{
							tmp = "&quot;";
						}
						else
						{
							tmp = "\"";
						}
					}
					else if ("gt".equals(fNodeValue))
					{
						if (fParentNode != null && (fParentNode instanceof TElXMLDOMAttr))
						{
							tmp = ">";
						}
						else
						{
							tmp = "&gt;";
						}
					}
					else
					{
						// Any other name is resolved through the owner document's
						// lookupEntityByRef.
						tmp = fOwnerDocument.lookupEntityByRef(fNodeValue);
					}
				}
				else
				{
					// Inside an attribute, line feed (10) and tab (9) stay as "&#xA;" and "&#x9;"
					// and '"' (34) becomes "&quot;"; in text they are written raw. & (38) and <
					// (60) are escaped everywhere, and > (62) only outside attributes.
					switch (code)
					{
						case 10:
							if (fParentNode != null && (fParentNode instanceof TElXMLDOMAttr))
							{
								tmp = "&#xA;";
							}
							else
							{
								tmp = "\n";
							}
							break;
						case 9:
							if (fParentNode != null && (fParentNode instanceof TElXMLDOMAttr))
							{
								tmp = "&#x9;";
							}
							else
							{
								tmp = "\t";
							}
							break;
						case 38:
							tmp = "&amp;";
							break;
						case 60:
							tmp = "&lt;";
							break;
						case 34:
							if (fParentNode != null && (fParentNode instanceof TElXMLDOMAttr))
							{
								tmp = "&quot;";
							}
							else
							{
								tmp = "\"";
							}
							break;
						case 62:
							if (fParentNode != null && (fParentNode instanceof TElXMLDOMAttr))
							{
								tmp = ">";
							}
							else
							{
								tmp = "&gt;";
							}
							break;
						default:
							// Other control characters below 32 stay hex-escaped; code 1 becomes
							// "&#x1;".
							if (code < 32)
							{
								tmp = ("&#x" + SBUtils.intToHex(code, 0) + ";");
							}
							else if (Character.isSupplementaryCodePoint(code))
							{
								// written as one text element, as write() would split the pair
								parser().writeTextElement(new String(Character.toChars(code)));
							}
							else
							{
								tmp = system.fpc_uchar_to_unicodestr((char)code);
							}
							break;
						}
				}
				parser().write(tmp);
			}
		}
		finally
		{
			String[] released = new String[] { tmp };
			SBUtils.releaseString(released);
			tmp = released[0];
		}
	}

	@Override
	public String getLocalName()
	{
		return fNodeName;
	}

	@Override
	public int getNodeType()
	{
		return 5;
	}

	@Override
	public String getNodeValue()
	{
		return fNodeValue;
	}

	@Override
	public void setNodeValue(String value)
	{
		fNodeValue = value;
	}
}
