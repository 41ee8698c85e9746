package obnorix.SSLServer;
import org.freepascal.rtl.system;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBDigestAlgorithm;

public class TElSSLServer extends TElSSLClass
{
	  protected long FClientSeqNum;
	  protected byte[] FHandshakeBuffer;
	  protected boolean FSecureHandshake;
	  protected long FServerSeqNum;
	  protected int FTLS1ClientEpoch;
	  protected int FTLS1ServerEpoch;
	  protected TSSL3SecureParams FTLS1SecureParams = new TSSL3SecureParams();
	  protected obnorix.Base.TElHashFunction FHandshakeMD5;
	  protected obnorix.Base.TElHashFunction FHandshakeSHA1;
	  
	  /**
	   * Computes the record MAC over seq number (8 bytes), type (1), version (2), length (2) and
	   * the data, keyed with the write MAC secret of endPoint; result goes to output[0] and its
	   * length to outputLength[0]. The epoch and seqnum arguments are used only under DTLS; plain
	   * TLS takes the stored per-side counter instead.
	   */
	  protected final void tls1CalculateMAC(byte[] data, int offset, int length, byte type, TSBEndPoint endPoint, final byte[][] output, final int[] outputLength, int epoch, long seqnum)
	  {
		int typecodeatype = type & 0xff;

		byte[] macsecret = new byte[0];
		byte[] mac = new byte[0];
		byte[] numstream = new byte[0];
		byte[] version = new byte[0];
		byte[] lenstream = new byte[0];
		byte[] typestream = new byte[0];
		  
		TSBDigestAlgorithm dalgo = TSBDigestAlgorithm.daNULL;
		if (((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)))
			obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1CalculateMAC", "Start");

		numstream = (byte[])system.fpc_setlength_dynarr_generic(numstream, new byte[8], false, true);
		version = (byte[])system.fpc_setlength_dynarr_generic(version, new byte[2], false, true);
		lenstream = (byte[])system.fpc_setlength_dynarr_generic(lenstream, new byte[2], false, true);
		typestream = (byte[])system.fpc_setlength_dynarr_generic(typestream, new byte[1], false, true);
		int keysize;
		int hsize;
		// While FSecureHandshake is set the previous cipher suite's digest and key sizes are used,
		// so records of a renegotiation keep the MAC of the suite still active on the wire.
		if (!FSecureHandshake)
		{
		  dalgo = FTLS1SecureParams.CipherSuite.DigestAlgorithm;

		  keysize = FTLS1SecureParams.CipherSuite.HashSize & 0xff;
		  hsize = FTLS1SecureParams.CipherSuite.RealHashSize & 0xff;
		}
		else
		{
		  dalgo = FTLS1SecureParams.PrevCipherSuite.DigestAlgorithm;

		  keysize = FTLS1SecureParams.PrevCipherSuite.HashSize & 0xff;
		  hsize = FTLS1SecureParams.PrevCipherSuite.RealHashSize & 0xff;
		}
		int realhashid;

		// Ordinal 1 takes the 16-byte branch and ordinal 2 the 20-byte branch; ordinals 3 to 5
		// give 32, 48 and 64 bytes, and any other ordinal yields an empty output with length 0.
		if (dalgo.fpcOrdinal() != 1)
		{
			if (dalgo.fpcOrdinal() != 2)
			{
				// MAC length and HMAC algorithm follow the digest algorithm; 32767 means unsupported
				if (dalgo.fpcOrdinal() != 3)
				{
					if (dalgo.fpcOrdinal() != 4)
					{
						if (dalgo.fpcOrdinal() != 5)
						{
							output[0] = obnorix.Base.SBUtils.emptyArray();
							outputLength[0] = 0;
							realhashid = 32767;
						}
						else
						{
							outputLength[0] = 64;
							realhashid = 29445;
						}
					}
					else
					{
						outputLength[0] = 48;
						realhashid = 29444;
					}
				}
				else
				{
					outputLength[0] = 32;
					realhashid = 29443;
				}
				// Only a known digest reaches the HMAC; the unsupported case has already set an
				// empty output and skips the rest.
				if (realhashid != 32767)
				{
					// The MAC key is keysize (HashSize) bytes, which may differ from the truncated
					// output size hsize used at the end.
					macsecret = (byte[])system.fpc_setlength_dynarr_generic(macsecret, new byte[keysize], false, true);
					if (endPoint.fpcOrdinal() != 1)
					{
					  // Under DTLS a record from an older epoch must be checked with the previous
					  // key, so the current key is used only when the epoch matches the one stored
					  // for that side.
					  if ((!FUseDTLS) || (FTLS1ClientEpoch == epoch))
					    obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.ClientWriteMACSecret, 0, macsecret, 0, keysize);
					  else
					    obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.PrevClientWriteMACSecret, 0, macsecret, 0, keysize);
					}
					else if ((!FUseDTLS) || (FTLS1ServerEpoch == epoch))
					  obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.ServerWriteMACSecret, 0, macsecret, 0, keysize);
					else
					  obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.PrevServerWriteMACSecret, 0, macsecret, 0, keysize);

					// For plain TLS the caller's seqnum is ignored and replaced by the counter
					// kept for the side that sent the record.
					if (!FUseDTLS)
					{
						if (endPoint.fpcOrdinal() != 1)
							seqnum = FClientSeqNum;
						else
							seqnum = FServerSeqNum;
					}
					else
					{
						// DTLS: the epoch goes into the upper 16 bits of the sequence number
						if ((short)(getOptions() & 2) == 0)
							seqnum = seqnum | (long)(epoch) << 48;
					}
					// Sequence number is written big-endian into 8 bytes as the MAC input expects.
					numstream[0] = (byte)(((int)(seqnum >>> 56)) & 0xff);
					numstream[1] = (byte)(((int)(seqnum >>> 48)) & 0xff);
					numstream[2] = (byte)(((int)(seqnum >>> 40)) & 0xff);
					numstream[3] = (byte)(((int)(seqnum >>> 32)) & 0xff);
					numstream[4] = (byte)(((int)(seqnum >>> 24)) & 0xff);
					numstream[5] = (byte)(((int)(seqnum >>> 16)) & 0xff);
					numstream[6] = (byte)(((int)(seqnum >>> 8)) & 0xff);
					numstream[7] = (byte)(((int)(seqnum)) & 0xff);

					// With DTLS and option bit 2 the version bytes are fixed at 3.1 instead of the
					// negotiated FSSLVersion.
					if ((!FUseDTLS) || ((short)(getOptions() & 2) != 2))
					{
					  version[0] = (byte)(FSSLVersion.Major & 0xff);
					  version[1] = (byte)(FSSLVersion.Minor & 0xff);
					}
					else
					{
					  version[0] = 3;
					  version[1] = 1;
					}
					// Length goes out as 16 bits big-endian, so only the low 16 bits of length
					// count; the HMAC still reads all length bytes of data.
					lenstream[0] = (byte)(length >>> 8 & 0xff);
					lenstream[1] = (byte)(length & 0xff);
					typestream[0] = (byte)typecodeatype;
					obnorix.Base.TElHMACKeyMaterial hmkeymaterial = new obnorix.Base.TElHMACKeyMaterial(null);
					hmkeymaterial.setKey(macsecret);
					obnorix.Base.TElHashFunction hf = new obnorix.Base.TElHashFunction(realhashid, hmkeymaterial);
					hf.update(numstream, 0, 8);
					hf.update(typestream, 0, 1);
					hf.update(version, 0, 2);
					hf.update(lenstream, 0, 2);
					hf.update(data, offset, length);
					// The order of the five updates is part of the MAC format; reordering them
					// changes every MAC and breaks interoperation.
					mac = hf.finish();

					java.lang.Object[] tempObjects = { hf };
					obnorix.Base.SBUtils.freeAndNil(tempObjects);
					hf = (obnorix.Base.TElHashFunction)tempObjects[0];

					java.lang.Object[] tempObjects2 = { hmkeymaterial };
					obnorix.Base.SBUtils.freeAndNil(tempObjects2);
					hmkeymaterial = (obnorix.Base.TElHMACKeyMaterial)tempObjects2[0];

					// Copies into output[0] as the caller gave it, so output[0] must already hold
					// at least outputLength[0] bytes; it is resized only after the copy.
					obnorix.Base.SBBufferUtils.sbMove(mac, 0, output[0], 0, outputLength[0]);
				}
			}
			else
			{
				macsecret = (byte[])system.fpc_setlength_dynarr_generic(macsecret, new byte[keysize], false, true);
				if (endPoint.fpcOrdinal() != 1)
				{
				  if ((!FUseDTLS) || (FTLS1ClientEpoch == epoch))
				    obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.ClientWriteMACSecret, 0, macsecret, 0, keysize);
				  else
				    obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.PrevClientWriteMACSecret, 0, macsecret, 0, keysize);
				}
				else if ((!FUseDTLS) || (FTLS1ServerEpoch == epoch))
				  obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.ServerWriteMACSecret, 0, macsecret, 0, keysize);
				else
				  obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.PrevServerWriteMACSecret, 0, macsecret, 0, keysize);

				if (!FUseDTLS)
				{
					if (endPoint.fpcOrdinal() != 1)
						seqnum = FClientSeqNum;
					else
						seqnum = FServerSeqNum;
				}
				else
				{
					if ((short)(getOptions() & 2) == 0)
						seqnum = seqnum | (long)(epoch) << 48;
				}
				numstream[0] = (byte)(((int)(seqnum >>> 56)) & 0xff);
				numstream[1] = (byte)(((int)(seqnum >>> 48)) & 0xff);
				numstream[2] = (byte)(((int)(seqnum >>> 40)) & 0xff);
				numstream[3] = (byte)(((int)(seqnum >>> 32)) & 0xff);
				numstream[4] = (byte)(((int)(seqnum >>> 24)) & 0xff);
				numstream[5] = (byte)(((int)(seqnum >>> 16)) & 0xff);
				numstream[6] = (byte)(((int)(seqnum >>> 8)) & 0xff);
				numstream[7] = (byte)(((int)(seqnum)) & 0xff);

				if ((!FUseDTLS) || ((short)(getOptions() & 2) != 2))
				{
				  version[0] = (byte)(FSSLVersion.Major & 0xff);
				  version[1] = (byte)(FSSLVersion.Minor & 0xff);
				}
				else
				{
				  version[0] = 3;
				  version[1] = 1;
				}
				lenstream[0] = (byte)(length >>> 8 & 0xff);
				lenstream[1] = (byte)(length & 0xff);
				typestream[0] = (byte)typecodeatype;
				obnorix.Base.TElHMACKeyMaterial hmkeymaterial = new obnorix.Base.TElHMACKeyMaterial(null);
				hmkeymaterial.setKey(macsecret);
				obnorix.Base.TElHashFunction hf = new obnorix.Base.TElHashFunction(29441, hmkeymaterial);
				hf.update(numstream, 0, 8);
				hf.update(typestream, 0, 1);
				hf.update(version, 0, 2);
				hf.update(lenstream, 0, 2);
				hf.update(data, offset, length);
				mac = hf.finish();

				java.lang.Object[] tempObjects = { hf };
				obnorix.Base.SBUtils.freeAndNil(tempObjects);
				hf = (obnorix.Base.TElHashFunction)tempObjects[0];
	
				java.lang.Object[] tempObjects2 = { hmkeymaterial };
				obnorix.Base.SBUtils.freeAndNil(tempObjects2);
				hmkeymaterial = (obnorix.Base.TElHMACKeyMaterial)tempObjects2[0];

				obnorix.Base.SBBufferUtils.sbMove(mac, 0, output[0], 0, 20);
				outputLength[0] = 20;
			}
		}
		else
		{
			macsecret = (byte[])system.fpc_setlength_dynarr_generic(macsecret, new byte[keysize], false, true);
			if (endPoint.fpcOrdinal() != 1)
			{
			  if ((!FUseDTLS) || (FTLS1ClientEpoch == epoch))
			    obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.ClientWriteMACSecret, 0, macsecret, 0, keysize);
			  else
			    obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.PrevClientWriteMACSecret, 0, macsecret, 0, keysize);
			}
			else if ((!FUseDTLS) || (FTLS1ServerEpoch == epoch))
			  obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.ServerWriteMACSecret, 0, macsecret, 0, keysize);
			else
			  obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.PrevServerWriteMACSecret, 0, macsecret, 0, keysize);
			if (!FUseDTLS)
			{
				if (endPoint.fpcOrdinal() != 1)
					seqnum = FClientSeqNum;
				else
					seqnum = FServerSeqNum;
			}
			else
			{
				// Same epoch prefix rule as in the other branches, again suppressed by option bit
				// 2.
				if ((short)(getOptions() & 2) == 0)
					seqnum = seqnum | (long)(epoch) << 48;
			}
			numstream[0] = (byte)(((int)(seqnum >>> 56)) & 0xff);
			numstream[1] = (byte)(((int)(seqnum >>> 48)) & 0xff);
			numstream[2] = (byte)(((int)(seqnum >>> 40)) & 0xff);
			numstream[3] = (byte)(((int)(seqnum >>> 32)) & 0xff);
			numstream[4] = (byte)(((int)(seqnum >>> 24)) & 0xff);
			numstream[5] = (byte)(((int)(seqnum >>> 16)) & 0xff);
			numstream[6] = (byte)(((int)(seqnum >>> 8)) & 0xff);
			numstream[7] = (byte)(((int)(seqnum)) & 0xff);

			// This branch always uses the negotiated version, without the DTLS fixed-version
			// option of the other branches.
			version[0] = (byte)(FSSLVersion.Major & 0xff);
			version[1] = (byte)(FSSLVersion.Minor & 0xff);
			lenstream[0] = (byte)(length >>> 8 & 0xff);
			lenstream[1] = (byte)(length & 0xff);
			typestream[0] = (byte)typecodeatype;
			obnorix.Base.TElHMACKeyMaterial hmkeymaterial = new obnorix.Base.TElHMACKeyMaterial(null);
			hmkeymaterial.setKey(macsecret);
			obnorix.Base.TElHashFunction hf = new obnorix.Base.TElHashFunction(29446, hmkeymaterial);
			hf.update(numstream, 0, 8);
			hf.update(typestream, 0, 1);
			hf.update(version, 0, 2);
			hf.update(lenstream, 0, 2);
			hf.update(data, offset, length);
			mac = hf.finish();

			java.lang.Object[] tempObjects = { hf };
			obnorix.Base.SBUtils.freeAndNil(tempObjects);
			hf = (obnorix.Base.TElHashFunction)tempObjects[0];

			java.lang.Object[] tempObjects2 = { hmkeymaterial };
			obnorix.Base.SBUtils.freeAndNil(tempObjects2);
			hmkeymaterial = (obnorix.Base.TElHMACKeyMaterial)tempObjects2[0];

			obnorix.Base.SBBufferUtils.sbMove(mac, 0, output[0], 0, 16);
			outputLength[0] = 16;
		}
		// Trims the MAC to RealHashSize when that is shorter, e.g. 20 bytes down to 10 for a
		// truncated-HMAC suite; the empty unsupported result is left untouched.
		if (outputLength[0] > 0)
		{
			outputLength[0] = (int)obnorix.Base.SBUtils.min(outputLength[0], hsize);
			output[0] = (byte[])system.fpc_setlength_dynarr_generic(output[0], new byte[outputLength[0]], false, true);
		}
		// The temporary key and header buffers are released once the MAC is out so the MAC secret
		// copy does not linger.
		byte[][] tempArray = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray, 0);
		tempArray[0] = macsecret;
		obnorix.Base.SBUtils.releaseArray(tempArray);
		macsecret = tempArray[0];
		byte[][] tempArray2 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray2, 0);
		tempArray2[0] = mac;
		obnorix.Base.SBUtils.releaseArray(tempArray2);
		mac = tempArray2[0];
		byte[][] tempArray3 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray3, 0);
		tempArray3[0] = numstream;
		obnorix.Base.SBUtils.releaseArray(tempArray3);
		numstream = tempArray3[0];
		byte[][] tempArray4 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray4, 0);
		tempArray4[0] = version;
		obnorix.Base.SBUtils.releaseArray(tempArray4);
		version = tempArray4[0];
		byte[][] tempArray5 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray5, 0);
		tempArray5[0] = lenstream;
		obnorix.Base.SBUtils.releaseArray(tempArray5);
		lenstream = tempArray5[0];
		byte[][] tempArray6 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray6, 0);
		tempArray6[0] = typestream;
		obnorix.Base.SBUtils.releaseArray(tempArray6);
		typestream = tempArray6[0];
	  }
	  
	  /**
	   * Builds the 12-byte Finished verify data for the given side: PRF over the master secret,
	   * the side's label and the hash of the handshake messages so far.
	   */
	  protected final byte[] tls1CalculateFinishedDigest(TSBEndPoint source)
	  {
	    byte[] secret = new byte[0];
	    // Ordinal 0 key exchange runs the PRF with an empty secret instead of the master secret.
	    if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 0)
	    {
	      secret = new byte[0];
	    }
	    else
	    {
	      // The master secret is always 48 bytes.
	      secret = (byte[])system.fpc_setlength_dynarr_generic(secret, new byte[48], false, true);
	      obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.MasterSecret, 0, secret, 0, 48);
	    }
	    byte[] b1;
	    // Version value 16 hashes the whole buffered handshake with the suite's PRF hash; all
	    // other versions join the running MD5 and SHA-1 digests.
	    if (FVersion == 16)
	    {
	      try
	      {
	        obnorix.Base.TElCustomCryptoProvider nullParameter = null;
	        obnorix.Base.TElHashFunction md = new obnorix.Base.TElHashFunction(FTLS1SecureParams.CipherSuite.PRFHashAlgorithm, nullParameter);
	        try
	        {
	        	// A null buffer is passed with length 0 so the hash of an empty handshake is still
	        	// produced.
	        	if (FHandshakeBuffer != null)
	        		md.update(FHandshakeBuffer, 0, FHandshakeBuffer.length);
	        	else
	        		md.update(FHandshakeBuffer, 0, 0);
	        	b1 = md.finish();
	        }
	        finally
	        {
	          java.lang.Object[] tempObjects = { md };
	          obnorix.Base.SBUtils.freeAndNil(tempObjects);
	          md = (obnorix.Base.TElHashFunction)tempObjects[0];
	        }
	      }
	      catch (java.lang.Exception E)
	      {
	        // If the handler does not ask to rethrow, b1 becomes empty and the PRF still runs with
	        // an empty seed.
	        boolean tempBoolean = obnorix.Base.SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID());
	        if (tempBoolean)
	        {
	          throw E;
	        }
	        b1 = obnorix.Base.SBUtils.emptyArray();
	      }
	    }
	    else
	    {
	      // 36 bytes are 16 of MD5 followed by 20 of SHA-1.
	      b1 = new byte[36];
	      // The running digests are cloned before finishing so FHandshakeMD5 and FHandshakeSHA1
	      // stay open for later handshake messages.
	      obnorix.Base.TElHashFunction hash = (obnorix.Base.TElHashFunction)FHandshakeMD5.clone();
	      byte[] tempArray;
	      try
	      {
	        tempArray = hash.finish();
	      }
	      finally
	      {
	        java.lang.Object[] tempObjects2 = { hash };
	        obnorix.Base.SBUtils.freeAndNil(tempObjects2);
	        hash = (obnorix.Base.TElHashFunction)tempObjects2[0];
	      }
	      byte[] b0 = tempArray;
	      obnorix.Base.SBBufferUtils.sbMove(b0, 0, b1, 0, 16);
	      byte[][] tempArray3 = new byte[1][];
	      system.fpc_initialize_array_dynarr(tempArray3, 0);
	      tempArray3[0] = b0;
	      obnorix.Base.SBUtils.releaseArray(tempArray3);
	      b0 = tempArray3[0];
	      hash = (obnorix.Base.TElHashFunction)FHandshakeSHA1.clone();
	      byte[] tempArray2;
	      try
	      {
	        tempArray2 = hash.finish();
	      }
	      finally
	      {
	        java.lang.Object[] tempObjects3 = { hash };
	        obnorix.Base.SBUtils.freeAndNil(tempObjects3);
	        hash = (obnorix.Base.TElHashFunction)tempObjects3[0];
	      }
	      b0 = tempArray2;
	      obnorix.Base.SBBufferUtils.sbMove(b0, 0, b1, 16, 20);
	      byte[][] tempArray4 = new byte[1][];
	      system.fpc_initialize_array_dynarr(tempArray4, 0);
	      tempArray4[0] = b0;
	      obnorix.Base.SBUtils.releaseArray(tempArray4);
	      b0 = tempArray4[0];
	    }
	    byte[] b2;
	    // The label follows the side that sends the Finished message, so client and server compute
	    // different values from the same transcript.
	    if (source.fpcOrdinal() != 1)
	    {
	      b2 = obnorix.Base.TByteArrayConst.assign(obnorix.SSLCommon.SBSSLConstants.SB_SSL_CLIENT_FINISHED);
	    }
	    else
	    {
	      b2 = obnorix.Base.TByteArrayConst.assign(obnorix.SSLCommon.SBSSLConstants.SB_SSL_SERVER_FINISHED);
	    }
	    // 12 is the verify data length the PRF is asked for.
	    byte[] b0 = tls1PRF(secret, b2, b1, 12);
	    byte[][] tempArray7 = new byte[1][];
	    system.fpc_initialize_array_dynarr(tempArray7, 0);
	    tempArray7[0] = secret;
	    obnorix.Base.SBUtils.releaseArray(tempArray7);
	    secret = tempArray7[0];
	    byte[][] tempArray6 = new byte[1][];
	    system.fpc_initialize_array_dynarr(tempArray6, 0);
	    tempArray6[0] = b2;
	    obnorix.Base.SBUtils.releaseArray(tempArray6);
	    b2 = tempArray6[0];
	    byte[][] tempArray5 = new byte[1][];
	    system.fpc_initialize_array_dynarr(tempArray5, 0);
	    tempArray5[0] = b1;
	    obnorix.Base.SBUtils.releaseArray(tempArray5);
	    b1 = tempArray5[0];
	    return b0;
	  }
	
}
