/*
 * Holds the settings for one DC request: a free-form attribute set, the signing-certificate
 * attribute set, the security settings object, the asynchronous signing method, which certificates
 * to request, a public key algorithm code and a document identifier. The three object-valued
 * settings are created with the object and owned by it. They have getters but no setters, so
 * callers fill them in place, and Destroy releases them.
 */
package obnorix.DC;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBDCRequestedCertificatesOption;

public class TElDCParameters extends TSBBaseObject
{

    protected TElRelativeDistinguishedName FParameters = new TElRelativeDistinguishedName();
    protected TSBDCAsyncSignMethod FAsyncSignMethod = TSBDCAsyncSignMethod.asmPKCS1;
    protected TElDCSecurityParameters FSecurityParameters = new TElDCSecurityParameters();
    protected TElRelativeDistinguishedName FSigningCertInfo = new TElRelativeDistinguishedName();
    protected TSBDCRequestedCertificatesOption FRequestedCertificates = TSBDCRequestedCertificatesOption.rcoSigningOnly;
    /**
     * Defaults to 0x7fff until setPublicKeyAlgorithm stores another code; any int is accepted
     * without a range check.
     */
    protected int FPublicKeyAlgorithm = 0x7fff;
    /**
     * Starts empty; setDocumentID stores whatever is passed, including null.
     */
    protected String FDocumentID = SBStrUtils.EmptyString;

    @Override
    public void Destroy()
    {
        // Each owned object is wrapped in a one-element array so freeAndNil can replace the
        // reference, and the field is read back from the array so it holds what the call left
        // there; super.Destroy runs last, after the owned objects are released.
        Object[] os = {FParameters};
        SBUtils.freeAndNil(os);
        FParameters = (TElRelativeDistinguishedName) os[0];
        Object[] os1 = {FSecurityParameters};
        SBUtils.freeAndNil(os1);
        FSecurityParameters = (TElDCSecurityParameters) os1[0];
        Object[] os2 = {FSigningCertInfo};
        SBUtils.freeAndNil(os2);
        FSigningCertInfo = (TElRelativeDistinguishedName) os2[0];
        super.Destroy();
    }

    public TSBDCAsyncSignMethod getAsyncSignMethod()
    {
        return FAsyncSignMethod;
    }

    public String getDocumentID()
    {
        return FDocumentID;
    }

    public TElRelativeDistinguishedName getParameters()
    {
        return FParameters;
    }

    public int getPublicKeyAlgorithm()
    {
        return FPublicKeyAlgorithm;
    }

    public TSBDCRequestedCertificatesOption getRequestedCertificates()
    {
        return FRequestedCertificates;
    }

    public TElDCSecurityParameters getSecurityParameters()
    {
        return FSecurityParameters;
    }

    public TElRelativeDistinguishedName getSigningCertInfo()
    {
        return FSigningCertInfo;
    }

    public void setAsyncSignMethod(TSBDCAsyncSignMethod newValue)
    {
        FAsyncSignMethod = newValue;
    }

    public void setDocumentID(String newValue)
    {
        FDocumentID = newValue;
    }

    public void setPublicKeyAlgorithm(int newValue)
    {
        FPublicKeyAlgorithm = newValue;
    }

    public void setRequestedCertificates(TSBDCRequestedCertificatesOption newValue)
    {
        FRequestedCertificates = newValue;
    }

    /**
     * Runs the helper once when the class loads; the helper body is empty, so loading has no
     * further effect.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
