/*
 * Fills the XAdES signature policy of signer: identifier, qualifier, hash method and value, plus
 * one policy-URI qualifier.
 */
package app.signing;

import obnorix.XMLSecurity.SBXMLSec;
import obnorix.XMLSecurity.TElXAdESSigner;
import obnorix.XMLSecurity.TElXMLSigPolicyQualifier;

final class SignaturePolicySetter {
	public TElXAdESSigner signer;
	public void setPolicy(String policyOid, String documentationUrl, String policyHashHex) {
		// An OID such as 1.2.3 becomes urn:oid:1.2.3; a null OID leaves only the prefix.
		String identifier = policyOid != null ? "urn:oid:".concat(policyOid) : "urn:oid:";
		signer.getPolicyId().getSigPolicyId().setIdentifier(identifier);
		signer.getPolicyId().getSigPolicyId().setIdentifierQualifier((short) 2);
		signer.getPolicyId().getSigPolicyHash().setDigestMethod(SBXMLSec.digestMethodToURI((short) 3));
		// policyHashHex is decoded from hex text into the digest bytes.
		signer.getPolicyId().getSigPolicyHash().setDigestValue(CoreUtils.hexToBytes(policyHashHex));
		TElXMLSigPolicyQualifier qualifier = new TElXMLSigPolicyQualifier(signer.getXAdESVersion());
		// Each call appends another qualifier without removing earlier ones, so repeated calls
		// accumulate them.
		signer.getPolicyId().getSigPolicyQualifiers().add(qualifier);
		qualifier.setQualifierType(1);
		qualifier.getSigPolicyURI().setURI(documentationUrl);
	}
	public SignaturePolicySetter() {
		super();
		
	}
}
