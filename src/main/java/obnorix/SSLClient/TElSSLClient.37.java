package obnorix.SSLClient;
import org.freepascal.rtl.system;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TSBInteger;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSSL3ContentType;

public class TElSSLClient extends TElSSLClass 
{
	protected byte[] FDecBuffer;
	protected TElSymmetricCrypto FInputCrypto;
	protected TElSymmetricCrypto FOutputCrypto;
	protected long FTLS1ClientSeqNum;
	protected byte[] FTLS1ClientWriteIV;
	protected long FTLS1ServerSeqNum;
	protected byte[] FTLS1ServerWriteIV;
	protected TSSL3CipherSuite FTLS1CurrentCipherSuite = new TSSL3CipherSuite();
	
	protected final boolean tls13DecryptRecord(byte[][] data, int offset, int len, TSSL3ContentType[] contentType, TSBInteger bytesCopied)
	{
		byte[] tag = new byte[16];
		byte[] header = new byte[0];
		byte[] buf = new byte[0];
		boolean result, success;
		int resp, bufLen;
		
		result = false;
		TSBInteger.assign(0).fpcDeepCopy(bytesCopied);
		header = (byte[])system.fpc_setlength_dynarr_generic(header, new byte[5], false, true);

		// TLS 1.3 record header used as additional authenticated data
		header[0] = 23;
		header[1] = 3;
		header[2] = 3;
		header[3] = (byte)((len >>> 8) & 0xff);
		header[4] = (byte)(len & 0xff);

		if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS13DecryptRecord", obnorix.Base.SBStrUtils.intToStr(len));

		if (FInputCrypto == null)
		{
			doError(73734, true, false);
			doCloseConnection(obnorix.Base.TSBCloseReason.crError);
			return true;
		}

		success = false;
		resp = 0;
		try
		{
			if (FInputCrypto.getMode().fpcOrdinal() == 5)
			{
				if (len < 16)
					return true;
				
				buf = tls13PrepareAEADNonce(FTLS1ServerSeqNum, FTLS1ServerWriteIV);
				FInputCrypto.setTagSize(16);
				FInputCrypto.setNonce(buf);
				success = true;
			}
			else if (FInputCrypto.getMode().fpcOrdinal() == 6)
			{
				if ((FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 17) && (len < 8) || (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 16) && (len < 16))
					return true;
				
				buf = tls13PrepareAEADNonce(FTLS1ServerSeqNum, FTLS1ServerWriteIV);
				if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() != 17)
					FInputCrypto.setTagSize(16);
				else
					FInputCrypto.setTagSize(8);
				
				FInputCrypto.setNonce(buf);
				success = true;
			}
			else if (FInputCrypto.getMode().fpcOrdinal() == 7)
			{
				if (len < 16)
					return true;
				
				buf = tls13PrepareAEADNonce(FTLS1ServerSeqNum, FTLS1ServerWriteIV);
				FInputCrypto.setTagSize(16);
				FInputCrypto.setNonce(buf);
				((obnorix.Base.TElAEADChaCha20Poly1305SymmetricCrypto)(FInputCrypto)).setAAD(header);
				// the last 16 bytes of the record hold the Poly1305 tag
				obnorix.Base.SBBufferUtils.sbMove(data[0], offset + len - 16, tag, 0, 16);
				((obnorix.Base.TElAEADChaCha20Poly1305SymmetricCrypto)(FInputCrypto)).setTag(tag);
				((obnorix.Base.TElAEADChaCha20Poly1305SymmetricCrypto)(FInputCrypto)).setPoly1305Mode(obnorix.Base.TSBPoly1305Mode.pmDefault);
				success = true;
			}
		}
		catch (java.lang.Exception __ex)
		{
			success = false;
			if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				obnorix.Base.SBDumper.Dumper.writeException(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS13DecryptRecord", __ex);
		}

		resp = 0;
		try
		{		
			int tempp;
			if (success)
			{
				if (FInputCrypto.getMode().fpcOrdinal() == 5 || FInputCrypto.getMode().fpcOrdinal() == 6)
				{
					tempp = header == null ? 0 : header.length;
					byte[][] decBuf = new byte[][] { FDecBuffer };
					resp = FInputCrypto.decryptAEAD(header, 0, tempp, data[0], offset, len, decBuf, 0, resp);
					FDecBuffer = decBuf[0];

					tempp = header == null ? 0 : header.length;
					decBuf = new byte[][] { FDecBuffer };
					resp = FInputCrypto.decryptAEAD(header, 0, tempp, data[0], offset, len, decBuf, 0, resp);
					FDecBuffer = decBuf[0];
				}
				else if (FInputCrypto.getMode().fpcOrdinal() == 7)
				{
					byte[][] decBuf = new byte[][] { FDecBuffer };
					resp = FInputCrypto.decryptUpdate(data[0], offset, len - 16, decBuf, 0, len - 16);
					FDecBuffer = decBuf[0];
				}
			}
		}
		catch (java.lang.Exception __ex)
		{
			success = false;
			if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				obnorix.Base.SBDumper.Dumper.writeException(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS13DecryptRecord", __ex);
		}

		if (success)
		{
			bufLen = resp;
			if (bufLen >= 0)
			{
				// strip the zero padding; the last non-zero byte is the real content type
				while (bufLen > 0 && (FDecBuffer[bufLen - 1] & 0xff) == 0)
					bufLen--;
				
				if (bufLen >= 1)
				{
					contentType[0] = SBSSLClient.convertTLS13ContentType((byte)( FDecBuffer[bufLen - 1] & 0xff ));
					obnorix.Base.SBBufferUtils.sbMove(FDecBuffer, 0, data[0], offset, bufLen - 1);
					TSBInteger.assign(bufLen - 1).fpcDeepCopy(bytesCopied);
					result = true;
				}
				else
					result = false;
			}
			else
				result = false;
		}
		else
			result = false;

		if (result)
			FTLS1ServerSeqNum = FTLS1ServerSeqNum + 1;
		
		return result;
	}

	protected final void tls13EncryptRecord(byte[] data, int offset, int len, byte[][] result, int resultOffset, TSBInteger bytesCopied)
	{
		byte[] buf = new byte[0];
		byte[] header = new byte[0];
		int l, l1;
		
		// TLS 1.3 record header used as additional authenticated data
		header = (byte[])system.fpc_setlength_dynarr_generic(header, new byte[5], false, true);
		header[0] = 23;
		header[1] = 3;
		header[2] = 3;
		header[3] = 0;
		header[4] = 0;

		if (FOutputCrypto == null)
		{
			doError(73734, true, false);
			doCloseConnection(obnorix.Base.TSBCloseReason.crError);
			return;
		}

		if ((FOutputCrypto.getMode().fpcOrdinal() == 5) || (FOutputCrypto.getMode().fpcOrdinal() == 6))
		{
			buf = tls13PrepareAEADNonce(FTLS1ClientSeqNum, FTLS1ClientWriteIV);
			
			if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() != 17)
				FOutputCrypto.setTagSize(16);
			else
				FOutputCrypto.setTagSize(8);
			
			l = len + FOutputCrypto.getTagSize();
			header[3] = (byte)((l >>> 8) & 0xff);
			header[4] = (byte)(l & 0xff);
			FOutputCrypto.setNonce(buf);
			TSBInteger.assign(0).fpcDeepCopy(bytesCopied);
			l = header == null ? 0 : header.length;
			l1 = FOutputCrypto.encryptAEAD(header, 0, l, data, offset, len, result, 0, TSBInteger.assign(bytesCopied));
			TSBInteger.assign(l1).fpcDeepCopy(bytesCopied);
			l = header == null ? 0 : header.length;
			l1 = FOutputCrypto.encryptAEAD(header, 0, l, data, offset, len, result, resultOffset, TSBInteger.assign(bytesCopied));
			TSBInteger.assign(l1).fpcDeepCopy(bytesCopied);
		}
		else if (FOutputCrypto.getMode().fpcOrdinal() == 7)
		{
			len = len + 16;
			header[3] = (byte)((len >>> 8) & 0xff);
			header[4] = (byte)(len & 0xff);
			byte[] nonce = tls13PrepareAEADNonce(FTLS1ClientSeqNum, FTLS1ClientWriteIV);
			FOutputCrypto.setTagSize(16);
			FOutputCrypto.setNonce(nonce);
			((obnorix.Base.TElAEADChaCha20Poly1305SymmetricCrypto)(FOutputCrypto)).setAAD(header);
			((obnorix.Base.TElAEADChaCha20Poly1305SymmetricCrypto)(FOutputCrypto)).setPoly1305Mode(obnorix.Base.TSBPoly1305Mode.pmDefault);
			TSBInteger.assign(len - 16).fpcDeepCopy(bytesCopied);
			l1 = FOutputCrypto.encryptUpdate(data, offset, len - 16, result, resultOffset, TSBInteger.assign(bytesCopied));
			TSBInteger.assign(l1).fpcDeepCopy(bytesCopied);
			// append the Poly1305 tag after the ciphertext
			for (l = 0; l < FOutputCrypto.getTagSize(); l++)
			{
				result[0][resultOffset + bytesCopied.value + l] = (byte)(((obnorix.Base.TElAEADChaCha20Poly1305SymmetricCrypto)(FOutputCrypto)).getTag_2()[l] & 0xff);
			}
			
			TSBInteger.plus(bytesCopied, FOutputCrypto.getTagSize()).fpcDeepCopy(bytesCopied);
		}
		FTLS1ClientSeqNum = FTLS1ClientSeqNum + 1;
	}
}
