/*
 * Encrypts a data stream into OpenPGP-style packets. initialize first writes the session-key
 * packets: one per passphrase, plus one for each enabled encryption-capable key or subkey in the
 * keyring. It then builds the data cipher and a symmetrically encrypted entity, FSymEnc, which
 * pulls ciphertext from the inherited FBuffer. dataAvailable reads up to 65536 input bytes, and
 * processBlock encrypts them (hashing the plaintext too when integrity-protected) into FBuffer and
 * drains it through onEntityRead, with output leaving via onEntityWrite. FState is 0 while headers
 * are written, 1 once FSymEnc is saved and 255 after onEntityFinish, so initialize must precede
 * processBlock.
 */
package obnorix.PGP;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStringList;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;

/**
*<p>This class is defined to process traffic through itself to make it encrypted.</p>
*
*  <p>In order to set the session key it is necessary to provide either
*<c>{@link obnorix.PGP.TElPGPEncryptingStream TElPGPEncryptingStream}.{@link obnorix.PGP.TElPGPEncryptingStream#getPassphrases() Passphrases}</c> or
*<c>{@link obnorix.PGP.TElPGPEncryptingStream TElPGPEncryptingStream}.{@link obnorix.PGP.TElPGPEncryptingStream#getKeyring() Keyring}</c>.</p>
**/
public class TElPGPEncryptingStream extends TElPGPStream
{
  /**
   * Referenced but not owned: Destroy only drops the reference and never frees the keyring.
   */
  protected TElPGPKeyring FKeyring;
  /**
   * Owned list, freed in Destroy; its count decides between symmetric-only mode and random
   * session-key mode in initialize.
   */
  protected TElStringList FPassphrases;
  /**
   * Created anew by each successful initialize and freed by nFinalize or Destroy; processBlock
   * stops draining once it becomes null.
   */
  protected TElPGPSymmetricallyEncrypted FSymEnc;
  /**
   * When true, the plaintext prefix and all data are hashed into FHashFunction, and flushMDC
   * appends a detection block after the last chunk.
   */
  protected boolean FIntegrityProtected;
  /**
   * Cipher id for the data, also written as the leading octet of every wrapped session key.
   */
  protected int FAlgorithm;
  /**
   * Cipher used to wrap the random session key under each passphrase-derived key; ignored in
   * symmetric-only mode.
   */
  protected int FPassphraseAlgorithm;
  /**
   * Running hash for the integrity block, restarted in initialize and finalized in Destroy.
   */
  protected TElHashFunction FHashFunction;
  protected TElSymmetricCrypto FEncryptionCrypto;
  /**
   * Scratch buffer reused by every dataAvailable call, sized to match the 65536 bytes it requests.
   */
  protected byte[] FReadBuffer;
  /**
   * Chooses the S2K variant per passphrase packet; ordinal 0 is replaced by ptLow in initialize.
   */
  protected TSBPGPProtectionType FProtection;

  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Both algorithm ids start equal, so passphrase wrapping and data encryption use the same cipher
   * unless one is changed.
   */
  public TElPGPEncryptingStream()
  {
    super();
    this.FPassphrases = new TElStringList();
    this.FSymEnc = null;
    this.FIntegrityProtected = false;
    this.FAlgorithm = 3;
    this.FPassphraseAlgorithm = 3;
    this.FProtection = TSBPGPProtectionType.ptNormal;
    this.FHashFunction = null;
    this.FEncryptionCrypto = null;
    this.FReadBuffer = (byte[])system.fpc_setlength_dynarr_generic(this.FReadBuffer, new byte[65536], false, true);
  }
  
  /**
   * Finalizes the cipher and hash before freeing owned objects; the keyring is only detached,
   * since its owner frees it.
   */
  @Override
  public void Destroy()
  {
    if (this.FEncryptionCrypto != null)
    {
      TElSymmetricCrypto[] temp = new TElSymmetricCrypto[1];
      temp[0] = this.FEncryptionCrypto;
      SBPGPUtils.symmetricFinalize(temp);
      this.FEncryptionCrypto = temp[0];
    }
    
    if (this.FHashFunction != null)
    {
      TElHashFunction[] temp1 = new TElHashFunction[1];
      temp1[0] = this.FHashFunction;
      SBPGPMD.mdFinalize(temp1);
      this.FHashFunction = temp1[0];
    }
    
    Object[] temp2 = new Object[1];
    temp2[0] = this.FSymEnc;
    SBUtils.freeAndNil(temp2);
    this.FSymEnc = (TElPGPSymmetricallyEncrypted)temp2[0];
    
    Object[] temp3 = new Object[1];
    temp3[0] = this.FPassphrases;
    SBUtils.freeAndNil(temp3);
    this.FPassphrases = (TElStringList)temp3[0];
    
    byte[][] temp4 = new byte[1][];
    system.fpc_initialize_array_dynarr(temp4, 0);
    temp4[0] = this.FReadBuffer;
    SBUtils.releaseArray(temp4);
    this.FReadBuffer = temp4[0];
    
    this.FKeyring = null;
    super.Destroy();
  }
  
  /**
   * Builds the encrypted body of a passphrase session-key packet: one algorithm octet followed by
   * the session key, encrypted under passphraseKey with a zeroed one-block IV. For a 16-byte
   * session key, data and result are both 17 bytes. If symmetricInitialize yields no crypto
   * object, an empty array is returned. The data and IV buffers are released on every path.
   */
  public static final byte[] encryptForPassphrase(EncryptingStreamFrame tsc, byte[] value, byte[] passphraseKey)
  {
    byte[] result = new byte[0];
    {
      byte[] data = new byte[0];
      byte[] iv = new byte[0];
      
      try
      {
        iv = (byte[])system.fpc_setlength_dynarr_generic(iv, new byte[SBPGPUtils.skGetBlockSize(tsc.owner.FPassphraseAlgorithm)], false, true);
        system.fillchar(iv, (iv != null) ? iv.length : 0, (byte)(0));
        int algo = tsc.owner.FPassphraseAlgorithm;
        TElSymmetricCrypto[] passphraseCrypto = new TElSymmetricCrypto[1];
        SBPGPUtils.symmetricInitialize(algo, passphraseCrypto, passphraseKey, iv);
        TElSymmetricCrypto crypto = passphraseCrypto[0];
        if (crypto != null)
        {
          // algorithm octet followed by the session key
          data = (byte[])system.fpc_setlength_dynarr_generic(data, new byte[((value != null) ? value.length : 0) + 1], false, true);
          // The receiver learns the data algorithm from this octet once it unwraps the key.
          data[0] = (byte)((tsc.owner.FAlgorithm & 0xFF));
          SBBufferUtils.sbMove(value, 0, data, 1, ((data != null) ? data.length : 0) - 1);
          result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[(data != null) ? data.length : 0], false, true);
          byte[][] temp1 = new byte[1][];
          system.fpc_initialize_array_dynarr(temp1, 0);
          temp1[0] = result;
          crypto.encrypt(data, 0, (data != null) ? data.length : 0, temp1, 0, (result != null) ? result.length : 0);
          result = temp1[0];
          TElSymmetricCrypto[] temp2 = new TElSymmetricCrypto[1];
          temp2[0] = crypto;
          SBPGPUtils.symmetricFinalize(temp2);
          crypto = temp2[0];
        }
      }
      finally
      {
        byte[][] temp3 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp3, 0);
        temp3[0] = data;
        byte[][] temp4 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp4, 0);
        temp4[0] = iv;
        SBUtils.releaseArrays(temp3, temp4);
        data = temp3[0];
        iv = temp4[0];
      }
    }
    
    return result;
  }
  
  /**
   * Delegates to the public key's own encrypt and deep-copies the returned structure into a new
   * one for the caller.
   */
  public static final TSBPGPEncryptedSymmetricKey encryptForKey(EncryptingStreamFrame tsc, byte[] value, TElPGPCustomPublicKey key)
  {
    TSBPGPEncryptedSymmetricKey result = new TSBPGPEncryptedSymmetricKey();
    (key.encrypt(value)).fpcDeepCopy(result);
    return result;
  }
  
  /**
   * Fills results with the keys able to carry a session key: the primary first if its algorithm
   * encrypts and it is enabled, then each qualifying subkey in index order. The list is cleared
   * first, so callers can reuse it, and it may end up empty.
   */
  public static final void getEncryptingKeys(EncryptingStreamFrame tsc, TElPGPPublicKey key, ArrayList results)
  {
    results.clear();
    if (SBPGPUtils.isPublicKeyEncryptionAlgorithm(key.getPublicKeyAlgorithm()))
    {
      if (key.getEnabled())
      {
        results.add_2(key);
      }
    }

    
    int i = -1;
    int HigherBound = key.getSubkeyCount() - 1;
    // The guard skips the do-while entirely when there are no subkeys; otherwise indices 0 through
    // count-1 are each visited once.
    if (HigherBound >= 0)
    {
      do
      {
        i++;
        if (SBPGPUtils.isPublicKeyEncryptionAlgorithm(key.getSubkey(i).getPublicKeyAlgorithm()))
        {
          if (key.getSubkey(i).getEnabled())
          {
            results.add_2(key.getSubkey(i));
          }
        }
        
      }
      while (HigherBound > i);
    }
    
  }
  
  @Override
  protected void initialize() throws ClassNotFoundException
  {
    // The frame carries the owner so the static helpers can read this stream's settings.
    EncryptingStreamFrame tsc = new EncryptingStreamFrame();
    tsc.owner = this;
    
    // Without a keyring or any passphrase, no packet could let a reader recover the session key.
    if ((tsc.owner.FKeyring == null) && (tsc.owner.FPassphrases.getCount() == 0))
    {
      throw new EElPGPEncryptionStreamException("No suitable OpenPGP public key for encryption found");
    }

    
    byte[] sessionKey = new byte[0];
    byte[] passphraseKey = new byte[0];
    byte[] s2kSalt = new byte[0];
    try
    {
      // With exactly one passphrase and no keyring, the S2K output itself becomes the session key
      // and the packet carries no encrypted key. With two passphrases, a random key is generated
      // and wrapped once per passphrase.
      boolean useSymOnly = (tsc.owner.FPassphrases.getCount() == 1) && (tsc.owner.FKeyring == null);
      SBRandom.sbRndSeedTime();
      if (tsc.owner.FProtection.fpcOrdinal() == 0)
      {
        tsc.owner.FProtection = TSBPGPProtectionType.ptLow;
      }

      
      // The key size follows FAlgorithm; in symmetric-only mode the key comes from the S2K
      // instead.
      if (!useSymOnly)
      {
        int keySize = SBPGPUtils.skGetKeySize(tsc.owner.FAlgorithm);
        sessionKey = (byte[])system.fpc_setlength_dynarr_generic(sessionKey, new byte[keySize], false, true);
        SBRandom.sbRndGenerate(sessionKey, keySize);
      }
      
      tsc.owner.FState = 0;
      int i = -1;
      // Counts every session-key packet written; if it stays zero the method throws instead of
      // emitting unreadable data.
      int symEncNeeded = 0;
      int HigherBound = tsc.owner.FPassphrases.getCount() - 1;
      if (HigherBound >= 0)
      {
        do
        {
          i++;
          
          TElPGPSymmetricKeyEncryptedSessionKeyEntity entity = new TElPGPSymmetricKeyEncryptedSessionKeyEntity();
          entity.setOldPacket(tsc.owner.FUseOldPackets);
          // In symmetric-only mode the derived key is the data key, so the packet must name the
          // data algorithm.
          entity.setSymmetricAlgorithm(useSymOnly ? tsc.owner.FAlgorithm : tsc.owner.FPassphraseAlgorithm);
          // Ordinal 1 gives S2K type 0 with no salt, 2 gives type 1 with a fresh 8-byte salt, and
          // 3 gives type 3 with a salt and count byte 96. Any other ordinal leaves the S2K
          // defaults.
          switch (tsc.owner.FProtection.fpcOrdinal())
          {
            case 1:
            {
              entity.getS2K().setS2KType((byte)0);
              entity.getS2K().setHashAlgorithm(2);
              break;
            }
            case 2:
            {
              entity.getS2K().setS2KType((byte)1);
              s2kSalt = (byte[])system.fpc_setlength_dynarr_generic(s2kSalt, new byte[8], false, true);
              SBRandom.sbRndGenerate(s2kSalt, 0, s2kSalt.length - 0);
              entity.getS2K().setSalt(SBBufferUtils.cloneArray(s2kSalt));
              break;
            }
            case 3:
            {
              entity.getS2K().setS2KType((byte)3);
              s2kSalt = (byte[])system.fpc_setlength_dynarr_generic(s2kSalt, new byte[8], false, true);
              SBRandom.sbRndGenerate(s2kSalt, 0, s2kSalt.length - 0);
              entity.getS2K().setSalt(SBBufferUtils.cloneArray(s2kSalt));
              entity.getS2K().setCount((byte)96);
              break;
            }
          }
          // Applied after the switch, so every protection level uses hash id 2.
          entity.getS2K().setHashAlgorithm(2);
          if (!useSymOnly)
          {
            // The passphrase key is sized for FPassphraseAlgorithm and zero-filled right after
            // wrapping, so it lives only for this iteration.
            passphraseKey = entity.getS2K().getSymmetricKey(tsc.owner.FPassphrases.getString(i - 0), SBPGPUtils.skGetKeySize(tsc.owner.FPassphraseAlgorithm));
            entity.setEncryptedKey((encryptForPassphrase(tsc, sessionKey, passphraseKey)));
            system.fillchar(passphraseKey, (passphraseKey != null) ? passphraseKey.length : 0, (byte)(0));

          }
          else
          {
            entity.setEncryptedKey(SBUtils.emptyArray());
            // Only reached when there is a single passphrase, so the loop runs once and index 0 is
            // that passphrase.
            sessionKey = entity.getS2K().getSymmetricKey(tsc.owner.FPassphrases.getString(0), SBPGPUtils.skGetKeySize(tsc.owner.FAlgorithm));
          }
          
          // Routes the packet's bytes to onEntityWrite; the reflective signature lookup is why
          // initialize declares ClassNotFoundException.
          TSBPGPWriteEvent temp = new TSBPGPWriteEvent(tsc.owner, "onEntityWrite", new Class[]{TObject.class, TObject.class, Class.forName("[B"), int.class, int.class});
          entity.setOnWrite(temp);
          // Synchronous, so save writes the whole packet before the entity is freed in the finally
          // block.
          entity.setAsyncMode(false);
          try
          {
            entity.save(null, null);
          }
          finally
          {
            TElPGPSymmetricKeyEncryptedSessionKeyEntity[] temp1 = new TElPGPSymmetricKeyEncryptedSessionKeyEntity[1];
            temp1[0] = entity;
            SBUtils.freeAndNil(temp1);
            entity = temp1[0];
          }
          
          symEncNeeded++;
        }
        while (!(HigherBound <= i));
      }
      
      // passphraseKey is reused here as the plaintext for public-key packets: algorithm octet,
      // session key, then a 16-bit checksum.
      if ((!useSymOnly) && (tsc.owner.FKeyring != null))
      {
        // algorithm octet, session key and its two-octet checksum
        passphraseKey = (byte[])system.fpc_setlength_dynarr_generic(passphraseKey, new byte[((sessionKey != null) ? sessionKey.length : 0) + 3], false, true);
        passphraseKey[0] = (byte)((tsc.owner.FAlgorithm & 0xFF));
        SBBufferUtils.sbMove(sessionKey, 0, passphraseKey, 1, (sessionKey != null) ? sessionKey.length : 0);
        int checksum = 0;
        i = -1;
        HigherBound = ((sessionKey != null) ? sessionKey.length : 0) - 1;
        if (HigherBound >= 0)
        {
          do
          {
            i++;
            // Since + binds tighter than &, each step is (checksum + unsigned byte) mod 65536. For
            // bytes 0xFF and 0x02 the checksum is 0x0101.
            checksum = checksum + ((int)(sessionKey[i]) & 0xFF) & (((1 << 16) - 1));
          }
          while (HigherBound > i);
        }
        
        // Checksum stored high octet first: 0x0101 gives octets 0x01, 0x01.
        passphraseKey[((passphraseKey != null) ? passphraseKey.length : 0) - 2] = (byte)((checksum >>> 8) & 0xFF);
        passphraseKey[((passphraseKey != null) ? passphraseKey.length : 0) - 1] = (byte)((checksum & 0xFF));
        ArrayList encKeys = new ArrayList();
        try
        {
          i = -1;
          int pkCount;
          HigherBound = tsc.owner.FKeyring.getPublicCount() - 1;
          if (HigherBound >= 0)
          {
            do
            {
              i++;
              
              TElPGPPublicKey pub = tsc.owner.FKeyring.getPublicKeys(i);
              // Clears and refills the shared list for each keyring entry, so a key with no usable
              // subkeys adds no packets.
              getEncryptingKeys(tsc, pub, encKeys);
              int j = -1;
              pkCount = encKeys.getCount() - 1;
              if (pkCount >= 0)
              {
                do
                {
                  j++;
                  
                  TElPGPCustomPublicKey k = (TElPGPCustomPublicKey)encKeys.getItem(j);
                  TElPGPPublicKeyEncryptedSessionKeyEntity entity = new TElPGPPublicKeyEncryptedSessionKeyEntity();
                  entity.setOldPacket(tsc.owner.FUseOldPackets);
                  entity.setKeyID(k.keyID());
                  entity.setPublicKeyAlgorithm(k.getPublicKeyAlgorithm());
                  TSBPGPEncryptedSymmetricKey temp2 = new TSBPGPEncryptedSymmetricKey();
                  (encryptForKey(tsc, passphraseKey, k)).fpcDeepCopy(temp2);
                  entity.setEncryptedKey(temp2);
                  TSBPGPWriteEvent temp3 = new TSBPGPWriteEvent(tsc.owner, "onEntityWrite", new Class[]{TObject.class, TObject.class, Class.forName("[B"), int.class, int.class});
                  entity.setOnWrite(temp3);
                  entity.setAsyncMode(false);
                  try
                  {
                    entity.save(null, null);
                  }
                  finally
                  {
                    TElPGPPublicKeyEncryptedSessionKeyEntity[] temp4 = new TElPGPPublicKeyEncryptedSessionKeyEntity[1];
                    temp4[0] = entity;
                    SBUtils.freeAndNil(temp4);
                    entity = temp4[0];
                  }
                  
                  symEncNeeded++;
                }
                while (pkCount > j);
              }
              
            }
            while (HigherBound > i);
          }
          

        }
        finally
        {
          Object[] temp5 = new Object[1];
          temp5[0] = encKeys;
          SBUtils.freeAndNil(temp5);
          encKeys = (ArrayList)temp5[0];
        }
      }
      
      // Reached only when at least one reader can recover the key; otherwise the else branch
      // throws.
      if (symEncNeeded != 0)
      {
        int blockSize = SBPGPUtils.skGetBlockSize(tsc.owner.FAlgorithm);
        // The buffer becomes a zero IV of one cipher block for the data cipher.
        passphraseKey = (byte[])system.fpc_setlength_dynarr_generic(passphraseKey, new byte[blockSize], false, true);
        system.fillchar(passphraseKey, (passphraseKey != null) ? passphraseKey.length : 0, (byte)(0));
        // Finalizing any earlier cipher lets initialize run more than once without keeping the old
        // object.
        if (tsc.owner.FEncryptionCrypto != null)
        {
          TElSymmetricCrypto[] temp6 = new TElSymmetricCrypto[1];
          temp6[0] = tsc.owner.FEncryptionCrypto;
          SBPGPUtils.symmetricFinalize(temp6);
          tsc.owner.FEncryptionCrypto = temp6[0];
        }
        
        int algo = tsc.owner.FAlgorithm;
        TElSymmetricCrypto[] temp7 = new TElSymmetricCrypto[1];
        SBPGPUtils.symmetricInitialize(algo, temp7, sessionKey, passphraseKey);
        tsc.owner.FEncryptionCrypto = temp7[0];
        // The session key is wiped as soon as the cipher holds it.
        system.fillchar(sessionKey, (sessionKey != null) ? sessionKey.length : 0, (byte)(0));
        // random prefix block with its last two octets repeated
        SBRandom.sbRndGenerate(passphraseKey, blockSize);
        passphraseKey = (byte[])system.fpc_setlength_dynarr_generic(passphraseKey, new byte[blockSize + 2], false, true);
        // With a 16-byte block the prefix is 18 bytes, and positions 16 and 17 repeat positions 14
        // and 15 so a reader can check the key quickly.
        passphraseKey[blockSize] = (byte)(((int)(passphraseKey[blockSize - 2]) & 0xFF));
        passphraseKey[blockSize + 1] = (byte)(((int)(passphraseKey[blockSize - 1]) & 0xFF));
        int outputSize;
        // Without integrity protection the prefix is encrypted in one call, then the IV is reset
        // from the ciphertext starting at offset 2 and the cipher re-initialized before any data.
        if (!tsc.owner.FIntegrityProtected)
        {
          sessionKey = (byte[])system.fpc_setlength_dynarr_generic(sessionKey, new byte[blockSize + 2], false, true);
          TElSymmetricCrypto temp8 = tsc.owner.FEncryptionCrypto;
          byte[][] temp9 = new byte[1][];
          system.fpc_initialize_array_dynarr(temp9, 0);
          temp9[0] = sessionKey;
          outputSize = temp8.encrypt(passphraseKey, 0, blockSize + 2, temp9, 0, blockSize + 2);
          sessionKey = temp9[0];
          tsc.owner.FEncryptionCrypto.getKeyMaterial().setIV(SBStrUtils.sbCopy(sessionKey, 2, blockSize));
          tsc.owner.FEncryptionCrypto.initializeEncryption();
        }
        else
        {
          // With integrity protection the prefix and later data form one continuous encryptUpdate
          // stream. A fresh hash is started and fed the plaintext prefix, and processBlock then
          // adds each plaintext block.
          tsc.owner.FEncryptionCrypto.initializeEncryption();
          sessionKey = (byte[])system.fpc_setlength_dynarr_generic(sessionKey, new byte[blockSize + 2], false, true);
          TElSymmetricCrypto temp10 = tsc.owner.FEncryptionCrypto;
          byte[][] temp11 = new byte[1][];
          system.fpc_initialize_array_dynarr(temp11, 0);
          temp11[0] = sessionKey;
          outputSize = temp10.encryptUpdate(passphraseKey, 0, blockSize + 2, temp11, 0, blockSize + 2);
          sessionKey = temp11[0];
          if (tsc.owner.FHashFunction != null)
          {
            TElHashFunction[] temp12 = new TElHashFunction[1];
            temp12[0] = tsc.owner.FHashFunction;
            SBPGPMD.mdFinalize(temp12);
            tsc.owner.FHashFunction = temp12[0];
          }
          
          TElHashFunction[] temp13 = new TElHashFunction[1];
          SBPGPMD.mdInitialize(temp13, 2);
          tsc.owner.FHashFunction = temp13[0];
          tsc.owner.FHashFunction.update(passphraseKey, 0, blockSize + 2);
        }
        
        // Putting the encrypted prefix into the internal buffer first makes FSymEnc emit it ahead
        // of any data.
        tsc.owner.writeToInternalBuffer(sessionKey, 0, outputSize);
        Object[] temp14 = new Object[1];
        temp14[0] = tsc.owner.FSymEnc;
        SBUtils.freeAndNil(temp14);
        tsc.owner.FSymEnc = (TElPGPSymmetricallyEncrypted)temp14[0];
        tsc.owner.FSymEnc = new TElPGPSymmetricallyEncrypted();
        tsc.owner.FSymEnc.setOldPacket(tsc.owner.FUseOldPackets);
        // Handlers are bound by method name: reads drain FBuffer, writes go to output, and finish
        // ends the stream.
        TSBPGPReadEvent temp15 = new TSBPGPReadEvent(tsc.owner, "onEntityRead", new Class[]{TObject.class, TObject.class, Class.forName("[[B"), int.class, Class.forName("[I"), TSBBoolean.class});
        tsc.owner.FSymEnc.setOnRead(temp15);
        TSBPGPWriteEvent temp16 = new TSBPGPWriteEvent(tsc.owner, "onEntityWrite", new Class[]{TObject.class, TObject.class, Class.forName("[B"), int.class, int.class});
        tsc.owner.FSymEnc.setOnWrite(temp16);
        TNotifyEvent temp17 = new TNotifyEvent(tsc.owner, "onEntityFinish", new Class[]{TObject.class});
        tsc.owner.FSymEnc.setOnFinish(temp17);
        TSBPGPTemporaryStreamEvent temp18 = new TSBPGPTemporaryStreamEvent(tsc.owner, "onEntityTempStream", new Class[]{TObject.class, obnorix.PGP.TElPGPCreateStreamEventParams.class});
        tsc.owner.FSymEnc.setOnTemporaryStream(temp18);
        tsc.owner.FSymEnc.setIntegrityProtected(tsc.owner.FIntegrityProtected);
        // Unlike the header packets this entity is asynchronous, so its body is supplied later by
        // the dataAvailable calls in processBlock.
        tsc.owner.FSymEnc.setAsyncMode(true);
        tsc.owner.FSymEnc.setOldPacket(tsc.owner.getUseOldPackets());
        // Fixed-length writing is tied to the old-packet flag.
        tsc.owner.FSymEnc.setWriteFixedLength(tsc.owner.getUseOldPackets());
        tsc.owner.FSymEnc.save(null, null);
        // State 1 marks the headers as done.
        tsc.owner.FState = 1;
      }
      else
      {
        throw new EElPGPEncryptionStreamException("No suitable OpenPGP public key for encryption found");
      }
    }
    finally
    {
      // Session key and passphrase-key buffers are released whether initialize succeeds or throws.
      byte[][] temp19 = new byte[1][];
      system.fpc_initialize_array_dynarr(temp19, 0);
      temp19[0] = sessionKey;
      byte[][] temp20 = new byte[1][];
      system.fpc_initialize_array_dynarr(temp20, 0);
      temp20[0] = passphraseKey;
      SBUtils.releaseArrays(temp19, temp20);
      sessionKey = temp19[0];
      passphraseKey = temp20[0];
    }
    
  }
  
  /**
   * Gives FSymEnc up to maxSize bytes from the front of FBuffer, moves the rest down and shrinks
   * FBuffer. With 100 buffered and maxSize 64, it copies 64 bytes, keeps 36 and reports isLast
   * false. isLast is true only when the buffer empties on the final chunk.
   */
  protected final void onEntityRead(TObject sender, TObject entity, byte[][] buffer, int maxSize, int[] resultSize, TSBBoolean isLast)
  {
    resultSize[0] = (int)(SBUtils.min((long)((FBuffer != null) ? FBuffer.length : 0), (long)maxSize));
    SBBufferUtils.sbMove(FBuffer, 0, buffer[0], 0, resultSize[0]);
    SBBufferUtils.sbMove(FBuffer, resultSize[0], FBuffer, 0, ((FBuffer != null) ? FBuffer.length : 0) - resultSize[0]);
    FBuffer = (byte[])system.fpc_setlength_dynarr_generic(FBuffer, new byte[((FBuffer != null) ? FBuffer.length : 0) - resultSize[0]], false, true);
    if (((FBuffer != null) ? FBuffer.length : 0) != 0)
    {
      (TSBBoolean.assign(false)).fpcDeepCopy(isLast);
    }
    else
    {
      (TSBBoolean.assign(FLastChunk)).fpcDeepCopy(isLast);
    }
    
  }
  
  /**
   * Every entity this stream creates writes through here, so all packets reach output in save
   * order.
   */
  protected final void onEntityWrite(TObject sender, TObject entity, byte[] buffer, int offset, int count)
  {
    writeToOutput(buffer, offset, count);
  }
  
  /**
   * State 255 makes later dataAvailable calls do nothing. FSymEnc is freed before the OnFinish
   * handler runs, and then any chained stream is notified.
   */
  protected final void onEntityFinish(TObject sender)
  {
    FState = 255;
    nFinalize();
    if (FOnFinish.method.code != null)
    {
      FOnFinish.invoke(this);
    }
    
    if (FPassTo != null)
    {
      FPassTo.dataAvailable();
    }
    
  }
  
  /**
   * FTempBuffer only grows, to the largest count seen. FSymEnc is driven until FBuffer is empty or
   * onEntityFinish has freed FSymEnc.
   */
  @Override
  protected void processBlock(byte[] buffer, int offset, int count)
  {
    if (FTempBufferSize < count)
    {
      FTempBuffer = (byte[])system.fpc_setlength_dynarr_generic(FTempBuffer, new byte[count], false, true);
      FTempBufferSize = count;
    }
    
    if (FIntegrityProtected)
    {
      // Plaintext is hashed before encryption, so the integrity digest covers the data readers
      // will decrypt.
      FHashFunction.update(buffer, 0, count);
    }
    
    TElSymmetricCrypto temp = FEncryptionCrypto;
    byte[][] temp1 = new byte[1][];
    system.fpc_initialize_array_dynarr(temp1, 0);
    temp1[0] = FTempBuffer;
    int writeCount = temp.encryptUpdate(buffer, 0, count, temp1, 0, count);
    FTempBuffer = temp1[0];
    writeToInternalBuffer(FTempBuffer, 0, writeCount);
    if (FLastChunk && FIntegrityProtected)
    {
      // The detection block has to follow the last data bytes, so it is written only after the
      // final chunk is encrypted.
      flushMDC();
    }
    
    if (FSymEnc != null)
    {
      do
      {
        FSymEnc.dataAvailable();
      }
       while (!((((FBuffer != null) ? FBuffer.length : 0) == 0) || (FSymEnc == null)));
    }
    
  }
  
  /**
   * Releases the encrypted-data entity; processBlock treats the resulting null as the end of
   * draining.
   */
  @Override
  protected void nFinalize()
  {
    Object[] temp = new Object[1];
    temp[0] = FSymEnc;
    SBUtils.freeAndNil(temp);
    FSymEnc = (TElPGPSymmetricallyEncrypted)temp[0];
  }
  
  /**
   * Appends the modification detection block: two header octets plus up to 20 digest bytes,
   * encrypted with the running cipher and drained through FSymEnc.
   */
  protected final void flushMDC()
  {
    byte[] temp = new byte[0];
    byte[] output = new byte[0];
    byte[] digest = new byte[0];
    
    try
    {
      temp = (byte[])system.fpc_setlength_dynarr_generic(temp, new byte[20 + 2], false, true);
      output = (byte[])system.fpc_setlength_dynarr_generic(output, new byte[20 + 2], false, true);
      digest = new byte[0];
      // modification detection code packet header: tag 0xD3, length 20
      temp[0] = (byte)(0xD3);
      temp[1] = (byte)(0x14);
      // The header octets must enter the hash before the digest is taken, because the digest
      // covers them.
      FHashFunction.update(temp, 0, 2);
      TElHashFunction[] tempHashFunction = new TElHashFunction[1];
      // Finalizing a clone leaves FHashFunction itself unfinalized.
      tempHashFunction[0] = (TElHashFunction)(FHashFunction.clone());
      digest = SBPGPMD.mdFinalize(tempHashFunction);
      TElHashFunction temp1 = tempHashFunction[0];
      SBBufferUtils.sbMove(digest, 0, temp, 2, (int)(SBUtils.min(20L, (long)((digest != null) ? digest.length : 0))));
      FHashFunction.update(temp, 0, 2);
      int symCryptCount = (output != null) ? output.length : 0;
      TElSymmetricCrypto temp2 = FEncryptionCrypto;
      int size = (temp != null) ? temp.length : 0;
      byte[][] temp3 = new byte[1][];
      system.fpc_initialize_array_dynarr(temp3, 0);
      temp3[0] = output;
      symCryptCount = temp2.encryptUpdate(temp, 0, size, temp3, 0, symCryptCount);
      output = temp3[0];
      writeToInternalBuffer(output, 0, symCryptCount);
      // Drains everything so the detection block is emitted before the stream finishes.
      while (((FBuffer != null) ? FBuffer.length : 0) > 0)
      {
        FSymEnc.dataAvailable();
      }
    }
    finally
    {
      byte[][] temp4 = new byte[1][];
      system.fpc_initialize_array_dynarr(temp4, 0);
      temp4[0] = temp;
      byte[][] temp5 = new byte[1][];
      system.fpc_initialize_array_dynarr(temp5, 0);
      temp5[0] = output;
      byte[][] temp6 = new byte[1][];
      system.fpc_initialize_array_dynarr(temp6, 0);
      temp6[0] = digest;
      SBUtils.releaseArrays(temp4, temp5, temp6);
      temp = temp4[0];
      output = temp5[0];
      digest = temp6[0];
    }
    
  }
  
  /**
   * Does nothing once finished. Otherwise reads up to 65536 bytes, records whether this is the
   * last chunk and passes the bytes on, even when zero were read, so a final empty read still
   * closes the stream.
   */
  @Override
  public void dataAvailable()
  {
    TSBBoolean l = new TSBBoolean();
    (TSBBoolean.assign(false)).fpcDeepCopy(l);
    if (FState != 255)
    {
      int bufferSize = 65536;
      byte[][] temp = new byte[1][];
      system.fpc_initialize_array_dynarr(temp, 0);
      temp[0] = FReadBuffer;
      int readCount = readFromInput(temp, bufferSize, l);
      FReadBuffer = temp[0];
      FLastChunk = (TSBBoolean.assign(l));
      processBlock(FReadBuffer, 0, readCount);
    }
    
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  /**
   * Read in initialize, so a change affects only streams initialized afterwards.
   */
  public int getAlgorithm()
  {
    return FAlgorithm;
  }
  
  public void setAlgorithm(int value)
  {
    FAlgorithm = value;
  }
  
  public boolean getIntegrityProtected()
  {
    return FIntegrityProtected;
  }
  
  public void setIntegrityProtected(boolean value)
  {
    FIntegrityProtected = value;
  }
  
  public TElPGPKeyring getKeyring()
  {
    return FKeyring;
  }
  
  /**
   * The keyring is not owned and must outlive this stream's initialize.
   */
  public final void setKeyring(TElPGPKeyring value)
  {
    FKeyring = value;
  }
  
  public int getPassphraseAlgorithm()
  {
    return FPassphraseAlgorithm;
  }
  
  public void setPassphraseAlgorithm(int value)
  {
    FPassphraseAlgorithm = value;
  }
  
  /**
   * Returns the owned list itself; passphrases added to it before initialize each produce one
   * session-key packet.
   */
  public TElStringList getPassphrases()
  {
    return FPassphrases;
  }
  
  public TSBPGPProtectionType getProtection()
  {
    return this.FProtection;
  }
  
  /**
   * Consulted in initialize to pick the S2K type for passphrase packets.
   */
  public void setProtection(TSBPGPProtectionType value)
  {
    this.FProtection = value;
  }

}
