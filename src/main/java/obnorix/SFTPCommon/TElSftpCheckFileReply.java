/*
 * Holds the reply to a check-file request: an algorithm name followed by hash values packed back
 * to back. loadFromBuffer reads FReplyData, maps the name to an integer code in FHashAlgorithm,
 * keeps every byte after the name in FRawHashes and splits those bytes into fixed-size entries in
 * FHashes. saveToBuffer rebuilds FReplyData from FHashAlgorithm and FHashes only, and assign
 * copies another reply by serialising it and parsing the result. getHashSize turns the code's
 * digest size from bits into bytes for both directions.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpCheckFileReply extends TElSftpExtendedReply   
{
  TElByteArrayList FHashes = new TElByteArrayList();
  int FHashAlgorithm;
  /**
   * Filled only by loadFromBuffer; saveToBuffer never writes these bytes out.
   */
  byte[] FRawHashes = SBUtils.emptyArray();
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  public void Destroy()
  {
    Object[] holder = new Object[]{FHashes};
    SBUtils.freeAndNil(holder);
    FHashes = (TElByteArrayList) holder[0];
    
    super.Destroy();
  }
  
  public void assign(TElSftpExtendedReply source) 
  {
    if (!(source instanceof TElSftpCheckFileReply))
      throw new EElSFTPError("Invalid parameter");
    
    TElSftpCheckFileReply dr = (TElSftpCheckFileReply) source; 
    // This call overwrites the source's FReplyData from its fields. A source with an unknown code
    // yields empty data, so the following load here returns false and keeps this object's earlier
    // hashes.
    dr.saveToBuffer();
    FReplyData = SBBufferUtils.cloneArray(dr.getReplyData());
    loadFromBuffer();
  }
  
  public void assignTo(TElSftpExtendedReply target)
  {
    if (!(target instanceof TElSftpCheckFileReply))
      throw new EElSFTPError("Invalid parameter");
          
    ((TElSftpCheckFileReply) target).assign(this);
  }  

  public static void fpc_init_typed_consts_helper() {}

  public int getHashAlgorithm() {
    return FHashAlgorithm;
  } 
  
  public void setHashAlgorithm(int Value) {
    FHashAlgorithm = Value;
  } 

  public TElByteArrayList getHashes() {
    return FHashes;
  } 

  public byte[] getRawHashes() {
    return FRawHashes;
  } 
  
  public final int getHashSize() 
  {
    // A -1 result is passed through unchanged; any other bit count is divided by 8, so 256 bits
    // gives 32 bytes.
    int hsize = SBUtils.getDigestSizeBits(this.FHashAlgorithm);
    
    if (hsize != -1)
      hsize = (hsize) >>> (3);
      
    return hsize;  
  }
  
  public boolean loadFromBuffer()
  {
    boolean result = false;    
    int len = (FReplyData != null) ? FReplyData.length : 0;
    
    // Data shorter than a 4-byte length prefix returns false without clearing FHashes or changing
    // the code.
    if ((FReplyData != null) && (FReplyData.length >= 4))
    {
      this.FHashes.clear();
      
      try
      {
        String ha = SBSSHUtils.readString(FReplyData, 0, len);    
        int offset = 4 + SBSSHUtils.readLength(this.FReplyData, 0, len);
        
        // Only these seven names get a known code. Any other name gives 32767, which keeps the raw
        // bytes but skips the splitting below.
        if (system.fpc_unicodestr_compare_equal(ha, "md5") == 0)
          FHashAlgorithm = 28930;
        else if (system.fpc_unicodestr_compare_equal(ha, "sha1") == 0)
          FHashAlgorithm = 28929;
        else if (system.fpc_unicodestr_compare_equal(ha, "sha224") == 0)
          FHashAlgorithm = 28935;
        else if (system.fpc_unicodestr_compare_equal(ha, "sha256") == 0)
          FHashAlgorithm = 28932;
        else if (system.fpc_unicodestr_compare_equal(ha, "sha384") == 0)
          FHashAlgorithm = 28933;
        else if (system.fpc_unicodestr_compare_equal(ha, "sha512") == 0)
          FHashAlgorithm = 28934;
        else if (system.fpc_unicodestr_compare_equal(ha, "crc32") == 0)
          FHashAlgorithm = 28938;
        else
          FHashAlgorithm = 32767;

        // Everything after the name is kept even if it does not divide evenly into whole hashes.
        FRawHashes = SBBufferUtils.cloneArray(this.FReplyData, offset, this.FReplyData.length - offset);
          
        if (this.FHashAlgorithm != 32767)
        {
          // With the name "md5", offset is 7; for 44 bytes of data and a 16-byte hash size,
          // entries are taken at 7 and 23, then 39 + 16 > 44 stops the loop and the last 5 bytes
          // stay only in FRawHashes. The unsigned comparison also stops the loop if offset + size
          // overflows to a negative value.
          int hsize = this.getHashSize();
          
          // bounds are compared as unsigned values
          while (Integer.compareUnsigned(offset + this.getHashSize(), len) <= 0)
          {
            this.getHashes().add(SBStrUtils.copy(this.FReplyData, offset, hsize));
            offset = offset + hsize;
          }
        }
          
        result = true;
      }
      catch (Exception E)
      {
        if (SBBaseClasses.defaultExceptionHandler(E, ""))
          throw E;
      }
    }
        
    return result;
  } 
  
  public void saveToBuffer()
  {
    byte[] hs;

    byte[] tmp;
    // The buffer is reset first, so an unknown code returns below with empty reply data.
    FReplyData = new byte[0];      
    
    switch (this.FHashAlgorithm)
    {
      case 28930:
        hs = SBUtils.bytesOfString("md5");
        break;
      case 28929:
        hs = SBUtils.bytesOfString("sha1");
        break;
      case 28935:
        hs = SBUtils.bytesOfString("sha224");
        break;
      case 28932:
        hs = SBUtils.bytesOfString("sha256");
        break;
      case 28933:
        hs = SBUtils.bytesOfString("sha384");
        break;
      case 28934:
        hs = SBUtils.bytesOfString("sha512");
        break;
      case 28938:
        hs = SBUtils.bytesOfString("crc32");
        break;
      default:
        return;
    }  
    
    tmp = SBSSHUtils.writeString(hs, false);
    FReplyData = tmp;
    SBUtils.releaseArray(new byte[][]{hs});
    int pos = (FReplyData != null) ? FReplyData.length : 0;
    int hash_size = getHashSize();

    // Grows the buffer to hold every hash after the name and keeps the first pos bytes.
    System.arraycopy(FReplyData, 0, FReplyData = new byte[pos + FHashes.getCount() * hash_size], 0, ((pos) < (FReplyData.length) ? (pos) : (FReplyData.length)));
    
    for (int last = getHashes().getCount() - 1, i = 0; i <= last; i++)
    {  
      // Each entry is copied at hash_size bytes from the start of its item, at its own slot pos +
      // i * hash_size.
      SBBufferUtils.sbMove(getHashes().getItem(i), 0, FReplyData, pos + hash_size * i, hash_size);
    }
  }
  
}
