/*
 * Produces clear-signed text. initialize copies the signing keys from the keyring, creates the
 * hash contexts and writes the header. processBlock canonicalizes each input line, dash-escapes
 * it, writes it out and hashes the unescaped text. nFinalize signs the digests with each key whose
 * passphrase can be obtained, then pipes the signature packets through an armoring stream into the
 * same output. initialize must run first, because processBlock and calculateSignatures rely on the
 * contexts it creates. FBuffer holds unfinished-line text while data flows, and later holds the
 * signature bytes that the armoring stream reads.
 */
package obnorix.PGP;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public class TElPGPSigningStream extends TElPGPStream
{
  /**
   * Set only by onArmoringStreamFinish; nFinalize keeps pumping the armoring stream until it
   * becomes true.
   */
  boolean FArmoringFinished;
  protected TElPGPKeyring FKeyring;
  /**
   * True when the next text byte starts a new line, and only then is a leading '-' escaped. After
   * a block ends mid-line it is false, so a '-' that continues that line is not escaped.
   */
  boolean FLineBeginning;
  protected TSBPGPKeyPassphraseEvent FOnKeyPassphrase = new TSBPGPKeyPassphraseEvent();
  
  // 2 = SHA-1
  protected int FHashAlgorithm = 2;
  /**
   * Holds the digest contexts that processBlock updates with canonical text; calculateSignatures
   * clones a context for each signature.
   */
  protected TElPGPHashingPool FHashingPool =  new TElPGPHashingPool ();
  protected TElPGPArmoringStream FArmoringStream =  new TElPGPArmoringStream ();
  /**
   * Holds copies of keyring keys; the stream owns them and frees them in destroySigningKeys.
   */
  protected ArrayList FSigningKeys =  new ArrayList ();
  
  @Override
  public void Destroy()
  {
    // freeAndNil takes a one-element array so it can null the reference; the result is copied back
    // into the field.
    Object[] poolRef = {FHashingPool};
    SBUtils.freeAndNil(poolRef);
    FHashingPool = (TElPGPHashingPool) poolRef[0];
    Object[] armoringRef = {FArmoringStream};
    SBUtils.freeAndNil(armoringRef);
    FArmoringStream = (TElPGPArmoringStream) armoringRef[0];
    // The key copies are freed before the list that holds them.
    destroySigningKeys();
    Object[] keysRef = {FSigningKeys};
    SBUtils.freeAndNil(keysRef);
    FSigningKeys = (ArrayList) keysRef[0];
    super.Destroy();
  }
  
  static 
  {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Clears the pool and resolves algorithm 0 to MD5 or SHA-1. It then adds a context for each
   * signing key. DSA and ECDSA keys get whichever of their own hash and the stream's hash has the
   * larger digest. For example, with default SHA-1 (160 bits) and a DSA key whose hash gives 256
   * bits, the key's algorithm is used.
   */
  public static final void createHashContexts(SigningStreamFrame ctx)
  {
    int i;
    int hashAlg;
    TElPGPCustomSecretKey key;
    
    ctx.$self.FHashingPool.clear();
    hashAlg = ctx.$self.FHashAlgorithm;
    // 0 = default: MD5 (1) for old packets, SHA-1 (2) otherwise
    if (hashAlg == 0)
    {
      if (ctx.$self.FUseOldPackets)
        hashAlg = 1;
      else  
        hashAlg = 2;
    }
  
    else  
      hashAlg = ctx.$self.FHashAlgorithm;
      
    i = 0;
    for (int last = ctx.$self.FSigningKeys.getCount() - 1; i <= last; i++)
    {
      key = (TElPGPCustomSecretKey) ctx.$self.FSigningKeys.getItem(i);
      // DSA (17) and ECDSA (19) keys may require a longer digest
      if ((key.getPublicKeyAlgorithm() == 17) || (key.getPublicKeyAlgorithm() == 19))
      {
        if (SBUtils.getDigestSizeBits(SBPGPUtils.translateMDAlgorithmFromPGP(key.getKeyHashAlgorithm())) > SBUtils.getDigestSizeBits(SBPGPUtils.translateMDAlgorithmFromPGP(hashAlg)))
          ctx.$self.FHashingPool.add(key.getKeyHashAlgorithm(), true);
        else  
          ctx.$self.FHashingPool.add(hashAlg, true);
      }
  
      else  
        ctx.$self.FHashingPool.add(hashAlg, true);
    }
    ctx.$self.FHashingPool.reset();
  }
  
  @Override
  protected void initialize()
  {
    SigningStreamFrame ctx = new SigningStreamFrame();
    String hashAlg = "";
    byte [] line;
    
    ctx.$self = this;
    ctx.$self.FHashingPool.clear();
    if (ctx.$self.FKeyring == null)
      throw new EElPGPSigningStreamException("Keyring property is not assigned");

    // Signing keys are loaded before the count check below, which rejects a keyring with no usable
    // signing key.
    ctx.$self.extractSigningKeys();
    if (ctx.$self.FSigningKeys.getCount() == 0)
      throw new EElPGPSigningStreamException("No secret keys");

    // Empty carry-over, so the first block is scanned on its own.
    ctx.$self.FBuffer = new byte[0];
    line = SBUtils.bytesOfString(TByteArrayConst.assign_2(SBPGPStreams.HEADER));
    // Contexts must exist before the hash line is built from their algorithms.
    createHashContexts(ctx);
    // a single MD5 (1) context with old packets needs no hash header line
    if ((ctx.$self.FHashingPool.getCount() != 1) || (!ctx.$self.FUseOldPackets) || (SBPGPUtils.translateMDAlgorithmToPGP(ctx.$self.FHashingPool.getHashFunctions(0).getAlgorithm()) != 1))
    {
      // With two contexts, the result is the HASHLINE constant, both names joined by ", ", then
      // CRLFCRLF to end the header.
      line = SBBufferUtils.sbConcatArrays(line, TByteArrayConst.assign(SBPGPStreams.HASHLINE));
      byte [] separator = SBUtils.bytesOfString(", ");
      byte [] hashes = SBUtils.bytesOfString("");
      for (int last = ctx.$self.FHashingPool.getCount() - 1, i = 0; i <= last; i++)
      {
        hashAlg = SBPGPUtils.hashAlg2Str(SBPGPUtils.translateMDAlgorithmToPGP(ctx.$self.FHashingPool.getHashFunctions(i).getAlgorithm()));
        hashes = SBUtils.bytesOfString(hashAlg);
        // The separator goes only between names, never before the first.
        if (i > 0)
          line = SBBufferUtils.sbConcatArrays(line, separator);

        line = SBBufferUtils.sbConcatArrays(line, hashes);
      }
      line = SBBufferUtils.sbConcatArrays(line, TByteArrayConst.assign(SBConstants.CRLFCRLFByteArray));
    }

    // The header is written before any signed text.
    ctx.$self.writeToOutput(line, 0, line == null ? 0 : line.length);
    ctx.$self.FLineBeginning = true;
  }
  
  /**
   * Splits the carry-over plus the new data at line feeds. Each line loses its trailing CRs,
   * spaces and tabs, gains CRLF, and gets "- " in front if it starts with '-'. For example, "-ab
   * \r\nc" outputs "- -ab\r\nc". The hash receives "-ab\r\n" and then "c", and FBuffer is left
   * empty.
   */
  @Override
  protected void processBlock(byte [] block, int offset, int count)
  {
    byte [] s;
    
    // Empty input leaves the carry-over and line state as they are.
    if (count == 0)
      return;

    // Appending to FBuffer means held-back bytes from earlier blocks are rescanned together with
    // the new data.
    writeToInternalBuffer(block, offset, count);
    int l = (FBuffer == null) ? 0 : FBuffer.length;
    // Initial capacity is l + l/32 + 16, for example 82 when l is 64. It grows below when a line
    // would not fit.
    int size = (l + (l >>> 5)) + 16;
    int f = 0;
    int i;
    int j;
    int k = 0;
    s = new byte[size];
    while (true)
    {
      // look for the end of the next complete line
      for (i = f; i < l; i++)
      {
        if ((FBuffer[i] & 0xff) == 10)
          break;
  
      }
      // No further line feed: the tail is handled below as an unfinished line.
      if (i == l)
        break;

      int next = i + 1;
      // strip carriage returns and trailing whitespace before the line feed
      j = i - 1;
      // First drops the CRs directly before the line feed.
      for (; j >= f; j--)
      {
        if (((FBuffer[j] & 0xff) != 13))
          break;
  
      }
      // Then drops trailing spaces, tabs and CRs. j ends at the last content byte, or at f-1 for a
      // blank line.
      for (; j >= f; j--)
      {
        if (((FBuffer[j] & 0xff) != 32) && ((FBuffer[j] & 0xff) != 9) && ((FBuffer[j] & 0xff) != 13))
          break;
  
      }
      // Ensures room for a possible escape, the content and the CRLF.
      if (size - k < ((j + 5) - f))
      {
        size += 5;
        size = (size + j) - f;
        s = (byte []) system.fpc_setlength_dynarr_generic(s, new byte[size], false, true);
      }
      // A blank line copies nothing and gets only CRLF.
      if (f <= j)
      {
        // dash-escape lines that start with '-'
        if (FLineBeginning && ((FBuffer[f] & 0xff) == 45))
        {
          {
            s[k] = (byte)45;
            k++;
          }
          {
            s[k] = (byte)32;
            k++;
          }
        }
  
        {
          SBBufferUtils.sbMove(FBuffer, f, s, k, ((j - f) + 1));
        }
      }
      {
        // CRLF follows the content directly; for a blank line, j = f-1 puts it at k and k+1.
        s[((k + j) - f) + 1] = (byte)13;
      }
      {
        s[((k + j) - f) + 2] = (byte)10;
      }
      // the dash escape itself is not hashed
      FHashingPool.update(s, k, ((j - f) + 1) + 2);
      k += ((j - f) + 1) + 2;
      FLineBeginning = true;
      f = next;
    }
  
    // Finds the last byte of the unfinished tail that is not whitespace or CR. Trailing whitespace
    // may still be stripped if a line feed follows, so it is held back.
    for (i = l - 1; i >= f; i--)
    {
      if (((FBuffer[i] & 0xff) != 9) && ((FBuffer[i] & 0xff) != 32) && ((FBuffer[i] & 0xff) != 13))
        break;
  
    }
    if (size - k < ((i + 3) - f))
    {
      size += 3;
      s = (byte []) system.fpc_setlength_dynarr_generic(s, new byte[(size + i) - f], false, true);
    }
    if (f <= i)
    {
      if (FLineBeginning && ((FBuffer[f] & 0xff) == 45))
      {
        {
          s[k] = (byte)45;
          k++;
        }
        {
          s[k] = (byte)32;
          k++;
        }
      }
  
      {
        SBBufferUtils.sbMove(FBuffer, f, s, k, (i - f) + 1);
      }
      // Hashed without CRLF because the line is not finished yet.
      FHashingPool.update(s, k, (i - f) + 1);
      FLineBeginning = false;
      k += (i - f) + 1;
    }
  
    // keep the trailing whitespace of an unfinished line for the next block
    int rest = l - i - 1;
    // rest is the held-back whitespace, or the whole tail if it is blank; it is moved to the front
    // of FBuffer.
    if (rest > 0)
    {
      SBBufferUtils.sbMove(FBuffer, i + 1, FBuffer, 0, rest);
    }
    // FBuffer shrinks to exactly the carry-over.
    FBuffer = (byte []) system.fpc_setlength_dynarr_generic(FBuffer, new byte[rest], false, true);
    // All text of this block is written in a single call.
    writeToOutput(s, 0, k);
  }
  
  /**
   * Returns true at once if the key's passphrase is already valid. Without a handler it returns
   * false, and the key gets no signature.
   */
  public static final boolean requestKeyPassphrase(SigningStreamInnerChildFrame ctx, TElPGPCustomSecretKey key)
  {
    boolean result;
    TSBBoolean passValid = new TSBBoolean();
	TSBString pass = new TSBString();
    
    if (!(key.passphraseValid()))
    {
      if ((ctx.$parentfp.$self.FOnKeyPassphrase.method.code == null))
        result = false;

      else  
      {
        while (true)
        {
          // The flag is reset each round, so the handler has to set it again to stop asking.
          TSBBoolean.assign(false).fpcDeepCopy(passValid);
          (ctx.$parentfp.$self.FOnKeyPassphrase).invoke(ctx.$parentfp.$self, key, pass, passValid);
          key.setPassphrase(TSBString.assign(pass));
          // Leaves the loop when the handler sets the flag or the passphrase now validates.
          if (!(!TSBBoolean.or(passValid, key.passphraseValid())))
            break;

        }
        result = key.passphraseValid();
        // A key left without a valid passphrase has its passphrase cleared.
        if (!result)
          key.setPassphrase("");

      }
    }

    else  
      result = true;
      
    return result;
  }
  
  /**
   * Builds a version 3 signature for each key that has a passphrase and concatenates them into
   * FBuffer for nFinalize to armor.
   */
  public static final void calculateSignatures(SigningStreamInnerFrame ctx)
  {
    TElMemoryStream m;
    TElPGPSignature sig;
    TElHashFunction hf;
    TElPGPCustomSecretKey key;
    int hashAlg = 0;
    int contextIndex = 0;
    
    SigningStreamInnerChildFrame frame;
    frame = new SigningStreamInnerChildFrame();
    frame.$parentfp = ctx;
    frame.$parentfp.$self.FBuffer = new byte[0];
    m = new TElMemoryStream();
    try {
      hashAlg = frame.$parentfp.$self.FHashAlgorithm;
      // Uses the same default and DSA/ECDSA rule as createHashContexts, so the lookup below finds
      // the context created there.
      if (hashAlg == 0)
      {
        if (frame.$parentfp.$self.FUseOldPackets)
          hashAlg = 1;
        else  
          hashAlg = 2;
      }
  
      else  
        hashAlg = frame.$parentfp.$self.FHashAlgorithm;
        
      for (int last = frame.$parentfp.$self.FSigningKeys.getCount() - 1, i = 0; i <= last; i++)
      {
        key = (TElPGPCustomSecretKey) frame.$parentfp.$self.FSigningKeys.getItem(i);
        if (!requestKeyPassphrase(frame, key))
          continue;

        sig =  new TElPGPSignature ();
        sig.setUseOldPackets(frame.$parentfp.$self.FUseOldPackets);
        sig.setVersion((byte)3);
        if ((key.getPublicKeyAlgorithm() == 17) || (key.getPublicKeyAlgorithm() == 19))
        {
          if (SBUtils.getDigestSizeBits(SBPGPUtils.translateMDAlgorithmFromPGP(key.getKeyHashAlgorithm())) > SBUtils.getDigestSizeBits(SBPGPUtils.translateMDAlgorithmFromPGP(hashAlg)))
            sig.setHashAlgorithm(key.getKeyHashAlgorithm());
          else  
            sig.setHashAlgorithm(hashAlg);
        }
  
        else  
          sig.setHashAlgorithm(hashAlg);
          
        // A negative index means the pool has no context for this algorithm; the signature is
        // freed before throwing.
        contextIndex = frame.$parentfp.$self.FHashingPool.getContextByAlgorithm(sig.getHashAlgorithm());
        if (contextIndex < 0)
        {
          Object[] sigRef = {sig};
          SBUtils.freeAndNil(sigRef);
          throw new EElPGPNotImplementedException("Internal exception [%d]");
        }
  
        // Cloning leaves the pool's context untouched for later keys that use the same algorithm.
        hf = (TElHashFunction)frame.$parentfp.$self.FHashingPool.getHashFunctions(contextIndex).clone();
        sig.setCreationTime(SBPGPUtils.utcTime());
        try {
          try {
            key.sign(hf, sig, 1);
            sig.saveToStream(m);
          } finally {
            Object[] sigRef = {sig};
            SBUtils.freeAndNil(sigRef);
          }
        } catch (Exception e) {
          // defaultExceptionHandler decides whether the error propagates; if it does not, the loop
          // goes on with the next key.
          if (SBBaseClasses.defaultExceptionHandler(e, ""))
            throw e;
        }
      }
      // Copies all saved signature packets from the memory stream into FBuffer.
      frame.$parentfp.$self.FBuffer = (byte []) system.fpc_setlength_dynarr_generic(frame.$parentfp.$self.FBuffer, new byte[(int)(m.getLength())], false, true);
      m.setPosition(0L);
      m.read(frame.$parentfp.$self.FBuffer, 0, frame.$parentfp.$self.FBuffer == null ? 0 : frame.$parentfp.$self.FBuffer.length);
    } finally {
      Object[] streamRef = {m};
      SBUtils.freeAndNil(streamRef);
    }
  }
  
  /**
   * Ends the signed text, computes the signatures, and runs them through the armoring stream with
   * boundary "PGP SIGNATURE". The armored output goes to this stream's output.
   */
  @Override
  protected void nFinalize()
  {
    SigningStreamInnerFrame ctx;
    ctx = new SigningStreamInnerFrame();
    ctx.$self = this;
    // CRLF ends the last text line before the armor block.
    ctx.$self.writeToOutput(TByteArrayConst.assign(SBConstants.CRLFByteArray), 0, SBUtils.constLength(SBConstants.CRLFByteArray));
    // Held-back trailing whitespace of the last line is dropped; it is neither written nor hashed.
    ctx.$self.FBuffer = new byte[0];
    calculateSignatures(ctx);
    ctx.$self.FArmoringStream.setBoundary("PGP SIGNATURE");
    ((TElPGPStream)(ctx.$self.FArmoringStream)).setOnRead(new TSBPGPReadEvent(ctx.$self, "onArmoringStreamRead", new Class[]{TObject.class, TObject.class, byte [][].class, int.class, int [].class, TSBBoolean.class}));
    ((TElPGPStream)(ctx.$self.FArmoringStream)).setOnWrite(new TSBPGPWriteEvent(ctx.$self, "onArmoringStreamWrite", new Class[]{TObject.class, TObject.class, byte [].class, int.class, int.class}));
    ((TElPGPStream)(ctx.$self.FArmoringStream)).setOnFinish(new TNotifyEvent(ctx.$self, "onArmoringStreamFinish", new Class[]{TObject.class}));
    ctx.$self.FArmoringFinished = false;
    ctx.$self.FArmoringStream.process (null, null);;
    // The armoring stream reads FBuffer via onArmoringStreamRead; this loop pumps it until the
    // finish callback sets the flag.
    while (!ctx.$self.FArmoringFinished)
      ctx.$self.FArmoringStream.dataAvailable();
    // The contexts are cleared after use; initialize creates them again.
    ctx.$self.FHashingPool.clear();
  }
  
  /**
   * Reads at most 65536 bytes per call. At end of input it finalizes first and then fires
   * OnFinish, so the signature is written before listeners run.
   */
  @Override
  public void dataAvailable()
  {
    TSBBoolean eof = new TSBBoolean();
    int size = 0;
    byte [] buffer;
    TSBBoolean.assign(false).fpcDeepCopy(eof);
    buffer = new byte[65536];
    byte [][] bufferRef = {buffer};
    size = readFromInput(bufferRef, 65536, eof);
    buffer = bufferRef[0];
    FLastChunk = false;
    processBlock(buffer, 0, size);
    if (TSBBoolean.assign(eof))
    {
      nFinalize();
      if (FOnFinish.method.code != null)
      {
        FOnFinish.invoke(this);
      }
    }
  }
  
  /**
   * Returns the armoring stream's headers, which belong to the signature block written in
   * nFinalize.
   */
  public final TElStringList getHeaders()
  {
    return FArmoringStream.getHeaders();
  }
  
  /**
   * Hands over the first min(requested, FBuffer length) bytes and shifts the rest to the front.
   * For example, with 100 bytes and requests of 64, the first call gives 64 with isEof false, and
   * the second gives 36 with isEof true.
   */
  final void onArmoringStreamRead(TObject sender, TObject context, byte [][] block, int requested, int [] 
    result, TSBBoolean isEof)
  {
    result[0] = (int)(SBUtils.min((long) requested, (long) (FBuffer == null ? 0 : FBuffer.length)));
    SBBufferUtils.sbMove(FBuffer, 0, block[0], 0, result[0]);
    SBBufferUtils.sbMove(FBuffer, result[0], FBuffer, 0, (FBuffer == null ? 0 : FBuffer.length) - result[0]);
    FBuffer = (byte []) system.fpc_setlength_dynarr_generic(FBuffer, new byte[(FBuffer == null ? 0 : FBuffer.length) - result[0]], false, true);
    TSBBoolean.assign((FBuffer == null ? 0 : FBuffer.length) == 0).fpcDeepCopy(isEof);
  }
  
  /**
   * Armored signature bytes go to the same output as the signed text.
   */
  final void onArmoringStreamWrite(TObject sender, TObject context, byte [] block, int start, int size)
  {
    writeToOutput(block, start, size);
  }
  
  /**
   * Uses the master key if it is enabled and its algorithm can sign. Otherwise it returns the
   * first enabled signing subkey, or null if there is none.
   */
  public static final TElPGPCustomSecretKey getSigningKey(SigningStreamEmptyFrame ctx, TElPGPSecretKey masterKey)
  {
    TElPGPCustomSecretKey result = null;
    
    if (!(SBPGPUtils.isPublicKeySigningAlgorithm(masterKey.getPublicKeyAlgorithm())) || !(masterKey.getEnabled()))
    {
      for (int last = masterKey.getSubkeyCount() - 1, i = 0; i <= last; i++)
      {
        if (SBPGPUtils.isPublicKeySigningAlgorithm(masterKey.getSubkey(i).getPublicKeyAlgorithm()) && (masterKey.getSubkey(i).getEnabled()))
          return masterKey.getSubkey(i);

      }      
      result = null;
    }
  
    else  
      result = masterKey;
      
    return result;
  }
  
  /**
   * Frees earlier copies, then adds a copy of each secret key's signing key. Entries without a
   * signing key are skipped.
   */
  protected final void extractSigningKeys()
  {
    SigningStreamEmptyFrame ctx;
    TElPGPCustomSecretKey keyCopy;
    TElPGPCustomSecretKey signingKey;
    
    ctx = new SigningStreamEmptyFrame();
    if (FKeyring == null)
      return;

    destroySigningKeys();
    for (int last = FKeyring.getSecretCount() - 1, i = 0; i <= last; i++)
    {
      signingKey = getSigningKey (ctx,  FKeyring.getSecretKeys(i));
      if (signingKey == null)
        continue;

      // The copy has the same concrete class as the source so assignTo has a matching target.
      if (signingKey instanceof TElPGPSecretKey)
        keyCopy = new TElPGPSecretKey();
      else  
      {
        if (signingKey instanceof TElPGPSecretSubkey)
          keyCopy = new TElPGPSecretSubkey();
        else  
          throw new EElPGPInternalException("Internal exception [%d]");
      }
        
      signingKey.assignTo(keyCopy);
      FSigningKeys.add_2(keyCopy);
    }  
  }
  
  /**
   * Frees each owned key copy and empties the list; the list itself stays usable.
   */
  protected final void destroySigningKeys()
  {
    int i = 0;
    for (int last = FSigningKeys.getCount() - 1; i <= last; i++)
      ((TElPGPCustomSecretKey)(FSigningKeys.getItem(i))).Free();
    FSigningKeys.clear();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  public int getHashAlgorithm()
  {
    return FHashAlgorithm;
  }
  
  public TElPGPKeyring getKeyring()
  {
    return FKeyring;
  }
  
  /**
   * Returns a copy of the handler, not the field.
   */
  public TSBPGPKeyPassphraseEvent getOnKeyPassphrase()
  {
    TSBPGPKeyPassphraseEvent result = new TSBPGPKeyPassphraseEvent();
    FOnKeyPassphrase.fpcDeepCopy(result);
    return result;
  }
  
  final void onArmoringStreamFinish(TObject sender)
  {
    FArmoringFinished = true;
  }
  
  public void setHashAlgorithm(int value)
  {
    FHashAlgorithm = value;
  }
  
  public void setKeyring(TElPGPKeyring value)
  {
    FKeyring = value;
  }
  
  public void setOnKeyPassphrase(TSBPGPKeyPassphraseEvent value)
  {
    // Copies the given handler into the field.
    value.fpcDeepCopy(FOnKeyPassphrase);
  }
  
}
