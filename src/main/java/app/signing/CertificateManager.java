/*
 * Holds an X.509 certificate, an optional CA certificate and a certificate request, and loads,
 * generates, validates, saves and exports them. Each of the three lives in a reusable holder, and
 * its active field is either null or that holder. Settings starting with "Ext" reach getProperty
 * and setExtensionProperty, which address extensions as "Name[Qualifier]" and keep an included-bit
 * mask in step with each extension's content. Generation builds signature and key algorithm
 * identifiers, sets up remote signing from the shared state object and fires named intercept
 * events around each step. The remote-sign callbacks send hex data to eventHandler and decode its
 * hex reply.
 */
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
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import obnorix.Base.SBECCommon;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElCustomExtension;
import obnorix.Base.TElECAlgorithmIdentifier;
import obnorix.Base.TElGOST3410AlgorithmIdentifier;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.PKI.TElCertificateRequest;
import obnorix.PKI.TElX509CertificateEx;
import java.io.ByteArrayInputStream;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderOptions;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.PKI.TElPKCS11CryptoProvider;
import obnorix.PKI.TElPKCS11CryptoProviderOptions;
import obnorix.Base.SBDateUtils;
import org.freepascal.rtl.TObject;
import obnorix.Base.TElECDSAAlgorithmIdentifier;
import obnorix.Base.TElRSAAlgorithmIdentifier;
import obnorix.Base.TElRSAPSSAlgorithmIdentifier;

/**
 * Implements both remote-sign callback interfaces, so the certificate, CA certificate and request
 * objects bound in the constructor and setters call back here when they need a signature. Settings
 * come in through applySetting and go out through readSetting; both override BaseSigner and pass
 * names they do not know to it.
 */
public class CertificateManager extends BaseSigner implements TSBCSRRemoteSignEvent.Callback, TSBCertRemoteSignEvent.Callback {

	/**
	 * Backing object for the active certificate: the certificate field points here or is null.
	 * Loaders and setCertificate write into this holder rather than adopting the caller's object,
	 * and setCertificate(null) replaces it with a fresh empty holder.
	 */
	protected CertificateWrapper certHolder = new CertificateWrapper();
	/**
	 * Backing object for caCertificate. setCaCertificate(null) replaces it with a fresh empty
	 * holder and then binds that holder's certificate for remote signing.
	 */
	protected CertificateWrapper caCertificateHolder = new CertificateWrapper();
	/**
	 * Backing object for certificateRequest. generate and generateRequest fall back to it when no
	 * request is active, so a request can be generated without loading one first.
	 */
	protected CertRequest certRequestHolder = new CertRequest();
	/**
	 * Shared remote-signing state, also returned by getRemoteSigning. Its flags must be 0 or 2 on
	 * generate's external and self-signed paths. Flag 2 turns on remote-signing parameters in the
	 * CA-signed path and in generateRequest, and isReadOnly supplies the external-hash-calculation
	 * setting.
	 */
	protected FileEntry state = new FileEntry();
	/**
	 * Active certificate, either null or certHolder. Most export, property and key operations
	 * check it first and raise 1048578 when it is null.
	 */
	protected CertificateWrapper certificate = null;
	/**
	 * Active CA certificate, either null or caCertificateHolder. Null selects self-signed
	 * generation, gives validation result 3 for a certificate that is not self-signed, and makes
	 * updateCertificate raise an error for such a certificate.
	 */
	protected CertificateWrapper caCertificate = null;
	/**
	 * Active request, either null or certRequestHolder. Exports, saveKey and validateCertificate
	 * turn to it only when no certificate is active.
	 */
	protected CertRequest certificateRequest = null;
	// ==== STATE ====

	protected String tempPath;
	/**
	 * 32767 is the "not set" code: readSetting reports an empty EncAlgorithm while it holds this
	 * value, and generate treats the same code from CryptoParamMapper as "no algorithm".
	 */
	protected int encAlgorithm = 32767;
	/**
	 * Set only when the owner passed to the constructor implements ExternalSignPasswordListener.
	 * Without it the stream loader skips the password retry, and both remote-sign callbacks return
	 * an empty array instead of a signature.
	 */
	protected ExternalSignPasswordListener eventHandler;

	/**
	 * Value converter that formats and parses setting strings. The shared instance is the one
	 * getProperty, applySetting, readSetting and setExtensionProperty use.
	 */
	public static class Codec extends BaseSigner.ValueConverter {
		public final static Codec instance = new Codec();

		protected Codec() {
		}

	public static final CertificateManager.Codec instance7 = new CertificateManager.Codec();

	}

	/**
	 * Binds this object as remote signer on the inner objects of all three holders before anything
	 * can be generated, so a signature requested through any of them reaches the callbacks below.
	 */
	public CertificateManager(Object owner, Object target) {
		super(owner, target);
		if (owner instanceof ExternalSignPasswordListener) {
			eventHandler = (ExternalSignPasswordListener)owner;
		}
		// The binding belongs to the inner request object, so code that installs a new holder must
		// bind again, as the clearing path of setCertificateRequest does.
		bindCertRequestSign(certRequestHolder.getRequest());
		bindCertificateSign(certHolder.getCertificate());
		bindCertificateSign(caCertificateHolder.getCertificate());
		Registry.getInstance().initialize();
	}

	/**
	 * Returns a certificate signature algorithm code for the given key material. RSA keys in PSS
	 * or OAEP format, DSA, EdDSA and unrecognised key types return a fixed code without looking at
	 * the hash. Plain RSA and EC keys combine their normalized key algorithm with the hash through
	 * SBConstants. Example: an EC key with hash 32767 first gets hash 28932, then
	 * getCertAlgorithmFromNormalizedAlgorithms(29701, 28932) gives the result.
	 */
	static int getKeyAlgorithmId(int nHashAlgorithm, TElPublicKeyMaterial publicKey) {
		int nAlgorithmID;
		// 32767 stands for "no hash chosen": fall back to the default hash
		if (nHashAlgorithm == 32767) {
			nHashAlgorithm = 28932;
		}
		if (publicKey instanceof TElRSAKeyMaterial) {
			// The format test comes before the generic RSA code, so PSS and OAEP keys get their
			// own algorithm codes instead of one built from the hash.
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
			// Code 8 is also the signature algorithm generateRequest uses when the request has no
			// key algorithm name.
			return 8;
		}
		return SBConstants.getCertAlgorithmFromNormalizedAlgorithms(nAlgorithmID, nHashAlgorithm);
	}

	/**
	 * Returns the text of the list handed to the extension handler. With an empty OID and all
	 * three flags false, nothing is asked to be selected, removed or created, and the list is the
	 * only output used. findOrCreateExtension raises 1048578 when no certificate is active.
	 */
	protected String getProperties() {
		String result = null;
		TElStringList list;
		list = new TElStringList();
		try {
			findOrCreateExtension("", false, false, false, list);
			result = list.getText();
		} finally {
			// Released in finally so the list is freed even when the handler raises an error.
			CoreUtils.ignore(list);
		}
		return result;
	}

	// A "State" qualifier yields 0 when the extension is absent, 1 when it is critical, 2 otherwise
	protected String getProperty(String name) {
		// Reads one extension field of the active certificate. The name is split into base name
		// and bracket qualifier, the base picks the extension, and its bit in the included mask
		// decides presence. Qualifier "State" gives 0, 1 or 2, "Count" gives the item count,
		// "Value" gives the raw encoded extension, and a number or an empty qualifier picks an
		// item. When the extension is not included most queries return the empty string rather
		// than an error; unknown names raise 1048577.
		if (certificate == null) CoreUtils.throwIntError(1048578, "No certificate provided");
		String result = "";
		TSBString qualifier = new TSBString();
		// Example: "SubjAlternativeName[2]" leaves name "SubjAlternativeName" and qualifier "2",
		// while "KeyUsage" leaves the qualifier empty.
		name = splitIndexedName(name, qualifier);
		if (SBStrUtils.stringEqualsIgnoreCase(name, "AuthKeyId") || SBStrUtils.stringEqualsIgnoreCase(name, "AuthCertIssuer") || SBStrUtils.stringEqualsIgnoreCase(name, "AuthCertSerial")) {
			// The three Auth names share the authority key identifier extension and its mask bit
			// 1. The bit values used in this method must match those in findOrCreateExtension and
			// setExtensionProperty, or reads and writes will disagree about presence.
			boolean included = HashAlgorithms.isIncluded(1, certificate.getCertificate().getExtensions().getIncluded());
			if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "State")) {
				if (!included)
					result = Codec.instance.formatLong(0);
				else if (certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getCritical())
					result = Codec.instance.formatLong(1);
				else
					result = Codec.instance.formatLong(2);
			} else {
				if (included) {
					if (SBStrUtils.stringEqualsIgnoreCase(qualifier.value, "Value")) {
						// Value returns the whole encoded extension as a string, whichever of the
						// three Auth names was used.
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getValue()));
					} else if (SBStrUtils.stringEqualsIgnoreCase(name, "AuthKeyId")) {
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier()));
					} else if (SBStrUtils.stringEqualsIgnoreCase(name, "AuthCertIssuer")) {
						// With no qualifier all issuer names are joined with "|": names A, B and C
						// give "A|B|C". An empty issuer list leaves the result empty.
						if (SBStrUtils.stringIsEmpty(qualifier.value)) {
							if (certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount() > 0) {
								String s = HashAlgorithms.generalNameToString(certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().getName(0));
								int extCount = certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount();
								{
									// Starts at 1 because name 0 already seeded s; the null checks
									// keep concat from failing when a name converts to null.
									for (int i = 1; i <= extCount - 1; i++) {
										if (s == null) s = "|";
										else s = s.concat("|");
										String x = HashAlgorithms.generalNameToString(certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().getName(i));
										if (s == null) s = x;
										else if (x != null) s = s.concat(x);
									}
								}
								result = Codec.instance.asIs(s);
							}
						} else {
							try {
								// The qualifier is an index into the issuer names. The catch below
								// turns any throwable raised here, whether from a non-numeric
								// index, the bound check or the lookup, into 1048577 "Invalid
								// extension name".
								int nProperty = CoreUtils.parseInt(qualifier.value);
								if (nProperty >= certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount())
									CoreUtils.throwIntError(1048577, "Property index out of bound");
								result = Codec.instance.asIs(HashAlgorithms.generalNameToString(certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().getName(nProperty)));
							} catch (Throwable e) {
								CoreUtils.throwIntError(1048577, "Invalid extension name");
							}
						}
					} else {
						// Only AuthCertSerial reaches this branch, since the two other names were
						// handled above.
						result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertSerial()));
					}
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "SubjKeyId")) {
			// Subject key identifier uses mask bit 2; any qualifier other than State or Value
			// returns the key identifier bytes as a string.
			boolean included = HashAlgorithms.isIncluded(2, certificate.getCertificate().getExtensions().getIncluded());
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
			// Key usage uses mask bit 4, and its default output is the bit set built below.
			boolean included = HashAlgorithms.isIncluded(4, certificate.getCertificate().getExtensions().getIncluded());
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
						// Bits: digitalSignature 1, nonRepudiation 2, keyEncipherment 4,
						// dataEncipherment 8, keyAgreement 16, keyCertSign 32, CRLSign 64,
						// encipherOnly 128, decipherOnly 256. Example: digital signature plus
						// certificate signing gives 33. setExtensionProperty decodes the same
						// bits, so the two must change together.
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
			// Prefix match, so "PrivKeyValidFrom" and "PrivKeyValidTo" both land here and share
			// mask bit 8.
			boolean included = HashAlgorithms.isIncluded(8, certificate.getCertificate().getExtensions().getIncluded());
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
						// Positions are 1-based and the prefix has 12 characters, so index 13
						// yields the suffix: "PrivKeyValidFrom" gives "From". Any other suffix
						// raises 1048577.
						String s = SBStrUtils.stringSubstring(name, 13);
						if (SBStrUtils.stringEqualsIgnoreCase(s, "From"))
							result = Codec.instance.asIs(CoreUtils.dateToString(certificate.getCertificate().getExtensions().getPrivateKeyUsagePeriod().getNotBefore()));
						else if (SBStrUtils.stringEqualsIgnoreCase(s, "To"))
							result = Codec.instance.asIs(CoreUtils.dateToString(certificate.getCertificate().getExtensions().getPrivateKeyUsagePeriod().getNotAfter()));
						else
							CoreUtils.throwIntError(1048577, "Invalid extension name");
					}
				}
			}
		} else if (SBStrUtils.stringStartsWith(name, "CertPolicy", true)) {
			// Certificate policies use mask bit 16. Names are "CertPolicy" plus a field suffix,
			// and "Count" returns 0 rather than the empty string when the extension is absent.
			boolean included = HashAlgorithms.isIncluded(16, certificate.getCertificate().getExtensions().getIncluded());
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
							// A numeric qualifier selects the policy and must be below the policy
							// count.
							int nProperty = CoreUtils.parseInt(qualifier.value);
							if (nProperty >= certificate.getCertificate().getExtensions().getCertificatePolicies().getCount())
								CoreUtils.throwIntError(1048577, "Property index out of bound");
							// Index 11 skips the 10-character "CertPolicy" prefix, leaving Id,
							// URI, Org, Text or Numbers.
							String s = SBStrUtils.stringSubstring(name, 11);
							if (SBStrUtils.stringEqualsIgnoreCase(s, "Id"))
								result = Codec.instance.asIs(SBStrUtils.oidToStr(certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getPolicyIdentifier()));
							else if (SBStrUtils.stringEqualsIgnoreCase(s, "URI")) {
								// URI reads the first qualifier with a non-empty CPS URI.
								// setExtensionProperty writes URIs into the same first such
								// qualifier, so reads and writes meet on one entry.
								int lqualCount = certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getQualifierCount();
								{
									for (int j = 0; j <= lqualCount - 1; j++) {
										if (!SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getPolicyQualifier(j).getCPSURI())) {
											result = Codec.instance.asIs(certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getPolicyQualifier(j).getCPSURI());
											break;
										}
									}
								}
							}
							else if (SBStrUtils.stringEqualsIgnoreCase(s, "Org")) {
								// Org, Text and Numbers read the first qualifier whose CPS URI is
								// empty, which is where setExtensionProperty stores user-notice
								// fields.
								int lqualCount = certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getQualifierCount();
								{
									for (int j = 0; j <= lqualCount - 1; j++) {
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
								// Notice numbers are joined with commas: numbers 1, 2 and 3 give
								// "1,2,3". Only the first user-notice qualifier is read, because
								// the break after it ends the search even when that qualifier
								// holds no numbers.
								int lqualCount = certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getQualifierCount();
								{
									for (int j = 0; j <= lqualCount - 1; j++) {
										if (SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getPolicyQualifier(j).getCPSURI())) {
											if (certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getPolicyQualifier(j).getUserNotice().getNoticeNumbersCount() > 0) {
												result = CoreUtils.intToString(certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getPolicyQualifier(j).getUserNotice().getNoticeNumber(0));
												int noticeCount = certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getPolicyQualifier(j).getUserNotice().getNoticeNumbersCount();
												{
													for (int k = 1; k <= noticeCount - 1; k++) {
														if (result == null) result = ",";
														else result = result.concat(",");
														String x = CoreUtils.intToString(certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(nProperty).getPolicyQualifier(j).getUserNotice().getNoticeNumber(k));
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
								CoreUtils.throwIntError(1048577, "Invalid extension name");
							}
						} catch (Throwable e) {
							// Catches errors from the index parse, the bound check and the lookups
							// alike and reports them all as 1048577 "Invalid extension name".
							CoreUtils.throwIntError(1048577, "Invalid extension name");
						}
					}
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "IssuerDomainPolicy") || SBStrUtils.stringEqualsIgnoreCase(name, "SubjDomainPolicy")) {
			// Both names read the policy mappings extension (mask bit 32). The numeric qualifier
			// picks a mapping, and the name picks its issuer or subject side, converted through
			// oidToStr.
			boolean included = HashAlgorithms.isIncluded(32, certificate.getCertificate().getExtensions().getIncluded());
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
							int nProperty = CoreUtils.parseInt(qualifier.value);

							if (nProperty >= certificate.getCertificate().getExtensions().getPolicyMappings().getCount())
								CoreUtils.throwIntError(1048577, "Property index out of bound");
							if (SBStrUtils.stringEqualsIgnoreCase(name, "IssuerDomainPolicy"))
								result = Codec.instance.asIs(SBStrUtils.oidToStr(certificate.getCertificate().getExtensions().getPolicyMappings().getPolicy(nProperty).getIssuerDomainPolicy()));
							else
								result = Codec.instance.asIs(SBStrUtils.oidToStr(certificate.getCertificate().getExtensions().getPolicyMappings().getPolicy(nProperty).getSubjectDomainPolicy()));
						} catch (Throwable e) {
							CoreUtils.throwIntError(1048577, "Invalid extension name");
						}
					}
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "SubjAlternativeName")) {
			// Subject alternative names use mask bit 64. An empty qualifier joins all names with
			// "|", a number picks one name, and Count gives how many there are.
			boolean included = HashAlgorithms.isIncluded(64, certificate.getCertificate().getExtensions().getIncluded());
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
						// Example: two names X and Y give "X|Y"; with zero names the result stays
						// empty.
						if (certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().getCount() > 0) {
							String s = HashAlgorithms.generalNameToString(certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().getName(0));
							int extCount = certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().getCount();
							{
								for (int i = 1; i <= extCount - 1; i++) {
									if (s == null) s = "|";
									else s = s.concat("|");
									String x = HashAlgorithms.generalNameToString(certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().getName(i));
									if (s == null) s = x;
									else if (x != null) s = s.concat(x);
								}
							}
							result = Codec.instance.asIs(s);
						}
					} else {
						try {
							int nProperty = CoreUtils.parseInt(qualifier.value);
							if (nProperty >= certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().getCount())
								CoreUtils.throwIntError(1048577, "Property index out of bound");
							result = Codec.instance.asIs(HashAlgorithms.generalNameToString(certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().getName(nProperty)));
						} catch (Throwable e) {
							CoreUtils.throwIntError(1048577, "Invalid extension name");
						}
					}
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "IssuerAlternativeName")) {
			// Issuer alternative names follow the same rules as the subject branch, with mask bit
			// 128.
			boolean included = HashAlgorithms.isIncluded(128, certificate.getCertificate().getExtensions().getIncluded());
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
							String s = HashAlgorithms.generalNameToString(certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().getName(0));
							int extCount = certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().getCount();
							{
								for (int i = 1; i <= extCount - 1; i++) {
									if (s == null) s = "|";
									else s = s.concat("|");
									String x = HashAlgorithms.generalNameToString(certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().getName(i));
									if (s == null) s = x;
									else if (x != null) s = s.concat(x);
								}
							}
							result = Codec.instance.asIs(s);
						}
					} else {
						try {
							int nProperty = CoreUtils.parseInt(qualifier.value);
							if (nProperty >= certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().getCount())
								CoreUtils.throwIntError(1048577, "Property index out of bound");
							result = Codec.instance.asIs(HashAlgorithms.generalNameToString(certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().getName(nProperty)));
						} catch (Throwable e) {
							CoreUtils.throwIntError(1048577, "Invalid extension name");
						}
					}
				}
			}
		} else if (SBStrUtils.stringStartsWith(name, "BasicConstraint", true)) {
			// Basic constraints use mask bit 256 and are matched by prefix, so the field is named
			// in the suffix: "BasicConstraintCA" or "BasicConstraintPathLen".
			boolean included = HashAlgorithms.isIncluded(256, certificate.getCertificate().getExtensions().getIncluded());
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
						// Index 16 skips the 15-character prefix; the shortened name is only used
						// for the suffix test.
						name = SBStrUtils.stringSubstring(name, 16);
						if (SBStrUtils.stringEqualsIgnoreCase(name, "CA")) {
							result = Codec.instance.formatBoolean(certificate.getCertificate().getExtensions().getBasicConstraints().getCA());
						} else if (SBStrUtils.stringEqualsIgnoreCase(name, "PathLen")) {
							result = Codec.instance.formatLong(certificate.getCertificate().getExtensions().getBasicConstraints().getPathLenConstraint());
						} else {
							CoreUtils.throwIntError(1048577, "Invalid extension name");
						}
					}
				}
			}
		} else if (SBStrUtils.stringStartsWith(name, "PermConstraint", true)) {
			// Permitted and excluded subtrees share the name constraints extension and its mask
			// bit 512, so State and Value report the same extension for both prefixes, while Count
			// here counts only the permitted list.
			boolean included = HashAlgorithms.isIncluded(512, certificate.getCertificate().getExtensions().getIncluded());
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
							int nProperty = CoreUtils.parseInt(qualifier.value);
							if (nProperty >= certificate.getCertificate().getExtensions().getNameConstraints().getPermittedCount())
								CoreUtils.throwIntError(1048577, "Property index out of bound");
							// Characters from index 15 on select the field: the 14-character
							// prefix is skipped, leaving "Name", "Min" or "Max".
							String s = SBStrUtils.stringSubstring(name, 15);
							if (SBStrUtils.stringEqualsIgnoreCase(s, "Name"))
								result = Codec.instance.asIs(HashAlgorithms.generalNameToString(certificate.getCertificate().getExtensions().getNameConstraints().getPermittedSubtree(nProperty).getBase()));
							else if (SBStrUtils.stringEqualsIgnoreCase(s, "Min"))
								result = Codec.instance.formatLong(certificate.getCertificate().getExtensions().getNameConstraints().getPermittedSubtree(nProperty).getMinimum());
							else if (SBStrUtils.stringEqualsIgnoreCase(s, "Max"))
								result = Codec.instance.formatLong(certificate.getCertificate().getExtensions().getNameConstraints().getPermittedSubtree(nProperty).getMaximum());
							else
								CoreUtils.throwIntError(1048577, "Invalid extension name");
						} catch (Throwable e) {
							CoreUtils.throwIntError(1048577, "Invalid extension name");
						}
					}
				}
			}
		} else if (SBStrUtils.stringStartsWith(name, "ExclConstraint", true)) {
			// Mirror of the permitted branch over the excluded list, with the same mask bit 512.
			boolean included = HashAlgorithms.isIncluded(512, certificate.getCertificate().getExtensions().getIncluded());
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
							int nProperty = CoreUtils.parseInt(qualifier.value);
							if (nProperty >= certificate.getCertificate().getExtensions().getNameConstraints().getExcludedCount())
								CoreUtils.throwIntError(1048577, "Property index out of bound");
							// Characters from index 15 on select the field, after the
							// 14-character "ExclConstraint" prefix.
							String s = SBStrUtils.stringSubstring(name, 15);
							if (SBStrUtils.stringEqualsIgnoreCase(s, "Name"))
								result = Codec.instance.asIs(HashAlgorithms.generalNameToString(certificate.getCertificate().getExtensions().getNameConstraints().getExcludedSubtree(nProperty).getBase()));
							else if (SBStrUtils.stringEqualsIgnoreCase(s, "Min"))
								result = Codec.instance.formatLong(certificate.getCertificate().getExtensions().getNameConstraints().getExcludedSubtree(nProperty).getMinimum());
							else if (SBStrUtils.stringEqualsIgnoreCase(s, "Max"))
								result = Codec.instance.formatLong(certificate.getCertificate().getExtensions().getNameConstraints().getExcludedSubtree(nProperty).getMaximum());
							else
								CoreUtils.throwIntError(1048577, "Invalid extension name");
						} catch (Throwable e) {
							CoreUtils.throwIntError(1048577, "Invalid extension name");
						}
					}
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "RequireExplicitPolicy") || SBStrUtils.stringEqualsIgnoreCase(name, "InhibitPolicyMapping")) {
			// Both names read the policy constraints extension (mask bit 1024); the name picks
			// which of its two numbers is returned.
			boolean included = HashAlgorithms.isIncluded(1024, certificate.getCertificate().getExtensions().getIncluded());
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
			// Extended key usage uses mask bit 2048, and its default output is a bit set.
			boolean included = HashAlgorithms.isIncluded(2048, certificate.getCertificate().getExtensions().getIncluded());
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
						// Bits: server auth 512, client auth 1024, code signing 2048, email 4096,
						// time stamping 8192, OCSP signing 16384, smart card logon 32768,
						// KeyPurposeClientAuth 65536, KeyPurposeKDC 131072. Example: server plus
						// client auth gives 1536. setExtensionProperty decodes the same values.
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
		} else if (SBStrUtils.stringStartsWith(name, "AuthInfoAccess", true)) {
			// Authority information access uses mask bit 8192. Names are "AuthInfoAccessMethod" or
			// "AuthInfoAccessLocation", with a numeric qualifier selecting the access description.
			boolean included = HashAlgorithms.isIncluded(8192, certificate.getCertificate().getExtensions().getIncluded());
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
							int nProperty = CoreUtils.parseInt(qualifier.value);
							if (nProperty >= certificate.getCertificate().getExtensions().getAuthorityInformationAccess().getCount())
								CoreUtils.throwIntError(1048577, "Property index out of bound");
							// The suffix from index 15 skips the 14-character "AuthInfoAccess"
							// prefix, selecting "Method" or "Location".
							String s = SBStrUtils.stringSubstring(name, 15);
							if (SBStrUtils.stringEqualsIgnoreCase(s, "Method"))
								result = Codec.instance.asIs(SBStrUtils.oidToStr(certificate.getCertificate().getExtensions().getAuthorityInformationAccess().getAccessDescription(nProperty).getAccessMethod()));
							else if (SBStrUtils.stringEqualsIgnoreCase(s, "Location"))
								result = Codec.instance.asIs(HashAlgorithms.generalNameToString(certificate.getCertificate().getExtensions().getAuthorityInformationAccess().getAccessDescription(nProperty).getAccessLocation()));
							else
								CoreUtils.throwIntError(1048577, "Invalid extension name");
						} catch (Throwable e) {
							CoreUtils.throwIntError(1048577, "Invalid extension name");
						}
					}
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "NetscapeCertType")) {
			// Netscape certificate type uses mask bit 16384; State and Value work as in the other
			// branches.
			boolean included = HashAlgorithms.isIncluded(16384, certificate.getCertificate().getExtensions().getIncluded());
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
						HashAlgorithms.hasCertTypeFlag(1, certificate.getCertificate().getExtensions().getNetscapeCertType().getCertType());
						int nKeyUsage = HashAlgorithms.hasCertTypeFlag(2, certificate.getCertificate().getExtensions().getNetscapeCertType().getCertType()) ? 1 : 0;
						if (HashAlgorithms.hasCertTypeFlag(4, certificate.getCertificate().getExtensions().getNetscapeCertType().getCertType()))
							nKeyUsage |= 2;
						if (HashAlgorithms.hasCertTypeFlag(8, certificate.getCertificate().getExtensions().getNetscapeCertType().getCertType()))
							nKeyUsage |= 3;
						if (HashAlgorithms.hasCertTypeFlag(16, certificate.getCertificate().getExtensions().getNetscapeCertType().getCertType()))
							nKeyUsage |= 4;
						if (HashAlgorithms.hasCertTypeFlag(32, certificate.getCertificate().getExtensions().getNetscapeCertType().getCertType()))
							nKeyUsage |= 5;
						if (HashAlgorithms.hasCertTypeFlag(64, certificate.getCertificate().getExtensions().getNetscapeCertType().getCertType()))
							nKeyUsage |= 6;
						result = Codec.instance.formatLong(nKeyUsage);
					}
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "NetscapeComment")) {
			// The Netscape string extensions and CommonName each have their own mask bit and,
			// apart from State and Value, return their text content. This one uses bit 2097152.
			boolean included = HashAlgorithms.isIncluded(2097152, certificate.getCertificate().getExtensions().getIncluded());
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
			// Netscape base URL, mask bit 32768, content returned as text.
			boolean included = HashAlgorithms.isIncluded(32768, certificate.getCertificate().getExtensions().getIncluded());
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
			// Netscape revoke URL, mask bit 65536, content returned as text.
			boolean included = HashAlgorithms.isIncluded(65536, certificate.getCertificate().getExtensions().getIncluded());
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
			// Netscape CA revoke URL, mask bit 131072, content returned as text.
			boolean included = HashAlgorithms.isIncluded(131072, certificate.getCertificate().getExtensions().getIncluded());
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
			// Netscape renewal URL, mask bit 262144, content returned as text.
			boolean included = HashAlgorithms.isIncluded(262144, certificate.getCertificate().getExtensions().getIncluded());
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
			// Netscape CA policy, mask bit 524288, content returned as text.
			boolean included = HashAlgorithms.isIncluded(524288, certificate.getCertificate().getExtensions().getIncluded());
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
			// Netscape server name, mask bit 1048576, content returned as text.
			boolean included = HashAlgorithms.isIncluded(1048576, certificate.getCertificate().getExtensions().getIncluded());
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
			// CommonName extension, mask bit 4194304; its text content is returned as is.
			boolean included = HashAlgorithms.isIncluded(4194304, certificate.getCertificate().getExtensions().getIncluded());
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
			// Subject directory attributes use mask bit 8388608. Names are "SubjDirAttrName" or
			// "SubjDirAttrValue", and the numeric qualifier picks an attribute.
			boolean included = HashAlgorithms.isIncluded(8388608, certificate.getCertificate().getExtensions().getIncluded());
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
							int nProperty = CoreUtils.parseInt(qualifier.value);
							if (nProperty >= certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().getCount())
								CoreUtils.throwIntError(1048577, "Property index out of bound");
							// Index 12 skips the 11-character "SubjDirAttr" prefix.
							String s = SBStrUtils.stringSubstring(name, 12);
							if (SBStrUtils.stringEqualsIgnoreCase(s, "Name"))
								result = Codec.instance.asIs(SBStrUtils.oidToStr(certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().getAttribute(nProperty)));
							else if (SBStrUtils.stringEqualsIgnoreCase(s, "Value")) {
								// Only the first value of the chosen attribute is returned; an
								// attribute with no values leaves the result empty.
								if (certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().getValue(nProperty).getCount() > 0)
									result = Codec.instance.asIs(SBBufferUtils.binaryToString(certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().getValue(nProperty).getItem(0)));
							} else
								CoreUtils.throwIntError(1048577, "Invalid extension name");
						} catch (Throwable e) {
							CoreUtils.throwIntError(1048577, "Invalid extension name");
						}
					}
				}
			}
		} else if (SBStrUtils.stringEqualsIgnoreCase(name, "OCSPNoCheck")) {
			// OCSP no-check uses mask bit 16777216. The extension carries no fields, so apart from
			// State and Value the answer is whether it is included, given as a boolean even when
			// absent.
			boolean included = HashAlgorithms.isIncluded(16777216, certificate.getCertificate().getExtensions().getIncluded());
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
			// Qualified statements use mask bit 33554432, with the field named by the suffix after
			// "QualifiedStatement".
			boolean included = HashAlgorithms.isIncluded(33554432, certificate.getCertificate().getExtensions().getIncluded());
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
						// Index 19 skips the 18-character prefix: "QualifiedStatementSSCD" gives
						// "SSCD".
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
							// List fields are joined with ";": locations L1 and L2 give "L1;L2",
							// and an empty list gives the empty string.
							if (certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcPdsLocations().getCount() > 0) {
								result = certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcPdsLocations().getString(0);
								int nCount = certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcPdsLocations().getCount();
								{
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
							// CertTypes and Types are two names for the same list.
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
							// A qualifier that does not parse becomes -1, which the range check
							// rejects, so "CustomID[abc]" and "CustomID[7]" with fewer than 8
							// statements both raise 1048577.
							int i = (int)CoreUtils.parseLongOrDefault(qualifier.value, -1);
							if (i < 0 || i >= certificate.getCertificate().getExtensions().getQualifiedStatements().getOtherCount())
								CoreUtils.throwIntError(1048577, "Property index out of bound");
							result = Codec.instance.asIs(SBStrUtils.oidToStr(certificate.getCertificate().getExtensions().getQualifiedStatements().getOtherQualifiedStatement(i).getStatementId()));
						}
						else if (SBStrUtils.stringEqualsIgnoreCase(s, "CustomInfo")) {
							int i = (int)CoreUtils.parseLongOrDefault(qualifier.value, -1);
							if (i < 0 || i >= certificate.getCertificate().getExtensions().getQualifiedStatements().getOtherCount())
								CoreUtils.throwIntError(1048577, "Property index out of bound");
							// The statement info is fetched twice, once for the bytes and once for
							// their length; a null info gives length 0.
							byte[] info = certificate.getCertificate().getExtensions().getQualifiedStatements().getOtherQualifiedStatement(i).getStatementInfo();
							byte[] infoForLength = certificate.getCertificate().getExtensions().getQualifiedStatements().getOtherQualifiedStatement(i).getStatementInfo();
							result = Codec.instance.asIs(SBBufferUtils.binaryToString(info, 0, infoForLength != null ? infoForLength.length : 0));
						}
						else
							CoreUtils.throwIntError(1048577, "Invalid extension name");
					}
				}
			}
		} else
			CoreUtils.throwIntError(1048577, "Invalid extension name");
		// Branches that find nothing leave the initial empty string.
		return result;
	}

	// ==== CORE ====

	protected String splitIndexedName(String fullName, TSBString indexValue) {
		// Positions are 1-based: "Name[Index]" yields "Name" and puts "Index" into indexValue
		int bracketPos = SBStrUtils.stringIndexOf(fullName, '[');
		// Substrings take a 1-based start and a count. Example: "CertPolicyId[3]" has "[" at
		// position 13 and length 15, so the base is 12 characters from position 1, "CertPolicyId",
		// and the index is 15-13-1 = 1 character from position 14, "3". The count leaves out one
		// final character, taken to be "]". A position below 1 means no bracket, and the index
		// becomes empty.
		if (bracketPos >= 1) {
			String baseName = SBStrUtils.stringSubstring(fullName, 1, bracketPos - 1);
			indexValue.value = SBStrUtils.stringSubstring(fullName, bracketPos + 1,
					(fullName != null ? fullName.length() : 0) - bracketPos - 1);
			fullName = baseName;
		} else {
			indexValue.value = "";
		}
		return fullName;
	}

	/**
	 * Asks the handler to select a match and, when select is true, to append a new custom
	 * extension if nothing matches. getExtensionValue and getExtensionCriticality pass false, so
	 * their lookups do not ask for creation; setExtensionValue and setExtensionCritical pass true.
	 */
	protected TElCustomExtension findExtension(String oid, boolean select) {
		return findOrCreateExtension(oid, false, true, select, null);
	}

	/**
	 * The parameters map onto handler fields in order: selectOID to removeMatch, selectExtSA to
	 * selectMatch, selectExtSK to addIfMissing, and extOIDs to the handler's OID list. The result
	 * is the handler's selected extension, which may be null.
	 */
	protected TElCustomExtension findOrCreateExtension(
		String oid, boolean selectOID, boolean selectExtSA, boolean selectExtSK, TElStringList extOIDs) {
		try {
			CertExtensionHandler handler = new CertExtensionHandler();
			handler.oid = oid;
			handler.removeMatch = selectOID;
			handler.selectMatch = selectExtSA;
			handler.addIfMissing = selectExtSK;
			handler.oidList = extOIDs;

			// Checked after the handler is filled but before any extension is touched.
			if (certificate == null)
				CoreUtils.throwIntError(1048578, "No certificate provided");

			// An empty or null OID gives an empty byte array instead of a strToOID call, which is
			// the case getProperties uses.
			if ((handler.oid != null ? handler.oid.length() : 0) > 0)
				handler.oidBytes = SBStrUtils.strToOID(handler.oid);
			else
				handler.oidBytes = SBUtils.emptyArray();

			// The handler works on the certificate's live extension set, so any change it makes
			// applies to the certificate directly.
			handler.extensions = certificate.getCertificate().getExtensions();

			// The standard extensions are tried in turn; the first match stops the search
			boolean handled = handler.applyExtension(handler.extensions.getAuthorityKeyIdentifier(), 1)
				|| handler.applyExtension(handler.extensions.getSubjectKeyIdentifier(), 2)
				|| handler.applyExtension(handler.extensions.getKeyUsage(), 4)
				|| handler.applyExtension(handler.extensions.getPrivateKeyUsagePeriod(), 8)
				|| handler.applyExtension(handler.extensions.getCertificatePolicies(), 16)
				|| handler.applyExtension(handler.extensions.getPolicyMappings(), 32)
				|| handler.applyExtension(handler.extensions.getSubjectAlternativeName(), 64)
				|| handler.applyExtension(handler.extensions.getIssuerAlternativeName(), 128)
				|| handler.applyExtension(handler.extensions.getBasicConstraints(), 256)
				|| handler.applyExtension(handler.extensions.getNameConstraints(), 512)
				|| handler.applyExtension(handler.extensions.getPolicyConstraints(), 1024)
				|| handler.applyExtension(handler.extensions.getExtendedKeyUsage(), 2048)
				|| handler.applyExtension(handler.extensions.getCRLDistributionPoints(), 4096)
				|| handler.applyExtension(handler.extensions.getAuthorityInformationAccess(), 8192)
				|| handler.applyExtension(handler.extensions.getNetscapeCertType(), 16384)
				|| handler.applyExtension(handler.extensions.getNetscapeComment(), 2097152)
				|| handler.applyExtension(handler.extensions.getNetscapeBaseURL(), 32768)
				|| handler.applyExtension(handler.extensions.getNetscapeRevokeURL(), 65536)
				|| handler.applyExtension(handler.extensions.getNetscapeCARevokeURL(), 131072)
				|| handler.applyExtension(handler.extensions.getNetscapeRenewalURL(), 262144)
				|| handler.applyExtension(handler.extensions.getNetscapeCAPolicy(), 524288)
				|| handler.applyExtension(handler.extensions.getNetscapeServerName(), 1048576)
				|| handler.applyExtension(handler.extensions.getCommonName(), 4194304)
				|| handler.applyExtension(handler.extensions.getSubjectDirectoryAttributes(), 8388608)
				|| handler.applyExtension(handler.extensions.getOCSPNoCheck(), 16777216)
				|| handler.applyExtension(handler.extensions.getQualifiedStatements(), 33554432);

			// Custom extensions are scanned in order only when no standard one matched; the first
			// one the handler accepts ends the scan.
			if (!handled) {
				int count = handler.extensions.getOtherCount();
				for (int i = 0; i < count; i++) {
					if (handler.selectOtherExtension(i)) {
						handled = true;
						break;
					}
				}

				// Creation needs addIfMissing and a non-empty OID: the custom list grows by one,
				// and the new last entry gets the OID bytes and becomes the result.
				if (!handled && handler.addIfMissing && (handler.oid != null ? handler.oid.length() : 0) > 0) {
					handler.extensions.setOtherCount(handler.extensions.getOtherCount() + 1);
					handler.selectedExtension = handler.extensions.getOtherExtension(handler.extensions.getOtherCount() - 1);
					handler.selectedExtension.setOID(handler.oidBytes);
				}
			}

			return handler.selectedExtension;
		} catch (Throwable thrown) {
			// Rethrows without wrapping, so callers see the original error type.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Thin final wrapper over fireIntercept; the parameter named certificateRequest is passed
	 * through as the event level.
	 */
	final void fireEvent(int certificateRequest,
						 String property, Object pos) {
		fireIntercept(certificateRequest, property, pos);
	}

	// ==== INTERFACE ====

	public void setCertificate(CertificateWrapper value) {
		// Identity check: passing the object already active does nothing. Otherwise a non-null
		// value is copied into certHolder, while null disposes the holder and installs a fresh
		// empty one.
		if (value != certificate) {
			CertificateWrapper newCertificate;
			if (value != null) {
				certHolder.copyFrom(value);
				newCertificate = certHolder;
			} else {
				CoreUtils.ignore(certHolder);
				certHolder = new CertificateWrapper();
				newCertificate = null;
			}
			certificate = newCertificate;

			// Binding after the change covers the null path, where the fresh holder's certificate
			// has no remote-sign event yet.
			bindCertificateSign(certHolder.getCertificate());	
		}
	}

	public void setCertificateRequest(CertRequest value) {
		// Same copy-into-holder scheme as setCertificate; here only the clearing path binds again,
		// for the new holder's request.
		if (value != certificateRequest) {
			CertRequest newRequest;
			if (value != null) {
				certRequestHolder.copyFrom(value);
				newRequest = certRequestHolder;
			} else {
				CoreUtils.ignore(certRequestHolder);
				certRequestHolder = new CertRequest();
				bindCertRequestSign(certRequestHolder.getRequest());
				newRequest = null;
			}
			certificateRequest = newRequest;
		}
	}

	/**
	 * Reads a certificate or, failing that, a certificate request from a stream. Both active
	 * fields are cleared first, so a failed load leaves nothing attached. The input is copied into
	 * a memory or temp-file stream so it can be rewound for a password retry and for the request
	 * attempt.
	 */
	public void loadCertificate(InputStream stream, String password) {
		try {
			certificate = null;
			certificateRequest = null;

			TElStream instream;
			// A non-empty TempPath setting switches the buffer to a temp-file stream under that
			// path.
			if (SBStrUtils.stringIsEmpty(tempPath)) {
				instream = new TElMemoryStream(stream);
			} else {
				instream = new TElTempFileStream(tempPath, stream);
			}

			try {
				// Curve and key algorithm names are cleared so names set for an earlier object do
				// not steer later generation through generate or applyAlgorithmCurve.
				certHolder.setCurve("");
				certHolder.setKeyAlgorithm("");
				boolean certificateLoaded = false;
				try {
					CertLoader.loadCertificateFromTStream(certHolder.getCertificate(), instream, password);
					// Fired before the certificate field is set, so listeners see the holder's
					// certificate while getCertificate still returns null.
					fireIntercept(0, "CertificateManager.AfterLoad.Certificate", certHolder.getCertificate());
					certificateLoaded = true;
				} catch (XmlSecurityException ex) {
					// Codes 7426 and 7955, written 0x1D02 and 0x1F13 in the file overload, trigger
					// a password prompt, but only when a listener exists. Other
					// XmlSecurityExceptions are swallowed here, and the request attempt follows.
					if ((ex.getErrorCode() == 7426 || ex.getErrorCode() == 7955) && eventHandler != null) {
						// One-element arrays act as out parameters that the listener fills.
						String[] newPassword = CoreUtils.packString("");
						boolean[] cancel = CoreUtils.packBoolean(false);
						eventHandler.firePasswordNeeded(newPassword, cancel);

						// The password is replaced even when the listener cancels; it is only used
						// by the retry.
						password = CoreUtils.unpackString(newPassword);

						// The retry and the cancel error run inside a catch clause, so an
						// exception from either is not caught by the sibling catch below; it
						// leaves the method after finally closes the stream.
						if (!CoreUtils.unpackBoolean(cancel)) {
							// Rewinds the buffered copy so the retry parses from the start.
							SBStreams.setStreamPosition(instream, 0L);
							CertLoader.loadCertificateFromTStream(certHolder.getCertificate(), instream, password);
							fireIntercept(0, "CertificateManager.AfterLoad.Certificate", certHolder.getCertificate());
							certificateLoaded = true;
						} else {
							CoreUtils.throwIntError(1048582, "Cancelled by the user");
						}
					}
				} catch (Exception ex) {
					// not a certificate: the data is tried as a certificate request below
				}

				// Only when no certificate load succeeded is the same data tried as a certificate
				// request.
				if (certificateLoaded) {
					certificate = certHolder;
				} else {
					try {
						// Rewind needed because the failed certificate parse may have consumed
						// part of the stream.
						SBStreams.setStreamPosition(instream, 0L);
						CertLoader.loadCertRequestFromTStream(certRequestHolder.getRequest(), instream);
						certificateRequest = certRequestHolder;
						fireIntercept(0, "CertificateManager.AfterLoad.CertificateRequest", certificateRequest.getRequest());
					} catch (XmlSecurityException ex) {
						// Security exceptions from the request parse pass through unchanged; any
						// other exception becomes 28311574 "Unrecognized object format".
						throw ex;
					} catch (Exception ex) {
						StreamUtils.throwCoded(ex, 28311574, "Unrecognized object format");
					}
				}
			} finally {
				// Closed and released in finally, whether loading succeeded, fell back to the
				// request or failed.
				instream.close();
				CoreUtils.ignore(instream);
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Writes the bytes saveKey returns: the private key of the active certificate or, with no
	 * certificate, of the active request, in the given format.
	 */
	public void saveCertificateToStream(OutputStream stream, String password, int format) {
		try {
			byte[] res = saveKey(password, format);
			stream.write(res, 0, res != null ? res.length : 0);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Writes the active certificate, else the active request, in format how. For a certificate, 1
	 * uses saveToStream, 2 PEM, 3 PFX with the password and 4 SPC; for a request only 1 and 2 are
	 * accepted, and other values raise an error.
	 */
	public void exportCertificateToStream(OutputStream stream, String password,
										  int how, boolean isOur) {
		try {
			byte[] res;

			if (certificate != null) {
				// Set before the intercept event so listeners see the export-key choice.
				certificate.getCertificate().setExportKey(isOur);
				fireIntercept(0, "CertificateManager.BeforeSave.Certificate", certificate.getCertificate());
				if (how == 1) {
					certificate.getCertificate().saveToStream(stream);
				} else if (how == 2) {
					// With isOur, PEM output is the certificate buffer followed by the PEM key
					// saved with password, written as one concatenated block.
					if (isOur) {
						res = SBBufferUtils.sbConcatArrays(certificate.getCertificate().saveToBuffer("", 2),
								certificate.getCertificate().saveKeyToBuffer(password, 2));

						stream.write(res, 0, res != null ? res.length : 0);
					} else {
						certificate.getCertificate().saveToStreamPEM(stream, "");
					}
				} else if (how == 3) {
					certificate.getCertificate().saveToStreamPFX(stream, password);
				} else if (how == 4) {
					certificate.getCertificate().saveToStreamSPC(stream);
				} else {
					CoreUtils.throwIntError(28311562, "Unsupported certificate format");
				}
			} else if (certificateRequest != null) {
				fireIntercept(0, "CertificateManager.BeforeSave.CertificateRequest", certificateRequest.getRequest());
				if (how == 1) {
					certificateRequest.getRequest().saveToStream(stream);
				} else if (how == 2) {
					certificateRequest.getRequest().saveToStreamPEM(stream);
				} else {
					CoreUtils.throwIntError(28311573, "Unsupported certificate request format");
				}
			} else {
				CoreUtils.throwIntError(1048578, "No certificate or certificate request object attached: nothing to export");
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Accepts only a java.security.cert.X509Certificate; for anything else both active fields stay
	 * cleared and 28311562 is raised.
	 */
	public void setX509Certificate(Object cert) {
		certificate = null;
		certificateRequest = null;
		certHolder.setCurve("");
		certHolder.setKeyAlgorithm("");
		if (cert instanceof X509Certificate) {
			certHolder.getCertificate().fromX509Certificate((X509Certificate) cert);
			certificate = certHolder;
		}
		else {
			CoreUtils.throwIntError(28311562, "Unsupported certificate format");
		}
	}

	// ==== PROPERTIES ====

	@Override
	protected void applySetting(String name, String value) {
		// Tests run in order, so each exact name listed here wins over the "Ext" prefix test
		// below, and a new setting whose name starts with "Ext" must be tested before it.
		// stringSubstring(name, 4) drops the 3-character prefix: "ExtKeyUsage" reaches
		// setExtensionProperty as "KeyUsage", and "ExtSubjAlternativeName[0]" as
		// "SubjAlternativeName[0]".
		if (SBStrUtils.stringEquals(name, "TempPath", true))
			tempPath = Codec.instance.asText(value);
		else if (SBStrUtils.stringEquals(name, "SignaturePIN", true))
			setTokenPin(value);
		else if (SBStrUtils.stringEquals(name, "EncAlgorithm", true)) {
			String str = Codec.instance.asText(value);
			// Stored as a code that readSetting turns back into a name; 32767 there means not set.
			encAlgorithm = HashAlgorithms.convertAlgorithm(str);
		} else if (SBStrUtils.stringStartsWith(name, "Ext", true))
			setExtensionProperty(SBStrUtils.stringSubstring(name, 4), value);
		else
			super.applySetting(name, value);
	}

	/**
	 * File version of saveCertificateToStream, writing saveKey's key bytes to fileName. The key is
	 * produced before the file is opened, so an error from saveKey happens before any file is
	 * created.
	 */
	public void saveCertificateToFileStream(String fileName, String password, int how) {
		try {
			byte[] res = saveKey(password, how);

			OutputStream stream = CoreUtils.openOutput(fileName);
			try {
				stream.write(res, 0, res != null ? res.length : 0);
			} finally {
				stream.close();
				CoreUtils.ignore(stream);
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * File counterpart of exportCertificateToStream. For a certificate, how is mapped once to a
	 * certificate format code. How 2 with isOur builds the certificate-plus-key buffer here; how 2
	 * without isOur and all other formats go to saveToFile, and for the other formats a -1 result
	 * becomes 28311573.
	 */
	public void exportCertificateToFile(String fileName, String password,
										int how, boolean isOur) {
		try {
			byte[] res;

			if (certificate != null) {
				int certificateFormat = HashAlgorithms.x509FormatCode(how);
				certificate.getCertificate().setExportKey(isOur);
				fireIntercept(0, "CertificateManager.BeforeSave.Certificate", certificate.getCertificate());
				if (how == 2) {
					if (isOur) {
						res = SBBufferUtils.sbConcatArrays(certificate.getCertificate().saveToBuffer("", certificateFormat),
							certificate.getCertificate().saveKeyToBuffer(password, 2));

						OutputStream stream = CoreUtils.openOutput(fileName);
						try {
							stream.write(res, 0, res != null ? res.length : 0);
						} finally {
							stream.close();
							CoreUtils.ignore(stream);
						}
					} else {
						certificate.getCertificate().saveToFile(fileName, "", certificateFormat);
					}
				} else {
					if (certificate.getCertificate().saveToFile(fileName, password, certificateFormat) == -1) {
						CoreUtils.throwIntError(28311573, "Unsupported certificate request format");
					}
				}
			} else if (certificateRequest != null) {
				fireIntercept(0, "CertificateManager.BeforeSave.CertificateRequest", certificateRequest.getRequest());

				OutputStream stream = CoreUtils.openOutput(fileName);
				try {
					if (how == 1) {
						certificateRequest.getRequest().saveToStream(stream);
					} else if (how == 2) {
						certificateRequest.getRequest().saveToStreamPEM(stream);
					} else {
						CoreUtils.throwIntError(28311573, "Unsupported certificate request format");
					}
				} finally {
					stream.close();
					CoreUtils.ignore(stream);
				}
			} else {
				CoreUtils.throwIntError(1048578, "No certificate or certificate request object attached: nothing to export");
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Finds or creates the extension for oid, stores a copy of value, and resets the OID only when
	 * the stored one differs. Nothing happens when no extension is found or created.
	 */
	public void setExtensionValue(String oid, byte[] value) {
		TElCustomExtension ext = findExtension(oid, true);
		if (ext != null) {
			ext.setValue(CoreUtils.copyOfBytes(value));

			byte[] objectID = SBStrUtils.strToOID(oid);
			if (!SBBufferUtils.compareContent(ext.getOID(), objectID))
				ext.setOID(objectID);
		}
	}

	/**
	 * Sets the EC curve or GOST parameter set on an algorithm identifier. The curve name comes
	 * from the active certificate, else from the active request; with neither, code -1 is passed
	 * to getOIDByCurve.
	 */
	protected void applyAlgorithmCurve(TElAlgorithmIdentifier algIdentifier,
									   TElAlgorithmIdentifier paramIdentifier,
									   int keyAlgorithm) {
		int alternateCurveId;

		if (algIdentifier instanceof TElECAlgorithmIdentifier) {
			if (certificate != null) {
				alternateCurveId = HashAlgorithms.nameToAltTableCode(certificate.getCurve());
			} else if (certificateRequest != null) {
				alternateCurveId = HashAlgorithms.nameToAltTableCode(certificateRequest.getCurveName());
			} else {
				alternateCurveId = -1;
			}

			((TElECAlgorithmIdentifier) algIdentifier).setCurve(SBECCommon.getOIDByCurve(alternateCurveId));
		} else if (algIdentifier instanceof TElGOST3410AlgorithmIdentifier) {
			// Key algorithm 23 selects the 1994 GOST parameter set; any other value selects the EC
			// GOST set.
			if (keyAlgorithm == 23) {
				((TElGOST3410AlgorithmIdentifier) algIdentifier)
					.setPublicKeyParamSet(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_A.Data);
			} else {
				((TElGOST3410AlgorithmIdentifier) algIdentifier)
					.setPublicKeyParamSet(SBConstants.SB_OID_EC_GOST_CP_A.Data);
			}
		}
	}

	// ==== REMOTE SIGN ====
	
	protected void bindCertRequestSign(TElCertificateRequest request) {
		// Installs a new remote-sign event for this manager on the request; called for the
		// holder's request in the constructor and after the request holder is replaced.
		request.setOnRemoteSign(new TSBCSRRemoteSignEvent(this));
	}

	/**
	 * Same for certificates; used for both the certificate and the CA certificate holders.
	 */
	protected void bindCertificateSign(TElX509CertificateEx cert) {
		cert.setOnRemoteSign(new TSBCertRemoteSignEvent(this));
	}

	// Generates, loads, saves and exports certificates, certificate requests and their keys,
	// and answers setting lookups for them.
	public void generate(boolean external, byte[] curve, String password) {
		// Creates key material and produces either a request (external true) or a certificate. The
		// byte array named curve is the buffer handed to the key factory along with password. The
		// certificate path is self-signed when no CA certificate is active and CA-signed
		// otherwise. Before and After intercept events bracket each library generate call.
		int keyAlgorithm;
		int curveOid;
		// Key algorithm and curve come from the attached request or certificate, if configured
		if (external && certificateRequest != null && (certificateRequest.getKeyAlgorithmName() != null ? certificateRequest.getKeyAlgorithmName().length() : 0) > 0) {
			keyAlgorithm = HashAlgorithms.nameToTableCode(certificateRequest.getKeyAlgorithmName());
			curveOid = HashAlgorithms.nameToAltTableCode(certificateRequest.getCurveName());
		}
		else if (!external && certificate != null && (certificate.getKeyAlgorithm() != null ? certificate.getKeyAlgorithm().length() : 0) > 0) {
			keyAlgorithm = HashAlgorithms.nameToTableCode(certificate.getKeyAlgorithm());
			curveOid = HashAlgorithms.nameToAltTableCode(certificate.resolveCurve());
		}
		else {
			keyAlgorithm = -1;
			curveOid = -1;
		}

		int keyAlgorithmId;
		// A negative or 32767 table code means no explicit algorithm, so the factory below is left
		// to work out the key type from the buffer.
		if (keyAlgorithm < 0 || keyAlgorithm == 32767) {
			keyAlgorithmId = -1;
			curveOid = -1;
		}
		else {
			keyAlgorithmId = SBConstants.normalizeAlgorithmConstant(keyAlgorithm);
			// For the two EC codes a temporary identifier built from the key algorithm reports a
			// curve; unless getCurveByOID returns 25088, that curve replaces the one derived from
			// the name.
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
					CoreUtils.ignore(algorithmId);
				}

			}
			else {
				// Non-EC algorithms pass curve -1 to the factory.
				curveOid = -1;
			}
		}

		TElPublicKeyCryptoFactory factory = new TElPublicKeyCryptoFactory();
		try {
			TElPublicKeyMaterial privateKey;
			if (keyAlgorithmId == -1) {
				privateKey = factory.createKeyInstance(curve, 0, curve != null ? curve.length : 0, password);
			}
			else {
				privateKey = factory.createKeyInstance(keyAlgorithmId, curveOid, curve, 0, curve != null ? curve.length : 0, password);
			}

			// A null key from the factory means the buffer could not be turned into key material,
			// reported as 1048577.
			if (privateKey == null) {
				CoreUtils.throwIntError(1048577, "Unsupported key type");
			}

			try {
                // Default hash code 28932, the value written 0x7104 in updateCertificate and
                // generateRequest and the default in getKeyAlgorithmId.
                int hashAlgorithmCode = 28932;
				int sigAlgorithmCode;
				TElAlgorithmIdentifier signatureAlgorithm;
				TElAlgorithmIdentifier keyAlgorithmEntry;
                if (external) {
                    // Only flags 0 and 2 are allowed on this path; other values raise 1048578
                    // before anything is generated.
                    if (state.getFlags() != 0 && state.getFlags() != 2) {
                        CoreUtils.throwIntError(1048578, "External generation requires external signing to be enabled too");
                    }

                    // Falls back to the request holder, so generation works with no request
                    // loaded.
                    if (certificateRequest == null) {
                        certificateRequest = certRequestHolder;
                    }

                    if ((certificateRequest.getKeyAlgorithmName() != null ? certificateRequest.getKeyAlgorithmName().length() : 0) > 0) {
                        int keyAlgorithmCode = HashAlgorithms.nameToTableCode(certificateRequest.getKeyAlgorithmName());
                        // An unknown algorithm name (32767) becomes code 0 before the signature
                        // algorithm lookup.
                        if (keyAlgorithmCode == 32767) {
                            keyAlgorithmCode = 0;
                        }

                        // extraValue carries the request's hash name; 32767 back means unknown,
                        // which keeps the default hash.
                        int digestCode = HashAlgorithms.digestAlgorithmCode(certificateRequest.extraValue);
                        if (digestCode != 32767) {
                            hashAlgorithmCode = digestCode;
                        }

                        sigAlgorithmCode = SBConstants.getSigAlgorithmByHashAlgorithm(keyAlgorithmCode, hashAlgorithmCode);
                    }
                    else {
                        // Without a key algorithm name, the signature algorithm comes from the key
                        // material's type and the hash through getKeyAlgorithmId.
                        sigAlgorithmCode = getKeyAlgorithmId(HashAlgorithms.digestAlgorithmCode(certificateRequest.extraValue), privateKey);
                    }

                    // The key algorithm is derived back from the chosen signature algorithm so the
                    // two identifiers agree.
                    keyAlgorithmId = SBConstants.getKeyAlgorithmBySigAlgorithm(sigAlgorithmCode);
                    signatureAlgorithm = TElAlgorithmIdentifier.createByAlgorithm(null, sigAlgorithmCode);
                    // Nested try/finally releases the key identifier and then the signature
                    // identifier even when generation fails.
                    try {
                        keyAlgorithmEntry = TElAlgorithmIdentifier.createByAlgorithm(null, keyAlgorithmId);
                        try {
                            applyAlgorithmCurve(keyAlgorithmEntry, signatureAlgorithm, keyAlgorithmId);
                            applyHashAlgorithm(keyAlgorithmEntry, signatureAlgorithm, hashAlgorithmCode);
                            // Preserving key material keeps the key attached after generation;
                            // certificate index 0 and the state's read-only flag configure remote
                            // signing.
                            certificateRequest.getRequest().setPreserveKeyMaterial(true);
                            certificateRequest.getRequest().setKeyMaterial(privateKey);
                            certificateRequest.getRequest().getRemoteSigningParams().setCertificateIndex(0);
                            certificateRequest.getRequest().getRemoteSigningParams().setExternalHashCalculation(state.isReadOnly());
                            fireIntercept(0, "CertificateManager.BeforeGenerateCSR.CertificateRequest", certificateRequest.getRequest());
                            certificateRequest.getRequest().generate(keyAlgorithmEntry, 0, signatureAlgorithm);
                            fireIntercept(0, "CertificateManager.AfterGenerateCSR.CertificateRequest", certificateRequest.getRequest());
                        } finally {
                            CoreUtils.ignore(keyAlgorithmEntry);
                        }

                    } finally {
                        CoreUtils.ignore(signatureAlgorithm);
                    }

                } else {
                    if (certificate == null) {
                        certificate = certHolder;
                    }

                    // No CA: self-signed path, with the same flags check as the external path.
                    if (caCertificate == null) {
                        if (state.getFlags() != 0 && state.getFlags() != 2) {
                            CoreUtils.throwIntError(1048578,
                                    "External generation requires external signing to be enabled too");
                        }

                        if ((certificate.getKeyAlgorithm() != null ? certificate.getKeyAlgorithm().length() : 0) > 0) {
                            int keyAlgorithmCode = HashAlgorithms.nameToTableCode(certificate.getKeyAlgorithm());
                            // The certificate's preferred hash name replaces the default when it
                            // maps to a known code.
                            int digestCode = HashAlgorithms.digestAlgorithmCode(certificate.getPreferredHashAlgorithm());
                            if (digestCode != 32767) {
                                hashAlgorithmCode = digestCode;
                            }

                            sigAlgorithmCode = SBConstants.getSigAlgorithmByHashAlgorithm(keyAlgorithmCode, hashAlgorithmCode);
                        }
                        else {
                            sigAlgorithmCode = getKeyAlgorithmId(HashAlgorithms.digestAlgorithmCode(certificate.getPreferredHashAlgorithm()), privateKey);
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
                                CoreUtils.ignore(keyAlgorithmEntry);
                            }

                        } finally {
                            CoreUtils.ignore(signatureAlgorithm);
                        }

                    }
                    else {
                        // CA path: the key algorithm code comes from the certificate's name, 0
                        // when unset, while the signature algorithm follows the CA's public key
                        // algorithm.
                        keyAlgorithm = (certificate.getKeyAlgorithm() != null ? certificate.getKeyAlgorithm().length() : 0) > 0 ? HashAlgorithms.nameToTableCode(certificate.getKeyAlgorithm()) : 0;
                        if ((certificate.getPreferredHashAlgorithm() != null ? certificate.getPreferredHashAlgorithm().length() : 0) > 0) {
                            int digestCode = HashAlgorithms.digestAlgorithmCode(certificate.getPreferredHashAlgorithm());
                            if (digestCode != 32767) {
                                hashAlgorithmCode = digestCode;
                            }

                            // When a hash name is given it also becomes the certificate's
                            // preferred hash. Without one the signature algorithm comes from the
                            // CA key alone, and the default hash only reaches applyHashAlgorithm,
                            // which acts on PSS identifiers.
                            sigAlgorithmCode = SBConstants.getSigAlgorithmByHashAlgorithm(caCertificate.getCertificate().getPublicKeyAlgorithm(), hashAlgorithmCode);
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
                                // Unlike the self-signed path, remote-signing parameters are set
                                // here only when the flags equal 2.
                                if (state.getFlags() == 2) {
                                    certificate.getCertificate().getRemoteSigningParams().setCertificateIndex(0);
                                    certificate.getCertificate().getRemoteSigningParams().setExternalHashCalculation(state.isReadOnly());
                                }

                                // Listeners get the CA certificate first, then the certificate
                                // being issued.
                                fireIntercept(0, "CertificateManager.BeforeGenerate.CACertificate", caCertificate.getCertificate());
                                fireIntercept(0, "CertificateManager.BeforeGenerate.Certificate", certificate.getCertificate());
                                certificate.getCertificate().generate(caCertificate.getCertificate(), keyAlgorithmEntry, signatureAlgorithm, 0);
                                fireIntercept(0, "CertificateManager.AfterGenerate.Certificate", certificate.getCertificate());
                            } finally {
                                CoreUtils.ignore(keyAlgorithmEntry);
                            }

                        } finally {
                            CoreUtils.ignore(signatureAlgorithm);
                        }

                    }

                }

			}
			finally {
				// The factory's key object is released once generation is done, whether it
				// succeeded or failed.
				CoreUtils.ignore(privateKey);
			}

		}
		finally {
			CoreUtils.ignore(factory);
		}

	}

    /**
     * Wraps the bytes in a stream and uses the stream loader, so the same password prompt and
     * request fallback apply.
     */
    public void load(byte[] data, String password) {
        try {
            ByteArrayInputStream buffer = new ByteArrayInputStream(data);
            try {
            	loadCertificate(buffer, password);
            } finally {
            	buffer.close();
            	CoreUtils.ignore(buffer);
            }
        } catch (Throwable undeclared$) {
            throw sneakyThrow(undeclared$);
        }
        
    }

	/**
	 * Returns the active request as format 1 (saveToBuffer) or 2 (PEM). Other formats raise
	 * 28311573, and a missing request raises 1048578; each error call is followed by a null
	 * return.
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
			CoreUtils.throwIntError(28311573, "Unsupported certificate request format");
		}
		else {
			CoreUtils.throwIntError(1048578, "No certificate or certificate request object attached: nothing to export");
		}
		return null;
	}

	/**
	 * Returns key bytes. With a certificate, formatCode is first mapped to a private-key format;
	 * with only a request, 1 is saveKeyToBuffer, 2 is PEM with password and 5 is PVK with
	 * password.
	 */
	public byte[] saveKey(String password, int formatCode) {
		if (certificate == null) {
			if (certificateRequest == null) {
				CoreUtils.throwIntError(1048578, "No certificate or certificate request object attached: nothing to export");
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
				CoreUtils.throwIntError(28311573, "Unsupported certificate request format");
				return null;
			}
		}
		else {
			int keyFormat = HashAlgorithms.privateKeyFormatCode(formatCode);
			return certificate.getCertificate().saveKeyToBuffer(password, keyFormat);
		}
	}

	/**
	 * Returns the certificate encoded in the mapped format. Format 2 saves the certificate without
	 * the password and, with bUseKeyContainer, appends the PEM key saved with password; other
	 * formats pass the password to saveToBuffer.
	 */
	public byte[] saveCertificate(String password, int formatCode, boolean bUseKeyContainer) {
		if (certificate != null) {
			int certFormat = HashAlgorithms.x509FormatCode(formatCode);
			certificate.getCertificate().setExportKey(bUseKeyContainer);
			fireIntercept(0, "CertificateManager.BeforeSave.Certificate", certificate.getCertificate());
			if (formatCode == 2) {
				if (bUseKeyContainer) {
					byte[] buf = certificate.getCertificate().saveToBuffer("", certFormat);
					buf = SBBufferUtils.sbConcatArrays(buf, certificate.getCertificate().saveKeyToBuffer(password, 2));
					return buf;
				}
				else {
					return certificate.getCertificate().saveToBuffer("", certFormat);
				}

			}
			else {
				return certificate.getCertificate().saveToBuffer(password, certFormat);
			}

		}
		else {
			CoreUtils.throwIntError(1048578, "No certificate or certificate request object attached: nothing to export");
			return null;
		}
	}

	public CertificateWrapper getCertificate() {
		return certificate;
	}

	/**
	 * Counterpart of applySetting, tested in the same order, so "Ext" names reach getProperty only
	 * after the exact names.
	 */
	@Override
	protected String readSetting(String setting) {
		if (SBStrUtils.stringEquals(setting, "TempPath", true)) {
			return Codec.instance.asIs(tempPath);
		}
		else if (SBStrUtils.stringEquals(setting, "SignaturePIN", true)) {
			// The PIN is read from the PKCS#11 provider's options only when the certificate's key
			// lives on such a provider; otherwise the result is empty.
			if (certificate != null && certificate.getCertificate() != null && certificate.getCertificate().getKeyMaterial() != null && certificate.getCertificate().getKeyMaterial().getCryptoKey() != null && (certificate.getCertificate().getKeyMaterial().getCryptoKey().getCryptoProvider() instanceof TElPKCS11CryptoProvider)) {
				TElCustomCryptoProvider provider = certificate.getCertificate().getKeyMaterial().getCryptoKey().getCryptoProvider();
				TElCustomCryptoProviderOptions providerOptions;
				if (!(provider instanceof TElPKCS11CryptoProvider)) {
					providerOptions = null;
				} else {
					providerOptions = ((TElPKCS11CryptoProvider) provider).getOptions();
				}
				TElCustomCryptoProviderOptions options = providerOptions;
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
			// 32767 means not set and yields the empty string; otherwise the code is turned back
			// into an algorithm name.
			return encAlgorithm == 32767 ? "" : Codec.instance.asIs(HashAlgorithms.symmetricAlgorithmName(encAlgorithm));
		}
		else if (SBStrUtils.stringStartsWith(setting, "Ext", true)) {
			return getProperty(SBStrUtils.stringSubstring(setting, 4));
		}
		else if (SBStrUtils.stringEquals(setting, "PKCS11Label", true)) {
			// PKCS11Label is empty when no certificate is active.
			return (certificate == null || certificate.getCertificate() == null) ? "" : Codec.instance.asIs(certificate.getCertificate().getPKCS11Label());
		}
		else {
			return super.readSetting(setting);
		}

	}

	/**
	 * Hands generation to a CertGenerator. The certificate holder becomes active first, then the
	 * mode is chosen: no CA means self-signed, a CA plus a request means issuing from the request,
	 * and a CA alone means issuing with the CA.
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

	/**
	 * Another entry to fireIntercept, passing level, message and subject object through unchanged.
	 */
	final void log(int level, String msg, Object communication) {
		fireIntercept(level, msg, communication);
	}

	public void setCaCertificate(CertificateWrapper value) {
		// Same identity check and copy-into-holder scheme as setCertificate.
		if (value != caCertificate) {
			CertificateWrapper newCaCertificate;
			if (value != null) {
				caCertificateHolder.copyFrom(value);
				newCaCertificate = caCertificateHolder;
			}
			else {
				CoreUtils.ignore(caCertificateHolder);
				caCertificateHolder = new CertificateWrapper();
				newCaCertificate = null;
			}
			caCertificate = newCaCertificate;
			// bindCertificateSign always gets the holder's certificate, including the fresh empty
			// one when the CA was cleared.
			bindCertificateSign(caCertificateHolder.getCertificate());
		}
	}

	/**
	 * Loads a private key from the stream into the active certificate; raises 1048578 when none is
	 * active.
	 */
	public void importKeyFromStream(InputStream stream, String keyPassword) {
		if (certificate != null) {
			CertLoader.loadKeyFromStream(certificate.getCertificate(), stream, keyPassword);
		}
		else {
			CoreUtils.throwIntError(1048578, "No certificate provided");
		}

	}

	// Mode 0 is handed to ensureExtension; 1 marks the extension critical, anything else non-critical
	public void setExtensionCritical(String oid, int criticality) {
		// Nonzero modes find or create the extension through findExtension(oid, true) before
		// setting criticality, then make its OID match oid.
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
			byte[] oidBytes = SBStrUtils.strToOID(oid);
			if (!SBBufferUtils.compareContent(extension.getOID(), oidBytes)) {
				extension.setOID(oidBytes);
			}
		}
	}

    protected void setExtensionProperty(String name, String value) {
        // Writes one extension field, mirroring getProperty's names and qualifiers. State 0 clears
        // the mask bit and returns at once; State 1 or 2 sets criticality, and other numbers
        // change nothing. Most other paths fall through to recompute the mask bit from content, so
        // State 1 on an empty extension leaves it excluded. On list fields an empty index appends
        // an item, a numeric index rewrites one, and a failed write rolls a freshly appended item
        // back.
        if (certificate == null) {
            CoreUtils.throwIntError(1048578, "No certificate provided");
        }

        TSBString idx = new TSBString();
        idx.value = "";

        // split "Name[Index]" into the extension name and its index or sub-property
        String extName = splitIndexedName(name, idx);

        if (SBStrUtils.stringEqualsIgnoreCase(extName, "AuthKeyId") ||
                SBStrUtils.stringEqualsIgnoreCase(extName, "AuthCertIssuer") ||
                SBStrUtils.stringEqualsIgnoreCase(extName, "AuthCertSerial")) {

            // Value stores raw encoded bytes; the mask bit is then recomputed from key identifier,
            // issuer names and serial as they stand afterwards.
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    // Numbers other than 0, 1 and 2 match no case and fall through to the
                    // recompute; a non-numeric value raises 1048577.
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 1, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                if (SBStrUtils.stringEqualsIgnoreCase(extName, "AuthKeyId"))
                    certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().setKeyIdentifier(CoreUtils.parseBytes(value));
                else
                if (SBStrUtils.stringEqualsIgnoreCase(extName, "AuthCertIssuer")) {
                    // Count before the write, used to remove a freshly appended name if the write
                    // fails.
                    int ccount = certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount();
                    int cidx = 0;
                    // No index appends a new name and writes into it; add returns its index.
                    if (SBStrUtils.stringIsEmpty(idx.value)) {
                        cidx = certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().add();
                    } else {
                        try {
                            cidx = CoreUtils.parseInt(idx.value);
                            if (cidx >= certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount())
                                CoreUtils.throwIntError(1048577, "Property index out of bound");
                        } catch (Throwable ex) {
                            CoreUtils.throwIntError(1048577, "Invalid extension name");
                        }
                    }
                    try {
                        HashAlgorithms.setGeneralNameFromString(certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().getName(cidx), value);
                    } catch (Throwable ex) {
                        // Only a grown list is trimmed, so a failed rewrite of an existing entry
                        // keeps that entry.
                        if (certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount() > ccount)
                            certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().remove(certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount() - 1);
                        CoreUtils.throwIntError(1048577, "Invalid extension value");
                    }
                } else
                if (SBStrUtils.stringEqualsIgnoreCase(extName, "AuthCertSerial"))
                    certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().setAuthorityCertSerial(CoreUtils.parseBytes(value));
            }

            // Included when any of key identifier, issuer names or serial is non-empty.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 1, ((certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier() != null ? certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier().length : 0) > 0) || (certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount() > 0) || ((certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertSerial() != null ? certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertSerial().length : 0) > 0));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "SubjKeyId")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value")) {
                certificate.getCertificate().getExtensions().getSubjectKeyIdentifier().setValue(CoreUtils.parseBytes(value));
            } else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 2, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getSubjectKeyIdentifier().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getSubjectKeyIdentifier().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else
                certificate.getCertificate().getExtensions().getSubjectKeyIdentifier().setKeyIdentifier(CoreUtils.parseBytes(value));


            // Included only while the key identifier is non-empty.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 2, ((certificate.getCertificate().getExtensions().getSubjectKeyIdentifier().getKeyIdentifier() != null ? certificate.getCertificate().getExtensions().getSubjectKeyIdentifier().getKeyIdentifier().length : 0) > 0));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "KeyUsage")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getKeyUsage().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 4, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getKeyUsage().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getKeyUsage().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                // The number is read as the bit set getProperty reports: 5 turns on digital
                // signature and key encipherment and turns off the other seven usages.
                try {
                    int num = CoreUtils.parseInt(value);
                    certificate.getCertificate().getExtensions().getKeyUsage().setDigitalSignature(AttributeCodec.hasFlag(1, num));
                    certificate.getCertificate().getExtensions().getKeyUsage().setNonRepudiation(AttributeCodec.hasFlag(2, num));
                    certificate.getCertificate().getExtensions().getKeyUsage().setKeyEncipherment(AttributeCodec.hasFlag(4, num));
                    certificate.getCertificate().getExtensions().getKeyUsage().setDataEncipherment(AttributeCodec.hasFlag(8, num));
                    certificate.getCertificate().getExtensions().getKeyUsage().setKeyAgreement(AttributeCodec.hasFlag(16, num));
                    certificate.getCertificate().getExtensions().getKeyUsage().setKeyCertSign(AttributeCodec.hasFlag(32, num));
                    certificate.getCertificate().getExtensions().getKeyUsage().setCRLSign(AttributeCodec.hasFlag(64, num));
                    certificate.getCertificate().getExtensions().getKeyUsage().setEncipherOnly(AttributeCodec.hasFlag(128, num));
                    certificate.getCertificate().getExtensions().getKeyUsage().setDecipherOnly(AttributeCodec.hasFlag(256, num));
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension value");
                }
            }

            // Included when at least one usage is set, so writing 0 removes the extension.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 4,
                    ((certificate.getCertificate().getExtensions().getKeyUsage().getDigitalSignature()) ||
                            (certificate.getCertificate().getExtensions().getKeyUsage().getNonRepudiation()) ||
                            (certificate.getCertificate().getExtensions().getKeyUsage().getKeyEncipherment()) ||
                            (certificate.getCertificate().getExtensions().getKeyUsage().getDataEncipherment()) ||
                            (certificate.getCertificate().getExtensions().getKeyUsage().getKeyAgreement()) ||
                            (certificate.getCertificate().getExtensions().getKeyUsage().getKeyCertSign()) ||
                            (certificate.getCertificate().getExtensions().getKeyUsage().getCRLSign()) ||
                            (certificate.getCertificate().getExtensions().getKeyUsage().getEncipherOnly()) ||
                            (certificate.getCertificate().getExtensions().getKeyUsage().getDecipherOnly())));
        } else
        if (SBStrUtils.stringStartsWith(extName, "PrivKeyValid", true)) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getPrivateKeyUsagePeriod().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 8, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getPrivateKeyUsagePeriod().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getPrivateKeyUsagePeriod().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                // The suffix from index 13 picks the date, "PrivKeyValidFrom" or "PrivKeyValidTo";
                // values go through parseDate.
                String subExt = SBStrUtils.stringSubstring(extName, 13);
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "From"))
                    certificate.getCertificate().getExtensions().getPrivateKeyUsagePeriod().setNotBefore(CoreUtils.parseDate(value));
                else
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "To"))
                    certificate.getCertificate().getExtensions().getPrivateKeyUsagePeriod().setNotAfter(CoreUtils.parseDate(value));
                else
                    CoreUtils.throwIntError(1048577, "Invalid extension name");

            }

            // Included unless both dates are empty.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 8,
                    !(SBDateUtils.isEmptyDateTime(certificate.getCertificate().getExtensions().getPrivateKeyUsagePeriod().getNotBefore()) &&
                            SBDateUtils.isEmptyDateTime(certificate.getCertificate().getExtensions().getPrivateKeyUsagePeriod().getNotAfter())));
        } else
        if (SBStrUtils.stringStartsWith(extName, "CertPolicy", true)) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getCertificatePolicies().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 16, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getCertificatePolicies().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getCertificatePolicies().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                // The suffix from index 11 follows "CertPolicy"; only the five known fields go on,
                // others raise 1048577.
                String subExt = SBStrUtils.stringSubstring(extName, 11);
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Id") ||
                        SBStrUtils.stringEqualsIgnoreCase(subExt, "URI") ||
                        SBStrUtils.stringEqualsIgnoreCase(subExt, "Org") ||
                        SBStrUtils.stringEqualsIgnoreCase(subExt, "Text") ||
                        SBStrUtils.stringEqualsIgnoreCase(subExt, "Numbers")) {

                    // Policy count before the write, restored on failure to drop a policy appended
                    // here.
                    int pcount = certificate.getCertificate().getExtensions().getCertificatePolicies().getCount();
                    int pidx = 0;
                    // No index appends a new policy at the end.
                    if (SBStrUtils.stringIsEmpty(idx.value)) {
                        pidx = certificate.getCertificate().getExtensions().getCertificatePolicies().getCount();
                        certificate.getCertificate().getExtensions().getCertificatePolicies().setCount(pidx + 1);
                    } else {
                        try {
                            pidx = CoreUtils.parseInt(idx.value);
                            if (pidx >= certificate.getCertificate().getExtensions().getCertificatePolicies().getCount())
                                CoreUtils.throwIntError(1048577, "Property index out of bound");
                        } catch (Throwable ex) {
                            CoreUtils.throwIntError(1048577, "Invalid extension name");
                        }
                    }
                    try {
                        if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Id")) {
                            certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).setPolicyIdentifier(SBStrUtils.strToOID(value));
                        } else
                        if (SBStrUtils.stringEqualsIgnoreCase(subExt, "URI")) {
                            // reuse the first qualifier that already holds a CPS URI
                            int count = certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getQualifierCount();
                            // URI writes into the first qualifier already holding a CPS URI, or
                            // into a new qualifier appended at the end.
                            int curidx = -1;
                            for (int i = 0; i <= count - 1; i++)
                                if (!SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getPolicyQualifier(i).getCPSURI())) {
                                    curidx = i;
                                    break;
                                }

                            if (curidx == -1) {
                                curidx = certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getQualifierCount();
                                certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).setQualifierCount(curidx + 1);
                            }

                            certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getPolicyQualifier(curidx).setCPSURI(value);
                        } else
                        if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Org") ||
                                SBStrUtils.stringEqualsIgnoreCase(subExt, "Text") ||
                                SBStrUtils.stringEqualsIgnoreCase(subExt, "Numbers")) {

                            // user notice fields go to the first qualifier without a CPS URI
                            int count = certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getQualifierCount();
                            // User-notice fields go to the first qualifier with no CPS URI,
                            // appending one when every qualifier has a URI or there are none.
                            int curidx = -1;
                            for (int i = 0; i <= count - 1; i++)
                                if (SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getPolicyQualifier(i).getCPSURI())) {
                                    curidx = i; break;
                                }

                            if (curidx == -1) {
                                curidx = certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getQualifierCount();
                                certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).setQualifierCount(curidx + 1);
                            }

                            if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Org")) {
                                certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getPolicyQualifier(curidx).getUserNotice().setOrganization(value);
                            } else
                            if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Text")) {
                                certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getPolicyQualifier(curidx).getUserNotice().setExplicitText(value);
                            } else
                            if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Numbers")) {
                                // Existing notice numbers are cleared, then each entry that parses
                                // is appended: "1,x,3" stores 1 and 3.
                                certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getPolicyQualifier(curidx).getUserNotice().setNoticeNumbersCount(0);
                                String[] values = SBStrUtils.stringSplit(value, ',', true);
                                int len = values != null ? values.length : 0;
                                for (int i = 0; i <= len - 1; i++)
                                    try {
                                        int v = CoreUtils.parseInt(values[i]);
                                        certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getPolicyQualifier(curidx).getUserNotice().setNoticeNumbersCount(certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getPolicyQualifier(curidx).getUserNotice().getNoticeNumbersCount() + 1);
                                        certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getPolicyQualifier(curidx).getUserNotice().setNoticeNumber(certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getPolicyQualifier(curidx).getUserNotice().getNoticeNumbersCount() - 1, v);
                                    } catch (Throwable ex) {
                                        // entries that are not numbers are skipped
                                    }
                            }
                        }
                    } catch (Throwable ex) {
                        // setCount(pcount) removes a policy appended by this call; for an indexed
                        // write the count is unchanged.
                        certificate.getCertificate().getExtensions().getCertificatePolicies().setCount(pcount);
                        CoreUtils.throwIntError(1048577, "Invalid extension value");
                    }
                } else
                    CoreUtils.throwIntError(1048577, "Invalid extension name");

            }

            // Included while at least one policy exists.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 16,
                    (certificate.getCertificate().getExtensions().getCertificatePolicies().getCount() > 0));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "IssuerDomainPolicy") ||
                SBStrUtils.stringEqualsIgnoreCase(extName, "SubjDomainPolicy")) {

            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getPolicyMappings().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 32, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getPolicyMappings().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getPolicyMappings().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                // Same append-or-index scheme for policy mappings; the name decides which side of
                // the pair is set from the OID string.
                int pcount = certificate.getCertificate().getExtensions().getPolicyMappings().getCount();
                int pidx = 0;
                if (SBStrUtils.stringIsEmpty(idx.value)) {
                    pidx = certificate.getCertificate().getExtensions().getPolicyMappings().getCount();
                    certificate.getCertificate().getExtensions().getPolicyMappings().setCount(pidx + 1);
                } else {
                    try {
                        pidx = CoreUtils.parseInt(idx.value);
                        if (pidx >= certificate.getCertificate().getExtensions().getPolicyMappings().getCount())
                            CoreUtils.throwIntError(1048577, "Property index out of bound");
                    } catch (Throwable ex) {
                        CoreUtils.throwIntError(1048577, "Invalid extension name");
                    }
                }
                try {
                    if (SBStrUtils.stringEqualsIgnoreCase(extName, "IssuerDomainPolicy"))
                        certificate.getCertificate().getExtensions().getPolicyMappings().getPolicy(pidx).setIssuerDomainPolicy(SBStrUtils.strToOID(value));
                    else
                        certificate.getCertificate().getExtensions().getPolicyMappings().getPolicy(pidx).setSubjectDomainPolicy(SBStrUtils.strToOID(value));
                } catch (Throwable ex) {
                    certificate.getCertificate().getExtensions().getPolicyMappings().setCount(pcount);
                    CoreUtils.throwIntError(1048577, "Invalid extension value");
                }
            }

            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 32,
                    (certificate.getCertificate().getExtensions().getPolicyMappings().getCount() > 0));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "SubjAlternativeName")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value")) {
                certificate.getCertificate().getExtensions().getSubjectAlternativeName().setValue(CoreUtils.parseBytes(value));
            } else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 64, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getSubjectAlternativeName().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getSubjectAlternativeName().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                // Same append-or-index scheme and rollback as the authority issuer names, applied
                // to subject alternative names.
                int ccount = certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().getCount();
                int cidx = 0;
                if (SBStrUtils.stringIsEmpty(idx.value)) {
                    cidx = certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().add();
                } else {
                    try {
                        cidx = CoreUtils.parseInt(idx.value);
                        if (cidx >= certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().getCount())
                            CoreUtils.throwIntError(1048577, "Property index out of bound");
                    } catch (Throwable ex) {
                        CoreUtils.throwIntError(1048577, "Invalid extension name");
                    }
                }
                try {
                    HashAlgorithms.setGeneralNameFromString(certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().getName(cidx), value);
                } catch (Throwable ex) {
                    if (certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().getCount() > ccount)
                        certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().remove(certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().getCount() - 1);
                    CoreUtils.throwIntError(1048577, "Invalid extension value");
                }
            }

            // Included while at least one subject alternative name exists.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 64, (certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().getCount() > 0));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "IssuerAlternativeName")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value")) {
                certificate.getCertificate().getExtensions().getIssuerAlternativeName().setValue(CoreUtils.parseBytes(value));
            } else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 128, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getIssuerAlternativeName().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getIssuerAlternativeName().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                // Issuer alternative names use the same scheme, with mask bit 128.
                int ccount = certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().getCount();
                int cidx = 0;
                if (SBStrUtils.stringIsEmpty(idx.value)) {
                    cidx = certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().add();
                } else {
                    try {
                        cidx = CoreUtils.parseInt(idx.value);
                        if (cidx >= certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().getCount())
                            CoreUtils.throwIntError(1048577, "Property index out of bound");
                    } catch (Throwable ex) {
                        CoreUtils.throwIntError(1048577, "Invalid extension name");
                    }
                }
                try {
                    HashAlgorithms.setGeneralNameFromString(certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().getName(cidx), value);
                } catch (Throwable ex) {
                    if (certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().getCount() > ccount)
                        certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().remove(certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().getCount() - 1);
                    CoreUtils.throwIntError(1048577, "Invalid extension value");
                }
            }

            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 128, (certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().getCount() > 0));
        } else
        if (SBStrUtils.stringStartsWith(extName, "BasicConstraint", true)) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getBasicConstraints().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 256, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getBasicConstraints().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getBasicConstraints().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                // The suffix from index 16 picks CA (boolean) or PathLen (integer).
                String subExt = SBStrUtils.stringSubstring(extName, 16);
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "CA"))
                    certificate.getCertificate().getExtensions().getBasicConstraints().setCA(Codec.instance.toBoolean(value));
                else
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "PathLen"))
                    certificate.getCertificate().getExtensions().getBasicConstraints().setPathLenConstraint(Codec.instance.toInt(value));
                else
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
            }

            // Included when CA is true or the path length is positive, so CA false with PathLen 0
            // drops the extension.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 256, (certificate.getCertificate().getExtensions().getBasicConstraints().getCA() || (certificate.getCertificate().getExtensions().getBasicConstraints().getPathLenConstraint() > 0)));
        } else
        if (SBStrUtils.stringStartsWith(extName, "PermConstraint", true)) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getNameConstraints().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 512, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getNameConstraints().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getNameConstraints().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                String subExt = SBStrUtils.stringSubstring(extName, 15);
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Name") ||
                        SBStrUtils.stringEqualsIgnoreCase(subExt, "Min") ||
                        SBStrUtils.stringEqualsIgnoreCase(subExt, "Max")) {

                    // Permitted subtrees: an empty index appends a subtree, a numeric index edits
                    // one, and a failed write restores the old count.
                    int ccount = certificate.getCertificate().getExtensions().getNameConstraints().getPermittedCount();
                    int cidx = 0;
                    if (SBStrUtils.stringIsEmpty(idx.value)) {
                        cidx = certificate.getCertificate().getExtensions().getNameConstraints().getPermittedCount();
                        certificate.getCertificate().getExtensions().getNameConstraints().setPermittedCount(cidx + 1);
                    } else {
                        try {
                            cidx = CoreUtils.parseInt(idx.value);
                            if (cidx >= certificate.getCertificate().getExtensions().getNameConstraints().getPermittedCount())
                                CoreUtils.throwIntError(1048577, "Property index out of bound");
                        } catch (Throwable ex) {
                            CoreUtils.throwIntError(1048577, "Invalid extension name");
                        }
                    }
                    try {
                        if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Name"))
                            HashAlgorithms.setGeneralNameFromString(certificate.getCertificate().getExtensions().getNameConstraints().getPermittedSubtree(cidx).getBase(), value);
                        else
                        if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Min"))
                            certificate.getCertificate().getExtensions().getNameConstraints().getPermittedSubtree(cidx).setMinimum(Codec.instance.toInt(value));
                        else
                            certificate.getCertificate().getExtensions().getNameConstraints().getPermittedSubtree(cidx).setMaximum(Codec.instance.toInt(value));
                    } catch (Throwable ex) {
                        certificate.getCertificate().getExtensions().getNameConstraints().setPermittedCount(ccount);
                        CoreUtils.throwIntError(1048577, "Invalid extension value");
                    }
                } else
                    CoreUtils.throwIntError(1048577, "Invalid extension name");

            }

            // Included while either subtree list is non-empty, because both lists share mask bit
            // 512.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 512, ((certificate.getCertificate().getExtensions().getNameConstraints().getPermittedCount() > 0) || (certificate.getCertificate().getExtensions().getNameConstraints().getExcludedCount() > 0)));
        } else
        if (SBStrUtils.stringStartsWith(extName, "ExclConstraint", true)) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getNameConstraints().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            // Clearing the shared bit through either prefix excludes the whole
                            // name constraints extension, permitted subtrees included.
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 512, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getNameConstraints().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getNameConstraints().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                String subExt = SBStrUtils.stringSubstring(extName, 15);
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Name") ||
                        SBStrUtils.stringEqualsIgnoreCase(subExt, "Min") ||
                        SBStrUtils.stringEqualsIgnoreCase(subExt, "Max")) {

                    // Excluded subtrees use the same scheme as the permitted list.
                    int ccount = certificate.getCertificate().getExtensions().getNameConstraints().getExcludedCount();
                    int cidx = 0;
                    if (SBStrUtils.stringIsEmpty(idx.value)) {
                        cidx = certificate.getCertificate().getExtensions().getNameConstraints().getExcludedCount();
                        certificate.getCertificate().getExtensions().getNameConstraints().setExcludedCount(cidx + 1);
                    } else {
                        try {
                            cidx = CoreUtils.parseInt(idx.value);
                            if (cidx >= certificate.getCertificate().getExtensions().getNameConstraints().getExcludedCount())
                                CoreUtils.throwIntError(1048577, "Property index out of bound");
                        } catch (Throwable ex) {
                            CoreUtils.throwIntError(1048577, "Invalid extension name");
                        }
                    }
                    try {
                        if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Name"))
                            HashAlgorithms.setGeneralNameFromString(certificate.getCertificate().getExtensions().getNameConstraints().getExcludedSubtree(cidx).getBase(), value);
                        else
                        if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Min"))
                            certificate.getCertificate().getExtensions().getNameConstraints().getExcludedSubtree(cidx).setMinimum(Codec.instance.toInt(value));
                        else
                            certificate.getCertificate().getExtensions().getNameConstraints().getExcludedSubtree(cidx).setMaximum(Codec.instance.toInt(value));
                    } catch (Throwable ex) {
                        certificate.getCertificate().getExtensions().getNameConstraints().setExcludedCount(ccount);
                        CoreUtils.throwIntError(1048577, "Invalid extension value");
                    }
                } else
                    CoreUtils.throwIntError(1048577, "Invalid extension name");

            }

            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 512, ((certificate.getCertificate().getExtensions().getNameConstraints().getPermittedCount() > 0) || (certificate.getCertificate().getExtensions().getNameConstraints().getExcludedCount() > 0)));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "RequireExplicitPolicy") ||
                SBStrUtils.stringEqualsIgnoreCase(extName, "InhibitPolicyMapping")) {

            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getPolicyConstraints().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 1024, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getPolicyConstraints().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getPolicyConstraints().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                if (SBStrUtils.stringEqualsIgnoreCase(extName, "RequireExplicitPolicy"))
                    certificate.getCertificate().getExtensions().getPolicyConstraints().setRequireExplicitPolicy(Codec.instance.toInt(value));
                else
                    certificate.getCertificate().getExtensions().getPolicyConstraints().setInhibitPolicyMapping(Codec.instance.toInt(value));
            }

            // Included when either constraint value is non-zero.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 1024, ((certificate.getCertificate().getExtensions().getPolicyConstraints().getRequireExplicitPolicy() != 0) || (certificate.getCertificate().getExtensions().getPolicyConstraints().getInhibitPolicyMapping() != 0)));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "ExtendedKeyUsage")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getExtendedKeyUsage().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 2048, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getExtendedKeyUsage().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getExtendedKeyUsage().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                // Parsed as the bit set getProperty reports: 1536 turns on server and client
                // authentication and turns off the rest.
                try {
                    int num = CoreUtils.parseInt(value);
                    certificate.getCertificate().getExtensions().getExtendedKeyUsage().setServerAuthentication(AttributeCodec.hasFlag(512, num));
                    certificate.getCertificate().getExtensions().getExtendedKeyUsage().setClientAuthentication(AttributeCodec.hasFlag(1024, num));
                    certificate.getCertificate().getExtensions().getExtendedKeyUsage().setCodeSigning(AttributeCodec.hasFlag(2048, num));
                    certificate.getCertificate().getExtensions().getExtendedKeyUsage().setEmailProtection(AttributeCodec.hasFlag(4096, num));
                    certificate.getCertificate().getExtensions().getExtendedKeyUsage().setTimeStamping(AttributeCodec.hasFlag(8192, num));
                    certificate.getCertificate().getExtensions().getExtendedKeyUsage().setOCSPSigning(AttributeCodec.hasFlag(16384, num));
                    certificate.getCertificate().getExtensions().getExtendedKeyUsage().setSmartCardLogon(AttributeCodec.hasFlag(32768, num));
                    certificate.getCertificate().getExtensions().getExtendedKeyUsage().setKeyPurposeClientAuth(AttributeCodec.hasFlag(65536, num));
                    certificate.getCertificate().getExtensions().getExtendedKeyUsage().setKeyPurposeKDC(AttributeCodec.hasFlag(131072, num));
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension value");
                }
            }

            // Included when any extended usage is set.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 2048,
                    (certificate.getCertificate().getExtensions().getExtendedKeyUsage().getServerAuthentication() ||
                            certificate.getCertificate().getExtensions().getExtendedKeyUsage().getClientAuthentication() ||
                            certificate.getCertificate().getExtensions().getExtendedKeyUsage().getCodeSigning() ||
                            certificate.getCertificate().getExtensions().getExtendedKeyUsage().getEmailProtection() ||
                            certificate.getCertificate().getExtensions().getExtendedKeyUsage().getTimeStamping() ||
                            certificate.getCertificate().getExtensions().getExtendedKeyUsage().getOCSPSigning() ||
                            certificate.getCertificate().getExtensions().getExtendedKeyUsage().getSmartCardLogon() ||
                            certificate.getCertificate().getExtensions().getExtendedKeyUsage().getKeyPurposeClientAuth() ||
                            certificate.getCertificate().getExtensions().getExtendedKeyUsage().getKeyPurposeKDC()));
        } else
        if (SBStrUtils.stringStartsWith(extName, "AuthInfoAccess", true)) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getAuthorityInformationAccess().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 8192, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getAuthorityInformationAccess().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getAuthorityInformationAccess().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                // The suffix from index 15 picks Method (an OID string) or Location (a general
                // name).
                String subExt = SBStrUtils.stringSubstring(extName, 15);
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Method") ||
                        SBStrUtils.stringEqualsIgnoreCase(subExt, "Location")) {

                    // Same append-or-index scheme and rollback for access descriptions.
                    int pcount = certificate.getCertificate().getExtensions().getAuthorityInformationAccess().getCount();
                    int pidx = 0;
                    if (SBStrUtils.stringIsEmpty(idx.value)) {
                        pidx = certificate.getCertificate().getExtensions().getAuthorityInformationAccess().getCount();
                        certificate.getCertificate().getExtensions().getAuthorityInformationAccess().setCount(pidx + 1);
                    } else {
                        try {
                            pidx = CoreUtils.parseInt(idx.value);
                            if (pidx >= certificate.getCertificate().getExtensions().getAuthorityInformationAccess().getCount())
                                CoreUtils.throwIntError(1048577, "Property index out of bound");
                        } catch (Throwable ex) {
                            CoreUtils.throwIntError(1048577, "Invalid extension name");
                        }
                    }
                    try {
                        if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Method"))
                            certificate.getCertificate().getExtensions().getAuthorityInformationAccess().getAccessDescription(pidx).setAccessMethod(SBStrUtils.strToOID(value));
                        else
                            HashAlgorithms.setGeneralNameFromString(certificate.getCertificate().getExtensions().getAuthorityInformationAccess().getAccessDescription(pidx).getAccessLocation(), value);
                    } catch (Throwable ex) {
                        certificate.getCertificate().getExtensions().getAuthorityInformationAccess().setCount(pcount);
                        CoreUtils.throwIntError(1048577, "Invalid extension value");
                    }
                } else
                    CoreUtils.throwIntError(1048577, "Invalid extension name");

            }

            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 8192, (certificate.getCertificate().getExtensions().getAuthorityInformationAccess().getCount() > 0));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "NetscapeCertType")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getNetscapeCertType().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 16384, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getNetscapeCertType().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getNetscapeCertType().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                try {
                    int num = CoreUtils.parseInt(value);

                    int certType = 0;
                    if ((num & 1) != 0) certType |= 2;
                    if ((num & 2) != 0) certType |= 4;
                    if ((num & 3) != 0) certType |= 8;
                    if ((num & 4) != 0) certType |= 16;
                    if ((num & 5) != 0) certType |= 32;
                    if ((num & 6) != 0) certType |= 64;

                    certificate.getCertificate().getExtensions().getNetscapeCertType().setCertType(certType);
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension value");
                }
            }

            // Included while the stored certificate type is non-zero.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 16384, (certificate.getCertificate().getExtensions().getNetscapeCertType().getCertType() != 0));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "NetscapeComment")) {
            // The Netscape text extensions and CommonName share one shape: any write other than
            // State or Value stores the text, and the mask bit follows whether that text is empty.
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getNetscapeComment().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 2097152, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getNetscapeComment().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getNetscapeComment().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else
                certificate.getCertificate().getExtensions().getNetscapeComment().setContent(Codec.instance.toText(value));


            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(),
                    2097152, !(SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getNetscapeComment().getContent())));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "NetscapeBaseURL")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getNetscapeBaseURL().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 32768, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getNetscapeBaseURL().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getNetscapeBaseURL().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else
                certificate.getCertificate().getExtensions().getNetscapeBaseURL().setContent(Codec.instance.toText(value));

            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 32768, !(SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getNetscapeBaseURL().getContent())));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "NetscapeRevokeURL")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getNetscapeRevokeURL().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 65536, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getNetscapeRevokeURL().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getNetscapeRevokeURL().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else
                certificate.getCertificate().getExtensions().getNetscapeRevokeURL().setContent(Codec.instance.toText(value));

            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 65536, !(SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getNetscapeRevokeURL().getContent())));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "NetscapeCARevokeURL")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getNetscapeCARevokeURL().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 131072, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getNetscapeCARevokeURL().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getNetscapeCARevokeURL().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else
                certificate.getCertificate().getExtensions().getNetscapeCARevokeURL().setContent(Codec.instance.toText(value));

            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 131072,
                    !(SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getNetscapeCARevokeURL().getContent())));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "NetscapeRenewalURL")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getNetscapeRenewalURL().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 262144, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getNetscapeRenewalURL().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getNetscapeRenewalURL().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else
                certificate.getCertificate().getExtensions().getNetscapeRenewalURL().setContent(Codec.instance.toText(value));

            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 262144, !(SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getNetscapeRenewalURL().getContent())));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "NetscapeCAPolicy")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getNetscapeCAPolicy().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 524288, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getNetscapeCAPolicy().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getNetscapeCAPolicy().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else
                certificate.getCertificate().getExtensions().getNetscapeCAPolicy().setContent(Codec.instance.toText(value));

            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 524288, !(SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getNetscapeCAPolicy().getContent())));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "NetscapeServerName")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getNetscapeServerName().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 1048576, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getNetscapeServerName().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getNetscapeServerName().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else
                certificate.getCertificate().getExtensions().getNetscapeServerName().setContent(Codec.instance.toText(value));

            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 1048576, !(SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getNetscapeServerName().getContent())));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "CommonName")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getCommonName().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 4194304, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getCommonName().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getCommonName().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else
                certificate.getCertificate().getExtensions().getCommonName().setContent(Codec.instance.toText(value));

            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 4194304, !(SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getCommonName().getContent())));
        } else
        if (SBStrUtils.stringStartsWith(extName, "SubjDirAttr", true)) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 8388608, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                // The suffix from index 12 picks Name (attribute OID) or Value (first attribute
                // value).
                String subExt = SBStrUtils.stringSubstring(extName, 12);

                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Name") ||
                        SBStrUtils.stringEqualsIgnoreCase(subExt, "Value")) {

                    int ccount = certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().getCount();
                    int cidx = 0;
                    if (SBStrUtils.stringIsEmpty(idx.value)) {
                        cidx = certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().getCount();
                        certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().setCount(cidx + 1);
                    } else {
                        try {
                            cidx = CoreUtils.parseInt(idx.value);
                            if (cidx >= certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().getCount())
                                CoreUtils.throwIntError(1048577, "Property index out of bound");
                        } catch (Throwable ex) {
                            CoreUtils.throwIntError(1048577, "Invalid extension name");
                        }
                    }

                    try {
                        if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Name")) {
                            certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().setAttribute(cidx, SBStrUtils.strToOID(value));
                        } else {
                            // Value replaces the first value when one exists and adds it
                            // otherwise.
                            if (certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().getValue(cidx).getCount() > 0)
                                certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().getValue(cidx).setItem(0, CoreUtils.parseBytes(value));
                            else
                                certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().getValue(cidx).add(CoreUtils.parseBytes(value));
                        }
                    } catch (Throwable ex) {
                        certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().setCount(ccount);
                        CoreUtils.throwIntError(1048577, "Invalid extension value");
                    }
                } else
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
            }

            // Included while at least one attribute exists.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 8388608, (certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().getCount() > 0));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "OCSPNoCheck")) {
            // This branch has no recompute step: State 1 or 2 only sets criticality, and inclusion
            // changes through State 0 or a boolean write.
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getOCSPNoCheck().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 16777216, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getOCSPNoCheck().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getOCSPNoCheck().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else
                // the extension has no content; the value only switches it on or off
                AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 16777216, Codec.instance.toBoolean(value));
        } else
        if (SBStrUtils.stringStartsWith(extName, "QualifiedStatement", true)) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getQualifiedStatements().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 33554432, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getQualifiedStatements().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getQualifiedStatements().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                // The suffix from index 19 picks the field after "QualifiedStatement".
                String subExt = SBStrUtils.stringSubstring(extName, 19);
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Compliance"))
                    certificate.getCertificate().getExtensions().getQualifiedStatements().setEuQcCompliance(Codec.instance.toBoolean(value));
                else
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "LimitCurrency"))
                    certificate.getCertificate().getExtensions().getQualifiedStatements().setEuQcLimitValueCurrency(Codec.instance.toText(value));
                else
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "LimitAmount"))
                    certificate.getCertificate().getExtensions().getQualifiedStatements().setEuQcLimitValueAmount(Codec.instance.toInt(value));
                else
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "LimitExponent"))
                    certificate.getCertificate().getExtensions().getQualifiedStatements().setEuQcLimitValueExponent(Codec.instance.toInt(value));
                else
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "RetentionPeriod"))
                    certificate.getCertificate().getExtensions().getQualifiedStatements().setEuQcRetentionPeriod(Codec.instance.toInt(value));
                else
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "SSCD"))
                    certificate.getCertificate().getExtensions().getQualifiedStatements().setEuQcSSCD(Codec.instance.toBoolean(value));
                else
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "PdsLocations")) {
                    // Locations split on ";" are appended to the existing list, so repeated writes
                    // accumulate.
                    String[] values = SBStrUtils.stringSplit(value, ';', true);
                    int len = values != null ? values.length : 0;
                    for (int i = 0; i <= len - 1; i++)
                        certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcPdsLocations().add(values[i]);
                } else
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "CertTypes") ||
                        SBStrUtils.stringEqualsIgnoreCase(subExt, "Types")) {

                    String[] values = SBStrUtils.stringSplit(value, ';', true);
                    int len = values != null ? values.length : 0;
                    for (int i = 0; i <= len - 1; i++) {
                        // Aliases esign, eseal and web map to fixed OID strings; other entries are
                        // added as given, and entries accumulate across writes.
                        if (SBStrUtils.stringEqualsIgnoreCase(values[i], "esign"))
                            certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcCertTypes().add("0.4.0.1862.1.6.1");
                        else
                        if (SBStrUtils.stringEqualsIgnoreCase(values[i], "eseal"))
                            certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcCertTypes().add("0.4.0.1862.1.6.2");
                        else
                        if (SBStrUtils.stringEqualsIgnoreCase(values[i], "web"))
                            certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcCertTypes().add("0.4.0.1862.1.6.3");
                        else
                            certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcCertTypes().add(values[i]);
                    }
                } else
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Legislations")) {
                    String[] values = SBStrUtils.stringSplit(value, ';', true);
                    int len = values != null ? values.length : 0;
                    for (int i = 0; i <= len - 1; i++)
                        certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcLegislations().add(values[i]);
                } else
                    CoreUtils.throwIntError(1048577, "Invalid extension name");

            }

            // Included when compliance, currency, retention period, SSCD or any of the three lists
            // is set; LimitAmount or LimitExponent alone does not include the extension.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 33554432,
                    (certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcCompliance() ||
                            !(SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcLimitValueCurrency())) ||
                            (certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcRetentionPeriod() != 0) ||
                            certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcSSCD() ||
                            (certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcPdsLocations().getCount() > 0) ||
                            (certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcCertTypes().getCount() > 0) ||
                            (certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcLegislations().getCount() > 0)));

        } else {
            // Names that match no branch raise 1048577.
            CoreUtils.throwIntError(1048577, "Invalid extension name");
        }
    }

/**
 * Passes the OID with selectOID true, which sets the handler's removeMatch flag, and asks for no
 * selection or creation; setExtensionCritical uses it for mode 0.
 */
protected void ensureExtension(String normOID)
{
	findOrCreateExtension(normOID, true, false, false, null);
}
/**
 * Sets hash, salt size and MGF hash only when the first identifier is RSA-PSS, and updates the
 * second only in that case too. Salt size is the digest size in bits shifted right by 3: a 256-bit
 * digest gives a 32-byte salt.
 */
protected void applyHashAlgorithm(TElAlgorithmIdentifier forSignature, TElAlgorithmIdentifier forEncryption, int defaultHashAlgorithm)
{
	boolean isPss = forSignature instanceof TElRSAPSSAlgorithmIdentifier; if (isPss) {
		TElRSAPSSAlgorithmIdentifier signatureAlg = isPss ? (TElRSAPSSAlgorithmIdentifier)forSignature : null;
		signatureAlg.setHashAlgorithm(defaultHashAlgorithm);
		signatureAlg.setSaltSize(SBUtils.getDigestSizeBits(defaultHashAlgorithm) >> 3);
		signatureAlg.setMGFHashAlgorithm(defaultHashAlgorithm);
		boolean isPssEncryption = forEncryption instanceof TElRSAPSSAlgorithmIdentifier; if (isPssEncryption) {
			TElRSAPSSAlgorithmIdentifier encryptionAlg = isPssEncryption ? (TElRSAPSSAlgorithmIdentifier)forEncryption : null;
			encryptionAlg.setHashAlgorithm(defaultHashAlgorithm);
			encryptionAlg.setSaltSize(SBUtils.getDigestSizeBits(defaultHashAlgorithm) >> 3);
			encryptionAlg.setMGFHashAlgorithm(defaultHashAlgorithm);
		}
	}
}
public String describeCode(int code)
{
	CoreUtils.throwNotImplemented();
	return null;
}
/**
 * Loads a private key from the buffer, with password, into the active certificate; 0x100002 is the
 * 1048578 used elsewhere for a missing certificate.
 */
public void exportCertificate(byte[] keyPasswordHash, String password)
{
	if (certificate != null)
		CertLoader.loadKeyFromBuffer(certificate.getCertificate(), keyPasswordHash, 0, keyPasswordHash != null ? keyPasswordHash.length : 0, password);
	else
		CoreUtils.throwIntError(0x100002, "No certificate provided");
}
/**
 * Same as exportCertificate, reading the key from keyFileName.
 */
public void exportCertificateFile(String keyFileName, String password)
{
	if (certificate != null)
		CertLoader.loadKeyFromFile(certificate.getCertificate(), keyFileName, password);
	else
		CoreUtils.throwIntError(0x100002, "No certificate provided");
}
/**
 * Returns the live state object, so changes made to it affect later generate and generateRequest
 * calls.
 */
public FileEntry getRemoteSigning()
{
	return state;
}
/**
 * Returns 0 when valid, 2 when a signature check fails, and 3 when a certificate that is not
 * self-signed has no CA to check against. With only a request active, the request's signature is
 * checked.
 */
public int validateCertificate()
{
	int result = 0;
	if (certificate != null) {
		fireEvent(0, "CertificateManager.BeforeValidate.Certificate", certificate.getCertificate());
		if (certificate.getCertificate().getSelfSigned()) {
			if (!certificate.getCertificate().validate())
				result = 2;
		}
		else {
			if (caCertificate == null)
				result = 3;
			else {
				fireEvent(0, "CertificateManager.BeforeValidate.CACertificate", caCertificate.getCertificate());
				if (!certificate.getCertificate().validateWithCA(caCertificate.getCertificate()))
					result = 2;
			}
		}
	}
	else if (certificateRequest != null) {
		fireEvent(0, "CertificateManager.BeforeValidate.CertificateRequest", certificateRequest.getRequest());
		if (!certificateRequest.getRequest().validateSignature())
			result = 2;
	}
	else {
		CoreUtils.throwIntError(0x100002, "No certificate or certificate request object attached: nothing to export");
		result = 1;
	}
	return result;
}
/**
 * Re-signs the active certificate. A self-signed one needs its own private key, an issued one an
 * active CA with a private key. An unset preferred hash (0x7FFF) becomes 0x7104 first.
 */
public void updateCertificate()
{
	if (certificate == null)
		CoreUtils.throwIntError(0x100002, "No certificate provided");
	if (certificate.getCertificate().getSelfSigned()) {
		if (!certificate.getCertificate().getPrivateKeyExists())
			CoreUtils.throwIntError(0x100005, "Private key not found");
		if (certificate.getCertificate().getPreferredHashAlgorithm() == 0x7FFF)
			certificate.getCertificate().setPreferredHashAlgorithm(0x7104);
		certificate.getCertificate().setPreserveKeyMaterial(true);
		fireEvent(0, "CertificateManager.BeforeUpdate.Certificate", certificate.getCertificate());
		// Regenerated with its existing public key algorithm while keeping its key material.
		certificate.getCertificate().generate(certificate.getCertificate().getPublicKeyAlgorithm(), 0);
	}
	else {
		if (caCertificate == null) {
			CoreUtils.throwIntError(0x100002, "No certificate provided");
			return;
		}
		if (!caCertificate.getCertificate().getPrivateKeyExists())
			CoreUtils.throwIntError(0x100005, "Private key not found");
		if (certificate.getCertificate().getPreferredHashAlgorithm() == 0x7FFF)
			certificate.getCertificate().setPreferredHashAlgorithm(0x7104);
		certificate.getCertificate().setPreserveKeyMaterial(true);
		fireEvent(0, "CertificateManager.BeforeUpdate.Certificate", certificate.getCertificate());
		fireEvent(0, "CertificateManager.BeforeUpdate.CACertificate", caCertificate.getCertificate());
		certificate.getCertificate().generate(caCertificate.getCertificate(), certificate.getCertificate().getPublicKeyAlgorithm(), 0);
	}
	fireEvent(0, "CertificateManager.AfterUpdate.Certificate", certificate.getCertificate());
}
/**
 * Stores the operation PIN in the PKCS#11 provider options of the certificate's key. It returns
 * silently when there is no certificate, key or PKCS#11 provider, so a PIN set before a
 * token-backed certificate is loaded is not stored anywhere.
 */
public void setTokenPin(String value)
{
	if (certificate == null || certificate.getCertificate() == null || certificate.getCertificate().getKeyMaterial() == null)
		return;
	if (certificate.getCertificate().getKeyMaterial().getCryptoKey() == null || !(certificate.getCertificate().getKeyMaterial().getCryptoKey().getCryptoProvider() instanceof TElPKCS11CryptoProvider))
		return;
	TElCustomCryptoProvider cryptoProvider = certificate.getCertificate().getKeyMaterial().getCryptoKey().getCryptoProvider();
	TElPKCS11CryptoProvider pkcs11Provider = (cryptoProvider instanceof TElPKCS11CryptoProvider) ? (TElPKCS11CryptoProvider)cryptoProvider : null;
	TElCustomCryptoProviderOptions options = pkcs11Provider.getOptions();
	((options instanceof TElPKCS11CryptoProviderOptions) ? (TElPKCS11CryptoProviderOptions)options : null).setOperationPIN(value);
}
/**
 * Uses the request holder when no request is active. With a key algorithm name, the signature
 * algorithm comes from that name and the hash in extraValue (default 0x7104); without one it is 8.
 * Remote-signing parameters are set only for flags 2, and reqFlags go to the library generate
 * call.
 */
public void generateRequest(int reqFlags)
{
	int sigAlgID = 0;
	int keyAlgID = 0;
	int hashAlgID = 0x7104;
	TElAlgorithmIdentifier keyAlg = null;
	TElAlgorithmIdentifier sigAlg = null;
	if (certificateRequest == null)
		certificateRequest = certRequestHolder;
	if ((certificateRequest.getKeyAlgorithmName() != null&&!"".equals(certificateRequest.getKeyAlgorithmName()))) {
		int a = HashAlgorithms.nameToTableCode(certificateRequest.getKeyAlgorithmName());
		// Negative or unknown (0x7FFF) codes become 0 before the lookup.
		if (a < 0 || a == 0x7FFF)
			a = 0;
		int hashAlgorithm = HashAlgorithms.digestAlgorithmCode(certificateRequest.extraValue);
		if (hashAlgorithm != 0x7FFF)
			hashAlgID = hashAlgorithm;
		sigAlgID = SBConstants.getSigAlgorithmByHashAlgorithm(a, hashAlgID);
	}
	else
		sigAlgID = 8;
	keyAlgID = SBConstants.getKeyAlgorithmBySigAlgorithm(sigAlgID);
	sigAlg = TElAlgorithmIdentifier.createByAlgorithm(null, sigAlgID);
	try {
		keyAlg = TElAlgorithmIdentifier.createByAlgorithm(null, keyAlgID);
		try {
			applyAlgorithmCurve(keyAlg, sigAlg, keyAlgID);
			applyHashAlgorithm(keyAlg, sigAlg, hashAlgID);
			if (state.getFlags() == 2) {
				certificateRequest.getRequest().getRemoteSigningParams().setCertificateIndex(0);
				certificateRequest.getRequest().getRemoteSigningParams().setExternalHashCalculation(state.isReadOnly());
			}
			fireEvent(0, "CertificateManager.BeforeGenerateCSR.CertificateRequest", certificateRequest.getRequest());
			certificateRequest.getRequest().generate(keyAlg, reqFlags, sigAlg);
			fireEvent(0, "CertificateManager.AfterGenerateCSR.CertificateRequest", certificateRequest.getRequest());
		}
		finally {
			CoreUtils.ignore(keyAlg);
		}
	}
	finally {
		CoreUtils.ignore(sigAlg);
	}
}
/**
 * Makes the certificate holder active and fills it from a sample template: "tls" gives a server
 * sample, "tls-client" a client one, "email" an S/MIME one, and anything else, null included, a
 * generic one.
 */
public void generateSampleCertificate(String templateName, String fullName)
{
	if (certificate == null)
		certificate = certHolder;
	if (templateName == null || !((templateName.equals("tls"))))
	{
		if (templateName == null || !((templateName.equals("tls-client"))))
		{
			if (templateName == null || !((templateName.equals("email"))))
				certificate.getCertificate().generateSample(fullName);
			else
				certificate.getCertificate().generateSampleForSMIME(fullName);
		}
		else
			certificate.getCertificate().generateSampleForTLSClient(fullName);
	}
	else
		certificate.getCertificate().generateSampleForTLSServer(fullName);
}
public CertRequest getCertificateRequest()
{
	return certificateRequest;
}
/**
 * File counterpart of the stream loader. A missing file raises 0x100007 after both active fields
 * are cleared. Without a listener the prompt step still runs with cancel false, so the retry uses
 * an empty password.
 */
public void loadCertificate(String fileName, String password)
{
	certificate = null;
	certificateRequest = null;
	if (!CoreUtils.isRegularFile(fileName))
		CoreUtils.throwIntError(0x100007, "The input file does not exist");
	certHolder.setCurve("");
	certHolder.setKeyAlgorithm("");
	try {
		CertLoader.loadCertificateFromFile(certHolder.getCertificate(), fileName, password);
		fireEvent(0, "CertificateManager.AfterLoad.Certificate", certHolder.getCertificate());
		certificate = certHolder;
		return;
	}
	catch (XmlSecurityException e) {
		// Other security codes, and other exceptions via the catch below, fall through to the
		// request attempt.
		if (e.getErrorCode() == 0x1D02 || e.getErrorCode() == 0x1F13)
		{
			String[] passwordRef = CoreUtils.singletonStringArray("");
			boolean[] cancelRef = CoreUtils.singletonBooleanArray(false);
			if (eventHandler != null)
				eventHandler.firePasswordNeeded(passwordRef, cancelRef);
			password = CoreUtils.unpackString(passwordRef);
			if (!CoreUtils.unpackBoolean(cancelRef)) {
				CertLoader.loadCertificateFromFile(certHolder.getCertificate(), fileName, password);
				fireEvent(0, "CertificateManager.AfterLoad.Certificate", certHolder.getCertificate());
				certificate = certHolder;
				return;
			}
			else
				CoreUtils.throwIntError(0x100006, "Cancelled by the user");
		}
	}
	catch (Exception e) {
		// not loadable as a certificate; try it as a certificate request below
	}
	try {
		CertLoader.loadCertRequestFromFile(certRequestHolder.getRequest(), fileName);
		// certificateRequest is assigned inside the argument, before the event fires. Any failure
		// of the request load becomes 0x1B00016, unlike the stream loader, which lets security
		// exceptions through.
		fireEvent(0, "CertificateManager.AfterLoad.CertificateRequest", (certificateRequest = certRequestHolder).getRequest());
	}
	catch (Throwable e) {
		CoreUtils.throwIntError(0x1B00016, "Unrecognized object format");
	}
}
/**
 * Returns the raw value of the extension matching the OID, or an empty array when none is found;
 * the lookup does not ask for creation.
 */
public byte[] getExtensionValue(String extClassOID)
{
	byte[] result = null;
	TElCustomExtension cext = findExtension(extClassOID, false);
	if (cext != null)
		result = (byte[])(cext.getValue());
	else
		result = CoreUtils.emptyBytes();
	return result;
}
/**
 * Returns 0 when absent, 1 when critical and 2 otherwise, the same codes as the State qualifier.
 */
public int getExtensionCriticality(String extClassOID)
{
	int result = 0;
	TElCustomExtension cext = findExtension(extClassOID, false);
	if (cext != null)
	{
		if (cext.getCritical())
			result = 1;
		else
			result = 2;
	}
	return result;
}
/**
 * Public name for getProperties.
 */
public String listExtensions()
{
	return getProperties();
}
public void ignoreMessage(String value)
{
}
public CertificateWrapper getCaCertificate()
{
	return caCertificate;
}
/**
 * Asks the listener to sign a request's data. The parameter string starts "InputIsHash=0" when
 * external hash calculation is on and "InputIsHash=1" otherwise, then names the scheme: RSA PKCS#1
 * without external hashing gives "InputIsHash=1;Scheme=PKCS1". The data goes out as hex, and the
 * hex reply is decoded into the signature.
 */
@Override
public final byte[] tsbcsrRemoteSignEventCallback(TObject Sender, byte[] data)
{
	if (eventHandler != null)
	{
		TElRSAAlgorithmIdentifier val_pkcs1 = null;
		TElRSAPSSAlgorithmIdentifier val_pss = null;
		TElECDSAAlgorithmIdentifier val_ecdsa = null;
		String hashName = "";
		int hashAlg = 0;
		TElCertificateRequest req = (Sender instanceof TElCertificateRequest) ? (TElCertificateRequest)Sender : null;
		String[] signatureRef = CoreUtils.singletonStringArray("");
		String p = (req.getRemoteSigningParams().getExternalHashCalculation()) ? "InputIsHash=0" : "InputIsHash=1";
		// PSS is tested before plain RSA, so a PSS identifier takes the PSS branch even if it
		// would also pass the RSA test.
		if (req.getSignatureAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier) {
			p += ";Scheme=PSS";
			String fullPSSParams = HashAlgorithms.requestPssParams(req);
			// The PSS parameter string is appended with no separator added here.
			p = p == null ? fullPSSParams : (fullPSSParams != null ? p + (fullPSSParams) : p);
			hashAlg = ((req.getSignatureAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier) ? (TElRSAPSSAlgorithmIdentifier)req.getSignatureAlgorithmIdentifier() : val_pss).getHashAlgorithm();
			hashName = HashAlgorithms.hashAlgorithmName(hashAlg);
		}
		else if (req.getSignatureAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier) {
			p += ";Scheme=PKCS1";
			hashAlg = ((req.getSignatureAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier) ? (TElRSAAlgorithmIdentifier)req.getSignatureAlgorithmIdentifier() : val_pkcs1).getHashAlgorithm();
			hashName = HashAlgorithms.hashAlgorithmName(hashAlg);
		}
		else if (req.getSignatureAlgorithmIdentifier() instanceof TElECDSAAlgorithmIdentifier) {
			// ECDSA adds no scheme entry, only the hash name; other algorithms leave the hash name
			// empty.
			hashAlg = ((req.getSignatureAlgorithmIdentifier() instanceof TElECDSAAlgorithmIdentifier) ? (TElECDSAAlgorithmIdentifier)req.getSignatureAlgorithmIdentifier() : val_ecdsa).getHashAlgorithm();
			hashName = HashAlgorithms.hashAlgorithmName(hashAlg);
		}
		eventHandler.fireExternalSign("", hashName, p, CoreUtils.bytesToHex(data, 0, data != null ? data.length : 0), signatureRef);
		return CoreUtils.hexToBytes(CoreUtils.unpackString(signatureRef));
	}
	// Without a listener the signature is an empty array.
	return SBUtils.emptyArray();
}
/**
 * Same protocol for certificates, reading the signature algorithm from getGenSignatureAlgorithm
 * and the PSS parameters through pssParamsString.
 */
@Override
public final byte[] tsbCertRemoteSignEventCallback(TObject Sender, byte[] Data) {
	if (eventHandler != null) {
		TElRSAAlgorithmIdentifier val_pkcs1 = null;
		TElRSAPSSAlgorithmIdentifier val_pss = null;
		TElECDSAAlgorithmIdentifier val_ecdsa = null;
		String hashName = "";
		int hashAlg = 0;
		TElX509CertificateEx req = (Sender instanceof TElX509CertificateEx) ? (TElX509CertificateEx) Sender : null;
		String[] signatureRef = CoreUtils.singletonStringArray("");
		String p = (req.getRemoteSigningParams().getExternalHashCalculation()) ? "InputIsHash=0" : "InputIsHash=1";
		if (req.getGenSignatureAlgorithm() instanceof TElRSAPSSAlgorithmIdentifier) {
			p += ";Scheme=PSS";
			String fullPSSParams = HashAlgorithms.pssParamsString(req.getGenSignatureAlgorithm());
			p = p == null ? fullPSSParams : (fullPSSParams != null ? p + (fullPSSParams) : p);
			hashAlg = ((req.getGenSignatureAlgorithm() instanceof TElRSAPSSAlgorithmIdentifier) ? (TElRSAPSSAlgorithmIdentifier) req.getGenSignatureAlgorithm() : val_pss).getHashAlgorithm();
			hashName = HashAlgorithms.hashAlgorithmName(hashAlg);
		} else if (req.getGenSignatureAlgorithm() instanceof TElRSAAlgorithmIdentifier) {
			p += ";Scheme=PKCS1";
			hashAlg = ((req.getGenSignatureAlgorithm() instanceof TElRSAAlgorithmIdentifier) ? (TElRSAAlgorithmIdentifier) req.getGenSignatureAlgorithm() : val_pkcs1).getHashAlgorithm();
			hashName = HashAlgorithms.hashAlgorithmName(hashAlg);
		} else if (req.getGenSignatureAlgorithm() instanceof TElECDSAAlgorithmIdentifier) {
			hashAlg = ((req.getGenSignatureAlgorithm() instanceof TElECDSAAlgorithmIdentifier) ? (TElECDSAAlgorithmIdentifier) req.getGenSignatureAlgorithm() : val_ecdsa).getHashAlgorithm();
			hashName = HashAlgorithms.hashAlgorithmName(hashAlg);
		}
		eventHandler.fireExternalSign("", hashName, p, CoreUtils.bytesToHex(Data, 0, Data != null ? Data.length : 0), signatureRef);
		return CoreUtils.hexToBytes(CoreUtils.unpackString(signatureRef));
	}
	return SBUtils.emptyArray();
}
public void setName(String value)
{
	CoreUtils.throwNotImplemented();
}

// Rethrows any throwable without declaring it.
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	// Returning RuntimeException lets callers write throw sneakyThrow(t), which satisfies the
	// compiler's checks while the cast rethrows t unchanged.
	throw (T) thrown;
}

// Package-level entry points that hand over to the event and algorithm helpers.
final void forwardEvent(int kind, String eventName, Object subject) {
	// These ten wrappers make the same fireEvent call with their arguments unchanged.
	fireEvent(kind, eventName, subject);
}
final void relayEvent(int kind, String eventName, Object subject) {
	fireEvent(kind, eventName, subject);
}
final void passEvent(int kind, String eventName, Object subject) {
	fireEvent(kind, eventName, subject);
}
final void routeEvent(int kind, String eventName, Object subject) {
	fireEvent(kind, eventName, subject);
}
final void dispatchEvent(int kind, String eventName, Object subject) {
	fireEvent(kind, eventName, subject);
}
final void deliverEvent(int kind, String eventName, Object subject) {
	fireEvent(kind, eventName, subject);
}
final void sendEvent(int kind, String eventName, Object subject) {
	fireEvent(kind, eventName, subject);
}
final void postEvent(int kind, String eventName, Object subject) {
	fireEvent(kind, eventName, subject);
}
final void emitEvent(int kind, String eventName, Object subject) {
	fireEvent(kind, eventName, subject);
}
final void reportEvent(int kind, String eventName, Object subject) {
	fireEvent(kind, eventName, subject);
}
final void forwardConfigureAlgorithms(TElAlgorithmIdentifier forSignature, TElAlgorithmIdentifier forEncryption, int defaultHashAlgorithm) {
	// The third argument reaches applyAlgorithmCurve as its keyAlgorithm, so only the value 23
	// changes its GOST choice.
	applyAlgorithmCurve(forSignature, forEncryption, defaultHashAlgorithm);
}
final void forwardApplyHashAlgorithm(TElAlgorithmIdentifier forSignature, TElAlgorithmIdentifier forEncryption, int defaultHashAlgorithm) {
	// Passes straight through to applyHashAlgorithm; the relay pair below does the same.
	applyHashAlgorithm(forSignature, forEncryption, defaultHashAlgorithm);
}
final void relayConfigureAlgorithms(TElAlgorithmIdentifier forSignature, TElAlgorithmIdentifier forEncryption, int defaultHashAlgorithm) {
	applyAlgorithmCurve(forSignature, forEncryption, defaultHashAlgorithm);
}
final void relayApplyHashAlgorithm(TElAlgorithmIdentifier forSignature, TElAlgorithmIdentifier forEncryption, int defaultHashAlgorithm) {
	applyHashAlgorithm(forSignature, forEncryption, defaultHashAlgorithm);
}

}
