/*
 * Screens incoming DTLS datagrams before any server object exists. processRequest renews a random
 * salt on a timer and passes the datagram to processClientHello, which parses an initial
 * ClientHello and compares its cookie with HMACs of the client address, random and session ID
 * keyed by the current and previous salt. On a mismatch, sendVerificationRequest builds a
 * HelloVerifyRequest for the OnSend handler. On a match, a TElDTLSServer is created, the hello is
 * queued in FClientHelloList and the server reads it back through onServerReceive. FLock guards
 * that list, which createServerInstance, onServerReceive and clearClientHelloList all share.
 */
package obnorix.SSLServer;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;

public class TElDTLSServerFactory extends TSBBaseObject
{
  /**
   * Compared unsigned with SBDateUtils.tickDiff in processRequest; once the tick difference since
   * the last salt exceeds this value, a new salt is generated.
   */
  private static final int SB_DTLS_SERVER_REGENERATE_SALT_INTERVAL = 300000;
  
  protected TSBDTLSSendEvent FOnSend = new TSBDTLSSendEvent();
  protected TSBDTLSServerCreatedEvent FOnServerCreated = new TSBDTLSServerCreatedEvent();
  
  /**
   * Tick count, cast to int, taken when FSalt was generated.
   */
  protected int FSaltGenerationTime;
  /**
   * Salt that was current before the last regeneration; cookies keyed with it are still accepted,
   * so a client that got a cookie just before a regeneration can still finish the exchange.
   */
  protected byte[] FPrevSalt = new byte[0];
  protected byte[] FSalt = new byte[0];
  
  protected TElSharedResource FLock;
  /**
   * Holds TElDTLSServerObjBufferPair entries, each a new server and a copy of the ClientHello it
   * has yet to read; touched only under FLock.
   */
  protected ArrayList FClientHelloList;
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public TElDTLSServerFactory()
  {
    super();
    generateNewSalt();
    FLock = new TElSharedResource();
    FClientHelloList = new ArrayList();
  }
  
  @Override
  public void Destroy()
  {
    // The pairs must be freed while the list still exists, so this comes first; freeAndNil and
    // releaseArray take one-element arrays so the field can be assigned back from the slot.
    clearClientHelloList();
    Object[] listRef = {FClientHelloList};
    SBUtils.freeAndNil(listRef);
    FClientHelloList = (ArrayList)listRef[0];
    Object[] lockRef = {FLock};
    SBUtils.freeAndNil(lockRef);
    FLock = (TElSharedResource)lockRef[0];
    byte[][] prevSaltRef = {FPrevSalt};
    SBUtils.releaseArray(prevSaltRef);
    FPrevSalt = prevSaltRef[0];
    byte[][] saltRef = {FSalt};
    SBUtils.releaseArray(saltRef);
    FSalt = saltRef[0];
    super.Destroy();
  }
  
  protected final void clearClientHelloList()
  {
    TElDTLSServerObjBufferPair bp;
    int i;
    FLock.waitToWrite();
    try
    {
      // Freeing a pair releases its datagram copy but not its server, since the pair's Destroy
      // only drops that reference.
      for (i = 0; i <= FClientHelloList.getCount() - 1; i++)
      {
        bp = (TElDTLSServerObjBufferPair)(FClientHelloList.getItem(i));
        bp.Free();
      }
      FClientHelloList.clear();
    }
    finally
    {
      FLock.done();
    }
  }
  
  protected final void generateNewSalt()
  {
    byte[] buf = new byte[0];
    
    try
    {
      // These 64 random bytes become the HMAC key for cookies.
      buf = new byte[64];
      SBRandom.sbRndGenerate(buf, 0, buf.length);
      FSaltGenerationTime = (int)(SBDateUtils.getTickCount());
      // The current salt moves to FPrevSalt before being replaced, so two salts are valid at a
      // time; on the constructor's call FSalt is still empty, so FPrevSalt becomes empty too.
      FPrevSalt = SBBufferUtils.cloneArray(FSalt);
      FSalt = SBBufferUtils.cloneArray(buf);
    }
    finally
    {
      SBUtils.releaseArray(new byte[][]{buf});
    }
  }
  
  // The cookie is an HMAC over the client's address, random and session ID, keyed with the salt
  protected final byte[] generateCookie(byte[] clientIP, byte[] randomBytes, byte[] sessID, byte[] salt)
  {
    byte[] result = new byte[0];
    TElHashFunction hash = null;
    byte[] res = new byte[0];
    
    TElHMACKeyMaterial km = new TElHMACKeyMaterial(null);
    try
    {
      km.setKey(salt);
      hash = new TElHashFunction(29445, km);
      try
      {
        // Null inputs are hashed as zero-length, so a null session ID gives the same cookie as an
        // empty one.
        hash.update(clientIP, 0, clientIP != null ? clientIP.length : 0);
        hash.update(randomBytes, 0, randomBytes != null ? randomBytes.length : 0);
        hash.update(sessID, 0, sessID != null ? sessID.length : 0);
        res = hash.finish();
        // Only the first 32 bytes of the HMAC output are kept, so every cookie is exactly 32
        // bytes; processClientHello rejects longer ones and sendVerificationRequest's record
        // length depends on this size.
        result = new byte[32];
        SBBufferUtils.sbMove(res, 0, result, 0, result.length);
      }
      finally
      {
        SBUtils.freeAndNil(new Object[]{hash});
      }
    }
    finally
    {
      SBUtils.freeAndNil(new Object[]{km});
      SBUtils.releaseArray(new byte[][]{res});
    }
    return result;
  }
  
  public final void processRequest(byte[] buffer, int offset, int count, byte[] clientIP) throws ClassNotFoundException
  {
    // The comparison is unsigned, so a tick difference that is negative as an int counts as larger
    // than the interval and also triggers regeneration.
    if (Integer.compareUnsigned(SBDateUtils.tickDiff(FSaltGenerationTime, (int)(SBDateUtils.getTickCount())), SB_DTLS_SERVER_REGENERATE_SALT_INTERVAL) > 0)
      generateNewSalt();
    processClientHello(buffer, offset, count, clientIP);
  }
  
  protected final void processClientHello(byte[] buffer, int offset, int length, byte[] clientIP) throws ClassNotFoundException
  {
    int endpos;
    byte[] random = new byte[0];
    byte[] sessID = new byte[0];
    byte[] cookie = new byte[0];
    byte[] expectedCookie = new byte[0];
    byte[] expectedCookie2 = new byte[0];
    int fragLen;
    int len;
    int off;
    boolean v12plus;
    
    // 25 bytes is the 13-byte record header plus the 12-byte handshake header, the least that must
    // be read before the body.
    if (length < 25)
      return;
    try
    {
      // Only handshake records (type 22) are handled; anything else is dropped without a reply.
      if ((buffer[offset] & 0xff) != 22)
        return;
      // Two version pairs are accepted: 0xFE 0xFF leaves v12plus false, 1 0 sets it; the choice is
      // mirrored in the reply and in the new server's options.
      if ((buffer[offset + 1] & 0xff) != 0xFE || (buffer[offset + 2] & 0xff) != 0xFF)
      {
        if ((buffer[offset + 1] & 0xff) == 1 && (buffer[offset + 2] & 0xff) == 0)
          v12plus = true;
        else
          return;
      }
      else
        v12plus = false;
      // Bytes 3-4 are the epoch, which must be zero for an initial hello.
      if ((buffer[offset + 3] & 0xff) != 0 || (buffer[offset + 4] & 0xff) != 0)
        return;
      fragLen = ((buffer[offset + 11] & 0xff) << 8) | (buffer[offset + 12] & 0xff); // fragment len
      // The datagram must hold the whole record body after the 13-byte header.
      if (length - 13 < fragLen) // no complete msg yet
        return;
      
      // Handshake type 1 is ClientHello.
      if ((buffer[offset + 13] & 0xff) != 0x01)
        return;
      len = ((buffer[offset + 14] & 0xff) << 16) | ((buffer[offset + 15] & 0xff) << 8) |
                  (buffer[offset + 16] & 0xff);
      // The 24-bit message length from bytes 14-16 must fit in the fragment after the 12-byte
      // handshake header.
      if (len > fragLen - 12)
        return;
      off = ((buffer[offset + 19] & 0xff) << 16) | ((buffer[offset + 20] & 0xff) << 8) |
                (buffer[offset + 21] & 0xff);
      endpos = ((buffer[offset + 22] & 0xff) << 16) | ((buffer[offset + 23] & 0xff) << 8) |
                   (buffer[offset + 24] & 0xff);
      // Bytes 19-21 are the fragment offset and 22-24 the fragment length; only an unfragmented
      // message (offset 0, fragment length equal to message length) is parsed, so fragmented
      // hellos are ignored.
      if (off != 0 || len != endpos) // this is not the first fragment
        return;
      
      len = endpos; // current message len
      if (len < 2) // not enough for the init fields
        return;
      // The client version in the body must match the record version chosen above.
      if (v12plus)
      {
        if ((buffer[offset + 25] & 0xff) != 1 ||
                  (buffer[offset + 26] & 0xff) != 0)
          return;
      }
      else
      {
        if ((buffer[offset + 25] & 0xff) != 0xFE ||
                  (buffer[offset + 26] & 0xff) != 0xFF)
          return;
      }
      // From here len counts unread body bytes, and each check makes sure the next field fits
      // before it is copied; the random lies at offset+27..58 and the session ID length at
      // offset+59.
      len -= 2; // offset for random
      if (len < 32)
        return;
      random = new byte[32];
      SBBufferUtils.sbMove(buffer, offset + 27, random, 0, 32);
      if (len - 32 < 1)
        return;
      len -= 32;
      // Worked example: with a 0-byte session ID the cookie length is at offset+60 and the cookie
      // starts at offset+61; with a 32-byte session ID they move to offset+92 and offset+93.
      endpos = buffer[offset + 59] & 0xff; // sessID len
      if (endpos > 32)
        return;
      if (endpos > len - 1)
        return;
      sessID = new byte[endpos];
      SBBufferUtils.sbMove(buffer, offset + 60, sessID, 0, sessID.length);
      len -= 1 + endpos;
      // Ensures the cookie length byte exists; len-- then consumes it.
      if (len < 1)
        return;
      len--;
      endpos = buffer[offset + 60 + sessID.length] & 0xff; // cookie len
      if (endpos > 32) // cookie too long
        return;
      if (endpos > len)
        return;
      cookie = new byte[endpos];
      SBBufferUtils.sbMove(buffer, offset + 60 + sessID.length + 1, cookie, 0, cookie.length);
      // check and send the cookie requiring message or transfer the connection to an instance
      
      expectedCookie = generateCookie(clientIP, random, sessID, FSalt);
      expectedCookie2 = generateCookie(clientIP, random, sessID, FPrevSalt);
      // An empty cookie, as in a client's first hello, never matches the 32-byte expected values,
      // so it always leads to a HelloVerifyRequest carrying the cookie for the current salt.
      if (((expectedCookie != null ? expectedCookie.length : 0) == cookie.length && SBBufferUtils.compareMem(cookie, expectedCookie)) ||
              ((expectedCookie2 != null ? expectedCookie2.length : 0) == cookie.length && SBBufferUtils.compareMem(cookie, expectedCookie2)))
        createServerInstance(buffer, offset, length, clientIP, cookie, v12plus);
      else
        sendVerificationRequest(clientIP, expectedCookie, v12plus);
    }
    finally
    {
      // Runs on every exit, including the early returns above.
      SBUtils.releaseArray(new byte[][]{sessID});
      SBUtils.releaseArray(new byte[][]{cookie});
      SBUtils.releaseArray(new byte[][]{random});
      SBUtils.releaseArray(new byte[][]{expectedCookie});
      SBUtils.releaseArray(new byte[][]{expectedCookie2});
    }
  }
  
  protected final void createServerInstance(byte[] buffer, int offset, int length, byte[] clientIP, byte[] cookie, boolean v12plus)
          throws ClassNotFoundException
  {
    TSBReceiveEvent onReceive;
    TElDTLSServer server;
    
    onReceive = new TSBReceiveEvent();
    server = new TElDTLSServer();
    server.setUseClientVerification(false);
    // Options bit value 2 follows v12plus: cleared when false, set when true.
    if (!v12plus)
      server.setOptions((short)(server.getOptions() & ~2));
    else
      server.setOptions((short)(server.getOptions() | 2));
    // The handler runs before open(), so it can configure the server; it also receives the client
    // address.
    if (FOnServerCreated.method.code != null)
      FOnServerCreated.invoke(this, server, clientIP);
    server.open();
    server.FServerSeqNum++;
    server.dtlsIncHandshakeMessageSeq();
    server.FDTLSCookie = SBBufferUtils.cloneArray(cookie);
    // Saves the server's own receive handler; the finally block restores it, so once dataAvailable
    // returns the server goes back to that handler.
    server.getOnReceive().fpcDeepCopy(onReceive);
    try
    {
      // onServerReceive is bound by reflection, which is why Class.forName("[B") and its
      // ClassNotFoundException appear here.
      server.setOnReceive(new TSBReceiveEvent(this, "onServerReceive", new Class[]{TObject.class, Class.forName("[B"), int.class, TSBInteger.class}));
      FLock.waitToWrite();
      try
      {
        // The pair must be in the list before dataAvailable, since the server's read during that
        // call is answered from it; the pair keeps its own copy of the datagram slice.
        FClientHelloList.add_2(new TElDTLSServerObjBufferPair(server, buffer, offset, length));
      }
      finally
      {
        FLock.done();
      }
      server.dataAvailable();
    }
    finally
    {
      server.setOnReceive(onReceive);
    }
  }
  
  protected final void onServerReceive(TObject sender, byte[] buffer, int maxSize, TSBInteger size)
  {
    TElDTLSServerObjBufferPair pair = null;
    byte[] sb = null;
    int i;
    
    FLock.waitToWrite();
    try
    {
      i = 0;
      // The pair is found by object identity of its server with sender.
      while (FClientHelloList.getCount() > i && ((TElDTLSServerObjBufferPair)(FClientHelloList.getItem(i))).getObj() != sender)
      i++;
      // No pending pair for this sender: zero bytes are reported.
      if (FClientHelloList.getCount() <= i)
      {
        TSBInteger.assign(0).fpcDeepCopy(size);
        return;
      }
      pair = (TElDTLSServerObjBufferPair)(FClientHelloList.getItem(i));
      sb = pair.getBuffer();
      // If the hello does not fit in maxSize, zero is reported and the pair is still removed
      // below, so the hello is dropped rather than retried.
      if ((sb != null ? sb.length : 0) > maxSize)
        TSBInteger.assign(0).fpcDeepCopy(size);
      else
      {
        TSBInteger.assign(sb != null ? sb.length : 0).fpcDeepCopy(size);
        SBBufferUtils.sbMove(sb, 0, buffer, 0, TSBInteger.assign(size));
      }
      // Each buffered hello is delivered at most once.
      FClientHelloList.removeAt(i);
      SBUtils.freeAndNil(new Object[]{pair});
    }
    finally
    {
      FLock.done();
    }
  }
  
  protected final void sendVerificationRequest(byte[] clientIP, byte[] cookie, boolean v12plus)
  {
    byte[] buf = new byte[0];
    
    int cookieLen = cookie != null ? cookie.length : 0;
    // dlen is the handshake body: 2 version bytes, 1 length byte and the cookie. For the 32-byte
    // cookie generateCookie makes, dlen is 35, the handshake message is 12 + 35 = 47 bytes,
    // matching byte 12, and buf holds 13 + 47 = 60 bytes.
    int dlen = 3 + cookieLen;
    byte suff0, suff1;
    if (!v12plus)
    {
      suff0 = (byte)0xFE;
      suff1 = (byte)0xFF;
    }
    else
    {
      suff0 = 1;
      suff1 = 0;
    }
    
    try
    {
      buf = new byte[28 + cookieLen];
      // Record header: type 22, version, zero epoch and sequence number in bytes 3-10, then the
      // record length.
      buf[0] = 22;
      buf[1] = suff0;
      buf[2] = suff1;
      buf[3] = 0;
      buf[4] = 0;
      buf[5] = 0;
      buf[6] = 0;
      buf[7] = 0;
      buf[8] = 0;
      buf[9] = 0;
      buf[10] = 0;
      buf[11] = 0;
      buf[12] = 47; // record length, fixed for a 32-byte cookie
      
      // Handshake header: type, 24-bit length, message sequence 0 in bytes 17-18, fragment offset
      // 0, and fragment length equal to the message length.
      buf[13] = 3; // HelloVerifyRequest
      buf[14] = (byte)((dlen >>> 16) & 0xff);
      buf[15] = (byte)((dlen >>> 8) & 0xff);
      buf[16] = (byte)((dlen >>> 0) & 0xff);
      buf[17] = 0;
      buf[18] = 0;
      buf[19] = 0;
      buf[20] = 0;
      buf[21] = 0;
      buf[22] = (byte)((dlen >>> 16) & 0xff);
      buf[23] = (byte)((dlen >>> 8) & 0xff);
      buf[24] = (byte)((dlen >>> 0) & 0xff);
      
      buf[25] = suff0;
      buf[26] = suff1;
      buf[27] = (byte)(cookieLen & 0xff);
      SBBufferUtils.sbMove(cookie, 0, buf, 28, cookieLen);
      
      // Without an OnSend handler the request is built and discarded.
      if (FOnSend.method.code != null)
        FOnSend.invoke(this, buf, clientIP);
    }
    finally
    {
      SBUtils.releaseArray(new byte[][]{buf});
    }
  }
  
  /// <summary>
  /// External interface for sending raw data.
  /// </summary>
  
  public TSBDTLSSendEvent getOnSend()
  {
    // The returned event is a new instance filled through fpcDeepCopy, not the stored FOnSend
    // itself.
    TSBDTLSSendEvent retVal = new TSBDTLSSendEvent();
    FOnSend.fpcDeepCopy(retVal);
    return retVal;
  }
  
  public void setOnSend(TSBDTLSSendEvent value)
  {
    // The stored FOnSend is filled from value through fpcDeepCopy rather than replaced by it.
    value.fpcDeepCopy(FOnSend);
  }
  
  /// <summary>
  /// Called when a DTLS Server is created.
  /// </summary>
  
  public TSBDTLSServerCreatedEvent getOnServerCreated()
  {
    // Returns a new instance filled through fpcDeepCopy, not the stored field.
    TSBDTLSServerCreatedEvent retVal = new TSBDTLSServerCreatedEvent();
    FOnServerCreated.fpcDeepCopy(retVal);
    return retVal;
  }
  
  public void setOnServerCreated(TSBDTLSServerCreatedEvent value)
  {
    value.fpcDeepCopy(FOnServerCreated);
  }
  
  
  public static void fpc_init_typed_consts_helper()
  {
  }
}
