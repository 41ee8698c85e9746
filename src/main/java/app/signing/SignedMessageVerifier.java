/*
 * Verifies PKCS#7 signed or authenticated messages and exposes the signer certificate, attributes,
 * timestamp details and a status code afterwards. verify handles messages with embedded content;
 * verifyDetached checks a signature against separate data. Each entry point checks that exactly
 * one input source is set, calls reset, opens a stream copy of the input and hands it to the
 * TElMessageVerifier built in the constructor. During that call the verifier invokes
 * tsbCertIDsEventCallback, which reports IDs to the listener and may clear verifying or set
 * chainValidationNeeded. Then extractSignerInfo, copyAttributes and processVerifyResult fill the
 * result fields in that order.
 */
package app.signing;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageVerifier;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCertIDsEvent;
import obnorix.Base.TSBMessageSignatureType;
import obnorix.Base.TSBPKCS7ContentType;
import obnorix.Base.TSBPKCS7IssuerType;
import obnorix.Base.TSBPublicKeyVerificationResult;

public class SignedMessageVerifier extends BaseSigner implements TSBCertIDsEvent.Callback
{
	/**
	 * Set true by reset; the cert ID callback clears it when the listener returns validate false,
	 * and it stays false for the rest of the run, making processVerifyResult do nothing.
	 */
	protected boolean verifying;
	/**
	 * Set from the listener's interrupt flag in the callback; when true, processVerifyResult
	 * throws after status has already been set.
	 */
	protected boolean chainValidationNeeded;
	/**
	 * 1 while a run is pending (prepareVerifier), 0 on success, 2 for verifier results 8204/8205
	 * or an invalid RSA signature, 3 for result 8194 or no usable key, 4 for other failures.
	 */
	protected int status;
	/**
	 * Used only when neither inputFileName nor inputStream is set; a null or zero-length array
	 * counts as no input.
	 */
	protected byte[] inputData;
	protected byte[] outputData;
	protected byte[] dataBytes;
	/**
	 * Non-null only when the owner passed to the constructor implements CmsEventListener; with
	 * null, no events are raised and the callback returns at once.
	 */
	protected CmsEventListener listener;
	protected String inputFileName;
	protected String outputFileName;
	protected String dataFileName;
	/**
	 * When non-empty, caller streams are buffered through TElTempFileStream under this path
	 * instead of in memory.
	 */
	protected String tempPath;
	protected InputStream inputStream;
	protected OutputStream outputStream;
	protected InputStream dataStream;
	/**
	 * Starts as 32767; setHashAlgorithm stores a code from a name, and every PKCS#7 run overwrites
	 * it in copyAttributes with the verifier's algorithm.
	 */
	protected int hashAlgorithm;
	protected TElMessageVerifier messageVerifier;
	/**
	 * Backing list for certificateSource; certificateSource either refers to this list or is null.
	 */
	protected CertificateWrapperList signingCertificates;
	/**
	 * Attached to messageVerifier in the constructor and rebuilt from certificateSource by
	 * populateCertStorage; it is the pool searched for signer certificates.
	 */
	protected TElMemoryCertStorage certStorage;
	/**
	 * Receives the certificates carried in the message and in its first timestamp; cleared by
	 * reset.
	 */
	protected CertificateWrapperList certificates;
	protected SshKeyBlobList authenticatedAttributes;
	protected SshKeyBlobList unauthenticatedAttributes;
	/**
	 * Reused across runs: extractSignerInfo and verifyWithPublicKey clone into it and point
	 * matchedCertificate at it, so a reference kept from one run shows the next run's certificate.
	 */
	protected CertificateWrapper signerCertificate;
	/**
	 * Reused the same way for the timestamp signer; timestampSignerCertificate points at it when
	 * one was found.
	 */
	protected CertificateWrapper timestampCertificate;
	/**
	 * Not cleared by reset, so its contents are meaningful only while hasTimestamp is true.
	 */
	protected TspTokenInfo timestampInfo;
	protected CertificateWrapper matchedCertificate;
	protected CertificateWrapperList certificateSource;
	protected CertificateWrapper timestampSignerCertificate;
	protected boolean hasTimestamp;
	protected boolean inputIsDigest;
	protected int signatureType;
	
	public CertificateWrapperList getCertificateSource()
	{
		return certificateSource;
	}
	
	public CertificateWrapper getMatchedCertificate()
	{
		return matchedCertificate;
	}
	
	public CertificateWrapper getTimestampSignerCertificate()
	{
		return timestampSignerCertificate;
	}
	
	public boolean hasTimestamp()
	{
		return hasTimestamp;
	}
	
	public TspTokenInfo getTimestampInfo()
	{
		// Guards with hasTimestamp because timestampInfo keeps data from an earlier run.
		return hasTimestamp ? timestampInfo :  null;
	}
	
	public boolean isInputIsDigest()
	{
		return inputIsDigest;
	}
	
	public int getSignatureType()
	{
		return signatureType;
	}
	
	/**
	 * Verifies a message with embedded content; the extracted content goes to the output file, the
	 * output stream, or outputData when neither is set.
	 */
	public void verify()
	{
		try
		{
			// Any one of the three sources is enough; inputData is read only when no file name or
			// stream is given.
			if (CoreUtils.isNullOrEmpty(inputFileName) && (inputStream == null) && ((inputData != null ? inputData.length : 0) == 0))
				CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");
			
			if (!CoreUtils.isNullOrEmpty(inputFileName) && (inputStream != null))
				CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
			
			// Existence is checked before reset, so a missing file leaves the previous run's
			// results in place.
			if (!CoreUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName))
				CoreUtils.throwIntError(28311553, "The input file does not exist");
			
			if (!CoreUtils.isNullOrEmpty(outputFileName) && (outputStream != null))
				CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both");
			
			// reset clears earlier results before prepareVerifier sets status to 1 and fills
			// certStorage, which the cert ID callback searches during verification.
			reset();
			prepareVerifier();
			// Priority: file name, then inputData when no stream is set, else the caller's stream
			// buffered in memory or in a temp file under tempPath.
			TElStream inputCopy = (
				!CoreUtils.isNullOrEmpty(inputFileName) ? StreamUtils.openStreamRead(inputFileName) :
					(inputStream == null) ? StreamUtils.toMemoryStream(inputData) :
					CoreUtils.isNullOrEmpty(tempPath) ? new TElMemoryStream(inputStream): new TElTempFileStream(tempPath, inputStream)
			);
			try
			{
				// With no output file or stream a memory stream gathers the content so it can be
				// read back into outputData below.
				TElStream outputCopy = (
					!CoreUtils.isNullOrEmpty(outputFileName) ? StreamUtils.openStreamWrite(outputFileName) :
						(outputStream == null) ? new TElMemoryStream() : CoreUtils.isNullOrEmpty(tempPath) ? new TElMemoryStream(null, outputStream) : new TElTempFileStream(tempPath, outputStream)
				);
				try
				{
					fireIntercept(
						0, "MessageVerifier.BeforeVerify.MessageVerifier", messageVerifier);
					// The cert ID callback runs inside this call, so verifying and
					// chainValidationNeeded have their final values once it returns.
					int result = messageVerifier.verify(inputCopy, outputCopy, 0L);
					fireIntercept(
						0, "MessageVerifier.AfterVerify.MessageVerifier", messageVerifier);
					// Records 5 for a MAC-authenticated message and 3 for any other signature
					// type.
					signatureType = (messageVerifier.getSignatureType() == TSBMessageSignatureType.mstMAC) ? 5 : 3;
					if (CoreUtils.isNullOrEmpty(outputFileName) && (outputStream == null))
						outputData = StreamUtils.readAllBytes(outputCopy);
					
					// Signer info and attributes are copied before processVerifyResult, so they
					// are filled even when it throws for a failed result.
					extractSignerInfo();
					copyAttributes();
					processVerifyResult(result);
				}
				finally
				{
					outputCopy.close();
					CoreUtils.ignore(outputCopy);
				}
			}
			finally
			{
				inputCopy.close();
				CoreUtils.ignore(inputCopy);
			}
		}
		catch (Throwable e)
		{
			// Checked exceptions escape unwrapped; see rethrowUnchecked.
			throw rethrowUnchecked(e);
		}
	}
	
	/**
	 * Verifies a signature kept apart from its data; needs exactly one signature source and
	 * exactly one data source.
	 */
	public void verifyDetached()
	{
		try
		{
			if (CoreUtils.isNullOrEmpty(inputFileName) && (inputStream == null) && ((inputData != null ? inputData.length : 0) == 0))
				CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");
			
			if (!CoreUtils.isNullOrEmpty(inputFileName) && (inputStream != null))
				CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
			
			if (!CoreUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName))
				CoreUtils.throwIntError(28311553, "The input file does not exist");
			
			// Same rule as the input: dataBytes is used only when no data file or stream is set,
			// and an empty array counts as none.
			if (CoreUtils.isNullOrEmpty(dataFileName) && (dataStream == null) && ((dataBytes != null ? dataBytes.length : 0) == 0))
				CoreUtils.throwIntError(1048578, "Neither data filename nor a data stream have been provided");
			
			if (!CoreUtils.isNullOrEmpty(dataFileName) && (dataStream != null))
				CoreUtils.throwIntError(1048578, "Either data filename or data stream should be specified, but not both");
			
			if (!CoreUtils.isNullOrEmpty(dataFileName) && !SBUtils.fileExists(dataFileName))
				CoreUtils.throwIntError(28311554, "Data file does not exist");
			
			// No prepareVerifier here: verifyStreams calls it itself, while the public-key path
			// sets status in verifyWithPublicKey.
			reset();
			TElStream inputCopy = !CoreUtils.isNullOrEmpty(inputFileName) ? StreamUtils.openStreamRead(inputFileName) :
				(inputStream == null) ? StreamUtils.toMemoryStream(inputData)  :
				CoreUtils.isNullOrEmpty(tempPath) ? new TElMemoryStream(inputStream) : new TElTempFileStream(tempPath, inputStream);
			
			try
			{
				// classifyMessage rewinds inputCopy to position 0, so the copy can be read again
				// below.
				int contentType = classifyMessage(inputCopy);
				// Code 2 (signed or authenticated data without embedded content) goes to the
				// PKCS#7 detached check with the data as a separate stream.
				if ((contentType == 2) || (contentType == 4))
				{
					TElStream dataCopy = (
						!CoreUtils.isNullOrEmpty(dataFileName) ? StreamUtils.openStreamRead(dataFileName) :
							(dataStream == null) ? StreamUtils.toMemoryStream(dataBytes) : CoreUtils.isNullOrEmpty(tempPath) ? new TElMemoryStream(dataStream) : new TElTempFileStream(tempPath, dataStream)
					);
					try
					{
						verifyStreams(dataCopy, inputCopy);
					}
					finally
					{
						dataCopy.close();
						CoreUtils.ignore(dataCopy);
					}
				}
				else
				{
					// Any other code, including 1 for unreadable input, treats the input as a raw
					// signature checked with the first supplied certificate's key.
					InputStream inputSignature;
					if (!CoreUtils.isNullOrEmpty(inputFileName))
					{
						// For a file, the buffered copy is closed and the file reopened as a plain
						// InputStream; the finally below closes inputCopy again.
						inputCopy.close();
						CoreUtils.ignore(inputCopy);
						inputSignature = CoreUtils.openInput(inputFileName);
					}
					else
						inputSignature = (inputStream == null) ? StreamUtils.toInputStream(inputData) : new ByteArrayInputStream(SBStreams.streamReadAll(inputCopy));
					
					try
					{
						// A caller's dataStream is passed on as is, without buffering, unlike file
						// or byte input.
						InputStream dataCopy = !CoreUtils.isNullOrEmpty(dataFileName) ? CoreUtils.openInput(dataFileName) : (dataStream != null) ? dataStream : StreamUtils.toInputStream(dataBytes);
						try
						{
							verifyWithPublicKey(dataCopy, inputSignature);
						}
						finally
						{
							// Streams supplied by the caller are left open; only streams opened
							// here are closed.
							if (dataCopy != dataStream)
							{
								dataCopy.close();
								CoreUtils.ignore(dataCopy);
							}
						}
					}
					finally
					{
						if (inputSignature != inputStream)
						{
							inputSignature.close();
							CoreUtils.ignore(inputSignature);
						}
					}
				}
			}
			finally
			{
				if (inputCopy != null)
				{
					inputCopy.close();
					CoreUtils.ignore(inputCopy);
				}
			}
		}
		catch (Throwable e)
		{
			throw rethrowUnchecked(e);
		}
	}
	
	/**
	 * Reports classifyMessage's code for the configured input without verifying and without
	 * resetting earlier results.
	 */
	public int detectContentType()
	{
		try
		{
			if (CoreUtils.isNullOrEmpty(inputFileName) && (inputStream == null) && ((inputData != null ? inputData.length : 0) == 0))
				CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");
			
			if (!CoreUtils.isNullOrEmpty(inputFileName) && (inputStream != null))
				CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
			
			if (!CoreUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName))
				CoreUtils.throwIntError(28311553, "The input file does not exist");
			
			int result = 0;
			TElStream inputCopy = !CoreUtils.isNullOrEmpty(inputFileName) ? StreamUtils.openStreamRead(inputFileName) :
				(inputStream == null) ? StreamUtils.toMemoryStream(inputData) : CoreUtils.isNullOrEmpty(tempPath) ? new TElMemoryStream(inputStream) : new TElTempFileStream(tempPath, inputStream);
			try
			{
				result = classifyMessage(inputCopy);
			}
			finally
			{
				inputCopy.close();
				CoreUtils.ignore(inputCopy);
			}
			return result;
		}
		catch (Throwable e)
		{
			throw rethrowUnchecked(e);
		}
	}
	
	// Returns 1 if the input is not a readable PKCS#7 message, 0 for other content types,
	// 2 for signed or authenticated data without content and 3 when content is present.
	protected int classifyMessage(TElStream input)
	{
		int result = 1;
		try
		{
			TElPKCS7Message message = new TElPKCS7Message();
			try
			{
				if (message.loadFromStream(input, true, 0) == 0)
					if (message.getContentType() == TSBPKCS7ContentType.ctSignedData)
						if (message.getSignedData().getDataSource().getSize() != 0L)
							result = 3;
						else
							result = 2;
					else if (message.getContentType() != TSBPKCS7ContentType.ctAuthenticatedData)
						result = 0;
					else if (message.getAuthenticatedData().getDataSource().getSize() != 0L)
						result = 3;
					else
						result = 2;
			}
			finally
			{
				CoreUtils.ignore(message);
			}
		}
		catch (Throwable ignored)
		{
			// unreadable input keeps the default result
		}
		// Rewinding after each attempt, including a failed load, lets callers read the same stream
		// again.
		input.setPosition(0L);
		return result;
	}
	
	/**
	 * Rebuilds certStorage from every entry of certificateSource; a null or empty source leaves
	 * the storage empty.
	 */
	protected void populateCertStorage()
	{
		certStorage.clear();
		if (certificateSource != null)
		{
			{
				int stop = certificateSource.count();
				int i = 0;
				// The guard stops the do-while from running on an empty list, where it would
				// otherwise read index 0.
				if (stop - 1 >= 0)
					do
					{
						certStorage.add(certificateSource.getCertificateAt(i).getCertificate(), true);
					}
					while (++i != stop);
			}
		}
	}
	
	/**
	 * Maps the verifier's result to status and reports to the listener; when the callback cleared
	 * verifying nothing happens and status stays 1.
	 */
	protected void processVerifyResult(int verifyResult)
	{
		if (verifying)
		{
			// Example: result 8194 gives status 3 and no exception; any unlisted nonzero value
			// gives status 4 and throws with that value as the error code.
			if (verifyResult == 0)
				status = 0;
			else
				if (verifyResult == 8194)
					status = 3;
				else
					if ((verifyResult == 8204) || (verifyResult == 8205))
						status = 2;
					else
					{
						status = 4;
						CoreUtils.throwIntError(verifyResult, "Failed to verify the file");
					}
			
			// Checked after the status mapping, so status is already set when this throws.
			if (chainValidationNeeded)
				CoreUtils.throwIntError(28311568, "Certificate chain validation is not supported");
			
			if (listener != null)
			{
				// Events fire only for public-key signatures; MAC-authenticated messages raise
				// none here.
				if (messageVerifier.getSignatureType() == TSBMessageSignatureType.mstPublicKey)
				{
					if (hasTimestamp)
					{
						// Single-element arrays act as out parameters: the listener may set
						// validated false to skip fireTimestampValidated, or interrupt true to
						// abort with an error.
						boolean[] validated = CoreUtils.singletonBooleanArray(true);
						boolean[] interrupt = CoreUtils.singletonBooleanArray(false);
						listener.fireTimestampFound(
							timestampInfo.getSignerIssuer(), timestampInfo.getSignerSerial(), timestampInfo.getSignerSubjectKeyId(), timestampSignerCertificate != null, validated, interrupt);
						if (CoreUtils.unpackBoolean(interrupt))
							CoreUtils.throwIntError(28311568, "Certificate chain validation is not supported");
						
						if (CoreUtils.unpackBoolean(validated))
							listener.fireTimestampValidated(
								timestampInfo.getSignerIssuer(), timestampInfo.getSignerSerial(), timestampInfo.getSignerSubjectKeyId(), timestampInfo.getTimeString(),
								timestampInfo.getPolicyFlag(), timestampInfo.getVersion(), timestampInfo.getNonceFlag());
					}
					
					// Only the first cert ID reported by the verifier is passed on, together with
					// the final status.
					if (listener != null)
						listener.fireSignatureValidated(
							messageVerifier.getCertID(0).getIssuer().saveToDNString(),
							messageVerifier.getCertID(0).getSerialNumber(),
							messageVerifier.getCertID(0).getSubjectKeyIdentifier(),
							status);
				}
			}
		}
	}
	
	/**
	 * A non-null list is loaded into signingCertificates with copyFrom and certificateSource then
	 * refers to signingCertificates, not to value; passing back the list returned by
	 * getCertificateSource is a no-op.
	 */
	public void setCertificateSource(CertificateWrapperList value)
	{
		if (value != certificateSource)
		{
			if (value != null)
			{
				signingCertificates.copyFrom(value);
				certificateSource = signingCertificates;
			}
			else
				certificateSource = null;
		}
	}
	
	public void setInputStream(InputStream value)
	{
		inputStream = value;
	}
	
	/**
	 * Raw RSA check of a detached signature; with no certificate source or an empty list it sets
	 * status 3, clears matchedCertificate and returns without checking.
	 */
	protected void verifyWithPublicKey(InputStream data, InputStream signature)
	{
		try
		{
			if ((certificateSource == null) || (signingCertificates.count() < 1))
			{
				status = 3;
				matchedCertificate = null;
				return;
			}
			
			TElRSAPublicKeyCrypto pubKeyCrypto = new TElRSAPublicKeyCrypto();
			try
			{
				// When inputIsDigest is true the data stream holds a hash value rather than the
				// message itself.
				pubKeyCrypto.setInputIsHash(inputIsDigest);
				// Only the first certificate's key is used, whatever the list holds.
				pubKeyCrypto.setKeyMaterial(certificateSource.getEntry(0).getCertificate().getKeyMaterial());
				pubKeyCrypto.setHashAlgorithm(hashAlgorithm);
				fireIntercept(0, "MessageVerifier.BeforeVerify.RSAPublicKeyCrypto", pubKeyCrypto);
				TSBPublicKeyVerificationResult pres = pubKeyCrypto.verifyDetached(data, signature, 0, 0);
				// Example: pkvrKeyNotFound gives status 3; a null result or any unlisted value
				// gives 4.
				if (pres != null)
					if (pres == TSBPublicKeyVerificationResult.pkvrSuccess)
						status = 0;
					else
						if (pres == TSBPublicKeyVerificationResult.pkvrInvalidSignature)
							status = 2;
						else
							if (pres == TSBPublicKeyVerificationResult.pkvrKeyNotFound)
								status = 3;
							else
								status = 4;
				else
					status = 4;
			}
			finally
			{
				CoreUtils.ignore(pubKeyCrypto);
			}
			// Runs whatever the outcome, so matchedCertificate names the first source certificate
			// even when the signature failed.
			signingCertificates.getEntry(0).getCertificate().clone(signerCertificate.getCertificate(), true);
			matchedCertificate = signerCertificate;
		}
		catch (Throwable e)
		{
			throw rethrowUnchecked(e);
		}
	}
	
	public void setOutputStream(OutputStream value)
	{
		outputStream = value;
	}
	
	/**
	 * The stored code is used only by the raw public-key path; a PKCS#7 run replaces it in
	 * copyAttributes.
	 */
	public void setHashAlgorithm(String value)
	{
		hashAlgorithm = HashAlgorithms.digestAlgorithmCode(value);
	}
	
	@Override
	protected void applySetting(String section, String param)
	{
		// The TempPath section is handled here; every other section goes to the base class, and
		// readSetting mirrors this split.
		if (SBStrUtils.stringEquals(section, "TempPath", true))
			tempPath = TempPathConverter.INSTANCE.asText(param);
		else
			super.applySetting(section, param);
	}
	
	/**
	 * Detached PKCS#7 path: same sequence as verify once the streams are open, but with no content
	 * output.
	 */
	protected void verifyStreams(TElStream dataCopy, TElStream signature)
	{
		prepareVerifier();
		
		fireIntercept(0, "MessageVerifier.BeforeVerify.MessageVerifier", messageVerifier);
		int result = messageVerifier.verifyDetached(dataCopy, signature, 0L, 0L);
		fireIntercept(0, "MessageVerifier.AfterVerify.MessageVerifier", messageVerifier);
		signatureType = messageVerifier.getSignatureType() == TSBMessageSignatureType.mstMAC ? 5 : 3;
		
		extractSignerInfo();
		copyAttributes();
		processVerifyResult(result);
	}
	
	public void setInputIsDigest(boolean value)
	{
		inputIsDigest = value;
	}
	
	public void setInputData(byte[] value)
	{
		inputData = CoreUtils.copyOfBytes(value);
	}
	
	@Override
	protected String readSetting(String section)
	{
		return SBStrUtils.stringEquals(section, "TempPath", true) ? TempPathConverter.INSTANCE.asIs(tempPath) : super.readSetting(section);
	}
	
	/**
	 * Status 1 marks a pending run; it survives when processVerifyResult returns early because
	 * verifying was cleared.
	 */
	protected void prepareVerifier()
	{
		populateCertStorage();
		status = 1;
		messageVerifier.setInputIsDigest(inputIsDigest);
	}
	
	public void setDataStream(InputStream value)
	{
		dataStream = value;
	}
	
	public void setDataBytes(byte[] value)
	{
		dataBytes = CoreUtils.copyOfBytes(value);
	}
	
	/**
	 * Leaves status and timestampInfo untouched; status is set later by prepareVerifier or
	 * verifyWithPublicKey, and getTimestampInfo guards timestampInfo with hasTimestamp.
	 */
	protected void reset()
	{
		clearCertificates();
		clearAttributes();
		matchedCertificate = null;
		timestampSignerCertificate = null;
		hasTimestamp = false;
		signatureType = 0;
		verifying = true;
		chainValidationNeeded = false;
		// Emptied so that detached runs and failing runs never show content from an earlier call.
		outputData = CoreUtils.emptyBytes();
	}
	
	protected void clearCertificates()
	{
		certificates.clear();
	}
	
	public void setInputFileName(String value)
	{
		inputFileName = value;
	}
	
	protected void clearAttributes()
	{
		authenticatedAttributes.clear();
		unauthenticatedAttributes.clear();
	}
	
	public void setOutputFileName(String value)
	{
		outputFileName = value;
	}
	
	/**
	 * Collects the message certificates, finds the certificate for the first cert ID, and loads
	 * details of the first timestamp, if any.
	 */
	protected void extractSignerInfo()
	{
		try
		{
			PgpStorageUtils.saveCertListChecked(messageVerifier.getCertificates(), certificates, false, false, false);
			matchedCertificate = null;
			if (messageVerifier.getCertIDCount() > 0)
			{
				TElCertificateLookup lookup = new TElCertificateLookup(null);
				try
				{
					int lookupResult = -1;
					TElX509Certificate cert = null;
					TElPKCS7Issuer pid = messageVerifier.getCertID(0);
					{
						// Issuer-and-serial IDs and subject-key IDs use different lookup fields
						// and criteria values.
						if (pid.getIssuerType() == TSBPKCS7IssuerType.itIssuerAndSerialNumber)
						{
							lookup.getIssuerRDN().assign(pid.getIssuer());
							lookup.setSerialNumber(pid.getSerialNumber());
							lookup.setCriteria(1025);
						}
						else
						{
							lookup.setSubjectKeyIdentifier(pid.getSubjectKeyIdentifier());
							lookup.setCriteria(128);
						}
					}
					
					// Certificates carried in the message are searched first; certStorage, built
					// from certificateSource, is searched only when the message has none that
					// match.
					lookupResult = messageVerifier.getCertificates().findFirst(lookup);
					if (lookupResult >= 0)
						cert = messageVerifier.getCertificates().getCertificate(lookupResult);
					else
					{
						lookupResult = certStorage.findFirst(lookup);
						cert = (lookupResult >= 0) ? certStorage.getCertificate(lookupResult) : null;
					}
					
					if (cert != null)
					{
						// The found certificate is cloned into the reused signerCertificate
						// wrapper, not referenced directly.
						cert.clone(signerCertificate.getCertificate(), false);
						matchedCertificate = signerCertificate;
					}
					else
						matchedCertificate = null;
				}
				finally
				{
					CoreUtils.ignore(lookup);
				}
			}
			
			if (messageVerifier.getTimestampCount() > 0)
			{
				hasTimestamp = true;
				TElClientTSPInfo tsp = messageVerifier.getTimestamps(0);
				// Timestamp certificates are appended to the same certificates list as the
				// message's own.
				PgpStorageUtils.saveCertListChecked(tsp.getCertificates(), certificates, false, false, false);
				TElX509Certificate xcert = tsp.getSignerCertificate();
				int matchIndex = -1;
				if (xcert != null)
				{
					xcert.clone(timestampCertificate.getCertificate(), false);
					timestampSignerCertificate = timestampCertificate;
					// Position of the timestamp signer in certificates; stays -1 when the token
					// carries no signer certificate.
					matchIndex = certificates.indexOf(xcert);
				}
				else
					timestampSignerCertificate = null;
				
				timestampInfo.loadFromInfo(tsp);
				timestampInfo.setLookupIndex(0);
				timestampInfo.setMatchIndex(matchIndex);
			}
		}
		catch (Throwable e)
		{
			throw rethrowUnchecked(e);
		}
	}
	
	public void setDataFileName(String value)
	{
		dataFileName = value;
	}
	
	protected void copyAttributes()
	{
		// The hash algorithm is taken from the verifier as well, replacing any value set through
		// setHashAlgorithm.
		AttributeCodec.copyTo(messageVerifier.getAuthenticatedAttributes(), authenticatedAttributes);
		AttributeCodec.copyTo(messageVerifier.getUnauthenticatedAttributes(), unauthenticatedAttributes);
		hashAlgorithm = messageVerifier.getHashAlgorithm();
	}
	
	public int getStatus()
	{
		return status;
	}
	
	public CertificateWrapperList getCertificates()
	{
		return certificates;
	}
	
	public SshKeyBlobList getAuthenticatedAttributes()
	{
		return authenticatedAttributes;
	}
	
	public SshKeyBlobList getUnauthenticatedAttributes()
	{
		return unauthenticatedAttributes;
	}
	
	public String getHashAlgorithmName()
	{
		return HashAlgorithms.hashAlgorithmName(hashAlgorithm);
	}
	
	public String getMacAlgorithmName()
	{
		return HashAlgorithms.macAlgorithmName(messageVerifier.getMacAlgorithm());
	}
	
	public String getContentType()
	{
		// Reads the verifier directly, so it reflects the last PKCS#7 run; returns the first
		// content-type value as an OID string, or "" when the attribute is missing or empty.
		int aindex = messageVerifier.getAuthenticatedAttributes().findAttribute(SBConstants.SB_OID_CONTENT_TYPE.Data);
		return ((aindex >= 0) && (messageVerifier.getAuthenticatedAttributes().getValue(aindex).getCount() > 0)) ?
				SBStrUtils.oidToStr(messageVerifier.getAuthenticatedAttributes().getValue(aindex).getItem(0)) : "";
	}
	
	public String getSigningTime()
	{
		return CoreUtils.dateToString(messageVerifier.getSigningTime());
	}
	
	public String getTimestampTime()
	{
		// Returns "" when the last message carried no timestamp.
		if (messageVerifier.getTimestampCount() > 0)
			return CoreUtils.dateToString(messageVerifier.getTimestamps(0).getTime());
		
		return "";
	}
	
	public String getInputFileName()
	{
		return inputFileName;
	}
	
	public String getOutputFileName()
	{
		return outputFileName;
	}
	
	public String getDataFileName()
	{
		return dataFileName;
	}
	
	public byte[] getDataBytes()
	{
		return dataBytes;
	}
	
	public InputStream getDataStream()
	{
		return dataStream;
	}
	
	public byte[] getInputData()
	{
		return inputData;
	}
	
	public InputStream getInputStream()
	{
		return inputStream;
	}
	
	public byte[] getOutputData()
	{
		return outputData;
	}
	
	public OutputStream getOutputStream()
	{
		return outputStream;
	}
	
	/**
	 * Called by messageVerifier during verification with the message's cert IDs; looks each one up
	 * in certStorage and tells the listener whether it was found.
	 */
	@Override
	public final void tsbCertIDsEventCallback(TObject sender, ArrayList idArray)
	{
		try
		{
			if (listener == null)
				return;
			
			boolean exists = false;
			// One lookup object is reused; each ID sets its criteria and search values before the
			// search.
			TElCertificateLookup lookup = new TElCertificateLookup(null);
			try
			{
				int stop = idArray.size();
				int i = 0;
				if (stop - 1 >= 0)
					do
					{
						if (((TElPKCS7Issuer)idArray.get(i)).getIssuerType() == TSBPKCS7IssuerType.itIssuerAndSerialNumber)
						{
							lookup.setSerialNumber(((TElPKCS7Issuer)idArray.get(i)).getSerialNumber());
							lookup.getIssuerRDN().assign(((TElPKCS7Issuer)idArray.get(i)).getIssuer());
							lookup.setCriteria(1025);
						}
						else
						{
							lookup.setSubjectKeyIdentifier(((TElPKCS7Issuer)idArray.get(i)).getSubjectKeyIdentifier());
							lookup.setCriteria(128);
						}
						
						exists = certStorage.findFirst(lookup) >= 0;
						if (listener != null)
							if (messageVerifier.getSignatureType() == TSBMessageSignatureType.mstPublicKey)
							{
								boolean[] validate = CoreUtils.singletonBooleanArray(true);
								boolean[] interrupt = CoreUtils.singletonBooleanArray(false);
								listener.fireSignatureFound(((TElPKCS7Issuer)idArray.get(i)).getIssuer().saveToDNString(), ((TElPKCS7Issuer)idArray.get(i)).getSerialNumber(), ((TElPKCS7Issuer)idArray.get(i)).getSubjectKeyIdentifier(), exists, validate, interrupt);
								// Once cleared, verifying stays false for the run even if a later
								// ID returns validate true.
								verifying = verifying ? CoreUtils.unpackBoolean(validate) : false;
								chainValidationNeeded = CoreUtils.unpackBoolean(interrupt);
							}
							else
							{
								listener.fireRecipientFound(((TElPKCS7Issuer)idArray.get(i)).getIssuer().saveToDNString(), ((TElPKCS7Issuer)idArray.get(i)).getSerialNumber(), ((TElPKCS7Issuer)idArray.get(i)).getSubjectKeyIdentifier(), exists);
							}
						
						// Rebuilding after each listener call makes any certificateSource change
						// made during the call visible to the verifier.
						populateCertStorage();
					}
					while ((messageVerifier.getSignatureType() != TSBMessageSignatureType.mstPublicKey) && (++i != stop));
			}
			finally
			{
				CoreUtils.ignore(lookup);
			}
		}
		catch (Throwable e)
		{
			throw rethrowUnchecked(e);
		}
	}
	
	/**
	 * The owner becomes the listener when it implements CmsEventListener; the timer is only handed
	 * to the base class.
	 */
	public SignedMessageVerifier(Object owner, Object timer)
	{
		super(owner,timer);
		if (owner instanceof CmsEventListener)
			listener = (CmsEventListener)owner;
		
		inputFileName = "";
		outputFileName = "";
		dataFileName = "";
		tempPath = "";
		inputStream = null;
		outputStream = null;
		dataStream = null;
		hashAlgorithm = 32767;
		messageVerifier = new TElMessageVerifier(null);
		// Routes the verifier's cert ID events to tsbCertIDsEventCallback on this object.
		messageVerifier.setOnCertIDs(new TSBCertIDsEvent(this));
		signingCertificates = new CertificateWrapperList();
		certStorage = new TElMemoryCertStorage(null);
		messageVerifier.setCertStorage(certStorage);
		certificates = new CertificateWrapperList();
		authenticatedAttributes = new SshKeyBlobList();
		unauthenticatedAttributes = new SshKeyBlobList();
		signerCertificate = new CertificateWrapper();
		timestampCertificate = new CertificateWrapper();
		timestampInfo = new TspTokenInfo();
		// Afterwards certificateSource and signingCertificates refer to the same new empty list.
		certificateSource = signingCertificates = new CertificateWrapperList();
		matchedCertificate = null;
		timestampSignerCertificate = null;
		hasTimestamp = false;
		inputIsDigest = false;
		signatureType = 0;
		Registry.getInstance().initialize();
	}
	
	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// Because of type erasure this cast is unchecked, so any throwable escapes without a
		// throws clause; the method never returns, and callers write throw rethrowUnchecked(e) to
		// end the control flow.
		throw (T) thrown;
	}
	
	/**
	 * Shared instance used by applySetting and readSetting to convert the TempPath value; the
	 * conversion itself comes from the base class.
	 */
	public static class TempPathConverter extends BaseSigner.ValueConverter
	{
		public static final SignedMessageVerifier.TempPathConverter INSTANCE = new SignedMessageVerifier.TempPathConverter();
		
		protected TempPathConverter()
		{
			super();
		}
	}
	
}
