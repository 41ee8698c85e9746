package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509CertificateChain;
import obnorix.Base.TSBCloseReason;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBAlertLevel;
import obnorix.SSLCommon.TSBReceiveState;
import obnorix.SSLCommon.TSSL3ContentType;
import obnorix.SSLCommon.TSSLVersion;

/**
 * Client side of the record layer: gathers each record header and body into FByteBuffer and passes
 * finished records to the parser for the active protocol version.
 */
public class TElSSLClient extends TElSSLClass
{
	protected byte[] FByteBuffer;
	protected int FByteBufferIndex;
	protected int FByteBufferNeeded;
	protected TElX509CertificateChain FChain;
	protected TElMemoryCertStorage FClientCertificates;
	protected boolean FRenegotiating;
	protected int FECCurve;
	protected byte FSSL2PaddingLength;
	protected TSBReceiveState FSSL2ReceiveState;
	protected short FSSL2RecordLength;
	protected TSBReceiveState FSSL3ReceiveState;
	protected short FSSL3RecordLength;
	protected TSSL3ContentType FSSL3RecordType;
	protected boolean FConnectionOpened;
	protected TSSL3CipherSuite FTLS1CurrentCipherSuite = new TSSL3CipherSuite();
	protected TSBReceiveState FTLS1ReceiveState;
	protected short FTLS1RecordLength;
	protected TSSL3ContentType FTLS1RecordType;
	protected TSSLVersion FDTLSVersionID = new TSSLVersion();

	// Version flags used here: 1 = SSL 2.0, 2 = SSL 3.0, 4 = TLS 1.0, 8 = TLS 1.1, 16 = TLS 1.2, 32 = TLS 1.3.
	// Minor versions 30, 31 and 11 are detection states that are resolved from the first bytes received.
	protected final void analyzeBuffer(  )
	{
// Each branch handles the bytes gathered in FByteBuffer, then sets FByteBufferNeeded and
// FByteBufferIndex for the next read. Error paths return early and skip the connection-opened step
// at the end.
int stateOrdinal;
int Idx;

		if ( (((FSSLVersion.Major&0xff) == 2)) && (((FSSLVersion.Minor&0xff) == 30)) )
		{
			// SSL 2.0 records have the high bit of the first byte set
			if ( ((FByteBuffer[0] & 0xff) >>> 7) != 1 )
			{
				FSSLVersion.Major =  (byte)(3);
				FSSLVersion.Minor =  (byte)(0);
				FSSL3ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
				// The first byte is already stored at index 0, so four more bytes complete the
				// five-byte record header.
				FByteBufferNeeded = 4;
				FByteBufferIndex = 1;
			}
			else
			{
				FSSLVersion.Major =  (byte)(2);
				FSSLVersion.Minor =  (byte)(0);
				FSSL2ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
				// One more byte completes the two-byte SSL 2.0 header.
				FByteBufferNeeded = 1;
				FByteBufferIndex = 1;
				FVersion = 1;
			}
		}
		else
		if ( (((FSSLVersion.Major&0xff) == 2)) && (((FSSLVersion.Minor&0xff) == 31)) )
		{
			if ( ((FByteBuffer[0] & 0xff) >>> 7) != 1 )
			{
				FSSLVersion.Major =  (byte)(3);
				FSSLVersion.Minor =  (byte)(1);
				FTLS1ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
				// When SSL 3.0 is enabled together with TLS 1.0 or TLS 1.2, the version stays open
				// as 3.11. Both receive states are primed, and the next record header decides
				// between them.
				if ((short)(FVersions & 2) == 2 && ((short)(FVersions & 4) == 4 || (short)(FVersions & 16) == 16))
				{
					FSSLVersion.Minor =  (byte)(11);
					FSSL3ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
					ssl3CopyHandshakeParameters();
				}
				FByteBufferNeeded = 4;
				FByteBufferIndex = 1;
			}
			else
			{
				FSSLVersion.Major =  (byte)(2);
				FSSLVersion.Minor =  (byte)(0);
				FSSL2ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
				FByteBufferNeeded = 1;
				FByteBufferIndex = 1;
				FVersion = 1;
			}
		}
		else
		if ( (((FSSLVersion.Major&0xff) == 3)) && (((FSSLVersion.Minor&0xff) == 11)) )
		{
			// the record header's protocol version selects the actual version
			if ( ((FByteBuffer[1] & 0xff) == 3) && ((FByteBuffer[2] & 0xff) == 0) )
			{
				FSSLVersion.Major =  (byte)(3);
				FSSLVersion.Minor =  (byte)(0);
				FSSL3ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
				FVersion = 2;
				FByteBufferNeeded = 0;
				FByteBufferIndex = 0;
			}
			else
			if ( ((FByteBuffer[1] & 0xff) == 3) && ((FByteBuffer[2] & 0xff) == 1) )
			{
				FSSLVersion.Major =  (byte)(3);
				FSSLVersion.Minor =  (byte)(1);
				FTLS1ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
				FVersion = 4;
				FByteBufferNeeded = 0;
				FByteBufferIndex = 0;
			}
			else
			if ( (((FByteBuffer[1] & 0xff) == 3) && ((FByteBuffer[2] & 0xff) == 2)) || (FUseDTLS) )
			{
				FSSLVersion.Major =  (byte)(3);
				FSSLVersion.Minor =  (byte)(2);
				FTLS1ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
				FVersion = 8;
				FByteBufferNeeded = 0;
				FByteBufferIndex = 0;
			}
			else
			{
				FSSLVersion.Major =  (byte)(3);
				FSSLVersion.Minor =  (byte)(3);
				FTLS1ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
				FVersion = 16;
				FByteBufferNeeded = 0;
				FByteBufferIndex = 0;
			}
			// Runs again with the resolved version so its header branch handles the five header
			// bytes already buffered. The zeroed count and index are then overwritten by that
			// branch.
			analyzeBuffer();
		}
		else
		if ( (((FSSLVersion.Major&0xff) == 3)) && (((FSSLVersion.Minor&0xff) == 0)) )
		{
			stateOrdinal = FSSL3ReceiveState.fpcOrdinal();
			if (stateOrdinal >= 0)
			{
				if (stateOrdinal == 0)
				{
					FSSL3ReceiveState = TSBReceiveState.rsRecordWanted;
					// Big-endian 16-bit body length from header bytes 3 and 4. For example, 0x01
					// and 0x00 give 256, so 0 to 65535 bytes follow.
					FSSL3RecordLength = (short)(((((FByteBuffer[3] & 0xff) << 8) | (FByteBuffer[4] & 0xff))&0xffff));
					switch ( FByteBuffer[0] & 0xff )
					{
						case (int)20:
							FSSL3RecordType = TSSL3ContentType.ctChangeCipherSpec;
						break;
						case (int)21:
							FSSL3RecordType = TSSL3ContentType.ctAlert;
						break;
						case (int)22:
							FSSL3RecordType = TSSL3ContentType.ctHandshake;
						break;
						case (int)23:
							FSSL3RecordType = TSSL3ContentType.ctApplicationData;
						break;
						case (int)24:
							FSSL3RecordType = TSSL3ContentType.ctHeartbeat;
						break;
						default:
							FSSL3RecordType = TSSL3ContentType.ctUnknown;
							// An unknown content type is fatal. The length is cleared, an alert is
							// sent, and the connection is closed before any body is read.
							FSSL3RecordLength = 0;
							ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adUnexpectedMessage);
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
							doCloseConnection(TSBCloseReason.crError);
							return;
					}
					FByteBufferNeeded =  (int)FSSL3RecordLength&0xffff;
					FByteBufferIndex = 0;
				}
				else
				if (stateOrdinal == 1)
				{
					FSSL3ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
					// State and count are set before parsing, so anything the parser changes in
					// them stays in effect. Only the index is reset afterwards.
					FByteBufferNeeded = 5;
					ssl3ParseOnRecordLayer(FByteBuffer, (int)FSSL3RecordLength&0xffff, FSSL3RecordType);
					FByteBufferIndex = 0;
				}
			}
		}
		else
		if ( (((FSSLVersion.Major&0xff) == 2)) && (((FSSLVersion.Minor&0xff) == 0)) )
		{
			stateOrdinal = FSSL2ReceiveState.fpcOrdinal();
			if (stateOrdinal >= 0)
			{
				if (stateOrdinal != 0)
				{
					Idx = stateOrdinal - 1;
					if (stateOrdinal != 1)
					{
						if (Idx == 1)
						{
							// three-byte header: the third byte is the padding length
							FByteBufferIndex = 0;
							FSSL2PaddingLength =  (byte)(FByteBuffer[2] & 0xff);
							// In a three-byte header the top two bits are flags, leaving a 14-bit
							// length. For example, 0x01 and 0x00 give 256.
							FSSL2RecordLength = (short)(((((FByteBuffer[0] & 0x3f) << 8) | (FByteBuffer[1] & 0xff))&0xffff));
							FSSL2ReceiveState = TSBReceiveState.rsRecordWanted;
							FByteBufferNeeded =  (int)FSSL2RecordLength&0xffff;
						}
					}
					else
					{
						FSSL2ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
						// The next SSL 2.0 header starts with two bytes, and a third may be
						// requested later.
						FByteBufferNeeded = 2;
						ssl2ParseOnRecordLayer(FByteBuffer, (int)FSSL2RecordLength&0xffff);
						FByteBufferIndex = 0;
					}
				}
				else
				{
					// In a two-byte header the top bit is the flag, leaving a 15-bit length. For
					// example, 0x80 and 0x10 give 16.
					FSSL2RecordLength = (short)(((((FByteBuffer[0] & 0x7f) << 8) | (FByteBuffer[1] & 0xff))&0xffff));
					FSSL2ReceiveState = TSBReceiveState.rsRecordWanted;
					// a set high bit means a two-byte header without padding
					if ((FByteBuffer[0] & 0x80) != 0)
					{
						FByteBufferNeeded =  (int)FSSL2RecordLength&0xffff;
						FByteBufferIndex = 0;
						FSSL2PaddingLength = 0;
					}
					else
					{
						FByteBufferNeeded = 1;
						// Index 2 places the padding-length byte after the two header bytes
						// already read.
						FByteBufferIndex = 2;
						FSSL2ReceiveState = TSBReceiveState.rsOneByteWanted;
					}
				}
			}
		}
		else
		if ( (((FSSLVersion.Major&0xff) == 3)) && ((((FSSLVersion.Minor&0xff) == 1) || ((FSSLVersion.Minor&0xff) == 2) || ((FSSLVersion.Minor&0xff) == 3)) && (FVersion != 32)) )
		{
			stateOrdinal = FTLS1ReceiveState.fpcOrdinal();
			if (stateOrdinal >= 0)
			{
				if (stateOrdinal == 0)
				{
					FTLS1ReceiveState = TSBReceiveState.rsRecordWanted;
					FTLS1RecordLength = (short)(((((FByteBuffer[3] & 0xff) << 8) | (FByteBuffer[4] & 0xff))&0xffff));
					switch ( FByteBuffer[0] & 0xff )
					{
						case (int)20:
							FTLS1RecordType = TSSL3ContentType.ctChangeCipherSpec;
						break;
						case (int)21:
							FTLS1RecordType = TSSL3ContentType.ctAlert;
						break;
						case (int)22:
							FTLS1RecordType = TSSL3ContentType.ctHandshake;
						break;
						case (int)23:
							FTLS1RecordType = TSSL3ContentType.ctApplicationData;
						break;
						case (int)24:
							FTLS1RecordType = TSSL3ContentType.ctHeartbeat;
						break;
						default:
							FTLS1RecordType = TSSL3ContentType.ctUnknown;
							FTLS1RecordLength = 0;
							tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adUnexpectedMessage);
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
							doCloseConnection(TSBCloseReason.crError);
							return;
					}
					FByteBufferNeeded =  (int)FTLS1RecordLength&0xffff;
					FByteBufferIndex = 0;
				}
				else
				if (stateOrdinal == 1)
				{
					FTLS1ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
					FByteBufferNeeded = 5;
// The one-element array lets the parser replace the buffer. Whatever it leaves there is copied
// back into FByteBuffer.
byte[][] bufferRef = new byte[1][];
system.fpc_initialize_array_dynarr(bufferRef, 0);
bufferRef[0] = FByteBuffer;
tls1ParseOnRecordLayer(bufferRef, 0, (int)FTLS1RecordLength&0xffff, FTLS1RecordType, 0, 0L );
FByteBuffer = bufferRef[0];
					FByteBufferIndex = 0;
				}
			}
		}
		else
		if ( (((FSSLVersion.Major&0xff) == 3)) && ((((FSSLVersion.Minor&0xff) == 4)) || ((((FSSLVersion.Minor&0xff) == 3)) && (FVersion == 32))) )
		{
			stateOrdinal = FTLS1ReceiveState.fpcOrdinal();
			if (stateOrdinal >= 0)
			{
				if (stateOrdinal == 0)
				{
					FTLS1ReceiveState = TSBReceiveState.rsRecordWanted;
					FTLS1RecordLength = (short)(((((FByteBuffer[3] & 0xff) << 8) | (FByteBuffer[4] & 0xff))&0xffff));
					switch ( FByteBuffer[0] & 0xff )
					{
						case (int)20:
							FTLS1RecordType = TSSL3ContentType.ctChangeCipherSpec;
						break;
						case (int)21:
							FTLS1RecordType = TSSL3ContentType.ctAlert;
						break;
						case (int)22:
							FTLS1RecordType = TSSL3ContentType.ctHandshake;
						break;
						case (int)23:
							FTLS1RecordType = TSSL3ContentType.ctApplicationData;
						break;
						case (int)24:
							FTLS1RecordType = TSSL3ContentType.ctHeartbeat;
						break;
						default:
							FTLS1RecordType = TSSL3ContentType.ctUnknown;
							FTLS1RecordLength = 0;
							tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adUnexpectedMessage);
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
							doCloseConnection(TSBCloseReason.crError);
							return;
					}
					FByteBufferNeeded =  (int)FTLS1RecordLength&0xffff;
					FByteBufferIndex = 0;
				}
				else
				if (stateOrdinal == 1)
				{
					FTLS1ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
					FByteBufferNeeded = 5;
byte[][] bufferRef = new byte[1][];
system.fpc_initialize_array_dynarr(bufferRef, 0);
bufferRef[0] = FByteBuffer;
tls13ParseOnRecordLayer(bufferRef, 0, (int)FTLS1RecordLength&0xffff, FTLS1RecordType, 0, 0L );
FByteBuffer = bufferRef[0];
					FByteBufferIndex = 0;
				}
			}
		}
		else
		if (FUseDTLS)
		{
			// Records are parsed only when the DTLS version matches the negotiated one. This path
			// passes FByteBufferIndex as the length and does not reset the index or the receive
			// state.
			if ( ((FDTLSVersionID.Major&0xff) == (FSSLVersion.Major&0xff)) && ((FDTLSVersionID.Minor&0xff) == (FSSLVersion.Minor&0xff)) )
			{
				switch ( FByteBuffer[0] & 0xff )
				{
					case (int)20:
						FTLS1RecordType = TSSL3ContentType.ctChangeCipherSpec;
					break;
					case (int)21:
						FTLS1RecordType = TSSL3ContentType.ctAlert;
					break;
					case (int)22:
						FTLS1RecordType = TSSL3ContentType.ctHandshake;
					break;
					case (int)23:
						FTLS1RecordType = TSSL3ContentType.ctApplicationData;
					break;
					case (int)24:
						FTLS1RecordType = TSSL3ContentType.ctHeartbeat;
					break;
					default:
						tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adUnexpectedMessage);
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
						doCloseConnection(TSBCloseReason.crError);
						return;
				}
byte[][] bufferRef = new byte[1][];
system.fpc_initialize_array_dynarr(bufferRef, 0);
bufferRef[0] = FByteBuffer;
dtlsParseOnRecordLayer(bufferRef, 0, FByteBufferIndex, FTLS1RecordType);
FByteBuffer = bufferRef[0];
			}
		}
		// The flag is cleared before connection info is filled and doOpenConnection runs, so the
		// open event fires once per set flag.
		if (FConnectionOpened)
		{
			FConnectionOpened = false;
			// TLS 1.3 records key exchange group and signature details. Earlier versions record
			// the elliptic curve instead.
			if (FVersion == 32)
				((TElClientSSLConnectionInfo)FConnectionInfo).initialize3((short)32, getActiveCipherSuite(), FChain, FClientCertificates, getSessionID(), FRenegotiating, FTLS1CurrentCipherSuite.KeyExchangeGroup, FTLS1CurrentCipherSuite.KeyExchangeAlgorithm, FTLS1CurrentCipherSuite.KeyExchangeBits, FTLS1CurrentCipherSuite.SignatureAlgorithm, FTLS1CurrentCipherSuite.PublicKeyBits);
			else
				((TElClientSSLConnectionInfo)FConnectionInfo).initialize2(FVersion, getActiveCipherSuite(), FChain, FClientCertificates, getSessionID(), FRenegotiating, FECCurve);
			doOpenConnection();
		}
	}


}
