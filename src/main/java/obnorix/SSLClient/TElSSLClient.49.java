package obnorix.SSLClient;

import obnorix.SSLCommon.TElSSLCertificateType;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBCertificateTypeExtension;
import obnorix.SSLCommon.TSBRenegotiationRequestEvent;

// Holds the client's remote host, SRP credentials and certificate-type settings,
// together with their accessors. The indexed property accessors delegate to
// fGetCertType/fSetCertType, fGetClientCertType/fSetClientCertType,
// fGetECCurves/fSetECCurves and fGetECPoints/fSetECPoints.
public class TElSSLClient extends TElSSLClass {
    protected String FRemoteHost;
    protected String FRemoteIP;
    protected String FSRPPassword;
    protected String FSRPUsername;
    protected boolean FUseExtendedMasterSecret;
    protected TSBCertificateTypeExtension FUsedCertificateTypeExtension;
    /**
     * Both event holders are created up front so the setters below always have a non-null field to
     * pass to fpcDeepCopy.
     */
    protected TSBRenegotiationRequestEvent FOnRenegotiationRequest = new TSBRenegotiationRequestEvent();
    protected TSBPlainDataEvent FOnPlainData = new TSBPlainDataEvent();

    /**
     * The field is never reassigned; value.fpcDeepCopy is handed the existing FOnPlainData
     * instance, and a null value throws NullPointerException.
     */
    public void setOnPlainData(TSBPlainDataEvent value) { value.fpcDeepCopy(FOnPlainData); }
    /**
     * Same pattern as setOnPlainData: the FOnRenegotiationRequest instance stays the same, and a
     * null value throws NullPointerException.
     */
    public void setOnRenegotiationRequest(TSBRenegotiationRequestEvent value) { value.fpcDeepCopy(FOnRenegotiationRequest); }
    /**
     * Host, IP and SRP credentials are stored as given, with no check for null or empty strings.
     */
    public void setRemoteHost(String value) { FRemoteHost = value; }
    public void setRemoteIP(String value) { FRemoteIP = value; }
    public void setSRPPassword(String value) { FSRPPassword=value; }
    public final void setSRPUsername(String value) { FSRPUsername=value; }
    public void setUseExtendedMasterSecret(boolean value) { FUseExtendedMasterSecret=value; }
    public void setUsedCertificateTypeExtension(TSBCertificateTypeExtension value) { FUsedCertificateTypeExtension=value; }

	public final TElSSLCertificateType getCertTypes(int index) 
	/* property CertTypes */
	{
		TElSSLCertificateType result = TElSSLCertificateType.ctX509;
	    result = fGetCertType(index);
		return result;
	}

	public final void setCertTypes(int index, TElSSLCertificateType value) /* property CertTypes */ {
	    fSetCertType(index, value);
	}

	public final TElSSLCertificateType getClientCertTypes(int index) 
	/* property ClientCertTypes */
	{
		TElSSLCertificateType result = TElSSLCertificateType.ctX509;
	    result = fGetClientCertType(index);
		return result;
	}

	public final void setClientCertTypes(int index, TElSSLCertificateType value)
	/* property ClientCertTypes */	{
	    fSetClientCertType(index, value);
	}

	/**
	 * The curve index goes to fGetECCurves unchanged, with no range check here.
	 */
	public final boolean getECCurves(int curve) 
	/* property ECCurves */
	{
		boolean result;
	    result = fGetECCurves(curve);
		return result;
	}

	public final void setECCurves(int curve, boolean value) /* property ECCurves */ {
	    fSetECCurves(curve, value);
	}

	public final boolean getECPoints(int format) 
	/* property ECPoints */
	{
		boolean result;
	    result = fGetECPoints(format);
		return result;
	}

	public final void setECPoints(int format, boolean value) /* property ECPoints */ {
	    fSetECPoints(format, value);
	}

}
