/*
 * Adjusts the signing-option bits of a CMS signature from the owner's signature parameters; owner
 * and cmsSignature must be set before applySigningFlags runs.
 */
package app.signing;

import obnorix.PKI.TElCMSSignature;

final class CmsSigningOptions {
    public AsicSigner owner;
    public TElCMSSignature cmsSignature;

    public CmsSigningOptions() {
    }

    public void applySigningFlags(int flags) {
        TElCMSSignature signature;
        int options;
        // flags listed as enabled are set, flags listed as disabled are cleared
        if ((owner.getSignatureParams().enabledOptions & flags) == flags) {
            signature = cmsSignature;
            options = flags | signature.getSigningOptions();
        } else {
            // Enabled is tested first, so flags present in both masks are set. Example: flags 0x4,
            // options 0x5, disabled mask only: 0x5 with 0x4 cleared gives 0x1.
            if ((owner.getSignatureParams().disabledOptions & flags) != flags) {
                return;
            }
            signature = cmsSignature;
            options = ~flags & signature.getSigningOptions();
        }
        signature.setSigningOptions(options);
    }
}
