package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBRSAKeyFormat;
import obnorix.Base.TSBString;
import obnorix.PKI.TSBCSRRemoteSignEvent;
import obnorix.PKI.TSBCertRemoteSignEvent;

/**
 * Adapter exposing certificate, CA certificate and certificate request data as named string
 * properties; it also receives remote-sign callbacks for certificate requests and certificates.
 */
public class CertificateManager extends SecuritySettings implements TSBCSRRemoteSignEvent.Callback, TSBCertRemoteSignEvent.Callback {

	protected Certificate2 certHolder = new Certificate2();
	protected Certificate2 caCertificateHolder = new Certificate2();
	protected CertRequest certRequestHolder = new CertRequest();
	protected FileEntry state = new FileEntry();
	protected Certificate2 certificate = null;
	protected Certificate2 caCertificate = null;
	protected CertRequest certificateRequest = null;
	protected String tempPath;
	/**
	 * 32767 marks "no algorithm chosen", the same sentinel getKeyAlgorithmId treats as no hash.
	 */
	protected int encAlgorithm = 32767;
	protected ExternalSignPasswordListener eventHandler;

	/**
	 * Shared stateless formatter for property values; use the single instance.
	 */
	public static class Codec extends SecuritySettings.ValueConverter {
		public final static Codec instance = new Codec();

		protected Codec() {
		}

	}

	/**
	 * If the owner implements the password listener it becomes the event handler. The holders'
	 * request and certificates are bound before the provider registry is initialised.
	 */
	public CertificateManager(Object obj, Object objStateHolder) {
		super(obj, objStateHolder);
		if (obj instanceof ExternalSignPasswordListener) {
			eventHandler = (ExternalSignPasswordListener)obj;
		}
		bindCertRequestSign(certRequestHolder.getRequest());
		setX509Certificate(certHolder.getCertificate());
		setX509Certificate(caCertificateHolder.getCertificate());
		ProviderRegistry.getInstance().initialize();
	}

	static int getKeyAlgorithmId(int nHashAlgorithm, TElPublicKeyMaterial publicKey) {
		int nAlgorithmID;
		// 32767 stands for "no hash chosen": fall back to the default hash
		if (nHashAlgorithm == 32767) {
			nHashAlgorithm = 28932;
		}
		if (publicKey instanceof TElRSAKeyMaterial) {
			if (((TElRSAKeyMaterial)publicKey).getKeyFormat() == TSBRSAKeyFormat.rsaPSS) {
				return 11;
			} else if (((TElRSAKeyMaterial)publicKey).getKeyFormat() == TSBRSAKeyFormat.rsaOAEP) {
				return 12;
			}
			nAlgorithmID = 29697;
		} else if (publicKey instanceof TElECKeyMaterial) {
			nAlgorithmID = 29701;
		} else if (publicKey instanceof TElDSAKeyMaterial) {
			return 35;
		} else if (publicKey instanceof TElEdDSAKeyMaterial) {
			return 93;
		} else {
			return 8;
		}
		return SBConstants.getCertAlgorithmFromNormalizedAlgorithms(nAlgorithmID, nHashAlgorithm);
	}

	/**
	 * Returns the extension property list as text. The list is released even if the lookup throws.
	 */
	protected String getProperties() {
		String result = null;
		TElStringList list;
		list = new TElStringList();
		try {
			findOrCreateExtension("", false, false, false, list);
			result = list.getText();
		} finally {
			ConvertUtil.ignore(list);
		}
		return result;
	}

	// A "State" qualifier yields 0 when the extension is absent, 1 when it is critical, 2 otherwise
	protected String getProperty(String name) {
		// Every property read requires a loaded certificate; this raises the error before any
		// extension is touched.
		if (certificate == null) ConvertUtil.throwIntError(1048578, "No certificate provided");
		String result = "";
		TSBString qualifier = new TSBString();
		// Splits an indexed name into its base name and a qualifier such as "State", "Value",
		// "Count" or a numeric index. All later branches test both parts.
		name = splitIndexedName(name, qualifier);
		if (SBStrUtils.stringEqualsIgnoreCase(name, "AuthKeyId") || SBStrUtils.stringEqualsIgnoreCase(name, "AuthCertIssuer") || SBStrUtils.stringEqualsIgnoreCase(name, "AuthCertSerial")) {
			boolean included = CryptoParamMapper.isIncluded(1, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				// When the extension is absent, only State (0) and Count (0) produce a value;
				// other qualifiers leave the result as "".
				if (!included)
					result = Codec.instance.formatLong(0);
				else if (certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getCritical())
					result = Codec.instance.formatLong(1);
				else
					result = Codec.instance.formatLong(2);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value")) {
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getValue()));
					} else if (SBStrUtils.stringEqualsIgnoreCase(name, "AuthKeyId")) {
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier()));
					} else if (SBStrUtils.stringEqualsIgnoreCase(name, "AuthCertIssuer")) {
						if (SBStrUtils.stringIsEmpty(qualifier.value)) {
							if (certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount() > 0) {
								String s = GeneralNameUtil.generalNameToString(certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().getName(0));
								int extCount = certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount();
								{
									// Joins the names with "|" separators, for example three
									// issuer names give "a|b|c". A name that converts to null
									// contributes nothing, but its separator is still added.
									for (int i = 1; i <= extCount - 1; i++) {
										if (s == null) s = "|";
										else s = s.concat("|");
										String x = GeneralNameUtil.generalNameToString(certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().getName(i));
										if (s == null) s = x;
										else if (x != null) s = s.concat(x);
									}
								}
								result = Codec.instance.asIs(s);
							}
						} else {
							try {
								int nProperty = ConvertUtil.parseInt(qualifier.value);
								// Only the upper bound is checked here; a negative index reaches
								// getName unchecked.
								if (nProperty >= certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount())
									ConvertUtil.throwIntError(1048577, "Property index out of bound");
								result = Codec.instance.asIs(GeneralNameUtil.generalNameToString(certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().getName(nProperty)));
							} catch (Throwable e) {
								ConvertUtil.throwIntError(1048577, "Invalid extension name");
							}
						}
					} else {
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertSerial()));
					}
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "SubjKeyId")) {
			boolean included = CryptoParamMapper.isIncluded(2, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (!included)
					result = Codec.instance.formatLong(0);
				else if (certificate.getCertificate().getExtensions().getSubjectKeyIdentifier().getCritical())
					result = Codec.instance.formatLong(1);
				else
					result = Codec.instance.formatLong(2);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value")) {
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getSubjectKeyIdentifier().getValue()));
					} else {
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getSubjectKeyIdentifier().getKeyIdentifier()));
					}
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "KeyUsage")) {
			boolean included = CryptoParamMapper.isIncluded(4, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (!included)
					result = Codec.instance.formatLong(0);
				else if (certificate.getCertificate().getExtensions().getKeyUsage().getCritical())
					result = Codec.instance.formatLong(1);
				else
					result = Codec.instance.formatLong(2);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value")) {
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getKeyUsage().getValue()));
					} else {
						// Builds a KeyUsage bitmask: digital signature = 1 up to decipher-only =
						// 256. For example, signing plus key-cert-sign gives 33.
						int nKeyUsage = certificate.getCertificate().getExtensions().getKeyUsage().getDigitalSignature() ? 1 : 0;
						if (certificate.getCertificate().getExtensions().getKeyUsage().getNonRepudiation())
							nKeyUsage |= 2;
						if (certificate.getCertificate().getExtensions().getKeyUsage().getKeyEncipherment())
							nKeyUsage |= 4;
						if (certificate.getCertificate().getExtensions().getKeyUsage().getDataEncipherment())
							nKeyUsage |= 8;
						if (certificate.getCertificate().getExtensions().getKeyUsage().getKeyAgreement())
							nKeyUsage |= 16;
						if (certificate.getCertificate().getExtensions().getKeyUsage().getKeyCertSign())
							nKeyUsage |= 32;
						if (certificate.getCertificate().getExtensions().getKeyUsage().getCRLSign())
							nKeyUsage |= 64;
						if (certificate.getCertificate().getExtensions().getKeyUsage().getEncipherOnly())
							nKeyUsage |= 128;
						if (certificate.getCertificate().getExtensions().getKeyUsage().getDecipherOnly())
							nKeyUsage |= 256;
						result = Codec.instance.formatLong(nKeyUsage);
					}
				}
			}
		} else if (SBStrUtils.stringStartsWith(name, "PrivKeyValid", true)) {
			boolean included = CryptoParamMapper.isIncluded(8, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (!included)
					result = Codec.instance.formatLong(0);
				else if (certificate.getCertificate().getExtensions().getPrivateKeyUsagePeriod().getCritical())
					result = Codec.instance.formatLong(1);
				else
					result = Codec.instance.formatLong(2);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value")) {
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getPrivateKeyUsagePeriod().getValue()));
					} else {
						// Skips the 12-character "PrivKeyValid" prefix plus one separator
						// character, so "PrivKeyValid.From" selects "From".
						String s = SBStrUtils.stringSubstring(name, 13);
						if (SBStrUtils.stringEqualsIgnoreCase(s, "From"))
							result = Codec.instance.asIs(ConvertUtil.dateToString(certificate.getCertificate().getExtensions().getPrivateKeyUsagePeriod().getNotBefore()));
						else if (SBStrUtils.stringEqualsIgnoreCase(s, "To"))
							result = Codec.instance.asIs(ConvertUtil.dateToString(certificate.getCertificate().getExtensions().getPrivateKeyUsagePeriod().getNotAfter()));
						else
							ConvertUtil.throwIntError(1048577, "Invalid extension name");
					}
				}
			}
		} else if (SBStrUtils.stringStartsWith(name, "CertPolicy", true)) {
			boolean included = CryptoParamMapper.isIncluded(16, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (included) {
					if (certificate.getCertificate().getExtensions().getCertificatePolicies().getCritical())
						result = Codec.instance.formatLong(1);
					else
						result = Codec.instance.formatLong(2);
				} else
					result = Codec.instance.formatLong(0);
			} else if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Count")) {
				if (included)
					result = Codec.instance.formatLong(certificate.getCertificate().getExtensions().getCertificatePolicies().getCount());
				else
					result = Codec.instance.formatLong(0);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value")) {
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getCertificatePolicies().getValue()));
					} else {
						try {
							int nProperty = ConvertUtil.parseInt(qualifier.value);
							if (nProperty >= certificate.getCertificate().getExtensions().getCertificatePolicies().getCount())
								ConvertUtil.throwIntError(1048577, "Property index out of bound");
							// Skips "CertPolicy" (10 characters) plus one separator, so
							// "CertPolicy.Id" gives "Id".
							String s = SBStrUtils.stringSubstring(name, 11);
							if (SBStrUtils.stringEqualsIgnoreCase(s, "Id"))
								result = Codec.instance.asIs(SBStrUtils.oidToStr(certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getPolicyIdentifier()));
							else if (SBStrUtils.stringEqualsIgnoreCase(s, "URI")) {
								int lqualCount = certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getQualifierCount();
								{
									// Returns the first qualifier that has a non-empty CPS URI; if
									// there is none, the result stays "".
									for (int j = 0; j <= lqualCount - 1; j++) {
										if (!SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getPolicyQualifier(j).getCPSURI())) {
											result = Codec.instance.asIs(certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getPolicyQualifier(j).getCPSURI());
											break;
										}
									}
								}
							}
							else if (SBStrUtils.stringEqualsIgnoreCase(s, "Org")) {
								int lqualCount = certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getQualifierCount();
								{
									for (int j = 0; j <= lqualCount - 1; j++) {
										// A qualifier without a CPS URI is treated as a user
										// notice; only the first such qualifier is used.
										if (SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getPolicyQualifier(j).getCPSURI())) {
											result = Codec.instance.asIs(certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getPolicyQualifier(j).getUserNotice().getOrganization());
											break;
										}
									}
								}
							}
							else if (SBStrUtils.stringEqualsIgnoreCase(s, "Text")) {
								int lqualCount = certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getQualifierCount();
								{
									for (int j = 0; j <= lqualCount - 1; j++) {
										if (SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getPolicyQualifier(j).getCPSURI())) {
											result = Codec.instance.asIs(certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getPolicyQualifier(j).getUserNotice().getExplicitText());
											break;
										}
									}
								}
							}
							else if (SBStrUtils.stringEqualsIgnoreCase(s, "Numbers")) {
								int lqualCount = certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getQualifierCount();
								{
									for (int j = 0; j <= lqualCount - 1; j++) {
										if (SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getPolicyQualifier(j).getCPSURI())) {
											if (certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getPolicyQualifier(j).getUserNotice().getNoticeNumbersCount() > 0) {
												// Only the first user-notice qualifier, which is one
												// without a CPS URI, is read, and its notice numbers
												// are joined with ",", for example "1,2,3".
												result = ConvertUtil.intToString(certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getPolicyQualifier(j).getUserNotice().getNoticeNumber(0));
												int ntext = certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getPolicyQualifier(j).getUserNotice().getNoticeNumbersCount();
												{
													for (int k = 1; k <= ntext - 1; k++) {
														if (result == null) result = ",";
														else result = result.concat(",");
														String x = ConvertUtil.intToString(certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getPolicyQualifier(j).getUserNotice().getNoticeNumber(k));
														if (result == null) result = x;
														else if (x != null) result = result.concat(x);
													}
												}
											}
											break;
										}
									}
								}
							}
							else {
								ConvertUtil.throwIntError(1048577, "Invalid extension name");
							}
						} catch (Throwable e) {
							ConvertUtil.throwIntError(1048577, "Invalid extension name");
						}
					}
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "IssuerDomainPolicy") || SBStrUtils.stringEqualsIgnoreCase(name, "SubjDomainPolicy")) {
			boolean included = CryptoParamMapper.isIncluded(32, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (included) {
					if (certificate.getCertificate().getExtensions().getPolicyMappings().getCritical())
						result = Codec.instance.formatLong(1);
					else
						result = Codec.instance.formatLong(2);
				} else
					result = Codec.instance.formatLong(0);
			} else if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Count")) {
				if (included)
					result = Codec.instance.formatLong(certificate.getCertificate().getExtensions().getPolicyMappings().getCount());
				else
					result = Codec.instance.formatLong(0);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value")) {
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getPolicyMappings().getValue()));
					} else {
						try {
							int nProperty = ConvertUtil.parseInt(qualifier.value);

							if (nProperty >= certificate.getCertificate().getExtensions().getPolicyMappings().getCount())
								ConvertUtil.throwIntError(1048577, "Property index out of bound");
							if (SBStrUtils.stringEqualsIgnoreCase(name, "IssuerDomainPolicy"))
								result = Codec.instance.asIs(SBStrUtils.oidToStr(certificate.getCertificate().getExtensions().getPolicyMappings().getPolicy(nProperty).getIssuerDomainPolicy()));
							else
								result = Codec.instance.asIs(SBStrUtils.oidToStr(certificate.getCertificate().getExtensions().getPolicyMappings().getPolicy(nProperty).getSubjectDomainPolicy()));
						} catch (Throwable e) {
							ConvertUtil.throwIntError(1048577, "Invalid extension name");
						}
					}
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "SubjAlternativeName")) {
			boolean included = CryptoParamMapper.isIncluded(64, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (included) {
					if (certificate.getCertificate().getExtensions().getSubjectAlternativeName().getCritical())
						result = Codec.instance.formatLong(1);
					else
						result = Codec.instance.formatLong(2);
				} else
					result = Codec.instance.formatLong(0);
			} else if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Count")) {
				if (included)
					result = Codec.instance.formatLong(certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().getCount());
				else
					result = Codec.instance.formatLong(0);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value")) {
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getSubjectAlternativeName().getValue()));
					} else if (SBStrUtils.stringIsEmpty(qualifier.value)) {
						if (certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().getCount() > 0) {
							String s = GeneralNameUtil.generalNameToString(certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().getName(0));
							int extCount = certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().getCount();
							{
								for (int i = 1; i <= extCount - 1; i++) {
									if (s == null) s = "|";
									else s = s.concat("|");
									String x = GeneralNameUtil.generalNameToString(certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().getName(i));
									if (s == null) s = x;
									else if (x != null) s = s.concat(x);
								}
							}
							result = Codec.instance.asIs(s);
						}
					} else {
						try {
							int nProperty = ConvertUtil.parseInt(qualifier.value);
							if (nProperty >= certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().getCount())
								ConvertUtil.throwIntError(1048577, "Property index out of bound");
							result = Codec.instance.asIs(GeneralNameUtil.generalNameToString(certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().getName(nProperty)));
						} catch (Throwable e) {
							ConvertUtil.throwIntError(1048577, "Invalid extension name");
						}
					}
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "IssuerAlternativeName")) {
			boolean included = CryptoParamMapper.isIncluded(128, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (included) {
					if (certificate.getCertificate().getExtensions().getIssuerAlternativeName().getCritical())
						result = Codec.instance.formatLong(1);
					else
						result = Codec.instance.formatLong(2);
				} else
					result = Codec.instance.formatLong(0);
			} else if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Count")) {
				if (included)
					result = Codec.instance.formatLong(certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().getCount());
				else
					result = Codec.instance.formatLong(0);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value")) {
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getIssuerAlternativeName().getValue()));
					} else if (SBStrUtils.stringIsEmpty(qualifier.value)) {
						if (certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().getCount() > 0) {
							String s = GeneralNameUtil.generalNameToString(certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().getName(0));
							int extCount = certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().getCount();
							{
								for (int i = 1; i <= extCount - 1; i++) {
									if (s == null) s = "|";
									else s = s.concat("|");
									String x = GeneralNameUtil.generalNameToString(certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().getName(i));
									if (s == null) s = x;
									else if (x != null) s = s.concat(x);
								}
							}
							result = Codec.instance.asIs(s);
						}
					} else {
						try {
							int nProperty = ConvertUtil.parseInt(qualifier.value);
							if (nProperty >= certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().getCount())
								ConvertUtil.throwIntError(1048577, "Property index out of bound");
							result = Codec.instance.asIs(GeneralNameUtil.generalNameToString(certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().getName(nProperty)));
						} catch (Throwable e) {
							ConvertUtil.throwIntError(1048577, "Invalid extension name");
						}
					}
				}
			}
		} else if (SBStrUtils.stringStartsWith(name, "BasicConstraint", true)) {
			boolean included = CryptoParamMapper.isIncluded(256, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (!included)
					result = Codec.instance.formatLong(0);
				else if (certificate.getCertificate().getExtensions().getBasicConstraints().getCritical())
					result = Codec.instance.formatLong(1);
				else
					result = Codec.instance.formatLong(2);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value")) {
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getBasicConstraints().getValue()));
					} else {
						// Skips "BasicConstraint" (15 characters) plus one separator, so
						// "BasicConstraint.CA" yields "CA".
						name = SBStrUtils.stringSubstring(name, 16);
						if (SBStrUtils.stringEqualsIgnoreCase(name, "CA")) {
							result = Codec.instance.formatBoolean(certificate.getCertificate().getExtensions().getBasicConstraints().getCA());
						} else if (SBStrUtils.stringEqualsIgnoreCase(name, "PathLen")) {
							result = Codec.instance.formatLong(certificate.getCertificate().getExtensions().getBasicConstraints().getPathLenConstraint());
						} else {
							ConvertUtil.throwIntError(1048577, "Invalid extension name");
						}
					}
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "PermConstraint")) {
			boolean included = CryptoParamMapper.isIncluded(512, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (included) {
					if (certificate.getCertificate().getExtensions().getNameConstraints().getCritical())
						result = Codec.instance.formatLong(1);
					else
						result = Codec.instance.formatLong(2);
				} else
					result = Codec.instance.formatLong(0);
			} else if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Count")) {
				if (included)
					result = Codec.instance.formatLong(certificate.getCertificate().getExtensions().getNameConstraints().getPermittedCount());
				else
					result = Codec.instance.formatLong(0);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value")) {
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getNameConstraints().getValue()));
					} else {
						try {
							int nProperty = ConvertUtil.parseInt(qualifier.value);
							if (nProperty >= certificate.getCertificate().getExtensions().getNameConstraints().getPermittedCount())
								ConvertUtil.throwIntError(1048577, "Property index out of bound");
							// Characters from index 15 on select the field, but this branch was
							// entered by an exact match on a 14-character name, so the suffix
							// cannot be "Name", "Min" or "Max". Changing the match to a prefix
							// would make these fields reachable.
							String s = SBStrUtils.stringSubstring(name, 15);
							if (SBStrUtils.stringEqualsIgnoreCase(s, "Name"))
								result = Codec.instance.asIs(GeneralNameUtil.generalNameToString(certificate.getCertificate().getExtensions().getNameConstraints().getPermittedSubtree(nProperty).getBase()));
							else if (SBStrUtils.stringEqualsIgnoreCase(s, "Min"))
								result = Codec.instance.formatLong(certificate.getCertificate().getExtensions().getNameConstraints().getPermittedSubtree(nProperty).getMinimum());
							else if (SBStrUtils.stringEqualsIgnoreCase(s, "Max"))
								result = Codec.instance.formatLong(certificate.getCertificate().getExtensions().getNameConstraints().getPermittedSubtree(nProperty).getMaximum());
							else
								ConvertUtil.throwIntError(1048577, "Invalid extension name");
						} catch (Throwable e) {
							ConvertUtil.throwIntError(1048577, "Invalid extension name");
						}
					}
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "ExclConstraint")) {
			// Excluded constraints share the name-constraints inclusion flag with PermConstraint,
			// so both report the same State.
			boolean included = CryptoParamMapper.isIncluded(512, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (included) {
					if (certificate.getCertificate().getExtensions().getNameConstraints().getCritical())
						result = Codec.instance.formatLong(1);
					else
						result = Codec.instance.formatLong(2);
				} else
					result = Codec.instance.formatLong(0);
			} else if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Count")) {
				if (included)
					result = Codec.instance.formatLong(certificate.getCertificate().getExtensions().getNameConstraints().getExcludedCount());
				else
					result = Codec.instance.formatLong(0);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value")) {
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getNameConstraints().getValue()));
					} else {
						try {
							int nProperty = ConvertUtil.parseInt(qualifier.value);
							if (nProperty >= certificate.getCertificate().getExtensions().getNameConstraints().getExcludedCount())
								ConvertUtil.throwIntError(1048577, "Property index out of bound");
							// Characters from index 15 on select the field. A name such as
							// "ExclConstraint" that matched by equality has only 14 characters, so
							// this suffix is empty unless the name was longer.
							String s = SBStrUtils.stringSubstring(name, 15);
							if (SBStrUtils.stringEqualsIgnoreCase(s, "Name"))
								result = Codec.instance.asIs(GeneralNameUtil.generalNameToString(certificate.getCertificate().getExtensions().getNameConstraints().getExcludedSubtree(nProperty).getBase()));
							else if (SBStrUtils.stringEqualsIgnoreCase(s, "Min"))
								result = Codec.instance.formatLong(certificate.getCertificate().getExtensions().getNameConstraints().getExcludedSubtree(nProperty).getMinimum());
							else if (SBStrUtils.stringEqualsIgnoreCase(s, "Max"))
								result = Codec.instance.formatLong(certificate.getCertificate().getExtensions().getNameConstraints().getExcludedSubtree(nProperty).getMaximum());
							else
								ConvertUtil.throwIntError(1048577, "Invalid extension name");
						} catch (Throwable e) {
							ConvertUtil.throwIntError(1048577, "Invalid extension name");
						}
					}
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "RequireExplicitPolicy") || SBStrUtils.stringEqualsIgnoreCase(name, "InhibitPolicyMapping")) {
			boolean included = CryptoParamMapper.isIncluded(1024, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (!included)
					result = Codec.instance.formatLong(0);
				else if (certificate.getCertificate().getExtensions().getPolicyConstraints().getCritical())
					result = Codec.instance.formatLong(1);
				else
					result = Codec.instance.formatLong(2);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value")) {
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getPolicyConstraints().getValue()));
					} else {
						if (SBStrUtils.stringEqualsIgnoreCase(name, "RequireExplicitPolicy"))
							result = Codec.instance.formatLong(certificate.getCertificate().getExtensions().getPolicyConstraints().getRequireExplicitPolicy());
						else
							result = Codec.instance.formatLong(certificate.getCertificate().getExtensions().getPolicyConstraints().getInhibitPolicyMapping());
					}
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "ExtendedKeyUsage")) {
			boolean included = CryptoParamMapper.isIncluded(2048, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (!included)
					result = Codec.instance.formatLong(0);
				else if (certificate.getCertificate().getExtensions().getExtendedKeyUsage().getCritical())
					result = Codec.instance.formatLong(1);
				else
					result = Codec.instance.formatLong(2);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value")) {
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getExtendedKeyUsage().getValue()));
					} else {
						// Extended key usage bits start at 512 so they do not overlap the KeyUsage
						// bits 1 to 256. Server authentication is assigned rather than OR-ed,
						// which is harmless only because it is the first flag.
						int nKeyUsage = 0;
						if (certificate.getCertificate().getExtensions().getExtendedKeyUsage().getServerAuthentication())
							nKeyUsage = 512;
						if (certificate.getCertificate().getExtensions().getExtendedKeyUsage().getClientAuthentication())
							nKeyUsage |= 1024;
						if (certificate.getCertificate().getExtensions().getExtendedKeyUsage().getCodeSigning())
							nKeyUsage |= 2048;
						if (certificate.getCertificate().getExtensions().getExtendedKeyUsage().getEmailProtection())
							nKeyUsage |= 4096;
						if (certificate.getCertificate().getExtensions().getExtendedKeyUsage().getTimeStamping())
							nKeyUsage |= 8192;
						if (certificate.getCertificate().getExtensions().getExtendedKeyUsage().getOCSPSigning())
							nKeyUsage |= 16384;
						if (certificate.getCertificate().getExtensions().getExtendedKeyUsage().getSmartCardLogon())
							nKeyUsage |= 32768;
						if (certificate.getCertificate().getExtensions().getExtendedKeyUsage().getKeyPurposeClientAuth())
							nKeyUsage |= 65536;
						if (certificate.getCertificate().getExtensions().getExtendedKeyUsage().getKeyPurposeKDC())
							nKeyUsage |= 131072;
						result = Codec.instance.formatLong(nKeyUsage);
					}
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "AuthInfoAccess")) {
			boolean included = CryptoParamMapper.isIncluded(8192, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (included) {
					if (certificate.getCertificate().getExtensions().getAuthorityInformationAccess().getCritical())
						result = Codec.instance.formatLong(1);
					else
						result = Codec.instance.formatLong(2);
				} else
					result = Codec.instance.formatLong(0);
			} else if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Count")) {
				if (included)
					result = Codec.instance.formatLong(certificate.getCertificate().getExtensions().getAuthorityInformationAccess().getCount());
				else
					result = Codec.instance.formatLong(0);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value")) {
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getAuthorityInformationAccess().getValue()));
					} else {
						try {
							int nProperty = ConvertUtil.parseInt(qualifier.value);
							if (nProperty >= certificate.getCertificate().getExtensions().getAuthorityInformationAccess().getCount())
								ConvertUtil.throwIntError(1048577, "Property index out of bound");
							// The branch requires an exact match on "AuthInfoAccess", which has 14
							// characters, so the suffix from index 15 is empty and every indexed
							// request lands on "Invalid extension name".
							String s = SBStrUtils.stringSubstring(name, 15);
							if (SBStrUtils.stringEqualsIgnoreCase(s, "Method"))
								result = Codec.instance.asIs(SBStrUtils.oidToStr(certificate.getCertificate().getExtensions().getAuthorityInformationAccess().getAccessDescription(nProperty).getAccessMethod()));
							else if (SBStrUtils.stringEqualsIgnoreCase(s, "Location"))
								result = Codec.instance.asIs(GeneralNameUtil.generalNameToString(certificate.getCertificate().getExtensions().getAuthorityInformationAccess().getAccessDescription(nProperty).getAccessLocation()));
							else
								ConvertUtil.throwIntError(1048577, "Invalid extension name");
						} catch (Throwable e) {
							ConvertUtil.throwIntError(1048577, "Invalid extension name");
						}
					}
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "NetscapeCertType")) {
			boolean included = CryptoParamMapper.isIncluded(16384, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (!included)
					result = Codec.instance.formatLong(0);
				else if (certificate.getCertificate().getExtensions().getNetscapeCertType().getCritical())
					result = Codec.instance.formatLong(1);
				else
					result = Codec.instance.formatLong(2);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value")) {
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getNetscapeCertType().getValue()));
					} else {
						// The result of this check is discarded, so flag 1 never affects the
						// returned value.
						CryptoParamMapper.hasCertTypeFlag(1, certificate.getCertificate().getExtensions().getNetscapeCertType().getCertType());
						int nKeyUsage = CryptoParamMapper.hasCertTypeFlag(2, certificate.getCertificate().getExtensions().getNetscapeCertType().getCertType()) ? 1 : 0;
						// Cert-type bits map onto small integers that are OR-ed together, so
						// several flags set at once blend: flags 8 and 16 together give 3 | 4 = 7.
						// The result is an OR of these values, not one bit per flag.
						if (CryptoParamMapper.hasCertTypeFlag(4, certificate.getCertificate().getExtensions().getNetscapeCertType().getCertType()))
							nKeyUsage |= 2;
						if (CryptoParamMapper.hasCertTypeFlag(8, certificate.getCertificate().getExtensions().getNetscapeCertType().getCertType()))
							nKeyUsage |= 3;
						if (CryptoParamMapper.hasCertTypeFlag(16, certificate.getCertificate().getExtensions().getNetscapeCertType().getCertType()))
							nKeyUsage |= 4;
						if (CryptoParamMapper.hasCertTypeFlag(32, certificate.getCertificate().getExtensions().getNetscapeCertType().getCertType()))
							nKeyUsage |= 5;
						if (CryptoParamMapper.hasCertTypeFlag(64, certificate.getCertificate().getExtensions().getNetscapeCertType().getCertType()))
							nKeyUsage |= 6;
						result = Codec.instance.formatLong(nKeyUsage);
					}
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "NetscapeComment")) {
			boolean included = CryptoParamMapper.isIncluded(2097152, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (!included)
					result = Codec.instance.formatLong(0);
				else if (certificate.getCertificate().getExtensions().getNetscapeComment().getCritical())
					result = Codec.instance.formatLong(1);
				else
					result = Codec.instance.formatLong(2);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value"))
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getNetscapeComment().getValue()));
					else
						result = Codec.instance.asIs(certificate.getCertificate().getExtensions().getNetscapeComment().getContent());
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "NetscapeBaseURL")) {
			boolean included = CryptoParamMapper.isIncluded(32768, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (!included)
					result = Codec.instance.formatLong(0);
				else if (certificate.getCertificate().getExtensions().getNetscapeBaseURL().getCritical())
					result = Codec.instance.formatLong(1);
				else
					result = Codec.instance.formatLong(2);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value"))
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getNetscapeBaseURL().getValue()));
					else
						result = Codec.instance.asIs(certificate.getCertificate().getExtensions().getNetscapeBaseURL().getContent());
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "NetscapeRevokeURL")) {
			boolean included = CryptoParamMapper.isIncluded(65536, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (!included)
					result = Codec.instance.formatLong(0);
				else if (certificate.getCertificate().getExtensions().getNetscapeRevokeURL().getCritical())
					result = Codec.instance.formatLong(1);
				else
					result = Codec.instance.formatLong(2);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value"))
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getNetscapeRevokeURL().getValue()));
					else
						result = Codec.instance.asIs(certificate.getCertificate().getExtensions().getNetscapeRevokeURL().getContent());
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "NetscapeCARevokeURL")) {
			boolean included = CryptoParamMapper.isIncluded(131072, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (!included)
					result = Codec.instance.formatLong(0);
				else if (certificate.getCertificate().getExtensions().getNetscapeCARevokeURL().getCritical())
					result = Codec.instance.formatLong(1);
				else
					result = Codec.instance.formatLong(2);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value"))
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getNetscapeCARevokeURL().getValue()));
					else
						result = Codec.instance.asIs(certificate.getCertificate().getExtensions().getNetscapeCARevokeURL().getContent());
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "NetscapeRenewalURL")) {
			boolean included = CryptoParamMapper.isIncluded(262144, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (!included)
					result = Codec.instance.formatLong(0);
				else if (certificate.getCertificate().getExtensions().getNetscapeRenewalURL().getCritical())
					result = Codec.instance.formatLong(1);
				else
					result = Codec.instance.formatLong(2);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value"))
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getNetscapeRenewalURL().getValue()));
					else
						result = Codec.instance.asIs(certificate.getCertificate().getExtensions().getNetscapeRenewalURL().getContent());
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "NetscapeCAPolicy")) {
			boolean included = CryptoParamMapper.isIncluded(524288, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (!included)
					result = Codec.instance.formatLong(0);
				else if (certificate.getCertificate().getExtensions().getNetscapeCAPolicy().getCritical())
					result = Codec.instance.formatLong(1);
				else
					result = Codec.instance.formatLong(2);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value"))
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getNetscapeCAPolicy().getValue()));
					else
						result = Codec.instance.asIs(certificate.getCertificate().getExtensions().getNetscapeCAPolicy().getContent());
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "NetscapeServerName")) {
			boolean included = CryptoParamMapper.isIncluded(1048576, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (!included)
					result = Codec.instance.formatLong(0);
				else if (certificate.getCertificate().getExtensions().getNetscapeServerName().getCritical())
					result = Codec.instance.formatLong(1);
				else
					result = Codec.instance.formatLong(2);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value"))
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getNetscapeServerName().getValue()));
					else
						result = Codec.instance.asIs(certificate.getCertificate().getExtensions().getNetscapeServerName().getContent());
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "CommonName")) {
			boolean included = CryptoParamMapper.isIncluded(4194304, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (!included)
					result = Codec.instance.formatLong(0);
				else if (certificate.getCertificate().getExtensions().getCommonName().getCritical())
					result = Codec.instance.formatLong(1);
				else
					result = Codec.instance.formatLong(2);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value"))
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getCommonName().getValue()));
					else
						result = Codec.instance.asIs(certificate.getCertificate().getExtensions().getCommonName().getContent());
				}
			}
		} else if (SBStrUtils.stringStartsWith(name, "SubjDirAttr", true)) {
			boolean included = CryptoParamMapper.isIncluded(8388608, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (included) {
					if (certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getCritical())
						result = Codec.instance.formatLong(1);
					else
						result = Codec.instance.formatLong(2);
				} else
					result = Codec.instance.formatLong(0);
			} else if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Count")) {
				if (included)
					result = Codec.instance.formatLong(certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().getCount());
				else
					result = Codec.instance.formatLong(0);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value")) {
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getValue()));
					} else {
						try {
							int nProperty = ConvertUtil.parseInt(qualifier.value);
							if (nProperty >= certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().getCount())
								ConvertUtil.throwIntError(1048577, "Property index out of bound");
							// Skips "SubjDirAttr" (11 characters) plus one separator before
							// matching "Name" or "Value".
							String s = SBStrUtils.stringSubstring(name, 12);
							if (SBStrUtils.stringEqualsIgnoreCase(s, "Name"))
								result = Codec.instance.asIs(SBStrUtils.oidToStr(certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().getAttribute(nProperty)));
							else if (SBStrUtils.stringEqualsIgnoreCase(s, "Value")) {
								if (certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().getValue(nProperty).getCount() > 0)
									result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().getValue(nProperty).getItem(0)));
							} else
								ConvertUtil.throwIntError(1048577, "Invalid extension name");
						} catch (Throwable e) {
							ConvertUtil.throwIntError(1048577, "Invalid extension name");
						}
					}
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "OCSPNoCheck")) {
			boolean included = CryptoParamMapper.isIncluded(16777216, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (included) {
					if (certificate.getCertificate().getExtensions().getOCSPNoCheck().getCritical())
						result = Codec.instance.formatLong(1);
					else
						result = Codec.instance.formatLong(2);
				} else
					result = Codec.instance.formatLong(0);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value"))
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getOCSPNoCheck().getValue()));
					else
						result = Codec.instance.formatBoolean(true);
				} else
					result = Codec.instance.formatBoolean(false);
			}
		} else if (SBStrUtils.stringStartsWith(name, "QualifiedStatement", true)) {
			boolean included = CryptoParamMapper.isIncluded(33554432, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (!included)
					result = Codec.instance.formatLong(0);
				else if (certificate.getCertificate().getExtensions().getQualifiedStatements().getCritical())
					result = Codec.instance.formatLong(1);
				else
					result = Codec.instance.formatLong(2);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value")) {
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getQualifiedStatements().getValue()));
					} else {
						// Skips "QualifiedStatement" (18 characters) plus one separator before
						// matching the field name.
						String s = SBStrUtils.stringSubstring(name, 19);
						if (SBStrUtils.stringEqualsIgnoreCase(s, "Compliance"))
							result = Codec.instance.formatBoolean(certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcCompliance());
						else if (SBStrUtils.stringEqualsIgnoreCase(s, "LimitCurrency"))
							result = Codec.instance.asIs(certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcLimitValueCurrency());
						else if (SBStrUtils.stringEqualsIgnoreCase(s, "LimitAmount"))
							result = Codec.instance.formatLong(certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcLimitValueAmount());
						else if (SBStrUtils.stringEqualsIgnoreCase(s, "LimitExponent"))
							result = Codec.instance.formatLong(certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcLimitValueExponent());
						else if (SBStrUtils.stringEqualsIgnoreCase(s, "RetentionPeriod"))
							result = Codec.instance.formatLong(certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcRetentionPeriod());
						else if (SBStrUtils.stringEqualsIgnoreCase(s, "SSCD"))
							result = Codec.instance.formatBoolean(certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcSSCD());
						else if (SBStrUtils.stringEqualsIgnoreCase(s, "PdsLocations")) {
							if (certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcPdsLocations().getCount() > 0) {
								result = certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcPdsLocations().getString(0);
								int nCount = certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcPdsLocations().getCount();
								{
									// Locations are joined with ";". With no entries the result is
									// the empty string, not null.
									for (int i = 1; i <= nCount - 1; i++) {
										if (result == null) result = ";";
										else result = result.concat(";");
										String x = certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcPdsLocations().getString(i);
										if (result == null) result = x;
										else if (x != null) result = result.concat(x);
									}
								}
								result = Codec.instance.asIs(result);
							} else
								result = Codec.instance.asIs("");
						}
						else if (SBStrUtils.stringEqualsIgnoreCase(s, "CertTypes") || SBStrUtils.stringEqualsIgnoreCase(s, "Types")) {
							if (certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcCertTypes().getCount() > 0) {
								result = certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcCertTypes().getString(0);
								int nCount = certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcCertTypes().getCount();
								{
									for (int i = 1; i <= nCount - 1; i++) {
										if (result == null) result = ";";
										else result = result.concat(";");
										String x = certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcCertTypes().getString(i);
										if (result == null) result = x;
										else if (x != null) result = result.concat(x);
									}
								}
								result = Codec.instance.asIs(result);
							} else
								result = Codec.instance.asIs("");
						}
						else if (SBStrUtils.stringEqualsIgnoreCase(s, "Legislations")) {
							if (certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcLegislations().getCount() > 0) {
								result = certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcLegislations().getString(0);
								int nCount = certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcLegislations().getCount();
								{
									for (int i = 1; i <= nCount - 1; i++) {
										if (result == null) result = ";";
										else result = result.concat(";");
										String x = certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcLegislations().getString(i);
										if (result == null) result = x;
										else if (x != null) result = result.concat(x);
									}
								}
								result = Codec.instance.asIs(result);
							} else
								result = Codec.instance.asIs("");
						}
						else if (SBStrUtils.stringEqualsIgnoreCase(s, "TrConformity"))
							result = Codec.instance.asIs(certificate.getCertificate().getExtensions().getQualifiedStatements().getTrQcConformity());
						else if (SBStrUtils.stringEqualsIgnoreCase(s, "CustomCount"))
							result = Codec.instance.formatLong(certificate.getCertificate().getExtensions().getQualifiedStatements().getOtherCount());
						else if (SBStrUtils.stringEqualsIgnoreCase(s, "CustomID")) {
							// Unlike the other indexed branches, a qualifier that fails to parse
							// becomes -1 here and is reported as out of bound instead of as an
							// invalid name.
							int i = (int)ConvertUtil.parseLongOrDefault(qualifier.value, -1);
							if (i < 0 || i >= certificate.getCertificate().getExtensions().getQualifiedStatements().getOtherCount())
								ConvertUtil.throwIntError(1048577, "Property index out of bound");
							result = Codec.instance.asIs(SBStrUtils.oidToStr(certificate.getCertificate().getExtensions().getQualifiedStatements().getOtherQualifiedStatement(i).getStatementId()));
						}
						else if (SBStrUtils.stringEqualsIgnoreCase(s, "CustomInfo")) {
							int i = (int)ConvertUtil.parseLongOrDefault(qualifier.value, -1);
							if (i < 0 || i >= certificate.getCertificate().getExtensions().getQualifiedStatements().getOtherCount())
								ConvertUtil.throwIntError(1048577, "Property index out of bound");
							byte[] info = certificate.getCertificate().getExtensions().getQualifiedStatements().getOtherQualifiedStatement(i).getStatementInfo();
							// The statement info is read a second time only to get the length, and
							// a null array counts as length 0. So binaryToString gets (info, 0, 0)
							// and never dereferences a null length source.
							byte[] infoForLength = certificate.getCertificate().getExtensions().getQualifiedStatements().getOtherQualifiedStatement(i).getStatementInfo();
							result = Codec.instance.asIs(SBBufferUtils.binaryToString(info, 0, infoForLength != null ? infoForLength.length : 0));
						}
						else
							ConvertUtil.throwIntError(1048577, "Invalid extension name");
					}
				}
			}
		} else
			ConvertUtil.throwIntError(1048577, "Invalid extension name");
		return result;
	}

}
