package obnorix.Cloud;

import org.freepascal.rtl.TObject;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

/**
 *
 * TElWinAzureDataStorage is an implementation of cloud data storage for Windows Azure Blob Service.
 *
 */
public class TElWinAzureDataStorage extends TElCustomDataStorage {

	protected TElHTTPSClient FHTTPClient;
	protected long FProxyProcessed;
	protected long FProxyTotal;

	protected TSBDataStorageProgressFunc FProxyCurrProgressFunc = new TSBDataStorageProgressFunc();

	protected final void processBlobList(String containerName, TElStream stream, TElDataStorageObjectList objects, TElStringList prefixes, String[] nextMarker, int[] keysReturned) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessBlobList", ("ContainerName: " + containerName));
			if (stream != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessBlobList", "Stream:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessBlobList", stream);
			}
		}
		keysReturned[0] = 0;
		TElXMLDOMDocument xmlDoc = new TElXMLDOMDocument();
		TElStringList meta = new TElStringList();
		try {
			xmlDoc.loadFromStream(stream, false, (short)4, "utf-8", false);
			// Any root other than EnumerationResults is rejected before any output is touched,
			// leaving nextMarker unchanged.
			if (SBStrUtils.compareStr(xmlDoc.getDocumentElement().getLocalName(), "EnumerationResults") != 0) {
				throw new EElWinAzureDataStorageError(129035, "Unexpected message");
			}
			TElXMLDOMNode blobList = xmlDoc.getDocumentElement().findNode("Blobs");
			if (blobList != null) {
				TElXMLDOMNodeList nodeList = blobList.getChildNodes();
				if (nodeList != null) {
					int i = 0;
					// These values are declared outside the loop and are not reset per blob, so a
					// Blob without Properties keeps the last modified time, ETag and content
					// fields of the previous blob, while size becomes -1 and sequence number 0.
					String lastModified = "", etag = "", contentType = "", contentEncoding = "", contentLanguage = "", contentMD5 = "";
					if (!(0 >= nodeList.getLength()))
					while (true) {
						long sequenceNumber = 0, size = 0;
						boolean locked = false;
						TElXMLDOMNode blob = nodeList.getItem(i);
						if (SBStrUtils.compareStr(blob.getNodeName(), "Blob") == 0) {
							String name = SBWinAzureDataStorage.getNodeText(blob.findNode("Name"));
							SBWinAzureDataStorage.getNodeText(blob.findNode("Url"));
							TElXMLDOMNode props = blob.findNode("Properties");
							if (props == null) {
								sequenceNumber = 0;
								locked = false;
								size = -1;
							}
							else {
								lastModified = SBWinAzureDataStorage.getNodeText(props.findNode("Last-Modified"));
								etag = SBWinAzureDataStorage.getNodeText(props.findNode("Etag"));
								// A missing or non-numeric Content-Length gives -1, the same
								// marker used when a blob has no Properties.
								size = SBStrUtils.strToInt64Def(SBWinAzureDataStorage.getNodeText(props.findNode("Content-Length")), -1L);
								contentType = SBWinAzureDataStorage.getNodeText(props.findNode("Content-Type"));
								contentEncoding = SBWinAzureDataStorage.getNodeText(props.findNode("Content-Encoding"));
								contentLanguage = SBWinAzureDataStorage.getNodeText(props.findNode("Content-Language"));
								contentMD5 = SBWinAzureDataStorage.getNodeText(props.findNode("Content-MD5"));
								// A missing or unparsable sequence number gives -1, unlike the 0
								// set when Properties is absent.
								sequenceNumber = SBStrUtils.strToIntDef(SBWinAzureDataStorage.getNodeText(props.findNode("x-ms-blob-sequence-number")), -1);
								locked = SBStrUtils.compareStr(SBWinAzureDataStorage.getNodeText(props.findNode("LeaseStatus")), "locked") == 0;
							}
							// The shared list is cleared per blob so metadata from one blob is not
							// carried into the next; assign copies it into the object.
							meta.clear();
							TElXMLDOMNode metadata = blob.findNode("Metadata");
							if (metadata != null) {
								TElXMLDOMNodeList nodeListMeta = metadata.getChildNodes();
								if (nodeListMeta != null) {
									int j = 0;
									if (!(0 >= nodeListMeta.getLength()))
									while (true) {
										TElXMLDOMNode metaItem = nodeListMeta.getItem(j);
										String itemName = metaItem.getNodeName();
										String itemValue = SBWinAzureDataStorage.getNodeText(metaItem);
										// Each metadata child becomes a "name=value" line; the
										// element name is the key and its text is the value.
										meta.add((itemName + "=" + itemValue));
										j++;
										if (j >= nodeListMeta.getLength())
											break;
									}
								}
							}
							TElWinAzureDataStorageObject obj = new TElWinAzureDataStorageObject(this, containerName, name);
							obj.FLastModified = TElHTTPUtils.httpTimeToDateTime(lastModified);
							obj.FETag = etag;
							obj.FSize = size;
							obj.FLocked = locked;
							obj.FContentType = contentType;
							obj.FContentEncoding = contentEncoding;
							obj.FContentLanguage = contentLanguage;
							obj.FContentMD5 = contentMD5;
							obj.FSequenceNumber = sequenceNumber;
							obj.FMetadata.assign(meta);
							obj.FName = name;
							obj.addToList(objects);
						}
						else
							if (SBStrUtils.compareStr(blob.getNodeName(), "BlobPrefix") == 0 && prefixes != null) {
								String prefix = SBWinAzureDataStorage.getNodeText(blob.findNode("Name"));
								// Empty prefix names are skipped; prefixes are collected only when
								// a list was supplied.
								if (((prefix != null) ? prefix.length() : 0) > 0) {
									prefixes.add(prefix);
								}
							}
						// Counts every child of Blobs, including BlobPrefix entries and
						// unrecognised nodes, so this can exceed the number of objects added.
						keysReturned[0]++;
						i++;
						if (i >= nodeList.getLength())
							break;
					}
				}
			}
			// Cleared before the lookup so that an empty string means no further page when the
			// response has no NextMarker element.
			nextMarker[0] = "";
			blobList = xmlDoc.getDocumentElement().findNode("NextMarker");
			if (blobList != null) {
				nextMarker[0] = SBWinAzureDataStorage.getNodeText(blobList);
			}
		}
		finally {
			SBUtils.freeAndNil(new Object[]{xmlDoc});
			SBUtils.freeAndNil(new Object[]{meta});
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (objects != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessBlobList", "List:");
				int i = 0;
				if (!(0 >= objects.getCount()))
				while (true) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessBlobList", ("Name: " + objects.getObject(i).getName()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessBlobList", ("Secured: " + SBUtils.sbBoolToStr(objects.getObject(i).getSecured())));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessBlobList", ("RawSize: " + SBStrUtils.intToStr(objects.getObject(i).getRawSize())));
					i++;
					if (i >= objects.getCount())
						break;
				}
			}
			if (prefixes != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessBlobList", "PrefixList:");
				int i = 0;
				if (!(0 >= prefixes.getCount()))
				while (true) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessBlobList", prefixes.getString(i));
					i++;
					if (i >= prefixes.getCount())
						break;
				}
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessBlobList", ("NextMarker: " + nextMarker[0]));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessBlobList", ("KeysReturned: " + SBStrUtils.intToStr(keysReturned[0])));
		}
	}

	/**
	 * Only one proxy transfer is tracked at a time: the counters and the progress callback are
	 * instance fields, so starting another transfer resets the one in progress.
	 */
	protected final TElStream createProxyStream(TElStream stream, long total, boolean isDownload, TSBDataStorageProgressFunc func) {
		TElStream returnValue = null;
		TSBDataStorageProgressFunc currProgressFunc = new TSBDataStorageProgressFunc();
		{ func.fpcDeepCopy(currProgressFunc); }
		TElProxyStream result = new TElProxyStream(stream);
		// Uploads count bytes as the proxy is written, downloads as it is read, each through the
		// matching handler.
		if (!isDownload) {
			result.setOnAfterWrite(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterWrite", new Class[]{TObject.class, long.class}));
		}
		else {
			result.setOnAfterRead(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterRead", new Class[]{TObject.class, long.class}));
		}
		FProxyProcessed = 0;
		FProxyTotal = total;
		{ currProgressFunc.fpcDeepCopy(FProxyCurrProgressFunc); }
		returnValue = result;
		return returnValue;
	}

	protected final void handleProxyAfterRead(TObject sender, long readBytes) {
		// Progress is reported before the bytes just read are added, so each report lags one chunk
		// behind and the final chunk is never reported as done here.
		reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoWrite, FProxyTotal, FProxyProcessed);
		FProxyProcessed += readBytes;
	}

	protected final void handleProxyAfterWrite(TObject sender, long writtenBytes) {
		// The first write callback with a total of -1 takes the total from the HTTP response's
		// content length, so it can be found only once the response has begun; a zero-progress
		// report is sent first when nothing has been counted yet.
		if (FProxyTotal == -1) {
			FProxyTotal = FHTTPClient.getContentLength();
			if (FProxyProcessed == 0) {
				reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, 0);
			}
		}
		FProxyProcessed += writtenBytes;
		reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, FProxyProcessed);
	}

	protected final void reportProgress(TSBDataStorageProgressFunc progressFunc, TSBDataStorageOperation op, long total, long ready) {
		TSBBoolean shouldQuit = new TSBBoolean();
		TSBDataStorageProgressFunc savedFunc = new TSBDataStorageProgressFunc();
		{ progressFunc.fpcDeepCopy(savedFunc); }
		progressFunc = savedFunc;
		// With no callback set, progress is silently ignored and the operation can never be
		// cancelled.
		if (progressFunc.method.code != null) {
			{ TSBBoolean.assign(false).fpcDeepCopy(shouldQuit); }
			progressFunc.invoke(op, total, ready, null, shouldQuit);
			// A callback that sets the quit flag aborts the transfer by throwing from inside the
			// stream event.
			if (TSBBoolean.assign(shouldQuit)) {
				throw new EElWinAzureDataStorageError(129042, "Operation interrupted by user");
			}
		}
	}

	/**
	 * Returns -1 when the stream cannot report its size, which the write handler treats as a total
	 * still to be taken from the response.
	 */
	protected final long tryGetStreamSize(TElStream stream) {
		long streamSize = 0;
		try {
			streamSize = SBStreams.streamSize(stream);
		}
		catch (Exception e) {
			// Exceptions the default handler asks to re-raise are rethrown; all others turn into
			// -1.
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
			streamSize = -1;
		}
		return streamSize;
	}

	// Feeds the UTF-8 bytes of a value into the signature hash, optionally followed by a line feed.
	public static final void hashStringValue(HashingVars vars, String value, boolean newLine) {
		byte[] bytes = SBStrUtils.strToUTF8(value);
		vars.HF.update(bytes);
		// The UTF-8 copy of the value is released as soon as it is hashed.
		SBUtils.releaseArray(new byte[][]{bytes});
		if (newLine) {
			vars.HF.update(TByteArrayConst.assign(SBConstants.LFByteArray));
		}
	}

}
