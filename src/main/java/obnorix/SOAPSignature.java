/*
 * Describes one XML or SOAP signature through properties held in a single WsSecurityToken
 * delegate. Read-only getters and get/set pairs each forward to one delegate property, and many of
 * these carry another name; for example, the subject RDN is read from the signature algorithm. The
 * int constants are the codes used by the int properties, and they pass through without checks.
 * clone wraps the delegate's clone, and SOAPSignatureList reaches the delegate through
 * getDelegate.
 */
package obnorix;

import app.signing.WsSecurityToken;
import app.signing.XmlSecurityException;

public class SOAPSignature implements Cloneable {
    
    /**
     * Codes for getSignatureType, which reads the delegate's token type.
     */
    public static final int sstUnknown = 0;
    public static final int sstWSSSignature = 1;
    public static final int sstSOAPSignature = 2;
    /**
     * Codes for the canonicalization method, passed to the delegate unchanged.
     */
    public static final int cxcmNone = 0;
    public static final int cxcmCanon = 1;
    public static final int cxcmCanonComment = 2;
    public static final int cxcmExclCanon = 3;
    public static final int cxcmExclCanonComment = 4;
    public static final int cxcmMinCanon = 5;
    public static final int cxcmCanon_v1_1 = 6;
    public static final int cxcmCanonComment_v1_1 = 7;
    /**
     * Codes for getChainValidationResult.
     */
    public static final int cvtValid = 0;
    public static final int cvtValidButUntrusted = 1;
    public static final int cvtInvalid = 2;
    public static final int cvtCantBeEstablished = 3;
    /**
     * XAdES version codes, with xavUnknown as 0.
     */
    public static final int xav111 = 1;
    public static final int xav122 = 2;
    public static final int xav132 = 3;
    public static final int xav141 = 4;
    public static final int xavUnknown = 0;
    /**
     * Codes for getSignatureValidationResult.
     */
    public static final int xsvValid = 0;
    public static final int xsvUnknown = 1;
    public static final int xsvCorrupted = 2;
    public static final int xsvSignerNotFound = 3;
    public static final int xsvFailure = 4;
    public static final int xsvReferenceCorrupted = 5;
    /**
     * XAdES form codes from xafNone at 0 to xafExtendedA at 16.
     */
    public static final int xafNone = 0;
    public static final int xafBasic = 1;
    public static final int xafBES = 2;
    public static final int xafEPES = 3;
    public static final int xafT = 4;
    public static final int xafC = 5;
    public static final int xafX = 6;
    public static final int xafXL = 7;
    public static final int xafA = 8;
    public static final int xafExtendedBES = 9;
    public static final int xafExtendedEPES = 10;
    public static final int xafExtendedT = 11;
    public static final int xafExtendedC = 12;
    public static final int xafExtendedX = 13;
    public static final int xafExtendedXLong = 14;
    public static final int xafExtendedXL = 15;
    public static final int xafExtendedA = 16;

    /**
     * Holds every value. The public constructor creates a fresh token, and the package constructor
     * keeps the given one, so both references see the same changes.
     */
    private WsSecurityToken delegate = null;
    
    public SOAPSignature() {
        this.delegate = new WsSecurityToken();
    }

    SOAPSignature(WsSecurityToken delegate) {
        this.delegate = delegate;
    }


    public int getCanonicalizationMethod() {
        return this.delegate.getCanonicalizationMethod();
    }
    
    /**
     * Setters rethrow the token's XmlSecurityException as ObnoRixException.
     */
    public void setCanonicalizationMethod(int method) throws ObnoRixException {
        try {
            this.delegate.setCanonicalizationMethod(method);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    /**
     * Reads the delegate's signature count; there is no setter.
     */
    public int getCertificateIndex() {
        return this.delegate.getSignatureCount();
    }

    /**
     * Reads the delegate's time unit.
     */
    public int getChainValidationDetails() {
        return this.delegate.getTimeUnit();
    }

    /**
     * Reads the delegate's validity value.
     */
    public int getChainValidationResult() {
        return this.delegate.getValidity();
    }

    public String getClaimedSigningTime() {
        return this.delegate.getSigningTime();
    }
    
    public void setClaimedSigningTime(String claimedTime) throws ObnoRixException {
        try {
            this.delegate.setSigningTime(claimedTime);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    public String getHashAlgorithm() {
        return this.delegate.getDigestAlgorithm();
    }
    
    public void setHashAlgorithm(String algorithm) throws ObnoRixException {
        try {
            this.delegate.setDigestAlgorithm(algorithm);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    /**
     * Reads the delegate's signer name.
     */
    public String getIssuerRDN() {
        return this.delegate.getSignerName();
    }

    /**
     * Reads the delegate's valid-to value.
     */
    public String getLastArchivalTime() {
        return this.delegate.getValidTo();
    }

    public String getPolicyHash() {
        return this.delegate.getSigPolicyHash();
    }
    
    public void setPolicyHash(String policyHash) throws ObnoRixException {
        try {
            this.delegate.setSigPolicyHash(policyHash);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    public String getPolicyHashAlgorithm() {
        return this.delegate.getSigPolicyHashAlgorithm();
    }
    
    public void setPolicyHashAlgorithm(String policyHashAlgorithm) throws ObnoRixException {
        try {
            this.delegate.setSigPolicyHashAlgorithm(policyHashAlgorithm);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    public String getPolicyID() {
        return this.delegate.getSigPolicyId();
    }
    
    public void setPolicyID(String policyId) throws ObnoRixException {
        try {
            this.delegate.setSigPolicyId(policyId);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    public String getPolicyURI() {
        return this.delegate.getSigPolicyUri();
    }
    
    public void setPolicyURI(String policyUri) throws ObnoRixException {
        try {
            this.delegate.setSigPolicyUri(policyUri);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    /**
     * Returns the delegate's signer certificate bytes exactly as the delegate gives them.
     */
    public byte[] getSerialNumber() {
        return this.delegate.getSignerCertificate();
    }

    /**
     * Returns the delegate's signature value.
     */
    public byte[] getSignatureBytes() {
        return this.delegate.getSignatureValue();
    }

    public int getSignatureType() {
        return this.delegate.getTokenType();
    }
    
    public void setSignatureType(int signatureType) throws ObnoRixException {
        try {
            this.delegate.setTokenType(signatureType);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    /**
     * Reads the delegate's validation mode.
     */
    public int getSignatureValidationResult() {
        return this.delegate.getValidationMode();
    }

    /**
     * Returns the delegate's signed data.
     */
    public byte[] getSubjectKeyID() {
        return this.delegate.getSignedData();
    }

    /**
     * Reads the delegate's signature algorithm string.
     */
    public String getSubjectRDN() {
        return this.delegate.getSignatureAlgorithm();
    }

    public boolean getTimestamped() {
        return this.delegate.getTimestamped();
    }

    /**
     * Reads the delegate's valid-from value.
     */
    public String getValidatedSigningTime() {
        return this.delegate.getValidFrom();
    }

    /**
     * Reads the delegate's policy name.
     */
    public String getValidationLog() {
        return this.delegate.getPolicyName();
    }

    public boolean getXAdES() {
        return this.delegate.getXAdES();
    }
    
    public void setXAdES(boolean xADES) throws ObnoRixException {
        try {
            this.delegate.setXAdES(xADES);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    public int getXAdESForm() {
        return this.delegate.getXAdESForm();
    }
    
    public void setXAdESForm(int form) throws ObnoRixException {
        try {
            this.delegate.setXAdESForm(form);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    public int getXAdESVersion() {
        return this.delegate.getXAdESVersion();
    }
    
    public void setXAdESVersion(int version) throws ObnoRixException {
        try {
            this.delegate.setXAdESVersion(version);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    /**
     * The XML element is kept as the delegate's namespace URI, and setXMLElement writes the same
     * property.
     */
    public String getXMLElement() {
        return this.delegate.getNamespaceUri();
    }
    
    public void setXMLElement(String element) throws ObnoRixException {
        try {
            this.delegate.setNamespaceUri(element);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    /**
     * Copies through the delegate's clone, so the new signature does not hold this delegate.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return new SOAPSignature((WsSecurityToken)this.delegate.clone());
    }
    
    /**
     * Package access for SOAPSignatureList.unwrap; it returns the live token.
     */
    WsSecurityToken getDelegate() {
        return this.delegate;
    }
}
