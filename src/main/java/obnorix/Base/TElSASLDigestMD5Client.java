/*
 * Builds the client reply to a digest challenge, in either SASL form or HTTP Authorization form
 * depending on an HTTP flag. processChallenge parses the server's comma-separated name=value
 * challenge with parseParamsLine. It finds realm, nonce, opaque, qop and algorithm through
 * getParamsPos. It then hashes the user name, realm and password together with the server nonce,
 * client nonce, count and request line into a lowercase hex response value. The finished reply is
 * cached in FCached, so later calls return a copy of it without parsing again, and getComplete
 * turns true once that first reply exists. The request method, custom method string, URI and HTTP
 * flag must be set before processChallenge, because they feed into both the hash and the reply
 * text.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/**
 * Each instance holds the nonce state and cached reply for one exchange; Destroy releases the
 * string and buffer fields before the base cleanup runs.
 */
public class TElSASLDigestMD5Client extends TElSASLClient
{
    /**
     * Count of replies built; processChallenge raises it by one when it builds a fresh reply, and
     * getComplete needs it at 1 or more.
     */
    int FStep = 0;
    /**
     * Cleared once a reply is built; together with FStep it decides getComplete.
     */
    boolean FMore = true;
    /**
     * Selects the method text in the HTTP A2 string: 0 means use FCRequest, and any other value N
     * picks entry N-1 of SBHTTPSConstants.HTTPCommandStrings, so the default 1 picks the first
     * entry.
     */
    int FReqMethod = 1;
    /**
     * Client nonce sent as cnonce, at least 8 characters after padding; regenerated only when the
     * server nonce changes.
     */
    String FCNonce = "";
    /**
     * Last server nonce seen; compared with the incoming nonce to decide whether the nonce count
     * restarts.
     */
    String FSNonce = "";
    /**
     * Nonce count sent as nc and hashed as 8 zero-padded digits; set to 1 for a new server nonce,
     * otherwise incremented.
     */
    int FCNonceCount = 0;
    /**
     * Method name used in the HTTP A2 string when FReqMethod is 0.
     */
    String FCRequest = "";
    /**
     * Last reply bytes; while this is non-empty, processChallenge skips all parsing and hashing
     * and returns a copy.
     */
    byte[] FCached = SBUtils.emptyArray();
    /**
     * true gives the HTTP form: "uri=", algorithm echoed, A2 built from the request method, quoted
     * response. false gives the SASL form: "digest-uri=", A2 built from "AUTHENTICATE:", unquoted
     * response.
     */
    boolean FHTTPAuth = true;

    static {
    fpc_init_typed_consts_helper();
}


    public final String getPassword ()
    {
        // Reads the base class's named value "Password"; setPassword writes the same key, so both
        // sides stay in step.
        return getValue("Password");
    }


    public final String getUserName ()
    {
        return getValue("UserName");
    }

    /**
     * Package-visible; public code reaches the URI through getRequestURI and setRequestURI, which
     * wrap these two accessors.
     */
    final String getURI ()
    {
        return getValue("URI");
    }

    public final void setPassword (String value)
    {
        setValue("Password", value);
    }

    public final void setUserName (String value)
    {
        setValue("UserName", value);
    }

    final void setURI (String value)
    {
        setValue("URI", value);
    }

    /**
     * Case-insensitive linear search of the list held in pp[0]; returns the index of the first
     * record whose Name matches, or -1. Example: for records [Realm, nonce] and name "NONCE" the
     * loop stops at i = 1. The one-slot array only carries the list in; this method never replaces
     * pp[0], so callers read back the same list.
     */
    final int getParamsPos(String name, ArrayList[] pp)
    {
        int result;
        int i;
        result = -1;
        i = 0;
        // Both names are lowercased on each pass, so "QOP" matches "qop"; the loop stops at the
        // first match, so a later duplicate name is never returned.
        while (pp[0].getCount() > i && system.fpc_unicodestr_compare_equal(SBStrUtils.lowerCase(((ParamRecord) pp[0].getItem(i)).Name), SBStrUtils.lowerCase(name)) != 0)
            i++;
        // i equal to the count means the loop ran off the end without a match, and result stays
        // -1.
        if (pp[0].getCount() != i)
            result = i;
        return result;
    }

    /**
     * Splits the challenge on commas into ParamRecord entries, with trimmed name and value and one
     * surrounding pair of double quotes removed. A token that stringSplitPV does not split is
     * dropped. Empty input yields an empty list, never null.
     */
    final ArrayList parseParamsLine(String str)
    {
        ArrayList res;
        TElStringTokenizer tok;
        String ts;
        String cs;
        String vs;
        ParamRecord ps;
        res = new ArrayList();
        tok = new TElStringTokenizer();
        try {
            // With empty tokens turned off, ",," or a trailing comma produces no record.
            tok.setReturnEmptyTokens(false);
            tok.setDelimiters(",");
            tok.setSourceString(str);
            ts = "";
            while (true) {
                boolean hasNext;
                {
                    // getNext writes the next token into this one-slot holder, and ts carries it
                    // out to the split step.
                    String[] token = new String[1];
                    system.fpc_initialize_array_unicodestring(token, 0);
                    token[0] = ts;
                    hasNext = tok.getNext(token);
                    ts = token[0];
                }
                if (!(hasNext))
                    break;
                {
                    String[] namePart = new String[1];
                    system.fpc_initialize_array_unicodestring(namePart, 0);
                    {
                        String[] valuePart = new String[1];
                        system.fpc_initialize_array_unicodestring(valuePart, 0);
                        // When split is false the whole token is skipped and no record is added.
                        boolean split = SBStrUtils.stringSplitPV(ts, namePart, valuePart);
                        cs = namePart[0];
                        vs = valuePart[0];
                        if (split) {
                            ps = new ParamRecord();
                            ps.Name = SBStrUtils.stringTrim(cs);
                            ps.Value = SBStrUtils.stringTrim(vs);
                            // strip surrounding double quotes from the value
                            if (ps.Value != null && ps.Value.length() >= 3) {
                                // Needs at least 3 characters, so a bare pair of quotes stays as
                                // two quote characters. The substring is 1-based: a quoted abc
                                // (length 5) gives start 2, length 3, yielding abc.
                                if (ps.Value.charAt(0) == 34 && ps.Value.charAt((ps.Value == null ? 0 : ps.Value.length()) - 1) == 34) {
                                    ps.Value = SBStrUtils.stringSubstring(ps.Value, 2, (ps.Value == null ? 0 : ps.Value.length()) - 2);
                                }

                            }

                            res.add_2(ps);
                        }

                    }

                }

            }

        } finally {
            // The tokenizer is freed in finally even if parsing throws; freeAndNil clears the
            // holder, and tok is read back from it.
            Object[] tokHolder = {tok};
            SBUtils.freeAndNil(tokHolder);
            tok = ((TElStringTokenizer) tokHolder[0]);
        }
        return res;
    }

    @Override
    public void processChallenge(byte[] challenge, byte[][] fcResponse)  {
        byte[] prevPtr;
        ArrayList l;
        String initRs;
        int realmpos;
        ArrayList rl;
        int nonpos;
        ArrayList nl;
        int opaquepos;
        ArrayList ol;
        String qop;
        int qoppos;
        ArrayList ql;
        TElHashFunction hash;
        byte[] a1;
        int a1pos;
        ArrayList a1l;
        String a1s;
        String ha1s;
        int algpos;
        ArrayList algl;
        int apos;
        String a2s;
        String cs;
        String cnt;
        byte[] colon;
        // Cleared first, so the caller sees null unless a reply is fully built or taken from the
        // cache.
        fcResponse[0] = null;
        prevPtr = new byte[0];
        // Parses only when no reply is cached; otherwise the else branch returns the cached copy.
        if ((FCached != null ? FCached.length : 0) <= 0) {
            l = parseParamsLine(SBUtils.stringOfBytes(challenge));
            {
                String[] dest = new String[1];
                system.fpc_initialize_array_unicodestring(dest, 0);
                dest[0] = "";
                String[] parts = new String[3];
                system.fpc_initialize_array_unicodestring(parts, 0);
                // The reply starts with the user name; each added field ends with ", ", and the
                // final response field closes the string without one.
                parts[0] = "username=\"";
                parts[1] = getUserName();
                parts[2] = "\", ";
                system.fpc_unicodestr_concat_multi(dest, parts);
                initRs = dest[0];
            }
            {
                ArrayList[] lists = {l};
                realmpos = getParamsPos("realm", lists);
                rl = lists[0];
            }
            // Without a realm nothing more happens: fcResponse[0] stays null and no field changes.
            if (realmpos != -1) {
                {
                    String[] dest = new String[1];
                    system.fpc_initialize_array_unicodestring(dest, 0);
                    dest[0] = initRs;
                    String[] parts = new String[4];
                    system.fpc_initialize_array_unicodestring(parts, 0);
                    parts[0] = initRs;
                    parts[1] = "realm=\"";
                    parts[2] = ((ParamRecord) rl.getItem(realmpos)).Value;
                    parts[3] = "\", ";
                    system.fpc_unicodestr_concat_multi(dest, parts);
                    initRs = dest[0];
                }
                {
                    ArrayList[] lists = {rl};
                    nonpos = getParamsPos("nonce", lists);
                    nl = lists[0];
                }
                // Without a nonce the method also ends with a null reply, and the nonce state
                // stays untouched.
                if (nonpos != -1) {
                    {
                        String[] dest = new String[1];
                        system.fpc_initialize_array_unicodestring(dest, 0);
                        dest[0] = initRs;
                        String[] parts = new String[4];
                        system.fpc_initialize_array_unicodestring(parts, 0);
                        parts[0] = initRs;
                        parts[1] = "nonce=\"";
                        parts[2] = ((ParamRecord) nl.getItem(nonpos)).Value;
                        parts[3] = "\", ";
                        system.fpc_unicodestr_concat_multi(dest, parts);
                        initRs = dest[0];
                    }
                    // A nonzero compare result means the incoming nonce differs from the stored
                    // one.
                    if (system.fpc_unicodestr_compare_equal(FSNonce, ((ParamRecord) nl.getItem(nonpos)).Value) != 0) {
                        // new server nonce: restart the counter and generate a fresh client nonce
                        FSNonce = ((ParamRecord) nl.getItem(nonpos)).Value;
                        FCNonceCount = 1;
                        // Four random bytes become a lowercase text form, and the loop then
                        // prepends "0" until the client nonce has at least 8 characters.
                        byte[] rnd = (byte[]) system.fpc_setlength_dynarr_generic(prevPtr, new byte[4], false, true);
                        SBRandom.sbRndGenerate(rnd, 0, 4);
                        FCNonce = SBStrUtils.lowerCase(SBBufferUtils.binaryToString(rnd));
                        while (FCNonce == null || FCNonce.length() < 8) {
                            String[] dest = new String[1];
                            system.fpc_initialize_array_unicodestring(dest, 0);
                            system.fpc_unicodestr_concat(dest, "0", dest[0] = FCNonce);
                            FCNonce = dest[0];
                        }

                    } else
                        FCNonceCount++;

                    // SASL form names the field digest-uri and HTTP form names it uri; both take
                    // the value from getRequestURI.
                    if (!(getHTTPAuth())) {
                        String[] dest = new String[1];
                        system.fpc_initialize_array_unicodestring(dest, 0);
                        dest[0] = initRs;
                        String[] parts = new String[4];
                        system.fpc_initialize_array_unicodestring(parts, 0);
                        parts[0] = initRs;
                        parts[1] = "digest-uri=\"";
                        parts[2] = getRequestURI();
                        parts[3] = "\", ";
                        system.fpc_unicodestr_concat_multi(dest, parts);
                        initRs = dest[0];
                    } else {
                        String[] dest = new String[1];
                        system.fpc_initialize_array_unicodestring(dest, 0);
                        dest[0] = initRs;
                        String[] parts = new String[4];
                        system.fpc_initialize_array_unicodestring(parts, 0);
                        parts[0] = initRs;
                        parts[1] = "uri=\"";
                        parts[2] = getRequestURI();
                        parts[3] = "\", ";
                        system.fpc_unicodestr_concat_multi(dest, parts);
                        initRs = dest[0];
                    }

                    {
                        ArrayList[] lists = {nl};
                        opaquepos = getParamsPos("opaque", lists);
                        ol = lists[0];
                    }
                    // opaque is echoed back only when the challenge carries it.
                    if (opaquepos >= 0) {
                        String[] dest = new String[1];
                        system.fpc_initialize_array_unicodestring(dest, 0);
                        dest[0] = initRs;
                        String[] parts = new String[4];
                        system.fpc_initialize_array_unicodestring(parts, 0);
                        parts[0] = initRs;
                        parts[1] = "opaque=\"";
                        parts[2] = ((ParamRecord) ol.getItem(opaquepos)).Value;
                        parts[3] = "\", ";
                        system.fpc_unicodestr_concat_multi(dest, parts);
                        initRs = dest[0];
                    }

                    {
                        ArrayList[] lists = {ol};
                        qoppos = getParamsPos("qop", lists);
                        ql = lists[0];
                    }
                    // With no qop offered, qop is empty, and the count, client nonce and qop are
                    // left out of both the hash and the reply.
                    if (qoppos == -1)
                        qop = "";
                    else {
                        String[] dest = new String[1];
                        system.fpc_initialize_array_unicodestring(dest, 0);
                        dest[0] = "";
                        // The appended comma makes "auth," match only a whole option. Example:
                        // "auth-int,auth" becomes "auth-int,auth,", which contains "auth,", so qop
                        // is "auth". "auth-int,auth-conf," has no match and falls through.
                        system.fpc_unicodestr_concat(dest, ((ParamRecord) ql.getItem(qoppos)).Value, ",");
                        // prefer "auth" if offered, otherwise take the first listed option
                        if (SBStrUtils.stringIndexOf(dest[0], "auth,") < 1) {
                            // A value without a comma is taken whole; otherwise the text before
                            // the first comma is used, e.g. "auth-int,auth-conf" gives "auth-int".
                            if (SBStrUtils.stringIndexOf(((ParamRecord) ql.getItem(qoppos)).Value, (char) 44) < 1)
                                qop = ((ParamRecord) ql.getItem(qoppos)).Value;
                            else
                                qop = SBStrUtils.stringSubstring(((ParamRecord) ql.getItem(qoppos)).Value, 1, SBStrUtils.stringIndexOf(((ParamRecord) ql.getItem(qoppos)).Value, (char) 44) - 1);

                        } else
                            qop = "auth";

                    }
                    // One hash object with algorithm id 28930 and no crypto provider computes HA1,
                    // the optional session key, HA2 and the response in turn, with reset between
                    // them, and is freed afterwards.
                    hash = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
                    {
                        ArrayList[] lists = {ql};
                        a1pos = getParamsPos("realm", lists);
                        a1l = lists[0];
                    }
                    {
                        // A1 is user ":" realm ":" password, using the realm found in the
                        // challenge.
                        String[] dest = new String[1];
                        system.fpc_initialize_array_unicodestring(dest, 0);
                        dest[0] = "";
                        String[] parts = new String[5];
                        system.fpc_initialize_array_unicodestring(parts, 0);
                        parts[0] = getUserName();
                        parts[1] = ":";
                        parts[2] = ((ParamRecord) a1l.getItem(a1pos)).Value;
                        parts[3] = ":";
                        parts[4] = getPassword();
                        system.fpc_unicodestr_concat_multi(dest, parts);
                        a1s = dest[0];
                    }
                    hash.update(SBUtils.bytesOfString(a1s), 0, a1s == null ? 0 : a1s.length());
                    a1 = hash.finish();
                    // HA1 is kept as the raw digest in a1 for the session step and as lowercase
                    // hex in ha1s for the response.
                    ha1s = SBStrUtils.lowerCase(SBBufferUtils.binaryToString(a1));
                    {
                        ArrayList[] lists = {a1l};
                        algpos = getParamsPos("algorithm", lists);
                        algl = lists[0];
                    }
                    // The value is lowercased, so "MD5-sess" also matches, and a result of 0 means
                    // equal. Only this value changes HA1; any other or absent algorithm keeps the
                    // plain HA1.
                    if (algpos != -1 && system.fpc_unicodestr_compare_equal(SBStrUtils.lowerCase(((ParamRecord) algl.getItem(algpos)).Value), "md5-sess") == 0) {
                        // Only the HTTP form echoes the algorithm field.
                        if (FHTTPAuth) {
                            String[] dest = new String[1];
                            system.fpc_initialize_array_unicodestring(dest, 0);
                            dest[0] = initRs;
                            String[] parts = new String[4];
                            system.fpc_initialize_array_unicodestring(parts, 0);
                            parts[0] = initRs;
                            parts[1] = "algorithm=\"";
                            parts[2] = ((ParamRecord) algl.getItem(algpos)).Value;
                            parts[3] = "\", ";
                            system.fpc_unicodestr_concat_multi(dest, parts);
                            initRs = dest[0];
                        }

                        {
                            ArrayList[] lists = {algl};
                            apos = getParamsPos("nonce", lists);
                            algl = lists[0];
                        }
                        {
                            // ha1s is rebuilt as ":" nonce ":" cnonce; the raw HA1 digest fed at
                            // the next step goes in front of it.
                            String[] dest = new String[1];
                            system.fpc_initialize_array_unicodestring(dest, 0);
                            dest[0] = ha1s;
                            String[] parts = new String[4];
                            system.fpc_initialize_array_unicodestring(parts, 0);
                            parts[0] = ":";
                            parts[1] = ((ParamRecord) algl.getItem(apos)).Value;
                            parts[2] = ":";
                            parts[3] = FCNonce;
                            system.fpc_unicodestr_concat_multi(dest, parts);
                            ha1s = dest[0];
                        }
                        // session key: H(H(A1) ":" nonce ":" cnonce)
                        hash.reset();
                        hash.update(a1);
                        hash.update(SBUtils.bytesOfString(ha1s), 0, ha1s == null ? 0 : ha1s.length());
                        // ha1s now holds the session key in hex, and the response is built from it
                        // instead of the plain HA1.
                        ha1s = SBStrUtils.lowerCase(SBBufferUtils.binaryToString(hash.finish()));
                    }

                    // Reset so the A2 digest starts from a clean state.
                    hash.reset();
                    if (!(FHTTPAuth)) {
                        // SASL form: qop "auth" gives "AUTHENTICATE:" uri; "auth-int" or
                        // "auth-conf" appends ":" and 32 zeros; any other value, including empty,
                        // leaves A2 empty.
                        if (system.fpc_unicodestr_compare_equal(SBStrUtils.lowerCase(qop), "auth") != 0) {
                            if (system.fpc_unicodestr_compare_equal(SBStrUtils.lowerCase(qop), "auth-int") != 0 && system.fpc_unicodestr_compare_equal(SBStrUtils.lowerCase(qop), "auth-conf") != 0)
                                a2s = SBStrUtils.EmptyString;
                            else {
                                String[] dest = new String[1];
                                system.fpc_initialize_array_unicodestring(dest, 0);
                                dest[0] = a1s;
                                String[] parts = new String[3];
                                system.fpc_initialize_array_unicodestring(parts, 0);
                                parts[0] = "AUTHENTICATE:";
                                parts[1] = getRequestURI();
                                parts[2] = ":00000000000000000000000000000000";
                                system.fpc_unicodestr_concat_multi(dest, parts);
                                a2s = dest[0];
                            }

                        } else {
                            String[] dest = new String[1];
                            system.fpc_initialize_array_unicodestring(dest, 0);
                            dest[0] = a1s;
                            system.fpc_unicodestr_concat(dest, "AUTHENTICATE:", getRequestURI());
                            a2s = dest[0];
                        }

                    } else {
                        // HTTP form: A2 is method ":" uri. For example, FReqMethod 3 takes
                        // HTTPCommandStrings[2], and 0 takes FCRequest.
                        if (getRequestMethod() == 0) {
                            String[] dest = new String[1];
                            system.fpc_initialize_array_unicodestring(dest, 0);
                            dest[0] = a1s;
                            String[] parts = new String[3];
                            system.fpc_initialize_array_unicodestring(parts, 0);
                            parts[0] = FCRequest;
                            parts[1] = ":";
                            parts[2] = getRequestURI();
                            system.fpc_unicodestr_concat_multi(dest, parts);
                            a2s = dest[0];
                        } else {
                            String[] dest = new String[1];
                            system.fpc_initialize_array_unicodestring(dest, 0);
                            dest[0] = a1s;
                            String[] parts = new String[3];
                            system.fpc_initialize_array_unicodestring(parts, 0);
                            parts[0] = SBHTTPSConstants.HTTPCommandStrings[getRequestMethod() - 1];
                            parts[1] = ":";
                            parts[2] = getRequestURI();
                            system.fpc_unicodestr_concat_multi(dest, parts);
                            a2s = dest[0];
                        }

                    }

                    {
                        // The temporary byte copy is released right after it is hashed; the hex of
                        // this digest becomes HA2.
                        byte[] a2Bytes = SBUtils.bytesOfString(a2s);
                        hash.update(a2Bytes);
                        byte[][] releaseHolder = new byte[1][];
                        system.fpc_initialize_array_dynarr(releaseHolder, 0);
                        releaseHolder[0] = a2Bytes;
                        SBUtils.releaseArray(releaseHolder);
                    }
                    a2s = SBStrUtils.lowerCase(SBBufferUtils.binaryToString(hash.finish()));
                    // The response digest is fed piece by piece, so the order of these updates is
                    // the order of the fields in the hashed string.
                    hash.reset();
                    {
                        byte[] ha1Bytes = SBUtils.bytesOfString(ha1s);
                        hash.update(ha1Bytes, 0, ha1Bytes != null ? ha1Bytes.length : 0);
                        byte[][] releaseHolder = new byte[1][];
                        system.fpc_initialize_array_dynarr(releaseHolder, 0);
                        releaseHolder[0] = ha1Bytes;
                        SBUtils.releaseArray(releaseHolder);
                    }
                    // One colon buffer serves every separator and is released only after the last
                    // separator is fed.
                    colon = SBUtils.bytesOfString(":");
                    hash.update(colon, 0, colon != null ? colon.length : 0);
                    {
                        ArrayList[] lists = {algl};
                        // The nonce is looked up again by name in the same parsed list.
                        apos = getParamsPos("nonce", lists);
                        byte[] nonceBytes = SBUtils.bytesOfString(((ParamRecord) lists[0].getItem(apos)).Value);
                        hash.update(nonceBytes, 0, nonceBytes != null ? nonceBytes.length : 0);
                        byte[][] releaseHolder = new byte[1][];
                        system.fpc_initialize_array_dynarr(releaseHolder, 0);
                        releaseHolder[0] = nonceBytes;
                        SBUtils.releaseArray(releaseHolder);
                    }
                    hash.update(colon, 0, colon != null ? colon.length : 0);
                    // nc is zero-padded to 8 digits: count 1 gives "00000001" and count 12 gives
                    // "00000012".
                    if ((qop == null ? 0 : qop.length()) != 0) {
                        cnt = SBStrUtils.intToStr(FCNonceCount);
                        while (cnt == null || cnt.length() < 8) {
                            String[] dest = new String[1];
                            system.fpc_initialize_array_unicodestring(dest, 0);
                            dest[0] = cnt;
                            system.fpc_unicodestr_concat(dest, "0", cnt);
                            cnt = dest[0];
                        }

                        {
                            byte[] cntBytes = SBUtils.bytesOfString(cnt);
                            hash.update(cntBytes, 0, cntBytes != null ? cntBytes.length : 0);
                            byte[][] releaseHolder = new byte[1][];
                            system.fpc_initialize_array_dynarr(releaseHolder, 0);
                            releaseHolder[0] = cntBytes;
                            SBUtils.releaseArray(releaseHolder);
                        }
                        hash.update(colon, 0, colon != null ? colon.length : 0);
                        {
                            byte[] cnonceBytes = SBUtils.bytesOfString(FCNonce);
                            hash.update(cnonceBytes, 0, cnonceBytes != null ? cnonceBytes.length : 0);
                            byte[][] releaseHolder = new byte[1][];
                            system.fpc_initialize_array_dynarr(releaseHolder, 0);
                            releaseHolder[0] = cnonceBytes;
                            SBUtils.releaseArray(releaseHolder);
                        }
                        hash.update(colon, 0, colon != null ? colon.length : 0);
                        {
                            byte[] qopBytes = SBUtils.bytesOfString(qop);
                            hash.update(qopBytes, 0, qopBytes != null ? qopBytes.length : 0);
                            byte[][] releaseHolder = new byte[1][];
                            system.fpc_initialize_array_dynarr(releaseHolder, 0);
                            releaseHolder[0] = qopBytes;
                            SBUtils.releaseArray(releaseHolder);
                        }
                        hash.update(colon, 0, colon != null ? colon.length : 0);
                        {
                            // qop and nc go out unquoted and cnonce goes out quoted, matching the
                            // order hashed above.
                            String[] dest = new String[1];
                            system.fpc_initialize_array_unicodestring(dest, 0);
                            dest[0] = initRs;
                            String[] parts = new String[8];
                            system.fpc_initialize_array_unicodestring(parts, 0);
                            parts[0] = initRs;
                            parts[1] = "qop=";
                            parts[2] = qop;
                            parts[3] = ", cnonce=\"";
                            parts[4] = FCNonce;
                            parts[5] = "\", nc=";
                            parts[6] = cnt;
                            parts[7] = ", ";
                            system.fpc_unicodestr_concat_multi(dest, parts);
                            initRs = dest[0];
                        }
                    }

                    {
                        // No separators follow the qop part, so the colon buffer can be released
                        // here.
                        byte[][] releaseHolder = new byte[1][];
                        system.fpc_initialize_array_dynarr(releaseHolder, 0);
                        releaseHolder[0] = colon;
                        SBUtils.releaseArray(releaseHolder);
                    }
                    {
                        byte[] ha2Bytes = SBUtils.bytesOfString(a2s);
                        hash.update(ha2Bytes, 0, ha2Bytes != null ? ha2Bytes.length : 0);
                        byte[][] releaseHolder = new byte[1][];
                        system.fpc_initialize_array_dynarr(releaseHolder, 0);
                        releaseHolder[0] = ha2Bytes;
                        SBUtils.releaseArray(releaseHolder);
                    }
                    // The hash object is freed right after this last digest, and its reference is
                    // cleared through the holder.
                    cs = SBStrUtils.lowerCase(SBBufferUtils.binaryToString(hash.finish()));
                    {
                        Object[] hashHolder = {hash};
                        SBUtils.freeAndNil(hashHolder);
                        hash = (TElHashFunction) hashHolder[0];
                    }
                    String result;
                    // SASL form leaves the response value unquoted; HTTP form wraps it in quotes.
                    if (!(FHTTPAuth)) {
                        String[] dest = new String[1];
                        system.fpc_initialize_array_unicodestring(dest, 0);
                        dest[0] = initRs;
                        String[] parts = new String[3];
                        system.fpc_initialize_array_unicodestring(parts, 0);
                        parts[0] = initRs;
                        parts[1] = "response=";
                        parts[2] = cs;
                        system.fpc_unicodestr_concat_multi(dest, parts);
                        result = dest[0];
                    } else {
                        String[] dest = new String[1];
                        system.fpc_initialize_array_unicodestring(dest, 0);
                        dest[0] = initRs;
                        String[] parts = new String[4];
                        system.fpc_initialize_array_unicodestring(parts, 0);
                        parts[0] = initRs;
                        parts[1] = "response=\"";
                        parts[2] = cs;
                        parts[3] = "\"";
                        system.fpc_unicodestr_concat_multi(dest, parts);
                        result = dest[0];
                    }

                    // A copy is cached, and FMore and FStep change so that getComplete reports
                    // true.
                    fcResponse[0] = SBUtils.bytesOfString(result);
                    FCached = SBStrUtils.sbCopy(fcResponse[0]);
                    FMore = false;
                    FStep++;
                }
            }
        } else {
            // Any later call returns a new copy of the cached reply, whatever the new challenge
            // contains.
            fcResponse[0] = SBStrUtils.sbCopy(FCached);
        }

    }

    @Override
    public void Destroy() {
        {
            String[] currentSRCS1 = new String[1];
            system.fpc_initialize_array_unicodestring(currentSRCS1, 0);
            {
                String currentSRCS3 = FSNonce;
                currentSRCS1[0] = currentSRCS3;
                SBUtils.releaseString(currentSRCS1);
                currentSRCS3 = currentSRCS1[0];
                FSNonce = currentSRCS3;
            }
        }
        {
            String[] currentSRCS5 = new String[1];
            system.fpc_initialize_array_unicodestring(currentSRCS5, 0);
            {
                String currentSRCS7 = FCNonce;
                currentSRCS5[0] = currentSRCS7;
                SBUtils.releaseString(currentSRCS5);
                currentSRCS7 = currentSRCS5[0];
                FCNonce = currentSRCS7;
            }
        }
        {
            String[] currentSRCS9 = new String[1];
            system.fpc_initialize_array_unicodestring(currentSRCS9, 0);
            {
                String currentSRCS11 = FCRequest;
                currentSRCS9[0] = currentSRCS11;
                SBUtils.releaseString(currentSRCS9);
                currentSRCS11 = currentSRCS9[0];
                FCRequest = currentSRCS11;
            }
        }
        {
            byte[][] currentSRCS13 = new byte[1][];
            system.fpc_initialize_array_dynarr(currentSRCS13, 0);
            {
                byte[] currentSRCS15 = FCached;
                currentSRCS13[0] = currentSRCS15;
                SBUtils.releaseArray(currentSRCS13);
                currentSRCS15 = currentSRCS13[0];
                FCached = currentSRCS15;
            }
        }
        super.Destroy();
    }



    /**
     * Looks up "create__fpcvirtualclassmethod__" on the given class through a method wrapper,
     * copies the binding into fpct, and returns whatever that call builds.
     */
    public static TElSASLDigestMD5Client create ( Class <? extends TElSASLClient > aClass)
    {
        __fpc_virtualclassmethod_pv_t fpct = new __fpc_virtualclassmethod_pv_t();
        FpcBaseProcVarType fpct1 = new __fpc_virtualclassmethod_pv_t(aClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
        fpct1.fpcDeepCopy(fpct);
        return fpct.invoke();
    }

    /**
     * Ignores aClass and returns a new instance with default field values.
     */
    static public TElSASLDigestMD5Client create__fpcvirtualclassmethod__ ( Class <? extends TElSASLClient > aClass)
    {
        return new TElSASLDigestMD5Client ();
    }
    /**
     * Empty; it runs from the static initializer when the class loads.
     */
    static public void fpc_init_typed_consts_helper() {

    }

    /**
     * True only once a reply has been built; before the first successful processChallenge FStep is
     * 0, so the result is false.
     */
    @Override
    public boolean getComplete ()
    {
        return FStep >= 1 && !FMore;
    }

    /**
     * Used in the HTTP A2 string only when the request method is 0.
     */
    public String getCustomRequestMethod ()
    {
        return FCRequest;
    }

    public boolean getHTTPAuth ()
    {
        return FHTTPAuth;
    }


    @Override
    public String getMechanismName ()
    {
        return "DIGEST-MD5";
    }

    /**
     * 0 selects the custom method string; any other N selects HTTPCommandStrings[N-1].
     */
    public int getRequestMethod ()
    {
        return FReqMethod;
    }

    /**
     * Public path to the URI, which feeds both the uri field and the A2 string.
     */
    public final String getRequestURI ()
    {
        return getURI();
    }

    public void setCustomRequestMethod (String value)
    {
        FCRequest =  value;
    }

    /**
     * Must be set before processChallenge; once a reply is cached, changing it does not alter the
     * returned bytes.
     */
    public void setHTTPAuth (boolean value)
    {
        FHTTPAuth =  value;
    }

    /**
     * Read only while the HTTP A2 string is built, and only when the HTTP flag is true.
     */
    public void setRequestMethod (int value)
    {
        FReqMethod =  value;
    }

    public final void setRequestURI (String value)
    {
        setURI(value);
    }

    /**
     * Fields keep their declared defaults: HTTP form, method 1, empty nonces and no cached reply.
     */
    public TElSASLDigestMD5Client () {

    }

    /**
     * Method wrapper that lets create call a static method by name and return the result typed as
     * this class.
     */
    private static final class __fpc_virtualclassmethod_pv_t extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_pv_t ()
        {
        }

        public __fpc_virtualclassmethod_pv_t (Object target, String methodName, Class[] paramTypes)
        {
            super(target, methodName, paramTypes);
        }

        public __fpc_virtualclassmethod_pv_t (TMethod method)
        {
            super(method);
        }

        public final TElSASLDigestMD5Client invoke ()
        {
            // Calls the bound method with an empty argument array and casts the result.
            return (TElSASLDigestMD5Client) invokeObjectFunc(new Object[] { });
        }
    }

}
