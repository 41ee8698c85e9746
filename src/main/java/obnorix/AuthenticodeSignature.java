/*
 * Read-only view over an engine AuthenticodeInfo: each getter returns one value of the wrapped
 * object, and clone wraps a clone of that object in a new instance. Instances are built through
 * the package-private constructor, and getInner hands the wrapped object back to package code. The
 * public int constants form three groups of status codes, each numbered from 0.
 */
package obnorix;

import app.signing.AuthenticodeInfo;

public class AuthenticodeSignature implements Cloneable {
    
    
    public static final int cvtValid = 0;
    public static final int cvtValidButUntrusted = 1;
    public static final int cvtInvalid = 2;
    public static final int cvtCantBeEstablished = 3;
    public static final int svtValid = 0;
    public static final int svtUnknown = 1;
    public static final int svtCorrupted = 2;
    public static final int svtSignerNotFound = 3;
    public static final int svtFailure = 4;
    public static final int acsUnknown = 0;
    public static final int acsIndividual = 1;
    public static final int acsCommercial = 2;
    /**
     * Never reassigned after construction; a null argument makes every getter throw
     * NullPointerException.
     */
    private AuthenticodeInfo signature = null;

    AuthenticodeSignature(AuthenticodeInfo value) {
        signature = value;
    }

    public int getChainValidationDetails() {
        return signature.getFlags();
    }

    public int getChainValidationResult() {
        return signature.getVersion();
    }

    public String getClaimedSigningTime() {
        return signature.getSigningTime();
    }

    public String getDescription() {
        return signature.getDescription();
    }

    public int getErrorCode() {
        return signature.getErrorCode();
    }

    public String getErrorMessage() {
        return signature.getErrorMessage();
    }

    public String getFileHashAlgorithm() {
        return signature.getFileDigestAlgorithm();
    }

    public String getHashAlgorithm() {
        return signature.getSignatureDigestAlgorithm();
    }

    public byte[] getSignatureBytes() {
        return signature.getSignatureValue();
    }

    public int getSignatureValidationResult() {
        return signature.getValidity();
    }

    public int getStatementType() {
        return signature.getStatementType();
    }

    public String getURL() {
        return signature.getUrl();
    }

    public String getValidatedSigningTime() {
        return signature.getTimestamp();
    }

    public String getValidationLog() {
        return signature.getTimestampAuthority();
    }


    @Override
    public Object clone() throws CloneNotSupportedException { 
        // Wraps a clone of the inner object rather than sharing the same instance with the copy.
        return new AuthenticodeSignature((AuthenticodeInfo)this.signature.clone());
    }

    /**
     * Returns the wrapped engine object itself, not a copy.
     */
    AuthenticodeInfo getInner() {
        return signature;
    }

}
