/*
 * Holds the state of one HTTP server session: an identifier and expiry, a login flag and username,
 * OAuth2 codes, tokens and token expiry, a CSRF value, an authentication attempt count and an
 * optional tag object. generate gives a session a random identifier and an expiry measured from
 * the current UTC time. isExpired and isAccessTokenExpired compare the stored times with the UTC
 * clock and treat the empty date as no expiry. resetOAuth2 clears the OAuth2 and redirect data but
 * leaves the identifier, expiry, username, login flag, grant type and attempt count unchanged.
 * Destroy frees the tag only when the session owns it, then releases the string fields before the
 * base teardown.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBOAuth2GrantType;

public class TElHTTPSession extends TSBBaseObject {
    /**
     * Set to the result of sbRndString(32) by generate, and stays empty until then.
     */
    protected String FSessionID;
    protected String FUsername;
    protected String FRedirectURL;
    /**
     * Absolute expiry in UTC. The constructor sets it to the empty date, and while it is empty
     * isExpired returns false.
     */
    protected java.util.Date FExpires;
    protected boolean FAuthenticated;
    /**
     * Optional attached object. When FOwnTag is true, which is the default, Destroy frees it, so a
     * caller that keeps using the object elsewhere must set OwnTag to false first.
     */
    protected TObject FTag;
    protected boolean FOwnTag;

    //OAuth2
    protected String FAuthCode;
    protected String FAccessToken;
    protected String FState;
    protected String FRefreshToken;
    /**
     * Expiry checked by isAccessTokenExpired. While it is the empty date, the token is never
     * treated as expired.
     */
    protected java.util.Date FTokenExpires;
    protected boolean FOAuth2Authenticated;

    protected String FConfirmPostfix;
    /**
     * No code here changes this count. Callers change it through setAuthAttempts, and resetOAuth2
     * leaves it as it is.
     */
    protected int FAuthAttempts;
    protected String FCSRFValue;

    protected TSBOAuth2GrantType FGrantType;

    public TElHTTPSession()
    {
        super();

        FSessionID = SBStrUtils.EmptyString;
        FUsername = SBStrUtils.EmptyString;
        FRedirectURL = SBStrUtils.EmptyString;
        FAuthCode = SBStrUtils.EmptyString;
        FAccessToken = SBStrUtils.EmptyString;
        FState = SBStrUtils.EmptyString;
        FRefreshToken = SBStrUtils.EmptyString;
        FConfirmPostfix = SBStrUtils.EmptyString;
        FCSRFValue = SBStrUtils.EmptyString;
        // Both expiry dates start empty, so a new session counts as unexpired until generate or
        // setTokenExpires sets a real time.
        FExpires = SBDateUtils.emptyDateTime();

        FTokenExpires = SBDateUtils.emptyDateTime();

        FAuthenticated = false;
        FOAuth2Authenticated = false;
        FGrantType = TSBOAuth2GrantType.oauthAuthorizationCode;
        FTag = (org.freepascal.rtl.TObject) null;
        FOwnTag = true;
        FAuthAttempts = 0;
    }

    @Override
    public void Destroy()
    {
        // The tag is freed only when it is owned and not null.
        if (FOwnTag)
        {
            if (FTag != (TObject) null)
                { 
                    // freeAndNil works on an array slot, so the slot is copied back afterwards and
                    // FTag takes the value the call leaves in it.
                    Object[] sbtmp0 = {FTag};
                    SBUtils.freeAndNil(sbtmp0); 
                    FTag = (TObject) sbtmp0[0]; 
                    }
        }
        {
        // Each string goes through a one-element array so releaseString can replace the reference,
        // and the new value is written back to the field.
        String[] sbtmp0 = {FSessionID};
        SBUtils.releaseString(sbtmp0);
        FSessionID = sbtmp0[0];
        }
        {
        String[] sbtmp0 = {FUsername};
        SBUtils.releaseString(sbtmp0);
        FUsername = sbtmp0[0];
        }
        {
        String[] sbtmp0 = {FRedirectURL};
        SBUtils.releaseString(sbtmp0);
        FRedirectURL = sbtmp0[0];
        }
        {
        String[] sbtmp0 = {FAuthCode};
        SBUtils.releaseString(sbtmp0);
        FAuthCode = sbtmp0[0];
        }
        {
        String[] sbtmp0 = {FAccessToken};
        SBUtils.releaseString(sbtmp0);
        FAccessToken = sbtmp0[0];
        }
        {
        String[] sbtmp0 = {FState};
        SBUtils.releaseString(sbtmp0);
        FState = sbtmp0[0];
        }
        {
        String[] sbtmp0 = {FConfirmPostfix};
        SBUtils.releaseString(sbtmp0);
        FConfirmPostfix = sbtmp0[0];
        }
        {
        String[] sbtmp0 = {FCSRFValue};
        SBUtils.releaseString(sbtmp0);
        FCSRFValue = sbtmp0[0];
        }
        // The base teardown runs last, after the fields of this class have been released.
        super.Destroy();
    }

    /**
     * timeout is in milliseconds and is added to the current UTC time. For example,
     * generate(1800000) sets FExpires 30 minutes from now. A second call replaces both the
     * identifier and the expiry, so the old identifier no longer matches this session.
     */
    public final void generate(int timeout)
    {
        FSessionID = SBRandom.sbRndString(32);
        FExpires = SBDateUtils.dateTimeAddMillis(SBDateUtils.utcNow(), timeout);
    }

    /**
     * After this, isAccessTokenExpired returns false, because FTokenExpires is back to the empty
     * date.
     */
    public final void resetOAuth2()
    {
        FAuthCode = SBStrUtils.EmptyString;
        FAccessToken = SBStrUtils.EmptyString;
        FState = SBStrUtils.EmptyString;
        FRefreshToken = SBStrUtils.EmptyString;
        FTokenExpires = SBDateUtils.emptyDateTime();
        FOAuth2Authenticated = false;
        FRedirectURL = SBStrUtils.EmptyString;
        FConfirmPostfix = SBStrUtils.EmptyString;
        FCSRFValue = SBStrUtils.EmptyString;
    }

    public final boolean isExpired()
    {
        // This is true only when an expiry is set and it lies before the current UTC time. For
        // example, generate(1000) followed by a check two seconds later returns true.
        return !SBDateUtils.isEmptyDateTime(FExpires) && SBDateUtils.dateTimeBefore(FExpires, SBDateUtils.utcNow());
    }

    public final boolean isAccessTokenExpired()
    {
        return !SBDateUtils.isEmptyDateTime(FTokenExpires) && SBDateUtils.dateTimeBefore(FTokenExpires, SBDateUtils.utcNow());
    }

    public String getAccessToken()
    {
        return FAccessToken;
    }

    public void setAccessToken(String Value)
    {

        FAccessToken = Value;

    }

    public int getAuthAttempts()
    {
        return FAuthAttempts;
    }

    public void setAuthAttempts(int Value)
    {

        FAuthAttempts = Value;

    }

    public String getAuthCode()
    {
        return FAuthCode;
    }

    public void setAuthCode(String Value)
    {
        FAuthCode = Value;
    }

    public boolean getAuthenticated()
    {
        return FAuthenticated;
    }

    public void setAuthenticated(boolean Value)
    {
        FAuthenticated = Value;
    }

    public String getCSRFValue()
    {
        return FCSRFValue;
    }

    public void setCSRFValue(String Value)
    {

        FCSRFValue = Value;

    }

    public String getConfirmPostfix()
    {
        return FConfirmPostfix;
    }

    public void setConfirmPostfix(String Value)
    {

        FConfirmPostfix = Value;

    }

    /**
     * There is no setter. generate is the only method here that changes FExpires.
     */
    public java.util.Date getExpires()
    {
        return FExpires;
    }

    public TSBOAuth2GrantType getGrantType()
    {
        return FGrantType;
    }

    public void setGrantType(TSBOAuth2GrantType Value)
    {
        FGrantType = Value;
    }

    public boolean getOAuth2Authenticated()
    {
        return FOAuth2Authenticated;
    }

    public void setOAuth2Authenticated(boolean Value)
    {

        FOAuth2Authenticated = Value;

    }

    public boolean getOwnTag()
    {
        return FOwnTag;
    }

    public void setOwnTag(boolean Value)
    {
        FOwnTag = Value;
    }

    public String getRedirectURL()
    {
        return FRedirectURL;
    }

    public void setRedirectURL(String Value)
    {

        FRedirectURL = Value;

    }

    public String getRefreshToken()
    {
        return FRefreshToken;
    }

    public void setRefreshToken(String Value)
    {

        FRefreshToken = Value;

    }

    public String getSessionID()
    {
        return FSessionID;
    }

    public void setSessionID(String value)
    {
        FSessionID = value;
    }

    public String getState()
    {
        return FState;
    }

    public void setState(String Value)
    {
        FState = Value;
    }

    /**
     * The tag accessors delegate to the base class's tag storage. They do not read or write FTag,
     * the field that Destroy frees.
     */
    @Override
    public Object getTag()
    {
        return super.getTag();
    }

    @Override
    public void setTag(Object value)
    {
        super.setTag(value);
    }

    public java.util.Date getTokenExpires()
    {
        return FTokenExpires;
    }

    public void setTokenExpires(java.util.Date Value)
    {

        FTokenExpires = Value;

    }

    public String getUsername()
    {
        return FUsername;
    }

    public void setUsername(String Value)
    {
        FUsername = Value;
    }

    static
    {
        // Runs once, when the class is loaded. The helper it calls has an empty body.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
