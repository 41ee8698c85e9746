/*
 * Base class for a single TLS extension, holding its type code, raw data bytes and flags for
 * enabled, server side and HelloRetryRequest. Subclasses override the data and type accessors and
 * the TLS capability queries. The defaults report no TLS 1.0 or 1.3 support, an unknown
 * disposition, no supported dispositions and no HelloRetryRequest use. setExtensionData and assign
 * both call the overridable clear first, so a subclass's own parsed state is reset before new data
 * arrives.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

@SuppressWarnings({"unchecked", "deprecation", "all"})
public class TElCustomSSLExtension extends TObject {

  static {
    fpc_init_typed_consts_helper();
  }
  
  // The data goes through a one-element array so SBUtils.releaseArray can replace the reference,
  // which is then written back to the field.
  public void Destroy() {
    byte[][] p1 = new byte[1][];
    system.fpc_initialize_array_dynarr(p1, 0);
    p1[0] = FExtensionData;
    SBUtils.releaseArray(p1);
    FExtensionData = p1[0];
    super.Destroy();
  }
  
  // Set to -1 by clear to mean that no type has been set.
  protected int FExtensionType;
  protected byte[] FExtensionData;
  protected boolean FEnabled = false;
  protected boolean FServer;
  protected boolean FHelloRetryRequest = false;

  
  // clear is virtual, so a subclass override also resets that subclass's state before the cloned
  // raw bytes are stored.
  public void setExtensionData(byte[] value) {
    clear();
    FExtensionData = SBBufferUtils.cloneArray(value);
  }

  public TSBSSLExtensionDisposition getTLS13Disposition()  {
    return TSBSSLExtensionDisposition.tedUnknown;
  }
  
  protected EnumSet getTLS13SupportedDispositions()  {
    EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
    result.clear();
    result.addAll(EnumSet.noneOf(TSBSSLExtensionDisposition.class));
    return result;
  }
  
  // Source must be non-null. Enabled and server flags are copied here even though clear never
  // resets them.
  public void assign(TElCustomSSLExtension Source) throws EConvertError {
    clear();
    FExtensionType = Source.FExtensionType;
    FExtensionData = SBBufferUtils.cloneArray(Source.FExtensionData);
    FEnabled = Source.FEnabled;
    FServer = Source.FServer;
    FHelloRetryRequest = Source.FHelloRetryRequest;
  }

  public static void fpc_init_typed_consts_helper() {
  }
  // Enabled and server flags are kept, and the data becomes an empty array rather than null.
  public void clear() {
    FExtensionType = -1;
    FExtensionData = new byte[0];
    FHelloRetryRequest = false;
  }
  
  public boolean getEnabled() {
    return FEnabled;
  }
  
  public byte[] getExtensionData() {
    return FExtensionData;
  }
  
  public int getExtensionType() {
    return FExtensionType;
  }
  
  public boolean getHelloRetryRequest() {
    return FHelloRetryRequest;
  }
  
  public boolean getServer() {
    return FServer;
  }

  public boolean getSupportedByTLS10() {
    return false;
  }
  
  public boolean getSupportedByTLS13() {
    return false;
  }
  
  // Public wrapper around the protected hook that subclasses override; the cookie extension
  // returns true.
  public boolean getTLS13AllowedInHelloRetry() {
    return getTLS13AllowedInHelloRetryRequest();
  }
  
  protected boolean getTLS13AllowedInHelloRetryRequest() {
    return false;
  }
  public void setEnabled(boolean value) {
    FEnabled = value;
  }
  
  public void setExtensionType(int value) {
    FExtensionType = value;
  }
  
  public void setHelloRetryRequest(boolean value) {
    FHelloRetryRequest = value;
  }
  
  public void setServer(boolean value) {
    FServer = value;
  }
}
