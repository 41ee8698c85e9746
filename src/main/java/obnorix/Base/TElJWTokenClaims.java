package obnorix.Base;

import org.freepascal.rtl.TObject;

/**
 * Holds three flags that tell the owning TElJWToken to put aud, iss and sub in the header instead
 * of the claims. Each setter calls the token's update, so the member moves between the two objects
 * at once.
 */
public class TElJWTokenClaims extends TObject
{
    protected boolean FAudience;
    protected boolean FIssuer;
    protected boolean FSubject;
    /**
     * Owning token, whose update every setter calls.
     */
    protected TElJWToken FToken;

    protected TElJWTokenClaims(TElJWToken token)
    {
        super();
        FAudience = false;
        FIssuer = false;
        FSubject = false;
        FToken = token;
    }

    public final void setAudience(boolean value)
    {
        FAudience = value;
        FToken.update();
    }

    public final void setIssuer(boolean value)
    {
        FIssuer = value;
        FToken.update();
    }

    public final void setSubject(boolean value)
    {
        FSubject = value;
        FToken.update();
    }

    public TElJWTokenClaims()
    {
        super();
    }

    static
    {
        TElJWTokenClaims.fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public boolean getAudience()
    {
        return FAudience;
    }

    public boolean getIssuer()
    {
        return FIssuer;
    }

    public boolean getSubject()
    {
        return FSubject;
    }

}
