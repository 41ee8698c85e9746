package app.signing;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBECCommon;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElCustomExtension;
import obnorix.Base.TElECAlgorithmIdentifier;
import obnorix.Base.TElGOST3410AlgorithmIdentifier;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBString;
import obnorix.PKI.TElCertificateRequest;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.PKI.TSBCSRRemoteSignEvent;
import obnorix.PKI.TSBCertRemoteSignEvent;

public class CertificateManager extends BaseSigner
	implements TSBCSRRemoteSignEvent.Callback, TSBCertRemoteSignEvent.Callback {
	
	// ==== STATE ====

	protected String tempPath;

	protected Certificate2 certHolder = new Certificate2();
	protected CertRequest certRequestHolder = new CertRequest();
	protected FileEntry state = new FileEntry();

	protected Certificate2 certificate = null;
	protected Certificate2 caCertificate = null;
	protected CertRequest certificateRequest = null;
	protected int encAlgorithm = 32767;
	protected ExternalSignPasswordListener eventHandler;

	public static class Codec extends BaseSigner.ValueConverter {
		public static final Codec instance = new Codec();

		protected Codec() {	}
	}

	// ==== CORE ====

	protected String splitIndexedName(String fullName, TSBString indexValue) {
		// Positions are 1-based: "Name[Index]" yields "Name" and puts "Index" into indexValue
		int bracketPos = SBStrUtils.stringIndexOf(fullName, '[');
		// The bracket must come after at least one character; a leading '[' or no bracket leaves
		// the name whole with an empty index. For "Ext[3]", stringIndexOf gives 4, the name is
		// "Ext" and the index is 3.
		if (bracketPos >= 1) {
			String baseName = SBStrUtils.stringSubstring(fullName, 1, bracketPos - 1);
			// The length excludes the closing bracket: for "Ext[3]" it is 6-4-1 = 1.
			indexValue.value = SBStrUtils.stringSubstring(fullName, bracketPos + 1,
					(fullName != null ? fullName.length() : 0) - bracketPos - 1);
			fullName = baseName;
		} else {
			indexValue.value = "";
		}
		return fullName;
	}

	protected TElCustomExtension findExtension(String oid, boolean select) {
		// Looks up without removing and without adding; the select flag controls whether a missing
		// OID is appended.
		return findOrCreateExtension(oid, false, true, select, null);
	}

	protected TElCustomExtension findOrCreateExtension(
		String oid, boolean selectOID, boolean selectExtSA, boolean selectExtSK, TElStringList extOIDs) {
		try {
			CertExtensionHandler handler = new CertExtensionHandler();
			handler.oid = oid;
			handler.removeMatch = selectOID;
			handler.selectMatch = selectExtSA;
			handler.addIfMissing = selectExtSK;
			handler.oidList = extOIDs;

			// Any extension lookup needs an attached certificate; requests alone are not searched.
			if (certificate == null)
				CoreUtils.throwIntError(1048578, "No certificate provided");

			// An empty or null OID becomes an empty byte array rather than an OID parse.
			if ((handler.oid != null ? handler.oid.length() : 0) > 0)
				handler.oidBytes = SBStrUtils.strToOID(handler.oid);
			else
				handler.oidBytes = SBUtils.emptyArray();

			handler.extensions = certificate.getX509Certificate().getExtensions();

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

			// Only when no standard extension matched are the other extensions scanned, in index
			// order, stopping at the first one that selects.
			if (!handled) {
				int count = handler.extensions.getOtherCount();
				for (int i = 0; i < count; i++) {
					if (handler.selectOtherExtension(i)) {
						handled = true;
						break;
					}
				}

				// A new entry is appended only when requested and a non-empty OID was given; with
				// an empty OID the result stays whatever the handler selected, possibly null.
				if (!handled && handler.addIfMissing && (handler.oid != null ? handler.oid.length() : 0) > 0) {
					// Growing the count by one creates the slot that is fetched next at index
					// count-1 and stamped with the OID.
					handler.extensions.setOtherCount(handler.extensions.getOtherCount() + 1);
					handler.selectedExtension = handler.extensions.getOtherExtension(handler.extensions.getOtherCount() - 1);
					handler.selectedExtension.setOID(handler.oidBytes);
				}
			}

			return handler.selectedExtension;
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	final void fireEvent(int certificateRequest,
						 String property, Object pos) {
		fireIntercept(certificateRequest, property, pos);
	}

	// ==== INTERFACE ====

	public void setCertificate(Certificate2 value) {
		// Assigning the same reference is a no-op. Otherwise the value is copied into certHolder,
		// so later changes to the caller's object are not seen.
		if (value != certificate) {
			Certificate2 newCertificate;
			if (value != null) {
				certHolder.copyFrom(value);
				newCertificate = certHolder;
			} else {
				CoreUtils.ignore(certHolder);
				certHolder = new Certificate2();
				newCertificate = null;
			}
			certificate = newCertificate;

			// The remote-sign callback is rebound on the holder's certificate even when the value
			// was null, because a null value replaces the holder with a fresh one.
			bindCertificateSign(certHolder.getX509Certificate());	
		}
	}

	public void setCertificateRequest(CertRequest value) {
		if (value != certificateRequest) {
			CertRequest newRequest;
			if (value != null) {
				certRequestHolder.copyFrom(value);
				newRequest = certRequestHolder;
			} else {
				CoreUtils.ignore(certRequestHolder);
				certRequestHolder = new CertRequest();
				// The request callback is bound only when the holder is replaced, because a
				// non-null value is copied into the existing holder instead.
				bindCertRequestSign(certRequestHolder.getRequest());
				newRequest = null;
			}
			certificateRequest = newRequest;
		}
	}

	public void loadCertificate(InputStream stream, String password) {
		try {
			// Both references are cleared first, so after a failed load neither a stale
			// certificate nor a stale request remains attached.
			certificate = null;
			certificateRequest = null;

			TElStream instream;
			// With no temp path the whole input is buffered in memory; otherwise it is spooled to
			// a file under tempPath.
			if (SBStrUtils.stringIsEmpty(tempPath)) {
				instream = new TElMemoryStream(stream);
			} else {
				instream = new TElTempFileStream(tempPath, stream);
			}

			try {
				certHolder.setCurve("");
				certHolder.setKeyAlgorithm("");
				boolean certificateLoaded = false;
				try {
					CertLoader.loadCertificateFromTStream(certHolder.getX509Certificate(), instream, password);
					fireIntercept(0, "CertificateManager.AfterLoad.Certificate", certHolder.getX509Certificate());
					certificateLoaded = true;
				} catch (XmlSecurityException ex) {
					// Only these two error codes ask for a password, and only when a listener is
					// attached; any other XmlSecurityException ends the certificate attempt
					// silently and the data falls through to the request parser.
					if ((ex.getErrorCode() == 7426 || ex.getErrorCode() == 7955) && eventHandler != null) {
						String[] newPassword = CoreUtils.packString("");
						boolean[] cancel = CoreUtils.packBoolean(false);
						eventHandler.firePasswordNeeded(newPassword, cancel);

						password = CoreUtils.unpackString(newPassword);

						// The password is taken from the listener even when cancel is set, but it
						// is only used when cancel stays false.
						if (!CoreUtils.unpackBoolean(cancel)) {
							// Rewinding is required because the failed first attempt has already
							// read part of the input.
							SBStreams.setStreamPosition(instream, 0L);
							CertLoader.loadCertificateFromTStream(certHolder.getX509Certificate(), instream, password);
							fireIntercept(0, "CertificateManager.AfterLoad.Certificate", certHolder.getX509Certificate());
							certificateLoaded = true;
						} else {
							// A cancelled prompt throws here, which the generic Exception handler
							// below catches, so a cancel ends up in the request-parsing path
							// rather than leaving the method.
							CoreUtils.throwIntError(1048582, "Cancelled by the user");
						}
					}
				} catch (Exception ex) {
					// not a certificate: the data is tried as a certificate request below
				}

				if (certificateLoaded) {
					certificate = certHolder;
				} else {
					try {
						// The certificate attempt may have consumed the stream, so it is rewound
						// to offset 0 before the same bytes are parsed as a request.
						SBStreams.setStreamPosition(instream, 0L);
						CertLoader.loadCertRequestFromTStream(certRequestHolder.getRequest(), instream);
						certificateRequest = certRequestHolder;
						fireIntercept(0, "CertificateManager.AfterLoad.CertificateRequest", certificateRequest.getRequest());
					} catch (XmlSecurityException ex) {
						// Errors of this type keep their own code; every other failure is reported
						// as an unrecognized format.
						throw ex;
					} catch (Exception ex) {
						ExceptionRaiser.raise(ex, 28311574, "Unrecognized object format");
					}
				}
			} finally {
				// Runs on success and on every failure path, so the stream (and any temporary file
				// behind it) is released whether or not a certificate or a request was recognised.
				instream.close();
				CoreUtils.ignore(instream);
			}
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	public void saveCertificateToStream(OutputStream stream, String password, int format) {
		try {
			byte[] res = saveKey(password, format);
			stream.write(res, 0, res != null ? res.length : 0);
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	public void exportCertificateToStream(OutputStream stream, String password,
										  int how, boolean isOur) {
		try {
			byte[] res;

			// The certificate takes priority: the request is exported only when no certificate is
			// attached.
			if (certificate != null) {
				// The export-key flag is set before the BeforeSave intercept so that listeners see
				// the final state.
				certificate.getX509Certificate().setExportKey(isOur);
				fireIntercept(0, "CertificateManager.BeforeSave.Certificate", certificate.getX509Certificate());
				// Formats: 1 writes the stream form, 2 writes PEM, 3 writes PFX protected by the
				// password, 4 writes SPC; any other value throws.
				if (how == 1) {
					certificate.getX509Certificate().saveToStream(stream);
				} else if (how == 2) {
					if (isOur) {
						// For format 2 with the key included, the PEM certificate and the PEM key
						// are written one after the other into a single output.
						res = SBBufferUtils.sbConcatArrays(certificate.getX509Certificate().saveToBuffer("", 2),
								certificate.getX509Certificate().saveKeyToBuffer(password, 2));

						stream.write(res, 0, res != null ? res.length : 0);
					} else {
						certificate.getX509Certificate().saveToStreamPEM(stream, "");
					}
				} else if (how == 3) {
					certificate.getX509Certificate().saveToStreamPFX(stream, password);
				} else if (how == 4) {
					certificate.getX509Certificate().saveToStreamSPC(stream);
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
			throw rethrowUnchecked(thrown);
		}
	}

	public void setX509Certificate(Object cert) {
		certificate = null;
		certificateRequest = null;
		certHolder.setCurve("");
		certHolder.setKeyAlgorithm("");
		// Any object that is not an X509Certificate throws, and in that case both references have
		// already been cleared.
		if (cert instanceof X509Certificate) {
			certHolder.getX509Certificate().fromX509Certificate((X509Certificate) cert);
			certificate = certHolder;
		}
		else {
			CoreUtils.throwIntError(28311562, "Unsupported certificate format");
		}
	}

	// ==== PROPERTIES ====

	@Override
	protected void applySetting(String name, String value) {
		if (SBStrUtils.stringEquals(name, "TempPath", true))
			tempPath = Codec.instance.asText(value);
		else if (SBStrUtils.stringEquals(name, "SignaturePIN", true))
			setTokenPin(value);
		else if (SBStrUtils.stringEquals(name, "EncAlgorithm", true)) {
			String str = Codec.instance.asText(value);
			encAlgorithm = CryptoParamMapper.convertAlgorithm(str);
		} else if (SBStrUtils.stringStartsWith(name, "Ext", true))
			setExtensionProperty(SBStrUtils.stringSubstring(name, 4), value);
		else
			super.applySetting(name, value);
	}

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
			throw rethrowUnchecked(thrown);
		}
	}

	public void exportCertificateToFile(String fileName, String password,
										int how, boolean isOur) {
		try {
			byte[] res;

			if (certificate != null) {
				// The public format number is mapped to the library's own code before the save
				// calls use it.
				int certificateFormat = CryptoParamMapper.x509FormatCode(how);
				certificate.getX509Certificate().setExportKey(isOur);
				fireIntercept(0, "CertificateManager.BeforeSave.Certificate", certificate.getX509Certificate());
				if (how == 2) {
					if (isOur) {
						res = SBBufferUtils.sbConcatArrays(certificate.getX509Certificate().saveToBuffer("", certificateFormat),
							certificate.getX509Certificate().saveKeyToBuffer(password, 2));

						OutputStream stream = CoreUtils.openOutput(fileName);
						try {
							stream.write(res, 0, res != null ? res.length : 0);
						} finally {
							stream.close();
							CoreUtils.ignore(stream);
						}
					} else {
						certificate.getX509Certificate().saveToFile(fileName, "", certificateFormat);
					}
				} else {
					// A result of -1 from saveToFile signals a format it cannot write.
					if (certificate.getX509Certificate().saveToFile(fileName, password, certificateFormat) == -1) {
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
			throw rethrowUnchecked(thrown);
		}
	}

	public void setExtensionValue(String oid, byte[] value) {
		TElCustomExtension ext = findExtension(oid, true);
		if (ext != null) {
			// The value is copied, so later changes to the caller's array do not touch the
			// extension.
			ext.setValue(CoreUtils.copyOfBytes(value));

			byte[] objectID = SBStrUtils.strToOID(oid);
			// The OID is rewritten only when it differs, which also fills in the OID of a freshly
			// appended entry.
			if (!SBBufferUtils.compareContent(ext.getOID(), objectID))
				ext.setOID(objectID);
		}
	}

	protected void applyAlgorithmCurve(TElAlgorithmIdentifier algIdentifier,
									   TElAlgorithmIdentifier paramIdentifier,
									   int keyAlgorithm) {
		int alternateCurveId;

		// For EC keys the curve comes from the certificate, then from the request; with neither
		// attached the lookup code is -1.
		if (algIdentifier instanceof TElECAlgorithmIdentifier) {
			if (certificate != null) {
				alternateCurveId = CryptoParamMapper.nameToAltTableCode(certificate.getCurve());
			} else if (certificateRequest != null) {
				alternateCurveId = CryptoParamMapper.nameToAltTableCode(certificateRequest.curve);
			} else {
				alternateCurveId = -1;
			}

			((TElECAlgorithmIdentifier) algIdentifier).setCurve(SBECCommon.getOIDByCurve(alternateCurveId));
		} else if (algIdentifier instanceof TElGOST3410AlgorithmIdentifier) {
			// Key algorithm 23 uses the GOST R 34.10-1994 parameter set; any other value uses the
			// EC GOST set.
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
		request.setOnRemoteSign(new TSBCSRRemoteSignEvent(this));
	}

	protected void bindCertificateSign(TElX509CertificateEx cert) {
		cert.setOnRemoteSign(new TSBCertRemoteSignEvent(this));
	}

}
