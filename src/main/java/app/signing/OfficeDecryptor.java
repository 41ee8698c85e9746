/*
 * Decrypts a password-protected document opened through the base class and writes the plaintext to
 * a named file or a caller-supplied stream, or into decryptedData when neither is set. decrypt()
 * identifies the document's encryption handler and copies its algorithm, key and hash settings
 * into fields that readSetting reports. It then checks the password, asking the listener through
 * requestPassword until a password is accepted or the listener's answer ends the attempt with an
 * "Invalid password" error. The password and the output target must be set before decrypt() is
 * called. Once openDocument has returned, closeDocument runs whether decryption succeeds or fails.
 */
package app.signing;

import java.io.OutputStream;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Office.TElOfficeBinaryRC4CryptoAPIEncryptionHandler;
import obnorix.Office.TElOfficeBinaryRC4EncryptionHandler;
import obnorix.Office.TElOfficeCustomEncryptionHandler;
import obnorix.Office.TElOfficeOpenXMLAgileEncryptionHandler;
import obnorix.Office.TElOfficeOpenXMLKeyEncryptor;
import obnorix.Office.TElOfficeOpenXMLPasswordKeyEncryptor;
import obnorix.Office.TElOfficeOpenXMLStandardEncryptionHandler;
import obnorix.Office.TElOpenOfficeEncryptionHandler;

public class OfficeDecryptor extends OfficeDocumentBase {
	/**
	 * Reset to an empty array at the start of each decrypt() and filled only when neither an
	 * output file nor an output stream is set.
	 */
	protected byte[] decryptedData;
	protected DecryptionPasswordListener listener;
	/**
	 * Output file path; setInputFileName2 and getInputFileName2 write and read this field.
	 */
	protected String outputFileName;
	protected OutputStream outputStream;
	/**
	 * Set by decrypt() to a value from 1 to 5 according to the handler kind found, following the
	 * order in which the branches test them; 0 until then.
	 */
	protected int encryptionType;
	/**
	 * 0 means no handler has been inspected yet, and getEncryptionAlgorithmName then returns "".
	 */
	protected int encryptionAlgorithm;
	protected String password;
	protected boolean encryptDocumentProperties;
	protected boolean hardenedKeyGeneration;
	protected int keyLength;
	protected int saltSize;
	protected int spinCount;
	protected int hashAlgorithm;
	protected int checksumAlgorithm;
	protected int startKeyGenerationAlgorithm;
	
	public OfficeDecryptor(Object owner, Object form) {
		super(owner, form);
		// A listener is picked up only when the owner implements DecryptionPasswordListener;
		// otherwise password prompts and notifications are skipped.
		if (owner instanceof DecryptionPasswordListener) {
			this.listener = (DecryptionPasswordListener) owner;
		}
		
		this.outputFileName = "";
		this.outputStream = null;
		this.encryptionType = 0;
		this.encryptionAlgorithm = 0;
		this.password = "";
		this.encryptDocumentProperties = true;
		this.hardenedKeyGeneration = true;
		// Defaults reported by readSetting before any document is decrypted; decrypt() overwrites
		// only the fields that the detected handler provides.
		this.keyLength = 0x80;
		this.saltSize = 0x10;
		this.spinCount = 100000;
		this.hashAlgorithm = 0x7104;
		this.checksumAlgorithm = 0x7104;
		this.startKeyGenerationAlgorithm = 0x7104;
		
		Registry.getInstance().initialize();
	}
	
	public void setOutputStream(OutputStream aValue) {
		this.outputStream = aValue;
	}
	
	public void setInputFileName2(String aValue) {
		this.outputFileName = aValue;
	}
	
	@Override
	protected void applySetting(String name, String value) {
		super.applySetting(name, value);
	}
	
	/**
	 * With a listener, fires the password-needed event with a one-element flag that starts as true
	 * and returns whatever the listener leaves in it. The password field is re-read after this
	 * call, so the listener can change it with setPassword first. Without a listener the answer is
	 * always true, so an invalid or empty password fails after one retry.
	 */
	protected boolean requestPassword() {
		boolean requestPassword;
		
		if ((this.listener != null) ? true : false) {
			boolean[] rc = CoreUtils.singletonBooleanArray(true);

			this.listener.fireDecryptionPasswordNeeded(rc);

			requestPassword = CoreUtils.unpackBoolean(rc);
		} else {
			requestPassword = true;
		}
		
		return requestPassword;
	}
	
	/**
	 * Returns false at once for an empty password. Otherwise it offers the password to each
	 * password-based key encryptor in turn and returns true on the first that accepts it, skipping
	 * other encryptor kinds. spinCount is overwritten by every encryptor tried, so after a failure
	 * it holds the last one's value.
	 */
	boolean tryAgilePassword(TElOfficeOpenXMLAgileEncryptionHandler handler) {
		int keyCount;
		
		if (((this.password != null) ? this.password.length() : 0) > 0) {
			keyCount = handler.getKeyEncryptorCount();
			
			int i = 0;
			int num = keyCount - 1;
			
			if (num >= 0) {
				do {
					if (handler.getKeyEncryptor(i) instanceof TElOfficeOpenXMLPasswordKeyEncryptor) {
						TElOfficeOpenXMLKeyEncryptor keyEncryptor = handler.getKeyEncryptor(i);
						TElOfficeOpenXMLPasswordKeyEncryptor encryptor = 
						(keyEncryptor instanceof TElOfficeOpenXMLPasswordKeyEncryptor)
						? ((TElOfficeOpenXMLPasswordKeyEncryptor) keyEncryptor) : null;
						
						// The instanceof test above guarantees the cast, so encryptor is not null
						// here.
						this.spinCount = encryptor.getSpinCount();
						
						encryptor.setPassword(this.password);
						
						if (encryptor.isPasswordValid()) {
							return true;
						}
					}
				} while (++i != keyCount);
			}
		}
		
		return false;
	}
	
	public String getInputFileName2() {
		return this.outputFileName;
	}
	
	/**
	 * ChecksumAlgorithm and StartKeyGenerationAlgorithm share the hash-name conversion at the end;
	 * unknown keys go to the base class.
	 */
	@Override
	protected String readSetting(String key) {
		int result;
		
		if (SBStrUtils.stringEquals(key, "EncryptDocumentProperties", true)) {
			return OfficeConverter.INSTANCE.formatBoolean(this.encryptDocumentProperties);
		} else if (SBStrUtils.stringEquals(key, "HardenedKeyGeneration", true)) {
			return OfficeConverter.INSTANCE.formatBoolean(this.hardenedKeyGeneration);
		} else if (SBStrUtils.stringEquals(key, "RC4KeyBits", true)) {
			return OfficeConverter.INSTANCE.formatInt(this.keyLength);
		} else if (SBStrUtils.stringEquals(key, "HashAlgorithm", true)) {
			return OfficeConverter.INSTANCE.asIs(PgpCodeMapper.hashAlgorithmName(this.hashAlgorithm));
		} else if (SBStrUtils.stringEquals(key, "SaltSize", true)) {
			return OfficeConverter.INSTANCE.formatInt(this.saltSize);
		} else if (SBStrUtils.stringEquals(key, "SpinCount", true)) {
			return OfficeConverter.INSTANCE.formatInt(this.spinCount);
		} else if (SBStrUtils.stringEquals(key, "ChecksumAlgorithm", true)) {
			result = this.checksumAlgorithm;
		} else if (SBStrUtils.stringEquals(key, "StartKeyGenerationAlgorithm", true)) {
			result = this.startKeyGenerationAlgorithm;
		} else {
			return super.readSetting(key);
		}
		
		return OfficeConverter.INSTANCE.asIs(PgpCodeMapper.hashAlgorithmName(result));
	}
	
	public OutputStream getOutputStream() {
		return this.outputStream;
	}
	
	public void setPassword(String aValue) {
		this.password = aValue;
	}
	
	public byte[] getDecryptedData() {
		return this.decryptedData;
	}
	
	public String getPassword() {
		return this.password;
	}
	
	public int getEncryptionType() {
		return this.encryptionType;
	}
	
	public String getEncryptionAlgorithmName() {
		if (this.encryptionAlgorithm != 0) {
			return PgpCodeMapper.symmetricAlgorithmName(this.encryptionAlgorithm);
		} else {
			return "";
		}
	}
	
	/**
	 * Fails with 0x100002 if both an output file and an output stream are set. With neither set,
	 * the plaintext ends up in decryptedData.
	 */
	public void decrypt() {
		if (!CoreUtils.isNullOrEmpty(this.outputFileName) && (this.outputStream != null)) {
			CoreUtils.throwIntError(0x100002, "Either output filename or output stream should be specified, but not both");
		}
		
		this.decryptedData = CoreUtils.emptyBytes();
		
		// Called outside the try, so a failure here propagates without closeDocument being called.
		openDocument();
		
		Throwable exc = null;
		
		try {
			fireIntercept(0, "OfficeDecryptor.AfterOpenDocument.OfficeDocument",
				this.document);
			
			if (this.listener != null) {
				this.listener.fireNotification("DocumentLoaded", "");
			}
			
			// Unencrypted documents and documents without a handler are rejected before any
			// password is tried.
			if (!this.document.getIsEncrypted()) {
				CoreUtils.throwIntError(0x1700007, "The document is not encrypted");
			}
			
			if ((this.document.getEncryptionHandler() != null) ? false : true) {
				CoreUtils.throwIntError(0x1700008, "Unsupported encryption type");
			}
			
			// Each branch records what its handler reports and then runs the same check. It tries
			// the current password if it is non-empty. While the password is invalid it asks
			// requestPassword and retries with the possibly changed password, throwing 0x1700009
			// once the answer is true and the password still fails. While the answer is false the
			// loop keeps asking.
			if (this.document.getEncryptionHandler() instanceof TElOfficeBinaryRC4EncryptionHandler) {
				TElOfficeCustomEncryptionHandler encryptionHandler = this.document.getEncryptionHandler();
				TElOfficeBinaryRC4EncryptionHandler handler = 
				(encryptionHandler instanceof TElOfficeBinaryRC4EncryptionHandler)
				? ((TElOfficeBinaryRC4EncryptionHandler) encryptionHandler) : null;
				
				// Both RC4 branches record a fixed algorithm code rather than reading one from the
				// handler.
				this.encryptionAlgorithm = 0x7001;
				this.encryptionType = 1;
				
				boolean passwordValid;
				int passLength;
				if (((this.password != null) ? this.password.length() : 0) > 0) {
					handler.setPassword(this.password);
					passwordValid = handler.isPasswordValid();
				} else {
					passwordValid = false;
				}
				
				while (!passwordValid) {
					boolean doNext = requestPassword();
					passLength = ((this.password != null) ? this.password.length() : 0);
					
					if (passLength > 0) {
						handler.setPassword(this.password);
						passwordValid = handler.isPasswordValid();
					}
					
					if (!passwordValid && doNext) {
						CoreUtils.throwIntError(0x1700009, "Invalid password");
					}
				}
			} else if (this.document.getEncryptionHandler() instanceof TElOfficeBinaryRC4CryptoAPIEncryptionHandler) {
				TElOfficeCustomEncryptionHandler encryptionHandler = this.document.getEncryptionHandler();
				TElOfficeBinaryRC4CryptoAPIEncryptionHandler handler = 
				(encryptionHandler instanceof TElOfficeBinaryRC4CryptoAPIEncryptionHandler)
				? ((TElOfficeBinaryRC4CryptoAPIEncryptionHandler) encryptionHandler) : null;
				
				this.encryptionAlgorithm = 0x7001;
				this.encryptionType = 2;
				// The CryptoAPI RC4 handler also reports key length, document-property encryption
				// and hardened key generation for readSetting.
				this.keyLength = handler.getKeyLength();
				this.encryptDocumentProperties = handler.getEncryptDocumentProperties();
				this.hardenedKeyGeneration = handler.getHardenedKeyGeneration();
				
				boolean passwordValid;
				int passLength;
				if (((this.password != null) ? this.password.length() : 0) > 0) {
					handler.setPassword(this.password);
					passwordValid = handler.isPasswordValid();
				} else {
					passwordValid = false;
				}
				
				while (!passwordValid) {
					boolean doNext = requestPassword();
					
					passLength = ((this.password != null) ? this.password.length() : 0);
					
					if (passLength > 0) {
						handler.setPassword(this.password);
						passwordValid = handler.isPasswordValid();
					}
					
					if (!passwordValid && doNext) {
						CoreUtils.throwIntError(0x1700009, "Invalid password");
					}
				}
			} else if (this.document.getEncryptionHandler() instanceof TElOfficeOpenXMLStandardEncryptionHandler) {
				TElOfficeCustomEncryptionHandler encryptionHandler = this.document.getEncryptionHandler();
				TElOfficeOpenXMLStandardEncryptionHandler handler = 
				(encryptionHandler instanceof TElOfficeOpenXMLStandardEncryptionHandler)
				? ((TElOfficeOpenXMLStandardEncryptionHandler) encryptionHandler) : null;
				
				this.encryptionAlgorithm = handler.getEncryptionAlgorithm();
				this.encryptionType = 3;
				
				boolean passwordValid, doNext;
				int passLength;
				if (((this.password != null) ? this.password.length() : 0) > 0) {
					handler.setPassword(this.password);
					passwordValid = handler.isPasswordValid();
				} else {
					passwordValid = false;
				}
				
				while (!passwordValid) {
					doNext = requestPassword();
					
					passLength = ((this.password != null) ? this.password.length() : 0);
					
					if (passLength > 0) {
						handler.setPassword(this.password);
						passwordValid = handler.isPasswordValid();
					}
					
					if (!passwordValid && doNext) {
						CoreUtils.throwIntError(0x1700009, "Invalid password");
					}
				}
			} else if (this.document.getEncryptionHandler() instanceof TElOfficeOpenXMLAgileEncryptionHandler) {
				TElOfficeCustomEncryptionHandler encryptionHandler = this.document.getEncryptionHandler();
				TElOfficeOpenXMLAgileEncryptionHandler handler = 
				(encryptionHandler instanceof TElOfficeOpenXMLAgileEncryptionHandler)
				? ((TElOfficeOpenXMLAgileEncryptionHandler) encryptionHandler) : null;
				
				this.encryptionAlgorithm = handler.getCipherAlgorithm();
				this.encryptionType = 4;
				this.hashAlgorithm = handler.getHashAlgorithm();
				this.saltSize = handler.getSaltSize();
				
				// The agile handler is checked through its key encryptors. tryAgilePassword
				// re-reads the password on every call, so a change made by the listener takes
				// effect.
				boolean passwordValid = tryAgilePassword(handler);
				
				while (!passwordValid) {
					boolean doNext = requestPassword();
					passwordValid = tryAgilePassword(handler);
					if (!passwordValid && doNext) {
						CoreUtils.throwIntError(0x1700009, "Invalid password");
					}
				}
			} else if (this.document.getEncryptionHandler() instanceof TElOpenOfficeEncryptionHandler) {
				TElOfficeCustomEncryptionHandler encryptionHandler = this.document.getEncryptionHandler();
				TElOpenOfficeEncryptionHandler handler = 
				(encryptionHandler instanceof TElOpenOfficeEncryptionHandler)
				? ((TElOpenOfficeEncryptionHandler) encryptionHandler) : null;
				
				this.encryptionAlgorithm = handler.getEncryptionAlgorithm();
				this.encryptionType = 5;
				this.checksumAlgorithm = handler.getChecksumAlgorithm();
				this.startKeyGenerationAlgorithm = handler.getStartKeyGenerationAlgorithm();
				
				boolean passwordValid, doNext;
				int passLength;
				if (((this.password != null) ? this.password.length() : 0) > 0) {
					handler.setPassword(this.password);
					passwordValid = handler.isPasswordValid();
				} else {
					passwordValid = false;
				}
				
				while (!passwordValid) {
					doNext = requestPassword();
					
					passLength = ((this.password != null) ? this.password.length() : 0);
					
					if (passLength > 0) {
						handler.setPassword(this.password);
						passwordValid = handler.isPasswordValid();
					}
					
					if (!passwordValid && doNext) {
						CoreUtils.throwIntError(0x1700009, "Invalid password");
					}
				}
			} else {
				// Any other handler kind ends here with 0x1700008.
				CoreUtils.throwIntError(0x1700008, "Unsupported encryption type");
			}
			
			try {
				fireIntercept(0, "OfficeDecryptor.BeforeDecrypt.OfficeDocument",
					this.document);
				
				// In each output branch a failure is held until the stream has been closed and
				// released, then rethrown, so the stream is not left open.
				if (!CoreUtils.isNullOrEmpty(this.outputFileName)) {
					TElStream stream 		= StreamUtils.openStreamShared(this.outputFileName);
					Throwable failure 			= null;
					try {
						this.document.decryptTo(stream);
					} catch (Throwable t) {
						failure = t;
					}

					stream.close();
					CoreUtils.ignore(stream);
					
					if (failure != null) {
						throw sneakyThrow(failure);
					}
				} else if (this.outputStream == null) {
					TElMemoryStream stream = new TElMemoryStream();
					Throwable failure = null;
					
					try {
						this.document.decryptTo(stream);
						this.decryptedData = StreamUtils.readAllBytes(stream);
					} catch (Throwable t) {
						failure = t;
					}
					
					stream.close();
					CoreUtils.ignore(stream);
					
					if (failure != null) {
						throw sneakyThrow(failure);
					}
				} else {
					// A caller stream is wrapped in a memory stream when tempPath is empty, and
					// otherwise in a temporary file stream under tempPath. The wrapper is closed
					// before any error is rethrown.
					TElStream stream;
					if (CoreUtils.isNullOrEmpty(this.tempPath)) {
						stream = new TElMemoryStream(null, this.outputStream);
					} else {
						stream = new TElTempFileStream(this.tempPath, this.outputStream);
					}
					
					Throwable failure = null;
					
					try {
						this.document.decryptTo(stream);
					} catch (Throwable t) {
						failure = t;
					}
					
					stream.close();
					CoreUtils.ignore(stream);
					
					if (failure != null) {
						throw sneakyThrow(failure);
					}
				}
			} catch (Exception e) {
				// Exceptions from the intercept or from decryption are handed to wrapAndThrow, and
				// the outer catch records whatever is thrown.
				StreamUtils.wrapAndThrow(e);
			}
		} catch (Throwable t) {
			exc = t;
		}
		
		// Runs after success and after any failure caught above, so the document is closed before
		// the stored error is rethrown.
		closeDocument();
		
		if (exc != null) {
			throw sneakyThrow(exc);
		}
	}
	
	/**
	 * Rethrows any Throwable, checked ones included, without a throws clause: the cast to the type
	 * variable is unchecked and erased, so the original object is thrown unchanged. The
	 * RuntimeException return type lets callers write "throw sneakyThrow(t)" to end a path.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	/**
	 * Converter that readSetting uses through INSTANCE to format booleans, integers and names.
	 */
	public static class OfficeConverter extends OfficeDocumentBase.TempPathCodec {
		public static final OfficeConverter INSTANCE = new OfficeConverter();
		
		protected OfficeConverter() {
		}
	}
}
