package obnorix.SSLServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElServerSSLExtensions;

public class TElSSLServer extends TElSSLClass
{
  protected long FClientSeqNum;
  protected boolean FSecureHandshake;
  protected long FServerSeqNum;
  protected TSSL3SecureParams FSSL3SecureParams = new TSSL3SecureParams();
  protected boolean FError = false;
  protected byte[] FOutBuffer;
  protected TElCustomCertStorage FCertStorage;
  protected int FCertificateIndex;
  protected TElServerSSLExtensions FExtensions;
  protected TElDSAKeyMaterial FDSSParams;
  protected TElDHKeyMaterial FKeyExchangeDHParams;
  protected int FMinDHKeyLength;
  protected boolean FUseUniqueDHKeys;

  /**
   * Builds and sends the server key exchange handshake message: the length-prefixed DH values p, g
   * and the public value, then a signature over both randoms and those values when the cipher
   * suite's signature algorithm calls for one.
   */
  protected final void ssl3SendServerKeyExchange()
  {
    byte[] certData = new byte[0];
    byte[] signature = new byte[0];

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendServerKeyExchange", "Start");
    }

    try
    {
      int pLen;
      int gLen;
      int keyLen;
      boolean isDH;
      byte[] p;
      byte[] g;
      byte[] y;

      TElDHKeyMaterial dh = new TElDHKeyMaterial(null);
      try
      {
        // Read the shared DH parameters only while holding the shared read lock, and release it in
        // every case.
        SBSSLServer.sslServerEnvironment().FSharedResource.waitToRead();
        try
        {
          // A zero FMinDHKeyLength disables the size check; otherwise the parameters are
          // regenerated before being copied if they are shorter than the minimum.
          if (FMinDHKeyLength != 0 && SBSSLServer.sslServerEnvironment().FBits < FMinDHKeyLength)
          {
            SBSSLServer.sslServerEnvironment().regenerateDH(FMinDHKeyLength);
          }

          dh.assign(SBSSLServer.sslServerEnvironment().FDHParams);
          // A fresh private and public value is made when either the environment or this server
          // asks for unique keys; otherwise the copied public value is used as it is.
          isDH = SBSSLServer.sslServerEnvironment().getUseUniqueDHKeys() || FUseUniqueDHKeys;
        }
        finally
        {
          SBSSLServer.sslServerEnvironment().FSharedResource.done();
        }

        p = dh.getP();
        g = dh.getG();

        // A null p or g is treated as length zero, so the message then carries an empty field.
        pLen = (p == null) ? 0 : p.length;
        gLen = (g == null) ? 0 : g.length;
        if (isDH)
        {
          generateDHPrivateAndPublicValues(dh, SBSSLServer.sslServerEnvironment().getBits());
        }
        y = dh.getY();
        keyLen = (y == null) ? 0 : y.length;

        // The key material actually sent is kept so the premaster secret can later be derived from
        // the same values.
        FKeyExchangeDHParams.assign(dh);

        // Each value is placed after room for its own 2-byte length. For pLen=128 and gLen=1, g
        // starts at 132 and the public value at 135.
        SBBufferUtils.sbMove(p, 0, FOutBuffer, 2, pLen);
        SBBufferUtils.sbMove(g, 0, FOutBuffer, 2 + pLen + 2, gLen);
        SBBufferUtils.sbMove(y, 0, FOutBuffer, 2 + pLen + 2 + gLen + 2, keyLen);
      }
      finally
      {
        SBUtils.freeAndNil(new Object[]{dh});
      }

      // big-endian 16-bit length prefixes of p, g and the public value
      FOutBuffer[0] = (byte)((pLen >>> 8) & 255);
      FOutBuffer[1] = (byte)(pLen & 255);
      FOutBuffer[2 + pLen] = (byte)((gLen >>> 8) & 255);
      FOutBuffer[2 + pLen + 1] = (byte)(gLen & 255);
      FOutBuffer[2 + pLen + 2 + gLen] = (byte)((keyLen >>> 8) & 255);
      FOutBuffer[2 + pLen + 2 + gLen + 1] = (byte)(keyLen & 255);
      // The offset marks the end of the parameters. It is both the length of the signed data and
      // the position of the signature's 2-byte length.
      int offset = 2 + pLen + 2 + gLen + 2 + keyLen;
      int certLen;

      if (FSSL3SecureParams.CipherSuite.SignatureAlgorithm.fpcOrdinal() == 1)
      {
        // The buffer holds exactly 36 bytes, matching the two digests written below.
        certData = (byte[])system.fpc_setlength_dynarr_generic(certData, new byte[36], false, true);

        // the signed data is a 16-byte digest followed by a 20-byte digest
        TElHashFunction hash = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
        try
        {
          hash.update(FSSL3SecureParams.ClientRandom, 0, 32);
          hash.update(FSSL3SecureParams.ServerRandom, 0, 32);
          hash.update(FOutBuffer, 0, offset);
          byte[] digest = hash.finish();
          SBBufferUtils.sbMove(digest, 0, certData, 0, 16);
          byte[][] digestHolder = new byte[1][];
          system.fpc_initialize_array_dynarr(digestHolder, 0);
          digestHolder[0] = digest;
          SBUtils.releaseArray(digestHolder);
        }
        finally
        {
          SBUtils.freeAndNil(new Object[]{hash});
        }

        hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
        try
        {
          hash.update(FSSL3SecureParams.ClientRandom, 0, 32);
          hash.update(FSSL3SecureParams.ServerRandom, 0, 32);
          hash.update(FOutBuffer, 0, offset);
          byte[] digest = hash.finish();
          SBBufferUtils.sbMove(digest, 0, certData, 16, 20);
          byte[][] digestHolder = new byte[1][];
          system.fpc_initialize_array_dynarr(digestHolder, 0);
          digestHolder[0] = digest;
          SBUtils.releaseArray(digestHolder);
        }
        finally
        {
          SBUtils.freeAndNil(new Object[]{hash});
        }

        // Starts as the key size in bytes plus 2. signRSA may change it through certLenRef, and it
        // is replaced by the length actually written.
        certLen = (FCertStorage.getCertificate(FCertificateIndex).getPublicKeySize() >>> 3) + 2;

        TElX509Certificate cert = FCertStorage.getCertificate(FCertificateIndex);

        int sz_cert_data = (certData != null) ? certData.length : 0;

        byte[][] outHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(outHolder, 0);
        outHolder[0] = FOutBuffer;
        int[] certLenRef = {certLen};

        // The signature goes after its 2-byte length. signRSA may swap in a new buffer, so
        // FOutBuffer is taken back from the holder.
        boolean signres = signRSA(cert, certData, 0, sz_cert_data, outHolder, offset + 2, certLenRef);
        FOutBuffer = outHolder[0];
        certLen = certLenRef[0];
        // Signing failure sends a fatal alert, reports the error and closes the connection without
        // sending the message.
        if (!signres)
        {
          FError = true;
          ssl3SendServerAlert(2, 80);
          doError(73735, true, false);
          doCloseConnection(TSBCloseReason.crError);
          return;
        }

        FOutBuffer[offset] = (byte)((certLen >>> 8) & 255);
        FOutBuffer[offset + 1] = (byte)(certLen & 255);
      }
      else if (FSSL3SecureParams.CipherSuite.SignatureAlgorithm.fpcOrdinal() == 2)
      {
        byte[] digest;
        TElHashFunction hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
        try
        {
          hash.update(FSSL3SecureParams.ClientRandom, 0, 32);
          hash.update(FSSL3SecureParams.ServerRandom, 0, 32);
          hash.update(FOutBuffer, 0, offset);
          digest = hash.finish();
        }
        finally
        {
          SBUtils.freeAndNil(new Object[]{hash});
        }

        try
        {
          TElPublicKeyCrypto cr = new TElDSAPublicKeyCrypto();
          try
          {
            cr.setKeyMaterial(FDSSParams);
            cr.setInputIsHash(true);
            // Signing is passed to the remote-sign handler only when it is set and the remote
            // parameters name the same certificate index; otherwise it is done locally with
            // FDSSParams.
            if (FRemoteSigningParams.getCertificateIndex() == FCertificateIndex && FOnRemoteSign.method.code != null)
            {
              signature = signRemote(FDSSParams, cr, digest);
              int remSigLen = (signature != null) ? signature.length : 0;
              // a remote signature must be non-empty and fit into the output buffer
              if (remSigLen == 0)
              {
                raiseInternalException();
              }
              else if (remSigLen > 17408 - pLen - gLen - keyLen - 512)
              {
                raiseInternalException();
              }
              certLen = (signature != null) ? signature.length : 0;
            }
            else
            {
              // The first call with zero space returns the size needed. The second call signs into
              // a buffer of that size and returns the real length.
              int sigLen = cr.signDetached(digest, 0, 20, signature, 0, 0);
              signature = (byte[])system.fpc_setlength_dynarr_generic(signature, new byte[sigLen], false, true);
              certLen = cr.signDetached(digest, 0, 20, signature, 0, sigLen);
            }
          }
          finally
          {
            SBUtils.freeAndNil(new Object[]{cr});
          }
        }
        catch (Exception e)
        {
          // Exceptions the default handler claims are rethrown. Any other one ends the handshake
          // with an alert, an error and a closed connection.
          if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
          {
            throw rethrow$(e);
          }
          FError = true;
          ssl3SendServerAlert(2, 80);
          doError(73735, true, false);
          doCloseConnection(TSBCloseReason.crError);
          return;
        }

        FOutBuffer[offset] = (byte)((certLen >>> 8) & 255);
        FOutBuffer[offset + 1] = (byte)(certLen & 255);
        SBBufferUtils.sbMove(signature, 0, FOutBuffer, offset + 2, certLen);
      }
      else
      {
        // no signature is sent
        certLen = -2;
      }

      ssl3SendOnHandshakeLayer(12, FOutBuffer, 0, offset + 2 + certLen);
    }
    finally
    {
      // Both temporary arrays are released on every exit path, including the early returns on
      // signing failure.
      byte[][] certDataHolder = new byte[1][];
      system.fpc_initialize_array_dynarr(certDataHolder, 0);
      certDataHolder[0] = certData;
      SBUtils.releaseArray(certDataHolder);
      byte[][] signatureHolder = new byte[1][];
      system.fpc_initialize_array_dynarr(signatureHolder, 0);
      signatureHolder[0] = signature;
      SBUtils.releaseArray(signatureHolder);
    }
  }

  /**
   * Sends the certificate request handshake message. Six certificate types are listed, followed by
   * a list of CA names.
   */
  protected final void ssl3SendServerCertificateRequest()
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendServerCertificateRequest", "Start");
    }

    // count of certificate types, followed by the types themselves
    FOutBuffer[0] = 6;
    FOutBuffer[1] = 3;
    FOutBuffer[2] = 4;
    FOutBuffer[3] = 5;
    FOutBuffer[4] = 6;
    FOutBuffer[5] = 1;
    FOutBuffer[6] = 2;
    int currentSize;
    // Without strict mode the CA list is sent empty. In strict mode the names are written at index
    // 7 with up to 16128 bytes available, and the size actually used is read back.
    if (!FExtensions.getStrictCertRequest())
    {
      // empty list of certificate authorities
      FOutBuffer[7] = 0;
      FOutBuffer[8] = 0;
      currentSize = 2;
    }
    else
    {
      byte[][] outHolder = new byte[1][];
      system.fpc_initialize_array_dynarr(outHolder, 0);
      outHolder[0] = FOutBuffer;
      int[] sizeRef = {16128};
      saveCANames(outHolder, 7, sizeRef);
      FOutBuffer = outHolder[0];
      currentSize = sizeRef[0];
    }

    // The 7 covers the type count and the six type bytes ahead of the CA list.
    ssl3SendOnHandshakeLayer(13, FOutBuffer, 0, currentSize + 7);
  }

  protected final void ssl3SendServerHelloDone()
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendServerHelloDone", "Start");
    }

    // Server hello done has an empty body.
    ssl3SendOnHandshakeLayer(14, SBUtils.emptyArray(), 0, 0);
  }

  protected final void ssl3SendServerChangeCipherSpec()
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendServerChangeCipherSpec", "Start");
    }

    // Before a secure handshake the change cipher spec is sent in plain form; during one it goes
    // through the current encryption.
    if (!FSecureHandshake)
    {
      // The sequence number is set to -1 here, whereas the encrypted path resets both numbers to 0
      // after sending.
      FServerSeqNum = -1L;
      byte[] tmp0 = SBBufferUtils.getByteArrayFromByte((byte)1);
      ssl3SendOnRecordLayer(20, tmp0, 0, 1);
    }
    else
    {
      byte[] tmp1 = SBBufferUtils.getByteArrayFromByte((byte)1);
      ssl3SendEncrypted((byte)20, tmp1, 0, 1);
      // Both sequence numbers restart at zero after the change cipher spec has been sent under the
      // old keys.
      FClientSeqNum = 0L;
      FServerSeqNum = 0L;
    }
  }
}
