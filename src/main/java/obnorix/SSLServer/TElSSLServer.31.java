package obnorix.SSLServer;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBSRP;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElKeyMaterialStorage;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElSRPCredentialStore;
import obnorix.Base.TElSRPKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLCertificateType;
import obnorix.SSLCommon.TElSSLCertificateTypeHandler;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBKeyExchangeAlgorithm;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;

public class TElSSLServer extends TElSSLClass {

	protected final void tls1SendServerHello() {
		if (SBDumper.Dumper != null &&
			SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1SendServerHello", "Start");
		}
		if (!FUseDTLS) {
			switch (FSSLVersion.Minor & 0xFF) {
				case 1:
					FVersion = 4;
					break;
				case 2:
					FVersion = 8;
					break;
				case 3:
					FVersion = 0x10;
					break;
			}
			FOutBuffer[0] = 3;
			FOutBuffer[1] = (byte)(FSSLVersion.Minor & 0xFF);
		}
		else {
			FOutBuffer[0] = (byte)(FSSLVersion.Major & 0xFF);
			FOutBuffer[1] = (byte)(FSSLVersion.Minor & 0xFF);
		}
		int i, j, SessionIDLength;
		// the server random follows the two version bytes
		for (i = 0; i <= 31; i++) {
			FTLS1SecureParams.ServerRandom[i] = (byte)((SBRandom.sbRndGenerate(0xFF) + 1) & 0xFF);
			FOutBuffer[2 + i] = (byte)(FTLS1SecureParams.ServerRandom[i] & 0xFF);
		}
		// A session ID is issued unless stateless TLS is enabled on both sides and a session pool
		// exists; with stateless resumption the ID stays empty and the ticket carries the state.
		if (!FExtensions.getStatelessTLS() ||
			!FPeerExtensions.getStatelessTLS() ||
			FSessionPool == null) {
			// A fresh 32-byte ID is generated only on the first handshake; during renegotiation
			// the existing ID is reused, whatever its length.
			if (!FRenegotiating) {
				int SessionIDSize = 32;
				FTLS1SecureParams.SessionID = (byte[])system.fpc_setlength_dynarr_generic(FTLS1SecureParams.SessionID, new byte[SessionIDSize], false, true);
				SessionIDLength = 32;
				FOutBuffer[34] = (byte)(32 & 0xFF);
				for (i = 0; i <= 31; i++) {
					FTLS1SecureParams.SessionID[i] = (byte)((SBRandom.sbRndGenerate(0xFF) + 1) & 0xFF);
				}
			}
			else {
				SessionIDLength = FTLS1SecureParams.SessionID != null ? FTLS1SecureParams.SessionID.length : 0;
				FOutBuffer[34] = (byte)(SessionIDLength & 0xFF);
			}
		}
		else {
			// In stateless mode an ID is echoed only when a ticket is held and a stateless
			// renegotiation is under way; otherwise the length byte is 0 and nothing is copied.
			if ((FSessionTicket != null ? FSessionTicket.length : 0) == 0 || !FStatelessRenegotiating) {
				FOutBuffer[34] = (byte)(0 & 0xFF);
				SessionIDLength = 0;
			}
			else {
				SessionIDLength = FTLS1SecureParams.SessionID != null ? FTLS1SecureParams.SessionID.length : 0;
				FOutBuffer[34] = (byte)(SessionIDLength & 0xFF);
			}
		}
		// Layout so far: 2 version bytes, 32 random bytes at offset 2, ID length at 34, ID at 35.
		// With a 32-byte ID the cipher suite lands at j = 67.
		SBBufferUtils.sbMove(FTLS1SecureParams.SessionID, 0, FOutBuffer, 35, SessionIDLength);
		j = 35 + SessionIDLength;
		FOutBuffer[j] = (byte)(FTLS1SecureParams.CipherSuite.first & 0xFF);
		FOutBuffer[j + 1] = (byte)(FTLS1SecureParams.CipherSuite.second & 0xFF);
		// Only compression algorithm 1 is announced as method 1; every other value is sent as
		// method 0.
		if (FCompressionAlgorithm != 1) {
			FOutBuffer[j + 2] = 0;
		}
		else {
			FOutBuffer[j + 2] = 1;
		}
		// The renegotiation info extension is answered only when the client sent it. It is empty
		// on the first handshake and carries both previous verify data (client then server) on a
		// secured renegotiation.
		if (FPeerExtensions.getRenegotiationInfo().getEnabled()) {
			FExtensions.getRenegotiationInfo().setEnabled(true);
			if (!FSecureHandshake) {
				FExtensions.getRenegotiationInfo().setInfo(SBUtils.emptyArray());
			}
			else {
				FExtensions.getRenegotiationInfo().setInfo(SBBufferUtils.sbConcatArrays(FLastClientVerify, FLastServerVerify));
			}
		}
		else {
			FExtensions.getRenegotiationInfo().setEnabled(false);
		}
		// Extensions must be finalised before serialisation, so this hook runs before
		// tls1WriteExtensions; the block is copied right after the compression byte at j + 3.
		doExtensionsPrepared(TSBSSLExtensionDisposition.tedServerHello);
		byte[] ExtensionData = new byte[0];
		byte[][] ExtensionHolder = new byte[][]{ ExtensionData };
		tls1WriteExtensions(ExtensionHolder);
		ExtensionData = ExtensionHolder[0];
		int ExtensionDataLength = 0;
		if (ExtensionData != null) {
			ExtensionDataLength = ExtensionData.length;
		}
		SBBufferUtils.sbMove(ExtensionData, 0, FOutBuffer, j + 3, ExtensionDataLength);
		byte[][] ReleaseHolder = new byte[][]{ ExtensionData };
		SBUtils.releaseArray(ReleaseHolder);
		ExtensionData = ReleaseHolder[0];
		// Handshake type 2 is ServerHello; the length covers the fixed part, the ID and the
		// extensions.
		tls1SendOnHandshakeLayer(2, FOutBuffer, 0, j + 3 + ExtensionDataLength);
		// For these key exchange ordinals the server environment is prepared right after the hello
		// goes out.
		if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 4 ||
			FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 3 ||
			FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 6 ||
			FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 14) {
			SBSSLServer.prepareSSLServerEnvironment();
		}
	}

	protected final void tls1SendServerCertificate() {
		if (SBDumper.Dumper != null &&
			SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1SendServerCertificate", "Start");
		}
		byte[] Spki = new byte[0];
		byte[] Buf = new byte[0];
		try {
			int len, I, p, q, r;
			// Ordinal 0 sends the X.509 certificate, ordinal 2 a raw SubjectPublicKeyInfo, and any
			// other type goes through a registered handler.
			if (FSelectedServerCertificateType.fpcOrdinal() == 0) {
				if (!FForceCertificateChain) {
					FCertHashAlgorithm = SBConstants.getHashAlgorithmBySigAlgorithm(FCertStorage.getCertificate(FCertificateIndex).getSignatureAlgorithm());
					saveCertificate(FCertStorage.getCertificate(FCertificateIndex));
					q = FCertStorage.getCertificate(FCertificateIndex).getCertificateSize();
					// The single-certificate message has a 3-byte list length, which is the
					// certificate size plus its own 3-byte length. A 1000-byte certificate gives r
					// = 1003 and a total of 1006 bytes.
					r = q + 3;
					FOutBuffer[0] = (byte)((r >>> 16) & 0xFF);
					FOutBuffer[1] = (byte)((r >>> 8) & 0xFF);
					FOutBuffer[2] = (byte)(r & 0xFF);
					FOutBuffer[3] = (byte)((q >>> 16) & 0xFF);
					FOutBuffer[4] = (byte)((q >>> 8) & 0xFF);
					FOutBuffer[5] = (byte)(q & 0xFF);
					SBBufferUtils.sbMove(FCertStorage.getCertificate(FCertificateIndex).getCertificateBinary(), 0, FOutBuffer, 6, q);
					tls1SendOnHandshakeLayer(11, FOutBuffer, 0, 6 + q);
				}
				else {
					ArrayList Certs = new ArrayList();
					try {
						getCertificateChain(Certs);
						saveCertificateChain(Certs);
						len = 0;
						// The total list length is needed for the header, so sizes are summed in a
						// first pass before any certificate is written. Each entry counts its
						// 3-byte prefix.
						for (r = 0; r <= Certs.getCount() - 1; r++) {
							len += 3 + ((TElX509Certificate)Certs.getItem(r)).getCertificateSize();
						}
						FOutBuffer[0] = (byte)((len >>> 16) & 0xFF);
						FOutBuffer[1] = (byte)((len >>> 8) & 0xFF);
						FOutBuffer[2] = (byte)(len & 0xFF);
						p = 3;
						for (r = 0; r <= Certs.getCount() - 1; r++) {
							// The hash algorithm comes from the first certificate in the chain, as
							// in the single-certificate path.
							if (r == 0) {
								FCertHashAlgorithm = SBConstants.getHashAlgorithmBySigAlgorithm(((TElX509Certificate)Certs.getItem(r)).getSignatureAlgorithm());
							}
							I = ((TElX509Certificate)Certs.getItem(r)).getCertificateSize();
							FOutBuffer[p] = (byte)((I >>> 16) & 0xFF);
							FOutBuffer[p + 1] = (byte)((I >>> 8) & 0xFF);
							FOutBuffer[p + 2] = (byte)(I & 0xFF);
							p += 3;
							SBBufferUtils.sbMove(((TElX509Certificate)Certs.getItem(r)).getCertificateBinary(), 0, FOutBuffer, p, I);
							p += I;
						}
					}
					finally
					{
						// Certs is freed in finally, so a failure while encoding still releases
						// the list; the send below happens after that.
						Object[] tempObject = { Certs };
						SBUtils.freeAndNil(tempObject);
						Certs = (ArrayList)tempObject[0];
					}
					tls1SendOnHandshakeLayer(11, FOutBuffer, 0, 3 + len);
				}
			}
			else if (FSelectedServerCertificateType.fpcOrdinal() == 2) {
				Spki = writeSubjectPublicKeyInfo((TElPublicKeyMaterial) FKeyStorage.getKeys(FCertificateIndex));
				len = Spki != null ? Spki.length : 0;
				Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[6 + len], false, true);
				// Raw key layout: list length = len + 3, then the key length, then the key bytes,
				// 6 + len bytes in all.
				Buf[0] = (byte)(((len + 3) >>> 16) & 0xFF);
				Buf[1] = (byte)(((len + 3) >>> 8) & 0xFF);
				Buf[2] = (byte)((len + 3) & 0xFF);
				Buf[3] = (byte)((len >>> 16) & 0xFF);
				Buf[4] = (byte)((len >>> 8) & 0xFF);
				Buf[5] = (byte)(len & 0xFF);
				SBBufferUtils.sbMove(Spki, 0, Buf, 6, len);
				tls1SendOnHandshakeLayer(11, Buf, 0, Buf != null ? Buf.length : 0);
			}
			else {
				TElSSLCertificateTypeHandler CertHandler;
				CertHandler = getCertTypeHandler(FExtensions.getServerCertificateType().getCertType());
				// With no handler for the negotiated type, or no data from it (index -1), the
				// server sends a fatal alert 41 and closes the connection.
				if (CertHandler == null) {
					tls1SendServerAlert(2, 41);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate), true, false);
					doCloseConnection(TSBCloseReason.crError);
					return;
				}
				byte[][] SpkiHolder = new byte[][]{ Spki };
				FCertificateIndex = CertHandler.getDataForRemote(FTLS1SecureParams.CipherSuite.Index, FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm, SpkiHolder, 0);
				Spki = SpkiHolder[0];
				if (FCertificateIndex ==  - 1) {
					tls1SendServerAlert(2, 41);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate), true, false);
					doCloseConnection(TSBCloseReason.crError);
					return;
				}
				len = Spki != null ? Spki.length : 0;
				Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[7 + len], false, true);
				// Handler output gets one extra byte (value 1) before its 3-byte length, so the
				// outer length is len + 4 and the buffer is 7 + len.
				Buf[0] = (byte)(((len + 4) >>> 16) & 0xFF);
				Buf[1] = (byte)(((len + 4) >>> 8) & 0xFF);
				Buf[2] = (byte)((len + 4) & 0xFF);
				Buf[3] = (byte)1;
				Buf[4] = (byte)((len >>> 16) & 0xFF);
				Buf[5] = (byte)((len >>> 8) & 0xFF);
				Buf[6] = (byte)(len & 0xFF);
				SBBufferUtils.sbMove(Spki, 0, Buf, 7, len);
				tls1SendOnHandshakeLayer(11, Buf, 0, Buf != null ? Buf.length : 0);
			}
			// The status message follows the certificate only when both sides enabled certificate
			// status.
			if (FExtensions.getCertificateStatus().getEnabled() &&
				FPeerExtensions.getCertificateStatus().getEnabled()) {
				tls1SendServerCertificateStatus();
			}
		}
		finally
		{
			byte[][] BufHolder = new byte[][]{ Buf };
			SBUtils.releaseArray(BufHolder);
			Buf = BufHolder[0];
			byte[][] SpkiHolder = new byte[][]{ Spki };
			SBUtils.releaseArray(SpkiHolder);
			Spki = SpkiHolder[0];
		}
	}

	protected final void tls1SendServerCertificateStatus() {
		int len, p;
		byte[] Buf = new byte[0];
		if (FExtensions.getCertificateStatus().getStatusType().fpcOrdinal() == 0 ||
			FExtensions.getCertificateStatus().getStatusType().fpcOrdinal() == 1) {
			// With at most one response a single status message is sent: byte 1, a 3-byte length,
			// then the response. With no response it is sent with length 0.
			if (FExtensions.getCertificateStatus().getOCSPResponseCount() <= 1) {
				len = FExtensions.getCertificateStatus().getOCSPResponse() != null ? FExtensions.getCertificateStatus().getOCSPResponse().length : 0;
				Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[4 + len], false, true);
				Buf[0] = (byte)1;
				Buf[1] = (byte)((len >>> 16) & 0xFF);
				Buf[2] = (byte)((len >>> 8) & 0xFF);
				Buf[3] = (byte)(len & 0xFF);
				SBBufferUtils.sbMove(FExtensions.getCertificateStatus().getOCSPResponse(), 0, Buf, 4, len);
				tls1SendOnHandshakeLayer(22, Buf, 0, Buf != null ? Buf.length : 0);
			}
			else {
				// With several responses byte 0 is 2, and the 3-byte total length is filled in
				// after the loop. The buffer grows for each entry: a 3-byte length, then the
				// response.
				Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[4], false, true);
				Buf[0] = (byte)2;
				p = 4;
				for (int LastIndex = FExtensions.getCertificateStatus().getOCSPResponseCount() - 1, Index = 0; Index <= LastIndex; Index++) {
					byte[] RespArr = FExtensions.getCertificateStatus().getOCSPResponses(Index);
					len = RespArr != null ? RespArr.length : 0;
					Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[p + 3 + len], false, true);
					Buf[p] = (byte)((len >>> 16) & 0xFF);
					Buf[p + 1] = (byte)((len >>> 8) & 0xFF);
					Buf[p + 2] = (byte)(len & 0xFF);
					SBBufferUtils.sbMove(FExtensions.getCertificateStatus().getOCSPResponses(Index), 0, Buf, p + 3, len);
					p += 3 + len;
				}
				// The total excludes the 4-byte header; two responses of 100 and 200 bytes give p
				// = 306.
				p = (Buf != null ? Buf.length : 0) - 4;
				Buf[1] = (byte)((p >>> 16) & 0xFF);
				Buf[2] = (byte)((p >>> 8) & 0xFF);
				Buf[3] = (byte)(p & 0xFF);
				tls1SendOnHandshakeLayer(22, Buf, 0, Buf != null ? Buf.length : 0);
			}
			// Buf is released only for status types 0 and 1; for other types nothing is built or
			// sent.
			byte[][] BufHolder = new byte[][]{ Buf };
			SBUtils.releaseArray(BufHolder);
			Buf = BufHolder[0];
		}
	}

	protected int FCertHashAlgorithm;
	protected byte[] FLastClientVerify;
	protected byte[] FLastServerVerify;
	protected boolean FRenegotiating;
	protected TElSRPCredentialStore FSRPCredentialStore;
	protected boolean FSecureHandshake;
	protected TElSessionPool FSessionPool;
	protected byte[] FSessionTicket;
	protected boolean FStatelessRenegotiating;
	protected TSSL3SecureParams FTLS1SecureParams = new TSSL3SecureParams();
	protected byte[] FOutBuffer;
	protected TElCustomCertStorage FCertStorage;
	protected TElKeyMaterialStorage FKeyStorage;
	protected int FCertificateIndex;
	protected boolean FForceCertificateChain;
	protected TElServerSSLExtensions FExtensions;
	protected TElClientSSLExtensions FPeerExtensions;
	protected TElSRPKeyMaterial FSRPParams;
	protected TElSSLCertificateType FSelectedServerCertificateType;

	protected final void tls1PrepareServerSRPValues(String Username) {
		boolean found;
		int i;
		byte[] s, v;
		found = false;
		// The first credential whose username matches exactly is used.
		if (FSRPCredentialStore != null) {
			for (i = 0; i <= FSRPCredentialStore.getCount() - 1; i++) {
				if (SBStrUtils.stringEquals(FSRPCredentialStore.getCredentials(i).getUsername(), Username)) {
					FSRPParams.loadVerifier(FSRPCredentialStore.getCredentials(i).getPrime(), FSRPCredentialStore.getCredentials(i).getGenerator(), FSRPCredentialStore.getCredentials(i).getSalt(), FSRPCredentialStore.getCredentials(i).getVerifier());
					found = true;
					break;
				}
			}
		}
		if (!found) {
			// unknown user: derive salt and verifier deterministically so the user cannot be told apart
			byte[] tmp;
			// 212 bytes of tls1PSHA output are split into a 20-byte salt and a 192-byte verifier,
			// paired with the 192-byte (1536-bit) prime and generator 2, so the same name always
			// gives the same values.
			tmp = tls1PSHA(SBStrUtils.strToUTF8(SBUtils.getCompanyName()), SBStrUtils.strToUTF8(Username), 212);
			s = SBBufferUtils.cloneArray(tmp, 0, 20);
			v = SBBufferUtils.cloneArray(tmp, 20, (tmp != null ? tmp.length : 0) - 20);
			FSRPParams.loadVerifier(SBBufferUtils.cloneArray(SBSRP.TSRPPrimes_1536, 0, 192), SBBufferUtils.getByteArrayFromByte((byte)2), s, v);
		}
		// Runs for both known and unknown users, so the server key parameter is always derived
		// from whichever verifier was loaded.
		FSRPParams.prepareServerKeyParam();
	}
}
