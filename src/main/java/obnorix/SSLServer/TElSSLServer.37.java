package obnorix.SSLServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.SBSSLConstants;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElCustomSSLExtension;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;

public class TElSSLServer extends TElSSLClass
{

	protected byte[] FHandshakeBufferToSecret;

	protected TSSL3SecureParams FTLS1SecureParams = new TSSL3SecureParams();

	protected TElServerSSLExtensions FExtensions;

	protected TElClientSSLExtensions FPeerExtensions;

	/**
	 * Serializes one extension as type (2 bytes, big‑endian), length (2 bytes, big‑endian), then
	 * the body. A null body gives a 4-byte header with length 0. Bodies over 65535 bytes would
	 * have their length truncated to the low 16 bits. The extension is marked server-side before
	 * its data is read.
	 */
	public static final byte[] saveExtension(ServerNestedVars vars, TElCustomSSLExtension extension)
	{
		byte[] ExtData = new byte[0];
		extension.setServer(true);
		byte[] buf = extension.getExtensionData();
		int Len = 0;
		int Type = extension.getExtensionType();

		if(buf != null)
			Len = buf.length;

		// two bytes of type, two bytes of length, then the extension body
		ExtData = (byte[])system.fpc_setlength_dynarr_generic(ExtData, new byte[Len + 4], false, true);
		ExtData[0] =(byte)((Type >>> 8) & 0xFF);
		ExtData[1] =(byte)(Type & 0xFF);
		ExtData[2] =(byte)((Len >>> 8) & 0xFF);
		ExtData[3] =(byte)(Len & 0xFF);
		SBBufferUtils.sbMove(buf, 0, ExtData, 4, Len);

		return ExtData;
	}

	/**
	 * Writes only the 4-byte header with a zero length, for extensions that carry no body.
	 */
	public static final byte[] saveBlankExtension(ServerNestedVars vars, int extType)
	{
		byte[] ExtData = new byte[0];
		ExtData = (byte[])system.fpc_setlength_dynarr_generic(ExtData, new byte[4], false, true);

		ExtData[0] =(byte)((extType >>> 8) & 0xFF);
		ExtData[1] =(byte)(extType & 0xFF);
		ExtData[2] = 0;
		ExtData[3] = 0;

		return ExtData;
	}

	/**
	 * Appends extData to the end of vars.Extensions, growing the array. Null extData adds nothing.
	 */
	public static final void addExtension(ServerNestedVars vars, byte[] extData)
	{
		int i;

		i = 0;
		if(vars.Extensions != null)
		  i = vars.Extensions.length;

		vars.Extensions = (byte[])system.fpc_setlength_dynarr_generic(vars.Extensions, new byte[i + ((extData != null) ? extData.length : 0)], false, true);
		SBBufferUtils.sbMove(extData, 0, vars.Extensions, i, (extData != null) ? extData.length : 0);
	}

	/**
	 * Builds the TLS 1.3 extension block for one message kind. Disposition ordinals 1, 2 and 4
	 * each select a fixed set of built-in extensions. Other extensions are added in any of the
	 * cases whose own disposition matches.
	 */
	protected final byte[] tls13WriteExtensions(TSBSSLExtensionDisposition disposition)
	{
		byte[] result = new byte[0];
		int i;
		ServerNestedVars vars = new ServerNestedVars();
		vars.hiddenExtensions = new byte[0];

		// the first two bytes are reserved for the total length of the extension block
		vars.Extensions = (byte[])system.fpc_setlength_dynarr_generic(vars.Extensions, new byte[2], false, true);
		switch (disposition.fpcOrdinal())
		{
			case 1 : 
				if(FExtensions.getSupportedVersions().getEnabled())
					addExtension(vars, saveExtension(vars, FExtensions.getSupportedVersions()));
				if(FExtensions.getKeyShare().getEnabled())
					addExtension(vars, saveExtension(vars, FExtensions.getKeyShare()));
				if(FExtensions.getPreSharedKey().getEnabled())
					addExtension(vars, saveExtension(vars, FExtensions.getPreSharedKey()));
				break;
			case 2 : 
				if(FExtensions.getEarlyData())
					addExtension(vars, saveBlankExtension(vars, (int)42));
				if(FExtensions.getAppLayerProtocolNegotiation().getEnabled())
					addExtension(vars, saveExtension(vars, FExtensions.getAppLayerProtocolNegotiation()));
				break;
			case 4 : 
				if(FExtensions.getClientAuthStatusRequest().getEnabled())
					addExtension(vars, saveExtension(vars, FExtensions.getClientAuthStatusRequest()));
				if(FExtensions.getSignatureAlgorithms().getEnabled())
					addExtension(vars, saveExtension(vars, FExtensions.getSignatureAlgorithms()));
				if(FExtensions.getOIDFilters().getEnabled())
					addExtension(vars, saveExtension(vars, FExtensions.getOIDFilters()));
				if(FExtensions.getCertificateAuthorities().getEnabled())
					addExtension(vars, saveExtension(vars, FExtensions.getCertificateAuthorities()));
				break;
		}

		// Custom extensions always come after the built-in ones, in index order.
		for (i = 0; i <= FExtensions.getOtherCount() - 1; i++)
			if(FExtensions.getOtherExtension(i).getEnabled() && (disposition.fpcOrdinal() == FExtensions.getOtherExtension(i).getTLS13Disposition().fpcOrdinal()))
				addExtension(vars, saveExtension(vars, FExtensions.getOtherExtension(i)));

		// If nothing but the 2-byte length prefix was written, an empty array is returned rather
		// than a block with a zero length. The caller can then leave the block out entirely.
		i = ((vars.Extensions != null) ? vars.Extensions.length : 0) - 2;
		if(i <= 0)
		  result = SBUtils.emptyArray();
		else
		{

			// The total length excludes the 2-byte prefix itself. For example, one 8-byte
			// extension gives a 10-byte array with prefix 0x00 0x08.
			vars.Extensions[0] =(byte)((i >>> 8) & 0xFF);
			vars.Extensions[1] =(byte)(i & 0xFF);
			result = vars.Extensions;
		}

		return result;
	}

	protected final void tls1CalculateMasterSecret(byte[] preMasterSecret)
	{
		byte[] localLabel = new byte[0];
		byte[] localSeed = new byte[0];
		byte[] preMaster = new byte[0];
		byte[] result = new byte[0];
		TElHashFunction hash = null;
		TElHashFunction hash2 = null;

		// A premaster secret that is null or shorter than 8 bytes takes the random branch below.
		// The handshake then goes on with a master secret the client cannot match, and no error is
		// raised here.
		if((preMasterSecret != null) && (preMasterSecret.length >= 8))
		{
			// The extended form is used only when both this side and the peer have the extension
			// enabled. Otherwise the classic label with a 64-byte client‑then‑server random seed
			// is used.
			if(!FExtensions.getExtendedMasterSecret().getEnabled() || !FPeerExtensions.getExtendedMasterSecret().getEnabled())
			{
				localLabel = TByteArrayConst.assign(SBSSLConstants.SB_SSL_MASTER_SECRET);
				localSeed = (byte[])system.fpc_setlength_dynarr_generic(localSeed, new byte[64], false, true);
				SBBufferUtils.sbMove(FTLS1SecureParams.ClientRandom, 0, localSeed, 0, 32);
				SBBufferUtils.sbMove(FTLS1SecureParams.ServerRandom, 0, localSeed, 32, 32);
			}
			else
			{
				// extended master secret: the seed is the hash of the handshake messages
				localLabel = TByteArrayConst.assign(SBSSLConstants.SB_SSL_EXTENDED_MASTER_SECRET);
				// For this version value, the seed is a single hash using the suite's PRF hash.
				// Other versions use the concatenated 36-byte digest built below.
				if(FVersion == 16)
				{
					hash = new TElHashFunction(FTLS1SecureParams.CipherSuite.PRFHashAlgorithm, (TElCustomCryptoProvider)null);
					try 
					{
						hash.update(FHandshakeBufferToSecret, 0, (FHandshakeBufferToSecret != null) ? FHandshakeBufferToSecret.length : 0);
						localSeed = hash.finish();
					}
					finally
					{
            // freeAndNil takes an array slot, so the hash is wrapped and read back to pick up the
            // nil.
            Object[] tempObject = {hash};
						SBUtils.freeAndNil(tempObject);
            hash = (TElHashFunction)(TElHashFunction)tempObject[0];
					}
				}
				else
				{
					// MD5 (16 bytes) followed by SHA-1 (20 bytes)
					hash = new TElHashFunction(28930, (TElCustomCryptoProvider)null);
					hash2 = new TElHashFunction(28929, (TElCustomCryptoProvider)null);
					try 
					{
						hash.update(FHandshakeBufferToSecret, 0, (FHandshakeBufferToSecret != null) ? FHandshakeBufferToSecret.length : 0);
						hash2.update(FHandshakeBufferToSecret, 0, (FHandshakeBufferToSecret != null) ? FHandshakeBufferToSecret.length : 0);
						preMaster = hash.finish();
						result = hash2.finish();
					}
					finally
					{
            Object[] tempObject2 = {hash};
						SBUtils.freeAndNil(tempObject2);
            hash = (TElHashFunction)(TElHashFunction)tempObject2[0];
            Object[] tempObject3 = {hash2};
						SBUtils.freeAndNil(tempObject3);
            hash2 = (TElHashFunction)(TElHashFunction)tempObject3[0];
					}

					localSeed = (byte[])system.fpc_setlength_dynarr_generic(localSeed, new byte[36], false, true);
					SBBufferUtils.sbMove(preMaster, 0, localSeed, 0, 16);
					SBBufferUtils.sbMove(result, 0, localSeed, 16, 20);
				}
			}

			// The PRF gets its own copy of the premaster secret, so wiping preMaster afterwards
			// leaves the caller's array untouched.
			preMaster = SBBufferUtils.cloneArray(preMasterSecret);
			result = tls1PRF(preMaster, localLabel, localSeed, 48);
			// Only the first 48 bytes are copied. MasterSecret must already be at least 48 bytes
			// long.
			SBBufferUtils.sbMove(result, 0, FTLS1SecureParams.MasterSecret, 0, 48);
			// Intermediate secrets are released right after use rather than left for collection.
			byte[][] tempObject4 = {localLabel};
			SBUtils.releaseArray(tempObject4);
      localLabel = (byte[])(byte[])tempObject4[0];
			byte[][] tempObject5 = {preMaster};
			SBUtils.releaseArray(tempObject5);
      preMaster = (byte[])(byte[])tempObject5[0];
			byte[][] tempObject6 = {localSeed};
			SBUtils.releaseArray(tempObject6);
      localSeed = (byte[])(byte[])tempObject6[0];
			byte[][] tempObject7 = {result};
			SBUtils.releaseArray(tempObject7);
      result = (byte[])(byte[])tempObject7[0];
		}
		else
		{
			// too short a premaster secret: fill the master secret with random bytes
			SBRandom.sbRndGenerate(FTLS1SecureParams.MasterSecret, 0, ((FTLS1SecureParams.MasterSecret != null) ? FTLS1SecureParams.MasterSecret.length : 0));
		}
	}

	protected final void tls1CalculateKeys()
	{
		byte[] localLabel = new byte[0];
		byte[] localSeed = new byte[0];
		byte[] preMaster = new byte[0];
		byte[] result = new byte[0];
		int i = 0;

		if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1CalculateKeys", "Start");

		preMaster = (byte[])system.fpc_setlength_dynarr_generic(preMaster, new byte[48], false, true);
		SBBufferUtils.sbMove(FTLS1SecureParams.MasterSecret, 0, preMaster, 0, 48);
		localSeed = (byte[])system.fpc_setlength_dynarr_generic(localSeed, new byte[64], false, true);
		// Key expansion seeds with server random then client random. The master secret seed in
		// tls1CalculateMasterSecret uses the reverse order, and the two must not be swapped.
		SBBufferUtils.sbMove(FTLS1SecureParams.ServerRandom, 0, localSeed, 0, 32);
		SBBufferUtils.sbMove(FTLS1SecureParams.ClientRandom, 0, localSeed, 32, 32);
		localLabel = TByteArrayConst.assign(SBSSLConstants.SB_SSL_KEY_EXPANSION);
		// Key block size is twice the sum of IV, MAC and key sizes, one of each per direction. For
		// example, IV 16, MAC 20 and key 16 give 2*16 + 2*20 + 2*16 = 104 bytes. The & 0xff turns
		// each signed byte size into 0..255.
		i = ((FTLS1SecureParams.CipherSuite.IVSize & 0xff) << 1) +
		  ((FTLS1SecureParams.CipherSuite.HashSize & 0xff) << 1) + ((FTLS1SecureParams.CipherSuite.KeySize & 0xff) << 1);
		result = tls1PRF(preMaster, localLabel, localSeed, i);
		byte[][] tempObject = {localLabel};
		SBUtils.releaseArray(tempObject);
    localLabel = (byte[])(byte[])tempObject[0];

		// For DTLS, the old MAC secrets are kept before new keys replace them. Records from the
		// previous epoch can still be checked.
		if(FUseDTLS)
		{
			FTLS1SecureParams.PrevServerWriteMACSecret = SBBufferUtils.cloneArray(FTLS1SecureParams.ServerWriteMACSecret);
			FTLS1SecureParams.PrevClientWriteMACSecret = SBBufferUtils.cloneArray(FTLS1SecureParams.ClientWriteMACSecret);
		}

		FTLS1SecureParams.ClientWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FTLS1SecureParams.ClientWriteKey, new byte[FTLS1SecureParams.CipherSuite.KeySize & 0xff], false, true);
		FTLS1SecureParams.ServerWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FTLS1SecureParams.ServerWriteKey, new byte[FTLS1SecureParams.CipherSuite.KeySize & 0xff], false, true);
		FTLS1SecureParams.ClientWriteMACSecret = (byte[])system.fpc_setlength_dynarr_generic(FTLS1SecureParams.ClientWriteMACSecret, new byte[FTLS1SecureParams.CipherSuite.HashSize & 0xff], false, true);
		FTLS1SecureParams.ServerWriteMACSecret = (byte[])system.fpc_setlength_dynarr_generic(FTLS1SecureParams.ServerWriteMACSecret, new byte[FTLS1SecureParams.CipherSuite.HashSize & 0xff], false, true);
		FTLS1SecureParams.ClientWriteIV = (byte[])system.fpc_setlength_dynarr_generic(FTLS1SecureParams.ClientWriteIV, new byte[FTLS1SecureParams.CipherSuite.IVSize & 0xff], false, true);
		FTLS1SecureParams.ServerWriteIV = (byte[])system.fpc_setlength_dynarr_generic(FTLS1SecureParams.ServerWriteIV, new byte[FTLS1SecureParams.CipherSuite.IVSize & 0xff], false, true);

		// key block layout: client MAC, server MAC, client key, server key, client IV, server IV
		SBBufferUtils.sbMove(result, 0, FTLS1SecureParams.ClientWriteMACSecret, 0, FTLS1SecureParams.CipherSuite.HashSize & 0xff);
		SBBufferUtils.sbMove(result, FTLS1SecureParams.CipherSuite.HashSize & 0xff, FTLS1SecureParams.ServerWriteMACSecret, 0, FTLS1SecureParams.CipherSuite.HashSize & 0xff);
		SBBufferUtils.sbMove(result, (FTLS1SecureParams.CipherSuite.HashSize & 0xff) << 1, FTLS1SecureParams.ClientWriteKey, 0, FTLS1SecureParams.CipherSuite.KeySize & 0xff);
		SBBufferUtils.sbMove(result, ((FTLS1SecureParams.CipherSuite.HashSize & 0xff) << 1) + (FTLS1SecureParams.CipherSuite.KeySize & 0xff), FTLS1SecureParams.ServerWriteKey, 0, FTLS1SecureParams.CipherSuite.KeySize & 0xff);
		SBBufferUtils.sbMove(result, ((FTLS1SecureParams.CipherSuite.KeySize & 0xff) << 1) + ((FTLS1SecureParams.CipherSuite.HashSize & 0xff) << 1), FTLS1SecureParams.ClientWriteIV, 0, FTLS1SecureParams.CipherSuite.IVSize & 0xff);
		SBBufferUtils.sbMove(result, ((FTLS1SecureParams.CipherSuite.KeySize & 0xff) << 1) + ((FTLS1SecureParams.CipherSuite.HashSize & 0xff) << 1) + (FTLS1SecureParams.CipherSuite.IVSize & 0xff), FTLS1SecureParams.ServerWriteIV, 0, FTLS1SecureParams.CipherSuite.IVSize & 0xff);

		// Exportable suites replace the write keys and IVs taken from the key block with further
		// PRF outputs. The block values only serve as input to this step.
		if(FTLS1SecureParams.CipherSuite.Exportable)
		{
			// The final key length depends on the cipher: 8 bytes for ordinal 3, otherwise 16. The
			// same value becomes the new KeySize.
			if(FTLS1SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 3)
				i = 8;
			else
			  i = 16;

			preMaster = (byte[])system.fpc_setlength_dynarr_generic(preMaster, new byte[FTLS1SecureParams.CipherSuite.KeySize & 0xff], false, true);
			SBBufferUtils.sbMove(FTLS1SecureParams.ClientWriteKey, 0, preMaster, 0, FTLS1SecureParams.CipherSuite.KeySize & 0xff);
			localSeed = (byte[])system.fpc_setlength_dynarr_generic(localSeed, new byte[64], false, true);
			SBBufferUtils.sbMove(FTLS1SecureParams.ClientRandom, 0, localSeed, 0, 32);
			SBBufferUtils.sbMove(FTLS1SecureParams.ServerRandom, 0, localSeed, 32, 32);
			localLabel = TByteArrayConst.assign(SBSSLConstants.SB_SSL_CLIENT_WRITE_KEY);
			result = tls1PRF(preMaster, localLabel, localSeed, i);
			FTLS1SecureParams.ClientWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FTLS1SecureParams.ClientWriteKey, new byte[i], false, true);
			byte[][] tempObject2 = {localLabel};
			SBUtils.releaseArray(tempObject2);
      localLabel = (byte[])(byte[])tempObject2[0];
			localLabel = TByteArrayConst.assign(SBSSLConstants.SB_SSL_SERVER_WRITE_KEY);

			SBBufferUtils.sbMove(result, 0, FTLS1SecureParams.ClientWriteKey, 0, i);
			// The buffer is reused for the server key. It must be overwritten only after the
			// client key has been copied out of result. This still works because preMaster keeps
			// its KeySize length from above and both keys share that length.
			SBBufferUtils.sbMove(FTLS1SecureParams.ServerWriteKey, 0, preMaster, 0, FTLS1SecureParams.CipherSuite.KeySize & 0xff);

			result = tls1PRF(preMaster, localLabel, localSeed, i);
			byte[][] tempObject3 = {localLabel};
			SBUtils.releaseArray(tempObject3);
      localLabel = (byte[])(byte[])tempObject3[0];
			FTLS1SecureParams.ServerWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FTLS1SecureParams.ServerWriteKey, new byte[i], false, true);
 			SBBufferUtils.sbMove(result, 0, FTLS1SecureParams.ServerWriteKey, 0, i);
			// KeySize is overwritten here, so the exportable block must run only once per
			// derivation. The IV step below reads IVSize, not KeySize.
			FTLS1SecureParams.CipherSuite.KeySize = (byte)i;

			localLabel = TByteArrayConst.assign(SBSSLConstants.SB_SSL_IV_BLOCK);
			// Export IVs are drawn from an empty secret and the randoms alone. One call yields
			// both IVs: client first, then server.
			result = tls1PRF(SBUtils.emptyArray(), localLabel, localSeed, (FTLS1SecureParams.CipherSuite.IVSize & 0xff) << 1);
			byte[][] tempObject4 = {localLabel};
			SBUtils.releaseArray(tempObject4);
      localLabel = (byte[])(byte[])tempObject4[0];

			FTLS1SecureParams.ServerWriteIV = (byte[])system.fpc_setlength_dynarr_generic(FTLS1SecureParams.ServerWriteIV, new byte[FTLS1SecureParams.CipherSuite.IVSize & 0xff], false, true);
			FTLS1SecureParams.ClientWriteIV = (byte[])system.fpc_setlength_dynarr_generic(FTLS1SecureParams.ClientWriteIV, new byte[FTLS1SecureParams.CipherSuite.IVSize & 0xff], false, true);

			SBBufferUtils.sbMove(result, 0, FTLS1SecureParams.ClientWriteIV, 0, FTLS1SecureParams.CipherSuite.IVSize & 0xff);
			SBBufferUtils.sbMove(result, FTLS1SecureParams.CipherSuite.IVSize & 0xff, FTLS1SecureParams.ServerWriteIV, 0, FTLS1SecureParams.CipherSuite.IVSize & 0xff);
		}

		byte[][] tempObject2 = {result};
		SBUtils.releaseArray(tempObject2);
    result = (byte[])(byte[])tempObject2[0];
		byte[][] tempObject3 = {localSeed};
		SBUtils.releaseArray(tempObject3);
    localSeed = (byte[])(byte[])tempObject3[0];
		byte[][] tempObject4 = {preMaster};
		SBUtils.releaseArray(tempObject4);
    preMaster = (byte[])(byte[])tempObject4[0];
	}

}
