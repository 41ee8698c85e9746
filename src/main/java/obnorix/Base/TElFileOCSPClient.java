/*
 * Makes an OCSP request without opening a connection: the encoded request goes to the
 * OnOCSPValidationNeeded handler, which fills reply.Reply. performRequest builds the request with
 * createRequest and passes the URL and request bytes to the handler. It then hands the reply to
 * processReply and copies the server error value into reply.Result. supportsLocation returns false
 * for every location. The event accessors deep-copy the handler record, so the stored field is
 * never shared with callers.
 */
package obnorix.Base;

public class TElFileOCSPClient extends TElOCSPClient {
   TSBOCSPValidationNeededEvent FOnOCSPValidationNeeded = new TSBOCSPValidationNeededEvent();

   static {
      fpc_init_typed_consts_helper();
   }

   @Override
   public boolean supportsLocation(String location) {
      return false;
   }

   @Override
   public int performRequest(TElOCSPServerResultWithReply reply) {
      TSBBoolean valid = new TSBBoolean();
      int Result = 0;
      // With no handler code nothing can answer the request, so 79877 is returned before any
      // stream is allocated.
      if (FOnOCSPValidationNeeded.method.code == null) {
         Result = 79877;
         return Result;
      } else {
         TElStream requestStream = new TElMemoryStream();

         try {
            TElOCSPClientRequest ClientRequest = new TElOCSPClientRequest();
            // createRequest fills ClientRequest.Value with the encoded request that is given to
            // the handler.
            this.createRequest(ClientRequest);
            byte[] requestBytes = ClientRequest.Value;
            SBStreams.streamWrite(requestStream, requestBytes, 0, requestBytes != null ? requestBytes.length : 0);
            requestStream.setPosition(0L);
            // valid is preset to true and then overwritten with the handler's boolean result.
            TSBBoolean.assign(true).fpcDeepCopy(valid);
            TSBBoolean.assign(this.FOnOCSPValidationNeeded.invoke(this, this.getURL(), ClientRequest.Value, reply.Reply)).fpcDeepCopy(valid);
            // When the handler returns false the method returns 79878 and never reads reply.Reply.
            if (TSBBoolean.not(valid)) {
               Result = 79878;
               return Result;
            } else {
               // The handler fills reply.Reply; a zero-length reply returns 79875 without calling
               // processReply.
               if ((reply.Reply != null ? reply.Reply.length : 0) == 0) {
                  Result = 79875;
                  return Result;
               } else {
                  TElOCSPServerErrorParam errorParam = new TElOCSPServerErrorParam();

                  try {
                     // The method returns processReply's result; the server error value that
                     // processReply stores in errorParam is copied to reply.Result before the
                     // finally block frees errorParam.
                     Result = this.processReply(reply.Reply, errorParam);
                     reply.Result = errorParam.Value;
                     return Result;
                  } finally {
                     // freeAndNil takes a one-element Object array as a by-reference slot, and the
                     // cleared value is read back from it afterwards.
                     Object[] errorParamHolder = new Object[]{errorParam};
                     SBUtils.freeAndNil(errorParamHolder);
                     errorParam = (TElOCSPServerErrorParam)errorParamHolder[0];
                  }
               }
            }
         } finally {
            // The stream is freed on every exit path, including the early returns above.
            Object[] requestHolder = new Object[]{requestStream};
            SBUtils.freeAndNil(requestHolder);
            requestStream = (TElMemoryStream)requestHolder[0];
         }
      }
   }

   public TElFileOCSPClient() {
   }

   public TElFileOCSPClient(TSBBaseObject created) {
      super(created);
   }

   public static void fpc_init_typed_consts_helper() {
   }

   public TSBOCSPValidationNeededEvent getOnOCSPValidationNeeded() {
      TSBOCSPValidationNeededEvent ev = new TSBOCSPValidationNeededEvent();
      this.FOnOCSPValidationNeeded.fpcDeepCopy(ev);
      return ev;
   }

   public void setOnOCSPValidationNeeded(TSBOCSPValidationNeededEvent ev) {
      ev.fpcDeepCopy(this.FOnOCSPValidationNeeded);
   }
}
