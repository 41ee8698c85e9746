/*
 * Holds the settings for building a simple S/MIME message: whether to sign, encrypt or both and in
 * which order, the encryption algorithm id and key length, the MIC algorithm name, the signing
 * time, certificate inclusion and a crypto provider manager. Each property is a plain getter and
 * setter over a protected field with no checks, so callers must supply values the consumer
 * accepts. assign copies most settings from another instance, and Destroy drops the provider
 * manager and releases the MIC string before the base teardown.
 */
package obnorix.SMIME;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TSBBaseObject;

public class TElSimpleSMIMEOptions extends TSBBaseObject 
{
    protected TElSimpleSMIMEMessage FMessage;
    protected boolean FSignRootHeader;
    protected boolean FAlignEncryptedKey = false;
    protected TElCustomCryptoProviderManager FCryptoProviderManager = null;
    protected boolean FEncryptMessage;
    protected boolean FSignMessage;
    protected int FEncryptAlgorithm = 28675;
    protected int FEncryptBitsInKey = 128;
    protected boolean FIncludeIssuerCertificates;
    protected boolean FIgnoreCertAddress = false;
    protected Date FSignTime;
    protected String FMicalg = "sha1";
    protected boolean fSignBeforeCrypt = true;
    protected boolean FSignOnlyClearFormat = false;

	/**
	 * Clears the provider manager through its setter first. It then hands FMicalg to
	 * SBUtils.releaseString in a one-element array so the call can replace it, and stores what it
	 * left back in the field before the base Destroy runs.
	 */
	@Override
	public void /* virtual */ Destroy() {
		this.setCryptoProviderManager(null);
		String[] FMicalg_ = new String[1];
		system.fpc_initialize_array_unicodestring(FMicalg_, 0);
		FMicalg_[0] = this.FMicalg;
		SBUtils.releaseString(FMicalg_);
		this.FMicalg = FMicalg_[0];
		super.Destroy();
	}

	/**
	 * Copies eleven settings from value. FIgnoreCertAddress, FCryptoProviderManager and FMessage
	 * are not copied and keep this object's values. A null value throws NullPointerException on
	 * the first read.
	 */
	public final void assign(TElSimpleSMIMEOptions value) {
		this.fSignBeforeCrypt = value.fSignBeforeCrypt;
		this.FEncryptMessage = value.FEncryptMessage;
		this.FSignMessage = value.FSignMessage;
		this.FSignOnlyClearFormat = value.FSignOnlyClearFormat;
		this.FSignRootHeader = value.FSignRootHeader;
		this.FMicalg = value.FMicalg;
		this.FEncryptAlgorithm = value.FEncryptAlgorithm;
		this.FEncryptBitsInKey = value.FEncryptBitsInKey;
		this.FIncludeIssuerCertificates = value.FIncludeIssuerCertificates;
		// Shares the same Date object rather than copying it, so a later change made to that Date
		// through either instance is seen by both.
		this.FSignTime = value.FSignTime;
		this.FAlignEncryptedKey = value.FAlignEncryptedKey;
	}

	public boolean getAlignEncryptedKey() {
		return this.FAlignEncryptedKey;
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager() {
		return this.FCryptoProviderManager;
	}

	public int getEncryptAlgorithm() {
		return this.FEncryptAlgorithm;
	}

	public boolean getEncryptMessage() {
		return this.FEncryptMessage;
	}

	public int getEnryptBitsInKey() {
		return this.FEncryptBitsInKey;
	}

	public boolean getIgnoreCertAddress() {
		return this.FIgnoreCertAddress;
	}

	public boolean getIncludeIssuerCertificates() {
		return this.FIncludeIssuerCertificates;
	}

	public String getMicAlg() {
		return FMicalg;
	}

	public boolean getSignBeforeCrypt() {
		return this.fSignBeforeCrypt;
	}

	public boolean getSignMessage() {
		return this.FSignMessage;
	}

	public boolean getSignOnlyClearFormat() {
		return this.FSignOnlyClearFormat;
	}

	public boolean getSignRootHeader() {
		return this.FSignRootHeader;
	}

	public java.util.Date getSignTime() {
		return FSignTime;
	}

	public void setAlignEncryptedKey(boolean value) {
		this.FAlignEncryptedKey = value;
	}

	public final void setCryptoProviderManager(TElCustomCryptoProviderManager value) {
		this.FCryptoProviderManager = value;
	}

	public void setEncryptAlgorithm(int value) {
		FEncryptAlgorithm = value;
	}

	public void setEncryptMessage(boolean value) {
		this.FEncryptMessage = value;
	}

	public void setEnryptBitsInKey(int value) {
		this.FEncryptBitsInKey = value;
	}

	public void setIgnoreCertAddress(boolean value) {
		this.FIgnoreCertAddress = value;
	}

	public void setIncludeIssuerCertificates(boolean value) {
		this.FIncludeIssuerCertificates = value;
	}

	public void setMicAlg(String value) {
		this.FMicalg = value;
	}

	public void setSignBeforeCrypt(boolean value) {
		this.fSignBeforeCrypt = value;
	}

	public void setSignMessage(boolean value) {
		this.FSignMessage = value;
	}

	public void setSignOnlyClearFormat(boolean value) {
		this.FSignOnlyClearFormat = value;
	}

	public void setSignRootHeader(boolean value) {
		this.FSignRootHeader = value;
	}

	public void setSignTime(java.util.Date value) {
		FSignTime = value;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {}

}
