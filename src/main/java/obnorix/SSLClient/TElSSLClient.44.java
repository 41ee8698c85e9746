package obnorix.SSLClient;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElKeyMaterialStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateChain;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElSSLKeyShareInfo;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBKeyExchangeAlgorithm;
import obnorix.SSLCommon.TSBRenegotiationRequestEvent;
import obnorix.SSLCommon.TSBTLS13SecrecyLevel;

public class TElSSLClient extends TElSSLClass 
 
{

    @Override
    public byte[] generateExporter(byte[] label, byte[] context, int outputSize)
    {
        byte[] result;
        // The TLS 1.3 exporter uses the exporter master secret and the hash of the context.
        // Versions other than 32, 4, 8 and 16 return an empty array.
        if (FVersion == 32) {
            // TLS 1.3 exporter
        	int digest = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1CurrentCipherSuite.DigestAlgorithm);
            byte[] derivedSecret = tls13DeriveSecret(digest, FTLS13ExporterMasterSecret, label, SBUtils.emptyArray());
            // A null context is hashed as zero bytes.
            result = hkdfExpandLabel(digest, derivedSecret, SBStrUtils.strToUTF8("exporter"),
                    TElHashFunction.hash(TElHashFunction.class, digest, context, 0, (context != null) ? context.length : 0), outputSize);
        }
        else if ((FVersion != 4) && (FVersion != 8) && (FVersion != 16))
            result = SBUtils.emptyArray();
        else
        {
            int contextLength = (context != null) ? context.length : 0;
            // Null and zero-length context are treated alike: the seed is just the two randoms,
            // with no length field.
            if (contextLength <= 0) {
                byte[] seed = new byte[64];
                SBBufferUtils.sbMove(FTLS1ClientRandom, 0, seed, 0, 32);
                SBBufferUtils.sbMove(FTLS1ServerRandom, 0, seed, 32, 32);

                result = tls1PRF(SBBufferUtils.cloneArrayPtr(FTLS1MasterSecret, 0,
                        (FTLS1MasterSecret != null) ? FTLS1MasterSecret.length : 0), label, seed, outputSize);
            }
            else
            {
                // client random, server random and the 16-bit context length
                byte[] seed = new byte[66];
                SBBufferUtils.sbMove(FTLS1ClientRandom, 0, seed, 0, 32);
                SBBufferUtils.sbMove(FTLS1ServerRandom, 0, seed, 32, 32);
                // The context length is written big-endian. For 300 bytes, seed[64] = 0x01 and
                // seed[65] = 0x2C.
                seed[64] = (byte)((contextLength >>> 8) & 0xff);
                seed[65] = (byte)(contextLength & 0xff);
                result = tls1PRF(SBBufferUtils.cloneArrayPtr(FTLS1MasterSecret, 0,
                        (FTLS1MasterSecret != null) ? FTLS1MasterSecret.length : 0), label,
                        SBBufferUtils.sbConcatArrays(seed, context), outputSize);
            }
        }
        return result;
    }
	
	protected final void copyClientCertificates() {
		FClientCertificates.clear();
		if (FClientCertStorage.getChainCount() > 0) {
			// Only the first chain in the storage is used. The built chain is freed once its
			// certificates are imported.
			TElX509CertificateChain vChain = FClientCertStorage.buildChain(0);
			FClientCertificates.importFrom(vChain);
			Object[] chainHolder = new Object[]{ vChain };
			SBUtils.freeAndNil(chainHolder);
		}
        // The same private-key rule as requestCertificateChain applies.
        if (FClientCertificates.getCount() > 0 &&
            !FClientCertificates.getCertificate(0).getPrivateKeyExists() &&
                FRemoteSigningParams.getCertificateIndex() < 0)
            FClientCertificates.clear();
	}
	
	protected final void copyClientRawKeys() {
        FClientRawKeys.clear();
        if (FClientRawKeyStorage.getCount() > 0)
            FClientRawKeys.importFrom(FClientRawKeyStorage);
    	
	}
	
    protected final int requestCertificateChain() {
        TElX509Certificate cert = null;

        FClientCertificates.clear();
        
        TElX509Certificate[] certHolder = new TElX509Certificate[]{ cert };
        doCertificateNeededEx(certHolder);
        cert = certHolder[0];

        if ((cert != null) && (cert.getChain() != null))
        {
            // A certificate with a chain supplies the whole list, and the callback is not asked
            // again.
            FClientCertificates.importFrom(cert.getChain());
            cert = null;
        }

        // Otherwise the callback is repeated, one certificate per call, until it returns null.
        while (cert != null)
        {
            FClientCertificates.add(cert, true);


            certHolder = new TElX509Certificate[]{ null };
            doCertificateNeededEx(certHolder);
            cert = certHolder[0];
        }

        // A leaf without a private key is kept only when remote signing has a certificate index of
        // 0 or more. Otherwise the list is emptied and 0 is returned.
        if ((FClientCertificates.getCount() > 0) &&
            !FClientCertificates.getCertificate(0).getPrivateKeyExists() &&
                (FRemoteSigningParams.getCertificateIndex() < 0))
            FClientCertificates.clear();

        return FClientCertificates.getCount();
    }
	
	protected final int requestRawKeyStorage() {
		TElPublicKeyMaterial pkm = null;
		FClientRawKeys.clear();
		TElPublicKeyMaterial[] pkmHolder = new TElPublicKeyMaterial[]{ pkm };
		doRawPublicKeyNeeded(pkmHolder);
		pkm = pkmHolder[0];
		
		if (pkm != null) {
			FClientRawKeys.add(pkm);
			pkm = null;			
		}
		
		while (pkm != null)
		{
			FClientRawKeys.add(pkm);

			pkm = null;
			pkmHolder = new TElPublicKeyMaterial[]{ pkm };
			doRawPublicKeyNeeded(pkmHolder);
			pkm = pkmHolder[0];
		}

		return FClientRawKeys.getCount();
	}

	protected final boolean processAcceptableCAs(byte[] buffer, int start, int length) {
		int len2 = 0;
		byte status = 0;
		boolean result = false;
		// The list is a 2-byte total length followed by entries, each a 2-byte length and an
		// encoded name. The declared total must fit inside length, which keeps every index read
		// below in bounds.
		if (((length >= 2)) && (2 + (((((buffer[start + 0] & 0xFF) << 8)) | ((buffer[start + 1] & 0xFF) & 0xFF))) <= length))
		{
			int tlen = (((((buffer[start + 0] & 0xFF) << 8)) | ((buffer[start + 1] & 0xFF) & 0xFF)));
			int index = 2;
			while (tlen > 0)
			{
				if (tlen < 2) {
					return result;
				}
				len2 = (((((buffer[start + index + 0] & 0xFF) << 8)) | ((buffer[start + index + 1] & 0xFF) & 0xFF)));
				index = index + 2;
				tlen = tlen - 2;

				if (tlen < len2) {
					return result;
				}
				TElRelativeDistinguishedName name = new TElRelativeDistinguishedName();
				// The name is added before it is parsed. A name that fails to parse stays in the
				// list when false is returned.
				FExtensions.addAcceptableCAs(name);
				TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
				try
				{
					if (tag.loadFromBuffer(buffer, start + index, len2)) {
						if (tag.getField(0).getIsConstrained() && name.loadFromTag((TElASN1ConstrainedTag)(tag.getField(0)), false)) {
							status = 0;
						}
						else {
							status = 2;
						}
					}
					else {
						status = 2;
					}
				}
				finally
				{
					Object[] tagHolder = new Object[]{ tag };
					SBUtils.freeAndNil(tagHolder);
				}

				if (status != 0) {
					return result;
				}

				index = index + len2;
				tlen = tlen - len2;
			}

			// An empty list (total length 0) also returns true.
			return true;
		}

		return result;
	}	
	
	protected final byte[] requestKey(byte[] context, byte[][] crl, TSBInteger ok) {
		byte[] result;
		byte[] res = new byte[0];
		try
		{
			res = new byte[0];
			if (FOnKeyNeeded.method.code != null) {
				res = FOnKeyNeeded.invoke(this, SBStrUtils.utf8ToStr(context), crl, ok);
			}

			if (((res != null) ? res.length : 0) <= 0) {
				result = SBUtils.emptyArray();
			}
			else {								
				// The key is copied into a new array because res is released in the finally block.
				// No handler, or a null or empty handler result, gives an empty array.
				result = new byte[(res != null) ? res.length : 0];
				SBBufferUtils.sbMove(res, 0, result, 0, ((result != null) ? result.length : 0));
			}
		}
		finally
		{
			byte[][] resHolder = new byte[][]{ res };
			SBUtils.releaseArray(resHolder);
		}

		return result;
	}

	protected final boolean doRenegotiationRequest() {
        TSBBoolean result = new TSBBoolean();
        // With no handler attached, renegotiation is accepted.
        TSBBoolean.assign(true).fpcDeepCopy(result);
        if (FOnRenegotiationRequest.method.code != null) {
        	FOnRenegotiationRequest.invoke(this, result);
        }
        return TSBBoolean.assign(result);
	}
	
    protected final byte[] tls13CalculateSharedDHESecret()
    {
        TElSSLKeyShareInfo kshare;
        byte[] result = SBUtils.emptyArray();

        // Both sides must have the key share extension enabled; otherwise no secret is produced.
        if (!FPeerExtensions.getKeyShare().getEnabled() || !FExtensions.getKeyShare().getEnabled())
            return result;

        int i = 0;
        kshare = null;

        // keep only the first key share matching the server's group, release the rest
        while (FKeyShareInfos.getCount() > i)
        {
            // Entries are removed in place, so i advances only when an entry is kept. The first
            // share matching the server's group is kept; every other share, including later ones
            // for the same group, is released and removed.
            if ((kshare != null) || (FPeerExtensions.getKeyShare().getShare().getNamedGroup() != ((TElSSLKeyShareInfo)FKeyShareInfos.getItem(i)).getKexAlgorithm()))
            {
                SBSSLCommon.sslEnvironment().getKeyShareProvider().releaseKeyShare(((TElSSLKeyShareInfo)FKeyShareInfos.getItem(i)));
                FKeyShareInfos.removeAt(i);
                continue;
            }
            else
            {
                kshare = ((TElSSLKeyShareInfo)FKeyShareInfos.getItem(i));
            }
            i++;
        }

        if (kshare == null)
            return result;

        // Groups 1..30 take the ECDHE path and 256..260 the FFDHE path. A suite whose key exchange
        // ordinal is 5 becomes the PSK variant of each.
        if ((kshare.getKexAlgorithm() >= 1) && (kshare.getKexAlgorithm() <= 30))
        {
            result = tls13CalculateSharedECDHESecret(kshare, FPeerExtensions.getKeyShare().getShare());
            FTLS1CurrentCipherSuite.KeyExchangeGroup = kshare.getKexAlgorithm();
            if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 5)
                FTLS1CurrentCipherSuite.KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
            else
                FTLS1CurrentCipherSuite.KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
        }
        else if ((kshare.getKexAlgorithm() >= 256) && (kshare.getKexAlgorithm() <= 260))
        {
            result = tls13CalculateSharedFFDHESecret(kshare, FPeerExtensions.getKeyShare().getShare());
            FTLS1CurrentCipherSuite.KeyExchangeGroup = kshare.getKexAlgorithm();
            if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 5)
                FTLS1CurrentCipherSuite.KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaDHE;
            else
                FTLS1CurrentCipherSuite.KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaDHEPSK;
        }
        else
        {
            // Any other group leaves the result empty, so the bits below are looked up for group
            // 0.
            FTLS1CurrentCipherSuite.KeyExchangeGroup = 0;
        }

        FTLS1CurrentCipherSuite.KeyExchangeBits =
            SBSSLCommon.getKeyExchangeNamedGroupBits(FTLS1CurrentCipherSuite.KeyExchangeGroup);

        return result;
    }


    protected final void tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel secrecyLevel,
        boolean clientSide, boolean serverSide)
    {
        byte[] clientTrafficSecret, serverTrafficSecret;
        clientTrafficSecret = new byte[0];
        serverTrafficSecret = new byte[0];

        byte[] psk = FTLS13PSKSecret;
        byte[] dhSecret;
        // The shared secret is computed once and cached. If it comes back empty (no matching key
        // share), it is computed again on each later call.
        if (((FTLS13DHESecret != null) ? FTLS13DHESecret.length : 0) == 0)
            FTLS13DHESecret = tls13CalculateSharedDHESecret();
        dhSecret = FTLS13DHESecret;
        int digest = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1CurrentCipherSuite.DigestAlgorithm);
        byte[] principalSecret = tls13DerivePrincipalSecret(secrecyLevel, digest, psk, dhSecret);

        byte[] chHash;
        switch (secrecyLevel.fpcOrdinal())
        {
            // Handshake secrets use the transcript only up to FHandshakeBufferCHSHIndex, not the
            // whole buffer.
            case 1:
                // handshake traffic secrets
                chHash = SBBufferUtils.cloneArray(FByteHandshakeBuffer, 0, FHandshakeBufferCHSHIndex);
                if (clientSide)
                {
                    clientTrafficSecret = tls13DeriveSecret(digest, principalSecret,
                        SBStrUtils.strToUTF8("c hs traffic"), chHash);
                }

                if (serverSide)
                {
                    serverTrafficSecret = tls13DeriveSecret(digest, principalSecret,
                        SBStrUtils.strToUTF8("s hs traffic"), chHash);
                }

                break;
            case 2:
            {
                // application traffic secrets
                chHash = SBBufferUtils.cloneArray(FTLS13MasterKeyHandshakeMsgs);
                if (clientSide)
                {
                    clientTrafficSecret = tls13DeriveSecret(digest, principalSecret,
                        SBStrUtils.strToUTF8("c ap traffic"), chHash);
                }

                if (serverSide)
                {
                    serverTrafficSecret = tls13DeriveSecret(digest, principalSecret,
                        SBStrUtils.strToUTF8("s ap traffic"), chHash);
                }

                // The resumption secret uses its own transcript field, not chHash.
                FTLS13ResMasterSecret = tls13DeriveSecret(digest, principalSecret,
                    SBStrUtils.strToUTF8("res master"), FTLS13ResMasterHandshakeMsgs);
                FTLS13ExporterMasterSecret = tls13DeriveSecret(digest, principalSecret,
                    SBStrUtils.strToUTF8("exp master"), chHash);
                break;
            }
            case 0:
            {
                // early data secrets
                chHash = SBBufferUtils.cloneArrayPtr(FByteHandshakeBuffer, 0, FByteHandshakeBufferIndex);

                // The client secret is derived even when clientSide is false, but it is stored and
                // applied only when clientSide is true.
                clientTrafficSecret = tls13DeriveSecret(digest, principalSecret,
                    SBStrUtils.strToUTF8("c e traffic"), chHash);
                // This early exporter secret is overwritten when level 2 runs.
                FTLS13ExporterMasterSecret = tls13DeriveSecret(digest, principalSecret,
                    SBStrUtils.strToUTF8("e exp master"), chHash);
                break;
            }
            default:
                // With no schedule for this level, random secrets of digest size are used. For a
                // 256-bit digest, 256 >>> 3 gives 32 bytes.
                int trafficSecretLength = TElHashFunction.getDigestSizeBits(TElHashFunction.class, digest, null) >>> 3;
                if (clientSide)
                {
                    clientTrafficSecret = new byte[trafficSecretLength];
                    SBRandom.sbRndGenerate(clientTrafficSecret, 0, clientTrafficSecret.length);
                }
                if (serverSide)
                {
                    serverTrafficSecret = new byte[trafficSecretLength];
                    SBRandom.sbRndGenerate(serverTrafficSecret, 0, serverTrafficSecret.length);
                }
                break;
        }

        // Only the requested sides are updated; the other side keeps its previous secret. Each
        // secret is stored before its keys are applied.
        if (clientSide)
            FTLS13ClientTrafficSecret = clientTrafficSecret;
        if (serverSide)
            FTLS13ServerTrafficSecret = serverTrafficSecret;

        if (clientSide)
            tls13DeriveApplyClientEncryptionKeys(digest, clientTrafficSecret);
        if (serverSide)
            tls13DeriveApplyServerEncryptionKeys(digest, serverTrafficSecret);
    }

    protected TElClientSSLExtensions FExtensions;

    protected TElServerSSLExtensions FPeerExtensions;

	protected TElKeyMaterialStorage FClientRawKeys;

	protected TElCustomCertStorage FClientCertStorage;

	protected TElMemoryCertStorage FClientCertificates;

	protected TElKeyMaterialStorage FClientRawKeyStorage;

    protected TSBClientKeyNeededEvent FOnKeyNeeded = new TSBClientKeyNeededEvent();

    protected TSBRenegotiationRequestEvent FOnRenegotiationRequest = new TSBRenegotiationRequestEvent();

    protected byte[] FByteHandshakeBuffer;

    protected int FByteHandshakeBufferIndex;

    protected int FHandshakeBufferCHSHIndex;

    protected TSSL3CipherSuite FTLS1CurrentCipherSuite = new TSSL3CipherSuite();

    protected byte[] FTLS1MasterSecret;

    protected byte[] FTLS1ClientRandom;

    protected byte[] FTLS1ServerRandom;

    protected byte[] FTLS13MasterKeyHandshakeMsgs;

    protected byte[] FTLS13ResMasterHandshakeMsgs;

    protected byte[] FTLS13DHESecret;

    protected byte[] FTLS13PSKSecret;

    protected byte[] FTLS13ExporterMasterSecret;

    protected byte[] FTLS13ResMasterSecret;

    protected byte[] FTLS13ClientTrafficSecret;

    protected byte[] FTLS13ServerTrafficSecret;

	}
