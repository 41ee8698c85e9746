package obnorix.Cloud;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElAWSS3DataStorage extends TElCustomDataStorage {
	protected TElHTTPSClient FHTTPClient;
	protected TElMemoryStream FOutputStream;
	protected boolean FUseCRCCheck;
	protected boolean FUseVersion4Signatures;
	protected int FVersion4SignatureHashAlgorithm;
	protected String FSecMetadataID;
	protected long FMultipartUploadPartSize;
	protected long FMultipartUploadThreshold;
	protected int FRetryCount;

	// Writes an object: small objects are sent with a single PUT, larger ones or ones of
	// unknown size are sent as a multipart upload.
	@Override
	protected void dsRawWriteObject(TElStream stream, long streamSize, byte[] metadata, TElCustomDataStorageObject object, TObject additionalParams, TSBDataStorageProgressFunc progressFunc) {
		try {
			String etag, httpPrefix, contentType;
			String initMultipartUploadReply;
			String partName, partRequest;
			byte[] crcHash;
			TSBBoolean tempStreamUsed;
			TSBDataStorageProgressFunc localProgressFunc;
			boolean multipartUpload, endOfStream;
			int partNumber;
			int responseCode;
			byte[] chunkHash, v4SignHash, buffer;
			long objSize, partSize;
			TElAWSS3DataStorageObject obj;
			TElAWSS3ObjectWriteParams writeParams;
			TElMemoryStream partStream;
			TElStream endpoint;
			TElHashFunction hashFunc;
			long maxBufferSize;
			int bytesRead;
			TElStringList headers, etags;
			TElStream tempStream;
			String key, bucket;
			final String partRequestPrefix = "<CompleteMultipartUpload>";
			final String partRequestParPrefix = "<Part><PartNumber>";
			final String partRequestPostfix = "</CompleteMultipartUpload>";
			final String partRequestParPostfix = "</ETag></Part>";
			final String metadataHeaderPrefix = "x-amz-meta-";
			final String metadataHeaderDelimiter = ": ";
			tempStreamUsed = new TSBBoolean();
			multipartUpload = false;
			localProgressFunc = new TSBDataStorageProgressFunc();
			progressFunc.fpcDeepCopy(localProgressFunc);
			buffer = new byte[0];
			chunkHash = new byte[0];
			v4SignHash = new byte[0];
			partName = partRequestPrefix;
			if (FEmbeddedMetadataMode) {
				if ( ((metadata == null) ? 0 : metadata.length) > 0) {
					throw new EElAWSS3DataStorageError(129027, "An attempt to access external metadata objects was performed while in embedded metadata mode");
				}
			}
			crcHash = SBUtils.emptyArray();
			dsStartOperation(TSBDataStorageOperation.dsoWrite);
			if (!FPassthroughMode) {
				if (FUseCRCCheck) {
					throw new EElAWSS3DataStorageError(129028, "CRC check can be only used in passthrough mode");
				}
			}
			if ( (SBDumper.Dumper != null)  && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) {
				if (stream != null) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "Stream:");
					SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", stream);
				}
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "Count: " + SBStrUtils.intToStr(streamSize));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "SecMetadata:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", metadata, 0, ((metadata == null) ? 0 : metadata.length) - 0);
			}
			writeParams = (TElAWSS3ObjectWriteParams) additionalParams;
			if (writeParams == null) {
				if (!((object) instanceof TElAWSS3DataStorageObject)) {
					throw new EElAWSS3DataStorageError(129030, "Bad parameters");
				}
				if ( (SBDumper.Dumper != null)  && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "Key: " + ((TElAWSS3DataStorageObject)(object)).getKey());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "BucketName: " + ((TElAWSS3DataStorageObject)(object)).getBucketName());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "ContentType: " + ((TElAWSS3DataStorageObject)(object)).getContentType());
				}
				obj = (TElAWSS3DataStorageObject)(object);
				key = encodeKey(obj.getKey());
				bucket = obj.getBucketName();
				contentType = obj.getContentType();
			}
			else {
				if ( (SBDumper.Dumper != null)  && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "Key: " + writeParams.getKey());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "BucketName: " + writeParams.getBucketName());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "ContentType: " + writeParams.getContentType());
				}
				validateKeyName(writeParams.getKey());
				key = encodeKey(writeParams.getKey());
				bucket = writeParams.getBucketName();
				contentType = writeParams.getContentType();
			}
			if (streamSize > 0) {
				objSize = streamSize;
			}
			else {
				objSize = tryGetStreamSize(stream);
			}
			if (objSize >= 0 && objSize < FMultipartUploadThreshold) {
				multipartUpload = false;
			}
			else {
				multipartUpload = true;
			}
			headers = new TElStringList();
			try {
				if (!((writeParams == null))) {
					if (writeParams.getHeaders() != null) {
						for ( int index  = 0, stop  = writeParams.getHeaders().getCount() - 1; index <= stop; ++index ) {
							headers.add(writeParams.getHeaders().getString(index));
						}
					}
					if (((writeParams.getContentDisposition() == null) ? 0 : writeParams.getContentDisposition().length()) > 0) {
						headers.add("Content-Disposition: " + writeParams.getContentDisposition());
					}
					if (((writeParams.getContentEncoding() == null) ? 0 : writeParams.getContentEncoding().length()) > 0) {
						headers.add("Content-Encoding: " + writeParams.getContentEncoding());
					}
					if (((writeParams.getStorageClass() == null) ? 0 : writeParams.getStorageClass().length()) > 0) {
						headers.add("x-amz-storage-class: " + writeParams.getStorageClass());
					}
				}
				else {
					if (!((object == null))) {
						if (((TElAWSS3DataStorageObject)(object)).getContentDisposition() != null && ((((TElAWSS3DataStorageObject)(object)).getContentDisposition() == null) ? 0 : ((TElAWSS3DataStorageObject)(object)).getContentDisposition().length()) > 0) {
							headers.add("Content-Disposition: " + ((TElAWSS3DataStorageObject)(object)).getContentDisposition());
						}
						if (((TElAWSS3DataStorageObject)(object)).getContentEncoding() != null && ((((TElAWSS3DataStorageObject)(object)).getContentEncoding() == null) ? 0 : ((TElAWSS3DataStorageObject)(object)).getContentEncoding().length()) > 0) {
							headers.add("Content-Encoding: " + ((TElAWSS3DataStorageObject)(object)).getContentEncoding());
						}
					}
				}
				partRequest = "";
				if (((metadata == null) ? 0 : metadata.length) > 0) {
					partRequest = metadataHeaderPrefix + FSecMetadataID + metadataHeaderDelimiter + SBEncoding.base64EncodeArray(metadata, false);
					headers.add(partRequest);
				}
				if (!((writeParams == null))) {
					if (writeParams.getMetadata() != null) {
						for ( int index  = 0, stop  = writeParams.getMetadata().getCount() - 1; index <= stop; ++index ) {
							String metaEntry = writeParams.getMetadata().getString(index);
							String[] metaName = new String[1];
							String[] metaValue = new String[1];
							if (SBStrUtils.stringSplitPV(metaEntry, metaName, metaValue)) {
								partRequest = metadataHeaderPrefix + metaName[0] + metadataHeaderDelimiter + metaValue[0];
								headers.add(partRequest);
							}
						}
					}
				}
				else {
					if (!((object == null))) {
						if (((TElAWSS3DataStorageObject)(object)).getMetadata() != null) {
							for ( int index  = 0, stop  = ((TElAWSS3DataStorageObject)(object)).getMetadata().getCount() - 1; index <= stop; ++index ) {
								String metaEntry = ((TElAWSS3DataStorageObject)(object)).getMetadata().getString(index);
								String[] metaName = new String[1];
								String[] metaValue = new String[1];
								if (SBStrUtils.stringSplitPV(metaEntry, metaName, metaValue)) {
									partRequest = metadataHeaderPrefix + metaName[0] + metadataHeaderDelimiter + metaValue[0];
									headers.add(partRequest);
								}
							}
						}
					}
				}
				if (!multipartUpload) {
					tempStream = createTemporaryStream(tempStreamUsed);
					try {
						byte[][] md5HashOut = new byte[][]{crcHash};
						byte[][] v4SignHashOut = new byte[][]{v4SignHash};
						SBAWSDataStorage.copyStreamAndCalculateHashes(stream, objSize, tempStream, 28930, FVersion4SignatureHashAlgorithm, md5HashOut, v4SignHashOut);
						crcHash = md5HashOut[0];
						v4SignHash = v4SignHashOut[0];
						tempStream.setPosition(0);
						String contentMD5 = "";
						if (getUseCRCCheck()) {
							contentMD5 = SBEncoding.base64EncodeArray(crcHash, false);
							headers.add("Content-MD5: " + contentMD5);
						}
						prepareHTTPRequest("PUT", bucket, key, "", contentType, contentMD5, v4SignHash, headers, FUseVersion4Signatures, null);
						endpoint = createProxyStream(tempStream, objSize, true, localProgressFunc);
						try {
							httpPrefix = getHTTPPrefix();
							try {
								responseCode = FHTTPClient.put(composeResourceURL(httpPrefix, bucket, key, ""), endpoint, false);
							} finally {
								finalizeHTTPRequest();
							}
							if (responseCode != 200) {
								raiseServerError(responseCode);
							}
							etag = FHTTPClient.getHeaderByName(FHTTPClient.getResponseHeaders(), "ETag");
						} finally {
							SBUtils.freeAndNil(new Object[]{endpoint});
						}
					} finally {
						if (TSBBoolean.assign(tempStreamUsed)) {
							SBUtils.freeAndNil(new Object[]{tempStream});
						}
					}
				}
				else {
					prepareHTTPRequest("POST", bucket, key, "?uploads", contentType, "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
					endpoint = createProxyStream(stream, objSize, true, localProgressFunc);
					try {
						httpPrefix = getHTTPPrefix();
						try {
							responseCode = FHTTPClient.post(composeResourceURL(httpPrefix, bucket, key, "?uploads"), "");
						} finally {
							finalizeHTTPRequest();
						}
						if (responseCode != 200) {
							raiseServerError(responseCode);
						}
						initMultipartUploadReply = processMultipartUploadInitiateResult(FOutputStream);
						etags = new TElStringList();
						try {
							partSize = SBUtils.max(FMultipartUploadPartSize, 5L * 1024 * 1024);
							buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer,  new byte[65536], false, true);
							partStream = new TElMemoryStream();
							try {
								partRequest = "";
								endOfStream = false;
								partNumber = 1;
								do {
									partStream.setLength(0);
									if (!FUseVersion4Signatures) {
										hashFunc = null;
									}
									else {
										hashFunc = new TElHashFunction(FVersion4SignatureHashAlgorithm, (TElCustomCryptoProvider) null);
									}
									try {
										while (SBStreams.streamSize(partStream) < partSize) {
											maxBufferSize = SBUtils.min(65536L, partSize - SBStreams.streamSize(partStream));
											bytesRead = (int)(endpoint.read(buffer, 0, (int)(maxBufferSize) - 0));
											if (bytesRead <= 0) {
												endOfStream = true;
												break;
											}
											partStream.write(buffer, 0, bytesRead);
											if (hashFunc != null) {
												hashFunc.update(buffer, 0, bytesRead);
											}
										}
										if (hashFunc != null) {
											chunkHash = hashFunc.finish();
										}
									} finally {
										SBUtils.freeAndNil(new Object[]{hashFunc});
									}
									// Each part is sent up to FRetryCount + 1 times
									for (int counter = 1; counter <= FRetryCount+1; ++counter) {
										partStream.setPosition(0);
										partRequest = "?partNumber=" + SBStrUtils.intToStr(partNumber) + "&uploadId=" + initMultipartUploadReply;
										prepareHTTPRequest("PUT", bucket, key, partRequest, "", "", chunkHash, null, FUseVersion4Signatures , null);
										try {
											responseCode = FHTTPClient.put(composeResourceURL(httpPrefix, bucket, key, partRequest), partStream, false);
										} finally {
											finalizeHTTPRequest();
										}
										if (responseCode == 200) {
											break;
										}
									}
									if (responseCode != 200) {
										raiseServerError(responseCode);
									}
									etags.add(SBStrUtils.stringTrim(FHTTPClient.getHeaderByName(FHTTPClient.getResponseHeaders(), "ETag")));
									if (!endOfStream) {
										++partNumber;
									}
								}
								while( !endOfStream );
							} finally {
								SBUtils.freeAndNil(new Object[]{partStream});
							}
						} finally {
							// The upload is completed with the parts sent so far, also when sending a part failed
							try {
								for ( int index  = 0, stop  = etags.getCount() - 1; index <= stop; ++index ) {
									partName = partName + partRequestParPrefix + SBStrUtils.intToStr(index + 1) + "</PartNumber><ETag>" + etags.getString(index) + partRequestParPostfix;
								}
								partName = partName + partRequestPostfix;
								partRequest = "?uploadId=" + initMultipartUploadReply;
								chunkHash = SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, partName);
								prepareHTTPRequest("POST", bucket, key, partRequest, "", "", chunkHash, null, FUseVersion4Signatures , null);
								try {
									responseCode = FHTTPClient.post(composeResourceURL(httpPrefix, bucket, key, partRequest), partName);
								} finally {
									finalizeHTTPRequest();
								}
								etag = FHTTPClient.getHeaderByName(FHTTPClient.getResponseHeaders(), "ETag");
							} catch (Exception e) {
								if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
									throw e;
								}
								etag = "";
							}
							SBUtils.freeAndNil(new Object[]{etags});
							if (responseCode != 200) {
								raiseServerError(responseCode);
							}
						}
					} finally {
						SBUtils.freeAndNil(new Object[]{endpoint});
					}
				}
			} finally {
				SBUtils.freeAndNil(new Object[]{headers});
			}
			if ((etag == null ? 0 : etag.length()) > 0) {
				if (writeParams != null) {
					writeParams.setNewETag(etag);
				}
				if (((object) instanceof TElAWSS3DataStorageObject)) {
					((TElAWSS3DataStorageObject)(object)).FETag = etag;
				}
			}
			reportProgress(localProgressFunc, TSBDataStorageOperation.dsoWrite, objSize, objSize);
			dsFinishOperation(TSBDataStorageOperation.dsoWrite);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

}
