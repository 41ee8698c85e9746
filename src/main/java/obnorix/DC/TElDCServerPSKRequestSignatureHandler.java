/*
 * Checks a pre-shared-key signature on a DC server request. The signature must equal the output of
 * 1024 chained HMAC rounds that start from the request hash, are keyed with a shared secret and
 * are salted with a value from the signature parameters. The secret comes from the configured
 * FKeyID/FKeySecret pair when the request's key ID matches it, and otherwise from the
 * key-secret-needed event; the found event only reports a match. Each failed step raises
 * EElDCServerError.
 */
package obnorix.DC;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDC;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBString;

public class TElDCServerPSKRequestSignatureHandler extends TElDCServerRequestSignatureHandler {
	protected String FKeySecret;
	protected String FKeyID;
	protected TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent FOnKeySecretNeeded = new TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent();
	protected TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent FOnKeySecretFound = new TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent();

    @Override
    public String getName() {
        return "psk";
    }

    @Override
    public void validateSignature(byte[] signature, byte[] hash, int hashAlgorithm, TElStringList sigParams)  {
		String keyID;
            keyID = "";
		String keySecret;
		byte[] salt;
		int hmac;
		TElHMACKeyMaterial key;
		TElHashFunction func;
		byte[] buf;
		int i;

            keySecret = "";
            salt = SBUtils.emptyArray();
            {
                // Only the first non-empty key ID and the first non-empty salt are kept; later
                // duplicates are ignored.
                final int stop = sigParams.getCount() - 1;
                for (int i2 = 0; i2 <= stop; i2++) {
                    if (SBStrUtils.stringEquals(sigParams.name(i2), SBDC.SB_DC_SIGPARAM_KEYID) && (0 == (keyID == null ? 0 : keyID.length()))) {
                        keyID = sigParams.value(i2);
                    } else if (SBStrUtils.stringEquals(sigParams.name(i2), SBDC.SB_DC_SIGPARAM_SALT) && (0 == (salt != null ? salt.length : 0))) {
                        salt = SBEncoding.base16DecodeString(sigParams.value(i2));
                    }
                }
            }
            // An empty configured FKeyID never matches, so such a handler depends entirely on the
            // needed event.
            if ((FKeyID == null ? 0 : FKeyID.length()) > 0 && SBStrUtils.stringEquals(FKeyID, keyID)) {
                keySecret = FKeySecret;
			if (FOnKeySecretFound.method.code != null)
                FOnKeySecretFound.invoke(this, FKeyID);
            } else {
                // Without a needed handler an unmatched key ID is rejected; with one, the secret
                // travels through a TSBString that starts empty, and if the handler leaves it
                // empty the check below raises.
                if (FOnKeySecretNeeded.method.code == null) {
				throw new EElDCServerError("Unknown KeyID");
                }
                TSBString keySecretWrap = new TSBString();
                TSBString.assign(keySecret).fpcDeepCopy(keySecretWrap);
                FOnKeySecretNeeded.invoke(this, keyID, keySecretWrap);
                keySecret = keySecretWrap.value;
            }
            // Salt is checked before the secret, so a short salt is reported even when the secret
            // is missing too; 8 bytes is the minimum accepted.
            if ((salt == null ? (long)0 : (long)salt.length) < 8) {
			throw new EElDCServerError("Salt is too short");
        }
            if ((keySecret == null ? 0 : keySecret.length()) == 0) {
			throw new EElDCServerError("Unknown key secret");
		}
            key = new TElHMACKeyMaterial(null);
            try {
                // The secret string becomes the HMAC key bytes, and the HMAC algorithm is derived
                // from the request's hash algorithm.
                key.setKey(SBUtils.bytesOfString(keySecret));
                hmac = SBConstants.getHMACAlgorithmByHashAlgorithm(hashAlgorithm);
                // buf starts as a copy of the hash, so the caller's array is not overwritten by
                // the rounds.
                buf = SBBufferUtils.cloneArray(hash);
                // 1024 rounds (i from 0 to 1023): each computes HMAC over the salt followed by the
                // previous buf, so round 1 covers salt plus hash and the output of round 1024 must
                // equal the signature.
                for (i = 0; i <= 1023; i++) {
                    // A fresh hash function for each round, freed in finally, restarts the HMAC
                    // state.
                    func = new TElHashFunction(hmac, key);
                    try {
                        func.update(salt, 0, salt != null ? salt.length : 0);
                        func.update(buf, 0, buf != null ? buf.length : 0);
                        buf = func.finish();
                    }
                    finally {
                        Object[] funcTempVar = {func};
                        func = null;
                SBUtils.freeAndNil(funcTempVar);
            }
                }
                if (!SBBufferUtils.compareContent(buf, signature))
                throw new EElDCServerError("Invalid originator's signature");
		}
            finally {
                // Key material is freed whether the comparison passes or throws.
                Object[] keyTempVar = {key};
                key = null;
            SBUtils.freeAndNil(keyTempVar);
        }
	}

    public TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent getOnKeySecretFound() {
        TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent value = new TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent();
        FOnKeySecretFound.fpcDeepCopy(value);
        return value;
    }

    public TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent getOnKeySecretNeeded() {
        TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent value = new TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent();
        FOnKeySecretNeeded.fpcDeepCopy(value);
        return value;
    }

    public void setOnKeySecretFound(TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent value) {
        value.fpcDeepCopy(FOnKeySecretFound);
    }

    public void setOnKeySecretNeeded(TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent value) {
        value.fpcDeepCopy(FOnKeySecretNeeded);
    }

    /**
     * Plain accessors for the locally configured key ID and secret, consulted before the needed
     * event.
     */
    public String getKeyID() {
        return FKeyID;
    }

    public String getKeySecret() {
        return FKeySecret;
    }

    public void setKeyID(String value) {
        FKeyID = value;
    }

    public void setKeySecret(String value) {
        FKeySecret = value;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
