package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.AnsistringClass;

public final class SBCRL
{
    public static final int  SB_CRL_ERROR_INVALID_FORMAT = 0x2201;
    public static final int  SB_CRL_ERROR_BAD_SIGNATURE_ALGORITHM = 0x2202;
    public static final int  SB_CRL_ERROR_INVALID_ISSUER = 0x2203;
    public static final int  SB_CRL_ERROR_INVALID_SIGNATURE = 0x2204;
    public static final int  SB_CRL_ERROR_UNSUPPORTED_VERSION = 0x2205;
    public static final int  SB_CRL_ERROR_UNSUPPORTED_ALGORITHM = 0x2206;
    public static final int  SB_CRL_ERROR_INVALID_CERTIFICATE = 0x2207;
    public static final int  SB_CRL_ERROR_ALREADY_EXISTS = 0x2208;
    public static final int  SB_CRL_ERROR_NOT_FOUND = 0x2209;
    public static final int  SB_CRL_ERROR_PRIVATE_KEY_NOT_FOUND = 0x220A;
    public static final int  SB_CRL_ERROR_UNSUPPORTED_CERTIFICATE = 0x220B;
    public static final int  SB_CRL_ERROR_INTERNAL_ERROR = 0x220C;
    public static final int  SB_CRL_ERROR_BUFFER_TOO_SMALL = 0x220D;
    public static final int  SB_CRL_ERROR_NOTHING_TO_VERIFY = 0x220E;
    public static final int  SB_CRL_ERROR_NO_SIGNED_CRL_FOUND = 0x220F;
    public static final int  SB_CRL_ERROR_ABSTRACT_ERROR = 0x2210;

    public final static short  crlAuthorityKeyIdentifier = 1;
    public final static short  crlHoldInstructionCode = 2;
    public final static short  crlIssuerAlternativeName = 2;
    public final static short  crlInvalidityDate = 4;
    public final static short  crlCRLNumber = 4;
    public final static short  crlReasonCode = 1;
    public final static short  crlCertificateIssuer = 8;
    public final static short  crlDeltaCRLIndicator = 8;
    public final static short  crlIssuingDistributionPoint = 16;
    
    public static final int  crlfUnknown = 0;
    public static final int  crlfDER = 1;
    public static final int  crlfPEM = 2;
    
    static TByteArrayConst  SB_OID_EXT_AUTHORITYKEYIDENTIFIER = new TByteArrayConst();
    static TByteArrayConst  SB_OID_EXT_ISSUERALTERNATIVENAME = new TByteArrayConst();
    static TByteArrayConst  SB_OID_EXT_CRLNUMBER = new TByteArrayConst();
    static TByteArrayConst  SB_OID_EXT_DELTACRLINDICATOR = new TByteArrayConst();
    static TByteArrayConst  SB_OID_EXT_ISSUINGDISTRIBUTIONPOINT = new TByteArrayConst();
    static TByteArrayConst  SB_OID_EXT_REASONCODE = new TByteArrayConst();
    static TByteArrayConst  SB_OID_EXT_HOLDINSTRUCTIONCODE = new TByteArrayConst();
    static TByteArrayConst  SB_OID_EXT_INVALIDITYDATE = new TByteArrayConst();
    static TByteArrayConst  SB_OID_EXT_CERTIFICATEISSUER = new TByteArrayConst();
    static TByteArrayConst  SB_OID_EXT_HIC_NONE = new TByteArrayConst();
    static TByteArrayConst  SB_OID_EXT_HIC_CALLISSUER = new TByteArrayConst();
    static TByteArrayConst  SB_OID_EXT_HIC_REJECT = new TByteArrayConst();
    static final String  SNumberTooLong = "Number is too long to fit into 32 bit integer";
    static final String  SInvalidCRL = "Invalid CRL";
    static final String  SCannotCloneAbstractObject = "Cannot clone abstract CRL object";
    static final String  SInvalidCRLEntry = "Invalid CRL entry";
    static final String  SInconsistentCRLFactoryMode = "Inconsistent CRL factory mode";
    
    static final int getYear(java.util.Date  value)
    {
        
        return value.getYear() + 1900;
        
    }
    
    static TElCRLObjectFactory  G_CRLObjectFactory = null;
    
    static double  YEAR2050 = 54789;
    
    public static final TElCRLObjectFactory crlObjectFactory()
    {
        
        
        if (G_CRLObjectFactory == null)
        {
            SBUtils.acquireGlobalLock();
            try
            {
                
                if (G_CRLObjectFactory == null)
                {
                    G_CRLObjectFactory = new TElCRLObjectFactory();
                    SBUtils.registerGlobalObject(G_CRLObjectFactory);
                    
                }
                
            }
            finally
            {
                SBUtils.releaseGlobalLock();
            }
            
        }
        
        return G_CRLObjectFactory;
        
    }
    
    static final void internalInitialize()
    {
        
        
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("U\u001d#", (short)0x00))).fpcDeepCopy(SB_OID_EXT_AUTHORITYKEYIDENTIFIER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("U\u001d\u0012", (short)0x00))).fpcDeepCopy(SB_OID_EXT_ISSUERALTERNATIVENAME);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("U\u001d\u0014", (short)0x00))).fpcDeepCopy(SB_OID_EXT_CRLNUMBER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("U\u001d\u001b", (short)0x00))).fpcDeepCopy(SB_OID_EXT_DELTACRLINDICATOR);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("U\u001d\u001c", (short)0x00))).fpcDeepCopy(SB_OID_EXT_ISSUINGDISTRIBUTIONPOINT);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("U\u001d\u0015", (short)0x00))).fpcDeepCopy(SB_OID_EXT_REASONCODE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("U\u001d\u0017", (short)0x00))).fpcDeepCopy(SB_OID_EXT_HOLDINSTRUCTIONCODE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("U\u001d\u0018", (short)0x00))).fpcDeepCopy(SB_OID_EXT_INVALIDITYDATE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("U\u001d\u001d", (short)0x00))).fpcDeepCopy(SB_OID_EXT_CERTIFICATEISSUER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("*\u0086H\u00ce8\u0002\u0001", (short)0x00))).fpcDeepCopy(SB_OID_EXT_HIC_NONE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("*\u0086H\u00ce8\u0002\u0002", (short)0x00))).fpcDeepCopy(SB_OID_EXT_HIC_CALLISSUER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("*\u0086H\u00ce8\u0002\u0003", (short)0x00))).fpcDeepCopy(SB_OID_EXT_HIC_REJECT);
        
    }
    
    static final void internalFinalize()
    {
        
        
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_EXT_AUTHORITYKEYIDENTIFIER);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_EXT_ISSUERALTERNATIVENAME);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_EXT_CRLNUMBER);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_EXT_DELTACRLINDICATOR);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_EXT_ISSUINGDISTRIBUTIONPOINT);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_EXT_REASONCODE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_EXT_HOLDINSTRUCTIONCODE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_EXT_INVALIDITYDATE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_EXT_CERTIFICATEISSUER);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_EXT_HIC_NONE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_EXT_HIC_CALLISSUER);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_EXT_HIC_REJECT);
        
    }
    
    private static final void SBCRL_$$_finalize_implicit()
    {
    }
    
    static
    {
        internalInitialize();
    }
    
}
