/*
 * Wraps a PGP writer to clear-sign, sign, encrypt, or encrypt and sign data. The data comes from a
 * file path, a directory, an input stream or a byte array, and the result goes to a file, a stream
 * or an in-memory byte array. Each public operation resets outputBytes and validates the
 * configured source and target. It then opens input and output wrappers and calls prepareKeyrings,
 * which loads the enabled keys into the two keyrings the writer is bound to and chooses the
 * encryption type. Only then does it run the writer and close the streams. The writer reports
 * passphrase requests, progress and temporary-stream needs back through the three callback
 * methods, which forward them to the owner when it implements KeyPassphraseListener.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileType;
import obnorix.Base.TSBString;
import obnorix.PGP.SBPGPUtils;
import obnorix.PGP.TElPGPCreateStreamEventParams;
import obnorix.PGP.TElPGPCustomSecretKey;
import obnorix.PGP.TElPGPKeyring;
import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TElPGPPublicSubkey;
import obnorix.PGP.TElPGPSecretKey;
import obnorix.PGP.TElPGPSecretSubkey;
import obnorix.PGP.TElPGPWriter;
import obnorix.PGP.TSBPGPEncryptionType;
import obnorix.PGP.TSBPGPKeyPassphraseEvent;
import obnorix.PGP.TSBPGPProgressEvent;
import obnorix.PGP.TSBPGPTemporaryStreamEvent;

/**
 * Acts as its own handler for the writer's passphrase, progress and temporary-stream events, so
 * those events can reach this object's fields and its listener.
 */
public class PgpProcessor extends BaseSigner implements TSBPGPKeyPassphraseEvent.Callback, TSBPGPProgressEvent.Callback, TSBPGPTemporaryStreamEvent.Callback
{
	/**
	 * Created once in the constructor; most setters and getters delegate to it, so its settings
	 * carry over from one operation to the next.
	 */
	protected TElPGPWriter writer;
	/**
	 * Set only when the owner given to the constructor implements KeyPassphraseListener; while it
	 * is null, the passphrase and progress callbacks leave the writer's values unchanged.
	 */
	protected KeyPassphraseListener listener;
	/**
	 * Key ID of the most recent passphrase request; a request for a different ID restarts the
	 * attempt count, and prepareKeyrings clears it so each run starts fresh.
	 */
	protected String lastKeyId;
	/**
	 * Counts down once per prompt for lastKeyId; it can go below zero when passwordAttempts is 0,
	 * since that case skips the limit check.
	 */
	protected int passphraseAttemptsLeft;
	/**
	 * True only after openInputStream has wrapped inputBytes; each operation clears it first, and
	 * the temporary-stream callback then uses memory instead of a temp file.
	 */
	protected boolean usesInMemoryInput;

	public static class PgpValueCodec extends BaseSigner.ValueConverter
	{
		protected PgpValueCodec()
		{
		}

		/**
		 * Shared converter that applySetting and readSetting use to parse and format setting
		 * values.
		 */
		public static final PgpValueCodec instance = new PgpValueCodec();
	}

	public PgpProcessor(Object owner, Object component)
	{
		super(owner, component);
		if (owner instanceof KeyPassphraseListener)
			listener = (KeyPassphraseListener) owner;
		// getEncryptionKeys and getSigningKeys initially return the same internal lists that
		// prepareKeyrings reads; the setters copy into these lists rather than replacing them.
		publicKeyList = new NamedItemList();
		secretKeyList = new NamedItemList();
		encryptionKeys = publicKeyList;
		signingKeys = secretKeyList;
		encryptingKeyring = new TElPGPKeyring(null);
		signingKeyring = new TElPGPKeyring(null);
		options = new FileEntry();
		writer = new TElPGPWriter(null);
		// The writer keeps these two keyrings for its whole lifetime, so prepareKeyrings only has
		// to clear and refill them before each run.
		writer.setEncryptingKeys(encryptingKeyring);
		writer.setSigningKeys(signingKeyring);
		writer.setOnKeyPassphrase(new TSBPGPKeyPassphraseEvent(this));
		writer.setOnProgress(new TSBPGPProgressEvent(this));
		writer.setOnTemporaryStream(new TSBPGPTemporaryStreamEvent(this));
		tempPath = "";
		originalName = "";
		// Default limit of three passphrase prompts per key.
		passwordAttempts = 3;
		tempFiles = new TElStringList();
		inputBytes = CoreUtils.emptyBytes();
		inputPath = CoreUtils.emptyString();
		inputStream = null;
		outputBytes = CoreUtils.emptyBytes();
		outputPath = CoreUtils.emptyString();
		outputStream = null;
	}

	public void clearTextSign()
	{
		TElStream input = null;
		TElStream output = null;
		// Cleared before validation so a failed run never leaves the previous result readable
		// through getOutputBytes.
		this.outputBytes = CoreUtils.emptyBytes();
		this.usesInMemoryInput = false;

		// Validation runs before any stream is opened, so a rejected configuration leaves nothing
		// to close.
		this.validateInput();
		this.validateOutput();
		try
		{
			// Clear-text signing has no directory branch: every input goes through
			// openInputStream.
			input = this.openInputStream();
			// If opening the output throws, the outer finally still closes the input already
			// opened.
			output = this.openOutputStream();
			try
			{
				try
				{
					// Key preparation sits inside the try so its failures are reported with the
					// same message as signing failures.
					this.prepareKeyrings();
					this.writer.clearTextSign(input, output, 0);
				}
				catch (Exception e)
				{
					StreamUtils.throwWithMessage(e, "Failed to sign data");
				}

				// Only the plain memory stream from openOutputStream is read back; a file path or
				// a caller's stream has already received the data.
				if (CoreUtils.isNullOrEmpty(this.getOutputPath()) && this.getOutputStream() == null)
					this.outputBytes = StreamUtils.readAllBytes(output);
			}
			finally
			{
				this.closeOutputStream(output);
			}
		}
		finally
		{
			this.closeInputStream(input);
		}
	}

	public void encrypt()
	{
		TElStringList sources = null;
		TElStream input = null;
		TElStream output = null;
		this.outputBytes = CoreUtils.emptyBytes();
		this.usesInMemoryInput = false;

		this.validateInput();
		this.validateOutput();
		// a directory as input is encrypted as a list of its files
		if (!CoreUtils.isNullOrEmpty(inputPath) && SBUtils.directoryExists(inputPath))
		{
			// Runs before the try, so if listing fails there is nothing opened yet to close.
			sources = this.listSourceFiles();
		}
		else
		{
			input = this.openInputStream();
		}
		try
		{
			output = this.openOutputStream();
			try
			{
				try
				{
					this.prepareKeyrings();
					if (sources == null)
					{
						this.writer.encrypt(input, output, 0);
					}
					else
					{
						// The directory's files are passed as a list under the name files.tar
						// instead of as one input stream.
						this.writer.encryptFiles(sources, null, "files.tar", output);
					}
				}
				catch (Exception e)
				{
					StreamUtils.throwWithMessage(e, "Failed to encrypt data");
				}
				if (CoreUtils.isNullOrEmpty(outputPath) && this.getOutputStream() == null)
					this.outputBytes = StreamUtils.readAllBytes(output);
			}
			finally
			{
				this.closeOutputStream(output);
			}
		}
		finally
		{
			// Exactly one of sources and input was set above, so only that one is released.
			if (sources != null)
				CoreUtils.ignore(sources);
			else
				this.closeInputStream(input);
		}
	}

	public void encryptAndSign()
	{
		TElStringList sources = null;
		TElStream input = null;
		TElStream output = null;
		this.outputBytes = CoreUtils.emptyBytes();
		this.usesInMemoryInput = false;

		this.validateInput();
		this.validateOutput();
		// Same test as in encrypt: a path naming an existing directory switches to the file-list
		// form.
		if (!CoreUtils.isNullOrEmpty(inputPath) && SBUtils.directoryExists(inputPath))
		{
			sources = this.listSourceFiles();
		}
		else
		{
			input = this.openInputStream();
		}
		try
		{
			output = this.openOutputStream();
			try
			{
				try
				{
					this.prepareKeyrings();

					if (sources == null)
					{
						this.writer.encryptAndSign(input, output, 0);
					}
					else
					{
						// Same multi-file form as encrypt, with signing added.
						this.writer.encryptAndSignFiles(sources, null, "files.tar", output);
					}
				}
				catch (Exception e)
				{
					StreamUtils.throwWithMessage(e, "Failed to encrypt data");
				}
				if (CoreUtils.isNullOrEmpty(outputPath) && this.getOutputStream() == null)
					this.outputBytes = StreamUtils.readAllBytes(output);
			}
			finally
			{
				this.closeOutputStream(output);
			}
		}
		finally
		{
			if (sources != null)
				CoreUtils.ignore(sources);
			else
				this.closeInputStream(input);
		}
	}

	public byte[] getOutputBytes()
	{
		return outputBytes;
	}

	public String getOutputPath()
	{
		return outputPath;
	}

	protected NamedItemList encryptionKeys;
	protected NamedItemList publicKeyList;
	protected NamedItemList signingKeys;
	protected NamedItemList secretKeyList;
	protected TElPGPKeyring encryptingKeyring;
	protected TElPGPKeyring signingKeyring;

	/**
	 * Rebuilds both keyrings from the enabled entries of publicKeyList and secretKeyList, then
	 * sets the writer's encryption type. A primary-key entry adds its key to the ring. A subkey
	 * entry adds the subkey's parent from getSupkey, while the entry's own key ID goes into
	 * keyEnabler.keyIds without duplicates. The enabler then visits every primary key and subkey
	 * in each ring. Its changed flag, read only after both passes, decides whether public keys
	 * take part in encryption.
	 */
	protected void prepareKeyrings()
	{
		PgpKeyEnabler keyEnabler = new PgpKeyEnabler();
		TSBPGPEncryptionType encType;
		String passphrase;
		// Reset so the first passphrase request of this run always gets a full attempt count.
		lastKeyId = "";

		// reading public keys
		encryptingKeyring.clear();
		signingKeyring.clear();
		keyEnabler.keyIds = new TElStringList();
		try
		{
			// Entries with a null key or a disabled key are skipped.
			for (int i = 0; i <= publicKeyList.count() - 1; i++)
			{
				if (publicKeyList.getEntry(i).getPublicKey() != null)
				{
					if (publicKeyList.getEntry(i).getPublicKey().getEnabled())
					{

						if (publicKeyList.getEntry(i).getPublicKey() instanceof TElPGPPublicKey)
						{
							encryptingKeyring.addPublicKey((TElPGPPublicKey) (publicKeyList.getEntry(i).getPublicKey() instanceof TElPGPPublicKey ? publicKeyList.getEntry(i).getPublicKey() : null));
							if (keyEnabler.keyIds.indexOf(publicKeyList.getEntry(i).getKeyId()) < 0)
								keyEnabler.keyIds.add(publicKeyList.getEntry(i).getKeyId());
						}
						else if (publicKeyList.getEntry(i).getPublicKey() instanceof TElPGPPublicSubkey)
						{
							// A subkey is added through its parent, so the ring holds the whole
							// primary key together with its subkeys.
							encryptingKeyring.addPublicKey(((TElPGPPublicSubkey) (publicKeyList.getEntry(i).getPublicKey() instanceof TElPGPPublicSubkey ? publicKeyList.getEntry(i).getPublicKey() : null)).getSupkey());
							if (keyEnabler.keyIds.indexOf(publicKeyList.getEntry(i).getKeyId()) < 0)
								keyEnabler.keyIds.add(publicKeyList.getEntry(i).getKeyId());
						}
					}
				}
			}

			// changed is reset only here, so anything the enabler flags during either the public
			// or the secret pass counts.
			keyEnabler.changed = false;
			for (int j = 0; j <= encryptingKeyring.getPublicCount() - 1; j++)
			{
				keyEnabler.enablePublicKey(encryptingKeyring.getPublicKeys(j));
				for (int k = 0; k <= encryptingKeyring.getPublicKeys(j).getSubkeyCount() - 1; k++)
					keyEnabler.enablePublicKey(encryptingKeyring.getPublicKeys(j).getSubkey(k));
			}

			// reading secret keys

			keyEnabler.keyIds.clear();

			// The secret pass reuses the same ID list, now emptied, so only signing-key IDs are
			// collected for enableSecretKey.
			for (int l = 0; l <= secretKeyList.count() - 1; l++)
			{
				if (secretKeyList.getEntry(l).getSecretKey() != null)
				{
					if (secretKeyList.getEntry(l).getSecretKey().getEnabled())
					{
						if (secretKeyList.getEntry(l).getSecretKey() instanceof TElPGPSecretKey)
						{
							signingKeyring.addSecretKey((TElPGPSecretKey) (secretKeyList.getEntry(l).getSecretKey() instanceof TElPGPSecretKey ? secretKeyList.getEntry(l).getSecretKey() : null));
							if (keyEnabler.keyIds.indexOf(secretKeyList.getEntry(l).getKeyId()) < 0)
								keyEnabler.keyIds.add(secretKeyList.getEntry(l).getKeyId());
						}
						else if (secretKeyList.getEntry(l).getSecretKey() instanceof TElPGPSecretSubkey)
						{
							signingKeyring.addSecretKey(((TElPGPSecretSubkey) (secretKeyList.getEntry(l).getSecretKey() instanceof TElPGPSecretSubkey ? secretKeyList.getEntry(l).getSecretKey() : null)).getSupkey());
							if (keyEnabler.keyIds.indexOf(secretKeyList.getEntry(l).getKeyId()) < 0)
								keyEnabler.keyIds.add(secretKeyList.getEntry(l).getKeyId());
						}
					}
				}
			}

			for (int i1 = 0; i1 <= signingKeyring.getSecretCount() - 1; i1++)
			{
				keyEnabler.enableSecretKey(signingKeyring.getSecretKeys(i1));
				for (int j1 = 0; j1 <= signingKeyring.getSecretKeys(i1).getSubkeyCount() - 1; j1++)
					keyEnabler.enableSecretKey(signingKeyring.getSecretKeys(i1).getSubkey(j1));
			}

		}
		finally
		{
			// The ID list is handed to CoreUtils.ignore even when loading throws.
			CoreUtils.ignore(keyEnabler.keyIds);
		}

		// only a non-empty passphrase is used alongside the public keys
		if (keyEnabler.changed)
		{
			// getPassphrase returns an empty string when no passphrase has been set, so with
			// public keys in play and no passphrase the type is public-key only. When changed is
			// false, the passphrase is the only protection.
			passphrase = this.getPassphrase();
			if ((passphrase == null ? false : passphrase.equals("")))
				encType = TSBPGPEncryptionType.etPublicKey;
			else
				encType = TSBPGPEncryptionType.etBoth;
		}
		else
			encType = TSBPGPEncryptionType.etPassphrase;

		writer.setEncryptionType(encType);
		// The hook runs after the encryption type is set, so it sees the writer exactly as the
		// operation will use it.
		this.fireIntercept(0, "PGPWriter.AfterPrepareWriter.PGPWriter", writer);
	}

	public void setCompressionLevel(int level)
	{
		writer.setCompressionLevel(level);
	}

	public void setEncryptionKeys(NamedItemList list)
	{
		// Passing the list this object already exposes is a no-op, which keeps copyFrom from
		// copying a list onto itself. Passing null empties the internal list and makes
		// getEncryptionKeys return null; prepareKeyrings still reads the emptied internal list, so
		// no encryption keys are loaded.
		if (list != encryptionKeys)
		{
			{
				{
					if (list != null)
					{
						publicKeyList.copyFrom(list);
						encryptionKeys = publicKeyList;
					}
					else
					{
						publicKeyList.clear();
						encryptionKeys = null;
					}
				}
			}
		}
	}

	protected InputStream inputStream;
	/**
	 * Paths of temp files created by the temporary-stream callback, in creation order.
	 */
	protected TElStringList tempFiles;

	public void setInputStream(InputStream value)
	{
		inputStream = value;
	}

	public void setOutputStream(OutputStream value)
	{
		outputStream = value;
	}

	public void setCompressionAlgorithm(String algorithm)
	{
		writer.setCompressionAlgorithm(PgpCodeMapper.compressionToCode(algorithm));
	}

	/**
	 * Folder for temp files; when empty, caller streams are buffered in memory instead.
	 */
	protected String tempPath;
	protected String originalName;
	/**
	 * Per-key prompt limit applied by the passphrase callback; zero removes the limit.
	 */
	protected int passwordAttempts;

	@Override
	protected void applySetting(String key, String value)
	{
		// Keys are compared case-insensitively; each recognised key has a matching branch in
		// readSetting, and any other key goes to the base class.
		if (CoreUtils.equalsIgnoreCaseNullable(key, "SignBufferingMethod"))
		{
			// The value is first checked as an integer, then mapped to the writer's buffering
			// method by PgpCodeMapper.
			writer.setSignBufferingMethod(PgpCodeMapper.bufferingFromInt(PgpValueCodec.instance.validateInt(value)));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "UseOldPackets"))
		{
			writer.setUseOldPackets(PgpValueCodec.instance.validateBoolean(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "UseNewFeatures"))
		{
			writer.setUseNewFeatures(PgpValueCodec.instance.validateBoolean(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "TextCompatibilityMode"))
		{
			writer.setTextCompatibilityMode(PgpValueCodec.instance.validateBoolean(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "UndefInputLength"))
		{
			writer.setUndefInputLength(PgpValueCodec.instance.validateBoolean(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "PreserveFilePaths"))
		{
			writer.setPreserveFilePaths(PgpValueCodec.instance.validateBoolean(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath"))
		{
			this.tempPath = PgpValueCodec.instance.asText(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "PasswordAttempts"))
		{
			this.passwordAttempts = PgpValueCodec.instance.validateInt(value);
		}
		else
		{
			super.applySetting(key, value);
		}
	}

	protected void closeInputStream(TElStream tempStream)
	{
		if (tempStream == null)
			return;

		tempStream.close();
		CoreUtils.ignore(tempStream);
	}

	public void setArmor(boolean value)
	{
		writer.setArmor(value);
	}

	protected byte[] inputBytes;
	protected String inputPath;

	public void setInputBytes(byte[] value)
	{
		inputBytes = CoreUtils.copyOfBytes(value);
	}

	@Override
	protected String readSetting(String key)
	{
		// Reverse of applySetting: the writer's current values and the two local fields are
		// formatted back to strings.
		if (CoreUtils.equalsIgnoreCaseNullable(key, "SignBufferingMethod"))
		{
			return PgpValueCodec.instance.formatInt(PgpCodeMapper.bufferingToInt(writer.getSignBufferingMethod()));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "UseOldPackets"))
		{
			return PgpValueCodec.instance.formatBoolean(writer.getUseOldPackets());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "UseNewFeatures"))
		{
			return PgpValueCodec.instance.formatBoolean(writer.getUseNewFeatures());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "TextCompatibilityMode"))
		{
			return PgpValueCodec.instance.formatBoolean(writer.getTextCompatibilityMode());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "UndefInputLength"))
		{
			return PgpValueCodec.instance.formatBoolean(writer.getUndefInputLength());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "PreserveFilePaths"))
		{
			return PgpValueCodec.instance.formatBoolean(writer.getPreserveFilePaths());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath"))
		{
			return PgpValueCodec.instance.asIs(this.tempPath);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "PasswordAttempts"))
		{
			return PgpValueCodec.instance.formatInt(this.passwordAttempts);
		}
		else
		{
			return super.readSetting(key);
		}
	}

	protected void validateInput()
	{
		// Input counts as missing only when there is no path, no stream and inputBytes is null or
		// zero-length, so an empty byte array cannot be processed. A path together with bytes
		// passes, and openInputStream then prefers the path.
		if (CoreUtils.isNullOrEmpty(inputPath) && inputStream == null && (inputBytes == null ? 0 : inputBytes.length) == 0)
			CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");
		// Bytes together with a stream also pass; openInputStream then uses the stream.
		if (!CoreUtils.isNullOrEmpty(inputPath) && inputStream != null)
		{
			CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
		}
	}

	public void setProtection(int value)
	{
		writer.setProtection(PgpCodeMapper.protectionFromInt(value));
	}

	public void setSigningKeys(NamedItemList list)
	{
		if (list != signingKeys)
		{
			{
				{
					if (list != null)
					{
						// Same copy-into-internal-list rule as setEncryptionKeys, applied to the
						// signing keys.
						secretKeyList.copyFrom(list);
						signingKeys = secretKeyList;
					}
					else
					{
						secretKeyList.clear();
						signingKeys = null;
					}
				}
			}
		}
	}

	protected void closeOutputStream(TElStream tempStream)
	{
		if (tempStream == null)
			return;

		tempStream.close();
		CoreUtils.ignore(tempStream);
	}

	public void setCompress(boolean value)
	{
		writer.setCompress(value);
	}

	protected void validateOutput()
	{
		// Unlike input, giving no output at all is accepted: the result is then collected into
		// outputBytes.
		if (!CoreUtils.isNullOrEmpty(outputPath) && outputStream != null)
		{
			CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both");
		}
	}

	public void setInputIsText(boolean value)
	{
		writer.setInputIsText(value);
	}

	public void setArmorBoundary(String value)
	{
		writer.setArmorBoundary(value);
	}

	/**
	 * Lists the regular files under inputPath for the multi-file writer calls. Each entry's full
	 * name is appended to the input path, which first gets a trailing separator unless it already
	 * ends with one. For example, "/data/in" becomes "/data/in/", and an entry named "a.txt" then
	 * gives "/data/in/a.txt". Entries that are not files, such as folders, are left out.
	 */
	protected TElStringList listSourceFiles()
	{
		TElStringList result = new TElStringList();
		try
		{
			TElDiskFileSystemAdapter fsa = new TElDiskFileSystemAdapter();
			{
				TElVFSEntryInformationList entries = new TElVFSEntryInformationList();
				try
				{
					int i;
					if (!fsa.directoryExists(this.inputPath))
						CoreUtils.throwIntError(27262977, "The source folder does not exist");

					i = fsa.enumDirectoryEntries(this.inputPath, "*", true, entries);
					// A nonzero return is raised as the error code itself.
					if (i != 0)
						CoreUtils.throwIntError(i, "Failed to enumerate directory");
					String base = this.inputPath;
					// Either of the adapter's two separators counts as already terminating the
					// path, so no second separator is added.
					if ((base != null ? base.length() : 0) > 0 && !SBStrUtils.stringEndsWith(base, Character.toString(fsa.getPathSeparator())) && !SBStrUtils.stringEndsWith(base, Character.toString(fsa.getPathSeparator2())))
					{
						String separator = Character.toString(fsa.getPathSeparator());
						base = (base == null ? separator : base.concat(separator));
					}

					for (int i1 = 0; i1 <= entries.getCount() - 1; i1++)
					{
						if (entries.getItem(i1).getFileType() == TSBFileType.sftFile)
						{
							String fullName = entries.getItem(i1).getFullName();
							result.add((base == null ? fullName : (fullName == null ? base : base.concat(fullName))));
						}
					}
				}
				finally
				{
					CoreUtils.ignore(fsa);
					CoreUtils.ignore(entries);
				}
			}
		}
		catch (Exception e)
		{
			// On any failure the partial list is released and the exception is rethrown through
			// wrapAndThrow; the null assignment matters only if that call returns.
			CoreUtils.ignore(result);
			StreamUtils.wrapAndThrow(e);
			result = null;
		}
		return result;
	}

	/**
	 * detached reaches the writer only for single-stream input; the directory form passes no such
	 * flag.
	 */
	public void signData(boolean detached)
	{
		TElStringList sources = null;
		TElStream input = null;
		TElStream output = null;
		this.outputBytes = CoreUtils.emptyBytes();
		this.usesInMemoryInput = false;

		this.validateInput();
		this.validateOutput();
		if (!CoreUtils.isNullOrEmpty(inputPath) && SBUtils.directoryExists(inputPath))
		{
			sources = this.listSourceFiles();
		}
		else
		{
			input = this.openInputStream();
		}
		try
		{
			output = this.openOutputStream();
			try
			{
				try
				{
					this.prepareKeyrings();

					if (sources == null)
					{
						this.writer.sign(input, output, detached, 0);
					}
					else
					{
						this.writer.signFiles(sources, null, "files.tar", output);
					}
				}
				catch (Exception e)
				{
					StreamUtils.throwWithMessage(e, "Failed to encrypt data");
				}
				if (CoreUtils.isNullOrEmpty(outputPath) && this.getOutputStream() == null)
					this.outputBytes = StreamUtils.readAllBytes(output);
			}
			finally
			{
				this.closeOutputStream(output);
			}
		}
		finally
		{
			if (sources != null)
				CoreUtils.ignore(sources);
			else
				this.closeInputStream(input);
		}
	}

	/**
	 * Chooses the source in the order path, then bytes, then stream. A non-empty inputPath is
	 * opened for reading after an existence check. Otherwise, with no stream set, inputBytes is
	 * wrapped in a memory stream and usesInMemoryInput is set. Otherwise the caller's stream is
	 * wrapped in memory, or in a temp file under tempPath when one is set.
	 */
	protected TElStream openInputStream()
	{
		TElStream tempStream = null;

		if (!CoreUtils.isNullOrEmpty(inputPath))
		{
			if (!SBUtils.fileExists(inputPath))
				CoreUtils.throwIntError(28311553, "The input file does not exist");

			tempStream = StreamUtils.openStreamRead(inputPath);
		}
		else if (inputStream == null)
		{
			tempStream = StreamUtils.toMemoryStream(inputBytes);
			usesInMemoryInput = true;
		}
		else
		{
			if (CoreUtils.isNullOrEmpty(tempPath))
				tempStream = new TElMemoryStream(inputStream);
			else
				tempStream = new TElTempFileStream(tempPath, inputStream);
		}

		return tempStream;
	}

	public void setArmorHeaders(String value)
	{
		writer.getArmorHeaders().setText(value);
	}

	protected String outputPath;

	/**
	 * Mirrors openInputStream: path first, then a fresh memory stream when no caller stream is set
	 * (the case the operations later read into outputBytes), then the caller's stream wrapped in
	 * memory or in a temp file under tempPath.
	 */
	protected TElStream openOutputStream()
	{
		TElStream tempStream = null;

		if (!CoreUtils.isNullOrEmpty(outputPath))
		{
			tempStream = StreamUtils.openStreamWrite(outputPath);
		}
		else if (outputStream == null)
		{
			tempStream = new TElMemoryStream();
		}
		else
		{
			if (CoreUtils.isNullOrEmpty(tempPath))
				tempStream = new TElMemoryStream(null, outputStream);
			else
				tempStream = new TElTempFileStream(tempPath, outputStream);
		}

		return tempStream;
	}

	public void setFilename(String value)
	{
		writer.setFilename(value);
	}

	public void setHashAlgorithm(String algorithmName)
	{
		writer.setHashAlgorithm(PgpCodeMapper.hashAlgorithmToCode(algorithmName));
	}

	public boolean getArmor()
	{
		return writer.getArmor();
	}

	/**
	 * The passphrase lives in slot 0 of the writer's passphrase list: it is replaced when present
	 * and appended only when the list is empty, so repeated calls never add a second entry.
	 */
	public void setPassphrase(String value)
	{
		if (writer.getPassphrases().getCount() > 0)
			writer.getPassphrases().setString(0, value);
		else
			writer.getPassphrases().add(value);
	}

	public void setSymmetricKeyAlgorithm(String algorithmName)
	{
		writer.setSymmetricKeyAlgorithm(PgpCodeMapper.symmetricAlgorithmToCode(algorithmName));
	}

	public boolean getCompress()
	{
		return writer.getCompress();
	}

	public String getCompressionAlgorithm()
	{
		return PgpCodeMapper.compressionName(writer.getCompressionAlgorithm());
	}

	public void setTimestamp(String value)
	{
		// Parsed with CoreUtils.parseDate; getTimestampString formats it back with
		// CoreUtils.dateToString.
		writer.setTimestamp(CoreUtils.parseDate(value));
	}

	public int getCompressionLevel()
	{
		return writer.getCompressionLevel();
	}

	public void setOriginalName(String value)
	{
		originalName = value;
	}

	public String getArmorBoundary()
	{
		return writer.getArmorBoundary();
	}

	public void setInputPath(String value)
	{
		inputPath = value;
	}

	public String getArmorHeaders()
	{
		return writer.getArmorHeaders().getText();
	}

	public void setOutputPath(String value)
	{
		outputPath = value;
	}

	public String getFilename()
	{
		return writer.getFilename();
	}

	public NamedItemList getEncryptionKeys()
	{
		return encryptionKeys;
	}

	public NamedItemList getSigningKeys()
	{
		return signingKeys;
	}

	public String getHashAlgorithm()
	{
		return PgpCodeMapper.hashAlgorithmName(writer.getHashAlgorithm());
	}

	public String getPassphrase()
	{
		// An empty string stands for no passphrase; prepareKeyrings compares against exactly this
		// value.
		return writer.getPassphrases().getCount() > 0 ? writer.getPassphrases().getString(0) : "";
	}

	public int getProtection()
	{
		return PgpCodeMapper.protectionToInt(writer.getProtection());
	}

	public String getSymmetricKeyAlgorithm()
	{
		return PgpCodeMapper.symmetricAlgorithmName(writer.getSymmetricKeyAlgorithm());
	}

	public boolean getInputIsText()
	{
		return writer.getInputIsText();
	}

	public String getTimestampString()
	{
		return CoreUtils.dateToString(writer.getTimestamp());
	}

	public String getOutputName()
	{
		return originalName;
	}

	protected OutputStream outputStream;
	protected byte[] outputBytes;

	public byte[] getInputBytes()
	{
		return inputBytes;
	}

	public String getInputPath()
	{
		return inputPath;
	}

	public InputStream getInputStream()
	{
		return inputStream;
	}

	public OutputStream getOutputStream()
	{
		return outputStream;
	}

	public FileEntry getOptions()
	{
		return options;
	}

	protected FileEntry options;

	/**
	 * Called by the writer when a secret key needs a passphrase; it counts prompts per key ID and
	 * asks the listener, passing back its passphrase and cancel choice through the writer's holder
	 * objects. Example with passwordAttempts 3: the first request for key A sets the count to 3,
	 * and it drops to 2, 1 and 0 over three prompts. A fourth request for A then sets cancel
	 * without asking. A request for another key, and later for A again, restarts the count at 3.
	 */
	@Override
	public final void tsbpgpKeyPassphraseEventCallback(TObject sender, TElPGPCustomSecretKey key, TSBString passphrase, TSBBoolean cancel)
	{
		if (listener != null)
		{
			// This ID string serves both for attempt counting and as the ID shown to the listener.
			String keyId = SBPGPUtils.keyID2Str(key.keyID(), true);
			if (!SBStrUtils.stringEquals(lastKeyId, keyId, true))
			{
				lastKeyId = keyId;
				this.passphraseAttemptsLeft = passwordAttempts;
			}
			// zero attempts configured means no limit
			if ((this.passwordAttempts == 0) || (this.passphraseAttemptsLeft > 0))
			{
				this.passphraseAttemptsLeft--;
				boolean isSecret;
				boolean isSub;
				// The title stays empty when no user ID can be found.
				String title = "";
				isSecret = key instanceof TElPGPSecretKey;

				// For a primary secret key, the title is the name on the first user ID of its
				// public key.
				if (isSecret && (isSecret ? (TElPGPSecretKey) (key instanceof TElPGPSecretKey ? key : null) : null).getPublicKey() != null && (isSecret ? (TElPGPSecretKey) (key instanceof TElPGPSecretKey ? key : null) : null).getPublicKey().getUserIDCount() > 0)

				{
					title = (isSecret ? (TElPGPSecretKey) (key instanceof TElPGPSecretKey ? key : null) : null).getPublicKey().getUserID(0).getName();
				}
				else
				{
					// For a subkey, the name comes from the first user ID of its parent's public
					// key; isSecret is false in this case.
					isSub = key instanceof TElPGPSecretSubkey;
					if (isSub && (isSub ? (TElPGPSecretSubkey) (key instanceof TElPGPSecretSubkey ? key : null) : null).getSupkey() != null && (isSub ? (TElPGPSecretSubkey) (key instanceof TElPGPSecretSubkey ? key : null) : null).getSupkey().getPublicKey() != null && (isSub ? (TElPGPSecretSubkey) (key instanceof TElPGPSecretSubkey ? key : null) : null).getSupkey().getPublicKey().getUserIDCount() > 0)

					{
						title = (isSub ? (TElPGPSecretSubkey) (key instanceof TElPGPSecretSubkey ? key : null) : null).getSupkey().getPublicKey().getUserID(0).getName();
					}
				}
				// One-element arrays act as out parameters so the listener can replace the
				// passphrase and set cancel.
				String[] passw = CoreUtils.singletonStringArray(passphrase.value);
				boolean[] doCancel = CoreUtils.singletonBooleanArray(cancel.value);
				listener.fireKeyPassphraseNeeded(keyId, title, isSecret, passw, doCancel);
				passphrase.value = CoreUtils.unpackString(passw);
				cancel.value = CoreUtils.unpackBoolean(doCancel);
			}
			else
			{
				// The limit for this key is reached, so the writer is told to cancel without
				// asking the listener.
				cancel.value = true;
			}
		}
	}

	@Override
	public final void tsbpgpProgressEventCallback(TObject sender, long readBytes, long totalBytes, TSBBoolean cancel)
	{
		if (listener != null)
		{
			// The same one-element-array pattern lets the listener request cancellation of the
			// running operation.
			boolean[] doCancel = CoreUtils.singletonBooleanArray(cancel.value);
			listener.fireProgress(readBytes, totalBytes, doCancel);
			cancel.value = CoreUtils.unpackBoolean(doCancel);
		}
	}

	/**
	 * Supplies the writer with a scratch stream. It uses memory when the input came from
	 * inputBytes, and otherwise a new file in tempPath that is recorded in tempFiles.
	 */
	@Override
	public final void tsbpgpTemporaryStreamEventCallback(TObject sender, TElPGPCreateStreamEventParams createStreamParams)
	{
		if (usesInMemoryInput)
		{
			createStreamParams.Stream = new TElMemoryStream();
		}
		else
		{

			String temp;
			String tempPrefix = "temp";
			int index = 0;

			// pick the first temp file name that does not exist yet
			temp = SBStrUtils.pathConcatenate(tempPath, "temp.tar");
			while (SBUtils.fileExists(temp))
			{
				// Names run temp.tar, temp1.tar, temp2.tar and so on; if temp.tar and temp1.tar
				// both exist, temp2.tar is used.
				index++;
				String indexText = CoreUtils.intToString(index);
				String name = (indexText == null ? tempPrefix : tempPrefix.concat(indexText));
				temp = SBStrUtils.pathConcatenate(tempPath, name.concat(".tar"));
			}

			tempFiles.add(temp);
			createStreamParams.Stream = StreamUtils.openStreamShared(temp);
		}
		// Set in both branches, so the writer releases the scratch stream when it has finished
		// with it.
		createStreamParams.FreeOnFinish = true;
	}
}
