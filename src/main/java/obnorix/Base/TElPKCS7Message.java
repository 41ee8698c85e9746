package obnorix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS7Message extends TObject
{
	TElASN1ConstrainedTag FMessage = TElASN1ConstrainedTag.createInstance();
	TSBPKCS7ContentType FContentType;
	byte[] FData;
	TElPKCS7EnvelopedData FEnvelopedData;
	TElPKCS7CompressedData FCompressedData;
	TElPKCS7SignedData FSignedData;
	TElPKCS7DigestedData FDigestedData;
	TElPKCS7EncryptedData FEncryptedData;
	TElPKCS7SignedAndEnvelopedData FSignedAndEnvelopedData;
	TElPKCS7AuthenticatedData FAuthenticatedData;
	TElPKCS7TimestampedData FTimestampedData;
	TElPKCS7AuthEnvelopedData FAuthEnvelopedData;
	boolean FUseImplicitContent;
	boolean FUseUndefSize;
	boolean FNoOuterContentInfo;
	boolean FAllowUnknownContentTypes;
	byte[] FCustomContentType;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public boolean getAllowUnknownContentTypes()
	{
		return FAllowUnknownContentTypes;
	}

	public TElPKCS7AuthenticatedData getAuthenticatedData()
	{
		return FAuthenticatedData;
	}

	public TElPKCS7CompressedData getCompressedData()
	{
		return FCompressedData;
	}

	public TElPKCS7EncryptedData getEncryptedData()
	{
		return FEncryptedData;
	}

	public TElPKCS7EnvelopedData getEnvelopedData()
	{
		return FEnvelopedData;
	}

	public TElPKCS7SignedAndEnvelopedData getSignedAndEnvelopedData()
	{
		return FSignedAndEnvelopedData;
	}

	public TElPKCS7SignedData getSignedData()
	{
		return FSignedData;
	}

	public TElPKCS7TimestampedData getTimestampedData()
	{
		return FTimestampedData;
	}

	public TElPKCS7AuthEnvelopedData getAuthEnvelopedData()
	{
		return FAuthEnvelopedData;
	}

	public byte[] getCustomContentType()
	{
		return FCustomContentType;
	}

	public byte[] getData()
	{
		return FData;
	}

	public TSBPKCS7ContentType getContentType()
	{
		return FContentType;
	}

	public TElPKCS7DigestedData getDigestedData()
	{
		return FDigestedData;
	}

	public boolean getNoOuterContentInfo()
	{
		return FNoOuterContentInfo;
	}

	public boolean getUseImplicitContent()
	{
		return FUseImplicitContent;
	}

	public boolean getUseUndefSize()
	{
		return FUseUndefSize;
	}

	public void setAllowUnknownContentTypes(boolean value)
	{
		FAllowUnknownContentTypes = value;
	}

	public void setContentType(TSBPKCS7ContentType value)
	{
		FContentType = value;
	}

	public void setNoOuterContentInfo(boolean value)
	{
		FNoOuterContentInfo = value;
	}

	public void setUseImplicitContent(boolean value)
	{
		FUseImplicitContent = value;
	}

	public void setUseUndefSize(boolean value)
	{
		FUseUndefSize = value;
	}

	public final int loadFromBuffer(byte[] buffer)
	{
		int result = 0;
		byte[] usedBuffer = new byte[0];
		int usedCount = 0;
		FMessage.clear();
		clear();
		try
		{
			boolean isB64 = SBPEM.isBase64UnicodeSequence(buffer, 0, buffer != null ? buffer.length : 0);
			if (isB64)
			{
				usedCount = buffer != null ? buffer.length : 0;
				usedBuffer = (byte[])system.fpc_setlength_dynarr_generic(usedBuffer, new byte[usedCount], false, true);
				byte[][] bufRef = new byte[][] { usedBuffer };
				int[] countRef = new int[] { usedCount };
				SBEncoding.base64UnicodeDecode(buffer, bufRef, countRef);
				usedBuffer = bufRef[0];
				usedCount = countRef[0];
			}
			else if (SBPEM.isBase64Sequence(buffer, 0, buffer != null ? buffer.length : 0))
			{
				usedCount = buffer != null ? buffer.length : 0;
				usedBuffer = (byte[])system.fpc_setlength_dynarr_generic(usedBuffer, new byte[usedCount], false, true);
				byte[][] bufRef = new byte[][] { usedBuffer };
				int[] countRef = new int[] { usedCount };
				SBEncoding.base64Decode(buffer, bufRef, countRef);
				usedBuffer = bufRef[0];
				usedCount = countRef[0];
			}
			else
			{
				usedBuffer = SBBufferUtils.cloneArray(buffer);
				usedCount = buffer != null ? buffer.length : 0;
			}
			result = 7681;
			try
			{
				if (FMessage.loadFromBufferSingle(usedBuffer, 0, usedCount) != -1)
					result = 0;
			}
			catch (EElASN1RestrictionViolationError e)
			{
				result = 7715;
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
				{
					throw e;
				}
			}
			if (result == 0)
				result = processMessage();
			else
				FMessage.clear();
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] { usedBuffer });
		}
		return result;
	}

	public final int loadFromStream(TElStream stream, int maxBytes)
	{
		int result = 0;
		FMessage.clear();
		clear();
		FMessage.setMaxSimpleTagLength(8192);
		result = 7681;
		if (FMessage.loadFromStreamSingle(stream, maxBytes))
			result = processMessage();
		else
			FMessage.clear();
		return result;
	}

	public final int loadFromStream(TElStream stream, boolean limited, int maxBytes)
	{
		int result = 0;
		FMessage.clear();
		clear();
		FMessage.setMaxSimpleTagLength(8192);
		result = 7681;
		if (FMessage.loadFromStreamSingle(stream, limited, maxBytes))
			result = processMessage();
		else
			FMessage.clear();
		return result;
	}

	protected final void saveMessage(TElASN1ConstrainedTag message)
	{
		TElASN1SimpleTag tag = (TElASN1SimpleTag)message.getField(message.addField(false));
		tag.setTagId((byte)0x06);
		TElASN1ConstrainedTag cc = (TElASN1ConstrainedTag)message.getField(message.addField(true));
		cc.setTagId((byte)0xA0);
		cc.setUndefSize(this.FUseUndefSize);
		switch (this.FContentType)
		{
			case ctDigestedData:
			{
				tag.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DIGESTED_DATA));
				saveDigestedData(cc);
				break;
			}
			case ctData:
			{
				tag.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
				TElASN1SimpleTag dcc = (TElASN1SimpleTag)cc.getField(cc.addField(false));
				dcc.setTagId((byte)0x04);
				dcc.setContent(SBBufferUtils.cloneArray(this.FData));
				break;
			}
			case ctSignedData:
			{
				tag.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_SIGNED_DATA));
				saveSignedData(cc);
				break;
			}
			case ctEnvelopedData:
			{
				tag.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_ENVELOPED_DATA));
				saveEnvelopedData(cc);
				break;
			}
			case ctSignedAndEnvelopedData:
			{
				tag.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_SIGNED_AND_ENVELOPED_DATA));
				saveSignedAndEnvelopedData(cc);
				break;
			}
			case ctEncryptedData:
			{
				tag.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_ENCRYPTED_DATA));
				saveEncryptedData(cc);
				break;
			}
			case ctAuthenticatedData:
			{
				tag.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_AUTHENTICATED_DATA));
				saveAuthenticatedData(cc);
				break;
			}
			case ctAuthEnvelopedData:
			{
				tag.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_AUTH_ENVELOPED_DATA));
				saveAuthEnvelopedData(cc);
				break;
			}
			case ctTimestampedData:
			{
				tag.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_TIMESTAMPED_DATA));
				saveTimestampedData(cc);
				break;
			}
			case ctCompressedData:
			{
				tag.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_COMPRESSED_DATA));
				saveCompressedData(cc);
				break;
			}
			default:
			{
				if (this.FCustomContentType != null && this.FCustomContentType.length > 0)
				{
					tag.setContent(this.FCustomContentType);
					TElASN1SimpleTag dcc = (TElASN1SimpleTag)cc.getField(cc.addField(false));
					dcc.setTagId((byte)0x04);
					dcc.setWriteHeader(false);
					dcc.setContent(SBBufferUtils.cloneArray(this.FData));
				}
				break;
			}
		}
	}

	public final void saveToStream(TElStream stream)
	{
		FMessage.clear();
		FMessage.setTagId((byte)0x30);
		FMessage.setUndefSize(this.FUseUndefSize);
		saveMessage(FMessage);
		FMessage.saveToStream(stream);
	}

	public final boolean saveToBuffer(byte[][] buffer, int[] bufferSize)
	{
		boolean result = false;
		FMessage.clear();
		FMessage.setTagId((byte)0x30);
		FMessage.setUndefSize(this.FUseUndefSize);
		saveMessage(FMessage);
		result = FMessage.saveToBuffer(buffer, bufferSize);
		return result;
	}

	public final boolean saveToBuffer(byte[] buffer, TSBInteger bufferSize)
	{
		boolean result = false;
		int[] tempInt = new int[] { bufferSize.value };
		result = saveToBuffer(new byte[][] { buffer }, tempInt);
		bufferSize.value = tempInt[0];
		return result;
	}

	public TElPKCS7Message()
	{
		super();
		FEnvelopedData = new TElPKCS7EnvelopedData();
		FEnvelopedData.FOwner = this;
		FCompressedData = new TElPKCS7CompressedData();
		FCompressedData.FOwner = this;
		FSignedData = new TElPKCS7SignedData();
		FSignedData.FOwner = this;
		FDigestedData = new TElPKCS7DigestedData();
		FEncryptedData = new TElPKCS7EncryptedData();
		FEncryptedData.FOwner = this;
		FSignedAndEnvelopedData = new TElPKCS7SignedAndEnvelopedData();
		FSignedAndEnvelopedData.FOwner = this;
		FAuthenticatedData = new TElPKCS7AuthenticatedData();
		FTimestampedData = new TElPKCS7TimestampedData();
		FAuthEnvelopedData = new TElPKCS7AuthEnvelopedData();
		FAuthEnvelopedData.FOwner = this;
		this.FUseImplicitContent = false;
		this.FUseUndefSize = true;
		this.FNoOuterContentInfo = false;
		this.FAllowUnknownContentTypes = true;
		this.FCustomContentType = SBUtils.emptyArray();
	}

	@Override
	public void Destroy()
	{
		Object[] ref = new Object[] { FMessage };
		SBUtils.freeAndNil(ref);
		FMessage = (TElASN1ConstrainedTag)ref[0];

		ref = new Object[] { FEnvelopedData };
		SBUtils.freeAndNil(ref);
		FEnvelopedData = (TElPKCS7EnvelopedData)ref[0];

		ref = new Object[] { FCompressedData };
		SBUtils.freeAndNil(ref);
		FCompressedData = (TElPKCS7CompressedData)ref[0];

		ref = new Object[] { FSignedData };
		SBUtils.freeAndNil(ref);
		FSignedData = (TElPKCS7SignedData)ref[0];

		ref = new Object[] { FDigestedData };
		SBUtils.freeAndNil(ref);
		FDigestedData = (TElPKCS7DigestedData)ref[0];

		ref = new Object[] { FEncryptedData };
		SBUtils.freeAndNil(ref);
		FEncryptedData = (TElPKCS7EncryptedData)ref[0];

		ref = new Object[] { FSignedAndEnvelopedData };
		SBUtils.freeAndNil(ref);
		FSignedAndEnvelopedData = (TElPKCS7SignedAndEnvelopedData)ref[0];

		ref = new Object[] { FAuthenticatedData };
		SBUtils.freeAndNil(ref);
		FAuthenticatedData = (TElPKCS7AuthenticatedData)ref[0];

		ref = new Object[] { FTimestampedData };
		SBUtils.freeAndNil(ref);
		FTimestampedData = (TElPKCS7TimestampedData)ref[0];

		ref = new Object[] { FAuthEnvelopedData };
		SBUtils.freeAndNil(ref);
		FAuthEnvelopedData = (TElPKCS7AuthEnvelopedData)ref[0];

		byte[][] dataRef = new byte[][] { FData };
		byte[][] customRef = new byte[][] { FCustomContentType };
		SBUtils.releaseArrays(dataRef, customRef);
		FData = dataRef[0];
		FCustomContentType = customRef[0];
		super.Destroy();
	}

	public final void reset()
	{
		clear();
		FMessage.clear();
	}

	protected final int processMessage()
	{
		int result = 0;
		byte[] oidBuf = SBUtils.emptyArray();
		TElASN1CustomTag oidTag;
		TElASN1CustomTag dataTag;
		TElASN1ConstrainedTag contentInfo;
		result = 0;
		if (FMessage.getCount() >= 1)
		{
			oidTag = null;
			dataTag = null;
			if (!this.FNoOuterContentInfo)
			{
				if ((!FMessage.getField(0).checkType((byte)0x30, true)))
				{
					result = 7683;
					return result;
				}
				contentInfo = (TElASN1ConstrainedTag)FMessage.getField(0);
				if (contentInfo.getCount() < 1)
				{
					result = 7683;
					return result;
				}
				oidTag = contentInfo.getField(0);
				if ((oidTag.getIsConstrained()) || (((oidTag.getTagId()) & 0xFF) != 0x06))
				{
					result = 7683;
					return result;
				}
				if (contentInfo.getCount() >= 2)
				{
					dataTag = contentInfo.getField(1);
					if (!dataTag.getIsConstrained())
					{
						result = 7683;
						return result;
					}
					if (((TElASN1ConstrainedTag)dataTag).getCount() < 1)
					{
						result = 7683;
						return result;
					}
					dataTag = ((TElASN1ConstrainedTag)dataTag).getField(0);
				}
			}
			else
				dataTag = FMessage.getField(0);
			if (oidTag == null)
				oidBuf = SBUtils.emptyArray();
			else
				oidBuf = ((TElASN1SimpleTag)oidTag).getContent();
			if (((oidTag != null) && (SBBufferUtils.compareContent(oidBuf, SBPKCS7.SB_OID_PKCS7_DATA))) || ((oidTag == null) && (FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctData.fpcOrdinal())))
			{
				FContentType = TSBPKCS7ContentType.ctData;
				result = processData(dataTag);
			}
			else
			{
				if (((oidTag != null) && (SBBufferUtils.compareContent(oidBuf, SBPKCS7.SB_OID_PKCS7_SIGNED_DATA))) || ((oidTag == null) && (FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctSignedData.fpcOrdinal())))
				{
					FContentType = TSBPKCS7ContentType.ctSignedData;
					result = processSignedData(dataTag);
				}
				else
				{
					if (((oidTag != null) && (SBBufferUtils.compareContent(oidBuf, SBPKCS7.SB_OID_PKCS7_ENVELOPED_DATA))) || ((oidTag == null) && (FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctEnvelopedData.fpcOrdinal())))
					{
						FContentType = TSBPKCS7ContentType.ctEnvelopedData;
						result = processEnvelopedData(dataTag);
					}
					else
					{
						if (((oidTag != null) && (SBBufferUtils.compareContent(oidBuf, SBPKCS7.SB_OID_PKCS7_COMPRESSED_DATA))) || ((oidTag == null) && (FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctCompressedData.fpcOrdinal())))
						{
							FContentType = TSBPKCS7ContentType.ctCompressedData;
							result = processCompressedData(dataTag);
						}
						else
						{
							if (((oidTag != null) && (SBBufferUtils.compareContent(oidBuf, SBPKCS7.SB_OID_PKCS7_SIGNED_AND_ENVELOPED_DATA))) || ((oidTag == null) && (FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctSignedAndEnvelopedData.fpcOrdinal())))
							{
								FContentType = TSBPKCS7ContentType.ctSignedAndEnvelopedData;
								result = processSignedEnvelopedData(dataTag);
							}
							else
							{
								if (((oidTag != null) && (SBBufferUtils.compareContent(oidBuf, SBPKCS7.SB_OID_PKCS7_DIGESTED_DATA))) || ((oidTag == null) && (FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctDigestedData.fpcOrdinal())))
								{
									FContentType = TSBPKCS7ContentType.ctDigestedData;
									result = processDigestData(dataTag);
								}
								else
								{
									if (((oidTag != null) && (SBBufferUtils.compareContent(oidBuf, SBPKCS7.SB_OID_PKCS7_ENCRYPTED_DATA))) || ((oidTag == null) && (FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctEncryptedData.fpcOrdinal())))
									{
										FContentType = TSBPKCS7ContentType.ctEncryptedData;
										result = processEncryptedData(dataTag);
									}
									else
									{
										if (((oidTag != null) && (SBBufferUtils.compareContent(oidBuf, SBPKCS7.SB_OID_PKCS7_AUTHENTICATED_DATA))) || ((oidTag == null) && (FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctAuthenticatedData.fpcOrdinal())))
										{
											FContentType = TSBPKCS7ContentType.ctAuthenticatedData;
											result = processAuthenticatedData(dataTag);
										}
										else
										{
											if (((oidTag != null) && (SBBufferUtils.compareContent(oidBuf, SBPKCS7.SB_OID_PKCS7_TIMESTAMPED_DATA))) || ((oidTag == null) && (FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctTimestampedData.fpcOrdinal())))
											{
												FContentType = TSBPKCS7ContentType.ctTimestampedData;
												result = processTimestampedData(dataTag);
											}
											else
											{
												if (((oidTag != null) && (SBBufferUtils.compareContent(oidBuf, SBPKCS7.SB_OID_PKCS7_AUTH_ENVELOPED_DATA))) || ((oidTag == null) && (FContentType.fpcOrdinal() == TSBPKCS7ContentType.ctAuthEnvelopedData.fpcOrdinal())))
												{
													FContentType = TSBPKCS7ContentType.ctAuthEnvelopedData;
													result = processAuthEnvelopedData(dataTag);
												}
												else if (!this.FAllowUnknownContentTypes)
												{
													result = 7684;
												}
												else
												{
													FContentType = TSBPKCS7ContentType.ctUnknown;
													if (oidTag != null)
														this.FCustomContentType = oidBuf;
													result = processUnknownData(dataTag);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		else
			result = 7682;
		return result;
	}

	protected int processData(TElASN1CustomTag tag)
	{
		int result = 0;
		int count;
		result = 0;
		if (tag != null)
		{
			if (((tag.getTagNum()) & 0xFF) == 0x04)
			{
				if (!tag.getIsConstrained())
					this.FData = ((TElASN1SimpleTag)tag).getContent();
				else
				{
					TElASN1ConstrainedTag constrained = (TElASN1ConstrainedTag)tag;
					byte[][] bufRef = new byte[][] { this.FData };
					int[] countRef = new int[] { 0 };
					constrained.saveContentToBuffer(bufRef, countRef);
					count = countRef[0];
					this.FData = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[count], false, true);
					bufRef[0] = this.FData;
					countRef[0] = count;
					constrained.saveContentToBuffer(bufRef, countRef);
					this.FData = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[countRef[0]], false, true);
				}
			}
			else
				result = 7685;
		}
		else
			this.FData = new byte[0];
		return result;
	}

	protected int processUnknownData(TElASN1CustomTag tag)
	{
		int result = 0;
		int count;
		if (tag != null)
		{
			if (!tag.getIsConstrained())
				this.FData = ((TElASN1SimpleTag)tag).getContent();
			else
			{
				TElASN1CustomTag constrained = (TElASN1ConstrainedTag)tag;
				byte[][] bufRef = new byte[][] { this.FData };
				int[] countRef = new int[] { 0 };
				constrained.saveToBuffer(bufRef, countRef);
				count = countRef[0];
				this.FData = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[count], false, true);
				bufRef[0] = this.FData;
				countRef[0] = count;
				constrained.saveToBuffer(bufRef, countRef);
				this.FData = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[countRef[0]], false, true);
			}
		}
		else
			this.FData = new byte[0];
		result = 0;
		return result;
	}

	// Builds the encoded header that precedes the signed content and the trailer that follows it;
	// firstTag receives a definite-length (DER) form of the header when indefinite lengths were used.
	private void extractEnvelopedDataPrefixAndPostfix(TElASN1ConstrainedTag tag, byte[][] prefix, byte[][] postfix, byte[][] firstTag)
	{
		long clen = 0;
		int i = 0;
		byte[] len = null;
		byte[] a = new byte[0];
		byte[] oidField = new byte[0];
		boolean indefBefore = true;
		int tagNum = 0x04;
		postfix[0] = SBUtils.emptyArray();
		prefix[0] = SBUtils.emptyArray();
		firstTag[0] = SBUtils.emptyArray();
		for (int stop_26 = this.FSignedData.getContentPartCount() - 1, i_i = 0; i_i <= stop_26; i_i++)
		{
			i = i_i;
			clen = clen + this.FSignedData.getContentPart(i).getSize();
		}
		if ((tag.getCount() == 1) && (tag.getField(0).checkType((byte)0x06, false)))
		{
			byte[][] bufRef = new byte[][] { prefix[0] };
			int[] sizeRef = new int[] { 0 };
			tag.saveToBuffer(bufRef, 0, sizeRef);
			prefix[0] = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[sizeRef[0]], false, true);
			bufRef[0] = prefix[0];
			tag.saveToBuffer(bufRef, 0, sizeRef);
			prefix[0] = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[sizeRef[0]], false, true);
			indefBefore = false;
		}
		else if ((tag.getCount() >= 2) && (tag.getField(0).checkType((byte)0x06, false)) && (tag.getField(1).checkType((byte)0xA0, true)) && (((TElASN1ConstrainedTag)tag.getField(1)).getCount() >= 1))
		{
			boolean indef;
			if (!tag.getUndefSize())
			{
				prefix[0] = SBASN1Tree.asn1WriteTagAndLength(tag.getTagId() & 0xFF, tag.getTagContentSize());
				indef = false;
			}
			else
			{
				prefix[0] = SBBufferUtils.sbConcatArrays((byte)(tag.getTagId() & 0xFF), SBBufferUtils.getByteArrayFromByte((byte)0x80));
				postfix[0] = SBUtils.bytesOfString("\u0000\u0000");
				indef = true;
			}
			byte[][] bufRef = new byte[][] { a };
			int[] sizeRef = new int[] { 0 };
			tag.getField(0).saveToBuffer(bufRef, sizeRef);
			a = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[sizeRef[0]], false, true);
			bufRef[0] = a;
			tag.getField(0).saveToBuffer(bufRef, sizeRef);
			a = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[sizeRef[0]], false, true);
			oidField = SBBufferUtils.cloneArray(a);
			prefix[0] = SBBufferUtils.sbConcatArrays(prefix[0], a);
			if (!tag.getField(1).getUndefSize())
			{
				prefix[0] = SBBufferUtils.sbConcatArrays(prefix[0], SBASN1Tree.asn1WriteTagAndLength(tag.getField(1).getTagId() & 0xFF, tag.getField(1).getTagContentSize()));
			}
			else
			{
				prefix[0] = SBBufferUtils.sbConcatArrays(prefix[0], SBBufferUtils.sbConcatArrays((byte)(tag.getField(1).getTagId() & 0xFF), SBBufferUtils.getByteArrayFromByte((byte)0x80)));
				postfix[0] = SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString("\u0000\u0000"), postfix[0]);
				indef = true;
			}
			tagNum = ((TElASN1ConstrainedTag)tag.getField(1)).getField(0).getTagId() & 0xFF;
			if (!((TElASN1ConstrainedTag)tag.getField(1)).getField(0).getUndefSize())
			{
				if (!((TElASN1ConstrainedTag)tag.getField(1)).getField(0).getIsConstrained())
					prefix[0] = SBBufferUtils.sbConcatArrays(prefix[0], SBASN1Tree.asn1WriteTagAndLength(((TElASN1ConstrainedTag)tag.getField(1)).getField(0).getTagId() & 0xFF, ((TElASN1SimpleTag)((TElASN1ConstrainedTag)tag.getField(1)).getField(0)).getDataSource().getSize()));
				else if (((((TElASN1ConstrainedTag)tag.getField(1)).getField(0).getTagNum()) & 0xFF) == 0x04)
					prefix[0] = SBBufferUtils.sbConcatArrays(prefix[0], SBASN1Tree.asn1WriteTagAndLength(((TElASN1ConstrainedTag)tag.getField(1)).getField(0).getTagId() & 0xFF, ((TElASN1ConstrainedTag)tag.getField(1)).getField(0).getTagContentSize()));
				indefBefore = indef;
			}
			else if (!((TElASN1ConstrainedTag)tag.getField(1)).getField(0).getIsConstrained())
			{
				prefix[0] = SBBufferUtils.sbConcatArrays(prefix[0], SBBufferUtils.sbConcatArrays((byte)(((TElASN1ConstrainedTag)tag.getField(1)).getField(0).getTagId() & 0xFF), SBBufferUtils.getByteArrayFromByte((byte)0x80)));
				postfix[0] = SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString("\u0000\u0000"), postfix[0]);
			}
		}
		else
		{
			indefBefore = false;
		}
		if (!indefBefore)
			firstTag[0] = SBBufferUtils.cloneArray(prefix[0]);
		else
		{
			len = SBASN1Tree.asn1WriteTagAndLength(tagNum, clen);
			a = SBBufferUtils.sbConcatArrays(oidField, SBBufferUtils.sbConcatArrays(SBASN1Tree.asn1WriteTagAndLength(0xA0, (len != null ? len.length : 0) + clen), len));
			firstTag[0] = SBBufferUtils.sbConcatArrays(SBASN1Tree.asn1WriteTagAndLength(0x30, clen + (a != null ? a.length : 0)), a);
		}
	}

	protected int processSignedData(TElASN1CustomTag message)
	{
		int result = 0;
		TElASN1ConstrainedTag theMessage;
		TElASN1ConstrainedTag contentInfo;
		byte[] oidBuf = new byte[0];
		byte[] prefix = new byte[0];
		byte[] postfix = new byte[0];
		byte[] firstTag = new byte[0];
		result = 0;
		this.FSignedData.FEncodedCertificates = SBUtils.emptyArray();
		this.FSignedData.FEncodedCRLs = SBUtils.emptyArray();
		result = 7695;
		if ((!message.getIsConstrained()) || (((message.getTagId()) & 0xFF) != 0x30))
			return result;
		theMessage = (TElASN1ConstrainedTag)message;
		if (theMessage.getCount() < 4)
			return result;
		if (theMessage.getField(0).getIsConstrained())
			return result;
		if (((theMessage.getField(0).getTagId()) & 0xFF) != 0x02)
			return result;
		this.FUseUndefSize = message.getUndefSize();
		oidBuf = ((TElASN1SimpleTag)theMessage.getField(0)).getContent();
		if ((oidBuf == null) || (oidBuf.length < 1))
		{
			result = 7696;
			return result;
		}
		if ((oidBuf[oidBuf.length - 1] & 0xFF) > 5)
		{
			result = 7696;
			return result;
		}
		this.FSignedData.FVersion = oidBuf[oidBuf.length - 1] & 0xFF;
		if ((!theMessage.getField(1).getIsConstrained()) || (((theMessage.getField(1).getTagId()) & 0xFF) != 0x31))
			return result;
		if ((!theMessage.getField(2).getIsConstrained()) || (((theMessage.getField(2).getTagId()) & 0xFF) != 0x30))
			return result;
		getSignedData().clearContentParts();
		oidBuf = SBUtils.emptyArray();
		contentInfo = (TElASN1ConstrainedTag)theMessage.getField(2);
		byte[][] oidRef = new byte[][] { oidBuf };
		if (!SBPKCS7.processContentInfo(contentInfo, getSignedData(), FMessage.getReadOnly(), oidRef))
			return result;
		oidBuf = oidRef[0];
		getSignedData().setContentType(oidBuf);
		contentInfo = (TElASN1ConstrainedTag)theMessage.getField(2);
		byte[][] prefixRef = new byte[][] { prefix };
		byte[][] postfixRef = new byte[][] { postfix };
		byte[][] firstTagRef = new byte[][] { firstTag };
		extractEnvelopedDataPrefixAndPostfix(contentInfo, prefixRef, postfixRef, firstTagRef);
		this.FSignedData.FEnvelopedContentPrefix = prefixRef[0];
		this.FSignedData.FEnvelopedContentPostfix = postfixRef[0];
		this.FSignedData.FEnvelopedContentPrefixDER = firstTagRef[0];
		if ((theMessage.getField(3).getIsConstrained()) && (((theMessage.getField(3).getTagId()) & 0xFF) == 0xA0) && (theMessage.getCount() > 4))
		{
			try
			{
				processCertificates((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)message).getField(3), this.FSignedData.FCertStorage);
				TElASN1CustomTag certsTag = ((TElASN1ConstrainedTag)message).getField(3);
				byte[][] bufRef = new byte[][] { this.FSignedData.FEncodedCertificates };
				int[] sizeRef = new int[] { 0 };
				certsTag.saveToBuffer(bufRef, sizeRef);
				this.FSignedData.FEncodedCertificates = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[sizeRef[0]], false, true);
				bufRef[0] = this.FSignedData.FEncodedCertificates;
				certsTag.saveToBuffer(bufRef, sizeRef);
				this.FSignedData.FEncodedCertificates = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[sizeRef[0]], false, true);
			}
			catch (Exception ee)
			{
				if (SBBaseClasses.defaultExceptionHandler(ee, ""))
				{
					throw ee;
				}
				result = 7695;
				return result;
			}
			if ((theMessage.getField(4).getIsConstrained()) && (((theMessage.getField(4).getTagId()) & 0xFF) == 0xA1) && (theMessage.getCount() > 5))
			{
				try
				{
					processCRLs((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)message).getField(4), this.FSignedData.FCRLStorage, this.FSignedData.FOCSPStorage);
					TElASN1CustomTag crlsTag = ((TElASN1ConstrainedTag)message).getField(4);
					byte[][] bufRef = new byte[][] { this.FSignedData.FEncodedCRLs };
					int[] sizeRef = new int[] { 0 };
					crlsTag.saveToBuffer(bufRef, sizeRef);
					this.FSignedData.FEncodedCRLs = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[sizeRef[0]], false, true);
					bufRef[0] = this.FSignedData.FEncodedCRLs;
					crlsTag.saveToBuffer(bufRef, sizeRef);
					this.FSignedData.FEncodedCRLs = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[sizeRef[0]], false, true);
				}
				catch (Exception ee)
				{
					if (SBBaseClasses.defaultExceptionHandler(ee, ""))
					{
						throw ee;
					}
					result = 7695;
					return result;
				}
				if (theMessage.getField(5).getIsConstrained() && (((theMessage.getField(5).getTagId()) & 0xFF) == 0x31))
					result = processSignerInfos(theMessage.getField(5), getSignedData().FSignerList);
			}
			else if ((theMessage.getField(4).getIsConstrained()) && (((theMessage.getField(4).getTagId()) & 0xFF) == 0x31))
				result = processSignerInfos(theMessage.getField(4), getSignedData().FSignerList);
		}
		else if ((theMessage.getField(3).getIsConstrained()) && (((theMessage.getField(3).getTagId()) & 0xFF) == 0xA1) && (theMessage.getCount() > 4))
		{
			if (theMessage.getField(4).getIsConstrained() && ((theMessage.getField(4).getTagId() & 0xFF) == 0x31))
				result = processSignerInfos(theMessage.getField(4), getSignedData().FSignerList);
		}
		else if ((theMessage.getField(3).getIsConstrained()) && (((theMessage.getField(3).getTagId()) & 0xFF) == 0x31))
			result = processSignerInfos(theMessage.getField(3), getSignedData().FSignerList);
		return result;
	}

	protected int processEnvelopedData(TElASN1CustomTag message)
	{
		int result = 0;
		int i = 0;
		int contentResult = 0;
		byte[] i0Buf = null;
		result = 7686;
		if ((!(message.getIsConstrained())) || (((message.getTagId()) & 0xFF) != 0x30))
			return result;
		if (((TElASN1ConstrainedTag)message).getCount() < 3)
			return result;
		if (((TElASN1ConstrainedTag)message).getField(0).getIsConstrained() || (((((TElASN1ConstrainedTag)message).getField(0).getTagId()) & 0xFF) != 0x02))
			return result;
		i0Buf = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)message).getField(0)).getContent();
		if ((i0Buf == null) || (i0Buf.length < 1) || (((i0Buf[i0Buf.length - 1] & 0xFF) != 0) && ((i0Buf[i0Buf.length - 1] & 0xFF) != 2)))
		{
			result = 7687;
			return result;
		}
		if (((TElASN1ConstrainedTag)message).getField(1).checkType((byte)0xA0, true))
		{
			contentResult = processOriginatorInfo(((TElASN1ConstrainedTag)message).getField(1), FEnvelopedData.FOriginatorCertificates, FEnvelopedData.FOriginatorCRLs);
			if (contentResult != 0)
				return contentResult;
			i = 2;
		}
		else
			i = 1;
		contentResult = processRecipientInfos((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)message).getField(i), FEnvelopedData.FRecipientList);
		if (contentResult != 0)
			return contentResult;
		if (((TElASN1ConstrainedTag)message).getCount() <= i + 1)
			return result;
		if ((!((TElASN1ConstrainedTag)message).getField(i + 1).getIsConstrained()) || (((((TElASN1ConstrainedTag)message).getField(i + 1).getTagId()) & 0xFF) != 0x30))
			return result;
		contentResult = processEncryptedContentInfo((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)message).getField(i + 1), FEnvelopedData.getEncryptedContent());
		if (((TElASN1ConstrainedTag)message).getCount() <= i + 2)
			return contentResult;
		if (((TElASN1ConstrainedTag)message).getField(i + 2).checkType((byte)0xA1, true))
			return SBPKCS7Utils.processAttributes(((TElASN1ConstrainedTag)message).getField(i + 2), FEnvelopedData.FUnprotectedAttributes);
		return result;
	}

	protected int processSignedEnvelopedData(TElASN1CustomTag message)
	{
		int result = 0;
		int subResult = 0;
		byte[] oidBuf;
		TElASN1ConstrainedTag theMessage;
		int i = 0;
		FSignedAndEnvelopedData.FEncodedCertificates = SBUtils.emptyArray();
		FSignedAndEnvelopedData.FEncodedCRLs = SBUtils.emptyArray();
		result = 7706;
		if ((!(message.getIsConstrained())) || (((message.getTagId()) & 0xFF) != 0x30))
			return result;
		theMessage = (TElASN1ConstrainedTag)message;
		if (((TElASN1ConstrainedTag)message).getCount() < 5)
			return result;
		if (((TElASN1ConstrainedTag)message).getField(0).getIsConstrained())
			return result;
		if (((((TElASN1ConstrainedTag)message).getField(0).getTagId()) & 0xFF) != 0x02)
			return result;
		oidBuf = ((TElASN1SimpleTag)theMessage.getField(0)).getContent();
		if (!SBBufferUtils.compareContent(oidBuf, SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes("\u0001", (short)0))))
		{
			result = 7707;
			return result;
		}
		if ((!theMessage.getField(1).getIsConstrained()) || (((theMessage.getField(1).getTagId()) & 0xFF) != 0x31))
			return result;
		subResult = processRecipientInfos(theMessage.getField(1), FSignedAndEnvelopedData.FRecipientList);
		if (subResult != 0)
			return subResult;
		i = 3;
		if (!theMessage.getField(i).getIsConstrained())
			return result;
		subResult = processEncryptedContentInfo((TElASN1ConstrainedTag)theMessage.getField(i), FSignedAndEnvelopedData.FEncryptedContent);
		if (subResult != 0)
			return subResult;
		i++;
		if (!theMessage.getField(i).getIsConstrained())
			return result;
		if (((theMessage.getField(i).getTagId()) & 0xFF) == 0xA0 && (theMessage.getCount() > i + 1))
		{
			try
			{
				processCertificates((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)message).getField(i), FSignedAndEnvelopedData.FCertStorage);
				TElASN1CustomTag certsTag = ((TElASN1ConstrainedTag)message).getField(i);
				byte[][] bufRef = new byte[][] { FSignedAndEnvelopedData.FEncodedCertificates };
				int[] sizeRef = new int[] { 0 };
				certsTag.saveToBuffer(bufRef, sizeRef);
				FSignedAndEnvelopedData.FEncodedCertificates = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[sizeRef[0]], false, true);
				bufRef[0] = FSignedAndEnvelopedData.FEncodedCertificates;
				certsTag.saveToBuffer(bufRef, sizeRef);
				FSignedAndEnvelopedData.FEncodedCertificates = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[sizeRef[0]], false, true);
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
				{
					throw e;
				}
				return result;
			}
			i++;
			if (((theMessage.getField(i).getTagId()) & 0xFF) == 0xA1 && (theMessage.getCount() > i + 1))
			{
				try
				{
					processCRLs((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)message).getField(i), FSignedAndEnvelopedData.FCRLStorage, FSignedAndEnvelopedData.FOCSPStorage);
					TElASN1CustomTag crlsTag = ((TElASN1ConstrainedTag)message).getField(i);
					byte[][] bufRef = new byte[][] { FSignedAndEnvelopedData.FEncodedCRLs };
					int[] sizeRef = new int[] { 0 };
					crlsTag.saveToBuffer(bufRef, sizeRef);
					FSignedAndEnvelopedData.FEncodedCRLs = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[sizeRef[0]], false, true);
					bufRef[0] = FSignedAndEnvelopedData.FEncodedCRLs;
					crlsTag.saveToBuffer(bufRef, sizeRef);
					FSignedAndEnvelopedData.FEncodedCRLs = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[sizeRef[0]], false, true);
				}
				catch (Exception ee)
				{
					if (SBBaseClasses.defaultExceptionHandler(ee, ""))
					{
						throw ee;
					}
					return result;
				}
				i++;
				return processSignerInfos(theMessage.getField(i), FSignedAndEnvelopedData.FSignerList);
			}
			else
			{
				if (((theMessage.getField(i).getTagId()) & 0xFF) != 0x31)
					return result;
				return processSignerInfos(theMessage.getField(i), FSignedAndEnvelopedData.FSignerList);
			}
		}
		else if (((theMessage.getField(i).getTagId()) & 0xFF) == 0xA1 && (theMessage.getCount() > i + 1))
		{
			i++;
			if ((!theMessage.getField(i).getIsConstrained()) || (((theMessage.getField(i).getTagId()) & 0xFF) != 0x31))
				return result;
			return processSignerInfos(theMessage.getField(i), FSignedAndEnvelopedData.FSignerList);
		}
		else
		{
			if (((theMessage.getField(i).getTagId()) & 0xFF) != 0x31)
				return result;
			return processSignerInfos(theMessage.getField(i), FSignedAndEnvelopedData.FSignerList);
		}
	}

	protected int processCompressedData(TElASN1CustomTag message)
	{
		int result = 0;
		TElASN1ConstrainedTag theMessage;
		TElASN1ConstrainedTag contentInfo;
		result = 7710;
		if ((!message.checkType((byte)0x30, true)) || (((TElASN1ConstrainedTag)message).getCount() != 3))
			return result;
		theMessage = (TElASN1ConstrainedTag)message;
		if (!theMessage.getField(0).checkType((byte)0x02, false))
			return result;
		if (!SBBufferUtils.compareContent(((TElASN1SimpleTag)theMessage.getField(0)).getContent(), SBBufferUtils.getByteArrayFromByte((byte)0x00)))
			return result;
		this.FCompressedData.FVersion = 0;
		if ((!theMessage.getField(1).checkType((byte)0x30, true)) || (!theMessage.getField(2).checkType((byte)0x30, true)))
			return result;
		contentInfo = (TElASN1ConstrainedTag)theMessage.getField(1);
		if ((contentInfo.getCount() < 1) || (!contentInfo.getField(0).checkType((byte)0x06, false)))
			return result;
		if (!SBBufferUtils.compareContent(((TElASN1SimpleTag)contentInfo.getField(0)).getContent(), SBPKCS7.SB_OID_PKCS7_COMPRESSION_ZLIB))
			return result;
		contentInfo = (TElASN1ConstrainedTag)theMessage.getField(2);
		if ((contentInfo.getCount() < 2) || (!contentInfo.getField(0).checkType((byte)0x06, false)) || (!contentInfo.getField(1).checkType((byte)0xA0, true)))
			return result;
		getCompressedData().setContentType(((TElASN1SimpleTag)contentInfo.getField(0)).getContent());
		if (!contentInfo.getField(1).getIsConstrained())
			this.FCompressedData.addContentPart(((TElASN1SimpleTag)contentInfo.getField(1)).getDataSource());
		else
		{
			for (int stop_57 = ((TElASN1ConstrainedTag)contentInfo.getField(1)).getCount() - 1, j = 0; j <= stop_57; j++)
			{
				if (((TElASN1ConstrainedTag)contentInfo.getField(1)).getField(j).checkType((byte)0x24, true))
				{
					TElASN1ConstrainedTag chunk = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)contentInfo.getField(1)).getField(j);
					for (int stop_58 = chunk.getCount() - 1, k = 0; k <= stop_58; k++)
					{
						if (chunk.getField(k).checkType((byte)0x04, false))
							this.FCompressedData.addContentPart(((TElASN1SimpleTag)chunk.getField(k)).getDataSource());
						else
						{
							result = 7711;
							return result;
						}
					}
				}
				else if (((TElASN1ConstrainedTag)contentInfo.getField(1)).getField(j).checkType((byte)0x04, false))
					this.FCompressedData.addContentPart(((TElASN1SimpleTag)((TElASN1ConstrainedTag)contentInfo.getField(1)).getField(j)).getDataSource());
				else
				{
					result = 7711;
					return result;
				}
			}
		}
		result = 0;
		return result;
	}

	protected int processDigestData(TElASN1CustomTag message)
	{
		int result = 0;
		byte[] oid = new byte[0];
		byte[] content = new byte[0];
		TElASN1ConstrainedTag theMessage;
		result = 7702;
		if (!message.getIsConstrained())
			return result;
		if (((message.getTagId()) & 0xFF) != 0x30)
			return result;
		theMessage = (TElASN1ConstrainedTag)message;
		if (theMessage.getCount() != 4)
			return result;
		if (((theMessage.getField(0).getTagId()) & 0xFF) != 0x02)
			return result;
		if (theMessage.getField(0).getIsConstrained())
			return result;
		if (!SBBufferUtils.compareContent(((TElASN1SimpleTag)theMessage.getField(0)).getContent(), SBBufferUtils.getByteArrayFromByte((byte)0x00)))
		{
			result = 7703;
			return result;
		}
		byte[][] algRef = new byte[][] { FDigestedData.FDigestAlgorithm };
		byte[][] paramsRef = new byte[][] { FDigestedData.FDigestAlgorithmParams };
		SBPKCS7Utils.processAlgorithmIdentifier(theMessage.getField(1), algRef, paramsRef, false);
		FDigestedData.FDigestAlgorithm = algRef[0];
		FDigestedData.FDigestAlgorithmParams = paramsRef[0];
		if (!theMessage.getField(2).getIsConstrained())
			return result;
		content = (byte[])system.fpc_setlength_dynarr_generic(content, new byte[0], false, true);
		byte[][] contentRef = new byte[][] { content };
		int[] sizeRef = new int[] { 0 };
		byte[][] oidRef = new byte[][] { oid };
		SBPKCS7.processContentInfo((TElASN1ConstrainedTag)theMessage.getField(2), contentRef, sizeRef, oidRef);
		content = (byte[])system.fpc_setlength_dynarr_generic(contentRef[0], new byte[sizeRef[0]], false, true);
		contentRef[0] = content;
		SBPKCS7.processContentInfo((TElASN1ConstrainedTag)theMessage.getField(2), contentRef, sizeRef, oidRef);
		FDigestedData.FContent = (byte[])system.fpc_setlength_dynarr_generic(contentRef[0], new byte[sizeRef[0]], false, true);
		if (((theMessage.getField(3).getTagId()) & 0xFF) != 0x04)
			return result;
		if (theMessage.getField(3).getIsConstrained())
			return result;
		FDigestedData.FDigest = ((TElASN1SimpleTag)theMessage.getField(3)).getContent();
		result = 0;
		return result;
	}

	protected int processEncryptedData(TElASN1CustomTag message)
	{
		int result = 0;
		result = 7704;
		if ((!(message.getIsConstrained())) || (((message.getTagId()) & 0xFF) != 0x30))
			return result;
		if (((TElASN1ConstrainedTag)message).getCount() != 2)
			return result;
		if (((TElASN1ConstrainedTag)message).getField(0).getIsConstrained() || (((((TElASN1ConstrainedTag)message).getField(0).getTagId()) & 0xFF) != 0x02))
			return result;
		if (!SBBufferUtils.compareContent(((TElASN1SimpleTag)((TElASN1ConstrainedTag)message).getField(0)).getContent(), SBBufferUtils.getByteArrayFromByte((byte)0x00)))
		{
			result = 7705;
			return result;
		}
		if (!((TElASN1ConstrainedTag)message).getField(1).getIsConstrained())
			return result;
		result = processEncryptedContentInfo((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)message).getField(1), FEncryptedData.FEncryptedContent);
		return result;
	}

	protected int processAuthenticatedData(TElASN1CustomTag message)
	{
		int result = 0;
		int subResult = 0;
		int i = 0;
		result = 7708;
		if ((!(message.getIsConstrained())) || ((message.getTagId() & 0xFF) != 0x30))
			return result;
		if (((TElASN1ConstrainedTag)message).getCount() <= 0)
			return result;
		if ((!((TElASN1ConstrainedTag)message).getField(0).getIsConstrained()) && (((((TElASN1ConstrainedTag)message).getField(0).getTagId()) & 0xFF) == 0x02))
		{
			if (!SBBufferUtils.compareContent(((TElASN1SimpleTag)((TElASN1ConstrainedTag)message).getField(0)).getContent(), SBBufferUtils.getByteArrayFromByte((byte)0x00)))
			{
				result = 7709;
				return result;
			}
			if (((TElASN1ConstrainedTag)message).getCount() <= 1)
				return result;
			i = 1;
			if (((TElASN1ConstrainedTag)message).getField(1).checkType((byte)0xA0, true))
			{
				subResult = processOriginatorInfo(((TElASN1ConstrainedTag)message).getField(1), FAuthenticatedData.FOriginatorCertificates, FAuthenticatedData.FOriginatorCRLs);
				if (subResult != 0)
					return subResult;
				i++;
			}
			if (((TElASN1ConstrainedTag)message).getCount() <= i)
				return result;
			subResult = processRecipientInfos(((TElASN1ConstrainedTag)message).getField(i), FAuthenticatedData.FRecipientList);
			if (subResult != 0)
				return subResult;
			if (((TElASN1ConstrainedTag)message).getCount() <= i + 1)
				return result;
			byte[][] macAlgRef = new byte[][] { FAuthenticatedData.FMacAlgorithm };
			byte[][] macParamsRef = new byte[][] { FAuthenticatedData.FMacAlgorithmParams };
			subResult = SBPKCS7Utils.processAlgorithmIdentifier(((TElASN1ConstrainedTag)message).getField(i + 1), macAlgRef, macParamsRef, false);
			FAuthenticatedData.FMacAlgorithm = macAlgRef[0];
			FAuthenticatedData.FMacAlgorithmParams = macParamsRef[0];
			if (subResult != 0)
				return subResult;
			if (((TElASN1ConstrainedTag)message).getCount() <= i + 2)
				return result;
			if ((((TElASN1ConstrainedTag)message).getField(i + 2).getTagId() & 0xFF) == 0xA1)
			{
				byte[][] digestAlgRef = new byte[][] { FAuthenticatedData.FDigestAlgorithm };
				byte[][] digestParamsRef = new byte[][] { FAuthenticatedData.FDigestAlgorithmParams };
				subResult = SBPKCS7Utils.processAlgorithmIdentifier(((TElASN1ConstrainedTag)message).getField(i + 2), digestAlgRef, digestParamsRef, true);
				FAuthenticatedData.FDigestAlgorithm = digestAlgRef[0];
				FAuthenticatedData.FDigestAlgorithmParams = digestParamsRef[0];
				if (subResult != 0)
					return subResult;
				i++;
			}
			if (((TElASN1ConstrainedTag)message).getCount() <= i + 2)
				return result;
			if (!((TElASN1ConstrainedTag)message).getField(i + 2).getIsConstrained())
				return result;
			getAuthenticatedData().clearContentParts();
			byte[][] contentTypeRef = new byte[][] { FAuthenticatedData.FContentType };
			boolean contentInfoOk = SBPKCS7.processContentInfo((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)message).getField(i + 2), getAuthenticatedData(), FMessage.getReadOnly(), contentTypeRef);
			FAuthenticatedData.FContentType = contentTypeRef[0];
			if (!contentInfoOk)
				return result;
			if (((TElASN1ConstrainedTag)message).getCount() <= i + 3)
				return result;
			if ((((((TElASN1ConstrainedTag)message).getField(i + 3).getTagId()) & 0xFF) == 0xA2) && (((TElASN1ConstrainedTag)message).getField(i + 3).getIsConstrained()))
			{
				subResult = SBPKCS7Utils.processAttributes(((TElASN1ConstrainedTag)message).getField(i + 3), FAuthenticatedData.FAuthenticatedAttributes);
				if (subResult != 0)
					return subResult;
				i++;
			}
			if (((TElASN1ConstrainedTag)message).getCount() <= i + 3)
				return result;
			if (((((TElASN1ConstrainedTag)message).getField(i + 3).getTagId()) & 0xFF) != 0x04)
				return result;
			if (((TElASN1ConstrainedTag)message).getField(i + 3).getIsConstrained())
				return result;
			FAuthenticatedData.FMac = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)message).getField(i + 3)).getContent();
			if (((TElASN1ConstrainedTag)message).getCount() <= i + 4)
			{
				result = 0;
				return result;
			}
			if ((!((TElASN1ConstrainedTag)message).getField(i + 4).getIsConstrained()) || (((((TElASN1ConstrainedTag)message).getField(i + 4).getTagId()) & 0xFF) != 0xA3))
				return result;
			result = SBPKCS7Utils.processAttributes(((TElASN1ConstrainedTag)message).getField(i + 4), FAuthenticatedData.FUnauthenticatedAttributes);
		}
		return result;
	}

	protected int processTimestampedData(TElASN1CustomTag message)
	{
		int result = 0;
		int i = 0;
		int j = 0;
		byte[] Value = new byte[0];
		TElASN1ConstrainedTag theMessage;
		TElASN1ConstrainedTag metaData;
		result = 7712;
		if ((!(message.getIsConstrained())) || (((message.getTagId()) & 0xFF) != 0x30))
			return result;
		theMessage = (TElASN1ConstrainedTag)message;
		if ((theMessage.getCount() <= 0) || (theMessage.getField(0).getIsConstrained()) || (((theMessage.getField(0).getTagId()) & 0xFF) != 0x02))
			return result;
		if (!SBBufferUtils.compareContent(((TElASN1SimpleTag)theMessage.getField(0)).getContent(), SBBufferUtils.getByteArrayFromByte((byte)0x01)))
		{
			result = 7713;
			return result;
		}
		i = 1;
		if ((theMessage.getCount() > 1) && (theMessage.getField(1).checkType((byte)0x16, false)))
		{
			FTimestampedData.setDataURI(((TElASN1SimpleTag)theMessage.getField(1)).getContent());
			i++;
		}
		else
			FTimestampedData.setDataURI(SBUtils.emptyArray());
		if ((theMessage.getCount() - 1 > i) && (theMessage.getField(i).checkType((byte)0x30, true)))
		{
			FTimestampedData.setMetaDataAvailable(true);
			metaData = (TElASN1ConstrainedTag)theMessage.getField(i);
			if ((metaData.getCount() < 1) || (!metaData.getField(0).checkType((byte)0x01, false)))
			{
				result = 7712;
				return result;
			}
			FTimestampedData.setHashProtected(SBASN1Tree.asn1ReadBoolean(((TElASN1SimpleTag)metaData.getField(0))));
			j = 1;
			if ((metaData.getCount() > 1) && (metaData.getField(1).checkType((byte)0x0C, false)))
			{
				FTimestampedData.setFileName(((TElASN1SimpleTag)metaData.getField(1)).getContent());
				j++;
			}
			else
				FTimestampedData.setFileName(SBUtils.emptyArray());
			if ((metaData.getCount() > j) && (metaData.getField(j).checkType((byte)0x16, false)))
			{
				FTimestampedData.setMediaType(((TElASN1SimpleTag)metaData.getField(j)).getContent());
				j++;
			}
			else
				FTimestampedData.setMediaType(SBUtils.emptyArray());
			if (metaData.getCount() - 1 > j)
			{
				if (!metaData.getField(j).checkType((byte)0x31, true))
				{
					result = 7712;
					return result;
				}
			}
			i = i + 1;
		}
		else
			FTimestampedData.setMetaDataAvailable(false);
		FTimestampedData.clearContentParts();
		if ((theMessage.getCount() - 1 > i) && (theMessage.getField(i).checkType((byte)0x04, false)))
		{
			FTimestampedData.addContentPart(((TElASN1SimpleTag)theMessage.getField(i)).getDataSource());
			i++;
		}
		else if ((theMessage.getCount() - 1 > i) && (theMessage.getField(i).checkType((byte)0x24, true)))
		{
			TElASN1ConstrainedTag octetStrings = (TElASN1ConstrainedTag)theMessage.getField(i);
			for (int stop_60 = octetStrings.getCount() - 1, j_i = 0; j_i <= stop_60; j_i++)
			{
				j = j_i;
				if (octetStrings.getField(j).checkType((byte)0x04, false))
					FTimestampedData.addContentPart(((TElASN1SimpleTag)octetStrings.getField(j)).getDataSource());
			}
			i = i + 1;
		}
		if ((theMessage.getCount() - 1 != i) || (!theMessage.getField(i).checkType((byte)0xA0, true)))
		{
			result = 7712;
			return result;
		}
		theMessage = (TElASN1ConstrainedTag)theMessage.getField(i);
		FTimestampedData.clearTimestamps();
		for (int stop_61 = theMessage.getCount() - 1, i_i = 0; i_i <= stop_61; i_i++)
		{
			i = i_i;
			if (!theMessage.getField(i).checkType((byte)0x30, true))
			{
				result = 7712;
				return result;
			}
			metaData = (TElASN1ConstrainedTag)theMessage.getField(i);
			if ((metaData.getCount() < 1) || (!metaData.getField(0).checkType((byte)0x30, true)))
			{
				result = 7712;
				return result;
			}
			j = FTimestampedData.addTimestamp();
			byte[][] valueRef = new byte[][] { Value };
			int[] sizeRef = new int[] { 0 };
			metaData.getField(0).saveToBuffer(valueRef, 0, sizeRef);
			Value = (byte[])system.fpc_setlength_dynarr_generic(valueRef[0], new byte[sizeRef[0]], false, true);
			valueRef[0] = Value;
			metaData.getField(0).saveToBuffer(valueRef, 0, sizeRef);
			Value = (byte[])system.fpc_setlength_dynarr_generic(valueRef[0], new byte[sizeRef[0]], false, true);
			FTimestampedData.getTimestamps(j).setEncodedTimestamp(SBBufferUtils.cloneArray(Value));
			if (metaData.getCount() > 1)
			{
				if ((metaData.getCount() > 2) || (!metaData.getField(1).checkType((byte)0x30, true)))
				{
					result = 7712;
					return result;
				}
				valueRef[0] = Value;
				sizeRef[0] = 0;
				metaData.getField(1).saveToBuffer(valueRef, 0, sizeRef);
				Value = (byte[])system.fpc_setlength_dynarr_generic(valueRef[0], new byte[sizeRef[0]], false, true);
				valueRef[0] = Value;
				metaData.getField(1).saveToBuffer(valueRef, 0, sizeRef);
				Value = valueRef[0];
				FTimestampedData.getTimestamps(j).setEncodedCRL(Value);
			}
			valueRef[0] = Value;
			sizeRef[0] = 0;
			metaData.saveToBuffer(valueRef, 0, sizeRef);
			Value = (byte[])system.fpc_setlength_dynarr_generic(valueRef[0], new byte[sizeRef[0]], false, true);
			valueRef[0] = Value;
			metaData.saveToBuffer(valueRef, 0, sizeRef);
			Value = valueRef[0];
			FTimestampedData.getTimestamps(j).setEncodedValue(Value);
		}
		result = 0;
		return result;
	}

	protected int processAuthEnvelopedData(TElASN1CustomTag message)
	{
		int result = 0;
		int subResult = 0;
		int i = 0;
		result = 7716;
		if ((!(message.getIsConstrained())) || (((message.getTagId()) & 0xFF) != 0x30))
			return result;
		if (((TElASN1ConstrainedTag)message).getCount() <= 0)
			return result;
		if ((!((TElASN1ConstrainedTag)message).getField(0).getIsConstrained()) && (((((TElASN1ConstrainedTag)message).getField(0).getTagId()) & 0xFF) == 0x02))
		{
			if (!SBBufferUtils.compareContent(((TElASN1SimpleTag)((TElASN1ConstrainedTag)message).getField(0)).getContent(), SBBufferUtils.getByteArrayFromByte((byte)0x00)))
			{
				result = 7717;
				return result;
			}
			if (((TElASN1ConstrainedTag)message).getCount() <= 1)
				return result;
			i = 1;
			if (((TElASN1ConstrainedTag)message).getField(1).checkType((byte)0xA0, true))
			{
				subResult = processOriginatorInfo(((TElASN1ConstrainedTag)message).getField(1), FAuthEnvelopedData.FOriginatorCertificates, FAuthEnvelopedData.FOriginatorCRLs);
				if (subResult != 0)
					return subResult;
				i++;
			}
			if (((TElASN1ConstrainedTag)message).getCount() <= i)
				return result;
			subResult = processRecipientInfos(((TElASN1ConstrainedTag)message).getField(i), FAuthEnvelopedData.FRecipientList);
			if (subResult != 0)
				return subResult;
			if (((TElASN1ConstrainedTag)message).getCount() <= i + 1)
				return result;
			if (!((TElASN1ConstrainedTag)message).getField(i + 1).getIsConstrained())
				return result;
			subResult = processEncryptedContentInfo((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)message).getField(i + 1), FAuthEnvelopedData.FAuthEncryptedContent);
			if (subResult != 0)
				return subResult;
			if (((TElASN1ConstrainedTag)message).getCount() <= i + 2)
				return result;
			if ((((((TElASN1ConstrainedTag)message).getField(i + 2).getTagId()) & 0xFF) == 0xA1) && (((TElASN1ConstrainedTag)message).getField(i + 2).getIsConstrained()))
			{
				subResult = SBPKCS7Utils.processAttributes(((TElASN1ConstrainedTag)message).getField(i + 2), FAuthEnvelopedData.FAuthenticatedAttributes);
				if (subResult != 0)
					return subResult;
				i++;
			}
			if (((TElASN1ConstrainedTag)message).getCount() <= i + 2)
				return result;
			if (((((TElASN1ConstrainedTag)message).getField(i + 2).getTagId()) & 0xFF) != 0x04)
				return result;
			if (((TElASN1ConstrainedTag)message).getField(i + 2).getIsConstrained())
				return result;
			FAuthEnvelopedData.FMac = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)message).getField(i + 2)).getContent();
			if (((TElASN1ConstrainedTag)message).getCount() <= i + 3)
			{
				result = 0;
				return result;
			}
			if ((!((TElASN1ConstrainedTag)message).getField(i + 3).getIsConstrained()) || (((((TElASN1ConstrainedTag)message).getField(i + 3).getTagId()) & 0xFF) != 0xA2))
				return result;
			result = SBPKCS7Utils.processAttributes(((TElASN1ConstrainedTag)message).getField(i + 3), FAuthEnvelopedData.FUnauthenticatedAttributes);
		}
		return result;
	}

	protected final void clear()
	{
		this.FData = new byte[0];
		this.FCustomContentType = SBUtils.emptyArray();
	}

	protected final int processRecipientInfos(TElASN1CustomTag message, ArrayList recipients)
	{
		int result = 0;
		int i = 0;
		result = 0;
		if ((!(message).getIsConstrained()) || (((message.getTagId()) & 0xFF) != 0x31))
		{
			result = 7689;
			return result;
		}
		TElASN1ConstrainedTag theList = (TElASN1ConstrainedTag)message;
		for (int stop_62 = theList.getCount() - 1, i_i = 0; i_i <= stop_62; i_i++)
		{
			i = i_i;
			TElPKCS7Recipient recipient = new TElPKCS7Recipient();
			recipients.add_2(recipient);
			result = processRecipientInfo(theList.getField(i), recipient);
			if (result != 0)
				return result;
		}
		result = 0;
		return result;
	}

	protected int processRecipientInfo(TElASN1CustomTag message, TElPKCS7Recipient recipient)
	{
		int result = 0;
		TElASN1ConstrainedTag theMessage;
		result = 7690;
		if ((!(message.getIsConstrained())) || (((message.getTagId()) & 0xFF) != 0x30))
			return result;
		theMessage = (TElASN1ConstrainedTag)message;
		if ((theMessage.getCount() < 4) || (theMessage.getField(0).getIsConstrained()) || (((theMessage.getField(0).getTagId()) & 0xFF) != 0x02))
			return result;
		byte[] versionBuf = ((TElASN1SimpleTag)theMessage.getField(0)).getContent();
		if ((versionBuf == null) || (versionBuf.length < 1) || ((versionBuf[versionBuf.length - 1] & 0xFF) != 0))
		{
			result = 7691;
			return result;
		}
		result = SBPKCS7.processIssuerAndSerialNumber(theMessage.getField(1), recipient.getIssuer());
		if (result != 0)
			return result;
		byte[][] algRef = new byte[][] { recipient.FKeyEncryptionAlgorithm };
		byte[][] paramsRef = new byte[][] { recipient.FKeyEncryptionAlgorithmParams };
		result = SBPKCS7Utils.processAlgorithmIdentifier(theMessage.getField(2), algRef, paramsRef, false);
		recipient.FKeyEncryptionAlgorithm = algRef[0];
		recipient.FKeyEncryptionAlgorithmParams = paramsRef[0];
		if (result != 0)
			return result;
		recipient.FKeyEncryptionAlgorithmIdentifier = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)theMessage.getField(2));
		if ((theMessage.getField(3).getIsConstrained()) || (((theMessage.getField(3).getTagId()) & 0xFF) != 0x04))
		{
			result = 7692;
			return result;
		}
		recipient.FEncryptedKey = ((TElASN1SimpleTag)theMessage.getField(3)).getContent();
		result = 0;
		return result;
	}

	protected final int processOriginatorInfo(TElASN1CustomTag message, TElCustomCertStorage certs, TElCustomCRLStorage crls)
	{
		int result = 0;
		int i = 0;
		result = 0;
		if (!message.checkType((byte)0xA0, true))
		{
			result = 7718;
			return result;
		}
		TElASN1ConstrainedTag theList = (TElASN1ConstrainedTag)message;
		for (int stop_64 = theList.getCount() - 1, i_i = 0; i_i <= stop_64; i_i++)
		{
			i = i_i;
			if (theList.getField(i).checkType((byte)0xA0, true))
				processCertificates((TElASN1ConstrainedTag)theList.getField(i), certs);
			else if (theList.getField(i).checkType((byte)0xA1, true))
				processCRLs((TElASN1ConstrainedTag)theList.getField(i), crls, null);
		}
		result = 0;
		return result;
	}

	protected final int processEncryptedContentInfo(TElASN1ConstrainedTag message, TElPKCS7EncryptedContent content)
	{
		int result = 0;
		int algResult = 0;
		int i = 0;
		result = 7688;
		if ((!(message.getIsConstrained()) || (((message.getTagId() & 0xFF) != 0x30)) || (message.getCount() < 3)) || (message.getField(0).getIsConstrained()) || (((message.getField(0).getTagId()) & 0xFF) != 0x06))
			return result;
		content.FContentType = ((TElASN1SimpleTag)message.getField(0)).getContent();
		byte[][] algRef = new byte[][] { content.FContentEncryptionAlgorithm };
		byte[][] paramsRef = new byte[][] { content.FContentEncryptionAlgorithmParams };
		algResult = SBPKCS7Utils.processAlgorithmIdentifier(message.getField(1), algRef, paramsRef, false);
		content.FContentEncryptionAlgorithm = algRef[0];
		content.FContentEncryptionAlgorithmParams = paramsRef[0];
		if (algResult != 0)
			return algResult;
		content.clearContentParts();
		if (((message.getField(2).getIsConstrained()) && (((message.getField(2).getTagId() & 0xFF) == 0xA0))) || ((!message.getField(2).getIsConstrained()) && (((message.getField(2).getTagId() & 0xFF) == 0x80))))
		{
			if (!message.getField(2).getIsConstrained())
			{
				content.addContentPart(((TElASN1SimpleTag)message.getField(2)).getDataSource());
				result = 0;
			}
			else
			{
				TElASN1ConstrainedTag encryptedContent = (TElASN1ConstrainedTag)message.getField(2);
				for (int stop_65 = encryptedContent.getCount() - 1, i_i = 0; i_i <= stop_65; i_i++)
				{
					i = i_i;
					if ((encryptedContent.getField(i).getIsConstrained()) || (((encryptedContent.getField(i).getTagId()) & 0xFF) != 0x04))
						return result;
					content.addContentPart(((TElASN1SimpleTag)encryptedContent.getField(i)).getDataSource());
				}
				result = 0;
			}
		}
		return result;
	}

	protected final int processSignerInfos(TElASN1CustomTag message, ArrayList signerList)
	{
		int result = 0;
		TElASN1ConstrainedTag theList;
		int i = 0;
		result = 7697;
		if (!message.getIsConstrained())
			return result;
		theList = (TElASN1ConstrainedTag)message;
		if (signerList == null)
		{
			result = 7700;
			return result;
		}
		result = 0;
		for (int stop_66 = theList.getCount() - 1, i_i = 0; i_i <= stop_66; i_i++)
		{
			i = i_i;
			TElPKCS7Signer signer = new TElPKCS7Signer();
			signerList.add_2(signer);
			result = SBPKCS7.processSignerInfo(theList.getField(i), signer);
			if (result != 0)
				break;
		}
		return result;
	}

	protected final void processCertificates(TElASN1ConstrainedTag message, TElCustomCertStorage certs)
	{
		byte[] buf = new byte[0];
		int i = 0;
		while (certs.getCount() > 0)
			certs.remove(0);
		TElX509Certificate cert = new TElX509Certificate(null);
		for (int stop_67 = message.getCount() - 1, i_i = 0; i_i <= stop_67; i_i++)
		{
			i = i_i;
			try
			{
				buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[0], false, true);
				byte[][] bufRef = new byte[][] { buf };
				int[] sizeRef = new int[] { 0 };
				message.getField(i).saveToBuffer(bufRef, sizeRef);
				buf = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[sizeRef[0]], false, true);
				bufRef[0] = buf;
				message.getField(i).saveToBuffer(bufRef, sizeRef);
				buf = bufRef[0];
				cert.loadFromBuffer(buf);
				certs.add(cert, true);
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
				{
					throw e;
				}
			}
		}
		SBUtils.freeAndNil(new Object[] { cert });
	}

	protected final void processCRLs(TElASN1ConstrainedTag message, TElCustomCRLStorage crls, TElOCSPResponseStorage ocspResponses)
	{
		TElCertificateRevocationList crl = null;
		byte[] buf = new byte[0];
		int i = 0;
		crls.clear();
		crl = new TElCertificateRevocationList(null);
		try
		{
			for (int stop_68 = message.getCount() - 1, i_i = 0; i_i <= stop_68; i_i++)
			{
				i = i_i;
				if ((message.getField(i).checkType((byte)0x30, true)))
				{
					try
					{
						buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[0], false, true);
						byte[][] bufRef = new byte[][] { buf };
						int[] sizeRef = new int[] { 0 };
						message.getField(i).saveToBuffer(bufRef, sizeRef);
						buf = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[sizeRef[0]], false, true);
						bufRef[0] = buf;
						message.getField(i).saveToBuffer(bufRef, sizeRef);
						buf = bufRef[0];
						crl.loadFromBuffer(buf, 0, sizeRef[0]);
						crls.add(crl);
					}
					catch (Exception e)
					{
						if (SBBaseClasses.defaultExceptionHandler(e, ""))
						{
							throw e;
						}
					}
				}
				else if ((message.getField(i).checkType((byte)0xA1, true)))
				{
					TElASN1ConstrainedTag theMessage = (TElASN1ConstrainedTag)message.getField(i);
					if ((theMessage.getCount() == 2) && (theMessage.getField(0).checkType((byte)0x06, false)) && (SBBufferUtils.compareContent(((TElASN1SimpleTag)theMessage.getField(0)).getContent(), SBOCSPCommon.SB_OID_OCSP_RESPONSE)) && (ocspResponses != null))
					{
						byte[][] bufRef = new byte[][] { buf };
						int[] sizeRef = new int[] { 0 };
						theMessage.getField(1).saveToBuffer(bufRef, sizeRef);
						buf = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[sizeRef[0]], false, true);
						bufRef[0] = buf;
						theMessage.getField(1).saveToBuffer(bufRef, sizeRef);
						int size = sizeRef[0];
						buf = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[size], false, true);
						TElOCSPResponse response = new TElOCSPResponse();
						try
						{
							response.load(buf, 0, size);
							ocspResponses.add(response);
						}
						finally
						{
							SBUtils.freeAndNil(new Object[] { response });
						}
					}
					else if ((theMessage.getCount() == 2) && (theMessage.getField(0).checkType((byte)0x06, false)) && (SBBufferUtils.compareContent(((TElASN1SimpleTag)theMessage.getField(0)).getContent(), SBOCSPCommon.SB_OCSP_OID_BASIC_RESPONSE)) && (ocspResponses != null))
					{
						byte[][] bufRef = new byte[][] { buf };
						int[] sizeRef = new int[] { 0 };
						theMessage.getField(1).saveToBuffer(bufRef, sizeRef);
						buf = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[sizeRef[0]], false, true);
						bufRef[0] = buf;
						theMessage.getField(1).saveToBuffer(bufRef, sizeRef);
						int size = sizeRef[0];
						buf = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[size], false, true);
						TElOCSPResponse response = new TElOCSPResponse();
						try
						{
							response.load(buf, 0, size);
							ocspResponses.add(response);
						}
						finally
						{
							SBUtils.freeAndNil(new Object[] { response });
						}
					}
				}
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { crl });
		}
	}

	protected final void saveEnvelopedData(TElASN1ConstrainedTag message)
	{
		TElASN1ConstrainedTag theData;
		TElASN1SimpleTag version;
		theData = (TElASN1ConstrainedTag)message.getField(message.addField(true));
		theData.setTagId((byte)0x30);
		theData.setUndefSize(this.FUseUndefSize);
		version = (TElASN1SimpleTag)theData.getField(theData.addField(false));
		version.setTagId((byte)0x02);
		version.setContent(SBBufferUtils.getByteArrayFromByte((byte)(FEnvelopedData.getVersion() & 0xff)));
		if ((FEnvelopedData.FOriginatorCertificates.getCount() > 0) || (FEnvelopedData.FOriginatorCRLs.getCount() > 0))
		{
			saveOriginatorInfo((TElASN1ConstrainedTag)theData.getField(theData.addField(true)), FEnvelopedData.FOriginatorCertificates, FEnvelopedData.FOriginatorCRLs);
		}
		saveRecipientInfos((TElASN1ConstrainedTag)theData.getField(theData.addField(true)), FEnvelopedData.FRecipientList);
		saveEncryptedContentInfo((TElASN1ConstrainedTag)theData.getField(theData.addField(true)), FEnvelopedData.FEncryptedContent);
		if (FEnvelopedData.FUnprotectedAttributes.getCount() > 0)
		{
			TElASN1ConstrainedTag attrs = (TElASN1ConstrainedTag)theData.getField(theData.addField(true));
			SBPKCS7Utils.saveAttributes(attrs, FEnvelopedData.FUnprotectedAttributes, (byte)0x31);
			attrs.setTagId((byte)0xA1);
		}
	}

	protected final void saveCompressedData(TElASN1ConstrainedTag message)
	{
		TElASN1ConstrainedTag theData;
		TElASN1ConstrainedTag content;
		TElASN1ConstrainedTag octetString;
		TElASN1SimpleTag contentType;
		TElASN1SimpleTag simpleEC;
		theData = (TElASN1ConstrainedTag)message.getField(message.addField(true));
		theData.setTagId((byte)0x30);
		theData.setUndefSize(this.FUseUndefSize);
		theData.addField(false);
		((TElASN1SimpleTag)theData.getField(0)).setTagId((byte)0x02);
		((TElASN1SimpleTag)theData.getField(0)).setContent(SBBufferUtils.getByteArrayFromByte((byte)0));
		theData.addField(true);
		((TElASN1ConstrainedTag)theData.getField(1)).setTagId((byte)0x30);
		((TElASN1ConstrainedTag)theData.getField(1)).addField(false);
		((TElASN1SimpleTag)((TElASN1ConstrainedTag)theData.getField(1)).getField(0)).setTagId((byte)0x06);
		((TElASN1SimpleTag)((TElASN1ConstrainedTag)theData.getField(1)).getField(0)).setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_COMPRESSION_ZLIB));
		theData.addField(true);
		content = (TElASN1ConstrainedTag)theData.getField(2);
		content.setTagId((byte)0x30);
		content.setUndefSize(this.FUseUndefSize);
		contentType = (TElASN1SimpleTag)content.getField(content.addField(false));
		contentType.setTagId((byte)0x06);
		if ((getCompressedData().getContentType() == null) || (getCompressedData().getContentType().length <= 0))
			contentType.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
		else
			contentType.setContent(SBBufferUtils.cloneArray(getCompressedData().getContentType()));
		octetString = (TElASN1ConstrainedTag)content.getField(content.addField(true));
		octetString.setTagId((byte)0xA0);
		octetString.setUndefSize(this.FUseUndefSize);
		simpleEC = (TElASN1SimpleTag)octetString.getField(octetString.addField(false));
		if (getCompressedData().getFragmentSize() <= 0)
			simpleEC.setTagId((byte)0x04);
		else
		{
			simpleEC.setTagId((byte)0x24);
			simpleEC.setFragmentSize(getCompressedData().getFragmentSize());
		}
		if (getCompressedData().getDataSource() != null)
		{
			getCompressedData().getDataSource().clone(simpleEC.getDataSource());
		}
		else
			simpleEC.setContent(SBBufferUtils.cloneArray(getCompressedData().getCompressedContent()));
	}

	protected final void saveTimestampedData(TElASN1ConstrainedTag message)
	{
		TElASN1ConstrainedTag theData;
		TElASN1SimpleTag version;
		TElASN1ConstrainedTag TSTInfo;
		TElASN1ConstrainedTag metaData;
		TElASN1SimpleTag simpleDataTag;
		int i = 0;
		theData = (TElASN1ConstrainedTag)message.getField(message.addField(true));
		theData.setTagId((byte)0x30);
		theData.setUndefSize(this.FUseUndefSize);
		version = (TElASN1SimpleTag)theData.getField(theData.addField(false));
		SBASN1Tree.asn1WriteInteger(version, 1);
		if ((FTimestampedData.getDataURI() != null) && (FTimestampedData.getDataURI().length > 0))
		{
			version = (TElASN1SimpleTag)theData.getField(theData.addField(false));
			version.setTagId((byte)0x16);
			version.setContent(FTimestampedData.getDataURI());
		}
		if (FTimestampedData.getMetaDataAvailable())
		{
			metaData = (TElASN1ConstrainedTag)theData.getField(theData.addField(true));
			metaData.setTagId((byte)0x30);
			simpleDataTag = (TElASN1SimpleTag)metaData.getField(metaData.addField(false));
			SBASN1Tree.asn1WriteBoolean(simpleDataTag, FTimestampedData.getHashProtected());
			if ((FTimestampedData.getFileName() != null) && (FTimestampedData.getFileName().length > 0))
			{
				simpleDataTag = (TElASN1SimpleTag)metaData.getField(metaData.addField(false));
				simpleDataTag.setTagId((byte)0x0C);
				simpleDataTag.setContent(FTimestampedData.getFileName());
			}
			if ((FTimestampedData.getMediaType() != null) && (FTimestampedData.getMediaType().length > 0))
			{
				simpleDataTag = (TElASN1SimpleTag)metaData.getField(metaData.addField(false));
				simpleDataTag.setTagId((byte)0x16);
				simpleDataTag.setContent(FTimestampedData.getMediaType());
			}
		}
		if (getTimestampedData().getDataSource() != null || ((getTimestampedData().getContent() != null) && (getTimestampedData().getContent().length > 0)))
		{
			simpleDataTag = (TElASN1SimpleTag)theData.getField(theData.addField(false));
			simpleDataTag.setTagId((byte)0x04);
			if (getTimestampedData().getDataSource() != null)
			{
				getTimestampedData().getDataSource().clone(simpleDataTag.getDataSource());
			}
			else
				simpleDataTag.setContent(SBBufferUtils.cloneArray(getTimestampedData().getContent()));
		}
		metaData = (TElASN1ConstrainedTag)theData.getField(theData.addField(true));
		metaData.setTagId((byte)0xA0);
		for (int stop_69 = getTimestampedData().getTimestampCount() - 1, i_i = 0; i_i <= stop_69; i_i++)
		{
			i = i_i;
			TSTInfo = (TElASN1ConstrainedTag)metaData.getField(metaData.addField(true));
			TSTInfo.setTagId((byte)0x30);
			simpleDataTag = (TElASN1SimpleTag)TSTInfo.getField(TSTInfo.addField(false));
			simpleDataTag.setWriteHeader(false);
			simpleDataTag.setContent(getTimestampedData().getTimestamps(i).getEncodedTimestamp());
			if ((getTimestampedData().getTimestamps(i).getEncodedCRL() != null) && (getTimestampedData().getTimestamps(i).getEncodedCRL().length > 0))
			{
				simpleDataTag = (TElASN1SimpleTag)TSTInfo.getField(TSTInfo.addField(false));
				simpleDataTag.setWriteHeader(false);
				simpleDataTag.setContent(getTimestampedData().getTimestamps(i).getEncodedCRL());
			}
		}
	}

	protected final void saveRecipientInfos(TElASN1ConstrainedTag message, ArrayList recipients)
	{
		message.setTagId((byte)0x31);
		for (int stop_70 = recipients.getCount() - 1, i_i = 0; i_i <= stop_70; i_i++)
		{
			int i = i_i;
			saveRecipientInfo((TElASN1ConstrainedTag)message.getField(message.addField(true)), (TElPKCS7Recipient)recipients.getItem(i));
		}
	}

	protected final void saveRecipientInfo(TElASN1ConstrainedTag message, TElPKCS7Recipient recipient)
	{
		TElASN1SimpleTag i0;
		message.setTagId((byte)0x30);
		i0 = (TElASN1SimpleTag)message.getField(message.addField(false));
		i0.setTagId((byte)0x02);
		i0.setContent(SBBufferUtils.getByteArrayFromByte((byte)0));
		SBPKCS7.saveIssuerAndSerialNumber((TElASN1ConstrainedTag)message.getField(message.addField(true)), recipient.FIssuer);
		SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag)message.getField(message.addField(true)), recipient.FKeyEncryptionAlgorithm, recipient.FKeyEncryptionAlgorithmParams, (byte)0, true);
		i0 = (TElASN1SimpleTag)message.getField(message.addField(false));
		i0.setTagId((byte)0x04);
		i0.setContent(SBBufferUtils.cloneArray(recipient.FEncryptedKey));
	}

	protected final void saveOriginatorInfo(TElASN1ConstrainedTag message, TElCustomCertStorage certs, TElCustomCRLStorage crls)
	{
		int i = 0;
		byte[] buf = new byte[0];
		message.setTagId((byte)0xA0);
		if (certs.getCount() > 0)
		{
			TElASN1ConstrainedTag originatorInfo = (TElASN1ConstrainedTag)message.getField(message.addField(true));
			originatorInfo.setTagId((byte)0xA0);
			for (int stop_71 = certs.getCount() - 1, i_i = 0; i_i <= stop_71; i_i++)
			{
				i = i_i;
				byte[][] bufRef = new byte[][] { buf };
				int[] sizeRef = new int[] { 0 };
				certs.getCertificate(i).saveToBuffer(bufRef, sizeRef);
				buf = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[sizeRef[0]], false, true);
				bufRef[0] = buf;
				certs.getCertificate(i).saveToBuffer(bufRef, sizeRef);
				buf = (byte[])system.fpc_setlength_dynarr_generic(bufRef[0], new byte[sizeRef[0]], false, true);
				TElASN1SimpleTag simpleCertTag = (TElASN1SimpleTag)originatorInfo.getField(originatorInfo.addField(false));
				simpleCertTag.setWriteHeader(false);
				simpleCertTag.setContent(SBBufferUtils.cloneArray(buf));
			}
		}
		if (crls.getCount() > 0)
		{
			TElASN1ConstrainedTag crlInfo = (TElASN1ConstrainedTag)message.getField(message.addField(true));
			crlInfo.setTagId((byte)0xA1);
			for (int stop_72 = crls.getCount() - 1, i_i = 0; i_i <= stop_72; i_i++)
			{
				i = i_i;
				int[] sizeRef = new int[] { 0 };
				crls.getCRL(i).saveToBuffer(buf, sizeRef);
				byte[] sized = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[sizeRef[0]], false, true);
				crls.getCRL(i).saveToBuffer(sized, sizeRef);
				buf = (byte[])system.fpc_setlength_dynarr_generic(sized, new byte[sizeRef[0]], false, true);
				TElASN1SimpleTag simpleCertTag = (TElASN1SimpleTag)crlInfo.getField(crlInfo.addField(false));
				simpleCertTag.setWriteHeader(false);
				simpleCertTag.setContent(SBBufferUtils.cloneArray(buf));
			}
		}
	}

	protected final void saveEncryptedContentInfo(TElASN1ConstrainedTag message, TElPKCS7EncryptedContent encrContent)
	{
		TElASN1SimpleTag simpleContentTag;
		TElASN1ConstrainedTag constrContentTag;
		message.setTagId((byte)0x30);
		message.setUndefSize(this.FUseUndefSize);
		simpleContentTag = (TElASN1SimpleTag)message.getField(message.addField(false));
		simpleContentTag.setTagId((byte)0x06);
		simpleContentTag.setContent(SBBufferUtils.cloneArray(encrContent.FContentType));
		constrContentTag = (TElASN1ConstrainedTag)message.getField(message.addField(true));
		constrContentTag.setTagId((byte)0x30);
		SBPKCS7Utils.saveAlgorithmIdentifier(constrContentTag, encrContent.FContentEncryptionAlgorithm, encrContent.FContentEncryptionAlgorithmParams, (byte)0, true);
		if (!encrContent.FUseImplicitContentEncoding)
		{
			constrContentTag = (TElASN1ConstrainedTag)message.getField(message.addField(true));
			constrContentTag.setTagId((byte)0xA0);
			constrContentTag.setUndefSize(this.FUseUndefSize);
			simpleContentTag = (TElASN1SimpleTag)constrContentTag.getField(constrContentTag.addField(false));
			simpleContentTag.setTagId((byte)0x04);
		}
		else
		{
			simpleContentTag = (TElASN1SimpleTag)message.getField(message.addField(false));
			simpleContentTag.setTagId((byte)0x80); // defining the implicit tag
		}
		if (encrContent.getDataSource() != null)
			encrContent.getDataSource().clone(simpleContentTag.getDataSource());
		else
			simpleContentTag.setContent(SBBufferUtils.cloneArray(encrContent.getEncryptedContent()));
	}

	protected final void saveSignedData(TElASN1ConstrainedTag message)
	{
		TElASN1ConstrainedTag content;
		TElASN1SimpleTag version;
		TElASN1SimpleTag data;
		TElASN1SimpleTag simpleDataTag;
		TElASN1ConstrainedTag octetString;
		TElByteArrayList digestAlgs;
		TElASN1ConstrainedTag digestsTag;
		byte[] buf = new byte[0];
		int i = 0;
		content = (TElASN1ConstrainedTag)message.getField(message.addField(true));
		content.setTagId((byte)0x30);
		content.setUndefSize(this.FUseUndefSize);
		version = (TElASN1SimpleTag)content.getField(content.addField(false));
		version.setTagId((byte)0x02);
		version.setContent(SBBufferUtils.getByteArrayFromByte((byte)(FSignedData.getVersion() & 0xff)));
		digestsTag = (TElASN1ConstrainedTag)content.getField(content.addField(true));
		digestsTag.setTagId((byte)0x31);
		digestAlgs = new TElByteArrayList();
		try
		{
			for (int stop_73 = FSignedData.getSignerCount() - 1, i_i = 0; i_i <= stop_73; i_i++)
			{
				i = i_i;
				if (digestAlgs.indexOf(FSignedData.getSigner(i).FDigestAlgorithm) == -1)
					digestAlgs.add(FSignedData.getSigner(i).FDigestAlgorithm);
			}
			for (int stop_74 = digestAlgs.getCount() - 1, i_i = 0; i_i <= stop_74; i_i++)
			{
				i = i_i;
				SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag)digestsTag.getField(digestsTag.addField(true)), digestAlgs.getItem(i), new byte[0], (byte)0, true);
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { digestAlgs });
		}
		if (getSignedData().getPreserveCachedContent() && ((getSignedData().getRawMultipartContent() != null) && ((getSignedData().getRawMultipartContent().length) != 0)))
		{
			data = (TElASN1SimpleTag)content.getField(content.addField(false));
			data.setWriteHeader(false);
			buf = new byte[((FSignedData.getEnvelopedContentPrefix() == null) ? 0 : FSignedData.getEnvelopedContentPrefix().length) + ((FSignedData.getRawMultipartContent() == null) ? 0 : FSignedData.getRawMultipartContent().length) + ((FSignedData.getEnvelopedContentPostfix() == null) ? 0 : FSignedData.getEnvelopedContentPostfix().length)];
			byte[] src = FSignedData.FEnvelopedContentPrefix;
			SBBufferUtils.sbMove(src, 0, buf, 0, (FSignedData.FEnvelopedContentPrefix == null) ? 0 : FSignedData.FEnvelopedContentPrefix.length);
			src = FSignedData.getRawMultipartContent();
			SBBufferUtils.sbMove(src, 0, buf, (FSignedData.FEnvelopedContentPrefix == null) ? 0 : FSignedData.FEnvelopedContentPrefix.length, (FSignedData.getRawMultipartContent() == null) ? 0 : FSignedData.getRawMultipartContent().length);
			src = FSignedData.FEnvelopedContentPostfix;
			SBBufferUtils.sbMove(src, 0, buf, ((FSignedData.getRawMultipartContent() == null) ? 0 : FSignedData.getRawMultipartContent().length) + ((FSignedData.FEnvelopedContentPrefix == null) ? 0 : FSignedData.FEnvelopedContentPrefix.length), (FSignedData.FEnvelopedContentPostfix == null) ? 0 : FSignedData.FEnvelopedContentPostfix.length);
			data.setContent(buf);
		}
		else
		{
			octetString = (TElASN1ConstrainedTag)content.getField(content.addField(true));
			octetString.setTagId((byte)0x30);
			simpleDataTag = (TElASN1SimpleTag)octetString.getField(octetString.addField(false));
			simpleDataTag.setTagId((byte)0x06);
			if ((FSignedData.FContentType == null) || (FSignedData.FContentType.length <= 0))
				simpleDataTag.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
			else
				simpleDataTag.setContent(SBBufferUtils.cloneArray(FSignedData.FContentType));
			if (FSignedData.getDataSource().getSize() <= 0)
				octetString.setUndefSize(this.FUseUndefSize);
			else
			{
				if (!this.FUseImplicitContent)
				{
					TElASN1ConstrainedTag contentTag = (TElASN1ConstrainedTag)octetString.getField(octetString.addField(true));
					contentTag.setTagId((byte)0xA0);
					contentTag.setUndefSize(this.FUseUndefSize);
					data = (TElASN1SimpleTag)contentTag.getField(contentTag.addField(false));
					data.setTagId((byte)0x04);
				}
				else
				{
					data = (TElASN1SimpleTag)octetString.getField(octetString.addField(false));
					data.setTagId((byte)0xA0);
				}
				FSignedData.getDataSource().clone(data.getDataSource());
				octetString.setUndefSize(this.FUseUndefSize);
			}
		}
		if (getSignedData().getPreserveCachedElements() && ((getSignedData().FEncodedCertificates != null) && (getSignedData().FEncodedCertificates.length != 0)))
		{
			data = (TElASN1SimpleTag)content.getField(content.addField(false));
			data.setWriteHeader(false);
			data.setContent(getSignedData().FEncodedCertificates);
		}
		else if (FSignedData.FCertStorage.getCount() > 0)
		{
			TElASN1ConstrainedTag certTag = (TElASN1ConstrainedTag)content.getField(content.addField(true));
			saveCertificates(FSignedData.FCertStorage, certTag);
			certTag.setTagId((byte)0xA0);
		}
		if (getSignedData().getPreserveCachedElements() && ((getSignedData().FEncodedCRLs != null) && (getSignedData().FEncodedCRLs.length != 0)))
		{
			data = (TElASN1SimpleTag)content.getField(content.addField(false));
			data.setWriteHeader(false);
			data.setContent(getSignedData().FEncodedCRLs);
			TElASN1ConstrainedTag signerTag = (TElASN1ConstrainedTag)content.getField(content.addField(true));
			saveSignerInfos(signerTag, FSignedData.FSignerList);
		}
		else
		{
			if ((FSignedData.FCRLStorage.getCount() > 0) || (FSignedData.FOCSPStorage.getCount() > 0))
			{
				TElASN1ConstrainedTag crlTag = (TElASN1ConstrainedTag)content.getField(content.addField(true));
				saveCRLs(FSignedData.FCRLStorage, FSignedData.FOCSPStorage, crlTag);
				crlTag.setTagId((byte)0xA1);
			}
			TElASN1ConstrainedTag signerTag = (TElASN1ConstrainedTag)content.getField(content.addField(true));
			saveSignerInfos(signerTag, FSignedData.FSignerList);
		}
	}

	protected final void saveCertificates(TElCustomCertStorage certs, TElASN1ConstrainedTag message)
	{
		byte[] buf = new byte[0];
		int i = 0;
		for (int stop_75 = certs.getCount() - 1, i_i = 0; i_i <= stop_75; i_i++)
		{
			i = i_i;
			TElASN1SimpleTag simpleCertTag = (TElASN1SimpleTag)message.getField(message.addField(false));
			simpleCertTag.setWriteHeader(false);
			buf = new byte[certs.getCertificate(i).getCertificateSize()];
			SBBufferUtils.sbMove(certs.getCertificate(i).getCertificateBinary(), 0, buf, 0, buf.length);
			simpleCertTag.setContent(SBBufferUtils.cloneArray(buf));
		}
	}

	protected final void saveCRLs(TElCustomCRLStorage crls, TElOCSPResponseStorage ocspResponses, TElASN1ConstrainedTag message)
	{
		TSBInteger size = new TSBInteger();
		byte[] buf = new byte[0];
		int i = 0;
		for (int stop_76 = crls.getCount() - 1, i_i = 0; i_i <= stop_76; i_i++)
		{
			i = i_i;
			TElASN1SimpleTag simpleCertTag = (TElASN1SimpleTag)message.getField(message.addField(false));
			simpleCertTag.setWriteHeader(false);
			TSBInteger.assign(0).fpcDeepCopy(size);
			crls.getCRL(i).saveToBuffer(buf, size);
			buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(size)], false, true);
			crls.getCRL(i).saveToBuffer(buf, size);
			buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(size)], false, true);
			simpleCertTag.setContent(SBBufferUtils.cloneArray(buf));
		}
		if (ocspResponses == null)
			return;
		for (int stop_77 = ocspResponses.getCount() - 1, i_i = 0; i_i <= stop_77; i_i++)
		{
			i = i_i;
			TElASN1ConstrainedTag crlTag = (TElASN1ConstrainedTag)message.getField((message.addField(true)));
			crlTag.setTagId((byte)0xA1);
			TElASN1SimpleTag simpleCertTag = (TElASN1SimpleTag)crlTag.getField(crlTag.addField(false));
			simpleCertTag.setTagId((byte)0x06);
			simpleCertTag.setContent(TByteArrayConst.assign(SBOCSPCommon.SB_OID_OCSP_RESPONSE));
			simpleCertTag = (TElASN1SimpleTag)crlTag.getField(crlTag.addField(false));
			simpleCertTag.setWriteHeader(false);
			TSBInteger.assign(0).fpcDeepCopy(size);
			ocspResponses.getResponse(i).save(buf, 0, size);
			buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(size)], false, true);
			ocspResponses.getResponse(i).save(buf, 0, size);
			buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(size)], false, true);
			simpleCertTag.setContent(SBBufferUtils.cloneArray(buf));
		}
	}

	protected final void saveSignerInfos(TElASN1ConstrainedTag message, ArrayList signerList)
	{
		message.setTagId((byte)0x31);
		for (int stop_78 = signerList.getCount() - 1, i_i = 0; i_i <= stop_78; i_i++)
		{
			int i = i_i;
			SBPKCS7.saveSignerInfo((TElASN1ConstrainedTag)message.getField(message.addField(true)), (TElPKCS7Signer)signerList.getItem(i));
		}
	}

	protected final void saveDigestedData(TElASN1ConstrainedTag message)
	{
		TElASN1ConstrainedTag theData;
		TElASN1SimpleTag version;
		TElASN1ConstrainedTag contentInfo;
		TElASN1ConstrainedTag content;
		TElASN1SimpleTag contentType;
		TElASN1SimpleTag data;
		TElASN1SimpleTag digest;
		theData = (TElASN1ConstrainedTag)message.getField(message.addField(true));
		theData.setTagId((byte)0x30);
		theData.setUndefSize(this.FUseUndefSize);
		version = (TElASN1SimpleTag)theData.getField(theData.addField(false));
		version.setTagId((byte)0x02);
		version.setContent(SBBufferUtils.getByteArrayFromByte((byte)(FDigestedData.FVersion & 0xff)));
		SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag)theData.getField(theData.addField(true)), FDigestedData.FDigestAlgorithm, FDigestedData.FDigestAlgorithmParams, (byte)0, true);
		contentInfo = (TElASN1ConstrainedTag)theData.getField(theData.addField(true));
		contentInfo.setTagId((byte)0x30);
		contentType = (TElASN1SimpleTag)contentInfo.getField(contentInfo.addField(false));
		contentType.setTagId((byte)0x06);
		contentType.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
		content = (TElASN1ConstrainedTag)contentInfo.getField(contentInfo.addField(true));
		content.setTagId((byte)0xA0);
		data = (TElASN1SimpleTag)content.getField(content.addField(false));
		data.setTagId((byte)0x04);
		data.setContent(SBBufferUtils.cloneArray(FDigestedData.FContent));
		digest = (TElASN1SimpleTag)theData.getField(theData.addField(false));
		digest.setTagId((byte)0x04);
		digest.setContent(SBBufferUtils.cloneArray(FDigestedData.FDigest));
	}

	protected final void saveEncryptedData(TElASN1ConstrainedTag message)
	{
		TElASN1ConstrainedTag theData;
		TElASN1SimpleTag version;
		theData = (TElASN1ConstrainedTag)message.getField(message.addField(true));
		theData.setTagId((byte)0x30);
		theData.setUndefSize(this.FUseUndefSize);
		version = (TElASN1SimpleTag)theData.getField(theData.addField(false));
		version.setTagId((byte)0x02);
		version.setContent(SBBufferUtils.getByteArrayFromByte((byte)(FEncryptedData.FVersion & 0xff)));
		saveEncryptedContentInfo((TElASN1ConstrainedTag)theData.getField(theData.addField(true)), FEncryptedData.FEncryptedContent);
	}

	protected final void saveSignedAndEnvelopedData(TElASN1ConstrainedTag message)
	{
		TElASN1ConstrainedTag theData;
		TElASN1SimpleTag version;
		TElASN1ConstrainedTag theMessage;
		TElByteArrayList digestAlgs;
		int i = 0;
		theData = (TElASN1ConstrainedTag)message.getField(message.addField(true));
		theData.setTagId((byte)0x30);
		theData.setUndefSize(this.FUseUndefSize);
		version = (TElASN1SimpleTag)theData.getField(theData.addField(false));
		version.setTagId((byte)0x02);
		version.setContent(SBBufferUtils.getByteArrayFromByte((byte)(FSignedAndEnvelopedData.FVersion & 0xff)));
		saveRecipientInfos((TElASN1ConstrainedTag)theData.getField(theData.addField(true)), FSignedAndEnvelopedData.FRecipientList);
		theMessage = (TElASN1ConstrainedTag)theData.getField(theData.addField(true));
		theMessage.setTagId((byte)0x31);
		digestAlgs = new TElByteArrayList();
		try
		{
			for (int stop_79 = FSignedAndEnvelopedData.getSignerCount() - 1, i_i = 0; i_i <= stop_79; i_i++)
			{
				i = i_i;
				if (digestAlgs.indexOf(FSignedAndEnvelopedData.getSigner(i).FDigestAlgorithm) == -1)
					digestAlgs.add(FSignedAndEnvelopedData.getSigner(i).FDigestAlgorithm);
			}
			for (int stop_80 = digestAlgs.getCount() - 1, i_i = 0; i_i <= stop_80; i_i++)
			{
				i = i_i;
				SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag)theMessage.getField(theMessage.addField(true)), digestAlgs.getItem(i), null, (byte)0, true);
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { digestAlgs });
		}
		saveEncryptedContentInfo((TElASN1ConstrainedTag)theData.getField(theData.addField(true)), FSignedAndEnvelopedData.FEncryptedContent);
		if (FSignedAndEnvelopedData.getPreserveCachedElements() && ((FSignedAndEnvelopedData.FEncodedCertificates != null) && (FSignedAndEnvelopedData.FEncodedCertificates.length != 0)))
		{
			TElASN1SimpleTag data = (TElASN1SimpleTag)theData.getField(theData.addField(false));
			data.setWriteHeader(false);
			data.setContent(FSignedAndEnvelopedData.FEncodedCertificates);
		}
		else if (FSignedAndEnvelopedData.FCertStorage.getCount() > 0)
		{
			TElASN1ConstrainedTag certTag = (TElASN1ConstrainedTag)theData.getField(theData.addField(true));
			saveCertificates(FSignedAndEnvelopedData.FCertStorage, certTag);
			certTag.setTagId((byte)0xA0);
		}
		if (FSignedAndEnvelopedData.getPreserveCachedElements() && ((FSignedAndEnvelopedData.FEncodedCRLs != null) && (FSignedAndEnvelopedData.FEncodedCRLs.length != 0)))
		{
			TElASN1SimpleTag data = (TElASN1SimpleTag)theData.getField(theData.addField(false));
			data.setWriteHeader(false);
			data.setContent(FSignedAndEnvelopedData.FEncodedCRLs);
			TElASN1ConstrainedTag signerTag = (TElASN1ConstrainedTag)theData.getField(theData.addField(true));
			saveSignerInfos(signerTag, FSignedAndEnvelopedData.FSignerList);
		}
		else
		{
			if ((FSignedAndEnvelopedData.FCRLStorage.getCount() > 0) || (FSignedAndEnvelopedData.FOCSPStorage.getCount() > 0))
			{
				TElASN1ConstrainedTag crlTag = (TElASN1ConstrainedTag)theData.getField(theData.addField(true));
				saveCRLs(FSignedAndEnvelopedData.FCRLStorage, FSignedAndEnvelopedData.FOCSPStorage, crlTag);
				crlTag.setTagId((byte)0xA1);
			}
			TElASN1ConstrainedTag signerTag = (TElASN1ConstrainedTag)theData.getField(theData.addField(true));
			saveSignerInfos(signerTag, FSignedAndEnvelopedData.FSignerList);
		}
	}

	protected final void saveAuthenticatedData(TElASN1ConstrainedTag message)
	{
		TElASN1ConstrainedTag theData;
		TElASN1SimpleTag version;
		TElASN1ConstrainedTag theMessage;
		int i = 0;
		theData = (TElASN1ConstrainedTag)message.getField(message.addField(true));
		theData.setTagId((byte)0x30);
		theData.setUndefSize(this.FUseUndefSize);
		version = (TElASN1SimpleTag)theData.getField(theData.addField(false));
		version.setTagId((byte)0x02);
		version.setContent(SBBufferUtils.getByteArrayFromByte((byte)(FAuthenticatedData.FVersion & 0xff)));
		if ((FAuthenticatedData.FOriginatorCertificates.getCount() > 0) || (FAuthenticatedData.FOriginatorCRLs.getCount() > 0))
			saveOriginatorInfo((TElASN1ConstrainedTag)theData.getField(theData.addField(true)), FAuthenticatedData.FOriginatorCertificates, FAuthenticatedData.FOriginatorCRLs);
		saveRecipientInfos((TElASN1ConstrainedTag)theData.getField(theData.addField(true)), FAuthenticatedData.FRecipientList);
		SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag)theData.getField(theData.addField(true)), FAuthenticatedData.FMacAlgorithm, null, (byte)0, true);
		if (FAuthenticatedData.FAuthenticatedAttributes.getCount() > 0)
			SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag)theData.getField(theData.addField(true)), FAuthenticatedData.FDigestAlgorithm, null, (byte)0xA1, true);
		theMessage = (TElASN1ConstrainedTag)theData.getField(theData.addField(true));
		theMessage.setTagId((byte)0x30);
		TElASN1SimpleTag simpleTag = (TElASN1SimpleTag)theMessage.getField(theMessage.addField(false));
		simpleTag.setTagId((byte)0x06);
		simpleTag.setContent(FAuthenticatedData.FContentType);
		TElASN1ConstrainedTag contentTag = (TElASN1ConstrainedTag)theMessage.getField(theMessage.addField(true));
		contentTag.setTagId((byte)0xA0);
		if (FAuthenticatedData.getContentPartCount() > 1)
		{
			TElASN1ConstrainedTag octetStringTag = (TElASN1ConstrainedTag)contentTag.getField(contentTag.addField(true));
			octetStringTag.setTagId((byte)0x24);
			for (int stop_81 = FAuthenticatedData.getContentPartCount() - 1, i_i = 0; i_i <= stop_81; i_i++)
			{
				i = i_i;
				simpleTag = (TElASN1SimpleTag)octetStringTag.getField(octetStringTag.addField(false));
				simpleTag.setTagId((byte)0x04);
				FAuthenticatedData.getContentPart(i).clone(simpleTag.getDataSource());
			}
		}
		else
		{
			simpleTag = (TElASN1SimpleTag)contentTag.getField(contentTag.addField(false));
			simpleTag.setTagId((byte)0x04);
			FAuthenticatedData.getDataSource().clone(simpleTag.getDataSource());
		}
		if (FAuthenticatedData.FAuthenticatedAttributes.getCount() > 0)
		{
			TElASN1ConstrainedTag authenticatedAttrs = (TElASN1ConstrainedTag)theData.getField(theData.addField(true));
			SBPKCS7Utils.saveAttributes(authenticatedAttrs, FAuthenticatedData.FAuthenticatedAttributes, (byte)0x31);
			authenticatedAttrs.setTagId((byte)0xA2);
		}
		simpleTag = (TElASN1SimpleTag)theData.getField(theData.addField(false));
		simpleTag.setTagId((byte)0x04);
		simpleTag.setContent(FAuthenticatedData.FMac);
		if (FAuthenticatedData.FUnauthenticatedAttributes.getCount() > 0)
		{
			TElASN1ConstrainedTag unauthenticatedAttrs = (TElASN1ConstrainedTag)theData.getField(theData.addField(true));
			SBPKCS7Utils.saveAttributes(unauthenticatedAttrs, FAuthenticatedData.FUnauthenticatedAttributes, (byte)0x31);
			unauthenticatedAttrs.setTagId((byte)0xA3);
		}
	}

	protected final void saveAuthEnvelopedData(TElASN1ConstrainedTag message)
	{
		TElASN1ConstrainedTag theData;
		TElASN1SimpleTag version;
		TElASN1SimpleTag occupiedSimpleTag;
		theData = (TElASN1ConstrainedTag)message.getField(message.addField(true));
		theData.setTagId((byte)0x30);
		theData.setUndefSize(this.FUseUndefSize);
		version = (TElASN1SimpleTag)theData.getField(theData.addField(false));
		version.setTagId((byte)0x02);
		version.setContent(SBBufferUtils.getByteArrayFromByte((byte)(FAuthEnvelopedData.FVersion & 0xff)));
		if ((FAuthEnvelopedData.FOriginatorCertificates.getCount() > 0) || (FAuthEnvelopedData.FOriginatorCRLs.getCount() > 0))
		{
			saveOriginatorInfo((TElASN1ConstrainedTag)theData.getField(theData.addField(true)), FAuthEnvelopedData.FOriginatorCertificates, FAuthEnvelopedData.FOriginatorCRLs);
		}
		saveRecipientInfos((TElASN1ConstrainedTag)theData.getField(theData.addField(true)), FAuthEnvelopedData.FRecipientList);
		saveEncryptedContentInfo((TElASN1ConstrainedTag)theData.getField(theData.addField(true)), FAuthEnvelopedData.FAuthEncryptedContent);
		if (FAuthEnvelopedData.FAuthenticatedAttributes.getCount() > 0)
		{
			TElASN1ConstrainedTag authAttrs = (TElASN1ConstrainedTag)theData.getField(theData.addField(true));
			SBPKCS7Utils.saveAttributes(authAttrs, FAuthEnvelopedData.FAuthenticatedAttributes, (byte)0x31);
			authAttrs.setTagId((byte)0xA1);
		}
		occupiedSimpleTag = (TElASN1SimpleTag)theData.getField(theData.addField(false));
		occupiedSimpleTag.setTagId((byte)0x04);
		if (FAuthEnvelopedData.FMacDataSource == null)
			occupiedSimpleTag.setContent(SBBufferUtils.cloneArray(FAuthEnvelopedData.FMac));
		else
			FAuthEnvelopedData.FMacDataSource.clone(occupiedSimpleTag.getDataSource());
		if (FAuthEnvelopedData.FUnauthenticatedAttributes.getCount() > 0)
		{
			TElASN1ConstrainedTag unauthAttrs = (TElASN1ConstrainedTag)theData.getField(theData.addField(true));
			SBPKCS7Utils.saveAttributes(unauthAttrs, FAuthEnvelopedData.FUnauthenticatedAttributes, (byte)0x31);
			unauthAttrs.setTagId((byte)0xA2);
		}
	}

	public final void setData(byte[] value)
	{
		this.FData = SBBufferUtils.cloneArray(value);
	}

	public final void setCustomContentType(byte[] value)
	{
		this.FCustomContentType = SBBufferUtils.cloneArray(value);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
