package obnorix.PKIPDF;

import java.util.Date;
import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBInteger;
import obnorix.PDF.TElPDFPublicKeyRevocationInfo;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PKI.TElSignedCMSMessage;

/**
 * Public-key security handler that validates a recipient certificate's chain against embedded,
 * handler-level and caller-supplied validation data, then records what was used as revocation
 * info.
 */
public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler 
{
	protected boolean FOfflineMode;

	protected boolean FForceCompleteChainValidation;

	protected boolean FIgnoreChainValidationErrors;

	protected Date FValidationMoment;

	protected TElPDFPublicKeyRevocationInfo FCollectedRevocationInfo;

	/**
	 * Validates cert and merges the certificates, CRLs and OCSP responses the validator used into
	 * savedRevInfo, or into FCollectedRevocationInfo when savedRevInfo is null.
	 */
	protected final void collectSingleRevocationInfo(TElSignedCMSMessage message, TElX509Certificate cert, TElCustomCertStorage addStorage, TElCustomCRLStorage addCRLStorage, TElOCSPResponseStorage addOCSPStorage, TElPDFPublicKeyRevocationInfo savedRevInfo)
	{
		try
		{
			Object validator = null;
			int reason = 0;
			int i;
			byte[] Buffer = new byte[0];
			TSBBoolean ChainValid = new TSBBoolean();
			TSBInteger Size = new TSBInteger();
			TElMemoryCertStorage certStorage = null;
			TElMemoryCRLStorage crlStorage = null;
			TSBCertificateValidity validity = TSBCertificateValidity.cvOk;
			TElPDFPublicKeyRevocationInfo RevInfo = null;

			java.lang.Throwable lastException = null;
			try
			{
				// Stays cvChainUnvalidated if validate throws and the error is ignored, so the
				// finally block still reports a non-ok result.
				validity = TSBCertificateValidity.cvChainUnvalidated;
				// The callback can clear ChainValid to keep the validator from being freed in the
				// finally block, for example when it keeps the validator for its own use.
				TSBBoolean.assign(true).fpcDeepCopy(ChainValid);
				RevInfo = this.getDSSRevocationInfo();

				validator = new TElX509CertificateValidator(null);
				certStorage = new TElMemoryCertStorage();
				crlStorage = new TElMemoryCRLStorage();

				try
				{
					//fill the validator with validation data
					((TElX509CertificateValidator) validator).setCheckCRL(true);
					((TElX509CertificateValidator) validator).setCheckOCSP(true);
					((TElX509CertificateValidator) validator).setOfflineMode(this.FOfflineMode);
					TElOCSPResponse response;
					if (message != null)
					{
						message.extractAllCertificates(certStorage);
						((TElX509CertificateValidator) validator).addKnownCertificates(certStorage);
						((TElX509CertificateValidator) validator).addKnownCRLs(message.getCRLs());

						// Only the first signature of the message supplies embedded revocation
						// values.
						for (i = 0; i <= message.getSignature(0).getRevocationValues().getCRLCount() - 1; i++)
							crlStorage.add(message.getSignature(0).getRevocationValues().getCRL(i));

						for (i = 0; i <= this.FRevocationInfo.getCRLCount() - 1; i++)
							crlStorage.add(this.FRevocationInfo.getCRL(i));

						// DSS revocation info is read here only when a message is given, but the
						// certificates and CRLs gathered so far are added in the same block.
						for (i = 0; i <= RevInfo.getCRLCount() - 1; i++)
							crlStorage.add(RevInfo.getCRL(i));
						((TElX509CertificateValidator) validator).addKnownCertificates(RevInfo.getCertificates());
						((TElX509CertificateValidator) validator).addKnownCRLs(crlStorage);

						for (i = 0; i <= message.getSignature(0).getRevocationValues().getOCSPResponseCount() - 1; i++)
							((TElX509CertificateValidator) validator).addKnownOCSPResponses(message.getSignature(0).getRevocationValues().getOCSPResponse(i));

						// One response object is reused for every stored buffer and freed after
						// both loops.
						response = new TElOCSPResponse();
						try
						{
							for (i = 0; i <= this.FRevocationInfo.getOCSPResponseCount() - 1; i++)
							{
								Buffer = this.FRevocationInfo.getOCSPResponse(i);
								try
								{
									response.load(Buffer, 0, ((Buffer != null) ? Buffer.length : 0));
									((TElX509CertificateValidator) validator).addKnownOCSPResponses(response);
								}
								catch (Exception exception1)
								{
									// A buffer that fails to load is skipped unless the default
									// handler asks for the exception to propagate.
									lastException = exception1;
									if (SBBaseClasses.defaultExceptionHandler(lastException, this.getInternalObjectID()))
									{
										throw lastException;
									}
								}
							}

							for (i = 0; i <= RevInfo.getOCSPResponseCount() - 1; i++)
							{
								Buffer = RevInfo.getOCSPResponse(i);
								try
								{
									response.load(Buffer, 0, ((Buffer != null) ? Buffer.length : 0));
									((TElX509CertificateValidator) validator).addKnownOCSPResponses(response);
								}
								catch (Exception exception2)
								{
									lastException = exception2;
									if (SBBaseClasses.defaultExceptionHandler(lastException, this.getInternalObjectID()))
									{
										throw lastException;
									}
								}
							}
						}
						finally
						{
							TElOCSPResponse[] tempResponse = new TElOCSPResponse[]{response};
							SBUtils.freeAndNil(tempResponse);
							response = tempResponse[0];
						}
					}
					if (this.getCertStorage() != null)
					{
						((TElX509CertificateValidator) validator).addKnownCertificates(this.getCertStorage());
					}
					if (addStorage != null)
					{
						((TElX509CertificateValidator) validator).addKnownCertificates(addStorage);
					}
					if (addCRLStorage != null)
					{
						((TElX509CertificateValidator) validator).addKnownCRLs(addCRLStorage);
					}
					if (addOCSPStorage != null)
					{
						for (i = 0; i <= addOCSPStorage.getCount() - 1; i++)
						{
							((TElX509CertificateValidator) validator).addKnownOCSPResponses(addOCSPStorage.getResponse(i));
						}
					}

					//call callbacks
					((TElX509CertificateValidator) validator).setPromoteLongOCSPResponses(true);
					TElX509CertificateValidator[] tempValidator = new TElX509CertificateValidator[]{(TElX509CertificateValidator) validator};
					this.doCertValidatorPrepared(tempValidator, cert, ChainValid);
					validator = tempValidator[0];

					//validate
					try
					{
						((TElX509CertificateValidator) validator).setCacheValidationResults(false);
						// An empty FValidationMoment means validate as of the current UTC time.
						Date moment = (!SBDateUtils.dateTimeEquals(this.FValidationMoment, SBDateUtils.emptyDateTime())) ? this.FValidationMoment : SBDateUtils.utcNow();
						TElX509CertificateValidateResult result = new TElX509CertificateValidateResult();
						try
						{
							((TElX509CertificateValidator) validator).validate(cert, null, this.FForceCompleteChainValidation, moment, result);
							validity = result.Validity;
							reason = result.Reason;
						}
						finally
						{
							TElX509CertificateValidateResult[] tempResult = new TElX509CertificateValidateResult[]{result};
							SBUtils.freeAndNil(tempResult);
							result = tempResult[0];
						}
					}
					catch (Exception exception3)
					{
						lastException = exception3;
						if (SBBaseClasses.defaultExceptionHandler(lastException, this.getInternalObjectID()))
						{
							throw lastException;
						}
						// A thrown validation error is swallowed only when chain errors are
						// ignored; validity then keeps cvChainUnvalidated.
						if (!this.FIgnoreChainValidationErrors)
						{
							throw lastException;
						}
					}
					// Any validity other than the first ordinal, cvOk, fails the call unless
					// errors are ignored.
					if (!this.FIgnoreChainValidationErrors && validity.fpcOrdinal() != 0)
					{
						throw new EElPDFAdvancedPublicKeySecurityHandlerError(721417, "Chain validation failed");
					}

					//update and save collected revocation info
					if (savedRevInfo != null)
						RevInfo = savedRevInfo;
					else
						RevInfo = this.FCollectedRevocationInfo;
					// Certificates are added only when absent, so repeated calls do not duplicate
					// entries.
					for (i = 0; i <= ((TElX509CertificateValidator) validator).getUsedCertificates().getCount() - 1; i++)
					{
						if (RevInfo.getCertificates().indexOf(((TElX509CertificateValidator) validator).getUsedCertificates().getCertificate(i)) < 0)
						{
							RevInfo.getCertificates().add(((TElX509CertificateValidator) validator).getUsedCertificates().getCertificate(i), false);
						}
					}
					for (i = 0; i <= ((TElX509CertificateValidator) validator).getUsedCRLs().getCount() - 1; i++)
					{
						Boolean Found = false;
						int j;
						for (j = 0; j <= RevInfo.getCRLCount() - 1; j++)
						{
							// Duplicate CRLs are detected with sameCRL, and new ones are copied
							// into a slot created by addCRL.
							if (RevInfo.getCRL(j).sameCRL(((TElX509CertificateValidator) validator).getUsedCRLs().getCRL(i), true))
							{
								Found = true;
								break;
							}
						}
						if (!Found)
							RevInfo.getCRL(RevInfo.addCRL()).assign(((TElX509CertificateValidator) validator).getUsedCRLs().getCRL(i));
					}
					for (i = 0; i <= ((TElX509CertificateValidator) validator).getUsedOCSPResponses().getCount() - 1; i++)
					{
						// the first call only reports the required size
						TSBInteger.assign(0).fpcDeepCopy(Size);
						((TElOCSPResponse) ((TElX509CertificateValidator) validator).getUsedOCSPResponses().getItem(i)).saveFull(Buffer, 0, Size);
						// The second saveFull writes into a buffer of the reported size and may
						// return the actual length, which the next resize trims to.
						Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer, new byte[TSBInteger.assign(Size)], false, true);
						((TElOCSPResponse) ((TElX509CertificateValidator) validator).getUsedOCSPResponses().getItem(i)).saveFull(Buffer, 0, Size);
						Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer, new byte[TSBInteger.assign(Size)], false, true);

						Boolean Found = false;
						int j;
						for (j = 0; j <= RevInfo.getOCSPResponseCount() - 1; j++)
						{
							byte[] resp = RevInfo.getOCSPResponse(j);
							// A response counts as a duplicate only when both the length and the
							// bytes match exactly.
							if (TSBInteger.equal(Size, ((resp != null) ? resp.length : 0)) && SBBufferUtils.compareMem(Buffer, 0, RevInfo.getOCSPResponse(j), 0, TSBInteger.assign(Size)))
							{
								Found = true;
								break;
							}
						}
						if (!Found)
						{
							RevInfo.setOCSPResponse(RevInfo.addOCSPResponse(), Buffer);
						}
					}
				}
				finally
				{
					TElMemoryCertStorage[] tempCertStorage = new TElMemoryCertStorage[]{certStorage};
					SBUtils.freeAndNil(tempCertStorage);
					certStorage = tempCertStorage[0];
					TElMemoryCRLStorage[] tempCrlStorage = new TElMemoryCRLStorage[]{crlStorage};
					SBUtils.freeAndNil(tempCrlStorage);
					crlStorage = tempCrlStorage[0];

					// The finished callback always runs, even when validation threw, and gets the
					// last known validity and reason.
					this.doCertValidatorFinished((TElX509CertificateValidator) validator, cert, validity, reason);

					if (TSBBoolean.assign(ChainValid))
					{
						TElX509CertificateValidator[] tempValidator1 = new TElX509CertificateValidator[]{(TElX509CertificateValidator) validator};
						SBUtils.freeAndNil(tempValidator1);
						validator = tempValidator1[0];
					}
				}
			}
			finally
			{
				// The shared byte buffer is released on every path, including after exceptions.
				byte[][] tempBuffer = new byte[][]{Buffer};
				SBUtils.releaseArray(tempBuffer);
				Buffer = tempBuffer[0];
			}
		}
		catch (java.lang.Throwable thrown)
		{
			// Checked exceptions caught above are rethrown through rethrow$, so this method
			// declares no throws clause.
			throw rethrow$(thrown);
		}
	}

}
