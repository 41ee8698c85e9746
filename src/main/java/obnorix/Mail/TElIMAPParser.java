/*
 * Splits an IMAP-style response string into tokens, one per call, using a 1-based cursor FCurPos
 * into FSource. nextToken looks at the character under the cursor and picks a scanner. A quote
 * goes to skipUntilClosingQuote. "(" and "[" go to skipUntilClosingBracket, which falls back to
 * skipUntilSpace when the group never closes. Anything else goes to skipUntilSpace. The token is
 * then cut out and its delimiters stripped, a quoted token is unquoted, an unquoted NIL becomes
 * empty, and trailing spaces are skipped. setSource resets the cursor and flags, so it must run
 * before reading; both constructors call it.
 */
package obnorix.Mail;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElIMAPParser extends TObject {
    protected String FSource;
    /**
     * 1-based cursor: the current character is FSource.charAt(FCurPos - 1), and reading may go on
     * while FCurPos <= length.
     */
    protected int FCurPos;
    /**
     * Nesting depth of the bracket scan. It is set back to 1 on each skipUntilClosingBracket call,
     * including the nested calls made from skipUntilSpace.
     */
    protected int FBracketsCount;
    protected String FToken;
    protected boolean FParenthesized;
    protected boolean FSection;

    /**
     * Advances to the next space or to the end, leaving the cursor on the space. A balanced (...)
     * or [...] group is stepped over whole, so "a(b c)d e" read from 'a' stops at the space before
     * 'e'.
     */
    protected final void skipUntilSpace() {
        while (hasMoreTokens()) {
            char c = FSource.charAt(FCurPos - 1);
            if (c == '(') {
                ++FCurPos;
                // an unmatched bracket is treated as part of the atom
                skipUntilClosingBracket('(', ')');
            } else if (c == '[') {
                ++FCurPos;
                skipUntilClosingBracket('[', ']');
            } else if (c == ' ') return;
            else // skip till space
                ++FCurPos;
        }
    }

    /**
     * Expects the cursor just past the opening quote. On success the cursor ends one past the
     * closing quote; on failure it is put back where it started.
     */
    protected final boolean skipUntilClosingQuote(char ch) {
        final char CBackslash = 0x5C;
        int startPos = FCurPos;
        while (hasMoreTokens()) {
            char c = FSource.charAt(FCurPos - 1);
            // valueAnonymous keeps the 1-based position of c, so as a 0-based index it reads the
            // character after c.
            int valueAnonymous = FCurPos++;
            if (c == CBackslash) {
                if (!hasMoreTokens()) break;
                c = FSource.charAt(valueAnonymous);
                // Only a backslash followed by another backslash or by the quote character is
                // consumed as a pair. Otherwise the next character is examined normally on the
                // next pass.
                if (c != CBackslash && c != ch) continue;
                ++FCurPos;
            } else if (ch == c) return true;
        }
        FCurPos = startPos;
        return false; // closing quote not found
    }

    /**
     * Expects the cursor past the opening bracket, with depth 1. For "(a (b) c)" the depth goes 1,
     * 2, 1, 0, and the method returns true with the cursor past the last ')'. On failure the
     * cursor is restored.
     */
    protected final boolean skipUntilClosingBracket(char openCh, char closeCh) {
        int startPos = FCurPos;
        FBracketsCount = 1;
        while (hasMoreTokens()) {
            char c = FSource.charAt(FCurPos - 1);
            ++FCurPos;
            // Pairs of brackets can be nested.
            if (closeCh == c) {
                --FBracketsCount;
                if (FBracketsCount == 0) return true;
            } else if (openCh == c) ++FBracketsCount;
            // Quoted text inside a group is skipped so brackets within it are not counted. If the
            // quote never closes, the cursor stays just after the quote character.
            if (c == '\"') skipUntilClosingQuote(c);
        }
        FCurPos = startPos;
        return false; // closing bracket is not found
    }

    protected final void skipSpaces() {
        while (hasMoreTokens() && FSource.charAt(FCurPos - 1) == ' ') ++FCurPos;
    }

    public final String nextToken() {
        String result = null;
        // At the end of the input the token becomes empty; FSection keeps its previous value.
        if (!hasMoreTokens()) {
            FToken = SBStrUtils.EmptyString;
            FParenthesized = false;
        } else {
            int start = FCurPos;
            FParenthesized = false;
            FSection = false;
            char ch = FSource.charAt(start - 1);
            ++FCurPos;
            boolean quoted = false;
            if (ch == '\"') {
                quoted = true;
                skipUntilClosingQuote(ch);
            } else if (ch == '(') {
                if (!skipUntilClosingBracket('(', ')')) skipUntilSpace(); // closing parenthesis not found, interpret "(" as part of the atom
                else FParenthesized = true;	// parenthesized expression found
            } else if (ch == '[') {
                if (!skipUntilClosingBracket('[', ']')) skipUntilSpace(); // closing bracket not found, interpret "[" as part of the atom
                else FSection = true; // section expression found
            } else skipUntilSpace();
            // Drops the first and last characters. For "(ab) x", start=1 and the scan ends at
            // FCurPos=5, so this takes 2 characters from position 2: "ab".
            if (FParenthesized || FSection || quoted)
                FToken = SBStrUtils.stringSubstring(FSource, start + 1, FCurPos - start - 2); // if parenthesized or brackted then omit the parens/brackets
            else FToken = SBStrUtils.stringSubstring(FSource, start, FCurPos - start);
            // if quoted then unquote the string:
            if (!quoted) {
                // NIL should be represented as a blank token
                if (SBStrUtils.stringEquals(FToken, "NIL", true)) FToken = SBStrUtils.EmptyString;
            } else FToken = SBIMAPUtils.unQuoteString(FToken, true);
            // Leaves the cursor on the next token's first character, as nextToken expects on its
            // next call.
            if (hasMoreTokens()) {
                skipSpaces();
            }
        }
        result = FToken;
        return result;
    }

    /**
     * Returns the unread text from the cursor to the end. Its length is len - FCurPos + 1, so
     * straight after setSource("A B") the result is "A B".
     */
    public final String getRemainderString() {
        String result = null;
        result = SBStrUtils.stringSubstring(FSource, FCurPos, (FSource == null ? 0 : FSource.length()) - FCurPos + 1);
        return result;
    }

    public final boolean hasMoreTokens() {
        boolean result = false;
        // Because the cursor is 1-based, this is true while FCurPos <= length; an empty or null
        // source gives false at position 1.
        result = (FSource == null ? 0 : FSource.length()) + 1 > FCurPos;
        return result;
    }

    /**
     * Does not clear FToken, so getCurrentToken keeps returning the old token until nextToken
     * runs.
     */
    public final void setSource(String value) {
        FParenthesized = false;
        FSection = false;
        FCurPos = 1;
        FSource = value;
        if (hasMoreTokens()) {
            skipSpaces();
        }
    }

    public TElIMAPParser(String value) {
        super();
        setSource(value);
    }

    public TElIMAPParser() {
        super();
        setSource("");
    }

    @Override
    public void Destroy() {
        // releaseString takes a one-element array so it can replace the reference; the result is
        // written back into the field.
        String[] stringHelper = {FSource};
        SBUtils.releaseString(stringHelper);
        FSource = stringHelper[0];
        stringHelper = new String[]{FToken};
        SBUtils.releaseString(stringHelper);
        FToken = stringHelper[0];
        super.Destroy();
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    // --------------- Property getters
    public int getCurrentPosition() {
        return FCurPos;
    }

    public String getCurrentToken() {
        return FToken;
    }

    public boolean getIsParenthesized() {
        return FParenthesized;
    }

    public boolean getIsSection() {
        return FSection;
    }

    public String getSource() {
        return FSource;
    }
}
