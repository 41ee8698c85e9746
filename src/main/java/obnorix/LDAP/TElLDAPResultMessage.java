/*
 * Parses a received message whose operation element carries an LDAP result, and exposes that
 * result's fields directly. The buffer constructor first runs the base parse, which sets FOpTag,
 * and only then hands that tag to TElLDAPResult. The other constructors leave FLDAPResult unset,
 * so the getters here depend on the buffer constructor.
 */
package obnorix.LDAP;

import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElStringList;

public class TElLDAPResultMessage extends TElLDAPMessage 
{
    
    TElLDAPResult FLDAPResult;
    
    public TElLDAPResultMessage(byte[][] Buf, int Offset, int Length) 
    {
        super();
        // Must run first: it sets FOpTag, the message ID and the code, or throws when the envelope
        // is malformed.
        this.loadFromBuffer(Buf, Offset, Length);
        // The operation element must be constructed for this cast to succeed.
        TElASN1ConstrainedTag aOpTag = (TElASN1ConstrainedTag) (this.FOpTag);
        TElASN1ConstrainedTag[] aOpTagRef = new TElASN1ConstrainedTag[1];
        aOpTagRef[0] = aOpTag;
        this.FLDAPResult = new TElLDAPResult(aOpTagRef);
    };
    
    @Override
    public void Destroy() 
    {
        Object[] v = new Object[1];
        // The result is freed before the base class frees the tree that FOpTag points into.
        v[0] = this.FLDAPResult;
        SBUtils.freeAndNil(v);
        this.FLDAPResult = (TElLDAPResult) v[0];
        super.Destroy();
    };
    
    public TElLDAPResultMessage() 
    {
    }
    
    public TElLDAPResultMessage(int AMessageID, int ACode) 
    {
        super(AMessageID, ACode);
    }
    
    public static void fpc_init_typed_consts_helper() 
    {
    };

    static
    {
        fpc_init_typed_consts_helper(); 
    }

    public final int getResultCode() 
    { 
        return this.FLDAPResult.getResultCode();
    };

    public final String getMatchedDN() 
    { 
        return this.FLDAPResult.getMatchedDN();
    };

    public final String getDiagnosticMessage() 
    { 
        return this.FLDAPResult.getDiagnosticMessage();
    };

    public final TElStringList getReferal() 
    { 
        return this.FLDAPResult.getReferal();
    };

    public final boolean getHasReferal() 
    { 
        return this.FLDAPResult.getHasReferal();
    };

    public final boolean getSuccess() 
    { 
        return this.FLDAPResult.getSuccess();
    };

}
