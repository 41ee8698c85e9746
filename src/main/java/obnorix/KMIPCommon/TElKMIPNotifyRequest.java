/*
 * Models a KMIP notify request batch item: a unique identifier plus a list of attributes, on top
 * of the fields the base batch item handles. saveToNode lets the base class write its part, then
 * adds a request payload child that holds the identifier and the attributes. loadFromNode checks
 * the tag, lets baseLoadFromNode locate the payload child, then reads the identifier and builds
 * attributes through an attribute factory, reporting problems through parsingError. isSet, which
 * both directions check, needs the base item set, a non-empty identifier and a set attribute list.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPNotifyRequest extends TElKMIPRequestBatchItem
{
	  protected String FUniqueIdentifier;
	  protected TElKMIPAttributesList FAttributes;
	  
	  // Nullary constructor
	  public TElKMIPNotifyRequest()
	  {
		  this.FAttributes = new TElKMIPAttributesList();
	  }
	  
	  /**
	   * This form creates an empty attribute list and leaves the identifier unset.
	   */
	  public TElKMIPNotifyRequest(
			  int Tag,
			  byte[] ID)
	  {
	    super(Tag, ID);
	    this.FAttributes = new TElKMIPAttributesList();
	  }
	  
	  public  TElKMIPNotifyRequest(
			  String UniqueIdentifier,
			  byte[] ID)
	  {
	    // This form fixes the operation value passed to the base class at 27 and sets the
	    // identifier.
	    super(27, ID);
	    this.FUniqueIdentifier = UniqueIdentifier;
	    this.FAttributes = new TElKMIPAttributesList();
	  }
	  
	  @Override
	  public void Destroy()
	  {
	    // Frees the attribute list, through a one-element array so freeAndNil can update the
	    // reference, before the base class is destroyed.
	    Object tmp[] = new Object[1];
	    tmp[0] = this.FAttributes;
	    SBUtils.freeAndNil(tmp);
	    this.FAttributes = (TElKMIPAttributesList)tmp[0];
	    super.Destroy();
	  }
	  
	  @Override
	  protected void clear()
	  {
	    super.clear();
	    this.FUniqueIdentifier = "";
	    this.FAttributes.clear();
	  }
	  
	  @Override
	  public boolean isSet()
	  {
		  boolean result;
		  // A null identifier counts as empty.
		  int vUniqueIdentifierLength = (this.FUniqueIdentifier != null) ? this.FUniqueIdentifier.length() : 0;
		  result = super.isSet() && (vUniqueIdentifierLength != 0) && this.FAttributes.isSet();
	      return result;  
	  }
	  
	  @Override
	  public void saveToNode(
			  TElKMIPNode node)
	  {
	    int nodeIdx;
	    if (!isSet())
	      throw new EElKMIPError("Invalid Batch Item");
	    super.saveToNode(node);
	    // addChildNode returns the payload's index, which is used to reach the payload again and
	    // add its children.
	    nodeIdx = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
	    // Writes the identifier with tag type 7 as text.
	    node.getChildNode(nodeIdx).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, this.FUniqueIdentifier));
	    if (this.FAttributes.isSet())
	      this.FAttributes.saveToParentNode(node.getChildNode(nodeIdx));
	  }
	  
	  @Override
	  public void loadFromNode(
			  TElKMIPNode node,
			  boolean raiseErrors)
	  {
	    int i, j, k;
	    TElKMIPAttributeFactory factory;
	    boolean uidFieldPresent;
	    if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
	    {
	      // Each report passes the current result and message in one-element arrays and copies
	      // them back, so parsingError can update both fields. Code 5 is used here for structural
	      // errors.
	      int[] temp = new int[] {FLoadResult}; 
	      String[] tempStr = new String[]{FLoadErrorMessage};
	      SBKMIPCommon.parsingError(5, "Wrong Tag Name", raiseErrors, temp, tempStr);
	      FLoadResult = temp[0];
	      FLoadErrorMessage = tempStr[0];
	    }
	    else
	    {
	      // Clearing happens only after the tag matches, so a wrong tag leaves the earlier
	      // contents in place.
	      clear();
	      // A negative result means there is no usable payload. Otherwise the result is the index
	      // of the payload child among the node's children.
	      i = baseLoadFromNode(node, true);
	      if (i <= -1)
	      {
	        int[] temp = new int[] {FLoadResult}; 
	        String[] tempStr = new String[]{FLoadErrorMessage};
	        SBKMIPCommon.parsingError(5, "Invalid Batch Item", raiseErrors, temp, tempStr);
	        FLoadResult = temp[0];
	        FLoadErrorMessage = tempStr[0];
	      }
	      else
	      {
	        // Assigning to it for ease of use later
	        TElKMIPNode innerNode;
	        innerNode = node.getChildNode(i);
	        int vLim = innerNode.getChildNodesCount() - 1;
	        // An empty payload skips the loop; the isSet check after it then reports an invalid
	        // item because the identifier is still empty.
	        if (vLim >= 0)
	        {
	          uidFieldPresent = false;
	          k = 0;
	          do
	          {
	            if (SBBufferUtils.compareContent(innerNode.getChildNode(k).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
	            {
	              // We must not have duplicate tags
	              if (uidFieldPresent)
	              {
	                int[] temp = new int[] {FLoadResult}; 
	                String[] tempStr = new String[]{FLoadErrorMessage};
	                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseErrors, temp, tempStr);
	                FLoadResult = temp[0];
	                FLoadErrorMessage = tempStr[0];
	              }
	              // The flag is set and the identifier read even after a duplicate report, so a
	              // later identifier replaces an earlier one.
	              uidFieldPresent = true;
	              this.FUniqueIdentifier = innerNode.getChildNode(k).getValueAsString();
	            }
	            else
	              if (SBBufferUtils.compareContent(innerNode.getChildNode(k).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
	              {
	                // Each attribute gets a new factory, which the finally block frees whether
	                // loading succeeds or not.
	                factory = new TElKMIPAttributeFactory();
	                try
	                {
	                  try
	                  {
	                    // The created attribute is added to the list and then loads its own fields
	                    // from the child node; any exception from either step is reported as an
	                    // invalid attribute with code 5.
	                    j = this.FAttributes.add(factory.createInstance(innerNode.getChildNode(k)));
	                    this.FAttributes.getItem(j).loadFromNode(innerNode.getChildNode(k));
	                  }
	                  catch (Throwable e)
	                  {
	                    int[] temp = new int[] {FLoadResult}; 
	    	                  String[] tempStr = new String[]{FLoadErrorMessage};
	                  
	                    SBKMIPCommon.parsingError(5, "Invalid Attribute", raiseErrors, temp, tempStr);
	                    FLoadResult = temp[0];
	                    FLoadErrorMessage = tempStr[0];
	                  }
	                }
	                finally
	                {
	                  factory.Free();
	                }
	              }
	              else
	              {
	                int[] temp = new int[] {FLoadResult}; 
	  	                String[] tempStr = new String[]{FLoadErrorMessage};
	                // Any child other than an identifier or an attribute is reported with code 2.
	                SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", raiseErrors, temp, tempStr);
	                FLoadResult = temp[0];
	                FLoadErrorMessage = tempStr[0];
	              }
	            k++;
	          }
	          while (vLim >= k);
	        }
	      }
	      if (!isSet())
	      {
	        int[] temp = new int[] {FLoadResult}; 
		                String[] tempStr = new String[]{FLoadErrorMessage};
	        
	        SBKMIPCommon.parsingError(5, "Invalid Batch Item", raiseErrors, temp, tempStr);
	        FLoadResult = temp[0];
	        FLoadErrorMessage = tempStr[0];
	      }
	    }
	  }
	  
	  @Override
	  public void assign(
			  TElKMIPRequestBatchItem item)
	  {
		  // Only another notify request can be copied; any other item throws.
		  if(!(item instanceof TElKMIPNotifyRequest))
			  throw new EElKMIPError("Invalid type cast");
	    super.assign(item);
	    this.FUniqueIdentifier = ((TElKMIPNotifyRequest)item).getUniqueIdentifier();
	    // Copies the attribute list through its own assign instead of sharing the other item's
	    // list.
	    this.FAttributes.assign(((TElKMIPNotifyRequest)item).getAttributes());
	  }
	  
	  public String getUniqueIdentifier()
	  {
		  return this.FUniqueIdentifier;
	  }
	  
	  public void setUniqueIdentifier(String val)
	  {
		  this.FUniqueIdentifier = val;
	  }

	  
	  public TElKMIPAttributesList getAttributes()
	  {
		  return this.FAttributes;
	  }
	  
	  static
		{
			fpc_init_typed_consts_helper();
		}
		
		public static void fpc_init_typed_consts_helper()
		{
		}
}
