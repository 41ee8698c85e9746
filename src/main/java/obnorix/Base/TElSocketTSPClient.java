/*
 * Requests a timestamp from a time-stamp server over a socket. Each timestamp call runs these
 * steps in order: close the old connection, connect to FAddress:FPort, send the request framed
 * with a length prefix, read the framed reply, then branch on its type byte. Type-5 replies go to
 * the base class's processReply and matchTSPRequirements. Every failure is reported through
 * doTSPError and returned as a nonzero code. The socket and the address, port and timeout settings
 * are fields, so they carry over from one call to the next.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElSocketTSPClient extends TElCustomTSPClient {
  protected String FAddress = "";
  /**
   * Port passed to the socket before each connect; stays 318 until setPort changes it.
   */
  protected int FPort = 318;
  protected TElSocket FSocket;
  /**
   * Passed unchanged to connect; both constructors start it at 0.
   */
  protected int FSocketTimeout;
  /**
   * Cleared at the start of each timestamp call and set only when the server answers with a type-6
   * error message.
   */
  protected String FErrorMessage;

  @Override
  public void Destroy() {
    // freeAndNil works through a one-element array so it can reset the reference; the slot is
    // copied back into FSocket before base cleanup.
    Object[] socket_ref = new Object[]{(Object) FSocket};
    SBUtils.freeAndNil(socket_ref);
    FSocket = (TElSocket) socket_ref[0];
    super.Destroy();
  }

  /**
   * Closes any earlier connection so each request starts from a fresh connect; exceptions are
   * rethrown only when the default handler returns true, otherwise the request goes on.
   */
  protected final void prepareSocket() {
    try {
      FSocket.close(true);
    } catch (Exception e) {
      if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
    }
  }

  @Override
  public int timestamp(byte[] req, TElTSPReply rep) {
    byte[] rep_cms = new byte[0];
    int result = 0;
    byte[] request = new byte[0];
    byte[] send_buf = new byte[0];
    byte[] temp_buf = new byte[0];
    int sent = 0;
    int remaining = 0;
    int offset = 0;
    int msg_len = 0;
    String error_message = "";
    byte msg_type = 0;
    // Reply fields are reset first so every early error return leaves zero codes and an empty CMS
    // in rep.
    rep.ServerResult = 0;
    rep.FailureInfo = 0;
    rep.ReplyCMS = SBUtils.emptyArray();
    try {
      FErrorMessage = "";

      prepareSocket();

      FSocket.setAddress(FAddress);
      FSocket.setPort(FPort);

      // A nonzero connect result is an error code, reported and returned as is; the same pattern
      // follows every socket step.
      result = FSocket.connect(FSocketTimeout);

      if (result != 0) {
        doTSPError(result, rep.ServerResult, rep.FailureInfo, "");
        return result;
      }

      // Producing request CMS blob.
      byte[][] request_ref = new byte[][]{request};
      // createRequest writes the encoded request through a one-element array, copied back on the
      // next line.
      result = createRequest(req, request_ref);
      request = request_ref[0];

      if (result != 0) {
        doTSPError(result, rep.ServerResult, rep.FailureInfo, "");
        return result;
      }

      // Preparing messages with the required format.
      // The datagram looks like [u32:len][u8:type][len-1 bytes]
      // We will first fill the length of the request, then the message type, and finally the request
      send_buf = (byte[]) system.fpc_setlength_dynarr_generic(send_buf, new byte[(request != null ? request.length : 0) + 5], false, true);
      // The length counts the type byte plus the request: for a 100-byte request, send_buf is 105
      // bytes, the length field holds 101 and byte 4 is type 0.
      SBBufferUtils.writeDWordToByteArrayBE(1 + (request != null ? request.length : 0), send_buf, 0);
      send_buf[4] = 0;
      SBBufferUtils.sbMove(request, 0, send_buf, 5, (request != null ? request.length : 0));

      sent = 0;
      remaining = send_buf.length;
      offset = 0;

      // Sending the request
      while (!(remaining <= 0)) {
        // send may accept fewer bytes than asked, so the loop advances offset by the count sent
        // until nothing remains.
        int[] sent_ref = new int[]{sent};
        result = FSocket.send(send_buf, offset, remaining, sent_ref);
        sent = sent_ref[0];
        if (result != 0) {
          doTSPError(result, rep.ServerResult, rep.FailureInfo, "");
          return result;
        }
        offset = offset + sent;
        remaining = remaining - sent;
      }

      // Receiving server response. First, we read the message size.
      // The send buffer is reused to hold the reply.
      remaining = 4;
      offset = 0;
      while (!(remaining <= 0)) {
        // Header bytes land in send_buf at offsets 0 to 3; send_buf is at least 5 bytes long, so
        // they always fit.
        temp_buf = (byte[]) system.fpc_setlength_dynarr_generic(temp_buf, new byte[4], false, true);
        byte[][] temp_ref = new byte[][]{temp_buf};
        int[] sent_ref = new int[]{sent};
        result = FSocket.receive(temp_ref, remaining, sent_ref);
        temp_buf = temp_ref[0];
        sent = sent_ref[0];
        if (result != 0) {
          doTSPError(result, rep.ServerResult, rep.FailureInfo, "");
          return result;
        }
        // The length expression reduces to sent, so only the bytes received in this round are
        // copied, at the running offset.
        SBBufferUtils.sbMove(temp_buf, 0, send_buf, offset, (offset + sent - 1) - (offset) + 1);
        offset = offset + sent;
        remaining = remaining - sent;
      }
      // Big-endian decode: bytes 00 00 01 00 give 256. A first byte of 0x80 or more makes the int
      // negative, which the msg_len < 1 check catches.
      msg_len = ((send_buf[1] & 0xff) << 16) | ((send_buf[0] & 0xff) << 24) | ((send_buf[2] & 0xff) << 8) | (send_buf[3] & 0xff);
      // if data length is out of range, we fail
      if (msg_len > 65535) {
        // Lengths over 65535 are refused with 81922 before anything is allocated.
        doTSPError(81922, rep.ServerResult, rep.FailureInfo, "");
        return 81922;
      }
      if (msg_len < 1) {
        // A zero or negative length leaves no room for the type byte, so it fails with 81921.
        doTSPError(81921, rep.ServerResult, rep.FailureInfo, "");
        return 81921;
      }
      // send_buf is resized to exactly the body length so that index 0 holds the type byte once
      // the loop ends.
      send_buf = (byte[]) system.fpc_setlength_dynarr_generic(send_buf, new byte[msg_len], false, true);
      // if message received, we read it
      // message structure is: [u8:type][len-1 bytes]
      remaining = msg_len;
      offset = 0;
      while (!(remaining <= 0)) {
        // Reallocated on each pass at msg_len bytes, which is always enough for the remaining
        // count.
        temp_buf = (byte[]) system.fpc_setlength_dynarr_generic(temp_buf, new byte[msg_len], false, true);
        byte[][] temp_ref = new byte[][]{temp_buf};
        int[] sent_ref = new int[]{sent};
        result = FSocket.receive(temp_ref, remaining, sent_ref);
        temp_buf = temp_ref[0];
        sent = sent_ref[0];
        if (result != 0) {
          doTSPError(result, rep.ServerResult, rep.FailureInfo, "");
          return result;
        }
        SBBufferUtils.sbMove(temp_buf, 0, send_buf, offset, (offset + sent - 1) - (offset) + 1);
        offset = offset + sent;
        remaining = remaining - sent;
      }

      msg_type = (byte) (send_buf[0] & 0xff);
      // Payload is the body minus its type byte; a body of length 1 gives an empty payload.
      rep_cms = SBBufferUtils.cloneArray(send_buf, 1, msg_len - 1);

      // 5: timestamp reply, 6: error message
      switch (msg_type) {
        case 5 : {
          int[] server_result = new int[1];
          int[] failure_info = new int[1];
          byte[][] cms_ref = new byte[1][];
          system.fpc_initialize_array_dynarr(cms_ref, 0);
          String[] message_ref = new String[1];
          system.fpc_initialize_array_unicodestring(message_ref, 0);
          // Outputs come back through one-element arrays and are copied into rep even when parsing
          // fails, so the caller sees the server's status. matchTSPRequirements runs only on a
          // successful parse.
          result = processReply(rep_cms, server_result, failure_info, cms_ref, message_ref);
          rep.ServerResult = server_result[0];
          rep.FailureInfo = failure_info[0];
          rep.ReplyCMS = cms_ref[0];
          error_message = message_ref[0];
          if (result == 0) {
            result = matchTSPRequirements(req);
          }
          if (result != 0) {
            doTSPError(result, rep.ServerResult, rep.FailureInfo, error_message);
          }
          break; }
        case 6 : {
          // The error text comes from the payload bytes, so getErrorMessage returns it after 81924
          // is reported.
          FErrorMessage = SBUtils.stringOfBytes(rep_cms);
          doTSPError(81924, rep.ServerResult, rep.FailureInfo, "");
          return 81924;
        }
        default: {
          // Any type other than 5 or 6 fails with 81923.
          doTSPError(81923, rep.ServerResult, rep.FailureInfo, "");
          return 81923;
        }
      }
    } finally {
      // Runs on every return path, including the early error returns inside the try.
      SBUtils.releaseArrays(new byte[][]{rep_cms}, new byte[][]{temp_buf}, new byte[][]{request}, new byte[][]{send_buf});
    }
    // Only the type-5 branch reaches this line: 0 on success, otherwise the code from processReply
    // or matchTSPRequirements.
    return result;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public TElSocketTSPClient(TSBBaseObject owner) {
    super();
    // One socket is created per client and reused by every timestamp call; prepareSocket closes it
    // first each time.
    FSocket = new TElSocket();
    FSocket.setSocketType(0);
    FSocketTimeout = 0;
    FErrorMessage = "";
  }

  public TElSocketTSPClient() {
    super();
    FSocket = new TElSocket();
    FSocket.setSocketType(0);
    FSocketTimeout = 0;
    FErrorMessage = "";
  }

  public String getAddress() {
    return FAddress;
  }

  public String getErrorMessage() {
    return FErrorMessage;
  }

  public int getPort() {
    return FPort;
  }

  /**
   * Returns the live socket, so any changes to it carry into the next timestamp call.
   */
  public TElSocket getSocket() {
    return FSocket;
  }

  public int getSocketTimeout() {
    return FSocketTimeout;
  }

  public void setAddress(String value) {
    FAddress = value;
  }

  public void setPort(int value) {
    FPort = value;
  }

  public void setSocketTimeout(int value) {
    FSocketTimeout = value;
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
