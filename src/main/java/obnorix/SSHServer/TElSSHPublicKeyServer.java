/*
 * Serves a length-framed key management protocol over transport callbacks supplied by the caller:
 * OnReceive provides inbound bytes and OnSend takes outbound ones. dataAvailable (or
 * getDataPacket) assembles each packet in FInBuffer. dispatchDataPacket then reads the packet's
 * leading request name and passes the rest to the version, status, add, remove, list or
 * listattributes handler. Those handlers parse their fields, ask the application through the
 * matching On* events, and answer through sendReply, which frames each reply in FOutBuffer behind
 * a 4-byte big-endian length. A version request should come first, because FActualVersion stays 0
 * until one arrives and it decides the field layout of add and list.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElBits;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.SSHCommon.EElSSHPublicKeyError;
import obnorix.SSHCommon.SBSSHUtils;
import obnorix.SSHCommon.TElSSHKey;
import obnorix.SSHCommon.TElSSHPublicKeyAttributes;
import obnorix.SSHCommon.TSBSSHPublicKeyAddEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyAttrubuteSupportedEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyErrorEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyListAttributesEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyListEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyReceiveEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyRemoveEvent;
import obnorix.SSHCommon.TSBSSHPublicKeySendEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyStatusEvent;

public class TElSSHPublicKeyServer extends TSBBaseObject 
{
  /**
   * Application handlers. Each do* method treats a handler as assigned only when its method.code
   * is non-null, and skips the call otherwise.
   */
  TNotifyEvent FOnOpen;
  TNotifyEvent FOnClose;
  TSBSSHPublicKeyErrorEvent FOnError;
  TSBSSHPublicKeyReceiveEvent FOnReceive;
  TSBSSHPublicKeySendEvent FOnSend;
  TSBSSHPublicKeyStatusEvent FOnStatus;
  TSBSSHPublicKeyAddEvent FOnAdd;
  TSBSSHPublicKeyRemoveEvent FOnRemove;
  TSBSSHPublicKeyListEvent FOnList;
  TSBSSHPublicKeyListAttributesEvent FOnListAttributes;
  TSBSSHPublicKeyAttrubuteSupportedEvent FOnAttributeSupported;
  /**
   * Negotiated version, the smaller of FLocalVersion and the client's. It is set by every version
   * request, even one that is then rejected, and stays 0 before the first one; add and list branch
   * on it.
   */
  int FActualVersion;
  /**
   * Version this side offers; the constructor sets it to 2 and sendVersion sends it.
   */
  int FLocalVersion;
  /**
   * Version the client announced, or -1 after open until a version request arrives.
   */
  int FRemoteVersion;
  protected boolean FActive;
  /**
   * Inbound assembly area: a 4-byte header plus up to 16384 body bytes. Valid bytes run from index
   * 0 up to FInBufferIndex.
   */
  protected byte[] FInBuffer;
  /**
   * Outbound frame: sendReply(int) writes the length into bytes 0-3, and the reply body starts at
   * index 4.
   */
  protected byte[] FOutBuffer;
  /**
   * Count of valid bytes at the start of FInBuffer. dataAvailable raises it as bytes arrive and
   * lowers it as packets are consumed.
   */
  protected int FInBufferIndex;
  
  /**
   * Runs the empty typed-constant initializer once, when the class loads.
   */
  static 
  {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Releases both buffers through single-slot holders, because releaseArray takes a reference
   * array. Whatever each holder then contains is stored back before the base teardown runs.
   */
  @Override
  public void Destroy() 
  {
    byte[][] inRef = new byte[][]{FInBuffer};
    SBUtils.releaseArray(inRef);
    FInBuffer = inRef[0];
    byte[][] outRef = new byte[][]{FOutBuffer};
    SBUtils.releaseArray(outRef);
    FOutBuffer = outRef[0];
    super.Destroy();
  }
  
  /**
   * Asks OnReceive for up to count bytes for buffer[0]. received[0] is written only when a handler
   * is assigned, so callers must preset it; dataAvailable presets 0, so without a handler nothing
   * arrives and nothing changes.
   */
  protected void doReceive(byte[][] buffer, int count, int[] received) 
  {
    TSBSSHPublicKeyReceiveEvent handler = FOnReceive;
    if ((handler.method.code != null)) 
    {
      TSBSSHPublicKeyReceiveEvent event = FOnReceive;
      received[0] = event.invoke(this, buffer[0], count);
    } 
  }
  
  /**
   * Hands length bytes of buffer, starting at offset, to OnSend; with no handler assigned the
   * bytes are dropped.
   */
  protected void doSend(byte[] buffer, int offset, int length) 
  {
    TSBSSHPublicKeySendEvent handler = FOnSend;
    if ((handler.method.code != null)) 
    {
      TSBSSHPublicKeySendEvent event = FOnSend;
      event.invoke(this, buffer, offset, length);
    } 
  }
  
  /**
   * Fires OnClose while FActive is still true, and only then marks the server inactive.
   */
  public final void close() 
  {
    doClose();
    FActive = false;
  }
  
  /**
   * Performs one receive step of incremental framing, so the transport should call it whenever
   * input is ready. It requests only the bytes still missing from the current packet, which means
   * FInBuffer never holds more than one packet. Example: with FInBufferIndex 2 it asks for 2
   * header bytes. At 4, with a declared length of 10, it asks for 10. If only 6 arrive, the index
   * becomes 10, the next call asks for 4 - 10 + 10 = 4, and once those arrive the packet is
   * dispatched.
   */
  public final void dataAvailable() 
  {
    byte[] p1 = new byte[0];
    int dwLen;
    int[] tmpRecv = new int[1];
    // Header incomplete: request only the rest of the 4-byte length.
    if ((FInBufferIndex < 4)) 
    {
      dwLen = 4 - FInBufferIndex;
    }
    else 
    {
      // big-endian packet length
      dwLen = (FInBuffer[0] & 0xff) << 24 | (FInBuffer[1] & 0xff) << 16 | (FInBuffer[2] & 0xff) << 8 | FInBuffer[3] & 0xff;
      // Declared lengths outside 1..16384 are rejected with status 7 before any body bytes are
      // read. FInBuffer, set in the constructor, holds 16384 body bytes after the header.
      if ((dwLen < 1 || dwLen > 16384)) 
      {
        sendStatus(7,"","");
        return;
      } 
      // Bytes still missing from this packet: header plus body, minus what is already buffered.
      dwLen = 4 - FInBufferIndex + dwLen;
    } 
    // Temporary receive buffer sized to the request. Its bytes are appended to FInBuffer at
    // FInBufferIndex and the buffer is then released.
    p1 = (byte[]) system.fpc_setlength_dynarr_generic(p1, new byte[dwLen], false, true);
    byte[][] tmpRef = new byte[][]{p1};
    doReceive(tmpRef, dwLen, tmpRecv);
    p1 = tmpRef[0];
    int received = tmpRecv[0];
    SBBufferUtils.sbMove(p1, 0, FInBuffer, FInBufferIndex, received);
    SBUtils.releaseArray(new byte[][]{p1});
    FInBufferIndex = FInBufferIndex + received;
    // Packets are dispatched only when this call got everything it asked for; after a short read
    // the next call requests the remainder.
    if ((dwLen <= received)) 
    {
      // Consumes each complete packet. The length header is shifted off so the body starts at
      // index 0 for dispatchDataPacket, and the body is shifted off after the handler returns. A
      // header whose body is not yet buffered ends the loop, which is what happens right after the
      // 4 header bytes arrive.
      while ((FInBufferIndex >= 4)) 
      {
        int packetLen = (FInBuffer[0] & 0xff) << 24 | (FInBuffer[1] & 0xff) << 16 | (FInBuffer[2] & 0xff) << 8 | FInBuffer[3] & 0xff;
        if ((4 + packetLen > FInBufferIndex)) 
        {
          break;
        } 
        SBBufferUtils.sbMove(FInBuffer, 4, FInBuffer, 0, FInBufferIndex - 4);
        FInBufferIndex = FInBufferIndex - 4;
        dispatchDataPacket(packetLen);
        SBBufferUtils.sbMove(FInBuffer, packetLen, FInBuffer, 0,FInBufferIndex - packetLen);
        FInBufferIndex = FInBufferIndex - packetLen;
      }
    } 
  }
  
  /**
   * Splits the body in FInBuffer[0..length) into the request name (a length-prefixed string at
   * offset 0) and the remaining n bytes, which are copied into p0 for the handler. Example: a
   * 15-byte body holding the 7-letter name version and a 4-byte number gives offset 11 and n = 4.
   * Names must match exactly; any other name gets status 8 with empty texts. Any exception that
   * escapes propagates to the caller after p0 is released.
   */
  protected void dispatchDataPacket(int length) 
  {
    String request = "";
    byte[] p0 = new byte[0];
    int offset = 0;
    try 
    {
      request = SBSSHUtils.readString(FInBuffer, 0, length);
      if(request==null)
    	  offset = 0;
      else
    	  offset = request.length();
      // Skip the 4-byte length prefix in front of the name.
      offset = offset + 4;
      int n = length - offset;
      p0 = (byte[]) system.fpc_setlength_dynarr_generic(p0, new byte[n], false, true);
      SBBufferUtils.sbMove(FInBuffer, offset, p0, 0, n);
      if(system.fpc_unicodestr_compare_equal(request, "version") == 0)
        doVersion(p0, n);
      else if(system.fpc_unicodestr_compare_equal(request, "status") == 0)
        doStatus(p0, n);
      else if(system.fpc_unicodestr_compare_equal(request, "add") == 0)
        doAdd(p0, n);
      else if(system.fpc_unicodestr_compare_equal(request, "remove") == 0)
        doRemove(p0, n);
      else if(system.fpc_unicodestr_compare_equal(request, "list") == 0)
        doList(p0, n);
      else if(system.fpc_unicodestr_compare_equal(request, "listattributes") == 0)
        doListAttributes(p0, n);
      else
        sendStatus(8,"","");
    } 
    finally 
    {
      SBUtils.releaseArray(new byte[][]{p0});
    } 
  }
  
  /**
   * Frames a reply whose body is already in FOutBuffer[4..4+length). It writes length big-endian
   * into bytes 0-3 and sends length + 4 bytes, so a 10-byte body goes out as 14 bytes.
   */
  protected void sendReply(int length) 
  {
    byte[] lengthBytes = new byte[0];
    try 
    {
      lengthBytes = SBBufferUtils.getByteArrayFromDWordBE(length);
      SBBufferUtils.sbMove(lengthBytes, 0, FOutBuffer, 0, (lengthBytes== null ? 0 : lengthBytes.length));
      doSend(FOutBuffer, 0, (length + (lengthBytes== null ? 0 : lengthBytes.length)));
    } 
    finally 
    {
      SBUtils.releaseArray(new byte[][]{lengthBytes});
    } 
  }
  
  /**
   * Copies the body to offset 4, behind the header slot, then frames it; a null response sends
   * only a zero length. The body must fit in the 16384-byte FOutBuffer after the header, so it can
   * be at most 16380 bytes.
   */
  protected final void sendReply(byte[] response) 
  {
    SBBufferUtils.sbMove(response, 0, FOutBuffer, 4, (response == null ? 0 : response.length));
    sendReply((response == null ? 0 : response.length));
  }
  
  /**
   * Reads one whole packet in two receives instead of incrementally: first the 4-byte length, then
   * the body into FInBuffer through the receive handler. It returns true with data_length set only
   * when the header arrived whole, the length is within 1..16384 and the full body arrived. Each
   * rejected length or short read sends status 7 and returns false.
   */
  protected boolean getDataPacket(byte[][] httpdata, int[] data_length) 
  {
    byte[] dwLenBuf = new byte[0];
    boolean success = false;
    try 
    {
      int rlen;
      dwLenBuf = (byte[]) system.fpc_setlength_dynarr_generic(dwLenBuf, new byte[4], false, true);
      int[] lenReceived = new int[1];
      byte[][] tmpRef = new byte[][]{dwLenBuf};
      doReceive(tmpRef, 4, lenReceived);
      dwLenBuf = tmpRef[0];
      rlen = lenReceived[0];
      // Decoded even if fewer than 4 bytes arrived; the rlen check below decides whether the value
      // is used.
      int dwLen = SBSSHUtils.readLength(dwLenBuf, 0, 4);
      if((rlen == 4) && (dwLen >= 1) && (dwLen <= 16384))
      {
        byte[][] buffer = new byte[][]{FInBuffer};
        int[] bodyReceived = new int[]{rlen};
        doReceive(buffer, dwLen, bodyReceived);
        FInBuffer = buffer[0];
        rlen = bodyReceived[0];
        if (dwLen == rlen)
        {
          data_length[0] = dwLen;
          success = true;
        }
        else
          sendStatus(7,"","");
      }
      else
        sendStatus(7,"","");
    } 
    finally 
    {
      SBUtils.releaseArray(new byte[][]{dwLenBuf});
    } 
    return success;
  }
  
  /**
   * Builds a status reply and sends it through sendReply: the name status, the code as 4
   * big-endian bytes, then the description and the tag, each as a string field.
   */
  protected final void sendStatus(int code, String description, String tag) 
  {
    byte[] preparedAttribute = SBSSHUtils.writeString(SBUtils.bytesOfString("status"),false);
    
    byte[] status = SBBufferUtils.getByteArrayFromDWordBE(code);
    byte[] descriptionU = SBUtils.bytesOfString(description);
    byte[] preparedDecription = SBSSHUtils.writeString(descriptionU, false);
    
    byte[] tag1 = SBUtils.bytesOfString(tag);
    byte[] preparedTag = SBSSHUtils.writeString(tag1, false);
    
    byte[] holderr = SBBufferUtils.sbConcatArrays(preparedAttribute, status, preparedDecription, preparedTag);
    
    sendReply(holderr);
  }
  
  /**
   * Replies with the name version followed by FLocalVersion as 4 big-endian bytes, the same layout
   * doVersion reads from the client.
   */
  protected final void sendVersion() 
  {
    byte[] preparedAttribute = SBSSHUtils.writeString(SBUtils.bytesOfString("version"),false);
    
    int localVersion = FLocalVersion;
    byte[] localVersionBA = SBBufferUtils.getByteArrayFromDWordBE(localVersion);
    
    byte[] holderr = SBBufferUtils.sbConcatArrays(preparedAttribute, localVersionBA);
    
    sendReply(holderr);
  }
  
  /**
   * Reads the client's 4-byte version, records it as FRemoteVersion and negotiates the smaller of
   * the two versions. Example: client 3 with local 2 gives 2, and client 1 gives 1. Client 0 gives
   * 0, which lies outside 1..2, so status 3 is sent, OnError fires with code 108 and OnOpen does
   * not fire.
   */
  protected final void doVersion(byte[] request, int length) 
  {
    int version = 0;
    try 
    {
      version = SBSSHUtils.readLength(request, 0, length);
    } 
    catch (Exception e) 
    {
      // defaultExceptionHandler decides whether to rethrow; when it does not, the malformed
      // request is answered with status 7.
      if((SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())==true))
        throw e;
      sendStatus(7,"","");
      return;
    } 
    FRemoteVersion = version;
    FActualVersion = (int) SBUtils.min((long) FLocalVersion, (long) version);
    if ((FActualVersion < 1 || FActualVersion > 2)) 
    {
      sendStatus(3, "Only 1 and 2 versions are supported", "");
      doError(108, "Unsupported version");
      return;
    } 
    
    // OnOpen fires only after a successful negotiation, and before the version reply is sent.
    doOpen();
    sendVersion();
  }
  
  /**
   * Parses a status message from the client and reports it to OnStatus: a 4-byte code at offset 0,
   * a message string at 4, and a tag string after the message. A parse failure gets status 7 and
   * OnStatus is not called.
   */
  protected final void doStatus(byte[] request, int length) 
  {
    int statusCode = 0;
    String statusMessage = "";
    String statusTag = "";
    int offset = 0;
    try 
    {
      statusCode = SBSSHUtils.readLength(request, 0, length);
      statusMessage = SBSSHUtils.readString(request, 4, length);
      if(statusMessage==null)
    	  offset = 0;
      else
    	  offset = statusMessage.length();
      // Tag offset: 4 bytes for the code, 4 for the message length, plus the message itself.
      // Example: the message ok puts the tag at offset 10.
      offset = offset + 8;
      statusTag = SBSSHUtils.readString(request,offset, length);
    } 
    catch (Exception e) 
    {
      if((SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())==true))
        throw e;
      sendStatus(7, "", "");
      return;
    } 
    TSBSSHPublicKeyStatusEvent handler = FOnStatus;
    if ((handler.method.code != null)) 
    {
      TSBSSHPublicKeyStatusEvent event = FOnStatus;
      event.invoke(this, statusCode, statusMessage, statusTag);
    } 
  }
  
  /**
   * Returns false at the first mandatory attribute that OnAttributeSupported does not confirm.
   * Optional attributes are never checked, and an empty list returns true.
   */
  protected final boolean checkAttrs(TElSSHPublicKeyAttributes attrs) 
  {
    TSBBoolean supported = new TSBBoolean();
    boolean result = true;
    int last = (attrs.getCount() - 1);
    int i = 0;
    if ((i <= last)) 
    {
      do 
      {
        if (attrs.getAttrMandatory(i)) 
        {
          // supported is reset to false for each attribute, so with no OnAttributeSupported
          // handler every mandatory attribute is rejected.
          TSBBoolean.assign(false).fpcDeepCopy(supported);
          TSBSSHPublicKeyAttrubuteSupportedEvent handler = FOnAttributeSupported;
          if ((handler.method.code != null)) 
          {
            TSBSSHPublicKeyAttrubuteSupportedEvent event = FOnAttributeSupported;
            event.invoke(this, attrs.getAttrName(i), supported);
          } 
          if (TSBBoolean.not(supported)) 
          {
            result = false;
            return result;
          } 
        } 
        i = i + 1;
      } while (!((i > last))); 
    } 
    return result;
  }
  
  /**
   * Parses the key and its attributes. An unparsable key gets status 5 and an unsupported
   * mandatory attribute gets status 9. Otherwise OnAdd stores the key, and the reply carries the
   * code and text OnAdd leaves in errorCode and message. Without an OnAdd handler nothing is
   * parsed and status 8 is sent.
   */
  protected final void doAdd(byte[] request, int length) 
  {
    TSBInteger errorCode = new TSBInteger();
    TSBString message = new TSBString();
    String code = "";
    String description = "";
    String keyAlg = "";
    byte[] keyAlgBytes = new byte[0];
    
    TSBSSHPublicKeyAddEvent handler = FOnAdd;
    if ((handler.method.code != null)) 
    {
      try 
      {
        TElSSHKey key = new TElSSHKey();
        TElSSHPublicKeyAttributes srt = new TElSSHPublicKeyAttributes();
        try 
        {
          boolean overwrite = false;
          int offset = 0;
          int size = 0;
          // The field order depends on the negotiated version. Before negotiation FActualVersion
          // is 0, so neither the comment nor the attribute block is read.
          if((FActualVersion==1))
          {
            // version 1 requests start with a comment string
            TSBString.assign(SBSSHUtils.readString(request, 0, length)).fpcDeepCopy(message);
            if(message.value==null)
              size = 0;
            else
              size = message.value.length();
            // Each string field is a 4-byte length plus its bytes, hence the + 4.
            offset = size + 4;
          }
          // Algorithm name, followed by the key blob as a second string field.
          keyAlg = SBSSHUtils.readString(request, offset, length);
          if(keyAlg==null)
            size = 0;
          else
            size = keyAlg.length();
          offset = offset + size + 4;
          keyAlgBytes = SBUtils.bytesOfString(SBSSHUtils.readString(request, offset, length));
          if(keyAlgBytes==null)
            size = 0;
          else
            size = keyAlgBytes.length;
          offset = offset + size + 4;
          if ((FActualVersion >= 2)) 
          {
            // Version 2 adds an overwrite flag byte, then a 4-byte attribute count at offset + 1;
            // offset moves 5 bytes past both.
            overwrite = SBSSHUtils.readBoolean(request, offset, length);
            int count = SBSSHUtils.readLength(request, offset + 1, length);
            offset = offset + 5;
            // each attribute takes at least two length fields and a flag
            if ((count < 0) || (offset > length) || (count > (length - offset) / 9)) 
            {
              // Example for the bound above: 27 bytes left allow at most 27 / 9 = 3 attributes, so
              // a count of 4 is rejected here before any attribute is parsed.
              sendStatus(7, "", "");
              return;
            } 
            int last = (count - 1);
            int i = 0;
            if ((i <= last)) 
            {
              do 
              {
                // Each attribute is a name string, a value string and a one-byte mandatory flag,
                // stored in srt for checkAttrs and OnAdd.
                code = SBSSHUtils.readString(request, offset, length);
                if(code==null)
                  size = 0;
                else
                  size = code.length();
                offset = offset + size + 4;
                description = SBSSHUtils.readString(request, offset, length);
                if(description==null)
                  size = 0;
                else
                  size = description.length();
                offset = offset + size + 4;
                srt.add(code, description, SBSSHUtils.readBoolean(request, offset, length));
                // skip the mandatory flag
                offset = offset + 1;
                i = i + 1;
              } while (!((i > last))); 
            } 
          } 
          // A nonzero result from loadPublicKeyFromBlob is treated as a parse failure. The result
          // also seeds errorCode, which OnAdd may change.
          TSBInteger.assign(key.loadPublicKeyFromBlob(keyAlg, keyAlgBytes, 0,(keyAlgBytes == null ? 0 : keyAlgBytes.length))).fpcDeepCopy(errorCode);
          if (TSBInteger.not_equal(errorCode, 0)) 
          {
            sendStatus(5, "", "");
            return;
          } 
          if (!checkAttrs(srt)) 
          {
            sendStatus(9, "", "");
            return;
          } 
          // message is reset to empty so that the status reply carries only text that OnAdd sets.
          TSBString.assign("").fpcDeepCopy(message);
          TSBSSHPublicKeyAddEvent event = FOnAdd;
          event.invoke(this, key, srt, overwrite, errorCode, message);
          sendStatus(TSBInteger.assign(errorCode), TSBString.assign(message), "");
        } 
        finally 
        {
          // key and srt are freed here even when the try returns early.
          SBUtils.freeAndNil(new Object[]{key});
          SBUtils.freeAndNil(new Object[]{srt});
        } 
      } 
      catch (Exception e) 
      {
        // Same rethrow decision as in doVersion; otherwise any parse or handler failure ends in
        // status 7.
        if((SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())==true))
          throw e;
        sendStatus(7, "", "");
      } 
      finally 
      {
        // Released on every exit path, including the early returns.
        SBUtils.releaseString(new String[]{keyAlg});
        SBUtils.releaseString(new String[]{code});
        SBUtils.releaseString(new String[]{description});
        SBUtils.releaseArray(new byte[][]{keyAlgBytes});
      } 
    } 
    else
      sendStatus(8, "Unsupported feature", "");
  }
  
  /**
   * The body holds an algorithm name and a key blob. Malformed fields get status 7. A blob that
   * fails to load raises OnError with the loader's code and gets status 5. Otherwise OnRemove
   * runs, and its errorCode and description become the status reply. Without an OnRemove handler
   * status 8 is sent.
   */
  protected final void doRemove(byte[] request, int length) 
  {
    String code = "";
    TSBInteger errorCode = new TSBInteger();
    TSBString description = new TSBString();
    byte[] pubkey = new byte[0];
    TSBInteger.assign(0).fpcDeepCopy(errorCode);
    TSBSSHPublicKeyRemoveEvent handler = FOnRemove;
    if ((handler.method.code != null)) 
    {
      try 
      {
        try 
        {
          code = SBSSHUtils.readString(request, 0, length);
          int n = 0;
          if(code==null)
            n = 0;
          else
            n = code.length();
          // Skip the name's 4-byte length prefix to reach the blob string.
          n = n + 4;
          pubkey = SBUtils.bytesOfString(SBSSHUtils.readString(request, n, length));
        } 
        catch (Exception e) 
        {
          if((SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())==true))
            throw e;
          sendStatus(7,"","");
          return;
        } 
        TElSSHKey key = new TElSSHKey();
        boolean removed = false;
        try 
        {
          TSBInteger.assign(key.loadPublicKeyFromBlob(code, pubkey, 0,(pubkey == null ? 0 : pubkey.length))).fpcDeepCopy(errorCode);
          if (TSBInteger.not_equal(errorCode, 0)) 
          {
            doError(TSBInteger.assign(errorCode), "Key parse error");
            sendStatus(5, "Key parse error", "");
          } 
          else 
          {
            TSBString.assign("").fpcDeepCopy(description);
            TSBSSHPublicKeyRemoveEvent event = FOnRemove;
            event.invoke(this, key, errorCode, description);
            // The status reply is sent only on this path, after key is freed; the parse-error path
            // has already replied.
            removed = true;
          } 
        } 
        finally 
        {
          SBUtils.freeAndNil(new Object[]{key});
        } 
        if (removed) 
        {
          sendStatus(TSBInteger.assign(errorCode), TSBString.assign(description), "");
        } 
      } 
      finally 
      {
        SBUtils.releaseArray(new byte[][]{pubkey});
      } 
    } 
    else
      sendStatus(8, "Unsupported feature", "");
  }
  
  /**
   * OnList fills keysRef with TElSSHKey objects and optsRef with TElSSHPublicKeyAttributes matched
   * by index. If OnList leaves error at 0, one publickey reply is sent per key, followed by a
   * closing status with error and errorMessage. A nonzero error skips the keys and goes straight
   * to that status. Without an OnList handler status 8 is sent.
   */
  protected final void doList(byte[] request, int length) 
  {
    TSBInteger error = new TSBInteger();
    TSBString errorMessage = new TSBString();
    TSBString name = new TSBString();
    TSBInteger blobSize = new TSBInteger();
    byte[] pubkeyBlob1 = new byte[0];
    byte[] blob = new byte[0];
    byte[] reply = new byte[0];
    byte[] pubkeyBlob = new byte[0];
    
    TSBSSHPublicKeyListEvent handler = FOnList;
    if ((handler.method.code != null)) 
    {
      try 
      {
        ArrayList keysRef = new ArrayList();
        ArrayList optsRef = new ArrayList();
        try 
        {
          TSBInteger.assign(0).fpcDeepCopy(error);
          TSBString.assign("").fpcDeepCopy(errorMessage);
          TSBSSHPublicKeyListEvent event = FOnList;
          event.invoke(this, keysRef, optsRef, error, errorMessage);
          if (TSBInteger.equal(error, 0)) 
          {
            int last = (keysRef.getCount() - 1);
            int i = 0;
            if ((i <= last)) 
            {
              do 
              {
                TElSSHKey key;
                // Any other object type throws EElSSHPublicKeyError. It is not caught here, so it
                // leaves doList once the lists are freed.
                if (((TObject)keysRef.getItem(i) instanceof TElSSHKey)) 
                {
                  key = (TElSSHKey) (keysRef.getItem(i));
                } 
                else 
                {
                  throw new EElSSHPublicKeyError("Invalid object type");
                } 
                TElSSHPublicKeyAttributes opts = null;
                // optsRef may be shorter than keysRef. A key without an entry gets null opts and
                // is sent with an empty comment, or with an attribute count of 0.
                if ((optsRef.getCount() > i)) 
                {
                  if (((TObject)optsRef.getItem(i) instanceof TElSSHPublicKeyAttributes)) 
                  {
                    opts = (TElSSHPublicKeyAttributes) (optsRef.getItem(i));
                  } 
                  else 
                  {
                    throw new EElSSHPublicKeyError("Invalid object type");
                  } 
                } 
                // first call only reports the blob size
                TSBInteger.assign(0).fpcDeepCopy(blobSize);
                key.savePublicKeyToBlob(name, blob, 0, blobSize);
                blob = (byte[]) system.fpc_setlength_dynarr_generic(blob, new byte[TSBInteger.assign(blobSize)], false, true);
                // The second call fills the buffer, and the buffer is then set to the size that
                // call reports.
                TSBInteger.assign(key.savePublicKeyToBlob(name, blob, 0, blobSize)).fpcDeepCopy(error);
                blob = (byte[]) system.fpc_setlength_dynarr_generic(blob, new byte[TSBInteger.assign(blobSize)], false, true);
                if (TSBInteger.not_equal(error, 0)) 
                {
                  // skip keys that could not be serialized
                  i = i + 1;
                  continue;
                } 
                pubkeyBlob1 = new byte[0];
                pubkeyBlob = SBUtils.emptyArray();
                // Below version 2 the reply carries a comment: the value of the first attribute
                // named exactly comment, or an empty string if there is none.
                if ((FActualVersion < 2)) 
                {
                  if (opts != null) 
                  {
                    int lastAttr = (opts.getCount() - 1);
                    int j = 0;
                    if ((j <= lastAttr)) 
                    {
                      do 
                      {
                        if ((SBStrUtils.compareStr(opts.getAttrName(j), "comment") == 0)) 
                        {
                          pubkeyBlob = SBUtils.bytesOfString(opts.getAttrValue(j));
                          break;
                        } 
                        j = j + 1;
                      } while (!((j > lastAttr))); 
                    } 
                  } 
                  pubkeyBlob = SBSSHUtils.writeString(pubkeyBlob,false);
                } 
                else if((opts == null))
                  pubkeyBlob1 = SBBufferUtils.getByteArrayFromDWordBE(0);
                else
                {
                  // Version 2 sends the attribute count as 4 bytes (0 when opts is null), then
                  // each name and value as strings; mandatory flags are not sent.
                  pubkeyBlob1 = SBBufferUtils.getByteArrayFromDWordBE(opts.getCount());
                  int lastAttr = (opts.getCount() - 1);
                  int j = 0;
                  if ((j <= lastAttr)) 
                  {
                    do 
                    {
                      byte[] Abyte1 = SBUtils.bytesOfString(opts.getAttrName(j));
                      byte[] Abyte2 = SBUtils.bytesOfString(opts.getAttrValue(j));
                      
                      Abyte1 = SBSSHUtils.writeString(Abyte1,false);
                      Abyte2 = SBSSHUtils.writeString(Abyte2,false);
                      
                      pubkeyBlob1 = SBBufferUtils.sbConcatArrays(pubkeyBlob1, Abyte1, Abyte2);
                      j = j + 1;
                    } while (!((j > lastAttr))); 
                  } 
                } 
                byte[] pubkeyBlob2 = SBUtils.bytesOfString(name.value);
                pubkeyBlob2 = SBSSHUtils.writeString(pubkeyBlob2,false);
                byte[] blblb = SBUtils.bytesOfString("publickey");
                blblb = SBSSHUtils.writeString(blblb,false);
                byte[] pubkeyBlob3 = SBSSHUtils.writeString(blob, false);
                // Reply layout: publickey, then the version-1 comment or nothing, then the
                // algorithm name from savePublicKeyToBlob and the key blob, with the attribute
                // block added for version 2.
                reply = SBBufferUtils.sbConcatArrays(blblb, pubkeyBlob, pubkeyBlob2, pubkeyBlob3);
                if ((FActualVersion >= 2)) 
                {
                  reply = SBBufferUtils.sbConcatArrays(reply, pubkeyBlob1);
                } 
                // Each key goes out as its own framed packet.
                sendReply(reply);
                i = i + 1;
              } while (!((i > last))); 
            } 
          } 
          sendStatus(TSBInteger.assign(error), TSBString.assign(errorMessage), "");
        } 
        finally 
        {
          SBUtils.freeAndNil(new Object[]{keysRef});
          SBUtils.freeAndNil(new Object[]{optsRef});
        } 
      } 
      finally 
      {
        SBUtils.releaseArray(new byte[][]{pubkeyBlob1});
        SBUtils.releaseArray(new byte[][]{blob});
        SBUtils.releaseArray(new byte[][]{reply});
        SBUtils.releaseArray(new byte[][]{pubkeyBlob});
      } 
    } 
    else 
    {
      sendStatus(8, "Unsupported feature", "");
    } 
  }
  
  /**
   * OnListAttributes fills attrs with names and mand with mandatory bits. When error stays 0, each
   * name goes out in its own attribute reply; a status reply with code 0 and errorMessage follows.
   * Without a handler status 8 is sent.
   */
  protected final void doListAttributes(byte[] request, int length) 
  {
    TSBInteger error = new TSBInteger();
    TSBString errorMessage = new TSBString();
    TSBSSHPublicKeyListAttributesEvent handler = FOnListAttributes;
    if ((handler.method.code != null)) 
    {
      TSBInteger.assign(0).fpcDeepCopy(error);
      TSBString.assign("").fpcDeepCopy(errorMessage);
      TElStringList attrs = new TElStringList();
      TElBits mand = new TElBits();
      try 
      {
        TSBSSHPublicKeyListAttributesEvent event = FOnListAttributes;
        event.invoke(this, attrs, mand, error, errorMessage);
        if (TSBInteger.equal(error, 0)) 
        {
          int last = (attrs.getCount() - 1);
          int i = 0;
          if ((i <= last)) 
          {
            do 
            {
              boolean cmp = false;
              // A name without a matching bit in mand is sent as non-mandatory. Index size and
              // above all count as missing.
              if ((mand.getSize() <= i)) 
              {
                cmp = false;
              } 
              else 
              {
                cmp = mand.getBits(i);
              } 
              // Reply: the name attribute, then the attribute's name string and its mandatory flag
              // as a boolean field.
              byte[] PktHead = SBSSHUtils.writeString(SBUtils.bytesOfString("attribute"),false);
              byte[] PktHead1 = SBSSHUtils.writeString(SBUtils.bytesOfString(attrs.getString(i)), false);
              byte[] attr = SBSSHUtils.writeBoolean(cmp);
              sendReply(SBBufferUtils.sbConcatArrays(PktHead, PktHead1, attr));
              i = i + 1;
            } 
            while (!((i > last))); 
          } 
        } 
        sendStatus(0, TSBString.assign(errorMessage), "");
      } 
      finally 
      {
        SBUtils.freeAndNil(new Object[]{attrs});
        SBUtils.freeAndNil(new Object[]{mand});
      } 
    } 
    else
      sendStatus(8, "Unsupported feature", "");
  }
  
  /**
   * Reports an error code and text to OnError; doVersion and doRemove call it.
   */
  protected void doError(int errorCode, String errorDescription) 
  {
    TSBSSHPublicKeyErrorEvent handler = FOnError;
    if ((handler.method.code != null)) 
    {
      TSBSSHPublicKeyErrorEvent event = FOnError;
      event.invoke(this, errorCode, errorDescription);
    } 
  }
  
  /**
   * Fires OnClose if a handler is assigned; close calls it.
   */
  protected void doClose() 
  {
    TNotifyEvent handler = FOnClose;
    if ((handler.method.code != null)) 
    {
      TNotifyEvent event = FOnClose;
      event.invoke(this);
    } 
  }
  
  /**
   * Fires OnOpen if a handler is assigned; only a successful version negotiation calls it.
   */
  protected void doOpen() 
  {
    TNotifyEvent handler = FOnOpen;
    if ((handler.method.code != null)) 
    {
      TNotifyEvent event = FOnOpen;
      event.invoke(this);
    } 
  }
  
  public static void fpc_init_typed_consts_helper() 
  {
  }
  
  /**
   * Marks the server active and resets FRemoteVersion to -1. FActualVersion keeps its value until
   * the next version request.
   */
  public final void open() 
  {
    FActive = true;
    FRemoteVersion = -1;
  }
  
  public boolean getActive() 
  {
    return FActive;
  }
  
  /**
   * Returns a copy of the stored handler filled by fpcDeepCopy, so changing the result leaves
   * FOnAdd as it is. The other event getters below work the same way.
   */
  public TSBSSHPublicKeyAddEvent getOnAdd() 
  {
    TSBSSHPublicKeyAddEvent result = (new TSBSSHPublicKeyAddEvent());
    FOnAdd.fpcDeepCopy(result);
    return result;
  }
  
  public TSBSSHPublicKeyAttrubuteSupportedEvent getOnAttributeSupported() 
  {
    TSBSSHPublicKeyAttrubuteSupportedEvent result = (new TSBSSHPublicKeyAttrubuteSupportedEvent());
    FOnAttributeSupported.fpcDeepCopy(result);
    return result;
  }
  
  public TNotifyEvent getOnClose() 
  {
    TNotifyEvent result = (new TNotifyEvent());
    FOnClose.fpcDeepCopy(result);
    return result;
  }
  
  public TSBSSHPublicKeyErrorEvent getOnError() 
  {
    TSBSSHPublicKeyErrorEvent result = (new TSBSSHPublicKeyErrorEvent());
    FOnError.fpcDeepCopy(result);
    return result;
  }
  
  public TSBSSHPublicKeyListEvent getOnList() 
  {
    TSBSSHPublicKeyListEvent result = (new TSBSSHPublicKeyListEvent());
    FOnList.fpcDeepCopy(result);
    return result;
  }
  
  public TSBSSHPublicKeyListAttributesEvent getOnListAttributes() 
  {
    TSBSSHPublicKeyListAttributesEvent result = (new TSBSSHPublicKeyListAttributesEvent());
    FOnListAttributes.fpcDeepCopy(result);
    return result;
  }
  
  public TNotifyEvent getOnOpen() 
  {
    TNotifyEvent result = (new TNotifyEvent());
    FOnOpen.fpcDeepCopy(result);
    return result;
  }
  
  public TSBSSHPublicKeyReceiveEvent getOnReceive() 
  {
    TSBSSHPublicKeyReceiveEvent result = (new TSBSSHPublicKeyReceiveEvent());
    FOnReceive.fpcDeepCopy(result);
    return result;
  }
  
  public TSBSSHPublicKeyRemoveEvent getOnRemove() 
  {
    TSBSSHPublicKeyRemoveEvent result = (new TSBSSHPublicKeyRemoveEvent());
    FOnRemove.fpcDeepCopy(result);
    return result;
  }
  
  public TSBSSHPublicKeySendEvent getOnSend() 
  {
    TSBSSHPublicKeySendEvent result = (new TSBSSHPublicKeySendEvent());
    FOnSend.fpcDeepCopy(result);
    return result;
  }
  
  public TSBSSHPublicKeyStatusEvent getOnStatus() 
  {
    TSBSSHPublicKeyStatusEvent result = (new TSBSSHPublicKeyStatusEvent());
    FOnStatus.fpcDeepCopy(result);
    return result;
  }
  
  /**
   * Returns -1 between open and the first version request, and 0 if open has never run.
   */
  public int getRemoteVersion() 
  {
    return FRemoteVersion;
  }
  
  /**
   * Returns the negotiated version, which may lie outside 1..2 if the last version request was
   * rejected.
   */
  public int getVersion() 
  {
    return FActualVersion;
  }
  
  /**
   * Copies Value into the existing FOnAdd object rather than keeping Value itself. The other
   * setters below work the same way.
   */
  public void setOnAdd(final TSBSSHPublicKeyAddEvent Value) 
  {
    Value.fpcDeepCopy(FOnAdd);
  }
  
  public void setOnAttributeSupported(final TSBSSHPublicKeyAttrubuteSupportedEvent Value) 
  {
    Value.fpcDeepCopy(FOnAttributeSupported);
  }
  
  public void setOnClose(final TNotifyEvent Value) 
  {
    Value.fpcDeepCopy(FOnClose);
  }
  
  public void setOnError(final TSBSSHPublicKeyErrorEvent Value) 
  {
    Value.fpcDeepCopy(FOnError);
  }
  
  public void setOnList(final TSBSSHPublicKeyListEvent Value) 
  {
    Value.fpcDeepCopy(FOnList);
  }
  
  public void setOnListAttributes(final TSBSSHPublicKeyListAttributesEvent Value) 
  {
    Value.fpcDeepCopy(FOnListAttributes);
  }
  
  public void setOnOpen(final TNotifyEvent Value) 
  {
    Value.fpcDeepCopy(FOnOpen);
  }
  
  public void setOnReceive(final TSBSSHPublicKeyReceiveEvent Value) 
  {
    Value.fpcDeepCopy(FOnReceive);
  }
  
  public void setOnRemove(final TSBSSHPublicKeyRemoveEvent Value) 
  {
    Value.fpcDeepCopy(FOnRemove);
  }
  
  public void setOnSend(final TSBSSHPublicKeySendEvent Value) 
  {
    Value.fpcDeepCopy(FOnSend);
  }
  
  public void setOnStatus(final TSBSSHPublicKeyStatusEvent Value) 
  {
    Value.fpcDeepCopy(FOnStatus);
  }
  
  /**
   * Creates an object for every handler slot so the method.code checks never meet a null field.
   * FInBuffer gets 16384 + 4 bytes (body plus header), FOutBuffer gets 16384 bytes, and version 2
   * is offered.
   */
  public TElSSHPublicKeyServer() 
  {
    FOnOpen = new TNotifyEvent();
    FOnClose = new TNotifyEvent();
    FOnError = new TSBSSHPublicKeyErrorEvent();
    FOnReceive = new TSBSSHPublicKeyReceiveEvent();
    FOnSend = new TSBSSHPublicKeySendEvent();
    FOnStatus = new TSBSSHPublicKeyStatusEvent();
    FOnAdd = new TSBSSHPublicKeyAddEvent();
    FOnRemove = new TSBSSHPublicKeyRemoveEvent();
    FOnList = new TSBSSHPublicKeyListEvent();
    FOnListAttributes = new TSBSSHPublicKeyListAttributesEvent();
    FOnAttributeSupported = new TSBSSHPublicKeyAttrubuteSupportedEvent();
    FInBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FInBuffer, new byte[16384 + 4], false, true);
    FOutBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FOutBuffer, new byte[16384], false, true);
    FInBufferIndex = 0;
    FLocalVersion = 2;
  }
} /* TElSSHPublicKeyServer */
