/*
 * Reads and writes a PGP signature packet. bodyLoaded decodes FBuffer by its version byte.
 * Versions 2 and 3 use a fixed layout. Version 4 has a hashed and an unhashed subpacket area, each
 * handed to processSubpackets, which builds typed subpacket objects and appends them to
 * FSubpackets. beforeSave goes the other way: it encodes the fields and FSubpackets into
 * FInternalBuffer, and for version 4 it keeps a copy of the hashed area in FHashedSubpacketsData.
 * assign makes a full copy of another entity, including fresh subpacket objects, and Destroy
 * releases the subpacket list and the hashed-area bytes.
 */
package obnorix.PGP;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

/**
 * Signature packet entity: the fields below hold the decoded values, and they stay in sync with
 * the byte form only through bodyLoaded (bytes to fields) and beforeSave (fields to bytes).
 */
public class TElPGPSignatureEntity extends TElPGPEntity {
  protected Date FCreationTime;
  protected int FHashAlgorithm;
  /**
   * Raw bytes of the version 4 hashed subpacket area, excluding its two-byte length. bodyLoaded
   * fills it when reading, and beforeSave rebuilds it on every save.
   */
  protected byte [] FHashedSubpacketsData;
  /**
   * Sixteen-bit value stored in a short. It is written and read as two big-endian bytes placed
   * just before the signature material.
   */
  protected short FLeftBits;
  protected int FPublicKeyAlgorithm;
  protected byte FSignatureClass;
  /**
   * Always 8 bytes. assign, setKeyID and bodyLoaded copy into this array rather than replacing it.
   */
  protected byte []  FKeyID = new byte[8];
  /**
   * Holds up to two integers: Value0 is the first and Value1 the second. When the algorithm needs
   * only one, Value1 is neither written nor read by the save and load paths.
   */
  protected TSBPGPSignatureMaterial  FSignatureMaterial = new TSBPGPSignatureMaterial();
  /**
   * Owned by this entity: assign replaces it with a new list and Destroy frees it. bodyLoaded for
   * version 4 appends to it through processSubpackets.
   */
  protected TElPGPSignatureSubpackets  FSubpackets;
  protected byte FVersion;
  @Override
  protected boolean isValidType(byte type) {
    return (type & 0xFF) == 2;
  }

  /**
   * Builds a procedure variable bound to the method named create__fpcvirtualclassmethod__ on class
   * c and invokes it. The returned object is cast to TElPGPSignatureEntity.
   */
  public static TElPGPSignatureEntity create(Class<? extends TElPGPEntity> c) {
    VirtualCreateProcVar procVar = new VirtualCreateProcVar();
    new VirtualCreateProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(procVar);
    return procVar.invoke();
  }

  /**
   * Typed wrapper over FpcBaseProcVarType whose invoke calls the bound function with no arguments
   * and casts the result.
   */
  private static final class VirtualCreateProcVar extends FpcBaseProcVarType {
    public VirtualCreateProcVar() {}
    public VirtualCreateProcVar(Object obj, String methodName, Class<?>[] params) { super(obj, methodName, params); }
    public VirtualCreateProcVar(TMethod data) { super(data); }
    public final TElPGPSignatureEntity invoke(){ return (TElPGPSignatureEntity)invokeObjectFunc(new Object[0]);}
  }

  /**
   * Ignores c and always returns a new TElPGPSignatureEntity with the constructor defaults
   * (version 4, empty subpacket list).
   */
  public static TElPGPSignatureEntity create__fpcvirtualclassmethod__(Class<? extends TElPGPEntity> c) {
    return new TElPGPSignatureEntity();
  }

  @Override
  public void Destroy() {
    // freeAndNil takes a one-element array as a by-reference slot. The field is then reloaded from
    // that slot so it reflects whatever freeAndNil left there.
    Object[] subpacketsRef = {FSubpackets};
    SBUtils.freeAndNil(subpacketsRef);
    FSubpackets = (TElPGPSignatureSubpackets) subpacketsRef[0];
    {byte [][]dataRef = new byte [1][]; system.fpc_initialize_array_dynarr(dataRef,0);dataRef[0] = FHashedSubpacketsData;SBUtils.releaseArray(dataRef);FHashedSubpacketsData = dataRef[0];}
    // The base class is destroyed last, after this class's own members have been released.
    super.Destroy();
  }

  @Override
  public void assign(final TObject source) {
    TElPGPSignatureEntity sourceEntry;TElPGPSignatureSubpacket subpacket ;    
    // The base part is copied before the type check, so a source of the wrong type has already
    // gone through super.assign when the exception is thrown.
    super.assign( source );
    if (!(source instanceof TElPGPSignatureEntity)) {
      throw new EElPGPInvalidTypeCastException( "Invalid type cast" );
    }
    sourceEntry = (TElPGPSignatureEntity)source;
    FVersion = (byte) (sourceEntry.FVersion & 0xFF );
    // Resizes FBuffer to the source length, with null counting as 0. A zero length skips the copy
    // below.
    FBuffer = (byte[]) system.fpc_setlength_dynarr_generic( FBuffer, new byte[(sourceEntry.FBuffer) != null ? sourceEntry.FBuffer.length : 0], false, true );
    if (((FBuffer) != null ? FBuffer.length : 0) > 0)
      SBBufferUtils.sbMove( sourceEntry.FBuffer, 0, FBuffer, 0, (FBuffer) != null ? FBuffer.length : 0 );
    FSignatureClass = (byte) (sourceEntry.FSignatureClass & 0xFF );
    FCreationTime = sourceEntry.FCreationTime;
    // The key ID is copied as a fixed 8-byte block into the existing FKeyID array.
    SBBufferUtils.sbMove( sourceEntry.FKeyID, 0, FKeyID, 0, 8 );
    FPublicKeyAlgorithm = sourceEntry.FPublicKeyAlgorithm;
    FHashAlgorithm = sourceEntry.FHashAlgorithm;
    FLeftBits = (short) (sourceEntry.FLeftBits & 0xFFFF );
    // Each signature-material array is resized to the source length and its bytes are copied, so
    // the two entities do not share these arrays. An empty or null source leaves an empty array
    // and no copy.
    FSignatureMaterial.Value0 = (byte[]) system.fpc_setlength_dynarr_generic( FSignatureMaterial.Value0, new byte[(sourceEntry.FSignatureMaterial.Value0) != null ? sourceEntry.FSignatureMaterial.Value0.length : 0], false, true );
    if (((FSignatureMaterial.Value0) != null ? FSignatureMaterial.Value0.length : 0) > 0)
      SBBufferUtils.sbMove( sourceEntry.FSignatureMaterial.Value0, 0, FSignatureMaterial.Value0, 0, (sourceEntry.FSignatureMaterial.Value0) != null ? sourceEntry.FSignatureMaterial.Value0.length : 0 );
    FSignatureMaterial.Value1 = (byte[]) system.fpc_setlength_dynarr_generic( FSignatureMaterial.Value1, new byte[(sourceEntry.FSignatureMaterial.Value1) != null ? sourceEntry.FSignatureMaterial.Value1.length : 0], false, true );
    if (((FSignatureMaterial.Value1) != null ? FSignatureMaterial.Value1.length : 0) > 0)
      SBBufferUtils.sbMove( sourceEntry.FSignatureMaterial.Value1, 0, FSignatureMaterial.Value1, 0, (sourceEntry.FSignatureMaterial.Value1) != null ? sourceEntry.FSignatureMaterial.Value1.length : 0 );
    FHashedSubpacketsData = (byte[]) system.fpc_setlength_dynarr_generic( FHashedSubpacketsData, new byte[(sourceEntry.FHashedSubpacketsData) != null ? sourceEntry.FHashedSubpacketsData.length : 0], false, true );
    if (((FHashedSubpacketsData) != null ? FHashedSubpacketsData.length : 0) > 0)
      SBBufferUtils.sbMove( sourceEntry.FHashedSubpacketsData, 0, FHashedSubpacketsData, 0, (FHashedSubpacketsData) != null ? FHashedSubpacketsData.length : 0 );
    // The replacement list is built completely before the old FSubpackets is freed, so the old
    // list stays intact if building a subpacket throws.
    TElPGPSignatureSubpackets newSubpackets = new TElPGPSignatureSubpackets();
    {
      // Each source subpacket is rebuilt as a fresh object of the class matching its type and
      // appended to a new list, which then replaces FSubpackets. With an empty
      // source list, lastIndex is -1 and the loop does not run.
      int lastIndex = (sourceEntry.FSubpackets.getCount() - 1);
      // The loop idiom starts the index at -1, increments it at the top of the body, and stops
      // once it equals lastIndex, so items 0 through lastIndex are each visited once.
      int index = -1; 
      if (index < lastIndex){
        do {
          index++;
          {
            // Chooses the concrete subclass from the source subpacket's type. Types with no
            // dedicated class, for example 8, become TElPGPUnknownSignatureSubpacket through its
            // no-argument constructor, and assign then supplies the content.
            switch (((TElPGPSignatureSubpacket) sourceEntry.FSubpackets.getItem(index)).getSubpacketType() & 0xFF) {
              case 2:  {
                subpacket = new TElPGPCreationTimeSignatureSubpacket();
                break;
              }
              case 3:  {
                subpacket = new TElPGPExpirationTimeSignatureSubpacket();
                break;
              }
              case 4:  {
                subpacket = new TElPGPExportableCertificationSignatureSubpacket();
                break;
              }
              case 5:  {
                subpacket = new TElPGPTrustSignatureSubpacket();
                break;
              }
              case 6:  {
                subpacket = new TElPGPRegularExpressionSignatureSubpacket();
                break;
              }
              case 7:  {
                subpacket = new TElPGPRevocableSignatureSubpacket();
                break;
              }
              case 9:  {
                subpacket = new TElPGPKeyExpirationTimeSignatureSubpacket();
                break;
              }
              case 11:  {
                subpacket = new TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket();
                break;
              }
              case 12:  {
                subpacket = new TElPGPRevocationKeySignatureSubpacket();
                break;
              }
              case 16:  {
                subpacket = new TElPGPIssuerKeyIDSignatureSubpacket();
                break;
              }
              case 20:  {
                subpacket = new TElPGPNotationDataSignatureSubpacket();
                break;
              }
              case 21:  {
                subpacket = new TElPGPPreferredHashAlgorithmsSignatureSubpacket();
                break;
              }
              case 22:  {
                subpacket = new TElPGPPreferredCompressionAlgorithmsSignatureSubpacket();
                break;
              }
              case 23:  {
                subpacket = new TElPGPKeyServerPreferencesSignatureSubpacket();
                break;
              }
              case 24:  {
                subpacket = new TElPGPPreferredKeyServerSignatureSubpacket();
                break;
              }
              case 25:  {
                subpacket = new TElPGPPrimaryUserIDSignatureSubpacket();
                break;
              }
              case 26:  {
                subpacket = new TElPGPPolicyURLSignatureSubpacket();
                break;
              }
              case 27:  {
                subpacket = new TElPGPKeyFlagsSignatureSubpacket();
                break;
              }
              case 28:  {
                subpacket = new TElPGPSignersUserIDSignatureSubpacket();
                break;
              }
              case 29:  {
                subpacket = new TElPGPReasonForRevocationSignatureSubpacket();
                break;
              }
              case 30:  {
                subpacket = new TElPGPFeaturesSignatureSubpacket();
                break;
              }
              case 31:  {
                subpacket = new TElPGPTargetSignatureSubpacket();
                break;
              }
              case 32:  {
                subpacket = new TElPGPEmbeddedSignatureSignatureSubpacket();
                break;
              }
              case 33:  {
                subpacket = new TElPGPIssuerFPRSignatureSubpacket();
                break;
              }
              case 100:  {
                subpacket = new TElPGPX509SignatureSubpacket();
                break;
              }
              default:  {
                subpacket = new TElPGPUnknownSignatureSubpacket();
                break;
              }
            }
            // The type-specific instance copies its state from the source subpacket before it is
            // appended, which keeps the source order.
            subpacket.assign( (TElPGPSignatureSubpacket) sourceEntry.FSubpackets.getItem(index) );
            newSubpackets.add( subpacket );
          }
        } while (!(lastIndex == index));
      }
    }
    // The old list is released only after the new one is complete, and the new list then becomes
    // the owned FSubpackets.
    Object[] subpacketsRef = {FSubpackets};
    SBUtils.freeAndNil(subpacketsRef);
    FSubpackets = newSubpackets;
  }

  @Override
  public void assignTo(final TObject target) {
    // Delegates to target.assign(this), so copying is defined in one place. A target that is not a
    // signature entity is rejected before anything is copied.
    if (!(target instanceof TElPGPSignatureEntity)) {
      throw new EElPGPInvalidTypeCastException( "Invalid type cast" );
    }
    ((TElPGPSignatureEntity)target).assign( this );
  }

  /**
   * Encodes the current fields into FInternalBuffer. The body buffer starts at 128 bytes and is
   * grown on demand. Write-flag bits 0x1 and 0x8 switch to a shortened form, and bit 0x4 also
   * suppresses unhashed subpackets. Versions other than 2, 3 and 4 leave FInternalBuffer
   * unchanged.
   */
  @Override
  protected void beforeSave() {
    int count,dataSize,end,hashedLen,headerLen,len,lengthPrefix,pos,subpacketSize,subpacketTypeWithCr,timestamp,unhashedLen,unhashedLenPos;
    byte [] body = new byte[0],header = new byte[0],subpacketData = new byte[0];
    byte [] material;
    
    try {
    body = (byte[]) system.fpc_setlength_dynarr_generic( body, new byte[128], false, true );
    
    // Versions 2 and 3 share one fixed layout, and version 4 uses the subpacket layout.
    switch (FVersion & 0xFF) {
      case 3: case 2: {
        // Converts FCreationTime to an integer timestamp, which is then written as 4 big-endian
        // bytes.
        timestamp = SBPGPUtils.dateTimeToTimestamp( FCreationTime );
        
        // When write flags 0x1 or 0x8 are set, only 5 bytes are produced: the signature class and
        // then the timestamp. For example, timestamp 0x01020304 gives class, 01, 02, 03, 04.
        if ((getWriteFlags() & 9) !=0 ) {
          FInternalBuffer = (byte[]) system.fpc_setlength_dynarr_generic( FInternalBuffer, new byte[5], false, true );
          
          FInternalBuffer[0] = (byte) (FSignatureClass & 0xFF);
          FInternalBuffer[1] = (byte) (((timestamp >>> 24) & 0xFF));
          FInternalBuffer[2] = (byte) (((timestamp >>> 16) & 0xFF));
          FInternalBuffer[3] = (byte) (((timestamp >>> 8) & 0xFF));
          FInternalBuffer[4] = (byte) (timestamp & 0xFF);
        }
        else {
          // Full layout: offset 0 is the version and offset 1 is the constant 5. Offsets 2 to 6
          // are the class and timestamp, 7 to 14 the key ID, 15 and 16 the algorithms, and 17 and
          // 18 the left bits. The material starts at offset 19.
          body[0] = (byte) (FVersion & 0xFF);
          body[1] = (byte) (0x05);
          body[2] = (byte) (FSignatureClass & 0xFF);
          body[3] = (byte) (((timestamp >>> 24) & 0xFF));
          body[4] = (byte) (((timestamp >>> 16) & 0xFF));
          body[5] = (byte) (((timestamp >>> 8) & 0xFF));
          body[6] = (byte) (timestamp & 0xFF);
          
          SBBufferUtils.sbMove( FKeyID, 0, body, 7, 8 );
          
          body[15] = (byte) (FPublicKeyAlgorithm & 0xFF);
          body[16] = (byte) (FHashAlgorithm & 0xFF);
          body[17] = (byte) (((FLeftBits & 0xFFFF) >>> 8) & 0xFF);
          body[18] = (byte) (FLeftBits & 0xFF);
          
          pos = 19;
          // Algorithm values 1 and 3 write one material integer, and every other value writes two.
          if (FPublicKeyAlgorithm == 1 ||
              FPublicKeyAlgorithm == 3)
            count = 1;
          else 
            count = 2;
          {
            int lastIndex = (count - 1);
            int index = -1; 
            if (index < lastIndex){
              do {
                index++;
                if (index != 0)
                  material = FSignatureMaterial.Value1;
                else
                  material = FSignatureMaterial.Value0;
                if ((material) != null) {len = material.length;}
                else{len =0;}
                
                // Grows body to exactly pos + len when the remaining room is short. A null
                // material gives len 0 and copies nothing.
                if ((body.length) - pos < len)
                  body = (byte[]) system.fpc_setlength_dynarr_generic( body, new byte[len + pos], false, true );
                
                SBBufferUtils.sbMove( material, 0, body, pos, len );
                
                pos += len;
              } while (!(lastIndex == index));
            }
          }
          
          // Trims the result to the bytes actually written. For example, one 130-byte integer
          // gives pos = 19 + 130 = 149.
          FInternalBuffer = (byte[]) system.fpc_setlength_dynarr_generic( FInternalBuffer, new byte[pos], false, true );
          SBBufferUtils.sbMove( body, 0, FInternalBuffer, 0, pos );
        }
        break;
      }
      // Version 4 header: version, class, public key algorithm and hash algorithm. Offsets 4 and 5
      // are reserved for the hashed-area length, filled in once it is known, and hashed subpackets
      // start at offset 6.
      case 4: {
        body[0] = (byte) (FVersion & 0xFF);
        body[1] = (byte) (FSignatureClass & 0xFF);
        body[2] = (byte) (FPublicKeyAlgorithm & 0xFF);
        body[3] = (byte) (FHashAlgorithm & 0xFF);
        
        pos = 6;
        hashedLen = 0;
        {
          int lastIndex = (FSubpackets.getCount() - 1);
          int index = -1; 
          if (index < lastIndex){
            do {
              index ++;
              // Null list entries are skipped, and only subpackets marked hashed go into this
              // area.
              if ((FSubpackets.getItem(index)) != null)
                if (((TElPGPSignatureSubpacket) FSubpackets.getItem(index)).getHashed()) {
                  // The first saveToBuffer call passes an empty buffer and size 0. The size it
                  // hands back in dataSize is used to lay out the header, and a second call below
                  // fills the allocated body.
                  subpacketData = new byte[0];
                  
                  {byte [][]dataRef = new byte [1][]; system.fpc_initialize_array_dynarr(dataRef,0);dataRef[0] = subpacketData;int [] sizeRef = {0};((TElPGPSignatureSubpacket) FSubpackets.getItem(index)).saveToBuffer( dataRef, sizeRef );subpacketData = dataRef[0];dataSize = sizeRef[0];}
                  
                  // 1 for type byte
                  subpacketSize = dataSize + 1;
                  // The critical flag is carried in the high bit of the type byte. For example,
                  // type 2 marked critical is written as 0x82.
                  subpacketTypeWithCr = ((TElPGPSignatureSubpacket) FSubpackets.getItem(index)).getSubpacketType() & 0xFF;
                  if (((TElPGPSignatureSubpacket) FSubpackets.getItem(index)).getCritical()) 
                    subpacketTypeWithCr = (subpacketTypeWithCr | 0x80) & 0xFF;
                  
                  // First, write the subpacket header
                  if (subpacketSize>=192 || ((TElPGPSignatureSubpacket) FSubpackets.getItem(index)).FLengthType>1) {
                    // Five-byte form: 0xFF followed by the size as 32 bits big-endian. It is used
                    // from 8384 upward or when the subpacket was loaded with the five-byte form.
                    if (subpacketSize>=8384 || ((TElPGPSignatureSubpacket) FSubpackets.getItem(index)).FLengthType>2) {
                      header = (byte[]) system.fpc_setlength_dynarr_generic( header, new byte[dataSize  + 1 + 4 + 2], false, true );
                      
                      header[0] = (byte) 0xFF;
                      header[1] = (byte) (((subpacketSize >>> 24) & 0xFF));
                      header[2] = (byte) (((subpacketSize >>> 16) & 0xFF));
                      header[3] = (byte) (((subpacketSize >>> 8) & 0xFF));
                      header[4] = (byte) (subpacketSize & 0xFF);
                      header[5] = (byte) subpacketTypeWithCr;
                      
                      headerLen = 6;
                    }
                    else {
                      header = (byte[]) system.fpc_setlength_dynarr_generic( header, new byte[dataSize  + 0 + 2 + 2], false, true );
                      
                      // Two-byte form for sizes 192 to 8383: the prefix 0 to 8191 is split, with
                      // its high 5 bits ORed into 0xC0. For example, size 300 gives prefix 108, so
                      // the bytes are 0xC0, 0x6C.
                      lengthPrefix = subpacketSize - 192;
                      header[0] = (byte) ((((lengthPrefix >>> 8) & 0xFF) | 0xC0) & 0xFF);
                      header[1] = (byte) (lengthPrefix & 0xFF);
                      header[2] = (byte) subpacketTypeWithCr;
                      
                      headerLen = 3;
                    }
                  }
                  else {
                    header = (byte[]) system.fpc_setlength_dynarr_generic( header, new byte[dataSize  + 0 + 1 + 2], false, true );
                    
                    // One-byte form: the size itself. For example, a 9-byte body plus the type
                    // byte gives 10.
                    header[0] = (byte) (subpacketSize & 0xFF);
                    header[1] = (byte) subpacketTypeWithCr;
                    
                    headerLen = 2;
                  }
                  
                  // Then, copy subpacket body
                  subpacketData = (byte[]) system.fpc_setlength_dynarr_generic( subpacketData, new byte[dataSize], false, true );
                  
                  {byte [][]dataRef = new byte [1][]; system.fpc_initialize_array_dynarr(dataRef,0);dataRef[0] = subpacketData;int [] sizeRef = {dataSize};((TElPGPSignatureSubpacket) FSubpackets.getItem(index)).saveToBuffer( dataRef, sizeRef );subpacketData = dataRef[0];dataSize = sizeRef[0];}
                  
                  // The body is placed right after the header bytes in the same array, so header
                  // then holds the complete encoded subpacket of length len.
                  SBBufferUtils.sbMove( subpacketData, 0, header, headerLen, dataSize );
                  
                  len = dataSize + headerLen;
                  
                  // Grows body to exactly the bytes needed before appending at pos.
                  if ((body.length) < pos + len)
                    body = (byte[]) system.fpc_setlength_dynarr_generic( body, new byte[pos + len], false, true );
                  
                  SBBufferUtils.sbMove( header, 0, body, pos, len );
                  
                  // hashedLen counts the whole encoded subpackets, headers included, which is the
                  // value stored in the two-byte area length.
                  hashedLen += len;
                  pos += len;
                }
            } while (!(lastIndex == index));
          }
        }
        
        // Copy hashed subpackets to a separate buffer
        if (0xFFFF < hashedLen)
          throw new EElPGPInvalidSignatureSubpacketsException( "Invalid signature subpackets" );
        
        // hashedLen has just been checked to fit the two-byte field. The area is copied out of
        // body from offset 6 so FHashedSubpacketsData matches what was written.
        FHashedSubpacketsData = (byte[]) system.fpc_setlength_dynarr_generic( FHashedSubpacketsData, new byte[hashedLen], false, true );
        
        SBBufferUtils.sbMove( body, 6, FHashedSubpacketsData, 0, hashedLen );
        
        // Big-endian area length. For example, 0x0123 becomes bytes 0x01, 0x23.
        body[4] = (byte) (((hashedLen >>> 8) & 0xFF));
        body[5] = (byte) (hashedLen & 0xFF);
        
        // Hashed subpackets done, now the unhashed ones
        unhashedLen = 0;
        // Records where the two-byte unhashed length goes. Unhashed subpackets are then written
        // after that slot, starting at end.
        unhashedLenPos = pos;
        end = pos + 2;
        if ((body.length) < end)
          body = (byte[]) system.fpc_setlength_dynarr_generic( body, new byte[end], false, true );
        
        // With write flags 0x1 or 0x8, end falls back to pos, so the output stops right after the
        // hashed area and has no unhashed length slot.
        if ((getWriteFlags() & 9) !=0 )
          end = pos;
        
        // Unhashed subpackets are encoded only when none of write-flag bits 0x1, 0x4 or 0x8 is
        // set. Otherwise unhashedLen stays 0.
        if ((getWriteFlags() & 0xD) ==0 ) {
          {
            int lastIndex = (FSubpackets.getCount() - 1);
            int index = -1; 
            if (index < lastIndex){
              do {
                index ++;
                if ((FSubpackets.getItem(index)) != null)
                  if (!((TElPGPSignatureSubpacket) FSubpackets.getItem(index)).getHashed()) {
                    // Same encoding as the hashed loop: a size query, then a header in one of the
                    // three length forms, then the body.
                    subpacketData = new byte[0];
                    
                    {byte [][]dataRef = new byte [1][]; system.fpc_initialize_array_dynarr(dataRef,0);dataRef[0] = subpacketData;int [] sizeRef = {0};((TElPGPSignatureSubpacket) FSubpackets.getItem(index)).saveToBuffer( dataRef, sizeRef );subpacketData = dataRef[0];dataSize = sizeRef[0];}
                    
                    // 1 for type byte
                    subpacketSize = dataSize + 1;
                    // Applies the same critical-bit rule as for hashed subpackets.
                    subpacketTypeWithCr = ((TElPGPSignatureSubpacket) FSubpackets.getItem(index)).getSubpacketType() & 0xFF;
                    if (((TElPGPSignatureSubpacket) FSubpackets.getItem(index)).getCritical()) 
                      subpacketTypeWithCr = (subpacketTypeWithCr | 0x80) & 0xFF;
                    
                    // First, write the subpacket header
                    if (subpacketSize>=192 || ((TElPGPSignatureSubpacket) FSubpackets.getItem(index)).FLengthType>1) {
                      if (subpacketSize>=8384 || ((TElPGPSignatureSubpacket) FSubpackets.getItem(index)).FLengthType>2) {
                        header = (byte[]) system.fpc_setlength_dynarr_generic( header, new byte[dataSize  + 1 + 4 + 2], false, true );
                        
                        header[0] = (byte) 0xFF;
                        header[1] = (byte) (((subpacketSize >>> 24) & 0xFF));
                        header[2] = (byte) (((subpacketSize >>> 16) & 0xFF));
                        header[3] = (byte) (((subpacketSize >>> 8) & 0xFF));
                        header[4] = (byte) (subpacketSize & 0xFF);
                        header[5] = (byte) subpacketTypeWithCr;
                        
                        headerLen = 6;
                      }
                      else {
                        header = (byte[]) system.fpc_setlength_dynarr_generic( header, new byte[dataSize  + 0 + 2 + 2], false, true );
                        
                        // Two-byte prefix, worked the same way: size 8383 gives prefix 8191, so
                        // the bytes are 0xDF, 0xFF.
                        lengthPrefix = subpacketSize - 192;
                        header[0] = (byte) ((((lengthPrefix >>> 8) & 0xFF) | 0xC0) & 0xFF);
                        header[1] = (byte) (lengthPrefix & 0xFF);
                        header[2] = (byte) subpacketTypeWithCr;
                        
                        headerLen = 3;
                      }
                    }
                    else {
                      header = (byte[]) system.fpc_setlength_dynarr_generic( header, new byte[dataSize  + 0 + 1 + 2], false, true );
                      
                      header[0] = (byte) (subpacketSize & 0xFF);
                      header[1] = (byte) subpacketTypeWithCr;
                      
                      headerLen = 2;
                    }
                    
                    // Then, copy subpacket body
                    subpacketData = (byte[]) system.fpc_setlength_dynarr_generic( subpacketData, new byte[dataSize], false, true );
                    
                    {byte [][]dataRef = new byte [1][]; system.fpc_initialize_array_dynarr(dataRef,0);dataRef[0] = subpacketData;int [] sizeRef = {dataSize};((TElPGPSignatureSubpacket) FSubpackets.getItem(index)).saveToBuffer( dataRef, sizeRef );subpacketData = dataRef[0];dataSize = sizeRef[0];}
                    
                    SBBufferUtils.sbMove( subpacketData, 0, header, headerLen, dataSize );
                    
                    len = dataSize + headerLen;
                    
                    if ((body.length) < end + len)
                      body = (byte[]) system.fpc_setlength_dynarr_generic( body, new byte[end + len], false, true );
                    
                    // Unhashed subpackets are appended at end, which already sits past the
                    // two-byte unhashed length slot at unhashedLenPos.
                    SBBufferUtils.sbMove( header, 0, body, end, len );
                    
                    unhashedLen += len;
                    end += len;
                  }
              } while (!(lastIndex == index));
            }
          }
        }
        
        // The unhashed area length must also fit in two bytes.
        if (0xFFFF < unhashedLen)
          throw new EElPGPInvalidSignatureSubpacketsException( "Invalid signature subpackets" );
        
        // Signature material starts after the two left bits bytes
        pos = end + 2;
        // pos now points past the two left-bits bytes that sit at end, which is where the material
        // starts.
        if ((body.length) < pos)
          body = (byte[]) system.fpc_setlength_dynarr_generic( body, new byte[pos], false, true );
        
        // Only the full form fills in the unhashed length, the left bits and the material. With
        // write flags 0x1 or 0x8 set, end still marks the end of the hashed area and nothing more
        // is added.
        if ((getWriteFlags() & 0x9) ==0 ) {
          body[unhashedLenPos] = (byte) (((unhashedLen >>> 8) & 0xFF));
          body[unhashedLenPos + 1] = (byte) (unhashedLen & 0xFF);
          
          body[end] = (byte) (((FLeftBits & 0xFFFF) >>> 8) & 0xFF);
          body[end + 1] = (byte) (FLeftBits & 0xFF);
          
          // Version 4 writes one integer for algorithm values 1, 3 and 100, and two for any other
          // value.
          if (FPublicKeyAlgorithm == 1 ||
              FPublicKeyAlgorithm == 3 ||
              FPublicKeyAlgorithm == 100)
            count = 1;
          else 
            count = 2;
          {
            int lastIndex = (count - 1);
            int index = -1; 
            if (index < lastIndex){
              do {
                index ++;
                if (index != 0)
                  material = FSignatureMaterial.Value1;
                else
                  material = FSignatureMaterial.Value0;
                if ((material) != null) {len = material.length;}
                else{len =0;}
                
                // end advances with each integer, so after the loop it equals the total encoded
                // length.
                end = pos + len;
                if ((body.length) < end)
                  body = (byte[]) system.fpc_setlength_dynarr_generic( body, new byte[end], false, true );
                
                SBBufferUtils.sbMove( material, 0, body, pos, len );
                
                pos = end;
              } while (!(lastIndex == index));
            }
          }
        }
        
        // Copies exactly end bytes into FInternalBuffer. In the full form this covers the header,
        // both areas, the left bits and the material.
        FInternalBuffer = (byte[]) system.fpc_setlength_dynarr_generic( FInternalBuffer, new byte[end], false, true );
        SBBufferUtils.sbMove( body, 0, FInternalBuffer, 0, end );
        break;
      }
      // Unknown versions produce no output, and FInternalBuffer keeps its previous contents.
      default: {
        break;
      }
    }
    } finally {
      {byte [][]bodyRef = new byte [1][]; system.fpc_initialize_array_dynarr(bodyRef,0);bodyRef[0] = body;byte [][]headerRef = new byte [1][]; system.fpc_initialize_array_dynarr(headerRef,0);headerRef[0] = header;SBUtils.releaseArrays(bodyRef, headerRef);body = bodyRef[0];header = headerRef[0];}{byte [][]dataRef = new byte [1][]; system.fpc_initialize_array_dynarr(dataRef,0);dataRef[0] = subpacketData;SBUtils.releaseArray(dataRef);subpacketData = dataRef[0];}
    }
  }

  /**
   * Decodes FBuffer into the fields. posn tracks the bytes not yet consumed and pos the read
   * offset. Malformed or short input raises EElPGPInvalidPacketException, and an unsupported
   * algorithm raises EElPGPInvalidSignatureException. Version 4 also fills FSubpackets and then
   * takes the creation time and key ID from subpackets when they are present.
   */
  @Override
  protected void bodyLoaded() {
    int posn,pos,mpIntSize,subpackets,k;
    byte [] mpInt = new byte[0];byte [] unhashedData = new byte[0];
    try {
    // A null FBuffer is treated as length 0 and is rejected by the check below.
    if ((FBuffer) !=null)posn=(FBuffer).length; else posn=0;
    
    if (posn < 1)
      throw new EElPGPInvalidPacketException( "Invalid PGP packet" );
    
    // The version byte is consumed first, so posn now counts only the bytes after it.
    FVersion = (byte) (FBuffer[0] & 0xFF);
    posn = posn - 1;
    
    switch (FVersion & 0xFF) {
      case 3: case 2: {
        // Versions 2 and 3 need at least 18 bytes after the version for the fixed fields that end
        // at offset 18.
        if (posn < 18)
          throw new EElPGPInvalidPacketException( "Invalid PGP packet" );
        
        // The byte after the version must be 5, the same constant beforeSave writes at offset 1.
        if ((FBuffer[1] & 0xFF)!=5)
          throw new EElPGPInvalidPacketException( "Invalid PGP packet" );
        
        FSignatureClass = (byte) (FBuffer[2] & 0xFF);
        
        // The creation time is stored as a 32-bit big-endian timestamp at offsets 3 to 6.
        FCreationTime = SBPGPUtils.timestampToDateTime( (FBuffer[3] & 0xFF) << 24 | (FBuffer[4] & 0xFF) << 16
            | (FBuffer[5] & 0xFF) << 8 | (FBuffer[6] & 0xFF) );
        
        SBBufferUtils.sbMove( FBuffer, 7, FKeyID, 0, 8 );
        FPublicKeyAlgorithm = FBuffer[15] & 0xFF;
        FHashAlgorithm = FBuffer[16] & 0xFF;
        // The left bits are two big-endian bytes at offsets 17 and 18.
        FLeftBits = (short) ((((FBuffer[17] & 0xFF) << 8) | (FBuffer[18] & 0xFF)) & 0xFFFF);
        
        pos = 19;
        posn = posn - 18;
        // The number of material integers depends on the algorithm: 1 and 3 give one, and 17, 19,
        // 20 and 22 give two. Any other value throws.
        if (FPublicKeyAlgorithm==1 
            || FPublicKeyAlgorithm==3)
          k = 1;
        else if (FPublicKeyAlgorithm==17 
            || FPublicKeyAlgorithm==20 
            || FPublicKeyAlgorithm==19 
            || FPublicKeyAlgorithm==22
            )
          k = 2;
        else 
          
          throw new EElPGPInvalidSignatureException( "Unknown PGP signature algorithm" );
        
        {
          int lastIndex = (k - 1);
          int index = -1; 
          if (index < lastIndex){
            do {
              index++;
              // mpIntSize works out the integer's size from the bytes at pos, bounded by posn.
              // That many bytes are copied, and both counters advance by the same amount.
              mpIntSize = SBPGPUtils.mpIntSize( FBuffer, pos, posn );
              mpInt = (byte[]) system.fpc_setlength_dynarr_generic( mpInt, new byte[mpIntSize], false, true );
              SBBufferUtils.sbMove( FBuffer, pos, mpInt, 0, mpIntSize );
              posn = posn - mpIntSize;
              pos += mpIntSize;
              // The first integer goes to Value0 and the second to Value1. Each one is cloned, so
              // mpInt can be resized and reused on the next pass and released in finally.
              if (index!=0)
                FSignatureMaterial.Value1 = SBBufferUtils.cloneArray( mpInt );
              else
                FSignatureMaterial.Value0 = SBBufferUtils.cloneArray( mpInt );
            } while (!(lastIndex == index));
          }
        }
        break;
      }
      case 4: {
        // Version 4 needs 5 bytes after the version: class, two algorithms and the two-byte hashed
        // length.
        if (posn < 5)
          throw new EElPGPInvalidPacketException( "Invalid PGP packet" );
        
        FSignatureClass = (byte) (FBuffer[1] & 0xFF);
        FPublicKeyAlgorithm = FBuffer[2] & 0xFF;
        FHashAlgorithm = FBuffer[3] & 0xFF;
        // Hashed area length, big-endian at offsets 4 and 5. For example, 0x00, 0x1A gives 26
        // bytes.
        subpackets = (FBuffer[4] & 0xFF) << 8 | (FBuffer[5] & 0xFF);
        pos = 6;
        posn = posn - 5;
        // The declared length must fit in the remaining bytes, or the packet is rejected.
        if (subpackets>posn)
          throw new EElPGPInvalidPacketException( "Invalid PGP packet" );
        
        FHashedSubpacketsData = (byte[]) system.fpc_setlength_dynarr_generic( FHashedSubpacketsData, new byte[subpackets], false, true );
        SBBufferUtils.sbMove( FBuffer, pos, FHashedSubpacketsData, 0, subpackets );
        
        // The hashed area is kept raw in FHashedSubpacketsData and also parsed into FSubpackets
        // with the hashed flag set.
        processSubpackets( FHashedSubpacketsData, true );
        
        pos =subpackets + pos;
        posn = posn - subpackets;
        
        // Two bytes are needed for the unhashed area length.
        if (posn < 2)
          throw new EElPGPInvalidPacketException( "Invalid PGP packet" );
        
        subpackets = (FBuffer[pos] & 0xFF) << 8 | (FBuffer[pos + 1] & 0xFF);
        pos = pos + 2;
        posn = posn - 2;
        if (subpackets>posn)
          throw new EElPGPInvalidPacketException( "Invalid PGP packet" );
        
        unhashedData = (byte[]) system.fpc_setlength_dynarr_generic( unhashedData, new byte[subpackets], false, true );
        
        SBBufferUtils.sbMove( FBuffer, pos, unhashedData, 0, subpackets );
        
        // The unhashed area is parsed with the hashed flag cleared. Its raw bytes are not kept,
        // and the local copy is released in finally.
        processSubpackets( unhashedData, false );
        
        pos =subpackets + pos;
        posn =posn - subpackets;
        
        // Two bytes are needed for the left bits that follow the unhashed area.
        if (posn < 2)
          throw new EElPGPInvalidPacketException( "Invalid PGP packet" );
        
        FLeftBits = (short) (((FBuffer [pos] & 0xFF) << 8 |FBuffer[pos + 1] & 0xFF) & 0xFFFF);
        
        pos = pos + 2;
        posn = posn - 2;
        // Version 4 also accepts algorithm 100 as a one-integer algorithm, which the version 2 and
        // 3 branch does not.
        if (FPublicKeyAlgorithm==1
            || FPublicKeyAlgorithm==3
            || FPublicKeyAlgorithm==100)
          k = 1;
        else if (FPublicKeyAlgorithm==17
            || FPublicKeyAlgorithm==20 
            || FPublicKeyAlgorithm==19  
            || FPublicKeyAlgorithm==22)
          k = 2;
        else 
          
          throw new EElPGPInvalidSignatureException( "Unknown PGP signature algorithm" );
        
        {
          int lastIndex = (k - 1);
          int index = -1; 
          if (index < lastIndex){
            do {
              index++;
              mpIntSize  = SBPGPUtils.mpIntSize( FBuffer, pos, posn );
              mpInt = (byte[]) system.fpc_setlength_dynarr_generic( mpInt, new byte[mpIntSize], false, true );
              SBBufferUtils.sbMove( FBuffer, pos, mpInt, 0, mpIntSize );
              posn = posn - mpIntSize;
              pos += mpIntSize;
              if (index!=0)
                FSignatureMaterial.Value1 = SBBufferUtils.cloneArray( mpInt );
              else
                FSignatureMaterial.Value0 = SBBufferUtils.cloneArray( mpInt );
            } while (!(lastIndex == index));
          }
        }
        
        TElPGPSignatureSubpacket tempSubpacket;
        
        // When getSubpacket returns a subpacket of type 0x02, its time replaces FCreationTime.
        // Otherwise the field keeps its previous value.
        tempSubpacket = FSubpackets.getSubpacket((byte) 0x02, 0);
        if ((tempSubpacket !=null))
          FCreationTime = ((TElPGPCreationTimeSignatureSubpacket) tempSubpacket).getCreationTime();
        
        // The key ID likewise comes from a type 0x10 subpacket, copied as 8 bytes. Without one,
        // FKeyID is left unchanged.
        tempSubpacket = FSubpackets.getSubpacket((byte) 0x10, 0);
        if ((tempSubpacket !=null))
          SBBufferUtils.sbMove( ((TElPGPIssuerKeyIDSignatureSubpacket) tempSubpacket).FKeyID, 
            0, FKeyID, 0, 8 );
        
        break;
      }
      default: {
        
        // Any version other than 2, 3 or 4 is rejected.
        throw new EElPGPInvalidPacketException( "Unknown PGP signature version" );
      }
    }
    } finally {
      {byte [][]mpIntRef = new byte [1][]; system.fpc_initialize_array_dynarr(mpIntRef,0);mpIntRef[0] = mpInt;SBUtils.releaseArray(mpIntRef);mpInt = mpIntRef[0];}{byte [][]unhashedRef = new byte [1][]; system.fpc_initialize_array_dynarr(unhashedRef,0);unhashedRef[0] = unhashedData;SBUtils.releaseArray(unhashedRef);unhashedData = unhashedRef[0];}
    }
  }

  /**
   * Walks a subpacket area and appends a typed object for each entry to FSubpackets. Each entry is
   * a length in one of three forms, a type byte and a body of length minus one. The hashed
   * argument is stored on every subpacket created.
   */
  protected final void processSubpackets(byte [] data, boolean hashed) {
    int pos,posn,subpacketSize,lengthType,typeByte,subpacketType;
    boolean critical;
    byte [] subpackets = new byte[0];
    
    try {
    // A null area counts as empty, so the loop does not run.
    if ((data) != null) {posn=(data).length;}
    else{posn =0;}
    pos = 0;
    
    TElPGPSignatureSubpacket newSubpacket;
    
    while (posn>0) {
      newSubpacket = null;
      
      // A first byte below 192 is the length itself. From 192 to 254 it starts a two-byte length,
      // and 255 starts a five-byte length. For example, 0xC0, 0x6C decodes to (0 << 8) + 108 + 192
      // = 300.
      if ((data[pos] & 0xFF) >= 192) {
        // The two-byte form needs both bytes present. A truncated form, or 255 with fewer than 5
        // bytes left, falls through to the exception.
        if ((data[pos] & 0xFF) >= 192  && ((data[pos] & 0xFF) < 255) && (posn >= 2)) {
          subpacketSize = (((data[pos] & 0xFF) - 192) << 8) + (data[pos + 1] & 0xFF) + 192;
          pos = pos + 2;
          posn = posn - 2;
          lengthType = 2;
        }
        else if ((data[pos] & 0xFF) == 255 && posn >= 5) {
          // Five-byte form: the four bytes after 0xFF are the size, big-endian.
          subpacketSize = (data[pos + 1] & 0xFF) << 24 | (data[pos + 2] & 0xFF) << 16
              | (data[pos + 3] & 0xFF) << 8 | (data[pos + 4] & 0xFF);
          pos = pos + 5;
          posn = posn - 5;
          lengthType = 5;
        }
        else 
          throw new EElPGPInvalidSignatureSubpacketException( "Invalid signature subpacket" );
      }
      else {
        subpacketSize = data[pos] & 0xFF;
        pos++;
        posn--;
        lengthType = 1;
      }
      
      // The size includes the type byte, so it must be at least 1 and must fit in the remaining
      // bytes.
      if (subpacketSize < 1 || subpacketSize>posn)
        throw new EElPGPInvalidSignatureSubpacketException( "Invalid signature subpacket" );
      
      // The type byte is read at pos but not consumed yet, which is why the body is copied from
      // pos + 1.
      typeByte = data[pos] & 0xFF;
      
      // From here on, subpacketSize counts only the body.
      subpacketSize--;
      
      // The high bit marks the subpacket as critical, and the low 7 bits are the type. For
      // example, 0x90 is type 16, critical.
      critical = ((typeByte & 0x80) == 0x80);
      subpacketType = typeByte & 0x7F;
      
      // Uses the same type-to-class mapping as assign. Unmapped types leave newSubpacket null.
      switch (subpacketType) {
        case 2:  {
          newSubpacket = new TElPGPCreationTimeSignatureSubpacket();
          break;
        }
        case 3:  {
          newSubpacket = new TElPGPExpirationTimeSignatureSubpacket();
          break;
        }
        case 4:  {
          newSubpacket = new TElPGPExportableCertificationSignatureSubpacket();
          break;
        }
        case 5:  {
          newSubpacket = new TElPGPTrustSignatureSubpacket();
          break;
        }
        case 6:  {
          newSubpacket = new TElPGPRegularExpressionSignatureSubpacket();
          break;
        }
        case 7:  {
          newSubpacket = new TElPGPRevocableSignatureSubpacket();
          break;
        }
        case 9:  {
          newSubpacket = new TElPGPKeyExpirationTimeSignatureSubpacket();
          break;
        }
        case 11:  {
          newSubpacket = new TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket();
          break;
        }
        case 12:  {
          newSubpacket = new TElPGPRevocationKeySignatureSubpacket();
          break;
        }
        case 16:  {
          newSubpacket = new TElPGPIssuerKeyIDSignatureSubpacket();
          break;
        }
        case 20:  {
          newSubpacket = new TElPGPNotationDataSignatureSubpacket();
          break;
        }
        case 21:  {
          newSubpacket = new TElPGPPreferredHashAlgorithmsSignatureSubpacket();
          break;
        }
        case 22:  {
          newSubpacket = new TElPGPPreferredCompressionAlgorithmsSignatureSubpacket();
          break;
        }
        case 23:  {
          newSubpacket = new TElPGPKeyServerPreferencesSignatureSubpacket();
          break;
        }
        case 24:  {
          newSubpacket = new TElPGPPreferredKeyServerSignatureSubpacket();
          break;
        }
        case 25:  {
          newSubpacket = new TElPGPPrimaryUserIDSignatureSubpacket();
          break;
        }
        case 26:  {
          newSubpacket = new TElPGPPolicyURLSignatureSubpacket();
          break;
        }
        case 27:  {
          newSubpacket = new TElPGPKeyFlagsSignatureSubpacket();
          break;
        }
        case 28:  {
          newSubpacket = new TElPGPSignersUserIDSignatureSubpacket();
          break;
        }
        case 29:  {
          newSubpacket = new TElPGPReasonForRevocationSignatureSubpacket();
          break;
        }
        case 30:  {
          newSubpacket = new TElPGPFeaturesSignatureSubpacket();
          break;
        }
        case 31:  {
          newSubpacket = new TElPGPTargetSignatureSubpacket();
          break;
        }
        case 32:  {
          newSubpacket = new TElPGPEmbeddedSignatureSignatureSubpacket();
          break;
        }
        case 33:  {
          newSubpacket = new TElPGPIssuerFPRSignatureSubpacket();
          break;
        }
        case 100:  {
          newSubpacket = new TElPGPX509SignatureSubpacket();
          break;
        }
        default: {
          break;
        }
      }
      
      // An unmapped type that is critical rejects the whole area. A non-critical one is kept as an
      // unknown subpacket that records its type.
      if (newSubpacket == null) {
        if (critical)
          throw new EElPGPInvalidSignatureSubpacketException( "Unknown signature subpacket" );
        
        newSubpacket = new TElPGPUnknownSignatureSubpacket((byte) subpacketType);
        
      }
      // The length form (1, 2 or 5) is stored so beforeSave can choose the same or a longer form
      // when writing the subpacket back.
      newSubpacket.FLengthType = lengthType; 
      newSubpacket.FHashed = hashed; 
      newSubpacket.FCritical = critical; 
      // FSubpackets.add runs only after loadFromBuffer succeeds, so a subpacket whose load fails
      // is never added. The exception handler decides whether to rethrow, and otherwise
      // criticality decides.
      try {
        subpackets = (byte[]) system.fpc_setlength_dynarr_generic( subpackets, new byte[subpacketSize], false, true );
        SBBufferUtils.sbMove( data, pos + 1, subpackets, 0, subpacketSize );
        newSubpacket.loadFromBuffer( subpackets, subpacketSize );
        FSubpackets.add( newSubpacket );
      } catch (Exception ex) {
        if (SBBaseClasses.defaultExceptionHandler(ex, ""))
          throw ex;
        // A broken non-critical subpacket is skipped
        if (critical)
          throw new EElPGPInvalidSignatureSubpacketException( "Invalid signature subpacket" );
      }
      
      // The read position moves past the type byte and body whether or not loading succeeded, so
      // the next entry is read from the right offset.
      pos = pos + 1 + subpacketSize;
      posn = posn - (1 + subpacketSize);
    }
    } finally {
      {byte [][]dataRef = new byte [1][]; system.fpc_initialize_array_dynarr(dataRef,0);dataRef[0] = subpackets;SBUtils.releaseArray(dataRef);subpackets = dataRef[0];}
    }
  }
  
  /**
   * Defaults to version 4 with an empty subpacket list, so beforeSave uses the subpacket layout
   * unless setVersion changes it.
   */
  public TElPGPSignatureEntity() {
    FPacketType = (byte) 2;
    FSubpackets = new TElPGPSignatureSubpackets();
    FVersion = (byte) 0x04;
  }
  public static void fpc_init_typed_consts_helper() {
  }
  public Date getCreationTime() {
    return FCreationTime;
  }

  public int getHashAlgorithm() {
    return FHashAlgorithm;
  }

  /**
   * Returns a newly allocated 8-byte array filled from FKeyID, so writing into the result does not
   * change the entity.
   */
  public byte [] getKeyID() {
    byte [] result = new byte[8];
    system.fpc_copy_shallow_array( FKeyID, result, -1, -1 );
    return result;
  }

  public short getLeftBits() {
    return (short) (FLeftBits & 0xFFFF);
  }

  public int getPublicKeyAlgorithm() {
    return FPublicKeyAlgorithm;
  }

  public byte getSignatureClass() {
    return (byte) (FSignatureClass & 0xFF);
  }

  /**
   * Fills a fresh material object through fpcDeepCopy rather than handing out the field itself.
   */
  public TSBPGPSignatureMaterial getSignatureMaterial() {
    TSBPGPSignatureMaterial result = new TSBPGPSignatureMaterial();
    FSignatureMaterial.fpcDeepCopy(result);
    return result;
  }

  /**
   * Returns the owned list itself, so changes to it affect what beforeSave writes. It must not be
   * freed by the caller.
   */
  public TElPGPSignatureSubpackets getSubpackets() {
    return FSubpackets;
  }

  public byte getVersion() {
    return (byte) (FVersion & 0xFF);
  }

  public void setCreationTime(Date value) {
    FCreationTime = value;
  }

  public void setHashAlgorithm(int value) {
    FHashAlgorithm = value;
  }

  /**
   * Copies into the existing 8-byte FKeyID array rather than keeping a reference to value.
   */
  public void setKeyID(byte [] value) {
    system.fpc_copy_shallow_array( value, FKeyID, -1, -1 );
  }

  public void setLeftBits(short value) {
    FLeftBits = (short) (value & 0xFFFF);
  }

  public void setPublicKeyAlgorithm(int value) {
    FPublicKeyAlgorithm = value;
  }

  public void setSignatureClass(byte value) {
    FSignatureClass = (byte) (value & 0xFF);
  }

  /**
   * Copies value into the existing field through fpcDeepCopy. A null value throws
   * NullPointerException.
   */
  public void setSignatureMaterial(TSBPGPSignatureMaterial value) {
    value.fpcDeepCopy(FSignatureMaterial);
  }

  /**
   * The version decides the beforeSave layout: 2 or 3 gives the fixed layout, 4 gives subpackets,
   * and any other value writes nothing.
   */
  public void setVersion(byte value) {
    FVersion = (byte) (value & 0xFF);
  }

  static {
    // Runs the class's typed-constant initializer once at class load. It is empty here.
    fpc_init_typed_consts_helper();
  }
}
