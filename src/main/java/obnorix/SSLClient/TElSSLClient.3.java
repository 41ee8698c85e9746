package obnorix.SSLClient;
import java.util.Date;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateChain;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBHostRole;
import obnorix.Base.TSBX509RevocationCheckPreference;
import obnorix.SSLCommon.EElSecureClientError;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLCertificateType;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElSSLConnectionInfo;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBAlertLevel;
import obnorix.SSLCommon.TSBCertificateTypeExtension;
import obnorix.SSLCommon.TSBSSLPredefinedConfiguration;
import obnorix.SSLCommon.TSSL3ContentType;

public class TElSSLClient extends TElSSLClass
{
	protected String FRemoteHost;
	protected String FRemoteIP;
	protected TElClientSSLExtensions FExtensions;
	protected byte[] FSSL2SessionID;
	protected byte[] FSSL3SessionID;
	protected byte[] FTLS1SessionID;
	protected boolean FIsShuttingDown;
	protected int FTLS1ClientEpoch;
	protected TSBCertificateTypeExtension FUsedCertificateTypeExtension;

	@Override
	public void configure(TSBSSLPredefinedConfiguration config)
	{
		// Defaults go in first so that any curve or point settings made by super.configure are
		// applied on top of them instead of being overwritten.
		setupDefaultParameters(this);
		super.configure(config);
	}

	@Override protected TElSSLConnectionInfo createConnectionInfo()
	{
		return new TElClientSSLConnectionInfo(this);
	}

	/**
	 * Returns a copy of the session ID for the negotiated version, so callers cannot change the
	 * stored ID. An unknown version value gives an empty array, not null.
	 */
	public final byte[] getSessionID()
	{
		// 1 = SSL 2.0, 2 = SSL 3.0, higher flags are TLS versions
		if (FVersion == 1)
			return SBBufferUtils.cloneArray(FSSL2SessionID);
		else if (FVersion == 2)
			return SBBufferUtils.cloneArray(FSSL3SessionID);
		else if (FVersion == 4 || FVersion == 8 || FVersion == 16 || FVersion == 32)
			return SBBufferUtils.cloneArray(FTLS1SessionID);
		return SBUtils.emptyArray();
	}
	/**
	 * The do-while loops increment before use. They enable curve indices 1 to 30 and point types 0
	 * to 2, and indices 256 to 260 only when client-side FFDHE is enabled. Both extensions are
	 * switched on at the end, even if a loop left them disabled.
	 */
	public static final void setupDefaultParameters(TElSSLClient self)
	{
		int i = 0;
		do
		{
			i = i + 1;
			self.setECCurvesProperty(i, true);
		}
		while (i < 30);

		int i2 = -1;
		do
		{
			i2 = i2 + 1;
			self.setECPointsProperty(i2, true);
		}
		while (i2 < 2);

		self.FECParams.setCurve(25101);

		if (SBSSLCommon.sslEnvironment().getEnableClientSideFFDHE())
		{
			int i3 = 255;
			do
			{
				i3 = i3 + 1;
				self.setECCurvesProperty(i3, true);
			}
			while (i3 < 260);
		}
		self.FExtensions.getECCurves().setEnabled(true);
		self.FExtensions.getECPoints().setEnabled(true);
	}

	/**
	 * Checks the server chain against certificate 0, the leaf, using the remote host and IP. No
	 * single revocation source is mandatory, but some revocation check must succeed.
	 */
	protected final void validateServerChain(TElX509CertificateChain certChain, TElX509CertificateValidateResult validateResult)
	{
		TSBBoolean handled = new TSBBoolean();
		TSBBoolean.assign(true).fpcDeepCopy(handled);

		TElX509CertificateValidator cval = new TElX509CertificateValidator();
		try
		{
			cval.setCheckCRL(true);
			cval.setCheckOCSP(true);
			cval.setCheckValidityPeriodForTrusted(true);
			cval.setIgnoreCAKeyUsage(false);
			cval.setMandatoryCRLCheck(false);
			cval.setMandatoryOCSPCheck(false);
			cval.setMandatoryRevocationCheck(true);
			cval.setValidateInvalidCertificates(false);
			cval.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferOCSP);
			cval.setForceCompleteChainValidationForTrusted(false);

			TElX509CertificateValidator[] lvalidator = { cval };

			// The callback may set handled or replace the validator through the array slot, so
			// cval is read back afterwards.
			this.doCertValidatorPrepared(lvalidator, certChain.getCertificate(0), handled);

			cval = lvalidator[0];

			TElX509Certificate certificate = certChain.getCertificate(0);
			String remoteHost = this.FRemoteHost;
			String remoteIP = this.FRemoteIP;
			TSBHostRole hostRole = TSBHostRole.hrServer;
			Date dateTimeUtcNow = SBDateUtils.dateTimeUtcNow();

			cval.validateForSSL(certificate, remoteHost, remoteIP, hostRole,
				null, true, dateTimeUtcNow,
				validateResult);
		}
		finally
		{
			// This runs even when validation throws, so the log and the finished callback are
			// always delivered.
			this.FConnectionInfo.setValidationLog(cval.getInternalLogger().getLog().getText());

			this.doCertValidatorFinished(cval, certChain.getCertificate(0), validateResult);
			// The validator is freed here only if handled is still true after the prepared
			// callback.
			if (TSBBoolean.assign(handled))
			{
				Object[] os = { cval };
				SBUtils.freeAndNil(os);
				cval = (TElX509CertificateValidator) os[0];
			}
		}
	}

	protected TElSymmetricCrypto FInputCrypto, FOutputCrypto;

	protected TElSymmetricKeyMaterial FInputKeyMaterial, FOutputKeyMaterial;

	protected TElSymmetricCrypto FPrevInputCrypto, FPrevOutputCrypto;

	protected TElSymmetricKeyMaterial FPrevInputKeyMaterial,  FPrevOutputKeyMaterial;

	/**
	 * Every list change also enables the extension and sets its type code, so it is sent from then
	 * on. The client-side variants below do the same with code 19.
	 */
	public final void addCertificateType(TElSSLCertificateType item)
	{
		FExtensions.getServerCertificateType().setEnabled(true);
		FExtensions.getServerCertificateType().addCertType(item);
		FExtensions.getServerCertificateType().setExtensionType(9);
	}

	public final void delCertificateType(TElSSLCertificateType item)
	{
		FExtensions.getServerCertificateType().setEnabled(true);
		FExtensions.getServerCertificateType().delCertType(item);
		FExtensions.getServerCertificateType().setExtensionType(9);
	}

	public final void clearCertificateType()
	{
		FExtensions.getServerCertificateType().setEnabled(true);
		FExtensions.getServerCertificateType().clearCertTypes();
		FExtensions.getServerCertificateType().setExtensionType(9);
	}

	public final void addClientCertificateType(TElSSLCertificateType item)
	{
		FExtensions.getClientCertificateType().setEnabled(true);
		FExtensions.getClientCertificateType().addCertType(item);
		FExtensions.getClientCertificateType().setExtensionType(19);
	}

	public final void delClientCertificateType(TElSSLCertificateType item)
	{
		FExtensions.getClientCertificateType().setEnabled(true);
		FExtensions.getClientCertificateType().delCertType(item);
		FExtensions.getClientCertificateType().setExtensionType(19);
	}

	public final void clearClientCertificateType()
	{
		FExtensions.getClientCertificateType().setEnabled(true);
		FExtensions.getClientCertificateType().clearCertTypes();
		FExtensions.getClientCertificateType().setExtensionType(19);
	}

	public final TElSSLCertificateType getCertType(int Index)
	{
		TElSSLCertificateType result = TElSSLCertificateType.ctX509;
		result = fGetCertType(Index);
		return result;
	}

	public final void setCertType(int Index, TElSSLCertificateType NewValue)
	{
		fSetCertType(Index, NewValue);
	}

	public final TElSSLCertificateType getClientCertType(int Index)
	{
		TElSSLCertificateType result = TElSSLCertificateType.ctX509;
		result = fGetClientCertType(Index);
		return result;
	}

	public final void setClientCertType(int Index, TElSSLCertificateType NewValue)
	{
		fSetClientCertType(Index, NewValue);
	}

	public final void setECCurves(int Index, boolean NewValue)
	{
		fSetECCurves(Index, NewValue);
	}


	public final void setECPoints(int Index, boolean NewValue)
	{
		fSetECPoints(Index, NewValue);
	}

	protected final void fSetCertType(int Index, TElSSLCertificateType NewValue)
	{
		FExtensions.getServerCertificateType().setEnabled(true);
		FExtensions.getServerCertificateType().setCertType(Index, NewValue);
		FExtensions.getServerCertificateType().setExtensionType(9);
	}


	/**
	 * Even a read switches the server certificate type extension on and resets its type code, so
	 * calling this changes what is sent.
	 */
	protected final TElSSLCertificateType fGetCertType(int Index)
	{
		TElSSLCertificateType result = TElSSLCertificateType.ctX509;
		FExtensions.getServerCertificateType().setEnabled(true);
		result = FExtensions.getServerCertificateType().getCertType(Index);
		FExtensions.getServerCertificateType().setExtensionType(9);
		return result;
	}

	public final int getCertTypesCount()
	{
		int result = 0;
		result = FExtensions.getServerCertificateType().getCertTypesCount();
		return result;
	}

	protected final void fSetClientCertType(int Index, TElSSLCertificateType NewValue)
	{
		FExtensions.getClientCertificateType().setEnabled(true);
		FExtensions.getClientCertificateType().setCertType(Index, NewValue);
		FExtensions.getClientCertificateType().setExtensionType(9);
	}


	protected final TElSSLCertificateType fGetClientCertType(int Index)
	{
		TElSSLCertificateType result = TElSSLCertificateType.ctX509;
		FExtensions.getClientCertificateType().setEnabled(true);

		result = FExtensions.getClientCertificateType().getCertType(Index);


		FExtensions.getClientCertificateType().setExtensionType(9);
		return result;
	}

	public final int getClientCertTypesCount()
	{
		int result = 0;
		result = FExtensions.getClientCertificateType().getCertTypesCount();
		return result;
	}

	protected final void fSetECCurves(int Index, boolean Value)
	{
		FExtensions.getECCurves().setCurves(Index, Value);
		FExtensions.getECCurves().setExtensionType(10);
		FExtensions.getECCurves().setEnabled(true);
	}

	protected final void fSetECPoints(int Index, boolean Value)
	{
		// Only the low byte of the index is used. For example, 257 and 1 address the same point
		// type.
		FExtensions.getECPoints().setPointType((byte)(Index & 0xff), Value);
		FExtensions.getECPoints().setExtensionType(11);
		FExtensions.getECPoints().setEnabled(true);
	}

	/**
	 * Reports false for every curve while the extension is disabled, whatever flags are stored.
	 */
	protected final boolean fGetECCurves(int Index)
	{
		boolean result = false;
		if (FExtensions.getECCurves().getEnabled())
			result = FExtensions.getECCurves().isCurveEnabled(Index);
		else
			result = false;
		return result;
	}


	protected final boolean fGetECPoints(int Index)
	{
		boolean result = false;
		if (FExtensions.getECPoints().getEnabled())
			result = FExtensions.getECPoints().getPointType((byte)(Index & 0xff));
		else
			result = false;
		return result;
	}

	/**
	 * Frees the current and previous cipher objects and key material, and leaves each field null.
	 * A second call finds only nulls and does nothing.
	 */
	protected final void resetCryptos()
	{
		if (FInputCrypto != null)
		{
			Object[] os = { FInputCrypto };
			SBUtils.freeAndNil(os);
			FInputCrypto = (TElSymmetricCrypto) os[0];
		}
		if (FOutputCrypto != null)
		{
			Object[] os = { FOutputCrypto };
			SBUtils.freeAndNil(os);
			FOutputCrypto = (TElSymmetricCrypto) os[0];
		}
		if (FInputKeyMaterial != null)
		{
			Object[] os = { FInputKeyMaterial };
			SBUtils.freeAndNil(os);
			FInputKeyMaterial = (TElSymmetricKeyMaterial) os[0];
		}
		if (FOutputKeyMaterial != null)
		{
			Object[] os = { FOutputKeyMaterial };
			SBUtils.freeAndNil(os);
			FOutputKeyMaterial = (TElSymmetricKeyMaterial) os[0];
		}
		if (FPrevInputCrypto != null)
		{
			Object[] os = { FPrevInputCrypto };
			SBUtils.freeAndNil(os);
			FPrevInputCrypto = (TElSymmetricCrypto) os[0];
		}
		if (FPrevInputKeyMaterial != null)
		{
			Object[] os = { FPrevInputKeyMaterial };
			SBUtils.freeAndNil(os);
			FPrevInputKeyMaterial = (TElSymmetricKeyMaterial) os[0];
		}
		if (FPrevOutputCrypto != null)
		{
			Object[] os = { FPrevOutputCrypto };
			SBUtils.freeAndNil(os);
			FPrevOutputCrypto = (TElSymmetricCrypto) os[0];
		}
		if (FPrevOutputKeyMaterial != null)
		{
			Object[] os = { FPrevOutputKeyMaterial };
			SBUtils.freeAndNil(os);
			FPrevOutputKeyMaterial = (TElSymmetricKeyMaterial) os[0];
		}
	}

	protected final void sslSendAlert(TSBAlertLevel level, TSBAlertDescription description)
	{
		boolean tls1Used = ((FSSLVersion.Major & 0xff) == 3);
		// TLS 1.x, or DTLS versions that are handled by the TLS code
		if ((tls1Used && (FSSLVersion.Minor & 0xff) >= 1 && (FSSLVersion.Minor & 0xff) <= 4) || (tls1Used && (FSSLVersion.Minor & 0xff) == 4) || (FUseDTLS &&
			((short)(getOptions() & 2) == 2) &&
			(FSSLVersion.Major & 0xff) == 1 &&
			(FSSLVersion.Minor & 0xff) == 0) ||
			(FUseDTLS && (FSSLVersion.Major & 0xff) == 254 &&
			(FSSLVersion.Minor & 0xff) == 255))
			this.tls1SendAlert(level, description);
		else
		{
			// SSL 3.0 and SSL 2 use their own alert formats. Any other version sends no alert at
			// all.
			if ((FSSLVersion.Major & 0xff) == 3 && (FSSLVersion.Minor & 0xff) == 0)
				this.ssl3SendAlert(level, description);
			else if ((FSSLVersion.Major & 0xff) == 2)
				this.ssl2SendAlert(description);
		}
	}
	/**
	 * The alert goes out before the error is reported and the connection is closed, so it can
	 * still reach the peer.
	 */
	protected final void sslSendAlertAndClose(TSBAlertLevel level, TSBAlertDescription description,
		boolean isLocal, boolean isFatal)
	{
		this.sslSendAlert(level, description);
		this.doError(SBSSLCommon.convertAlertDescriptionToErrorCode(description),
			isLocal, isFatal);
		doCloseConnection(TSBCloseReason.crError);
	}

	/**
	 * Returns false without sending anything when heartbeat requests are not allowed. Otherwise it
	 * returns true, and an exception from sending propagates. The request is sent under the
	 * critical section using the client epoch.
	 */
	public final boolean sendKeepAlive()
	{
		boolean result = false;
		byte[] buf = new byte[0];
		if (!FHeartbeatAllowRequest)
			return result;

		result = FHeartbeatAllowRequest;

		//enter cs
		enterCS();
		try
		{
			buf = this.createHeartbeatRequest();
			this.tls1SendEncrypted(TSSL3ContentType.ctHeartbeat, buf, 0,
				(buf != null) ? buf.length : 0, FTLS1ClientEpoch);

		}
		finally
		{
			leaveCS();
			byte[][] ab = new byte[1][];
			system.fpc_initialize_array_dynarr(ab, 0);
			ab[0] = buf;
			SBUtils.releaseArray(ab/*var*/);
			buf = ab[0];
		}
		return result;
	}

	/**
	 * Does nothing when the connection is already in the requested state. FVersions must have at
	 * least one version bit set.
	 */
	protected final void sslNegotiate(boolean active)
	{
		if (FActive != active)
		{
			if (FVersions == 0)
				throw new EElSecureClientError("Invalid SSL version");

			// Ordinal 1 of the certificate type extension cannot carry raw public keys, so
			// enabling raw keys with it is rejected before anything is sent.
			if (FUsedCertificateTypeExtension.fpcOrdinal() == 1)
			{
				if (FExtensions.getServerCertificateType().checkCertType(TElSSLCertificateType.ctRawKey))
				{
					throw new EElSecureClientError(
						"Old style certificate type extension does not support raw public keys");
				}
			}

			if (!active)
			{
				// The flag is true only while the version-specific teardown runs. It is cleared
				// even if teardown throws.
				FIsShuttingDown = true;
				try
				{
					switch (FVersion)
					{
						case 1:
							this.ssl2Finalize();
							break;
						case 2:
							this.ssl3DeInit();
							break;
						case 4:
						case 8:
						case 16:
						case 32:
							this.tls1DeInit();
							break;
						default:
							break;
					}
				}
				finally
				{
					FIsShuttingDown = false;
					// When option bit 1 is set, FActive stays true after teardown.
					if ((short)(getOptions() & 1) == 0)
						FActive = false;
				}
			}
			else
			{
				// These checks reject version sets with a gap between enabled versions, and TLS
				// 1.3 combined with either SSL version.
				if (versionEnabled((short)1) &&
					(versionEnabled((short)4) || versionEnabled((short)8) || versionEnabled((short)16) || versionEnabled((short)32)) &&
					(!versionEnabled((short)2)))
					throw new EElSecureClientError(73736, "Cannot support SSL 2.0 and TLS 1.0 and not support SSL 3.0");


				if (versionEnabled((short)2) &&
					versionEnabled((short)8) &&
					(!versionEnabled((short)4)))
					throw new EElSecureClientError(73736, "Cannot support SSL 3.0 and TLS 1.1 and not support TLS 1.0");

				if ((versionEnabled((short)32)) && (
					(versionEnabled((short)1)) || (versionEnabled((short)2))))
					throw new EElSecureClientError(73736, "Cannot support TLS 1.3 and SSL 2.0 or SSL 3.0 at the same time");

				// Any index of 1 or more is rejected.
				if ((FRemoteSigningParams.getCertificateIndex() >= 0) && (FRemoteSigningParams.getCertificateIndex() != 0))
					throw new EElSecureClientError(73741, "Certificate index in remote signing params can only be set to " +
						"-1 (remote signing off) or 0 (remote signing on)");

				if (!FUseDTLS)
				{
					// The lowest enabled version picks the handshake path: SSL 2.0, then SSL 3.0,
					// then TLS. If none of these bits is set, no handshake starts.
					if (versionEnabled((short)1))
					{
						this.ssl2Initialize();
						this.ssl2Negotiate();
					}
					else if (versionEnabled((short)2))
					{
						this.ssl3Init();
						this.ssl3Negotiate();
					}
					else if (versionEnabled((short)4) || versionEnabled((short)8) || versionEnabled((short)16) || versionEnabled((short)32))
					{
						this.tls1Init();
						this.tls1Negotiate();
					}
				}
				else
				{
					// DTLS always uses the TLS handshake, whatever versions are enabled.
					this.tls1Init();
					this.tls1Negotiate();
				}
			}
		}
	}
}
