/*
 * Stores a mail address with its alias, comments and a raw-mode flag. Assigning an address runs
 * parseMail, which splits text such as "Alias <local@domain>" into a display alias and the bare
 * address. When no '@' is found, the whole text becomes the address and raw mode is switched on.
 * The two-argument constructor parses first and then decides whether the given alias overrides the
 * parsed one.
 */
package obnorix.MIME;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

/** 
 * The TElMailAddress class is a mail address descriptor.
 */
public class TElMailAddress extends obnorix.Base.TSBBaseObject
{
    protected String fAlias = "";
    protected String fAddress = "";
    protected boolean FRawMode = false;
    protected String FComments = "";
    static 
    {
       fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
       
    }    
    /**
     * Returns true only when an '@' is found at a 1-based position of 1 or more. Both outputs are
     * emptied first, so null or empty input returns false with both empty. Without an '@', the
     * whole input becomes the address.
     */
    protected final boolean parseMail(String AMail, String[] AAlias, String[] AAddress)
    {
        boolean result = false;
AAlias[0] = SBStrUtils.EmptyString;
AAddress[0] = SBStrUtils.EmptyString;
if ((AMail==null ? 0 : AMail.length())==0)
{
result = false;
return result;
}
int p = SBMIME.findChar(AMail, '@');
if (p>=1)
{
// domain part: collected forwards from the '@', skipping comments in parentheses
java.lang.StringBuilder fsb = new java.lang.StringBuilder("@");
try
{
	boolean inComment = false;
	// Scans forward from the '@'. An unquoted space or '>' ends the domain, and characters between
	// '(' and ')' are dropped, so "jd@ex(work).com>" gives "@ex.com".
	for (int i = p + 1; i <= (AMail==null ? 0 : AMail.length()); i++)
	{
		char c = AMail.charAt(i - 1);
		if (c==' ')
		{
			if (!inComment)
				break;
			continue;
		}
		if (c=='(')
		{
			inComment = true;
			continue;
		}
		if (c==')')
		{
			inComment = false;
			continue;
		}
		if (c=='>')
		{
			if (!inComment)
				break;
			continue;
		}
		if (!inComment)
			fsb.append(c);
	}
	AAddress[0] = fsb.toString();
}
finally
{
	Object[] holder = new Object[] { fsb };
	SBUtils.freeAndNil(holder);
	fsb = (java.lang.StringBuilder) (holder[0]);
}
// local part: collected backwards from the '@' up to an unquoted '<' or space
fsb = new java.lang.StringBuilder();
int i;
try
{
	boolean quoted = false;
	boolean inComment = false;
	for (i = p - 1; i>=1; i--)
	{
		char c = AMail.charAt(i - 1);
		if (c==' ')
		{
			// Spaces inside a quoted local part are kept; outside quotes and comments a space
			// ends the local part.
			if (quoted)
				AAddress[0] = SBStrUtils.stringInsert(AAddress[0], 1, " ");
			else if (!inComment)
				break;
			continue;
		}
		if (c=='\"')
		{
			if (!inComment)
			{
				AAddress[0] = SBStrUtils.stringInsert(AAddress[0], 1, "\"");
				quoted = !quoted;
			}
			continue;
		}
		if (c=='(')
		{
			if (!quoted)
				inComment = true;
			else
				AAddress[0] = SBStrUtils.stringInsert(AAddress[0], 1, "(");
			continue;
		}
		if (c==')')
		{
			if (!quoted)
				inComment = false;
			else
				AAddress[0] = SBStrUtils.stringInsert(AAddress[0], 1, ")");
			continue;
		}
		if (c=='<')
		{
			if (!quoted && !inComment)
				break;
			if (quoted)
				AAddress[0] = SBStrUtils.stringInsert(AAddress[0], 1, "<");
			continue;
		}
		if (!inComment)
			AAddress[0] = SBStrUtils.stringInsert(AAddress[0], 1, AMail.charAt(i - 1));
	}
	fsb.append(AAddress[0]);
AAddress[0] = fsb.toString();
}
finally
{
	Object[] holder = new Object[] { fsb };
	SBUtils.freeAndNil(holder);
	fsb = (java.lang.StringBuilder) (holder[0]);
}
// i stays above zero only when the loop stopped at '<' or at a space, so an alias is extracted
// in the "Alias <addr>" and "Alias addr" forms.
if (i>=1)
{
	// With i = 6 in that example, the text before the '<' is "John ", which trims to "John". An
	// alias that starts with a double quote is unquoted, with backslash as the escape character.
	AAlias[0] = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(AMail, 1, i - 1));
	if ((AAlias[0]==null ? 0 : AAlias[0].length())>0)
	{
		if (AAlias[0].charAt(0)=='\"')
			AAlias[0] = SBMIME.extractQuotedStr(AAlias[0], '\"', '\"', "\\\"", "\\\"", '\\', "\\\\");
	}
}
        result = true;
}
else
	AAddress[0] = AMail;
return result;
    }
    /** 
    * Clears object properties.
    */
    public final void clear()
    {
        fAddress = SBStrUtils.EmptyString;
        fAlias = SBStrUtils.EmptyString;
        FComments = SBStrUtils.EmptyString;
        FRawMode = false;
    }

    /** 
    * Returns a copy of this object.
    */
    public final TElMailAddress clone_2()
    {
        // Copies the four fields directly, so no parsing runs and the raw-mode flag is kept as it
        // is.
        TElMailAddress result = new TElMailAddress();
        result.fAddress = this.fAddress;
        result.fAlias = this.fAlias;
        result.FComments = this.FComments;
        result.FRawMode = this.FRawMode;
        return result;
    }

    /** 
    * True if property address is set.
    */
    public final boolean isAddress()
    {
        boolean result = false;
        result = (this.fAddress==null ? 0 : this.fAddress.length())>0;
        return result;
    }

    /** 
    * True if property alias is set.
    */
    public final boolean isAlias()
    {
        boolean result = false;
        result = (this.fAlias==null ? 0 : this.fAlias.length())>0;
        return result;
    }

    public String getAddress()
    {
        return fAddress;
    }

    public final void setAddress(String value)
    {
String[] alias = new String[] { fAlias };
String[] address = new String[] { fAddress };
// parseMail fills both outputs, so assigning an address also replaces the alias. A parsed address
// clears raw mode, and an unparsed non-empty one sets it. Empty input leaves the flag unchanged.
boolean parsed = parseMail(value, alias, address);
fAlias = alias[0];
fAddress = address[0];
if (parsed)
{
	FRawMode = false;
}
else
	if (!SBStrUtils.stringIsEmpty(fAddress))
		FRawMode = true;

    }

    public String getAlias()
    {
        return fAlias;
    }

    public void setAlias(String value)
    {
        fAlias = value;
    }

    public String getComments()
    {
        return FComments;
    }

    public void setComments(String value)
    {
        FComments = value;
    }

    public boolean getRawMode()
    {
        return FRawMode;
    }

    public void setRawMode(boolean value)
    {
        FRawMode = value;
    }

    public TElMailAddress()
    {
        super();
        this.fAlias = "";
        this.fAddress = "";
        this.FRawMode = false;
        this.FComments = "";
    }

    public TElMailAddress(String AAlias, String AAddress)
    {
        this();
        setAddress(AAddress);
        if (SBStrUtils.stringIsEmpty(fAlias) || (!SBStrUtils.stringIsEmpty(AAlias)))
            fAlias = AAlias;
    }

}
