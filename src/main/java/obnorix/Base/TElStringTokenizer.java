/*
 * Splits FSourceString into tokens at any character of FDelimiters. It reads from a 1-based
 * cursor, FPosition, that persists between calls, so getNext returns one token per call, getAll
 * returns the tokens still left, and getRest returns the unread remainder verbatim. All three go
 * through doGetNext, which appends its results to a TElStringList; getNext and getRest copy the
 * single result into output[0] and then free the list. Text between the opening and closing quote
 * characters is not split at delimiters. Each setter and both constructors call reset, so changing
 * any setting restarts reading from the first character.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElStringTokenizer extends TObject
{
    /**
     * Set while scanning between an opening and a closing quote; delimiters are not tested while
     * it is set. It is cleared at the start of each doGetNext call and by reset.
     */
    protected boolean FInQuote;
    protected boolean FTrimSpaces;
    protected boolean FTrimQuotes;
    /**
     * Inside quotes, this character followed by the closing quote adds that quote to the token
     * without ending the quoted part, and the escape character itself is dropped.
     */
    protected char FEscapeChar;
    protected char FClosingQuote;
    /**
     * Quoting is active only when both FOpeningQuote and FClosingQuote are non-zero, so the char
     * default of zero leaves it off.
     */
    protected char FOpeningQuote;
    protected boolean FReturnEmptyTokens;
    protected String FDelimiters = "";
    protected String FSourceString;
    /**
     * 1-based index of the next character to read. A value above the source length means the input
     * is used up, and doGetNext then returns false without adding anything.
     */
    protected int FPosition;

    /**
     * Appends tokens to output and returns true if at least one was added. tRest adds everything
     * from FPosition to the end unchanged, tNext stops after the first token that is added, and
     * tAll runs to the end of the string. A null FSourceString or FDelimiters counts as length
     * zero.
     */
    protected final boolean doGetNext(TSBTokenizerMode mode, TElStringList output)
    {
        boolean shouldBreak;
        boolean result;
        StringBuilder tsb = null;
        int j;
        String token = "";
        char[] s = new char[0];
        result = false;
        FInQuote = false;
        s = (char[])system.fpc_setlength_dynarr_generic(s, new char[0], false, true);
        // Nothing is left once FPosition passes the length. For example, an empty source at
        // position 1 fails 0 >= 1, so result stays false.
        if ((FSourceString == null ? 0 : FSourceString.length()) >= FPosition)
        {
            switch (mode.fpcOrdinal())
            {
                case 2/*tRest*/:
                {
                    // Copies characters FPosition through length into s; for example, "a,b,c" with
                    // FPosition 3 gives "b,c". No trimming, quote or escape handling is applied in
                    // this mode.
                    for (int stmp1 = (FSourceString == null ? 0 : FSourceString.length()),
                              stmp2 = FPosition;
                              (stmp1 >= stmp2);
                              stmp2++)
                    {
                        s = (char[])system.fpc_setlength_dynarr_generic(s, new char[(stmp2 - FPosition + 1)], false, true);
                        s[stmp2 - FPosition + 1 - 1] = FSourceString.charAt(stmp2 - 1);
                    }
                    tsb = new StringBuilder(s.length);
                    for (int stmp5 = 0; stmp5 < s.length; stmp5++)
                    {
                        tsb.append(s[stmp5]);
                    }
                    output.add(tsb.toString());
                    // Moves the cursor past the end so that a later call finds nothing.
                    FPosition = (FSourceString == null ? 0 : FSourceString.length()) + 1;
                    result = true;
                    break;
                }
                case 1/*tNext*/:
                case 0/*tAll*/:
                {
                    // Each pass of this outer loop builds one token.
                    do
                    {
                        shouldBreak = false;
                        j = 0;
                        // Reads characters until the end of the string or a delimiter found
                        // outside quotes. The delimiter stays at FPosition and is not put into the
                        // token.
                        do
                        {
                            if (!((FSourceString == null ? 0 : FSourceString.length()) >= FPosition))
                            {
                                shouldBreak = true;
                            }
                            else
                            {
                                int stmp3 = 0,
                                    stmp4 = (FDelimiters == null ? 0 : FDelimiters.length()) - 1;
                                // With an empty FDelimiters this check is skipped, so the whole
                                // remainder becomes a single token.
                                if (!FInQuote && (((stmp3 <= stmp4) && (stmp4 >= 0))))
                                {
                                    for (int i = stmp3;;i++)
                                    {
                                        if (FDelimiters.charAt(i) == FSourceString.charAt(FPosition - 1))
                                        {
                                            shouldBreak = true;
                                            break;
                                        }
                                        if (!(i < stmp4))
                                            break;
                                    }
                                }
                            }
                            if (!shouldBreak)
                            {
                                if (!FInQuote)
                                {
                                    // The opening quote is kept in the token; only the quote state
                                    // changes.
                                    if ((FSourceString.charAt(FPosition - 1) == FOpeningQuote) && (FClosingQuote != (char)0) && (FOpeningQuote != (char)0))
                                    {
                                        FInQuote = true;
                                    }
                                }
                                else
                                {
                                    if (FSourceString.charAt(FPosition - 1) == FEscapeChar)
                                    {
                                        // When the escape char is followed by the closing quote,
                                        // FPosition moves onto the quote, so the lines below
                                        // append the quote and drop the escape char while the
                                        // quote state stays on.
                                        if (((FSourceString == null ? 0 : FSourceString.length()) >= FPosition + 1) && (FSourceString.charAt(FPosition) == FClosingQuote))
                                        {
                                            FPosition++;
                                        }
                                    }
                                    else
                                    {
                                        if (FSourceString.charAt(FPosition - 1) == FClosingQuote)
                                        {
                                            FInQuote = false;
                                        }
                                    }
                                }
                                j++;
                                // Grows s by one slot per character before storing the character
                                // at j - 1.
                                s = (char[])system.fpc_setlength_dynarr_generic(s, new char[j], false, true);
                                s[j - 1] = FSourceString.charAt(FPosition - 1);
                                FPosition++;
                                continue;
                            }
                            break;
                        }
                        while (true);
                        // Only the first j entries of s form the token.
                        tsb = new StringBuilder(j);
                        for (int stmp5 = 0,
                                  stmp6 = j - 1;
                                  (stmp5 <= stmp6);
                                  stmp5++)
                        {
                            tsb.append(s[stmp5]);
                        }
                        token = tsb.toString();
                        if ((token == null ? 0 : token.length()) != 0)
                        {
                            if (getTrimSpaces())
                                token = SBStrUtils.stringTrim(token);
                            // The length is checked again because trimming may have shortened the
                            // token to nothing.
                            if (getTrimQuotes() && (token != null) && (token == null ? 0 : token.length()) >= 1)
                            {
                                // The closing quote is removed first, and only from a token of at
                                // least two characters, so at least one character remains for the
                                // opening-quote test below.
                                if (((token == null ? 0 : token.length()) >= 2) && 
                                        (token.charAt((token == null ? 0 : token.length()) - 1) == FClosingQuote))
                                    token = SBStrUtils.stringSubstring(token, 1, (token == null ? 0 : token.length()) - 1);
                                if (token.charAt(1 - 1) == FOpeningQuote)
                                    token = SBStrUtils.stringSubstring(token, 2, (token == null ? 0 : token.length()) - 1);
                            }
                        }
                        s = (char[])system.fpc_setlength_dynarr_generic(s, new char[0], false, true);
                        // Steps over the delimiter that ended the token, or past the end when the
                        // string ran out, which ends the outer loop.
                        FPosition++;
                        // Empty tokens come from leading or adjacent delimiters and are dropped
                        // unless ReturnEmptyTokens is set. A trailing delimiter yields none: with
                        // "a," the step above puts FPosition at 3, past length 2, so only "a" is
                        // produced.
                        if ((getReturnEmptyTokens()) || ((token == null ? 0 : token.length()) != 0))
                        {
                            output.add(token);
                            result = true;
                            // tNext returns after the first token added; a skipped empty token
                            // makes it keep reading.
                            if (mode.fpcOrdinal() == 1 /*tNext*/)
                                break;
                        }
                    }
                    while ((FSourceString == null ? 0 : FSourceString.length()) >= FPosition);
                }
                    break;
            }
        }
        return result;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public char getClosingQuote()
    {
        return FClosingQuote;
    }

    public String getDelimiters()
    {
        return FDelimiters;
    }

    public char getEscapeChar()
    {
        return FEscapeChar;
    }

    public char getOpeningQuote()
    {
        return FOpeningQuote;
    }

    public boolean getReturnEmptyTokens()
    {
        return FReturnEmptyTokens;
    }

    public String getSourceString()
    {
        return FSourceString;
    }

    public boolean getTrimQuotes()
    {
        return FTrimQuotes;
    }

    public boolean getTrimSpaces()
    {
        return FTrimSpaces;
    }

    /**
     * Puts the cursor back on the first character; this is needed before reading the same string a
     * second time.
     */
    public final void reset()
    {
        FPosition = 1;
        FInQuote = false;
    }

    /**
     * Starts from the current FPosition, so after earlier getNext calls only the remaining tokens
     * are added to output.
     */
    public final void getAll(TElStringList output)
    {
        doGetNext(TSBTokenizerMode.tAll, output);
    }

    public final TElStringList getAll()
    {
        TElStringList result = new TElStringList();
        doGetNext(TSBTokenizerMode.tAll, result);
        return result;
    }

    /**
     * output is a one-element holder. output[0] is set only when true is returned and is otherwise
     * left as it was. The temporary list is freed in finally even if doGetNext throws.
     */
    public final boolean getNext(String[] output)
    {
        boolean result;
        TElStringList tokens;
        result = false;
        tokens = new TElStringList();
        try
        {
            result = doGetNext(TSBTokenizerMode.tNext, tokens);
            if (result)
                output[0] = tokens.getString(0);
        }
        finally
        {
            {
                Object[] stmp1 = new Object[]{tokens};
                SBUtils.freeAndNil(stmp1);
                tokens = (TElStringList)stmp1[0];
            }
        }
        return result;
    }

    /**
     * Puts the unread remainder into output[0] exactly as it appears in the source, then leaves
     * the cursor past the end.
     */
    public final boolean getRest(String[] output)
    {
        boolean result;
        TElStringList tokens;
        result = false;
        tokens = new TElStringList();
        try
        {
            result = doGetNext(TSBTokenizerMode.tRest, tokens);
            if (result)
                output[0] = tokens.getString(0);
        }
        finally
        {
            {
                Object[] stmp1 = new Object[]{tokens};
                SBUtils.freeAndNil(stmp1);
                tokens = (TElStringList)stmp1[0];
            }
        }
        return result;
    }

    /**
     * Like every setter here, this calls reset, so the next read starts again at the first
     * character.
     */
    public final void setClosingQuote(char value)
    {
        FClosingQuote = value;
        reset();
    }

    public final void setReturnEmptyTokens(boolean value)
    {
        FReturnEmptyTokens = value;
        reset();
    }

    public final void setDelimiters(String value)
    {
        FDelimiters = value;
        reset();
    }

    public final void setEscapeChar(char value)
    {
        FEscapeChar = value;
        reset();
    }

    public final void setOpeningQuote(char value)
    {
        FOpeningQuote = value;
        reset();
    }

    public final void setSourceString(String value)
    {
        FSourceString = value;
        reset();
    }

    public final void setTrimQuotes(boolean value)
    {
        FTrimQuotes = value;
        reset();
    }

    public final void setTrimSpaces(boolean value)
    {
        FTrimSpaces = value;
        reset();
    }

    /**
     * Starts on an empty source, so reads return false until setSourceString is called.
     */
    public TElStringTokenizer()
    {
        FSourceString = "";
        reset();
    }

    public TElStringTokenizer(String str)
    {
        FSourceString = str;
        reset();
    }
}
