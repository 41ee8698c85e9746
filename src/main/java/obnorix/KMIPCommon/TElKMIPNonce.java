/*
 * Holds a KMIP nonce as two byte arrays, an ID and a value, and converts it to and from a node
 * tree. saveToNode writes a nonce container with two byte-array children, and loadFromNode reads
 * them back. Both refuse a nonce unless isSet finds both arrays non-empty. The setters and assign
 * store copies of the arrays.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPNonce extends TSBBaseObject
{
	
	  protected byte[] FID;
	  protected byte[] FValue;
	  
	  // Nullary constructor
	  public TElKMIPNonce()
	  {
		  
	  }
	  
	  public TElKMIPNonce(
			  byte[] ID,
			  byte[] opt)
	  {
	    this.FID = SBBufferUtils.cloneArray(ID);
	    this.FValue = SBBufferUtils.cloneArray(opt); 
	  }
	  
	  public final void clear()
	  {
	    this.FID = SBUtils.emptyArray();
	    this.FValue = SBUtils.emptyArray();
	  }
	  
	  public final boolean isSet()
	  {
		  boolean result;
		  // A null array counts as length 0, so a nonce built with the nullary constructor is not
		  // set.
		  int vFIdLength = this.FID != null? this.FID.length: 0;
		  int vFValueLength = this.FValue!= null? this.FValue.length: 0;
		  result = (vFIdLength > 0) && (vFValueLength > 0);
	      return result;  
	  }
	  
	  public final void saveToNode(
			  TElKMIPNode node)
	  {
	    if (!isSet())
	      throw new EElKMIPError("Invalid Nonce");
	    // The target node's tag name and type are overwritten, and the two children are added
	    // after any children it already has.
	    node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_NONCE));
	    node.setTagType(1);
	    node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_NONCE_ID), 8, this.FID));
	    node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_NONCE_VALUE), 8, this.FValue));
	  }
	  
	  public final void loadFromNode(
			  TElKMIPNode node)
	  {
	    int i;
	    if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_NONCE))
	      throw new EElKMIPError("Wrong Tag Name");
	    // The fields are emptied first, so a missing child leaves its field empty and the final
	    // check throws.
	    clear();
	    int vLim = node.getChildNodesCount() -1;
	    if (vLim >= 0)
	    {
	      i = 0;
	      do
	      {
	        // Children with other tags are ignored; if a tag repeats, the last one read wins.
	        if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_NONCE_ID))
	          this.FID = SBBufferUtils.cloneArray(node.getChildNode(i).getValueAsByteArray());
	        if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_NONCE_VALUE))
	          this.FValue = SBBufferUtils.cloneArray(node.getChildNode(i).getValueAsByteArray());
	        i++;
	      }
	      while (vLim >= i);
	    }
	    if (!isSet())
	      throw new EElKMIPError("Invalid Nonce");
	  }
	  
	  public final void assign(
			  TElKMIPNonce nonce)
	  {
	    // Copies through the setters, which clone, so the two nonces share no arrays.
	    setID(nonce.getID());
	    setValue(nonce.getValue());
	  }
	  
	  public final void setID(
			  byte[] value)
	  {
	    this.FID = SBBufferUtils.cloneArray(value);
	  }
	  
	  public final void setValue(
			  byte[] value)
	  {
	    this.FValue = SBBufferUtils.cloneArray(value);
	  }
	  
	  public byte[] getID()
	  {
		  return this.FID;
	  }
	  
	  public byte[] getValue()
	  {
		  return this.FValue;
	  }
	  
	  static
		{
			fpc_init_typed_consts_helper();
		}
		
		public static void fpc_init_typed_consts_helper()
		{
		}
}
