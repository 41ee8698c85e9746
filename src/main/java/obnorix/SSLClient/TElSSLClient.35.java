package obnorix.SSLClient;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBX509;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElKeyMaterialStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBAlertLevel;
import obnorix.SSLCommon.TSBCertificateStatusType;

public class TElSSLClient extends TElSSLClass
{
	protected byte[] FSessionTicket;
	protected boolean FCertificateRequestReceived;
	protected TSBCertificateNeededExEvent FOnCertificateNeededEx = new TSBCertificateNeededExEvent();
	protected TElMemoryCertStorage FClientCertificates;
	protected TElCustomCertStorage FClientCertStorage;
	protected TElClientSSLExtensions FExtensions;
	protected TElServerSSLExtensions FPeerExtensions;
	protected TElKeyMaterialStorage FClientRawKeyStorage;
	protected TSBRawPublicKeyNeededEvent FOnRawPublicKeyNeeded = new TSBRawPublicKeyNeededEvent();
	protected boolean FLateCertExchange;
	protected TSBCertificateStatusEvent FOnCertificateStatus = new TSBCertificateStatusEvent();

	protected final void tls1ParseCertificateRequest(byte[] buffer, int offset, int size) {
		try
		{
			// This is a sort of legacy code. We assume that a single client
			// certificate will be available. But just in case, 4K for the buffer.
			byte[] certBuf = new byte[0]; byte[] keyBuf = new byte[0];
			int requestedCertificateSizes;
			int requestedKeySizes;
			final String lSRV = "SSLClient";
			int i;
			int outpos;
			int inpos;
			int sigAlgsLen;
			try
			{
				if (!(SBDumper.Dumper == null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), lSRV, "SBSSLClient", "TElSSLClient", "TLS1ParseCertificateRequest", SBStrUtils.intToStr((buffer != null?buffer.length:0)));
				// The first byte is the certificate type count, and an empty message cannot hold
				// it.
				if (size < 1)
				{
					sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
					doCloseConnection(TSBCloseReason.crError);
					//exit from try block
					return;
				}
				inpos = buffer[offset] & 0xFF;
				outpos = inpos + 1;

				// only this protocol version carries a list of signature algorithms
				if (FVersion == 16)
				{
					if (size - 1 > outpos)
					{
						// Parsing advanced signature algorithms here
						FPeerExtensions.getSignatureAlgorithms().clear();

						// The two-byte big-endian list length sits right after the cert types.
						// With two types, outpos is 3, the length is read from bytes 3 and 4, and
						// the first hash/signature pair starts at byte 5.
						sigAlgsLen = ((buffer[offset + outpos + 1] & 0xFF) | ((buffer[offset + outpos] & 0xFF) << 8));
						// inpos still holds the type count, so adding 3 skips the count byte and
						// the two length bytes.
						inpos += 3;
						outpos = inpos;
						// Each entry is one hash byte then one signature byte. The loop stops at
						// the declared length or when fewer than two bytes remain, so outpos ends
						// just past the last pair read, where the CA list starts.
						while ((size - 1 > outpos) && (sigAlgsLen > 0))
						{
							FPeerExtensions.getSignatureAlgorithms().setCount(FPeerExtensions.getSignatureAlgorithms().getCount() + 1);
							FPeerExtensions.getSignatureAlgorithms().setHashAlgorithm(FPeerExtensions.getSignatureAlgorithms().getCount() - 1, buffer[offset + outpos] & 0xFF);
							FPeerExtensions.getSignatureAlgorithms().setSigAlgorithm(FPeerExtensions.getSignatureAlgorithms().getCount() - 1, buffer[offset + outpos + 1] & 0xFF);
							outpos += 2;
							sigAlgsLen -= 2;
						}
						FPeerExtensions.getSignatureAlgorithms().setEnabled(true);
						FPeerExtensions.getSignatureAlgorithms().setServer(true);
					}
					else
					{
						outpos = inpos + 2;
					}
				}
				// This rejects a message whose type and signature-algorithm sections run past its
				// end before the CA list is read.
				if (size < outpos)
				{
					sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
					doCloseConnection(TSBCloseReason.crError);
					//exit from try block
					return;
				}
				if (!processAcceptableCAs(buffer, offset + outpos, size - outpos))
				{
					sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
					doCloseConnection(TSBCloseReason.crError);
					//exit from try block
					return;
				}

				// DoCertificateRequest
				FCertificateRequestReceived = true;
				// This is only reached once the CA list has been accepted, so a malformed request
				// never marks client authentication as requested.
				FConnectionInfo.setClientAuthRequested(true);
				// Certificates and raw keys are gathered now only when client certificate URLs are
				// not enabled on both sides and the exchange is not deferred.
				if (((!FExtensions.getClientCertURLs().getEnabled() || !FPeerExtensions.getClientCertURLs().getEnabled())) && (!FLateCertExchange))
				{
					if (FClientCertStorage == null || FClientCertStorage.getCount() <= 0)
					{
						if (FOnCertificateNeededEx.method.code == null)
						{
							// we are dealing with old classic client cert request
							if (1 + (buffer[offset] & 0xFF) > size)
							{
								sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
								doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
								doCloseConnection(TSBCloseReason.crError);
								//exit from try block
								return;
							}

							// parsing cert types here; each listed type overrides the previous one
							int typeCount = buffer[offset] & 0xFF;
							int inputAsInt1;
							TClientCertificateType requestedCertType = TClientCertificateType.ccRSA;
							// Every listed type overwrites the result, so only the last one
							// counts, and an unknown code resets it to RSA. Types 64 then 1 give
							// ccRSA, and 1 then 99 also give ccRSA.
							for (i = 0; i <= typeCount - 1; i++)
							{
								inputAsInt1 = buffer[offset + i + 1] & 0xFF;
								if (inputAsInt1 == 1)
									requestedCertType = TClientCertificateType.ccRSA;
								else if (inputAsInt1 == 2)
									requestedCertType = TClientCertificateType.ccDSS;
								else if (inputAsInt1 == 3)
									requestedCertType = TClientCertificateType.ccRSADH;
								else if (inputAsInt1 == 4)
									requestedCertType = TClientCertificateType.ccDSSDH;
								else if (inputAsInt1 == 64)
									requestedCertType = TClientCertificateType.ccECDSA;
								else if (inputAsInt1 == 65)
									requestedCertType = TClientCertificateType.ccRSA_ECDH;
								else if (inputAsInt1 == 66)
									requestedCertType = TClientCertificateType.ccECDSA_ECDH;
								else
									requestedCertType = TClientCertificateType.ccRSA;
							}

							// The handler fills these 4096-byte buffers and reports the used sizes
							// through crs and krs. It may also swap in other arrays, so ca[0] and
							// ka[0] are read back afterwards.
							certBuf = (byte[])system.fpc_setlength_dynarr_generic(certBuf, new byte[4096], false, true);
							keyBuf = (byte[])system.fpc_setlength_dynarr_generic(keyBuf, new byte[4096], false, true);

							{
								byte[][] ca = new byte[1][];
								system.fpc_initialize_array_dynarr(ca, 0);
								ca[0] = certBuf;
								int[] crs = new int[] { 4096 };

								byte[][] ka = new byte[1][];
								system.fpc_initialize_array_dynarr(ka, 0);
								ka[0] = keyBuf;
								int[] krs = new int[] { 4096 };

								doCertificateNeeded(ca, crs, ka, krs, requestedCertType);
								certBuf = ca[0];
								requestedCertificateSizes = crs[0];
								keyBuf = ka[0];
								requestedKeySizes = krs[0];
							}
							if (requestedCertificateSizes > 0)
							{
								TElX509Certificate newCert;

								// A certificate with no key is refused with a bad-certificate
								// error, but unlike the other failures here no alert is sent
								// first.
								if (requestedKeySizes <= 0)
								{
									doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true, false);
									doCloseConnection(TSBCloseReason.crError);
									//exit from try block
									return;
								}
								newCert = SBX509.certificateFromBuffer(certBuf);
								newCert.loadKeyFromBuffer(keyBuf);
								FClientCertificates.add(newCert, true);
							}
						}
						else
							requestCertificateChain();
					}
					else
						copyClientCertificates();

					// Raw keys are gathered whatever happened on the certificate path above.
					if (FClientRawKeyStorage == null || FClientRawKeyStorage.getCount() <= 0)
					{
						if (FOnRawPublicKeyNeeded.method.code != null)
							requestRawKeyStorage();
					}
					else
						copyClientRawKeys();
				}
			}
			finally
			{
				{
					// Both buffers are released here on every exit path, including early returns
					// and exceptions.
					byte[][] pcp_certBuf = new byte[1][];
					system.fpc_initialize_array_dynarr(pcp_certBuf, 0);
					pcp_certBuf[0] = certBuf;
					SBUtils.releaseArray(pcp_certBuf);
					certBuf = pcp_certBuf[0];
				}
				{
					byte[][] pcp_keyBuf = new byte[1][];
					system.fpc_initialize_array_dynarr(pcp_keyBuf, 0);
					pcp_keyBuf[0] = keyBuf;
					SBUtils.releaseArray(pcp_keyBuf);
					keyBuf = pcp_keyBuf[0];
				}
			}
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	protected final void tls1ParseCertificateStatus(byte[] buffer, int offset, int size) {
		try
		{
			byte[] certBuf;

			certBuf = new byte[0];
			int pos, length;
			TElOCSPResponse resp = null;
			int t;
			ArrayList certStatusList;
			try
			{
				// A status message is only accepted when both sides enabled the certificate status
				// extension.
				if (!FExtensions.getCertificateStatus().getEnabled() || !FPeerExtensions.getCertificateStatus().getEnabled())
				{
					sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
					doCloseConnection(TSBCloseReason.crError);
					//exit from try block
					return;
				}

				// Too short for the type byte plus the three-byte length. The message is ignored
				// without an alert.
				if (size < 4)
				{
					//exit from try block
					return;
				}

				try
				{
					certStatusList = new ArrayList();
					try
					{
						switch ((buffer[offset] & 0xFF))
						{
							case 1:
								{
									// This is a three-byte big-endian length after the type byte.
									// Bytes 01 00 01 2C give 300, so size must be at least 304.
									length = ((buffer[offset + 3] & 0xFF) | ((buffer[offset + 2] & 0xFF) << 8) | ((buffer[offset + 1] & 0xFF) << 16));
									if ((size - 4) < length)
									{
										//exit from try block
										return;
									}

									certBuf = (byte[])system.fpc_setlength_dynarr_generic(certBuf, new byte[length], false, true);
									SBBufferUtils.sbMove(buffer, offset + 4, certBuf, 0, length);

									resp = new TElOCSPResponse();
									try
									{
										resp.load(certBuf, 0, (certBuf != null?certBuf.length:0));
									}
									catch (Throwable e)
									{
										// A response that fails to load is freed before
										// rethrowing. The outer catch then sends a fatal alert and
										// closes the connection.
										Object[] pcp_resp = new Object[] { resp };
										SBUtils.freeAndNil(pcp_resp);
										resp = (TElOCSPResponse) pcp_resp[0];
										throw e;
									}
									certStatusList.add_2(resp);

									if (FOnCertificateStatus.method.code != null)
										FOnCertificateStatus.invoke(this, TSBCertificateStatusType.cstOCSP, certStatusList);
								}
								break;
							case 2:
								{
									pos = 4;
									length = ((buffer[offset + 3] & 0xFF) | ((buffer[offset + 2] & 0xFF) << 8) | ((buffer[offset + 1] & 0xFF) << 16));
									while (true)
									{
										// Entries run from byte 4 up to the declared list length
										// plus the 4 header bytes. The handler is called only once
										// the whole list has been consumed.
										if (length + 4 <= pos)
										{
											if (FOnCertificateStatus.method.code != null)
												FOnCertificateStatus.invoke(this, TSBCertificateStatusType.cstOCSP, certStatusList);
											return;
										}

										// A truncated entry ends parsing without an alert and
										// without calling the handler, so responses already loaded
										// are never reported.
										if ((size - pos) < 3)
										{
											return;
										}

										int inputAsInt2;
										inputAsInt2 = offset + pos;
										// Each entry has its own three-byte big-endian length.
										// Bytes 00 01 00 give 256, which needs size - pos to be at
										// least 259.
										t = ((buffer[inputAsInt2 + 2] & 0xFF) | ((buffer[inputAsInt2 + 1] & 0xFF) << 8) | ((buffer[inputAsInt2] & 0xFF) << 16));
										if ((size - pos - 3) < t)
										{
											return;
										}

										certBuf = (byte[])system.fpc_setlength_dynarr_generic(certBuf, new byte[t], false, true);
										SBBufferUtils.sbMove(buffer, offset + pos + 3, certBuf, 0, t);

										resp = new TElOCSPResponse();
										try
										{
											resp.load(certBuf, 0, (certBuf != null?certBuf.length:0));
										}
										catch (Throwable e)
										{
											Object[] pcp_resp = new Object[] { resp };
											SBUtils.freeAndNil(pcp_resp);
											resp = (TElOCSPResponse) pcp_resp[0];
											throw e;
										}
										certStatusList.add_2(resp);

										pos += 3;
										pos += t;
									}
								}

							// Unknown status types are ignored. Case 2 never falls through to here
							// because its loop only exits by return.
							default:
								return;
						}
					}
					finally
					{
						// The list is freed here after the handler returns, so a handler must not
						// keep a reference to it.
						Object[] certStatusList1 = new Object[] { certStatusList };
						SBUtils.freeAndNil( certStatusList1 );
						certStatusList = (ArrayList) certStatusList1[ 0 ];
					}
				}
				catch (java.lang.Exception e)
				{
					if (!(SBDumper.Dumper == null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1ParseCertificateStatus", e);

					sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
					doCloseConnection(TSBCloseReason.crError);
				}
			}
			finally
			{
				{
					byte[][] pcp_certBuf = new byte[1][];
					system.fpc_initialize_array_dynarr(pcp_certBuf, 0);
					pcp_certBuf[0] = certBuf;
					SBUtils.releaseArray(pcp_certBuf);
					certBuf = pcp_certBuf[0];
				}
			}
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	protected final void tls1ParseNewSessionTicket(byte[] buffer, int offset, int size) {
		// Message which contains a resumable session ticket.
		// Ignore if the size is too low.
		int ticketWordSize;
		// Cleared first so that any early return leaves an empty ticket, not one kept from an
		// earlier message.
		FSessionTicket = new byte[0];
		if (size < 6)
			return;

		// The ticket length follows the 4-byte lifetime field.
		ticketWordSize = ((buffer[offset + 5] & 0xFF) | ((buffer[offset + 4] & 0xFF) << 8));

		if ((size - 6) < ticketWordSize)
		{
			// decoding error
			return;
		}

		FSessionTicket = (byte[])system.fpc_setlength_dynarr_generic(FSessionTicket, new byte[ticketWordSize], false, true);
		SBBufferUtils.sbMove(buffer, offset + 6, FSessionTicket, 0, ticketWordSize);
	}
}
