package obnorix.SSLServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBRenegotiationStartEvent;

public class TElSSLServer extends TElSSLClass
{
  protected TElCustomCertStorage FClientCertStorage;

  protected TSBServerKeyNeededEvent FOnKeyNeeded = new TSBServerKeyNeededEvent();
  protected TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();

  /**
   * Writes a 2-byte big-endian total length at offset, then each CA subject name as a 2-byte
   * big-endian length plus its encoding; len holds the capacity on entry and the bytes written on
   * exit.
   */
  protected final void saveCANames(byte[][] buff, int offset, int[] len )
  {
    int CertCount = 0;
    int Position = 0;
    int tmpLen = 0;
    TElASN1ConstrainedTag Tag = null;
    int i = 0;
    byte[] tmpBuf = new byte[0];
    
    // With under 2 bytes of room nothing is written and len is left as passed.
    if (len[0] < 2)
      return;
    if (FClientCertStorage == null)
    {
      //no CA list
      buff[0][offset] = 0;
      buff[0][offset + 1] = 0;
      len[0] = 2;
      return;
    };
    Position = offset + 2;
    int stop2 = FClientCertStorage.getCount() - 1;
    if (stop2 >= 0)
      for (i = 0; i <= stop2; i++)
      {
        Tag = TElASN1ConstrainedTag.createInstance();
        try
        {
          FClientCertStorage.getCertificate(i).getSubjectRDN().saveToTag(Tag);
          // first pass with an empty buffer only yields the required size
          {byte[][] stub = new byte[1][]; system.fpc_initialize_array_dynarr(stub,0); {int[] lenStub = new int[]{0}; stub[0] = tmpBuf;Tag.saveToBuffer(stub,lenStub); tmpBuf = stub[0]; tmpLen = lenStub[0];}; }
          // Size check counts the 2-byte length prefix of this entry against the bytes left after
          // what is already written, including the 2-byte total prefix.
          if (tmpLen + 2 <= len[0] - (Position - offset))
          {
            tmpBuf = (byte[])(system.fpc_setlength_dynarr_generic(tmpBuf, new byte[tmpLen], false, true));
            {byte[][] stub = new byte[1][]; system.fpc_initialize_array_dynarr(stub,0); {int[] lenStub = new int[]{tmpLen}; stub[0] = tmpBuf;Tag.saveToBuffer(stub,lenStub); tmpBuf = stub[0]; tmpLen = lenStub[0];}; }
            SBBufferUtils.sbMove(tmpBuf, 0,  buff[0], Position + 2, tmpLen);
          }
          else
            return;
        }
        finally
        {
          {
            {Object[] stub = new Object[]{Tag}; SBUtils.freeAndNil(stub); Tag = (TElASN1ConstrainedTag)stub[0];};
            {byte[][] stub = new byte[1][]; system.fpc_initialize_array_dynarr(stub,0); {stub[0] = tmpBuf;SBUtils.releaseArray(stub); tmpBuf = stub[0];}};
          };
          
        };
        // Each entry prefix goes before its data, which was copied at Position + 2; a 300-byte
        // name gives 0x01, 0x2C.
        buff[0][Position] = (byte)((tmpLen >>> 8) & 255);
        buff[0][Position + 1] = (byte)(tmpLen & 255);
        Position = Position + tmpLen + 2;
        CertCount = CertCount + tmpLen + 2;
      };

    buff[0][offset] = (byte)((CertCount >>> 8) & 255);
    buff[0][offset + 1] = (byte)(CertCount & 255);
    // Total includes its own two prefix bytes, so three 10-byte names give 36 + 2 = 38.
    len[0] = CertCount + 2;

  }

  protected final boolean doRenegotiationStart( boolean empty )
  {
    TSBBoolean OK = new TSBBoolean();
    boolean result = false;
    // Renegotiation is allowed by default when no handler is assigned.
    TSBBoolean.assign(true).fpcDeepCopy(OK);
    {TSBRenegotiationStartEvent stub = FOnRenegotiationStart; if (stub.method.code != null) stub.invoke(this, empty, OK);};
    result = TSBBoolean.assign(OK);
    return result;
  }

  protected final int tls1GetHashAlgorithmFromCipherSuite( short cs)
  {
    int result = 0;
    int i = 0;
    {
      i = -1;
      while (true)
      {
        i = i + 1;
        if (!(SBSSLServer.TLS1Suites[i] != cs))
          break;
        // Stops after index 237, so the table is assumed to hold at least 238 entries.
        if (!(i < 237))
          break;
        
      };
      if (SBSSLServer.TLS1Suites[i] == cs)
        result = SBSSLCommon.convertSSLDigestAlgorithm(SBSSLServer.TLS1SuitesDigests[i]);
      else
        result = 32767;
    };
    return result;
  }

  protected final byte[] requestKey( byte[] Hash,  TSBInteger Signing)
  {
    byte[] result = new byte[0];
    byte[] privKey = new byte[0];
    
    {TSBServerKeyNeededEvent stub = FOnKeyNeeded; if (stub.method.code != null) privKey = stub.invoke(this, Hash, Signing);};
    // A null or empty key from the handler yields an empty array, never null.
    if ((privKey!= null ? privKey.length : 0) > 0)
    {
      result = (byte[])(system.fpc_setlength_dynarr_generic(result, new byte[privKey!= null ? privKey.length : 0], false, true));
      SBBufferUtils.sbMove(privKey, 0,  result, 0, result!= null ? result.length : 0);
    }
    else
      result = new byte[0];
    
    return result;
  }

}
