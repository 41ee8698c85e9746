package obnorix.Base;

import org.freepascal.rtl.system;

import obnorix.DC.TElDCParameters;

/**
 * The TElMessageSigner class is a basic class for a signing component.
 */
public class TElMessageSigner extends TElMessageProcessor {
  protected int FAlgorithm = 28932;

  protected TElPKCS7Attributes FAAttributes = new TElPKCS7Attributes();

  protected TElPKCS7Attributes FUAttributes = new TElPKCS7Attributes();

  protected byte[] FDigestEncryptionAlgorithm;

  protected TSBSignOperationType FOperationType;

  protected TSBString FDCTransactionID = new TSBString();

  protected final int internalInitiateAsyncSign(TElStream Input, boolean Detached, TElDCParameters Parameters, TSBDCAsyncSignMethod SignMethod, byte[] CertEnc, TSBObject Settings, long Timeout) {
    int ret = 0;
    TElStream ps = null;
    // Without a state storage no pre-signed stream can be created, so the call fails with 8234
    // before any signing starts.
    if (SBDCDef.defaultDCRequestFactory().getStateStorage() == null) {
      ret = 8234;
      return ret;
    }
    try {
      ps = SBDCDef.defaultDCRequestFactory().getStateStorage().createStreamForPreSignedData();
    }
    catch (Exception e) {
      // The handler decides whether the exception propagates; if it does not, stream creation
      // failure is reported as 8235.
      boolean handleExcept = SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID());
      if (handleExcept)
        throw e;
      ret = 8235;
      return ret;
    }
    // Non-null Parameters select the overload that takes CertEnc; otherwise SignMethod is used and
    // CertEnc is ignored.
    if (Parameters != null) {
      ret = initiateAsyncSign(Input, ps, Detached, Parameters, CertEnc, Settings, Timeout);
    }
    else {
      ret = initiateAsyncSign(Input, ps, Detached, SignMethod, Settings, Timeout);
    }
    // A failed initiation discards the pre-signed stream; a successful one closes it under the
    // current FDCTransactionID, which initiateAsyncSign is expected to have set.
    if (ret != 0) {
      SBDCDef.defaultDCRequestFactory().getStateStorage().discardPreSignedStream(ps);
    }
    else {
      SBDCDef.defaultDCRequestFactory().getStateStorage().closePreSignedStream(ps, TSBString.assign(FDCTransactionID));
    }
    return ret;
  }

  /**
   * Completes an asynchronous sign operation.
   * @return 0 if successful, non-zero error code otherwise.
   */
  public final int completeAsyncSign(TElStream DataHash, TElStream SignatureDest, final TElDCAsyncState Async_state, long Receipt) {
    int result = 0;
    TSBInteger lenEncrypted = new TSBInteger();
    byte[] hashAlgorithm = new byte[]{};
    TSBInteger.assign(0).fpcDeepCopy(lenEncrypted);
    // Only the hash stream, destination and async state carry input here; all buffer and length
    // arguments are empty or zero.
    result = internalCompleteAsyncSign(SBUtils.emptyArray(), 0, 0, hashAlgorithm, 0, lenEncrypted, DataHash, SignatureDest, Receipt, Async_state);
    return result;
  }

  public static byte[] extractAdditionalDataFromAsyncState(Class<? extends TElMessageSigner> clazz, TElDCAsyncState Async_state) {
    byte[] result;
    result = SBDCDef.defaultDCRequestFactory().extractAdditionalData(Async_state);
    return result;
  }

  /**
   * Fills the signer structure from the certificate and, depending on the operation type,
   * signs the digest, copies a precomputed signature or leaves the signature empty.
   * @param Signer The signer structure to fill.
   * @param Cert A certificate to be used to generate the signature.
   * @param Alg The digest algorithm OID.
   * @param CertID The digest to sign, or the precomputed signature.
   * @return 0 if successful, non-zero error code otherwise.
   */
  protected final int fillSigner(TElPKCS7Signer Signer, TElX509Certificate Cert, byte[] Alg, byte[] CertID) {
    int result = 0;
    int saltSize;
    int mgfHash;
    int trailerField;
    byte[] sig;
    byte[] Buffer;
    Buffer = new byte[]{};
    // The version is set before the ordinal-1 early return, so even that path sets it to 1.
    Signer.setVersion(1);
    // Operation type ordinal 1 only copies the two attribute sets back into the signer; issuer,
    // digest algorithm and signature are left untouched and the result stays 0.
    if (FOperationType.fpcOrdinal() == 1)
    {
      FAAttributes.copy(Signer.getAuthenticatedAttributes());
      FUAttributes.copy(Signer.getUnauthenticatedAttributes());
      return result;
    }
    byte[] serialNumber = SBX509.getOriginalSerialNumber(Cert);
    Signer.getIssuer().setSerialNumber(serialNumber);
    // The issuer RDN is copied entry by entry so the signer holds its own arrays rather than
    // references into the certificate.
    Signer.getIssuer().getIssuer().setCount(Cert.getIssuerRDN().getCount());
    {
      int index = -1;
      int lastIndex = Cert.getIssuerRDN().getCount() - 1;
      // An empty issuer RDN skips the loop, leaving the signer issuer with zero entries.
      if (lastIndex >= 0) {
        while (true) {
          index++;
          Signer.getIssuer().getIssuer().setValue(index, SBBufferUtils.cloneArray(Cert.getIssuerRDN().getValue(index)));
          Signer.getIssuer().getIssuer().setOID(index, SBBufferUtils.cloneArray(Cert.getIssuerRDN().getOID(index)));
          // The tag is narrowed to its low byte before storing.
          Signer.getIssuer().getIssuer().setTag(index, (byte) (Cert.getIssuerRDN().getTag(index) & 0xFF));
          Signer.getIssuer().getIssuer().setGroup(index, Cert.getIssuerRDN().getGroup(index));
          if (!(lastIndex > index)) {
            break;
          }
        }
      }
    }
    Signer.setDigestAlgorithm(SBBufferUtils.cloneArray(Alg));
    Signer.setDigestAlgorithmParams(SBUtils.emptyArray());
    switch (Cert.getPublicKeyAlgorithm()) {
      case 0: case 11:
      {
        // Key algorithm 11 always takes the PSS path; key algorithm 0 takes it only when
        // getUsePSS() is set, otherwise it falls through to PKCS#1 with the RSA encryption OID.
        if (Cert.getPublicKeyAlgorithm() == 11 || (this.getUsePSS())) {
          // A non-empty FDigestEncryptionAlgorithm overrides the default OID in every key branch.
          if ((FDigestEncryptionAlgorithm != null ? FDigestEncryptionAlgorithm.length : 0) != 0) {
            Signer.setDigestEncryptionAlgorithm(FDigestEncryptionAlgorithm);
          }
          else {
            Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAPSS));
          }
          if (!(Cert.getPublicKeyAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier)) {
            // Without PSS parameters on the certificate, the salt length equals the digest length
            // in bytes, e.g. a 256-bit digest gives 256 >>> 3 = 32 bytes.
            saltSize = TElHashFunction.getDigestSizeBits(TElHashFunction.class, Alg, null) >>> 3;
            mgfHash = 513;
            trailerField = 1;
          }
          else {
            saltSize = ((TElRSAPSSAlgorithmIdentifier) Cert.getPublicKeyAlgorithmIdentifier()).getSaltSize();
            mgfHash = ((TElRSAPSSAlgorithmIdentifier) Cert.getPublicKeyAlgorithmIdentifier()).getMGF();
            trailerField = ((TElRSAPSSAlgorithmIdentifier) Cert.getPublicKeyAlgorithmIdentifier()).getTrailerField();
          }
          // Ordinal 0 signs CertID here; ordinal 2 treats CertID as a finished signature and
          // stores a clone; any other ordinal stores an empty signature. The same three-way rule
          // repeats in every key branch.
          if (FOperationType.fpcOrdinal() != 0) {
            sig = FOperationType.fpcOrdinal() != 2 ? SBUtils.emptyArray() : SBBufferUtils.cloneArray(CertID);
          }
          else {
            // The temporary identifier is released in finally so it is freed even if assign or
            // writeParameters throws.
            TElAlgorithmIdentifier pssalg = new TElRSAPSSAlgorithmIdentifier();
            try {
              pssalg.assign(Cert.getPublicKeyAlgorithmIdentifier());
              Signer.setDigestEncryptionAlgorithmParams(pssalg.writeParameters());
            } finally {
              Object[] objRef = {pssalg};
              SBUtils.freeAndNil(objRef);
              pssalg = (TElAlgorithmIdentifier) objRef[0];
            }
            // This overwrites the parameters written just above from the certificate's identifier,
            // so the stored PSS parameters always come from FAlgorithm, saltSize, mgfHash and
            // trailerField.
            Signer.setDigestEncryptionAlgorithmParams(TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class, FAlgorithm, saltSize, mgfHash, trailerField));
            // single-element array receives the signature from the callee
            byte[][] sigRef = new byte[1][];
            system.fpc_initialize_array_dynarr(sigRef, 0);
            sigRef[0] = Buffer;
            boolean signed = signRSAPSS(Cert, CertID, saltSize, mgfHash, trailerField, sigRef);
            sig = sigRef[0];
            // Each key type has its own failure code: 8221 for RSA-PSS, 8219 for RSA, 8220 for
            // DSA, 8223 for EC and 8227 for GOST 2001.
            if (!signed) {
              result = 8221;
              return result;
            }
          }
          Signer.setEncryptedDigest(sig);
          // The attribute sets are copied only after a signature is in place, so an early failure
          // return leaves them uncopied.
          FAAttributes.copy(Signer.getAuthenticatedAttributes());
          FUAttributes.copy(Signer.getUnauthenticatedAttributes());
        }
        else {
          if ((FDigestEncryptionAlgorithm != null ? FDigestEncryptionAlgorithm.length : 0) != 0) {
            Signer.setDigestEncryptionAlgorithm(FDigestEncryptionAlgorithm);
          }
          else {
            Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION));
          }
          Signer.setDigestEncryptionAlgorithmParams(SBUtils.emptyArray());
          if (FOperationType.fpcOrdinal() != 0) {
            sig = FOperationType.fpcOrdinal() != 2 ? SBUtils.emptyArray() : SBBufferUtils.cloneArray(CertID);
          }
          else {
            byte[][] sigRef = new byte[1][];
            system.fpc_initialize_array_dynarr(sigRef, 0);
            sigRef[0] = Buffer;
            boolean signed = signRSA(Cert, CertID, Alg, sigRef);
            sig = sigRef[0];
            if (!signed) {
              result = 8219;
              return result;
            }
          }
          Signer.setEncryptedDigest(sig);
          FAAttributes.copy(Signer.getAuthenticatedAttributes());
          FUAttributes.copy(Signer.getUnauthenticatedAttributes());
        }
        break;
      }
      case 4:
      {
        if ((FDigestEncryptionAlgorithm != null ? FDigestEncryptionAlgorithm.length : 0) != 0) {
          Signer.setDigestEncryptionAlgorithm(FDigestEncryptionAlgorithm);
        }
        else {
          Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_DSA));
        }
        Signer.setDigestEncryptionAlgorithmParams(SBUtils.emptyArray());
        if (FOperationType.fpcOrdinal() != 0) {
          sig = FOperationType.fpcOrdinal() != 2 ? SBUtils.emptyArray() : SBBufferUtils.cloneArray(CertID);
        }
        else {
          byte[][] sigRef = new byte[1][];
          system.fpc_initialize_array_dynarr(sigRef, 0);
          sigRef[0] = Buffer;
          boolean signed = signDSA(Cert, CertID, sigRef);
          sig = sigRef[0];
          if (!signed) {
            result = 8220;
            return result;
          }
        }
        Signer.setEncryptedDigest(sig);
        FAAttributes.copy(Signer.getAuthenticatedAttributes());
        FUAttributes.copy(Signer.getUnauthenticatedAttributes());
        break;
      }
      case 21:
      {
        // The ECDSA signature OID is derived from the hash OID; 32767 means no match was found, so
        // the SHA-1 ECDSA OID is used as the fallback.
        int secAlgorithm = SBConstants.getSigAlgorithmByHashAlgorithm(21, SBConstants.getAlgorithmByOID(Alg, false));
        if ((FDigestEncryptionAlgorithm != null ? FDigestEncryptionAlgorithm.length : 0) != 0) {
          Signer.setDigestEncryptionAlgorithm(FDigestEncryptionAlgorithm);
        }
        else if (secAlgorithm == 32767) {
          Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_ECDSA_SHA1));
        }
        else {
          Signer.setDigestEncryptionAlgorithm(SBConstants.getOIDByAlgorithm(secAlgorithm));
        }
        Signer.setDigestEncryptionAlgorithmParams(SBUtils.emptyArray());
        if (FOperationType.fpcOrdinal() != 0) {
          sig = FOperationType.fpcOrdinal() != 2 ? SBUtils.emptyArray() : SBBufferUtils.cloneArray(CertID);
        }
        else {
          byte[][] sigRef = new byte[1][];
          system.fpc_initialize_array_dynarr(sigRef, 0);
          sigRef[0] = Buffer;
          boolean signed = signEC(Signer, Cert, CertID, sigRef);
          sig = sigRef[0];
          if (!signed) {
            result = 8223;
            return result;
          }
        }
        Signer.setEncryptedDigest(sig);
        FAAttributes.copy(Signer.getAuthenticatedAttributes());
        FUAttributes.copy(Signer.getUnauthenticatedAttributes());
        break;
      }
      case 24:
      {
        if ((FDigestEncryptionAlgorithm != null ? FDigestEncryptionAlgorithm.length : 0) != 0) {
          Signer.setDigestEncryptionAlgorithm(FDigestEncryptionAlgorithm);
        }
        else {
          Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_GOST_R3410_2001));
        }
        Signer.setDigestEncryptionAlgorithmParams(SBUtils.emptyArray());
        if (FOperationType.fpcOrdinal() != 0) {
          sig = FOperationType.fpcOrdinal() != 2 ? SBUtils.emptyArray() : SBBufferUtils.cloneArray(CertID);
        }
        else {
          byte[][] sigRef = new byte[1][];
          system.fpc_initialize_array_dynarr(sigRef, 0);
          sigRef[0] = Buffer;
          boolean signed = signGOST2001(Signer, Cert, CertID, sigRef);
          sig = sigRef[0];
          if (!signed) {
            result = 8227;
            return result;
          }
        }
        Signer.setEncryptedDigest(sig);
        FAAttributes.copy(Signer.getAuthenticatedAttributes());
        FUAttributes.copy(Signer.getUnauthenticatedAttributes());
        break;
      }
      // Unsupported key algorithms return 8200 after the issuer and digest algorithm have already
      // been written to the signer.
      default:
      {
        result = 8200;
        break;
      }
    }

    return result;
  }

}
