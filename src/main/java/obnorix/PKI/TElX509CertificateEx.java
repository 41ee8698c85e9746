package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.EElCertificateError;
import obnorix.Base.EElLicenseError;
import obnorix.Base.EElX509Error;
import obnorix.Base.SBASN1;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBPKIAsync;
import obnorix.Base.SBPunycode;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBX509;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDHAlgorithmIdentifier;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDSAAlgorithmIdentifier;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECAlgorithmIdentifier;
import obnorix.Base.TElECDSAAlgorithmIdentifier;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAAlgorithmIdentifier;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElEdDSAPublicKeyCrypto;
import obnorix.Base.TElExtensionWriter;
import obnorix.Base.TElGOST2001KeyMaterial;
import obnorix.Base.TElGOST2001PublicKeyCrypto;
import obnorix.Base.TElGOST3410AlgorithmIdentifier;
import obnorix.Base.TElGOST3411WithGOST3410AlgorithmIdentifier;
import obnorix.Base.TElGOST94KeyMaterial;
import obnorix.Base.TElGOST94PublicKeyCrypto;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMessageSigner;
import obnorix.Base.TElMessageVerifier;
import obnorix.Base.TElPublicKeyComputationToken;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAAlgorithmIdentifier;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAOAEPAlgorithmIdentifier;
import obnorix.Base.TElRSAPSSAlgorithmIdentifier;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TName;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBEdDSAAlgorithmVariant;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TSBInteger;

public class TElX509CertificateEx extends TElX509Certificate {
	protected TSBCertRemoteSignEvent FOnRemoteSign;
	protected boolean FGenerate;
	protected boolean FGeneratingFromRequest;
	protected boolean FPreserveKeyMaterial;
	
	protected TElAlgorithmIdentifier FGenSigningKeyAlgorithm;
	protected TElAlgorithmIdentifier FGenSignatureAlgorithm;
	protected TElAlgorithmIdentifier FGenPublicKeyAlgorithm;
	protected TElPublicKeyMaterial FGenKeyMaterial;
	protected TElPublicKeyComputationToken FGenerationToken;
	protected byte[] FAltKeyID;
	protected int FPreferredHashAlg;
	protected TElRemoteSigningParams FRemoteSigningParams;
	protected boolean FSaveDefaultASN1Tags;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElX509CertificateEx(TSBBaseObject Owner) {
		super(Owner);
		FOnRemoteSign = new TSBCertRemoteSignEvent();
		FGeneratingFromRequest = false;
		FPreserveKeyMaterial = false;
		FGenSigningKeyAlgorithm = null;
		FGenSignatureAlgorithm = null;
		FGenPublicKeyAlgorithm = null;
		FGenKeyMaterial = null;
		FGenerationToken = null;
		FAltKeyID = SBUtils.emptyArray();
		FPreferredHashAlg = 32767;
		FSaveDefaultASN1Tags = false;
		FRemoteSigningParams = new TElRemoteSigningParams();
		FRemoteSigningParams.setCertificateIndex(-1);
	}

	public TElX509CertificateEx() {
		this(null);
	}

	@Override
	public void Destroy() {
		if (FGenerationToken != null) {
			Object[] tokenRef = new Object[1];
			tokenRef[0] = FGenerationToken;
			SBUtils.freeAndNil(tokenRef);
			FGenerationToken = (TElPublicKeyComputationToken) tokenRef[0];
		}
		if (FGenSigningKeyAlgorithm != null) {
			Object[] signingKeyAlgRef = new Object[1];
			signingKeyAlgRef[0] = FGenSigningKeyAlgorithm;
			SBUtils.freeAndNil(signingKeyAlgRef);
			FGenSigningKeyAlgorithm = (TElAlgorithmIdentifier) signingKeyAlgRef[0];
		}
		if (FGenSignatureAlgorithm != null) {
			Object[] signatureAlgRef = new Object[1];
			signatureAlgRef[0] = FGenSignatureAlgorithm;
			SBUtils.freeAndNil(signatureAlgRef);
			FGenSignatureAlgorithm = (TElAlgorithmIdentifier) signatureAlgRef[0];
		}
		if (FGenPublicKeyAlgorithm != null) {
			Object[] publicKeyAlgRef = new Object[1];
			publicKeyAlgRef[0] = FGenPublicKeyAlgorithm;
			SBUtils.freeAndNil(publicKeyAlgRef);
			FGenPublicKeyAlgorithm = (TElAlgorithmIdentifier) publicKeyAlgRef[0];
		}
		if (FGenKeyMaterial != null) {
			Object[] keyMaterialRef = new Object[1];
			keyMaterialRef[0] = FGenKeyMaterial;
			SBUtils.freeAndNil(keyMaterialRef);
			FGenKeyMaterial = (TElPublicKeyMaterial) keyMaterialRef[0];
		}
		Object[] remoteParamsRef = new Object[1];
		remoteParamsRef[0] = FRemoteSigningParams;
		SBUtils.freeAndNil(remoteParamsRef);
		FRemoteSigningParams = (TElRemoteSigningParams) remoteParamsRef[0];
		byte[][] altKeyIdRef = new byte[1][];
		system.fpc_initialize_array_dynarr(altKeyIdRef, 0);
		altKeyIdRef[0] = FAltKeyID;
		SBUtils.releaseArray(altKeyIdRef);
		FAltKeyID = altKeyIdRef[0];
		super.Destroy();
	}

	public final void setCACertificate(byte[] Value) {
		if (FCACert == null) {
			FCACert = new TElX509Certificate(null);
		}
		FCACert.loadFromBuffer(Value);
		adjustCACertificateProperties();
	}

	public final void setCACertificate(TElX509Certificate Value) {
		if (FCACert == null) {
			FCACert = new TElX509Certificate(null);
		}
		Value.clone(FCACert, true);
		adjustCACertificateProperties();
	}

	protected final void adjustCACertificateProperties() {
		TName caSubject1 = new TName();
		FCACert.getSubjectName().fpcDeepCopy(caSubject1);
		FNewIssuer.Country = caSubject1.Country;
		TName caSubject2 = new TName();
		FCACert.getSubjectName().fpcDeepCopy(caSubject2);
		FNewIssuer.StateOrProvince = caSubject2.StateOrProvince;
		TName caSubject3 = new TName();
		FCACert.getSubjectName().fpcDeepCopy(caSubject3);
		FNewIssuer.Locality = caSubject3.Locality;
		TName caSubject4 = new TName();
		FCACert.getSubjectName().fpcDeepCopy(caSubject4);
		FNewIssuer.Organization = caSubject4.Organization;
		TName caSubject5 = new TName();
		FCACert.getSubjectName().fpcDeepCopy(caSubject5);
		FNewIssuer.OrganizationUnit = caSubject5.OrganizationUnit;
		TName caSubject6 = new TName();
		FCACert.getSubjectName().fpcDeepCopy(caSubject6);
		FNewIssuer.CommonName = caSubject6.CommonName;
		TName caSubject7 = new TName();
		FCACert.getSubjectName().fpcDeepCopy(caSubject7);
		FNewIssuer.EMailAddress = caSubject7.EMailAddress;
		FIssuerRDN.assign(FCACert.getSubjectRDN());
		if ((FCACert.getExtensions().getIncluded() & 2) != 2) {
			FCAKeyIdentifier = SBUtils.emptyArray();
		} else {
			FCAKeyIdentifier = SBBufferUtils.cloneArray(FCACert.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier());
		}

	}

	public final void setCAPrivateKey(byte[] Value) {
		FCACert.loadKeyFromBuffer(Value);
	}

	public final void generate(int alg, int keyBits) {
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1)) {
			throw new EElLicenseError("Your ObnoRix license key doesn\'t enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		FGenerate = true;
		try {
			if (FPreserveKeyMaterial && (FKeyMaterial == null)) {
				throw new EElX509Error("Private key not found");
			}
			if (FPreserveKeyMaterial && !FKeyMaterial.getSecretKey() && !FCAAvailable && (FRemoteSigningParams.getCertificateIndex() < 0)) {
				throw new EElX509Error("Private key not found");
			}
			setupAlgorithmIdentifiers(alg);
			if (!algorithmsCorrespond(FGenSigningKeyAlgorithm, FGenSignatureAlgorithm)) {
				throw new EElX509Error("Signature algorithm mismatch");
			}
			if (!FPreserveKeyMaterial) {
				generateKeyMaterial(keyBits << 5);
			} else {
				FGenKeyMaterial = FKeyMaterial;
				FKeyMaterial = null;
			}
			finishGeneration();
		} 
		catch (Throwable e) {
			FGenerate = false;
			throw e;
		}
	}

	public final void generate(TElAlgorithmIdentifier signingKeyAlgorithm, TElAlgorithmIdentifier signatureAlgorithm, int keyBits) {
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1)) {
			throw new EElLicenseError("Your ObnoRix license key doesn\'t enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		FGenerate = true;
		try {
			if (FPreserveKeyMaterial && (FKeyMaterial == null)) {
				throw new EElX509Error("Private key not found");
			}
			if (FPreserveKeyMaterial && !FKeyMaterial.getSecretKey() && !FCAAvailable && (FRemoteSigningParams.getCertificateIndex() < 0)) {
				throw new EElX509Error("Private key not found");
			}
			setupAlgorithmIdentifiers(signingKeyAlgorithm, signatureAlgorithm);
			if (!algorithmsCorrespond(FGenSigningKeyAlgorithm, FGenSignatureAlgorithm)) {
				throw new EElX509Error("Signature algorithm mismatch");
			}
			if (!FPreserveKeyMaterial) {
				generateKeyMaterial(keyBits);
			} else {
				FGenKeyMaterial = FKeyMaterial;
				FKeyMaterial = null;
			}
			finishGeneration();
		} 
		catch (Throwable e) {
			FGenerate = false;
			throw e;
		}
	}

	public final void generate(TElX509Certificate caCertificate, TElAlgorithmIdentifier signingKeyAlgorithm, TElAlgorithmIdentifier signatureAlgorithm, int keyBits) {
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1)) {
			throw new EElLicenseError("Your ObnoRix license key doesn\'t enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (!caCertificate.getPrivateKeyExists() && (FRemoteSigningParams.getCertificateIndex() < 0)) {
			SBX509.raiseX509Error(20483);
		}
		setCACertificate(caCertificate);
		setCAAvailable(true);
		generate(signingKeyAlgorithm, signatureAlgorithm, keyBits);
	}

	public final void generate(TElCertificateRequest request, TElX509CertificateEx target, boolean copySubject) {
		generate(request, target, null, copySubject);
	}

	protected final byte[] handleRemoteSign(TObject sender, byte[] buffer) {
		byte[] result = new byte[0];
		FpcBaseProcVarType handler = FOnRemoteSign;
		if (handler.method.code != null) {
			result = FOnRemoteSign.invoke(sender, buffer);
		}
		return result;
	}

	public final void generate(TElCertificateRequest request, TElX509CertificateEx target, TElAlgorithmIdentifier signatureAlgorithm, boolean copySubject) {
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1)) {
			throw new EElLicenseError("Your ObnoRix license key doesn\'t enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (!getPrivateKeyExists() && (FRemoteSigningParams.getCertificateIndex() < 0)) {
			throw new EElCertificateError("Private key not found");
		}
		if (target == null) {
			throw new EElCertificateError("Invalid pointer");
		}
		if (!request.validateSignature()) {
			throw new EElCertificateError("Invalid request signature");
		}
		target.clearData();
		target.setCACertificate(this);
		target.setCAAvailable(true);
		if (copySubject) {
			target.getSubjectRDN().setCount(request.getSubject().getCount());
			int lastIndex = request.getSubject().getCount() - 1;
			if (lastIndex >= 0) {
				int index = -1;
				while (true) {
					index++;
					target.getSubjectRDN().setOID(index, SBBufferUtils.cloneArray(request.getSubject().getOID(index)));
					target.getSubjectRDN().setValue(index, SBBufferUtils.cloneArray(request.getSubject().getValue(index)));
					target.getSubjectRDN().setTag(index, (byte)(request.getSubject().getTag(index) & 0xFF));
					if (lastIndex <= index) {
						break;
					}
				}

			}

		}

		target.updateGenerationParams((TElPublicKeyMaterial) request.getKeyMaterial().clone());
		TElAlgorithmIdentifier sigAlg = null;
		if (signatureAlgorithm != null) {
			sigAlg = (TElAlgorithmIdentifier) signatureAlgorithm.clone();
		} else {
			sigAlg = selectSignatureAlgorithmIdentifier(getPublicKeyAlgorithmIdentifier(), FPreferredHashAlg);
		}

		target.getRemoteSigningParams().assign(getRemoteSigningParams());
		TSBCertRemoteSignEvent remoteSignEvent = new TSBCertRemoteSignEvent(this, "handleRemoteSign", new Class[] { TObject.class, byte[].class });
		target.setOnRemoteSign(remoteSignEvent);
		try {
			target.generate(request.getPublicKeyAlgorithmIdentifier(), sigAlg, 0);
		} 
		finally {
			Object[] sigAlgRef = new Object[1];
			sigAlgRef[0] = sigAlg;
			SBUtils.freeAndNil(sigAlgRef);
		}
	}

	public final void generateSample(String commonName) {
		setValidFrom(SBDateUtils.dateTimeUtcNow());
		setValidTo(SBDateUtils.dateTimeAddYears(getValidFrom(), 1));
		getSubjectRDN().clear();
		getSubjectRDN().add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COUNTRY), SBStrUtils.strToUTF8("US"), (byte)19);
		getSubjectRDN().add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_ORGANIZATION), SBStrUtils.strToUTF8("Big Company, Inc."), (byte)19);
		getSubjectRDN().add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME), SBStrUtils.strToUTF8(commonName), (byte)12);
		getIssuerRDN().assign(getSubjectRDN());
		getExtensions().clearExtensions();
		getExtensions().getBasicConstraints().setCA(false);
		getExtensions().getBasicConstraints().setPathLenConstraint(0);
		getExtensions().getKeyUsage().setDigitalSignature(true);
		getExtensions().getKeyUsage().setNonRepudiation(true);
		getExtensions().getKeyUsage().setKeyEncipherment(true);
		getExtensions().getKeyUsage().setKeyAgreement(true);
		getExtensions().setIncluded(260);
		generate(8, 32);
	}

	public final void generateSampleForTLSServer(String commonName) {
		setValidFrom(SBDateUtils.utcNow());
		setValidTo(SBDateUtils.dateTimeAddYears(getValidFrom(), 1));
		getSubjectRDN().clear();
		getSubjectRDN().add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COUNTRY), SBStrUtils.strToUTF8("US"), (byte)19);
		getSubjectRDN().add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_ORGANIZATION), SBStrUtils.strToUTF8("Big Company, Inc."), (byte)19);
		getSubjectRDN().add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME), SBStrUtils.strToUTF8(commonName), (byte)12);
		getIssuerRDN().assign(getSubjectRDN());
		setSerialNumber(SBStrUtils.strToUTF8(SBRandom.sbRndString(16)));
		getExtensions().getKeyUsage().setKeyAgreement(true);
		getExtensions().getKeyUsage().setDigitalSignature(true);
		getExtensions().getExtendedKeyUsage().setServerAuthentication(true);
		getExtensions().getBasicConstraints().setCA(false);
		int nameIndex = getExtensions().getSubjectAlternativeName().getContent().add();
		if (!SBPunycode.isIPAddress(commonName)) {
			getExtensions().getSubjectAlternativeName().getContent().getName(nameIndex).setNameType(TSBGeneralName.gnDNSName);
			getExtensions().getSubjectAlternativeName().getContent().getName(nameIndex).setDNSName(commonName);
		} else {
			getExtensions().getSubjectAlternativeName().getContent().getName(nameIndex).setNameType(TSBGeneralName.gnIPAddress);
			getExtensions().getSubjectAlternativeName().getContent().getName(nameIndex).setIpAddress(commonName);
		}

		getExtensions().setIncluded(getExtensions().getIncluded() | 2375);
		generate(8, 64);
	}

	public final void generateSampleForTLSClient(String commonName) {
		setValidFrom(SBDateUtils.utcNow());
		setValidTo(SBDateUtils.dateTimeAddYears(getValidFrom(), 1));
		getSubjectRDN().clear();
		getSubjectRDN().add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COUNTRY), SBStrUtils.strToUTF8("US"), (byte)19);
		getSubjectRDN().add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_ORGANIZATION), SBStrUtils.strToUTF8("Big Company, Inc."), (byte)19);
		getSubjectRDN().add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME), SBStrUtils.strToUTF8(commonName), (byte)12);
		getIssuerRDN().assign(getSubjectRDN());
		setSerialNumber(SBStrUtils.strToUTF8(SBRandom.sbRndString(16)));
		getExtensions().getKeyUsage().setKeyAgreement(true);
		getExtensions().getKeyUsage().setDigitalSignature(true);
		getExtensions().getExtendedKeyUsage().setClientAuthentication(true);
		getExtensions().getBasicConstraints().setCA(false);
		getExtensions().setIncluded(getExtensions().getIncluded() | 2311);
		generate(8, 64);
	}

	public final void generateSampleForSMIME(String commonName) {
		setValidFrom(SBDateUtils.utcNow());
		setValidTo(SBDateUtils.dateTimeAddYears(getValidFrom(), 1));
		getSubjectRDN().clear();
		getSubjectRDN().add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COUNTRY), SBStrUtils.strToUTF8("US"), (byte)19);
		getSubjectRDN().add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_ORGANIZATION), SBStrUtils.strToUTF8("Big Company, Inc."), (byte)19);
		getSubjectRDN().add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME), SBStrUtils.strToUTF8(commonName), (byte)12);
		getSubjectRDN().add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL), SBStrUtils.strToUTF8(commonName), (byte)12);
		getIssuerRDN().assign(getSubjectRDN());
		setSerialNumber(SBStrUtils.strToUTF8(SBRandom.sbRndString(16)));
		getExtensions().getKeyUsage().setDigitalSignature(true);
		getExtensions().getExtendedKeyUsage().setEmailProtection(true);
		getExtensions().getBasicConstraints().setCA(false);
		getExtensions().setIncluded(getExtensions().getIncluded() | 2311);
		generate(8, 64);
	}

	protected final void updateGenerationParams(TElPublicKeyMaterial keyMaterial) {
		FKeyMaterial = keyMaterial;
		FGeneratingFromRequest = true;
		FPreserveKeyMaterial = true;
	}

	@Override
	protected void clearData() {
		super.clearData();
	}

	public final void generate(TElX509Certificate caCertificate, int alg, int keyBits) {
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1)) {
			throw new EElLicenseError("Your ObnoRix license key doesn\'t enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (!caCertificate.getPrivateKeyExists() && (FRemoteSigningParams.getCertificateIndex() < 0)) {
			SBX509.raiseX509Error(20483);
		}
		setCACertificate(caCertificate);
		setCAAvailable(true);
		generate(alg, keyBits);
	}

	public final void beginGenerate(int alg, int keyBits) {
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1)) {
			throw new EElLicenseError("Your ObnoRix license key doesn\'t enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		int maxKeySize = TElPublicKeyMaterial.getMaxPublicKeySize(TElPublicKeyMaterial.class, FCryptoProvider);
		if ((maxKeySize > 0) && (maxKeySize < (keyBits << 5))) {
			throw new EElX509Error("Public key is too long");
		}
		setupAlgorithmIdentifiers(alg);
		switch (SBConstants.normalizeAlgorithmConstant(FGenPublicKeyAlgorithm.getAlgorithm()) - 29697) {
			case 0:
				FGenerationToken = SBPKIAsync.getGlobalAsyncCalculator().beginRSAGeneration(keyBits << 5);
				break;
			case 1:
				FGenerationToken = SBPKIAsync.getGlobalAsyncCalculator().beginDSAGeneration(keyBits << 5);
				break;
			default:
				throw new EElX509Error("Invalid public key algorithm");
		}
		FGenerate = true;
	}

	public final void beginGenerate(TElX509Certificate caCertificate, int alg, int keyBits) {
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1)) {
			throw new EElLicenseError("Your ObnoRix license key doesn\'t enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (!caCertificate.getPrivateKeyExists() && (FRemoteSigningParams.getCertificateIndex() < 0)) {
			SBX509.raiseX509Error(20483);
		}
		setCACertificate(caCertificate);
		setCAAvailable(true);
		beginGenerate(alg, keyBits);
	}

	public static final void $endGenerate$300$endGenerateRSA(X509ExVars64 nestedVars) {
		byte[] buf = new byte[0];
		int[] outbufLen = new int[1];
		outbufLen[0] = 0;
		// first call only reports the required buffer size
		SBPKIAsync.getGlobalAsyncCalculator().endRSAGeneration(nestedVars.$self.FGenerationToken, buf, 0, outbufLen);
		byte[] sizedBuf = new byte[outbufLen[0]];
		buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, sizedBuf, false, true);
		boolean result = SBPKIAsync.getGlobalAsyncCalculator().endRSAGeneration(nestedVars.$self.FGenerationToken, buf, 0, outbufLen);
		int bufLen = outbufLen[0];
		if (!result) {
			throw new EElCertificateError("Internal Error. Please contact ObnoRix support for details.");
		}
		TElRSAKeyMaterial keyMaterial = new TElRSAKeyMaterial(nestedVars.$self.FCryptoProvider);
		nestedVars.$self.FGenKeyMaterial = keyMaterial;
		nestedVars.$self.FGenKeyMaterial.loadParameters(nestedVars.$self.FGenPublicKeyAlgorithm);
		nestedVars.$self.FGenKeyMaterial.loadSecret(buf, 0, bufLen);
	}

	public static final void $endGenerate$300$endGenerateDSA(X509ExVars64 nestedVars) {
		byte[] buf = new byte[0];
		int[] outbufLen = new int[1];
		outbufLen[0] = 0;
		// first call only reports the required buffer size
		SBPKIAsync.getGlobalAsyncCalculator().endDSAGeneration(nestedVars.$self.FGenerationToken, buf, 0, outbufLen);
		byte[] sizedBuf = new byte[outbufLen[0]];
		buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, sizedBuf, false, true);
		boolean result = SBPKIAsync.getGlobalAsyncCalculator().endDSAGeneration(nestedVars.$self.FGenerationToken, buf, 0, outbufLen);
		int bufLen = outbufLen[0];
		if (!result) {
			throw new EElCertificateError("Internal Error. Please contact ObnoRix support for details.");
		}
		TElDSAKeyMaterial keyMaterial = new TElDSAKeyMaterial(nestedVars.$self.FCryptoProvider);
		nestedVars.$self.FGenKeyMaterial = keyMaterial;
		nestedVars.$self.FGenKeyMaterial.loadSecret(buf, 0, bufLen);
	}

	public final void endGenerate() {
		X509ExVars64 nestedVars = new X509ExVars64();
		nestedVars.$self = this;
		if (nestedVars.$self.FGenerationToken == null) {
			throw new EElX509Error("Certificate is not being generated (use BeginGenerate() method)");
		}
		try {
			if (nestedVars.$self.FGenKeyMaterial != null) {
				Object[] keyMaterialRef = new Object[1];
				keyMaterialRef[0] = nestedVars.$self.FGenKeyMaterial;
				SBUtils.freeAndNil(keyMaterialRef);
				nestedVars.$self.FGenKeyMaterial = (TElPublicKeyMaterial) keyMaterialRef[0];
			}
			if ((nestedVars.$self.FGenPublicKeyAlgorithm instanceof TElRSAAlgorithmIdentifier) || (nestedVars.$self.FGenPublicKeyAlgorithm instanceof TElRSAOAEPAlgorithmIdentifier) || (nestedVars.$self.FGenPublicKeyAlgorithm instanceof TElRSAPSSAlgorithmIdentifier)) {
				$endGenerate$300$endGenerateRSA(nestedVars);
			} else if (nestedVars.$self.FGenPublicKeyAlgorithm instanceof TElDSAAlgorithmIdentifier) {
				$endGenerate$300$endGenerateDSA(nestedVars);
			} else {
				throw new EElX509Error("Invalid public key algorithm");
			}

		} 
		finally {
			if (nestedVars.$self.FGenerationToken != null) {
				Object[] tokenRef = new Object[1];
				tokenRef[0] = nestedVars.$self.FGenerationToken;
				SBUtils.freeAndNil(tokenRef);
				nestedVars.$self.FGenerationToken = (TElPublicKeyComputationToken) tokenRef[0];
			}
		}
		nestedVars.$self.finishGeneration();
	}

	public final void cancelGeneration() throws InterruptedException {
		if (FGenerationToken == null) {
			throw new EElX509Error("Certificate is not being generated (use BeginGenerate() method)");
		}
		try {
			FGenerationToken.cancel();
		} finally {
			Object[] tokenRef = new Object[1];
			tokenRef[0] = FGenerationToken;
			SBUtils.freeAndNil(tokenRef);
			FGenerationToken = (TElPublicKeyComputationToken) tokenRef[0];
			if (FGenPublicKeyAlgorithm != null) {
				Object[] publicKeyAlgRef = new Object[1];
				publicKeyAlgRef[0] = FGenPublicKeyAlgorithm;
				SBUtils.freeAndNil(publicKeyAlgRef);
				FGenPublicKeyAlgorithm = (TElAlgorithmIdentifier) publicKeyAlgRef[0];
			}
			if (FGenSignatureAlgorithm != null) {
				Object[] signatureAlgRef = new Object[1];
				signatureAlgRef[0] = FGenSignatureAlgorithm;
				SBUtils.freeAndNil(signatureAlgRef);
				FGenSignatureAlgorithm = (TElAlgorithmIdentifier) signatureAlgRef[0];
			}
		}

	}

	public final boolean asyncOperationFinished() {
		return (FGenerationToken != null) && FGenerationToken.getFinished();
	}

	public final void caGenerate(int alg, int keyBits) {
		boolean savedCAAvailable = FCAAvailable;
		FCAAvailable = false;
		generate(alg, keyBits);
		FCAAvailable = savedCAAvailable;
	}

	public final boolean sign(byte[] inbuf, byte[] outbuf, TSBInteger outbufLen, boolean detached, boolean includeCert) {
		boolean result = false;
		TElMemoryCertStorage storage = new TElMemoryCertStorage(null);
		TElMessageSigner sig = new TElMessageSigner(null);
		try {
			storage.add(this, true);
			sig.setCertStorage(storage);
			sig.setHashAlgorithm(28929);
			sig.setIncludeCertificates(includeCert);
			result = sig.sign(inbuf, outbuf, outbufLen, detached) == 0;
		} 
		finally {
			Object[] signerRef = new Object[1];
			signerRef[0] = sig;
			SBUtils.freeAndNil(signerRef);
			sig = (TElMessageSigner) signerRef[0];
			Object[] storageRef = new Object[1];
			storageRef[0] = storage;
			SBUtils.freeAndNil(storageRef);
			storage = (TElMemoryCertStorage) storageRef[0];
		}
		return result;
	}

	public final boolean sign(byte[] inbuf, int inbufOff, int inbufLen, byte[] outbuf, int outbufOff, TSBInteger outbufLen, boolean detached, boolean includeCert) {
		boolean result = false;
		byte[] tempInbuf = new byte[0];
		byte[] tempOutbuf = new byte[0];
		TSBInteger tempOutbufLen = new TSBInteger();
		byte[] sizedInbuf = new byte[inbufLen];
		tempInbuf = (byte[]) system.fpc_setlength_dynarr_generic(tempInbuf, sizedInbuf, false, true);
		TSBInteger.assign(0).fpcDeepCopy(tempOutbufLen);
		sign(tempInbuf, tempOutbuf, tempOutbufLen, detached, includeCert);
		if (TSBInteger.greater(tempOutbufLen, outbufLen)) {
			tempOutbufLen.fpcDeepCopy(outbufLen);
		} else {
			SBBufferUtils.sbMove(inbuf, inbufOff, tempInbuf, 0, inbufLen);
			byte[] sizedOutbuf = new byte[TSBInteger.assign(tempOutbufLen)];
			tempOutbuf = (byte[]) system.fpc_setlength_dynarr_generic(tempOutbuf, sizedOutbuf, false, true);
			result = sign(tempInbuf, tempOutbuf, tempOutbufLen, detached, includeCert);
			if (result) {
				SBBufferUtils.sbMove(tempOutbuf, 0, outbuf, outbufOff, TSBInteger.assign(tempOutbufLen));
				tempOutbufLen.fpcDeepCopy(outbufLen);
			}

		}

		return result;
	}

	public final boolean verify(byte[] inbuf, byte[] outbuf) {
		boolean result = false;
		TSBInteger outbufLen = new TSBInteger();
		TElMemoryCertStorage storage = new TElMemoryCertStorage(null);
		TElMessageVerifier verifier = new TElMessageVerifier(null);
		try {
			verifier.setCertStorage(storage);
			storage.add(this, true);
			TSBInteger.assign(0).fpcDeepCopy(outbufLen);
			if (!TElMessageVerifier.isSignatureDetached(outbuf)) {
				byte[] b = new byte[0];
				verifier.verify(outbuf, b, outbufLen);
				byte[] sizedOutput = new byte[TSBInteger.assign(outbufLen)];
				b = (byte[]) system.fpc_setlength_dynarr_generic(b, sizedOutput, false, true);
				result = verifier.verify(outbuf, b, outbufLen) == 0;
				if (result && !TSBInteger.equal(TSBInteger.assign((inbuf != null) ? inbuf.length : 0), outbufLen)) {
					result = false;
				}

				if (result && !SBBufferUtils.compareMem(inbuf, b)) {
					result = false;
				}

			} else {
				result = verifier.verifyDetached(inbuf, outbuf) == 0;
			}

		} 
		finally {
			Object[] storageRef = new Object[1];
			storageRef[0] = storage;
			SBUtils.freeAndNil(storageRef);
			storage = (TElMemoryCertStorage) storageRef[0];
			Object[] verifierRef = new Object[1];
			verifierRef[0] = verifier;
			SBUtils.freeAndNil(verifierRef);
			verifier = (TElMessageVerifier) verifierRef[0];
		}
		return result;
	}

	public final boolean verify(byte[] inbuf, int inbufOff, int inbufLen, byte[] outbuf, int outbufOff, int outbufLen) {
		byte[] inbuf2 = SBBufferUtils.cloneArray(inbuf, inbufOff, inbufLen);
		byte[] outbuf2 = SBBufferUtils.cloneArray(outbuf, outbufOff, outbufLen);
		return verify(inbuf2, outbuf2);
	}

	public final void setIssuer(TName value) {
		value.fpcDeepCopy(FNewIssuer);
	}

	public final void setSubject(TName value) {
		value.fpcDeepCopy(FNewSubject);
	}

	protected final void getKeyAndSignatureAlgorithm(int pkAlg, int hashAlg, int[] keyAlgOut, int[] sigAlgOut) {
		switch (pkAlg) {
			case 0:
				keyAlgOut[0] = 0;
				sigAlgOut[0] = composeSigAlgorithmFromPKAndHashAlgorithms(pkAlg, hashAlg);
				break;
			case 2:
			case 1:
			case 3:
			case 7:
			case 8:
			case 9:
			case 10:
			case 48:
			case 49:
			case 50:
			case 51:
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
			case 67:
			case 68:
			case 69:
			case 13:
				keyAlgOut[0] = 0;
				sigAlgOut[0] = pkAlg;
				break;
			case 21:
				keyAlgOut[0] = 21;
				sigAlgOut[0] = composeSigAlgorithmFromPKAndHashAlgorithms(pkAlg, hashAlg);
				break;
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 52:
			case 53:
			case 54:
			case 55:
			case 70:
			case 71:
			case 72:
			case 73:
			case 74:
			case 75:
			case 76:
			case 77:
			case 22:
				keyAlgOut[0] = 21;
				sigAlgOut[0] = pkAlg;
				break;
			case 4:
				keyAlgOut[0] = 4;
				sigAlgOut[0] = composeSigAlgorithmFromPKAndHashAlgorithms(pkAlg, hashAlg);
				break;
			case 5:
			case 34:
			case 35:
			case 60:
			case 61:
			case 86:
			case 87:
				keyAlgOut[0] = 4;
				sigAlgOut[0] = pkAlg;
				break;
			case 6:
				keyAlgOut[0] = 6;
				sigAlgOut[0] = 32767;
				break;
			case 11:
				keyAlgOut[0] = 11;
				sigAlgOut[0] = 11;
				break;
			case 12:
				keyAlgOut[0] = 12;
				sigAlgOut[0] = 32767;
				break;
			case 88:
			case 89:
			case 90:
			case 91:
			case 92:
				keyAlgOut[0] = pkAlg;
				sigAlgOut[0] = 93;
				break;
			case 23:
			case 25:
				keyAlgOut[0] = 23;
				sigAlgOut[0] = 25;
				break;
			case 24:
			case 26:
				keyAlgOut[0] = 24;
				sigAlgOut[0] = 26;
				break;
			default:
				keyAlgOut[0] = 32767;
				sigAlgOut[0] = 32767;
		}

	}

	protected final boolean algorithmsCorrespond(TElAlgorithmIdentifier pkAlg, TElAlgorithmIdentifier sigAlg) {
		boolean result = false;
		int pkAlgorithm = pkAlg.getAlgorithm();
		int sigAlgorithm = sigAlg.getAlgorithm();
		switch (pkAlgorithm) {
			case 0:
				result = (sigAlgorithm == 0) || (sigAlgorithm == 2) || (sigAlgorithm == 1) || (sigAlgorithm == 3) || (sigAlgorithm == 7) || (sigAlgorithm == 8) || (sigAlgorithm == 9) || (sigAlgorithm == 10) || (sigAlgorithm == 48) || (sigAlgorithm == 49) || (sigAlgorithm == 50) || (sigAlgorithm == 51) || (sigAlgorithm == 62) || (sigAlgorithm == 63) || (sigAlgorithm == 64) || (sigAlgorithm == 65) || (sigAlgorithm == 66) || (sigAlgorithm == 67) || (sigAlgorithm == 68) || (sigAlgorithm == 69) || (sigAlgorithm == 13) || (sigAlgorithm == 11) || (sigAlgorithm == 12);
				break;
			case 11:
				result = (sigAlgorithm == 11) && pkAlg.equals(sigAlg);
				break;
			case 12:
				result = (sigAlgorithm == 12) && pkAlg.equals(sigAlg);
				break;
			case 4:
				result = (sigAlgorithm == 5) || (sigAlgorithm == 34) || (sigAlgorithm == 35) || (sigAlgorithm == 60) || (sigAlgorithm == 61) || (sigAlgorithm == 86) || (sigAlgorithm == 87);
				break;
			case 23:
				result = sigAlgorithm == 25;
				break;
			case 24:
				result = sigAlgorithm == 26;
				break;
			case 21:
				result = (sigAlgorithm == 15) || (sigAlgorithm == 17) || (sigAlgorithm == 18) || (sigAlgorithm == 19) || (sigAlgorithm == 20) || (sigAlgorithm == 52) || (sigAlgorithm == 53) || (sigAlgorithm == 54) || (sigAlgorithm == 55) || (sigAlgorithm == 70) || (sigAlgorithm == 71) || (sigAlgorithm == 72) || (sigAlgorithm == 73) || (sigAlgorithm == 74) || (sigAlgorithm == 75) || (sigAlgorithm == 76) || (sigAlgorithm == 77) || (sigAlgorithm == 16) || (sigAlgorithm == 22);
				break;
			case 88:
			case 89:
			case 90:
			case 91:
			case 92:
				result = sigAlgorithm == 93;
				break;
		}

		return result;
	}

	protected final void setupAlgorithmIdentifiers(int alg) {
		int hashAlg = FPreferredHashAlg;
		int[] keyAlgOut = new int[1];
		int[] sigAlgOut = new int[1];
		keyAlgOut[0] = 0;
		sigAlgOut[0] = 0;
		getKeyAndSignatureAlgorithm(alg, hashAlg, keyAlgOut, sigAlgOut);
		int tkeyalg = keyAlgOut[0];
		int tsigalg = sigAlgOut[0];
		if (FPreserveKeyMaterial && !FGeneratingFromRequest && (SBConstants.normalizeAlgorithmConstant(getPublicKeyAlgorithm()) != SBConstants.normalizeAlgorithmConstant(tkeyalg))) {
			tkeyalg = getPublicKeyAlgorithm();
			tsigalg = getSignatureAlgorithm();
		}

		if (FCAAvailable) {
			int caHashAlg = FPreferredHashAlg == 32767 ? SBConstants.getHashAlgorithmBySigAlgorithm(alg) : FPreferredHashAlg;
			int[] caKeyAlgOut = new int[1];
			int[] caSigAlgOut = new int[1];
			caKeyAlgOut[0] = 0;
			caSigAlgOut[0] = tsigalg;
			int pk = FCACert.getPublicKeyAlgorithm();
			getKeyAndSignatureAlgorithm(pk, caHashAlg, caKeyAlgOut, caSigAlgOut);
			// only the signature algorithm follows the CA key
			tsigalg = caSigAlgOut[0];
		}

		if ((tkeyalg == 32767) || (tsigalg == 32767)) {
			throw new EElX509Error("Unknown algorithm");
		}

		if (FGenPublicKeyAlgorithm != null) {
			Object[] publicKeyAlgRef = new Object[1];
			publicKeyAlgRef[0] = FGenPublicKeyAlgorithm;
			SBUtils.freeAndNil(publicKeyAlgRef);
			FGenPublicKeyAlgorithm = (TElAlgorithmIdentifier) publicKeyAlgRef[0];
		}
		if (FGenSignatureAlgorithm != null) {
			Object[] signatureAlgRef = new Object[1];
			signatureAlgRef[0] = FGenSignatureAlgorithm;
			SBUtils.freeAndNil(signatureAlgRef);
			FGenSignatureAlgorithm = (TElAlgorithmIdentifier) signatureAlgRef[0];
		}
		if (FGenSigningKeyAlgorithm != null) {
			Object[] signingKeyAlgRef = new Object[1];
			signingKeyAlgRef[0] = FGenSigningKeyAlgorithm;
			SBUtils.freeAndNil(signingKeyAlgRef);
			FGenSigningKeyAlgorithm = (TElAlgorithmIdentifier) signingKeyAlgRef[0];
		}
		FGenPublicKeyAlgorithm = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, tkeyalg);
		FGenSignatureAlgorithm = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, tsigalg);
		switch (tkeyalg) {
			case 23:
				((TElGOST3410AlgorithmIdentifier) FGenPublicKeyAlgorithm).setPublicKeyParamSet(TByteArrayConst.assign(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_A));
				break;
			case 24:
				((TElGOST3410AlgorithmIdentifier) FGenPublicKeyAlgorithm).setPublicKeyParamSet(TByteArrayConst.assign(SBConstants.SB_OID_EC_GOST_CP_A));
				break;
		}

		switch (tkeyalg) {
			case 88:
				((TElEdDSAAlgorithmIdentifier) FGenPublicKeyAlgorithm).setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
				break;
			case 89:
				((TElEdDSAAlgorithmIdentifier) FGenPublicKeyAlgorithm).setVariant(TSBEdDSAAlgorithmVariant.edvEd448);
				break;
			case 90:
				((TElEdDSAAlgorithmIdentifier) FGenPublicKeyAlgorithm).setVariant(TSBEdDSAAlgorithmVariant.edvEd25519ph);
				break;
			case 91:
				((TElEdDSAAlgorithmIdentifier) FGenPublicKeyAlgorithm).setVariant(TSBEdDSAAlgorithmVariant.edvEd448ph);
				break;
			default:
				if (FGenPublicKeyAlgorithm instanceof TElEdDSAAlgorithmIdentifier) {
					((TElEdDSAAlgorithmIdentifier) FGenPublicKeyAlgorithm).setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
				}

		}

		if (!FCAAvailable) {
			FGenSigningKeyAlgorithm = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, tkeyalg);
			if ((FGenPublicKeyAlgorithm instanceof TElEdDSAAlgorithmIdentifier) && (FGenSignatureAlgorithm instanceof TElEdDSAAlgorithmIdentifier)) {
				((TElEdDSAAlgorithmIdentifier) FGenSignatureAlgorithm).setVariant(((TElEdDSAAlgorithmIdentifier) FGenPublicKeyAlgorithm).getVariant());
			}

		} else {
			FGenSigningKeyAlgorithm = (TElAlgorithmIdentifier) FCACert.getPublicKeyAlgorithmIdentifier().clone();
		}

	}

	protected final void setupAlgorithmIdentifiers(TElAlgorithmIdentifier keyAlgorithm, TElAlgorithmIdentifier signatureAlgorithm) {
		TElAlgorithmIdentifier keyAlg = keyAlgorithm;
		TElAlgorithmIdentifier signAlg = signatureAlgorithm;
		if (FPreserveKeyMaterial && !FGeneratingFromRequest && (SBConstants.normalizeAlgorithmConstant(getPublicKeyAlgorithm()) != SBConstants.normalizeAlgorithmConstant(keyAlg.getAlgorithm()))) {
			keyAlg = getPublicKeyAlgorithmIdentifier();
			signAlg = getSignatureAlgorithmIdentifier();
		}

		if ((keyAlg == null) || (signAlg == null)) {
			throw new EElX509Error("Unknown algorithm");
		}

		if (FGenPublicKeyAlgorithm != null) {
			Object[] publicKeyAlgRef = new Object[1];
			publicKeyAlgRef[0] = FGenPublicKeyAlgorithm;
			SBUtils.freeAndNil(publicKeyAlgRef);
			FGenPublicKeyAlgorithm = (TElAlgorithmIdentifier) publicKeyAlgRef[0];
		}
		if (FGenSignatureAlgorithm != null) {
			Object[] signatureAlgRef = new Object[1];
			signatureAlgRef[0] = FGenSignatureAlgorithm;
			SBUtils.freeAndNil(signatureAlgRef);
			FGenSignatureAlgorithm = (TElAlgorithmIdentifier) signatureAlgRef[0];
		}
		if (FGenSigningKeyAlgorithm != null) {
			Object[] signingKeyAlgRef = new Object[1];
			signingKeyAlgRef[0] = FGenSigningKeyAlgorithm;
			SBUtils.freeAndNil(signingKeyAlgRef);
			FGenSigningKeyAlgorithm = (TElAlgorithmIdentifier) signingKeyAlgRef[0];
		}
		FGenPublicKeyAlgorithm = (TElAlgorithmIdentifier) keyAlg.clone();
		FGenSignatureAlgorithm = (TElAlgorithmIdentifier) signAlg.clone();
		if (!FCAAvailable) {
			FGenSigningKeyAlgorithm = (TElAlgorithmIdentifier) keyAlg.clone();
		} else {
			FGenSigningKeyAlgorithm = (TElAlgorithmIdentifier) FCACert.getPublicKeyAlgorithmIdentifier().clone();
		}

		if (FGeneratingFromRequest && !algorithmsCorrespond(FGenSigningKeyAlgorithm, FGenSignatureAlgorithm) && FCAAvailable) {
			Object[] signatureAlgRef = new Object[1];
			signatureAlgRef[0] = FGenSignatureAlgorithm;
			SBUtils.freeAndNil(signatureAlgRef);
			FGenSignatureAlgorithm = (TElAlgorithmIdentifier) signatureAlgRef[0];
			FGenSignatureAlgorithm = (TElAlgorithmIdentifier) FGenSigningKeyAlgorithm.clone();
		}

	}

	protected final int selectSignatureAlgorithm(int pkAlg, int hashAlg) {
		int[] keyAlgOut = new int[1];
		int[] sigAlgOut = new int[1];
		keyAlgOut[0] = 0;
		sigAlgOut[0] = 0;
		getKeyAndSignatureAlgorithm(pkAlg, hashAlg, keyAlgOut, sigAlgOut);
		int tsigalg = sigAlgOut[0];
		return tsigalg;
	}

	protected final TElAlgorithmIdentifier selectSignatureAlgorithmIdentifier(TElAlgorithmIdentifier pkAlg, int hashAlg) {
		TElAlgorithmIdentifier result = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, selectSignatureAlgorithm(pkAlg.getAlgorithm(), hashAlg));
		if ((pkAlg instanceof TElRSAPSSAlgorithmIdentifier) || (pkAlg instanceof TElGOST3410AlgorithmIdentifier)) {
			result.assign(pkAlg);
		}

		return result;
	}

	protected final void generateKeyMaterial(int keyBits) {
		if (FGenPublicKeyAlgorithm == null) {
			throw new EElX509Error("Internal Error. Please contact ObnoRix support for details.");
		}
		if (FGenKeyMaterial != null) {
			Object[] keyMaterialRef = new Object[1];
			keyMaterialRef[0] = FGenKeyMaterial;
			SBUtils.freeAndNil(keyMaterialRef);
			FGenKeyMaterial = (TElPublicKeyMaterial) keyMaterialRef[0];
		}
		if (FGenPublicKeyAlgorithm instanceof TElRSAAlgorithmIdentifier) {
			FGenKeyMaterial = new TElRSAKeyMaterial(FCryptoProvider);
			FGenKeyMaterial.loadParameters(FGenPublicKeyAlgorithm);
			if ((FAltKeyID == null ? 0 : FAltKeyID.length) > 0) {
				FGenKeyMaterial.setKeyID(FAltKeyID);
			}

			FGenKeyMaterial.generate(keyBits);
		} else if (FGenPublicKeyAlgorithm instanceof TElRSAPSSAlgorithmIdentifier) {
			FGenKeyMaterial = new TElRSAKeyMaterial(FCryptoProvider);
			FGenKeyMaterial.loadParameters(FGenPublicKeyAlgorithm);
			if ((FAltKeyID == null ? 0 : FAltKeyID.length) > 0) {
				FGenKeyMaterial.setKeyID(FAltKeyID);
			}

			FGenKeyMaterial.generate(keyBits);
		} else if (FGenPublicKeyAlgorithm instanceof TElRSAOAEPAlgorithmIdentifier) {
			FGenKeyMaterial = new TElRSAKeyMaterial(FCryptoProvider);
			FGenKeyMaterial.loadParameters(FGenPublicKeyAlgorithm);
			if ((FAltKeyID == null ? 0 : FAltKeyID.length) > 0) {
				FGenKeyMaterial.setKeyID(FAltKeyID);
			}

			FGenKeyMaterial.generate(keyBits);
		} else if (FGenPublicKeyAlgorithm instanceof TElDSAAlgorithmIdentifier) {
			FGenKeyMaterial = new TElDSAKeyMaterial(FCryptoProvider);
			if ((FAltKeyID == null ? 0 : FAltKeyID.length) > 0) {
				FGenKeyMaterial.setKeyID(FAltKeyID);
			}

			FGenKeyMaterial.generate(keyBits);
		} else if (FGenPublicKeyAlgorithm instanceof TElDHAlgorithmIdentifier) {
			FGenKeyMaterial = new TElDHKeyMaterial(FCryptoProvider);
			if ((FAltKeyID == null ? 0 : FAltKeyID.length) > 0) {
				FGenKeyMaterial.setKeyID(FAltKeyID);
			}

			FGenKeyMaterial.generate(keyBits);
		} else if (FGenPublicKeyAlgorithm instanceof TElECAlgorithmIdentifier) {
			byte[] curve = ((TElECAlgorithmIdentifier) FGenPublicKeyAlgorithm).getCurve();
			if ((curve == null ? 0 : curve.length) == 0) {
				if (keyBits <= 192) {
					((TElECAlgorithmIdentifier) FGenPublicKeyAlgorithm).setCurve(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP192R1));
				} else if (keyBits <= 224) {
					((TElECAlgorithmIdentifier) FGenPublicKeyAlgorithm).setCurve(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP224R1));
				} else if (keyBits <= 256) {
					((TElECAlgorithmIdentifier) FGenPublicKeyAlgorithm).setCurve(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP256R1));
				} else if (keyBits <= 384) {
					((TElECAlgorithmIdentifier) FGenPublicKeyAlgorithm).setCurve(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP384R1));
				} else {
					((TElECAlgorithmIdentifier) FGenPublicKeyAlgorithm).setCurve(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP521R1));
				}

			}

			FGenKeyMaterial = new TElECKeyMaterial(FCryptoProvider);
			FGenKeyMaterial.loadParameters(FGenPublicKeyAlgorithm);
			if ((FAltKeyID == null ? 0 : FAltKeyID.length) > 0) {
				FGenKeyMaterial.setKeyID(FAltKeyID);
			}

			FGenKeyMaterial.generate(0);
		} else if (FGenPublicKeyAlgorithm instanceof TElEdDSAAlgorithmIdentifier) {
			FGenKeyMaterial = new TElEdDSAKeyMaterial(FCryptoProvider);
			FGenKeyMaterial.loadParameters(FGenPublicKeyAlgorithm);
			if ((FAltKeyID == null ? 0 : FAltKeyID.length) > 0) {
				FGenKeyMaterial.setKeyID(FAltKeyID);
			}

			FGenKeyMaterial.generate(0);
		} else if (FGenPublicKeyAlgorithm instanceof TElGOST3410AlgorithmIdentifier) {
			if (FGenPublicKeyAlgorithm.getAlgorithm() == 23) {
				FGenKeyMaterial = new TElGOST94KeyMaterial(FCryptoProvider);
				FGenKeyMaterial.loadParameters(FGenPublicKeyAlgorithm);
				if ((FAltKeyID == null ? 0 : FAltKeyID.length) > 0) {
					FGenKeyMaterial.setKeyID(FAltKeyID);
				}

				FGenKeyMaterial.generate(keyBits);
			} else if (FGenPublicKeyAlgorithm.getAlgorithm() == 24) {
				FGenKeyMaterial = new TElGOST2001KeyMaterial(FCryptoProvider);
				FGenKeyMaterial.loadParameters(FGenPublicKeyAlgorithm);
				if ((FAltKeyID == null ? 0 : FAltKeyID.length) > 0) {
					FGenKeyMaterial.setKeyID(FAltKeyID);
				}

				FGenKeyMaterial.generate(0);
			}

		}

	}

	protected final void finishGeneration() {
		TSBInteger pubKeyLen = new TSBInteger();
		byte[] b1 = new byte[0];
		byte[] b2 = new byte[0];
		byte[] b3 = new byte[0];
		try {
			if (FGenKeyMaterial == null) {
				throw new EElX509Error("Internal Error. Please contact ObnoRix support for details.");
			}
			if (FKeyMaterial != null) {
				Object[] keyMaterialRef = new Object[1];
				keyMaterialRef[0] = FKeyMaterial;
				SBUtils.freeAndNil(keyMaterialRef);
				FKeyMaterial = (TElPublicKeyMaterial) keyMaterialRef[0];
			}
			FKeyMaterial = FGenKeyMaterial;
			FGenKeyMaterial = null;
			if (!FCAAvailable) {
				FSigningKey = FKeyMaterial;
			} else {
				FSigningKey = FCACert.getKeyMaterial();
			}
			if (FGenPublicKeyAlgorithm instanceof TElDSAAlgorithmIdentifier) {
				FKeyMaterial.saveParameters(FGenPublicKeyAlgorithm);
			}
			if ((FGenPublicKeyAlgorithm instanceof TElECAlgorithmIdentifier) || (FGenPublicKeyAlgorithm instanceof TElECDSAAlgorithmIdentifier)) {
				FKeyMaterial.saveParameters(FGenPublicKeyAlgorithm);
			}
			TSBInteger.assign(0).fpcDeepCopy(pubKeyLen);
			FKeyMaterial.savePublic(b3, 0, pubKeyLen);
			byte[] sizedPubKey = new byte[TSBInteger.assign(pubKeyLen)];
			b3 = (byte[]) system.fpc_setlength_dynarr_generic(b3, sizedPubKey, false, true);
			FKeyMaterial.savePublic(b3, 0, pubKeyLen);
			TElHashFunction sha1 = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
			try {
				sha1.update(b3, 0, TSBInteger.assign(pubKeyLen));
				FOurKeyIdentifier = sha1.finish();
			} 
			finally {
				Object[] hashRef = new Object[1];
				hashRef[0] = sha1;
				SBUtils.freeAndNil(hashRef);
				sha1 = (TElHashFunction) hashRef[0];
			}
			if ((FCertificateExtensions.getIncluded() & 2) == 2) {
				int subjectKeyIdLen = FCertificateExtensions.getSubjectKeyIdentifier().getKeyIdentifier() != null ? FCertificateExtensions.getSubjectKeyIdentifier().getKeyIdentifier().length : 0;
				if (subjectKeyIdLen == 0) {
					FCertificateExtensions.getSubjectKeyIdentifier().setKeyIdentifier(FOurKeyIdentifier);
				}

			}

			if ((FCertificateExtensions.getIncluded() & 1) == 1) {
				int authorityKeyIdLen = FCertificateExtensions.getAuthorityKeyIdentifier().getKeyIdentifier() != null ? FCertificateExtensions.getAuthorityKeyIdentifier().getKeyIdentifier().length : 0;
				if (authorityKeyIdLen == 0) {
					if (!FCAAvailable) {
						FCertificateExtensions.getAuthorityKeyIdentifier().setKeyIdentifier(FOurKeyIdentifier);
					} else {
						FCertificateExtensions.getAuthorityKeyIdentifier().setKeyIdentifier(FCAKeyIdentifier);
					}

				}

			}

			b1 = (byte[]) system.fpc_setlength_dynarr_generic(b1, new byte[16384], false, true);
			b2 = (byte[]) system.fpc_setlength_dynarr_generic(b2, new byte[16384], false, true);
			byte[][] certRef = new byte[1][];
			system.fpc_initialize_array_dynarr(certRef, 0);
			certRef[0] = b1;
			int[] certLen = new int[1];
			certLen[0] = 16384;
			boolean saved = internalSaveToBuffer(certRef, certLen);
			b1 = certRef[0];
			if (!saved) {
				throw new EElX509Error("Internal Error. Please contact ObnoRix support for details.");
			}

			byte[][] keyRef = new byte[1][];
			system.fpc_initialize_array_dynarr(keyRef, 0);
			keyRef[0] = b2;
			int[] keyLen = new int[1];
			keyLen[0] = 16384;
			saveKeyToBuffer(keyRef, keyLen);
			b2 = keyRef[0];

			loadFromBuffer(b1, 0, certLen[0]);
			loadKeyFromBuffer(b2, 0, keyLen[0]);
		}
		finally {
			FGenerate = false;
			byte[][] certBufRef = new byte[1][];
			system.fpc_initialize_array_dynarr(certBufRef, 0);
			certBufRef[0] = b1;
			byte[][] keyBufRef = new byte[1][];
			system.fpc_initialize_array_dynarr(keyBufRef, 0);
			keyBufRef[0] = b2;
			SBUtils.releaseArrays(certBufRef, keyBufRef);
		}
	}

	public final void setLongSerialNumber(byte[] serialNumber) {
		FtbsCertificate.setSerialNumber(serialNumber);
	}

	@Override
	public void setSerialNumber(byte[] value) {
		if ((value != null) && (value.length > 20)) {
			throw new EElX509Error("Serial number too long (longer than 20 bytes). Use SetLongSerialNumber method to override the check.");
		}
		super.setSerialNumber(value);
	}

	public final void setAltKeyID(byte[] keyIdentifier) {
		FAltKeyID = SBBufferUtils.cloneArray(keyIdentifier);
	}

	protected final boolean internalSaveToBuffer(byte[][] Buffer, int[] BufferLen) {
		boolean result = false;
		byte[][] b = new byte[0][];
		byte[] encoded = null;
		if (!FGenerate) {
			if (FAllSize > BufferLen[0]) {
				BufferLen[0] = FAllSize;
				return result;
			}
			BufferLen[0] = FAllSize;
			if (BufferLen[0] > 0) {
				SBBufferUtils.sbMove(FPData, 0, Buffer[0], 0, FAllSize);
			}
		} else {
			byte[][] parts = new byte[3][];
			system.fpc_initialize_array_dynarr(parts, 0);
			b = (byte[][]) system.fpc_setlength_dynarr_generic(b, parts, false, true);
			b[0] = writeTBSCertificate();
			b[1] = writeSignatureAlgorithm();
			b[2] = writeSignatureValue(b[0]);
			encoded = SBASN1.writeArraySequence(b);
			if (((encoded != null) ? encoded.length : 0) > BufferLen[0]) {
				BufferLen[0] = (encoded != null) ? encoded.length : 0;
				result = false;
				return result;
			}

			SBBufferUtils.sbMove(encoded, 0, Buffer[0], 0, (encoded != null) ? encoded.length : 0);
			BufferLen[0] = (encoded != null) ? encoded.length : 0;
		}

		result = true;
		return result;
	}

	protected final byte[] writeTBSCertificate() {
		boolean hasExtensions = (FCertificateExtensions.getIncluded() != 0) || (FCertificateExtensions.getOtherCount() > 0);
		byte[][] temp = new byte[0][];
		if (hasExtensions == false) {
			byte[][] parts = new byte[7][];
			system.fpc_initialize_array_dynarr(parts, 0);
			temp = (byte[][]) system.fpc_setlength_dynarr_generic(temp, parts, false, true);
		} else {
			byte[][] parts = new byte[8][];
			system.fpc_initialize_array_dynarr(parts, 0);
			temp = (byte[][]) system.fpc_setlength_dynarr_generic(temp, parts, false, true);
		}

		temp[0] = writeVersion();
		temp[1] = writeSerialNumber();
		temp[2] = writeSignature();
		temp[3] = writeIssuer();
		temp[4] = writeValidity();
		temp[5] = writeSubject();
		temp[6] = writeSubjectPublicKeyInfo();
		if (hasExtensions == true) {
			TElExtensionWriter tempexw = new TElExtensionWriter(FCertificateExtensions, true);
			try {
				tempexw.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
				temp[7] = tempexw.writeExtensions();
			} finally {
				Object[] writerRef = new Object[1];
				writerRef[0] = tempexw;
				SBUtils.freeAndNil(writerRef);
				tempexw = (TElExtensionWriter) writerRef[0];
			}

		}

		return SBASN1.writeArraySequence(temp);
	}

	protected final byte[] writeSignatureAlgorithm() {
		byte[] data = new byte[0];
		if (FGenSignatureAlgorithm == null) {
			throw new EElX509Error("Invalid signature algorithm");
		}
		if (!FGenSignatureAlgorithm.getIsSignatureAlgorithm()) {
			throw new EElX509Error("Invalid signature algorithm");
		}
		TElAlgorithmIdentifier algorithm = FGenSignatureAlgorithm;
		byte[][] dataRef = new byte[1][];
		system.fpc_initialize_array_dynarr(dataRef, 0);
		dataRef[0] = data;
		int[] dataSize = new int[1];
		dataSize[0] = 0;
		algorithm.saveToBuffer(dataRef, dataSize);
		data = dataRef[0];
		int tempSize = dataSize[0];
		byte[] sizedData = new byte[tempSize];
		dataSize[0] = tempSize;
		data = (byte[]) system.fpc_setlength_dynarr_generic(data, sizedData, false, true);
		TElAlgorithmIdentifier algorithm2 = FGenSignatureAlgorithm;
		byte[][] dataRef2 = new byte[1][];
		system.fpc_initialize_array_dynarr(dataRef2, 0);
		dataRef2[0] = data;
		algorithm2.saveToBuffer(dataRef2, dataSize);
		byte[] sizedResult = new byte[dataSize[0]];
		return (byte[]) system.fpc_setlength_dynarr_generic(dataRef2[0], sizedResult, false, true);
	}

	protected final byte[] writeSignatureValue(byte[] data) {
		byte[] sign = new byte[0];
		byte[] result = SBUtils.emptyArray();
		if (FRemoteSigningParams.getCertificateIndex() >= 0) {
			byte[] sig = new byte[0];
			byte[] temp = null;
			if (!FRemoteSigningParams.getExternalHashCalculation()) {
				int dataLen = (data != null) ? data.length : 0;
				temp = TElHashFunction.hash(TElHashFunction.class, FGenSignatureAlgorithm.getSignatureHashAlgorithm(), data, 0, dataLen);
			} else {
				temp = data;
			}

			FpcBaseProcVarType handler = FOnRemoteSign;
			if (handler.method.code != null) {
				sig = FOnRemoteSign.invoke(this, temp);
			}

			result = SBASN1.writeBitString(sig);
		} else {
			Object signer = null;
			if ((FGenSignatureAlgorithm instanceof TElRSAAlgorithmIdentifier) || (FGenSignatureAlgorithm instanceof TElRSAPSSAlgorithmIdentifier)) {
				signer = new TElRSAPublicKeyCrypto(FGenSignatureAlgorithm.getAlgorithm(), null);
				((TElRSAPublicKeyCrypto) signer).setUseAlgorithmPrefix(true);
			} else if (FGenSignatureAlgorithm instanceof TElDSAAlgorithmIdentifier) {
				signer = new TElDSAPublicKeyCrypto(FGenSignatureAlgorithm.getAlgorithm(), null);
			} else if (FGenSignatureAlgorithm instanceof TElECDSAAlgorithmIdentifier) {
				signer = new TElECDSAPublicKeyCrypto(FGenSignatureAlgorithm.getAlgorithm(), null);
			} else if ((FGenSignatureAlgorithm instanceof TElGOST3411WithGOST3410AlgorithmIdentifier) && (FGenSignatureAlgorithm.getAlgorithm() == 25)) {
				signer = new TElGOST94PublicKeyCrypto(FGenSignatureAlgorithm.getAlgorithm(), null);
			} else if ((FGenSignatureAlgorithm instanceof TElGOST3411WithGOST3410AlgorithmIdentifier) && (FGenSignatureAlgorithm.getAlgorithm() == 26)) {
				signer = new TElGOST2001PublicKeyCrypto(FGenSignatureAlgorithm.getAlgorithm(), null);
			} else if (FGenSignatureAlgorithm instanceof TElEdDSAAlgorithmIdentifier) {
				signer = new TElEdDSAPublicKeyCrypto(FGenSignatureAlgorithm.getAlgorithm(), null);
			} else {
				throw new EElX509Error("Invalid signature algorithm");
			}

			try {
				((TElPublicKeyCrypto) signer).loadParameters(FGenSignatureAlgorithm);
				((TElPublicKeyCrypto) signer).setInputIsHash(false);
				((TElPublicKeyCrypto) signer).setKeyMaterial(FSigningKey);
				// first call only reports the signature size
				int signSize = ((TElPublicKeyCrypto) signer).signDetached(data, 0, (data != null) ? data.length : 0, sign, 0, 0);
				byte[] sizedSign = new byte[signSize];
				sign = (byte[]) system.fpc_setlength_dynarr_generic(sign, sizedSign, false, true);
				int signedSize = ((TElPublicKeyCrypto) signer).signDetached(data, 0, (data != null) ? data.length : 0, sign, 0, signSize);
				sign = (byte[]) system.fpc_setlength_dynarr_generic(sign, new byte[signedSize], false, true);
				result = SBASN1.writeBitString(sign);
			} 
			finally {
				Object[] signerRef = new Object[1];
				signerRef[0] = signer;
				SBUtils.freeAndNil(signerRef);
				signer = (TElPublicKeyCrypto) signerRef[0];
			}

		}

		return result;
	}

	protected final byte[] writeVersion() {
		if (((getExtensions().getIncluded() != 0) || (getExtensions().getOtherCount() > 0)) && ((FtbsCertificate.getVersion() & 0xFF) < 3)) {
			FtbsCertificate.setVersion((byte)3);
		}

		if ((FtbsCertificate.getVersion() & 0xFF) < 1) {
			FtbsCertificate.setVersion((byte)1);
		}

		if ((FtbsCertificate.getVersion() & 0xFF) > 4) {
			FtbsCertificate.setVersion((byte)4);
		}

		return SBASN1.writeExplicit(SBASN1.writeInteger((FtbsCertificate.getVersion() & 0xFF) - 1, (byte)2));
	}

	protected final byte[] writeSignature() {
		byte[] data = new byte[0];
		TElAlgorithmIdentifier algorithm = FGenSignatureAlgorithm;
		byte[][] dataRef = new byte[1][];
		system.fpc_initialize_array_dynarr(dataRef, 0);
		dataRef[0] = data;
		int[] dataSize = new int[1];
		dataSize[0] = 0;
		algorithm.saveToBuffer(dataRef, dataSize);
		data = dataRef[0];
		int tempSize = dataSize[0];
		byte[] sizedData = new byte[tempSize];
		dataSize[0] = tempSize;
		data = (byte[]) system.fpc_setlength_dynarr_generic(data, sizedData, false, true);
		TElAlgorithmIdentifier algorithm2 = FGenSignatureAlgorithm;
		byte[][] dataRef2 = new byte[1][];
		system.fpc_initialize_array_dynarr(dataRef2, 0);
		dataRef2[0] = data;
		algorithm2.saveToBuffer(dataRef2, dataSize);
		byte[] sizedResult = new byte[dataSize[0]];
		return (byte[]) system.fpc_setlength_dynarr_generic(dataRef2[0], sizedResult, false, true);
	}

	@Override
	public byte[] writeIssuer() {
		byte[][] temp = new byte[0][];
		system.fpc_initialize_array_dynarr(temp, 0);
		byte[][] set = new byte[0][];
		byte[][] attribute = new byte[0][];
		int fieldLen = 0;
		byte[][] attributeInit = new byte[2][];
		system.fpc_initialize_array_dynarr(attributeInit, 0);
		attribute = (byte[][]) system.fpc_setlength_dynarr_generic(temp, attributeInit, false, true);
		byte[][] setInit = new byte[1][];
		system.fpc_initialize_array_dynarr(setInit, 0);
		set = (byte[][]) system.fpc_setlength_dynarr_generic(set, setInit, false, true);
		byte[][] rdns = new byte[0][];
		system.fpc_initialize_array_dynarr(rdns, 0);
		if (FIssuerRDN.getCount() != 0) {
			byte[][] rdnsInit = new byte[FIssuerRDN.getCount()][];
			system.fpc_initialize_array_dynarr(rdnsInit, 0);
			rdns = (byte[][]) system.fpc_setlength_dynarr_generic(rdns, rdnsInit, false, true);
			int lastIndex = FIssuerRDN.getCount() - 1;
			if (lastIndex >= 0) {
				int index = -1;
				while (true) {
					index++;
					attribute[0] = SBASN1.writeOID(FIssuerRDN.getOID(index));
					if ((FIssuerRDN.getTag(index) & 0xFF) != 0) {
						attribute[1] = SBASN1.writePrimitive((byte)(FIssuerRDN.getTag(index) & 0xFF), FIssuerRDN.getValue(index));
					} else if (!SBBufferUtils.compareContent(SBConstants.SB_CERT_OID_EMAIL, FIssuerRDN.getOID(index))) {
						if (!getUseUTF8()) {
							attribute[1] = SBASN1.writePrintableString(FIssuerRDN.getValue(index));
						} else {
							attribute[1] = SBASN1.writeUTF8String(FIssuerRDN.getValue(index));
						}

					} else {
						attribute[1] = SBASN1.writeIA5String(FIssuerRDN.getValue(index));
					}

					set[0] = SBASN1.writeArraySequence(attribute);
					rdns[index] = SBASN1.writeSet(set);
					if (lastIndex <= index) {
						break;
					}
				}

			}

		} else {
			fieldLen = (FNewIssuer.Country == null) ? 0 : FNewIssuer.Country.length();
			if (fieldLen > 0) {
				attribute[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0006"));
				if (!getUseUTF8()) {
					attribute[1] = SBASN1.writePrintableString(FNewIssuer.Country);
				} else {
					attribute[1] = SBASN1.writeUTF8String(FNewIssuer.Country);
				}

				set[0] = SBASN1.writeArraySequence(attribute);
				byte[][] grown = new byte[1][];
				system.fpc_initialize_array_dynarr(grown, 0);
				rdns = (byte[][]) system.fpc_setlength_dynarr_generic(rdns, grown, false, true);
				rdns[0] = SBASN1.writeSet(set);
			}

			fieldLen = (FNewIssuer.StateOrProvince == null) ? 0 : FNewIssuer.StateOrProvince.length();
			if (fieldLen > 0) {
				attribute[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\b"));
				if (!getUseUTF8()) {
					attribute[1] = SBASN1.writePrintableString(FNewIssuer.StateOrProvince);
				} else {
					attribute[1] = SBASN1.writeUTF8String(FNewIssuer.StateOrProvince);
				}

				set[0] = SBASN1.writeArraySequence(attribute);
				int len = (rdns != null) ? rdns.length : 0;
				byte[][] grown = new byte[len + 1][];
				system.fpc_initialize_array_dynarr(grown, 0);
				rdns = (byte[][]) system.fpc_setlength_dynarr_generic(rdns, grown, false, true);
				rdns[len] = SBASN1.writeSet(set);
			}

			fieldLen = (FNewIssuer.Locality == null) ? 0 : FNewIssuer.Locality.length();
			if (fieldLen > 0) {
				attribute[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0007"));
				if (!getUseUTF8()) {
					attribute[1] = SBASN1.writePrintableString(FNewIssuer.Locality);
				} else {
					attribute[1] = SBASN1.writeUTF8String(FNewIssuer.Locality);
				}

				set[0] = SBASN1.writeArraySequence(attribute);
				int len = (rdns != null) ? rdns.length : 0;
				byte[][] grown = new byte[len + 1][];
				system.fpc_initialize_array_dynarr(grown, 0);
				rdns = (byte[][]) system.fpc_setlength_dynarr_generic(rdns, grown, false, true);
				rdns[len] = SBASN1.writeSet(set);
			}

			fieldLen = (FNewIssuer.Organization == null) ? 0 : FNewIssuer.Organization.length();
			if (fieldLen > 0) {
				attribute[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\n"));
				if (!getUseUTF8()) {
					attribute[1] = SBASN1.writePrintableString(FNewIssuer.Organization);
				} else {
					attribute[1] = SBASN1.writeUTF8String(FNewIssuer.Organization);
				}

				set[0] = SBASN1.writeArraySequence(attribute);
				int len = (rdns != null) ? rdns.length : 0;
				byte[][] grown = new byte[len + 1][];
				system.fpc_initialize_array_dynarr(grown, 0);
				rdns = (byte[][]) system.fpc_setlength_dynarr_generic(rdns, grown, false, true);
				rdns[len] = SBASN1.writeSet(set);
			}

			fieldLen = (FNewIssuer.OrganizationUnit == null) ? 0 : FNewIssuer.OrganizationUnit.length();
			if (fieldLen > 0) {
				attribute[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u000b"));
				if (!getUseUTF8()) {
					attribute[1] = SBASN1.writePrintableString(FNewIssuer.OrganizationUnit);
				} else {
					attribute[1] = SBASN1.writeUTF8String(FNewIssuer.OrganizationUnit);
				}

				set[0] = SBASN1.writeArraySequence(attribute);
				int len = (rdns != null) ? rdns.length : 0;
				byte[][] grown = new byte[len + 1][];
				system.fpc_initialize_array_dynarr(grown, 0);
				rdns = (byte[][]) system.fpc_setlength_dynarr_generic(rdns, grown, false, true);
				rdns[len] = SBASN1.writeSet(set);
			}

			fieldLen = (FNewIssuer.CommonName == null) ? 0 : FNewIssuer.CommonName.length();
			if (fieldLen > 0) {
				attribute[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME));
				if (!getUseUTF8()) {
					attribute[1] = SBASN1.writePrintableString(FNewIssuer.CommonName);
				} else {
					attribute[1] = SBASN1.writeUTF8String(FNewIssuer.CommonName);
				}

				set[0] = SBASN1.writeArraySequence(attribute);
				int len = (rdns != null) ? rdns.length : 0;
				byte[][] grown = new byte[len + 1][];
				system.fpc_initialize_array_dynarr(grown, 0);
				rdns = (byte[][]) system.fpc_setlength_dynarr_generic(rdns, grown, false, true);
				rdns[len] = SBASN1.writeSet(set);
			}

			fieldLen = (FNewIssuer.EMailAddress == null) ? 0 : FNewIssuer.EMailAddress.length();
			if (fieldLen > 0) {
				attribute[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL));
				attribute[1] = SBASN1.writeIA5String(FNewIssuer.EMailAddress);
				set[0] = SBASN1.writeArraySequence(attribute);
				int len = (rdns != null) ? rdns.length : 0;
				byte[][] grown = new byte[len + 1][];
				system.fpc_initialize_array_dynarr(grown, 0);
				rdns = (byte[][]) system.fpc_setlength_dynarr_generic(rdns, grown, false, true);
				rdns[len] = SBASN1.writeSet(set);
			}

			int rdnCount = (rdns != null) ? rdns.length : 0;
			if (rdnCount == 0) {
				throw new EElCertificateError(20490, "Issuer fields are empty");
			}

		}

		return SBASN1.writeArraySequence(rdns);
	}

	@Override
	public byte[] writeSubject() {
		byte[][] temp = new byte[0][];
		system.fpc_initialize_array_dynarr(temp, 0);
		byte[][] set = new byte[0][];
		byte[][] attribute = new byte[0][];
		int fieldLen = 0;
		byte[][] attributeInit = new byte[2][];
		system.fpc_initialize_array_dynarr(attributeInit, 0);
		attribute = (byte[][]) system.fpc_setlength_dynarr_generic(temp, attributeInit, false, true);
		byte[][] setInit = new byte[1][];
		system.fpc_initialize_array_dynarr(setInit, 0);
		set = (byte[][]) system.fpc_setlength_dynarr_generic(set, setInit, false, true);
		byte[][] rdns = new byte[0][];
		system.fpc_initialize_array_dynarr(rdns, 0);
		if (FSubjectRDN.getCount() != 0) {
			byte[][] rdnsInit = new byte[FSubjectRDN.getCount()][];
			system.fpc_initialize_array_dynarr(rdnsInit, 0);
			rdns = (byte[][]) system.fpc_setlength_dynarr_generic(rdns, rdnsInit, false, true);
			int lastIndex = FSubjectRDN.getCount() - 1;
			if (lastIndex >= 0) {
				int index = -1;
				while (true) {
					index++;
					attribute[0] = SBASN1.writeOID(FSubjectRDN.getOID(index));
					if ((FSubjectRDN.getTag(index) & 0xFF) != 0) {
						attribute[1] = SBASN1.writePrimitive((byte)(FSubjectRDN.getTag(index) & 0xFF), FSubjectRDN.getValue(index));
					} else if (!SBBufferUtils.compareContent(FSubjectRDN.getOID(index), SBConstants.SB_CERT_OID_EMAIL)) {
						if (!getUseUTF8()) {
							attribute[1] = SBASN1.writePrintableString(FSubjectRDN.getValue(index));
						} else {
							attribute[1] = SBASN1.writeUTF8String(FSubjectRDN.getValue(index));
						}

					} else {
						attribute[1] = SBASN1.writeIA5String(FSubjectRDN.getValue(index));
					}

					set[0] = SBASN1.writeArraySequence(attribute);
					rdns[index] = SBASN1.writeSet(set);
					if (lastIndex <= index) {
						break;
					}
				}

			}

		} else {
			fieldLen = (FNewSubject.Country == null) ? 0 : FNewSubject.Country.length();
			if (fieldLen > 0) {
				attribute[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0006"));
				if (!getUseUTF8()) {
					attribute[1] = SBASN1.writePrintableString(FNewSubject.Country);
				} else {
					attribute[1] = SBASN1.writeUTF8String(FNewSubject.Country);
				}

				set[0] = SBASN1.writeArraySequence(attribute);
				byte[][] grown = new byte[1][];
				system.fpc_initialize_array_dynarr(grown, 0);
				rdns = (byte[][]) system.fpc_setlength_dynarr_generic(rdns, grown, false, true);
				rdns[0] = SBASN1.writeSet(set);
			}

			fieldLen = (FNewSubject.StateOrProvince == null) ? 0 : FNewSubject.StateOrProvince.length();
			if (fieldLen > 0) {
				attribute[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\b"));
				if (!getUseUTF8()) {
					attribute[1] = SBASN1.writePrintableString(FNewSubject.StateOrProvince);
				} else {
					attribute[1] = SBASN1.writeUTF8String(FNewSubject.StateOrProvince);
				}

				set[0] = SBASN1.writeArraySequence(attribute);
				int len = (rdns != null) ? rdns.length : 0;
				byte[][] grown = new byte[len + 1][];
				system.fpc_initialize_array_dynarr(grown, 0);
				rdns = (byte[][]) system.fpc_setlength_dynarr_generic(rdns, grown, false, true);
				rdns[len] = SBASN1.writeSet(set);
			}

			fieldLen = (FNewSubject.Locality == null) ? 0 : FNewSubject.Locality.length();
			if (fieldLen > 0) {
				attribute[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0007"));
				if (!getUseUTF8()) {
					attribute[1] = SBASN1.writePrintableString(FNewSubject.Locality);
				} else {
					attribute[1] = SBASN1.writeUTF8String(FNewSubject.Locality);
				}

				set[0] = SBASN1.writeArraySequence(attribute);
				int len = (rdns != null) ? rdns.length : 0;
				byte[][] grown = new byte[len + 1][];
				system.fpc_initialize_array_dynarr(grown, 0);
				rdns = (byte[][]) system.fpc_setlength_dynarr_generic(rdns, grown, false, true);
				rdns[len] = SBASN1.writeSet(set);
			}

			fieldLen = (FNewSubject.Organization == null) ? 0 : FNewSubject.Organization.length();
			if (fieldLen > 0) {
				attribute[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\n"));
				if (!getUseUTF8()) {
					attribute[1] = SBASN1.writePrintableString(FNewSubject.Organization);
				} else {
					attribute[1] = SBASN1.writeUTF8String(FNewSubject.Organization);
				}

				set[0] = SBASN1.writeArraySequence(attribute);
				int len = (rdns != null) ? rdns.length : 0;
				byte[][] grown = new byte[len + 1][];
				system.fpc_initialize_array_dynarr(grown, 0);
				rdns = (byte[][]) system.fpc_setlength_dynarr_generic(rdns, grown, false, true);
				rdns[len] = SBASN1.writeSet(set);
			}

			fieldLen = (FNewSubject.OrganizationUnit == null) ? 0 : FNewSubject.OrganizationUnit.length();
			if (fieldLen > 0) {
				attribute[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u000b"));
				if (!getUseUTF8()) {
					attribute[1] = SBASN1.writePrintableString(FNewSubject.OrganizationUnit);
				} else {
					attribute[1] = SBASN1.writeUTF8String(FNewSubject.OrganizationUnit);
				}

				set[0] = SBASN1.writeArraySequence(attribute);
				int len = (rdns != null) ? rdns.length : 0;
				byte[][] grown = new byte[len + 1][];
				system.fpc_initialize_array_dynarr(grown, 0);
				rdns = (byte[][]) system.fpc_setlength_dynarr_generic(rdns, grown, false, true);
				rdns[len] = SBASN1.writeSet(set);
			}

			fieldLen = (FNewSubject.CommonName == null) ? 0 : FNewSubject.CommonName.length();
			if (fieldLen > 0) {
				attribute[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME));
				if (!getUseUTF8()) {
					attribute[1] = SBASN1.writePrintableString(FNewSubject.CommonName);
				} else {
					attribute[1] = SBASN1.writeUTF8String(FNewSubject.CommonName);
				}

				set[0] = SBASN1.writeArraySequence(attribute);
				int len = (rdns != null) ? rdns.length : 0;
				byte[][] grown = new byte[len + 1][];
				system.fpc_initialize_array_dynarr(grown, 0);
				rdns = (byte[][]) system.fpc_setlength_dynarr_generic(rdns, grown, false, true);
				rdns[len] = SBASN1.writeSet(set);
			}

			fieldLen = (FNewSubject.EMailAddress == null) ? 0 : FNewSubject.EMailAddress.length();
			if (fieldLen > 0) {
				attribute[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL));
				attribute[1] = SBASN1.writeIA5String(FNewSubject.EMailAddress);
				set[0] = SBASN1.writeArraySequence(attribute);
				int len = (rdns != null) ? rdns.length : 0;
				byte[][] grown = new byte[len + 1][];
				system.fpc_initialize_array_dynarr(grown, 0);
				rdns = (byte[][]) system.fpc_setlength_dynarr_generic(rdns, grown, false, true);
				rdns[len] = SBASN1.writeSet(set);
			}

			int rdnCount = (rdns != null) ? rdns.length : 0;
			if (rdnCount == 0) {
				throw new EElCertificateError(20491, "Subject fields are empty");
			}

		}

		return SBASN1.writeArraySequence(rdns);
	}

	protected final byte[] writeValidity() {
		byte[][] temp = new byte[0][];
		byte[][] tempInit = new byte[2][];
		system.fpc_initialize_array_dynarr(tempInit, 0);
		temp = (byte[][]) system.fpc_setlength_dynarr_generic(temp, tempInit, false, true);
		if ((FtbsCertificate.getValidity().NotBefore.getYear() + 1900) >= 2050) {
			temp[0] = SBASN1.writeGeneralizedTime(FtbsCertificate.getValidity().NotBefore);
		} else {
			temp[0] = SBASN1.writeUTCTime(SBDateUtils.dateTimeToUTCTime(FtbsCertificate.getValidity().NotBefore, false));
		}

		if ((FtbsCertificate.getValidity().NotAfter.getYear() + 1900) >= 2050) {
			temp[1] = SBASN1.writeGeneralizedTime(FtbsCertificate.getValidity().NotAfter);
		} else {
			temp[1] = SBASN1.writeUTCTime(SBDateUtils.dateTimeToUTCTime(FtbsCertificate.getValidity().NotAfter, false));
		}

		return SBASN1.writeArraySequence(temp);
	}

	protected final byte[] writeSubjectPublicKeyInfo() {
		byte[][] temp = new byte[0][];
		byte[] algid = new byte[0];
		byte[] temp1 = new byte[0];
		TElAlgorithmIdentifier algorithm = FGenPublicKeyAlgorithm;
		byte[][] algidRef = new byte[1][];
		system.fpc_initialize_array_dynarr(algidRef, 0);
		algidRef[0] = algid;
		int[] algidSize = new int[1];
		algidSize[0] = 0;
		algorithm.saveToBuffer(algidRef, algidSize);
		algid = algidRef[0];
		int tempSize = algidSize[0];
		byte[] sizedAlgid = new byte[tempSize];
		algidSize[0] = tempSize;
		algid = (byte[]) system.fpc_setlength_dynarr_generic(algid, sizedAlgid, false, true);
		TElAlgorithmIdentifier algorithm2 = FGenPublicKeyAlgorithm;
		byte[][] algidRef2 = new byte[1][];
		system.fpc_initialize_array_dynarr(algidRef2, 0);
		algidRef2[0] = algid;
		algorithm2.saveToBuffer(algidRef2, algidSize);
		temp1 = (byte[]) system.fpc_setlength_dynarr_generic(algidRef2[0], new byte[algidSize[0]], false, true);
		byte[][] tempInit = new byte[2][];
		system.fpc_initialize_array_dynarr(tempInit, 0);
		temp = (byte[][]) system.fpc_setlength_dynarr_generic(temp, tempInit, false, true);
		temp[0] = temp1;
		temp[1] = writeSubjectPublicKey();
		return SBASN1.writeArraySequence(temp);
	}

	protected final byte[] writeSubjectPublicKey() {
		byte[] result = new byte[0];
		if ((FGenPublicKeyAlgorithm instanceof TElRSAAlgorithmIdentifier) || (FGenPublicKeyAlgorithm instanceof TElRSAPSSAlgorithmIdentifier) || (FGenPublicKeyAlgorithm instanceof TElRSAOAEPAlgorithmIdentifier)) {
			result = writeRSAPublicKey();
		} else if (FGenPublicKeyAlgorithm instanceof TElDHAlgorithmIdentifier) {
			result = writeDHPublicKey();
		} else if (FGenPublicKeyAlgorithm instanceof TElDSAAlgorithmIdentifier) {
			result = writeDSAPublicKey();
		} else if ((FGenPublicKeyAlgorithm instanceof TElECAlgorithmIdentifier) || (FGenPublicKeyAlgorithm instanceof TElECDSAAlgorithmIdentifier)) {
			result = writeECPublicKey();
		} else if (FGenPublicKeyAlgorithm instanceof TElEdDSAAlgorithmIdentifier) {
			result = writeEdDSAPublicKey();
		} else if ((FGenPublicKeyAlgorithm instanceof TElGOST3410AlgorithmIdentifier) && (FGenPublicKeyAlgorithm.getAlgorithm() == 23)) {
			result = writeGOST94PublicKey();
		} else if ((FGenPublicKeyAlgorithm instanceof TElGOST3410AlgorithmIdentifier) && (FGenPublicKeyAlgorithm.getAlgorithm() == 24)) {
			result = writeGOST2001PublicKey();
		}

		return result;
	}

	protected final byte[] writeBuiltInStandardAttributes(byte[] acVersion) {
		byte[][] seq = new byte[1][];
		system.fpc_initialize_array_dynarr(seq, 0);
		seq[0] = SBASN1.writePrimitive((byte)97, SBASN1.writePrintableString(acVersion));
		byte[] res = SBASN1.writeArraySequence(seq);
		byte[][] seqItemRef = new byte[1][];
		system.fpc_initialize_array_dynarr(seqItemRef, 0);
		seqItemRef[0] = seq[0];
		SBUtils.releaseArray(seqItemRef);
		seq[0] = seqItemRef[0];
		return res;
	}

	protected final byte[] writeRSAPublicKey() {
		TSBInteger keyLen = new TSBInteger();
		byte[] b = new byte[0];
		byte[] encoded = null;
		if (!(FKeyMaterial instanceof TElRSAKeyMaterial)) {
			return SBUtils.emptyArray();
		}

		TSBInteger.assign(0).fpcDeepCopy(keyLen);
		((TElRSAKeyMaterial) FKeyMaterial).setRawPublicKey(true);
		FKeyMaterial.savePublic(b, 0, keyLen);
		byte[] sizedKey = new byte[TSBInteger.assign(keyLen)];
		b = (byte[]) system.fpc_setlength_dynarr_generic(b, sizedKey, false, true);
		FKeyMaterial.savePublic(b, 0, keyLen);
		byte[] trimmedKey = new byte[TSBInteger.assign(keyLen)];
		b = (byte[]) system.fpc_setlength_dynarr_generic(b, trimmedKey, false, true);
		encoded = SBASN1.writeBitString(b);
		return encoded;
	}

	protected final byte[] writeDSAPublicKey() {
		byte[] temp = SBUtils.emptyArray();
		byte[] encoded = null;
		if (!(FKeyMaterial instanceof TElDSAKeyMaterial)) {
			return SBUtils.emptyArray();
		}

		temp = SBASN1.writeInteger(SBBufferUtils.cloneArray(((TElDSAKeyMaterial) FKeyMaterial).getY()), (byte)2);
		encoded = SBASN1.writeBitString(temp);
		{
			byte[][] tempRef = new byte[1][];
			system.fpc_initialize_array_dynarr(tempRef, 0);
			tempRef[0] = temp;
			SBUtils.releaseArray(tempRef);
			temp = tempRef[0];
		}
		return encoded;
	}

	protected final byte[] writeECPublicKey() {
		TSBInteger keyLen = new TSBInteger();
		byte[] b = new byte[0];
		byte[] encoded = null;
		if (!(FKeyMaterial instanceof TElECKeyMaterial)) {
			return SBUtils.emptyArray();
		}

		TSBInteger.assign(0).fpcDeepCopy(keyLen);
		((TElECKeyMaterial) FKeyMaterial).savePublic(b, 0, keyLen);
		byte[] sizedKey = new byte[TSBInteger.assign(keyLen)];
		b = (byte[]) system.fpc_setlength_dynarr_generic(b, sizedKey, false, true);
		((TElECKeyMaterial) FKeyMaterial).savePublic(b, 0, keyLen);
		encoded = SBASN1.writeBitString(b);
		{
			byte[][] keyRef = new byte[1][];
			system.fpc_initialize_array_dynarr(keyRef, 0);
			keyRef[0] = b;
			SBUtils.releaseArray(keyRef);
			b = keyRef[0];
		}
		return encoded;
	}

	protected final byte[] writeEdDSAPublicKey() {
		TSBInteger keyLen = new TSBInteger();
		byte[] b = new byte[0];
		byte[] encoded = null;
		if (!(FKeyMaterial instanceof TElEdDSAKeyMaterial)) {
			return SBUtils.emptyArray();
		}

		TSBInteger.assign(0).fpcDeepCopy(keyLen);
		FKeyMaterial.savePublic(b, 0, keyLen);
		byte[] sizedKey = new byte[TSBInteger.assign(keyLen)];
		b = (byte[]) system.fpc_setlength_dynarr_generic(b, sizedKey, false, true);
		FKeyMaterial.savePublic(b, 0, keyLen);
		byte[] trimmedKey = new byte[TSBInteger.assign(keyLen)];
		b = (byte[]) system.fpc_setlength_dynarr_generic(b, trimmedKey, false, true);
		encoded = SBASN1.writeBitString(b);
		{
			byte[][] keyRef = new byte[1][];
			system.fpc_initialize_array_dynarr(keyRef, 0);
			keyRef[0] = b;
			SBUtils.releaseArray(keyRef);
			b = keyRef[0];
		}
		return encoded;
	}

	protected final byte[] writeGOST94PublicKey() {
		TSBInteger keyLen = new TSBInteger();
		byte[] b = new byte[0];
		byte[] encoded = null;
		if (!(FKeyMaterial instanceof TElGOST94KeyMaterial)) {
			return SBUtils.emptyArray();
		}

		TSBInteger.assign(0).fpcDeepCopy(keyLen);
		((TElGOST94KeyMaterial) FKeyMaterial).savePublic(b, 0, keyLen);
		byte[] sizedKey = new byte[TSBInteger.assign(keyLen)];
		b = (byte[]) system.fpc_setlength_dynarr_generic(b, sizedKey, false, true);
		((TElGOST94KeyMaterial) FKeyMaterial).savePublic(b, 0, keyLen);
		byte[] octets = SBASN1.writeOctetString(b);
		encoded = SBASN1.writeBitString(octets);
		{
			byte[][] keyRef = new byte[1][];
			system.fpc_initialize_array_dynarr(keyRef, 0);
			keyRef[0] = b;
			SBUtils.releaseArray(keyRef);
			b = keyRef[0];
		}
		return encoded;
	}

	protected final byte[] writeGOST2001PublicKey() {
		TSBInteger keyLen = new TSBInteger();
		byte[] b = new byte[0];
		byte[] encoded = null;
		if (!(FKeyMaterial instanceof TElGOST2001KeyMaterial)) {
			return SBUtils.emptyArray();
		}

		TSBInteger.assign(0).fpcDeepCopy(keyLen);
		((TElGOST2001KeyMaterial) FKeyMaterial).savePublic(b, 0, keyLen);
		byte[] sizedKey = new byte[TSBInteger.assign(keyLen)];
		b = (byte[]) system.fpc_setlength_dynarr_generic(b, sizedKey, false, true);
		((TElGOST2001KeyMaterial) FKeyMaterial).savePublic(b, 0, keyLen);
		byte[] octets = SBASN1.writeOctetString(b);
		encoded = SBASN1.writeBitString(octets);
		return encoded;
	}

	protected final byte[] writeDHPublicKey() {
		byte[] integerBytes = SBUtils.emptyArray();
		byte[] encoded = null;
		if (!(FKeyMaterial instanceof TElDHKeyMaterial)) {
			return SBUtils.emptyArray();
		}

		byte[] b1 = SBBufferUtils.cloneArray(((TElDHKeyMaterial) FKeyMaterial).getY());
		integerBytes = SBASN1.writeInteger(b1, (byte)2);
		{
			byte[][] yRef = new byte[1][];
			system.fpc_initialize_array_dynarr(yRef, 0);
			yRef[0] = b1;
			SBUtils.releaseArray(yRef);
			b1 = yRef[0];
		}
		encoded = SBASN1.writeBitString(integerBytes);
		{
			byte[][] integerRef = new byte[1][];
			system.fpc_initialize_array_dynarr(integerRef, 0);
			integerRef[0] = integerBytes;
			SBUtils.releaseArray(integerRef);
			integerBytes = integerRef[0];
		}
		return encoded;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	protected final int composeSigAlgorithmFromPKAndHashAlgorithms(int pkAlg, int hashAlg) {
		int result = 8;
		switch (pkAlg) {
			case 0:
				switch (hashAlg - 28929) {
					case 1:
						result = 2;
						break;
					case 2:
						result = 1;
						break;
					case 3:
						result = 8;
						break;
					case 4:
						result = 9;
						break;
					case 5:
						result = 10;
						break;
					case 6:
						result = 7;
						break;
					case 8:
						result = 13;
						break;
					case 14:
						result = 48;
						break;
					case 15:
						result = 50;
						break;
					case 16:
						result = 51;
						break;
					case 17:
						result = 49;
						break;
					case 18:
						result = 62;
						break;
					case 19:
						result = 63;
						break;
					case 20:
						result = 64;
						break;
					case 21:
						result = 65;
						break;
					case 22:
						result = 66;
						break;
					case 23:
						result = 67;
						break;
					case 24:
						result = 68;
						break;
					case 25:
						result = 69;
						break;
					default:
						result = 3;
				}

				break;
			case 4:
				result = 5;
				switch (hashAlg - 28929) {
					case 3:
						result = 35;
						break;
					case 6:
						result = 34;
						break;
					case 14:
						result = 60;
						break;
					case 17:
						result = 61;
						break;
					case 20:
						result = 86;
						break;
					case 21:
						result = 87;
						break;
				}

				break;
			case 21:
				result = 15;
				switch (hashAlg - 28929) {
					case 3:
						result = 18;
						break;
					case 4:
						result = 19;
						break;
					case 5:
						result = 20;
						break;
					case 6:
						result = 17;
						break;
					case 14:
						result = 52;
						break;
					case 15:
						result = 54;
						break;
					case 16:
						result = 55;
						break;
					case 17:
						result = 53;
						break;
					case 18:
						result = 70;
						break;
					case 19:
						result = 71;
						break;
					case 20:
						result = 72;
						break;
					case 21:
						result = 73;
						break;
					case 22:
						result = 74;
						break;
					case 23:
						result = 75;
						break;
					case 24:
						result = 76;
						break;
					case 25:
						result = 77;
						break;
				}

				break;
			case 88:
			case 89:
			case 90:
			case 91:
				result = 93;
				break;
			default:
				result = 32767;
		}

		return result;
	}

	public byte[] getAltKeyID() {
		 return FAltKeyID;
	}

	public TElAlgorithmIdentifier getGenPublicKeyAlgorithm() {
		 return FGenPublicKeyAlgorithm;
	}

	public TElAlgorithmIdentifier getGenSignatureAlgorithm() {
		 return FGenSignatureAlgorithm;
	}

	public TSBCertRemoteSignEvent getOnRemoteSign() {
		 TSBCertRemoteSignEvent temp = new TSBCertRemoteSignEvent();
		 FOnRemoteSign.fpcDeepCopy(temp);
		 return temp;
	}

	public int getPreferredHashAlgorithm() {
		 return FPreferredHashAlg;
	}

	public boolean getPreserveKeyMaterial() {
		 return FPreserveKeyMaterial;
	}

	public TElRemoteSigningParams getRemoteSigningParams() {
		 return FRemoteSigningParams;
	}

	public boolean getSaveDefaultASN1Tags() {
		 return FSaveDefaultASN1Tags;
	}

	public void setOnRemoteSign(TSBCertRemoteSignEvent Value) {
		 Value.fpcDeepCopy(FOnRemoteSign);
	}

	public void setPreferredHashAlgorithm(int value) {
		 FPreferredHashAlg = value;
	}

	public void setPreserveKeyMaterial(boolean value) {
		 FPreserveKeyMaterial = value;
	}

	public void setSaveDefaultASN1Tags(boolean value) {
		 FSaveDefaultASN1Tags = value;
	}

}
