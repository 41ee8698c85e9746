package obnorix.Base;

import org.freepascal.rtl.system;

public class TElMessageSigner extends TElMessageProcessor
{
	protected byte[] FDataHash;
	protected TElCustomCertStorage FRecipientCerts;
	protected TElCustomTSPClient FTSPClient;
	protected TElPKCS7Attributes FAAttributes = new TElPKCS7Attributes();
	protected TElPKCS7Attributes FUAttributes = new TElPKCS7Attributes();
	protected int FAlgorithm = 28932;
	protected int FMacAlgorithm;
	protected boolean FUseUndefSize;
	protected short FSigningOptions;
	protected byte[] FContentType;
	protected java.util.Date FSigningTime;
	
	protected final int signMAC(byte[] streamBuffer, int startpos, int size, byte[] outBuffer, int outOffset, TSBInteger outSize, TElStream inStream, TElStream outStream, long inStreamSize, boolean detached) {
		try {
			int _result = 0;
			byte[] key;
			TElASN1DataSource dataSrc;
			TElPKCS7AuthenticatedData data;
			TElPKCS7Message msg;
			byte[] bts;
			int Index, recipientIndex, keyLength, c, sz;
			boolean success, id;
			ArrayList algs;
			TElByteArrayList digests;
			TElHashFunction hash;
			java.util.Date signingTime;
			// single-element holder for the MAC output parameter
			byte[][] o;
			key = new byte[0];
			bts = new byte[0];
			FDataHash = new byte[0];
			// Without recipient certificates the MAC key cannot be delivered, so this fails before
			// any work is done.
			if ((FRecipientCerts == null) || (FRecipientCerts.getCount() == 0)) {
				return 8194;
			}

			SBRandom.sbRndSeed(SBUtils.emptyArray());
			_result = 8196;
			// When writing to a caller buffer, an undersized outSize is set to the estimate plus
			// 128 bytes of slack. The call then returns 8196 so the caller can retry with a buffer
			// of that size.
			if (outStream == null) {
				c = (streamBuffer != null) ? streamBuffer.length : 0;
				sz = calculateEstimatedSize(c, detached);
				if (TSBInteger.lower(outSize, sz + 128)) {
					TSBInteger.assign(sz + 128).fpcDeepCopy(outSize);
					return _result;
				}

			}

			msg = new TElPKCS7Message();
			try {
				msg.setUseUndefSize(FUseUndefSize);
				msg.setContentType(TSBPKCS7ContentType.ctAuthenticatedData);
				data = msg.getAuthenticatedData();
				data.setVersion(0);
				data.setContentType(FContentType);
				keyLength = 64;
				for (Index = 0; Index <= FRecipientCerts.getCount() - 1; Index++) {
					if (FRecipientCerts.getCertificate(Index).getCanEncrypt()) {
						keyLength = (int)(SBUtils.min(keyLength, (FRecipientCerts.getCertificate(Index).getPublicKeySize() >>> 3) - 16));
					}
				}

				// The MAC key is at most 64 bytes and is shortened to fit the smallest encrypting
				// recipient key: its public key size in bytes minus 16. For example, a 1024-bit
				// key allows 112 bytes, so 64 is kept, while a 512-bit key allows 48. Certificates
				// that cannot encrypt do not limit the length.
				key = (byte[])system.fpc_setlength_dynarr_generic(key, new byte[keyLength], false, true);
				SBRandom.sbRndGenerate(key,0, (key != null) ? key.length : 0);
				success = true;
				if (FRecipientCerts != null) {
					// Each recipient that can encrypt gets the key wrapped for it. A recipient
					// whose fill fails is removed again. The flag is cleared as soon as one
					// recipient is filled, so it stays set only when no recipient could be filled.
					for (recipientIndex = 0; recipientIndex <= FRecipientCerts.getCount() - 1; recipientIndex++) {
						if (FRecipientCerts.getCertificate(recipientIndex).getCanEncrypt()) {
							Index = data.addRecipient();
							if (!fillRecipient(data.getRecipient(Index), FRecipientCerts.getCertificate(recipientIndex), key)) {
								data.removeRecipient(Index);
							}
							else {
								success = false;
							}

						}

					}

				}

				// With no usable recipient, nobody could recover the MAC key, so the message is
				// not built.
				if (success) {
					return 8199;
				}

				// The stream position is taken before anything is read, so the content source and
				// the MAC both start at the same offset.
				long streamStart = 0;
				if (inStream != null) {
					streamStart = inStream.getPosition();
				}

				// add data
				if (!detached) {
					if (inStream == null) {
						data.getDataSource().init(streamBuffer, startpos, size);
					}
					else {
						data.getDataSource().init(inStream, streamStart, inStreamSize);
					}

				}
				else {
					data.getDataSource().init(SBUtils.emptyArray());
				}

				// Option 0x10 adds a signing-time attribute. An unset FSigningTime falls back to
				// the current UTC time. Option 0x20 chooses GeneralizedTime instead of UTCTime.
				if ((FSigningOptions & 0x10) == 0x10) {
					if (!SBDateUtils.isEmptyDateTime(FSigningTime)) {
						signingTime = FSigningTime;
					}
					else {
						signingTime = SBDateUtils.dateTimeUtcNow();
					}

					FAAttributes.setCount(FAAttributes.getCount() + 1);
					FAAttributes.setAttribute(FAAttributes.getCount() - 1, TByteArrayConst.assign(SBConstants.SB_OID_SIGNING_TIME));
					if ((FSigningOptions & 0x20) != 0x20) {
						// ASN.1 UTCTime
						FAAttributes.getValue(FAAttributes.getCount() - 1).add(SBASN1Tree.formatAttributeValue(23, SBUtils.bytesOfString(SBDateUtils.dateTimeToUTCTime(signingTime, false))));
					}
					else {
						// ASN.1 GeneralizedTime
						FAAttributes.getValue(FAAttributes.getCount() - 1).add(SBASN1Tree.formatAttributeValue(24, SBUtils.bytesOfString(SBDateUtils.dateTimeToGeneralizedTime(signingTime))));
					}

				}

				// The attribute count is checked after the optional signing-time step, so enabling
				// 0x10 always switches to the attribute-based MAC path.
				if (FAAttributes.getCount() <= 0) {
					// no authenticated attributes: the MAC covers the content itself
					success = false;
					if (inStream == null) {
						try {
							o = new byte[1][];
							system.fpc_initialize_array_dynarr(o, 0);
							o[0] = bts;
							success = calculateMAC(streamBuffer, startpos, size, key, o, FMacAlgorithm, null, null, true);
							bts = o[0];
						}
						catch (Exception __e) {
							// The default handler decides whether the exception propagates. If it
							// does not, the message text is kept in FErrorInfo and an error code
							// is returned instead.
							if (SBBaseClasses.defaultExceptionHandler(__e, getInternalObjectID())) {
								throw __e;
							}

							FErrorInfo = __e.getMessage();
							_result = 8216;
							return _result;
						}

					}
					else {
						try {
							dataSrc = new TElASN1DataSource();
							try {
								dataSrc.init(inStream, streamStart, inStreamSize);
								o = new byte[1][];
								system.fpc_initialize_array_dynarr(o, 0);
								o[0] = bts;
								success = calculateMAC(null, 0, 0, key, o, FMacAlgorithm, null, dataSrc, true);
								bts = o[0];
							}
							finally {
								{
									Object[] tempObj = {dataSrc};
									SBUtils.freeAndNil(tempObj);
									dataSrc = (TElASN1DataSource)tempObj[0];
								}
							}
						}
						catch (Exception __e) {
							if (SBBaseClasses.defaultExceptionHandler(__e, getInternalObjectID())) {
								throw __e;
							}

							FErrorInfo = __e.getMessage();
							_result = 8216;
							return _result;
						}

					}

					if (!success) {
						_result = 8200;
						return _result;
					}

					data.setMacAlgorithm(SBConstants.getOIDByAlgorithm(FMacAlgorithm));
					data.setDigestAlgorithm(SBUtils.emptyArray());
					data.setMac(bts);
				}
				else { // generate message-digest attribute if necessary
					success = false;
					id = false;
					try {
						if (inStream == null) {
							FDataHash = calculateDigest(streamBuffer, startpos, size, FAlgorithm, null, null, true, false);
							byte[] dataHash = getDataHash();
							// An empty digest means the hash algorithm produced nothing and is
							// reported as unsupported.
							if (((dataHash != null) ? dataHash.length : 0) == 0) {
								throw new EElMessageError(8200, FAlgorithm, "Unsupported algorithm: %d", FAlgorithm);
							}
						}
						else {
							hash = new TElHashFunction(FAlgorithm, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
							try {
								algs = new ArrayList();
								digests = new TElByteArrayList();
								try {
									algs.add_2(hash);
									dataSrc = new TElASN1DataSource();
									try {
										dataSrc.init(inStream, inStream.getPosition(), inStreamSize);
										calculateDigests(null, 0, 0, algs, digests, null, dataSrc, true, false);
										FDataHash = SBBufferUtils.cloneArray(digests.getItem(0));
									}
									finally {
										{
											Object[] tempObj2 = {dataSrc};
											SBUtils.freeAndNil(tempObj2);
											dataSrc = (TElASN1DataSource)tempObj2[0];
										}
									}

								}
								finally {
									{
										Object[] tempObj3 = {algs};
										SBUtils.freeAndNil(tempObj3);
										algs = (ArrayList)tempObj3[0];
									}
									{
										Object[] tempObj4 = {digests};
										SBUtils.freeAndNil(tempObj4);
										digests = (TElByteArrayList)tempObj4[0];
									}
								}

							}
							finally {
								{
									Object[] tempObj5 = {hash};
									SBUtils.freeAndNil(tempObj5);
									hash = (TElHashFunction)tempObj5[0];
								}
							}

						}

					}
					catch (Exception __e) {
						if (SBBaseClasses.defaultExceptionHandler(__e, getInternalObjectID())) {
							throw __e;
						}

						FErrorInfo = __e.getMessage();
						_result = 8215;
						return _result;
					}

					// Only the first message-digest attribute is considered. Its value is replaced
					// with the new digest only when option bit 1 is set, and otherwise the
					// existing value is kept.
					for (Index = 0; Index <= FAAttributes.getCount() - 1; Index++) {
						if (!success) {
							if (SBBufferUtils.compareContent(FAAttributes.getAttribute(Index), SBConstants.SB_OID_MESSAGE_DIGEST)) {
								if ((FSigningOptions & 1) == 1) {
									FAAttributes.getValue(Index).clear();
									// ASN.1 OCTET STRING
									FAAttributes.getValue(Index).add(SBASN1Tree.formatAttributeValue(4, getDataHash()));
								}

								success = true;
							}

						}

						if (success) {
							break;
						}

					}
					for (Index = 0; Index <= FAAttributes.getCount() - 1; Index++) {
						if (!id) {
							if (SBBufferUtils.compareContent(FAAttributes.getAttribute(Index), SBConstants.SB_OID_CONTENT_TYPE)) {
								id = true;
							}

						}

						if (id) {
							break;
						}

					}
					// A message-digest attribute is added only when none exists and option bit 1
					// is set.
					if (!success) {
						if ((FSigningOptions & 1) == 1) {
							FAAttributes.setCount(FAAttributes.getCount() + 1);
							FAAttributes.setAttribute(FAAttributes.getCount() - 1, TByteArrayConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST));
							FAAttributes.getValue(FAAttributes.getCount() - 1).add(SBASN1Tree.formatAttributeValue(4, getDataHash()));
						}

					}

					// If no content-type attribute is present, one naming PKCS#7 data is added,
					// whatever FContentType holds.
					if (!id) {
						FAAttributes.setCount(FAAttributes.getCount() + 1);
						FAAttributes.setAttribute(FAAttributes.getCount() - 1, TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_TYPE));
						// ASN.1 OBJECT IDENTIFIER
						FAAttributes.getValue(FAAttributes.getCount() - 1).add(SBASN1Tree.formatAttributeValue(6, TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA)));
					}

					// Attributes are copied into the message and re-encoded before the plain bytes
					// are read, so the MAC matches exactly what is saved.
					FAAttributes.copy(data.getAuthenticatedAttributes());
					FUAttributes.copy(data.getUnauthenticatedAttributes());
					data.recalculateAuthenticatedAttributes();
					bts = data.getAuthenticatedAttributesPlain();
					o = new byte[1][];
					system.fpc_initialize_array_dynarr(o, 0);
					o[0] = new byte[0];
					if (!calculateMAC(bts, 0, (bts != null) ? bts.length : 0, key, o, FMacAlgorithm, null, null, false)) {
						_result = 8200;
						return _result;
					}

					bts = o[0];
					data.setMacAlgorithm(SBConstants.getOIDByAlgorithm(FMacAlgorithm));
					data.setDigestAlgorithm(SBConstants.getOIDByHashAlgorithm(FAlgorithm));
					data.setMac(bts);
				}

				// The timestamp is applied after the MAC is set. A non-zero client result is
				// returned unchanged.
				if (FTSPClient != null) {
					int tspResult = timestampMessage(msg);
					if (tspResult != 0) {
						return tspResult;
					}

				}

				// Saving to a non-empty buffer clears the 8196 result only when the save succeeds.
				// Otherwise the message goes to outStream, if one was given, and 0 is returned.
				if (((outBuffer != null) ? outBuffer.length : 0) != 0 && TSBInteger.not_equal(outSize, 0)) {
					if (msg.saveToBuffer(outBuffer, outSize)) {
						_result = 0;
					}

				}
				else {
					if (outStream != null) {
						msg.saveToStream(outStream);
					}

					_result = 0;
				}

			}
			finally {
				{
					Object[] tempObj6 = {msg};
					SBUtils.freeAndNil(tempObj6);
					msg = (TElPKCS7Message)tempObj6[0];
				}
			}

			return _result;
		}
		catch (Throwable ex) {
			throw rethrow$(ex);
		}
	
	}
	
}
