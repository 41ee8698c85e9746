/*
 * Models a JSON Web Token as typed fields (audience, issuer, subject, ID and three timestamps)
 * that are mirrored into two JSON objects, the header and the claims. The constructor and every
 * setter end in update, which writes each field into the object chosen for it, deletes it from the
 * other one and drops empty values. The TElJWTokenClaims flags decide whether aud, iss and sub go
 * into the header, while exp, nbf, iat and jti always go into the claims. With UseValidity on,
 * update also restamps iat, nbf and exp from the current time, and loadFromJSON, saveToJSON and
 * getCompactEncoded all work through that shared state.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.system;

public class TElJWToken extends TSBBaseObject
{
    protected String FAudience;
    protected String FID;
    protected String FIssuer;
    protected String FSubject;
    protected TElJWTokenClaims FClaimsInHeader;
    protected Date FExpiration;
    protected Date FIssuedAt;
    protected Date FNotBefore;
    /**
     * While true, every update replaces iat, nbf and exp, so dates set directly or loaded from
     * JSON are overwritten.
     */
    protected boolean FUseValidity;
    /**
     * Offsets in minutes from the issue time, used for nbf and exp. The defaults of -1 and 5 give
     * a window from one minute before issue to five minutes after.
     */
    protected double FValidityBegin;
    protected double FValidityEnd;
    protected TElJsonObject FHeader;

    protected TElJsonObject FClaims;

    public TElJWToken()
    {
        super();
        FAudience = SBStrUtils.EmptyString;
        FID = SBStrUtils.EmptyString;
        FIssuer = SBStrUtils.EmptyString;
        FSubject = SBStrUtils.EmptyString;
        FClaimsInHeader = new TElJWTokenClaims(this);
        FExpiration = SBDateUtils.emptyDateTime();
        FIssuedAt = SBDateUtils.emptyDateTime();
        FNotBefore = SBDateUtils.emptyDateTime();
        FUseValidity = true;
        FValidityBegin = -1;
        FValidityEnd = 5;
        FHeader = new TElJsonObject();
        FHeader.setSortValues(false);
        FClaims = new TElJsonObject();
        FClaims.setSortValues(false);
        // This first update fills the header and claims from the defaults: typ, plus fresh iat,
        // nbf and exp because UseValidity starts true.
        update();
    }

    @Override
    public void Destroy()
    {
        Object[] headerRef = {FHeader};
        SBUtils.freeAndNil(headerRef);
        FHeader = (TElJsonObject) headerRef[0];
        Object[] claimsRef = {FClaims};
        SBUtils.freeAndNil(claimsRef);
        FClaims = (TElJsonObject) claimsRef[0];
        String[] audienceRef = {FAudience};
        SBUtils.releaseString(audienceRef);
        FAudience = audienceRef[0];
        String[] idRef = {FID};
        SBUtils.releaseString(idRef);
        FID = idRef[0];
        String[] issuerRef = {FIssuer};
        SBUtils.releaseString(issuerRef);
        FIssuer = issuerRef[0];
        String[] subjectRef = {FSubject};
        SBUtils.releaseString(subjectRef);
        FSubject = subjectRef[0];
        Object[] claimsInHeaderRef = {FClaimsInHeader};
        SBUtils.freeAndNil(claimsInHeaderRef);
        FClaimsInHeader = (TElJWTokenClaims) claimsInHeaderRef[0];
        super.Destroy();
    }

    /**
     * Produces the unsigned compact form: base64url of the header with alg forced to "none", a
     * dot, base64url of the claims, and a trailing dot that leaves the signature part empty. alg
     * is changed on a clone, so FHeader keeps its own alg.
     */
    public final String getCompactEncoded()
    {
        String result = "";
        TElJsonObject headerTmp = null;
        headerTmp = (TElJsonObject) FHeader.clone_2();
        try
        {
            headerTmp.setStringValue("alg", "none");
            String[] resultRef = new String[]{""};
            system.fpc_unicodestr_concat_multi(resultRef, new String[]{SBJWCrypto.base64UrlEncode(headerTmp.getText()), ".", SBJWCrypto.base64UrlEncode(FClaims.getText()), "."});
            result = resultRef[0];
        }
        finally
        {
            Object[] os = {headerTmp};
            SBUtils.freeAndNil(os);
            headerTmp = (TElJsonObject) os[0];
        }
        return result;
    }

    /**
     * True only when the current time is after NotBefore and before Expiration, as SBDateUtils
     * compares them.
     */
    public final boolean isValid()
    {
        boolean result = false;
        Date now = null;
        now = SBDateUtils.dateTimeNow();
        result = SBDateUtils.dateTimeAfter(now, FNotBefore) && SBDateUtils.dateTimeBefore(now, FExpiration);
        return result;
    }

    /**
     * Reads a NumericDate member from the claims, or from the header when inHeader is set,
     * converts it from UTC to local time and deletes the same name from the other object so the
     * value lives in one place. A missing member yields the empty date.
     */
    protected final Date loadDateTimeValue(String name, boolean inHeader)
    {
        Date result = null;
        if (!inHeader)
        {
            result = SBDateUtils.utcTimeToLocalTime(FClaims.getNumericDateValue(name, SBDateUtils.emptyDateTime()));
            FHeader.deleteValue(name);
        }
        else
        {
            result = SBDateUtils.utcTimeToLocalTime(FHeader.getNumericDateValue(name, SBDateUtils.emptyDateTime()));
            FClaims.deleteValue(name);
        }
        return result;
    }

    /**
     * Replaces the header and claims with the given objects' contents, or empties them for null,
     * and then reads the fields back. The header flags must be read before the string values,
     * because loadStringValue deletes each name from the side that was not chosen.
     */
    public final void loadFromJSON(TElJsonObject header, TElJsonObject claims)
    {
        if (header == null)
        {
            FHeader.clear();
        }
        else
        {
            FHeader.assign(header);
        }
        if (claims == null)
        {
            FClaims.clear();
        }
        else
        {
            FClaims.assign(claims);
        }
        FClaimsInHeader.FAudience = loadIsValueInHeader("aud");
        FClaimsInHeader.FIssuer = loadIsValueInHeader("iss");
        FClaimsInHeader.FSubject = loadIsValueInHeader("sub");
        FAudience = loadStringValue("aud", FClaimsInHeader.FAudience);
        FIssuer = loadStringValue("iss", FClaimsInHeader.FIssuer);
        FSubject = loadStringValue("sub", FClaimsInHeader.FSubject);
        // exp, iat and nbf are always read from the claims and removed from the header.
        FExpiration = loadDateTimeValue("exp", false);
        FIssuedAt = loadDateTimeValue("iat", false);
        FNotBefore = loadDateTimeValue("nbf", false);
        FID = loadStringValue("jti", false);
        // With UseValidity on, this update replaces the loaded exp, iat and nbf with times
        // computed from now.
        update();
    }

    protected final boolean loadIsValueInHeader(String name)
    {
        boolean result = false;
        result = FHeader.valueExists(name);
        return result;
    }

    /**
     * Same pattern as loadDateTimeValue for string members, with the empty string as the default.
     */
    protected final String loadStringValue(String name, boolean inHeader)
    {
        String result = "";
        if (!inHeader)
        {
            result = FClaims.getStringValue(name, SBStrUtils.EmptyString);
            FHeader.deleteValue(name);
        }
        else
        {
            result = FHeader.getStringValue(name, SBStrUtils.EmptyString);
            FClaims.deleteValue(name);
        }
        return result;
    }

    /**
     * Writes the date as a UTC NumericDate into the chosen object, or deletes it there when the
     * date is empty, and in both cases deletes it from the other object.
     */
    protected final void saveDateTimeValue(String name, boolean inHeader, Date value)
    {
        boolean emptyNotSet = false;
        emptyNotSet = SBDateUtils.isEmptyDateTime(value);
        if (!inHeader)
        {
            if (!emptyNotSet)
                FClaims.setNumericDateValue(name, SBDateUtils.localTimeToUTCTime(value));
            else
                FClaims.deleteValue(name);
            FHeader.deleteValue(name);
        }
        else
        {
            if (!emptyNotSet)
                FHeader.setNumericDateValue(name, SBDateUtils.localTimeToUTCTime(value));
            else
                FHeader.deleteValue(name);
            FClaims.deleteValue(name);
        }
    }

    /**
     * Same pattern for strings, where an empty value removes the member. For example,
     * saveStringValue("aud", true, "") leaves aud in neither object.
     */
    protected final void saveStringValue(String name, boolean inHeader, String value)
    {
        boolean emptyNotSet = false;
        emptyNotSet = SBStrUtils.stringIsEmpty(value);
        if (!inHeader)
        {
            if (!emptyNotSet)
                FClaims.setStringValue(name, value);
            else
                FClaims.deleteValue(name);
            FHeader.deleteValue(name);
        }
        else
        {
            if (!emptyNotSet)
                FHeader.setStringValue(name, value);
            else
                FHeader.deleteValue(name);
            FClaims.deleteValue(name);
        }
    }

    /**
     * update runs first so both objects reflect the current fields, with fresh times when
     * UseValidity is on, and then they are assigned into whichever targets are non-null.
     */
    public final void saveToJSON(TElJsonObject header, TElJsonObject claims)
    {
        update();
        if (header != null)
            header.assign(FHeader);
        if (claims != null)
            claims.assign(FClaims);
    }

    public final void setAudience(String value)
    {
        FAudience = value;
        update();
    }

    /**
     * Copies the three flags out of value instead of keeping that object, so FClaimsInHeader stays
     * bound to this token.
     */
    public final void setClaimsInHeader(TElJWTokenClaims value)
    {
        FClaimsInHeader.FAudience = value.FAudience;
        FClaimsInHeader.FIssuer = value.FIssuer;
        FClaimsInHeader.FSubject = value.FSubject;
        update();
    }

    public final void setExpiration(Date value)
    {
        FExpiration = value;
        update();
    }

    public final void setIssuedAt(Date value)
    {
        FIssuedAt = value;
        update();
    }

    public final void setID(String value)
    {
        FID = value;
        update();
    }

    public final void setIssuer(String value)
    {
        FIssuer = value;
        update();
    }

    public final void setNotBefore(Date value)
    {
        FNotBefore = value;
        update();
    }

    public final void setSubject(String value)
    {
        FSubject = value;
        update();
    }

    public final void setUseValidity(boolean value)
    {
        FUseValidity = value;
        update();
    }

    public final void setValidityBegin(double value)
    {
        FValidityBegin = value;
        update();
    }

    public final void setValidityEnd(double value)
    {
        FValidityEnd = value;
        update();
    }

    protected final boolean validityNotUsed()
    {
        boolean result = false;
        result = !FUseValidity;
        return result;
    }

    /**
     * The single sync step behind every setter: each claim ends up in exactly one of the two
     * objects, or in neither when it is empty.
     */
    protected final void update()
    {
        saveStringValue("aud", FClaimsInHeader.FAudience, FAudience);
        saveStringValue("iss", FClaimsInHeader.FIssuer, FIssuer);
        saveStringValue("sub", FClaimsInHeader.FSubject, FSubject);
        if (FUseValidity)
        {
            FIssuedAt = SBDateUtils.dateTimeNow();
            // Worked example: with ValidityBegin -1 and ValidityEnd 5, nbf is the issue time plus
            // -60 seconds and exp is the issue time plus 300 seconds.
            FNotBefore = SBDateUtils.dateTimeAddSeconds(FIssuedAt, SBJWCrypto.doubleToInteger(FValidityBegin * 60));
            FExpiration = SBDateUtils.dateTimeAddSeconds(FIssuedAt, SBJWCrypto.doubleToInteger(FValidityEnd * 60));
        }
        saveDateTimeValue("exp", false, FExpiration);
        saveDateTimeValue("nbf", false, FNotBefore);
        saveDateTimeValue("iat", false, FIssuedAt);
        saveStringValue("jti", false, FID);
        // typ is written to the header as "JWT" on every update.
        saveStringValue("typ", true, "JWT");
    }

    static
    {
        TElJWToken.fpc_init_typed_consts_helper();
    }

    public String getAudience()
    {
        return FAudience;
    }

    public TElJsonObject getClaims()
    {
        return FClaims;
    }

    public TElJWTokenClaims getClaimsInHeader()
    {
        return FClaimsInHeader;
    }

    public Date getExpiration()
    {
        return FExpiration;
    }

    public TElJsonObject getHeader()
    {
        return FHeader;
    }

    public String getID()
    {
        return FID;
    }

    public Date getIssuedAt()
    {
        return FIssuedAt;
    }

    public String getIssuer()
    {
        return FIssuer;
    }

    public Date getNotBefore()
    {
        return FNotBefore;
    }

    public String getSubject()
    {
        return FSubject;
    }

    public boolean getUseValidity()
    {
        return FUseValidity;
    }

    public double getValidityBegin()
    {
        return FValidityBegin;
    }

    public double getValidityEnd()
    {
        return FValidityEnd;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
