/*
 * Fills in the signature policy of the first signature in a signed CMS message; message and
 * settings must be assigned before setPolicy is called. The policy is marked included and signed
 * and gets its identifier from the OID string. A SHA-256 hash decoded from hex and a URI qualifier
 * are added. A user-notice qualifier follows when the signer settings carry a policy text or
 * organization name.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.PKI.TElSignedCMSMessage;
import obnorix.PKI.TSBSigPolicyQualifierType;

final class SignaturePolicyBuilder {

    public TElSignedCMSMessage message;

    public PdfSigner settings;

    public SignaturePolicyBuilder() {}

    public void setPolicy(String oid, String uri, String sha256hashHex) {
        message.getSignature(0).getSignaturePolicy().setIncluded(true);
        message.getSignature(0).getSignaturePolicy().setSigned(true);
        message.getSignature(0).getSignaturePolicy().setPolicyIdentifier(SBStrUtils.strToOID(oid));
        message.getSignature(0).getSignaturePolicy().getPolicyHash().setHashAlgorithm(HashAlgorithms.digestAlgorithmCode("SHA256"));
        // The algorithm is always set to SHA256, whatever length the decoded hex has.
        message.getSignature(0).getSignaturePolicy().getPolicyHash().setHashValue(CoreUtils.hexToBytes(sha256hashHex));
        int qualifier = message.getSignature(0).getSignaturePolicy().addQualifier();
        message.getSignature(0).getSignaturePolicy().getQualifier(qualifier).setQualifierType(TSBSigPolicyQualifierType.spqtURI);
        message.getSignature(0).getSignaturePolicy().getQualifier(qualifier).setURI(uri);
        int orgNameLength = settings.policyOrgName != null ? settings.policyOrgName.length() : 0;
        int textLength = settings.policyText != null ? settings.policyText.length() : 0;
        // The notice is skipped only when both strings are null or empty. For example, a set text
        // with a null organization still adds it and stores a null organization.
        if (orgNameLength > 0 || textLength > 0) {
            int index = message.getSignature(0).getSignaturePolicy().addQualifier();
            message.getSignature(0).getSignaturePolicy().getQualifier(index).setQualifierType(
                    TSBSigPolicyQualifierType.spqtUserNotice);
            message.getSignature(0).getSignaturePolicy().getQualifier(index).setExplicitText(settings.policyText);
            message.getSignature(0).getSignaturePolicy().getQualifier(index).setOrganization(settings.policyOrgName);
            int numberCount = settings.policyNumbers != null ? settings.policyNumbers.length : 0;
            // Adds one notice number per entry; a null array counts as 0, so none are added.
            for (int i = 0; i <= numberCount - 1; ++i) {
                int noticeIndex = message.getSignature(0).getSignaturePolicy().getQualifier(index).addNoticeNumber();
                message.getSignature(0).getSignaturePolicy().getQualifier(index).setNoticeNumber(noticeIndex, settings.policyNumbers[i]);
            }
        }
    }
}
