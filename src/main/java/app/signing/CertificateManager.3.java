package app.signing;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBECCommon;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderOptions;
import obnorix.Base.TElCustomExtension;
import obnorix.Base.TElECAlgorithmIdentifier;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.PKI.TElPKCS11CryptoProvider;
import obnorix.PKI.TElPKCS11CryptoProviderOptions;
import obnorix.PKI.TSBCSRRemoteSignEvent;
import obnorix.PKI.TSBCertRemoteSignEvent;

// Generates, loads, saves and exports certificates, certificate requests and their keys,
// and answers setting lookups for them.
public class CertificateManager extends BaseSigner implements TSBCSRRemoteSignEvent.Callback, TSBCertRemoteSignEvent.Callback {
	protected String tempPath;
	protected Certificate2 certHolder = new Certificate2();
	protected Certificate2 caCertificateHolder = new Certificate2();
	protected CertRequest certRequestHolder = new CertRequest();
	protected FileEntry state = new FileEntry();
	protected Certificate2 certificate = null;
	protected Certificate2 caCertificate = null;
	protected CertRequest certificateRequest = null;
	/**
	 * 32767 is the "not set" code: readSetting reports an empty EncAlgorithm while it holds this
	 * value, and generate2 treats the same code from CryptoParamMapper as "no algorithm".
	 */
	protected int encAlgorithm = 32767;
	protected ExternalSignPasswordListener eventHandler;

	public static class Codec extends BaseSigner.Codec {
		public static final CertificateManager.Codec instance = new CertificateManager.Codec();

		protected Codec() {}
	}

	/**
	 * Builds a key from the curve buffer and password, then either generates a request (external)
	 * or a certificate, self-signed when no CA is attached and CA-signed otherwise. The key and
	 * every algorithm identifier are released in finally blocks, so they are released even when
	 * generation throws.
	 */
	public void generate2(boolean external, byte[] curve, String password) {
		int keyAlgorithm;
		int curveOid;
		// Key algorithm and curve come from the attached request or certificate, if configured
		if (external && certificateRequest != null && (certificateRequest.getKeyAlgorithmName() != null ? certificateRequest.getKeyAlgorithmName().length() : 0) > 0) {
			keyAlgorithm = CryptoParamMapper.nameToTableCode(certificateRequest.getKeyAlgorithmName());
			curveOid = CryptoParamMapper.nameToAltTableCode(certificateRequest.getCurveName());
		}
		else if (!external && certificate != null && (certificate.getKeyAlgorithm() != null ? certificate.getKeyAlgorithm().length() : 0) > 0) {
			keyAlgorithm = CryptoParamMapper.nameToTableCode(certificate.getKeyAlgorithm());
			curveOid = CryptoParamMapper.nameToAltTableCode(certificate.resolveCurve());
		}
		else {
			keyAlgorithm = -1;
			curveOid = -1;
		}

		int keyAlgorithmId;
		// A missing or unmapped key algorithm falls back to letting the factory detect the key
		// type from the buffer alone, so any curve picked above is discarded too.
		if (keyAlgorithm < 0 || keyAlgorithm == 32767) {
			keyAlgorithmId = -1;
			curveOid = -1;
		}
		else {
			keyAlgorithmId = SBConstants.normalizeAlgorithmConstant(keyAlgorithm);
			// Only for these two normalized codes is a curve taken from the algorithm identifier.
			// When getCurveByOID returns 25088 the curve mapped from the name is kept; otherwise
			// the identifier's curve replaces it.
			if (keyAlgorithmId == 29701 || keyAlgorithmId == 29702) {
				TElECAlgorithmIdentifier algorithmId = new TElECAlgorithmIdentifier();
				try {
					algorithmId.setAlgorithm(keyAlgorithm);
					int recognizedCurve = SBECCommon.getCurveByOID(algorithmId.getCurve());
					if (recognizedCurve != 25088) {
						curveOid = recognizedCurve;
					}

				}
				finally {
					ConvertUtil.ignore(algorithmId);
				}

			}
			else {
				curveOid = -1;
			}
		}

		TElPublicKeyCryptoFactory factory = new TElPublicKeyCryptoFactory();
		try {
			TElPublicKeyMaterial privateKey;
			// With no algorithm id the factory sees only the buffer; with one it also gets the id
			// and curve. A null buffer is passed with length 0 rather than raising an error here.
			if (keyAlgorithmId == -1) {
				privateKey = factory.createKeyInstance(curve, 0, curve != null ? curve.length : 0, password);
			}
			else {
				privateKey = factory.createKeyInstance(keyAlgorithmId, curveOid, curve, 0, curve != null ? curve.length : 0, password);
			}

			// A null key means the factory did not recognize the material, so generation stops
			// before any request or certificate is touched.
			if (privateKey == null) {
				ConvertUtil.throwIntError(1048577, "Unsupported key type");
			}

			try {
                // Default hash code, used whenever the request or certificate names no digest that
                // maps to a known code.
                int hashAlgorithmCode = 28932;
				int sigAlgorithmCode;
				TElAlgorithmIdentifier signatureAlgorithm;
				TElAlgorithmIdentifier keyAlgorithmEntry;
                if (external) {
                    // External request generation is allowed only when the flags are 0 or 2; any
                    // other value raises error 1048578.
                    if (state.getFlags() != 0 && state.getFlags() != 2) {
                        ConvertUtil.throwIntError(1048578, "External generation requires external signing to be enabled too");
                    }

                    if (certificateRequest == null) {
                        certificateRequest = certRequestHolder;
                    }

                    if ((certificateRequest.getKeyAlgorithmName() != null ? certificateRequest.getKeyAlgorithmName().length() : 0) > 0) {
                        int keyAlgorithmCode = CryptoParamMapper.nameToTableCode(certificateRequest.getKeyAlgorithmName());
                        // An unmapped key algorithm name becomes 0 here instead of 32767, so
                        // getSigAlgorithmByHashAlgorithm is never given the "not set" code.
                        if (keyAlgorithmCode == 32767) {
                            keyAlgorithmCode = 0;
                        }

                        int digestCode = CryptoParamMapper.digestAlgorithmCode(certificateRequest.extraValue);
                        if (digestCode != 32767) {
                            hashAlgorithmCode = digestCode;
                        }

                        sigAlgorithmCode = SBConstants.getSigAlgorithmByHashAlgorithm(keyAlgorithmCode, hashAlgorithmCode);
                    }
                    else {
                        // With no key algorithm name, the signature algorithm is derived from the
                        // digest and the key that was just created.
                        sigAlgorithmCode = getKeyAlgorithmId(CryptoParamMapper.digestAlgorithmCode(certificateRequest.extraValue), privateKey);
                    }

                    keyAlgorithmId = SBConstants.getKeyAlgorithmBySigAlgorithm(sigAlgorithmCode);
                    signatureAlgorithm = TElAlgorithmIdentifier.createByAlgorithm(null, sigAlgorithmCode);
                    try {
                        keyAlgorithmEntry = TElAlgorithmIdentifier.createByAlgorithm(null, keyAlgorithmId);
                        try {
                            applyAlgorithmCurve(keyAlgorithmEntry, signatureAlgorithm, keyAlgorithmId);
                            applyHashAlgorithm(keyAlgorithmEntry, signatureAlgorithm, hashAlgorithmCode);
                            // Key material has to be preserved and attached before generate,
                            // because the request is signed with this same key.
                            certificateRequest.getRequest().setPreserveKeyMaterial(true);
                            certificateRequest.getRequest().setKeyMaterial(privateKey);
                            certificateRequest.getRequest().getRemoteSigningParams().setCertificateIndex(0);
                            // Remote-signing params are set on every request, so an external
                            // signer can be reached through the callback interfaces this class
                            // implements.
                            certificateRequest.getRequest().getRemoteSigningParams().setExternalHashCalculation(state.isReadOnly());
                            // The Before and After intercepts bracket generate, so handlers see
                            // the request both before and after it is filled in.
                            fireIntercept(0, "CertificateManager.BeforeGenerateCSR.CertificateRequest", certificateRequest.getRequest());
                            certificateRequest.getRequest().generate(keyAlgorithmEntry, 0, signatureAlgorithm);
                            fireIntercept(0, "CertificateManager.AfterGenerateCSR.CertificateRequest", certificateRequest.getRequest());
                        } finally {
                            ConvertUtil.ignore(keyAlgorithmEntry);
                        }

                    } finally {
                        ConvertUtil.ignore(signatureAlgorithm);
                    }

                } else {
                    if (certificate == null) {
                        certificate = certHolder;
                    }

                    // No CA attached means the certificate is self-signed, so the same flag rule
                    // as for external requests applies.
                    if (caCertificate == null) {
                        if (state.getFlags() != 0 && state.getFlags() != 2) {
                            ConvertUtil.throwIntError(1048578,
                                    "External generation requires external signing to be enabled too");
                        }

                        if ((certificate.getKeyAlgorithm() != null ? certificate.getKeyAlgorithm().length() : 0) > 0) {
                            int keyAlgorithmCode = CryptoParamMapper.nameToTableCode(certificate.getKeyAlgorithm());
                            int digestCode = CryptoParamMapper.digestAlgorithmCode(certificate.getPreferredHashAlgorithm());
                            if (digestCode != 32767) {
                                hashAlgorithmCode = digestCode;
                            }

                            sigAlgorithmCode = SBConstants.getSigAlgorithmByHashAlgorithm(keyAlgorithmCode, hashAlgorithmCode);
                        }
                        else {
                            sigAlgorithmCode = getKeyAlgorithmId(CryptoParamMapper.digestAlgorithmCode(certificate.getPreferredHashAlgorithm()), privateKey);
                        }

                        keyAlgorithmId = SBConstants.getKeyAlgorithmBySigAlgorithm(sigAlgorithmCode);
                        signatureAlgorithm = TElAlgorithmIdentifier.createByAlgorithm(null, sigAlgorithmCode);
                        try {
                            keyAlgorithmEntry = TElAlgorithmIdentifier.createByAlgorithm(null, keyAlgorithmId);
                            try {
                                applyAlgorithmCurve(keyAlgorithmEntry, signatureAlgorithm, keyAlgorithmId);
                                applyHashAlgorithm(keyAlgorithmEntry, signatureAlgorithm, hashAlgorithmCode);
                                certificate.getCertificate().setPreserveKeyMaterial(true);
                                certificate.getCertificate().setKeyMaterial(privateKey);
                                certificate.getCertificate().getRemoteSigningParams().setCertificateIndex(0);
                                certificate.getCertificate().getRemoteSigningParams().setExternalHashCalculation(state.isReadOnly());
                                fireIntercept(0, "CertificateManager.BeforeGenerate.Certificate", certificate.getCertificate());
                                certificate.getCertificate().generate(keyAlgorithmEntry, signatureAlgorithm, 0);
                                fireIntercept(0, "CertificateManager.AfterGenerate.Certificate", certificate.getCertificate());
                            } finally {
                                ConvertUtil.ignore(keyAlgorithmEntry);
                            }

                        } finally {
                            ConvertUtil.ignore(signatureAlgorithm);
                        }

                    }
                    else {
                        // With a CA attached, the signature algorithm follows the CA's public key
                        // algorithm, not the new key's. An empty key algorithm name maps to 0.
                        keyAlgorithm = (certificate.getKeyAlgorithm() != null ? certificate.getKeyAlgorithm().length() : 0) > 0 ? CryptoParamMapper.nameToTableCode(certificate.getKeyAlgorithm()) : 0;
                        if ((certificate.getPreferredHashAlgorithm() != null ? certificate.getPreferredHashAlgorithm().length() : 0) > 0) {
                            int digestCode = CryptoParamMapper.digestAlgorithmCode(certificate.getPreferredHashAlgorithm());
                            if (digestCode != 32767) {
                                hashAlgorithmCode = digestCode;
                            }

                            sigAlgorithmCode = SBConstants.getSigAlgorithmByHashAlgorithm(caCertificate.getCertificate().getPublicKeyAlgorithm(), hashAlgorithmCode);
                            // The chosen hash is written back onto the certificate, so later reads
                            // of the preferred hash match what was used for signing.
                            certificate.getCertificate().setPreferredHashAlgorithm(hashAlgorithmCode);
                        }
                        else {
                            sigAlgorithmCode = SBConstants.getSigAlgorithmByKeyAlgorithm(caCertificate.getCertificate().getPublicKeyAlgorithm());
                        }

                        keyAlgorithmId = SBConstants.getKeyAlgorithmBySigAlgorithm(keyAlgorithm);
                        signatureAlgorithm = TElAlgorithmIdentifier.createByAlgorithm(null, sigAlgorithmCode);
                        try {
                            keyAlgorithmEntry = TElAlgorithmIdentifier.createByAlgorithm(null, keyAlgorithmId);
                            try {
                                applyAlgorithmCurve(keyAlgorithmEntry, signatureAlgorithm, keyAlgorithmId);
                                applyHashAlgorithm(keyAlgorithmEntry, signatureAlgorithm, hashAlgorithmCode);
                                certificate.getCertificate().setPreserveKeyMaterial(true);
                                certificate.getCertificate().setKeyMaterial(privateKey);
                                // Remote-signing params are set only in flag mode 2 here, unlike
                                // the two other branches, which always set them.
                                if (state.getFlags() == 2) {
                                    certificate.getCertificate().getRemoteSigningParams().setCertificateIndex(0);
                                    certificate.getCertificate().getRemoteSigningParams().setExternalHashCalculation(state.isReadOnly());
                                }

                                // The CA intercept fires before the certificate intercept, so a
                                // handler sees the issuer first.
                                fireIntercept(0, "CertificateManager.BeforeGenerate.CACertificate", caCertificate.getCertificate());
                                fireIntercept(0, "CertificateManager.BeforeGenerate.Certificate", certificate.getCertificate());
                                certificate.getCertificate().generate(caCertificate.getCertificate(), keyAlgorithmEntry, signatureAlgorithm, 0);
                                fireIntercept(0, "CertificateManager.AfterGenerate.Certificate", certificate.getCertificate());
                            } finally {
                                ConvertUtil.ignore(keyAlgorithmEntry);
                            }

                        } finally {
                            ConvertUtil.ignore(signatureAlgorithm);
                        }

                    }

                }

			}
			finally {
				ConvertUtil.ignore(privateKey);
			}

		}
		finally {
			ConvertUtil.ignore(factory);
		}

	}
	
    /**
     * Wraps the buffer in a stream for loadCertificate and always closes the stream. Any checked
     * exception is rethrown undeclared through sneakyThrow.
     */
    public void load(byte[] theBuffer, String password) {
        try {
            ByteArrayInputStream buffer = new ByteArrayInputStream(theBuffer);
            try {
            	loadCertificate(buffer, password);
            } finally {
            	buffer.close();
            	ConvertUtil.ignore(buffer);
            }
        } catch (Throwable undeclared$) {
            throw sneakyThrow(undeclared$);
        }
        
    }
	
	/**
	 * Format 1 saves the plain buffer and format 2 saves PEM. Any other format, or no attached
	 * request, raises an error; the trailing null return only satisfies the compiler.
	 */
	public byte[] saveRequest(int formatCode) {
		if (certificateRequest != null) {
			fireIntercept(0, "CertificateManager.BeforeSave.CertificateRequest", certificateRequest.getRequest());
			if (formatCode == 1) {
				return certificateRequest.getRequest().saveToBuffer();
			}
			if (formatCode == 2) {
				return certificateRequest.getRequest().saveToBufferPEM();
			}
			ConvertUtil.throwIntError(28311573, "Unsupported certificate request format");
		}
		else {
			ConvertUtil.throwIntError(1048578, "No certificate or certificate request object attached: nothing to export");
		}
		return null;
	}
	
	/**
	 * A request key is saved only when no certificate is attached. Formats 1, 2 and 5 are
	 * supported, and format 1 ignores the password. A certificate's key goes through
	 * privateKeyFormatCode with no format check here.
	 */
	public byte[] saveKey(String password, int formatCode) {
		if (certificate == null) {
			if (certificateRequest == null) {
				ConvertUtil.throwIntError(1048578, "No certificate or certificate request object attached: nothing to export");
				return null;
			}
			if (formatCode == 1) {
				return certificateRequest.getRequest().saveKeyToBuffer();
			}
			else if (formatCode == 2) {
				return certificateRequest.getRequest().saveKeyToBufferPEM(password);
			}
			else if (formatCode == 5) {
				return certificateRequest.getRequest().saveKeyToBufferPVK(password);
			}
			else {
				ConvertUtil.throwIntError(28311573, "Unsupported certificate request format");
				return null;
			}
		}
		else {
			int kf = CryptoParamMapper.privateKeyFormatCode(formatCode);
			return certificate.getCertificate().saveKeyToBuffer(password, kf);
		}
	}
	
	public byte[] saveCertificate(String password, int formatCode, boolean bUseKeyContainer) {
		if (certificate != null) {
			int cf = CryptoParamMapper.x509FormatCode(formatCode);
			certificate.getCertificate().setExportKey(bUseKeyContainer);
			fireIntercept(0, "CertificateManager.BeforeSave.Certificate", certificate.getCertificate());
			// In format 2 with a key container, the key is appended after the certificate in the
			// same buffer. The certificate part is saved with an empty password and the key part
			// with the given one.
			if (formatCode == 2) {
				if (bUseKeyContainer) {
					byte[] buf = certificate.getCertificate().saveToBuffer("", cf);
					buf = SBBufferUtils.sbConcatArrays(buf, certificate.getCertificate().saveKeyToBuffer(password, 2));
					return buf;
				}
				else {
					return certificate.getCertificate().saveToBuffer("", cf);
				}

			}
			else {
				return certificate.getCertificate().saveToBuffer(password, cf);
			}

		}
		else {
			ConvertUtil.throwIntError(1048578, "No certificate or certificate request object attached: nothing to export");
			return null;
		}
	}
	
	public Certificate2 getCertificate() {
		return certificate;
	}
	
	@Override
	protected String readSetting(String setting) {
		if (SBStrUtils.stringEquals(setting, "TempPath", true)) {
			return Codec.instance.asIs(tempPath);
		}
		else if (SBStrUtils.stringEquals(setting, "SignaturePIN", true)) {
			// The PIN is read only when the certificate's key lives on a PKCS#11 provider. Every
			// other case, including missing key material, returns an empty string.
			if (certificate != null && certificate.getCertificate() != null && certificate.getCertificate().getKeyMaterial() != null && certificate.getCertificate().getKeyMaterial().getCryptoKey() != null && (certificate.getCertificate().getKeyMaterial().getCryptoKey().getCryptoProvider() instanceof TElPKCS11CryptoProvider)) {
				TElCustomCryptoProvider provider = certificate.getCertificate().getKeyMaterial().getCryptoKey().getCryptoProvider();
				TElCustomCryptoProviderOptions options1;
				if (!(provider instanceof TElPKCS11CryptoProvider)) {
					options1 = null;
				} else {
					TElPKCS11CryptoProvider tempAsTElPKCS11CryptoProvider = (TElPKCS11CryptoProvider) provider;
					options1 = tempAsTElPKCS11CryptoProvider.getOptions();
				}
				TElCustomCryptoProviderOptions options = options1;
				TElPKCS11CryptoProviderOptions opts;
				if (!(options instanceof TElPKCS11CryptoProviderOptions)) {
					opts = null;
				} else {
					opts = (TElPKCS11CryptoProviderOptions) options;
				}
				return opts.getOperationPIN();
			}
			else {
				return "";
			}

		}
		else if (SBStrUtils.stringEquals(setting, "EncAlgorithm", true)) {
			return encAlgorithm == 32767 ? "" : Codec.instance.asIs(CryptoParamMapper.symmetricAlgorithmName(encAlgorithm));
		}
		else if (SBStrUtils.stringStartsWith(setting, "Ext", true)) {
			// Settings starting with "Ext" are looked up with the first four characters removed,
			// so the name is expected to carry one separator character after "Ext".
			return getProperty(SBStrUtils.stringSubstring(setting, 4));
		}
		else if (SBStrUtils.stringEquals(setting, "PKCS11Label", true)) {
			return (certificate == null || certificate.getCertificate() == null) ? "" : Codec.instance.asIs(certificate.getCertificate().getPKCS11Label());
		}
		else {
			return super.readSetting(setting);
		}

	}

	/**
	 * Uses the certificate holder when no certificate is attached. It then chooses self-signed
	 * when no CA is attached, CA-signed from the request when both a CA and a request are present,
	 * and CA-signed without a request otherwise.
	 */
	public void startGeneration(int generateFlags) {
		CertGenerator worker = new CertGenerator();
		worker.owner = this;
		worker.generateFlags = generateFlags;
		if (certificate == null) {
			certificate = certHolder;
		}

		if (caCertificate == null) {
			worker.generateSelfSigned();
		}
		else if (certificateRequest != null) {
			worker.generateFromRequest();
		}
		else {
			worker.generateWithCa();
		}

	}

	final void log(int level, String msg, Object communication) {
		fireIntercept(level, msg, communication);
	}
	
	/**
	 * A CA is copied into the class's own holder, never kept by reference, so later changes to the
	 * caller's object do not affect it. Clearing it swaps in a fresh holder. Passing the object
	 * already attached does nothing.
	 */
	public void setCaCertificate(Certificate2 certificate2) {
		if (certificate2 != caCertificate) {
			Certificate2 newCaCertificate;
			if (certificate2 != null) {
				caCertificateHolder.copyFrom(certificate2);
				newCaCertificate = caCertificateHolder;
			}
			else {
				ConvertUtil.ignore(caCertificateHolder);
				caCertificateHolder = new Certificate2();
				newCaCertificate = null;
			}
			caCertificate = newCaCertificate;
			// assignCertificate always gets the holder's certificate, including the fresh empty
			// one when the CA was cleared.
			assignCertificate(caCertificateHolder.getCertificate());
		}
	}
	
	/**
	 * Loads only a key into the attached certificate. With no certificate attached it raises error
	 * 1048578 and does not use the holder.
	 */
	public void loadCertificate2(InputStream stream, String keyPassword) {
		if (certificate != null) {
			CertLoader.loadKeyFromStream(certificate.getCertificate(), stream, keyPassword);
		}
		else {
			ConvertUtil.throwIntError(1048578, "No certificate provided");
		}

	}

	// Mode 0 is handed to ensureExtension; 1 marks the extension critical, anything else non-critical
	public void setExtensionCritical(String oid, int criticality) {
		if (criticality == 0) {
			ensureExtension(oid);
		}
		else {
			TElCustomExtension extension = findExtension(oid, true);
			if (extension != null) {
				if (criticality == 1) {
					extension.setCritical(true);
				}
				else {
					extension.setCritical(false);
				}
			}
			// The OID is written only when it differs, so an extension that already carries this
			// OID is left unchanged.
			byte[] oidBytes = SBStrUtils.strToOID(oid);
			if (!SBBufferUtils.compareContent(extension.getOID(), oidBytes)) {
				extension.setOID(oidBytes);
			}
		}
	}
	
}
