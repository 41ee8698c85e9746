/*
 * Gets RFC 3161 timestamps over HTTP. timestamp builds the request with createRequest and POSTs it
 * as application/timestamp-query to FURL through an HTTPS client supplied from outside. It checks
 * the status and media type of the reply, then hands the body to processReply and
 * matchTSPRequirements. HTTP failures go to the OnHTTPError handler, and all failures go to
 * doTSPError. The response is collected in a temporary memory stream, which is attached to the
 * HTTP client only for the duration of one call.
 */
package obnorix.HTTPClient;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTSPReply;
import obnorix.Base.TSBBaseObject;

/**
 * HTTP TSP client class
 */
public class TElHTTPTSPClient extends TElCustomTSPClient {
  protected TSBHTTPTSPErrorEvent FOnHTTPError = new TSBHTTPTSPErrorEvent();
  protected TElHTTPSClient FHTTPClient;
  protected String FURL = "";

  static {
    fpc_init_typed_consts_helper();
  }

  public TElHTTPTSPClient(TSBBaseObject AOwner) {
  }

  public TElHTTPTSPClient() {
  }

  /**
   * The HTTP client is only dropped here, not freed, because it is assigned from outside through
   * setHTTPClient.
   */
  @Override
  public void Destroy() {
    FURL = "";
    FHTTPClient = null;
    super.Destroy();
  }

  /**
   * Calls the handler only when one is assigned, that is when its method code is non-null.
   */
  protected final void doHTTPError(int AStatus) {
    if (FOnHTTPError.method.code != null)
      FOnHTTPError.invoke(this, AStatus);
  }

  /**
   * Returns 0 on success, otherwise an error code. AReply is preset to a failure state with an
   * empty CMS, so early exits still leave it in a defined state.
   */
  @Override
  public int timestamp(byte[] ARequest, TElTSPReply AReply) {
    int Result;
    byte[] Buffer = new byte[0];
    int Status, HTTPStatus;
    String Text, MediaType;
    TElMemoryStream Buf = null;
    Result = 83971;
    AReply.ServerResult = 2;
    AReply.FailureInfo = 25;
    AReply.ReplyCMS = new byte[0];
    Text = getURL();
    // A missing URL, a missing HTTP client or a hash algorithm of 0 ends the call before any
    // network traffic, with the preset error code.
    if (((Text == null ? 0 : Text.length()) == 0) || (FHTTPClient == null))
      doTSPError(Result, AReply.ServerResult, AReply.FailureInfo, "");
    else if (FHashAlgorithm == 0)
      doTSPError(Result, AReply.ServerResult, AReply.FailureInfo, "");
    else {
      // createRequest writes its output through a one-element array, and the result is copied back
      // into Buffer.
      byte[][] Buffer1 = new byte[1][];
      system.fpc_initialize_array_dynarr(Buffer1, 0);
      Buffer1[0] = Buffer;
      createRequest(ARequest, Buffer1);
      Buffer = Buffer1[0];

      Buf = new TElMemoryStream();
      try {
        FHTTPClient.getRequestParameters().setContentType("application/timestamp-query");
        // Attaching Buf makes the response body land in Buf. The finally block detaches it again
        // before Buf is freed.
        FHTTPClient.setOutputStream(Buf);
        HTTPStatus = FHTTPClient.post(FURL, Buffer);
        if (HTTPStatus == 200) {
          Text = FHTTPClient.getHeaderByName(FHTTPClient.getResponseHeaders(), "Content-Type");
          // Drops any parameters after the first ';', so "application/timestamp-reply; x=y" is
          // compared as "application/timestamp-reply". When the header has no semicolon, the whole
          // header is kept.
          Status = SBStrUtils.stringIndexOf(Text, ';');
          if (Status >= 1)
            Text =  (SBStrUtils.stringSubstring(Text, 1, Status - 1));
          // Upper-casing lets the comparisons below ignore the case of the server's media type.
          Text =  (SBStrUtils.upperCase(Text));
          MediaType = Text;
          // From here on the preset result is 83973, which is returned if the body cannot be
          // processed.
          Result = 83973;
          if ((system.fpc_unicodestr_compare_equal(MediaType, "APPLICATION/TIMESTAMP-REPLY") == 0) ||
              (system.fpc_unicodestr_compare_equal(MediaType, "APPLICATION/TIMESTAMP-RESPONSE") == 0) ||
              (system.fpc_unicodestr_compare_equal(MediaType, "APPLICATION/TIMESTAMP-QUERY") == 0) ||
              (system.fpc_unicodestr_compare_equal(MediaType, "APPLICATION/OCTET-STREAM") == 0) ||
              (system.fpc_unicodestr_compare_equal(MediaType, "BINARY/OCTET-STREAM") == 0) ||
              (system.fpc_unicodestr_compare_equal(MediaType, "APPLICATION/TIMESTAMP-RESULT") == 0) ||
              (system.fpc_unicodestr_compare_equal(MediaType, "APPLICATION/JSON") == 0)) {
            // Sizes Buffer to the full response and reads it from position 0, because Buf's
            // position is at its end after the download.
            Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer,
                new byte[(int) SBStreams.streamSize(Buf)], false, true);
            if ((Buffer != null ? Buffer.length : 0) != 0) {
              Buf.setPosition(0L);
              Buf.read(Buffer, 0, Buffer != null ? Buffer.length : 0);
              int[] ARes = new int[1];
              int[] AFail = new int[1];
              byte[][] ACMS1 = new byte[1][];
              system.fpc_initialize_array_dynarr(ACMS1, 0);
              String[] AStatus1 = new String[1];
              system.fpc_initialize_array_unicodestring(AStatus1, 0);
              Result = processReply(Buffer, ARes, AFail, ACMS1, AStatus1);
              AReply.ServerResult = ARes[0];
              AReply.FailureInfo = AFail[0];
              AReply.ReplyCMS = ACMS1[0];
              Text = AStatus1[0];
              // The requirements are matched only when processReply succeeded and the server
              // status is 0 or 1. Any other status keeps the processReply result, and a non-zero
              // result is reported together with the server's status text.
              if ((Result == 0) && ((AReply.ServerResult == 0) ||
                                    (AReply.ServerResult == 1)))
                Result = matchTSPRequirements(ARequest);
              if (Result != 0)
                doTSPError(Result, AReply.ServerResult, AReply.FailureInfo, Text);
            } else
              doTSPError(83973, AReply.ServerResult, AReply.FailureInfo, "");
          } else
            doTSPError(83973, AReply.ServerResult, AReply.FailureInfo, "");
        } else {
          // A status other than 200 is reported twice, first as the raw HTTP status through
          // OnHTTPError and then as TSP error 83970.
          doHTTPError(HTTPStatus);
          Result = 83970;
          doTSPError(Result, AReply.ServerResult, AReply.FailureInfo, "");
        }
      } finally {
        Object[] Buf_ = {Buf};
        SBUtils.freeAndNil(Buf_);
        Buf = (TElMemoryStream) Buf_[0];
        // Detaches the stream that was just freed so the shared HTTP client does not keep writing
        // into it, then releases the request buffer.
        FHTTPClient.setOutputStream(null);
        byte[][] Buffer2 = new byte[1][];
        system.fpc_initialize_array_dynarr(Buffer2, 0);
        Buffer2[0] = Buffer;
        SBUtils.releaseArray(Buffer2);
        Buffer = Buffer2[0];
      }

    }

    return Result;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public TElHTTPSClient getHTTPClient() {
    return FHTTPClient;
  }

  /**
   * Returns a deep copy, so changing the returned event does not change the handler stored here.
   */
  public TSBHTTPTSPErrorEvent getOnHTTPError() {
    TSBHTTPTSPErrorEvent result = new TSBHTTPTSPErrorEvent();
    FOnHTTPError.fpcDeepCopy(result);
    return result;
  }

  public String getURL() {
    return FURL;
  }

  public final void setHTTPClient(TElHTTPSClient Value) {
    if (FHTTPClient != Value) {
      FHTTPClient = Value;
    }
  }

  /**
   * Copies value into the stored handler rather than keeping the reference.
   */
  public void setOnHTTPError(TSBHTTPTSPErrorEvent value) {
    value.fpcDeepCopy(FOnHTTPError);
  }

  public void setURL(String Value) {
    FURL = Value;
  }

}
