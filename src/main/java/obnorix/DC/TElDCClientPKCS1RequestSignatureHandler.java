/*
 * Signs a hash directly with the RSA key of the first private-key certificate in the parameters'
 * certificate storage, producing a raw signature rather than a CMS message. A before-sign handler
 * can adjust the RSA object before it signs. The signature is made in two calls, one to learn the
 * size and one to fill the buffer. When the security parameters ask for certificates, the signer
 * certificate and then each other stored certificate are added to sigParams as name=value strings.
 * The RSA object is freed in a finally block.
 */
package obnorix.DC;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDC;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;

public class TElDCClientPKCS1RequestSignatureHandler extends TElDCClientRequestSignatureHandler {
	
		/**
		 * Held as a private copy. getOnBeforeSign returns a copy and setOnBeforeSign copies into
		 * this field, so editing a returned event does not change the handler.
		 */
		protected TSBDCBeforePKCS1SignEvent FOnBeforeSign = new TSBDCBeforePKCS1SignEvent();
		public byte[] signHash(byte[] hash, TElDCParameters params, TElStringList sigParams) {
			byte[] signHash = new byte[0];
			int i = 0;
			TElX509Certificate cert = null;
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCSec", "TElDCClientPKCS1RequestSignatureHandler", "SignHash", "Hash:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCSec", "TElDCClientPKCS1RequestSignatureHandler", "SignHash", hash, 0, (hash != null ? hash.length - 0 : 0));
			}
			
			if (params.getSecurityParameters().getCertStorage() == null) {
				throw new EElDCSigningError("No signing certificate found");
			}
			// Picks the first certificate with a private key. A null storage, an empty storage, or
			// no such certificate all end in the same signing error.
			for (int lastIndex = params.getSecurityParameters().getCertStorage().getCount() - 1, index = 0; index <= lastIndex; index++) {
				i = index;
				if (params.getSecurityParameters().getCertStorage().getCertificate(i).getPrivateKeyExists()) {
					cert = params.getSecurityParameters().getCertStorage().getCertificate(i);
					break;
				}
			}
			if (cert == null) {
				throw new EElDCSigningError("No signing certificate found");
			}
			TElRSAPublicKeyCrypto rsa = new TElRSAPublicKeyCrypto();
			try {
				// The input is marked as an already computed digest of the configured algorithm,
				// and the RSA object is told to add the algorithm prefix before signing.
				rsa.setInputIsHash(true);
				rsa.setHashAlgorithm(params.getSecurityParameters().getHashAlgorithm());
				rsa.setUseAlgorithmPrefix(true);
				rsa.setKeyMaterial(cert.getKeyMaterial());
				
				if (FOnBeforeSign.method.code != null) {
					FOnBeforeSign.invoke(this, rsa);
				}
				
				int esl = 0;
				
				// The first call passes a zero-length output and returns the needed size esl. The
				// array is grown to esl, and the second call writes the signature and returns the
				// length written, to which the array is trimmed. For a 2048-bit key both sizes
				// would be 256 bytes.
				esl = rsa.signDetached(hash, 0, (hash != null ? hash.length - 0 : 0), signHash, 0, 0);
				signHash = (byte[]) system.fpc_setlength_dynarr_generic(signHash, new byte[esl], false, true);
				signHash = (byte[]) system.fpc_setlength_dynarr_generic(signHash, new byte[rsa.signDetached(hash, 0, (hash != null ? hash.length - 0 : 0), signHash, 0, esl)], false, true);
				
				// sigParams must be non-null here, since entries are added without a check. Only
				// the dump below tests it for null.
				if (params.getSecurityParameters().getIncludeCertificates()) {
					/* 1st certificate: Signer certificate */
					String[] entry = new String[1];
					system.fpc_initialize_array_unicodestring(entry, 0);
					entry[0] = "";
					String[] entryParts = new String[3];
					system.fpc_initialize_array_unicodestring(entryParts, 0);
					entryParts[0] = SBDC.SB_DC_SIGPARAM_SIGNING_CERTIFICATE;
					entryParts[1] = "=";
					// The certificate bytes pass through binaryToString to form the value, giving
					// an entry of the form name=value.
					entryParts[2] = SBBufferUtils.binaryToString(cert.getCertificateBinary(), 0, cert.getCertificateSize());
					system.fpc_unicodestr_concat_multi(entry, entryParts);
					sigParams.add(entry[0]);
					/* and rest of certificates */
					for (int lastIndex = params.getSecurityParameters().getCertStorage().getCount() - 1, index = 0; index <= lastIndex; index++) {
						i = index;
						if (params.getSecurityParameters().getCertStorage().getCertificate(i).equals(cert) ==false) {
							String[] otherEntry = new String[1];
							system.fpc_initialize_array_unicodestring(otherEntry, 0);
							otherEntry[0] = "";
							String[] otherEntryParts = new String[3];
							system.fpc_initialize_array_unicodestring(otherEntryParts, 0);
							otherEntryParts[0] = SBDC.SB_DC_SIGPARAM_OTHER_CERTIFICATE;
							otherEntryParts[1] = "=";
							otherEntryParts[2] = SBBufferUtils.binaryToString(params.getSecurityParameters().getCertStorage().getCertificate(i).getCertificateBinary(), 0, params.getSecurityParameters().getCertStorage().getCertificate(i).getCertificateSize());
							system.fpc_unicodestr_concat_multi(otherEntry, otherEntryParts);
							sigParams.add(otherEntry[0]);
						}
					}
				}
			}
			 finally {
				Object[] rsaRef = new Object[]{rsa};
				SBUtils.freeAndNil(rsaRef);
				rsa = (TElRSAPublicKeyCrypto) rsaRef[0];
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				// Dumps the entry count and each entry, including any added before this call, then
				// the signature bytes.
				if (sigParams != null) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCSec", "TElDCClientPKCS1RequestSignatureHandler", "SignHash", ("SigParams: " + SBStrUtils.intToStr(sigParams.getCount())));
					for (int lastIndex = sigParams.getCount() - 1, index = 0; index <= lastIndex; index++) {
						i = index;
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCSec", "TElDCClientPKCS1RequestSignatureHandler", "SignHash", sigParams.getString(i));
					}
				}
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCSec", "TElDCClientPKCS1RequestSignatureHandler", "SignHash", "Result:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCSec", "TElDCClientPKCS1RequestSignatureHandler", "SignHash", signHash, 0, (signHash != null ? signHash.length - 0 : 0));
			}
			return signHash;
		}
		
		public String getName() {
			return SBDC.SB_DC_SIGTYPE_PKCS1;
		}
		
		
		public TSBDCBeforePKCS1SignEvent getOnBeforeSign() {
			TSBDCBeforePKCS1SignEvent result = new TSBDCBeforePKCS1SignEvent();
			FOnBeforeSign.fpcDeepCopy(result);
			return result;
		}
		
		public void setOnBeforeSign(TSBDCBeforePKCS1SignEvent AValue) {
			AValue.fpcDeepCopy(FOnBeforeSign);
		}
		
		
		public static void fpc_init_typed_consts_helper() {
		}
		
		static {
			fpc_init_typed_consts_helper();
		}
}
