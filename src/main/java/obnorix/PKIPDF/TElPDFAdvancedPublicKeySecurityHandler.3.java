package obnorix.PKIPDF;
import org.freepascal.rtl.TObject;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElTSPReply;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.DC.TElDCParameters;
import obnorix.PDF.TElPDFPublicKeyRevocationInfo;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PKI.SBCMS;
import obnorix.PKI.TElSignedCMSMessage;
import obnorix.PKI.TSBCMSRemoteSignCallback;

/**
 * Extends the public-key handler with PAdES options: revocation info collected or supplied for the
 * CMS, a signature-size estimation strategy, and remote or asynchronous signing state kept between
 * calls.
 */
public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler
{
	protected TElPDFPublicKeyRevocationInfo FCollectedRevocationInfo;
	protected TElPDFPublicKeyRevocationInfo FCustomRevocationInfo;
	protected boolean FIncludeRevocationInfoToAdbeAttribute;
	protected int FPAdESOptions;
	protected TSBPAdESSignatureType FPAdESSignatureType;
	protected TSBPAdESSignatureSizeEstimationStrategy FSignatureSizeEstimationStrategy;
	protected TElSignedCMSMessage FCMS;
	protected boolean FReuseCollectedRevocationInfo;
	protected boolean FRemoteSigningMode;
	protected TElRemoteSigningParams FRemoteSigningParams;
	protected TElDCAsyncState FAsyncState;
	protected TSBDCAsyncSignMethod FAsyncSignMethod;

	protected TElDCParameters FAsyncSignPars;

	protected byte[] FAsyncSignData;
	protected boolean FCollectRevInfoForTimestamps;

	// Signs the hash with the attached CMS (locally, remotely or by initiating an asynchronous
	// signature), or obtains a document timestamp over it, and returns the encoded CMS.
	protected final byte[] internalSignHash(byte[] hash, int hashOffset, int hashLength, boolean async)
	{
		try
		{
		byte[] _result;
		InternalSignHashVars nestedVars = new InternalSignHashVars();
		TElTSPReply tsreply;


		int pos = 0;
		boolean certFound = false;
		byte[] timestamp = new byte[0];
		byte[] signature = new byte[0];
		TSBDCAsyncSignMethod 
			method = TSBDCAsyncSignMethod.asmPKCS1;

		nestedVars.owner = this;

		_result = new byte[0];
		tsreply = new TElTSPReply();
		try
		{
			// document timestamp
			if (FPAdESSignatureType.fpcOrdinal() == 2)
			{
				if (FTSPClient == null)
					throw new EElPDFAdvancedPublicKeySecurityHandlerError(721205, "TSP client component not found");

				FTSPClient.setHashAlgorithm(FHashAlgorithm);

				// Only the first hashLength bytes from index 0 are copied, so hashOffset is not
				// applied to the timestamped digest.
				timestamp = new byte[hashLength];

				SBBufferUtils.sbMove(hash, 0, timestamp, 0, timestamp != null ? (timestamp.length) : 0);
				pos = FTSPClient.timestamp(timestamp, tsreply);
				int serverResult = tsreply.ServerResult;
				int failureInfo = tsreply.FailureInfo;
				signature = tsreply.ReplyCMS;

				// A nonzero result from the TSP client aborts, reporting the server's failure
				// info.
				if (pos != 0)
					throw new EElPDFAdvancedPublicKeySecurityHandlerError(721413, pos, "Timestamping failed (failure info is %d)", failureInfo);

				if (getAutoCollectRevocationInfo() && FCollectRevInfoForTimestamps)
				{
					// collecting revocation info from the CMS if requested
					TElSignedCMSMessage tstampMsg = null;
					try
					{
						tstampMsg = new TElSignedCMSMessage();
					
						TElMemoryStream st = null;
						try
						{
							st = new TElMemoryStream();
							st.write(signature, 0, signature != null ? (signature.length) : 0);
							st.setPosition(0);
							tstampMsg.open(st, null, 0, 0);
							
							// A reply with no signer, or a signer whose certificate cannot be
							// found, gives nothing to collect for, so the reply CMS is returned
							// unchanged.
							if (tstampMsg.getSignatureCount() <= 0)
								return SBBufferUtils.cloneArray(signature);
							
							TElX509Certificate signerCert = getSigningCertificate(tstampMsg.getSignature(0), tstampMsg.getCertificates());
						
							if (signerCert == null)
								return SBBufferUtils.cloneArray(signature);
						
							TElPDFPublicKeyRevocationInfo revInfo = null;
							try
							{
								revInfo = new TElPDFPublicKeyRevocationInfo();
							
								collectSingleRevocationInfo(FCMS, signerCert, tstampMsg.getCertificates(), tstampMsg.getCRLs(), tstampMsg.getOCSPResponses(), revInfo);
							
								if (!revInfo.isEmpty())
								{
									// adding collected revocation info to the CMS
									addRevInfoToCMS(nestedVars, revInfo, tstampMsg);
								
									// saving CMS update with revocation info
									TElMemoryStream cmsStream = null;
									try
									{
										cmsStream = new TElMemoryStream();

										tstampMsg.save(cmsStream);
										signature = new byte[((int)SBStreams.streamSize(cmsStream))];
										cmsStream.setPosition(0);
										cmsStream.read(signature, 0, signature != null ? (signature.length) : 0);
									}
									finally { SBUtils.freeAndNil(new Object[]{cmsStream}); };

									// Only after the updated CMS is saved is the new info merged
									// into FCollectedRevocationInfo, so a save failure leaves the
									// collection untouched.
									FCollectedRevocationInfo.assign(revInfo, false);
								}
							}
							finally
							{
								SBUtils.freeAndNil(new Object[]{revInfo});
							}
						}
						catch (Throwable e)
						{
							// Failures while gathering the timestamp's revocation info propagate
							// only when neither timestamp failures nor chain validation errors are
							// ignored; if either is ignored, the reply CMS is returned as
							// obtained.
							if ((!getIgnoreTimestampFailure()) && (!getIgnoreChainValidationErrors()))
								throw e;
						}
						finally
						{
							SBUtils.freeAndNil(new Object[]{st});
						}
					}
					finally
					{
						SBUtils.freeAndNil(new Object[]{tstampMsg});
					}
				}

				_result = SBBufferUtils.cloneArray(signature);
			}
			else
			{
				if (!async && !FRemoteSigningMode)
				{
					pos = -1;
					if (getCertStorage() != null)
					{
						// The first certificate in storage that holds a private key becomes the
						// signer; later ones are never tried.
						for (int index = 0; index <= getCertStorage().getCount() - 1; index++)
						{
							if (getCertStorage().getCertificate(index).getPrivateKeyExists())
							{
								pos = index;
								break;
							}
						}
					}

					if (pos == -1)
						throw new EElPDFAdvancedPublicKeySecurityHandlerError(721201, "No signing certificate found");

					certFound = true;
				}
				else
				{
					if (FRemoteSigningParams == null)
						pos = 0;
					else
						pos = FRemoteSigningParams.getCertificateIndex();


					// In remote or async mode the index comes from the remote parameters (0 when
					// none are set); a negative or out-of-range index leaves certFound false.
					certFound = ((pos >= 0) && (getCertStorage() != null) && (getCertStorage().getCount() > pos));


					// Remote synchronous signing cannot proceed without a certificate, while async
					// signing may still start without one.
					if (!async && FRemoteSigningMode && !certFound)
						throw new EElPDFAdvancedPublicKeySecurityHandlerError(721201, "No signing certificate found");

				}

				// Every later step addresses signature 0, so the CMS must carry exactly one
				// signature.
				if (FCMS.getSignatureCount() != 1)
					throw new EElPDFAdvancedPublicKeySecurityHandlerError(721411, "Exactly one signature is allowed");


				// Revocation info is refreshed only when a size estimation strategy is set, and
				// only if nothing is held yet or reuse is off; otherwise the info from an earlier
				// pass is embedded again.
				if ((FSignatureSizeEstimationStrategy.fpcOrdinal() != 0) && (FCollectedRevocationInfo.isEmpty() || (!FReuseCollectedRevocationInfo)))
				{
					// cleaning previously collected revocation info
					FCollectedRevocationInfo.clear();

					// validating the signing chain and collecting its revocation info
					if (getAutoCollectRevocationInfo() && certFound)
						validateChainAndCollectRevocationInfo(getCertStorage().getCertificate(pos));
				}



				switch (FPAdESSignatureType.fpcOrdinal())
				{
					// Type 1 embeds collected and custom revocation info in the CMS, and also in
					// the archival attribute when requested; type 0 puts it only in the attribute.
					case 1:
						// collected revocation info
						addRevInfoToCMS(nestedVars, FCollectedRevocationInfo, null);

						// custom supplied revocation info
						addRevInfoToCMS(nestedVars, FCustomRevocationInfo, null);

						if (FIncludeRevocationInfoToAdbeAttribute)
							// revocation info as an /Adbe.revInfo attribute
							addRevInfoToAdbeRevInfoArchivalAttribute(nestedVars, FCollectedRevocationInfo, FCustomRevocationInfo);
						break;
					case 0:
						// revocation info as an /Adbe.revInfo attribute only
						addRevInfoToAdbeRevInfoArchivalAttribute(nestedVars, FCollectedRevocationInfo, FCustomRevocationInfo);
						break;
				}

				// signing the data
				FCMS.getContent().init(hash, hashOffset, hashLength);


				// Content is flagged as a precomputed hash, so the CMS signs these bytes without
				// hashing them again.
				FCMS.getContent().setContentIsHash(true);

				FCMS.setCertStorage(FCertStorage);
				FCMS.getSignature(0).setDigestAlgorithm(FHashAlgorithm);
				FCMS.getSignature(0).setUsePSS(FUsePSS);

				if (SBPAdES.poUseSigningCertificateV2 == (FPAdESOptions & SBPAdES.poUseSigningCertificateV2))
				{
					FCMS.getSignature(0).setSigningOptions(FCMS.getSignature(0).getSigningOptions() | SBCMS.csoForceSigningCertificateV2Usage);
					// The fingerprint algorithm is switched together with the
					// signing-certificate-v2 option.
					FCMS.getSignature(0).setFingerprintAlgorithm(28932);
				}

				// The CMS is detached, so the serialized output carries no content.
				FCMS.setDetached(true);

				// Indefinite-length BER is used only when that PAdES option bit is set.
				FCMS.setUseUndefSize(SBPAdES.poUseUndefBEREncoding == (FPAdESOptions & SBPAdES.poUseUndefBEREncoding));


				// performing signing
				if (!async)
				{
					doBeforeSign(FCMS);
					if (!FRemoteSigningMode)
						FCMS.getSignature(0).sign(getCertStorage().getCertificate(pos), getCertStorage());
					else
					{
						FCMS.getSignature(0).signRemote(getCertStorage().getCertificate(pos), new TSBCMSRemoteSignCallback(this, "remoteSignCallback", new Class[]{TObject.class, TObject.class, Class.forName("[B"), Class.forName("[[B")}), ((TElRemoteSigningParams)getRemoteSigningParams()).getExternalHashCalculation(), this, getCertStorage());
					}
					doAfterSign(FCMS);

					if (FTSPClient != null)
					{
						// time-stamping the data
						try
						{
							FCMS.getSignature(0).addTimestamp(FTSPClient);
							if (getAutoCollectRevocationInfo() && FCollectRevInfoForTimestamps)
							{
								// The timestamp just added is the last one, so its index is the
								// count minus one.
								pos = FCMS.getSignature(0).getTimestampCount() - 1;
								TElX509Certificate signerCert = getSigningCertificate(FCMS.getSignature(0).getTimestamp(pos).getSignature(0), FCMS.getSignature(0).getTimestamp(pos).getCertificates());

								if (signerCert != null)
								{
									TElPDFPublicKeyRevocationInfo revInfo = null;
									try
									{
										revInfo = new TElPDFPublicKeyRevocationInfo();
										collectSingleRevocationInfo(FCMS, signerCert, FCMS.getSignature(0).getTimestamp(pos).getCertificates(), FCMS.getSignature(0).getTimestamp(pos).getCRLs(), FCMS.getSignature(0).getTimestamp(pos).getOCSPResponses(), revInfo);
										addRevInfoToCMS(nestedVars, revInfo, null);
										FCollectedRevocationInfo.assign(revInfo, false);
									}
									finally
									{
										SBUtils.freeAndNil(new Object[]{revInfo});
									}
								}
							}
						}
						catch (Exception e)
						{
							// The default handler is consulted first; the exception is swallowed
							// only if that handler declines it and timestamp failures are ignored.
							if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
								throw e;
							if (!FIgnoreTimestampFailure)
								throw e;
						}
					}
				}
				else
				{
					// initiating asynchronous signing

					if (FAsyncSignPars != null)
						method = FAsyncSignPars.getAsyncSignMethod();
					else
						method = FAsyncSignMethod;
					doBeforeSign(FCMS);


					// The state is passed in a one-element array so the callee can replace it;
					// element 0 is copied back into FAsyncState right after the call.
					TElDCAsyncState[] states = {FAsyncState};
					// Without a known certificate, or for any method other than ordinal 0, the
					// overload without a certificate is used and receives FAsyncSignMethod rather
					// than the method read from FAsyncSignPars.
					if (!certFound || (method.fpcOrdinal() != 0))
						FCMS.getSignature(0).initiateAsyncSign(FAsyncSignPars, FAsyncSignMethod, FAsyncSignData, states);
					else
						FCMS.getSignature(0).initiateAsyncSign(getCertStorage().getCertificate(pos), getCertStorage(), FAsyncSignPars, method, FAsyncSignData, states);
					FAsyncState = states[0];

					doAfterSign(FCMS);
				}

				// serializing the resulting CMS
				TElMemoryStream s = new TElMemoryStream();
				try
				{
					FCMS.save(s);
					s.setPosition(0);
					_result = new byte[((int)SBStreams.streamSize(s))];
					s.read(_result, 0, _result != null ? (_result.length) : 0);
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{s});
				}
			}
		}
		finally
		{
			// Temporary buffers are released on every path, including early returns and
			// exceptions.
			SBUtils.releaseArray(new byte[][]{timestamp});

			SBUtils.releaseArray(new byte[][]{signature});

			SBUtils.releaseString(new String[]{""});
		}

		return _result;
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

}
