/*
 * Builds a full PKI response from an inner TElPKIResponse, signs it, optionally encrypts and
 * base64-armours it, and reads such a response back into its parts. saveToBuffer serializes the
 * inner response and wraps it in a signed CMS message with one signature per signing certificate.
 * It encrypts the result when encryption certificates are set. loadFromBuffer reverses these
 * steps: it fills the issued certificate and CRL storages and rebuilds the inner response.
 * FControlAttributes mirrors the inner response's control sequence, one wrapper per tagged
 * attribute at the same index, and the add, remove and load methods keep both lists in step.
 */
package obnorix.PKI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageDecryptor;
import obnorix.Base.TElMessageEncryptor;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBInteger;

/**
 * Owns the inner response, the issued-certificate storage, the CRL storage and the control
 * attribute wrappers, all freed by Destroy. The signing and encryption storages are only
 * referenced.
 */
public class TElFullPKIResponse extends TSBBaseObject
{
	/**
	 * Given to the encryptor on save and to the decryptor on load. When it is null or empty, save
	 * does not encrypt.
	 */
	TElCustomCertStorage FEncryptionCertificates;
	TElMemoryCRLStorage FIssuerCRLs = new TElMemoryCRLStorage(null);
	/**
	 * Supplies the certificates that sign on save, and at least one is required. On load it is the
	 * certificate store handed to the signed message.
	 */
	TElCustomCertStorage FSigningCertificates;
	/**
	 * Called once per signature during load when a handler is assigned.
	 */
	TSBFullPKISignatureEvent FOnSignature = new TSBFullPKISignatureEvent();
	/**
	 * Replaced by a new instance on each load, so content from before a load does not survive it.
	 */
	TElPKIResponse FPKIResponse = new TElPKIResponse();
	/**
	 * Passed to every signature on save. On load it is cleared and refilled from the signatures'
	 * certificate values.
	 */
	TElCustomCertStorage FIssuedCertificates = new TElMemoryCertStorage(null);
	/**
	 * Defaults to binary. saveToBuffer checks for ordinal 1 to produce armoured text instead.
	 */
	TSBFullPKIFormat FStoreFormat = TSBFullPKIFormat.fpfBinary;
	/**
	 * Holds one TElControlAttribute per control sequence entry of the inner response, at the same
	 * index.
	 */
	ArrayList FControlAttributes = new ArrayList();
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Frees every wrapper before the list that holds it, then the inner response and the two owned
	 * storages. The signing and encryption storages are not freed here.
	 */
	@Override
	public void Destroy()
	{
		int i = 0;
		// Runs i from 0 to stop inclusive. With an empty list stop is -1, so the body never runs.
		// The same loop shape recurs below.
		for (int stop = FControlAttributes.getCount() - 1; stop >= 0; i += 1)
		{
			TElControlAttribute temp = (TElControlAttribute)FControlAttributes.getItem(i);
			Object[] freeAndNilTemp0 = { temp };
			SBUtils.freeAndNil(freeAndNilTemp0);
			temp = (TElControlAttribute)freeAndNilTemp0[0];
			if (stop <= i)
				break;
		}
		Object[] freeAndNilTemp1 = { FControlAttributes };
		SBUtils.freeAndNil(freeAndNilTemp1);
		FControlAttributes = (ArrayList)freeAndNilTemp1[0];
		Object[] freeAndNilTemp2 = { FPKIResponse };
		SBUtils.freeAndNil(freeAndNilTemp2);
		FPKIResponse = (TElPKIResponse)freeAndNilTemp2[0];
		Object[] freeAndNilTemp3 = { FIssuedCertificates };
		SBUtils.freeAndNil(freeAndNilTemp3);
		FIssuedCertificates = (TElCustomCertStorage)freeAndNilTemp3[0];
		Object[] freeAndNilTempCRL = { FIssuerCRLs };
		SBUtils.freeAndNil(freeAndNilTempCRL);
		FIssuerCRLs = (TElMemoryCRLStorage)freeAndNilTempCRL[0];
		super.Destroy();
	}
	
	/**
	 * On entry size is the capacity of buffer from offset; on return it holds the length of the
	 * full output. When the output does not fit, the method copies nothing and returns false.
	 * Callers therefore pass size 0 first to learn the length, then call again with a buffer that
	 * large. Each call rebuilds, signs and encrypts the message anew.
	 */
	public final boolean saveToBuffer(byte[] buffer, int offset, TSBInteger size)
	{
		boolean result = false;
		byte[] dummy = new byte[0];
		byte[] destData;
		int destLen = 0;
		// first pass only queries the required length
		byte[][] dummyHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(dummyHolder, 0);
		dummyHolder[0] = dummy;
		int[] dummyLen = { 0 };
		FPKIResponse.saveToBuffer(dummyHolder, 0, dummyLen);
		dummy = dummyHolder[0];
		destLen = dummyLen[0];
		// Sizes the destination from the length the first pass reported.
		destData = (byte[])(system.fpc_setlength_dynarr_generic(dummy, new byte[destLen], false, true));
		byte[][] destHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(destHolder, 0);
		destHolder[0] = destData;
		int[] destLenHolder = new int[1];
		destLenHolder[0] = destLen;
		FPKIResponse.saveToBuffer(destHolder, 0, destLenHolder);
		destData = destHolder[0];
		destLen = destLenHolder[0];
		// Trims the array when the second pass reported a length other than the one allocated.
		if (((destData != null) ? destData.length : 0) != destLen)
			destData = (byte[])(system.fpc_setlength_dynarr_generic(destData, new byte[destLen], false, true));
		try
		{
			TElSignedCMSMessage o = new TElSignedCMSMessage();
			try
			{
				TElMemoryCertStorage issuingCerts = new TElMemoryCertStorage(null);
				try
				{
					if (FSigningCertificates != null)
						FSigningCertificates.exportTo(issuingCerts);
					// A null or empty signing storage ends the save with an exception before any
					// output is produced.
					if (issuingCerts.getCount() == 0)
						throw new EElCertificateRequestError("No signing certificates specified");
					// The serialized inner response becomes the content of the signed message.
					o.createNew(destData, 0, ((destData != null) ? destData.length : 0));
					o.setContentType(TByteArrayConst.assign(SBConstants.SB_CMC_OID_PKI_RESPONSE));
					o.setUseUndefSize(false);
					int i = 0;
					for (int stop = issuingCerts.getCount() - 1; stop >= 0; i += 1)
					{
						// Adds one signature per certificate in the exported copy, and each
						// signature is given the issued-certificates storage.
						int index = o.addSignature();
						o.getSignature(index).sign((TElX509Certificate)issuingCerts.getCertificateList().getItem(i), FIssuedCertificates);
						if (stop <= i)
							break;
					}
					TElMemoryStream memstr = new TElMemoryStream();
					try
					{
						// The signed message goes into memory first so that the encryptor can read
						// it as a stream.
						o.save(memstr);
						memstr.setPosition(0);
						if ((FEncryptionCertificates != null) && (FEncryptionCertificates.getCount() > 0))
						{
							TElMessageEncryptor encryptor = new TElMessageEncryptor();
							try
							{
								TElMemoryStream res = new TElMemoryStream();
								try
								{
									encryptor.setCertStorage(FEncryptionCertificates);
									// Any non-zero code from the encryptor aborts the save with
									// that code in the message. The finally blocks still free the
									// streams and the encryptor.
									int ret = encryptor.encrypt(memstr, res, 0);
									if (ret != 0)
										throw new EElCertificateRequestError(SBStrUtils.format("Encryption error %d", new Object[] { Integer.valueOf(ret) }));
									res.setPosition(0);
									memstr.setPosition(0);
									// Copies the encrypted bytes into memstr from position 0, so
									// the read after this branch takes its data from memstr
									// whether or not encryption ran.
									SBStreams.copyStream(res, memstr, 0, res.getLength(), true);
									memstr.setPosition(0);
								}
								finally
								{
									Object[] freeAndNilTemp4 = { res };
									SBUtils.freeAndNil(freeAndNilTemp4);
									res = (TElMemoryStream)freeAndNilTemp4[0];
								}
							}
							finally
							{
								Object[] freeAndNilTemp5 = { encryptor };
								SBUtils.freeAndNil(freeAndNilTemp5);
								encryptor = (TElMessageEncryptor)freeAndNilTemp5[0];
							}
						}
						// destData is replaced by the final signed, and possibly encrypted, bytes.
						destData = (byte[])(system.fpc_setlength_dynarr_generic(destData, new byte[(int)(SBStreams.streamSize(memstr))], false, true));
						memstr.read(destData, 0, ((destData != null) ? destData.length : 0));
					}
					finally
					{
						Object[] freeAndNilTemp6 = { memstr };
						SBUtils.freeAndNil(freeAndNilTemp6);
						memstr = (TElMemoryStream)freeAndNilTemp6[0];
					}
				}
				finally
				{
					Object[] freeAndNilTemp7 = { issuingCerts };
					SBUtils.freeAndNil(freeAndNilTemp7);
					issuingCerts = (TElMemoryCertStorage)freeAndNilTemp7[0];
				}
			}
			finally
			{
				Object[] freeAndNilTemp8 = { o };
				SBUtils.freeAndNil(freeAndNilTemp8);
				o = (TElSignedCMSMessage)freeAndNilTemp8[0];
			}
			// PEM-armoured output
			if (FStoreFormat.fpcOrdinal() == 1)
			{
				String output = "";
				output += "-----BEGIN CERTIFICATE RESPONSE-----\r\n";
				output += SBEncoding.base64EncodeArray(destData, true);
				output += "\r\n";
				output += "-----END CERTIFICATE RESPONSE-----";
				output += "\r\n";
				byte[][] releaseHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(releaseHolder, 0);
				releaseHolder[0] = destData;
				SBUtils.releaseArray(releaseHolder);
				destData = releaseHolder[0];
				destData = SBStrUtils.strToUTF8(output);
			}
			// Example: 1500 bytes of output with size 0 returns false and sets size to 1500. A
			// second call with a 1500-byte buffer and size 1500 copies all the bytes and returns
			// true.
			if (TSBInteger.greater(TSBInteger.assign(destData != null ? destData.length : 0), size))
			{
				result = false;
				TSBInteger.assign(destData != null ? destData.length : 0).fpcDeepCopy(size);
			}
			else
			{
				result = true;
				SBBufferUtils.sbMove(destData, 0, buffer, offset, destData != null ? destData.length : 0);
				TSBInteger.assign(destData != null ? destData.length : 0).fpcDeepCopy(size);
			}
		}
		finally
		{
			// Releases the working array whether the method returns or throws.
			byte[][] releaseHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(releaseHolder, 0);
			releaseHolder[0] = destData;
			SBUtils.releaseArray(releaseHolder);
			destData = releaseHolder[0];
		}
		return result;
	}
	
	/**
	 * Reads size bytes from offset, decrypting first when possible, then opens the signed message,
	 * collects its certificates and CRLs, and parses its content. A failure in decryption or in
	 * opening the signed message leaves the current state untouched, because nothing is cleared
	 * before the open succeeds.
	 */
	public final void loadFromBuffer(byte[] buffer, int offset, int size)
	{
		byte[] signedData = SBUtils.emptyArray();
		TSBInteger signedLen = new TSBInteger();
		boolean decrypted;
		TElMessageDecryptor encr = new TElMessageDecryptor();
		try
		{
			encr.setCertStorage(FEncryptionCertificates);
			byte[] dummy = new byte[0];
			TSBInteger.assign(0).fpcDeepCopy(signedLen);
			// The first call passes no output array, so signedLen receives the size needed. The
			// second call fills signedData at that size.
			encr.decrypt(buffer, offset, size, null, 0, signedLen);
			signedData = (byte[])(system.fpc_setlength_dynarr_generic(dummy, new byte[TSBInteger.assign(signedLen)], false, true));
			int ret = encr.decrypt(buffer, offset, size, signedData, 0, signedLen);
			// 8193 is tolerated; on any non-zero result the input is used as is
			if ((ret != 0) && (ret != 8193))
				throw new EElCertificateRequestError(SBStrUtils.format("Decryption error %d", new Object[] { Integer.valueOf(ret) }));
			// Trims to the length the decryptor actually wrote.
			signedData = (byte[])(system.fpc_setlength_dynarr_generic(signedData, new byte[TSBInteger.assign(signedLen)], false, true));
			decrypted = ret == 0;
		}
		finally
		{
			Object[] freeAndNilTemp9 = { encr };
			SBUtils.freeAndNil(freeAndNilTemp9);
			encr = (TElMessageDecryptor)freeAndNilTemp9[0];
		}
		// Copies exactly size bytes from offset, so the signed message below is always read from
		// signedData.
		if (!decrypted)
		{
			signedData = (byte[])(system.fpc_setlength_dynarr_generic(signedData, new byte[size], false, true));
			SBBufferUtils.sbMove(buffer, offset, signedData, 0, size);
		}
		byte[] decMsg = SBUtils.emptyArray();
		try
		{
			TElMemoryStream o = new TElMemoryStream();
			try
			{
				o.write(signedData, 0, signedData != null ? signedData.length : 0);
				o.setPosition(0);
				TElSignedCMSMessage o2 = new TElSignedCMSMessage();
				try
				{
					// The signing storage serves as the certificate store for opening the signed
					// message.
					o2.setCertStorage(FSigningCertificates);
					o2.open(o, null, 0, 0);
					// Cleared only after the open succeeds, then refilled in signature order.
					FIssuedCertificates.clear();
					int i = 0;
					for (int stop = o2.getSignatureCount() - 1; stop >= 0; i += 1)
					{
						o2.getSignature(i).getCertificateValues().exportTo(FIssuedCertificates);
						// A false return from the handler stops the loop. That signature's
						// certificates are already exported at that point, but those of later
						// signatures are not.
						if (FOnSignature.method.code != null)
						{
							if (!FOnSignature.invoke(this, o2.getSignature(i)))
								break;
						}
						if (stop <= i)
							break;
					}
					// CRLs are replaced rather than merged.
					FIssuerCRLs.clear();
					o2.getCRLs().exportTo(FIssuerCRLs);
					// Sized to the content stream of the signed message, which holds the
					// serialized inner response.
					decMsg = (byte[])(system.fpc_setlength_dynarr_generic(signedData, new byte[(int)(o2.getContent().getSize())], false, true));
					o2.getContent().read(decMsg, 0, (decMsg != null ? decMsg.length : 0), 0);
				}
				finally
				{
					Object[] freeAndNilTemp10 = { o2 };
					SBUtils.freeAndNil(freeAndNilTemp10);
					o2 = (TElSignedCMSMessage)freeAndNilTemp10[0];
				}
			}
			finally
			{
				Object[] freeAndNilTemp11 = { o };
				SBUtils.freeAndNil(freeAndNilTemp11);
				o = (TElMemoryStream)freeAndNilTemp11[0];
			}
			// The old inner response is freed and a new one parses the content, so earlier CMS,
			// other message and control entries are dropped.
			Object[] freeAndNilTemp20 = { FPKIResponse };
			SBUtils.freeAndNil(freeAndNilTemp20);
			FPKIResponse = new TElPKIResponse();
			FPKIResponse.loadFromBuffer(decMsg, 0, ((decMsg != null) ? decMsg.length : 0));
			// Empties the wrapper list from its end, freeing each wrapper after removing it.
			while (FControlAttributes.getCount() > 0)
			{
				TElControlAttribute oldAttr = (TElControlAttribute)FControlAttributes.getItem(FControlAttributes.getCount() - 1);
				FControlAttributes.removeAt(FControlAttributes.getCount() - 1);
				Object[] freeAndNilTemp19 = { oldAttr };
				SBUtils.freeAndNil(freeAndNilTemp19);
				oldAttr = (TElControlAttribute)freeAndNilTemp19[0];
			}
			int i = 0;
			// Builds one wrapper per control sequence entry, in order, so that index i in both
			// lists refers to the same attribute. createInstance receives the tagged attribute and
			// loadFromTagged fills the result from it.
			for (int stop = FPKIResponse.getControlSequence().getCount() - 1; stop >= 0; i += 1)
			{
				TElControlAttribute temp = TElControlAttribute.createInstance(TElControlAttribute.class, (TElTaggedAttribute)FPKIResponse.getControlSequence().getItem(i));
				temp.loadFromTagged((TElTaggedAttribute)FPKIResponse.getControlSequence().getItem(i));
				FControlAttributes.add_2(temp);
				if (stop <= i)
					break;
			}
		}
		finally
		{
			byte[][] releaseHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(releaseHolder, 0);
			releaseHolder[0] = decMsg;
			SBUtils.releaseArray(releaseHolder);
			decMsg = releaseHolder[0];
		}
	}
	
	/**
	 * Reads the whole stream in one piece, with its length taken from SBStreams.streamSize, and
	 * passes the bytes to loadFromBuffer.
	 */
	public final void loadFromStream(TElStream stream)
	{
		byte[] buf = new byte[0];
		buf = (byte[])(system.fpc_setlength_dynarr_generic(buf, new byte[(int)(SBStreams.streamSize(stream))], false, true));
		stream.read(buf, 0, ((buf != null) ? buf.length : 0));
		loadFromBuffer(buf, 0, ((buf != null) ? buf.length : 0));
		byte[][] releaseHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(releaseHolder, 0);
		releaseHolder[0] = buf;
		SBUtils.releaseArray(releaseHolder);
		buf = releaseHolder[0];
	}
	
	/**
	 * Follows the two-call protocol of saveToBuffer. The first call with size 0 only reports the
	 * length, the second fills a buffer of that length, and one write sends the result.
	 */
	public final void saveToStream(TElStream stream)
	{
		TSBInteger sz = new TSBInteger();
		byte[] buffer = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(sz);
		saveToBuffer(buffer, 0, sz);
		buffer = (byte[])(system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(sz)], false, true));
		saveToBuffer(buffer, 0, sz);
		buffer = (byte[])(system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(sz)], false, true));
		stream.write(buffer, 0, ((buffer != null) ? buffer.length : 0));
		byte[][] releaseHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(releaseHolder, 0);
		releaseHolder[0] = buffer;
		SBUtils.releaseArray(releaseHolder);
		buffer = releaseHolder[0];
	}
	
	/**
	 * Reads the Java stream into an array with SBUtils.streamToBuffer and then loads from that
	 * array.
	 */
	public final void loadFromStream(InputStream stream)
	{
		byte[] buf = SBUtils.streamToBuffer(stream, 0);
		loadFromBuffer(buf, 0, ((buf != null) ? buf.length : 0));
	}
	
	/**
	 * Same two-call sequence as the TElStream overload. The bytes pass through
	 * SBUtils.byteArrayToJByteArray before the write, and errors from the Java stream propagate as
	 * IOException.
	 */
	public final void saveToStream(OutputStream stream) throws IOException
	{
		TSBInteger sz = new TSBInteger();
		byte[] buffer = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(sz);
		saveToBuffer(buffer, 0, sz);
		buffer = (byte[])(system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(sz)], false, true));
		saveToBuffer(buffer, 0, sz);
		buffer = (byte[])(system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(sz)], false, true));
		stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, ((buffer != null) ? buffer.length : 0));
		byte[][] releaseHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(releaseHolder, 0);
		releaseHolder[0] = buffer;
		SBUtils.releaseArray(releaseHolder);
		buffer = releaseHolder[0];
	}
	
	/**
	 * The file stream is freed in finally, even when signing or encryption throws.
	 */
	public final void saveToFile(String fileName)
	{
		TElFileStream stream = new TElFileStream(fileName, 1);
		try
		{
			saveToStream(stream);
		}
		finally
		{
			Object[] freeAndNilTemp12 = { stream };
			SBUtils.freeAndNil(freeAndNilTemp12);
			stream = (TElFileStream)freeAndNilTemp12[0];
		}
	}
	
	/**
	 * Frees the file stream in finally, even when decryption or parsing throws.
	 */
	public final void loadFromFile(String fileName)
	{
		TElFileStream stream = new TElFileStream(fileName, 66);
		try
		{
			loadFromStream(stream);
		}
		finally
		{
			Object[] freeAndNilTemp13 = { stream };
			SBUtils.freeAndNil(freeAndNilTemp13);
			stream = (TElFileStream)freeAndNilTemp13[0];
		}
	}
	
	/**
	 * Returns the stored wrapper itself, not a copy. Its index matches the control sequence entry
	 * it was built from.
	 */
	public final TElControlAttribute getControlAttribute(int index) throws Exception
	{
		if ((index < 0) || (FControlAttributes.getCount() <= index))
			throw new Exception("Index out of range");
		return (TElControlAttribute)FControlAttributes.getItem(index);
	}
	
	public final int getControlAttributeCount()
	{
		return FControlAttributes.getCount();
	}
	
	/**
	 * Unwraps the tagged entry and returns only its content info.
	 */
	public final TElContentInfo getCMS(int index) throws Exception
	{
		if ((index < 0) || (FPKIResponse.getCMSSequence().getCount() <= index))
			throw new Exception("Index out of range");
		return ((TElTaggedContentInfo)FPKIResponse.getCMSSequence().getItem(index)).getContentInfo();
	}
	
	public final int getCMSCount()
	{
		return FPKIResponse.getCMSSequence().getCount();
	}
	
	public final TElOtherMsg getOtherMessage(int index) throws Exception
	{
		if ((index < 0) || (FPKIResponse.getOtherMsgSequence().getCount() <= index))
			throw new Exception("Index out of range");
		return (TElOtherMsg)FPKIResponse.getOtherMsgSequence().getItem(index);
	}
	
	public final int getOtherMessageCount()
	{
		return FPKIResponse.getOtherMsgSequence().getCount();
	}
	
	/**
	 * Serializes the given attribute with the two-call size protocol and stores the bytes as the
	 * single value of a new tagged attribute at the end of the control sequence. A separate
	 * wrapper rebuilt from that tag is kept, and the passed object is not added to any list. The
	 * body part id is the returned index plus one, so with two entries present the new one gets
	 * index 2 and id 3.
	 */
	public final int addControlAttribute(TElControlAttribute controlAttribute)
	{
		TSBInteger sz = new TSBInteger();
		byte[] buffer = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(sz);
		controlAttribute.saveToBuffer(buffer, 0, sz);
		buffer = (byte[])(system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(sz)], false, true));
		controlAttribute.saveToBuffer(buffer, 0, sz);
		buffer = (byte[])(system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(sz)], false, true));
		TElTaggedAttribute tag;
		int retVal;
		tag = new TElTaggedAttribute();
		int index = FPKIResponse.getControlSequence().add_2(tag);
		tag.setBodyPartId(index + 1);
		tag.setAttrType(controlAttribute.getOID());
		tag.getAttrValues().add_2(new TElAttributeValue(buffer));
		TElControlAttribute temp = TElControlAttribute.createInstance(TElControlAttribute.class, tag);
		temp.loadFromTagged(tag);
		FControlAttributes.add_2(temp);
		retVal = index;
		return retVal;
	}
	
	/**
	 * Removes and frees the control sequence entry and the wrapper at the same index, which relies
	 * on the two lists staying parallel. The remaining entries keep their body part ids.
	 */
	public final void removeControlAttribute(int index) throws Exception
	{
		if ((index < 0) || (FPKIResponse.getControlSequence().getCount() <= index))
			throw new Exception("Index out of range");
		TElTaggedAttribute tempTagAttr = (TElTaggedAttribute)FPKIResponse.getControlSequence().getItem(index);
		FPKIResponse.getControlSequence().removeAt(index);
		Object[] freeAndNilTemp14 = { tempTagAttr };
		SBUtils.freeAndNil(freeAndNilTemp14);
		tempTagAttr = (TElTaggedAttribute)freeAndNilTemp14[0];
		TElControlAttribute temp = (TElControlAttribute)FControlAttributes.getItem(index);
		FControlAttributes.removeAt(index);
		Object[] freeAndNilTemp15 = { temp };
		SBUtils.freeAndNil(freeAndNilTemp15);
		temp = (TElControlAttribute)freeAndNilTemp15[0];
	}
	
	/**
	 * Appends a tagged content info holding contentType and content. Its body part id is the
	 * returned index plus one.
	 */
	public final int addCMS(byte[] content, byte[] contentType)
	{
		int retVal = 0;
		TElTaggedContentInfo cnt =  new TElTaggedContentInfo();
		int val = FPKIResponse.getCMSSequence().add_2(cnt);
		cnt.setBodyPartId(val + 1);
		cnt.getContentInfo().setContentType(contentType);
		cnt.getContentInfo().setContent(content);
		retVal = val;
		return retVal;
	}
	
	/**
	 * The removed entry is freed, so any reference obtained earlier through getCMS must not be
	 * used afterwards.
	 */
	public final void removeCMS(int index) throws Exception
	{
		if ((index < 0) || (FPKIResponse.getCMSSequence().getCount() <= index))
			throw new Exception("Index out of range");
		TElTaggedContentInfo cnt = (TElTaggedContentInfo)FPKIResponse.getCMSSequence().getItem(index);
		FPKIResponse.getCMSSequence().removeAt(index);
		Object[] freeAndNilTemp16 = { cnt };
		SBUtils.freeAndNil(freeAndNilTemp16);
		cnt = (TElTaggedContentInfo)freeAndNilTemp16[0];
	}
	
	/**
	 * Appends a tagged other message with the given type and value. Its body part id is the
	 * returned index plus one.
	 */
	public final int addOtherMsg(byte[] msgValue, byte[] msgType)
	{
		TElOtherMsg other;
		int retVal;
		other = new TElOtherMsg();
		int index = FPKIResponse.getOtherMsgSequence().add_2(other);
		other.setBodyPartId(index + 1);
		other.setMsgType(msgType);
		other.setMsgValue(msgValue);
		retVal = index;
		return retVal;
	}
	
	/**
	 * The removed message is freed, so a reference from getOtherMessage must not be kept past this
	 * call.
	 */
	public final void removeOtherMsg(int index) throws Exception
	{
		if ((index < 0) || (FPKIResponse.getOtherMsgSequence().getCount() <= index))
			throw new Exception("Index out of range");
		TElOtherMsg msg = (TElOtherMsg)FPKIResponse.getOtherMsgSequence().getItem(index);
		FPKIResponse.getOtherMsgSequence().removeAt(index);
		Object[] freeAndNilTemp17 = { msg };
		SBUtils.freeAndNil(freeAndNilTemp17);
		msg = (TElOtherMsg)freeAndNilTemp17[0];
	}
	
	/**
	 * Returns the body part id of the first entry whose bytes equal those of msg. It returns -1
	 * when nothing matches or when msg is none of the three handled types. A control attribute is
	 * compared by its serialized form, a full PKI request by its serialization against each CMS
	 * entry's content, and an other message by its value.
	 */
	public final int getBodyPartID(TObject msg) throws Exception
	{
		int result = -1;
		TSBInteger sz = new TSBInteger();
		byte[] data = SBUtils.emptyArray();
		byte[] tmp = SBUtils.emptyArray();
		if (msg instanceof TElControlAttribute)
		{
			TElControlAttribute ca = (TElControlAttribute)msg;
			byte[] buffer = new byte[0];
			TSBInteger.assign(0).fpcDeepCopy(sz);
			ca.saveToBuffer(buffer, 0, sz);
			buffer = (byte[])(system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(sz)], false, true));
			ca.saveToBuffer(buffer, 0, sz);
			data = (byte[])(system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(sz)], false, true));
			int stop = FPKIResponse.getControlSequence().getCount() - 1;
			if (stop >= 0)
			{
				int i = -1;
				do
				{
					i += 1;
					// Re-serializes each control sequence entry through a temporary wrapper, which
					// is freed in finally, also on the match that ends the loop. Entries for which
					// no wrapper is created are skipped.
					TElControlAttribute temp = TElControlAttribute.createInstance(TElControlAttribute.class, (TElTaggedAttribute)FPKIResponse.getControlSequence().getItem(i));
					if (temp != null)
					{
						try
						{
							temp.loadFromTagged((TElTaggedAttribute)FPKIResponse.getControlSequence().getItem(i));
							byte[] b = new byte[0];
							TSBInteger.assign(0).fpcDeepCopy(sz);
							temp.saveToBuffer(b, 0, sz);
							b = (byte[])(system.fpc_setlength_dynarr_generic(b, new byte[TSBInteger.assign(sz)], false, true));
							temp.saveToBuffer(b, 0, sz);
							tmp = (byte[])(system.fpc_setlength_dynarr_generic(b, new byte[TSBInteger.assign(sz)], false, true));
							if (SBBufferUtils.compareContent(data, tmp))
							{
								result = ((TElTaggedAttribute)FPKIResponse.getControlSequence().getItem(i)).getBodyPartId();
								break;
							}
						}
						finally
						{
							Object[] freeAndNilTemp18 = { temp };
							SBUtils.freeAndNil(freeAndNilTemp18);
							temp = (TElControlAttribute)freeAndNilTemp18[0];
						}
					}
					if (stop <= i)
						break;
				}
				while (true);
			}
		}
		else if (msg instanceof TElFullPKIRequest)
		{
			TElFullPKIRequest req = (TElFullPKIRequest)msg;
			byte[] buffer = new byte[0];
			TSBInteger.assign(0).fpcDeepCopy(sz);
			req.saveToBuffer(buffer, 0, sz);
			buffer = (byte[])(system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(sz)], false, true));
			req.saveToBuffer(buffer, 0, sz);
			data = (byte[])(system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(sz)], false, true));
			int stop = FPKIResponse.getCMSSequence().getCount() - 1;
			if (stop >= 0)
			{
				int i = -1;
				do
				{
					i += 1;
					TElTaggedContentInfo temp = (TElTaggedContentInfo)FPKIResponse.getCMSSequence().getItem(i);
					if (temp != null)
					{
						// Compares the request's serialization with the raw content bytes of each
						// CMS entry.
						tmp = temp.getContentInfo().getContent();
						if (SBBufferUtils.compareContent(data, tmp))
						{
							result = ((TElTaggedContentInfo)FPKIResponse.getCMSSequence().getItem(i)).getBodyPartId();
							break;
						}
					}
					if (stop <= i)
						break;
				}
				while (true);
			}
		}
		else if (msg instanceof TElOtherMsg)
		{
			TElOtherMsg othermsg = (TElOtherMsg)msg;
			// Only the message value is compared, so two messages with equal values but different
			// types match the first one.
			data = othermsg.getMsgValue();
			int stop = FPKIResponse.getOtherMsgSequence().getCount() - 1;
			if (stop >= 0)
			{
				int i = -1;
				do
				{
					i += 1;
					TElOtherMsg temp = (TElOtherMsg)FPKIResponse.getOtherMsgSequence().getItem(i);
					if (temp != null)
					{
						tmp = temp.getMsgValue();
						if (SBBufferUtils.compareContent(data, tmp))
						{
							result = ((TElOtherMsg)FPKIResponse.getOtherMsgSequence().getItem(i)).getBodyPartId();
							break;
						}
					}
					if (stop <= i)
						break;
				}
				while (true);
			}
		}
		// Releases both comparison arrays before returning the result.
		byte[][] dataHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(dataHolder, 0);
		dataHolder[0] = data;
		SBUtils.releaseArray(dataHolder);
		data = dataHolder[0];
		byte[][] tmpHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpHolder, 0);
		tmpHolder[0] = tmp;
		SBUtils.releaseArray(tmpHolder);
		tmp = tmpHolder[0];
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public TElCustomCertStorage getEncryptionCertificates() {
		return FEncryptionCertificates;
	}
	
	public TElCustomCertStorage getIssuedCertificates() {
		return FIssuedCertificates;
	}
	
	public TElMemoryCRLStorage getIssuerCRLs() {
		return FIssuerCRLs;
	}
	
	/**
	 * Returns a copy of the handler, so changing the copy does not affect the assigned one.
	 * setOnSignature likewise copies into the field.
	 */
	public TSBFullPKISignatureEvent getOnSignature() {
		TSBFullPKISignatureEvent FOnSignatureTmp = new TSBFullPKISignatureEvent();
		FOnSignature.fpcDeepCopy(FOnSignatureTmp);
		return FOnSignatureTmp;
	}
	
	public TElCustomCertStorage getSigningCertificates() {
		return FSigningCertificates;
	}
	
	public TSBFullPKIFormat getStoreFormat() {
		return FStoreFormat;
	}
	
	/**
	 * Stores only the reference, and this object never frees the storage.
	 */
	public void setEncryptionCertificates(TElCustomCertStorage Value) {
		FEncryptionCertificates = Value;
	}
	
	public void setOnSignature(TSBFullPKISignatureEvent Value) {
		Value.fpcDeepCopy(FOnSignature);
	}
	
	/**
	 * Stores only the reference. The storage must hold at least one certificate before
	 * saveToBuffer is called.
	 */
	public void setSigningCertificates(TElCustomCertStorage Value) {
		FSigningCertificates = Value;
	}
	
	public void setStoreFormat(TSBFullPKIFormat Value) {
		FStoreFormat = Value;
	}
}
