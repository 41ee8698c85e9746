/*
 * Signs, verifies, encrypts, decrypts and unwraps data held in streams, byte arrays or files,
 * using either a raw public-key engine or a JSON Web Signature object. Each of these operations
 * checks its encodings and arguments, then calls prepareKey to build fresh crypto objects from the
 * stored key and settings. It does its one piece of work inside a try whose finally calls
 * releaseCrypto. Encoding 3 or 4 on either side selects the JWS path, where a TElJWSignature and
 * TElJWKey are built from the key, scheme, hash code and headers. Other encodings build a
 * TElPublicKeyCrypto chosen by the key's algorithm code and tuned by configureScheme. Key, scheme,
 * params, encodings and hash code persist in fields between calls, and verification outcomes are
 * left in verifyResult.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDHPublicKeyCrypto;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDHPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAPublicKeyCrypto;
import obnorix.Base.TElElGamalPublicKeyCrypto;
import obnorix.Base.TElGOST2001PublicKeyCrypto;
import obnorix.Base.TElGOST94PublicKeyCrypto;
import obnorix.Base.TElJWKey;
import obnorix.Base.TElJWSignature;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElSRPPublicKeyCrypto;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBDHPublicKeyCryptoType;
import obnorix.Base.TSBEdDSAAlgorithmVariant;
import obnorix.Base.TSBJWKeyUse;
import obnorix.Base.TSBJWSignAlgorithm;
import obnorix.Base.TSBPublicKeyCryptoEncoding;
import obnorix.Base.TSBRSAPublicKeyCryptoType;

public class SignatureFunction extends BaseSigner
{
	/**
	 * Set only when the owner passed to the constructor is a ProxyEvents; otherwise it stays null.
	 */
	protected ProxyEvents ownerEvents;
	protected TElPublicKeyCrypto publicKeyCrypto;
	protected TElJWSignature jwSignature;
	protected TElJWKey jwKey;
	/**
	 * Encodings 3 and 4 select the JWS compact and JSON forms, and 2 makes prepareKey switch the
	 * engine to Base64. Encrypt and sign accept only 0 or 1 as the input encoding, while decrypt
	 * and unsign require 0 or 1 as the output encoding.
	 */
	protected int inputEncoding;
	protected int outputEncoding;
	protected int hashAlgorithm;
	protected KeyHolder key;
	protected JsonKeyInfo headers;
	protected String scheme;
	protected String params;
	/**
	 * Outcome code of the last verify or unsign call; it starts at 1 and signing or encryption
	 * never changes it.
	 */
	protected int verifyResult;
	/**
	 * When empty, payloads and tokens are buffered through TElMemoryStream; otherwise
	 * TElTempFileStream is used with this path. It is set and read through the TempPath setting.
	 */
	protected String tempPath;
	/**
	 * Copied onto the engine by prepareKey; an InputIsHash entry in params also updates it, so
	 * that value carries into later calls.
	 */
	protected boolean inputIsHash;
	public SignatureFunction(Object newOwner, Object newLogger)
	{
		super(newOwner,newLogger);
		if (newOwner instanceof ProxyEvents)
		{
			ownerEvents = (ProxyEvents) newOwner;
		}
		
		publicKeyCrypto = null;
		jwSignature = null;
		jwKey = null;
		inputEncoding = 0;
		outputEncoding = 0;
		// Default hash code. On the JWS path any code other than 28933 or 28934 picks the 256-bit
		// variant, so this default gives RS256 or PS256, and ES256 for an unlisted curve.
		hashAlgorithm = 28932;
		key = null;
		headers = new JsonKeyInfo();
		scheme = "";
		params = "";
		verifyResult = 1;
		tempPath = "";
		Registry.getInstance().initialize();
	}

	/**
	 * Disposes the engine, JWS key and JWS signature and nulls each field. The encoding setters
	 * refuse changes while any of these fields is set, so this must have run before encodings can
	 * change.
	 */
	protected void releaseCrypto()
	{
		if (publicKeyCrypto != null)
		{
			CoreUtils.ignore(publicKeyCrypto);
			publicKeyCrypto = null;
		}
		if (jwKey != null)
		{
			CoreUtils.ignore(jwKey);
			jwKey = null;
		}
		if (jwSignature != null)
		{
			CoreUtils.ignore(jwSignature);
			jwSignature = null;
		}
	}

	/**
	 * Applies scheme and params to the engine prepareKey has just created, so publicKeyCrypto must
	 * already be the class matching the algorithm code. Codes other than 29697, 29703 and 29707
	 * leave the engine untouched, and params is read only for 29697.
	 */
	protected void configureScheme(int algorithm)
	{
		switch (algorithm)
		{
			case 29703:
			{
				// An empty scheme keeps the engine's default crypto type.
				if (SBStrUtils.stringIsEmpty(scheme))
				{
					return;
				}
				if (SBStrUtils.stringEquals(scheme, "PKCS1", true))
				{
					((TElDHPublicKeyCrypto)publicKeyCrypto).setCryptoType(TSBDHPublicKeyCryptoType.dhpktPKCS1);
				}
				else
					if (SBStrUtils.stringEquals(scheme, "Raw", true))
					{
						((TElDHPublicKeyCrypto)publicKeyCrypto).setCryptoType(TSBDHPublicKeyCryptoType.dhpktRaw);
					}
					else
					{
						// Matching is case-insensitive, so "pkcs1" or "raw" also pass; any other
						// text fails the call.
						CoreUtils.throwIntError(1048578, "Invalid scheme value");
					}
			}
			break;
			// Code for which prepareKey creates a TElRSAPublicKeyCrypto. Unlike the other two
			// cases, an empty scheme here still lets params be applied.
			case 29697:
			{
				if (!SBStrUtils.stringIsEmpty(scheme))
				{
					if (SBStrUtils.stringEquals(scheme, "PKCS1", true))
					{
						((TElRSAPublicKeyCrypto)publicKeyCrypto).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
					}
					else
						if (SBStrUtils.stringEquals(scheme, "OAEP", true))
						{
							((TElRSAPublicKeyCrypto)publicKeyCrypto).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);
						}
						else
							if (SBStrUtils.stringEquals(scheme, "PSS", true))
							{
								((TElRSAPublicKeyCrypto)publicKeyCrypto).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
							}
							else
								if (SBStrUtils.stringEquals(scheme, "SSL3", true))
								{
									((TElRSAPublicKeyCrypto)publicKeyCrypto).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktSSL3);
								}
								else
								{
									CoreUtils.throwIntError(1048578, "Invalid scheme value");
								}
				}
				if (!SBStrUtils.stringIsEmpty(params))
				{
					int hashAlgo;
					String mgf;
					// params is a semicolon-separated list of name=value pairs; for example,
					// "SaltSize=20;InputIsHash=true" gives two items, handled as SaltSize 20 and
					// InputIsHash true.
					String[] items = SBStrUtils.stringSplit(params, ';', true);
					// MGF settings are collected across the loop and applied once afterwards, so
					// MGFAlgorithm and MGFHashAlgorithm may appear in either order; 32767 marks a
					// hash that was not given.
					mgf = null;
					hashAlgo = 32767;
					int count = (items != null) ? items.length : 0;
					for (int i = 0; i < count; i++)
					{
						String name;
						String value;
						String[] nameHolder = CoreUtils.singletonStringArray("");
						String[] valueHolder = CoreUtils.singletonStringArray("");
						// A pair without '=' fails the whole call, and pairs before it have
						// already been applied to the engine.
						if (!SBStrUtils.stringSplitPV(items[i], nameHolder, valueHolder, '='))
						{
							name = nameHolder[0];
							value = valueHolder[0];
							CoreUtils.throwIntError(1048578, "Invalid scheme params value");
						}
						else
						{
							name = nameHolder[0];
							value = valueHolder[0];
						}
						// Names are matched case-insensitively; any name not listed here fails the
						// call.
						if (SBStrUtils.stringEquals(name, "SaltSize", true))
						{
							((TElRSAPublicKeyCrypto)publicKeyCrypto).setSaltSize(SBStrUtils.strToIntDef(value, 0));
						}
						else
							if (SBStrUtils.stringEquals(name, "StrLabel", true))
							{
								((TElRSAPublicKeyCrypto)publicKeyCrypto).setStrLabel(value);
							}
							else
								if (SBStrUtils.stringEquals(name, "TrailerField", true))
								{
									((TElRSAPublicKeyCrypto)publicKeyCrypto).setTrailerField(SBStrUtils.strToIntDef(value, 0));
								}
								else
									if (SBStrUtils.stringEquals(name, "MGFAlgorithm", true))
									{
										mgf = value;
									}
									else
										if (SBStrUtils.stringEquals(name, "MGFHashAlgorithm", true))
										{
											hashAlgo = HashAlgorithms.digestAlgorithmCode(value);
										}
										else
											if (SBStrUtils.stringEquals(name, "Scheme", true))
											{
												// A Scheme entry is processed after the scheme field
												// was applied above, so it overrides that field; an
												// unrecognised value here is silently ignored.
												if ((algorithm == 29697) && (publicKeyCrypto instanceof TElRSAPublicKeyCrypto))
												{
													if (SBStrUtils.stringEquals(value, "PSS", true))
													{
														((TElRSAPublicKeyCrypto)publicKeyCrypto).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
													}
													else
														if (SBStrUtils.stringEquals(value, "OAEP", true))
														{
															((TElRSAPublicKeyCrypto)publicKeyCrypto).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);
														}
														else
															if (SBStrUtils.stringEquals(value, "SSL3", true))
															{
																((TElRSAPublicKeyCrypto)publicKeyCrypto).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktSSL3);
															}
															else
																if (SBStrUtils.stringEquals(value, "PKCS1", true))
																{
																	((TElRSAPublicKeyCrypto)publicKeyCrypto).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
																}
												}
											}
											else
												if (SBStrUtils.stringEquals(name, "InputIsHash", true))
												{
													// Only "1" or any case of "true" enables it; every
													// other value, an empty one included, disables it.
													publicKeyCrypto.setInputIsHash((SBStrUtils.stringEquals(value, "1")) ? true : SBStrUtils.stringEquals(value, "true", true));
													// Written back to the field because prepareKey later
													// calls setInputIsHash with the field's value;
													// without this the params entry would be
													// overwritten.
													inputIsHash = publicKeyCrypto.getInputIsHash();
												}
												else
												{
													CoreUtils.throwIntError(1048578, "Invalid scheme params value");
												}
					}
					// mgfAlgorithmCode combines the two collected values; a result of 32767 leaves
					// the engine's MGF setting as it was.
					int mgfAlgorithm = HashAlgorithms.mgfAlgorithmCode(mgf, hashAlgo);
					if (mgfAlgorithm != 32767)
					{
						((TElRSAPublicKeyCrypto)publicKeyCrypto).setMGFAlgorithm(mgfAlgorithm);
					}
				}
			}
			break;
			// Code for which prepareKey creates a TElEdDSAPublicKeyCrypto; the scheme picks one of
			// four curve variants, again case-insensitively.
			case 29707:
			{
				if (SBStrUtils.stringIsEmpty(scheme))
				{
					return;
				}
				if (SBStrUtils.stringEquals(scheme, "ed25519", true))
				{
					((TElEdDSAPublicKeyCrypto)publicKeyCrypto).setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
				}
				else
					if (SBStrUtils.stringEquals(scheme, "ed448", true))
					{
						((TElEdDSAPublicKeyCrypto)publicKeyCrypto).setVariant(TSBEdDSAAlgorithmVariant.edvEd448);
					}
					else
						if (SBStrUtils.stringEquals(scheme, "ed25519ph", true))
						{
							((TElEdDSAPublicKeyCrypto)publicKeyCrypto).setVariant(TSBEdDSAAlgorithmVariant.edvEd25519ph);
						}
						else
							if (SBStrUtils.stringEquals(scheme, "ed448ph", true))
							{
								((TElEdDSAPublicKeyCrypto)publicKeyCrypto).setVariant(TSBEdDSAAlgorithmVariant.edvEd448ph);
							}
							else
							{
								CoreUtils.throwIntError(1048578, "Invalid scheme value");
							}
			}
			break;
		}
	}

	/**
	 * Stores a copy made with assign, so later changes to the caller's holder don't reach this
	 * object. Passing the current holder again does nothing, and null just clears the key.
	 */
	public void setKey(KeyHolder value)
	{
		if (value != key)
		{
			if (key != null)
			{
				// The old copy is disposed inside try so that the field is cleared even if
				// disposal throws.
				try
				{
					CoreUtils.ignore(key);
				}
				finally
				{
					key = null;
				}
			}
			if (value != null)
			{
				key = new KeyHolder();
				key.assign(value);
			}
		}
	}

	/**
	 * Checks a detached signature against the input and stores the outcome in verifyResult instead
	 * of returning it; both streams are released in every case.
	 */
	public void verify(InputStream input, InputStream signature)
	{
		if (input == null)
		{
			CoreUtils.throwIntError(1048577, "No input stream provided");
		}
		if (signature == null)
		{
			CoreUtils.throwIntError(1048577, "No signature stream is provided");
		}
		// Verification produces no output, so the output encoding is forced to 1 for prepareKey
		// and restored in the inner finally even when key preparation or validation throws.
		// Because both encodings are tested, inputEncoding 3 or 4 alone is enough to select the
		// JWS path.
		int oldOutEncoding = outputEncoding;
		outputEncoding = 1;
		try
		{
			try
			{
				prepareKey(false);
				if ((inputEncoding == 3) || (inputEncoding == 4))
				{
					// The signature stream holds a token without its payload, so the content is
					// supplied separately from the input stream.
					jwSignature.setDetachedContent(true);
					// The whole input is read through a memory or temp-file stream, chosen by
					// tempPath, and handed to the JWS object as a cloned array.
					TElStream tempFileStream = (SBStrUtils.stringIsEmpty(tempPath)) ? new TElMemoryStream(input) : new TElTempFileStream(tempPath, input);
					try
					{
						jwSignature.setPayload(SBBufferUtils.cloneArray(SBStreams.streamReadAllFromCurrentPosition(tempFileStream)));
					}
					finally
					{
						tempFileStream.close();
						CoreUtils.ignore(tempFileStream);
					}
					String token;
					TElStream tempFileSignature = (SBStrUtils.stringIsEmpty(tempPath)) ? new TElMemoryStream(signature) : new TElTempFileStream(tempPath, signature);
					try
					{
						// The token is decoded from the signature stream as UTF-8 text before
						// validation.
						token = SBStrUtils.utf8ToStr(SBStreams.streamReadAllFromCurrentPosition(tempFileSignature));
					}
					finally
					{
						tempFileSignature.close();
						CoreUtils.ignore(tempFileSignature);
					}
					jwSignature.validate(token, jwKey);
					// validationStatusCode derives the stored code from the validated signature
					// together with the header and payload JSON held in headers.
					verifyResult = SignatureResults.validationStatusCode(jwSignature, headers.headerJson, headers.payloadJson);
				}
				else
				{
					// Raw path: keyVerificationCode converts the engine's verification result into
					// the int kept in verifyResult.
					verifyResult = SignatureResults.keyVerificationCode(publicKeyCrypto.verifyDetached(input, signature, 0, 0));
				}
			}
			finally
			{
				outputEncoding = oldOutEncoding;
			}
		}
		finally
		{
			releaseCrypto();
		}
	}

	/**
	 * Encrypts with the raw engine. Passing true to prepareKey makes JWS output encodings fail,
	 * and for code 29701 it picks TElECDHPublicKeyCrypto instead of the ECDSA engine.
	 */
	public void encrypt(InputStream input, OutputStream output)
	{
		if ((inputEncoding != 1) && (inputEncoding != 0))
		{
			CoreUtils.throwIntError(1048578, "Unsupported input encoding");
		}
		if (input == null)
		{
			CoreUtils.throwIntError(1048577, "No input stream provided");
		}
		if (output == null)
		{
			CoreUtils.throwIntError(1048577, "No output stream provided");
		}
		// Called before the try, so a failure here skips the releaseCrypto below; the next
		// prepareKey call releases anything left over.
		prepareKey(true);
		try
		{
			publicKeyCrypto.encrypt(input, output, 0);
		}
		finally
		{
			releaseCrypto();
		}
	}

	/**
	 * JWS output encodings write a compact or JSON token and honour detached. Otherwise only a
	 * detached raw signature is produced, and detached=false fails only after the key has been
	 * prepared.
	 */
	public void sign(InputStream input, OutputStream output, boolean detached)
	{
		if ((inputEncoding != 1) && (inputEncoding != 0))
		{
			CoreUtils.throwIntError(1048578, "Unsupported input encoding");
		}
		if (input == null)
		{
			CoreUtils.throwIntError(1048577, "No input stream provided");
		}
		if (output == null)
		{
			CoreUtils.throwIntError(1048577, "No output stream provided");
		}
		prepareKey(false);
		try
		{
			if ((outputEncoding == 3) || (outputEncoding == 4))
			{
				jwSignature.setDetachedContent(detached);
				TElStream tempFileStream = (SBStrUtils.stringIsEmpty(tempPath)) ? new TElMemoryStream(input) : new TElTempFileStream(tempPath, input);
				try
				{
					jwSignature.setPayload(SBStreams.streamReadAllFromCurrentPosition(tempFileStream));
				}
				finally
				{
					tempFileStream.close();
					CoreUtils.ignore(tempFileStream);
				}
				// Encoding 3 produces the compact token and 4 the JSON serialisation; either is
				// written out as UTF-8 bytes.
				String json = (outputEncoding == 3) ? jwSignature.signToCompact(jwKey) : jwSignature.signToJSON(jwKey).getText();
				// Output goes through a memory or temp-file stream wrapping output, chosen by
				// tempPath just as for the input.
				TElStream outStream = (SBStrUtils.stringIsEmpty(tempPath)) ? new TElMemoryStream(null, output) : new TElTempFileStream(tempPath, output);
				try
				{
					SBStreams.streamWrite(outStream, SBStrUtils.strToUTF8(json));
				}
				finally
				{
					outStream.close();
					CoreUtils.ignore(outStream);
				}
			}
			else
			{
				if (!detached)
				{
					CoreUtils.throwIntError(1048578, "Only detached signatures are supported");
				}
				publicKeyCrypto.signDetached(input, output, 0);
			}
		}
		finally
		{
			releaseCrypto();
		}
	}

	/**
	 * The name is converted once here; prepareKey later passes the stored code to the engine or
	 * uses it to pick the JWS variant.
	 */
	public void setHashAlgorithm(String value)
	{
		hashAlgorithm = HashAlgorithms.digestAlgorithmCode(value);
	}

	@Override
	protected void applySetting(String path, String value)
	{
		{
			// Only TempPath is handled here; every other path is passed to the base class.
			if (SBStrUtils.stringEquals(path, "TempPath", true))
				tempPath = SignatureFunction.Holder.instance.asText(value);
			else
				super.applySetting(path, value);
		}
	}

	/**
	 * Shared ValueConverter instance that applySetting and readSetting use to convert TempPath
	 * values.
	 */
	public static class Holder extends ValueConverter
	{
		public static final Holder instance;
		
		static
		{
			instance = new Holder();
		}
		
		protected Holder()
		{
		}
	}
	
	/**
	 * File form of sign: the encoding, both names and the source file's existence are checked
	 * before the key is prepared. The JWS path reads the whole source into memory, while the raw
	 * path streams it through signDetached.
	 */
	public void signFile(String inputFile, String outputFile, boolean detached)
	{
		if ((inputEncoding != 1) && (inputEncoding != 0))
		{
			CoreUtils.throwIntError(1048578, "Unsupported input encoding");
		}
		if (CoreUtils.isNullOrEmpty(inputFile))
		{
			CoreUtils.throwIntError(1048577, "The source filename is empty");
		}
		if (CoreUtils.isNullOrEmpty(outputFile))
		{
			CoreUtils.throwIntError(1048577, "The destination filename is not set");
		}
		if (!SBUtils.fileExists(inputFile))
		{
			CoreUtils.throwIntError(42991618, "The source file does not exist");
		}
		prepareKey(false);
		try
		{
			if ((outputEncoding == 3) || (outputEncoding == 4))
			{
				TElStream openFileSrc = StreamUtils.openStreamRead(inputFile);
				TElStream openFileDst = StreamUtils.openStreamWrite(outputFile);
				try
				{
					jwSignature.setDetachedContent(detached);
					jwSignature.setPayload(SBStreams.streamReadAllFromCurrentPosition(openFileSrc));
					String json = (outputEncoding == 3) ? jwSignature.signToCompact(jwKey) : jwSignature.signToJSON(jwKey).getText();
					SBStreams.streamWrite(openFileDst, SBStrUtils.strToUTF8(json));
				}
				finally
				{
					CoreUtils.ignore(openFileSrc);
					CoreUtils.ignore(openFileDst);
				}
			}
			else
			{
				if (!detached)
				{
					CoreUtils.throwIntError(1048578, "Only detached signatures are supported");
				}
				InputStream openFileSrc = CoreUtils.openInput(inputFile);
				OutputStream openFileDst = CoreUtils.openOutput(outputFile);
				try
				{
					publicKeyCrypto.signDetached(openFileSrc, openFileDst, 0);
				}
				finally
				{
					CoreUtils.ignore(openFileSrc);
					CoreUtils.ignore(openFileDst);
				}
			}
		}
		finally
		{
			releaseCrypto();
		}
	}

	/**
	 * Builds the objects for one operation from the current fields, calling releaseCrypto first so
	 * that leftovers from a failed earlier call are dropped. On success either publicKeyCrypto
	 * alone, or jwSignature and jwKey together, are set.
	 */
	protected void prepareKey(boolean useEncryption)
	{
		releaseCrypto();
		if (key == null)
		{
			CoreUtils.throwIntError(1048578, "No key provided");
		}
		if (!(key.getKeyMaterial() instanceof TElPublicKeyMaterial))
		{
			CoreUtils.throwIntError(1048580, "Invalid key type");
		}
		// encodings 3 and 4 are the JWS compact and JSON forms
		if (!((inputEncoding == 3) || (inputEncoding == 4)) && !((outputEncoding == 3) || (outputEncoding == 4)))
		{
			// Raw path: the engine class follows the key's algorithm code; useEncryption matters
			// only for 29701, choosing ECDH for encryption and ECDSA otherwise.
			switch (key.getKeyMaterial().getAlgorithm())
			{
				case 29697:
				{
					publicKeyCrypto = new TElRSAPublicKeyCrypto();
				}
				break;
				case 29698:
				{
					publicKeyCrypto = new TElDSAPublicKeyCrypto();
				}
				break;
				case 29699:
				{
					publicKeyCrypto = new TElElGamalPublicKeyCrypto();
				}
				break;
				case 29700:
				{
					publicKeyCrypto = new TElGOST94PublicKeyCrypto();
				}
				break;
				case 29701:
				{
					publicKeyCrypto = (useEncryption) ? new TElECDHPublicKeyCrypto() : new TElECDSAPublicKeyCrypto();
				}
				break;
				case 29706:
				{
					publicKeyCrypto = new TElGOST2001PublicKeyCrypto();
				}
				break;
				case 29704:
				{
					publicKeyCrypto = new TElSRPPublicKeyCrypto();
				}
				break;
				case 29703:
				{
					publicKeyCrypto = new TElDHPublicKeyCrypto();
				}
				break;
				case 29707:
				{
					// Unlike the other engines, the EdDSA one is constructed with the EdDSA
					// public-key OID data.
					publicKeyCrypto = new TElEdDSAPublicKeyCrypto(SBConstants.SB_OID_EDDSA_PUBLIC_KEY.Data, null, null);
				}
				break;
				default:
				{
					CoreUtils.throwIntError(1048578, "Unsupported key algorithm");
				}
				break;
			}
			// configureScheme needs the engine created above and runs before the field-based
			// settings below, so an InputIsHash value from params must already be stored in the
			// field.
			configureScheme(key.getKeyMaterial().getAlgorithm());
			publicKeyCrypto.setKeyMaterial((key.getKeyMaterial() instanceof TElPublicKeyMaterial) ? (TElPublicKeyMaterial)key.getKeyMaterial() : null);
			publicKeyCrypto.setInputIsHash(inputIsHash);
			// Base64 is switched on only for encoding 2; 0 and 1 leave the engine's default.
			if (inputEncoding == 2)
			{
				publicKeyCrypto.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBase64);
			}
			if (outputEncoding == 2)
			{
				publicKeyCrypto.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBase64);
			}
			// Applied last and in every case, including the 28932 default.
			publicKeyCrypto.setHashAlgorithm(hashAlgorithm);
		}
		else
		{
			// JWS path: only signing and verifying are possible, so a caller asking for encryption
			// fails before anything is created.
			if (useEncryption)
			{
				CoreUtils.throwIntError(1048578, "Encryption is not yet implemented for JSON encoding");
			}
			jwSignature = new TElJWSignature();
			switch (key.getKeyMaterial().getAlgorithm())
			{
				// For key code 29697, a PSS scheme (any case) selects PS variants and anything
				// else RS. Code 28933 gives the 384 variant, 28934 the 512 one, and every other
				// code, 28932 included, the 256 one.
				case 29697:
				{
					if (SBStrUtils.stringEquals(scheme, "PSS", true))
					{
						switch (hashAlgorithm)
						{
							case 28933:
							{
								jwSignature.setAlgorithm(TSBJWSignAlgorithm.jwsalPS384);
							}
							break;
							case 28934:
							{
								jwSignature.setAlgorithm(TSBJWSignAlgorithm.jwsalPS512);
							}
							break;
							default:
							{
								jwSignature.setAlgorithm(TSBJWSignAlgorithm.jwsalPS256);
							}
							break;
						}
					}
					else
					{
						switch (hashAlgorithm)
						{
							case 28933:
							{
								jwSignature.setAlgorithm(TSBJWSignAlgorithm.jwsalRS384);
							}
							break;
							case 28934:
							{
								jwSignature.setAlgorithm(TSBJWSignAlgorithm.jwsalRS512);
							}
							break;
							default:
							{
								jwSignature.setAlgorithm(TSBJWSignAlgorithm.jwsalRS256);
							}
							break;
						}
					}
				}
				break;
				case 29701:
				{
					// For key code 29701 the variant comes from the key's curve when it is one of
					// six listed codes. Otherwise the hash code decides as in the RSA case; for
					// example, 28934 on an unlisted curve gives ES512.
					int c = ((TElECKeyMaterial)key.getKeyMaterial()).getCurve();
					switch (c)
					{
						case 25101:
						{
							jwSignature.setAlgorithm(TSBJWSignAlgorithm.jwsalES256);
						}
						break;
						case 25102:
						{
							jwSignature.setAlgorithm(TSBJWSignAlgorithm.jwsalES384);
						}
						break;
						case 25103:
						{
							jwSignature.setAlgorithm(TSBJWSignAlgorithm.jwsalES512);
						}
						break;
						case 25159:
						{
							jwSignature.setAlgorithm(TSBJWSignAlgorithm.jwsalBP256R1);
						}
						break;
						case 25163:
						{
							jwSignature.setAlgorithm(TSBJWSignAlgorithm.jwsalBP384R1);
						}
						break;
						case 25165:
						{
							jwSignature.setAlgorithm(TSBJWSignAlgorithm.jwsalBP512R1);
						}
						break;
						default:
						{
							switch (hashAlgorithm)
							{
								case 28934:
								{
									jwSignature.setAlgorithm(TSBJWSignAlgorithm.jwsalES512);
								}
								break;
								case 28933:
								{
									jwSignature.setAlgorithm(TSBJWSignAlgorithm.jwsalES384);
								}
								break;
								default:
								{
									jwSignature.setAlgorithm(TSBJWSignAlgorithm.jwsalES256);
								}
								break;
							}
						}
						break;
					}
				}
				break;
				default:
				{
					// Other key codes are not handled on the JWS path; the half-built signature is
					// disposed and nulled before the error is raised.
					CoreUtils.ignore(jwSignature);
					jwSignature = null;
					CoreUtils.throwIntError(1048578, "Unsupported hash algorithm");
				}
				break;
			}
			// The JWS key is bound to jwSignature, loaded from the same key material and marked
			// for signature use.
			jwKey = new TElJWKey(jwSignature);
			jwKey.loadFromKeyMaterial(key.getKeyMaterial());
			jwKey.setKeyUse(TSBJWKeyUse.jwuseSignature);
			// A header JSON object becomes the single protected header and an array becomes a list
			// of them; any other value, null included, sets none.
			if (headers.getHeaderJson() instanceof TElJsonObject)
			{
				jwSignature.setProtectedHeader((headers.getHeaderJson() instanceof TElJsonObject) ? (TElJsonObject)headers.getHeaderJson() : null);
			}
			else
				if (headers.getHeaderJson() instanceof TElJsonArray)
				{
					jwSignature.setProtectedHeaders((headers.getHeaderJson() instanceof TElJsonArray) ? (TElJsonArray)headers.getHeaderJson() : null);
				}
			// The payload JSON of headers feeds the unprotected header or headers by the same
			// object-or-array rule.
			if (headers.getPayloadJson() instanceof TElJsonObject)
			{
				jwSignature.setUnprotectedHeader((headers.getPayloadJson() instanceof TElJsonObject) ? (TElJsonObject)headers.getPayloadJson() : null);
			}
			else
				if (headers.getPayloadJson() instanceof TElJsonArray)
				{
					jwSignature.setUnprotectedHeaders((headers.getPayloadJson() instanceof TElJsonArray) ? (TElJsonArray)headers.getPayloadJson() : null);
				}
			// Key ID and algorithm values from headers are copied onto the signature as key and
			// unprotected header parameters.
			jwSignature.setKeyHeaderParams(headers.getKeyId());
			jwSignature.setUnprotectedHeaderParams(headers.getAlgorithm());
		}
	}

	/**
	 * Array form of verify, with the same temporary output encoding of 1. Null arrays are passed
	 * on with length 0, and no argument checks run before prepareKey.
	 */
	public void verifyBytes(byte[] inputArray, byte[] signatureArray)
	{
		int oldOutEncoding = outputEncoding;
		outputEncoding = 1;
		try
		{
			try
			{
				prepareKey(false);
				if ((inputEncoding == 3) || (inputEncoding == 4))
				{
					jwSignature.setDetachedContent(true);
					jwSignature.setPayload(SBBufferUtils.cloneArray(inputArray));
					String json = SBStrUtils.utf8ToStr(signatureArray);
					jwSignature.validate(json, jwKey);
					verifyResult = SignatureResults.validationStatusCode(jwSignature, headers.headerJson, headers.payloadJson);
				}
				else
				{
					verifyResult = SignatureResults.keyVerificationCode(publicKeyCrypto.verifyDetached(inputArray, 0, (inputArray != null) ? inputArray.length : 0, signatureArray, 0, (signatureArray != null) ? signatureArray.length : 0));
				}
			}
			finally
			{
				outputEncoding = oldOutEncoding;
			}
		}
		finally
		{
			releaseCrypto();
		}
	}

	/**
	 * Two-pass call: the first encrypt, made with no output buffer, yields a length; a buffer of
	 * that length is made, and the second call's return value sizes the final array.
	 */
	public byte[] encryptBytes(byte[] inputArray)
	{
		byte[] result = null;
		if ((inputEncoding != 1) && (inputEncoding != 0))
		{
			CoreUtils.throwIntError(1048578, "Unsupported input encoding");
		}
		prepareKey(true);
		try
		{
			int len = publicKeyCrypto.encrypt(inputArray, 0, (inputArray != null) ? inputArray.length : 0, null, 0, 0);
			result = CoreUtils.resizeBytes(result, len);
			result = CoreUtils.resizeBytes(result, publicKeyCrypto.encrypt(inputArray, 0, (inputArray != null) ? inputArray.length : 0, result, 0, len));
		}
		finally
		{
			releaseCrypto();
		}
		return result;
	}

	/**
	 * Returns the UTF-8 JWS token for output encodings 3 and 4; otherwise it returns a detached
	 * raw signature sized by the same two-pass pattern as encryptBytes.
	 */
	public byte[] signBytes(byte[] inputArray, boolean detached)
	{
		byte[] result = null;
		if ((inputEncoding != 1) && (inputEncoding != 0))
		{
			CoreUtils.throwIntError(1048578, "Unsupported input encoding");
		}
		prepareKey(false);
		try
		{
			if ((outputEncoding == 3) || (outputEncoding == 4))
			{
				jwSignature.setDetachedContent(detached);
				jwSignature.setPayload(SBBufferUtils.cloneArray(inputArray));
				String json = (outputEncoding == 3) ? jwSignature.signToCompact(jwKey) : jwSignature.signToJSON(jwKey).getText();
				result = SBStrUtils.strToUTF8(json);
			}
			else
			{
				if (!detached)
				{
					CoreUtils.throwIntError(1048578, "Only detached signatures are supported");
				}
				int len = publicKeyCrypto.signDetached(inputArray, 0, (inputArray != null) ? inputArray.length : 0, null, 0, 0);
				result = CoreUtils.resizeBytes(result, len);
				result = CoreUtils.resizeBytes(result, publicKeyCrypto.signDetached(inputArray, 0, (inputArray != null) ? inputArray.length : 0, result, 0, len));
			}
		}
		finally
		{
			releaseCrypto();
		}
		return result;
	}

	public int getInputEncoding()
	{
		return inputEncoding;
	}

	@Override
	protected String readSetting(String path)
	{
		String result;
		if (SBStrUtils.stringEquals(path, "TempPath", true))
			result = SignatureFunction.Holder.instance.asIs(tempPath);
		else
			result = super.readSetting(path);
		return result;
	}

	/**
	 * Changing the encoding is refused while an engine or JWS signature exists. ~value equals
	 * -value-1, so -3 gives 2 and is rejected, while 3 gives -4 and is accepted; values above 4
	 * also pass.
	 */
	public void setInputEncoding(int value)
	{
		if ((publicKeyCrypto != null) || (jwSignature != null))
		{
			CoreUtils.throwIntError(1048579, "Cannot change encoding for initialized function");
		}
		// only the values -1 to -5 are rejected
		switch (~value)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			CoreUtils.throwIntError(1048580, "Unsupported input encoding");
			break;
		}
		inputEncoding = value;
	}

	/**
	 * Raw engine only: JWS on either side is refused, and the output encoding must be 0 or 1,
	 * while the input may still be 2 for Base64.
	 */
	public void decrypt(InputStream input, OutputStream output)
	{
		if ((outputEncoding != 1) && (outputEncoding != 0))
		{
			CoreUtils.throwIntError(1048578, "Unsupported output encoding");
		}
		if (((inputEncoding == 3) || (inputEncoding == 4)) || ((outputEncoding == 3) || (outputEncoding == 4)))
		{
			CoreUtils.throwIntError(1048578, "Decryption is not yet implemented for JSON encoding");
		}
		if (input == null)
		{
			CoreUtils.throwIntError(1048577, "No input stream provided");
		}
		if (output == null)
		{
			CoreUtils.throwIntError(1048577, "No output stream provided");
		}
		prepareKey(true);
		try
		{
			publicKeyCrypto.decrypt(input, output, 0);
		}
		finally
		{
			releaseCrypto();
		}
	}

	/**
	 * File form of encrypt; names and the source file are checked before prepareKey, and the files
	 * are opened afterwards inside the try that releases the engine.
	 */
	public void encryptFile(String inputFile, String outputFile)
	{
		if ((inputEncoding != 1) && (inputEncoding != 0))
		{
			CoreUtils.throwIntError(1048578, "Unsupported input encoding");
		}
		if (CoreUtils.isNullOrEmpty(inputFile))
		{
			CoreUtils.throwIntError(1048577, "The source filename is empty");
		}
		if (CoreUtils.isNullOrEmpty(outputFile))
		{
			CoreUtils.throwIntError(1048577, "The destination filename is not set");
		}
		if (!SBUtils.fileExists(inputFile))
		{
			CoreUtils.throwIntError(42991618, "The source file does not exist");
		}
		prepareKey(true);
		try
		{
			InputStream openFileSrc = CoreUtils.openInput(inputFile);
			OutputStream openFileDst = CoreUtils.openOutput(outputFile);
			try
			{
				publicKeyCrypto.encrypt(openFileSrc, openFileDst, 0);
			}
			finally
			{
				CoreUtils.ignore(openFileSrc);
				CoreUtils.ignore(openFileDst);
			}
		}
		finally
		{
			releaseCrypto();
		}
	}

	public void setInputIsHash(boolean value)
	{
		this.inputIsHash = value;
	}

	/**
	 * Same two-pass sizing as encryptBytes, with the same encoding restrictions as decrypt.
	 */
	public byte[] decryptBytes(byte[] inputArray)
	{
		byte[] result = null;
		if ((outputEncoding != 1) && (outputEncoding != 0))
		{
			CoreUtils.throwIntError(1048578, "Unsupported output encoding");
		}
		if (((inputEncoding == 3) || (inputEncoding == 4)) || ((outputEncoding == 3) || (outputEncoding == 4)))
		{
			CoreUtils.throwIntError(1048578, "Decryption is not yet implemented for JSON encoding");
		}
		prepareKey(true);
		try
		{
			int len = publicKeyCrypto.decrypt(inputArray, 0, (inputArray != null) ? inputArray.length : 0, null, 0, 0);
			result = CoreUtils.resizeBytes(result, len);
			result = CoreUtils.resizeBytes(result, publicKeyCrypto.decrypt(inputArray, 0, (inputArray != null) ? inputArray.length : 0, result, 0, len));
		}
		finally
		{
			releaseCrypto();
		}
		return result;
	}

	public int getOutputEncoding()
	{
		return outputEncoding;
	}

	/**
	 * Same guard and the same rejection of -1 to -5 as setInputEncoding.
	 */
	public void setOutputEncoding(int value)
	{
		if ((publicKeyCrypto != null) || (jwSignature != null))
		{
			CoreUtils.throwIntError(1048579, "Cannot change encoding for initialized function");
		}
		// only the values -1 to -5 are rejected
		switch (~value)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			CoreUtils.throwIntError(1048580, "Unsupported output encoding");
			break;
		}
		outputEncoding = value;
	}

	/**
	 * Reads an attached JWS token from input, stores its validation code in verifyResult and
	 * writes the payload to output. The payload is written once validate returns, whatever code
	 * verifyResult then holds, and without input encoding 3 or 4 the call always fails.
	 */
	public void unsign(InputStream input, OutputStream output)
	{
		if ((outputEncoding != 1) && (outputEncoding != 0))
		{
			CoreUtils.throwIntError(1048578, "Unsupported output encoding");
		}
		if (input == null)
		{
			CoreUtils.throwIntError(1048577, "No input stream provided");
		}
		if (output == null)
		{
			CoreUtils.throwIntError(1048577, "No output stream provided");
		}
		prepareKey(false);
		try
		{
			if ((inputEncoding == 3) || (inputEncoding == 4))
			{
				// false because this token carries its payload, the opposite of the verify paths.
				jwSignature.setDetachedContent(false);
				String json;
				TElStream tempFileStream = (SBStrUtils.stringIsEmpty(tempPath)) ? new TElMemoryStream(input) : new TElTempFileStream(tempPath, input);
				try
				{
					json = SBStrUtils.utf8ToStr(SBStreams.streamReadAllFromCurrentPosition(tempFileStream));
				}
				finally
				{
					tempFileStream.close();
					CoreUtils.ignore(tempFileStream);
				}
				jwSignature.validate(json, jwKey);
				verifyResult = SignatureResults.validationStatusCode(jwSignature, headers.headerJson, headers.payloadJson);
				TElStream outStream = (SBStrUtils.stringIsEmpty(tempPath)) ? new TElMemoryStream(null, output) : new TElTempFileStream(tempPath, output);
				try
				{
					SBStreams.streamWrite(outStream, jwSignature.getPayload());
				}
				finally
				{
					outStream.close();
					CoreUtils.ignore(outStream);
				}
			}
			else
			{
				CoreUtils.throwIntError(1048578, "Only detached signatures are supported");
			}
		}
		finally
		{
			releaseCrypto();
		}
	}

	/**
	 * File form of decrypt, applying the same encoding checks before the file checks and
	 * prepareKey.
	 */
	public void decryptFile(String inputFile, String outputFile)
	{
		if ((outputEncoding != 1) && (outputEncoding != 0))
		{
			CoreUtils.throwIntError(1048578, "Unsupported output encoding");
		}
		if (((inputEncoding == 3) || (inputEncoding == 4)) || ((outputEncoding == 3) || (outputEncoding == 4)))
		{
			CoreUtils.throwIntError(1048578, "Decryption is not yet implemented for JSON encoding");
		}
		if (CoreUtils.isNullOrEmpty(inputFile))
		{
			CoreUtils.throwIntError(1048577, "The source filename is empty");
		}
		if (CoreUtils.isNullOrEmpty(outputFile))
		{
			CoreUtils.throwIntError(1048577, "The destination filename is not set");
		}
		if (!SBUtils.fileExists(inputFile))
		{
			CoreUtils.throwIntError(42991618, "The source file does not exist");
		}
		prepareKey(true);
		try
		{
			InputStream openFileSrc = CoreUtils.openInput(inputFile);
			OutputStream openFileDst = CoreUtils.openOutput(outputFile);
			try
			{
				publicKeyCrypto.decrypt(openFileSrc, openFileDst, 0);
			}
			finally
			{
				CoreUtils.ignore(openFileSrc);
				CoreUtils.ignore(openFileDst);
			}
		}
		finally
		{
			releaseCrypto();
		}
	}

	/**
	 * Array form of unsign: the input bytes are decoded as UTF-8 into the token, and the validated
	 * payload is returned.
	 */
	public byte[] unsignBytes(byte[] inputArray)
	{
		byte[] result = null;
		if ((outputEncoding != 1) && (outputEncoding != 0))
		{
			CoreUtils.throwIntError(1048578, "Unsupported output encoding");
		}
		prepareKey(false);
		try
		{
			if ((inputEncoding == 3) || (inputEncoding == 4))
			{
				jwSignature.setDetachedContent(false);
				String json = SBStrUtils.utf8ToStr(SBBufferUtils.cloneArray(inputArray));
				jwSignature.validate(json, jwKey);
				verifyResult = SignatureResults.validationStatusCode(jwSignature, headers.headerJson, headers.payloadJson);
				result = jwSignature.getPayload();
			}
			else
			{
				CoreUtils.throwIntError(1048578, "Only detached signatures are supported");
			}
		}
		finally
		{
			releaseCrypto();
		}
		return result;
	}

	public void setScheme(String value)
	{
		scheme = value;
	}

	/**
	 * File form of unsign; the whole source file is read as the token and the payload is written
	 * to the destination file.
	 */
	public void unsignFile(String inputFile, String outputFile)
	{
		if ((outputEncoding != 1) && (outputEncoding != 0))
		{
			CoreUtils.throwIntError(1048578, "Unsupported output encoding");
		}
		if (CoreUtils.isNullOrEmpty(inputFile))
		{
			CoreUtils.throwIntError(1048577, "The source filename is empty");
		}
		if (CoreUtils.isNullOrEmpty(outputFile))
		{
			CoreUtils.throwIntError(1048577, "The destination filename is not set");
		}
		if (!SBUtils.fileExists(inputFile))
		{
			CoreUtils.throwIntError(42991618, "The source file does not exist");
		}
		prepareKey(false);
		try
		{
			if ((inputEncoding == 3) || (inputEncoding == 4))
			{
				TElStream tempFileSrc = StreamUtils.openStreamRead(inputFile);
				TElStream tempFileDst = StreamUtils.openStreamWrite(outputFile);
				try
				{
					jwSignature.setDetachedContent(false);
					String json = SBStrUtils.utf8ToStr(SBStreams.streamReadAllFromCurrentPosition(tempFileSrc));
					jwSignature.validate(json, jwKey);
					verifyResult = SignatureResults.validationStatusCode(jwSignature, headers.headerJson, headers.payloadJson);
					SBStreams.streamWrite(tempFileDst, jwSignature.getPayload());
				}
				finally
				{
					CoreUtils.ignore(tempFileSrc);
					CoreUtils.ignore(tempFileDst);
				}
			}
			else
			{
				CoreUtils.throwIntError(1048578, "Only detached signatures are supported");
			}
		}
		finally
		{
			releaseCrypto();
		}
	}

	public boolean getInputIsHash()
	{
		return this.inputIsHash;
	}

	public String getHashAlgorithmName()
	{
		return HashAlgorithms.hashAlgorithmName(hashAlgorithm);
	}

	public void setParams(String value)
	{
		params = value;
	}

	/**
	 * Both files must be named and must exist before the key is prepared. The JWS path loads both
	 * files fully, while the raw path streams them into verifyDetached.
	 */
	public void verifyFile(String inputFile, String signatureFile)
	{
		if (CoreUtils.isNullOrEmpty(inputFile))
		{
			CoreUtils.throwIntError(1048577, "The source filename is empty");
		}
		if (!SBUtils.fileExists(inputFile))
		{
			CoreUtils.throwIntError(42991618, "The source file does not exist");
		}
		if (CoreUtils.isNullOrEmpty(signatureFile))
		{
			CoreUtils.throwIntError(1048577, "No signature filename is specified");
		}
		if (!SBUtils.fileExists(signatureFile))
		{
			CoreUtils.throwIntError(42991618, "The signature file does not exist");
		}
		int oldOutEncoding = outputEncoding;
		outputEncoding = 1;
		try
		{
			try
			{
				prepareKey(false);
				if ((inputEncoding == 3) || (inputEncoding == 4))
				{
					TElStream tempFileSrc = StreamUtils.openStreamRead(inputFile);
					TElStream tempFileSig = StreamUtils.openStreamRead(signatureFile);
					try
					{
						// Detached here: the signature file holds the token and the source file
						// holds the content.
						jwSignature.setDetachedContent(true);
						jwSignature.setPayload(SBBufferUtils.cloneArray(SBStreams.streamReadAllFromCurrentPosition(tempFileSrc)));
						String json = SBStrUtils.utf8ToStr(SBStreams.streamReadAllFromCurrentPosition(tempFileSig));
						jwSignature.validate(json, jwKey);
						verifyResult = SignatureResults.validationStatusCode(jwSignature, headers.headerJson, headers.payloadJson);
					}
					finally
					{
						CoreUtils.ignore(tempFileSrc);
						CoreUtils.ignore(tempFileSig);
					}
				}
				else
				{
					InputStream openFileSrc = CoreUtils.openInput(inputFile);
					InputStream openFileSig = CoreUtils.openInput(signatureFile);
					try
					{
						// Both file streams are disposed in the finally even when verifyDetached
						// throws.
						verifyResult = SignatureResults.keyVerificationCode(publicKeyCrypto.verifyDetached(openFileSrc, openFileSig, 0, 0));
					}
					finally
					{
						CoreUtils.ignore(openFileSrc);
						CoreUtils.ignore(openFileSig);
					}
				}
			}
			finally
			{
				outputEncoding = oldOutEncoding;
			}
		}
		finally
		{
			releaseCrypto();
		}
	}

	public KeyHolder getKey()
	{
		return key;
	}

	public JsonKeyInfo getHeaders()
	{
		return headers;
	}

	public String getScheme()
	{
		return scheme;
	}

	public String getParams()
	{
		return params;
	}

	public int getVerifyResult()
	{
		return verifyResult;
	}

	/**
	 * Probes by running prepareKey(true) and releasing at once. A missing key throws before the
	 * try, but every other failure reports false; with a JWS encoding prepareKey(true) always
	 * throws, so the answer is then false.
	 */
	public boolean supportsEncryption()
	{
		boolean result = false;
		if (key == null)
		{
			CoreUtils.throwIntError(1048578, "No key provided");
		}
		try
		{
			try
			{
				prepareKey(true);
				// publicKeyCrypto is null here only when prepareKey took the JWS path.
				result = (publicKeyCrypto != null) ? publicKeyCrypto.getSupportsEncryption() : true;
			}
			finally
			{
				releaseCrypto();
			}
		}
		catch (Throwable e)
		{
			// any failure while preparing the key means the operation is unavailable
			result = false;
		}
		return result;
	}

	/**
	 * Same probe with prepareKey(false). On the JWS path success means true, and only key codes
	 * 29697 and 29701 get that far.
	 */
	public boolean supportsSigning()
	{
		boolean result = false;
		if (key == null)
		{
			CoreUtils.throwIntError(1048578, "No key provided");
		}
		try
		{
			try
			{
				prepareKey(false);
				result = (publicKeyCrypto != null) ? publicKeyCrypto.getSupportsSigning() : true;
			}
			finally
			{
				releaseCrypto();
			}
		}
		catch (Throwable e)
		{
			// any failure while preparing the key means the operation is unavailable
			result = false;
		}
		return result;
	}

}
