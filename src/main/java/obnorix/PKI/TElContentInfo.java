/*
 * Holds a content-type OID and an already-encoded inner value, moving them between byte arrays and
 * an ASN.1 SEQUENCE of an OBJECT IDENTIFIER followed by an explicit [0] wrapper around the
 * content. loadFromTag checks that shape and captures the full encoding of the wrapped element.
 * saveToTag writes those same bytes back without encoding them again.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElContentInfo extends TObject
{
  byte[]  FContentType = SBUtils.emptyArray();
  byte[]  FContent = SBUtils.emptyArray();
  
  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public void Destroy()
  {
    super.Destroy();
  }

  final protected 
  void loadFromTag(TElASN1ConstrainedTag tag)
  {
    TElASN1SimpleTag typeTag = null;
    // Accepts only a constructed tag with exactly two children: an OID first and a constructed [0]
    // second. Anything else throws.
    if (
        (!tag.getIsConstrained()) || (tag.getCount() != 2) || (!tag.getField(0).checkType(((byte)(0x06)), false)) || (!tag.getField(1).checkType(((byte)(0xa0)), true)))
    {
      throw new EElCertificateRequestError("Invalid full PKI request data");
    }

    typeTag = (TElASN1SimpleTag) tag.getField(0) ;
    FContentType = typeTag.getContent();
    TElASN1ConstrainedTag wrapper = (TElASN1ConstrainedTag) tag.getField(1) ;
    if (wrapper.getCount() != 1)
    {
      throw new EElCertificateRequestError("Invalid full PKI request data");
    }

    TElASN1CustomTag contentTag = wrapper.getField(0);
    FContent = new byte[0];
    // first pass determines the required size, second pass writes the data
    byte[][]  bufferRef = new byte[1][];
    system.fpc_initialize_array_dynarr(bufferRef, 0);
    bufferRef[0] = FContent;
    int[]  size = { 0 };
    // The first call receives the empty array and reports the needed length in size. For example,
    // a 20-byte encoding sets size[0] to 20, the array is grown to 20 bytes, and the second call
    // fills it.
    contentTag.saveToBuffer(bufferRef, 0, size);
    FContent = bufferRef[0];
    FContent = (byte[]) system.fpc_setlength_dynarr_generic(FContent, new byte[size[0]], false, true);
    bufferRef = new byte[1][];
    system.fpc_initialize_array_dynarr(bufferRef, 0);
    bufferRef[0] = FContent;
    contentTag.saveToBuffer(bufferRef, 0, size);
    FContent = bufferRef[0];
    // Trimming to the length from the second pass leaves FContent holding exactly the encoded
    // bytes.
    FContent = (byte[]) system.fpc_setlength_dynarr_generic(FContent, new byte[size[0]], false, true);
  }

  final protected 
  void saveToTag(TElASN1ConstrainedTag tag)
  {
    TElASN1SimpleTag simpleTag = null;
    TElASN1ConstrainedTag wrapper = null;
    tag.setTagId(((byte)(0x30)));
    simpleTag = (TElASN1SimpleTag) tag.getField(tag.addField(false)) ;
    simpleTag.setTagId(((byte)(0x06)));
    simpleTag.setContent(FContentType);
    wrapper = (TElASN1ConstrainedTag) tag.getField(tag.addField(true)) ;
    wrapper.setTagId(((byte)(0xa0)));
    simpleTag = (TElASN1SimpleTag) wrapper.getField(wrapper.addField(false)) ;
    // FContent is already a complete encoding, so the header is suppressed to avoid wrapping it a
    // second time.
    simpleTag.setWriteHeader(false);
    simpleTag.setContent(FContent);
  }

  final 
  /*property */public void setContentType(final byte[]  value)
  {
    FContentType = SBBufferUtils.cloneArray(value);
  }

  final 
  /*property */public void setContent(final byte[]  value)
  {
    FContent = SBBufferUtils.cloneArray(value);
  }

  static
  {
    fpc_init_typed_consts_helper();
  }


  /*property */public byte[]  getContent()
  {
    // Returns the stored array itself.
    return FContent;
  }

  /*property */public byte[]  getContentType()
  {
    return FContentType;
  }
}
