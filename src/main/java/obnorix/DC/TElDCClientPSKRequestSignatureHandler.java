/*
 * Produces a keyed digest from a pre-shared key instead of a certificate, running the hash through
 * 1024 rounds of salted HMAC keyed with the secret. Each call draws a fresh 16-byte random salt,
 * so the same hash gives a different result each time. The salt and the key ID are appended to
 * sigParams as name=value entries alongside the result. Key ID and secret are set through plain
 * setters beforehand, and signHash refuses to run when either is null or empty.
 */
package obnorix.DC;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDC;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStringList;

public class TElDCClientPSKRequestSignatureHandler extends TElDCClientRequestSignatureHandler {
	
		protected String FKeyID;
		protected String FKeySecret;
		public byte[] signHash(byte[] hash, TElDCParameters params, TElStringList sigParams) {
			byte[] signHash = new byte[0];
			TElHMACKeyMaterial keyMaterial = null;
			TElHashFunction hash2 = null;
			byte[] salt = null;
			int hashID = 0;
			
			// The key ID is checked before the salt is drawn. The secret is checked later, inside
			// the try, so the key material is still freed when that check fails.
			if ((FKeyID == null ? 0 : FKeyID.length()) == 0) {
				throw new EElDCSigningError("Empty PSK KeyID is not allowed");
			}
			
			// The salt is a new 16-byte array filled from the random generator, and all of it is
			// fed into every round.
			salt = (byte[]) system.fpc_setlength_dynarr_generic(signHash, new byte[16], false, true);
			SBRandom.sbRndGenerate(salt, 0, (salt != null ? salt.length - 0 : 0));
			
			keyMaterial = new TElHMACKeyMaterial(null);
			try {
				// An empty or null secret is not allowed, so an unset secret does not sign.
				if ((FKeySecret == null ? 0 : FKeySecret.length()) == 0) {
					throw new EElDCSigningError("Empty PSK secret is not allowed");
				}
				keyMaterial.setKey(SBUtils.bytesOfString(FKeySecret));
				
				// The HMAC algorithm is chosen to match the configured hash algorithm, so each
				// round's output has that hash's length.
				hashID = SBConstants.getHMACAlgorithmByHashAlgorithm(params.getSecurityParameters().getHashAlgorithm());
				signHash = SBBufferUtils.cloneArray(hash);
				// 1024 rounds of salted HMAC over the hash
				for (int round = 0; round <= 1023; round++) {
					// A new HMAC object is made each round and fed the salt, then the previous
					// output. With SHA-256, round 0 takes the salt plus the input hash, round 1
					// takes the salt plus round 0's 32 bytes, and so on up to round 1023, whose
					// output is returned.
					hash2 = new TElHashFunction(hashID, keyMaterial);
					try {
						hash2.update(salt, 0, (salt != null ? salt.length - 0 : 0));
						hash2.update(signHash, 0, (signHash != null ? signHash.length - 0 : 0));
						signHash = hash2.finish();
					}
					 finally {
						
						Object[] hashRef = new Object[]{hash2};
						SBUtils.freeAndNil(hashRef);
						hash2 = (TElHashFunction) hashRef[0];
					}
				}
			}
			 finally {
				Object[] keyMaterialRef = new Object[]{keyMaterial};
				SBUtils.freeAndNil(keyMaterialRef);
				keyMaterial = (TElHMACKeyMaterial) keyMaterialRef[0];
			}
			
			String[] saltEntry = new String[1];
			system.fpc_initialize_array_unicodestring(saltEntry, 0);
			saltEntry[0] = "";
			String[] saltParts = new String[3];
			system.fpc_initialize_array_unicodestring(saltParts, 0);
			saltParts[0] = SBDC.SB_DC_SIGPARAM_SALT;
			saltParts[1] = "=";
			saltParts[2] = SBBufferUtils.binaryToString(salt, 0, (salt != null ? salt.length - 0 : 0));
			system.fpc_unicodestr_concat_multi(saltEntry, saltParts);
			// sigParams must be non-null. The salt entry is added before the key ID entry, and
			// both go after any existing entries.
			sigParams.add(saltEntry[0]);
			
			String[] keyIdEntry = new String[1];
			system.fpc_initialize_array_unicodestring(keyIdEntry, 0);
			keyIdEntry[0] = "";
			String[] keyIdParts = new String[3];
			system.fpc_initialize_array_unicodestring(keyIdParts, 0);
			keyIdParts[0] = SBDC.SB_DC_SIGPARAM_KEYID;
			keyIdParts[1] = "=";
			keyIdParts[2] = FKeyID;
			system.fpc_unicodestr_concat_multi(keyIdEntry, keyIdParts);
			sigParams.add(keyIdEntry[0]);
			return signHash;
		}
		
		public String getName() {
			return SBDC.SB_DC_SIGTYPE_PSK;
		}
		public String getKeyID() {
			String result = null;
			result = FKeyID;
			return result;
		}
		public String getKeySecret() {
			String result = null;
			result = FKeySecret;
			return result;
		}
		
		public void setKeyID(String AValue) {
			FKeyID = AValue;
		}
		public void setKeySecret(String AValue) {
			FKeySecret = AValue;
		}
		
		
		public static void fpc_init_typed_consts_helper() {
		}
		
		static {
			fpc_init_typed_consts_helper();
		}
}
