/*
 * Controls XML output whitespace from a name:value settings string that parseConfig reads and
 * toConfigString writes back. setContext records the node being written with its element depth and
 * existing indentation, and indentFor combines these with the starting level, indent size and
 * indent character into an indent string. applyWhitespace uses that string for element tags, and
 * wrapText uses it to break long text into indented lines.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XMLSecurity.TElXMLFormatElementParams;

public class XmlFormatter
{
	private TElXMLDOMNode node = null;
	private TElXMLDOMNode contextNode = null;
	private String baseIndent = "";
	private int depth = 0;
	private int base64MaxLength = 64;
	private int indentSize = 1;
	private char indentChar = '\t';
	/**
	 * parseConfig keeps this between -2 and 1000.
	 */
	private int startingLevel = -1;
	private String indentBeforeMain = "auto";
	private boolean enabled = false;

	/**
	 * Writes only settings that differ from their defaults, as name:value entries joined by
	 * semicolons, giving none when disabled and auto when all are default; indent size 2 with
	 * space indent gives indent:2;indent-char:space, which parseConfig reads back to the same
	 * state.
	 */
	public String toConfigString()
	{
		String result = null;
		try
		{
			if (!enabled)
			{
				result = "none";
			}
			else
			{
				result = "";
				if (indentSize != 1)
				{
					String n = CoreUtils.intToString(indentSize);
					if (n != null)
						result = "indent:".concat(n);
					else
						result = "indent:";
				}
				if (indentChar != '\t')
				{
					// A separator goes in only after an earlier entry, so the string never starts
					// with a semicolon.
					if (!CoreUtils.isNullOrEmpty(result))
						result = result == null ? ";" : result.concat(";");
					result = result == null ? "indent-char:space" : result.concat("indent-char:space");
				}
				if (indentBeforeMain == null ? true : !indentBeforeMain.equals("auto"))
				{
					if (!CoreUtils.isNullOrEmpty(result))
						result = result == null ? ";" : result.concat(";");
					result = result == null ? "indent-before-main:" : result.concat("indent-before-main:");
					String v = indentBeforeMain;
					result = result == null ? v : (v != null ? result.concat(v) : result);
				}
				if (base64MaxLength != 64)
				{
					if (!CoreUtils.isNullOrEmpty(result))
						result = result == null ? ";" : result.concat(";");
					result = result == null ? "base64-max-length:" : result.concat("base64-max-length:");
					String n = CoreUtils.intToString(base64MaxLength);
					result = result == null ? n : (n != null ? result.concat(n) : result);
				}
				if (startingLevel != -1)
				{
					if (!CoreUtils.isNullOrEmpty(result))
						result = result == null ? ";" : result.concat(";");
					result = result == null ? "starting-level:" : result.concat("starting-level:");
					String n = null;
					if (startingLevel == -2)
					{
						n = "root";
						result = result == null ? n : (n != null ? result.concat(n) : result);
					}
					else
					{
						n = CoreUtils.intToString(startingLevel);
						result = result != null ? (n != null ? result.concat(n) : result) : n;
					}
				}
				if (CoreUtils.isNullOrEmpty(result))
					result = "auto";
			}
		}
		catch (XmlSecurityException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			StreamUtils.throwCoded(e, 1048580, "Invalid value");
		}
		return result;
	}

	/**
	 * The level is the starting level plus delta minus one, times indentSize, and that many
	 * indentChar characters are appended; a level below 1 adds nothing. In node mode the result
	 * starts from baseIndent and the level from 1 for an element, so a one-tab baseIndent with
	 * delta 2 and size 1 gives three tabs.
	 */
	public String indentFor(int delta)
	{
		// -1: relative to the node's own indentation, -2: counted from the document root
		int level = startingLevel;
		String result = "";
		if (startingLevel == -1)
		{
			result = baseIndent;
			level = (node instanceof TElXMLDOMElement) ? 1 : 0;
		}
		else if (startingLevel == -2)
			level = depth;
		// In root mode, depth 3 with delta 1 and indent size 2 gives six characters.
		level += (delta - 1);
		level *= indentSize;
		if (level - 1 >= 0)
		{
			for (int i = 0; i!= level; i++)
			{
				String s = Character.toString(indentChar);
				result = result == null ? s : (s != null ? result.concat(s) : result);
			}
		}
		return result;
	}

	/**
	 * Text changes only when enabled, nodeType is 1 and it is longer than base64MaxLength: it then
	 * starts on a new line, each slice of at most base64MaxLength characters gets its own line
	 * indented by indentFor(level), and indentFor(level - 1) ends it, so 150 characters at limit
	 * 64 become lines of 64, 64 and 22.
	 */
	public String wrapText(String text, short nodeType, int level, String nodeName)
	{
		String result = text;
		if (!enabled)
			return result;
		if (nodeType != 1)
			return result;
		if ((text != null ? text.length() : 0) > base64MaxLength)
		{
			String indent = indentFor(level);
			String wrappedText = "\n";
			while ((text != null ? text.length() : 0) > base64MaxLength)
			{
				wrappedText = wrappedText == null ? indent : (indent != null ? wrappedText.concat(indent) : wrappedText);
				String t = CoreUtils.substring(text, CoreUtils.baseIndex(), base64MaxLength);
				wrappedText = wrappedText == null ? t : (t != null ? wrappedText.concat(t) : wrappedText);
				wrappedText = wrappedText == null ? "\n" : wrappedText.concat("\n");
				text = CoreUtils.substringFrom(text, CoreUtils.baseIndex() + base64MaxLength);
			}
			if ((text != null ? text.length() : 0) > 0)
			{
				wrappedText = wrappedText != null ? (indent != null ? wrappedText.concat(indent) : wrappedText) : indent;
				wrappedText = wrappedText != null ? (text != null ? wrappedText.concat(text) : wrappedText) : text;
				wrappedText = wrappedText != null ? wrappedText.concat("\n") : "\n";
			}
			indent = indentFor(level - 1);
			wrappedText = wrappedText == null ? indent : (indent != null ? wrappedText.concat(indent) : wrappedText);
			result = wrappedText;
		}
		return result;
	}

	/**
	 * Empty text or none only disables formatting; any other text enables it and resets every
	 * setting to its default first. Entries split on semicolons or commas are applied in order as
	 * name:value, so later entries override earlier ones and an auto entry undoes those before it.
	 */
	public void parseConfig(String text)
	{
		try
		{
			String[] nvPairs;
			String[] nameVal;
			String[] tname;
			// Lowercasing makes names and values case-insensitive, and stored values such as
			// indentBeforeMain end up lowercase.
			text = CoreUtils.toLowerCaseSafe(CoreUtils.trimString(text));
			if (CoreUtils.isNullOrEmpty(text) || (SBStrUtils.stringEquals(text, "none", true)))
			{
				enabled = false;
				return;
			}
			// Settings change before the entries are checked, so an unknown name throws with
			// formatting enabled and the earlier entries already applied.
			enabled = true;
			base64MaxLength = 64;
			indentSize = 1;
			indentChar = '\t';
			startingLevel = -1;
			indentBeforeMain = "auto";
			if (text != null && text.equals("auto"))
				return;
			text = SBStrUtils.stringReplace(text, ",", ";");
			nvPairs = SBStrUtils.stringSplit(text, ';', true);
			int count = nvPairs != null ? nvPairs.length : 0;
			for (int i = 0; i!= count; i++)
			{
				nameVal = CoreUtils.singletonStringArray("");
				tname = CoreUtils.singletonStringArray("");
				// An entry without a colon becomes a bare name with an empty value.
				if (!SBStrUtils.stringSplitPV(nvPairs[i], nameVal, tname, ':'))
				{
					nameVal[0] = nvPairs[i];
					tname[0] = "";
				}
				nameVal[0] = CoreUtils.trimString(nameVal[0]);
				tname[0] = CoreUtils.trimString(tname[0]);
				if (SBStrUtils.stringEquals(nameVal[0], "auto", true))
				{
					base64MaxLength = 64;
					indentSize = 1;
					indentChar = '\t';
					startingLevel = -1;
					indentBeforeMain = "auto";
				}
				else if (SBStrUtils.stringEquals(nameVal[0], "indent", true))
				{
					// An unparsable number gives 1, and the result is clamped to 0 through 1000.
					indentSize = SBStrUtils.strToIntDef(tname[0], 1);
					if (indentSize < 0)
						indentSize = 0;
					if (indentSize > 1000)
						indentSize = 1000;
				}
				else if (SBStrUtils.stringEquals(nameVal[0], "indent-char", true))
				{
					if (SBStrUtils.stringEquals(tname[0], "space", true))
						indentChar = ' ';
					else
						indentChar = '\t';
				}
				else if (SBStrUtils.stringEquals(nameVal[0], "indent-before-main", true))
				{
					// Only auto or yes is kept; any other value, empty included, means no.
					indentBeforeMain = "no";
					if (SBStrUtils.stringEquals(tname[0], "auto", true) || SBStrUtils.stringEquals(tname[0], "yes", true))
						indentBeforeMain = tname[0];
				}
				else if (SBStrUtils.stringEquals(nameVal[0], "base64-max-length", true))
				{
					// An unparsable number gives 64, and a value such as 5 is raised to 10.
					base64MaxLength = SBStrUtils.strToIntDef(tname[0], 64);
					if (base64MaxLength < 10)
						base64MaxLength = 10;
				}
				else if (SBStrUtils.stringEquals(nameVal[0], "starting-level", true))
				{
					if (SBStrUtils.stringEquals(tname[0], "root", true))
						startingLevel = -2;
					else if (SBStrUtils.stringEquals(tname[0], "node", true))
						startingLevel = -1;
					else
						startingLevel = SBStrUtils.strToIntDef(tname[0], -1);
					// Numbers below -2 fall back to node mode, and those above 1000 are capped.
					if (startingLevel < -2)
						startingLevel = -1;
					if (startingLevel > 1000)
						startingLevel = 1000;
				}
				else
					throw new XmlSecurityException(1048580, "Invalid value");
			}
		}
		catch (XmlSecurityException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			StreamUtils.throwCoded(e, 1048580, "Invalid value");
		}
	}

	/**
	 * When enabled, the start tag gets a line break plus indentFor(level). The end tag gets the
	 * same whitespace only for an element with child elements, or for an
	 * UnsignedSignatureProperties element at level 5, which thus closes on its own line even
	 * without element children; otherwise EndTagWhitespace stays as given.
	 */
	public void applyWhitespace(TElXMLDOMElement element, int level, String nodeName, TElXMLFormatElementParams params)
	{
		if (!enabled)
			return;
		params.StartTagWhitespace = "\n";
		String indent = indentFor(level);
		params.StartTagWhitespace = params.StartTagWhitespace == null ? indent : (indent != null ? params.StartTagWhitespace.concat(indent) : params.StartTagWhitespace);
		if ((XadesHelper.hasChildElements(element)) || ((level == 5) && ((element.getLocalName() != null ? element.getLocalName().equals("UnsignedSignatureProperties") : false))))
			params.EndTagWhitespace = params.StartTagWhitespace;
	}

	/**
	 * Resets depth and baseIndent, then derives both from the node's place in the tree for
	 * indentFor, but only when the node is an element.
	 */
	public void setContext(TElXMLDOMNode node, TElXMLDOMNode contextNode)
	{
		TElXMLDOMNode p;
		TElXMLDOMNode sibling;
		this.node = node;
		this.contextNode = contextNode;
		baseIndent = "";
		depth = 0;
		if (!(node instanceof TElXMLDOMElement))
			return;
		depth = 1;
		p = node.getParentNode();
		// Counts the node and its element ancestors up to the first non-element; for node c in
		// <a><b><c/></b></a> the depth is 3.
		while ((p != null) && (p.getNodeType() == 1))
		{
			depth++;
			p = p.getParentNode();
		}
		p = node.getParentNode();
		if (!(p != null))
			return;
		sibling = p.getFirstChild();
		String text = "";
		// Joins only the run of text nodes directly before the node; any other kind of sibling
		// restarts it.
		while ((sibling != null) && (sibling != node))
		{
			if (sibling.getNodeType() == 3)
			{
				String next = sibling.getNodeValue();
				text = text == null ? next : (next != null ? text.concat(next) : text);
			}
			else
				text = "";
			sibling = sibling.getNextSibling();
		}
		int start = text != null ? text.length() : 0;
		while ((start > 0) && ((text.charAt(start - CoreUtils.unitOffset()) == ' ') || (text.charAt(start - CoreUtils.unitOffset()) == '\t')))
			start--;
		// An indent is taken only when spaces or tabs follow a CR or LF, so preceding text of a
		// newline and two tabs gives two tabs, and text without a line break gives none.
		if ((start > 0) && (start < (text != null ? text.length() : 0)) && ((text.charAt(start - CoreUtils.unitOffset()) == '\r') || (text.charAt(start - CoreUtils.unitOffset()) == '\n')))
			baseIndent = CoreUtils.substring(text, (start - CoreUtils.unitOffset()) + 1, (text != null ? text.length() : 0) - start);
		else
			baseIndent = "";
	}

	/**
	 * yes always gives true, auto gives true only when isOverview is set, and no always gives
	 * false.
	 */
	public boolean shouldIndent(boolean isOverview)
	{
		return (SBStrUtils.stringEquals(indentBeforeMain, "yes", true)) ? true : (!isOverview ? false : SBStrUtils.stringEquals(indentBeforeMain, "auto", true));
	}

	public TElXMLDOMNode getNode()
	{
		return this.node;
	}

	public TElXMLDOMNode getContextNode()
	{
		return this.contextNode;
	}


}
