/*
 * Holds the client-side group of TLS extensions: a client and a server certificate type request,
 * key share, pre-shared key, PSK exchange modes, certificate authorities, a list of acceptable CA
 * names and a fallback flag. assign, clear and disableAll first run the superclass version and
 * then apply the same action to each owned sub-extension. Destroy instead releases the sub-objects
 * first and calls the superclass last. The acceptable CA list owns its
 * TElRelativeDistinguishedName entries: clearAcceptableCAs frees them, so an object handed to
 * addAcceptableCAs belongs to this list from then on.
 */
package obnorix.SSLCommon;

import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBUtils;
import obnorix.Base.TElRelativeDistinguishedName;

@SuppressWarnings({"unchecked", "deprecation", "all"})
public class TElClientSSLExtensions extends TElCustomSSLExtensions {

  static {
    fpc_init_typed_consts_helper();
  }
  
  // The CA entries are freed through clearAcceptableCAs before the list object itself is released.
  // Each field goes through a one-element array so SBUtils.freeAndNil can replace the reference,
  // and the array slot is then written back to the field.
  public void Destroy() {
    clearAcceptableCAs();
    Object[] p1 = new Object[1];
    p1[0] = FAcceptableCAs;
    SBUtils.freeAndNil(p1);
    FAcceptableCAs = (ArrayList) p1[0];
    Object[] p2 = new Object[1];
    p2[0] = FCertTypeServer;
    SBUtils.freeAndNil(p2);
    FCertTypeServer = (TElCertificateTypeRequest) p2[0];
    Object[] p3 = new Object[1];
    p3[0] = FCertTypeClient;
    SBUtils.freeAndNil(p3);
    FCertTypeClient = (TElCertificateTypeRequest) p3[0];
    Object[] p4 = new Object[1];
    p4[0] = FKeyShare;
    SBUtils.freeAndNil(p4);
    FKeyShare = (TElClientKeyShareSSLExtension) p4[0];
    Object[] p5 = new Object[1];
    p5[0] = FPreSharedKey;
    SBUtils.freeAndNil(p5);
    FPreSharedKey = (TElPreSharedKeySSLExtension) p5[0];
    Object[] p6 = new Object[1];
    p6[0] = FPSKExchangeModes;
    SBUtils.freeAndNil(p6);
    FPSKExchangeModes = (TElPSKExchangeModesSSLExtension) p6[0];
    Object[] p7 = new Object[1];
    p7[0] = FCertificateAuthorities;
    SBUtils.freeAndNil(p7);
    FCertificateAuthorities = (TElCertificateAuthoritiesSSLExtension) p7[0];
    super.Destroy();
  }
  
  TElCertificateTypeRequest FCertTypeServer = new TElCertificateTypeRequest();
  TElCertificateTypeRequest FCertTypeClient = new TElCertificateTypeRequest();
  // Owns its entries, which are freed by clearAcceptableCAs, clear and Destroy.
  ArrayList FAcceptableCAs = new ArrayList();
  TElClientKeyShareSSLExtension FKeyShare = new TElClientKeyShareSSLExtension();
  TElPreSharedKeySSLExtension FPreSharedKey = new TElPreSharedKeySSLExtension();
  TElPSKExchangeModesSSLExtension FPSKExchangeModes = new TElPSKExchangeModesSSLExtension();
  TElCertificateAuthoritiesSSLExtension FCertificateAuthorities = new TElCertificateAuthoritiesSSLExtension();
  // Changed only through setFallbackConnection; clear, disableAll and assign leave it as it is.
  boolean FFallbackConnection = false;

  
  // Any source that is not a TElClientSSLExtensions is rejected with EConvertError before any
  // state changes. Each sub-extension then copies itself from the matching source field, while the
  // acceptable CA list and the fallback flag of this object stay unchanged.
  public void assign(TElCustomSSLExtensions Source) throws EConvertError {
    if (!(Source instanceof TElClientSSLExtensions))
      throw new EConvertError("Invalid object type");
    super.assign(Source);
    FCertTypeClient.assign(((TElClientSSLExtensions) Source).FCertTypeClient);
    FCertTypeServer.assign(((TElClientSSLExtensions) Source).FCertTypeServer);
    FKeyShare.assign(((TElClientSSLExtensions) Source).FKeyShare);
    FPreSharedKey.assign(((TElClientSSLExtensions) Source).FPreSharedKey);
    FPSKExchangeModes.assign(((TElClientSSLExtensions) Source).FPSKExchangeModes);
    FCertificateAuthorities.assign(((TElClientSSLExtensions) Source).FCertificateAuthorities);
  }

  // The sub-extension objects stay allocated, so the getters keep returning the same instances
  // after a clear.
  public void clear() {
    super.clear();
    FCertTypeClient.clear();
    FCertTypeServer.clear();
    FKeyShare.clear();
    FPreSharedKey.clear();
    FPSKExchangeModes.clear();
    FCertificateAuthorities.clear();
    clearAcceptableCAs();
  }

  // Only the enabled flags change; data already held by the sub-extensions is kept.
  public void disableAll() {
    super.disableAll();
    FCertTypeClient.setEnabled(false);
    FCertTypeServer.setEnabled(false);
    FKeyShare.setEnabled(false);
    FPreSharedKey.setEnabled(false);
    FPSKExchangeModes.setEnabled(false);
    FCertificateAuthorities.setEnabled(false);
  }

  // Valid indexes are 0 to count minus 1, so on an empty list every index throws.
  public final TElRelativeDistinguishedName getAcceptableCA(int index) {
    if ((index < 0) || (FAcceptableCAs.getCount() <= index))
      throw new EObnoRixError("Index out of bounds");
    return (TElRelativeDistinguishedName) FAcceptableCAs.getItem(index);
  }
  
  public final int getAcceptableCACount() {
    return FAcceptableCAs.getCount();
  }
  
  // Every entry is freed before the list is emptied, so the list never holds references to freed
  // objects.
  public final void clearAcceptableCAs() {
    int tmp = FAcceptableCAs.getCount();
    for (int i = 0; i < tmp; i++) {
      TElRelativeDistinguishedName o = (TElRelativeDistinguishedName) FAcceptableCAs.getItem(i);
      o.Free();
    }
    FAcceptableCAs.clear();
  }
  
  // The list takes ownership, and the object is freed when the CAs are cleared or this object is
  // destroyed.
  public final void addAcceptableCAs(TElRelativeDistinguishedName value) {
    FAcceptableCAs.add_2(value);
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  public TElCertificateAuthoritiesSSLExtension getCertificateAuthorities() {
    return FCertificateAuthorities;
  }
  public TElCertificateTypeRequest getClientCertificateType() {
    return FCertTypeClient;
  }
  public boolean getFallbackConnection() {
    return FFallbackConnection;
  }
  public TElClientKeyShareSSLExtension getKeyShare() {
    return FKeyShare;
  }
  public TElPSKExchangeModesSSLExtension getPSKExchangeModes() {
    return FPSKExchangeModes;
  }
  public TElPreSharedKeySSLExtension getPreSharedKey() {
    return FPreSharedKey;
  }
  public TElCertificateTypeRequest getServerCertificateType() {
    return FCertTypeServer;
  }
  public void setFallbackConnection(boolean value) {
    FFallbackConnection = value;
  }
}
