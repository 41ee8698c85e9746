package obnorix.SSLServer;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.TElSSLClass;

/**
 * SSL Server
 */
public class TElSSLServer extends TElSSLClass
{
	
	protected boolean FRenegotiating;
	
	// Session-specific secure parameters: server random, session ID and cipher suite.
	protected TSSL3SecureParams FSSL3SecureParams = new TSSL3SecureParams();
	
	protected byte[] FOutBuffer;
	
	/**
	 * Storage holding the server certificates. It can also hold a chain of server certificates.
	 */
	protected TElCustomCertStorage FCertStorage;
	
	protected int FCertificateIndex;
	
	protected boolean FForceCertificateChain;
	
	protected int FMaxFragmentLength;
	
	protected byte[] FDecBuffer;
	
	protected final void ssl3SendEncrypted(byte contentType, byte[] header, int headerOffset, int headerLen, byte[] body, int bodyOffset, int bodyLen) 
	{
		int ct;
		ct = (contentType) & 0xff;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendEncrypted", "[2], CT=" + SBStrUtils.intToStr(ct));
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendEncrypted", header, 0, headerLen);
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendEncrypted", body, 0, bodyLen);
		}
		if (((headerLen + bodyLen) > FMaxFragmentLength) || ((headerLen + bodyLen) > ((FDecBuffer != null) ? FDecBuffer.length : 0))) {
			ssl3SendEncrypted((byte)ct, header, headerOffset, headerLen);
			ssl3SendEncrypted((byte)ct, body, bodyOffset, bodyLen);
		} else {
			SBBufferUtils.sbMove(header, headerOffset, FDecBuffer, 0, headerLen);
			SBBufferUtils.sbMove(body, bodyOffset, FDecBuffer, headerLen, bodyLen);
			ssl3SendEncrypted((byte)ct, FDecBuffer, 0, headerLen + bodyLen);
		}
	}

	
	
	protected final void ssl3SendServerHello() 
	{
		int i;
		int sidLen;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendServerHello", "Start");
		}

		FVersion = 2;
		FOutBuffer[0] = 3;
		FOutBuffer[1] = 0;
		for (i = 0;i <= 31; i++) {
			FSSL3SecureParams.ServerRandom[i] = (byte)(SBRandom.sbRndGenerate(256) & 0xff);
			FOutBuffer[2 + i] = (byte)(FSSL3SecureParams.ServerRandom[i] & 0xff);
		}

		if (!FRenegotiating) {
			FSSL3SecureParams.SessionID = (byte[])system.fpc_setlength_dynarr_generic(FSSL3SecureParams.SessionID, new byte[32], false, true);
			FOutBuffer[34] = (byte)32;
			for (i = 0;i <= 31; i++) {
				FSSL3SecureParams.SessionID[i] = (byte)(SBRandom.sbRndGenerate(256) & 0xff);
			}
			sidLen = 32;
		} else {
			sidLen = (FSSL3SecureParams.SessionID != null) ? FSSL3SecureParams.SessionID.length : 0;
			FOutBuffer[34] = (byte)(sidLen & 0xff);
		}

		SBBufferUtils.sbMove(FSSL3SecureParams.SessionID, 0, FOutBuffer, 35, sidLen);
		FOutBuffer[35 + sidLen] = (byte)(FSSL3SecureParams.CipherSuite.first & 0xff);
		FOutBuffer[36 + sidLen] = (byte)(FSSL3SecureParams.CipherSuite.second & 0xff);
		FOutBuffer[37 + sidLen] = 0;

		ssl3SendOnHandshakeLayer(2, FOutBuffer, 0, 38 + sidLen);
		if ((FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 4) || (FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 3)) {
			SBSSLServer.prepareSSLServerEnvironment();
		}
	}

	protected final void ssl3SendServerCertificate() 
	{
		int i;
		int len;
		int certLen;
		int lLen;
		int pos;
		ArrayList certs = null;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendServerCertificate", "Start");
		}

		if (!FForceCertificateChain)
		{
			// saving the server certificate
			saveCertificate(FCertStorage.getCertificate(FCertificateIndex));

			certLen = FCertStorage.getCertificate(FCertificateIndex).getCertificateSize();
			len = certLen + 3;
			FOutBuffer[0] = (byte)((len >>> 16) & 0xff);
			FOutBuffer[1] = (byte)((len >>> 8) & 0xff);
			FOutBuffer[2] = (byte)(len & 0xff);
			FOutBuffer[3] = (byte)((certLen >>> 16) & 0xff);
			FOutBuffer[4] = (byte)((certLen >>> 8) & 0xff);
			FOutBuffer[5] = (byte)(certLen & 0xff);
			SBBufferUtils.sbMove(FCertStorage.getCertificate(FCertificateIndex).getCertificateBinary(), 0, FOutBuffer, 6, certLen);
			ssl3SendOnHandshakeLayer(11, FOutBuffer, 0, certLen + 6);
		}
		else
		{
			certs = new ArrayList();
			try
			{
				getCertificateChain(certs);

				// saving certificate chain
				saveCertificateChain(certs);

				len = 0;
				lLen = certs.getCount() - 1;
				if (lLen >= 0)
				{
					for (i = 0; i <= lLen; i++)
					{
						len += 3 + ((TElX509Certificate)(certs.getItem(i))).getCertificateSize();
					}
				}

				FOutBuffer[0] = (byte)((len >>> 16) & 0xff);
				FOutBuffer[1] = (byte)((len >>> 8) & 0xff);
				FOutBuffer[2] = (byte)(len & 0xff);
				lLen = certs.getCount() - 1;
				if (lLen >= 0)
				{
					pos = 3;
					for (i = 0; i <= lLen; i++)
					{
						certLen = ((TElX509Certificate)(certs.getItem(i))).getCertificateSize();
						FOutBuffer[pos] = (byte)((certLen >>> 16) & 0xff);
						FOutBuffer[pos + 1] = (byte)((certLen >>> 8) & 0xff);
						FOutBuffer[pos + 2] = (byte)(certLen & 0xff);
						pos += 3;
						SBBufferUtils.sbMove(((TElX509Certificate)(certs.getItem(i))).getCertificateBinary(), 0, FOutBuffer, pos, certLen);
						pos += certLen;
					}
				}
			}
			finally
			{
				Object[] freeRef = new Object[]{certs};
				SBUtils.freeAndNil(freeRef);
				certs = (ArrayList)freeRef[0];
			}

			ssl3SendOnHandshakeLayer(11, FOutBuffer, 0, len + 3);
		}
	}

}
