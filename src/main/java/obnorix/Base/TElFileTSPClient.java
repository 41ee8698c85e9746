/*
 * Gets a timestamp by handing transport to the OnTimestampNeeded handler. timestamp clears the
 * reply fields and then builds a request with createRequest; in hash-only mode it forwards data
 * unchanged instead. The handler receives the request stream and an empty reply stream and fills
 * the reply stream. The reply bytes are then passed to processReply and, on success, checked with
 * matchTSPRequirements. Each failure found before matchTSPRequirements is reported through
 * doTSPError before its code is returned, and both memory streams are freed in the finally block.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElFileTSPClient extends TElCustomTSPClient {
   protected TSBTimestampNeededEvent FOnTimestampNeeded = new TSBTimestampNeededEvent();
   protected boolean FHashOnlyNeeded = false;

   static {
      fpc_init_typed_consts_helper();
   }

   @Override
   public int timestamp(byte[] data, TElTSPReply reply) {
      TSBBoolean valid = new TSBBoolean();
      byte[] responseBytes = new byte[0];
      int Result = 0;
      // The reply is cleared first so that an early return never leaves values from an earlier
      // call.
      reply.ServerResult = 0;
      reply.FailureInfo = 0;
      reply.ReplyCMS = SBUtils.emptyArray();
      if (this.FOnTimestampNeeded.method.code == null) {
         Result = 83971;
         doTSPError(83971, reply.ServerResult, reply.FailureInfo, "");
         return Result;
      } else if (this.FHashAlgorithm == 0) {
         Result = 83971;
         doTSPError(83971, reply.ServerResult, reply.FailureInfo, "");
         return Result;
      } else {
         TElStream requestStream = new TElMemoryStream();
         TElStream replyStream = new TElMemoryStream();

         try {
            // In hash-only mode data is sent as the request unchanged and tsoIgnoreBadNonce is
            // ORed into FOptions; that flag stays set after this call returns.
            if (!this.getHashOnlyNeeded()) {
               // single-element holder acts as a var parameter for createRequest
               byte[][] requestHolder = new byte[1][];
               system.fpc_initialize_array_dynarr(requestHolder, 0);
               requestHolder[0] = responseBytes;
               Result = this.createRequest(data, requestHolder);
               responseBytes = requestHolder[0];
               // A non-zero result from createRequest is reported and returned, and the handler is
               // never invoked.
               if (Result != 0) {
                  doTSPError(Result, reply.ServerResult, reply.FailureInfo, "");
                  return Result;
               }

               SBStreams.streamWrite(requestStream, responseBytes, 0, responseBytes != null ? responseBytes.length : 0);
            } else {
               SBStreams.streamWrite(requestStream, data, 0, data != null ? data.length : 0);
               this.FOptions = SBTSPClient.tsoIgnoreBadNonce | this.FOptions;
            }

            requestStream.setPosition(0L);
            TSBBoolean.assign(true).fpcDeepCopy(valid);
            // valid is preset to true before the handler runs and checked afterwards; if it is
            // false the method returns 83970.
            this.FOnTimestampNeeded.invoke(this, requestStream, replyStream, valid);
            if (TSBBoolean.not(valid)) {
               Result = 83970;
               doTSPError(83970, reply.ServerResult, reply.FailureInfo, "");
               return Result;
            } else {
               // responseBytes is sized to the reply stream's length, so a handler that wrote
               // nothing produces an empty array and the method returns 83973.
               responseBytes = (byte[])system.fpc_setlength_dynarr_generic(responseBytes, new byte[(int)SBStreams.streamSize(replyStream)], false, true);
               if ((responseBytes != null ? responseBytes.length : 0) == 0) {
                  Result = 83973;
                  doTSPError(83973, reply.ServerResult, reply.FailureInfo, "");
                  return Result;
               } else {
                  // The reply stream is rewound because the handler's writes left its position at
                  // the end.
                  replyStream.setPosition(0L);
                  byte[][] replyHolder = new byte[1][];
                  system.fpc_initialize_array_dynarr(replyHolder, 0);
                  replyHolder[0] = responseBytes;
                  SBStreams.streamRead(replyStream, replyHolder, 0, responseBytes != null ? responseBytes.length : 0);
                  responseBytes = replyHolder[0];
                  int[] serverResult = new int[1];
                  int[] failureInfo = new int[1];
                  byte[][] replyCMS = new byte[1][];
                  system.fpc_initialize_array_dynarr(replyCMS, 0);
                  String[] errorMessage = new String[1];
                  system.fpc_initialize_array_unicodestring(errorMessage, 0);
                  // processReply fills the one-element out arrays. Their values are copied into
                  // reply even when processReply fails, so doTSPError receives the server status,
                  // failure info and message.
                  Result = this.processReply(responseBytes, serverResult, failureInfo, replyCMS, errorMessage);
                  reply.ServerResult = serverResult[0];
                  reply.FailureInfo = failureInfo[0];
                  reply.ReplyCMS = replyCMS[0];
                  String message = errorMessage[0];
                  if (Result != 0) {
                     doTSPError(Result, reply.ServerResult, reply.FailureInfo, message);
                     return Result;
                  } else {
                     // On success the result is whatever matchTSPRequirements returns for the
                     // original data; this result is not passed to doTSPError.
                     Result = this.matchTSPRequirements(data);
                     return Result;
                  }
               }
            }
         } finally {
            Object[] requestStreamHolder = new Object[]{requestStream};
            SBUtils.freeAndNil(requestStreamHolder);
            requestStream = (TElMemoryStream)requestStreamHolder[0];
            Object[] replyStreamHolder = new Object[]{replyStream};
            SBUtils.freeAndNil(replyStreamHolder);
            replyStream = (TElMemoryStream)replyStreamHolder[0];
         }
      }
   }

   public TElFileTSPClient() {
   }

   public TElFileTSPClient(TSBBaseObject created) {
   }

   public static void fpc_init_typed_consts_helper() {
   }

   public boolean getHashOnlyNeeded() {
      return this.FHashOnlyNeeded;
   }

   public void setHashOnlyNeeded(boolean value) {
      this.FHashOnlyNeeded = value;
   }

   /**
    * The accessors deep-copy the event record, so callers never share the stored handler field.
    */
   public TSBTimestampNeededEvent getOnTimestampNeeded() {
      TSBTimestampNeededEvent ev = new TSBTimestampNeededEvent();
      this.FOnTimestampNeeded.fpcDeepCopy(ev);
      return ev;
   }

   public void setOnTimestampNeeded(TSBTimestampNeededEvent ev) {
      ev.fpcDeepCopy(this.FOnTimestampNeeded);
   }
}
