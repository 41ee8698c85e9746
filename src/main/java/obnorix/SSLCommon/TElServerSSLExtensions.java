/*
 * Groups the server-side extension objects together with a PSK identity hint, a strict certificate
 * request flag, the selected PSK identity index and a list of acceptable CA names. The
 * sub-extensions are certificate type responses for both directions, key share, pre-shared key,
 * client-auth status request and certificate authorities. Every one of these objects is owned here
 * and freed in Destroy. clear and disableAll forward to each sub-extension and reset the identity
 * index to -1. assign copies the scalar fields and hands each sub-extension's copy to that
 * object's own assign.
 */
package obnorix.SSLCommon;

import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBUtils;
import obnorix.Base.TElRelativeDistinguishedName;

public class TElServerSSLExtensions extends TElCustomSSLExtensions {
    TElCertificateTypeResponse FCertTypeServer = new TElCertificateTypeResponse();
    TElCertificateTypeResponse FCertTypeClient = new TElCertificateTypeResponse();
    TElServerKeyShareSSLExtension FKeyShare = new TElServerKeyShareSSLExtension();
    TElPreSharedKeySSLExtension FPreSharedKey = new TElPreSharedKeySSLExtension();
    String FPSKIdentityHint;
    boolean FStrictCertRequest;
    TElCertificateStatusSSLExtension FClientAuthStatusRequest = new TElCertificateStatusSSLExtension();
    /**
     * Holds TElRelativeDistinguishedName objects whose ownership passes to this list through
     * addAcceptableCAs.
     */
    ArrayList FAcceptableCAs = new ArrayList();
    TElCertificateAuthoritiesSSLExtension FCertificateAuthorities = new TElCertificateAuthoritiesSSLExtension();
    /**
     * -1 means no PSK identity is selected; clear and disableAll both restore this value.
     */
    int FPSKIdentityIndex = -1;

    static {
        fpc_init_typed_consts_helper();
    }

    public void Destroy() {

        FPSKIdentityHint = "";

        Object[] oa = new Object[]{FCertTypeServer};
        SBUtils.freeAndNil(oa);
        FCertTypeServer = (TElCertificateTypeResponse) oa[0];

        oa = new Object[]{FCertTypeClient};
        SBUtils.freeAndNil(oa);
        FCertTypeClient = (TElCertificateTypeResponse) oa[0];

        oa = new Object[]{FKeyShare};
        SBUtils.freeAndNil(oa);
        FKeyShare = (TElServerKeyShareSSLExtension) oa[0];

        oa = new Object[]{FPreSharedKey};
        SBUtils.freeAndNil(oa);
        FPreSharedKey = (TElPreSharedKeySSLExtension) oa[0];

        oa = new Object[]{FClientAuthStatusRequest};
        SBUtils.freeAndNil(oa);
        FClientAuthStatusRequest = (TElCertificateStatusSSLExtension) oa[0];

        oa = new Object[]{FCertificateAuthorities};
        SBUtils.freeAndNil(oa);
        FCertificateAuthorities = (TElCertificateAuthoritiesSSLExtension) oa[0];

        // The CA entries are freed one by one before the list itself is released, so the list is
        // not freed while it still holds live names.
        clearAcceptableCAs();

        oa = new Object[]{FAcceptableCAs};
        SBUtils.freeAndNil(oa);
        FAcceptableCAs = (ArrayList) oa[0];

        super.Destroy();
    }

    public void assign(TElCustomSSLExtensions src) throws EConvertError {
        if (!(src instanceof TElServerSSLExtensions)) {
            throw new EConvertError("Invalid object type");
        }

        super.assign(src);

        TElServerSSLExtensions s = (TElServerSSLExtensions) (src);

        this.FStrictCertRequest = s.FStrictCertRequest;
        this.FPSKIdentityHint = s.FPSKIdentityHint;

        // Each sub-extension copies into the existing object, so references callers got earlier
        // from the getters still point at the updated data.
        FCertTypeClient.assign(s.FCertTypeClient);
        FCertTypeServer.assign(s.FCertTypeServer);
        FKeyShare.assign(s.FKeyShare);
        FPreSharedKey.assign(s.FPreSharedKey);
        FPSKIdentityIndex = s.FPSKIdentityIndex;
        FClientAuthStatusRequest.assign(s.FClientAuthStatusRequest);
        // The acceptable CA list is left unchanged, so the target keeps its own CA entries after
        // assign.
        FCertificateAuthorities.assign(s.FCertificateAuthorities);
    }

    public void clear() {
        super.clear();

        // Only the sub-extensions and the identity index are reset; the hint, the strict flag and
        // the CA list keep their values.
        FCertTypeClient.clear();
        FCertTypeServer.clear();
        FKeyShare.clear();
        FPreSharedKey.clear();
        FClientAuthStatusRequest.clear();
        FCertificateAuthorities.clear();

        FPSKIdentityIndex = -1;
    }

    public void disableAll() {
        super.disableAll();

        // Only the enabled flags change, so each sub-extension keeps its data and can be enabled
        // again with it intact.
        FCertTypeClient.setEnabled(false);
        FCertTypeServer.setEnabled(false);
        FKeyShare.setEnabled(false);
        FPreSharedKey.setEnabled(false);
        FClientAuthStatusRequest.setEnabled(false);
        FCertificateAuthorities.setEnabled(false);

        FPSKIdentityIndex = -1;
    }

    public final TElRelativeDistinguishedName getAcceptableCA(int Index) {
        // Bounds are checked here so that a bad index raises EObnoRixError.
        if ((Index < 0) || (FAcceptableCAs.getCount() <= Index)) {
            throw new EObnoRixError("Index out of bounds");
        }
        return (TElRelativeDistinguishedName) (FAcceptableCAs.getItem(Index));
    }

    public final int getAcceptableCACount() {
        return FAcceptableCAs.getCount();
    }

    public final void clearAcceptableCAs() {
        for (int i = 0, stop_ = FAcceptableCAs.getCount() - 1; i <= stop_; i++) {
            ((TElRelativeDistinguishedName) FAcceptableCAs.getItem(i)).Free();
        }
        FAcceptableCAs.clear();
    }

    public final void addAcceptableCAs(TElRelativeDistinguishedName name) {
        // The list takes ownership without checking for duplicates, so the caller must not free
        // the name; clearAcceptableCAs or Destroy will free it.
        FAcceptableCAs.add_2(name);
    }

    @SuppressWarnings("unchecked")
    public static void fpc_init_typed_consts_helper() {
    }

    public TElCertificateAuthoritiesSSLExtension getCertificateAuthorities() {
        // This getter and the others below return the owned objects themselves, so changes made
        // through them act on this collection directly.
        return FCertificateAuthorities;
    }

    public TElCertificateStatusSSLExtension getClientAuthStatusRequest() {
        return FClientAuthStatusRequest;
    }

    public TElCertificateTypeResponse getClientCertificateType() {
        return FCertTypeClient;
    }

    public TElServerKeyShareSSLExtension getKeyShare() {
        return FKeyShare;
    }

    public String getPSKIdentityHint() {
        return FPSKIdentityHint;
    }

    public int getPSKIdentityIndex() {
        return FPSKIdentityIndex;
    }

    public TElPreSharedKeySSLExtension getPreSharedKey() {
        return FPreSharedKey;
    }

    public TElCertificateTypeResponse getServerCertificateType() {
        return FCertTypeServer;
    }

    public boolean getStrictCertRequest() {
        return FStrictCertRequest;
    }

    public void setPSKIdentityHint(String value) {
        FPSKIdentityHint = value;
    }

    public void setStrictCertRequest(boolean value) {
        FStrictCertRequest = value;
    }
}
