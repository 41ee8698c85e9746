/*
 * Pairs a newly created TElDTLSServer with a private copy of the ClientHello bytes it is to read
 * first. TElDTLSServerFactory queues these pairs and removes each once its server has read it.
 */
package obnorix.SSLServer;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class TElDTLSServerObjBufferPair extends TSBBaseObject
{
  TElDTLSServer FObj;
  byte[] FBuffer;
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public TElDTLSServerObjBufferPair(TElDTLSServer _obj, byte[] _buffer, int offset, int length)
  {
    super();
    FObj = _obj;
    // Only the length bytes from offset are copied, so the caller may reuse its buffer.
    FBuffer = SBBufferUtils.cloneArray(_buffer, offset, length);
  }
  
  @Override
  public void Destroy()
  {
    // The server reference is dropped without freeing the server, which outlives the pair.
    FObj = null;
    byte[][] bufferRef = {FBuffer};
    SBUtils.releaseArray(bufferRef);
    FBuffer = bufferRef[0];
    super.Destroy();
  }
  
  public byte[] getBuffer()
  {
    return FBuffer;
  }
  
  public TElDTLSServer getObj()
  {
    return FObj;
  }
  
  
  public TElDTLSServerObjBufferPair()
  {
  }
  public static void fpc_init_typed_consts_helper()
  {
  }
}
