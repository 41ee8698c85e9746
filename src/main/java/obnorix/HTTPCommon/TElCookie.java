package obnorix.HTTPCommon;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TimeSpan;
import obnorix.XML.TElXMLDOMElement;

/**
 *<p> This class represents cookies. Cookies are small text strings which are used for client state maintenance by web servers. Refer to RFC 2965 for more information on cookies and HTTP state management.</p>
 */
public class TElCookie  extends TObject {

    protected String FComment;

    protected String FCommentURL;

    protected String FDomain;

    protected String FPath;

    protected String FPort;

    protected boolean FSecure;

    protected int FVersion;

    protected boolean FDiscard;

    protected Date FExpires;

    /**
     * Bit set recording which attributes were parsed or loaded: 1 Comment, 2 CommentURL, 4 Expires
     * or Max-Age, 8 Discard, 16 Domain, 32 Path, 64 Port, 128 Secure, 256 Version; saveToXMLNode
     * also tests 512, 1024 and 2048.
     */
    protected int FIncluded;

    /**
     * Syntax family used when parsing; parseServerCookie starts at 4 and moves it to 2 or 3
     * depending on the attributes seen.
     */
    protected int FFormat;

    protected boolean FHostOnly;

    protected boolean FHttpOnly;

    protected String FName;

    protected String FValue;

    protected boolean FPersistent;

    @Override
    protected final TElCookie clone() {
                TElCookie cookie = new TElCookie();
                cookie.assign(this);
                return cookie;
    }

    /**
     *<p> Compares this object to the object provided and returns a numeric value which represents the difference between the two objects.</p>
     *<p> This function is for internal use only.</p>
     */
    protected final int compareTo(TObject Next) {
                int result;
                int i0;
                int i1;
                // An empty path counts as one folder, so it ranks the same as a single-segment
                // path.
                if (SBStrUtils.stringIsEmpty(getPath()))
                    i0 = 1;
                else
                    i0 = SBStrUtils.countFoldersInPath(getPath());
                TElCookie cookie2 = (TElCookie)Next;
                if (SBStrUtils.stringIsEmpty(cookie2.getPath()))
                    i1 = 1;
                else
                    i1 = SBStrUtils.countFoldersInPath(cookie2.getPath());
                // Deeper paths sort first, e.g. a path of three folders comes before a path of
                // one, giving the more specific cookie priority.
                if (i1 < i0)
                    result = -1;
                else if (i1 > i0)
                    result = 1;
                else
                    result = 0;
                // Ties are broken by name, then by domain, both in descending order because the
                // operands are swapped.
                if (result == 0)
                    result = SBStrUtils.compareStr(cookie2.getName(), getName());
                if (result == 0)
                    result = SBStrUtils.compareStr(cookie2.getDomain(), getDomain());
                return result;
    }

    public TElCookie() {
                super();
                setComment("");
                setCommentURL("");
                setDomain("");
                setPath("");
                setPort("");
                setSecure(false);
                setVersion(0);
                setDiscard(false);
                setExpires(SBDateUtils.emptyDateTime());
                setName("");
                setValue("");
                FIncluded = 0;
                // New cookies are persistent unless a caller clears this flag.
                FPersistent = true;
    }

    protected final void assign(TElCookie cookie) {
        setComment(cookie.getComment());
                setCommentURL(cookie.getCommentURL());
                setDomain(cookie.getDomain());
                // Copies every attribute, including the Included mask and Format, so a clone
                // serialises the same way as its source.
                setHostOnly(cookie.getHostOnly());
                setHTTPOnly(cookie.getHTTPOnly());
                setPath(cookie.getPath());
                setPort(cookie.getPort());
                setSecure(cookie.getSecure());
                setVersion(cookie.getVersion());
                setDiscard(cookie.getDiscard());
                setExpires(cookie.getExpires());
                setName(cookie.getName());
                setValue(cookie.getValue());
                FIncluded = cookie.FIncluded;
                setFormat(cookie.getFormat());
                setPersistent(cookie.getPersistent());
    }

    // Joins the parts with the runtime's string concatenation; the first part is the initial value.
    private static String concatStrings(String[] parts) {
        // The first part seeds the result, so callers pass either "" or the text built so far as
        // element 0.
        String[] result = new String[]{parts[0]};
        system.fpc_unicodestr_concat_multi(result, parts);
        return result[0];
    }

    /**
     *<p> This method assembles the contents of the cookie into a Cookie header, suitable for sending in the corresponding HTTP request.</p>
     *<p> Provide the version parameter to set the exact cookie specification and syntax in the header.</p>
     */
    public final String assembleClientCookie(int Version) {
                String result;
                // Versions 0, 1 and 4 or higher send an unquoted name=value; versions 2 and 3
                // quote the value.
                if (Version <= 1 || Version >= 4)
                    result = concatStrings(new String[]{"", FName, "=", FValue});
                else
                    result = concatStrings(new String[]{"", FName, "=\"", FValue, "\""});
                // Attributes are only appended for versions above 1; from version 4 they are
                // plain, below it they take the $-prefixed quoted form.
                if (Version > 1) {
                    if (!SBStrUtils.stringIsEmpty(getPath()))
                        if (Version >= 4)
                            result = concatStrings(new String[]{result, "; Path=", getPath()});
                        else
                            result = concatStrings(new String[]{result, "; $Path=\"", getPath(), "\""});
                    if (!SBStrUtils.stringIsEmpty(getDomain()))
                        if (Version >= 4)
                            result = concatStrings(new String[]{result, "; Domain=", getDomain()});
                        else
                            result = concatStrings(new String[]{result, "; $Domain=\"", getDomain(), "\""});
                    // Port is sent only when the cookie's own Version attribute is above 0,
                    // whatever version was requested.
                    if (getVersion() > 0 && !SBStrUtils.stringIsEmpty(getPort()))
                        if (Version >= 4)
                            result = concatStrings(new String[]{result, "; Port=", getPort()});
                        else
                            result = concatStrings(new String[]{result, "; $Port=\"", getPort(), "\""});
                }
                return result;
    }

    /**
     *<p> This method parses the server-side Set-Cookie header contents and fills the cookie object with parsed data.</p>
     *<p> The date parameter is the reference time for the Max-Age attribute; the last parameter receives true if Max-Age is zero.</p>
     */
    public final void parseServerCookie(String S, Date Version, TSBBoolean Discard) {
        String str;
        TElStringTokenizer tok;
        TElStringList simplePairs;
        Object[] tempObj;
        String[] holder;
        int expOffset;
        int len;
        int i;
        int valCode;
        int maxAge;
                int countSimplePairs;
                String name;
                String value;
                int expInd;
                int cnt;
                str = S;
                // Every attribute is reset first so that nothing from an earlier parse survives a
                // header that omits it.
                FFormat = 4;
                FComment = "";
                FCommentURL = "";
                FDiscard = false;
                FDomain = "";
                FExpires = SBDateUtils.emptyDateTime();
                FPath = "";
                FPort = "";
                FSecure = false;
                FVersion = 0;
                FIncluded = 0;
                // Discard is cleared at the start and set to true only by a Max-Age of zero.
                TSBBoolean.assign(false).fpcDeepCopy(Discard);
                // a comma in the Expires date would confuse the parser, so it is
                // replaced with a space here and restored when the date is parsed
                expOffset = SBStrUtils.stringIndexOf(SBStrUtils.stringToUpper(S), "; EXPIRES=");
                expInd = 0;
                // Offsets are 1-based, as in the runtime's string calls: expOffset + 12 is the
                // character three places after "EXPIRES=", where a comma follows a three-letter
                // day name such as "Mon,".
                if (expOffset >= 1 && ((S == null) ? 0 : S.length()) > (expOffset + 13)) {
                    if (S.charAt(expOffset + 12) == (char)44) {
                        // the comma follows a three-letter day name
                        str = system.fpc_unicodestr_setchar(S, (expOffset + 13), (char)32);
                        expInd = 3;
                    } else {
                        // For longer day names the first comma at or after the start of the date
                        // is replaced, and expInd keeps its distance from that start so the comma
                        // can be restored later.
                        for (len = expOffset + 10; ((S == null) ? 0 : S.length()) >= len; len++) {
                            if (S.charAt(len - 1) == (char)44) {
                                str = system.fpc_unicodestr_setchar(S, len, (char)32);
                                expInd = len - (expOffset + 10);
                                break;
                            }
                        }
                    }
                }
                tok = new TElStringTokenizer();
                try {
                    tok.setDelimiters(";");
                    tok.setOpeningQuote((char)34);
                    tok.setClosingQuote((char)34);
                    // Quotes are kept while splitting on ';' so that a quoted value containing ';'
                    // stays within one token.
                    tok.setTrimQuotes(false);
                    tok.setTrimSpaces(true);
                    tok.setReturnEmptyTokens(false);
                    tok.setSourceString(str);
                    simplePairs = tok.getAll();
                    try {
                        tok.reset();
                        // The same tokenizer is reused to split each pair on '='; quotes are now
                        // trimmed and empty tokens are kept, so "Secure" with no '=' still yields
                        // a name.
                        tok.setDelimiters("=");
                        tok.setTrimQuotes(true);
                        tok.setReturnEmptyTokens(true);
                        value = "";
                        name = "";
                        FIncluded = 0;
                        // the first pair is the cookie name/value
                        tok.setSourceString(simplePairs.getString(0));
                        holder = new String[]{FName};
                        tok.getNext(holder);
                        FName = holder[0];
                        holder = new String[]{FValue};
                        // Takes everything after the first '=' as the value, so '=' inside the
                        // value is preserved.
                        tok.getRest(holder);
                        FValue = holder[0];
                        tok.reset();
                        countSimplePairs = simplePairs.getCount() - 1;
                        for (i = 1; i <= countSimplePairs; i++) {
                            tok.setSourceString(simplePairs.getString(i));
                            holder = new String[]{name};
                            boolean hasName = tok.getNext(holder);
                            name = holder[0];
                            // Names are matched case-insensitively. When a pair gives no name,
                            // name and value keep their values from the previous pair.
                            if (hasName) {
                                name = SBStrUtils.stringToUpper(name);
                                holder = new String[]{value};
                                boolean hasRest = tok.getRest(holder);
                                value = holder[0];
                                if (!hasRest)
                                    value = "";
                            }
                            tok.reset();
                            // Each attribute is taken only the first time; later duplicates are
                            // skipped by testing its bit in FIncluded.
                            if ("COMMENT".equals(name) && ((FIncluded & 1) == 0)) {
                                if (FFormat == 1)
                                    FFormat = 2;
                                FComment = value;
                                FIncluded = (FIncluded | 1);
                            } else if ("COMMENTURL".equals(name) && ((FIncluded & 2) == 0)) {
                                FFormat = 3;
                                FCommentURL = value;
                                FIncluded = (FIncluded | 2);
                            } else if ("DISCARD".equals(name) && ((FIncluded & 8) == 0)) {
                                FDiscard = true;
                                FIncluded = (FIncluded | 8);
                            } else if ("DOMAIN".equals(name) && ((FIncluded & 16) == 0)) {
                                // One leading dot is removed and the domain is lowercased, so
                                // ".Example.com" is stored as "example.com".
                                if (((value == null) ? 0 : value.length() ) > 0 && value.charAt(0) == (char)46)
                                    value = SBStrUtils.stringRemove(value, 1, 1);
                                FDomain = SBStrUtils.lowerCase(value);
                                FIncluded = (FIncluded | 16);
                            } else if ("EXPIRES".equals(name) && ((FIncluded & 4) == 0)) {
                                // Rebuilds the date with its comma restored and dashes turned into
                                // spaces, so both dash and space date forms reach
                                // httpTimeToDateTime.
                                if (expInd == 3) {
                                    // the comma was in the fourth position, so we convert the date
                                    // Mon, 01-Jan-1990 00:00:00 GMT
                                    // to
                                    // Mon, 01 Jan 1990 00:00:00 GMT
                                    value = system.fpc_unicodestr_setchar(value, 4, (char)44);
                                    value = system.fpc_unicodestr_setchar(value, 8, (char)32);
                                    if (value.charAt(11) == (char)45)
                                        value = system.fpc_unicodestr_setchar(value, 12, (char)32);
                                    else if (value.charAt(10) == (char)45)
                                        value = system.fpc_unicodestr_setchar(value, 11, (char)32);
                                } else if (expInd > 3) {
                                    // Puts the comma back at the position recorded before
                                    // tokenizing.
                                    value = system.fpc_unicodestr_setchar(value, (expInd + 1), (char)44);
                                }
                                try {
                                    FExpires = TElHTTPUtils.httpTimeToDateTime(value);
                                    // The Expires bit is set only after a successful conversion;
                                    // on failure the default handler decides whether the exception
                                    // is rethrown.
                                    FIncluded = (FIncluded | 4);
                                } catch (Exception e) {
                                    if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
                                }
                            } else if ("MAX-AGE".equals(name) && ((FIncluded & 4) == 0)) {
                                if (FFormat == 1)
                                    FFormat = 2;
                                int[] errorPos = new int[1];
                                maxAge = system.fpc_val_sint_unicodestr(4, value, errorPos);
                                valCode = errorPos[0];
                                // A value that is not an integer is ignored. A non-zero number
                                // becomes an absolute time measured from the date parameter, and
                                // zero only reports discard through the out flag.
                                if (valCode == 0) {
                                    if (maxAge != 0) {
                                        FExpires = new TimeSpan(0, 0, maxAge).addTo(Version);
                                        FIncluded = (FIncluded | 4);
                                    } else {
                                        TSBBoolean.assign(true).fpcDeepCopy(Discard);
                                    }
                                }
                            } else if ("PATH".equals(name) && ((FIncluded & 32) == 0)) {
                                FPath = value;
                                FIncluded = (FIncluded | 32);
                            } else if ("PORT".equals(name) && ((FIncluded & 64) == 0)) {
                                FPort = value;
                                FIncluded = (FIncluded | 64);
                            } else if ("SECURE".equals(name) && ((FIncluded & 128) == 0)) {
                                FSecure = true;
                                FIncluded = (FIncluded | 128);
                            } else if ("VERSION".equals(name) && ((FIncluded & 256) == 0)) {
                                // A Version attribute moves the format from 4 to 2.
                                if (FFormat == 4)
                                    FFormat = 2;
                                int[] errorPos = new int[1];
                                cnt = system.fpc_val_sint_unicodestr(4, value, errorPos);
                                valCode = errorPos[0];
                                // The version is stored only when the text parses fully as an
                                // integer.
                                if (valCode == 0) {
                                    FVersion = cnt;
                                    FIncluded = (FIncluded | 256);
                                }
                            }
                        }
                    } finally {
                        // The pair list and the tokenizer are released even if parsing throws.
                        tempObj = new Object[]{
                                    simplePairs};
                        SBUtils.freeAndNil(tempObj);
                        simplePairs = (TElStringList)tempObj[0];
                    }
                } finally {
                    tempObj = new Object[]{
                                tok};
                    SBUtils.freeAndNil(tempObj);
                    tok = (TElStringTokenizer)tempObj[0];
                }
    }

    /**
     * Reads what saveToXMLNode writes. Missing or non-numeric Included, Version and Format values
     * fall back to 0, subject to the default exception handler.
     */
    protected final void loadFromXMLNode(TElXMLDOMElement ANode) {
        String str;
        String httpOnlyStr;
        setName(ANode.getAttribStrings("Name"));
        str = ANode.getAttribStrings("Included");
        if (!SBStrUtils.stringIsEmpty(str)) {
            try {
                FIncluded = SBStrUtils.strToInt(str);
            } catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
                FIncluded = 0;
            }
        }
        FComment = ANode.getAttribStrings("Comment");
        FCommentURL = ANode.getAttribStrings("CommentURL");
        FDomain = ANode.getAttribStrings("Domain");
        FPath = ANode.getAttribStrings("Path");
        FPort = ANode.getAttribStrings("Port");
        str = ANode.getAttribStrings("Version");
        if (!SBStrUtils.stringIsEmpty(str)) {
            try {
                FVersion = SBStrUtils.strToInt(str);
            } catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
                FVersion = 0;
            }
        }
        str = ANode.getAttribStrings("Format");
        if (!SBStrUtils.stringIsEmpty(str)) {
            try {
                FFormat = SBStrUtils.strToInt(str);
            } catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
                FFormat = 0;
            }
        }
        str = ANode.getAttribStrings("HostOnly");
        str = SBStrUtils.lowerCase(str);
        // Only the text "true", in any case, sets these flags; any other text or a missing
        // attribute clears them.
        setHostOnly("true".equals(str));
        httpOnlyStr = ANode.getAttribStrings("HttpOnly");
        httpOnlyStr = SBStrUtils.lowerCase(httpOnlyStr);
        setHTTPOnly("true".equals(httpOnlyStr));
        str = ANode.getAttribStrings("Secure");
        str = SBStrUtils.lowerCase(str);
        setSecure("true".equals(str));
        str = ANode.getAttribStrings("Expires");
        if (!SBStrUtils.stringIsEmpty(str)) {
            try {
                setExpires(SBDateUtils.generalizedTimeToDateTime(str));
            } catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
                // An unparsable Expires is replaced by the current UTC time, so the cookie comes
                // back as already expired instead of having no expiry.
                setExpires(SBDateUtils.utcNow());
            }
        }
        // The cookie value is kept as the element's text, not as an attribute.
        str = ANode.getTextContent();
        setValue(str);
    }

    protected final void saveToXMLNode(TElXMLDOMElement ANode) {
        // The name is URL-encoded on save, but loadFromXMLNode does not decode it.
        ANode.setAttribStrings("Name", SBEncoding.urlEncode(getName()));
        // Optional attributes are written only when their bit is set in the Included mask, and the
        // mask itself is always saved so loading can restore it.
        if ((getIncluded() & 1) == 1)
            ANode.setAttribStrings("Comment", getComment());
        if ((getIncluded() & 2) == 2)
            ANode.setAttribStrings("CommentURL", getCommentURL());
        if ((getIncluded() & 16) == 16)
            ANode.setAttribStrings("Domain", getDomain());
        if ((getIncluded() & 32) == 32)
            ANode.setAttribStrings("Path", getPath());
        if ((getIncluded() & 4) == 4)
            ANode.setAttribStrings("Expires", SBDateUtils.dateTimeToGeneralizedTime(getExpires()));
        if ((getIncluded() & 512) == 512)
            ANode.setAttribStrings("HostOnly", SBConstants.BooleanStrings[(getHostOnly() ? 1 : 0)]);
        if ((getIncluded() & 1024) == 1024)
            ANode.setAttribStrings("HttpOnly", SBConstants.BooleanStrings[(getHTTPOnly() ? 1 : 0)]);
        if ((getIncluded() & 2048) == 2048)
            ANode.setAttribStrings("Format", SBStrUtils.intToStr(getFormat()));
        if ((getIncluded() & 64) == 64)
            ANode.setAttribStrings("Port", getPort());
        if ((getIncluded() & 128) == 128)
            ANode.setAttribStrings("Secure", SBConstants.BooleanStrings[(getSecure() ? 1 : 0)]);
        if ((getIncluded() & 256) == 256)
            ANode.setAttribStrings("Version", SBStrUtils.intToStr(getVersion()));
        ANode.setAttribStrings("Included", SBStrUtils.intToStr(getIncluded()));
        ANode.setTextContent(this.getValue());
    }

    /**
     *<p> Contains the value of the "Comment" parameter.</p>
     */
    public String getComment() {
        return FComment;
    }

    /**
     *<p> Contains the value of the "CommentURL" parameter.</p>
     */
    public String getCommentURL() {
        return FCommentURL;
    }

    /**
     *<p> Returns true if the cookie should be discarded at the end of the session according to the server.</p>
     */
    protected boolean getDiscard() {
        return FDiscard;
    }

    /**
     *<p> Contains the value of the "Domain" parameter.</p>
     */
    public String getDomain() {
        return FDomain;
    }

    /**
     *<p> Contains the value of the "Expires" parameter.</p>
     */
    public Date getExpires() {
        return FExpires;
    }

    public int getFormat() {
        return FFormat;
    }

    /**
     *<p> Returns true if the cookie being processed is HttpOnly.</p>
     *<p> This property specifies the HttpOnly flag on the cookie (if present). Cookies with this flag should only be sent to HTTP interfaces of the server and should not be created or modified by non-HTTP clients (such as JavaScript in browsers).</p>
     */
    public boolean getHTTPOnly() {
        return FHttpOnly;
    }

    /**
     *<p> Returns true if the cookie being processed is HostOnly.</p>
     *<p> This property specifies a cookie that should be limited to the server that issued it (versus any server inside the specified domain).</p>
     */
    public boolean getHostOnly() {
        return FHostOnly;
    }

    public int getIncluded() {
        return FIncluded;
    }

    /**
     *<p> Use this property to obtain the cookie's name.</p>
     */
    public String getName() {
        return FName;
    }

    /**
     *<p> Contains the value of the "Path" parameter.</p>
     */
    public String getPath() {
        return FPath;
    }

    /**
     *<p> This property defines whether the cookie has any persistence on the client side.</p>
     */
    public boolean getPersistent() {
        return FPersistent;
    }

    /**
     *<p> Contains the value of the "Port" parameter.</p>
     */
    public String getPort() {
        return FPort;
    }

    /**
     *<p> Contains the value of the "Secure" parameter.</p>
     */
    public boolean getSecure() {
        return FSecure;
    }

    /**
     *<p> Contains the value of the cookie.</p>
     */
    public String getValue() {
        return FValue;
    }

    /**
     *<p> Contains the value of the "Version" parameter.</p>
     */
    public int getVersion() {
        return FVersion;
    }

    /**
     *<p> Set this property to the value of the Comment parameter.</p>
     */
    public void setComment(String value) {
        FComment = value;
    }

    /**
     *<p> Set this property to the value of the CommentURL parameter.</p>
     */
    public void setCommentURL(String value) {
        FCommentURL = value;
    }

    /**
     *<p> Set this property to true in order to discard the cookie at the end of the client session.</p>
     */
    protected void setDiscard(boolean value) {
        FDiscard = value;
    }

    /**
     *<p> Set this property to the value of the Domain parameter.</p>
     */
    public void setDomain(String value) {
        FDomain = value;
    }

    /**
     *<p> Set this property to the value of the Expires parameter.</p>
     */
    public void setExpires(Date value) {
        FExpires = value;
    }

    public void setFormat(int value) {
        FFormat = value;
    }

    /**
     *<p> Set this property to true to set the HttpOnly flag on the cookie.</p>
     */
    public void setHTTPOnly(boolean value) {
        FHttpOnly = value;
    }

    /**
     *<p> Have this property set to true to set the HostOnly flag on the cookie.</p>
     */
    public void setHostOnly(boolean value) {
        FHostOnly = value;
    }

    /**
     *<p> Set this property to cookie's name.</p>
     */
    public void setName(String value) {
        FName = value;
    }

    /**
     *<p> Set this property to the value of the Path parameter.</p>
     */
    public void setPath(String value) {
        FPath = value;
    }

    /**
     *<p> Set this property to false to make this cookie a session cookie.</p>
     */
    public void setPersistent(boolean value) {
        FPersistent = value;
    }

    /**
     *<p> Set this property to the value of the Port parameter.</p>
     */
    public void setPort(String value) {
        FPort = value;
    }

    /**
     *<p> Set this property to the value of the Secure parameter.</p>
     */
    public void setSecure(boolean value) {
        FSecure = value;
    }

    /**
     *<p> Use this property to set the cookie's value.</p>
     */
    public void setValue(String value) {
        FValue = value;
    }

    /**
     *<p> Set this property to the value of the Version parameter.</p>
     */
    public void setVersion(int value) {
        FVersion = value;
    }

}
