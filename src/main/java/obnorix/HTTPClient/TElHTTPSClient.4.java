package obnorix.HTTPClient;

import java.util.Date;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPCommon.TElHTTPChunkedProcessor;
import obnorix.HTTPCommon.TElHTTPCompressedProcessor;
import obnorix.HTTPCommon.TElHTTPEncodingProcessor;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

public class TElHTTPSClient extends TElCustomSimpleSSLClient {
  protected boolean F100ContinueReceived;

  protected int FContentStart;

  protected boolean FDataSentInRequest;

  protected long FDownloaded;

  protected boolean FEndOfDocument;

  protected boolean FHeaderParsed;

  protected boolean FIntoDataRedirection;

  protected boolean FMoreAuth;

  protected long FPassedLength;

  protected int FRelocationCount;

  protected String FRelocationURL;

  protected byte [][] FTransferEncodingStates;

  protected TElStringList FTransferEncodings;

  protected long FUploaded;

  protected boolean FUsing100Continue;

  protected Date FDate;

  protected byte [] FBuffer;

  protected TElHTTPChunkedProcessor FReqChunkedProcessor;

  protected TElHTTPChunkedProcessor FRespChunkedProcessor;

  protected boolean FChunked;

  protected boolean FChunkedReq;

  protected TElHTTPCompressedProcessor FRespCompressedProcessor;

  protected TElHTTPCompressedProcessor FRespTransCompressedProcessor;

  protected TElHTTPCompressedProcessor FRequCompressedProcessor;

  protected boolean FIgnoreUnknownTransferEncodings;

  /**
   * data[0] is in/out: the caller's bytes are emptied once they have been taken over into an
   * internal buffer, and noMoreData is set only when the input is non-empty.
   */
  protected final void processDataBlock(byte [][] data, TSBBoolean noMoreData) {
    TSBBoolean unsupported = new TSBBoolean();
    TSBHTTPEncodingProcessorRef processor = new TSBHTTPEncodingProcessorRef();
    TSBBoolean dataDecoded = new TSBBoolean();
    TSBBoolean dataDecompressed = new TSBBoolean();
    int [] consumed = {0};
    byte [] intermediateOutput = new byte [0];
    byte [] currentRecord = new byte [0];
    boolean transferEncoded = false;
    boolean alreadyCompressed = false;

    if (!(((data[0] != null) ?  data[0].length : 0) == 0)) {
      if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ProcessDataBlock", "Buffer:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ProcessDataBlock", data[0], 0, (data[0] != null) ? data[0].length : 0);
      }
      transferEncoded = (FTransferEncodings != null) && FTransferEncodings.getCount() > 0;
      alreadyCompressed = FRespCompressedProcessor.getGzipped() || FRespCompressedProcessor.getDeflated();
      TSBBoolean.assign(false).fpcDeepCopy(dataDecoded);
      if (transferEncoded) {
        FTransferEncodingStates[0] = SBBufferUtils.sbConcatArrays(FTransferEncodingStates[0], data[0]);
        // encodings are undone starting from the last one listed; stage i reads state i and appends its output to state i + 1
        int encodingIndex = FTransferEncodings.getCount() - 1;
        for (int i = 0; encodingIndex >= 0; i++, encodingIndex--) {
          byte [] source = FTransferEncodingStates[i];
          int sourceLength = (source != null) ?  source.length : 0;
          if (SBStrUtils.stringEquals(FTransferEncodings.getString(encodingIndex), "CHUNKED")) {
            intermediateOutput = FRespChunkedProcessor.decodeData(source, 0, sourceLength, consumed, dataDecoded);
          }
           else {
            // Compressed transfer codings are decoded only when FRespTransCompressedProcessor has
            // been set up for gzip or deflate; otherwise the response cannot be decoded and an
            // error is raised.
            if (SBStrUtils.stringEquals(FTransferEncodings.getString(encodingIndex), "GZIP") || SBStrUtils.stringEquals(FTransferEncodings.getString(encodingIndex), "DEFLATED")) {
              if (FRespTransCompressedProcessor.getGzipped() || FRespTransCompressedProcessor.getDeflated()) {
                intermediateOutput = FRespTransCompressedProcessor.decodeData(source, 0, sourceLength, consumed, dataDecoded);
              }
               else  {
                throw new EElHTTPSClientError(100362, "Error while decoding response Transfer-Encoding");
              }
            }
             else  {
              // unsupported is cleared first, so a handler that leaves it unchanged, or supplies
              // no processor, falls through to the ignore-or-fail rule below.
              TSBBoolean.assign(false).fpcDeepCopy(unsupported);
              doUnsupportedTransferEncoding(FTransferEncodings.getString(encodingIndex), processor, unsupported);
              TElHTTPEncodingProcessor tmpVal;
              tmpVal = processor.Value;
              if (TSBBoolean.and(unsupported, tmpVal != null)) {
                intermediateOutput = tmpVal.decodeData(source, 0, sourceLength, consumed, dataDecoded);
              }
               else  {
                if (FIgnoreUnknownTransferEncodings) {
                  // When unknown encodings are ignored the stage passes its input through
                  // unchanged and marks it all as consumed, so nothing is carried over in that
                  // stage.
                  intermediateOutput = SBStrUtils.sbCopy(source);
                  consumed[0] = sourceLength;
                }
                 else  {
                  throw new EElHTTPSClientError(100361, "Unknown encoding in Transfer-Encoding header");
                }
              }
            }
          }
          // Stage i keeps only the bytes its decoder did not consume, shifted to the front, so an
          // incomplete chunk or compressed frame is retried when more data arrives; when
          // everything was consumed the state is emptied.
          if (sourceLength <= consumed[0]) {
            currentRecord = new byte [0];
          }
           else  {
            SBBufferUtils.sbMove(source, consumed[0], source, 0, sourceLength - consumed[0]);
            currentRecord = (byte [])system.fpc_setlength_dynarr_generic(source, new byte [sourceLength - consumed[0]], false, true);
          }
          FTransferEncodingStates[i] = currentRecord;
          // Output is appended rather than assigned because the next stage may still hold leftover
          // bytes from an earlier block; FTransferEncodingStates therefore needs one more slot
          // than there are encodings.
          FTransferEncodingStates[i + 1] = SBBufferUtils.sbConcatArrays(FTransferEncodingStates[i + 1], intermediateOutput);
          // Only the first pass (the last-listed encoding) clears the caller's buffer, since its
          // contents have just been moved into state 0.
          if ((FTransferEncodings.getCount() - 1) ==  encodingIndex) {
            data[0] = new byte [0];
          }
        }
      }

      if (!transferEncoded) {
        intermediateOutput = data[0];
      }
       else  {
        // The final slot holds fully transfer-decoded bytes; it is taken and emptied here so the
        // same bytes are never delivered twice.
        intermediateOutput = FTransferEncodingStates[FTransferEncodingStates.length - 1];
        FTransferEncodingStates[FTransferEncodingStates.length - 1] = SBUtils.emptyArray();
      }

      if ((intermediateOutput != null ? intermediateOutput.length : 0) != 0) {
        // Without a content coding there is nothing left to finish, so the decompression side
        // counts as done and only the transfer decoding decides noMoreData.
        TSBBoolean.assign(!alreadyCompressed).fpcDeepCopy(dataDecompressed);
        if (alreadyCompressed) {
          intermediateOutput = FRespCompressedProcessor.decodeData(intermediateOutput, 0, (intermediateOutput != null) ?  intermediateOutput.length : 0, consumed, dataDecompressed);
          if (!transferEncoded) {
            data[0] = new byte [0];
          }
        }
        if ((intermediateOutput != null ? intermediateOutput.length : 0) > 0) {
          handleReadyData(intermediateOutput);
        }

        if (!alreadyCompressed && !transferEncoded) {
          data[0] = new byte [0];
        }

        // The end of the document is reported only when both the transfer decoders and the content
        // decompressor say their stream is complete.
        TSBBoolean.assign(TSBBoolean.and(dataDecoded, dataDecompressed)).fpcDeepCopy(noMoreData);
      }
       else  {
        // With no decoded output this pass, completion depends only on the transfer decoders, for
        // example when the terminating zero-size chunk arrives on its own.
        dataDecoded.fpcDeepCopy(noMoreData);
      }

      if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ProcessDataBlock", "NoMoreData: " + SBUtils.sbBoolToStr(TSBBoolean.assign(noMoreData)));
      }
    }
  }

  protected final void resetConnectionPartial() {
    FChunked = false;
    FChunkedReq = false;
    FReqChunkedProcessor.initialize(true);
    FRespChunkedProcessor.initialize(false);
    FBuffer = new byte [0];
    FRespCompressedProcessor.reset();
    FRespTransCompressedProcessor.reset();
    FRequCompressedProcessor.reset();
    FDataSentInRequest = false;
    FHeaderParsed = false;
    FContentStart = 0;
    FPassedLength = 0;
    FEndOfDocument = false;
    FDownloaded = 0;
    FUploaded = 0;
    FMoreAuth = false;
    FIntoDataRedirection = false;
    FDate = new Date();
  }

  /**
   * A complete reset also clears the redirect count and the 100-continue state, which a partial
   * reset keeps between the exchanges of one request.
   */
  protected final void resetConnectionComplete() {
    resetConnectionPartial();
    FRelocationCount = 0;
    FRelocationURL = "";
    F100ContinueReceived = false;
    FUsing100Continue = false;
  }

  public static final void splitHeaders(SplitHeadersVars CO, byte [] headers) {
    int NewPos = 0;
    int pos = 0;
    byte [] p = null;

    byte [] ends = null;

    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, (CO.self).getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "SplitHeaders", "Headers:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, (CO.self).getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "SplitHeaders", headers, 0, (headers != null) ? headers.length : 0);
    }
    (CO.self).FResponseHeaders.clear();
    (CO.self).FResponseCookies.clear();
    // The end of the headers is two end-of-header delimiters in a row (a blank line), and p is cut
    // to include that terminator.
    ends = SBBufferUtils.sbConcatArrays((CO.self).FEndOfHeaderDelimiter, (CO.self).FEndOfHeaderDelimiter);
    pos = SBStrUtils.sbPos((CO.self).FHeaderElemDelimiter, headers, 0);
    NewPos = SBStrUtils.sbPos(ends, headers, 0);
    p = SBStrUtils.sbCopy(headers, 0,  NewPos + (((CO.self).FEndOfHeaderDelimiter != null ? (CO.self).FEndOfHeaderDelimiter.length : 0) << 1));
    while (pos >= 0) {
      (CO.self).FResponseHeaders.add(SBUtils.stringOfBytes(SBStrUtils.sbCopy(p, 0, pos)));
      p = SBStrUtils.sbCopy(p,  pos + ((CO.self).FHeaderElemDelimiter != null ? (CO.self).FHeaderElemDelimiter.length : 0), (p != null ? p.length : 0));
      pos = SBStrUtils.sbPos((CO.self).FHeaderElemDelimiter, p, 0);
      NewPos = SBStrUtils.sbPos(ends, p, 0);
      // When the blank line comes before the next element delimiter, the last header ends at the
      // blank line; if both delimiters are the same, the loop stops there instead.
      if (NewPos < pos) {
        if ((SBBufferUtils.compareArrays((CO.self).FHeaderElemDelimiter, (CO.self).FEndOfHeaderDelimiter) == 0) || (NewPos >= pos)) {
          break;
        }
        pos = NewPos;
      }
    }
  }

}
