package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

@SuppressWarnings({"unused","RedundantThrows","RedundantSuppression","EmptyTryBlock","Convert2Diamond","Unchecked"})
public class TElPKCS12Message extends TObject { 
  boolean FEstimatingSize;
  int FLastKeyId;
  TElMemoryCertStorage FCertificates;
  TElMemoryCRLStorage FCRLs;

  /**
   * Saves current PKCS12 structure to a byte array.
   *_param buffer Pointer to a byte array containing serialized PKCS12 structure.
   *_param size Size of buffer.
   *_return Returns zero if successful or error code if not.
   */
  public final int saveToBuffer(byte[][] buffer, int[] size) {
    int result = 0;    
    // Estimation mode is on when the caller gives no buffer or a zero size. The nested savers then
    // only report the size they need instead of writing.
    FEstimatingSize = (((buffer[0] != null)?buffer[0].length : 0) == 0) || (size[0] == 0);
    // Key ids restart for every save. Each certificate bag and each CRL bag moves the id on by
    // one, so repeated saves number the bags the same way.
    FLastKeyId = 0x01000001;
    TElASN1ConstrainedTag contenttag = TElASN1ConstrainedTag.createInstance();
    {
      try {
        // 48 is the DER tag for a SEQUENCE.
        contenttag.setTagId((byte)48);
        // version
        TElASN1SimpleTag vtag = (TElASN1SimpleTag)(contenttag.getField(contenttag.addField(false)));
        vtag.setContent(SBBufferUtils.getByteArrayFromByte((byte)3));
        // Tag 2 is INTEGER. The PFX version written here is 3.
        vtag.setTagId((byte)2);
        // The two fields are added in this order, so the outer SEQUENCE ends up as version, then
        // AuthenticatedSafe, then MAC data.
        result = saveAuthenticatedSafe((TElASN1ConstrainedTag)(contenttag.getField(contenttag.addField(true))), (TElASN1ConstrainedTag)(contenttag.getField(contenttag.addField(true))));
        if (result == 0) {
          if (!contenttag.saveToBuffer(buffer, size))
            result = 7956; // buffer too small
          else
            result = 0;
        } 
      }
      finally
      {
        Object[] contenttagRef = {contenttag};
        SBUtils.freeAndNil(contenttagRef);
      }
    }
    return result;
  }

  public final int saveToBuffer(byte[][] buffer) {
    int result = 0;
    buffer[0] = null;
    int[] tempLen = {0};
    result = saveToBuffer(buffer, tempLen);
    // buffer too small: allocate the reported size and save again
    if (result == 7956) {
      buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[tempLen[0]], false, true);
      result = saveToBuffer(buffer, tempLen);
      // Shrinks the array to the length the second pass actually wrote.
      buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[tempLen[0]], false, true);
    } 
    return result;
  }

  public final int saveToBuffer(byte[] buffer, TSBInteger size) {
    int result = 0;
    {
      byte[][] bufferRef = new byte[][]{buffer};
      int[] sizeRef = {size.value};
      result = saveToBuffer(bufferRef, sizeRef);
      buffer = bufferRef[0];
      size.value = sizeRef[0];
    }
    return result;
  }

  /**
   * Saves <code>AuthenticatedSafe</code> structure and its MAC data.
   *_param tag Tag receiving the <code>AuthenticatedSafe</code> content info.
   *_param mactag Tag receiving the MAC data.
   *_return Zero if successful, or an error code otherwise.
   */
  protected final int saveAuthenticatedSafe(TElASN1ConstrainedTag tag, TElASN1ConstrainedTag mactag) {
    int result = 0;
    byte[] crlBuffer = new byte[0];
    byte[] keyBuffer = new byte[0];
    {
      try {
        tag.setTagId((byte)48);
        // content type: data
        TElASN1SimpleTag vtag = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
        // Tag 6 is OBJECT IDENTIFIER.
        vtag.setTagId((byte)6);
        vtag.setContent(TByteArrayConst.assign(obnorix.Base.SBConstants.SB_OID_PKCS7_DATA));
        // data
        TElASN1ConstrainedTag vtag2 = (TElASN1ConstrainedTag)(tag.getField(tag.addField(true)));
        // 160 is a context-specific, constructed [0] tag, the explicit content wrapper.
        vtag2.setTagId((byte)160);
        // inner tag     
        vtag = (TElASN1SimpleTag)(vtag2.getField(vtag2.addField(false)));
        // Tag 4 is OCTET STRING.
        vtag.setTagId((byte)4);
        TElASN1ConstrainedTag backtag = TElASN1ConstrainedTag.createInstance();
        try {
          backtag.setTagId((byte)48);
          {
            int idx = -1;
            for (int stop = FCertificates.getCount() - 1; idx < stop; )
            {
              ++idx;
              // shrouded key bag for an extractable private key; keys of algorithm 6 are skipped
              if (FCertificates.getCertificate(idx).getPrivateKeyExists()
                  && FCertificates.getCertificate(idx).getPrivateKeyExtractable()
                  && FCertificates.getCertificate(idx).getPublicKeyAlgorithm() != 6) {
                // Each bag uses the same three steps: a sizing call on an empty buffer, a call on
                // a buffer of the reported size, then a trim to the written length. Only the
                // second call's result is checked.
                keyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(keyBuffer, new byte[0], false, true);
                byte[][] keyBufferRef = {keyBuffer};
                int[] content2Size = {0};
                saveShroudedKeyBag(keyBufferRef, content2Size, FCertificates.getCertificate(idx));
                keyBuffer = keyBufferRef[0];
                keyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(keyBuffer, new byte[content2Size[0]], false, true);
                keyBufferRef = new byte[][]{keyBuffer};
                result = saveShroudedKeyBag(keyBufferRef, content2Size, FCertificates.getCertificate(idx));
                keyBuffer = keyBufferRef[0];
                if (result != 0)
                  break;
                keyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(keyBuffer, new byte[content2Size[0]], false, true);
                TElASN1SimpleTag bagtag = (TElASN1SimpleTag)(backtag.getField(backtag.addField(false)));
                // The bag bytes are already a complete DER element, so they are inserted as they
                // are, without another header.
                bagtag.setWriteHeader(false);
                bagtag.setContent(SBBufferUtils.cloneArray(keyBuffer));
              }
              // certificate bag
              keyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(keyBuffer, new byte[0], false, true);
              byte[][] certBufferRef = {keyBuffer};
              int[] certSize = {0};
              saveCertBag(FCertificates.getCertificate(idx).getCertificateBinary(), certBufferRef, certSize);
              keyBuffer = certBufferRef[0];
              keyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(keyBuffer, new byte[certSize[0]], false, true);
              certBufferRef = new byte[][]{keyBuffer};
              result = saveCertBag(FCertificates.getCertificate(idx).getCertificateBinary(), certBufferRef, certSize);
              keyBuffer = certBufferRef[0];
              if (result != 0)
                break;
              keyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(keyBuffer, new byte[certSize[0]], false, true);
              TElASN1SimpleTag bagtag = (TElASN1SimpleTag)(backtag.getField(backtag.addField(false)));
              bagtag.setWriteHeader(false);
              bagtag.setContent(SBBufferUtils.cloneArray(keyBuffer));
              // Incremented once per certificate, whether or not a key bag was written for it.
              FLastKeyId++;
            }
          } 
          // An early return leaves the MAC tag empty. The finally blocks still free backtag and
          // release the buffers.
          if (result != 0)
            return result;
          {
            int i = -1;
            for (int stop = FCRLs.getCount() - 1; i < stop; )
            {
              ++i;
              // encode the CRL
              int[] content2Size = {0};
              // Sizing pass: crlBuffer is empty here, so this call only fills content2Size.
              FCRLs.getCRL(i).saveToBuffer(crlBuffer, content2Size);
              crlBuffer = (byte[]) system.fpc_setlength_dynarr_generic(crlBuffer, new byte[content2Size[0]], false, true);
              FCRLs.getCRL(i).saveToBuffer(crlBuffer, content2Size);
              crlBuffer = (byte[]) system.fpc_setlength_dynarr_generic(crlBuffer, new byte[content2Size[0]], false, true);
              // CRL bag
              keyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(keyBuffer, new byte[0], false, true);
              byte[][] keyBufferRef = {keyBuffer};
              int[] bagSize = {0};
              saveCRLBag(crlBuffer, keyBufferRef, bagSize);
              keyBuffer = keyBufferRef[0];
              keyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(keyBuffer, new byte[bagSize[0]], false, true);
              keyBufferRef = new byte[][]{keyBuffer};
              result = saveCRLBag(crlBuffer, keyBufferRef, bagSize);
              keyBuffer = keyBufferRef[0];
              if (result != 0)
                break;
              keyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(keyBuffer, new byte[bagSize[0]], false, true);
              TElASN1SimpleTag bagtag = (TElASN1SimpleTag)(backtag.getField(backtag.addField(false)));
              bagtag.setWriteHeader(false);
              bagtag.setContent(SBBufferUtils.cloneArray(keyBuffer));
              FLastKeyId++;
            }
          } 
          if (result != 0)
            return result;
          int[] outsize = {0};
          keyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(keyBuffer, new byte[0], false, true);
          byte[][] keyBufferRef = {keyBuffer};
          // Encodes the SEQUENCE of all bags in two passes, first sizing it and then writing it.
          backtag.saveToBuffer(keyBufferRef, outsize);
          keyBuffer = keyBufferRef[0];
          keyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(keyBuffer, new byte[outsize[0]], false, true);
          keyBufferRef = new byte[][]{keyBuffer};
          backtag.saveToBuffer(keyBufferRef, outsize);
          keyBuffer = keyBufferRef[0];
          keyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(keyBuffer, new byte[outsize[0]], false, true);
        }
        finally
        {
          Object[] backtagRef = {backtag};
          SBUtils.freeAndNil(backtagRef);
        }
        // save MAC
        vtag.setContent(SBBufferUtils.cloneArray(keyBuffer));
        // The MAC is computed over the same bytes that were placed into the OCTET STRING, so the
        // order of these two steps does not matter, but the bytes must match.
        saveMACData(keyBuffer, mactag);
        result = 0;
      }
      finally
      {
        // Releases both working buffers on every exit path, including early returns.
        SBUtils.releaseArrays(new byte[][]{crlBuffer}, new byte[][]{keyBuffer});
      }
    }
    return result;
  }
}
