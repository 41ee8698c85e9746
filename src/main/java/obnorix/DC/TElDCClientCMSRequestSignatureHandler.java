/*
 * Signs a hash by wrapping it in a detached CMS signed message and returning the saved message
 * bytes. signHash picks the first certificate in the parameters' certificate storage that has a
 * private key. It builds one signature with the configured hash algorithm and the current UTC
 * time, and calls the before-sign and after-sign handlers around the signing step. The message and
 * the stream it is saved to are freed in finally blocks whether or not signing succeeds.
 */
package obnorix.DC;

import org.freepascal.rtl.system;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TElSignedCMSMessage;

public class TElDCClientCMSRequestSignatureHandler extends TElDCClientRequestSignatureHandler {
	
		/**
		 * This runs after the algorithms and signing time are set but before signing. Each event
		 * is invoked only when its method code is non-null. Both events are held as private
		 * copies: getters return a copy and setters copy into the field, so editing a returned
		 * event does not change the handler.
		 */
		protected TSBDCBeforeCMSSignEvent FOnBeforeSign = new TSBDCBeforeCMSSignEvent();
		protected TSBDCAfterCMSSignEvent FOnAfterSign = new TSBDCAfterCMSSignEvent();
		public byte[] signHash(byte[] hash, TElDCParameters params, TElStringList sigParams) {
			byte[] signHash = new byte[0];
			// The input is dumped only when a dumper exists and its level ordinal is non-zero. The
			// result is dumped the same way at the end.
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMSClient", "TElDCClientCMSRequestSignatureHandler", "SignHash", "Hash:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMSClient", "TElDCClientCMSRequestSignatureHandler", "SignHash", hash, 0, (hash != null ? hash.length - 0 : 0));
			}
			TElSignedCMSMessage sig = null;
			TElMemoryStream s = null;
			TElCMSSignature signature = null;
			TElX509Certificate cert = null;
			
			int i = 0;
			// A null storage and a storage with no private-key certificate fail with the same
			// error. An empty storage skips the loop and fails at the second check.
			if (params.getSecurityParameters().getCertStorage() == null) {
				throw new EElDCSigningError("No signing certificate found");
			}
			// Takes the first certificate, in storage order, that has a private key. Later
			// certificates are not examined.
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
			
			sig = new TElSignedCMSMessage();
			try {
				// The hash is the message content, but the message is marked detached, so the
				// saved bytes carry the signature without embedding that content.
				sig.createNew(hash, 0, (hash != null ? hash.length - 0 : 0));
				
				sig.setDetached(true);
				signature = sig.getSignature(sig.addSignature());
				signature.setDigestAlgorithm(params.getSecurityParameters().getHashAlgorithm());
				signature.setFingerprintAlgorithm(params.getSecurityParameters().getHashAlgorithm());
				signature.setSigningTime(SBDateUtils.utcNow());
				
				if (FOnBeforeSign.method.code != null) {
					FOnBeforeSign.invoke(this, signature);
				}
				
				// Signing happens only when the signature's state ordinal is non-zero. If a
				// before-sign handler leaves the state at zero, this call is skipped and the
				// message is still saved below.
				if (signature.getState().fpcOrdinal() != 0) {
					signature.sign(cert, params.getSecurityParameters().getCertStorage());
				}
				
				if (FOnAfterSign.method.code != null) {
					FOnAfterSign.invoke(this, signature);
				}
				
				s = new TElMemoryStream();
				try {
					sig.save(s);
					// The output array is sized to the full stream length, cast to int. The stream
					// is rewound before reading so that the whole saved message is copied.
					signHash = (byte[]) system.fpc_setlength_dynarr_generic(signHash, new byte[(int) SBStreams.streamSize(s)], false, true);
					s.setPosition(0);
					s.read(signHash, 0, (signHash != null ? signHash.length - 0 : 0));
				}
				 finally {
					// freeAndNil takes a one-element array so it can clear the reference, and the
					// nulled value is copied back into the local.
					Object[] streamRef = new Object[]{s};
					SBUtils.freeAndNil(streamRef);
					s = (TElMemoryStream) streamRef[0];
				}
			}
			 finally {
				Object[] sigRef = new Object[]{sig};
				SBUtils.freeAndNil(sigRef);
				sig = (TElSignedCMSMessage) sigRef[0];
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMSClient", "TElDCClientCMSRequestSignatureHandler", "SignHash", "Result:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMSClient", "TElDCClientCMSRequestSignatureHandler", "SignHash", signHash, 0, (signHash != null ? signHash.length - 0 : 0));
			}
			return signHash;
		}
		
		public String getName() {
			return SBDCCMSClient.SB_DC_SIGTYPE_PKCS7;
		}
		
		
		public TSBDCAfterCMSSignEvent getOnAfterCMSSign() {
			TSBDCAfterCMSSignEvent result = new TSBDCAfterCMSSignEvent();
			FOnAfterSign.fpcDeepCopy(result);
			return result;
		}
		
		public TSBDCBeforeCMSSignEvent getOnBeforeCMSSign() {
			TSBDCBeforeCMSSignEvent result = new TSBDCBeforeCMSSignEvent();
			FOnBeforeSign.fpcDeepCopy(result);
			return result;
		}
		
		public void setOnAfterCMSSign(TSBDCAfterCMSSignEvent AValue) {
			AValue.fpcDeepCopy(FOnAfterSign);
		}
		
		public void setOnBeforeCMSSign(TSBDCBeforeCMSSignEvent AValue) {
			AValue.fpcDeepCopy(FOnBeforeSign);
		}
		
		
		public static void fpc_init_typed_consts_helper() {
		}
		
		static {
			fpc_init_typed_consts_helper();
		}
}
