/*
 * Holds one OpenPGP key in a PgpKeyInfo and runs every key operation on it: loading from a stream,
 * bytes or a file; exporting the key or a one-key keyring; generating, regenerating and
 * re-protecting keys; and adding, removing and revoking users and subkeys. A key must first be put
 * in place by setKey, an import, loadFromFile or a generate call, and almost every method checks
 * that it exists before doing anything. Where the PgpKeyInfo holds a secret key, that branch is
 * taken; otherwise the public key is used, and signing steps then need signerKey to hold a secret
 * key. The TempPath, Armor, ArmorHeaders, ArmorBoundary and HashAlgorithm settings arrive through
 * applySetting and are read back by readSetting. The export methods and the before-sign callback
 * read them from the fields.
 */
package app.signing;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.PGP.SBPGPUtils;
import obnorix.PGP.TElPGPKeyring;
import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TElPGPSecretKey;
import obnorix.PGP.TElPGPSecretSubkey;
import obnorix.PGP.TElPGPSignature;
import obnorix.PGP.TElPGPUserID;
import obnorix.PGP.TSBPGPBeforeSignEvent;
import obnorix.PGP.TSBPGPProtectionType;

/**
 * PGP Key manipulation utility class.
 */
public class PgpKeyWrapper extends BaseSigner implements
	TSBPGPBeforeSignEvent.Callback {

	/**
	 * Shared converter that applySetting and readSetting use to turn setting text into field
	 * values and back. The constructor is protected, so outside code uses the static instance
	 * rather than building its own.
	 */
	public static class Converter extends ValueConverter {
		public static final Converter instance = new Converter();

		protected Converter() { }
	}

	/*
	 * Fields
	 */
	protected String tempPath;
	protected PgpKeyManagerEvents listener;
	/**
	 * The key every operation works on. It stays null until setKey, an import, loadFromFile or a
	 * generate call sets it. The import and generate paths reuse an existing PgpKeyInfo and swap
	 * only its secret or public key.
	 */
	protected PgpKeyInfo key;
	/**
	 * Used only when key holds no secret key. Its secret key then signs revocations and new user
	 * certifications, and those methods fail with "No secret key is available" when it or its
	 * secret key is null.
	 */
	protected PgpKeyInfo signerKey;
	/**
	 * Passed as the armor flag to every saveToStream and saveToFile call in the export methods.
	 */
	protected boolean armor;
	/**
	 * Applied only when non-empty. It is written into the header list of the key object being
	 * exported, so it stays on that object for later exports too.
	 */
	protected String armorHeaders;
	protected String armorBoundary;
	/**
	 * Read by the before-sign callback. Empty means signatures keep whatever hash they already
	 * carry.
	 */
	protected String hashAlgorithm;

	/**
	 * Initializes a new instance of the PgpKeyWrapper class with the specified owner.
	 *
	 * @param owner The owner control of the PgpKeyWrapper instance.
	 */
	public PgpKeyWrapper(Object owner, Object context) {
		super(owner, context);

		// Owner-specific notifications are kept only when the owner implements
		// PgpKeyManagerEvents. Otherwise listener stays null.
		if (owner instanceof PgpKeyManagerEvents) listener = (PgpKeyManagerEvents)owner;

		// Empty strings here mean that no export and no signature is changed until the settings
		// are given values.
		key = null;
		signerKey = null;
		armor = false;
		armorHeaders = "";
		armorBoundary = "";
		hashAlgorithm = "";
	}

	/**
	 * Returns the key currently set to the object.
	 */
	public PgpKeyInfo getKey() {
		return key;
	}

	/**
	 * Allows removing a subkey from the keypair.
	 *
	 * @param index The index of the subkey to remove, zero-based.
	 */
	public void removeSubkey(int index) {
		if (key == null) {
			CoreUtils.throwIntError(0x100002, "No key provided");
		}

		if (key.isSubkey()) {
			CoreUtils.throwIntError(0x1A00006, "The operation is not supported on a subkey");
		}

		TElPGPSecretKey secKey = null;
		TElPGPPublicKey pubKey = null;

		// The secret key wins when both are present, so the subkey is removed from the secret key
		// only. The index goes straight to the library's removeSubkey; revokeSubkey is the method
		// that checks the range itself.
		if (key.getSecretKey() instanceof TElPGPSecretKey) {
			secKey = (TElPGPSecretKey)((key.getSecretKey() instanceof TElPGPSecretKey) ? key.getSecretKey() : null);
			secKey.removeSubkey(index);
		}
		else if (key.getPublicKey() instanceof TElPGPPublicKey) {
			pubKey = (TElPGPPublicKey)((key.getPublicKey() instanceof TElPGPPublicKey) ? key.getPublicKey() : null);
			pubKey.removeSubkey(index);
		}
		else {
			CoreUtils.throwIntError(0x1A00002, "Invalid key");
		}
	}

	/**
	 * Adds a new subkey to the keypair.
	 *
	 * @param bits The size of the generated subkey, in bits.
	 * @param algorithm The algorithm of the generated subkey.
	 * @param expiresInDays Specifies the number of days from now when the newly generated subkey expires.
	 */
	public void generateSubkey(int bits, String algorithm, int expiresInDays) {
		if (key == null) {
			CoreUtils.throwIntError(0x100002, "No key provided");
		}

		if (key.isSubkey()) {
			CoreUtils.throwIntError(0x1A00006, "The operation is not supported on a subkey");
		}

		// Secret branch: the new subkey is generated under the primary key's current passphrase
		// and added whole to the secret key.
		if (key.getSecretKey() instanceof TElPGPSecretKey) {
			TElPGPSecretSubkey subkey = new TElPGPSecretSubkey();
			try {
				// The algorithm name is turned into a library code by PgpCodeMapper before
				// generation.
				subkey.generate(key.getSecretKey().getPassphrase(), bits,
						PgpCodeMapper.publicKeyAlgorithmToCode(algorithm), true, expiresInDays);
				((key.getSecretKey() instanceof TElPGPSecretKey) ? (TElPGPSecretKey)key.getSecretKey() : null).addSubkey(subkey);
			} finally {
				CoreUtils.ignore(subkey);
			}
		}
		else if (key.getPublicKey() instanceof TElPGPPublicKey) {
			// Public-only branch: the subkey is generated with an empty passphrase, and only its
			// public part is added to the public key.
			TElPGPSecretSubkey subkey = new TElPGPSecretSubkey();
			try {
				subkey.generate("", bits, PgpCodeMapper.publicKeyAlgorithmToCode(algorithm), true,
						expiresInDays);
				((key.getPublicKey() instanceof TElPGPPublicKey) ?
					(TElPGPPublicKey)key.getPublicKey() : null)
						.addSubkey(subkey.getPublicKey());
			} finally {
				CoreUtils.ignore(subkey);
			}
		}
		else {
			CoreUtils.throwIntError(0x1A00002, "Invalid key");
		}
	}
	/**
	 * Assigns the key information to this object.
	 *
	 * @param key The key to copy, or null to release the current key.
	 */
	public void setKey(PgpKeyInfo key) {
		// A null argument clears the current key. Otherwise the argument's contents are copied
		// with copyFrom into this.key, which is created first if needed. The caller's object
		// itself is never stored.
		if (key == null) {
			if (this.key != null) {
				CoreUtils.ignore(this.key);
				this.key = null;
			}
		}
		else {
			if (!(this.key != null)) {
				this.key = new PgpKeyInfo();
			}

			this.key.copyFrom(key);
		}
	}
	/**
	 * Reads the OpenPGP key from the stream. No passphrase is required for importing.
	 *
	 * @param in
	 *   Instance of the resource or component from which you want to import the key.
	 */
	public void importKeyFromStream(java.io.InputStream in) {
		if (in == null) {
			CoreUtils.throwIntError(0x100001, "No input stream provided");
		}

		// With no TempPath the input is buffered in memory; otherwise a temporary file is created
		// under tempPath.
		TElStream stream = (CoreUtils.isNullOrEmpty(tempPath))
				? new TElMemoryStream(in) : new TElTempFileStream(tempPath, in);
		try {

			boolean loaded = false;

			try {
				TElPGPSecretKey secKey = new TElPGPSecretKey();
				try {
					// Rewinding before each attempt lets the public-key attempt start at byte 0
					// even after a failed secret-key parse has read part of the data.
					SBStreams.setStreamPosition(stream, 0);
					// A parse failure is swallowed here on purpose, so the same data is next tried
					// as a public key. Secret is tried first because a secret key file would also
					// contain public data.
					secKey.loadFromStream(stream);
					if (key == null) key = new PgpKeyInfo();
					key.setSecretKey(secKey);
					loaded = true;
				} catch (Throwable ignored) {
				}
				finally {
					CoreUtils.ignore(secKey);
				}

				if (!loaded) {
					TElPGPPublicKey pubKey = new TElPGPPublicKey();
					try {
						SBStreams.setStreamPosition(stream, 0);
						pubKey.loadFromStream(stream);
						if (key == null) key = new PgpKeyInfo();
						key.setPublicKey(pubKey);
						loaded = true;
					} catch (Throwable ignored) {
					}
					finally {
						CoreUtils.ignore(pubKey);
					}
				}
			}
			finally {
				// The stream is closed before the loaded check, so the "Invalid key data" error
				// comes after the input has been closed.
				stream.close();
			}

			if (!loaded) {
				CoreUtils.throwIntError(0x1A00002, "Invalid key data");
			}
		}
		finally {
			CoreUtils.ignore(stream);
		}
	}

	/**
	 * Writes the OpenPGP key to the stream.
	 *
	 * @param out
	 *   A stream that will receive the key.
	 */
	public void exportKeyToStream(java.io.OutputStream out) {
		if (out == null) {
			CoreUtils.throwIntError(0x100001, "No output stream provided");
		}

		if (key == null) {
			CoreUtils.throwIntError(0x100002, "No key provided");
		}

		if (key.isSubkey()) {
			CoreUtils.throwIntError(0x1A00006, "The operation is not supported on a subkey");
		}

		// Both kinds of key are checked before any output stream is opened, so an invalid key
		// produces no output at all.
		if (!(key.getSecretKey() instanceof TElPGPSecretKey)
				&& !(key.getPublicKey() instanceof TElPGPPublicKey)) {
			CoreUtils.throwIntError(0x1A00002, "Invalid key");
		}

		// With no TempPath, output goes through a memory stream; otherwise it goes through a
		// temporary file under tempPath.
		TElStream stream = (CoreUtils.isNullOrEmpty(tempPath))
				? new TElMemoryStream(null, out) : new TElTempFileStream(tempPath, out);
		try {

			// When both keys exist, the secret key is written, including its public part as the
			// library serialises it.
			if (key.getSecretKey() instanceof TElPGPSecretKey) {
				if (this.armorHeaders != null && this.armorHeaders.length() > 0) {
					((key.getSecretKey() instanceof TElPGPSecretKey) ?
						(TElPGPSecretKey)key.getSecretKey() : null)
							.getArmorHeaders()
							.setText(this.armorHeaders);
				}
				if (this.armorBoundary != null && this.armorBoundary.length() > 0) {
					((key.getSecretKey() instanceof TElPGPSecretKey) ?
						(TElPGPSecretKey)key.getSecretKey() : null)
							.setArmorBoundary(this.armorBoundary);
				}

				((key.getSecretKey() instanceof TElPGPSecretKey)
					? (TElPGPSecretKey)key.getSecretKey() : null)
						.saveToStream(stream, armor);
			}
			else {
				if (this.armorHeaders != null && this.armorHeaders.length() > 0) {
					((key.getPublicKey() instanceof TElPGPPublicKey)
						? (TElPGPPublicKey)key.getPublicKey() : null)
							.getArmorHeaders()
							.setText(this.armorHeaders);
				}
				if (this.armorBoundary != null && this.armorBoundary.length() > 0) {
					((key.getPublicKey() instanceof TElPGPPublicKey)
						? (TElPGPPublicKey)key.getPublicKey() : null)
							.setArmorBoundary(this.armorBoundary);
				}

				((key.getPublicKey() instanceof TElPGPPublicKey)
					? (TElPGPPublicKey)key.getPublicKey() : null)
						.saveToStream(stream, armor);
			}
		}
		finally {
			stream.close();
			CoreUtils.ignore(stream);
		}
	}

	/**
	 * Writes the key information to the specified file.
	 *
	 * @param fileName The name of the file to save the Key information in.
	 */
	public void saveToFile(String fileName) {
		// The checks run in this order: missing key, then missing file name, then subkey. tempPath
		// plays no part here because the library writes the file directly.
		if (key == null) {
			CoreUtils.throwIntError(0x100002, "No key provided");
		}

		if (CoreUtils.isNullOrEmpty(fileName)) {
			CoreUtils.throwIntError(0x100001, "The filename is not set");
		}

		if (key.isSubkey()) {
			CoreUtils.throwIntError(0x1A00006, "The operation is not supported on a subkey");
		}

		if (key.getSecretKey() instanceof TElPGPSecretKey) {
			if (this.armorHeaders != null && this.armorHeaders.length() > 0) {
				((key.getSecretKey() instanceof TElPGPSecretKey)
					? (TElPGPSecretKey)key.getSecretKey() : null)
						.getArmorHeaders()
						.setText(this.armorHeaders);
			}
			if (this.armorBoundary != null && this.armorBoundary.length() > 0) {
				((key.getSecretKey() instanceof TElPGPSecretKey)
					? (TElPGPSecretKey)key.getSecretKey() : null)
						.setArmorBoundary(this.armorBoundary);
			}

			((key.getSecretKey() instanceof TElPGPSecretKey)
				? (TElPGPSecretKey)key.getSecretKey() : null)
					.saveToFile(fileName, armor);
		}
		else if (key.getPublicKey() instanceof TElPGPPublicKey) {
			if (this.armorHeaders != null && this.armorHeaders.length() > 0) {
				((key.getPublicKey() instanceof TElPGPPublicKey)
					? (TElPGPPublicKey)key.getPublicKey() : null)
						.getArmorHeaders()
						.setText(this.armorHeaders);
			}
			if (this.armorBoundary != null && this.armorBoundary.length() > 0) {
				((key.getPublicKey() instanceof TElPGPPublicKey)
					? (TElPGPPublicKey)key.getPublicKey() : null)
						.setArmorBoundary(this.armorBoundary);
			}

			((key.getPublicKey() instanceof TElPGPPublicKey)
				? (TElPGPPublicKey)key.getPublicKey() : null)
					.saveToFile(fileName, armor);
		}
		else {
			CoreUtils.throwIntError(0x1A00002, "Invalid key");
		}
	}

	/**
	 * Generates a new keypair.
	 *
	 * @param name The name associated with the key.
	 * @param bits Key length in bits.
	 * @param passphrase Key passphrase.
	 * @param expiresInDays Specifies the number of days from now when the key expires.
	 */
	public void generateKey(String name, int bits, String passphrase, int expiresInDays) {
		if (CoreUtils.isNullOrEmpty(name)) {
			CoreUtils.throwIntError(0x100001, "The user name is empty");
		}

		// Zero days is accepted and only negative values are rejected.
		if (expiresInDays < 0) {
			CoreUtils.throwIntError(0x100001, "The value of expires must not be negative");
		}

		TElPGPSecretKey secKey = new TElPGPSecretKey();
		try {
			// The callback is registered before generation, so the self-signatures made while
			// generating get the HashAlgorithm setting.
			secKey.setOnBeforeSign(new TSBPGPBeforeSignEvent(this));
			// The algorithm code is fixed at 1 here instead of being mapped from a name as in
			// generateKeyWithCurve.
			secKey.generate(passphrase, bits, 1, name, true, expiresInDays);
			// An existing PgpKeyInfo is reused and only its secret key is replaced.
			if (this.key == null) this.key = new PgpKeyInfo();
			this.key.setSecretKey(secKey);
		} finally {
			CoreUtils.ignore(secKey);
		}
	}

	@Override
	protected void applySetting(String name, String value) {
		// Each recognised name updates one field that the exports or the sign callback read. Any
		// other name is handed to BaseSigner.
		if (SBStrUtils.stringEquals(name, "TempPath", true))
			tempPath = Converter.instance.asText(value);
		else if (SBStrUtils.stringEquals(name, "Armor", true))
			armor = Converter.instance.parseBoolean(value, false);
		else if (SBStrUtils.stringEquals(name, "ArmorHeaders", true))
			armorHeaders = Converter.instance.asText(value);
		else if (SBStrUtils.stringEquals(name, "ArmorBoundary", true))
			armorBoundary = Converter.instance.asText(value);
		else if (SBStrUtils.stringEquals(name, "HashAlgorithm", true))
			hashAlgorithm = Converter.instance.asText(value);
		else
			super.applySetting(name, value);
	}

	/**
	 * Generates a new keypair using a specific curve.
	 *
	 * @param name The name associated with the key.
	 * @param curve
	 *   The algorithm of the signing key, optionally followed by ':' and a curve name.
	 * @param bits Key length in bits.
	 * @param subCurve
	 *   The algorithm of the encryption subkey, optionally followed by ':' and a curve name.
	 * @param subBits Subkey length in bits.
	 * @param passphrase Key passphrase.
	 * @param expiresInDays
	 *   Specifies the number of days from now when the key expires.
	 */
	public void generateKeyWithCurve(String name, String curve, int bits,
			String subCurve, int subBits, String passphrase,
			int expiresInDays) {
		if (CoreUtils.isNullOrEmpty(name)) {
			CoreUtils.throwIntError(0x100001, "The user name is empty");
		}

		if (expiresInDays < 0) {
			CoreUtils.throwIntError(0x100001, "The value of expires must not be negative");
		}

		String keyAlgorithm = curve;
		String curveStr = "";
		String subKeyAlgorithm = subCurve;
		String subCurveStr = "";

		// The spec is split on ':'. For example, "ECDSA:P256" gives keyAlgorithm "ECDSA" and
		// curveStr "P256", while "RSA" leaves curveStr empty. If the split yields no parts, the
		// whole string stays as the algorithm name.
		String[] curveParts = CoreUtils.splitChar(curve, ':', true);
		int curvePartCount = (curveParts == null ? 0 : curveParts.length);
		if (curvePartCount > 0) {
			keyAlgorithm = curveParts[0];
			curveStr = ((curveParts == null ? 0 : curveParts.length) > 1 ? curveParts[1] : "");
		}

		String[] subcurveParts = CoreUtils.splitChar(
				subCurve, ':', true);
		int subcurvePartCount = (subcurveParts == null ? 0 : subcurveParts.length);
		if (subcurvePartCount > 0) {
			subKeyAlgorithm = subcurveParts[0];
			subCurveStr = ((subcurveParts == null ? 0 : subcurveParts.length) > 1 ? subcurveParts[1] : "");
		}

		TElPGPSecretKey secKey = new TElPGPSecretKey();
		try {
			// An EDDSA primary key with an ECDH subkey always gets curve code 5, whatever curve
			// names were given. Otherwise the primary's curve name is used first, then the
			// subkey's, and when both are empty the library's curve is left as it is.
			if (keyAlgorithm != null && keyAlgorithm.equals("EDDSA")
					&& subKeyAlgorithm != null && subKeyAlgorithm.equals("ECDH")) {
				secKey.setCurve(5);
			}
			else {
				if (curveStr != null && curveStr.length() > 0) {
					int curveID = PgpCodeMapper.curveNameToCode(curveStr);
					secKey.setCurve(curveID);
				}
				else if (subCurveStr != null && subCurveStr.length() > 0) {
					int curveID = PgpCodeMapper.curveNameToCode(subCurveStr);
					secKey.setCurve(curveID);
				}
			}
			secKey.setOnBeforeSign(new TSBPGPBeforeSignEvent(this));
			// Primary key and subkey are made in one call, each with its own algorithm code; bits
			// sizes the primary key and subBits sizes the subkey.
			secKey.generate(passphrase, bits, PgpCodeMapper.publicKeyAlgorithmToCode(keyAlgorithm),
					subBits, PgpCodeMapper.publicKeyAlgorithmToCode(subKeyAlgorithm), name,
					expiresInDays);
			if (this.key == null) this.key = new PgpKeyInfo();
			this.key.setSecretKey(secKey);
		} finally {
			CoreUtils.ignore(secKey);
		}
	}

	/**
	 * Allows you to protect or unprotect the key. You can change the type of protection or the
	 * encryption and/or hashing algorithm.
	 *
	 * @param passphrase The passphrase that is currently protecting the private key.
	 * @param newPassphrase The passphrase with which the key information will be protected.
	 * @param protectionType The type of protection for private key data.
	 * @param protectionCipher The algorithm used to protect private key data.
	 * @param protectionHash
	 *   The hashing algorithm used when generating the symmetric encryption key using the passphrase.
	 */
	public void setProtection(String passphrase, String newPassphrase,
		int protectionType, String protectionCipher, String protectionHash) {
		if (key == null) {
			CoreUtils.throwIntError(0x100002, "No key provided");
		}

		if (!(key.getSecretKey() != null)) {
			CoreUtils.throwIntError(0x1A00004, "No secret key is available");
		}

		// The current passphrase is stored on the secret key before changeProtection re-protects
		// it. The integer type, the cipher name and the hash name are each mapped to library
		// codes. The supplied passphrase remains set on the key afterwards.
		key.getSecretKey().setPassphrase(passphrase);
		key.getSecretKey().changeProtection(
			newPassphrase, PgpCodeMapper.protectionFromInt(protectionType),
				PgpCodeMapper.symmetricAlgorithmToCode(protectionCipher),
				PgpCodeMapper.hashAlgorithmToCode(protectionHash));
	}

	/**
	 * Reads the OpenPGP key from the byte array. No passphrase is required for importing.
	 */
	public void importKeyFromBytes(byte[] data) {
		// Same secret-then-public attempt as importKeyFromStream, but the data is always buffered
		// in memory, whatever TempPath says.
		TElMemoryStream stream = new TElMemoryStream();
		boolean loaded = false;

		try {
			SBStreams.streamWrite(stream, data);
			// Rewinding after the write is needed because streamWrite leaves the position at the
			// end, where the secret-key parse would read nothing.
			SBStreams.setStreamPosition(stream, 0);

			TElPGPSecretKey secKey = new TElPGPSecretKey();
			try {
				secKey.loadFromStream(stream);
				if (key == null) key = new PgpKeyInfo();
				key.setSecretKey(secKey);
				loaded = true;
			} catch (Throwable ignored) {
			}
			finally {
				CoreUtils.ignore(secKey);
			}

			if (!loaded) {
				TElPGPPublicKey pubKey = new TElPGPPublicKey();
				try {
					SBStreams.setStreamPosition(stream, 0);
					pubKey.loadFromStream(stream);
					if (key == null) key = new PgpKeyInfo();
					key.setPublicKey(pubKey);
					loaded = true;
				} catch (Throwable ignored) {
				}
				finally {
					CoreUtils.ignore(pubKey);
				}
			}
		}
		finally {
			CoreUtils.ignore(stream);
		}

		// The failure is raised only after the buffer has gone through CoreUtils.ignore.
		if (!loaded) {
			CoreUtils.throwIntError(0x1A00002, "Invalid key data");
		}
	}

	@Override
	protected String readSetting(String name) {
		// Mirrors applySetting: Armor is turned back into text from the boolean, and the other
		// fields are returned as stored.
		if (SBStrUtils.stringEquals(name, "TempPath", true))
			return Converter.instance.asIs(tempPath);
		else if (SBStrUtils.stringEquals(name, "Armor", true))
			return Converter.instance.formatBoolean(armor);
		else if (SBStrUtils.stringEquals(name, "ArmorHeaders", true))
			return Converter.instance.asIs(armorHeaders);
		else if (SBStrUtils.stringEquals(name, "ArmorBoundary", true))
			return Converter.instance.asIs(armorBoundary);
		else if (SBStrUtils.stringEquals(name, "HashAlgorithm", true))
			return Converter.instance.asIs(hashAlgorithm);
		else
			return super.readSetting(name);
	}

	/**
	 * Regenerates the keypair from the parameters of the current key.
	 */
	public void regenerateKey() {
		if (key == null) {
			CoreUtils.throwIntError(0x100002, "No key provided");
		}

		if (CoreUtils.isNullOrEmpty(key.getUserName())) {
			CoreUtils.throwIntError(0x100002, "No user name is included in the key");
		}

		// Builds fresh key material using the parameters recorded in the current PgpKeyInfo:
		// curve, q bits, key hash, timestamp and packet style.
		TElPGPSecretKey secKey = new TElPGPSecretKey();
		try {
			try {
				secKey.setCurve(key.curve);
				secKey.setQBits(key.getQBits());
				secKey.setKeyHashAlgorithm(PgpCodeMapper.hashAlgorithmToCode(
					key.getHashAlgorithm()));
				// The stored timestamp text is parsed back into a date, so the new key carries the
				// recorded creation time rather than the current time.
				secKey.setTimeStamp(CoreUtils.parseDate(key.getTimeStamp()));
				secKey.setUseOldPackets(key.getUseOldPackets());

				secKey.setOnBeforeSign(new TSBPGPBeforeSignEvent(this));
				// Generation reuses the recorded passphrase, bit length, algorithm, user name and
				// expiry, with getUseOldPackets passed as the flag argument.
				secKey.generate(key.getPassphrase(), key.getBitLength(),
					PgpCodeMapper.publicKeyAlgorithmToCode(
						key.getAlgorithm()), key.getUserName(),
					key.getUseOldPackets(), key.getExpiryDays());

				// The key is then re-protected under the same passphrase with the recorded
				// protection type, cipher and secret hash, so these match the key being replaced.
				secKey.setPassphrase(key.getPassphrase());
				secKey.changeProtection(key.getPassphrase(),
					PgpCodeMapper.protectionFromInt(
						key.getProtection()),
					PgpCodeMapper.symmetricAlgorithmToCode(
						key.getEncryptionAlgorithm()),
					PgpCodeMapper.hashAlgorithmToCode(
						key.getSecretHashAlgorithm()));

				// The secret key is swapped only after every step above has succeeded. Any
				// exception goes to StreamUtils.throwWithMessage with "Failed to generate a key",
				// and the old secret key stays in place.
				key.setSecretKey(secKey);
			}
			catch (java.lang.Exception e) {
				StreamUtils.throwWithMessage(e, "Failed to generate a key");
			}
		} finally {
			CoreUtils.ignore(secKey);
		}
	}

	/**
	 * Allows removing a user from the keypair.
	 *
	 * @param index The index of the user to remove, zero-based.
	 */
	public void removeUser(int index) {
		if (key == null) {
			CoreUtils.throwIntError(0x100002, "No key provided");
		}

		if (key.isSubkey()) {
			CoreUtils.throwIntError(0x1A00006, "The operation is not supported on a subkey");
		}

		TElPGPSecretKey secKey = null;
		TElPGPPublicKey pubKey = null;

		// Secret branch: the user ID is removed from the secret key's public key, which must
		// exist. Public branch: it is removed from the public key directly. Neither branch checks
		// the index here.
		if (key.getSecretKey() instanceof TElPGPSecretKey) {
			secKey = (TElPGPSecretKey)((key.getSecretKey() instanceof TElPGPSecretKey)
				? key.getSecretKey() : null);

			if (!(secKey.getPublicKey() != null)) {
				CoreUtils.throwIntError(0x1A00003, "No public key is available");
			}

			secKey.getPublicKey().removeUserID(index);
		}
		else if (key.getPublicKey() instanceof TElPGPPublicKey) {
			pubKey = (TElPGPPublicKey)((key.getPublicKey() instanceof TElPGPPublicKey)
				? key.getPublicKey() : null);

			pubKey.removeUserID(index);
		}
		else {
			CoreUtils.throwIntError(0x1A00002, "Invalid key");
		}
	}

	/**
	 * Writes the PGP keyring to the `output` stream.
	 *
	 * @param output
	 *   Instance of the resource or component to which you want to export the keyring.
	 */
	public void exportKeyringToStream(java.io.OutputStream output) {
		if (output == null) {
			CoreUtils.throwIntError(0x100001, "No output stream provided");
		}

		if (this.key == null) {
			CoreUtils.throwIntError(0x100002, "No key provided");
		}

		// A temporary keyring is filled from whichever key parts exist, but only its first public
		// key is written out.
		TElPGPKeyring keyring = new TElPGPKeyring(null);
		try {
			if (this.key.getSecretKey() instanceof
					TElPGPSecretKey) {
				keyring.addSecretKey((this.key.getSecretKey()
				  	instanceof TElPGPSecretKey)
					? (TElPGPSecretKey)this.key
						.getSecretKey() : null);
			}
			if (this.key.getPublicKey() instanceof
					TElPGPPublicKey) {
				keyring.addPublicKey((this.key.getPublicKey()
				  	instanceof TElPGPPublicKey)
					? (TElPGPPublicKey)this.key
						.getPublicKey() : null);
			}

			// Failing here, before the output stream is created, means nothing is written when
			// there is no public key.
			if (!(keyring.getPublicCount() != 0)) {
				CoreUtils.throwIntError(0x1A00003, "No public key is available");
			}

			TElStream stream = (CoreUtils.isNullOrEmpty(tempPath))
					? new TElMemoryStream(null, output) : new TElTempFileStream(
							tempPath, output);
			try {
				// The armor settings go onto the keyring's first public key, the same object that
				// is saved next.
				if (this.armorHeaders != null && this.armorHeaders.length() > 0) {
					keyring.getPublicKeys(0).getArmorHeaders().setText(
						this.armorHeaders);
				}
				if (this.armorBoundary != null && this.armorBoundary.length() > 0) {
					keyring.getPublicKeys(0).setArmorBoundary(
						this.armorBoundary);
				}

				keyring.getPublicKeys(0).saveToStream(stream, armor);
			}
			finally {
				stream.close();
				CoreUtils.ignore(stream);
			}
		}
		finally {
			CoreUtils.ignore(keyring);
		}
	}

	/**
	 * Changes the key passphrase.
	 *
	 * @param oldPassphrase
	 *   The passphrase that is currently protecting the private key.
	 * @param newPassphrase
	 *   The passphrase that will protect the private key from now on and until the next change.
	 */
	public void changePassphrase(String oldPassphrase, String newPassphrase) {
		if (key == null) {
			CoreUtils.throwIntError(0x100002, "No key provided");
		}

		if (!(key.getSecretKey() != null)) {
			CoreUtils.throwIntError(0x1A00004, "No secret key is available");
		}

		// The protection type is always ptNormal here, unlike setProtection, where the caller
		// picks the type, cipher and hash.
		key.getSecretKey().setPassphrase(oldPassphrase);
		key.getSecretKey().changePassphrase(newPassphrase, TSBPGPProtectionType.ptNormal);
	}

	/**
	 * Revokes a subkey in the keypair.
	 *
	 * @param index The index of the subkey to revoke, zero-based.
	 */
	public void revokeSubkey(int index) {
		if (key == null) {
			CoreUtils.throwIntError(0x100002, "No key provided");
		}

		if (key.isSubkey()) {
			CoreUtils.throwIntError(0x1A00006, "The operation is not supported on a subkey");
		}

		if (key.getSecretKey() instanceof TElPGPSecretKey) {
			// The index must fall in 0 to subkey count minus 1. For example, with 2 subkeys,
			// indexes 0 and 1 are revoked and 2 fails with "Invalid subkey index".
			if (index >= 0 && index < ((key.getSecretKey() instanceof TElPGPSecretKey) ? (TElPGPSecretKey)key.getSecretKey() : null).getPublicKey().getSubkeyCount()) {
				TElPGPSignature sig = new TElPGPSignature();
				try {
					// Every revocation signature in this class is stamped with the current UTC
					// time before it is made.
					sig.setCreationTime(SBDateUtils.dateTimeUtcNow());
					// With a secret key, the key revokes its own subkey.
					key.getSecretKey()
							.revoke(((key.getSecretKey() instanceof TElPGPSecretKey) ? (TElPGPSecretKey)key
								.getSecretKey() : null).getPublicKey()
								.getSubkey(index), sig);
				} finally {
					CoreUtils.ignore(sig);
				}
			}
			else {
				CoreUtils.throwIntError(0x100001, "Invalid subkey index");
			}
		}
		else if (key.getPublicKey() instanceof TElPGPPublicKey) {
			if (index >= 0 && index < ((key.getPublicKey() instanceof
						 TElPGPPublicKey)
						 ? (TElPGPPublicKey)key.getPublicKey() : null).getSubkeyCount()) {
				// With only a public key, the signer is checked after the index, so a bad index is
				// reported before a missing signer.
				if (!(signerKey != null) ||
						!(signerKey.getSecretKey() != null)) {
					CoreUtils.throwIntError(0x1A00004, "No secret key is available");
				}

				TElPGPSignature sig = new TElPGPSignature();
				try {
					sig.setCreationTime(SBDateUtils.dateTimeUtcNow());

					// signerKey's secret key signs the revocation of this key's subkey.
					signerKey.getSecretKey().revoke(
						((key.getPublicKey() instanceof
								 TElPGPPublicKey)
								 ? (TElPGPPublicKey)key.getPublicKey() : null)
								 .getSubkey(index), sig);
				} finally {
					CoreUtils.ignore(sig);
				}
			}
			else {
				CoreUtils.throwIntError(0x100001, "Invalid subkey index");
			}
		}
		else {
			CoreUtils.throwIntError(0x1A00002, "Invalid key");
		}
	}

	/**
	 * Returns the contents of the key as a byte array.
	 */
	public byte[] exportKeyToBytes() {
		if (key == null) {
			CoreUtils.throwIntError(0x100002, "No key provided");
		}

		// The subkey check sits inside the try block, so the memory stream goes through
		// CoreUtils.ignore even when that check fails.
		TElMemoryStream stream = new TElMemoryStream();
		try {
			if (key.isSubkey()) {
				CoreUtils.throwIntError(0x1A00006, "The operation is not supported on a subkey");
			}

			if (key.getSecretKey() instanceof TElPGPSecretKey) {
				if (this.armorHeaders != null && this.armorHeaders.length() > 0) {
					((key.getSecretKey() instanceof TElPGPSecretKey)
						? (TElPGPSecretKey)key.getSecretKey() : null)
							.getArmorHeaders().setText(this.armorHeaders);
				}
				if (this.armorBoundary != null && this.armorBoundary.length() > 0) {
					((key.getSecretKey() instanceof TElPGPSecretKey)
						? (TElPGPSecretKey)key.getSecretKey() : null)
							.setArmorBoundary(this.armorBoundary);
				}

				((key.getSecretKey() instanceof TElPGPSecretKey)
					? (TElPGPSecretKey)key.getSecretKey() : null)
						.saveToStream(stream, armor);

				// The whole buffer, armoured or binary as the Armor setting chose, is returned as
				// the byte array.
				return SBStreams.streamReadAll(stream);
			}
			else if (key.getPublicKey() instanceof TElPGPPublicKey) {
				if (this.armorHeaders != null && this.armorHeaders.length() > 0) {
					((key.getPublicKey() instanceof TElPGPPublicKey)
						? (TElPGPPublicKey)key.getPublicKey() : null)
							.getArmorHeaders().setText(this.armorHeaders);
				}
				if (this.armorBoundary != null && this.armorBoundary.length() > 0) {
					((key.getPublicKey() instanceof TElPGPPublicKey)
						? (TElPGPPublicKey)key.getPublicKey() : null)
							.setArmorBoundary(this.armorBoundary);
				}

				((key.getPublicKey() instanceof TElPGPPublicKey)
					? (TElPGPPublicKey)key.getPublicKey() : null)
						.saveToStream(stream, armor);

				return SBStreams.streamReadAll(stream);
			}
			else {
				CoreUtils.throwIntError(0x1A00002, "Invalid key");
				return null;
			}
		}
		finally {
			CoreUtils.ignore(stream);
		}
	}

	/**
	 * Called by the secret keys made in generateKey, generateKeyWithCurve and regenerateKey before
	 * each signature they create. When HashAlgorithm is set, the signature's hash is replaced with
	 * its mapped code; when it is empty, nothing changes.
	 */
	@Override
	public final void tsbpgpBeforeSignEventCallback(TObject sender, 
			TElPGPSignature signature, TObject context) {
		if (hashAlgorithm != null && hashAlgorithm.length() > 0) {
			signature.setHashAlgorithm(PgpCodeMapper.hashAlgorithmToCode(hashAlgorithm));
		}
	}

	/**
	 * Revokes a user in the keypair.
	 *
	 * @param index The index of the user to revoke, zero-based.
	 */
	public void revokeUser(int index) {
		if (key == null) {
			CoreUtils.throwIntError(0x100002, "No key provided");
		}

		if (key.isSubkey()) {
			CoreUtils.throwIntError(0x1A00006, "The operation is not supported on a subkey");
		}

		if (key.getSecretKey() instanceof TElPGPSecretKey) {
			// The index is checked against the user ID count of the secret key's public key;
			// outside 0 to count minus 1 it fails with "Invalid user index".
			if (index >= 0 && index < ((key.getSecretKey() instanceof TElPGPSecretKey) ? (TElPGPSecretKey)key.getSecretKey() : null).getPublicKey().getUserIDCount()) {
				TElPGPSignature sig = new TElPGPSignature();
				try {
					sig.setCreationTime(SBDateUtils.dateTimeUtcNow());
					// The key revokes one of its own user IDs, passing its public key, that user
					// ID, the new signature and null for the last argument.
					key.getSecretKey()
							.revoke(((key.getSecretKey() instanceof TElPGPSecretKey) ? (TElPGPSecretKey)key
							.getSecretKey() : null)
							.getPublicKey(),
							((key.getSecretKey() instanceof TElPGPSecretKey) ? (TElPGPSecretKey)key.getSecretKey() : null)
							.getPublicKey()
							.getUserID(index),
							sig, null);
				} finally {
					CoreUtils.ignore(sig);
				}
			}
			else {
				CoreUtils.throwIntError(0x100001, "Invalid user index");
			}
		}
		else if (key.getPublicKey() instanceof TElPGPPublicKey) {
			if (index >= 0 && index < ((key.getPublicKey() instanceof
						 TElPGPPublicKey) ? (TElPGPPublicKey)key.getPublicKey() : null).getUserIDCount()) {

				// For a public-only key, the revocation needs signerKey's secret key, checked
				// after the index is validated.
				if (!(signerKey != null) || !(signerKey.getSecretKey() != null)) {
					CoreUtils.throwIntError(0x1A00004, "No secret key is available");
				}

				TElPGPSignature sig = new TElPGPSignature();
				try {
					sig.setCreationTime(SBDateUtils.dateTimeUtcNow());
					signerKey
						.getSecretKey()
						.revoke(((key.getPublicKey() instanceof TElPGPPublicKey)
								? (TElPGPPublicKey)key.getPublicKey() : null),
								((key.getPublicKey() instanceof TElPGPPublicKey)
								? (TElPGPPublicKey)key.getPublicKey() : null)
								.getUserID(index),
								sig, null);
				} finally {
					CoreUtils.ignore(sig);
				}
			}
			else {
				CoreUtils.throwIntError(0x100001, "Invalid user index");
			}
		}
		else {
			CoreUtils.throwIntError(0x1A00002, "Invalid key");
		}
	}

	/**
	 * Writes the PGP keyring to a file.
	 *
	 * @param fileName The name of the file to save the keyring in.
	 */
	public void saveKeyringToFile(String fileName) {
		// The file name is checked before the key, the reverse of the order in saveToFile.
		if (CoreUtils.isNullOrEmpty(fileName)) {
			CoreUtils.throwIntError(0x100001, "The filename is not set");
		}

		if (this.key == null) {
			CoreUtils.throwIntError(0x100002, "No key provided");
		}

		TElPGPKeyring keyring = new TElPGPKeyring(null);
		try {
			if (this.key.getSecretKey() instanceof
					TElPGPSecretKey) {
				keyring.addSecretKey((this.key.getSecretKey()
						instanceof TElPGPSecretKey)
					? ((TElPGPSecretKey)this.key
						.getSecretKey()) : null);
			}
			if (this.key.getPublicKey() instanceof
					TElPGPPublicKey) {
				keyring.addPublicKey((this.key.getPublicKey()
						instanceof TElPGPPublicKey)
					? ((TElPGPPublicKey)this.key
						.getPublicKey())
					: null);
			}

			// As in exportKeyringToStream, only the keyring's first public key is written, with
			// the armor settings applied to it.
			if (keyring.getPublicCount() > 0) {
				if (this.armorHeaders != null && this.armorHeaders.length() > 0) {
					keyring.getPublicKeys(0).getArmorHeaders().setText(
						this.armorHeaders);
				}
				if (this.armorBoundary != null && this.armorBoundary.length() > 0) {
					keyring.getPublicKeys(0).setArmorBoundary(
						this.armorBoundary);
				}
				keyring.getPublicKeys(0).saveToFile(fileName, armor);
			}
			else {
				CoreUtils.throwIntError(0x1A00003, "No public key is available");
			}
		}
		finally {
			CoreUtils.ignore(keyring);
		}
	}

	/**
	 * Returns the PGP keyring as a byte string.
	 */
	public byte[] exportKeyringToBytes() {
		if (key == null) {
			CoreUtils.throwIntError(0x100002, "No key provided");
		}

		// Both objects are created before the try block, so both go through CoreUtils.ignore in
		// the finally block on every path, including the no-public-key failure.
		TElPGPKeyring keyring = new TElPGPKeyring(null);
		TElMemoryStream stream = new TElMemoryStream();
		try {
			if (key.getSecretKey() instanceof TElPGPSecretKey) {
				keyring.addSecretKey(((key.getSecretKey() instanceof TElPGPSecretKey) ? (TElPGPSecretKey)key.getSecretKey() : null));
			}

			if (key.getPublicKey() instanceof TElPGPPublicKey) {
				keyring.addPublicKey(((key.getPublicKey() instanceof TElPGPPublicKey) ? (TElPGPPublicKey)key.getPublicKey() : null));
			}

			// The failure comes before anything is written, so no partial bytes are returned.
			if (keyring.getPublicCount() == 0) {
				CoreUtils.throwIntError(0x1A00003, "No public key is available");
			}

			if (armorHeaders != null && armorHeaders.length() > 0) {
				keyring.getPublicKeys(0).getArmorHeaders().setText(armorHeaders);
			}

			if (armorBoundary != null && armorBoundary.length() > 0) {
				keyring.getPublicKeys(0).setArmorBoundary(armorBoundary);
			}

			keyring.getPublicKeys(0).saveToStream(stream, armor);
			return SBStreams.streamReadAll(stream);
		}
		finally {
			CoreUtils.ignore(keyring);
			CoreUtils.ignore(stream);
		}
	}

	/**
	 * Returns the validity of a public key.
	 */
	public int getValidity() {
		if (key == null) {
			CoreUtils.throwIntError(0x100002, "No key provided");
		}

		int result;

		if (key.getSecretKey() != null || key.getPublicKey() != null) {
			TElPGPPublicKey pub = null;
			result = key.getTrustLevel();
			// For levels 0 and 1 the level is refined by verifying the subkey binding signatures;
			// a verification failure yields 3.
			if (!key.isSubkey() && (result == 1 || result == 0)) {
				// Subkeys are read from the public key when there is one, otherwise from the
				// secret key's public part.
				if (key.getPublicKey() != null)
					pub = key.getPublicKey() instanceof TElPGPPublicKey
			 		   ? (TElPGPPublicKey)key.getPublicKey() : null;
				else
					pub = ((key.getSecretKey() instanceof TElPGPSecretKey)
				  		   ? (TElPGPSecretKey)key.getSecretKey() : null).getPublicKey();

				if (pub != null) {
					looph: for (int i = 0,
							loopCount = (pub.getSubkeyCount() - 1); i <= loopCount; ++i) {
						for (int j = 0,
								lastSignature = (pub.getSubkey(i).getSignatureCount()
								- 1); j <= lastSignature; ++j) {
							if (pub.getSubkey(i).getSignature(j)
									.isSubkeyBinding()) {
								try {
									// Only verified binding signatures can change the result, and
									// only while it is not 0. Starting from 1, a verified,
									// strictly valid binding sets 0, and later bindings then
									// cannot raise it. A verified but not strictly valid binding
									// keeps 1. A verify that returns false leaves the result
									// unchanged.
									if (pub.verify(pub.getSubkey(i),
											pub.getSubkey(i)
											.getSignature(j))
											&& (result != 0)) {
										result = pub
												.getSubkey(i)
												.getSignature(j)
												.getStrictlyValid()
												? 0
												: 1;
									}
								}
								catch(Throwable e) {
									// The labelled break leaves both loops at once, so the first
									// exception fixes the result at 3.
									result = 3;

									break looph;
								}
							}
						}
					}
				}
			}
		}
		else {
			CoreUtils.throwIntError(0x1A00002, "Invalid key");
			result = 4;
		}

		return result;
	}

	/**
	 * Reads the OpenPGP keypair from a file. No passphrase is required for importing.
	 *
	 * @param fileName
	 *   The name of the file to load the keypair from.
	 */
	public void loadFromFile(String fileName) {
		if (CoreUtils.isNullOrEmpty(fileName)) {
			CoreUtils.throwIntError(0x100001, "The filename is not set");
		}

		boolean loaded = false;

		// Same secret-then-public order as the imports. The file is opened again for the second
		// attempt, and errors from the first attempt are dropped.
		TElPGPSecretKey secKey = new TElPGPSecretKey();
		try {
			secKey.loadFromFile(fileName);
			if (key == null) {
				key = new PgpKeyInfo();
			}

			key.setSecretKey(secKey);
			loaded = true;
		}
		catch (Throwable ignored) {
		}
		finally {
			CoreUtils.ignore(secKey);
		}

		if (!loaded) {
			TElPGPPublicKey pubKey = new TElPGPPublicKey();
			try {
				pubKey.loadFromFile(fileName);
				if (key == null) {
					key = new PgpKeyInfo();
				}

				key.setPublicKey(pubKey);
				loaded = true;
			}
			catch (Throwable ignored) {
			}
			finally {
				CoreUtils.ignore(pubKey);
			}
		}

		if (!loaded) {
			CoreUtils.throwIntError(0x1A00002, "Invalid key data");
		}
	}

	/**
	 * Revokes the whole key.
	 */
	public void revokeKey() {
		if (key == null) {
			CoreUtils.throwIntError(0x100002, "No key provided");
		}

		if (key.isSubkey()) {
			CoreUtils.throwIntError(0x1A00006, "The operation is not supported on a subkey");
		}

		// A secret key revokes its own public key with a signature stamped now.
		if (key.getSecretKey() instanceof TElPGPSecretKey) {
			TElPGPSignature sig = new TElPGPSignature();
			try {
				sig.setCreationTime(SBDateUtils.dateTimeUtcNow());
				key.getSecretKey()
							.revoke(((key.getSecretKey() instanceof TElPGPSecretKey)
									? (TElPGPSecretKey)key.getSecretKey() : null)
									.getPublicKey(),
									sig);
			} finally {
				CoreUtils.ignore(sig);
			}
		}
		else if (key.getPublicKey() instanceof TElPGPPublicKey) {
			// A public-only key is revoked by signerKey's secret key, which must be present.
			if (!(signerKey != null) ||
					!(signerKey.getSecretKey() != null))
				CoreUtils.throwIntError(0x1A00004, "No secret key is available");

			TElPGPSignature sig = new TElPGPSignature();
			try {
				sig.setCreationTime(SBDateUtils.dateTimeUtcNow());
				signerKey.getSecretKey().revoke(
						key.getPublicKey(),
						sig);
			} finally {
				CoreUtils.ignore(sig);
			}
		}
		else {
			CoreUtils.throwIntError(0x1A00002, "Invalid key");
		}
	}

	/**
	 * Allows adding a new user to the keypair.
	 *
	 * @param user The user name.
	 */
	public void addUser(String user) {
		if (CoreUtils.isNullOrEmpty(user)) {
			CoreUtils.throwIntError(0x100001, "The user name is empty");
		}

		if (key == null) {
			CoreUtils.throwIntError(0x100002, "No key provided");
		}

		// The user ID object is built before the subkey check, but inside the try block, so it
		// reaches CoreUtils.ignore on every exit.
		TElPGPUserID userID = new TElPGPUserID();
		try {
			userID.setName(user);

			if (key.isSubkey()) {
				CoreUtils.throwIntError(0x1A00006, "The operation is not supported on a subkey");
			}

			// With a secret key, the new user is attached through bindUser, and signerKey plays no
			// part.
			if (key.getSecretKey() instanceof TElPGPSecretKey) {
				((key.getSecretKey() instanceof TElPGPSecretKey)
					? (TElPGPSecretKey)key.getSecretKey() : null)
						.bindUser(userID);
			}
			else if (key.getPublicKey() instanceof
					TElPGPPublicKey) {
				if (!(signerKey != null)
						|| !(signerKey.getSecretKey() != null)) {
					CoreUtils.throwIntError(0x1A00004, "No secret key is available");
				}

				TElPGPSignature sig = new TElPGPSignature();
				try {
					sig.setCreationTime(SBDateUtils.dateTimeUtcNow());

					// addUserID returns the index of the new user ID. That index is used to fetch
					// the user for signing and to attach the finished signature to the same user.
					int id = ((key.getPublicKey() instanceof TElPGPPublicKey)
							  ? (TElPGPPublicKey)key.getPublicKey() : null)
							  .addUserID(userID);

					// The signer certifies the new user ID on this key, using the certification
					// type already held by the new signature object.
					signerKey.getSecretKey().sign(((key.getPublicKey() instanceof TElPGPPublicKey)
										? (TElPGPPublicKey)key.getPublicKey() : null),
										((key.getPublicKey()
										instanceof TElPGPPublicKey)
										? (TElPGPPublicKey)key.getPublicKey() : null)
										.getUserID(id),
										sig,
										sig.getCertificationType());
					((key.getPublicKey() instanceof TElPGPPublicKey)
					 ? (TElPGPPublicKey)key.getPublicKey() : null)
							.getUserID(id).addSignature(sig);
				} finally {
					CoreUtils.ignore(sig);
				}
			}
			else {
				CoreUtils.throwIntError(0x1A00002, "Invalid key");
			}
		} finally {
			CoreUtils.ignore(userID);
		}
	}

	/**
	 * Allows checking if the provided passphrase is valid for the current private key.
	 *
	 * @param passphrase The provided passphrase.
	 */
	public boolean isPassphraseValid(String passphrase) {
		if (key == null) {
			CoreUtils.throwIntError(0x100002, "No key provided");
		}

		if (!(key.getSecretKey() != null)) {
			CoreUtils.throwIntError(0x1A00004, "No secret key is available");
		}

		// The stored passphrase is saved first and put back in the finally block, so checking a
		// candidate never changes the key's passphrase, even if passphraseValid throws.
		String oldPassphrase = key.getSecretKey().getPassphrase();
		try {
			key.getSecretKey().setPassphrase(passphrase);
			return key.getSecretKey().passphraseValid();
		}
		finally {
			key.getSecretKey().setPassphrase(oldPassphrase);
		}
	}

	/**
	 * Revokes a subkey in the keypair with the specified key ID.
	 *
	 * @param keyID A string containing the key ID of the subkey to revoke.
	 */
	public void revokeSubkeyById(String keyID) {
		if (key == null) {
			CoreUtils.throwIntError(0x100002, "No key provided");
		}

		if (key.isSubkey()) {
			CoreUtils.throwIntError(0x1A00006, "The operation is not supported on a subkey");
		}

		int idx;

		if (key.getSecretKey() instanceof TElPGPSecretKey) {
			idx = -1;
			// Linear search: each subkey's keyID2Str text (second argument true) is compared with
			// keyID, and the first match wins. No match leaves idx at -1.
			looph: for (int i = 0,
					loopCount = ((key.getSecretKey() instanceof TElPGPSecretKey)
					? (TElPGPSecretKey)key.getSecretKey() : null)
					.getPublicKey().getSubkeyCount() - 1; i <= loopCount;
					++i) {
				if (SBStrUtils
					.stringEquals(
						SBPGPUtils.keyID2Str(
								((key.getSecretKey() instanceof TElPGPSecretKey)
									? (TElPGPSecretKey)key.getSecretKey() : null)
										.getPublicKey()
										.getSubkey(i)
										.keyID(), true), keyID))
				{
					idx = i;

					break looph;
				}
			}

			// The search must succeed before any signature object is created.
			if (idx == -1) {
				CoreUtils.throwIntError(0x1A00005, "No subkey found with the specified key ID");
			}

			TElPGPSignature sig = new TElPGPSignature();
			try {
				sig.setCreationTime(SBDateUtils.dateTimeUtcNow());
				key.getSecretKey()
							.revoke(
								((key.getSecretKey() instanceof TElPGPSecretKey)
									? (TElPGPSecretKey)key.getSecretKey() : null)
										.getPublicKey()
										.getSubkey(idx),
								sig);
			} finally {
				CoreUtils.ignore(sig);
			}
		}
		else if (key.getPublicKey() instanceof TElPGPPublicKey) {
			idx = -1;
			looph: for (int i = 0,
					loopCount = ((key.getPublicKey() instanceof TElPGPPublicKey)
					? (TElPGPPublicKey)key.getPublicKey() : null)
					.getSubkeyCount() - 1; i <= loopCount;
					++i) {
				if (SBStrUtils.stringEquals(SBPGPUtils.keyID2Str(((key.getPublicKey() instanceof TElPGPPublicKey)
							? (TElPGPPublicKey)key.getPublicKey() : null)
							.getSubkey(i).keyID(), true), keyID)) {
					idx = i;

					break looph;
				}
			}

			if (idx == -1) {
				CoreUtils.throwIntError(0x1A00005, "No subkey found with the specified key ID");
			}

			// The signer is checked only after the subkey has been found, so an unknown ID is
			// reported first.
			if (!(signerKey != null) || !(signerKey.getSecretKey() != null)) {
				CoreUtils.throwIntError(0x1A00004, "No secret key is available");
			}

			TElPGPSignature sig = new TElPGPSignature();
			try {
				sig.setCreationTime(SBDateUtils.dateTimeUtcNow());
				signerKey.getSecretKey().revoke(((key.getPublicKey() instanceof TElPGPPublicKey) ?
									(TElPGPPublicKey)key.getPublicKey() : null)
									.getSubkey(idx),
							sig);
			} finally {
				CoreUtils.ignore(sig);
			}
		}
		else {
			CoreUtils.throwIntError(0x1A00002, "Invalid key");
		}
	}

	/**
	 * Revokes a user in the keypair by the user name.
	 *
	 * @param userName A string containing the name of the user to revoke.
	 */
	public void revokeUserByName(String userName) {
		if (key == null) {
			CoreUtils.throwIntError(0x100002, "No key provided");
		}

		if (key.isSubkey()) {
			CoreUtils.throwIntError(0x1A00006, "The operation is not supported on a subkey");
		}

		int idx;

		if (key.getSecretKey() instanceof TElPGPSecretKey) {
			idx = -1;
			// Only the first user ID whose name matches is revoked. Later user IDs with the same
			// name are left alone.
			looph: for (int i = 0,
					loopCount = ((key.getSecretKey() instanceof TElPGPSecretKey) ? (TElPGPSecretKey)key.getSecretKey() : null)
						.getPublicKey().getUserIDCount() - 1; i <= loopCount; ++i) {
				if (SBStrUtils.stringEquals(((key.getSecretKey()
					 instanceof TElPGPSecretKey)
					? (TElPGPSecretKey)key.getSecretKey() : null)
						.getPublicKey().getUserID(i).getName(), userName))
				{
					idx = i;

					break looph;
				}
			}

			if (idx == -1) {
				CoreUtils.throwIntError(0x1A00005, "The user with the specified name was not found");
			}

			TElPGPSignature sig = new TElPGPSignature();
			try {
				sig.setCreationTime(SBDateUtils.dateTimeUtcNow());
				key.getSecretKey()
						.revoke(((key.getSecretKey() instanceof TElPGPSecretKey)
									? (TElPGPSecretKey)key
										.getSecretKey() : null)
										.getPublicKey(),
							((key.getSecretKey()
									instanceof TElPGPSecretKey)
									? (TElPGPSecretKey)key.getSecretKey() : null)
										.getPublicKey()
										.getUserID(idx),
							sig, null);
			} finally {
				CoreUtils.ignore(sig);
			}
		}
		else if (key.getPublicKey() instanceof TElPGPPublicKey) {
			idx = -1;
			looph: for (int i = 0,
					loopCount = ((key.getPublicKey() instanceof TElPGPPublicKey) ? (TElPGPPublicKey)key.getPublicKey() : null)
						.getUserIDCount() - 1; i <= loopCount; ++i) {
				if (SBStrUtils.stringEquals(((key.getPublicKey()
						instanceof TElPGPPublicKey)
						? (TElPGPPublicKey)key.getPublicKey() : null)
						.getUserID(i).getName(), userName)) {
					idx = i;

					break looph;
				}
			}

			if (idx == -1) {
				CoreUtils.throwIntError(0x1A00005, "The user with the specified name was not found");
			}

			// For a public-only key the signer is checked after the name search, so "not found" is
			// reported before "No secret key is available".
			if (!(signerKey != null) || !(signerKey.getSecretKey() != null))
				CoreUtils.throwIntError(0x1A00004, "No secret key is available");

			TElPGPSignature sig = new TElPGPSignature();
			try {
				sig.setCreationTime(SBDateUtils.dateTimeUtcNow());
				signerKey.getSecretKey().revoke(((key.getPublicKey() instanceof TElPGPPublicKey)
						? (TElPGPPublicKey)key.getPublicKey() : null),
						((key.getPublicKey() instanceof TElPGPPublicKey)
									? (TElPGPPublicKey)key.getPublicKey() : null)
										.getUserID(idx),
							sig, null);
			} finally {
				CoreUtils.ignore(sig);
			}
		}
		else {
			CoreUtils.throwIntError(0x1A00002, "Invalid key");
		}
	}
}
