package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TElSessionTicketSSLExtension;
import obnorix.SSLCommon.TSBCertificateStatusType;
import obnorix.SSLCommon.TSBKeyExchangeAlgorithm;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.SSLCommon.TSSL3ContentType;

/**
 * Client side of the TLS handshake: it reads the server's extensions, settles which negotiated
 * features take effect, and splits outgoing data into records.
 */
public class TElSSLClient extends TElSSLClass {

	protected TElClientSSLExtensions FExtensions;
	protected int FMaxFragmentLength;
	protected TElServerSSLExtensions FPeerExtensions;
	protected boolean FRenegotiating;
	protected byte[] FSessionTicket;
	protected byte[] FTLS13PSKSecret;
	protected boolean FUseNewClientCertificateTypeExtension;
	protected boolean FUseNewServerCertificateTypeExtension;
	protected TSBClientKeySelectedEvent FOnKeySelected = new TSBClientKeySelectedEvent();
	protected TSSL3CipherSuite FTLS1CurrentCipherSuite = new TSSL3CipherSuite();

	// Parses the extensions block sent by the server and applies what was negotiated.
	protected final void tls1ParseExtensions(byte[] buf, int offset, int size, TSBSSLExtensionDisposition disposition) {
		int number;
		byte[] extData = new byte[0];

		try {
			// Fewer than two bytes cannot hold the block length, so nothing is parsed and no state
			// changes, not even the certificate-type flags below.
			if (size < 2) {
				return;
			}

			number = (buf[offset] & 0xff) << 8 | (buf[offset + 1] & 0xff);
			// If the declared length runs past the buffer, the whole block is ignored rather than
			// partly parsed.
			if (number + 2 > size) {
				return;
			}

			// These flags are reset for each block because cases 0x13 and 0x14 set them and case
			// 0x9 reads them. If 0x9 comes after 0x13 or 0x14, it does not overwrite them. If 0x9
			// comes first, the later extension overwrites it anyway.
			FUseNewClientCertificateTypeExtension = false;
			FUseNewServerCertificateTypeExtension = false;

			offset += 2;
			while (number > 0) {
				// Fewer than four bytes cannot hold a type and size header, so trailing bytes are
				// dropped.
				if (number < 4) {
					break;
				}

				int extType;
				int extSize;

				extType = (buf[offset] & 0xff) << 8 | (buf[offset + 1] & 0xff);
				extSize = (buf[offset + 2] & 0xff) << 8 | (buf[offset + 3] & 0xff);
				number -= 4;
				offset += 4;

				// An extension that claims more bytes than remain stops the loop. Extensions
				// already applied stay applied.
				if (extSize > number) {
					break;
				}

				extData = (byte[]) system.fpc_setlength_dynarr_generic(extData, new byte[extSize], false, true);

				SBBufferUtils.sbMove(buf, offset, extData, 0, extSize);

				if (extType >= 0) {
					switch (extType) {
					case 0: {
						FPeerExtensions.getServerName().setServer(true);
						FPeerExtensions.getServerName().setExtensionData(extData);
						FPeerExtensions.getServerName().setEnabled(true);
						break;
					}
					case (0x1): {
						FPeerExtensions.getMaxFragmentLength().setServer(true);
						FPeerExtensions.getMaxFragmentLength().setExtensionData(extData);
						FPeerExtensions.getMaxFragmentLength().setEnabled(true);
						break;
					}
					case (0x2): {
						FPeerExtensions.getClientCertURLs().setServer(true);
						FPeerExtensions.getClientCertURLs().setExtensionData(extData);
						FPeerExtensions.getClientCertURLs().setEnabled(true);
						break;
					}
					case (0x3): {
						FPeerExtensions.getTrustedCAs().setServer(true);
						FPeerExtensions.getTrustedCAs().setExtensionData(extData);
						FPeerExtensions.getTrustedCAs().setEnabled(true);
						break;
					}
					case (0x4): {
						FPeerExtensions.getTruncatedHMAC().setServer(true);
						FPeerExtensions.getTruncatedHMAC().setExtensionData(extData);
						FPeerExtensions.getTruncatedHMAC().setEnabled(true);
						break;
					}
					case (0x5): {
						FPeerExtensions.getCertificateStatus().setStatusType(TSBCertificateStatusType.cstOCSP);
						FPeerExtensions.getCertificateStatus().setServer(true);
						FPeerExtensions.getCertificateStatus().setExtensionData(extData);
						FPeerExtensions.getCertificateStatus().setEnabled(true);
						break;
					}
					case (0x6): {
						FPeerExtensions.getUserName().setServer(true);
						FPeerExtensions.getUserName().setExtensionData(extData);
						FPeerExtensions.getUserName().setEnabled(true);
						break;
					}
					case (0x9): {
						if (!FUseNewServerCertificateTypeExtension) {
							FPeerExtensions.getServerCertificateType().setServer(true);
							FPeerExtensions.getServerCertificateType().setExtensionData(extData);
							FPeerExtensions.getServerCertificateType().setEnabled(true);
						}

						if (!FUseNewClientCertificateTypeExtension) {
							FPeerExtensions.getClientCertificateType().setServer(true);
							FPeerExtensions.getClientCertificateType().setExtensionData(extData);
							FPeerExtensions.getClientCertificateType().setEnabled(true);
						}
						break;
					}
					case (0xa): {
						FPeerExtensions.getECCurves().setServer(true);
						FPeerExtensions.getECCurves().setExtensionData(extData);
						FPeerExtensions.getECCurves().setEnabled(true);
						break;
					}
					case (0xb): {
						FPeerExtensions.getECPoints().setServer(true);
						FPeerExtensions.getECPoints().setExtensionData(extData);
						FPeerExtensions.getECPoints().setEnabled(true);
						break;
					}
					case (0xd): {
						FPeerExtensions.getSignatureAlgorithms().setServer(true);
						FPeerExtensions.getSignatureAlgorithms().setExtensionData(extData);
						FPeerExtensions.getSignatureAlgorithms().setEnabled(true);
						break;
					}
					case (0xe): {
						FPeerExtensions.getUseSRTP().setServer(true);
						FPeerExtensions.getUseSRTP().setExtensionData(extData);
						FPeerExtensions.getUseSRTP().setEnabled(true);
						break;
					}
					case (0xf): {
						FPeerExtensions.getHeartbeat().setServer(true);
						FPeerExtensions.getHeartbeat().setExtensionData(extData);
						FPeerExtensions.getHeartbeat().setEnabled(true);
						break;
					}
					case (0x10): {
						FPeerExtensions.getAppLayerProtocolNegotiation().setServer(true);
						FPeerExtensions.getAppLayerProtocolNegotiation().setExtensionData(extData);
						FPeerExtensions.getAppLayerProtocolNegotiation().setEnabled(true);
						break;
					}
					case (0x11): {
						FPeerExtensions.getCertificateStatus().setStatusType(TSBCertificateStatusType.cstMultiOCSP);
						FPeerExtensions.getCertificateStatus().setServer(true);
						FPeerExtensions.getCertificateStatus().setExtensionData(extData);
						FPeerExtensions.getCertificateStatus().setEnabled(true);
						break;
					}
					case (0x13): {
						FPeerExtensions.getClientCertificateType().setServer(true);
						FPeerExtensions.getClientCertificateType().setExtensionData(extData);
						FPeerExtensions.getClientCertificateType().setEnabled(true);
						FUseNewClientCertificateTypeExtension = true;
						break;
					}
					case (0x14): {
						FPeerExtensions.getServerCertificateType().setServer(true);
						FPeerExtensions.getServerCertificateType().setExtensionData(extData);
						FPeerExtensions.getServerCertificateType().setEnabled(true);
						FUseNewServerCertificateTypeExtension = true;
						break;
					}
					case (0x17): {
						// Only presence matters here, so no data is stored.
						FPeerExtensions.getExtendedMasterSecret().setServer(true);
						FPeerExtensions.getExtendedMasterSecret().setEnabled(true);
						break;
					}
					case (0x23): {
						FPeerExtensions.setStatelessTLS(true);
						TElSessionTicketSSLExtension extension = new TElSessionTicketSSLExtension();
						try {
							extension.setExtensionData(extData);
							// The ticket is copied before the temporary extension object is freed
							// below.
							FSessionTicket = SBBufferUtils.cloneArray(extension.getTicket());
						} finally {
							Object[] os = {extension};
							SBUtils.freeAndNil(os);
							extension = (TElSessionTicketSSLExtension) os[0];
						}

						break;
					}
					case (0x29): {
						FPeerExtensions.getPreSharedKey().setServer(true);
						FPeerExtensions.getPreSharedKey().setExtensionData(extData);
						FPeerExtensions.getPreSharedKey().setEnabled(true);
						break;
					}
					case (0x2a): {
						// Early data is recorded only for the disposition with ordinal 2. Under
						// any other disposition this extension is skipped.
						switch (disposition.fpcOrdinal()) {
						case 2:{
							FPeerExtensions.setEarlyData(true);
							break;

						}default:{
							break;

						}}

						break;
					}
					case (0x2b): {
						FPeerExtensions.getSupportedVersions().setServer(true);
						FPeerExtensions.getSupportedVersions().setExtensionData(extData);
						FPeerExtensions.getSupportedVersions().setEnabled(true);
						break;
					}
					case (0x2f): {
						// Certificate authorities (and OID filters below) are taken only under the
						// disposition with ordinal 4.
						switch (disposition.fpcOrdinal()) {
						case 4:{
							FPeerExtensions.getCertificateAuthorities().setServer(true);
							FPeerExtensions.getCertificateAuthorities().setExtensionData(extData);
							FPeerExtensions.getCertificateAuthorities().setEnabled(true);
							break;

						}default:{
							break;

						}}

						break;
					}
					case (0x30): {
						switch (disposition.fpcOrdinal()) {
						case 4:{
							FPeerExtensions.getOIDFilters().setServer(true);
							FPeerExtensions.getOIDFilters().setExtensionData(extData);
							FPeerExtensions.getOIDFilters().setEnabled(true);
							break;

						}default:{
							break;

						}}

						break;
					}
					case (0x33): {
						FPeerExtensions.getKeyShare().setServer(true);
						FPeerExtensions.getKeyShare().setExtensionData(extData);
						FPeerExtensions.getKeyShare().setEnabled(true);
						break;
					}
					case (0xff01): {
						FPeerExtensions.getRenegotiationInfo().setServer(true);
						FPeerExtensions.getRenegotiationInfo().setExtensionData(extData);
						FPeerExtensions.getRenegotiationInfo().setEnabled(true);
						break;
					}
					default: {
						// Unrecognised types are appended, so repeated types each get their own
						// slot.
						int n = FPeerExtensions.getOtherCount();
						FPeerExtensions.setOtherCount(n + 1);
						FPeerExtensions.getOtherExtension(n).setExtensionData(extData);
						FPeerExtensions.getOtherExtension(n).setExtensionType(extType);
						break;
					}
					}
				}
				else {
					int n = FPeerExtensions.getOtherCount();
					FPeerExtensions.setOtherCount(n + 1);
					FPeerExtensions.getOtherExtension(n).setExtensionData(extData);
					FPeerExtensions.getOtherExtension(n).setExtensionType(extType);
				}

				offset = offset + extSize;
				number -= extSize;
			}

			// Truncation needs both sides to enable it, a version other than 32, and a suite with
			// a nonzero MAC size. The MAC is then cut to 10 bytes.
			if (FVersion != 32 && FExtensions.getTruncatedHMAC().getEnabled() && FPeerExtensions.getTruncatedHMAC().getEnabled() && ((FTLS1CurrentCipherSuite.HashSize & 0xff) > 0)) {
				FTLS1CurrentCipherSuite.RealHashSize = 10;
			}

			// The limit applies only when the server echoes the same value we asked for; otherwise
			// FMaxFragmentLength keeps its previous value. Ordinals 0 to 3 map to 2^(9+n), for
			// example 2 gives 2048.
			if (FExtensions.getMaxFragmentLength().getEnabled() && FPeerExtensions.getMaxFragmentLength().getEnabled() && (FPeerExtensions.getMaxFragmentLength().getMaxLength().fpcOrdinal() == FExtensions.getMaxFragmentLength().getMaxLength().fpcOrdinal())) {
				switch (FExtensions.getMaxFragmentLength().getMaxLength().fpcOrdinal()) {
				case 0:{
					FMaxFragmentLength = 512;
					break;

				}case 1:{
					FMaxFragmentLength = 1024;
					break;

				}case 2:{
					FMaxFragmentLength = 2048;
					break;

				}case 3:{
					FMaxFragmentLength = 4096;
					break;

				}default:{
					FMaxFragmentLength = 2048;
					break;

				}}


			}

			// Whether we may answer heartbeats depends on our own mode. Both flags are recomputed
			// on every call, so they drop back to false when either side omits the extension.
			if (FExtensions.getHeartbeat().getEnabled() && FPeerExtensions.getHeartbeat().getEnabled() && (((FExtensions.getHeartbeat().getMode()) & 0xff) == 1)) {
				FHeartbeatAllowResponse = true;
			}
			else {
				FHeartbeatAllowResponse = false;
			}

			// Whether we may send heartbeats depends on the mode the server announced.
			if (FExtensions.getHeartbeat().getEnabled() && FPeerExtensions.getHeartbeat().getEnabled() && (((FPeerExtensions.getHeartbeat().getMode()) & 0xff) == 1)) {
				FHeartbeatAllowRequest = true;
			}
			else {
				FHeartbeatAllowRequest = false;
			}

			// A PSK is taken only under the disposition with ordinal 1 and only when both sides
			// enabled the extension.
			if (FExtensions.getPreSharedKey().getEnabled() && FPeerExtensions.getPreSharedKey().getEnabled() && (disposition.fpcOrdinal() == 1)) {
				// The server has selected one of our identities. Use the PSK matching the identity.
				if ((FPeerExtensions.getPreSharedKey().getSelectedIdentity() >= 0) && 
				(FExtensions.getPreSharedKey().getCount() > FPeerExtensions.getPreSharedKey().getSelectedIdentity())) {
					// The selected index has already been checked to lie in [0, count). The
					// callback runs before the secret and key exchange are switched.
					if (FOnKeySelected.method.code != null) {
						FOnKeySelected.invoke(this, FExtensions.getPreSharedKey().getIdentities(FPeerExtensions.getPreSharedKey().getSelectedIdentity()).getIdentity());
					}

					FTLS13PSKSecret = FExtensions.getPreSharedKey().getIdentities(FPeerExtensions.getPreSharedKey().getSelectedIdentity()).getPreSharedKey();
					FRenegotiating = FExtensions.getPreSharedKey().getIdentities(FPeerExtensions.getPreSharedKey().getSelectedIdentity()).getResumptionPSK();
					FTLS1CurrentCipherSuite.KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaPSK;
				}
				else {
					// The server has selected an invalid / nonexistent identity. Generate a fake PSK.
					FTLS13PSKSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS13PSKSecret, new byte[32], false, true);
					// In this branch the key exchange algorithm and FRenegotiating are left
					// unchanged.
					SBRandom.sbRndGenerate(FTLS13PSKSecret, 0, FTLS13PSKSecret != null ? ((FTLS13PSKSecret).length) : 0);
				}
			}
			else {
				// Clear the secret only when the server sent no PSK extension. If the server sent
				// one that we did not enable, the old secret is kept.
				if ((disposition.fpcOrdinal() == 1) && !FPeerExtensions.getPreSharedKey().getEnabled()) {
					FTLS13PSKSecret = new byte[0];
				}
			}

			// The callback runs last, so it sees every flag and limit set above.
			if (FOnExtensionsReceived.method.code != null) {
				FOnExtensionsReceived.invoke(this, disposition);
			}
		} finally {
// Release extData on every exit, including the early returns and exceptions.
byte[][] tempHolder_0 = new byte[1][]; 
system.fpc_initialize_array_dynarr(tempHolder_0, 0); 
tempHolder_0[0] = extData;
SBUtils.releaseArray(tempHolder_0);
extData = tempHolder_0[0];
		}
	}

	// Sends a buffer as records no larger than the owner's FMaxFragmentLength.
	public static final void sendBufferFragmented(SendFragmentedState state, byte[] buf, int offset, int size) {
		int count;
		int n;

		count = 0;
		// A size of 0 sends nothing. For example, 5000 bytes with a limit of 2048 go out as 2048,
		// 2048 and 904.
		while (size > count) {
			n = (int) SBUtils.min((size - count), state.owner.FMaxFragmentLength);

			if (!state.Encrypted) {
				state.owner.tls1SendOnRecordLayer(state.ContentType, buf, offset + count, n, state.Epoch);
			}
			else {
				state.owner.tls1SendEncrypted(state.ContentType, buf, offset + count, n, state.Epoch);
			}

			count += n;
		}
	}

	/**
	 * Sends up to three buffers as one logical message with a single content type and epoch,
	 * staying within FMaxFragmentLength.
	 */
	protected final void tls1SendFragmented(TSSL3ContentType contentType, byte[] buf1, int offset1, int size1, byte[] buf2, int offset2, int size2, byte[] buf3, int offset3, int size3, boolean encrypted, int epoch) {
		SendFragmentedState state = new SendFragmentedState();
		state.Epoch = epoch;
		state.ContentType = contentType;
		state.Encrypted = encrypted;
		state.owner = this;
		// The combined size decides the path. When it is over the limit, each buffer is split on
		// its own, so no record spans two buffers. For example, 1500 + 1500 with a 2048 limit
		// gives two records of 1500.
		if ((size1 + size2 + size3) > state.owner.FMaxFragmentLength) {
			if (size1 > 0) {
				sendBufferFragmented(state, buf1, offset1, size1);
			}

			if (size2 > 0) {
				sendBufferFragmented(state, buf2, offset2, size2);
			}

			if (size3 > 0) {
				sendBufferFragmented(state, buf3, offset3, size3);
			}
		}
		else {
			// Plaintext that fits is packed into one record. The overload is chosen by the last
			// nonzero size, so an empty buf2 is still passed when size3 is nonzero. If all sizes
			// are 0, a single call with size1 is still made.
			if (!state.Encrypted) {
				if (size3 != 0) {
					state.owner.tls1SendOnRecordLayer(state.ContentType, buf1, offset1, size1, buf2, offset2, size2, buf3, offset3, size3, state.Epoch);
				}
				else {
					if (size2 != 0) {
						state.owner.tls1SendOnRecordLayer(state.ContentType, buf1, offset1, size1, buf2, offset2, size2, state.Epoch);
					}
					else {
						state.owner.tls1SendOnRecordLayer(state.ContentType, buf1, offset1, size1, state.Epoch);
					}
				}
			}
			else {
				// Encrypted data always goes as one record per nonempty buffer, even when the
				// total would fit in one.
				if (size1 > 0) {
					state.owner.tls1SendEncrypted(state.ContentType, buf1, offset1, size1, state.Epoch);
				}

				if (size2 > 0) {
					state.owner.tls1SendEncrypted(state.ContentType, buf2, offset2, size2, state.Epoch);
				}

				if (size3 > 0) {
					state.owner.tls1SendEncrypted(state.ContentType, buf3, offset3, size3, state.Epoch);
				}
			}
		}
	}
}
