package obnorix.HTTPServer;

import java.util.Date;
import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;

/**
 * The parse methods store their results in FCurrentRequestParams, which must be set before any of
 * them runs.
 */
public class TElHTTPSServer extends TElTransportControlBase 
    implements IElSSLCertificateHandlerContainer
{
    // AuthDigestExpire keeps the number of seconds after which the Digest Authorization is not
    // valid. A value of zero or less makes Authorization always valid.
    protected int FAuthDigestExpire;
    // CurrentRequestParams keeps the parameters parsed from the current request.
    protected TElHTTPServerRequestParams FCurrentRequestParams;
    // ValidateDigestNonce checks that specified nonce value was recently created, that is its
    // validity time has not yet expired and can be used for authorization. An expired or
    // unreadable nonce makes the server send an authorization request.
    protected final boolean validateDigestNonce(String nonce)
    {
        boolean result;
        Date dt;
        Date valid;
        // Debug output is written only when a dumper exists and its level is not the lowest one;
        // the same check guards every dump call below.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ValidateDigestNonce", "Nonce: "+nonce);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ValidateDigestNonce", "AuthDigestExpire: "+SBStrUtils.intToStr(FAuthDigestExpire));
        }
        // With a zero or negative expiry the nonce is not decoded at all, so even a malformed
        // nonce passes.
        if (FAuthDigestExpire > 0)
        {
            result = false;
            try
            {
                // The nonce's first 20 characters, base64-decoded, are read as a UTC time; a
                // short, non-base64 or non-time prefix throws, which the catch turns into a
                // rejection.
                dt = SBDateUtils.utcTimeToDateTime(SBEncoding.base64DecodeString(SBStrUtils.stringSubstring(nonce, 1, 20)), false);
                valid = SBDateUtils.dateTimeAddSeconds(dt, FAuthDigestExpire);
                // A nonce is still valid at exactly its expiry instant, since equality counts as
                // not yet expired.
                if (SBDateUtils.dateTimeCompare(valid, SBDateUtils.dateTimeUtcNow()) >= 0)
                    result = true;
            }
            catch (Exception e)
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ValidateDigestNonce", e);
            }
            // A rejected nonce already triggers an authorization request here, so callers need not
            // send one again.
            if (!result)
                sendAuthRequired(true);
        }
        else
            result = true;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ValidateDigestNonce", "Result: "+SBUtils.sbBoolToStr(result));
        return result;
    }
    // ParseHeaderContentRange parses the HTTP 'Content-Range' header.
    protected final boolean parseHeaderContentRange(String rangeValue)
    {
        boolean result;
        String upperValue;
        long rangeStart;
        long rangeEnd;
        long rangeSize;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderContentRange", "RangeValue: "+rangeValue);
        upperValue = SBStrUtils.upperCase(rangeValue);
        if (!SBStrUtils.stringStartsWith(upperValue, "BYTES "))
            result = false;
        else
        {
            TElStringTokenizer t = new TElStringTokenizer();
            try
            {
                // Positions are 1-based, so index 7 skips the six characters of "BYTES " and the
                // rest is split on both '-' and '/'. For "bytes 0-499/1234" the tokens are "0",
                // "499", "1234".
                t.setSourceString(SBStrUtils.stringSubstring(upperValue, 7));
                t.setReturnEmptyTokens(false);
                t.setDelimiters("-/");
                {
                    TElStringList tmp = t.getAll();
                    result = false;
                    // Fewer than three tokens leaves the result false and the request parameters
                    // untouched.
                    if (tmp.getCount() >= 3)
                    {
                        try
                        {
                            // Start and end are stored one at a time, so a bad end value leaves
                            // the new start already stored while the result stays false.
                            rangeStart = SBStrUtils.strToInt64(tmp.getString(0));
                            FCurrentRequestParams.setContentRangeStart(rangeStart);
                            rangeEnd = SBStrUtils.strToInt64(tmp.getString(1));
                            FCurrentRequestParams.setContentRangeEnd(rangeEnd);
                            rangeSize = SBStrUtils.strToInt64Def(tmp.getString(2), -2);
                            FCurrentRequestParams.setContentRangeFullSize(rangeSize);
                            result = true;
                        }
                        catch (Exception e)
                        {
                            // The handler decides whether a number format error is rethrown or
                            // swallowed into a false result.
                            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                                throw e;
                        }
                    }
                    // The list is released only on the path without an exception; the tokenizer
                    // below is released in every case.
                    Object[] listHolder = {tmp};
                    SBUtils.freeAndNil(listHolder);
                    tmp = (TElStringList)listHolder[0];
                }
            }
            finally
            {
                Object[] tokenizerHolder = {t};
                SBUtils.freeAndNil(tokenizerHolder);
                t = (TElStringTokenizer)tokenizerHolder[0];
            }
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderContentRange", "Result: "+SBUtils.sbBoolToStr(result));
        return result;
    }
    // ParseHeaderRange parses the HTTP 'Range' header. A value that is not a byte range is
    // left unparsed and still counts as success.
    protected final boolean parseHeaderRange(String rangeValue)
    {
        boolean result;
        String headerValue;
        TElStringTokenizer t;
        TElStringList tmp;
        int i;
        String Current;
        int HyphensPos;
        long rs;
        long re;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderRange", "RangeValue: "+rangeValue);
        try
        {
            headerValue = SBStrUtils.stringToUpper(rangeValue);
            if (SBStrUtils.stringStartsWith(headerValue, "BYTES="))
            {
                Current = "";
                t = new TElStringTokenizer();
                try
                {
                    t.setReturnEmptyTokens(false);
                    t.setDelimiters(",");
                    // Index 7 skips the six characters of "BYTES=", so "bytes=0-99, 200-" yields
                    // the items "0-99" and "200-".
                    t.setSourceString(SBStrUtils.stringSubstring(headerValue, 7));
                    t.setTrimSpaces(true);
                    tmp = t.getAll();
                    // The range count is set to the full item count before any item is parsed, so
                    // items without a hyphen keep whatever start and end the range list holds for
                    // them.
                    FCurrentRequestParams.getAcceptRanges().setRangeCount(tmp.getCount());
                    for (i = 0; i <= tmp.getCount() - 1; i++)
                    {
                        Current = tmp.getString(i);
                        HyphensPos = SBStrUtils.stringIndexOf(Current, '-');
                        // A hyphen at position 1 is a suffix range such as "-500": the start stays
                        // -2 and only the end is read.
                        if (HyphensPos >= 1)
                        {
                            rs = -2;
                            re = -2;
                            // -2 marks a side that is missing or not a number, so "200-" becomes
                            // start 200, end -2.
                            if (HyphensPos > 1)
                                rs = SBStrUtils.strToInt64Def(SBStrUtils.stringSubstring(Current, 1, HyphensPos - 1), -2);
                            if ((Current == null ? 0 :Current.length()) > HyphensPos)
                                re = SBStrUtils.strToInt64Def(SBStrUtils.stringSubstring(Current, HyphensPos + 1), -2);
                            FCurrentRequestParams.getAcceptRanges().setRangeStart(i, rs);
                            FCurrentRequestParams.getAcceptRanges().setRangeEnd(i, re);
                        }
                    };
                    Object[] listHolder = {tmp};
                    SBUtils.freeAndNil(listHolder);
                    tmp = (TElStringList)listHolder[0];
                }
                finally
                {
                    Object[] tokenizerHolder = {t};
                    SBUtils.freeAndNil(tokenizerHolder);
                    t = (TElStringTokenizer)tokenizerHolder[0];
                }
            }
            // Headers that do not begin with "BYTES=" reach this point unparsed and still return
            // true.
            result = true;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;
            // Only an exception the handler chooses not to rethrow gives a false result.
            result = false;
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderRange", "Result: "+SBUtils.sbBoolToStr(result));
        return result;
    }
    // ParseHeaderAcceptEncoding parses the HTTP 'Accept-Encoding' header.
    protected final void parseHeaderAcceptEncoding(String headerValue)
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderAcceptEncoding", "HeaderValue: "+headerValue);
        TElStringTokenizer t = new TElStringTokenizer();
        try
        {
            t.setReturnEmptyTokens(false);
            t.setDelimiters(",");
            t.setSourceString(headerValue);
            t.setTrimSpaces(true);
            TElStringList tmp = t.getAll();
            try
            {
                int index = 0;
                for (int i = index, last = tmp.getCount() - 1; i <= last; i++)
                {
                    index = i;
                    String Current = tmp.getString(i);
                    String cNameUpper = "";
                    String qvalue = "";
                    int semicPos = SBStrUtils.stringIndexOf(Current, ';');
                    // With no ';' or one at position 1, the whole item is taken as the coding name
                    // with no q-value.
                    if (semicPos <= 1)
                        cNameUpper = SBStrUtils.stringToUpper(Current);
                    else
                    {
                        // The q-value text keeps the ';' at semicPos after trimming, so it reads
                        // like ";Q=0" and never equals "Q=0"; with a ';' present the coding is
                        // always marked as accepted.
                        qvalue = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(Current, semicPos)));
                        cNameUpper = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(Current, 1, semicPos - 1)));
                    }
                    // fpc_unicodestr_compare_equal returns 0 when both strings are equal
                    if (system.fpc_unicodestr_compare_equal(cNameUpper, "GZIP") == 0)
                    {
                        // Only the exact text "Q=0" disables a coding; "q=0.0" or any other value
                        // enables it.
                        if (system.fpc_unicodestr_compare_equal(qvalue, "Q=0") == 0)
                            FCurrentRequestParams.FAcceptGZip = false;
                        else
                            FCurrentRequestParams.FAcceptGZip = true;
                        // Gzip is preferred only when it is the first listed item, whatever its
                        // q-value.
                        if (index == 0)
                            FCurrentRequestParams.FPreferGzip = true;
                    }
                    else
                    if (system.fpc_unicodestr_compare_equal(cNameUpper, "DEFLATE") == 0)
                    {
                        if (system.fpc_unicodestr_compare_equal(qvalue, "Q=0") == 0)
                            FCurrentRequestParams.FAcceptDeflate = false;
                        else
                            FCurrentRequestParams.FAcceptDeflate = true;
                    }
                    else
                    if (system.fpc_unicodestr_compare_equal(cNameUpper, "IDENTITY") == 0)
                    {
                        if (system.fpc_unicodestr_compare_equal(qvalue, "Q=0") == 0)
                            FCurrentRequestParams.FAcceptIdentity = false;
                        else
                            FCurrentRequestParams.FAcceptIdentity = true;
                    }
                }
                // Compression is accepted when either gzip or deflate is; identity plays no part.
                // The flags are only ever set here, never cleared first, so entries missing from
                // this header keep their earlier values.
                if (FCurrentRequestParams.FAcceptGZip || FCurrentRequestParams.FAcceptDeflate)
                    FCurrentRequestParams.FAcceptCompression = true;
                else
                    FCurrentRequestParams.FAcceptCompression = false;
            }
            finally
            {
                Object[] listHolder = {tmp};
                SBUtils.freeAndNil(listHolder);
                tmp = (TElStringList)listHolder[0];
            }
        }
        finally
        {
            Object[] tokenizerHolder = {t};
            SBUtils.freeAndNil(tokenizerHolder);
            t = (TElStringTokenizer)tokenizerHolder[0];
        }
    }
    // ParseHeaderTransferEncoding parses the HTTP 'Transfer-Encoding' header.
    protected final void parseHeaderTransferEncoding(String headerValue)
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderTransferEncoding", "HeaderValue: "+headerValue);
        TElStringTokenizer t = new TElStringTokenizer();
        try
        {
            t.setReturnEmptyTokens(false);
            t.setDelimiters(",");
            t.setSourceString(headerValue);
            t.setTrimSpaces(true);
            TElStringList tmp = t.getAll();
            try
            {
                int i = 0;
                int last = tmp.getCount() - 1;
                // The do-while body runs once for each index from 0 to last; an empty list skips
                // it entirely.
                if (i <= last)
                    do
                    {
                        String w = SBStrUtils.upperCase(tmp.getString(i));
                        // Codings are compared case-insensitively, and any coding other than the
                        // four known ones sets the invalid flag without stopping the loop, so
                        // later codings are still recorded.
                        if (system.fpc_unicodestr_compare_equal(w, "CHUNKED") == 0)
                            FCurrentRequestParams.FChunked = true;
                        else
                        if (system.fpc_unicodestr_compare_equal(w, "GZIP") == 0)
                            FCurrentRequestParams.FGZipped = true;
                        else
                        if (system.fpc_unicodestr_compare_equal(w, "DEFLATE") == 0)
                            FCurrentRequestParams.FDeflated = true;
                        else
                        if (system.fpc_unicodestr_compare_equal(w, "IDENTITY") == 0)
                            FCurrentRequestParams.FIdentity = true;
                        else
                            FCurrentRequestParams.FInvalidTransferEnc = true;
                    } while (i++ != last);
            }
            finally
            {
                Object[] listHolder = {tmp};
                SBUtils.freeAndNil(listHolder);
                tmp = (TElStringList)listHolder[0];
            }
        }
        finally
        {
            Object[] tokenizerHolder = {t};
            SBUtils.freeAndNil(tokenizerHolder);
            t = (TElStringTokenizer)tokenizerHolder[0];
        }
    }
    // ParseHeaderCookie parses the HTTP 'Cookie' header.
    protected final void parseHeaderCookie(String headerValue)
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderCookie", "HeaderValue: "+headerValue);
        TElStringTokenizer t = new TElStringTokenizer();
        try
        {
            t.setReturnEmptyTokens(false);
            t.setDelimiters(";");
            t.setSourceString(headerValue);
            t.setTrimSpaces(true);
            // The tokens are added straight into the request's cookie list, one "name=value" item
            // per ';'-separated part, with spaces trimmed and empty parts dropped.
            t.getAll(FCurrentRequestParams.getCookies());
        }
        finally
        {
            Object[] tokenizerHolder = {t};
            SBUtils.freeAndNil(tokenizerHolder);
            t = (TElStringTokenizer)tokenizerHolder[0];
        }
    }
}
