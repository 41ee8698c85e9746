package obnorix.SSLClient;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.Base.TSBInteger;
import obnorix.SSLCommon.EElSSLClientError;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElCustomSSLExtension;
import obnorix.SSLCommon.TElSSLCertificateType;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElSessionTicketSSLExtension;
import obnorix.SSLCommon.TSBCertificateTypeExtension;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.SSLCommon.TSBTLS13SecrecyLevel;

public class TElSSLClient extends TElSSLClass
{
  
  //*
  //*  protected fields
  //
  protected TElStream FEarlyData;
  protected TElClientSSLExtensions FExtensions;
  protected TSBCertificateTypeExtension FUsedCertificateTypeExtension;
  /**
   * Sent in a session ticket extension when stateless TLS is on.
   */
  protected byte[] FSessionTicket;
  
  //*
  //*  protected methods
  //
  
  protected final void tls13UpdatePSKBinders(byte[][] buffer, int offset, int size) {
    int i = 0;
    int k = 0;
    int digestSize = 0;
    byte[] hash = new byte[0];
    int hpos = 0;

    byte[] hdr = new byte[0];
    byte[] tmp1 = new byte[0];
    byte[] tmp2 = new byte[0];
    byte[] key = new byte[0];
    byte[] newBinder = new byte[0];

    int identityOverhead = 0;

    TElHMACKeyMaterial mkm = null;
    TElHashFunction hash1 = null;

    if (!FExtensions.getPreSharedKey().getEnabled())
      return;

    identityOverhead = 0;
    k = FExtensions.getPreSharedKey().getCount() - 1;
    if (k >= 0) {
      i = -1;
      do {
        ++i;
        // Each identity adds its digest size in bytes plus one length byte. With no identities the
        // loop is skipped and the overhead stays 0.
        identityOverhead += (TElHashFunction.getDigestSizeBits(TElHashFunction.class, FExtensions.getPreSharedKey().getIdentities(i).getHashAlgorithm(), null) >>> 3) + 1 /* binder len 1 byte +*/;
      } while (!(k <= i));
    }

    // The 4-byte handshake header carries the full message size, binders included, though the
    // hashed body stops before them.
    tmp1 = new byte[4];

    tmp1[0] = (byte)((byte)(SBSSLClient.SSL3HandshakeTypes[1]) & 0xFF);
    tmp1[1] = (byte)(((int)(size) >>> 16) & 0xFF);
    tmp1[2] = (byte)(((int)(size) >>> 8) & 0xFF);
    tmp1[3] = (byte)((int)(size) & 0xFF);

    // The transcript hash for binders covers the message cut before the binders: all per-identity
    // binders plus their 2-byte list length are dropped. Two identities with 32-byte digests give
    // 2*(32+1)+2 = 68 trailing bytes removed.
    tmp2 = SBBufferUtils.cloneArray(buffer[0], offset, size - identityOverhead - 2 /* PSK len 2 bytes*/);

    // prepend a handshake header to the message without binders to calculate the transcript hash
    hdr = SBBufferUtils.sbConcatArrays(tmp1, tmp2);

    // setting initial position to the beginning of binders
    hpos = offset + size - identityOverhead - 2 /* PSK len 2 bytes*/ + 2 /* PSK len 2 bytes*/;

    k = FExtensions.getPreSharedKey().getCount() - 1;
    if (k >= 0) {
      i = -1;
      do {
        ++i;

        digestSize = (TElHashFunction.getDigestSizeBits(TElHashFunction.class, FExtensions.getPreSharedKey().getIdentities(i).getHashAlgorithm(), null) >>> 3);

        // the binder should be of correct length
        if (((buffer[0][hpos] & (0xFF)) != (int)((digestSize))) || (hpos - offset + 1 + digestSize > size) ||
          (FExtensions.getPreSharedKey().getIdentities(i).getBinder() == null ? 0 : FExtensions.getPreSharedKey().getIdentities(i).getBinder().length) != (int)((digestSize)) ||
          !SBBufferUtils.compareMem(buffer[0],(int)(hpos + 1),FExtensions.getPreSharedKey().getIdentities(i).getBinder(),(int)(0),(int)(FExtensions.getPreSharedKey().getIdentities(i).getBinder() == null ? 0 : FExtensions.getPreSharedKey().getIdentities(i).getBinder().length))
          )
          throw new EElSSLClientError(75797, "PSK binder malformed");

        hash = TElHashFunction.hash(TElHashFunction.class, FExtensions.getPreSharedKey().getIdentities(i).getHashAlgorithm(), hdr, 0, hdr == null ? 0 : hdr.length);

        // calculating the new binder
        tmp1 = tls13DerivePrincipalSecret(
          TSBTLS13SecrecyLevel.slEarly, 
          FExtensions.getPreSharedKey().getIdentities(i).getHashAlgorithm(), 
          FExtensions.getPreSharedKey().getIdentities(i).getPreSharedKey(), 
          SBUtils.emptyArray());
        tmp2 = tls13DeriveSecret(
          FExtensions.getPreSharedKey().getIdentities(i).getHashAlgorithm(), 
          tmp1, 
          SBStrUtils.strToUTF8(FExtensions.getPreSharedKey().getIdentities(i).getResumptionPSK() ? ("res binder") : ("ext binder")), 
          SBUtils.emptyArray());

        key = hkdfExpandLabel(
          FExtensions.getPreSharedKey().getIdentities(i).getHashAlgorithm(),
          tmp2, 
          SBStrUtils.strToUTF8("finished"), 
          SBUtils.emptyArray(), 
          digestSize);

        mkm = new TElHMACKeyMaterial(null);
        try {
          mkm.setKey(key);

          hash1 = new TElHashFunction(SBConstants.getHMACAlgorithmByHashAlgorithm(FExtensions.getPreSharedKey().getIdentities(i).getHashAlgorithm()), mkm);
          try {
            hash1.update(hash, 0, hash == null ? 0 : hash.length);
            newBinder = hash1.finish();
          } finally {
            Object[] tempObj7 = new Object[] { hash1 };
            SBUtils.freeAndNil(tempObj7);
            hash1 = (TElHashFunction)(tempObj7[0]);
          }
        } finally {
          Object[] tempObj8 = new Object[] { mkm };
          SBUtils.freeAndNil(tempObj8);
          mkm = (TElHMACKeyMaterial)(tempObj8[0]);
        }

        // injecting the new binder
        SBBufferUtils.sbMove(newBinder,
          0, 
          buffer[0],
          (int)(hpos + 1),
          (int)(digestSize));

        // Step past this binder's length byte and body to the next binder.
        hpos += digestSize + 1;
      } while (!(k <= i));
    }
  }

  public static final void deactivateExtension(ExtensionDeactivateScope __scope, TElCustomSSLExtension ext, short ver) {
    // Version 32 is the TLS 1.3 case here; every other version is checked against TLS 1.0 support.
    // The extension is only ever disabled, never re-enabled.
    if (ext.getEnabled() && ((ver == 32 && (!ext.getSupportedByTLS13())) || (ver != 32 && (!ext.getSupportedByTLS10()))))
      ext.setEnabled(false);
  }

  protected final void tls1PrepareExtensions() {
    ExtensionDeactivateScope __scope = new ExtensionDeactivateScope();

    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getCertificateStatus(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getClientCertURLs(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getMaxFragmentLength(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getServerName(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getTruncatedHMAC(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getTrustedCAs(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getUserName(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getECCurves(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getECPoints(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getCertHashTypes(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getRenegotiationInfo(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getHeartbeat(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getSignatureAlgorithms(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getSRP(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getExtendedMasterSecret(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getSupportedVersions(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getCookie(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getKeyShare(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getPreSharedKey(), FVersion);

    // Early data is reset on every call. It is set again only for version 32, when FEarlyData is
    // assigned and the PSK extension stayed enabled.
    FExtensions.setEarlyData(false);

    if (FVersion == 32) {
      tls13GenerateKeyShares();
      tls13PrepareKeyShareExtension();

      // PSK exchange modes get enabled only if at least one mode is chosen. This method never
      // disables them.
      if (FExtensions.getPSKExchangeModes().getPSKOnly() || FExtensions.getPSKExchangeModes().getPSKWithDHE())
        FExtensions.getPSKExchangeModes().setEnabled(true);

      // PSKs are prepared before the early-data check, because that check reads the PSK
      // extension's enabled state.
      tls13PreparePSKs();

      if ((FEarlyData != null) && FExtensions.getPreSharedKey().getEnabled())
        FExtensions.setEarlyData(true);
    }
  }

  public static final byte[] saveExtension(ExtensionWriteScope __scope, TElCustomSSLExtension ext) {
    byte[] result = new byte[0];
    byte[] buf = new byte[0];
    int v = 0;
    int len = 0;

    // Serialize in client form. The result is a 2-byte type, a 2-byte length, then the data; null
    // data gives a 4-byte entry with length 0.
    ext.setServer(false);
    buf = ext.getExtensionData();
    v = ext.getExtensionType();

    if (buf != null)
      len = buf.length;
    else
      len = 0;

    result = new byte[len + 4];

    result[0] = (byte)(((int)(v) >>> 8) & 0xFF);
    result[1] = (byte)((int)(v) & 0xFF);
    result[2] = (byte)(((int)(len) >>> 8) & 0xFF);
    result[3] = (byte)((int)(len) & 0xFF);
    SBBufferUtils.sbMove(buf, 0, result, (int)(4), (int)(len));
    return result;
  }

  public static final byte[] saveBlankExtension(ExtensionWriteScope __scope, int v) {
    byte[] result = new byte[0];

    // Header only, type v with zero length, for extensions that carry no body.
    result = new byte[4];
    result[0] = (byte)(((int)(v) >>> 8) & 0xFF);
    result[1] = (byte)((int)(v) & 0xFF);
    result[2] = (byte)(0 >>> 8);
    result[3] = (byte)(0 & 0xFF);
    return result;
  }

  public static final void addExtension(ExtensionWriteScope __scope, byte[] ext) {
    int size = 0;

    // Appends ext to the scope buffer; a null ext appends nothing.
    size = __scope.Extensions != null ? __scope.Extensions.length : 0;
    __scope.Extensions = (byte[])system.fpc_setlength_dynarr_generic(__scope.Extensions, new byte[(int)(size) + (ext == null ? 0 : ext.length)], false, true);
    SBBufferUtils.sbMove(ext, 0, __scope.Extensions, (int)(size), (int)(ext == null ? 0 : ext.length));
  }

  protected final void tls1WriteExtensions(byte[][] buffer, int offset, TSBInteger size, TSBSSLExtensionDisposition disposition) {
    ExtensionWriteScope __scope = new ExtensionWriteScope();
    __scope.hiddenExtensions = new byte[0];

    TElSessionTicketSSLExtension ste = null;

    try {
      // reserve two bytes for the total length, then write the extensions, starting with SNI
      __scope.Extensions = (byte[])system.fpc_setlength_dynarr_generic(__scope.Extensions, new byte[(int)(2)], false, true);

      if (FExtensions.getServerName().getEnabled()) {
        if (FExtensions.getServerName().getCount() > 0)
          addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getServerName()));
      }
      if (FExtensions.getMaxFragmentLength().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getMaxFragmentLength()));

      if (FExtensions.getTrustedCAs().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getTrustedCAs()));

      if (FExtensions.getTruncatedHMAC().getEnabled()) {
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getTruncatedHMAC()));
      }
      if (FExtensions.getClientCertURLs().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getClientCertURLs()));
      if (FExtensions.getCertificateStatus().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getCertificateStatus()));
      if (FExtensions.getUserName().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getUserName()));
      if (FExtensions.getCertHashTypes().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getCertHashTypes()));
      if (FExtensions.getECCurves().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getECCurves()));
      if (FExtensions.getECPoints().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getECPoints()));

      // server certificate type extension
      if (FExtensions.getServerCertificateType().getEnabled()) {
        if ((FExtensions.getServerCertificateType().getCertTypesCount() != 0) &&
          ((FExtensions.getServerCertificateType().getCertTypesCount() != 1) || (!FExtensions.getServerCertificateType().checkCertType(TElSSLCertificateType.ctX509)))
          ) {
          // Ordinal 0 uses type 9 unless raw keys are in the list, then 20. Ordinal 1 forces 9 and
          // ordinal 2 forces 20.
          switch (FUsedCertificateTypeExtension.fpcOrdinal()) { case 0: if (!FExtensions.getServerCertificateType().checkCertType(TElSSLCertificateType.ctRawKey))
              FExtensions.getServerCertificateType().setExtensionType((short)9);
            else
              FExtensions.getServerCertificateType().setExtensionType((short)20);
            break;
          case 1: FExtensions.getServerCertificateType().setExtensionType((short)9);
            break;
          case 2: FExtensions.getServerCertificateType().setExtensionType((short)20);
            break; }
          addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getServerCertificateType()));
        }
        else {
          FExtensions.getServerCertificateType().setEnabled(false);
          FExtensions.getServerCertificateType().clearCertTypes();
        }
      }

      // add client certificate type extension
      if (FExtensions.getClientCertificateType().getEnabled()) {
        if ((FExtensions.getClientCertificateType().getCertTypesCount() != 0) &&
          ((FExtensions.getClientCertificateType().getCertTypesCount() != 1) || (!FExtensions.getClientCertificateType().checkCertType(TElSSLCertificateType.ctX509)))
          ) {
          FExtensions.getClientCertificateType().setExtensionType((short)19);
          addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getClientCertificateType()));
        }
        else {
          FExtensions.getClientCertificateType().setEnabled(false);
          FExtensions.getClientCertificateType().clearCertTypes();
        }
      }

      if (FExtensions.getStatelessTLS()) {
        // A temporary ticket extension carries FSessionTicket. It is freed right after
        // serializing, even when writing throws.
        ste = new TElSessionTicketSSLExtension();
        try {
          ste.setTicket(FSessionTicket);
          addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)ste));
        } finally {
          Object[] tempObj9 = new Object[] { ste };
          SBUtils.freeAndNil(tempObj9);
          ste = (TElSessionTicketSSLExtension)(tempObj9[0]);
        }
      }

      if (FExtensions.getRenegotiationInfo().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getRenegotiationInfo()));
      if (FExtensions.getHeartbeat().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getHeartbeat()));
      if (FExtensions.getSignatureAlgorithms().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getSignatureAlgorithms()));
      if (FExtensions.getSRP().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getSRP()));
      if (FExtensions.getExtendedMasterSecret().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getExtendedMasterSecret()));
      if (FExtensions.getAppLayerProtocolNegotiation().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getAppLayerProtocolNegotiation()));
      if (FExtensions.getUseSRTP().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getUseSRTP()));

      // These extensions go out only for version 32 and disposition ordinal 0.
      if ((FVersion == 32) && (disposition.fpcOrdinal() == 0)) {
        if (FExtensions.getSupportedVersions().getEnabled())
          addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getSupportedVersions()));
        if (FExtensions.getCookie().getEnabled())
          addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getCookie()));
        if (FExtensions.getKeyShare().getEnabled())
          addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getKeyShare()));
        if (FExtensions.getPSKExchangeModes().getEnabled())
          addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getPSKExchangeModes()));
        if (FExtensions.getEarlyData())
          addExtension(__scope, saveBlankExtension(__scope, (int)(42)));
        if (FExtensions.getCertificateAuthorities().getEnabled())
          addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getCertificateAuthorities()));
      }

      // write the custom extensions
      for (int idx = 0, last = FExtensions.getOtherCount() - 1; idx <= last; idx++) {
        if (FExtensions.getOtherExtension(idx).getEnabled())
          addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getOtherExtension(idx)));
      }

      // write the PSK extension last
      if (FExtensions.getPreSharedKey().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getPreSharedKey()));

      // extLen excludes the 2 reserved length bytes. One extension with 3 data bytes gives 9
      // buffered bytes, extLen 7, and size 9.
      int extLen = (__scope.Extensions == null ? 0 : __scope.Extensions.length) - 2;
      // With no extensions, size becomes 0 and nothing is written, not even the 2-byte length.
      if (extLen <= 0)
        TSBInteger.assign(0).fpcDeepCopy(size);
      else {
        __scope.Extensions[0] = (byte)(((int)(extLen) >>> 8) & 0xFF);
        __scope.Extensions[1] = (byte)((int)(extLen) & 0xFF);

        // size is in/out. On entry it is the space available at offset; on exit it is the byte
        // count copied, at most the space given.
        TSBInteger.assign((int)(SBUtils.min(
          TSBInteger.assign_2(size),
          __scope.Extensions == null ? 0 : __scope.Extensions.length))).fpcDeepCopy(size);

        SBBufferUtils.sbMove(__scope.Extensions, 0, buffer[0], (int)(offset), TSBInteger.assign(size));
      }
    } finally {
      // The scope buffer is released whether or not writing succeeded.
      byte[][] tempObj10 = new byte[1][];
      system.fpc_initialize_array_dynarr(tempObj10, 0);
      tempObj10[0] = __scope.Extensions;
      SBUtils.releaseArray(tempObj10);
      __scope.Extensions = tempObj10[0];
    }
  }

}
