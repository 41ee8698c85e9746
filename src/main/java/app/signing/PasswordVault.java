/*
 * Keeps a titled list of named entries, each holding plain fields and fields encrypted one by one,
 * and reads and writes the whole list as a DER tree. A save builds a SEQUENCE with a header
 * (six-byte marker, INTEGER flag, UTF-8 title and comment) followed by a body. When the document
 * key is non-empty, the body holds the entries wrapped in one encrypted OCTET STRING. A load walks
 * the same shape through readHeader, then readEntries or readKeyBlock with decryptFromBuffer. Two
 * shared keys drive the methods: key protects the saved document, while encryptionKey protects
 * individual field values and is checked against the key bytes each entry records in its data.
 * When a needed key is missing or does not match, requestKey raises an event on the listener, and
 * the key fields are read again afterwards.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.ArrayList;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageDecryptor;
import obnorix.Base.TElMessageEncryptor;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBInteger;

public class PasswordVault extends BaseSigner {

	/**
	 * The sender becomes the key listener only if it implements KeyNeededListener; otherwise
	 * requestKey reports success without asking anyone.
	 */
	public PasswordVault(Object efsender, Object efproperties) {
		super(efsender, efproperties);
		if (efsender instanceof KeyNeededListener) {
			listener = (KeyNeededListener) efsender;
		}

		title = "";
		comment = "";
		entries = new ArrayList();
		key = SBUtils.emptyArray();
		keyPassword = "";
		keyLoaded = false;
		encryptionKey = SBUtils.emptyArray();
		encryptionKeyPassword = "";
		salt = "";
		entrySalt = "";
		useLocalMachineAccount = false;
		tempPath = "";

		// Carriage return plus line feed, used to join names in getAttributeText and
		// getEntryNames.
		listDelimiter = ("" + (char) (13) + 
				(char) (10) + "");
		Registry.getInstance().initialize();
	}

	/**
	 * Salt read only by setEntryKey when deriving a per-entry key; unlike salt and entrySalt,
	 * changing it rederives nothing.
	 */
	protected String newEntrySalt;
	protected KeyNeededListener listener;
	protected String title;
	protected String comment;
	/**
	 * VaultEntry objects in insertion order; addEntry refuses a title that findEntry already
	 * matches.
	 */
	protected ArrayList entries;
	/**
	 * Document key: when non-empty, saving encrypts the entries block with it and loading decrypts
	 * with it. Set as raw bytes by setKey or derived from keyPassword and salt.
	 */
	protected byte[] key;
	protected String keyPassword;
	/**
	 * Set by readKeyBlock only when checkKey accepted a stored key record and the entries were
	 * decrypted from it.
	 */
	protected boolean keyLoaded;
	/**
	 * Field key: encrypts each protected field value. Entries remember the key bytes used for
	 * them, so a different key is detected before any decryption is tried.
	 */
	protected byte[] encryptionKey;
	protected String encryptionKeyPassword;
	protected String salt;
	protected String entrySalt;
	protected boolean useLocalMachineAccount;
	protected String tempPath;

	/**
	 * Shared converter the settings methods use to turn field values to and from setting strings.
	 */
	public static class Instance extends BaseSigner.ValueConverter {
		// Static Fields
		public static final Instance instance = new Instance();

		protected Instance() {
		}
	}

	/**
	 * Lists the field names of one entry, plain ones first and, when includeFields is true, the
	 * encrypted ones after, joined by listDelimiter. Example: plain fields user and url and
	 * encrypted field pin give user CRLF url CRLF pin, or user CRLF url with includeFields false.
	 * Only names are read, so no key is needed.
	 */
	public String getAttributeText(String entryName, boolean includeFields) {
		java.lang.String result;
		VaultEntry ent;
		ent = findEntry(entryName);
		result = "";
		if (ent != null) {
			{
				java.lang.String value;
				int num;
				num = ent.getSubject().getCount();
				for (int i = 0; i < num; i++) {
					value = SBStrUtils.utf8ToStr(ent.getSubject().getOID(i));
					if (value != null) result = result.concat(value);
					if (i < ent.getSubject().getCount() - 1) {
						if (listDelimiter != null) result = result.concat(listDelimiter);
					}
				}
			}
			if (includeFields) {
				{
					// A separator goes between the two groups only when both are non-empty, so the
					// text has no leading or doubled delimiter.
					if ((ent.getSubject().getCount() > 0) && (ent.getIssuer().getCount() > 0)) {
						if (listDelimiter != null) result = result.concat(listDelimiter);
					}
					{
						java.lang.String value;
						int num;
						num = ent.getIssuer().getCount();
						for (int i = 0; i < num; i++) {
							value = SBStrUtils.utf8ToStr(ent.getIssuer().getOID(i));
							if (value != null) result = result.concat(value);
							if (i < ent.getIssuer().getCount() - 1) {
								if (listDelimiter != null) result = result.concat(listDelimiter);
							}
						}
					}
				}
			}
		} else {
			CoreUtils.throwIntError(51380227, "The entry with the specified name was not found"
					);
		}
		return result;
	}

	@Override
	protected String readSetting(String key) {
		String result;
		if (CoreUtils.equalsIgnoreCaseNullable(key, "UseLocalMachineAccount")) {
			result = Instance.instance.formatBoolean(useLocalMachineAccount);
			return result;
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "Salt")) {
			result = Instance.instance.formatString(salt);
			return result;
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "EntrySalt")) {
			result = Instance.instance.formatString(entrySalt);
			return result;
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "NewEntrySalt")) {
			result = Instance.instance.formatString(newEntrySalt);
			return result;
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath")) {
			result = Instance.instance.formatString(tempPath);
			return result;
		} else {
			return super.readSetting(key);
		}
	}

	@Override
	protected void applySetting(String key, String value) {
		// Salt and EntrySalt go through their setters, so a password already set is derived again
		// with the new salt. NewEntrySalt and TempPath are only stored.
		if (CoreUtils.equalsIgnoreCaseNullable(key, "UseLocalMachineAccount")) {
			useLocalMachineAccount = Instance.instance.parseBoolean(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "Salt")) {
			setSalt(Instance.instance.parseString(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "EntrySalt")) {
			setEntrySalt(Instance.instance.parseString(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "NewEntrySalt")) {
			newEntrySalt = Instance.instance.parseString(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath")) {
			tempPath = Instance.instance.parseString(value);
		} else {
			super.applySetting(key, value);
		}

	}

	/**
	 * Text is stored as its UTF-8 bytes; setFieldValue decides which list receives it.
	 */
	public void setEntryValue(String entryName, String fieldName, String value, boolean removeInvalidValue) {
		setFieldValue(entryName, fieldName, SBStrUtils.strToUTF8(value), removeInvalidValue);
	}

	public void addEntry(String title) {
		VaultEntry ent;
		if (findEntry(title) == null) {
			ent = new VaultEntry();
			ent.setTitle(title);
			entries.add_2(ent); 
		} else {
			CoreUtils.throwIntError(51380228, "The entry with this name already exists"
					);
		}
	}

	/**
	 * Looks for the field by name in the plain list, then in the encrypted list, and otherwise
	 * creates it. removeInvalidValue true stores the value encrypted through setField; false
	 * stores it plain. A field can move between lists. A plain field given true gets an encrypted
	 * copy, and the plain one is removed only if setField succeeded. An encrypted field given
	 * false is added to the plain list and dropped from the encrypted one.
	 */
	public void setFieldValue(String entryName, String fieldName, byte[] fieldValue, boolean removeInvalidValue) {
		VaultEntry ent;
		ent = findEntry(entryName);
		if (ent != null) {
				int i;
				{
					java.lang.String value;
					int num;
					num = ent.getSubject().getCount();
					for (i = 0; i < num; i++) {
						value = SBStrUtils.utf8ToStr(ent.getSubject().getOID(i));
						if (SBStrUtils.stringEquals(value, fieldName, true)) {
							if (removeInvalidValue) {
								// setField returns false when the key request was cancelled; in
								// that case the plain value stays where it is.
								if (setField(ent, fieldName, fieldValue, -1)) {
									ent.getSubject().remove(i);
								}
							} else {
								ent.getSubject().setValue(i, fieldValue);
							}
							return;
						}
					}
				}
				{
					java.lang.String value;
					int num;
					num = ent.getIssuer().getCount();
					for (i = 0; i < num; i++) {
						value = SBStrUtils.utf8ToStr(ent.getIssuer().getOID(i));
						if (SBStrUtils.stringEquals(value, fieldName, true)) {
							if (removeInvalidValue) {
								// Replaces the encrypted value in place at the same index.
								setField(ent, fieldName, fieldValue, i);
							} else {
								ent.getSubject().add(SBStrUtils.strToUTF8(fieldName), fieldValue, (byte) 0);
								ent.getIssuer().remove(i);
							}
							return;
						}
					}
				}
				// No field of that name exists yet, so it is created in the list chosen by the
				// flag.
				if (removeInvalidValue) {
					setField(ent, fieldName, fieldValue, -1);
				} else {
					ent.getSubject().add(SBStrUtils.strToUTF8(fieldName), fieldValue, (byte) 0);
				}
		} else {
			CoreUtils.throwIntError(51380227, "The entry with the specified name was not found"
					);
		}
	}

	public void removeEntry(String title) {
		VaultEntry ent;
		ent = findEntry(title);
		if (ent != null) {
			entries.remove(ent); 
			CoreUtils.ignore(ent);
		} else {
			CoreUtils.throwIntError(51380227, "The entry with the specified name was not found"
					);
		}
	}

	/**
	 * Moves every encrypted field of the entry from the current encryptionKey to newPassword,
	 * which is raw key bytes (setEntryKey derives them). It then records newPassword as the
	 * entry's key data and as the current encryptionKey. An entry without encrypted fields only
	 * has its key data cleared. A cancelled key request returns early and leaves both the entry
	 * and encryptionKey unchanged.
	 */
	public void reencryptEntry(String entryName, byte[] newPassword) {
		VaultEntry ent;
		TElByteArrayList data;
		byte[] cdata;
		boolean keyRequired;
		int i1;
		ent = findEntry(entryName);
		if (ent != null) {
			if (ent.getIssuer().getCount() > 0) {
				cdata = ent.getData();
				// the current key is missing or belongs to another entry
				keyRequired = (((encryptionKey != null) ? encryptionKey.length : 0) == 0)
						|| ((((cdata != null) ? cdata.length : 0) > 0) && !SBBufferUtils.compareMem(encryptionKey, cdata));
				if (keyRequired) {
					if (!requestKey(ent.getTitle())) {
						return ;
					}
					// Trial decryption of the first field, so a wrong key fails here before
					// anything is changed.
					decrypt(ent.getIssuer().getValue(0), encryptionKey);
				} else {
					// Even a key that matches the entry's record is tested. A failure prompts once
					// and retries, and a second failure propagates.
					try {
						decrypt(ent.getIssuer().getValue(0), encryptionKey);
					} catch (Throwable exception) {
						if (!requestKey(ent.getTitle())) return ;
						decrypt(ent.getIssuer().getValue(0), encryptionKey);
					}
				}
				// All new ciphertexts are built in a separate list before any is written back, so
				// an exception midway leaves every field under the old key.
				data = new TElByteArrayList();
				try {
					{
						int num1;
						num1 = ent.getIssuer().getCount();
						for (i1 = 0; i1 < num1; i1++) {
							cdata = encrypt(decrypt(ent.getIssuer().getValue(i1), encryptionKey), newPassword);
							data.add(cdata);
						}
					}
					{
						int num1;
						num1 = ent.getIssuer().getCount();
						for (i1 = 0; i1 < num1; i1++) {
							ent.getIssuer().setValue(i1, data.getItem(i1));
						}
					}
					ent.setData(newPassword);
				} finally {
					CoreUtils.ignore(data);
				}
			}
			else {
				ent.setData(CoreUtils.emptyBytes());
			}
		} else {
			CoreUtils.throwIntError(51380227, "The entry with the specified name was not found"
					);
		}
		{
			// Runs after both branches, so the new key becomes current even for an entry with no
			// encrypted fields.
			encryptionKey = SBBufferUtils.cloneArray(newPassword);
		}
	}

	/**
	 * Plain fields are searched first and only the first match is removed. A name found in neither
	 * list raises the field-not-found error.
	 */
	public void removeField(String entryName, String fieldName) {
		VaultEntry ent;
		ent = findEntry(entryName);
		if (ent != null) {
				int i;
				{
					java.lang.String value;
					int num;
					num = ent.getSubject().getCount();
					for (i = 0; i < num; i++) {
						value = SBStrUtils.utf8ToStr(ent.getSubject().getOID(i));
						if (SBStrUtils.stringEquals(value, fieldName, true)) {
							ent.getSubject().remove(i);
							return;
						}
					}
				}
				{
					java.lang.String value;
					int num;
					num = ent.getIssuer().getCount();
					for (i = 0; i < num; i++) {
						value = SBStrUtils.utf8ToStr(ent.getIssuer().getOID(i));
						if (SBStrUtils.stringEquals(value, fieldName, true)) {
							ent.getIssuer().remove(i);
							return;
						}
					}
				}
				CoreUtils.throwIntError(1048577, "The field with the specified name was not found"
						);
		} else {
			CoreUtils.throwIntError(51380227, "The entry with the specified name was not found"
					);
		}
	}

	public void setTitle(String value) {
		title = value;
	}

	/**
	 * Resets title, comment, entries and field key first, so a failed load does not leave old and
	 * new entries mixed. The document key is kept because decrypting the entries needs it.
	 */
	protected void loadFromStream(TElStream stream) {
		TElASN1ConstrainedTag seq;
		reset();
		seq = new TElASN1ConstrainedTag();
				try {
					{
						if (!seq.loadFromStream(stream, true, 0L))
						{
							CoreUtils.throwIntError(51380226, "Unsupported document format"
								);
						}
					}
					// The parsed content must be exactly one constructed SEQUENCE (tag 48), which
					// is passed on to readHeader.
					if ((seq.getCount() != 1) || !seq.getField(0).checkType((byte) (48), true)) {
						CoreUtils.throwIntError(51380226, "Unsupported document format"
								);
					}
					else {
						readHeader((TElASN1ConstrainedTag)((seq.getField(0) instanceof TElASN1ConstrainedTag) ? seq.getField(0) : null)
								);
					}
				} finally {
					CoreUtils.ignore(seq);
				}
	}

	/**
	 * Asks for the document key first; a cancelled request writes the vault unencrypted with an
	 * empty key. Without a listener requestKey returns true, so whatever key holds, empty or not,
	 * decides whether the entries are encrypted.
	 */
	protected void saveToStream(TElStream stream) {
		TElASN1ConstrainedTag seq;
		seq = new TElASN1ConstrainedTag();
		try {
				{
					if (requestKey("")) {
						writeKeyBlock(seq, key);
					} else {
						writeKeyBlock(seq, SBUtils.emptyArray());
					}
				}
				seq.saveToStream(stream);
		} finally {
			CoreUtils.ignore(seq);
		}
	}

	public void loadFromFile(String fileName) {
		TElStream stream;
		// An empty name skips the existence check and is passed to openStreamRead unchanged.
		if (!CoreUtils.isNullOrEmpty(fileName) && !SBUtils.fileExists(fileName)) {
			CoreUtils.throwIntError(51380225, "The input file does not exist"
					);
		}
		stream = StreamUtils.openStreamRead(fileName);
		try {
				{
					loadFromStream(stream);
				}
		} finally {
			// Closed in finally so the file is released even when a format check throws.
			stream.close();
			CoreUtils.ignore(stream);
		}
	}

	public void saveToFile(String fileName) {
		TElStream stream;
		stream = StreamUtils.openStreamShared(fileName);
		try {
				{
					saveToStream(stream);
				}
		} finally {
			stream.close();
			CoreUtils.ignore(stream);
		}
	}

	/**
	 * Same checks and steps as loadFromStream, reading from a byte buffer instead.
	 */
	protected void loadFromBytes(byte[] data) {
		TElASN1ConstrainedTag seq;
		reset();
		seq = new TElASN1ConstrainedTag();
				try {
					{
						if (!seq.loadFromBuffer(data, true))
						{
							CoreUtils.throwIntError(51380226, "Unsupported document format"
								);
						}
					}
					if ((seq.getCount() != 1) || !seq.getField(0).checkType((byte) (48), true)) {
						CoreUtils.throwIntError(51380226, "Unsupported document format"
								);
					}
				else {
					readHeader((TElASN1ConstrainedTag)((seq.getField(0) instanceof TElASN1ConstrainedTag) ? seq.getField(0) : null)
							);
				}
			} finally {
				CoreUtils.ignore(seq);
			}
	}

	/**
	 * Builds the same tree as saveToStream. saveToBuffer is called twice: first with a null buffer
	 * to learn the size, then into a buffer of that size. The final resize trims the result to the
	 * length actually written.
	 */
	protected byte[] saveToBytes() {
		byte[] result;
		TElASN1ConstrainedTag seq;
		TSBInteger len;
		result = null;
		seq = new TElASN1ConstrainedTag();
					try {
						{
							if (requestKey("")) {
								writeKeyBlock(seq, key);
							}
							else {
								writeKeyBlock(seq, SBUtils.emptyArray());
							}
						}
						len = new TSBInteger();
						seq.saveToBuffer((byte[])null, len);
						result = CoreUtils.resizeBytes(result, len.value);
						seq.saveToBuffer(result, len);
						result = CoreUtils.resizeBytes(result, len.value);
					} finally {
						CoreUtils.ignore(seq);
					}
		return result;
	}

	/**
	 * Returns a plain field's bytes directly; an encrypted field is decrypted with encryptionKey.
	 * If that key is empty, differs from the entry's recorded key, or fails to decrypt, the
	 * listener is asked once. Decryption is then repeated with whatever encryptionKey holds, and
	 * the entry is bound to that key. A cancelled request ends in the decrypt-failed error, and a
	 * name found in neither list ends in the field-not-found error.
	 */
	public byte[] getFieldBytes(String entryName, String fieldName) {
		byte[] result;
		VaultEntry ent;
		boolean valid;
		int i;
		result = null;
		ent = findEntry(entryName);
		if (ent != null) {
				valid = false;
				{
					java.lang.String value;
					int num;
					num = ent.getSubject().getCount();
					for (i = 0; i < num; i++) {
						value = SBStrUtils.utf8ToStr(ent.getSubject().getOID(i));
						if (SBStrUtils.stringEquals(value, fieldName, true)) {
							result = ent.getSubject().getValue(i);
							valid = true;
							break;
						}
					}
				}
				if (!valid) {
					{
						java.lang.String value;
						byte[] cdata;
						int num;
						num = ent.getIssuer().getCount();
						for (i = 0; i < num; i++) {
							value = SBStrUtils.utf8ToStr(ent.getIssuer().getOID(i));
							if (SBStrUtils.stringEquals(value, fieldName, true)) {
								boolean keyMatches;
								cdata = ent.getData();
								// a key is set and the entry is not bound to a different one
								keyMatches = (((encryptionKey != null) ? encryptionKey.length : 0) != 0)
										&& (!(((cdata != null) ? cdata.length : 0) > 0) || SBBufferUtils.compareMem(encryptionKey, cdata));
								if (keyMatches) {
									try {
										{
											result = decrypt(ent.getIssuer().getValue(i), encryptionKey);
										}
										valid = true;
										break;
									} catch (Throwable exception) {
										{
											if (requestKey(ent.getTitle())) {
												result = decrypt(ent.getIssuer().getValue(i), encryptionKey);
												// Binding the entry to the key that worked lets
												// later calls decrypt without prompting.
												ent.setData(encryptionKey);
												valid = true;
												break;
											}
										}
									}
								} else {
									if (requestKey(ent.getTitle())) {
										result = decrypt(ent.getIssuer().getValue(i), encryptionKey);
										ent.setData(encryptionKey);
										valid = true;
										break;
									}
								}
								// Reached only when the key request was cancelled.
								CoreUtils.throwIntError(1048578, "Failed to decrypt data"
										);
								valid = true;
								break;
							}
						}
					}
				}
				if (!valid) {
					CoreUtils.throwIntError(1048577, "The field with the specified name was not found"
							);
				}
		} else {
			CoreUtils.throwIntError(51380227, "The entry with the specified name was not found"
					);
		}
		return result;
	}

	public String getFieldValue(String entryName, String fieldName) {
		String result;
		result = SBStrUtils.utf8ToStr(getFieldBytes(entryName, fieldName));
		return result;
	}

	/**
	 * The key is derived with newEntrySalt, not entrySalt. Afterwards encryptionKey holds that
	 * derived key and encryptionKeyPassword holds the password, so a later setEntrySalt rederives
	 * from the password with entrySalt.
	 */
	public void setEntryKey(String entryName, String newPassword) {
		reencryptEntry(entryName, KeyDeriver.derivePasswordKey(newPassword, newEntrySalt));
		encryptionKeyPassword = newPassword;
	}

	public void clearEntries() {
		releaseEntries();
	}

	/**
	 * reset keeps the document key; clearAll also drops it and its password.
	 */
	public void clearAll() {
		reset();
		key = SBUtils.emptyArray();
		keyPassword = "";
	}

	/**
	 * With tempPath set, the input goes through a temporary file under that path instead of
	 * memory; the same choice applies in save.
	 */
	public void load(InputStream input) {
		TElStream strm;
		if (CoreUtils.isNullOrEmpty(tempPath)) {
			//convert InputStream to TElStream
			strm = new TElMemoryStream(input);
		} else {
			//convert InputStream to TElStream
			strm = new TElTempFileStream(tempPath, input);
		}
		try {
			loadFromStream(strm);
		} finally {
			strm.close();
			CoreUtils.ignore(strm);
		}
	}

	public void save(OutputStream output) {
		TElStream strm;
		if (CoreUtils.isNullOrEmpty(tempPath)) {
			//convert OutputStream to TElStream
			strm = new TElMemoryStream(null, output);
		}
		else {
			//convert OutputStream to TElStream
			strm = new TElTempFileStream(tempPath, output);
		}
		try {
			saveToStream(strm);
		} finally {
			strm.close();
			CoreUtils.ignore(strm);
		}
	}

	public byte[] toBytes() {
		byte[] result;
		result = saveToBytes();
		return result;
	}

	/**
	 * Titles in list order joined by CRLF, or an empty string when there are no entries. A null
	 * title adds no text but still gets its separator.
	 */
	public String getEntryNames() {
		String result;
		int i;
		result = "";
		if (entries.getCount() > 0) {
				VaultEntry entry;
				{
					java.lang.String value;
					int num1;
					num1 = entries.getCount();
					for (i = 0; i < num1; i++) {
						entry = (VaultEntry) entries.getItem(i);
						value = entry.getTitle();
						if (value != null) result = result.concat(value);
						if (i < entries.getCount() - 1) {
							if (listDelimiter != null) result = result.concat(listDelimiter);
						}
					}
				}
		}
		return result;
	}

	/**
	 * Clearing keyPassword stops setSalt from replacing these raw bytes with a derived key.
	 */
	public void setKey(byte[] value) {
		key = SBBufferUtils.cloneArray(value);
		keyPassword = "";
	}

	/**
	 * Clearing the password stops setEntrySalt from replacing these raw bytes with a derived key.
	 */
	public void setEncryptionKey(byte[] value) {
		{
			encryptionKey = SBBufferUtils.cloneArray(value);
			encryptionKeyPassword = "";
		}
	}

	public String getTitle() {
		return title;
	}

	public void setComment(String value) {
		comment = value;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * An empty password clears the key; otherwise the key is derived from the password and the
	 * current salt.
	 */
	public void setKeyPassword(String value) {
		keyPassword = value;
		if (SBStrUtils.stringIsEmpty(value)) {
			key = SBUtils.emptyArray();
		} else {
			key = SBBufferUtils.cloneArray(KeyDeriver.derivePasswordKey(keyPassword, salt));
		}
	}

	public void setEncryptionKeyPassword(String value) {
		encryptionKeyPassword = value;
		if (SBStrUtils.stringIsEmpty(value)) {
			encryptionKey = SBUtils.emptyArray();
		} else {
			encryptionKey = SBBufferUtils.cloneArray(KeyDeriver.derivePasswordKey(encryptionKeyPassword, entrySalt));
		}
	}

	/**
	 * Changing the salt rederives the key only when a password is set, so raw bytes from setKey
	 * stay as they are.
	 */
	public void setSalt(String value) {
		salt = value;
		if (!SBStrUtils.stringIsEmpty(keyPassword)) {
			key = SBBufferUtils.cloneArray(KeyDeriver.derivePasswordKey(keyPassword, salt));
		}
	}

	public byte[] getKey() {
		return key;
	}

	public String getKeyPassword() {
		return keyPassword;
	}

	public void setEntrySalt(String value) {
		entrySalt = value;
		if (!SBStrUtils.stringIsEmpty(encryptionKeyPassword)) {
			encryptionKey = SBBufferUtils.cloneArray(KeyDeriver.derivePasswordKey(encryptionKeyPassword, entrySalt));
		}
	}

	public boolean isKeyLoaded() {
		return keyLoaded;
	}

	/**
	 * Only false is accepted; true is reset to false and raises the not-supported error.
	 */
	public void setKeyLoaded(boolean value) {
		keyLoaded = value;
		if (value) {
			keyLoaded = false;
			CoreUtils.throwIntError(1048580, "Not supported on this platform");
		}
	}

	public byte[] getEncryptionKey() {
		return encryptionKey;
	}

	public String getEncryptionKeyPassword() {
		return encryptionKeyPassword;
	}

	public void loadFromBytesAlias(byte[] data) {
		loadFromBytes(data);
	}

	/**
	 * Releases each entry and empties the list; reset and clearEntries both go through here.
	 */
	protected void releaseEntries() {
		VaultEntry entry;
		int i;
		entry = null;
				{
					int num;
					num = entries.getCount();
					for (i = 0; i < num; i++) {
						entry = (VaultEntry) entries.getItem(i);
						CoreUtils.ignore(entry);
					}
				}
				entries.clear();
	}

	/**
	 * Linear search by title with stringEquals; returns the first match or null.
	 */
	protected VaultEntry findEntry(String title) {
		VaultEntry ent;
		int i;
				int num;
				num = entries.getCount();
				for (i = 0; i < num; i++) {
					ent = (VaultEntry) entries.getItem(i);
					if (SBStrUtils.stringEquals(ent.getTitle(), title, true)) {
						return ent;
					}
				}
		return null;
	}

	/**
	 * A non-empty entry name selects the per-entry event; an empty name selects the document-key
	 * event. Returns true unless a listener sets the cancel flag, and true at once when there is
	 * no listener. Callers read the key fields again after the call, so keys set during the event
	 * are the ones used.
	 */
	protected boolean requestKey(String entryName) {
		boolean result;
		boolean[] cancel;
		result = true;
		if (listener != null) {
			cancel = CoreUtils.newBooleanRef(false);
			if (!SBStrUtils.stringIsEmpty(entryName))
			{
				listener.fireEntryKeyNeeded(entryName, cancel);
			}
			else 
			{
				listener.fireKeyNeeded(cancel);
			}
			result = !CoreUtils.getBooleanRef(cancel);
		}
		return result;
	}

	/**
	 * Clears the document's content and the field key; the document key and its password stay.
	 */
	protected void reset() {
		title = "";
		comment = "";
		releaseEntries();
		encryptionKey = SBUtils.emptyArray();
		encryptionKeyPassword = "";
	}

	/**
	 * Encrypts a value with encryptionKey into the entry's encrypted list, appending when index is
	 * -1 and replacing at index otherwise. An entry with empty key data accepts any non-empty key;
	 * otherwise the key must equal that data byte for byte. On a mismatch the listener is asked. A
	 * cancel returns false, and a key still missing or mismatched raises an error. The entry's key
	 * data is not updated here.
	 */
	protected boolean setField(VaultEntry ent, String fieldName, byte[] fieldValue, int index) {
		boolean keyMatches;
		byte[] cdata;
		byte[] encrypted;
		TElRelativeDistinguishedName fields;
		if (((encryptionKey != null) ? encryptionKey.length : 0) <= 0) {
			keyMatches = false;
		} else {
			cdata = ent.getData();
			keyMatches = (((cdata != null) ? cdata.length : 0) == 0) ? true : SBBufferUtils.compareMem(encryptionKey, ent.getData());
		}
		if (!keyMatches) {
			if (!requestKey(ent.getTitle())) {
				return false;
			}
			if (((encryptionKey != null) ? encryptionKey.length : 0) == 0) {
				CoreUtils.throwIntError(1048578, "Encryption key not set");
			} else {
				cdata = ent.getData();
				if ((((cdata != null) ? cdata.length : 0) > 0) && !SBBufferUtils.compareMem(encryptionKey, ent.getData())) {
					CoreUtils.throwIntError(1048578, "Invalid encryption key");
				}
			}
		}
		encrypted = encrypt(fieldValue, encryptionKey);
		fields = ent.getIssuer();
		if (index == -1) {
			fields.add(SBStrUtils.strToUTF8(fieldName), encrypted, (byte) 0);
		} else {
			fields.setValue(index, encrypted);
		}
		return true;
	}

	/**
	 * Returns false here, so readKeyBlock goes on to ask for the document key.
	 */
	protected boolean checkKey(byte[] keyvalue) {
		return false;
	}

	/**
	 * -1 here; readKeyBlock skips key records whose version differs from this value.
	 */
	protected int getFormatVersion() { return -1;}

	/**
	 * Six fixed bytes written as the first header field and compared byte for byte on load; a file
	 * whose marker differs is rejected.
	 */
	protected byte[] formatHeader() {
		byte[] result; // array of Byte;

		result = CoreUtils.resizeBytes(null, 6);

		result[0] = (byte)(241);
		result[1] = (byte)(186);
		result[2] = (byte)(81);
		result[3] = (byte)(2);
		result[4] = (byte)(1);
		result[5] = (byte)(0);

		return result;
	}

	/**
	 * Expects two SEQUENCEs: a four-element header (OCTET STRING marker, INTEGER, and two
	 * UTF8String values with tag 12) and the body. Title and comment are taken before the body is
	 * read. An INTEGER of 0, which writeKeyBlock writes for an empty key, means the body holds the
	 * entries in clear. Any other value means the body holds key records and the encrypted
	 * entries.
	 */
	protected void readHeader(TElASN1ConstrainedTag header) {
		TElASN1ConstrainedTag hdrSeq;
		java.lang.String hdrTitle;
		java.lang.String hdrComment;
		int hdrVersion;

		if ((header.getCount() != 2) || !header.getField(0).checkType((byte) (48), true) || !header.getField(1).checkType((byte) (48), true))
		{
			CoreUtils.throwIntError(51380226, "Unsupported document format");
		}

		hdrSeq = (TElASN1ConstrainedTag)((header.getField(0) instanceof TElASN1ConstrainedTag) ? header.getField(0) : null);
		if ((hdrSeq.getCount() != 4) || !hdrSeq.getField(0).checkType((byte) (4), false) || !hdrSeq.getField(1).checkType((byte) (2), false) ||
			!hdrSeq.getField(2).checkType((byte) (12), false) || !hdrSeq.getField(3).checkType((byte) (12), false))
		{
			CoreUtils.throwIntError(51380226, "Unsupported document format");
		}

		if (!SBBufferUtils.compareContent(((hdrSeq.getField(0) instanceof TElASN1SimpleTag) ? (TElASN1SimpleTag)hdrSeq.getField(0) : null).getContent(), formatHeader()))
		{
			CoreUtils.throwIntError(51380226, "Unsupported document format");
		}

		hdrVersion = SBASN1Tree.asn1ReadInteger(((hdrSeq.getField(1) instanceof TElASN1SimpleTag) ? (TElASN1SimpleTag)hdrSeq.getField(1) : null));
		hdrTitle = SBStrUtils.utf8ToStr(((hdrSeq.getField(2) instanceof TElASN1SimpleTag) ? (TElASN1SimpleTag)hdrSeq.getField(2) : null).getContent());
		hdrComment = SBStrUtils.utf8ToStr(((hdrSeq.getField(3) instanceof TElASN1SimpleTag) ? (TElASN1SimpleTag)hdrSeq.getField(3) : null).getContent());

		title = hdrTitle;
		comment = hdrComment;

		if (hdrVersion == 0)
		{
			readEntries(((header.getField(1) instanceof TElASN1ConstrainedTag) ? (TElASN1ConstrainedTag)header.getField(1) : null));
		}
		else
		{
			readKeyBlock(((header.getField(1) instanceof TElASN1ConstrainedTag) ? (TElASN1ConstrainedTag)header.getField(1) : null));
		}
	}

	/**
	 * Children that are not SEQUENCEs are skipped; each SEQUENCE becomes a VaultEntry appended to
	 * the vault's list. An exception from one entry is rethrown, and entries added before it stay
	 * in the list.
	 */
	protected void readEntries(TElASN1ConstrainedTag entries) {
		VaultEntry ent;
		int index;

		if (entries.getTagId() != 48){ 
			CoreUtils.throwIntError(51380226, "Unsupported document format"); 
		}

		for (index = 0; index < entries.getCount(); index++)
		{
			if (entries.getField(index).checkType((byte)(48), true))
			{
				ent = new VaultEntry();
				try 
				{
					ent.loadFromTag((TElASN1ConstrainedTag)((entries.getField(index) instanceof TElASN1ConstrainedTag) ? entries.getField(index) : null));
					this.entries.add_2(ent); 
				} catch (Exception exception)
				{
					CoreUtils.ignore(this.entries);
					throw exception;
				}

			}
		}
	}

	/**
	 * The body must hold a SEQUENCE of key records and an OCTET STRING with the encrypted entries.
	 * Each record is an INTEGER version and an OCTET STRING. Records that are not SEQUENCEs or
	 * carry another version are skipped. The first matching record ends the loop whether checkKey
	 * accepts it, rejects it or throws. Unless a record loaded the data, the listener is asked for
	 * the document key and decryption proceeds with whatever key then holds.
	 */
	protected void readKeyBlock(TElASN1ConstrainedTag header) {
		TElASN1ConstrainedTag keyBlock;
		int ver;

		if ((header.getCount() != 2) || !header.getField(0).checkType((byte) (48), true) ||
			!header.getField(1).checkType((byte) (4), false))
		{
			CoreUtils.throwIntError(51380226, "Unsupported document format");
		}

		// Cleared before the loop so the flag from a previous load does not carry over.
		keyLoaded = false;

		keyBlock = (TElASN1ConstrainedTag)((header.getField(0) instanceof TElASN1ConstrainedTag) ? header.getField(0) : null);
		for (int index = 0; index < keyBlock.getCount(); index++)
		{
			if (!keyBlock.getField(index).checkType((byte) (48), true))
			{
				continue;
			}

			if ((((TElASN1ConstrainedTag)((keyBlock.getField(index) instanceof TElASN1ConstrainedTag) ? keyBlock.getField(index) : null)).getCount() != 2) ||
				!(((TElASN1ConstrainedTag)((keyBlock.getField(index) instanceof TElASN1ConstrainedTag) ? keyBlock.getField(index) : null)).getField(0).checkType((byte) (2), false)) ||
				!(((TElASN1ConstrainedTag)((keyBlock.getField(index) instanceof TElASN1ConstrainedTag) ? keyBlock.getField(index) : null)).getField(1).checkType((byte) (4), false)))
			{
				CoreUtils.throwIntError(51380226, "Unsupported document format"
					);
			}

			ver = SBASN1Tree.asn1ReadInteger(((((TElASN1ConstrainedTag)((keyBlock.getField(index) instanceof TElASN1ConstrainedTag) ? keyBlock.getField(index) : null)).getField(0) instanceof TElASN1SimpleTag) ? (TElASN1SimpleTag)((TElASN1ConstrainedTag)((keyBlock.getField(index) instanceof TElASN1ConstrainedTag) ? keyBlock.getField(index) : null)).getField(0) : null)); 
			if (ver != getFormatVersion())
			{
				continue;
			}

			try
			{
				if (checkKey(((((TElASN1ConstrainedTag)((keyBlock.getField(index) instanceof TElASN1ConstrainedTag) ? keyBlock.getField(index) : null)).getField(1) instanceof TElASN1SimpleTag) ? (TElASN1SimpleTag)((TElASN1ConstrainedTag)((keyBlock.getField(index) instanceof TElASN1ConstrainedTag) ? keyBlock.getField(index) : null)).getField(1) : null).getContent()))
				{
					decryptFromBuffer(((header.getField(1) instanceof TElASN1SimpleTag) ? (TElASN1SimpleTag)header.getField(1) : null).getContent());
					keyLoaded = true;
				}
				break;
			}
			catch (Throwable exception)
			{
				break;
			}
		}

		if (!keyLoaded)
		{
			requestKey("");
			decryptFromBuffer(((header.getField(1) instanceof TElASN1SimpleTag) ? (TElASN1SimpleTag)header.getField(1) : null).getContent());
		}
	}

	/**
	 * Decrypts the entries block with the document key and passes its single SEQUENCE to
	 * readEntries. The clear-text buffer starts at the ciphertext length and is trimmed to the
	 * length the decryptor reports. A non-zero result is raised as an error with that code.
	 */
	protected void decryptFromBuffer(byte[] data) {
		TElASN1ConstrainedTag entries;
		int index;
		byte[] cleartext;
		TSBInteger clearlen;
		int tagId;
		TElMessageDecryptor dec;

		cleartext = null;

		dec = new TElMessageDecryptor(null);
			try
			{
				{
					fireIntercept(0, "PasswordVault.BeforeDecrypt.MessageDecryptor", dec);
				}
				clearlen = new TSBInteger();
				clearlen.value = (data != null) ? data.length : 0;
				cleartext = CoreUtils.resizeBytes(cleartext, clearlen.value);
				index = dec.decrypt(data, cleartext, clearlen, key);
				if (index != 0)
				{
					CoreUtils.throwIntError(index, "Failed to decrypt the file");
				}
				cleartext = CoreUtils.resizeBytes(cleartext, clearlen.value);
				entries = new TElASN1ConstrainedTag();
				tagId = (byte)(48);
				try
				{
					entries.setTagId((byte)(tagId));
					if (!entries.loadFromBuffer(cleartext, true))
					{
						CoreUtils.throwIntError(51380226, "Unsupported document format");    
					}

					if ((entries.getCount() != 1) || !entries.getField(0).checkType((byte) (tagId), true))
					{
						CoreUtils.throwIntError(51380226, "Unsupported document format");
					}
					else
					{
						readEntries((TElASN1ConstrainedTag)((entries.getField(0) instanceof TElASN1ConstrainedTag) ? entries.getField(0) : null));
					}
				} finally
				{
					CoreUtils.ignore(entries);
				}
			} finally
			{
				CoreUtils.ignore(dec);
			}
	}

	/**
	 * Rebuilds seq from scratch as a SEQUENCE of header and body. The INTEGER is 0 for an empty
	 * key and 1 otherwise; readHeader uses it to choose between readEntries and readKeyBlock.
	 */
	protected void writeKeyBlock(TElASN1ConstrainedTag seq, byte[] key) {
		TElASN1ConstrainedTag keyBlock;

		seq.clear();
		seq.setTagId((byte)(48)); 
		seq.addField(true);
		keyBlock = (TElASN1ConstrainedTag)((seq.getField(0) instanceof TElASN1ConstrainedTag) ? seq.getField(0) : null);

		/// Header
		keyBlock.setTagId((byte)(48));
		keyBlock.addField(false);
		((keyBlock.getField(0) instanceof TElASN1SimpleTag) ? (TElASN1SimpleTag)keyBlock.getField(0) : null).setTagId((byte)(4));
		((keyBlock.getField(0) instanceof TElASN1SimpleTag) ? (TElASN1SimpleTag)keyBlock.getField(0) : null).setContent(formatHeader());
		keyBlock.addField(false);
		((keyBlock.getField(1) instanceof TElASN1SimpleTag) ? (TElASN1SimpleTag)keyBlock.getField(1) : null).setTagId((byte)(2));
		if (((key != null) ? key.length : 0) == 0)
		{
			((keyBlock.getField(1) instanceof TElASN1SimpleTag) ? (TElASN1SimpleTag)keyBlock.getField(1) : null).setContent(SBBufferUtils.getByteArrayFromByte((byte)(0)));
		}
		else
		{
			((keyBlock.getField(1) instanceof TElASN1SimpleTag) ? (TElASN1SimpleTag)keyBlock.getField(1) : null).setContent(SBBufferUtils.getByteArrayFromByte((byte)(1)));
		}

		keyBlock.addField(false);
		((keyBlock.getField(2) instanceof TElASN1SimpleTag) ? (TElASN1SimpleTag)keyBlock.getField(2) : null).setTagId((byte)(12));
		((keyBlock.getField(2) instanceof TElASN1SimpleTag) ? (TElASN1SimpleTag)keyBlock.getField(2) : null).setContent(SBStrUtils.strToUTF8(title));
		keyBlock.addField(false);
		((keyBlock.getField(3) instanceof TElASN1SimpleTag) ? (TElASN1SimpleTag)keyBlock.getField(3) : null).setTagId((byte)(12));
		((keyBlock.getField(3) instanceof TElASN1SimpleTag) ? (TElASN1SimpleTag)keyBlock.getField(3) : null).setContent(SBStrUtils.strToUTF8(comment));

		/// Entries

		seq.addField(true); 
		keyBlock = (TElASN1ConstrainedTag)((seq.getField(1) instanceof TElASN1ConstrainedTag) ? seq.getField(1) : null); 

		writeEntries(keyBlock, key); 
	}

	/**
	 * Encrypts in two calls: the first, with a null output, only fills cipherLen with the needed
	 * size, and the second encrypts into a buffer of that size. The result is copied to exactly
	 * cipherLen bytes, and a non-zero code raises an error.
	 */
	protected byte[] encrypt(byte[] value, byte[] key) {
		byte[] result;
		TSBInteger cipherLen;
		byte[] cipherText;
		int errorCode;
		result = null;
		{
			TElMessageEncryptor enc;
			enc = new TElMessageEncryptor(null);
				try
				{
					{
						fireIntercept(0, "PasswordVault.BeforeEncrypt.MessageEncryptor", enc);
					}
					cipherLen = new TSBInteger();
					cipherLen.value = 0;
					enc.encrypt(value, null, cipherLen, key);
					cipherText = CoreUtils.resizeBytes(null, cipherLen.value);
					errorCode = enc.encrypt(value, cipherText, cipherLen, key);
					if (errorCode == 0)
					{
						result = SBBufferUtils.cloneArray(cipherText, 0, cipherLen.value);
					}
					else
					{
						CoreUtils.throwIntError(errorCode, "Failed to encrypt data");
						result = null;
					}
				} finally
				{
					CoreUtils.ignore(enc);
				}

		}
		return result;
	}

	/**
	 * The output buffer starts at the ciphertext length, and the result is trimmed to the length
	 * the decryptor reports. A non-zero code raises an error before any bytes are returned.
	 */
	protected byte[] decrypt(byte[] value, byte[] key) {
		byte[] result;
		TSBInteger cleartextLen;
		byte[] cleartext;
		int errorCode;
		result = null;
		{
			TElMessageDecryptor dec;
			dec = new TElMessageDecryptor(null);
				try
				{
					{
						fireIntercept(0, "PasswordVault.BeforeDecrypt.MessageDecryptor", dec);
					}
					cleartextLen = new TSBInteger();
					cleartextLen.value = (value != null) ? value.length : 0;
					cleartext = CoreUtils.resizeBytes(null, cleartextLen.value);
					errorCode = dec.decrypt(value, cleartext, cleartextLen, key);
					if (errorCode != 0)
					{
						CoreUtils.throwIntError(errorCode, "Failed to decrypt data");
					}
					result = SBBufferUtils.cloneArray(cleartext, 0, cleartextLen.value);
				} finally
				{
					CoreUtils.ignore(dec);
				}

		}
		return result;
	}

	/**
	 * With a key, the entries are first built in a separate SEQUENCE, serialised to a memory
	 * stream and encrypted into an OCTET STRING. seq then gets an empty SEQUENCE for key records
	 * followed by that OCTET STRING, the two-field shape readKeyBlock expects.
	 */
	protected void writeEntries(TElASN1ConstrainedTag seq, byte[] key) {
		int index;
		TElASN1ConstrainedTag ent;
		TElASN1CustomTag field;
		VaultEntry entry;

		seq.setTagId((byte)(48));
		// without a key the entries go straight into seq, otherwise into a temporary tag that gets encrypted
		if (((key != null) ? key.length : 0) == 0)
		{
			ent = seq;
		}
		else
		{
			ent = new TElASN1ConstrainedTag();
			ent.setTagId((byte)(48));
		}
		try 
		{
			for (index = 0; index < entries.getCount(); index++)
			{
				// addField returns the new child's index, which getField turns into the tag the
				// entry is saved into.
				field = ent.getField(ent.addField(true));
				entry = (VaultEntry)entries.getItem(index);
				entry.saveToTag(((field instanceof TElASN1ConstrainedTag) ? (TElASN1ConstrainedTag)field : null));
			}
			if (((key != null) ? key.length : 0) > 0)
			{
				field = seq.getField(seq.addField(true));
				((field instanceof TElASN1ConstrainedTag) ? (TElASN1ConstrainedTag)field : null).setTagId((byte)(48));
				{
					TElMemoryStream ms;
					TElMemoryStream out;
					int error;
					/// Encrypt
					ms = new TElMemoryStream();
					out = new TElMemoryStream();
						try
						{
							{
								ent.saveToStream(ms);
								// Rewinds to the start so the encryptor reads the whole serialised
								// block.
								SBStreams.setStreamPosition(ms, 0L);
								TElMessageEncryptor enc;
								enc = new TElMessageEncryptor(null);
									try
									{
										{
											fireIntercept(0, "PasswordVault.BeforeEncrypt.MessageEncryptor", enc);
										}
										error = enc.encrypt(ms, out, key, 0L);
										if (error != 0)
										{
											CoreUtils.throwIntError(error, "Failed to encrypt the file");
										}
									} finally
									{
										CoreUtils.ignore(enc);
									}

								field = seq.getField(seq.addField(false));
								((field instanceof TElASN1SimpleTag) ? (TElASN1SimpleTag)field : null).setTagId((byte)(4));
								((field instanceof TElASN1SimpleTag) ? (TElASN1SimpleTag)field : null).setContent(SBStreams.streamReadAll(out));
							}
						} finally
						{
							CoreUtils.ignore(ms);
							CoreUtils.ignore(out);
						}

				}

			}
		} finally
		{
			if (((key != null) ? key.length : 0) > 0)
			{
				// ent is released only when it is the temporary tag, not the caller's seq.
				CoreUtils.ignore(ent);
			}
		}

	}
}
