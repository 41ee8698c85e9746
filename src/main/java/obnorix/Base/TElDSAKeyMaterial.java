/*
 * Holds a DSA key (domain parameters p, q, g, public value y, private value x) as named properties
 * of a provider crypto key in FCryptoKey, and converts it to and from XML, PEM, bare ASN.1 and
 * PKCS#8 byte forms. Every component getter and setter reads or writes a property on FCryptoKey,
 * so the crypto key is the only store of key values; this class itself keeps just the passphrase,
 * the PEM flag and the key format. Loaders fill FCryptoKey from outside data, while most savers
 * and exporters use a two-call size protocol in which a zero length asks only for the needed size.
 * Generation runs directly or on a working thread started by beginGenerate, and while FBusy is set
 * the passphrase, PEM and strict-validation setters and both generate calls do nothing. Instances
 * can also be created through reflection on a static factory method of a given class.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElDSAKeyMaterial extends TElPublicKeyMaterial
{
  /**
   * Read by saveSecret through getPEMEncode: when false the encoded secret is copied out as it is,
   * when true it is wrapped in a PEM block headed DSA PRIVATE KEY. loadSecret does not consult it;
   * it detects PEM from the input and then resets this flag to false.
   */
  protected boolean           FPEMEncode;
  /**
   * Set to dsaFIPS by reset, by every constructor and by loadSecret and loadPublic, and copied by
   * assign; within this class it is only read back through getKeyFormat.
   */
  protected TSBDSAKeyFormat   FKeyFormat;
  /**
   * Used as the passphrase when loadSecret decodes PEM input and when saveSecret writes PKCS#8 or
   * PEM output; with an empty string saveSecret writes an unencrypted PEM block. loadPublic
   * decodes PEM with an empty passphrase instead of this one.
   */
  protected String            FPassphrase;
  /**
   * Restores the PEM flag, key format and store format to their defaults; because loadSecret calls
   * it first, saveSecret writes non-PEM output after a load until setPEMEncode(true) is called
   * again.
   */
  protected final void reset()
  {
    FPEMEncode = false;
    FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
    FStoreFormat = TSBKeyStoreFormat.ksfRaw;
  }

  @Override
  public boolean getValid()
  {
    // Validity and size come straight from the crypto key; no component is inspected here.
    return FCryptoKey.getIsValid();
  }

  @Override
  public int getBits()
  {
    return FCryptoKey.getBits();
  }

  public final int getQBits()
  {
    // The q size is kept as an integer-encoded property buffer; 0 is the default value handed to
    // the decoding helper.
    return SBCryptoProvUtils.getIntegerPropFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_QBITS), null), 0);
  }

  public final int getHashAlgorithm()
  {
    // The hash algorithm is stored on the key as an OID; this maps that OID back to the library's
    // integer algorithm code, and setHashAlgorithm does the reverse mapping before storing.
    return SBConstants.getAlgorithmByOID(FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), null), false);
  }

  public final void setHashAlgorithm(int value)
  {
    FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), SBConstants.getOIDByHashAlgorithm(value));
  }

  public final void setPassphrase(String value)
  {
    // While an asynchronous generation holds FBusy, this setter and the two below drop the new
    // value silently instead of throwing, so the caller gets no sign that the change was ignored.
    if (!FBusy)
      FPassphrase = value;
  }

  public final void setPEMEncode(boolean value)
  {
    if (!FBusy)
      FPEMEncode = value;
  }

  public final void setStrictKeyValidation(boolean value)
  {
    if (!FBusy)
      FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION), SBCryptoProvUtils.getBufferFromBool(value));
  }

  public final boolean getStrictKeyValidation()
  {
    return SBCryptoProvUtils.getBoolFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION), null), false);
  }

  public final byte[] getP()
  {
    // Each component getter returns the property bytes for that value with null as the default;
    // the matching setters below write the given array with no FBusy check, so p, q, g, y and x
    // can be set one at a time and stay mixed until all are set.
    return FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
  }

  public final byte[] getQ()
  {
    return FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
  }

  public final byte[] getG()
  {
    return FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
  }

  public final byte[] getX()
  {
    return FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);
  }

  public final byte[] getY()
  {
    return FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
  }

  public final void setP(byte[] value)
  {
    FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), value);
  }

  public final void setQ(byte[] value)
  {
    FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), value);
  }

  public final void setG(byte[] value)
  {
    FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), value);
  }

  public final void setY(byte[] value)
  {
    FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), value);
  }

  public final void setX(byte[] value)
  {
    FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), value);
  }

  protected void internalGenerate(int bits, int qBits)
  {
    // The progress callback is built first: with no working thread an empty callback is passed,
    // while on the worker the callback is bound to that thread's progressHandler method so the
    // provider's progress reports reach it.
    TSBProgressFunc progressFunc = new TSBProgressFunc();
    if (FWorkingThread == null)
      new TSBProgressFunc().fpcDeepCopy(progressFunc);
    else
      new TSBProgressFunc((TElPublicKeyMaterialWorkingThread) FWorkingThread, "progressHandler", new Class[] { long.class, long.class, TObject.class, TSBBoolean.class }).fpcDeepCopy(progressFunc);
    // qBits travels to the provider as a single DSA q-bits parameter; aparams is freed in the
    // finally block even when generate throws.
    TElCPParameters aparams = new TElCPParameters();
    try
      {
        aparams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_QBITS), SBCryptoProvUtils.getBufferFromInteger(qBits), (byte) 0);
        FCryptoKey.generate(bits, aparams, progressFunc, null);
      }
    finally
      {
        SBUtils.freeAndNil(new Object[] { aparams });
      }
  }

  @Override
  protected void internalGenerate(int bits)
  {
    // The base-class form forwards 0 as the q size.
    internalGenerate(bits, 0);
  }

  public void generate(int bits, int qBits)
  {
    // Runs generation on the calling thread; during an asynchronous generation the call returns at
    // once with nothing generated and no error.
    if (!FBusy)
      internalGenerate(bits, qBits);
  }

  @Override
  public void generate(int bits)
  {
    if (!FBusy)
      internalGenerate(bits);
  }

  public void beginGenerate(int bits, int qBits)
  {
    // The finished and succeeded flags are cleared and FBusy raised before the thread is created,
    // so the guarded setters and generate calls are already blocked when this returns. The thread
    // receives bits and qBits, frees itself when it ends, and is resumed last so it cannot start
    // before its settings are in place. A second call while FBusy is set does nothing.
    if (!FBusy)
      {
        FAsyncOperationFinished = false;
        FAsyncOperationSucceeded = false;
        FBusy = true;
        FWorkingThread = new TElPublicKeyMaterialWorkingThread(this);
        ((TElPublicKeyMaterialWorkingThread) FWorkingThread).setBits(bits);
        ((TElPublicKeyMaterialWorkingThread) FWorkingThread).setQBits(qBits);
        FWorkingThread.setFreeOnTerminate(true);
        FWorkingThread.resume();
      }
  }

  @Override
  public void loadFromXML(String xml)
  {
    // Existing contents are cleared before parsing, so a rejected string still leaves the earlier
    // key cleared.
    clear();
    String[] names = new String[5];
    names[0] = "P";
    names[1] = "Q";
    names[2] = "G";
    names[3] = "Y";
    names[4] = "X";
    // The result is read by position in the order of names, so values[0] to values[4] are P, Q, G,
    // Y and X.
    byte[][] values = SBPublicKeyCrypto.parseXmlString(xml, "DSAKeyValue", names); 
    // P, Q, G and Y must all be present and non-empty, otherwise Invalid XML string is thrown. X
    // then picks the path: missing or empty gives a public-only key through importPublicKey,
    // present gives a private key encoded by SBDSA.encodePrivateKey and imported as a secret.
    // Example: P, Q, G, Y without X imports a public key; an element set missing G throws.
    if ((values != null) && (values.length == 5) && ((values[0] != null ? values[0].length : 0) != 0) && ((values[1] != null ? values[1].length : 0) != 0) && ((values[2] != null ? values[2].length : 0) != 0) && ((values[3] != null ? values[3].length : 0) != 0)) 
      if ((values[4] != null ? values[4].length : 0) <= 0)
        importPublicKey(values[0], 0, (values[0] != null ? values[0].length : 0), values[1], 0, (values[1] != null ? values[1].length : 0), values[2], 0, (values[2] != null ? values[2].length : 0), values[3], 0, (values[3] != null ? values[3].length : 0)); 
      else
        {
          // the first call only reports the required size
          byte[][] ak = new byte[][] { new byte[0] };
          int[] akl = new int[] {0};
          SBDSA.encodePrivateKey(values[0], values[1], values[2], values[3], values[4], ak, akl);
          // The second encode writes into an array sized by the length the first call reported,
          // and akl carries the final length into importSecret.
          ak[0] = (byte[]) system.fpc_setlength_dynarr_generic(ak[0], new byte[akl[0]], false, true);
          byte[] p = values[0];
          byte[] q = values[1];
          byte[] g = values[2];
          byte[] y = values[3];
          byte[] x = values[4];
          // A failed encode throws Invalid secret key and leaves FCryptoKey without the imported
          // secret.
          if (SBDSA.encodePrivateKey(p, q, g, y, x, ak, akl))
            FCryptoKey.importSecret(ak[0], 0, akl[0], null);
          else throw new EElPublicKeyCryptoError("Invalid secret key");
          SBUtils.releaseArray(ak);
          return; 
        }
    else
      throw new EElPublicKeyCryptoError("Invalid XML string");
  }

  @Override
  public void loadSecret(byte[] buffer, int offset, int length)
  {
    byte[] key = new byte[0];
    // keyLen starts as the full input length for the raw path and is replaced by the decoded
    // length on the PEM path.
    int keyLen = length;
    byte[] Content = new byte[0];
    reset();
    FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
    FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    // Raw input is copied out of the slice and handed to importSecret unchanged; PEM input is
    // decoded with FPassphrase, first only to learn the decoded length and then into an array of
    // that size.
    if (!isPEM(buffer, offset, length))
      {
        key = (byte[]) system.fpc_setlength_dynarr_generic(key, new byte[length], false, true);
        SBBufferUtils.sbMove(buffer, offset, key, 0, length);
      }
    else
      {
        Content = (byte[]) system.fpc_setlength_dynarr_generic(Content, new byte[length], false, true);
        SBBufferUtils.sbMove(buffer, offset, Content, 0, length);
        {
          // the first decode only reports the required size
          byte[][] Key_ = new byte[][] { key };
          int[] keyLen_ = new int[] {0};
          String[] header = new String[] {""};
          SBPEM.decode(Content, Key_, FPassphrase, keyLen_, header);
          Key_[0] = (byte[]) system.fpc_setlength_dynarr_generic(Key_[0], new byte[keyLen_[0]], false, true);
          int ret = SBPEM.decode(Content, Key_, FPassphrase, keyLen_, header);
          key = Key_[0];
          keyLen = keyLen_[0];
          SBUtils.releaseArray(new byte[][] { Content });
          // 0 means success. The single code tested exactly is reported as Invalid passphrase, and
          // every other nonzero code, above or below it, becomes Invalid PEM data; both throw
          // before importSecret, so the crypto key keeps its previous contents.
          if (ret != 0)
            {
              if (ret >= 7426)
                {
                  if (ret == 7426)
                    throw new EElPublicKeyCryptoError("Invalid passphrase");
                }
              throw new EElPublicKeyCryptoError("Invalid PEM data");
            }
        }
      }
    FCryptoKey.importSecret(key, 0, keyLen, null);
  }

  @Override
  public void saveSecret(byte[] buffer, int offset, TSBInteger length)
  {
    byte[] key = new byte[0];
    byte[] exportKey = new byte[0];
    int exportKeyLen = 0;
    // The do-while(false) block with break acts as an early return, so the release of exportKey
    // after the loop runs on every path that does not throw. length is in and out: 0 asks only for
    // the size, which is stored in length without touching buffer; nonzero is the capacity from
    // offset, replaced by the bytes written. Example: with 400 bytes to write, length 0 returns
    // 400, length 512 copies 400 bytes and returns 400, length 300 throws Output buffer is too
    // small.
    return_: 
      do
        {
          // One store format builds a PKCS#8 structure, and only when the key holds a secret: p, q
          // and g go into the algorithm parameters as a sequence of integers, x becomes the key
          // material, and the structure is saved with FPassphrase under the symmetric algorithm
          // code set below. saveToBuffer runs once to learn the size and again to fill the array.
          if (FStoreFormat.fpcOrdinal() == 1)
            if (getSecretKey())
              {
                TElPKCS8PrivateKey privateKey;
                privateKey = new TElPKCS8PrivateKey();
                privateKey.setUseNewFeatures(true);
                privateKey.setSymmetricAlgorithm(28675);
                byte[][] algorithmParameters = new byte[3][];
                algorithmParameters[0] = SBASN1.writeInteger(getP(), (byte) 2);
                algorithmParameters[1] = SBASN1.writeInteger(getQ(), (byte) 2);
                algorithmParameters[2] = SBASN1.writeInteger(getG(), (byte) 2);
                byte[] algorithmParametersData = SBASN1.writeArraySequence(algorithmParameters);
                privateKey.setKeyAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_DSA));
                privateKey.setKeyAlgorithmParams(algorithmParametersData);
                privateKey.setKeyMaterial(SBASN1.writeInteger(getX(), (byte) 2));
                int[] exportKeyLen_ = new int[] {exportKeyLen};
                privateKey.saveToBuffer(exportKey, 0, exportKeyLen_, FPassphrase, false);
                exportKeyLen = exportKeyLen_[0];
                exportKey = (byte[]) system.fpc_setlength_dynarr_generic(exportKey, new byte[exportKeyLen], false, true);
                privateKey.saveToBuffer(exportKey, 0, exportKeyLen_, FPassphrase, false);
                exportKeyLen = exportKeyLen_[0];
                exportKey = (byte[]) system.fpc_setlength_dynarr_generic(exportKey, new byte[exportKeyLen], false, true);
              }
          // The other store format asks the crypto key for its own secret encoding in two calls,
          // the first only reporting the length and the second filling an array of that size.
          if (FStoreFormat.fpcOrdinal() == 0)
            {
              byte[][] key_ = new byte[][] { key };
              int[] exportKeyLen_ = new int[] {exportKeyLen};
              FCryptoKey.exportSecret(key_, 0, exportKeyLen_, null);
              key = key_[0];
              exportKeyLen = exportKeyLen_[0];
              exportKey = (byte[]) system.fpc_setlength_dynarr_generic(exportKey, new byte[exportKeyLen], false, true);
              byte[][] exportKey_ = new byte[][] { exportKey };
              exportKeyLen_ = new int[] {exportKeyLen};
              FCryptoKey.exportSecret(exportKey_, 0, exportKeyLen_, null);
              exportKeyLen = exportKeyLen_[0];
              exportKey = (byte[]) system.fpc_setlength_dynarr_generic(exportKey_[0], new byte[exportKeyLen], false, true);
            }
          // Without PEM the encoded bytes themselves are the output, following the size protocol
          // described above.
          if (!getPEMEncode())
            {
              if (!TSBInteger.equal(length, 0))
                {
                  {
                    if (TSBInteger.lower(length, (exportKey != null ? exportKey.length : 0)))
                      throw new EElPublicKeyCryptoError("Output buffer is too small");
                    else
                      {
                        TSBInteger.assign(exportKey != null ? exportKey.length : 0).fpcDeepCopy(length);
                        SBBufferUtils.sbMove(exportKey, 0, buffer, offset, TSBInteger.assign(length));
                      }
                  }
                }
              else
                TSBInteger.assign(exportKey != null ? exportKey.length : 0).fpcDeepCopy(length);
              break return_;
            }
          {
            // PEM output is encrypted only when a non-empty passphrase is set; this first encode
            // passes length 0 so it only reports the size of the PEM text.
            boolean encrypt = (FPassphrase == null ? 0 : FPassphrase.length()) > 0;
            byte[][] key_ = new byte[][] { key };
            int[] keyLen_ = new int[] {0};
            SBPEM.encode(exportKey, key_, keyLen_, "DSA PRIVATE KEY", encrypt, FPassphrase);
            key = key_[0];
            exportKeyLen = keyLen_[0];
            if (!TSBInteger.lower_or_equal(TSBInteger.assign(exportKeyLen), length))
              {
                if (!TSBInteger.equal(length, 0))
                  throw new EElPublicKeyCryptoError("Output buffer is too small");
                else
                  TSBInteger.assign(exportKeyLen).fpcDeepCopy(length);
              }
            else
              {
              // The PEM text is encoded again into an array of the caller's full capacity, and
              // length then takes the size actually produced before that many bytes are copied
              // out.
              key = (byte[]) system.fpc_setlength_dynarr_generic(key, new byte[TSBInteger.assign(length)], false, true);
              key_ = new byte[][] { key };
              keyLen_ = new int[] {length.value};
              boolean encoded = SBPEM.encode(exportKey, key_, keyLen_, "DSA PRIVATE KEY", encrypt, FPassphrase);
              key = key_[0];
              length.value = keyLen_[0];
              if (!encoded)
                throw new EElPublicKeyCryptoError("PEM write error");
              SBBufferUtils.sbMove(key, 0, buffer, offset, TSBInteger.assign(length));
              SBUtils.releaseArray(new byte[][] { key });
              }
          }
          break return_;
        }
      while (false);
    SBUtils.releaseArray(new byte[][] { exportKey });
  }

  @Override
  public String saveToXML(boolean withSecret)
  {
    String output = "";
    // Private output needs both the request and a secret in the key; otherwise the public form
    // with P, Q, G and Y is written if the key has a public part, and an empty string is returned
    // if it has neither. Values are Base64 text in the same element names loadFromXML reads.
    if (!(withSecret && getSecretKey()))
      {
        if (getPublicKey())
          output = SBStrUtils.format("<DSAKeyValue><P>%s</P><Q>%s</Q><G>%s</G><Y>%s</Y></DSAKeyValue>", new Object[] { SBPublicKeyCrypto.convertToBase64String(getP()), SBPublicKeyCrypto.convertToBase64String(getQ()), SBPublicKeyCrypto.convertToBase64String(getG()), SBPublicKeyCrypto.convertToBase64String(getY()) }); 
      }
    else
      output = SBStrUtils.format("<DSAKeyValue><P>%s</P><Q>%s</Q><G>%s</G><Y>%s</Y><X>%s</X></DSAKeyValue>", new Object[] { SBPublicKeyCrypto.convertToBase64String(getP()), SBPublicKeyCrypto.convertToBase64String(getQ()), SBPublicKeyCrypto.convertToBase64String(getG()), SBPublicKeyCrypto.convertToBase64String(getY()), SBPublicKeyCrypto.convertToBase64String(getX()) }); 
    return output;
  }

  public final void importPublicKey(byte[] p, int poffset, int plen, byte[] q, int qoffset, int qlen, byte[] g, int goffset, int glen, byte[] y, int yoffset, int ylen)
  {
    // Each slice becomes the matching property, and x is set to an empty array, so the material is
    // public-only afterwards even if it held a private key before.
    FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), SBBufferUtils.cloneArray(p, poffset, plen));
    FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), SBBufferUtils.cloneArray(q, qoffset, qlen));
    FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), SBBufferUtils.cloneArray(g, goffset, glen));
    FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), SBBufferUtils.cloneArray(y, yoffset, ylen));
    FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), SBUtils.emptyArray());
  }

  public final void exportPublicKey(byte[][] p, int poffset, int[] plen, byte[][] q, int qoffset, int[] qlen, byte[][] g, int goffset, int[] glen, byte[][] y, int yoffset, int[] ylen)
  {
    byte[] p_ = FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
    byte[] q_ = FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
    byte[] g_ = FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
    byte[] y_ = FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
    // plen[0] alone selects the mode: 0 is a size query that fills all four lengths and copies
    // nothing. Otherwise every component must fit its own given length or Output buffer is too
    // small is thrown; on success each length is replaced by the actual size and the bytes go to
    // the caller's arrays at their offsets. Example: with p, q, g, y of 128, 20, 128 and 128
    // bytes, a query returns exactly those four lengths.
    if (plen[0] != 0)
      {
        if (((p_ != null ? p_.length : 0) <= plen[0]) && ((q_ != null ? q_.length : 0) <= qlen[0]) && ((g_ != null ? g_.length : 0) <= glen[0]) && ((y_ != null ? y_.length : 0) <= ylen[0]))
          {
            plen[0] = p_ != null ? p_.length : 0;
            qlen[0] = q_ != null ? q_.length : 0;
            glen[0] = g_ != null ? g_.length : 0;
            ylen[0] = y_ != null ? y_.length : 0;
            SBBufferUtils.sbMove(p_, 0, p[0], poffset, plen[0]);
            SBBufferUtils.sbMove(q_, 0, q[0], qoffset, qlen[0]);
            SBBufferUtils.sbMove(g_, 0, g[0], goffset, glen[0]);
            SBBufferUtils.sbMove(y_, 0, y[0], yoffset, ylen[0]);
            SBUtils.releaseArrays(new byte[][] { p_ }, new byte[][] { q_ }, new byte[][] { g_ }, new byte[][] { y_ });
          }
        else
          throw new EElPublicKeyCryptoError("Output buffer is too small");
      }
    else
      {
        plen[0] = p_ != null ? p_.length : 0;
        qlen[0] = q_ != null ? q_.length : 0;
        glen[0] = g_ != null ? g_.length : 0;
        ylen[0] = y_ != null ? y_.length : 0;
      }
  }

  @Override
  public void loadParameters(TElAlgorithmIdentifier aparameters)
  {
    // Only a DSA algorithm identifier is accepted; for one whose algorithm code equals 4, p, q and
    // g are copied in and y and x are left as they were, for any other code nothing changes.
    // saveParameters below mirrors this in the opposite direction.
    if (aparameters instanceof TElDSAAlgorithmIdentifier)
      {
        TElDSAAlgorithmIdentifier dsaid = (TElDSAAlgorithmIdentifier) aparameters;
        if (dsaid.getAlgorithm() == 4)
          {
            setP(dsaid.getP());
            setQ(dsaid.getQ());
            setG(dsaid.getG());
          }
      }
    else
      throw new EElPublicKeyCryptoError("Invalid key parameters");
  }

  @Override
  public void saveParameters(TElAlgorithmIdentifier aparameters)
  {
    if (aparameters instanceof TElDSAAlgorithmIdentifier)
      {
        TElDSAAlgorithmIdentifier dsaid = (TElDSAAlgorithmIdentifier) aparameters;
        if (dsaid.getAlgorithm() == 4)
          {
            dsaid.setP(getP());
            dsaid.setQ(getQ());
            dsaid.setG(getG());
          }
      }
    else
      throw new EElPublicKeyCryptoError("Invalid key parameters");
  }

  @Override
  public void assign(TElKeyMaterial source)
  {
    // Settings are copied first. The current crypto key is released through this object's own
    // provider before FProvider is replaced, and the new key is produced by cloneKey on the source
    // key's provider; provider and provider manager are then taken from the source. Any other
    // material type throws.
    if (source instanceof TElDSAKeyMaterial)
      {
        TElDSAKeyMaterial dkm = (TElDSAKeyMaterial) source;
        FKeyFormat = dkm.FKeyFormat;
        FPassphrase = dkm.FPassphrase;
        FPEMEncode = dkm.FPEMEncode;
        TElCustomCryptoKey[] keys = new TElCustomCryptoKey[] { FCryptoKey };
        FProvider.releaseKey(keys);
        FCryptoKey = keys[0];
        FCryptoKey = dkm.FCryptoKey.getCryptoProvider().cloneKey(dkm.FCryptoKey);
        FProvider = dkm.FProvider;
        FProviderManager = dkm.FProviderManager;
      }
    else
      throw new EElPublicKeyCryptoError("Invalid key material type");
  }

  @Override
  public Object clone()
  {
    // The new instance starts on the same provider and then takes everything else from assign.
    TElKeyMaterial result = new TElDSAKeyMaterial(FProvider);
    result.assign(this);
    return result;
  }

  @Override
  public boolean equals(TElKeyMaterial material, boolean comparePrivateKeyValues)
  {
    boolean result = false;
    // Keys compare only when both are public or both are not. The flag asks for the public values
    // only (as in the RSA and EC key materials, and as the certificate key checks pass true); when
    // it is clear and both hold secrets, the crypto keys are compared as a whole, x included.
    if ((material instanceof TElDSAKeyMaterial) && (material.getCryptoKey().getIsPublic() == getCryptoKey().getIsPublic()))
      if ((!getCryptoKey().getIsSecret()) || (!material.getCryptoKey().getIsSecret()) || (comparePrivateKeyValues))
        {
          // p, q, g and y are compared in that order, each only if the previous matched. Lengths
          // are compared first with null counted as 0, and compareMem runs only when they agree,
          // so values of different lengths give false at once.
          TElDSAKeyMaterial dkey = (TElDSAKeyMaterial) material;
          byte[] p1 = dkey.getP();
          byte[] p2 = getP();
          {
            result = ((p1 != null ? p1.length : 0) == (p2 != null ? p2.length : 0)) && (SBBufferUtils.compareMem(p2, 0, p1, 0, (p2 != null ? p2.length : 0)));
            if (result)
              {
                p1 = dkey.getQ();
                p2 = getQ();
                result = ((p1 != null ? p1.length : 0) == (p2 != null ? p2.length : 0)) && (SBBufferUtils.compareMem(p2, 0, p1, 0, (p2 != null ? p2.length : 0)));
                if (result)
                  {
                    p1 = dkey.getG();
                    p2 = getG();
                    result = ((p1 != null ? p1.length : 0) == (p2 != null ? p2.length : 0)) && (SBBufferUtils.compareMem(p2, 0, p1, 0, (p2 != null ? p2.length : 0)));
                    if (result)
                      {
                        p1 = dkey.getY();
                        p2 = getY();
                        result = ((p1 != null ? p1.length : 0) == (p2 != null ? p2.length : 0)) && (SBBufferUtils.compareMem(p2, 0, p1, 0, (p2 != null ? p2.length : 0)));
                      }
                  }
              }
          }
        }
      else
        result = getCryptoKey().equals(material.getCryptoKey(), false, null); 
    return result;
  }

  @Override
  public boolean matches(TElKeyMaterial material)
  {
    boolean result = false;
    // Pairing is left to the crypto keys' matches; any material that is not DSA gives false.
    if (material instanceof TElDSAKeyMaterial)
      result = getCryptoKey().matches(material.getCryptoKey(), null);
    return result;
  }

  @Override
  public void clearSecret()
  {
    // Both clear operations act on the crypto key alone; the passphrase and flags stay as they
    // are.
    FCryptoKey.clearSecret();
  }

  @Override
  public void clearPublic()
  {
    FCryptoKey.clearPublic();
  }

  @Override
  public void loadPublic(byte[] buffer, int offset, int length)
  {
    try
      {
        byte[] key = new byte[0];
        byte[] p = new byte[0];
        byte[] q = new byte[0];
        byte[] g = new byte[0];
        byte[] y = new byte[0];
        FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
        FStoreFormat = TSBKeyStoreFormat.ksfRaw;
        // PEM input is decoded with an empty passphrase and parsed as a public key structure; on
        // success importPublicKey replaces p, q, g and y and clears x. Any other input must hold
        // exactly one ASN.1 element of the single-value type checked below, and its content
        // becomes y alone, so p, q and g keep whatever values they had, for example from
        // loadParameters.
        if (isPEM(buffer, offset, length))
          {
            key = (byte[]) system.fpc_setlength_dynarr_generic(key, new byte[length], false, true);
            byte[] key_ = SBStrUtils.sbCopy(buffer, offset, length);
            byte[][] ak = new byte[][] { key };
            int[] akl = new int[] {length};
            String[] hdr = new String[] {""};
            int ret = SBPEM.decode(key_, ak, "", akl, hdr);
            if (ret != 0)
              throw new EElPublicKeyCryptoError(ret, "Invalid public key");
            key = (byte[]) system.fpc_setlength_dynarr_generic(ak[0], new byte[akl[0]], false, true);
            TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
            try
              {
                if (tag.loadFromBuffer(key))
                  {
                    // SubjectPublicKeyInfo: SEQUENCE { SEQUENCE { OID, SEQUENCE { p, q, g } }, BIT STRING { y } }
                    if ((tag.getCount() == 1) && (tag.getField(0).checkType((byte) 48, true)) && (((TElASN1ConstrainedTag) tag.getField(0)).getCount() == 2) && (((TElASN1ConstrainedTag) tag.getField(0)).getField(0).checkType((byte) 48, true)) && (((TElASN1ConstrainedTag) tag.getField(0)).getField(1).checkType((byte) 3, false)))
                      {
                        TElASN1ConstrainedTag keyParams = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(0);
                        // The inner algorithm sequence needs exactly two elements, an OID whose
                        // content equals the DSA OID and a sequence carrying the domain
                        // parameters.
                        if ((keyParams.getCount() == 2) && (keyParams.getField(0).checkType((byte) 6, false)) && (keyParams.getField(1).checkType((byte) 48, true)) && (SBBufferUtils.compareContent(((TElASN1SimpleTag) keyParams.getField(0)).getContent(), SBConstants.SB_OID_DSA)))
                          {
                            keyParams = (TElASN1ConstrainedTag) keyParams.getField(1);
                            if ((keyParams.getCount() == 3) && (keyParams.getField(0).checkType((byte) 2, false)) && (keyParams.getField(1).checkType((byte) 2, false)) && (keyParams.getField(2).checkType((byte) 2, false)))
                              {
                                p = ((TElASN1SimpleTag) keyParams.getField(0)).getContent();
                                q = ((TElASN1SimpleTag) keyParams.getField(1)).getContent();
                                g = ((TElASN1SimpleTag) keyParams.getField(2)).getContent();
                                y = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(1)).getContent();
                                // The rest of the bit string after its leading byte is itself an
                                // encoded integer, and asn1ReadSimpleValue returns its content as
                                // y; an empty bit string is rejected.
                                if ((y != null ? y.length : 0) > 0)
                                  {
                                    // skip the unused-bits byte of the bit string
                                    y = SBBufferUtils.cloneArray(y, 1, (y != null ? y.length : 0) - 1);
                                    int[] tagId = new int[] {0};
                                    y = SBASN1Tree.asn1ReadSimpleValue(y, tagId);
                                  }
                                else throw new EElPublicKeyCryptoError("Invalid public key");
                              }
                            else throw new EElPublicKeyCryptoError("Invalid public key");
                          }
                        else throw new EElPublicKeyCryptoError("Invalid public key");
                      }
                    else throw new EElPublicKeyCryptoError("Invalid public key");
                    importPublicKey(p, 0, (p != null ? p.length : 0), q, 0, (q != null ? q.length : 0), g, 0, (g != null ? g.length : 0), y, 0, (y != null ? y.length : 0));
                  }
                else throw new EElPublicKeyCryptoError("Invalid public key");
              }
            finally
              {
                // The finally block releases the temporary arrays, the PEM header and the tag
                // whether parsing succeeded or threw.
                SBUtils.releaseArrays(new byte[][] { key }, new byte[][] { p }, new byte[][] { q }, new byte[][] { g }, new byte[][] { y });
                SBUtils.releaseArray(new byte[][] { key_ });
                SBUtils.releaseString(hdr);
                SBUtils.freeAndNil(new Object[] { tag });
              }
          }
        else
          {
            TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
            try
              {
                key = (byte[]) system.fpc_setlength_dynarr_generic(key, new byte[length], false, true);
                SBBufferUtils.sbMove(buffer, offset, key, 0, length);
                if (!tag.loadFromBuffer(key))
                  throw new EElPublicKeyCryptoError("Invalid public key");
                if ((tag.getCount() != 1) || (!tag.getField(0).checkType((byte) 2, false)))
                  throw new EElPublicKeyCryptoError("Invalid public key");
                FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), ((TElASN1SimpleTag) tag.getField(0)).getContent());
              }
            finally
              {
                SBUtils.freeAndNil(new Object[] { tag });
                SBUtils.releaseArray(new byte[][] { key });
              }
          }
      }
    catch (Throwable e)
      { 
        // Every throwable, checked ones included, leaves through rethrowException unchanged, so
        // callers see the original exception type rather than a wrapper.
        throw rethrowException(e);
      }
  }

  @Override
  public void savePublic(byte[] buffer, int offset, TSBInteger length)
  {
    byte[] key = new byte[0];
    // y alone is written as a single ASN.1 element, the same form the non-PEM branch of loadPublic
    // reads; the first saveToBuffer call here only learns its size kl.
    TElASN1SimpleTag tag = TElASN1SimpleTag.createInstance();
    try
      {
        tag.setTagId((byte) 2);
        tag.setContent(FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null));
        {
          int[] keyLen_ = new int[] {0};
          byte[][] key_ = new byte[][] { key };
          tag.saveToBuffer(key_, keyLen_);
          key = key_[0];
          int kl = keyLen_[0];
          // A zero length or an empty buffer is a size query that stores kl in length. Otherwise a
          // length below kl throws; at offset 0 the tag writes into buffer itself, while at other
          // offsets it is encoded into a temporary array of kl bytes that is copied to the offset,
          // and length becomes the written size.
          if (!TSBInteger.equal(length, 0) && ((buffer != null ? buffer.length : 0) != 0))
            if (!TSBInteger.lower_or_equal(TSBInteger.assign(kl), length))
              throw new EElPublicKeyCryptoError("Output buffer is too small");
            else
              if (offset == 0)
                  tag.saveToBuffer(buffer, length);
              else
                {
                  key = (byte[]) system.fpc_setlength_dynarr_generic(key, new byte[kl], false, true);
                  byte[][] Key_ = new byte[][] { key };
                  int[] k2l_ = new int[] {kl};
                  tag.saveToBuffer(Key_, k2l_);
                  key = Key_[0];
                  int k2l = k2l_[0];
                  if (TSBInteger.lower_or_equal(TSBInteger.assign(k2l), length))
                    SBBufferUtils.sbMove(key, 0, buffer, offset, k2l);
                  SBUtils.releaseArray(new byte[][] { key });
                  TSBInteger.assign(k2l).fpcDeepCopy(length);
                }
            else
              TSBInteger.assign(kl).fpcDeepCopy(length);
        }
      }
    finally
      {
        SBUtils.freeAndNil(new Object[] { tag });
      }
  }

  public final boolean encodePrivateKey(byte[] p, int poffset, int plen, byte[] q, int qoffset, int qlen, byte[] g, int goffset, int glen, byte[] y, int yoffset, int ylen, byte[] x, int xoffset, int xlen, byte[][] dest, int offset, int[] destLen)
  {
    // The five slices are copied, encoded by SBDSA.encodePrivateKey into a temporary array of
    // destLen[0] bytes, and copied into dest[0] at offset only on success. destLen[0] always
    // receives the length the encoder reported, also on failure, so dest[0] needs room for that
    // many bytes past offset.
    byte[] key = new byte[0];
    byte[] pv = SBBufferUtils.cloneArray(p, poffset, plen);
    byte[] qv = SBBufferUtils.cloneArray(q, qoffset, qlen);
    byte[] gv = SBBufferUtils.cloneArray(g, goffset, glen);
    byte[] yv = SBBufferUtils.cloneArray(y, yoffset, ylen);
    byte[] xv = SBBufferUtils.cloneArray(x, xoffset, xlen);
    boolean result = true;
    key = (byte[]) system.fpc_setlength_dynarr_generic(key, new byte[destLen[0]], false, true);
    int[] keyLen = new int[] {destLen[0]};
    byte[][] ak = new byte[][] { key };
    result = SBDSA.encodePrivateKey(pv, qv, gv, yv, xv, ak, keyLen);
    key = ak[0];
    destLen[0] = keyLen[0];
    if (!result)
      result = false;
    else
      {
        SBBufferUtils.sbMove(key, 0, dest[0], offset, destLen[0]);
      }
    SBUtils.releaseArrays(new byte[][] { pv }, new byte[][] { qv }, new byte[][] { gv }, new byte[][] { yv }, new byte[][] { xv }, true);
    return result;
  }

  public final boolean decodePrivateKey(byte[] buffer, int offset, int length, byte[][] p, int poffset, int[] plen, byte[][] q, int qoffset, int[] qlen, byte[][] g, int goffset, int[] glen, byte[][] y, int yoffset, int[] ylen, byte[][] x, int xoffset, int[] xlen)
  {
    byte[] key = new byte[0];
    byte[] pv = new byte[0];
    byte[] qv = new byte[0];
    byte[] gv = new byte[0];
    byte[] yv = new byte[0];
    byte[] xv = new byte[0];
    boolean result = true;
    key = SBBufferUtils.cloneArray(buffer, offset, length);
    // Each incoming length is the capacity of a temporary array for its component; after decoding,
    // every length is overwritten with what the decoder reported, and the five values reach the
    // caller's arrays at their offsets only when decoding succeeded.
    pv = (byte[]) system.fpc_setlength_dynarr_generic(pv, new byte[plen[0]], false, true);
    qv = (byte[]) system.fpc_setlength_dynarr_generic(qv, new byte[qlen[0]], false, true);
    gv = (byte[]) system.fpc_setlength_dynarr_generic(gv, new byte[glen[0]], false, true);
    yv = (byte[]) system.fpc_setlength_dynarr_generic(yv, new byte[ylen[0]], false, true);
    xv = (byte[]) system.fpc_setlength_dynarr_generic(xv, new byte[xlen[0]], false, true);
    byte[][] pk = new byte[][] { pv };
    int[] pkl = new int[] {plen[0]};
    byte[][] qk = new byte[][] { qv };
    int[] qkl = new int[] {qlen[0]};
    byte[][] gk = new byte[][] { gv };
    int[] gkl = new int[] {glen[0]};
    byte[][] yk = new byte[][] { yv };
    int[] ykl = new int[] {ylen[0]};
    byte[][] xk = new byte[][] { xv };
    int[] xkl = new int[] {xlen[0]};
    // The decoder reads the offset slice held in key.
    result = SBDSA.decodePrivateKey(key, pk, pkl, qk, qkl, gk, gkl, yk, ykl, xk, xkl);
    pv = pk[0];
    plen[0] = pkl[0];
    qv = qk[0];
    qlen[0] = qkl[0];
    gv = gk[0];
    glen[0] = gkl[0];
    yv = yk[0];
    ylen[0] = ykl[0];
    xv = xk[0];
    xlen[0] = xkl[0];
    if (!result)
      result = false;
    else
      {
        SBBufferUtils.sbMove(pv, 0, p[0], poffset, plen[0]);
        SBBufferUtils.sbMove(qv, 0, q[0], qoffset, qlen[0]);
        SBBufferUtils.sbMove(gv, 0, g[0], goffset, glen[0]);
        SBBufferUtils.sbMove(yv, 0, y[0], yoffset, ylen[0]);
        SBBufferUtils.sbMove(xv, 0, x[0], xoffset, xlen[0]);
      }
    SBUtils.releaseArrays(new byte[][] { pv }, new byte[][] { qv }, new byte[][] { gv }, new byte[][] { yv }, new byte[][] { xv }, true);
    return result;
  }

  // dispatches to create__fpcvirtualclassmethod__ of the given class, so subclasses can override it
  public static TElDSAKeyMaterial create(Class<? extends TElPublicKeyMaterial> cls)
  {
    CreateFunc createFunc = new CreateFunc();
    // The target is looked up by name on cls with the listed parameter types, and invoke then
    // calls it through reflection.
    new CreateFunc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(createFunc);
    return createFunc.invoke();
  }

  public static TElDSAKeyMaterial create(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProvider Provider)
  {
    CreateWithProviderFunc createFunc = new CreateWithProviderFunc();
    new CreateWithProviderFunc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElCustomCryptoProvider.class }).fpcDeepCopy(createFunc);
    return createFunc.invoke(Provider);
  }

  public static TElDSAKeyMaterial create(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProviderManager ProviderManager, TElCustomCryptoProvider Provider)
  {
    CreateWithManagerFunc createFunc = new CreateWithManagerFunc();
    new CreateWithManagerFunc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(createFunc);
    return createFunc.invoke(ProviderManager, Provider);
  }

  public static TElDSAKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> cls)
  {
    // Each of these factory methods ignores cls and builds the material with the constructor
    // taking the same arguments.
    return new TElDSAKeyMaterial();
  }

  public static TElDSAKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProvider Provider)
  {
    return new TElDSAKeyMaterial(Provider);
  }

  public static TElDSAKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProviderManager ProviderManager, TElCustomCryptoProvider Provider)
  {
    return new TElDSAKeyMaterial(ProviderManager, Provider);
  }

  static
  {
    // The helper it calls has an empty body, so class loading initialises nothing here.
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public TElDSAKeyMaterial(TElCustomCryptoKey key, TElCustomCryptoProvider provider)
  {
    // Wraps an existing crypto key instead of creating one; a null provider is replaced by the
    // key's own provider. Strict validation is switched off on the passed key itself, and the
    // passphrase starts empty.
    reset();
    TElCustomCryptoProvider prv;
    if (provider == null)
      prv = key.getCryptoProvider();
    else
      prv = provider;
    FCryptoKey = key;
    FProvider = prv;
    FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
    FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION), SBCryptoProvUtils.getBufferFromBool(false));
    FPassphrase = "";
  }

  public TElDSAKeyMaterial()
  {
    super((TElCustomCryptoProvider) null);
    // The base constructor (here given a null provider) leaves FProvider set, and a new crypto key
    // is requested from it; strict validation is then turned off and the passphrase emptied, the
    // same steps the two constructors below take after their own base call.
    FCryptoKey = FProvider.createKey(29698, 0, null);
    FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
    FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION), SBCryptoProvUtils.getBufferFromBool(false));
    FPassphrase = "";
  }

  public TElDSAKeyMaterial(TElCustomCryptoProvider provider)
  {
    super(provider);
    FCryptoKey = FProvider.createKey(29698, 0, null);
    FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
    FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION), SBCryptoProvUtils.getBufferFromBool(false));
    FPassphrase = "";
  }

  public TElDSAKeyMaterial(TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
  {
    super(providerManager, provider);
    FCryptoKey = FProvider.createKey(29698, 0, null);
    FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
    FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION), SBCryptoProvUtils.getBufferFromBool(false));
    FPassphrase = "";
  }

  @Override
  public void Destroy()
  {
    super.Destroy();
  }

  public TSBDSAKeyFormat getKeyFormat()
  {
    TSBDSAKeyFormat result = TSBDSAKeyFormat.dsaFIPS;
    result = FKeyFormat;
    return result;
  }

  public boolean getPEMEncode()
  {
    boolean result = false;
    result = FPEMEncode;
    return result;
  }

  public String getPassphrase()
  {
    String result = "";
    result = FPassphrase;
    return result;
  }

  // rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowException(Throwable thrown) throws T
  {
    // T is inferred as an unchecked type at each call site, so the compiler accepts the throw,
    // while at run time the cast is erased and the original object is thrown; the RuntimeException
    // return type only lets callers write throw rethrowException(e).
    throw (T) thrown;
  }

  /**
   * Method-pointer wrapper for the factory form taking a provider; invoke passes the provider as
   * the single argument and casts the returned object.
   */
  private static final class CreateWithProviderFunc extends FpcBaseProcVarType
  {
    public CreateWithProviderFunc()
    {
    }

    public CreateWithProviderFunc(Object o, String s, Class[] cs)
    {
      super(o, s, cs);
    }

    public CreateWithProviderFunc(TMethod method)
    {
      super(method);
    }

    public final TElDSAKeyMaterial invoke(TElCustomCryptoProvider provider)
    {
      return (TElDSAKeyMaterial) invokeObjectFunc(new Object[] { provider });
    }
  }

  /**
   * Method-pointer wrapper for the factory form taking a provider manager and a provider, passed
   * in that order.
   */
  private static final class CreateWithManagerFunc extends FpcBaseProcVarType
  {
    public CreateWithManagerFunc()
    {
    }

    public CreateWithManagerFunc(Object o, String s, Class[] cs)
    {
      super(o, s, cs);
    }

    public CreateWithManagerFunc(TMethod method)
    {
      super(method);
    }

    public final TElDSAKeyMaterial invoke(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
      return (TElDSAKeyMaterial) invokeObjectFunc(new Object[] { manager, provider });
    }
  }

  /**
   * Method-pointer wrapper for the factory form with no extra arguments; invoke passes an empty
   * argument array.
   */
  private static final class CreateFunc extends FpcBaseProcVarType
  {
    public CreateFunc()
    {
    }

    public CreateFunc(Object o, String s, Class[] cs)
    {
      super(o, s, cs);
    }

    public CreateFunc(TMethod method)
    {
      super(method);
    }

    public final TElDSAKeyMaterial invoke()
    {
      return (TElDSAKeyMaterial) invokeObjectFunc(new Object[0]);
    }
  }

}
