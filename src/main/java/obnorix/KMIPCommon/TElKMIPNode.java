/*
 * Holds one node of a KMIP message tree: a tag name, a tag type, a value and an ordered list of
 * child nodes that the node owns. The value is always kept as text in FValue, and some
 * constructors and setters also fill a parallel date or byte-array field. Typed getters either
 * parse that text or return the parallel fields. Save and load code in the package builds trees by
 * creating nodes and attaching them with addChildNode, then reads them back with getChildNode and
 * the getters. removeChildNode, clearChildNodes and Destroy free the children, so a caller must
 * not free a node after adding it.
 */
package obnorix.KMIPCommon;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElKMIPNode extends  TSBBaseObject 
{
	
	  byte[] FTagName = SBUtils.emptyArray();
	  int FTagType;
	  String FValue;
	  /**
	   * Set only by the int-with-enum constructor and setEnumTagName; getIsMask compares it with
	   * the two mask tags.
	   */
	  byte[] FEnumTagName = SBUtils.emptyArray();
	  Date FDateTimeValue = new Date();
	  /**
	   * Left null by the nullary, tag-only and date constructors; the other constructors fill it
	   * with the UTF-8 of the text or a copy of the given bytes.
	   */
	  byte[] FByteArrayValue;
	  ArrayList FChildNodes;
	  public TElKMIPNode()
	  {
		  // Type 1 is the default, and it is also the type the nonce gives its container node.
		  this.FTagType = 1;
		  this.FValue = "";
		  this.FEnumTagName = SBUtils.emptyArray();
		  this.FDateTimeValue = SBDateUtils.emptyDateTime();
		  this.FChildNodes  = new ArrayList();
	  }
	  public TElKMIPNode(byte[] tagName) 
	  {
		    this();
		    this.FTagName = SBBufferUtils.cloneArray(tagName);
	  }
	  
	  public TElKMIPNode(byte[] tagName, int tagType, String value)
	  {
		  this();
		  this.FTagName = SBBufferUtils.cloneArray(tagName);
		  this.FTagType = tagType;
		  this.FValue = value;
		  // Keeps the UTF-8 bytes of the text, so getValueAsByteArray also works for nodes built
		  // from strings, numbers or booleans.
		  this.FByteArrayValue = SBStrUtils.strToUTF8(value);
		 
	  }
	  
	  public TElKMIPNode(byte[] tagName, int tagType, int value, byte[] enumTagName)
	  {
		  this(tagName, tagType, SBStrUtils.intToStr(value));
		  // A null or empty enum tag name falls back to a copy of the tag name. For example,
		  // passing an empty array with tag T leaves FEnumTagName equal to T.
		  if ((enumTagName !=null ? enumTagName.length : 0) != 0)
		    this.FEnumTagName = SBBufferUtils.cloneArray(enumTagName);
		  else
		    this.FEnumTagName = SBBufferUtils.cloneArray(this.FTagName);
	  }
	  
	  public TElKMIPNode(byte[] tagName, int tagType, long value)
	  {
		  // Stores the number as text; the enum tag name keeps its empty default.
		  this(tagName, tagType, SBStrUtils.intToStr(value));
	  }
	  public TElKMIPNode(byte[] tagName, boolean value) 
	  {
		  // Booleans use tag type 6 and are stored in the text form that sbBoolToStr produces.
		  this(tagName, 6, SBUtils.sbBoolToStr(value));
	  }
	  public TElKMIPNode(byte[] tagName, Date value) 
	  {
		    this();
		    this.FTagName = SBBufferUtils.cloneArray(tagName);
		    this.FTagType = 9;
		    this.FValue = SBDateUtils.dateTimeToString(value);
		    // The Date is stored by reference, not cloned, so later changes to the caller's Date
		    // show through getValueAsDateTime.
		    this.FDateTimeValue = value;
	  }
	  
	  public TElKMIPNode(byte[] tagName, int tagType, byte[] value) 
	  {
		  this();
		  this.FTagName = SBBufferUtils.cloneArray(tagName);
		  this.FTagType = tagType;
		  this.FValue = SBStrUtils.utf8ToStr(value);
		  this.FByteArrayValue = SBBufferUtils.cloneArray(value);
	  }
	  
	  @Override
	  public void Destroy()
	  {
	    // Children are freed first because the node owns them.
	    if (this.FChildNodes.getCount() > 0)
	      clearChildNodes();
	    // The one-element array lets freeAndNil replace the reference; whatever it leaves in the
	    // slot is written back to FChildNodes.
	    Object tmp[] = new Object[1];
	    tmp[0] = this.FChildNodes;
	    SBUtils.freeAndNil(tmp);
	    this.FChildNodes = (ArrayList)tmp[0];
	    super.Destroy();
	  }
	  
	  public final int getValueAsInteger()
	  {
	    // Parses the text, passing 0 as the default.
	    return SBStrUtils.strToIntDef(this.FValue, 0);
	  }
	  public final long getValueAsInt64()
	  {
	    return SBStrUtils.strToInt64Def(this.FValue, 0);
	  }
	  
	  public final boolean getValueAsBoolean()
	  {
	    return SBUtils.sbStrToBool(this.FValue);
	  }
	  
	  /**
	   * The integer, int64 and boolean setters change only the text; FByteArrayValue and
	   * FDateTimeValue keep their earlier contents.
	   */
	  public final void setValueAsInteger(
			  int value)
	  {
	    this.FValue = SBStrUtils.intToStr(value);
	  }
	  
	  public final void setValueAsInt64(long value)
	  {
	    this.FValue = SBStrUtils.intToStr(value);
	  }
	  public final void setValueAsBoolean(
			  boolean value)
	  {
	    this.FValue = SBUtils.sbBoolToStr(value);
	  }
	  
	  public final void setValueAsDateTime(
			  Date value)
	  {
	    this.FValue = SBDateUtils.dateTimeToString(value);
	    this.FDateTimeValue = value;
	  }
	  
	  public final void setValueAsByteArray(byte value[])
	  {
	    // Updates both the text and the byte copy, so the two views stay in step.
	    this.FValue = SBStrUtils.utf8ToStr(value);
	    this.FByteArrayValue = SBBufferUtils.cloneArray(value);
	  }
	  
	  public final boolean getIsMask()
	  {
	    // True when the enum tag name matches either the cryptographic usage mask tag or the
	    // storage status mask tag.
	    return SBBufferUtils.compareContent(this.FEnumTagName, SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK) || SBBufferUtils.compareContent(this.FEnumTagName, SBKMIPEncodingCommon.SB_KMIP_TAG_STORAGE_STATUS_MASK);
	  }
	  
	  public final void setTagName(byte [] tagName)
	  {
	    this.FTagName = SBBufferUtils.cloneArray(tagName);
	  }
	  
	  public final void setEnumTagName(byte [] enumTagName)
	  {
	    this.FEnumTagName = SBBufferUtils.cloneArray(enumTagName);
	  }
	  
	  final TElKMIPNode getChildNodes(int index)
	  {
	    // An index at or past the end returns null instead of an error. For example, with 2
	    // children, index 2 returns null.
	    if (this.FChildNodes.getCount() <= index)
	      return null;
	    else
	      return (TElKMIPNode)this.FChildNodes.getItem(index);
	  }
	  
	  public final TElKMIPNode getChildNode(
			  int index)
	  {
	    return getChildNodes(index);
	  }
	  
	  public final int getChildNodesCount()
	  {
	    return this.FChildNodes.getCount();
	  }
	  
	  /**
	   * Frees the child before taking it out of the list, so a reference obtained earlier from
	   * getChildNode must not be used afterwards.
	   */
	  public final void removeChildNode(
			  int index)
	  {
	    ((TElKMIPNode)this.FChildNodes.getItem(index)).Free();
	    this.FChildNodes.removeAt(index);
	  }
	  
	  public final int addChildNode(
			  TElKMIPNode node)
	  {
		  int result;
	    // A null argument adds a new empty node instead. The returned value is what callers such
	    // as the notify request pass back to getChildNode as the child's index.
	    if (node != null)
	      result = this.FChildNodes.add_2(node);
	    else
	      result = this.FChildNodes.add_2(new TElKMIPNode());
	    return result;
	  }
	  
	  public final void clearChildNodes()
	  {
	    int i;
	    i = 0;
	    // On an empty list vCnt is -1, so the loop is skipped and only the clear call runs.
	    int  vCnt = this.FChildNodes.getCount() - 1;
	    if (vCnt >= 0)
	    {
	      do
	      {
	        ((TObject)this.FChildNodes.getItem(i)).Free();
	        i++;
	      }
	      while (vCnt >= i);
	    }
	    this.FChildNodes.clear();
	  }
	  
	  /**
	   * The getters return the stored arrays themselves, while the setters store clones.
	   */
	  public byte[] getEnumTagName() 
	  { 
		  return this.FEnumTagName; 
		  }
	  public byte[] getTagName() 
	  { 
		  return this.FTagName; 
		  }
	  public int getTagType() 
	  {
		  return this.FTagType; 
		  }
	  public byte[] getValueAsByteArray() 
	  { 
		  return this.FByteArrayValue; 
		  }
	  public Date getValueAsDateTime() 
	  { 
		  return this.FDateTimeValue; 
		  }
	  
	  public String getValueAsString() 
	  {
		  return this.FValue; 
		  }
	  
	  public void setTagType(int tagType) 
	  {
		  this.FTagType = tagType; 
		  }
	  
	  /**
	   * Changes only the text; the byte-array and date fields are not updated.
	   */
	  public final void setValueAsString(String value) 
	  { 	 
		  this.FValue = value; 
	  }

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
