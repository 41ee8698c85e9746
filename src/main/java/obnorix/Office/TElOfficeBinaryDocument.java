package obnorix.Office;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.ZIP.SBZipUtils;

public class TElOfficeBinaryDocument extends TObject{
	static int[] pictureRecordSizes;
	boolean FEncrypted;
	TElOfficeCustomEncryptionHandler FEncryptionHandler;
	int FEncryptionHeaderSize;
	int FPPTNewOffsetToCurrentEdit;
	int FPPTOffsetToCurrentEdit;
	boolean FUpdateSignatureStream;
	TElCompoundFileStorage FStorage = new TElCompoundFileStorage();
	TElOfficeDataSpaceMap FDataSpaceMap = new TElOfficeDataSpaceMap();
	TElOfficeDataSpaceDefinition FDataSpaceDefinition = new TElOfficeDataSpaceDefinition();
	ArrayList FSignatureHandlers = new ArrayList();
	ArrayList FOwnSignatureHandlers = new ArrayList();
	TElMemoryCertStorage FIntermediateCertificatesStorage = new TElMemoryCertStorage(null);
	boolean FOwnEncryptionHandler = false;
	TSBOfficeDocumentFormat FDocumentFormat = TSBOfficeDocumentFormat.dfUnknown;
	TSBOfficeBinaryDocumentType FDocumentType = TSBOfficeBinaryDocumentType.dtUnknown;
	static {
		system.fpc_tcon_longint_array_from_string("\u0000\u0001\u0000\u0001\u0000\u0010\u0000\u0002\u0000\u0004\u0000\u0004\u0000\u0004\u0000\u0001\u0000\u0001\u0000\u0001\u0000\u0001", pictureRecordSizes = new int[11], 0, 11);
		fpc_init_typed_consts_helper();
	}
	public final int addSignature(TElOfficeBinaryCustomSignatureHandler handler) {
		int result = 0;
		result = addSignature(handler, false);
		return result;
	}
	public final int addSignature(TElOfficeBinaryCustomSignatureHandler handler, boolean own) {
		int result = 0;
		SBUtils.checkLicenseKey();
		if ((SBUtils.swSLicenseKeySet()) && (!(SBUtils.swSPackageIncluded(21)))) {
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (1L - (SBUtils.getTimeLen() & 0xFFFFFFFFl) != 0L) {
			SBOffice.tickCounter();
		}
		if (FDocumentFormat.fpcOrdinal() != TSBOfficeDocumentFormat.dfBinary.fpcOrdinal()) {
			throw new EElOfficeDocumentError(733197, "Operation is not supported for this document format");
		}
		if ((FDocumentType.fpcOrdinal() == TSBOfficeBinaryDocumentType.dtSpreadsheet.fpcOrdinal()) && (SBOffice.isSharedWorkbook(FStorage))) {
			throw new EElOfficeDocumentError(733208, "Cannot sign shared workbook");
		}
		handler.reset();
		handler.FStorage = getStorage();
		handler.FIntermediateCertificatesStorage = FIntermediateCertificatesStorage;
		if ((handler.isSignatureTypeSupported("urn:schemas-eldos-com:signatures", TSBOfficeDocumentFormat.dfBinary))) {
			FUpdateSignatureStream = true;
		}
		result = FSignatureHandlers.add_2(handler);
		if ((own)) {
			FOwnSignatureHandlers.add_2(handler);
		}
		return result;
	}
	public final void close() {
		if ((FUpdateSignatureStream)) {
			updateSignatureStream();
		}
		for (int i = 0; i <= FOwnSignatureHandlers.getCount() - 1; i++) {
			((TElOfficeBinaryCustomSignatureHandler)FOwnSignatureHandlers.getItem(i)).Free();
			FOwnSignatureHandlers.setItem(i, (TElOfficeBinaryCustomSignatureHandler)null);
		}
		FOwnSignatureHandlers.clear();
		FSignatureHandlers.clear();
		FIntermediateCertificatesStorage.clear();
		if (!(FOwnEncryptionHandler)) {
			FEncryptionHandler = null;
		}
		else {
			Object[] handlerRef = {FEncryptionHandler};
			SBUtils.freeAndNil(handlerRef);
			FEncryptionHandler = (TElOfficeCustomEncryptionHandler)handlerRef[0];
		}
		FOwnEncryptionHandler = false;
		FDocumentFormat = TSBOfficeDocumentFormat.dfUnknown;
		FDocumentType = TSBOfficeBinaryDocumentType.dtUnknown;
		FEncrypted = false;
		FStorage.close();
	}
	public final void completeAsyncSign(TElOfficeBinaryCustomSignatureHandler handler, TElDCAsyncState state) {
		if (FDocumentFormat.fpcOrdinal() != TSBOfficeDocumentFormat.dfBinary.fpcOrdinal()) {
			throw new EElOfficeDocumentError(733197, "Operation is not supported for this document format");
		}
		if ((handler.isSignatureTypeSupported("urn:schemas-eldos-com:signatures", TSBOfficeDocumentFormat.dfBinary))) {
			FUpdateSignatureStream = true;
		}
		handler.completeAsyncSign(state);
	}
	final void decryptEncryptionStream(TElStream stream, TElCompoundFileStorageEntry entry) {
		TElStream memoryStream = null;
		TElStream innerStream = null;
		TElOfficeBinaryCustomEncryptionHandler encryptionHandler = null;
		long streamsRemain = 0;
		byte[] tmp = new byte[0];
		int streamCount = 0;
		TElOfficeEncryptedStreamDescriptor currentDescriptor = null;
		TElCompoundFileVirtualStream vs = null;
		stream.setPosition(0);
		try
		{
			streamsRemain = SBStreams.streamSize(stream);
			if(streamsRemain >= 8)
			{
				tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[8], false, true);
				stream.read(tmp, 0, 8);
				if(SBOfficeBinaryCore.bufferToInt32(tmp, 0) != 0 || (SBOfficeBinaryCore.bufferToInt32(tmp, 4) != 0))
				{
					stream.setPosition(0);
					encryptionHandler = (TElOfficeBinaryCustomEncryptionHandler)getEncryptionHandler();
					encryptionHandler.resetBlock(getDocumentType(), 0, false);
					memoryStream = new TElMemoryStream();
					try
					{
						encryptionHandler.decryptBlock(stream, memoryStream, 8, false);
						tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[8], false, true);
						memoryStream.setPosition(0);
						memoryStream.read(tmp, 0, 8);
						stream.setPosition((long)SBOfficeBinaryCore.bufferToInt32(tmp, 0));
						streamCount = SBOfficeBinaryCore.bufferToInt32(tmp, 4);
						streamsRemain = SBStreams.streamSize(stream);
						if(stream.getPosition() + streamCount != streamsRemain)
						{
							throw new EElOfficeSecurityError(733209, "Invalid encryption stream");
						}
						memoryStream.setLength(0);
						memoryStream.setPosition(0);
						encryptionHandler.resetBlock(getDocumentType(), 0, false);
						encryptionHandler.decryptBlock(stream, memoryStream, streamCount, false);
						memoryStream.setPosition(0);
						memoryStream.read(tmp, 0, 4);
						for(int last = SBOfficeBinaryCore.bufferToInt32(tmp, 0) - 1, k = 0; k <= last; k++)
						{
							currentDescriptor = new TElOfficeEncryptedStreamDescriptor();
							try
							{
								currentDescriptor.loadFromStream(memoryStream);
								streamsRemain = SBStreams.streamSize(stream);
								streamCount = currentDescriptor.getStreamSize();
								if((currentDescriptor.getStreamOffset() + streamCount & 0xFFFFFFFFl) > streamsRemain)
								{
									throw new EElOfficeSecurityError(733209, "Invalid encryption stream");
								}
								if((currentDescriptor.getFlags() & 0xFF) == 1)
								{
									vs = entry.createStream(currentDescriptor.getStreamName()).getStream();
									try
									{
										encryptionHandler.resetBlock(getDocumentType(), currentDescriptor.getBlock() & 0xFFFF, false);
										stream.setPosition(currentDescriptor.getStreamOffset() & 0xFFFFFFFFl);
										encryptionHandler.decryptBlock(stream, vs, currentDescriptor.getStreamSize() & 0xFFFFFFFFl, false);
									}
									finally
									{
										vs.close();
									}
								}
								else
								{
									// the stream holds a whole compound storage
									innerStream = new TElMemoryStream();
									try
									{
										encryptionHandler.resetBlock(getDocumentType(), currentDescriptor.getBlock() & 0xFFFF, false);
										stream.setPosition(currentDescriptor.getStreamOffset() & 0xFFFFFFFFl);
										encryptionHandler.decryptBlock(stream, innerStream, currentDescriptor.getStreamSize() & 0xFFFFFFFFl, false);
										innerStream.setPosition(0);
										TElCompoundFileStorage outerStorage = new TElCompoundFileStorage();
										try
										{
											outerStorage.open(innerStream, false, true);
											SBCompoundFile.copyStorage(outerStorage.getRootEntry(), entry);
										}
										finally
										{
											SBUtils.freeAndNil(new Object[] {outerStorage});
										}
									}
									finally
									{
										SBUtils.freeAndNil(new Object[] {innerStream});
									}
								}
							}
							finally
							{
								SBUtils.freeAndNil(new Object[] {currentDescriptor});
							}
						}
					}
					finally
					{
						SBUtils.freeAndNil(new Object[] {memoryStream});
					}
				}
			}
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {tmp});
		}
	}
	final void decryptPowerPointDocument(TElStream stream, TElStream outStream) {
		TElOfficeBinaryCustomEncryptionHandler encryptionHandler = null;
		TElOfficePowerPointRecordHeader header = new TElOfficePowerPointRecordHeader();
		TElOfficePowerPointUserEditAtom userEditAtom = new TElOfficePowerPointUserEditAtom();
		TElOfficePowerPointPersistDirectoryAtom persistDirectoryAtom = new TElOfficePowerPointPersistDirectoryAtom();
		TElOfficePowerPointPersistDirectoryAtom persistDirectoryAtom2 = new TElOfficePowerPointPersistDirectoryAtom();
		try
		{
			encryptionHandler = (TElOfficeBinaryCustomEncryptionHandler)getEncryptionHandler();
			stream.setPosition(FPPTOffsetToCurrentEdit & 0xFFFFFFFFl);
			header.loadFromStream(stream);
			if((header.getRecordType() & 0xFFFF) != 0xFF5 || (header.getRecordLength() ^ 0x80000000) < 0x80000020)
			{
				throw new EElOfficeDocumentError(733210, "Invalid UserEditAtom");
			}
			else
			{
				userEditAtom.loadFromStream(stream, header.getRecordLength());
			}
			if (userEditAtom.getOffsetLastEdit() != 0)
			{
				throw new EElOfficeDocumentError(733210, "Invalid UserEditAtom");
			}
			stream.setPosition(userEditAtom.getOffsetPersistDirectory() & 0xFFFFFFFFl);
			header.loadFromStream(stream);
			if((header.getRecordType() & 0xFFFF) != 0x1772)
			{
				throw new EElOfficeDocumentError(733211, "Invalid PersistDirectoryAtom");
			}
			else
			{
				persistDirectoryAtom.loadFromStream(stream, header.getRecordLength());
			}
			for(int lastEntry = persistDirectoryAtom.getCount() - 1, entryIndex = 0; entryIndex <= lastEntry; entryIndex++)
			{
				for(int lastOffset = ((persistDirectoryAtom.getEntry(entryIndex).getPersistOffsets() != null ? persistDirectoryAtom.getEntry(entryIndex).getPersistOffsets().length : 0)) - 1, offsetIndex = 0; offsetIndex <= lastOffset; offsetIndex++)
				{
					if(userEditAtom.getEncryptSessionPersistIdRef() == persistDirectoryAtom.getEntry(entryIndex).getPersistId() + offsetIndex)
					{
						continue;
					}
					encryptionHandler.resetBlock(FDocumentType, persistDirectoryAtom.getEntry(entryIndex).getPersistId() + offsetIndex, false);
					stream.setPosition(persistDirectoryAtom.getEntry(entryIndex).getPersistOffsets()[offsetIndex] & 0xFFFFFFFFl);
					long newOffset = outStream.getPosition();
					encryptionHandler.decryptBlock(stream, outStream, 8, false);
					outStream.setPosition(newOffset);
					header.loadFromStream(outStream);
					encryptionHandler.decryptBlock(stream, outStream, header.getRecordLength() & 0xFFFFFFFFl, false);
					persistDirectoryAtom2.addPersistId(persistDirectoryAtom.getEntry(entryIndex).getPersistId() + offsetIndex, (int)newOffset);
				}
			}
			long newOffsetToDirectoryAtom = outStream.getPosition();
			header.setRecordVersion((byte)0);
			header.setRecordInstance((short)0);
			header.setRecordType((short)0x1772);
			header.setRecordLength(0);
			header.saveToStream(outStream);
			persistDirectoryAtom2.saveToStream(outStream);
			header.setRecordLength((int)(outStream.getPosition() - newOffsetToDirectoryAtom - 8));
			outStream.setPosition(newOffsetToDirectoryAtom);
			header.saveToStream(outStream);
			outStream.setPosition(newOffsetToDirectoryAtom + (header.getRecordLength() & 0xFFFFFFFFl) + 8);
			FPPTNewOffsetToCurrentEdit = (int)outStream.getPosition();
			header.setRecordType((short)0xFF5);
			header.setRecordLength(28);
			header.saveToStream(outStream);
			userEditAtom.setOffsetPersistDirectory((int)newOffsetToDirectoryAtom);
			userEditAtom.saveToStream(outStream, false);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {persistDirectoryAtom2});
			SBUtils.freeAndNil(new Object[] {persistDirectoryAtom});
			SBUtils.freeAndNil(new Object[] {userEditAtom});
			SBUtils.freeAndNil(new Object[] {header});
		}
	}
	final void decryptTableStream(TElStream stream, TElStream outStream) {
		TElOfficeBinaryCustomEncryptionHandler encryptionHandler = null;
		stream.setPosition(FEncryptionHeaderSize);
		encryptionHandler = (TElOfficeBinaryCustomEncryptionHandler)getEncryptionHandler();
		encryptionHandler.resetBlock(FDocumentType, 0, true);
		encryptionHandler.decryptBlock(stream, outStream, stream.getPosition(), true);
		encryptionHandler.decryptBlock(stream, outStream, SBStreams.streamBytesRemaining(stream), false);
	}
	public final void decryptTo(TElStream stream) {
		TElCompoundFileStorage tmpStorage = null;
		SBUtils.checkLicenseKey();
		if ((SBUtils.swSLicenseKeySet()) && (!(SBUtils.swSPackageIncluded(21)))) {
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (1L - (SBUtils.getTimeLen() & 0xFFFFFFFFl) != 0L) {
			SBOffice.tickCounter();
		}
		if (!(FEncrypted)) {
			throw new EElOfficeDocumentError(733196, "Document is not encrypted");
		}
		if (FDocumentFormat.fpcOrdinal() != TSBOfficeDocumentFormat.dfOpenXML.fpcOrdinal()) {
			if (!(FEncryptionHandler instanceof TElOfficeBinaryCustomEncryptionHandler)) {
				throw new EElOfficeDocumentError(733202, "Invalid encryption handler");
			}
			if (!(((TElOfficeBinaryCustomEncryptionHandler)FEncryptionHandler).canEncrypt(FDocumentType))) {
				throw new EElOfficeDocumentError(733213, "Cannot encrypt document using this encryption handler");
			}
			tmpStorage = new TElCompoundFileStorage();
			try
			{
				tmpStorage.createNew(stream, 3);
				processStorage(FStorage.getRootEntry(), tmpStorage.getRootEntry(), null, "/", false);
				TElCompoundFileStreamEntry tmpEntry = FStorage.getRootEntry().getStream(getEncryptionStreamName());
				if (tmpEntry != null)
				{
					TElCompoundFileVirtualStream tmpStream = tmpEntry.getStream();
					try
					{
						decryptEncryptionStream(tmpStream, tmpStorage.getRootEntry());
					}
					finally
					{
						tmpStream.close();
					}
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {tmpStorage});
			}
		}
		else
		{
			if (FEncryptionHandler instanceof TElOfficeOpenXMLCustomEncryptionHandler)
			{
				TElCompoundFileStreamEntry tmpEntry = FStorage.getRootEntry().getStream("EncryptedPackage");
				if (tmpEntry == null)
				{
					throw new EElOfficeDocumentError(733212, "EncryptedPackage stream entry not found");
				}
				TElCompoundFileVirtualStream tmpStream = tmpEntry.getStream();
				try
				{
					tmpStream.setPosition(0);
					((TElOfficeOpenXMLCustomEncryptionHandler)FEncryptionHandler).decryptStream(tmpStream, stream);
				}
				finally
				{
					tmpStream.close();
				}
			}
			else
			{
				throw new EElOfficeDocumentError(733202, "Invalid encryption handler");
			}
		}
	}
	final void decryptWordDocumentStream(TElStream stream, TElStream outStream) {
		TElOfficeBinaryCustomEncryptionHandler encryptionHandler = null;
		TElOfficeWordFIB fib = null;
		stream.setPosition(0);
		encryptionHandler = (TElOfficeBinaryCustomEncryptionHandler)getEncryptionHandler();
		encryptionHandler.resetBlock(FDocumentType, 0, true);
		encryptionHandler.decryptBlock(stream, outStream, 68, true);
		SBStreams.copyStream(stream, outStream, stream.getPosition(), 68, false);
		encryptionHandler.decryptBlock(stream, outStream, SBStreams.streamBytesRemaining(stream), false);
		outStream.setPosition(0);
		fib = new TElOfficeWordFIB();
		try
		{
			fib.loadFromStream(outStream);
			// clears the encrypted (0x0100) and obfuscated (0x8000) flags
			fib.getFIBBase().setFlags((short)(fib.getFIBBase().getFlags() & 0x7EFF));
			fib.getFIBBase().setKey(0);
			fib.getFIBRgFcLcb().changeOffsets(-FEncryptionHeaderSize);
			outStream.setPosition(0);
			fib.saveToStream(outStream);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {fib});
		}
	}
	public static final void fixDecryptedFilePointers(OfficeNestedVars335 nestedVars, TElStream memoryStream, int colCount, int shift) {
		byte[] tmp = new byte[0];
		try
		{
			tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[4], false, true);
			while(colCount > 0 && memoryStream.read(tmp, 0, 4) == 4)
			{
				int viewFilePos = SBOfficeBinaryCore.bufferToInt32(tmp, 0);
				if(nestedVars.FilePassOfs < viewFilePos)
				{
					memoryStream.setPosition(memoryStream.getPosition() - 4);
					byte[][] tmpRef = new byte[][] {tmp};
					SBOfficeBinaryCore.int32ToBuffer(tmpRef, 0, viewFilePos + shift);
					tmp = tmpRef[0];
					memoryStream.write(tmp, 0, 4);
				}
				colCount--;
			}
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {tmp});
		}
	}
	final void decryptWorkbookStream(TElStream stream, TElStream outStream) {
		OfficeNestedVars335 nestedVars = new OfficeNestedVars335();
		nestedVars.$hiddenFilePassOfs = 0;
		nestedVars.FilePassOfs = 0;
		TElOfficeBinaryCustomEncryptionHandler encryptionHandler = null;
		TElOfficeWorkbookRecordInfo recordInfo = null;
		boolean needRead = true;
		boolean dontEncrypt = true;
		boolean dontDecrypt = true;
		int RowBlockSize = 0;
		stream.setPosition(0);
		encryptionHandler = (TElOfficeBinaryCustomEncryptionHandler)getEncryptionHandler();
		encryptionHandler.resetBlock(FDocumentType, 0, true);
		recordInfo = new TElOfficeWorkbookRecordInfo();
		try
		{
			while(true)
			{
				if (SBStreams.streamSize(stream) < stream.getPosition() + 4)
				{
					break;
				}
				else
				{
					recordInfo.loadFromStream(stream);
				}
				if (needRead)
				{
					if ((recordInfo.getRecordType() & 0xFFFF) == 0x0809)
					{
						dontEncrypt = false;
						needRead = false;
					}
					else
					{
						if (dontEncrypt)
						{
							throw new EElOfficeDocumentError(733214, "Workbook BOF record not found");
						}
						else
						{
							stream.setPosition(stream.getPosition() - 4);
						}
						break;
					}
				}
				if (((recordInfo.getRecordType() & 0xFFFF) == 0x002F) && (RowBlockSize == 0))
				{
					nestedVars.FilePassOfs = (int)(stream.getPosition() - 4);
					RowBlockSize = 4 + (recordInfo.getRecordSize() & 0xFFFF);
					encryptionHandler.decryptBlock(stream, outStream, 4 + (recordInfo.getRecordSize() & 0xFFFF), true);
					stream.setPosition(stream.getPosition() + (recordInfo.getRecordSize() & 0xFFFF));
				}
				else
				{
					recordInfo.saveToStream(outStream);
					if ((recordInfo.getRecordType() & 0xFFFF) == 0x0809 || 
						(recordInfo.getRecordType() & 0xFFFF) == 0x0194 || 
						(recordInfo.getRecordType() & 0xFFFF) == 0x0195 || 
						(recordInfo.getRecordType() & 0xFFFF) == 0x00E1 || 
						(recordInfo.getRecordType() & 0xFFFF) == 0x0138 || 
						(recordInfo.getRecordType() & 0xFFFF) == 0x0196)
					{
						encryptionHandler.decryptBlock(stream, outStream, 4 + (recordInfo.getRecordSize() & 0xFFFF), true);
						SBStreams.copyStream(stream, outStream, stream.getPosition(), recordInfo.getRecordSize() & 0xFFFF, false);
					}
					else
					{
						if ((recordInfo.getRecordType() & 0xFFFF) == 0x0085)
						{
							SBStreams.copyStream(stream, outStream, stream.getPosition(), 4, false);
							encryptionHandler.decryptBlock(stream, outStream, 8, true);
							encryptionHandler.decryptBlock(stream, outStream, (recordInfo.getRecordSize() & 0xFFFF) - 4, false);
						}
						else
						{
							if ((recordInfo.getRecordType() & 0xFFFF) == 0x000A)
							{
								needRead = true;
							}
							encryptionHandler.decryptBlock(stream, outStream, 4, true);
							encryptionHandler.decryptBlock(stream, outStream, recordInfo.getRecordSize() & 0xFFFF, false);
						}
					}
				}
			}
			encryptionHandler.decryptBlock(stream, outStream, SBStreams.streamBytesRemaining(stream), false);
			if (nestedVars.FilePassOfs > 0)
			{
				// the removed FilePass record shifts every stored file offset
				outStream.setPosition(0);
				while(true)
				{
					if (SBStreams.streamSize(outStream) < outStream.getPosition() + 4)
					{
						break;
					}
					else
					{
						recordInfo.loadFromStream(outStream);
						if (dontDecrypt)
						{
							if ((recordInfo.getRecordType() & 0xFFFF) != 0x0809)
							{
								break;
							}
							dontDecrypt = false;
						}
						long nextRecordOffset = outStream.getPosition() + (recordInfo.getRecordSize() & 0xFFFF);
						if ((recordInfo.getRecordType() & 0xFFFF) == 0x020B)
						{
							outStream.setPosition(outStream.getPosition() + 12);
							fixDecryptedFilePointers(nestedVars, outStream, (int)((nextRecordOffset - outStream.getPosition()) >>> 2), -RowBlockSize);
						}
						else
						{
							if ((recordInfo.getRecordType() & 0xFFFF) == 0x0085)
							{
								fixDecryptedFilePointers(nestedVars, outStream, 1, -RowBlockSize);
							}
							else
							{
								if ((recordInfo.getRecordType() & 0xFFFF) == 0x00FF)
								{
									outStream.setPosition(outStream.getPosition() + 2);
									for(int last = (int)((nextRecordOffset - outStream.getPosition()) >>> 3) - 1, k = 0; k <= last; k++)
									{
										fixDecryptedFilePointers(nestedVars, outStream, 1, -RowBlockSize);
										outStream.setPosition(outStream.getPosition() + 4);
									}
								}
								else
								{
									if ((recordInfo.getRecordType() & 0xFFFF) == 0x000A)
									{
										dontDecrypt = true;
									}
								}
							}
						}
						outStream.setPosition(nextRecordOffset);
					}
				}
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {recordInfo});
		}
	}
	@Override
	public void Destroy() {
		close();
		Object[] signatureHandlersRef = {FSignatureHandlers};
		SBUtils.freeAndNil(signatureHandlersRef);
		FSignatureHandlers = (ArrayList)signatureHandlersRef[0];
		Object[] ownSignatureHandlersRef = {FOwnSignatureHandlers};
		SBUtils.freeAndNil(ownSignatureHandlersRef);
		FOwnSignatureHandlers = (ArrayList)ownSignatureHandlersRef[0];
		Object[] certStorageRef = {FIntermediateCertificatesStorage};
		SBUtils.freeAndNil(certStorageRef);
		FIntermediateCertificatesStorage = (TElMemoryCertStorage)certStorageRef[0];
		Object[] dataSpaceMapRef = {FDataSpaceMap};
		SBUtils.freeAndNil(dataSpaceMapRef);
		FDataSpaceMap = (TElOfficeDataSpaceMap)dataSpaceMapRef[0];
		Object[] dataSpaceDefinitionRef = {FDataSpaceDefinition};
		SBUtils.freeAndNil(dataSpaceDefinitionRef);
		FDataSpaceDefinition = (TElOfficeDataSpaceDefinition)dataSpaceDefinitionRef[0];
		Object[] storageRef = {FStorage};
		SBUtils.freeAndNil(storageRef);
		FStorage = (TElCompoundFileStorage)storageRef[0];
		super.Destroy();
	}
	final void encryptPowerPointDocument(TElStream stream, TElStream outStream) {
		TElOfficeBinaryCustomEncryptionHandler encryptionHandler = null;
		TElOfficePowerPointRecordHeader header = new TElOfficePowerPointRecordHeader();
		TElOfficePowerPointUserEditAtom userEditAtom = new TElOfficePowerPointUserEditAtom();
		TElOfficePowerPointUserEditAtom userEditAtom2 = new TElOfficePowerPointUserEditAtom();
		TElOfficePowerPointPersistDirectoryAtom persistDirectoryAtom = new TElOfficePowerPointPersistDirectoryAtom();
		TElOfficePowerPointPersistDirectoryAtom persistDirectoryAtom2 = new TElOfficePowerPointPersistDirectoryAtom();
		int maxId = 0;
		int offsetLastEdit = 0;
		try
		{
			encryptionHandler = (TElOfficeBinaryCustomEncryptionHandler)getEncryptionHandler();
			stream.setPosition(FPPTOffsetToCurrentEdit & 0xFFFFFFFFl);
			header.loadFromStream(stream);
			if((header.getRecordType() & 0xFFFF) != 0xFF5)
			{
				throw new EElOfficeDocumentError(733210, "Invalid UserEditAtom");
			}
			else
			{
				userEditAtom.loadFromStream(stream, header.getRecordLength());
			}
			stream.setPosition(userEditAtom.getOffsetPersistDirectory() & 0xFFFFFFFFl);
			offsetLastEdit = userEditAtom.getOffsetLastEdit();
			// walks the chain of user edits back to the first one
			while(true)
			{
				header.loadFromStream(stream);
				if((header.getRecordType() & 0xFFFF) != 0x1772)
				{
					throw new EElOfficeDocumentError(733211, "Invalid PersistDirectoryAtom");
				}
				else
				{
					persistDirectoryAtom.loadFromStream(stream, header.getRecordLength());
				}
				for(int lastEntry = persistDirectoryAtom.getCount() - 1, entryIndex = 0; entryIndex <= lastEntry; entryIndex++)
				{
					for(int lastOffset = ((persistDirectoryAtom.getEntry(entryIndex).getPersistOffsets() != null ? persistDirectoryAtom.getEntry(entryIndex).getPersistOffsets().length : 0)) - 1, offsetIndex = 0; offsetIndex <= lastOffset; offsetIndex++)
					{
						if((persistDirectoryAtom.getEntry(entryIndex).getPersistOffsets()[offsetIndex] ^ 0x80000000) > (FPPTOffsetToCurrentEdit ^ 0x80000000))
						{
							throw new EElOfficeDocumentError(733211, "Invalid PersistDirectoryAtom");
						}
						int encryptedAtomNum = persistDirectoryAtom.getEntry(entryIndex).getPersistId() + offsetIndex;
						if(persistDirectoryAtom2.getOffsetById(encryptedAtomNum) != -1)
						{
							continue;
						}
						encryptionHandler.resetBlock(FDocumentType, encryptedAtomNum, false);
						stream.setPosition(persistDirectoryAtom.getEntry(entryIndex).getPersistOffsets()[offsetIndex] & 0xFFFFFFFFl);
						header.loadFromStream(stream);
						stream.setPosition(persistDirectoryAtom.getEntry(entryIndex).getPersistOffsets()[offsetIndex] & 0xFFFFFFFFl);
						persistDirectoryAtom2.addPersistId(encryptedAtomNum, (int)outStream.getPosition());
						encryptionHandler.encryptBlock(stream, outStream, 8 + header.getRecordLength() & 0xFFFFFFFFl, false);
						if((maxId ^ 0x80000000) < (encryptedAtomNum ^ 0x80000000))
						{
							maxId = encryptedAtomNum;
						}
					}
				}
				if(offsetLastEdit == 0)
				{
					userEditAtom.setEncryptSessionPersistIdRef(maxId + 1);
					persistDirectoryAtom2.addPersistId(maxId + 1, (int)outStream.getPosition());
					long newOfsToUserEdit = outStream.getPosition();
					header.setRecordVersion((byte)0);
					header.setRecordInstance((short)0);
					header.setRecordType((short)0x2F14);
					header.setRecordLength(0);
					header.saveToStream(outStream);
					TElOfficeEncryptionInfo info = new TElOfficeEncryptionInfo();
					try
					{
						info.setEncryptionVersionInfo(encryptionHandler.getEncryptionVersionInfo());
						info.saveToStream(outStream);
						encryptionHandler.saveToStream(outStream, FDocumentType);
					}
					finally
					{
						SBUtils.freeAndNil(new Object[] {info});
					}
					header.setRecordLength((int)(outStream.getPosition() - newOfsToUserEdit - 8));
					outStream.setPosition(newOfsToUserEdit);
					header.saveToStream(outStream);
					outStream.setPosition(newOfsToUserEdit + (header.getRecordLength() & 0xFFFFFFFFl) + 8);
					newOfsToUserEdit = outStream.getPosition();
					header.setRecordVersion((byte)0);
					header.setRecordInstance((short)0);
					header.setRecordType((short)0x1772);
					header.setRecordLength(0);
					header.saveToStream(outStream);
					persistDirectoryAtom2.saveToStream(outStream);
					header.setRecordLength((int)(outStream.getPosition() - newOfsToUserEdit - 8));
					outStream.setPosition(newOfsToUserEdit);
					header.saveToStream(outStream);
					outStream.setPosition(newOfsToUserEdit + (header.getRecordLength() & 0xFFFFFFFFl) + 8);
					FPPTNewOffsetToCurrentEdit = (int)outStream.getPosition();
					header.setRecordType((short)0xFF5);
					header.setRecordLength(32);
					header.saveToStream(outStream);
					userEditAtom.setOffsetPersistDirectory((int)newOfsToUserEdit);
					userEditAtom.setOffsetLastEdit(0);
					userEditAtom.saveToStream(outStream, true);
					break;
				}
				stream.setPosition(offsetLastEdit & 0xFFFFFFFFl);
				header.loadFromStream(stream);
				if((header.getRecordType() & 0xFFFF) != 0xFF5)
				{
					throw new EElOfficeDocumentError(733210, "Invalid UserEditAtom");
				}
				else
				{
					userEditAtom2.loadFromStream(stream, header.getRecordLength());
				}
				stream.setPosition(userEditAtom2.getOffsetPersistDirectory() & 0xFFFFFFFFl);
				offsetLastEdit = userEditAtom2.getOffsetLastEdit();
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {persistDirectoryAtom2});
			SBUtils.freeAndNil(new Object[] {persistDirectoryAtom});
			SBUtils.freeAndNil(new Object[] {userEditAtom2});
			SBUtils.freeAndNil(new Object[] {userEditAtom});
			SBUtils.freeAndNil(new Object[] {header});
		}
	}
	final void encryptTableStream(TElStream stream, TElStream outStream) {
		TElOfficeBinaryCustomEncryptionHandler encryptionHandler = null;
		stream.setPosition(0);
		encryptionHandler = (TElOfficeBinaryCustomEncryptionHandler)getEncryptionHandler();
		TElOfficeEncryptionInfo info = new TElOfficeEncryptionInfo();
		try
		{
			info.setEncryptionVersionInfo(encryptionHandler.getEncryptionVersionInfo());
			info.saveToStream(outStream);
			encryptionHandler.saveToStream(outStream, FDocumentType);
			FEncryptionHeaderSize = (int)outStream.getPosition();
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {info});
		}
		encryptionHandler.resetBlock(FDocumentType, 0, true);
		encryptionHandler.encryptBlock(stream, outStream, outStream.getPosition(), true);
		encryptionHandler.encryptBlock(stream, outStream, SBStreams.streamBytesRemaining(stream), false);
	}
	public final void encryptTo(TElStream stream) {
		TElCompoundFileStorage tmpStorage = null;
		ArrayList streamsList = null;
		SBUtils.checkLicenseKey();
		if ((SBUtils.swSLicenseKeySet()) && (!(SBUtils.swSPackageIncluded(21)))) {
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (1L - (SBUtils.getTimeLen() & 0xFFFFFFFFl) != 0L) {
			SBOffice.tickCounter();
		}
		if (getIsEncrypted())
		{
			throw new EElOfficeDocumentError(733215, "Cannot encrypt encrypted document");
		}
		if (getSignatureHandlerCount() > 0)
		{
			throw new EElOfficeDocumentError(733216, "Cannot encrypt signed document");
		}
		if (FDocumentFormat.fpcOrdinal() != TSBOfficeDocumentFormat.dfBinary.fpcOrdinal())
		{
			throw new EElOfficeDocumentError(733199, "Invalid document format");
		}
		if (!(FEncryptionHandler instanceof TElOfficeBinaryCustomEncryptionHandler))
		{
			throw new EElOfficeDocumentError(733202, "Invalid encryption handler");
		}
		if (!(((TElOfficeBinaryCustomEncryptionHandler)FEncryptionHandler).canEncrypt(FDocumentType)))
		{
			throw new EElOfficeDocumentError(733213, "Cannot encrypt document using this encryption handler");
		}
		tmpStorage = new TElCompoundFileStorage();
		try
		{
			tmpStorage.createNew(stream, 3);
			streamsList = new ArrayList();
			try
			{
				processStorage(FStorage.getRootEntry(), tmpStorage.getRootEntry(), streamsList, "/", true);
				TElCompoundFileStreamEntry tmpEntry = tmpStorage.getRootEntry().getStream(getEncryptionStreamName());
				if (tmpEntry != null)
				{
					TElCompoundFileVirtualStream tmpStream = tmpEntry.getStream();
					try
					{
						finalizeEncryptionStream(tmpStream, streamsList);
					}
					finally
					{
						tmpStream.close();
					}
				}
			}
			finally
			{
				for(int last = streamsList.getCount() - 1, k = 0; k <= last; k++)
				{
					((TElOfficeEncryptedStreamDescriptor)streamsList.getItem(k)).Free();
					streamsList.setItem(k, (TElOfficeEncryptedStreamDescriptor)null);
				}
				SBUtils.freeAndNil(new Object[] {streamsList});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {tmpStorage});
		}
	}
	final void encryptWordDocumentStream(TElStream stream, TElStream outStream) {
		TElOfficeBinaryCustomEncryptionHandler encryptionHandler = null;
		TElOfficeWordFIB fib = null;
		TElStream fibStream = null;
		stream.setPosition(0);
		encryptionHandler = (TElOfficeBinaryCustomEncryptionHandler)getEncryptionHandler();
		encryptionHandler.resetBlock(FDocumentType, 0, true);
		fibStream = new TElMemoryStream();
		fib = new TElOfficeWordFIB();
		try
		{
			fib.loadFromStream(stream);
			fib.getFIBBase().setFlags((short)((fib.getFIBBase().getFlags() & 0xFFFF | 0x0100) & 0xFFFF));
			if ((encryptionHandler.getEncryptionVersionInfo().Major & 0xFFFF) == 0)
			{
				fib.getFIBBase().setFlags((short)((fib.getFIBBase().getFlags() & 0xFFFF | 0x8000) & 0xFFFF));
			}
			fib.getFIBBase().setKey(FEncryptionHeaderSize);
			fib.getFIBRgFcLcb().changeOffsets(FEncryptionHeaderSize);
			fib.saveToStream(fibStream);
			fibStream.setPosition(0);
			encryptionHandler.encryptBlock(fibStream, outStream, 68, true);
			SBStreams.copyStream(fibStream, outStream, 0, 68, false);
			long originalPos = fibStream.getPosition();
			encryptionHandler.encryptBlock(fibStream, outStream, SBStreams.streamSize(fibStream) - originalPos, false);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {fib});
			SBUtils.freeAndNil(new Object[] {fibStream});
		}
		encryptionHandler.encryptBlock(stream, outStream, SBStreams.streamBytesRemaining(stream), false);
	}
	public static final void fixEncryptedFilePointers(OfficeNestedVars336 nestedVars, TElStream memoryStream, int colCount, int shift) {
		byte[] tmp = new byte[0];
		try
		{
			tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[4], false, true);
			while(colCount > 0 && memoryStream.read(tmp, 0, 4) == 4)
			{
				int viewFilePos = SBOfficeBinaryCore.bufferToInt32(tmp, 0);
				if(nestedVars.FilePassOfs < viewFilePos)
				{
					memoryStream.setPosition(memoryStream.getPosition() - 4);
					byte[][] tmpRef = new byte[][] {tmp};
					SBOfficeBinaryCore.int32ToBuffer(tmpRef, 0, viewFilePos + shift);
					tmp = tmpRef[0];
					memoryStream.write(tmp, 0, 4);
				}
				colCount--;
			}
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {tmp});
		}
	}
	final void encryptWorkbookStream(TElStream stream, TElStream outStream) {
		boolean dontEncrypt = true;
		int filePassBlockSize = 0;
		OfficeNestedVars336 nestedVars = new OfficeNestedVars336();
		nestedVars.$hiddenFilePassOfs = 0;
		nestedVars.FilePassOfs = 0;
		TElOfficeBinaryCustomEncryptionHandler encryptionHandler = null;
		TElOfficeWorkbookRecordInfo recordInfo = null;
		boolean dontDecrypt = true;
		TElStream decryptedData = null;
		stream.setPosition(0);
		encryptionHandler = (TElOfficeBinaryCustomEncryptionHandler)getEncryptionHandler();
		encryptionHandler.resetBlock(FDocumentType, 0, true);
		recordInfo = new TElOfficeWorkbookRecordInfo();
		decryptedData = new TElMemoryStream();
		try
		{
			while(true)
			{
				if (SBStreams.streamSize(stream) < stream.getPosition() + 4)
				{
					break;
				}
				else
				{
					recordInfo.loadFromStream(stream);
				}
				if (dontEncrypt)
				{
					if ((recordInfo.getRecordType() & 0xFFFF) != 0x0809)
					{
						if (dontDecrypt)
						{
							throw new EElOfficeDocumentError(733214, "Workbook BOF record not found");
						}
						stream.setPosition(stream.getPosition() - 4);
						break;
					}
					dontEncrypt = false;
				}
				recordInfo.saveToStream(outStream);
				if (((recordInfo.getRecordType() & 0xFFFF) == 0x0809) ||
					((recordInfo.getRecordType() & 0xFFFF) == 0x002F) || 
					((recordInfo.getRecordType() & 0xFFFF) == 0x0194) || 
					((recordInfo.getRecordType() & 0xFFFF) == 0x0195) || 
					((recordInfo.getRecordType() & 0xFFFF) == 0x00E1) || 
					((recordInfo.getRecordType() & 0xFFFF) == 0x0138) || 
					((recordInfo.getRecordType() & 0xFFFF) == 0x0196))
				{
					encryptionHandler.encryptBlock(stream, outStream, 4 + (recordInfo.getRecordSize() & 0xFFFF), true);
					SBStreams.copyStream(stream, outStream, stream.getPosition(), recordInfo.getRecordSize() & 0xFFFF, false);
				}
				else
				{
					if ((recordInfo.getRecordType() & 0xFFFF) == 0x0085)
					{
						SBStreams.copyStream(stream, outStream, stream.getPosition(), 4, false);
						outStream.setPosition(outStream.getPosition() - 4);
						fixEncryptedFilePointers(nestedVars, outStream, 1, filePassBlockSize);  // fix record offset
						encryptionHandler.encryptBlock(stream, outStream, 8, true);
						encryptionHandler.encryptBlock(stream, outStream, (recordInfo.getRecordSize() & 0xFFFF) - 4, false);
					}
					else
					{
						if ((recordInfo.getRecordType() & 0xFFFF) == 0x020B)
						{
							decryptedData.setLength(0);
							decryptedData.setPosition(0);
							SBStreams.copyStream(stream, decryptedData, stream.getPosition(), recordInfo.getRecordSize() & 0xFFFF, false);
							decryptedData.setPosition(12);
							long nextRecordOffset = decryptedData.getPosition();
							fixEncryptedFilePointers(nestedVars, decryptedData, (int)((SBStreams.streamSize(decryptedData) - nextRecordOffset) >>> 2), filePassBlockSize);
							decryptedData.setPosition(0);
							encryptionHandler.encryptBlock(stream, outStream, 4, true);
							encryptionHandler.encryptBlock(decryptedData, outStream, recordInfo.getRecordSize() & 0xFFFF, false);
						}
						else
						{
							if ((recordInfo.getRecordType() & 0xFFFF) == 0x00FF)
							{
								decryptedData.setLength(0);
								decryptedData.setPosition(0);
								SBStreams.copyStream(stream, decryptedData, stream.getPosition(), recordInfo.getRecordSize() & 0xFFFF, false);
								decryptedData.setPosition(2);
								long nextRecordOffset = decryptedData.getPosition();
								for (int last = (int)((SBStreams.streamSize(decryptedData) - nextRecordOffset) >>> 3) - 1, k = 0; k <= last; k++)
								{
									fixEncryptedFilePointers(nestedVars, decryptedData, 1, filePassBlockSize);
									decryptedData.setPosition(decryptedData.getPosition() + 4);
								}
								decryptedData.setPosition(0);
								encryptionHandler.encryptBlock(stream, outStream, 4, true);
								encryptionHandler.encryptBlock(decryptedData, outStream, recordInfo.getRecordSize() & 0xFFFF, false);
							}
							else
							{
								if ((recordInfo.getRecordType() & 0xFFFF) == 0x000A)
								{
									dontEncrypt = true;
								}
								encryptionHandler.encryptBlock(stream, outStream, 4, true);
								encryptionHandler.encryptBlock(stream, outStream, recordInfo.getRecordSize() & 0xFFFF, false);
							}
						}
					}
				}
				if (dontDecrypt)
				{
					// a FilePass record is inserted right after the first BOF record
					nestedVars.FilePassOfs = (int)outStream.getPosition();
					recordInfo.setRecordType((short)0x002F);
					recordInfo.setRecordSize((short)0);
					recordInfo.saveToStream(outStream);
					TElOfficeEncryptionInfo info = new TElOfficeEncryptionInfo();
					TElOfficeWorkbookFilePass filePass = new TElOfficeWorkbookFilePass();
					try
					{
						info.setEncryptionVersionInfo(encryptionHandler.getEncryptionVersionInfo());
						if ((info.getEncryptionVersionInfo().Major & 0xFFFF) <= 0)
						{
							filePass.setEncryptionType((short)0);
						}
						else
						{
							filePass.setEncryptionType((short)1);
						}
						filePass.saveToStream(outStream);
						if ((filePass.getEncryptionType() & 0xFFFF) == 1)
						{
							info.saveToStream(outStream);
						}
						encryptionHandler.saveToStream(outStream, FDocumentType);
					}
					finally
					{
						SBUtils.freeAndNil(new Object[] {filePass});
						SBUtils.freeAndNil(new Object[] {info});
					}
					long savedPos = outStream.getPosition();
					filePassBlockSize = (int)(savedPos - nestedVars.FilePassOfs);
					outStream.setPosition(nestedVars.FilePassOfs);
					recordInfo.setRecordSize((short)(filePassBlockSize - 4 & 0xFFFF));
					recordInfo.saveToStream(outStream);
					outStream.setPosition(savedPos);
					encryptionHandler.encryptBlock(stream, outStream, filePassBlockSize, true);
					dontDecrypt = false;
				}
			}
			encryptionHandler.encryptBlock(stream, outStream, SBStreams.streamBytesRemaining(stream), false);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {decryptedData});
			SBUtils.freeAndNil(new Object[] {recordInfo});
		}
	}
	final void extractDocumentInfo() {
		if (!(FStorage.getRootEntry().streamExists("WordDocument")))
		{
			if (!(FStorage.getRootEntry().streamExists("Workbook")))
			{
				if (!(FStorage.getRootEntry().streamExists("PowerPoint Document")))
				{
					FDocumentType = TSBOfficeBinaryDocumentType.dtUnknown;
				}
				else
				{
					FDocumentType = TSBOfficeBinaryDocumentType.dtPresentation;
				}
			}
			else
			{
				FDocumentType = TSBOfficeBinaryDocumentType.dtSpreadsheet;
			}
		}
		else
		{
			FDocumentType = TSBOfficeBinaryDocumentType.dtDocument;
		}
		extractEncryptionInfo();
		extractSignatureInfo();
	}
	final void extractEncryptionInfo() {
		if (!(FStorage.getRootEntry().subStorageExists("")))
		{
			if ((FDocumentType.fpcOrdinal() == TSBOfficeBinaryDocumentType.dtUnknown.fpcOrdinal()) &&
				FStorage.getRootEntry().streamExists("EncryptionInfo") && FStorage.getRootEntry().streamExists("EncryptedPackage"))
			{
				FDocumentFormat = TSBOfficeDocumentFormat.dfOpenXML;
				FEncrypted = true;
				readEncryptionInfo();
				return;
			}
		}
		else
		{
			readDataSpaces();
			if (FDocumentFormat.fpcOrdinal() == TSBOfficeDocumentFormat.dfOpenXML.fpcOrdinal())
			{
				return;
			}
		}
		if (FDocumentType.fpcOrdinal() == TSBOfficeBinaryDocumentType.dtDocument.fpcOrdinal())
		{
			extractWordDocumentEncryptionInfo();
		}
		else
		{
			if (FDocumentType.fpcOrdinal() == TSBOfficeBinaryDocumentType.dtSpreadsheet.fpcOrdinal())
			{
				extractWorkbookEncryptionInfo();
			}
			else
			{
				if (FDocumentType.fpcOrdinal() == TSBOfficeBinaryDocumentType.dtPresentation.fpcOrdinal())
				{
					extractPowerPointEncryptionInfo();
				}
			}
		}
	}
	final void extractSignatureInfo() {
		TElCompoundFileStreamEntry tmpEntry = null;
		TElCompoundFileVirtualStream tmpStream = null;
		TElCompoundFileStorageEntry tmpStorage = null;
		TElCompoundFileCustomEntry centry = null;
		TElCompoundFileStreamEntry sentry = null;
		TElOfficeCryptoAPIDigitalSignature digSig = null;
		TElOfficeBinaryCustomSignatureHandler handler = null;
		TElX509Certificate cert = null;
		byte[] tmp = new byte[0];
		try
		{
			tmpEntry = FStorage.getRootEntry().getStream("_signatures");
			if (tmpEntry != null)
			{
				try
				{
					digSig = new TElOfficeCryptoAPIDigitalSignature();
					tmpStream = tmpEntry.getStream();
					try
					{
						tmpStream.setPosition(0);
						digSig.loadFromStream(tmpStream);
						for(int lastCert = digSig.getIntermediateCertificatesStore().getCount() - 1, k = 0; k <= lastCert; k++)
						{
							tmp = digSig.getIntermediateCertificatesStore().getCertificate(k).getCertificateData();
							cert = new TElX509Certificate(null);
							try
							{
								cert.loadFromBuffer(tmp, 0, tmp != null ? tmp.length : 0);
								FIntermediateCertificatesStorage.add(cert, true);
							}
							catch(Exception e)
							{
								if (SBBaseClasses.defaultExceptionHandler(e, ""))
								{
									throw e;
								}
							}
							SBUtils.freeAndNil(new Object[] {cert});
						}
						for(int lastInfo = digSig.getCertificateInfoCount() - 1, k = 0; k <= lastInfo; k++)
						{
							handler = SBOffice.getBinarySignatureHandler("urn:schemas-eldos-com:signatures");
							if (handler == null)
							{
								handler = new TElOfficeBinaryUnsupportedSignatureHandler(null);
								handler.loadFromStream(null, tmpEntry);
							}
							else
							{
								try
								{
									handler.loadFromCertificateInfo(digSig.getCertificateInfo(k), tmpEntry);
									handler.FIntermediateCertificatesStorage = FIntermediateCertificatesStorage;
								}
								catch(Exception e)
								{
									if (SBBaseClasses.defaultExceptionHandler(e, ""))
									{
										throw e;
									}
									else
									{
										SBUtils.freeAndNil(new Object[] {handler});
										handler = new TElOfficeBinaryInvalidSignatureHandler(null);
										handler.loadFromStream(null, tmpEntry);
										((TElOfficeBinaryInvalidSignatureHandler)handler).FErrorMessage = e.getMessage();
									}
								}
							}
							FSignatureHandlers.add_2(handler);
							FOwnSignatureHandlers.add_2(handler);
						}
					}
					finally
					{
						tmpStream.close();
						SBUtils.freeAndNil(new Object[] {digSig});
					}
				}
				catch(Exception e)
				{
					if (SBBaseClasses.defaultExceptionHandler(e, ""))
					{
						throw e;
					}
					else
					{
						handler = new TElOfficeBinaryInvalidSignatureHandler(null);
						handler.loadFromStream(null, tmpEntry);
						((TElOfficeBinaryInvalidSignatureHandler)handler).FErrorMessage = e.getMessage();
						FSignatureHandlers.add_2(handler);
						FOwnSignatureHandlers.add_2(handler);
					}
				}
			}
			tmpStorage = FStorage.getRootEntry().getSubStorage("_xmlsignatures");
			if (tmpStorage != null)
			{
				centry = tmpStorage.getFirstChild();
				while (centry != null)
				{
					if ((centry instanceof TElCompoundFileStreamEntry))
					{
						sentry = (TElCompoundFileStreamEntry)(centry);
						handler = SBOffice.getBinarySignatureHandler("urn:schemas-eldos-com:xmlsignatures");
						if (handler == null)
						{
							handler = new TElOfficeBinaryUnsupportedSignatureHandler(null);
							handler.loadFromStream(null, sentry);
						}
						else
						{
							try
							{
								tmpStream = sentry.getStream();
								try
								{
									tmpStream.setPosition(0);
									handler.loadFromStream(tmpStream, sentry);
								}
								finally
								{
									tmpStream.close();
								}
							}
							catch(Exception e)
							{
								if (SBBaseClasses.defaultExceptionHandler(e, ""))
								{
									throw e;
								}
								else
								{
									SBUtils.freeAndNil(new Object[] {handler});
									handler = new TElOfficeBinaryInvalidSignatureHandler(null);
									handler.loadFromStream(null, sentry);
									((TElOfficeBinaryInvalidSignatureHandler)handler).FErrorMessage = e.getMessage();
								}
							}
						}
						FSignatureHandlers.add_2(handler);
						FOwnSignatureHandlers.add_2(handler);
					}
					centry = tmpStorage.getNextEntry(centry);
				}
			}
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {tmp});
		}
	}
	final void extractPowerPointEncryptionInfo() {
		byte[] tmp = new byte[0];
		TElOfficeEncryptionInfo encInfo = null;
		TElCompoundFileStreamEntry tmpEntry = null;
		TElCompoundFileVirtualStream tmpStream = null;
		TElCompoundFileStreamEntry tmpEntry2 = null;
		TElCompoundFileVirtualStream tmpStream2 = null;
		TElOfficePowerPointRecordHeader header = null;
		TElOfficePowerPointUserEditAtom userEditAtom = null;
		TElOfficePowerPointPersistDirectoryAtom persistDirectoryAtom = null;
		boolean currentUserTooShort = false;
		tmpEntry = FStorage.getRootEntry().getStream("Current User");
		if (tmpEntry != null)
		{
			try
			{
				tmpStream = tmpEntry.getStream();
				try
				{
					if (tmpStream.getSize() >= 20)
					{
						// header token and offset to the current edit follow at offset 12
						tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[8], false, true);
						tmpStream.setPosition(12);
						tmpStream.read(tmp, 0, tmp != null ? tmp.length : 0);
						FPPTOffsetToCurrentEdit = SBZipUtils.bufferToUINT32(tmp, 4);
						if (SBZipUtils.bufferToUINT32(tmp, 0) == -204356385)
						{
							FEncrypted = true;
						}
					}
					else
					{
						currentUserTooShort = true;
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {tmpStream});
				}
				if ((!currentUserTooShort) && FEncrypted)
				{
					tmpEntry2 = FStorage.getRootEntry().getStream("PowerPoint Document");
					if (tmpEntry2 != null)
					{
						tmpStream2 = tmpEntry2.getStream();
						header = new TElOfficePowerPointRecordHeader();
						userEditAtom = new TElOfficePowerPointUserEditAtom();
						persistDirectoryAtom = new TElOfficePowerPointPersistDirectoryAtom();
						try
						{
							tmpStream2.setPosition(FPPTOffsetToCurrentEdit & 0xFFFFFFFFl);
							header.loadFromStream(tmpStream2);
							if (((header.getRecordType() & 0xFFFF) == 0x0FF5) &&
								((header.getRecordLength() ^ 0x80000000) >= 0x80000020))
							{
								userEditAtom.loadFromStream(tmpStream2, header.getRecordLength());
								tmpStream2.setPosition(userEditAtom.getOffsetPersistDirectory() & 0xFFFFFFFFl);
								header.loadFromStream(tmpStream2);
								if ((header.getRecordType() & 0xFFFF) == 0x1772)
								{
									persistDirectoryAtom.loadFromStream(tmpStream2, header.getRecordLength());
									int encryptionOffset = persistDirectoryAtom.getOffsetById(userEditAtom.getEncryptSessionPersistIdRef());
									// the encryption header must lie between the previous edit and the persist directory
									if (((userEditAtom.getOffsetLastEdit() ^ 0x80000000) <= (encryptionOffset ^ 0x80000000)) &&
										((userEditAtom.getOffsetPersistDirectory() ^ 0x80000000) > (encryptionOffset ^ 0x80000000)))
									{
										tmpStream2.setPosition(encryptionOffset & 0xFFFFFFFFl);
										header.loadFromStream(tmpStream2);
										if ((header.getRecordType() & 0xFFFF) == 0x2F14)
										{
											encInfo = new TElOfficeEncryptionInfo();
											try
											{
												encInfo.loadFromStream(tmpStream2);
												FEncryptionHandler = SBOffice.getBinaryEncryptionHandler(encInfo.getEncryptionVersionInfo());
												if (FEncryptionHandler != null)
												{
													FOwnEncryptionHandler = true;
													((TElOfficeBinaryCustomEncryptionHandler)FEncryptionHandler).loadFromStream(tmpStream2, FDocumentType);
												}
											}
											finally
											{
												SBUtils.freeAndNil(new Object[] {encInfo});
											}
										}
									}
								}
							}
						}
						finally
						{
							SBUtils.freeAndNil(new Object[] {persistDirectoryAtom});
							SBUtils.freeAndNil(new Object[] {userEditAtom});
							SBUtils.freeAndNil(new Object[] {header});
							tmpStream2.close();
						}
					}
				}
			}
			finally
			{
				SBUtils.releaseArray(new byte[][] {tmp});
			}
		}
	}
	final void extractWordDocumentEncryptionInfo() {
		TSBOfficeVersion version = new TSBOfficeVersion();
		String streamName = "";
		TElCompoundFileStreamEntry tmpEntry = null;
		TElCompoundFileVirtualStream tmpStream = null;
		TElCompoundFileVirtualStream tableStream = null;
		TElOfficeWordFIBBase fibBase = null;
		TElOfficeEncryptionInfo encInfo = null;
		tmpEntry = FStorage.getRootEntry().getStream("WordDocument");
		if (tmpEntry != null)
		{
			tmpStream = tmpEntry.getStream();
			fibBase = new TElOfficeWordFIBBase();
			try
			{
				tmpStream.setPosition(0);
				fibBase.loadFromStream(tmpStream);
				if ((fibBase.getIdent() & 0xFFFF) == 0xA5EC)
				{
					if ((fibBase.getFlags() & 0x0100) > 0)
					{
						FEncrypted = true;
						if ((fibBase.getFlags() & 0x8000) > 0)
						{
							version.Major = 0;
							version.Minor = 0;
							FEncryptionHandler = SBOffice.getBinaryEncryptionHandler(version);
							if (FEncryptionHandler != null)
							{
								FOwnEncryptionHandler = true;
							}
						}
						else
						{
							if (fibBase.getKey() != 0)
							{
								if ((fibBase.getFlags() & 0x0200) <= 0)
								{
									streamName = "0Table";
								}
								else
								{
									streamName = "1Table";
								}
								tmpEntry = FStorage.getRootEntry().getStream(streamName);
								if (tmpEntry != null)
								{
									tableStream = tmpEntry.getStream();
									encInfo = new TElOfficeEncryptionInfo();
									try
									{
										tableStream.setPosition(0);
										encInfo.loadFromStream(tableStream);
										FEncryptionHandler = SBOffice.getBinaryEncryptionHandler(encInfo.getEncryptionVersionInfo());
										if (FEncryptionHandler != null)
										{
											FOwnEncryptionHandler = true;
											((TElOfficeBinaryCustomEncryptionHandler)FEncryptionHandler).loadFromStream(tableStream, FDocumentType);
											FEncryptionHeaderSize = (int)tableStream.getPosition();
										}
									}
									finally
									{
										SBUtils.freeAndNil(new Object[] {encInfo});
										tableStream.close();
									}
								}
							}
						}
					}
				}
				else
				{
					FDocumentType = TSBOfficeBinaryDocumentType.dtUnknown;
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {fibBase});
				tmpStream.close();
				SBUtils.releaseString(new String[] {streamName});
			}
		}
	}
	final void extractWorkbookEncryptionInfo() {
		TSBOfficeVersion version = new TSBOfficeVersion();
		TElCompoundFileStreamEntry tmpEntry = null;
		TElCompoundFileVirtualStream tmpStream = null;
		TElOfficeWorkbookRecordInfo recordInfo = null;
		tmpEntry = FStorage.getRootEntry().getStream("Workbook");
		if (tmpEntry != null)
		{
			tmpStream = tmpEntry.getStream();
			recordInfo = new TElOfficeWorkbookRecordInfo();
			try
			{
				tmpStream.setPosition(0);
				recordInfo.loadFromStream(tmpStream);
				if ((recordInfo.getRecordType() & 0xFFFF) == 0x0809)
				{
					tmpStream.setPosition(tmpStream.getPosition() + (recordInfo.getRecordSize() & 0xFFFF));
					// scans the globals substream up to its EOF record
					while(true)
					{
						if (tmpStream.getSize() < tmpStream.getPosition() + 4 || (recordInfo.getRecordType() & 0xFFFF) == 0x000A)
						{
							break;
						}
						else
						{
							recordInfo.loadFromStream(tmpStream);
						}
						if ((recordInfo.getRecordType() & 0xFFFF) == 0x002F)
						{
							FEncrypted = true;
							TElOfficeWorkbookFilePass filePass = new TElOfficeWorkbookFilePass();
							try
							{
								filePass.loadFromStream(tmpStream);
								if ((filePass.getEncryptionType() & 0xFFFF) != 1)
								{
									if ((filePass.getEncryptionType() & 0xFFFF) == 0)
									{
										version.Major = 0;
										version.Minor = 0;
										FEncryptionHandler = SBOffice.getBinaryEncryptionHandler(version);
										if (FEncryptionHandler != null)
										{
											FOwnEncryptionHandler = true;
											((TElOfficeBinaryCustomEncryptionHandler)FEncryptionHandler).loadFromStream(tmpStream, FDocumentType);
										}
									}
								}
								else
								{
									TElOfficeEncryptionInfo encInfo = new TElOfficeEncryptionInfo();
									try
									{
										encInfo.loadFromStream(tmpStream);
										FEncryptionHandler = SBOffice.getBinaryEncryptionHandler(encInfo.getEncryptionVersionInfo());
										if (FEncryptionHandler != null)
										{
											FOwnEncryptionHandler = true;
											((TElOfficeBinaryCustomEncryptionHandler)FEncryptionHandler).loadFromStream(tmpStream, FDocumentType);
										}
									}
									finally
									{
										SBUtils.freeAndNil(new Object[] {encInfo});
									}
								}
							}
							finally
							{
								SBUtils.freeAndNil(new Object[] {filePass});
							}
							break;
						}
						tmpStream.setPosition(tmpStream.getPosition() + (recordInfo.getRecordSize() & 0xFFFF));
					}
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {recordInfo});
				tmpStream.close();
			}
		}
	}
	final void finalizeEncryptionStream(TElStream encStream, ArrayList streamsList) {
		byte[] tmp = new byte[0];
		TElStream tmps = null;
		TElOfficeBinaryCustomEncryptionHandler encryptionHandler = null;
		encryptionHandler = (TElOfficeBinaryCustomEncryptionHandler)getEncryptionHandler();
		tmps = new TElMemoryStream();
		try
		{
			tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[8], false, true);
			byte[][] tmpRef = new byte[][] {tmp};
			SBOfficeBinaryCore.int32ToBuffer(tmpRef, 0, streamsList.getCount());
			tmp = tmpRef[0];
			tmps.write(tmp, 0, 4);
			for(int last = streamsList.getCount() - 1, k = 0; k <= last; k++)
			{
				((TElOfficeEncryptedStreamDescriptor)streamsList.getItem(k)).saveToStream(tmps);
			}
			tmpRef = new byte[][] {tmp};
			SBOfficeBinaryCore.int32ToBuffer(tmpRef, 0, (int)SBStreams.streamSize(encStream));
			tmp = tmpRef[0];
			tmpRef = new byte[][] {tmp};
			SBOfficeBinaryCore.int32ToBuffer(tmpRef, 4, (int)SBStreams.streamSize(tmps));
			tmp = tmpRef[0];
			tmps.setPosition(0);
			encStream.setPosition(SBStreams.streamSize(encStream));
			encryptionHandler.resetBlock(getDocumentType(), 0, false);
			encryptionHandler.encryptBlock(tmps, encStream, SBStreams.streamSize(tmps), false);
			tmps.setLength(0);
			tmps.setPosition(0);
			tmps.write(tmp, 0, 8);
			tmps.setPosition(0);
			encStream.setPosition(0);
			encryptionHandler.resetBlock(getDocumentType(), 0, false);
			encryptionHandler.encryptBlock(tmps, encStream, SBStreams.streamSize(tmps), false);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {tmps});
			SBUtils.releaseArray(new byte[][] {tmp});
		}
	}
	public final void flush() {
		if ((FUpdateSignatureStream))
		{
			updateSignatureStream();
		}
		FStorage.flush();
	}
	public final boolean getEncryptable() {
		boolean result = false;
		result = (!(FEncrypted)) && (!(getIsSigned()));
		return result;
	}
	final String getEncryptionStreamName() {
		String result = "";
		result = (FDocumentType.fpcOrdinal() != TSBOfficeBinaryDocumentType.dtPresentation.fpcOrdinal()) ? "encryption" : "EncryptedSummary";
		return result;
	}
	public final boolean getSignable() {
		boolean result = false;
		result = (FDocumentFormat.fpcOrdinal() == TSBOfficeDocumentFormat.dfBinary.fpcOrdinal()) &&
			((FDocumentType.fpcOrdinal() != TSBOfficeBinaryDocumentType.dtSpreadsheet.fpcOrdinal()) || 
			(!(SBOffice.isSharedWorkbook(FStorage))));
		return result;
	}
	public final boolean getIsSigned() {
		boolean result = false;
		result = getSignatureHandlerCount() > 0;
		return result;
	}
	public final TElOfficeBinaryCustomSignatureHandler getSignatureHandler(int index) {
		TElOfficeBinaryCustomSignatureHandler result = null;
		if ((index < 0) || (FSignatureHandlers.getCount() <= index)) {
			throw new EElOfficeDocumentError(733187, "Index out of bounds (%d)", index);
		}
		result = (TElOfficeBinaryCustomSignatureHandler)FSignatureHandlers.getItem(index);
		return result;
	}
	public final int getSignatureHandlerCount() {
		int result = 0;
		result = FSignatureHandlers.getCount();
		return result;
	}
	public final void open(TElStream stream) {
		open(stream, false, false);
	}
	public final void open(TElStream stream, boolean readOnly) {
		open(stream, readOnly, false);
	}
	public final void open(TElStream stream, boolean readOnly, boolean readPartial) {
		close();
		FStorage.open(stream, readOnly, readPartial);
		FDocumentFormat = TSBOfficeDocumentFormat.dfBinary;
		extractDocumentInfo();
	}
	final void processDocumentStream(TElStream stream, TElStream outStream, boolean encrypt) {
		TElOfficeBinaryCustomEncryptionHandler encryptionHandler = null;
		stream.setPosition(0);
		encryptionHandler = (TElOfficeBinaryCustomEncryptionHandler)getEncryptionHandler();
		encryptionHandler.resetBlock(FDocumentType, 0, true);
		if (!(encrypt))
		{
			encryptionHandler.decryptBlock(stream, outStream, SBStreams.streamBytesRemaining(stream), false);
		}
		else
		{
			encryptionHandler.encryptBlock(stream, outStream, SBStreams.streamBytesRemaining(stream), false);
		}
	}
	final void processPicturesStream(TElStream stream, TElStream outStream, boolean encrypt) {
		byte[] tmp = new byte[0];
		TElOfficeBinaryCustomEncryptionHandler encryptionHandler = null;
		TElOfficePowerPointRecordHeader header1 = null;
		long newPos = 0;
		long dataSize = 0;
		stream.setPosition(0);
		encryptionHandler = (TElOfficeBinaryCustomEncryptionHandler)getEncryptionHandler();
		header1 = new TElOfficePowerPointRecordHeader();
		try
		{
			while(true)
			{
				if (SBStreams.streamSize(stream) < stream.getPosition() + 8)
				{
					return;
				}
				encryptionHandler.resetBlock(FDocumentType, 0, false);
				if (!(encrypt))
				{
					newPos = outStream.getPosition();
					encryptionHandler.decryptBlock(stream, outStream, 8, false);
					outStream.setPosition(newPos);
					header1.loadFromStream(outStream);
				}
				else
				{
					newPos = stream.getPosition();
					header1.loadFromStream(stream);
					stream.setPosition(newPos);
					encryptionHandler.encryptBlock(stream, outStream, 8, false);
				}
				if (((header1.getRecordType() & 0xFFFF) != 0xF007) && (((header1.getRecordType() & 0xFFFF) < 0xF018) || ((header1.getRecordType() & 0xFFFF) > 0xF117)))
				{
					throw new EElOfficeDocumentError(733217, "Invalid OfficeArtBStoreContainerFileBlock");
				}
				if (SBStreams.streamSize(stream) < stream.getPosition() + (header1.getRecordLength() & 0xFFFFFFFFl))
				{
					throw new EElOfficeDocumentError(733217, "Invalid OfficeArtBStoreContainerFileBlock");
				}
				dataSize = header1.getRecordLength() & 0xFFFFFFFFl;
				if (((header1.getRecordType() & 0xFFFF) < 0xF01A) || ((header1.getRecordType() & 0xFFFF) > 0xF020))
				{
					if ((header1.getRecordType() & 0xFFFF) != 0xF007)
					{
						throw new EElOfficeDocumentError(733218, "Unsupported OfficeArtBStoreContainerFileBlock");
					}
					for(int last = 10, k = 0; k <= last; k++)
					{
						if (pictureRecordSizes[k] > dataSize)
						{
							throw new EElOfficeDocumentError(733217, "Invalid OfficeArtBStoreContainerFileBlock");
						}
						encryptionHandler.resetBlock(FDocumentType, 0, false);
						if (!(encrypt))
						{
							encryptionHandler.decryptBlock(stream, outStream, pictureRecordSizes[k], false);
						}
						else
						{
							encryptionHandler.encryptBlock(stream, outStream, pictureRecordSizes[k], false);
						}
						dataSize = dataSize - pictureRecordSizes[k];
					}
					tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[1], false, true);
					if (!(encrypt))
					{
						newPos = outStream.getPosition();
						outStream.setPosition(outStream.getPosition() - 3);
						outStream.read(tmp, 0, 1);
						outStream.setPosition(newPos);
					}
					else
					{
						newPos = stream.getPosition();
						stream.setPosition(stream.getPosition() - 3);
						stream.read(tmp, 0, 1);
						stream.setPosition(newPos);
					}
					if ((tmp[0] & 0xFF) > 0)
					{
						if ((tmp[0] & 0xFF) > dataSize)
						{
							throw new EElOfficeDocumentError(733217, "Invalid OfficeArtBStoreContainerFileBlock");
						}
						encryptionHandler.resetBlock(FDocumentType, 0, false);
						if (!(encrypt))
						{
							encryptionHandler.decryptBlock(stream, outStream, tmp[0] & 0xFF, false);
						}
						else
						{
							encryptionHandler.encryptBlock(stream, outStream, tmp[0] & 0xFF, false);
						}
						dataSize = dataSize - (tmp[0] & 0xFF);
					}
					encryptionHandler.resetBlock(FDocumentType, 0, false);
					if (!(encrypt))
					{
						encryptionHandler.decryptBlock(stream, outStream, dataSize, false);
					}
					else
					{
						encryptionHandler.encryptBlock(stream, outStream, dataSize, false);
					}
					continue;
				}
				if (dataSize < 16)
				{
					throw new EElOfficeDocumentError(733217, "Invalid OfficeArtBStoreContainerFileBlock");
				}
				encryptionHandler.resetBlock(FDocumentType, 0, false);
				if (!(encrypt))
				{
					encryptionHandler.decryptBlock(stream, outStream, 16, false);
				}
				else
				{
					encryptionHandler.encryptBlock(stream, outStream, 16, false);
				}
				dataSize = dataSize - 16;
				// record instances that carry a second 16-byte UID
				if ((((header1.getRecordType() & 0xFFFF) == 0xF01A) && ((header1.getRecordInstance() & 0xFFFF) == 0x03D5)) || 
					(((header1.getRecordType() & 0xFFFF) == 0xF01B) && ((header1.getRecordInstance() & 0xFFFF) == 0x0217)) || 
					(((header1.getRecordType() & 0xFFFF) == 0xF01C) && ((header1.getRecordInstance() & 0xFFFF) == 0x0543)) || 
					(((header1.getRecordType() & 0xFFFF) == 0xF01D) && (((header1.getRecordInstance() & 0xFFFF) == 0x046B) || ((header1.getRecordInstance() & 0xFFFF) == 0x06E3))) || 
					(((header1.getRecordType() & 0xFFFF) == 0xF01E) && ((header1.getRecordInstance() & 0xFFFF) == 0x06E1)) || 
					(((header1.getRecordType() & 0xFFFF) == 0xF01F) && ((header1.getRecordInstance() & 0xFFFF) == 0x07A9)) || 
					(((header1.getRecordType() & 0xFFFF) == 0xF020) && ((header1.getRecordInstance() & 0xFFFF) == 0x06E5)))
				{
					if (dataSize < 16)
					{
						throw new EElOfficeDocumentError(733217, "Invalid OfficeArtBStoreContainerFileBlock");
					}
					encryptionHandler.resetBlock(FDocumentType, 0, false);
					if (!(encrypt))
					{
						encryptionHandler.decryptBlock(stream, outStream, 16, false);
					}
					else
					{
						encryptionHandler.encryptBlock(stream, outStream, 16, false);
					}
					dataSize = dataSize - 16;
				}
				if (((header1.getRecordType() & 0xFFFF) < 0xF01A) || ((header1.getRecordType() & 0xFFFF) > 0xF01C))
				{
					if (dataSize < 1)
					{
						throw new EElOfficeDocumentError(733217, "Invalid OfficeArtBStoreContainerFileBlock");
					}
					encryptionHandler.resetBlock(FDocumentType, 0, false);
					if (!(encrypt))
					{
						encryptionHandler.decryptBlock(stream, outStream, 1, false);
					}
					else
					{
						encryptionHandler.encryptBlock(stream, outStream, 1, false);
					}
					dataSize = dataSize - 1;
				}
				else
				{
					if (dataSize < 34)
					{
						throw new EElOfficeDocumentError(733217, "Invalid OfficeArtBStoreContainerFileBlock");
					}
					encryptionHandler.resetBlock(FDocumentType, 0, false);
					if (!(encrypt))
					{
						encryptionHandler.decryptBlock(stream, outStream, 34, false);
					}
					else
					{
						encryptionHandler.encryptBlock(stream, outStream, 34, false);
					}
					dataSize = dataSize - 34;
				}
				encryptionHandler.resetBlock(FDocumentType, 0, false);
				if (!(encrypt))
				{
					encryptionHandler.decryptBlock(stream, outStream, dataSize, false);
				}
				else
				{
					encryptionHandler.encryptBlock(stream, outStream, dataSize, false);
				}
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {header1});
			SBUtils.releaseArray(new byte[][] {tmp});
		}
	}
	final void processSpreadsheetStream(TElStream stream, TElStream outStream, boolean encrypt) {
		stream.setPosition(0);
		TElOfficeBinaryCustomEncryptionHandler encryptionHandler = (TElOfficeBinaryCustomEncryptionHandler)getEncryptionHandler();
		encryptionHandler.resetBlock(FDocumentType, 0, true);
		TElOfficeWorkbookRecordInfo recordInfo = new TElOfficeWorkbookRecordInfo();
		try
		{
			boolean dontEncrypt = true;
			while(true)
			{
				if (SBStreams.streamSize(stream) < stream.getPosition() + 4)
				{
					break;
				}
				else
				{
					recordInfo.loadFromStream(stream);
				}
				if (dontEncrypt)
				{
					if ((recordInfo.getRecordType() & 0xFFFF) != 0x0809)
					{
						stream.setPosition(stream.getPosition() - 4);
						break;
					}
					dontEncrypt = false;
				}
				recordInfo.saveToStream(outStream);
				if (((recordInfo.getRecordType() & 0xFFFF) == 0x0809) || 
					(recordInfo.getRecordType() & 0xFFFF) == 0x002F || 
					(recordInfo.getRecordType() & 0xFFFF) == 0x0194 || 
					(recordInfo.getRecordType() & 0xFFFF) == 0x0195 || 
					(recordInfo.getRecordType() & 0xFFFF) == 0x00E1 || 
					(recordInfo.getRecordType() & 0xFFFF) == 0x0138 || 
					(recordInfo.getRecordType() & 0xFFFF) == 0x0196)
				{
					if (!(encrypt))
					{
						encryptionHandler.decryptBlock(stream, outStream, 4 + (recordInfo.getRecordSize() & 0xFFFF), true);
					}
					else
					{
						encryptionHandler.encryptBlock(stream, outStream, 4 + (recordInfo.getRecordSize() & 0xFFFF), true);
					}
					SBStreams.copyStream(stream, outStream, stream.getPosition(), recordInfo.getRecordSize() & 0xFFFF, false);
				}
				else
				{
					if ((recordInfo.getRecordType() & 0xFFFF) == 0x0085)
					{
						SBStreams.copyStream(stream, outStream, stream.getPosition(), 4, false);
						if (!(encrypt))
						{
							encryptionHandler.decryptBlock(stream, outStream, 8, true);
							encryptionHandler.decryptBlock(stream, outStream, (recordInfo.getRecordSize() & 0xFFFF) - 4, false);
						}
						else
						{
							encryptionHandler.encryptBlock(stream, outStream, 8, true);
							encryptionHandler.encryptBlock(stream, outStream, (recordInfo.getRecordSize() & 0xFFFF) - 4, false);
						}
					}
					else
					{
						if ((recordInfo.getRecordType() & 0xFFFF) == 0x000A)
						{
							dontEncrypt = true;
						}
						if (!(encrypt))
						{
							encryptionHandler.decryptBlock(stream, outStream, 4, true);
							encryptionHandler.decryptBlock(stream, outStream, recordInfo.getRecordSize() & 0xFFFF, false);
						}
						else
						{
							encryptionHandler.encryptBlock(stream, outStream, 4, true);
							encryptionHandler.encryptBlock(stream, outStream, recordInfo.getRecordSize() & 0xFFFF, false);
						}
					}
				}
			}
			if (!(encrypt))
			{
				encryptionHandler.decryptBlock(stream, outStream, SBStreams.streamBytesRemaining(stream), false);
			}
			else
			{
				encryptionHandler.encryptBlock(stream, outStream, SBStreams.streamBytesRemaining(stream), false);
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {recordInfo});
		}
	}
	final void processStorage(TElCompoundFileStorageEntry entry, TElCompoundFileStorageEntry outEntry, ArrayList streamsList, String streamPrefix, boolean encrypt) {
		TElCompoundFileCustomEntry centry = null;
		TElCompoundFileStreamEntry sentry = null;
		TElCompoundFileStreamEntry outSentry = null;
		TElCompoundFileStorageEntry outStorage = null;
		TElCompoundFileVirtualStream encStream = null;
		TElCompoundFileVirtualStream vs1 = null;
		TElCompoundFileVirtualStream vs2 = null;
		TElOfficeBinaryCustomEncryptionHandler encryptionHandler = null;
		TElCompoundFileStorageEntry tmpStorage = null;
		String name = "";
		byte[] tmp = new byte[0];
		encryptionHandler = (TElOfficeBinaryCustomEncryptionHandler)getEncryptionHandler();
		centry = entry.getFirstChild();
		try
		{
			while (centry != null)
			{
				if (centry instanceof TElCompoundFileStorageEntry)
				{
					if (!(encryptionHandler.isStorageEncryptedInEncryptionStream(streamPrefix + centry.getName(), FDocumentType)))
					{
						tmpStorage = (TElCompoundFileStorageEntry)(centry);
						outStorage = outEntry.createSubStorage(centry.getName());
						processStorage(tmpStorage, outStorage, streamsList, streamPrefix + centry.getName() + "/", encrypt);
					}
					else if (encrypt)
					{
						if (encStream == null)
						{
							outSentry = outEntry.getStorage().getRootEntry().getStream(getEncryptionStreamName());
							if (outSentry == null)
							{
								outSentry = outEntry.getStorage().getRootEntry().createStream(getEncryptionStreamName());
							}
							encStream = outSentry.getStream();
							if (encStream.getSize() == 0)
							{
								tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[8], false, true);
								encStream.write(tmp, 0, tmp != null ? tmp.length : 0);
							}
						}
						SBOffice.addStorageEntryToEncryptionStream((TElCompoundFileStorageEntry)centry, encStream, streamsList, getDocumentType(), getEncryptionHandler());
					}
				}
				else
				{
					if (encryptionHandler.isStreamEncryptedInEncryptionStream(streamPrefix + centry.getName(), FDocumentType))
					{
						if (encrypt)
						{
							if (encStream == null)
							{
								outSentry = outEntry.getStorage().getRootEntry().getStream(getEncryptionStreamName());
								if (outSentry == null)
								{
									outSentry = outEntry.getStorage().getRootEntry().createStream(getEncryptionStreamName());
								}
								encStream = outSentry.getStream();
								if (encStream.getSize() == 0)
								{
									tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[8], false, true);
									encStream.write(tmp, 0, tmp != null ? tmp.length : 0);
								}
							}
							SBOffice.addStreamEntryToEncryptionStream((TElCompoundFileStreamEntry)centry, encStream, streamsList, getDocumentType(), getEncryptionHandler());
						}
					}
					else
					{
						if (!(system.fpc_unicodestr_compare_equal(streamPrefix, "/") == 0 && (system.fpc_unicodestr_compare_equal(centry.getName(), getEncryptionStreamName()) == 0)))
						{
							sentry = (TElCompoundFileStreamEntry)(centry);
							outSentry = outEntry.createStream(sentry.getName());
							vs1 = sentry.getStream();
							try
							{
								vs1.setPosition(0);
								vs2 = outSentry.getStream();
								try
								{
									vs2.setPosition(0);
									name = streamPrefix + sentry.getName();
									if (!(encryptionHandler.isStreamEncrypted(name, FDocumentType)))
									{
										SBStreams.copyStream(vs1, vs2, 0, vs1.getSize(), true);
									}
									else
									{
										if (FDocumentType.fpcOrdinal() == TSBOfficeBinaryDocumentType.dtSpreadsheet.fpcOrdinal())
										{
											if (system.fpc_unicodestr_compare_equal(name, "/Workbook") != 0)
											{
												processSpreadsheetStream(vs1, vs2, encrypt);
											}
											else
											{
												if (!(encrypt))
												{
													decryptWorkbookStream(vs1, vs2);
												}
												else
												{
													encryptWorkbookStream(vs1, vs2);
												}
											}
										}
										else
										{
											if (FDocumentType.fpcOrdinal() == TSBOfficeBinaryDocumentType.dtDocument.fpcOrdinal())
											{
												if (system.fpc_unicodestr_compare_equal(name, "/0Table") == 0 || (system.fpc_unicodestr_compare_equal(name, "/1Table") == 0))
												{
													if (!(encrypt))
													{
														decryptTableStream(vs1, vs2);
													}
													else
													{
														encryptTableStream(vs1, vs2);
													}
												}
												else
												{
													if (system.fpc_unicodestr_compare_equal(name, "/WordDocument") != 0)
													{
														processDocumentStream(vs1, vs2, encrypt);
													}
													else
													{
														if (!(encrypt))
														{
															decryptWordDocumentStream(vs1, vs2);
														}
														else
														{
															encryptWordDocumentStream(vs1, vs2);
														}
													}
												}
											}
											else
											{
												if (FDocumentType.fpcOrdinal() == TSBOfficeBinaryDocumentType.dtPresentation.fpcOrdinal())
												{
													if (system.fpc_unicodestr_compare_equal(name, "/PowerPoint Document") != 0)
													{
														if (system.fpc_unicodestr_compare_equal(name, "/Pictures") == 0)
														{
															processPicturesStream(vs1, vs2, encrypt);
														}
													}
													else
													{
														if (!(encrypt))
														{
															decryptPowerPointDocument(vs1, vs2);
														}
														else
														{
															encryptPowerPointDocument(vs1, vs2);
														}
													}
												}
												else
												{
													throw new EElOfficeDocumentError(733200, "Invalid document type");
												}
											}
										}
									}
								}
								finally
								{
									vs2.close();
								}
							}
							finally
							{
								vs1.close();
							}
						}
					}
				}
				centry = entry.getNextEntry(centry);
			}
			if (system.fpc_unicodestr_compare_equal(streamPrefix, "/") == 0 && FDocumentType.fpcOrdinal() == TSBOfficeBinaryDocumentType.dtPresentation.fpcOrdinal())
			{
				outSentry = outEntry.getStream("Current User");
				if (outSentry != null)
				{
					vs1 = outSentry.getStream();
					try
					{
						updatePowerPointCurrentUserStream(vs1, encrypt);
					}
					finally
					{
						vs1.close();
					}
				}
			}
		}
		finally
		{
			if (encStream != null)
			{
				encStream.close();
			}
			SBUtils.releaseArray(new byte[][] {tmp});
			SBUtils.releaseString(new String[] {name});
		}
	}
	final void readDataSpaces() {
		TElCompoundFileStorageEntry entry = null;
		TElCompoundFileStorageEntry subEntry = null;
		TElCompoundFileStreamEntry sentry = null;
		TElCompoundFileVirtualStream tmpStream = null;
		TElOfficeDataSpaceVersionInfo dsVersionInfo = null;
		TElOfficeTransformInfoHeader transformInfoHeader = null;
		TElOfficeEncryptionTransformInfo encryptionTransformInfo = null;
		entry = FStorage.getRootEntry().getSubStorage("");
		if (entry != null)
		{
			sentry = entry.getStream("Version");
			if (sentry == null)
			{
				throw new EElOfficeSecurityError(733219, "DataSpaces\\Version stream entry not found");
			}
			tmpStream = sentry.getStream();
			dsVersionInfo = new TElOfficeDataSpaceVersionInfo();
			try
			{
				tmpStream.setPosition(0);
				dsVersionInfo.loadFromStream(tmpStream);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {dsVersionInfo});
				tmpStream.close();
			}
			sentry = entry.getStream("DataSpaceMap");
			if (sentry == null)
			{
				throw new EElOfficeSecurityError(733220, "DataSpaceMap stream entry not found");
			}
			tmpStream = sentry.getStream();
			try
			{
				tmpStream.setPosition(0);
				FDataSpaceMap.loadFromStream(tmpStream);
			}
			finally
			{
				tmpStream.close();
			}
			if (FDataSpaceMap.getCount() == 1 &&
				(system.fpc_unicodestr_compare_equal(FDataSpaceMap.getMapEntry(0).getDataSpaceName(), "StrongEncryptionDataSpace") == 0) &&
				(FDataSpaceMap.getMapEntry(0).getCount() == 1) &&
				(FDataSpaceMap.getMapEntry(0).getReferenceComponent(0).getReferenceComponentType() == 0) &&
				(system.fpc_unicodestr_compare_equal(FDataSpaceMap.getMapEntry(0).getReferenceComponent(0).getReferenceComponent(), "EncryptedPackage") == 0))
			{
				FDocumentFormat = TSBOfficeDocumentFormat.dfOpenXML;
				FEncrypted = true;
				subEntry = entry.getSubStorage("DataSpaceInfo");
				if (subEntry == null)
				{
					throw new EElOfficeSecurityError(733221, "DataSpaceInfo storage entry not found");
				}
				sentry = subEntry.getStream("StrongEncryptionDataSpace");
				if (sentry == null)
				{
					throw new EElOfficeSecurityError(733223, "StrongEncryptionDataSpace stream entry not found");
				}
				tmpStream = sentry.getStream();
				try
				{
					tmpStream.setPosition(0);
					FDataSpaceDefinition.loadFromStream(tmpStream);
					if (FDataSpaceDefinition.getCount() != 1 || (system.fpc_unicodestr_compare_equal(FDataSpaceDefinition.getTransformReference(0), "StrongEncryptionTransform") != 0))
					{
						throw new EElOfficeSecurityError(733226, "Invalid DataSpaceDefinition TransformReference entry");
					}
				}
				finally
				{
					tmpStream.close();
				}
				subEntry = entry.getSubStorage("TransformInfo");
				if (subEntry == null)
				{
					throw new EElOfficeSecurityError(733222, "DataSpaces\\TransformInfo storage entry not found");
				}
				subEntry = subEntry.getSubStorage("StrongEncryptionTransform");
				if (subEntry == null)
				{
					throw new EElOfficeSecurityError(733224, "DataSpaces\\TransformInfo\\StrongEncryptionTransform storage entry not found");
				}
				sentry = subEntry.getStream("");
				if (sentry == null)
				{
					throw new EElOfficeSecurityError(733225, "DataSpaces\\TransformInfo\\StrongEncryptionTransform\\Primary stream entry not found");
				}
				tmpStream = sentry.getStream();
				transformInfoHeader = new TElOfficeTransformInfoHeader();
				encryptionTransformInfo = new TElOfficeEncryptionTransformInfo();
				try
				{
					tmpStream.setPosition(0);
					transformInfoHeader.loadFromStream(tmpStream);
					if (system.fpc_unicodestr_compare_equal(transformInfoHeader.getTransformID(), "") != 0 ||
						(system.fpc_unicodestr_compare_equal(transformInfoHeader.getTransformName(), "Microsoft.Container.EncryptionTransform") != 0) ||
						(transformInfoHeader.getTransformType() != 1) ||
						((transformInfoHeader.getReaderVersion().Major & 0xFFFF) != 1))
					{
						throw new EElOfficeSecurityError(733227, "Invalid TransformInfoHeader");
					}
					else
					{
						encryptionTransformInfo.loadFromStream(tmpStream);
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {encryptionTransformInfo});
					SBUtils.freeAndNil(new Object[] {transformInfoHeader});
					tmpStream.close();
				}
				readEncryptionInfo();
				if (FStorage.getRootEntry().subStorageExists("WordDocument"))
				{
					FDocumentType = TSBOfficeBinaryDocumentType.dtDocument;
				}
			}
		}
	}
	final void readEncryptionInfo() {
		TElCompoundFileStreamEntry entry = null;
		TElCompoundFileVirtualStream tmpStream = null;
		TElOfficeEncryptionInfo encInfo = null;
		entry = FStorage.getRootEntry().getStream("EncryptionInfo");
		if (entry == null)
		{
			throw new EElOfficeSecurityError(733228, "EncryptionInfo stream entry not found");
		}
		else
		{
			tmpStream = entry.getStream();
			try
			{
				encInfo = new TElOfficeEncryptionInfo();
				try
				{
					tmpStream.setPosition(0);
					encInfo.loadFromStream(tmpStream);
					FEncryptionHandler = SBOffice.getOpenXMLEncryptionHandler(encInfo.getEncryptionVersionInfo());
					if (FEncryptionHandler != null)
					{
						FOwnEncryptionHandler = true;
						((TElOfficeOpenXMLCustomEncryptionHandler)FEncryptionHandler).loadFromStream(tmpStream);
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {encInfo});
				}
			}
			finally
			{
				tmpStream.close();
			}
		}
	}
	public final void removeSignature(int index) {
		TElOfficeBinaryCustomSignatureHandler handler = null;
		int i = 0;
		boolean isOtherHandlerWithTheSameStream = false;
		SBUtils.checkLicenseKey();
		if ((SBUtils.swSLicenseKeySet()) && (!(SBUtils.swSPackageIncluded(21)))) {
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (1L - (SBUtils.getTimeLen() & 0xFFFFFFFFl) != 0L) {
			SBOffice.tickCounter();
		}
		handler = getSignatureHandler(index);
		FSignatureHandlers.removeAt(index);
		if (handler.getSignatureStreamEntry() != null)
		{
			isOtherHandlerWithTheSameStream = false;
			for(int last = FSignatureHandlers.getCount() - 1, k = 0; k <= last; k++)
			{
				TElOfficeBinaryCustomSignatureHandler item = (TElOfficeBinaryCustomSignatureHandler)FSignatureHandlers.getItem(k);
				if ((item.getSignatureStreamEntry() != null) && 
					(system.fpc_unicodestr_compare_equal(item.getSignatureStreamEntry().getName(), handler.getSignatureStreamEntry().getName()) == 0))
				{
					isOtherHandlerWithTheSameStream = true;
					break;
				}
			}
			if (!(isOtherHandlerWithTheSameStream))
			{
				handler.getSignatureStreamEntry().getParent().deleteStream(handler.getSignatureStreamEntry().getName());
			}
			else
			{
				FUpdateSignatureStream = true;
			}
			handler.reset();
		}
		i = FOwnSignatureHandlers.indexOf(handler);
		if (i >= 0)
		{
			FOwnSignatureHandlers.removeAt(i);
			SBUtils.freeAndNil(new Object[] {handler});
		}
	}
	public final void setEncryptionHandler(TElOfficeCustomEncryptionHandler handler) {
		if (FEncrypted)
			throw new EElOfficeDocumentError(733203, "Cannot change encryption handler");
		FEncryptionHandler = handler;
	}
	final void updatePowerPointCurrentUserStream(TElStream stream, boolean encrypt) {
		byte[] tmp = new byte[0];
		if (SBStreams.streamSize(stream) < 20)
		{
			throw new EElOfficeDocumentError(733229, "Invalid Current User stream size");
		}
		try
		{
			tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[8], false, true);
			byte[][] tmpRef = new byte[][] {tmp};
			if (!(encrypt))
			{
				SBZipUtils.uint32ToBuffer(tmpRef, 0, 0xE391C05F);
			}
			else
			{
				SBZipUtils.uint32ToBuffer(tmpRef, 0, -204356385);
			}
			tmp = tmpRef[0];
			tmpRef = new byte[][] {tmp};
			SBZipUtils.uint32ToBuffer(tmpRef, 4, FPPTNewOffsetToCurrentEdit);
			tmp = tmpRef[0];
			stream.setPosition(12);
			stream.write(tmp, 0, tmp != null ? tmp.length : 0);
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {tmp});
		}
	}
	final void updateSignatureStream() {
		TElOfficeCryptoAPIDigitalSignature digSig = null;
		TElCompoundFileVirtualStream stream = null;
		TElCompoundFileStreamEntry sentry = null;
		byte[] certificateData = new byte[0];
		try
		{
			digSig = new TElOfficeCryptoAPIDigitalSignature();
			try
			{
				for(int last = FIntermediateCertificatesStorage.getCount() - 1, k = 0; k <= last; k++)
				{
					certificateData = FIntermediateCertificatesStorage.getCertificate(k).getCertificateBinary();
					digSig.getIntermediateCertificatesStore().addCertificate(certificateData);
				}
				for(int last = FSignatureHandlers.getCount() - 1, k = 0; k <= last; k++)
				{
					TElOfficeBinaryCustomSignatureHandler item = (TElOfficeBinaryCustomSignatureHandler)FSignatureHandlers.getItem(k);
					if (item.isSignatureTypeSupported("urn:schemas-eldos-com:signatures", TSBOfficeDocumentFormat.dfBinary))
					{
						digSig.addCertificateInfo(item.createCertificateInfo());
					}
				}
				sentry = FStorage.getRootEntry().getStream("_signatures");
				if (sentry == null)
				{
					sentry = FStorage.getRootEntry().createStream("_signatures");
				}
				stream = sentry.getStream();
				try
				{
					stream.setPosition(0);
					digSig.saveToStream(stream);
					stream.setSize(stream.getPosition());
				}
				finally
				{
					stream.close();
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {digSig});
			}
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {certificateData});
		}
		FUpdateSignatureStream = false;
	}

	public static void fpc_init_typed_consts_helper() {}

	public TSBOfficeDocumentFormat getDocumentFormat() { return FDocumentFormat; }
	public TSBOfficeBinaryDocumentType getDocumentType() { return FDocumentType; }
	public TElOfficeCustomEncryptionHandler getEncryptionHandler() { return FEncryptionHandler; }
	public boolean getIsEncrypted() { return FEncrypted; }
	public boolean getOwnEncryptionHandler() { return FOwnEncryptionHandler; }
	public TElCompoundFileStorage getStorage() { return FStorage; }

	public void setOwnEncryptionHandler(boolean value) { FOwnEncryptionHandler = value; }
}
