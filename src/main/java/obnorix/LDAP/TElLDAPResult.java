/*
 * Reads the common LDAP result fields from a received operation element: an INTEGER result code,
 * the matched DN, the diagnostic message and an optional list of referrals. The parsed values are
 * exposed through getters, and getSuccess counts only result code 0 as success.
 */
package obnorix.LDAP;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElStringList;

public class TElLDAPResult extends TObject 
{
    
    /**
     * True only when a referral element was found; otherwise FReferal stays null.
     */
    boolean FHasReferal;
    TElStringList FReferal;
    int FResultCode;
    String FMatchedDN;
    String FDiagnosticMessage;    
    
    public TElLDAPResult(TElASN1ConstrainedTag[] ADataTag) 
    {
        super();
        if ( (~(ADataTag[0].getCount()) - 3 ^ 0x80000000) < -2147483646 ) {
            throw new EElLDAPSClientError(82, "Wrong message content");
        };
        this.FHasReferal = false;
        this.FReferal = null;
        try 
        {
            // Fields 0, 1 and 2 are read by position, so they must be a primitive INTEGER and then
            // two primitive strings, in that order.
            this.FResultCode = SBASN1Tree.asn1ReadInteger( (TElASN1SimpleTag) (ADataTag[0].getField(0)));
            // The DN and the message are converted with stringOfBytes, with no UTF-8 decoding.
            this.FMatchedDN = SBUtils.stringOfBytes(((TElASN1SimpleTag) (ADataTag[0].getField(1))).getContent());
            this.FDiagnosticMessage = SBUtils.stringOfBytes(((TElASN1SimpleTag) (ADataTag[0].getField(2))).getContent());
            // A referral is recognized only as a fourth and last field carrying the
            // context-specific constructed tag 3 (0xA3); any other fourth field is ignored.
            if ( (ADataTag[0].getCount() == 4) && ADataTag[0].getField(3).checkType((byte) (0x80 | 0x20 | 3), true) ) 
            {
                TElASN1ConstrainedTag aReferral = (TElASN1ConstrainedTag) (ADataTag[0].getField(3));
                this.FHasReferal = true;
                this.FReferal = new TElStringList();
                int i = 0;
                // Each child of the referral element is read as one URI string and kept in
                // received order.
                for (i = 0; i <= (aReferral.getCount() - 1); i++) 
                {
                    TElASN1SimpleTag aURI = (TElASN1SimpleTag) (aReferral.getField(i));
                    this.FReferal.add(SBUtils.stringOfBytes(aURI.getContent()));
                };
            };
        } catch (Exception e) 
        {
            if (!SBBaseClasses.defaultExceptionHandler(e, "")) 
            {
                throw new EElLDAPSClientError(81, "Internal error: %s", e.getMessage());
            }
            throw e;
        }
    };
    
    @Override
    public void Destroy() 
    {
        Object[] v = new Object[1];
        // FReferal may be null here when no referral was present.
        v[0] = this.FReferal;
        SBUtils.freeAndNil(v);
        this.FReferal = (TElStringList) v[0];
        super.Destroy();
    };
    
    public TElLDAPResult() 
    {
    }
    
    public static void fpc_init_typed_consts_helper() 
    {
    };

    static
    {
        fpc_init_typed_consts_helper(); 
    }
    
    public String getDiagnosticMessage() 
    { 
        return this.FDiagnosticMessage;
    };

    public boolean getHasReferal() 
    { 
        return this.FHasReferal;
    };

    public String getMatchedDN() 
    { 
        return this.FMatchedDN;
    };

    public TElStringList getReferal() 
    { 
        return this.FReferal;
    };

    public int getResultCode() 
    { 
        return this.FResultCode;
    };

    public final boolean getSuccess() 
    { 
        return this.FResultCode == 0;
    };

}
