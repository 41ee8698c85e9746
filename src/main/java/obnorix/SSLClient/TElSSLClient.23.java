package obnorix.SSLClient;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElKeyMaterialStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLCertificateTypeHandler;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBAlertLevel;
import obnorix.SSLCommon.TSBDigestAlgorithm;
import obnorix.SSLCommon.TSBSignatureAlgorithm;
import obnorix.SSLCommon.TSSL3HandshakeType;

public class TElSSLClient extends TElSSLClass
{
	protected boolean FCertificateRequestReceived;
	protected int FClientCertHashAlgorithm;
	protected TSBSignatureAlgorithm FClientCertSigAlgorithm;
	protected TElMemoryCertStorage FClientCertificates;
	protected int FClientRawKeyIndex;
	protected TElKeyMaterialStorage FClientRawKeys;
	protected byte[] FOutBuffer;
	protected TElServerSSLExtensions FPeerExtensions;
	protected TSSL3CipherSuite FTLS1CurrentCipherSuite = new TSSL3CipherSuite();

	/**
	 * Builds and sends the client's Certificate handshake message in one of three forms, chosen by
	 * the negotiated client certificate type.
	 */
	protected final void tls1SendClientCertificate()
	{
		int offset;
		byte[] certBin = new byte[0];
		byte[][] tempData = new byte[1][];
		// The body is written from this offset, leaving room in front of it; DTLS keeps 8 more
		// bytes than TLS (17 against 9).
		if ( !FUseDTLS )
			offset = 9;
		else
			offset = 17;
		try
		{
			if ( (SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel()
					.fpcOrdinal() != 0) )
				SBDumper.Dumper.writeString( TSBDumperDetailLevel
						.ddlDebug, getInternalObjectID(), "SSLClient",
						"SBSSLClient", "TElSSLClient",
						"TLS1SendClientCertificate", "Start" );
			// A disabled extension or a type with ordinal 0 sends a certificate chain; ordinal 2
			// sends a raw key; any other type goes through its handler.
			if ( !FPeerExtensions.getClientCertificateType()
					.getEnabled() ||
					( FPeerExtensions.getClientCertificateType()
							.getCertType().fpcOrdinal() == 0 ) )
			{
				// With no certificate request from the server, the message still goes out, as a
				// 3-byte zero list length and no certificates.
				if ( !FCertificateRequestReceived )
				{
					FOutBuffer[offset] = 0;
					FOutBuffer[offset + 1] = 0;
					FOutBuffer[offset + 2] = 0;
					tls1SendOnHandshakeLayer( TSSL3HandshakeType.
							htCertificate, FOutBuffer, offset, 3 );
				}
				else
				{
					int count = 0;
					if ( FClientCertificates.getCount() > 0 )
					{
						// Only the first certificate sets the hash and signature algorithms:
						// public key algorithm 0 gives RSA, 4 gives DSA, any other gives
						// anonymous.
						FClientCertHashAlgorithm = SBConstants.
								getHashAlgorithmBySigAlgorithm( FClientCertificates.
										getCertificate( 0 ).getSignatureAlgorithm() );
						if ( FClientCertificates.getCertificate( 0 )
								.getPublicKeyAlgorithm() !=
								(0) )
						{
							if ( FClientCertificates.getCertificate( 0 )
									.getPublicKeyAlgorithm() != (4) )
								FClientCertSigAlgorithm =
										TSBSignatureAlgorithm.saAnonymous;
							else
								FClientCertSigAlgorithm = TSBSignatureAlgorithm.saDSA;
						}
						else
							FClientCertSigAlgorithm = TSBSignatureAlgorithm.saRSA;
					}
					// Each entry adds a 3-byte length prefix. For certificates of 1000 and 500
					// bytes, count is 1506 and the body sent is 1509 bytes. An empty storage gives
					// count 0.
					for ( int i = 0, stop_1 = FClientCertificates.getCount() - 1; i <= stop_1;
							i++ )
						count += FClientCertificates.getCertificate( i ).getCertificateSize() + 3;
					FOutBuffer[offset] = (byte)((count >>> 16) & 0xFF);
					FOutBuffer[offset + 1] = (byte)((count >>> 8) & 0xFF);
					FOutBuffer[offset + 2] = (byte)(count & 0xFF);
					int offs = 3;
					for ( int i = 0, stop_2 = FClientCertificates.getCount() - 1; i <= stop_2;
							i++ )
					{
						int sz = FClientCertificates.getCertificate( i )
								.getCertificateSize();
						FOutBuffer[offset + offs] = (byte)((sz >>> 16) & 0xFF);
						FOutBuffer[offset + offs + 1] = (byte)((sz >>> 8) & 0xFF);
						FOutBuffer[offset + offs + 2] = (byte)(sz & 0xFF);
						offs += 3;
						SBBufferUtils.sbMove( FClientCertificates.getCertificate(
								i ).getCertificateBinary(), 0, FOutBuffer, offset + offs, sz );
						offs += sz;
					}
					tls1SendOnHandshakeLayer( TSSL3HandshakeType.htCertificate,
							FOutBuffer, offset, count + 3 );
				}
			}
			else if ( FPeerExtensions.getClientCertificateType()
					.getCertType().fpcOrdinal() != 2 )
			{
				TElSSLCertificateTypeHandler handler = getCertTypeHandler(
						FPeerExtensions.getClientCertificateType().getCertType() );
				if ( handler != null )
				{
					// The handler returns its data through a one-slot array. A return of -1 means
					// failure and ends the connection.
					tempData[0] = certBin;
					int cnt = handler.getDataForRemote( FTLS1CurrentCipherSuite.Index,
							FTLS1CurrentCipherSuite.KeyExchangeAlgorithm, tempData, 0 );
					certBin = tempData[0];
					if ( cnt != -1 )
					{
						int binSize = certBin != null ? certBin.length : 0;
						// The outer length covers the 4 bytes that follow it plus the data. For
						// 100 bytes of data, it holds 104 and 107 bytes are sent.
						FOutBuffer[offset] = (byte)((((binSize + 4)) >>> 16) & 0xFF);
						FOutBuffer[offset + 1] = (byte)((((binSize + 4)) >>> 8) & 0xFF);
						FOutBuffer[offset + 2] = (byte)(((binSize + 4)) & 0xFF);
						FOutBuffer[offset + 3] = 1;
						FOutBuffer[offset + 4] = (byte)((binSize >>> 16) & 0xFF);
						FOutBuffer[offset + 5] = (byte)((binSize >>> 8) & 0xFF);
						FOutBuffer[offset + 6] = (byte)(binSize & 0xFF);
						SBBufferUtils.sbMove( certBin, 0, FOutBuffer, offset + 7, binSize );
						tls1SendOnHandshakeLayer( TSSL3HandshakeType.htCertificate,
								FOutBuffer, offset, binSize + 7 );
					}
					else
					{
						// Each failure path does the same three steps in the same order: a fatal
						// bad_certificate alert, the error report, then the close.
						sslSendAlert( TSBAlertLevel.alFatal, TSBAlertDescription.
								adBadCertificate );
						doError( SBSSLCommon.convertAlertDescriptionToErrorCode(
								TSBAlertDescription.adBadCertificate ), true, false );
						doCloseConnection( TSBCloseReason.crError );
					}
				}
				else
				{
					sslSendAlert( TSBAlertLevel.alFatal, TSBAlertDescription.
							adBadCertificate );
					doError( SBSSLCommon.convertAlertDescriptionToErrorCode(
							TSBAlertDescription.adBadCertificate ), true, false );
					doCloseConnection( TSBCloseReason.crError );
				}
			}
			else
			{
				boolean found = false;
				// The index is reset first, so it stays -1 when no key matches.
				FClientRawKeyIndex = -1;
				// Only key material flagged as public whose algorithm suits the current cipher
				// suite is used. The first match is sent and the loop stops.
				for ( int i = 0, stop_4 = FClientRawKeys.getCount() - 1; i <= stop_4; i++ )
					if ( ( FClientRawKeys.getKeys( i ) instanceof TElRSAKeyMaterial ) ||
							( FClientRawKeys.getKeys( i ) instanceof TElDSAKeyMaterial ) ||
							( FClientRawKeys.getKeys( i ) instanceof TElECKeyMaterial ) )
						if ( ( (TElPublicKeyMaterial)FClientRawKeys.getKeys( i ) ).
								getPublicKey() )
							if ( (FClientRawKeys.getKeys( i ).getAlgorithm() == 29697) &&
									( (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 1) ||
											(FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 7)
											||
											( FTLS1CurrentCipherSuite.SignatureAlgorithm.
													fpcOrdinal() == 1 ) ) ||
									( (FClientRawKeys.getKeys( i ).getAlgorithm() == 29698) &&
											( FTLS1CurrentCipherSuite.SignatureAlgorithm.fpcOrdinal() == 2 ) ) ||
									( ( (FClientRawKeys.getKeys( i ).getAlgorithm() == 29701) ||
											(FClientRawKeys.getKeys( i ).getAlgorithm() == 29702) ) &&
											( (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 9) ||
													(FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 10) ) ) )
							{
								FClientRawKeyIndex = i;
								found = true;
								certBin = writeSubjectPublicKeyInfo( (TElPublicKeyMaterial)
										FClientRawKeys.getKeys( FClientRawKeyIndex ) );
								int binSize = certBin != null ? certBin.length : 0;
								// This form has no extra byte after the outer length. For 91 bytes
								// of key info, it holds 94 and 97 bytes are sent.
								FOutBuffer[offset] = (byte)((((binSize + 3)) >>> 16) & 0xFF);
								FOutBuffer[offset + 1] = (byte)((((binSize + 3)) >>> 8) & 0xFF);
								FOutBuffer[offset + 2] = (byte)(((binSize + 3)) & 0xFF);
								FOutBuffer[offset + 3] = (byte)((binSize >>> 16) & 0xFF);
								FOutBuffer[offset + 4] = (byte)((binSize >>> 8) & 0xFF);
								FOutBuffer[offset + 5] = (byte)(binSize & 0xFF);
								SBBufferUtils.sbMove( certBin, 0, FOutBuffer, offset + 6, binSize );
								tls1SendOnHandshakeLayer( TSSL3HandshakeType.htCertificate,
										FOutBuffer, offset, binSize + 6 );
								break;
							}
				if ( !found )
				{
					sslSendAlert( TSBAlertLevel.alFatal, TSBAlertDescription.
							adBadCertificate );
					doError( SBSSLCommon.convertAlertDescriptionToErrorCode(
							TSBAlertDescription.adBadCertificate ), true, false );
					doCloseConnection( TSBCloseReason.crError );
				}
			}
		}
		finally
		{
			// Release goes through the one-slot array, so certBin picks up whatever releaseArray
			// leaves in the slot.
			tempData[0] = certBin;
			SBUtils.releaseArray(tempData);
			certBin = tempData[0];
		}
	}

	// Maps the cipher suite's digest to a hash algorithm constant; 32767 when there is no match.
	public
	static final int $tls1SendCertificateVerify$1756$translateHashAlgorithmRev($SBSSLClient$$_fpc_nestedvars$421 nestedVars, TSBDigestAlgorithm alg)
	{
		switch ( alg.fpcOrdinal() )
		{
		case 1:
			return 28930;
		case 2:
			return 28929;
		case 3:
			return 28932;
		case 4:
			return 28933;
		case 5:
			return 28934;
		}
		return 32767;
	}

	/**
	 * Picks the hash for CertificateVerify, starting from the caller's value.
	 */
	public static final int $tls1SendCertificateVerify$1756$chooseHashAlgorithm($SBSSLClient$$_fpc_nestedvars$421 nestedVars, int hashAlgorithm) 
	{
		// With option bit 8 set, the caller's hash is kept unchanged.
		if ( ((short)(nestedVars.$self.getOptions() & 8) == 8) ) 
		return hashAlgorithm;
		// With option bit 256 set and a non-empty signature algorithm list from the peer, the
		// peer's first listed hash is used.
		if ( (((short)(nestedVars.$self.getOptions() & 256) == 256) && nestedVars.$self.FPeerExtensions.getSignatureAlgorithms().getEnabled()) && (nestedVars.$self.FPeerExtensions.getSignatureAlgorithms().getCount() > 0) )
		{
			hashAlgorithm = $tls1SendCertificateVerify$1756$translateHashAlgorithmIntRev(nestedVars, nestedVars.$self.FPeerExtensions.getSignatureAlgorithms().getHashAlgorithm(0));
		}
		else
		{
			int tmp = $tls1SendCertificateVerify$1756$translateHashAlgorithmRev(nestedVars, nestedVars.$self.FTLS1CurrentCipherSuite.DigestAlgorithm);
			// Otherwise the cipher suite's digest replaces the hash only when its digest size is
			// larger, so the hash is never downgraded.
			if ( SBUtils.getDigestSizeBits(hashAlgorithm) < SBUtils.getDigestSizeBits(tmp) )
			hashAlgorithm = tmp;
		}
		return hashAlgorithm;
	}
}
