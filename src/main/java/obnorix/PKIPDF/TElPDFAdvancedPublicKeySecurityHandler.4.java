package obnorix.PKIPDF;
import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRDN;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TSBInteger;
import obnorix.PDF.EElPDFPublicKeySecurityHandlerError;
import obnorix.PDF.SBPDFSecurity;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PKI.TElCMSSignerIdentifier;
import obnorix.PKI.TElSignedCMSMessage;

public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler
{
  protected boolean FCMSLoaded;
  protected TElSignedCMSMessage FCMS;
  protected TElMemoryStream FCMSDataStream;
  protected TElMemoryStream FCMSStream;
  protected TElClientTSPInfo FDocTimestamp;
  protected TSBPAdESSignatureType FPAdESSignatureType;
  protected boolean FLegacyNonDetachedSig;

  /**
   * Reads the document timestamp token held in FSignature and takes the hash algorithm from it.
   * Raises 721199 if FSignature does not start with a well-formed ASN.1 element, and 721414 if the
   * token fails to parse.
   */
  protected final void loadTimestamp()
  {
    byte[] s = new byte[0];
    TElASN1ConstrainedTag tag = null;
    try
      {
        int tmp = 0;
        tag = TElASN1ConstrainedTag.createInstance();
        try
          {
            // Returns the byte length of the first ASN.1 element only, or -1 if it is malformed.
            // Any bytes after that element are left out of the copy below.
            tmp = tag.loadFromBufferSingle(FSignature);
            if (tmp == -1)
              {
                throw new EElPDFAdvancedPublicKeySecurityHandlerError(
                    721199,
                    "Invalid PKCS#7 data");
              }
          }
        finally
          {
            Object[] tagRef = { tag };
            SBUtils.freeAndNil(tagRef);
            tag = (TElASN1ConstrainedTag)tagRef[0];
          }
          
        // tmp still holds the element length after the tag is freed, so exactly that many bytes
        // are copied.
        s = (byte[])system.fpc_setlength_dynarr_generic(s, 
          new byte[tmp], false, true
        );
        SBBufferUtils.sbMove(FSignature, 0, s, 0, tmp);
        // A nonzero result is an error code, and it is carried inside the exception.
        tmp = FDocTimestamp.parseCMS(s);
        if (tmp != 0)
          {
            throw new EElPDFAdvancedPublicKeySecurityHandlerError(
                721414,
                tmp,
                "Invalid TSP data");
          }
          
        // For a document timestamp, the digest algorithm comes from the timestamp token and not
        // from a CMS signer.
        FHashAlgorithm = FDocTimestamp.getHashAlgorithm();
      }
    finally
      {
        byte[][] sRef = new byte[][] { s };
        SBUtils.releaseArray(sRef);
        s = sRef[0];
      }
  }

  /**
   * Replaces the whole content of stream with the given slice and rewinds it to position 0, so it
   * can be read from the start. ctx is not used.
   */
  public final static void writeContentToStream(LoadCMSNestedVars ctx, byte[] data, 
    int offset, int size, TElMemoryStream stream)
  {
    stream.setLength(0L);
    stream.write(data, offset, size);
    stream.setPosition(0L);
  }

  /**
   * Parses the CMS signature from FSignature. data/offset/size is the signed content, which is
   * attached only for detached signatures. Raises 721415 on malformed ASN.1 and 721410 when the
   * message holds no signer.
   */
  protected final void loadCMS(byte[] data, int offset, int size)
  {
    try
      {
        LoadCMSNestedVars ctx = new LoadCMSNestedVars();
        byte[] s = new byte[0];
        try
          {
            int tmp = 0;
            TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
            try
              {
                tmp = tag.loadFromBufferSingle(FSignature);
                if (tmp == -1)
                  {
                    throw new EElPDFPublicKeySecurityHandlerError(
                        721415,
                        "Invalid CMS data");
                  }
                  
                s = (byte[])system.fpc_setlength_dynarr_generic(s, 
                  new byte[tmp], false, true
                );
                SBBufferUtils.sbMove(FSignature, 0, s, 0, tmp);
              }
            finally
              {
                Object[] tagRef = { tag };
                SBUtils.freeAndNil(tagRef);
                tag = (TElASN1ConstrainedTag)tagRef[0];
              }
              
            writeContentToStream(ctx, s, 0, tmp, FCMSStream);
            // Signed data goes alongside the CMS blob only for detached signatures
            if ((size > 0) && !(FPAdESSignatureType.fpcOrdinal() == 2) && 
                !((FPAdESSignatureType.fpcOrdinal() == 0) && FLegacyNonDetachedSig))
              {
                writeContentToStream(ctx, data, offset, size, FCMSDataStream);
                FCMS.open(FCMSStream, FCMSDataStream, 0L, 0L);
                // Set after open, so the opened message treats the supplied content as a hash.
                FCMS.getContent().setContentIsHash(true);
              }
            else
              {
                FCMS.open(FCMSStream, null, 0L, 0L);
              }
              
            if (FCMS.getSignatureCount() < 1)
              {
                throw new EElPDFAdvancedPublicKeySecurityHandlerError(
                    721410,
                    "Signature not found");
              }
              
            // For ordinal 2, FHashAlgorithm is left unchanged here.
            if (FPAdESSignatureType.fpcOrdinal() != 2)
              {
                FHashAlgorithm = FCMS.getSignature(0).getDigestAlgorithm();
              }
              
            // The loaded flag is set before certificate extraction. If extraction throws, the flag
            // stays true.
            FCMSLoaded = true;
            FCMS.extractAllCertificates(FCertificates);
          }
        finally
          {
            byte[][] sRef = new byte[][] { s };
            SBUtils.releaseArray(sRef);
            s = sRef[0];
          }
      }
    catch (Throwable thrown)
      {
        throw rethrow$(thrown);
      }
  }

  /**
   * Returns true only if the first signer's first signing-certificate ID matches the resolved
   * signing certificate. It returns false when no certificate is found or the ID list is empty.
   */
  public final static boolean checkSigningCertificate(ValidateHashNestedVars ctx)
  {
    byte[] hash = new byte[0];
    try
      {
        TElX509Certificate cert = ctx.owner.getSigningCertificate(ctx.owner.FCMS.getSignature(
            0), ctx.owner.FCMS.getCertificates());
        if ((cert == null) || (ctx.owner.FCMS.getSignature(0).getSigningCertificate().getCertIDCount() 
            <= 0))
          {
            return false;
          }
          
        TElCMSSignerIdentifier certID = ctx.owner.FCMS.getSignature(
            0).getSigningCertificate().getCertID(0);
        // Serial number and issuer are checked only when the ID carries an issuer. Without one,
        // the hash check below is the only test.
        if (certID.getIssuer().getCount() > 0)
          {
            if (!(SBBufferUtils.compareContent(cert.getSerialNumber(), certID.getSerialNumber())))
              {
                return false;
              }
              
            // The issuer must contain a directory name, and the first one found must equal the
            // certificate's issuer RDN.
            int tmp = certID.getIssuer().findNameByType(
                TSBGeneralName.gnDirectoryName, 0);
            if ((tmp < 0) || !(SBRDN.compareRDN(certID.getIssuer().getName(
                tmp).getDirectoryName(), cert.getIssuerRDN())))
              {
                return false;
              }
              
          }
          
        // The whole encoded certificate is hashed with the algorithm named in the ID, then
        // compared with the stored hash value.
        TElHashFunction hash1 = new TElHashFunction(certID.
            getHash().getHashAlgorithm(), (TElCustomCryptoProvider)(null));
        try
          {
            hash1.update(cert.getCertificateBinary(), 0, cert.getCertificateSize());
            hash = hash1.finish();
          }
        finally
          {
            Object[] hash1Ref = { hash1 };
            SBUtils.freeAndNil(hash1Ref);
            hash1 = (TElHashFunction)hash1Ref[0];
          }
          
        return SBBufferUtils.compareContent(certID.getHash().getHashValue(), 
          hash);
      }
    finally
      {
        byte[][] hashRef = new byte[][] { hash };
        SBUtils.releaseArray(hashRef);
        hash = hashRef[0];
      }
  }

  /**
   * Rebuilds FCertIDs from every signer and appends every signer's timestamps to FTimestamps.
   * FTimestamps is not cleared here.
   */
  public final static void extractSigningCertsInfoAndTimestamps(ValidateHashNestedVars ctx)
  {
    ctx.owner.clearCertIDs();
    for (int i = 0, stop = ctx.owner.FCMS.getSignatureCount() - 1; i <= stop; i++)
      {
        TElPKCS7Issuer certID = new TElPKCS7Issuer();
        try
          {
            certID.assign(ctx.owner.FCMS.getSignature(i).getSigner());
            ctx.owner.FCertIDs.add_2(certID);
          }
        catch (java.lang.Exception e)
          {
            // The handler decides whether the error propagates. If it is swallowed, the object is
            // freed and that entry is skipped, so the lists can hold fewer items than there are
            // signers or timestamps.
            if (SBBaseClasses.defaultExceptionHandler(e, ctx.owner.getInternalObjectID()))
              {
                throw e;
              }
            Object[] certIDRef = { certID };
            SBUtils.freeAndNil(certIDRef);
            certID = (TElPKCS7Issuer)certIDRef[0];
          }
        for (int j = 0, stop1 = ctx.owner.FCMS.getSignature(i).getTimestampCount() 
            - 1; j <= stop1; j++)
          {
            TElClientTSPInfo ts1 = new TElClientTSPInfo();
            try
              {
                ts1.parseCMS(ctx.owner.FCMS.getSignature(i).getTimestamp(
                    j).getCMS(), false);
                ctx.owner.FTimestamps.add_2(ts1);
              }
            catch (java.lang.Exception e)
              {
                if (SBBaseClasses.defaultExceptionHandler(e, ctx.owner.getInternalObjectID()))
                  {
                    throw e;
                  }
                Object[] ts1Ref = { ts1 };
                SBUtils.freeAndNil(ts1Ref);
                ts1 = (TElClientTSPInfo)ts1Ref[0];
              }
          }
      }
  }

  /**
   * Decodes only the first revocation-archival attribute that has at least one value, and only its
   * first value. Signed attributes are searched before unsigned ones. If neither has such an
   * attribute, nothing is decoded.
   */
  public final static void extractRevocationInfoFromBasicSignature(ValidateHashNestedVars ctx)
  {
    byte[] rev = new byte[0];
    try
      {
        for (int i = 0, stop = ctx.Sig.getCustomSignedAttributes().getCount() - 1; i <= stop; i++)
          {
            if (SBBufferUtils.compareContent(ctx.Sig.getCustomSignedAttributes().getAttribute(
                i), SBPDFSecurity.SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL) && (ctx.Sig.getCustomSignedAttributes().getValue(
                i).getCount() > 0))
              {
                rev = ctx.Sig.getCustomSignedAttributes().getValue(i).getItem(0);
                ctx.owner.decodeRevocationInfo(rev);
                return;
              }
              
          }
        for (int i = 0, stop1 = ctx.Sig.getCustomUnsignedAttributes().getCount() 
            - 1; i <= stop1; i++)
          {
            if (SBBufferUtils.compareContent(ctx.Sig.getCustomUnsignedAttributes().getAttribute(
                i), SBPDFSecurity.SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL) && (ctx.Sig.getCustomUnsignedAttributes().
                getValue(i).getCount() > 0))
              {
                rev = ctx.Sig.getCustomUnsignedAttributes().getValue(i).getItem(
                    0);
                ctx.owner.decodeRevocationInfo(rev);
                return;
              }
              
          }
      }
    finally
      {
        byte[][] revRef = new byte[][] { rev };
        SBUtils.releaseArray(revRef);
        rev = revRef[0];
      }
  }

  /**
   * Copies the certificates, CRLs and OCSP responses of the whole CMS, then the revocation values
   * of signer 0 only, into FRevocationInfo. Existing entries are kept, and new ones are appended.
   */
  public final static void extractRevocationInfoFromAdvancedSignature(ValidateHashNestedVars ctx)
  {
    try
      {
        byte[] ocsp = new byte[0];
        try
          {
            TSBInteger ocspLen = new TSBInteger();
            ctx.owner.FCMS.extractAllCertificates(ctx.owner.FRevocationInfo.getCertificates());
            for (int i = 0, stop = ctx.owner.FCMS.getCRLs().getCount() - 1; i <= stop; i++)
              {
                int tmp = ctx.owner.FRevocationInfo.addCRL();
                ctx.owner.FRevocationInfo.getCRL(tmp).assign(ctx.owner.FCMS.getCRLs().
                    getCRL(i));
              }
            for (int i = 0, stop1 = ctx.owner.FCMS.getOCSPResponses().getCount() 
                - 1; i <= stop1; i++)
              {
                // Size the buffer from the length reported by save, then save again
                TSBInteger.assign(0).fpcDeepCopy(ocspLen);
                ctx.owner.getCMS().getOCSPResponses().getResponse(i).save(ocsp, 0, 
                  ocspLen);
                ocsp = (byte[])system.fpc_setlength_dynarr_generic(ocsp, 
                  new byte[TSBInteger.assign(ocspLen)], false, true
                );
                ctx.owner.getCMS().getOCSPResponses().getResponse(i).save(ocsp, 0, 
                  ocspLen);
                // The buffer is trimmed to the length the second save reports, so no bytes from a
                // previous, longer response remain.
                ocsp = (byte[])system.fpc_setlength_dynarr_generic(ocsp, 
                  new byte[TSBInteger.assign(ocspLen)], false, true
                );
                int tmp = ctx.owner.FRevocationInfo.addOCSPResponse();
                ctx.owner.FRevocationInfo.setOCSPResponse(tmp, ocsp);
              }
            for (int i = 0, stop2 = ctx.owner.FCMS.getSignature(0).getRevocationValues().
                getCRLCount() - 1; i <= stop2; i++)
              {
                int tmp = ctx.owner.FRevocationInfo.addCRL();
                ctx.owner.FRevocationInfo.getCRL(tmp).assign(ctx.owner.FCMS.getSignature(
                    0).getRevocationValues().getCRL(i));
              }
            for (int i = 0, stop3 = ctx.owner.FCMS.getSignature(0).getRevocationValues().
                getOCSPResponseCount() - 1; i <= stop3; i++)
              {
                // Same two-pass sizing as for the message-level OCSP responses above.
                TSBInteger.assign(0).fpcDeepCopy(ocspLen);
                ctx.owner.getCMS().getSignature(0).getRevocationValues().getOCSPResponse(
                    i).save(ocsp, 0, ocspLen);
                ocsp = (byte[])system.fpc_setlength_dynarr_generic(ocsp, 
                  new byte[TSBInteger.assign(ocspLen)], false, true
                );
                ctx.owner.getCMS().getSignature(0).getRevocationValues().getOCSPResponse(
                    i).save(ocsp, 0, ocspLen);
                ocsp = (byte[])system.fpc_setlength_dynarr_generic(ocsp, 
                  new byte[TSBInteger.assign(ocspLen)], false, true
                );
                int tmp = ctx.owner.FRevocationInfo.addOCSPResponse();
                ctx.owner.FRevocationInfo.setOCSPResponse(tmp, ocsp);
              }
          }
        finally
          {
            byte[][] ocspRef = new byte[][] { ocsp };
            SBUtils.releaseArray(ocspRef);
            ocsp = ocspRef[0];
          }
      }
    catch (Throwable thrown)
      {
        throw rethrow$(thrown);
      }
  }
}
