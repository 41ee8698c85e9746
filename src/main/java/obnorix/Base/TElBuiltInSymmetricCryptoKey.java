/*
 * Holds a raw symmetric key value plus an optional IV for the built-in crypto provider. Keys come
 * from a constructor, from random generation, or from a checksummed blob. importPublic parses the
 * blob and exportPublic writes it; the secret variants delegate to them, so both use one format.
 * equals and matches compare algorithm, value and IV. A key property named by
 * SB_KEYPROP_NO_LENGTH_CHECKS switches off the per-algorithm key length limits that importPublic
 * enforces.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBuiltInSymmetricCryptoKey extends TElBuiltInCryptoKey
{

 /**
  * Algorithm identifier; it is written big-endian as the first two bytes of an exported blob and
  * must agree for equals and matches to succeed.
  */
 int FAlgorithm;
 /**
  * When true, importPublic skips the minimum and maximum key length test but still checks the IV
  * length and the checksum.
  */
 boolean FNoLengthChecks;

    static 
    {
        // The helper's body is empty, so class loading does nothing extra here.
        fpc_init_typed_consts_helper();
    }

  public TElBuiltInSymmetricCryptoKey(TElCustomCryptoProvider provider){
        super(provider);
        FAlgorithm = 0;
        FNoLengthChecks = false;
    }

    public TElBuiltInSymmetricCryptoKey(TElCustomCryptoProvider provider, int algorithm)
    {
        super(provider);
        this.FAlgorithm = algorithm;
        FNoLengthChecks = false;
    }

    /**
     * Takes the algorithm from the OID and the IV from the encoded cipher parameters; if
     * extraction fails, the key keeps its default IV and no error is raised.
     */
    public TElBuiltInSymmetricCryptoKey(TElCustomCryptoProvider provider, byte[] oid, byte[] encodedParams)
    {
        super(provider);
        FAlgorithm = SBConstants.getAlgorithmByOID(oid,false);
        FNoLengthChecks = false;
        byte[] iv = SBUtils.emptyArray();
        int[] ivLen = {0};
        // Single-element array acts as an out-parameter so the helper can replace the IV array.
        byte[][] ivRef = {iv};
        boolean success = SBCryptoProvUtils.extractSymmetricCipherParams(oid, encodedParams, ivLen, ivRef);
        iv = ivRef[0];
        if (success)
            setIV(iv);
    }

    @Override
    public void generate(int bits, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressTag){
        progressFunc.fpcDeepCopy(new TSBProgressFunc());
        byte[] genBuf = new byte[0];
        // Key sizes are given in bits but stored as whole bytes, e.g. 128 bits becomes 16 random
        // bytes, while 100 bits is rejected.
        if( (bits % 8) != 0   )
            throw new EElSymmetricCryptoError(88100, "Invalid input block size");
        genBuf = (byte[])system.fpc_setlength_dynarr_generic(genBuf, new byte[bits >>> 3], false, true);
        SBRandom.sbRndGenerate(genBuf, 0, bits >>> 3);
        setValue(genBuf);
    }

    /**
     * Same sizing rule as generate but fills the IV, e.g. 64 bits gives an 8-byte IV.
     */
    public void generateIV(int bits){
        byte[] ivBuf = new byte[0];
        if( (bits % 8) != 0   )
            throw new EElSymmetricCryptoError(88100, "Invalid input block size");
        ivBuf = (byte[])system.fpc_setlength_dynarr_generic(ivBuf, new byte[bits >>> 3], false, true);
        SBRandom.sbRndGenerate(ivBuf, 0, bits >>> 3);
        setIV(ivBuf);
    }

    @Override
    public void importPublic(byte[] buffer, int index, int len, TElCPParameters parameters){
        byte[] value = new byte[0];
        byte[] iv = new byte[0];
        byte[] checksum = new byte[0];
        byte[] realChecksum = new byte[0];
        int algorithm = 0;
        int valueLen = 0;
        int ivLen = 0;
        
        // Blob layout is 2 bytes algorithm, 2 bytes value length, value, 2 bytes IV length, IV,
        // then a 32-byte SHA-256 of everything before it; the fixed part is 2+2+2+32 = 38 bytes.
        if( len < 38 )   
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        try {
        algorithm = (((buffer[index] & 0xff) << 8) + (buffer[index + 1] & 0xff)  ) & 65535;
        valueLen = ((buffer[index + 2] & 0xff) << 8) + (buffer[index + 3] & 0xff);

        // This bound also ensures the IV length bytes at index+4+valueLen and index+5+valueLen lie
        // inside the declared length.
        if( (valueLen + 38) > len   )
            throw new EElSymmetricCryptoError(88070, "Invalid key material");

        int blockLen = 0;
        int minKeyLen = 1;
        int maxKeyLen = 56;

        // algorithms below the base value map outside the listed cases and keep the defaults
        switch ((algorithm - 28673) & 65535)
        {
            case 0:
                  maxKeyLen = 32;
                  break;
            case 1:
                  blockLen = 8;
                  maxKeyLen = 8;
                  minKeyLen = maxKeyLen;
                  break;
            case 2:
                  blockLen = 8;
                  maxKeyLen = 24;
                  minKeyLen = maxKeyLen;
                  break;
            case 3:
                  blockLen = 8;
                  maxKeyLen = 16;
                  break;
            case 4:
                  blockLen = 16;
                  maxKeyLen = 16;
                  minKeyLen = maxKeyLen;
                  break;
            case 5:
                  blockLen = 16;
                  maxKeyLen = 24;
                  minKeyLen = maxKeyLen;
                  break;
            case 6:
                  blockLen = 16;
                  maxKeyLen = 32;
                  minKeyLen = maxKeyLen;
                  break;
            case 16:
                  blockLen = 8;
                  maxKeyLen = 56;
                  minKeyLen = 4;
                  break;
            case 17:
                  blockLen = 16;
                  maxKeyLen = 32;
                  minKeyLen = 16;
                  break;
            case 18:
                  blockLen = 16;
                  maxKeyLen = 32;
                  minKeyLen = 16;
                  break;
            case 19:
                  blockLen = 8;
                  maxKeyLen = 16;
                  minKeyLen = maxKeyLen;
                  break;
            case 20:
                  blockLen = 8;
                  maxKeyLen = 16;
                  minKeyLen = maxKeyLen;
                  break;
            case 21:
                  blockLen = 16;
                  maxKeyLen = 32;
                  minKeyLen = 16;
                  break;
            case 34:
                  maxKeyLen = 256;
                  break;
        }

        // Key value length must lie within [minKeyLen, maxKeyLen] unless length checks were
        // switched off through setKeyProp.
        if( !FNoLengthChecks   )
            if( (valueLen < minKeyLen) || (valueLen > maxKeyLen)   )
                throw new EElSymmetricCryptoError(88070, "Invalid key material");

        ivLen = (((buffer[index + 4 + valueLen] & 0xff) << 8) + (buffer[index + 5 + valueLen] & 0xff)  );
        // For a block cipher the IV must be empty or exactly one block; with blockLen 0 any IV
        // length passes as long as the whole record fits in len.
        if( (blockLen != 0) && (ivLen != blockLen) && (ivLen != 0) || (38 + valueLen + ivLen > len)   )
            throw new EElSymmetricCryptoError(88070, "Invalid key material");

        checksum = new byte[32];
        // The stored digest follows the IV; e.g. a 16-byte key and 16-byte IV put it at index+38
        // in a 70-byte blob.
        SBBufferUtils.sbMove(buffer, index + 6 + valueLen + ivLen, checksum, 0, 32);
        realChecksum = SBBufferUtils.digestToByteArray256(SBSHA2.hashSHA256(buffer, index, 6 + valueLen + ivLen));
        if( !SBBufferUtils.compareMem(checksum, 0, realChecksum, 0, 32)   )
            throw new EElSymmetricCryptoError(88070, "Invalid key material");

        // State is changed only after every check has passed, so a rejected blob leaves the key
        // untouched.
        FAlgorithm = algorithm;
        value = new byte[valueLen];
        iv = new byte[ivLen];
        SBBufferUtils.sbMove(buffer, index + 4, value, 0, valueLen);
        SBBufferUtils.sbMove(buffer, index + 6 + valueLen, iv, 0, ivLen);
        setValue(value);
        setIV(iv);
        } finally {
             // Releasing the digests runs on both success and error paths.
             byte[][] checksumRef = {checksum};
             SBUtils.releaseArray(checksumRef);
             checksum = checksumRef[0];
             byte[][] realChecksumRef = {realChecksum};
             SBUtils.releaseArray(realChecksumRef);
             realChecksum = realChecksumRef[0];
        } 
    }

    @Override
    public void exportPublic(byte[][] buffer, int index, int[] len, TElCPParameters parameters){
        byte[] checksum = new byte[0];
        try {
        int ivLen = ((getIV() != null ) ? (getIV().length) : 0 );
        int realLen = (((getValue() != null ) ? (getValue().length) : 0 ) + 38 + ivLen);
        // Passing len[0] = 0 is a size query: the required length is stored and nothing is
        // written; a non-zero but short length throws instead.
        if( len[0] < realLen   )
        {
            if( len[0] != 0   )
                throw new EElSymmetricCryptoError(88080, "Buffer too small");
            len[0] = realLen;
            return;
        }
        int valueLen = (((getValue() != null ) ? (getValue().length) : 0 ));
        int realIVLen = (((getIV() != null ) ? (getIV().length) : 0 ));
        len[0] = realLen;
        buffer[0][index + 0] = (byte)((FAlgorithm >>> 8) & 255);
        buffer[0][index + 1] = (byte)(FAlgorithm & 255);
        buffer[0][index + 2] = (byte)((valueLen >>> 8) & 255);
        buffer[0][index + 3] = (byte)(valueLen & 255);
        
        SBBufferUtils.sbMove(getValue(), 0, buffer[0], index + 4, valueLen);
        buffer[0][index + 4 + valueLen] = (byte)((realIVLen >>> 8) & 255);
        buffer[0][index + 5 + valueLen] = (byte)(realIVLen & 255);
        SBBufferUtils.sbMove(FIV, 0, buffer[0], index + 6 + valueLen, realIVLen);
        // Digest covers everything from index up to the checksum slot, matching what importPublic
        // recomputes.
        checksum = SBBufferUtils.digestToByteArray256(SBSHA2.hashSHA256(buffer[0], index, len[0] - 32));
        SBBufferUtils.sbMove(checksum, 0, buffer[0], index + 6 + valueLen + realIVLen, 32);
        } finally {
             byte[][] checksumRef = {checksum};
             SBUtils.releaseArray(checksumRef);
             checksum = checksumRef[0];
        }
    }

    @Override
    public void importSecret(byte[] blob, int index, int length, TElCPParameters parameters){
        // Secret and public import share one format, so a secret blob is the same checksummed
        // record.
        importPublic(blob, index, length, parameters);
    }

    @Override
    public void exportSecret(byte[][] blob, int index, int[] length, TElCPParameters parameters){
        exportPublic(blob, index, length, parameters);
    }

    @Override
    public int getBits(){
        // Bytes times 8, e.g. a 32-byte value reports 256 bits.
        return (getValue() != null ? (getValue().length) : 0 ) << 3;
    }

    @Override
    public void reset(){
        // Mode, IV and value are cleared after the inherited reset, leaving a key with no material
        // but the same algorithm.
        super.reset();
        FMode = 0;
        FIV = new byte[0];
        FValue = new byte[0];
    }

    @Override
    public TElCustomCryptoKey clone(TElCPParameters parameters) {
        // Only keys whose provider is a TElBuiltInCryptoProvider can be cloned.
        if( !(FCryptoProvider instanceof  TElBuiltInCryptoProvider)   )
            throw new EElBuiltInCryptoProviderError(88084, "Unsupported crypto provider");
        TElCustomCryptoKey  result;
        // Only provider and algorithm go to the constructor, so the copy starts with length checks
        // enabled whatever this key's flag is.
        result = new TElBuiltInSymmetricCryptoKey(FCryptoProvider, FAlgorithm);
        TElBuiltInSymmetricCryptoKey key = (TElBuiltInSymmetricCryptoKey)result;
        result.setMode(FMode);
        result.setIV(FIV);
        result.setValue(FValue);

        return result;
    }

    @Override
    public boolean equals(TElCustomCryptoKey key, boolean equalsPrivate, TElCPParameters parameters){
        boolean  result;
        byte[] iv = new byte[0];
        byte[] value = new byte[0];
        boolean ivEq = false;
        boolean valueEq = false;
        
        if( key.getAlgorithm() != getAlgorithm()   )
        {
            result = false;
            return result;
        }
        value = ((TElBuiltInSymmetricCryptoKey )key).getValue();
        // Lengths are compared first, so compareMem only runs over equal-sized buffers; a null
        // array counts as length 0.
        valueEq = (((value != null ) ? (value.length) : 0 ) == ((FValue != null ) ? (FValue.length) : 0 )) && (SBBufferUtils.compareMem(FValue, 0, value, 0, ((FValue != null ) ? (FValue.length) : 0 )));
        iv = ((TElBuiltInSymmetricCryptoKey )key).getIV();
        ivEq = valueEq && (((iv != null ) ? (iv.length) : 0 ) == ((FIV != null ) ? (FIV.length) : 0 )) && (SBBufferUtils.compareMem(FIV, 0, iv, 0, ((FIV != null ) ? (FIV.length) : 0 )));
        result = valueEq && ivEq;
        byte[][] ivRef = {iv};
        SBUtils.releaseArray(ivRef);
        iv = ivRef[0];
        return result;
    }

    @Override
    public boolean matches(TElCustomCryptoKey key, TElCPParameters parameters){
        boolean  result;
        byte[] iv = new byte[0];
        byte[] value = new byte[0];
        boolean ivEq = false;
        boolean valueEq = false;
        
        if( key.getAlgorithm() != getAlgorithm()   )
        {
            result = false;
            return result;
        }
        value = ((TElBuiltInSymmetricCryptoKey )key).getValue();
        valueEq = (((value != null ) ? (value.length) : 0 ) == ((FValue != null ) ? (FValue.length) : 0 )) && (SBBufferUtils.compareMem(FValue, 0, value, 0, ((FValue != null ) ? (FValue.length) : 0 )));
        iv = ((TElBuiltInSymmetricCryptoKey )key).getIV();
        ivEq = valueEq && (((iv != null ) ? (iv.length) : 0 ) == ((FIV != null ) ? (FIV.length) : 0 )) && (SBBufferUtils.compareMem(FIV, 0, iv, 0, ((FIV != null ) ? (FIV.length) : 0 )));
        result = valueEq && ivEq;
        byte[][] ivRef = {iv};
        SBUtils.releaseArray(ivRef);
        iv = ivRef[0];
        return result;
    }

    @Override
    public TElCustomCryptoKey clonePublic(TElCPParameters parameters) {
        TElCustomCryptoKey result;
        result = clone(parameters);

        return result;
    }

    @Override
    public void changeAlgorithm(int newAlgorithm){
        FAlgorithm = newAlgorithm;
    }

    @Override
    public void clearSecret(){
        ;
    }

    @Override
    public void clearPublic(){
        ;
    }

    @Override
    public int getAlgorithm() {
        int result;
        result = FAlgorithm;

        return result;
    }

    @Override
    public boolean getIsExportable() {
        boolean result;
        result = true;

        return result;
    }

    @Override
    public boolean getIsPersistent() {
        boolean result;
        result = false;

        return result;
    }

    @Override
    public boolean getIsPublic() {
        boolean result;
        result = true;

        return result;
    }

    @Override
    public boolean getIsSecret() {
        boolean result;
        result = true;

        return result;
    }

    @Override
    public boolean getIsValid() {
        boolean result;
        result = true;

        return result;
    }

    @Override
    public TElCustomCryptoKeyContainer getKeyContainer() {
        TElCustomCryptoKeyContainer result;
        result = null;

        return result;
    }



  @Override
  public byte[] getKeyProp(byte[] PropName,byte[] PropValue)
  {
    byte[] Result = new byte[0];
    // Only the no-length-checks property is answered here; every other name goes to the inherited
    // lookup.
    if (!(SBBufferUtils.compareContent(PropName,SBCryptoProv.SB_KEYPROP_NO_LENGTH_CHECKS))  )
    {
      Result = super.getKeyProp(PropName,PropValue);
    }
    else
    {
      Result = SBCryptoProvUtils.getBufferFromBool(FNoLengthChecks);
    }
    return Result;
  }
  
  
  @Override
    public void setKeyProp(byte[] PropName,byte[] PropValue)
  {
    if (!(SBBufferUtils.compareContent(PropName,SBCryptoProv.SB_KEYPROP_NO_LENGTH_CHECKS))  )
    {
      super.setKeyProp(PropName,PropValue);
    }
    else
    {
      // A buffer that cannot be read as a boolean yields the default false, which keeps checks on.
      FNoLengthChecks = SBCryptoProvUtils.getBoolFromBuffer(PropValue, false);
    }
  }
  
  /**
   * Constructor with no provider; fields keep Java defaults.
   */
  public TElBuiltInSymmetricCryptoKey(){}
  
  /**
   * Looks up a static method named create__fpcvirtualclassmethod__ on class c with a Class and
   * provider signature, invokes it with p1 and casts the result to this class.
   */
  public static TElBuiltInSymmetricCryptoKey create(Class<? extends TElCustomCryptoKey> c,TElCustomCryptoProvider p1)
  {
    VirtualClassMethodProcVar method = new VirtualClassMethodProcVar();
    new VirtualClassMethodProcVar(c,"create__fpcvirtualclassmethod__",new Class[] {Class.class,TElCustomCryptoProvider.class}).fpcDeepCopy(method);
    return method.invoke(p1);
  }
  
  public static TElBuiltInSymmetricCryptoKey create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoKey> c,TElCustomCryptoProvider p1)
  {
    return new TElBuiltInSymmetricCryptoKey( p1);
  }
  
  /**
   * Wraps that looked-up method so invoke can pass the provider and return a typed key.
   */
  private final static class VirtualClassMethodProcVar extends FpcBaseProcVarType
  {
    
    public VirtualClassMethodProcVar(){}
    
    public VirtualClassMethodProcVar(Object o,String methodName,Class[] params)
    {
      super(o,methodName,params);
    }
    
    public VirtualClassMethodProcVar(TMethod m)
    {
      super(m);
    }
    
    public final TElBuiltInSymmetricCryptoKey invoke(TElCustomCryptoProvider p1)
    {
      return (TElBuiltInSymmetricCryptoKey) invokeObjectFunc(new Object[]{p1});
    }
  }
  
    
    public static void fpc_init_typed_consts_helper(){

    }
    

}
