/*
 * Holds one SSH key and moves it between files, streams, byte arrays, a certificate wrapper and a
 * key holder. The load and import methods create the key object on demand. They try it as a
 * private key first and fall back to a public key, and they drop the key if both attempts fail.
 * Each export method applies the KeyFormat setting to the key only for the length of the call and
 * restores the previous format in a finally block. The TempPath setting decides whether streamed
 * data goes through memory or a temporary file. Certificates and key material are copied into
 * instances this class owns.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBEOLMarker;
import obnorix.Base.TSBInteger;
import obnorix.SSHCommon.TSBSSHKeyFormat;

public class SshKeyStore extends BaseSigner {
	/**
	 * Owned instance that setCertificate and loadCertificate fill; certificate is only ever this
	 * object or null, so a caller's object is never stored directly.
	 */
	protected CertificateWrapper certificateCopy;
	protected CertificateWrapper certificate;
	/**
	 * Same arrangement as the certificate pair: keyMaterial is either this owned copy or null.
	 */
	protected KeyHolder keyMaterialCopy;
	protected KeyHolder keyMaterial;
	protected SshKey key;
	/**
	 * Empty means streams are buffered in memory; otherwise a temporary file stream at this path
	 * is used. Set through the TempPath setting.
	 */
	protected String tempPath;
	/**
	 * -1 keeps the key's own format on export; any other value is turned into a format by
	 * SshKeyTypes.formatFromCode for a single export.
	 */
	protected int keyFormat;
	
	public SshKeyStore(Object owner, Object logger) {
		super(owner, logger);
		certificateCopy = new CertificateWrapper();
		certificate = null;
		keyMaterialCopy = new KeyHolder();
		keyMaterial = null;
		key = null;
		tempPath = "";
		keyFormat = -1;
	}
	
	public SshKey getKey() {
		return key;
	}
	
	// keyType: 0 = private key, 1 = public key
	public void exportKey(int keyType, OutputStream output, String password) {
		if (key == null)
			CoreUtils.throwIntError(1048578, "No key provided");

		// The saved format is put back in the finally block, even when the export throws, so the
		// KeyFormat setting never lingers on the key.
		TSBSSHKeyFormat oldKeyFormat = key.key.getKeyFormat();
		if (keyFormat != -1)
			key.key.setKeyFormat(SshKeyTypes.formatFromCode(keyFormat));
		key.key.setPreserveLoadedKeyParams(true);
		try {
			switch (keyType) {
				case 0:
					if (!key.getIsPrivate())
						CoreUtils.throwIntError(34603009, "No SSH private key");
					
					TElStream keyStream = SBStrUtils.stringIsEmpty(tempPath) ? (TElStream)(new TElMemoryStream(null, output)) : (TElStream)(new TElTempFileStream(tempPath, output));
					try {
						int res = key.key.savePrivateKey(keyStream, password);
						if (res != 0)
							CoreUtils.throwFormattedIntError(34603009, "Failed to export ssh key: %d", res);
					} finally {
						// The wrapper is closed in finally so it is released even when saving
						// fails.
						keyStream.close();
						CoreUtils.ignore(keyStream);
					}
					break;

				case 1:
					if (!key.getIsPublic())
						CoreUtils.throwIntError(34603009, "No SSH public key");

					TElStream publicKeyStream = SBStrUtils.stringIsEmpty(tempPath) ? (TElStream)(new TElMemoryStream(null, output)) : (TElStream)(new TElTempFileStream(tempPath, output));
					try {
						// Public keys are written with CRLF line endings here, just as in the file
						// and byte-array exports.
						int res = key.key.savePublicKey(publicKeyStream, TSBEOLMarker.emCRLF);
						if (res != 0)
							CoreUtils.throwFormattedIntError(34603009, "Failed to export ssh key: %d", res);
					} finally {
						publicKeyStream.close();
						CoreUtils.ignore(publicKeyStream);
					}					
					break;

				default:
					CoreUtils.throwIntError(1048577, "Unsupported key type");
			}
		} finally {
			key.key.setKeyFormat(oldKeyFormat);
		}
	}
	
	/**
	 * Applies the same format switch and checks as exportKey, but the library writes straight to
	 * the named file, so TempPath plays no part.
	 */
	public void exportKeyToFile(int keyType, String fileName, String password) {
		if (key == null)
			CoreUtils.throwIntError(1048578, "No key provided");

		TSBSSHKeyFormat oldKeyFormat = key.key.getKeyFormat();
		if (keyFormat != -1)
			key.key.setKeyFormat(SshKeyTypes.formatFromCode(keyFormat));
		key.key.setPreserveLoadedKeyParams(true);
		try {
			switch (keyType) {
				case 0:
					if (key.getIsPrivate()) {
						int res = key.key.savePrivateKey(fileName, password);
						if (res != 0)
							CoreUtils.throwFormattedIntError(34603009, "Failed to export ssh key: %d", res);
					} else
						CoreUtils.throwIntError(34603009, "No SSH private key");
					break;

				case 1:
					if (key.getIsPublic()) {
						int res = key.key.savePublicKey(fileName, TSBEOLMarker.emCRLF);
						if (res != 0)
							CoreUtils.throwFormattedIntError(34603009, "Failed to export ssh key: %d", res);
					} else
						CoreUtils.throwIntError(34603009, "No SSH public key");
					break;

				default:
					CoreUtils.throwIntError(1048577, "Unsupported key type");
			}
		} finally {
			key.key.setKeyFormat(oldKeyFormat);
		}
	}
	
	public void setCertificate(CertificateWrapper value) {
		// The identity check makes passing back the object from getCertificate, which is
		// certificateCopy, a no-op, so the copy is never copied onto itself. Null only clears the
		// reference.
		if (value != certificate) {
			if (value != null) {
				certificateCopy.copyFrom(value);
				certificate = certificateCopy;
			} else
				certificate = null;
		}
	}
	
	/**
	 * Uses the same identity check and owned-copy rule as setCertificate.
	 */
	public void setKeyMaterial(KeyHolder value) {
		if (value != keyMaterial) {
			if (value != null) {
				keyMaterialCopy.copyFrom(value);
				keyMaterial = keyMaterialCopy;
			} else
				keyMaterial = null;
		}
	}
	
	/**
	 * Reuses the existing SshKey when there is one and copies newValue into it; null releases the
	 * current key.
	 */
	public void setKey(SshKey newValue) {
		if (newValue == null) {
			if (key != null) {
				CoreUtils.ignore(key);
				key = null;
			}
		} else {
			if (!(key != null))
				key = new SshKey();
			key.copyFrom(newValue);
		}
	}
	
	/**
	 * Reads the whole input through a memory or temp-file wrapper. A failed import also discards
	 * any key that was already loaded, because the same key object is reused.
	 */
	public void importKey(InputStream input, String password) {
		if (!(key != null))
			key = new SshKey();

		TElStream keyStream = SBStrUtils.stringIsEmpty(tempPath) ? (TElStream)(new TElMemoryStream(input)) : (TElStream)(new TElTempFileStream(tempPath, input));
		try {
			boolean privateKey = false;
			try {
				// Rewinding before each attempt matters: the private attempt may already have
				// consumed the stream before the public attempt reads it.
				SBStreams.setStreamPosition(keyStream, 0);
				// Any exception or nonzero result here only means the data is not a private key.
				// Errors such as a wrong password are therefore hidden, and only the public-key
				// failure is reported.
				privateKey = key.key.loadPrivateKey(keyStream, password) == 0;
			} catch (Throwable t) {
			}

			// not a private key: retry as a public key
			if (!privateKey) {
				try {
					SBStreams.setStreamPosition(keyStream, 0);
					int res = key.key.loadPublicKey(keyStream);
					if (res != 0)
						CoreUtils.throwIntError(res, "Failed to load key");
				} catch (Exception e) {
					CoreUtils.ignore(key);
					key = null;
					StreamUtils.throwWithMessage(e, "Failed to load key");
				}
			}
		} finally {
			keyStream.close();
			CoreUtils.ignore(keyStream);
		}
	}
	
	@Override
	protected void applySetting(String name, String value) {
		// Names match without regard to case, so "temppath" also sets tempPath; unknown names go
		// to the base class.
		if (CoreUtils.equalsIgnoreCaseNullable(name, "TempPath"))
			tempPath = SshKeyStore.Converter.instance.decodeString(value);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "KeyFormat"))
			keyFormat = SshKeyStore.Converter.instance.decodeInt(value);
		else
			super.applySetting(name, value);
	}
	
	/**
	 * Maps the algorithm name to a type code, and 65535 is rejected before any key is created. The
	 * key is then generated in place; if the generator throws, the key is set to null and the
	 * error is rethrown with a message.
	 */
	public void generateKey(String keyAlgorithm, String curve, String options, int bits) {
		int typeCode = SshKeyTypes.keyTypeId(keyAlgorithm);
		if (typeCode == 65535)
			CoreUtils.throwIntError(1048577, "Unsupported key algorithm");

		if (!(key != null))
			key = new SshKey();

		int curveCode = SshKeyTypes.curveId(curve);
		switch (typeCode) {
			// Codes 0 and 1 use only bits; the curve is ignored.
			case 0:
			case 1:
				try {
					key.key.generate(typeCode, bits);
				} catch (Exception e) {
					CoreUtils.ignore(key);
					key = null;
					StreamUtils.throwWithMessage(e, "Failed to generate key");
				}
				break;

			case 2:
				// A curve name that curveId maps to 32767 is rejected. With an empty curve, a
				// result of 32767 falls back to generation by bit length, while any other curve
				// code generates on that curve.
				if (!SBStrUtils.stringIsEmpty(curve) && (curveCode == 32767))
					CoreUtils.throwIntError(1048577, "Unsupported curve");

				if (curveCode == 32767) {
					try {
						key.key.generate(typeCode, bits);
					} catch (Exception e) {
						CoreUtils.ignore(key);
						key = null;
						StreamUtils.throwWithMessage(e, "Failed to generate key");
					}
				} else {
					try {
						key.key.generateEC(curveCode);
					} catch (Exception e) {
						CoreUtils.ignore(key);
						key = null;
						StreamUtils.throwWithMessage(e, "Failed to generate key");
					}
				}
				break;

			case 3:
				// Code 3 requires a curve, accepts only curve codes 12 and 13, and ignores bits.
				if (SBStrUtils.stringIsEmpty(curve))
					CoreUtils.throwIntError(1048577, "Curve is not set");

				if ((curveCode != 12) && (curveCode != 13))
					CoreUtils.throwIntError(1048577, "Unsupported curve");

				try {
					key.key.generateEdDSA(curveCode);
				} catch (Exception e) {
					CoreUtils.ignore(key);
					key = null;
					StreamUtils.throwWithMessage(e, "Failed to generate key");
				}
				break;
		}
	}
	
	/**
	 * Always throws; no named parameters are supported.
	 */
	public void setParameter(String name, byte[] value) {
		CoreUtils.throwIntError(1048580, "Unsupported key parameter");
	}
	
	/**
	 * Works like importKey but on a byte array; a null array is passed with length 0.
	 */
	public void importKeyBytes(byte[] keyContents, String password) {
		if (!(key != null))
			key = new SshKey();

		boolean privateKey = false;
		try {
			privateKey = key.key.loadPrivateKey(keyContents, keyContents != null ? keyContents.length : 0, password) == 0;
		} catch (Throwable t) {
		}

		if (!privateKey) {
			try {
				int res = key.key.loadPublicKey(keyContents, keyContents != null ? keyContents.length : 0);
				if (res != 0)
					CoreUtils.throwIntError(res, "Failed to load key");
			} catch (Exception e) {
				CoreUtils.ignore(key);
				key = null;
				StreamUtils.throwWithMessage(e, "Failed to load key");
			}
		}
	}
	
	/**
	 * Returns the private or public key encoded in the configured format, following the same
	 * format swap and checks as exportKey.
	 */
	public byte[] exportKeyBytes(int keyType, String password) {
		if (key == null)
			CoreUtils.throwIntError(1048578, "No key provided");

		TSBInteger sz = new TSBInteger();
		byte[] res = null;
		TSBSSHKeyFormat oldKeyFormat = key.key.getKeyFormat();
		if (keyFormat != -1)
			key.key.setKeyFormat(SshKeyTypes.formatFromCode(keyFormat));
		key.key.setPreserveLoadedKeyParams(true);
		try {
			// first call queries the required size, second call writes the data
			switch (keyType) {
				case 0:
					if (!key.getIsPrivate())
						CoreUtils.throwIntError(34603009, "No SSH private key");
					
					sz.value = 0;
					// The first call uses a null buffer so the library reports the needed size in
					// sz, and its return value is ignored. The second call fills the buffer and
					// may lower sz, and the last resize trims to that. If the query reports 1700
					// and the write reports 1680, 1680 bytes are returned.
					key.key.savePrivateKey(null, sz, password);
					res = CoreUtils.resizeBytes(res, sz.value);
					int privateResult = key.key.savePrivateKey(res, sz, password);
					if (privateResult != 0)
						CoreUtils.throwFormattedIntError(34603009, "Failed to export ssh key: %d", privateResult);
					res = CoreUtils.resizeBytes(res, sz.value);
					break;

				case 1:
					if (!key.getIsPublic())
						CoreUtils.throwIntError(34603009, "No SSH public key");

					sz.value = 0;
					key.key.savePublicKey(null, sz, TSBEOLMarker.emCRLF);
					res = CoreUtils.resizeBytes(res, sz.value);
					int publicResult = key.key.savePublicKey(res, sz, TSBEOLMarker.emCRLF);
					if (publicResult != 0)
						CoreUtils.throwFormattedIntError(34603009, "Failed to export ssh key: %d", publicResult);
					res = CoreUtils.resizeBytes(res, sz.value);
					break;

				default:
					CoreUtils.throwIntError(1048577, "Unsupported key type");
			}
		} finally {
			key.key.setKeyFormat(oldKeyFormat);
		}

		return res;
	}
	
	public byte[] getParameter(String name) {
		// Always throws before the return is reached.
		CoreUtils.throwIntError(1048580, "Unsupported key parameter");
		return null;
	}
	
	public CertificateWrapper getCertificate() {
		return certificate;
	}
	
	@Override
	protected String readSetting(String name) {
		// Mirrors applySetting; KeyFormat reads back as the encoded -1 while unset.
		if (CoreUtils.equalsIgnoreCaseNullable(name, "TempPath"))
			return SshKeyStore.Converter.instance.encodeString(tempPath);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "KeyFormat"))
			return SshKeyStore.Converter.instance.encodeInt(keyFormat);
		else
			return super.readSetting(name);
	}
	
	/**
	 * File-based version of the private-then-public load used by importKey.
	 */
	public void loadKey(String fileName, String password) {
		if (!(key != null))
			key = new SshKey();

		boolean privateKey = false;
		try {
			privateKey = key.key.loadPrivateKey(fileName, password) == 0;
		} catch (Throwable t) {
		}

		if (!privateKey) {
			try {
				int res = key.key.loadPublicKey(fileName);
				if (res != 0)
					CoreUtils.throwIntError(res, "Failed to load key");
			} catch (Exception e) {
				CoreUtils.ignore(key);
				key = null;
				StreamUtils.throwWithMessage(e, "Failed to load key");
			}
		}
	}
	
	public KeyHolder getKeyMaterial() {
		return keyMaterial;
	}
	
	/**
	 * Needs a loaded key and accepts only the name Headers, whose decoded value replaces the key's
	 * header text.
	 */
	public void setHeaders(String name, String value) {
		if (!(key != null))
			CoreUtils.throwIntError(1048578, "No key provided");

		if (SBStrUtils.stringEquals(name, "Headers", true))
			key.key.getHeaders().setText(SshKeyStore.Converter.instance.decodeString(value));
		else
			CoreUtils.throwIntError(1048580, "Unsupported key parameter");
	}
	
	/**
	 * Returns the key's header text encoded by the shared converter; any other name throws.
	 */
	public String getHeaders(String name) {
		String res = null;
		if (!(key != null))
			CoreUtils.throwIntError(1048578, "No key provided");

		if (SBStrUtils.stringEquals(name, "Headers", true))
			res = SshKeyStore.Converter.instance.encodeString(key.key.getHeaders().getText());
		else {
			CoreUtils.throwIntError(1048580, "Unsupported key parameter");
			res = null;
		}

		return res;
	}
	
	/**
	 * Exposes the loaded key's certificate through certificateCopy, so getCertificate afterwards
	 * returns that wrapper.
	 */
	public void loadCertificate() {
		if (!(key != null))
			CoreUtils.throwIntError(1048578, "No key provided");

		if (!(key.getKey().getCertificate() != null))
			CoreUtils.throwIntError(1048578, "No key certificate has been provided");

		certificateCopy.setCertificate(key.getKey().getCertificate());
		certificate = certificateCopy;
	}
	
	/**
	 * Prefers the key's own material and falls back to the material of its certificate; an error
	 * is raised when neither exists.
	 */
	public void loadKeyMaterial() {
		if (!(key != null))
			CoreUtils.throwIntError(1048578, "No key provided");

		if (key.getKey().getKeyMaterial() != null) {
			keyMaterialCopy.setKeyMaterial(key.getKey().getKeyMaterial());
			keyMaterial = keyMaterialCopy;
		} else {
			if ((key.getKey().getCertificate() != null) && (key.getKey().getCertificate().getKeyMaterial() != null)) {
				keyMaterialCopy.setKeyMaterial(key.getKey().getCertificate().getKeyMaterial());
				keyMaterial = keyMaterialCopy;
			} else
				CoreUtils.throwIntError(1048578, "No key crypto key has been provided");
		}
	}
	
	/**
	 * Needs a certificate set through setCertificate or loadCertificate; the key is created on
	 * demand and filled from it.
	 */
	public void importCertificate() {
		if (!((certificate != null) && (certificate.getCertificate() != null)))
			CoreUtils.throwIntError(1048578, "No certificate provided");

		if (!(key != null))
			key = new SshKey();

		key.key.import_(certificate.getCertificate());
	}
	
	public void importKeyMaterial() {
		if (!((keyMaterial != null) && ((keyMaterial.getKey() != null)))) {
			CoreUtils.throwIntError(1048578, "No key provided");
			return;
		}

		// 2 = private key, 1 = public key
		int keyType = 0;
		// A holder that is neither private nor public is rejected before any key object is
		// created.
		if (keyMaterial.isPrivate())
			keyType = 2;
		else {
			if (keyMaterial.isPublic())
				keyType = 1;
			else
				CoreUtils.throwIntError(1048578, "Invalid key type");
		}

		if (!(key != null))
			key = new SshKey();

		// The KeyManager is used only to turn the material into bytes, with format code 3 and the
		// type chosen above, and it is released in finally.
		KeyManager crypto = new KeyManager(null, null);
		try
		{
			crypto.setActiveKey(keyMaterial);
			byte[] keyBytes = crypto.exportKeyBytes(3, keyType);
			int res = -1;
			try {
				// Private bytes are loaded with an empty password.
				res = keyMaterial.isPrivate() ? key.key.loadPrivateKey(keyBytes, keyBytes != null ? keyBytes.length : 0, "") :
					key.key.loadPublicKey(keyBytes, keyBytes != null ? keyBytes.length : 0);
			} catch (Exception e) {
				CoreUtils.ignore(key);
				key = null;
				StreamUtils.throwWithMessage(e, "Failed to import key");
			}

			// A nonzero load result keeps the key object but raises an error.
			if (res != 0)
				CoreUtils.throwIntError(1048578, "Invalid key");
		} finally {
			CoreUtils.ignore(crypto);
		}
	}
	
	/**
	 * Shared converter that the settings and header methods use to encode and decode string and
	 * integer values; all of them go through instance.
	 */
	public static class Converter extends BaseSigner.ValueConverter {
		protected Converter() {
			super();
		}
		
		public static final Converter instance = new Converter();
	}
}
