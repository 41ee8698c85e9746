/*
 * Models the TLS cookie extension, whose body is a two-byte big-endian length followed by the
 * cookie bytes. setExtensionData parses that body into FCookie, and getExtensionData rebuilds it
 * from FCookie. The extension reports itself as TLS 1.3 only, carried in ClientHello and allowed
 * in HelloRetryRequest.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

@SuppressWarnings({"unchecked", "deprecation", "all"})
public class TElCookieSSLExtension extends TElCustomSSLExtension {
  
  
  // Reset to empty whenever incoming extension data cannot be parsed.
  protected byte[] FCookie = SBUtils.emptyArray();

  static {
    fpc_init_typed_consts_helper();
  }

  
  public void Destroy() {
    super.Destroy();
  }
  
  // The cookie is cloned, so the copy and the source never share a buffer.
  public void assign(TElCustomSSLExtension Source) throws EConvertError {
    if (!(Source instanceof TElCookieSSLExtension))
      throw new EConvertError("Invalid object type");
    super.assign(Source);
    FCookie = SBBufferUtils.cloneArray(((TElCookieSSLExtension) Source).FCookie);
  }
  // The superclass stores a raw copy first. For example, {0x00,0x03,a,b,c} gives ln 3, which
  // matches size minus 2, so the cookie becomes a,b,c. Input such as {0x00,0x05,a}, or input
  // shorter than two bytes, leaves the cookie empty without throwing.
  public void setExtensionData(byte[] value) {
    super.setExtensionData(value);
    FCookie = SBUtils.emptyArray();
    int size = (value != null) ? value.length : 0;
    if (size < 2)
      return;
    // two-byte big-endian length prefix, followed by the cookie itself
    int ln = ((value[0] & 0xFF) << 8) | (value[1] & 0xFF);
    if ((size - 2) != ln)
      return;
    FCookie = SBBufferUtils.cloneArray(value, 2, ln);
  }
  
  // A 3-byte cookie serialises as 0x00, 0x03 and then its bytes. Only the low 16 bits of the
  // length are written.
  public byte[] getExtensionData() {
    int size = ((FCookie != null) ? FCookie.length : 0);
    return SBBufferUtils.sbConcatArrays(
        (byte) ((size >>> 8) & 0xff),
        (byte) (size & 0xff),
        FCookie);
  }
  
  public TSBSSLExtensionDisposition getTLS13Disposition()  {
    return TSBSSLExtensionDisposition.tedClientHello;
  }

  // The set is built into a fresh EnumSet, so a caller can change the result without touching
  // shared state.
  protected EnumSet getTLS13SupportedDispositions()  {
    EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
    system.fpc_enumset_copy(system.fpc_enumset_from_string(TSBSSLExtensionDisposition.tedClientHello, "\u8400"),
        result);
    return result;
  }

  public static void fpc_init_typed_consts_helper() {
  }
  public byte[] getCookie() {
    return FCookie;
  }
  
  // Fixed value returned whatever was passed to setExtensionType.
  public int getExtensionType()  {
    return 44;
  }
  
  public boolean getSupportedByTLS10()  {
    return false;
  }
  
  public boolean getSupportedByTLS13()  {
    return true;
  }
  
  protected boolean getTLS13AllowedInHelloRetryRequest()  {
    return true;
  }
  // Stores the array as given, unlike assign and setExtensionData, which clone it.
  public void setCookie(byte[] value) {
    FCookie = value;
  }
  
  // The body is empty, so the type always stays the value returned by getExtensionType.
  public void setExtensionType(int value)  {
    
  }
}
