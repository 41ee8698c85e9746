/*
 * Models a KMIP create-split-key request as a batch item that saves itself to a tree of
 * TElKMIPNode objects and loads itself back from one. It stores the object type, split-key method,
 * part count, threshold, optional unique identifier, optional prime field size and a nested
 * template attribute. saveToNode refuses to write until isSet holds, then builds a request-payload
 * child under the header the base class writes. loadFromNode clears the state and walks the
 * payload children, sending every problem to SBKMIPCommon.parsingError through FLoadResult and
 * FLoadErrorMessage. assign copies another instance field by field.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCreateSplitKeyRequest extends obnorix.KMIPCommon.TElKMIPRequestBatchItem
{
	/**
	 * Any int, including 0 or a negative value, can be stored here, so FIsSetSplitKeyParts rather
	 * than the value records whether it was given.
	 */
	protected int FSplitKeyParts;
	protected int FSplitKeyThreshold;
	protected TElKMIPTemplateAttribute FTemplateAttribute;
	/**
	 * Zero means unset: isSet needs this value above 0, and the setter and loader only accept 1..9
	 * as valid.
	 */
	protected int FObjectType;
	protected int FSplitKeyMethod;
	protected String FUniqueIdentifier;
	protected boolean FIsSetSplitKeyParts;
	protected boolean FIsSetSplitKeyThreshold;
	protected byte[] FPrimeFieldSize;
	
	/**
	 * Gives the unique identifier and prime field size non-null empty starting values; the (aTag,
	 * aKey) and no-argument constructors leave them at Java's null, which saveToNode tolerates.
	 */
	public TElKMIPCreateSplitKeyRequest(byte[] aKey)
	{
		super(40,aKey);
		
		FTemplateAttribute = new TElKMIPTemplateAttribute();
		
		FObjectType = 0;
		FSplitKeyMethod = 0;
		
		FUniqueIdentifier = "";
		
		FIsSetSplitKeyParts = false;
		FIsSetSplitKeyThreshold = false;
		FPrimeFieldSize = SBUtils.emptyArray();
	}
	
	/**
	 * Routes every value through the setters, so an out-of-range object type or method throws
	 * EElKMIPError here and the part and threshold set flags become true.
	 */
	public TElKMIPCreateSplitKeyRequest(int aObjectType, int aSplitKeyParts, int aSplitKeyThreshold, int aSplitKeyMethod, byte[] aKey)
	{
		this(aKey);
		
	    setObjectType(aObjectType);
		setSplitKeyParts(aSplitKeyParts);
        setSplitKeyThreshold(aSplitKeyThreshold);
        setSplitKeyMethod(aSplitKeyMethod);	
	}



	  public void Destroy()
	  {
		  // The one-element array lets freeAndNil write a new reference back, which the next line
		  // then copies into the field.
		  Object[] templateAttributeRef = {FTemplateAttribute};
		  obnorix.Base.SBUtils.freeAndNil(templateAttributeRef);
		  FTemplateAttribute = (TElKMIPTemplateAttribute) templateAttributeRef[0];
		  super.Destroy();
	  }
	  

		/**
		 * Parts and threshold keep their old values; only their set flags are reset, and that
		 * alone makes isSet fail until both are set again.
		 */
		protected void clear()
		{
			super.clear();

			FObjectType = 0;
			FSplitKeyMethod = 0;
			FUniqueIdentifier = "";
			FTemplateAttribute.clear();
			
			FIsSetSplitKeyParts = false;
			FIsSetSplitKeyThreshold = false;
			FPrimeFieldSize = obnorix.Base.SBUtils.emptyArray();
		}


		public boolean isSet()
		{
			// Object type and method count as present when positive because 0 is their cleared
			// value, while parts and threshold need their flags; the template attribute must also
			// report itself set.
			return super.isSet() && FObjectType > 0 && FIsSetSplitKeyParts && FIsSetSplitKeyThreshold && 
			       FSplitKeyMethod > 0 && FTemplateAttribute.isSet();
		}
		
		public void saveToNode(TElKMIPNode aNode)
		{
			int reqparams = 0;
			
			// Validation comes before super.saveToNode, so an incomplete request throws without
			// writing anything into aNode.
			if (!isSet())
			{
				throw new EElKMIPError("Invalid Batch Item");
			}
			
			super.saveToNode(aNode);
		
			// addChildNode returns the index of the new payload node, and each later field is
			// added under that index in a fixed order: object type, identifier, parts, threshold,
			// method, prime field size, template.
			reqparams = aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		    aNode.getChildNode(reqparams).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE), 5 /* enum */, FObjectType, null));
		
			// A null or empty identifier writes no tag at all, so setUniqueIdentifier(null) and
			// setUniqueIdentifier("") give the same output.
			if ((FUniqueIdentifier!=null?FUniqueIdentifier.length():0) != 0)
		       aNode.getChildNode(reqparams).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7 /* strings*/, FUniqueIdentifier));
		
			aNode.getChildNode(reqparams).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_PARTS), 2 /* int */, FSplitKeyParts, null));
            aNode.getChildNode(reqparams).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_THRESHOLD), 2 /* int */, FSplitKeyThreshold, null));
			aNode.getChildNode(reqparams).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_METHOD), 5 /* enum */, FSplitKeyMethod, null));
		
			// The prime field size is written only when it holds at least one byte; a null or
			// empty array omits the tag.
			if ((FPrimeFieldSize!=null?FPrimeFieldSize.length:0) > 0)
			aNode.getChildNode(reqparams).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIME_FIELD_SIZE), 4 /* big integer */, FPrimeFieldSize));
			
			if (FTemplateAttribute.isSet())
			{
				// A child is added with no node given, and the child at the returned index is
				// handed to FTemplateAttribute so it can write its own subtree there.
				int tmpidx =  aNode.getChildNode(reqparams).addChildNode(null);
				FTemplateAttribute.saveToNode(aNode.getChildNode(reqparams).getChildNode(tmpidx), TSBKMIPTemplateAttributeType.tatDefault);
			}
			
		}
		
		public void loadFromNode(TElKMIPNode aNode, boolean strict)
		{
			int tagscount = 0;
			boolean parsedobjecttype = false, parsedsplitkeyparts = false, parsedsplitkeythreshold = false,
				parsedsplitkeymethod = false, parsedprimefieldsize = false, parsedtemplateattribute = false, parseduniqueidentifier = false;
			int	i = 0;
			TElKMIPNode batchitemnode = null;
			
			// A wrong tag only reports code 5; the current state is not cleared, and the final
			// isSet check inside the else branch is skipped.
			if (!SBBufferUtils.compareContent( aNode.getTagName(),  SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
			{
				int[] loadResult = {FLoadResult};
				String[] loadErrorMessage = {FLoadErrorMessage};
				obnorix.KMIPCommon.SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, loadResult, loadErrorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = loadErrorMessage[0];
			}
			else
			{
				clear();
				// baseLoadFromNode returns the index of the payload child, or -1 when none was
				// found, which leads to the "Invalid Batch Item" report further down.
				i = baseLoadFromNode(aNode, true);
			
		        if (i > -1)
		        {
					batchitemnode = aNode.getChildNode(i);
					// With, for example, 6 children, tagscount is 5 and the loop visits indices 0
					// through 5; with none it is -1 and the loop does not run.
					tagscount = ( batchitemnode.getChildNodesCount() - 1 );
			
					for (int i_ = 0; tagscount >= i_; i_++)
					{
						// i is reused from the payload index as the current child index, because
						// the payload node is already held in batchitemnode.
						i = i_;
						if (!SBBufferUtils.compareContent( batchitemnode.getChildNode(i).getTagName(),  SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE))
						{
							if (!SBBufferUtils.compareContent( batchitemnode.getChildNode(i).getTagName(),  SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
							{
							  if (!SBBufferUtils.compareContent(batchitemnode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_PARTS))
			                   {
			                     if (!SBBufferUtils.compareContent(batchitemnode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_THRESHOLD))
			                     {
			                       if (!SBBufferUtils.compareContent(batchitemnode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_METHOD))
			                       {
			                         if (!SBBufferUtils.compareContent(batchitemnode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIME_FIELD_SIZE))
			                         {
			                           if (!SBBufferUtils.compareContent(batchitemnode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))
			                           {
			                             int[] loadResult = {FLoadResult};
			                             String[] loadErrorMessage = {FLoadErrorMessage};
			                             // Any child tag outside the seven known ones is reported
			                             // as code 2, and that child is ignored.
			                             SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, loadResult, loadErrorMessage);
			                             FLoadResult = loadResult[0];
			                             FLoadErrorMessage = loadErrorMessage[0];
			                           }
			                           else
			                           {
			                             // Each known tag keeps its own parsed flag; a second
			                             // occurrence reports code 3, but its value is still
			                             // loaded, so the last occurrence wins.
			                             if (!parsedtemplateattribute)
			                             {
			                               parsedtemplateattribute = true;
			                             }
			                             else
			                             {
			                               int[] loadResult = {FLoadResult};
			                               String[] loadErrorMessage = {FLoadErrorMessage};
			                               SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
			                               FLoadResult = loadResult[0];
			                               FLoadErrorMessage = loadErrorMessage[0];
			                             }
			
			                             try
			                             {
			                               // Any Throwable from the nested load is caught and
			                               // reported as code 5 "Invalid Attribute", so one bad
			                               // template does not abort the loop.
			                               FTemplateAttribute.loadFromNode(batchitemnode.getChildNode(i));
			                             }
			                             catch (java.lang.Throwable e)
			                             {                              
			                               int[] loadResult = {FLoadResult};
			                               String[] loadErrorMessage = {FLoadErrorMessage};
			                               SBKMIPCommon.parsingError(5, "Invalid Attribute", strict, loadResult, loadErrorMessage);
			                               FLoadResult = loadResult[0];
			                               FLoadErrorMessage = loadErrorMessage[0];
			                             }
			                           }
			                         }
			                         else
			                         {
			                           if (!parsedprimefieldsize)
			                           {
			                             parsedprimefieldsize = true;
			                           }
			                           else
			                           {
			                             int[] loadResult = {FLoadResult};
			                             String[] loadErrorMessage = {FLoadErrorMessage};
			                             SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
			                             FLoadResult = loadResult[0];
			                             FLoadErrorMessage = loadErrorMessage[0];
			                           }
			                           // The prime field size is taken as raw bytes with no range
			                           // or length check, unlike object type and method.
			                           FPrimeFieldSize = batchitemnode.getChildNode(i).getValueAsByteArray();
			                         }
			                       }
			                       else
			                       {
			                         if (!parsedsplitkeymethod)
			                         {
			                           parsedsplitkeymethod = true;
			                         }
			                         else
			                         {
			                           int[] loadResult = {FLoadResult};
			                           String[] loadErrorMessage = {FLoadErrorMessage};
			                           SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
			                           FLoadResult = loadResult[0];
			                           FLoadErrorMessage = loadErrorMessage[0];
			                         }
			                         // The method is read straight into the field, bypassing the
			                         // throwing setter, so an out-of-range value is still stored
			                         // after the code 4 report.
			                         FSplitKeyMethod = batchitemnode.getChildNode(i).getValueAsInteger();
			                         // valid split key methods are 1..4
			                         if (Integer.compareUnsigned(FSplitKeyMethod - 1, 4) >= 0)
			                         {
			                           int[] loadResult = {FLoadResult};
			                           String[] loadErrorMessage = {FLoadErrorMessage};
			                           SBKMIPCommon.parsingError(4, "Unknown Split Key Method", strict, loadResult, loadErrorMessage);
			                           FLoadResult = loadResult[0];
			                           FLoadErrorMessage = loadErrorMessage[0];
			                         }
			                       }
			                     }
			                     else
			                     {
			                       if (!parsedsplitkeythreshold)
			                       {
			                         parsedsplitkeythreshold = true;
			                       }
			                       else
			                       {
			                         int[] loadResult = {FLoadResult};
			                         String[] loadErrorMessage = {FLoadErrorMessage};
			                         SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
			                         FLoadResult = loadResult[0];
			                         FLoadErrorMessage = loadErrorMessage[0];
			                       }
			                       // The setter is used so the set flag becomes true; any integer,
			                       // including 0, is accepted here.
			                       setSplitKeyThreshold(batchitemnode.getChildNode(i).getValueAsInteger());
			                     }
			                   }
			                   else
			                   {
			                     if (!parsedsplitkeyparts)
			                     {
			                       parsedsplitkeyparts = true;
			                     }
			                     else
			                     {
			                       int[] loadResult = {FLoadResult};
			                       String[] loadErrorMessage = {FLoadErrorMessage};
			                       SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
			                       FLoadResult = loadResult[0];
			                       FLoadErrorMessage = loadErrorMessage[0];
			                     }
			                     setSplitKeyParts(batchitemnode.getChildNode(i).getValueAsInteger());
			                   }
			                 }
			                 else
			                 {
			                   if (!parseduniqueidentifier)
			                   {
			                     parseduniqueidentifier = true;
			                   }
			                   else
			                   {
			                     int[] loadResult = {FLoadResult};
			                     String[] loadErrorMessage = {FLoadErrorMessage};
			                     SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
			                     FLoadResult = loadResult[0];
			                     FLoadErrorMessage = loadErrorMessage[0];
			                   }
			                   FUniqueIdentifier = batchitemnode.getChildNode(i).getValueAsString();
			                 }
			               }
			               else
			               {
			                 if (!parsedobjecttype)
			                 {
			                   parsedobjecttype = true;
			                 }
			                 else
			                 {
			                   int[] loadResult = {FLoadResult};
			                   String[] loadErrorMessage = {FLoadErrorMessage};
			                   SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
			                   FLoadResult = loadResult[0];
			                   FLoadErrorMessage = loadErrorMessage[0];
			                 }
			                 FObjectType = batchitemnode.getChildNode(i).getValueAsInteger();
			                 // valid object types are 1..9
			                 if (Integer.compareUnsigned(FObjectType - 1, 9) >= 0)
			                 {
			                   int[] loadResult = {FLoadResult};
			                   String[] loadErrorMessage = {FLoadErrorMessage};
			                   SBKMIPCommon.parsingError(4, "Unknown Object Type", strict, loadResult, loadErrorMessage);
			                   FLoadResult = loadResult[0];
			                   FLoadErrorMessage = loadErrorMessage[0];
			                 }
			
						}
					}
			      }
			      else
			      {
			        int[] loadResult = {FLoadResult};
			        String[] loadErrorMessage = {FLoadErrorMessage};
			        SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, loadResult, loadErrorMessage);
			        FLoadResult = loadResult[0];
			        FLoadErrorMessage = loadErrorMessage[0];
			      }
			
			      // This catches fields that never appeared, such as a missing threshold or a
			      // template attribute that stayed unset, and reports them as code 5 after the
			      // loop.
			      if (!isSet())
			      {
			        int[] loadResult = {FLoadResult};
			        String[] loadErrorMessage = {FLoadErrorMessage};
			        SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, loadResult, loadErrorMessage);
			        FLoadResult = loadResult[0];
			        FLoadErrorMessage = loadErrorMessage[0];
			      }
		    }
		}
		
		public void assign(TElKMIPRequestBatchItem aSource)
		{
			// Only another TElKMIPCreateSplitKeyRequest is accepted; any other batch item type
			// throws before the base fields are touched.
			if (!(aSource instanceof TElKMIPCreateSplitKeyRequest))
			{
				throw new EElKMIPError("Invalid type cast");
			}
			
			super.assign(aSource);
		
			FObjectType = ((TElKMIPCreateSplitKeyRequest)aSource).getObjectType();
			FUniqueIdentifier = ((TElKMIPCreateSplitKeyRequest)aSource).getUniqueIdentifier();
			FSplitKeyParts = ((TElKMIPCreateSplitKeyRequest)aSource).getSplitKeyParts();
            FSplitKeyThreshold = ((TElKMIPCreateSplitKeyRequest)aSource).getSplitKeyThreshold();
			FSplitKeyMethod = ((TElKMIPCreateSplitKeyRequest)aSource).getSplitKeyMethod();
			// The prime field size goes through setPrimeFieldSize so it is stored via
			// SBBufferUtils.cloneArray, unlike the other fields, which are assigned directly.
			setPrimeFieldSize(((TElKMIPCreateSplitKeyRequest)aSource).getPrimeFieldSize());
		    // The template is assigned into this instance's own TElKMIPTemplateAttribute, so the
		    // source object is not shared.
		    FTemplateAttribute.assign(((TElKMIPCreateSplitKeyRequest)aSource).getTemplateAttribute());
            // The set flags are copied as well, so isSet gives the same answer for parts and
            // threshold as it does on the source.
            FIsSetSplitKeyParts = ((TElKMIPCreateSplitKeyRequest)aSource).getIsSetSplitKeyParts();
            FIsSetSplitKeyThreshold = ((TElKMIPCreateSplitKeyRequest)aSource).getIsSetSplitKeyThreshold();
		}
		
		public final void setObjectType(int value)
		{
			// valid object types are 1..9
			if (Integer.compareUnsigned(value - 1, 9) >= 0)
			{
				throw new EElKMIPError("Unknown Object Type");
			}
			else
			{
				FObjectType = value;
			}
		}
		
		public final void setSplitKeyMethod(int value)
		{
			// valid split key methods are 1..4
			if (Integer.compareUnsigned(value - 1, 4) >= 0)
			{
				throw new EElKMIPError("Unknown Split Key Method");
			}
			else
			{
				FSplitKeyMethod = value;
			}
		}
		
		public final void setPrimeFieldSize(byte[] value)
		{
			FPrimeFieldSize = SBBufferUtils.cloneArray(value);
		}
		
	
	/**
	 * The body is empty, so the static initializer below that calls it does nothing when the class
	 * loads.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static { fpc_init_typed_consts_helper(); }
	
	/**
	 * Only the template attribute is created here; the identifier and prime field size stay null
	 * and the set flags stay false.
	 */
	public TElKMIPCreateSplitKeyRequest(int aTag, byte[] aKey)
	{
		super(aTag,aKey);
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}
	
	public TElKMIPCreateSplitKeyRequest()
	{
		super();
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}
	

	
  public boolean getIsSetSplitKeyParts()
  {
     return FIsSetSplitKeyParts;
  }
  
  public boolean getIsSetSplitKeyThreshold()
  {
     return FIsSetSplitKeyThreshold;
  }
	
   public int getObjectType()
   {
     return FObjectType;
   }
   
   public byte[] getPrimeFieldSize()
   {
      // Returns the stored array itself, so changes made through it show up in what saveToNode
      // writes.
      return FPrimeFieldSize;
   }
   
   public int getSplitKeyMethod()
   {
     return FSplitKeyMethod;
   }
   
   public int getSplitKeyParts()
   {
     return FSplitKeyParts;
   }

   
   public int getSplitKeyThreshold()
   {
     return FSplitKeyThreshold;
   }
   
   
   public TElKMIPTemplateAttribute getTemplateAttribute()
   {
     // Returns the same TElKMIPTemplateAttribute that saveToNode writes and Destroy frees, so
     // callers can fill it in place.
     return FTemplateAttribute;
   }
   
   
   public String getUniqueIdentifier()
   {
     return FUniqueIdentifier;
   }
   
   
   public final void setSplitKeyParts(int value)
   {
      // Any value counts as set, including 0 or a negative count; the threshold setter below works
      // the same way.
      FIsSetSplitKeyParts = true;
   	  FSplitKeyParts = value;
   }
   
   
   public final void setSplitKeyThreshold(int value)
   {
      FIsSetSplitKeyThreshold = true;
   	  FSplitKeyThreshold = value;
   }
   

   
   public void setUniqueIdentifier(String value)
   {
     // No check is made here; saveToNode treats null like an empty string and then omits the
     // identifier tag.
     FUniqueIdentifier = value;
   }
   
}
