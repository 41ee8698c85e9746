package obnorix.Cloud;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElRelativeDistinguishedName;

public class TElDefaultDataStorageSecurityHandler extends TElCustomDataStorageSecurityHandler
{
  protected int FDataEncryptionAlgorithmInt = 28677;
  protected TElCustomCertStorage FSigningCertificates;
  protected TElRelativeDistinguishedName FDataProps;
  protected long FDataSize;
  protected TSBDSDataAuthInfoType FAuthInfoType;
  protected int FAuthDigestAlgInt;
  protected TSBDSDigestLocation FAuthDigestLocation;
  protected long FAuthBlockSize;
  protected int FAuthHashSize;
  protected ArrayList FAuthDigests;
  protected byte[] FAuthDigestAlgOID;
  protected byte[] FAuthDigestAlgParams;
  protected byte[] FAuthDigestValue;
  protected byte[] FCachedEncryptionKey;
  protected byte[] FCachedIV;
  protected byte[] FCachedMACKey;
  protected int FVersion;
  protected TElCustomDataStorageEncodingHandler FEncodingHandler;
  protected byte[] FEncryptedProtectedUserData;
  protected byte[] FUnprotectedUserData;
  protected int FExtraTrailerSpace;

  @Override
  protected byte[] internalSaveTrailer()
  {
    byte[] result = new byte[0];
    TElASN1ConstrainedTag signedData = null;
    byte[] toBeSigned = null;
    int c = 0;
    boolean canSign = false;
    // With a certificate storage present, at least one certificate must carry a private key,
    // otherwise saving fails rather than silently writing an unsigned trailer.
    if (FSigningCertificates != null)
    {
      canSign = false;
      for (c = 0; c <= FSigningCertificates.getCount() - 1; c++)
      {
        if (FSigningCertificates.getCertificate(c).getPrivateKeyExists())
        {
          canSign = true;
          break;
        }
      }
      if (!canSign)
      {
        throw new EElDataStorageSecurityHandlerError("No signing-capable certificate found");
      }
    }
    try
    {
      signedData = new TElASN1ConstrainedTag();
      signedData.setTagId((byte)48);
      {
        TElASN1SimpleTag with1 = (TElASN1SimpleTag)signedData.getField(signedData.addField(false));
        with1.setTagId((byte)2);
        with1.setContent(SBBufferUtils.getByteArrayFromByte((byte)1));
      }
      {
        TElASN1ConstrainedTag with2 = (TElASN1ConstrainedTag)signedData.getField(signedData.addField(true));
        with2.setTagId((byte)48);
        {
          TElASN1SimpleTag with3 = (TElASN1SimpleTag)with2.getField(with2.addField(false));
          with3.setTagId((byte)6);
          // The content type OID must match what follows: plain data when nothing is signed,
          // signed data when the content is wrapped by signContent.
          if (!canSign)
          {
            with3.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
          }
          else
          {
            with3.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_SIGNED_DATA));
          }
        }
        // Unsigned trailer content is built after the OID field so the field order stays version,
        // then content type, then content.
        toBeSigned = saveUnsignedTrailerContent();
        if (canSign)
        {
          toBeSigned = signContent(toBeSigned);
        }
        {
          TElASN1SimpleTag with4 = (TElASN1SimpleTag)with2.getField(with2.addField(false));
          // Header is suppressed so the already encoded content is written as raw bytes, not
          // wrapped in another tag.
          with4.setWriteHeader(false);
          with4.setContent(toBeSigned);
        }
      }
      // the first pass only reports the required size, the second one writes the data
      byte[][] buffer = {result};
      int[] size = {0};
      signedData.saveToBuffer(buffer, 0, size);
      buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
      signedData.saveToBuffer(buffer, 0, size);
      result = (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
    }
    finally
    {
      // The tree is freed on every path, including when signing throws.
      Object[] objects = {signedData};
      SBUtils.freeAndNil(objects);
      signedData = (TElASN1ConstrainedTag)objects[0];
    }
    return result;
  }

  @Override
  protected int getMaxTrailerSize()
  {
    int result = 0;
    int c = 0;
    // Fixed part is 64 bytes plus twice the digest size in bytes, e.g. a 256-bit digest gives 64 +
    // 32 * 2 = 128; the shift binds after the addition, so the doubling applies to the whole sum.
    result = 64 + (TElHashFunction.getDigestSizeBits(TElHashFunction.class, FAuthDigestAlgInt, null) >>> 3) << 1;
    if (FSigningCertificates != null)
    {
      for (c = 0; c <= FSigningCertificates.getCount() - 1; c++)
      {
        result += 16 + FSigningCertificates.getCertificate(c).getCertificateSize();
      }
      // Flat 1024-byte allowance for the signature structure around the certificates, added only
      // when signing certificates are set.
      result += 1024;
    }
    // Caller-supplied slack is added last so it applies in both the signed and unsigned cases.
    result += FExtraTrailerSpace;
    return result;
  }

  @Override
  protected byte[] getDataEncryptionKey()
  {
    byte[] result = new byte[0];
    byte[] key = new byte[0];
    byte[] iv = new byte[0];
    byte[] macKey = new byte[0];
    byte[] exportedData = new byte[0];
    TElASN1ConstrainedTag envelope = null;
    byte[][] keyHolder = {key};
    byte[][] ivHolder = {iv};
    byte[][] macKeyHolder = {macKey};
    // Key, IV and MAC key come from prepareDecryption and are exported as a SEQUENCE of three
    // OCTET STRINGs, the layout setDataEncryptionKey expects back.
    prepareDecryption(keyHolder, ivHolder, macKeyHolder);
    key = keyHolder[0];
    iv = ivHolder[0];
    macKey = macKeyHolder[0];
    try
    {
      envelope = new TElASN1ConstrainedTag();
      envelope.setTagId((byte)48);
      {
        TElASN1SimpleTag with1 = (TElASN1SimpleTag)envelope.getField(envelope.addField(false));
        with1.setTagId((byte)4);
        with1.setContent(key);
      }
      {
        TElASN1SimpleTag with2 = (TElASN1SimpleTag)envelope.getField(envelope.addField(false));
        with2.setTagId((byte)4);
        with2.setContent(iv);
      }
      {
        TElASN1SimpleTag with3 = (TElASN1SimpleTag)envelope.getField(envelope.addField(false));
        with3.setTagId((byte)4);
        with3.setContent(macKey);
      }
      // the first pass only reports the required size, the second one writes the data
      byte[][] buffer = {result};
      int[] size = {0};
      envelope.saveToBuffer(buffer, 0, size);
      buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
      envelope.saveToBuffer(buffer, 0, size);
      exportedData = (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
      result = exportedData;
      return result;
    }
    finally
    {
      // Local copies of the key material are released even after a successful return, since the
      // encoded result already holds them.
      Object[] objects = {envelope};
      SBUtils.freeAndNil(objects);
      envelope = (TElASN1ConstrainedTag)objects[0];
      byte[][] release = {key};
      SBUtils.releaseArray(release);
      key = release[0];
      release = new byte[][] {iv};
      SBUtils.releaseArray(release);
      iv = release[0];
      release = new byte[][] {macKey};
      SBUtils.releaseArray(release);
      macKey = release[0];
    }
  }

  @Override
  protected void setDataEncryptionKey(byte[] value)
  {
    TElASN1ConstrainedTag envelope = null;
    boolean valid = false;
    try
    {
      valid = true;
      envelope = new TElASN1ConstrainedTag();
      // Input is accepted only as exactly one SEQUENCE holding exactly three primitive OCTET
      // STRINGs; anything else, including an empty buffer, leaves the cached key, IV and MAC key
      // unchanged.
      if (!envelope.loadFromBuffer(value) || (envelope.getCount() != 1) || (!envelope.getField(0).checkType((byte)48, true)) || (((TElASN1ConstrainedTag)envelope.getField(0)).getCount() != 3) || (!((TElASN1ConstrainedTag)envelope.getField(0)).getField(0).checkType((byte)4, false)) || (!((TElASN1ConstrainedTag)envelope.getField(0)).getField(1).checkType((byte)4, false)) || (!((TElASN1ConstrainedTag)envelope.getField(0)).getField(2).checkType((byte)4, false)))
      {
        valid = false;
      }
      else
      {
        FCachedEncryptionKey = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)envelope.getField(0)).getField(0)).getContent();
        FCachedIV = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)envelope.getField(0)).getField(1)).getContent();
        FCachedMACKey = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)envelope.getField(0)).getField(2)).getContent();
      }
    }
    finally
    {
      Object[] objects = {envelope};
      SBUtils.freeAndNil(objects);
      envelope = (TElASN1ConstrainedTag)objects[0];
    }
    // The error is raised after the tree is freed so the envelope never outlives a failed parse.
    if (!valid)
    {
      throw new EElDataStorageSecurityHandlerError("Bad key material");
    }
  }

  @Override
  protected void assignAuthSettings(TElCustomDataStorageSecurityHandler value)
  {
    TElASN1ConstrainedTag authInfo = null;
    TElASN1ConstrainedTag dataInfo = null;
    // Only the same handler class can be copied from, because settings are transferred through its
    // serialized data and auth info.
    if (!(value instanceof TElDefaultDataStorageSecurityHandler))
    {
      throw new EElDataStorageSecurityHandlerError("Unsupported security handler type");
    }
    FVersion = ((TElDefaultDataStorageSecurityHandler)value).FVersion;
    try
    {
      authInfo = new TElASN1ConstrainedTag();
      dataInfo = new TElASN1ConstrainedTag();
      ((TElDefaultDataStorageSecurityHandler)value).saveAuthInfo(authInfo);
      ((TElDefaultDataStorageSecurityHandler)value).saveDataInfo(dataInfo);
      // Data info is processed before auth info; keep this order when changing either processor.
      processDataInfo(dataInfo);
      processAuthInfo(authInfo);
    }
    finally
    {
      Object[] objects = {authInfo};
      SBUtils.freeAndNil(objects);
      authInfo = (TElASN1ConstrainedTag)objects[0];
      Object[] objects1 = {dataInfo};
      SBUtils.freeAndNil(objects1);
      dataInfo = (TElASN1ConstrainedTag)objects1[0];
    }
  }

  @Override
  protected boolean canCopyWith(TElCustomDataStorageSecurityHandler value)
  {
    boolean result = false;
    if (!(value instanceof TElDefaultDataStorageSecurityHandler))
    {
      result = false;
    }
    else
    {
      // Copying is allowed only between handlers using the same data encryption algorithm.
      result = ((TElDefaultDataStorageSecurityHandler)value).FDataEncryptionAlgorithmInt == FDataEncryptionAlgorithmInt;
    }
    return result;
  }

  protected final void saveDataInfo(TElASN1ConstrainedTag value)
  {
    TElASN1ConstrainedTag dataProps = null;
    TElASN1SimpleTag encodingField = null;
    TElASN1ConstrainedTag encodingParams = null;
    TElASN1ConstrainedTag unprotWrapper = null;
    TElASN1SimpleTag elem = null;
    byte[] oid = new byte[0];
    byte[] encodingParamsBuf = new byte[0];
    value.setTagId((byte)48);
    // Data size is written first, then the data properties; readers rely on this field order.
    SBASN1Tree.asn1WriteInteger64((TElASN1SimpleTag)value.getField(value.addField(false)),FDataSize);
    dataProps = (TElASN1ConstrainedTag)value.getField(value.addField(true));
    FDataProps.saveToTag(dataProps);
    // Version 1 structures end after the properties; the encoding and user data fields exist only
    // from version 2.
    if (FVersion >= 2)
    {
      if (FEncodingHandler == null)
      {
        encodingField = (TElASN1SimpleTag)value.getField(value.addField(false));
        // A NULL stands in for the encoding when no encoding handler is set.
        encodingField.setTagId((byte)5);
      }
      else
      {
        oid = FEncodingHandler.getOID();
        encodingParamsBuf = FEncodingHandler.internalSave();
        encodingParams = (TElASN1ConstrainedTag)value.getField(value.addField(true));
        SBPKCS7Utils.saveAlgorithmIdentifier(encodingParams,oid,encodingParamsBuf,(byte)0,true);
        byte[][] release = {oid};
        SBUtils.releaseArray(release);
        oid = release[0];
        release = new byte[][] {encodingParamsBuf};
        SBUtils.releaseArray(release);
        encodingParamsBuf = release[0];
      }
      // A NULL placeholder is written when there is no user data, so version 2 data info always
      // has a trailing field.
      if (((FEncryptedProtectedUserData != null ? FEncryptedProtectedUserData.length : 0) > 0) || ((FUnprotectedUserData != null ? FUnprotectedUserData.length : 0) > 0))
      {
        unprotWrapper = (TElASN1ConstrainedTag)value.getField(value.addField(true));
        unprotWrapper.setTagId((byte)48);
        if ((FUnprotectedUserData != null ? FUnprotectedUserData.length : 0) > 0)
        {
          elem = (TElASN1SimpleTag)unprotWrapper.getField(unprotWrapper.addField(false));
          // Context tag 0 holds the unprotected user data and context tag 1 the encrypted
          // protected user data; each is written only when non-empty.
          elem.setTagId((byte)128);
          // Copies are stored so the tree never shares the handler's own arrays.
          elem.setContent(SBBufferUtils.cloneArray(FUnprotectedUserData));
        }
        if ((FEncryptedProtectedUserData != null ? FEncryptedProtectedUserData.length : 0) > 0)
        {
          elem = (TElASN1SimpleTag)unprotWrapper.getField(unprotWrapper.addField(false));
          elem.setTagId((byte)129);
          elem.setContent(SBBufferUtils.cloneArray(FEncryptedProtectedUserData));
        }
      }
      else
      {
        encodingField = (TElASN1SimpleTag)value.getField(value.addField(false));
        encodingField.setTagId((byte)5);
      }
    }
  }

  protected final void saveKeyInfo(TElDSCustomKeyProtectionHandler handler, TElASN1ConstrainedTag value)
  {
    TElASN1SimpleTag tag = null;
    // Key info is a SEQUENCE of the protection handler's OID and its saved state as an OCTET
    // STRING.
    value.setTagId((byte)48);
    tag = (TElASN1SimpleTag)value.getField(value.addField(false));
    tag.setTagId((byte)6);
    tag.setContent(handler.getOID());
    tag = (TElASN1SimpleTag)value.getField(value.addField(false));
    tag.setTagId((byte)4);
    tag.setContent(handler.save());
  }

  protected final void saveAuthInfo(TElASN1ConstrainedTag value)
  {
    TElASN1SimpleTag oidTag = null;
    TElASN1SimpleTag contentTag = null;
    TElASN1SimpleTag tag = null;
    TElASN1ConstrainedTag inner = null;
    int c = 0;
    byte[] encodedValue = new byte[0];
    // Every auth info variant is a SEQUENCE of an OID and an OCTET STRING whose content depends on
    // the type.
    value.setTagId((byte)48);
    oidTag = (TElASN1SimpleTag)value.getField(value.addField(false));
    oidTag.setTagId((byte)6);
    contentTag = (TElASN1SimpleTag)value.getField(value.addField(false));
    contentTag.setTagId((byte)4);
    if (FAuthInfoType.fpcOrdinal() == 0)
    {
      // no authentication info
      oidTag.setContent(TByteArrayConst.assign(SBDataStorage.SB_OID_ELDOS_AUTHINFO_NONE));
      // With no authentication info the content is an empty OCTET STRING, not an absent field.
      contentTag.setContent(SBUtils.emptyArray());
    }
    else if (getAuthInfoType().fpcOrdinal() == 1)
    {
      // basic: digest algorithm and a single digest value
      oidTag.setContent(TByteArrayConst.assign(SBDataStorage.SB_OID_ELDOS_AUTHINFO_BASIC));
      try
      {
        inner = new TElASN1ConstrainedTag();
        inner.setTagId((byte)48);
        // The OID is refreshed from the algorithm constant on every save, so changing
        // FAuthDigestAlgInt takes effect on the next save.
        FAuthDigestAlgOID = SBConstants.getOIDByAlgorithm(FAuthDigestAlgInt);
        SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag)inner.getField(inner.addField(true)),FAuthDigestAlgOID,FAuthDigestAlgParams,(byte)0,true);
        tag = (TElASN1SimpleTag)inner.getField(inner.addField(false));
        tag.setTagId((byte)4);
        tag.setContent(FAuthDigestValue);
        byte[][] buffer = {encodedValue};
        int[] size = {0};
        inner.saveToBuffer(buffer, 0, size);
        buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
        inner.saveToBuffer(buffer, 0, size);
        encodedValue = (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
        contentTag.setContent(SBBufferUtils.cloneArray(encodedValue));
        byte[][] release = {encodedValue};
        SBUtils.releaseArray(release);
        encodedValue = release[0];
      }
      finally
      {
        Object[] objects = {inner};
        SBUtils.freeAndNil(objects);
        inner = (TElASN1ConstrainedTag)objects[0];
      }
    }
    else if (getAuthInfoType().fpcOrdinal() == 2)
    {
      // extended: per-block digests with their location
      oidTag.setContent(TByteArrayConst.assign(SBDataStorage.SB_OID_ELDOS_AUTHINFO_EXTENDED));
      try
      {
        inner = new TElASN1ConstrainedTag();
        inner.setTagId((byte)48);
        FAuthDigestAlgOID = SBConstants.getOIDByAlgorithm(FAuthDigestAlgInt);
        SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag)inner.getField(inner.addField(true)),FAuthDigestAlgOID,FAuthDigestAlgParams,(byte)0,true);
        tag = (TElASN1SimpleTag)inner.getField(inner.addField(false));
        // Block size is written as a 64-bit integer, while the hash size uses a plain integer.
        SBASN1Tree.asn1WriteInteger64(tag,FAuthBlockSize);
        tag = (TElASN1SimpleTag)inner.getField(inner.addField(false));
        SBASN1Tree.asn1WriteInteger(tag,FAuthHashSize);
        tag = (TElASN1SimpleTag)inner.getField(inner.addField(false));
        // Any location outside the three known values aborts the save instead of writing an
        // unknown enum.
        switch (FAuthDigestLocation.fpcOrdinal())
        {
          case 0 : 
            c = SBDataStorage.SB_DIGEST_LOCATION_LOCAL;
          break;
          case 1 : 
            c = SBDataStorage.SB_DIGEST_LOCATION_APPENDED_TO_DATA;
          break;
          case 2 : 
            c = SBDataStorage.SB_DIGEST_LOCATION_EMBEDDED_TO_DATA;
          break;
          default : 
            throw new EElAuthInfoError("Internal error");
        }
        // Only the low byte of the location constant is encoded, and the tag is retagged as
        // ENUMERATED.
        SBASN1Tree.asn1WriteInteger(tag,c & 0xff);
        tag.setTagId((byte)10);
        // locally kept digests are stored in the auth info itself
        if (FAuthDigestLocation.fpcOrdinal() == 0)
        {
          {
            TElASN1ConstrainedTag with5 = (TElASN1ConstrainedTag)inner.getField(inner.addField(true));
            with5.setTagId((byte)48);
            // Digests are written in list order, so the list order must match the block order of
            // the data.
            for (c = 0; c <= FAuthDigests.getCount() - 1; c++)
            {
              tag = (TElASN1SimpleTag)with5.getField(with5.addField(false));
              tag.setTagId((byte)4);
              tag.setContent(((TElDSDataBlockHash)FAuthDigests.getItem(c)).getHash());
            }
          }
        }
        byte[][] buffer = {encodedValue};
        int[] size = {0};
        inner.saveToBuffer(buffer, 0, size);
        buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
        inner.saveToBuffer(buffer, 0, size);
        encodedValue = (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
        contentTag.setContent(SBBufferUtils.cloneArray(encodedValue));
        byte[][] release = {encodedValue};
        SBUtils.releaseArray(release);
        encodedValue = release[0];
      }
      finally
      {
        Object[] objects = {inner};
        SBUtils.freeAndNil(objects);
        inner = (TElASN1ConstrainedTag)objects[0];
      }
    }
  }

  protected final void prepareSigning()
  {
    if (FSigningCertificates != null)
    {
      // When signing certificates are set, only the none and basic auth types are kept; any other
      // type is reset to none.
      if (FAuthInfoType.fpcOrdinal() != 0 && FAuthInfoType.fpcOrdinal() != 1)
      {
        FAuthInfoType = TSBDSDataAuthInfoType.aitNone;
      }
    }
  }
  }
