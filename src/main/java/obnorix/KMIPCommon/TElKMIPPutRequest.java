/*
 * Models a KMIP Put request batch item. It holds a unique identifier, a put function limited to 1
 * or 2, an optional replaced identifier, one object of its own and an attribute list. saveToNode
 * first checks isSet, then writes the base batch-item fields followed by a request payload node.
 * loadFromNode reads a batch item node's payload back into the same fields and reports each
 * problem through SBKMIPCommon.parsingError into FLoadResult and FLoadErrorMessage. setPutObject,
 * assign, clear and Destroy free the held object before replacing or dropping it, and setPutObject
 * stores a factory-made copy, not the caller's instance.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPPutRequest extends TElKMIPRequestBatchItem 
{
	/**
	 * Identifier of the object being put; isSet treats null and an empty string alike as missing.
	 */
	protected String FUniqueIdentifier;
	protected TElKMIPObject FPutObject;
	protected TElKMIPAttributesList FAttributes;
	/**
	 * Put function; 0 means unset, and setPutFunction and loadFromNode check any other value
	 * against the range 1..2.
	 */
	protected int FPutFunction;
	/**
	 * isSet requires this only when FPutFunction is 2, but saveToNode writes it whenever it is
	 * non-empty, whatever the put function.
	 */
	protected String FReplacedUniqueIdentifier;

	/**
	 * Resets the payload fields so loadFromNode can refill them. The held object is freed and
	 * nulled, while the attribute list is emptied but kept, since each constructor creates it
	 * once.
	 */
	protected /*override */void clear()
	{
		super.clear();
		FUniqueIdentifier = "";
		FPutFunction = 0;
		FReplacedUniqueIdentifier = "";

		if (FPutObject != null)
		{
			Object[] tempObj = {FPutObject}; 
			// freeAndNil takes a one-element array so it can null the slot, and the result is
			// copied back into the field.
			SBUtils.freeAndNil(tempObj); FPutObject = (TElKMIPObject)tempObj[0]; 
		}
		FAttributes.clear();
	}

	public TElKMIPPutRequest(byte[] tag) 
	{
		super(28, tag);
		FPutObject = null;
		FAttributes = new TElKMIPAttributesList();
		FUniqueIdentifier = "";
		FPutFunction = 0;
		FReplacedUniqueIdentifier = "";
	}
	/** 
Creates a Put Request with given parameters. 
Throws an exception if the put function is invalid.
	 * @param uniqueIdentifier The UniqueIdentifier associated with the object to be "put". 
	 * @param putFunction The put function, 1 or 2. 
	 * @param putObject The object for the "Put" operation. 
	 * @param tag The tag passed to the base batch item. 
	 */

	public TElKMIPPutRequest(String uniqueIdentifier, int putFunction, TElKMIPObject putObject, byte[] tag)  
	{
		super(28, tag);
		FAttributes = new TElKMIPAttributesList();
		FUniqueIdentifier = uniqueIdentifier;
		// setPutFunction throws for a value outside 1..2 before setPutObject runs, so no object
		// copy is made for a bad value. FReplacedUniqueIdentifier stays null here, and isSet and
		// saveToNode read null as empty.
		setPutFunction(putFunction);
		// Stores a copy of putObject made through the object factory, not putObject itself.
		setPutObject(putObject);
	}

	/**
	 * Only the attribute list is created here, so the string fields start as null, which isSet
	 * reports as not set.
	 */
	public TElKMIPPutRequest()
	{
		FAttributes = new TElKMIPAttributesList();
	}

	public TElKMIPPutRequest(int operation, byte[] tag)
	{
		super(operation, tag);
		FAttributes = new TElKMIPAttributesList();
	}

	/**
	 * Frees the attribute list and any held object before the base class tears down its own state,
	 * leaving both fields null.
	 */
	public void Destroy()  
	{
		Object[] tempObj;
		tempObj = new Object[] {FAttributes}; 
		SBUtils.freeAndNil(tempObj); FAttributes = (TElKMIPAttributesList)tempObj[0];
		
		if (FPutObject != null)
		{
			tempObj = new Object[] {FPutObject}; 
			SBUtils.freeAndNil(tempObj); FPutObject = (TElKMIPObject)tempObj[0]; 
		}
		super.Destroy();
	}

	/** 
Returns true if this item is ready to be encoded. 
	 */
	public /* override*/boolean isSet()  
	{
		// Each part must hold: base fields set, a non-empty identifier, a put function above 0,
		// and an object that reports itself set. The null test on FPutObject comes before
		// FPutObject.isSet(), so && skips the call when there is no object.
		boolean Result = super.isSet() && (FUniqueIdentifier != null ? FUniqueIdentifier.length() : 0) != 0 && FPutFunction > 0 && (FPutObject != null) && FPutObject.isSet();

		// put function 2 also needs the identifier of the replaced object
		if (Result && (FPutFunction == 2))
			Result = (FReplacedUniqueIdentifier != null ? FReplacedUniqueIdentifier.length() : 0) != 0;
		return Result;
	}

	/** 
Saves the Put Request to the specified KMIP node. Throws an exception if the request is invalid.
	 * @param rootNode The node to save the request to. 
	 */

	public /* override*/void saveToNode(TElKMIPNode rootNode)  
	{
		int requestPayloadID;

		// Refusing an incomplete item here means no partial payload is appended to rootNode.
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");

		super.saveToNode(rootNode);
		// addChildNode returns the new child's index. Every payload field below is appended under
		// that index, in the order identifier, put function, replaced identifier, object,
		// attributes.
		requestPayloadID = rootNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		rootNode.getChildNode(requestPayloadID).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
		rootNode.getChildNode(requestPayloadID).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PUT_FUNCTION), 5, FPutFunction, null));

		if ((FReplacedUniqueIdentifier != null ? FReplacedUniqueIdentifier.length() : 0) != 0)
			rootNode.getChildNode(requestPayloadID).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REPLACED_UNIQUE_IDENTIFIER), 7, FReplacedUniqueIdentifier));

		if (FPutObject != null)
			FPutObject.saveToNode(rootNode.getChildNode(requestPayloadID).getChildNode(rootNode.getChildNode(requestPayloadID).addChildNode(null)));

		// Attributes go directly under the payload node, and only when the list reports itself
		// set.
		if (FAttributes.isSet())
			FAttributes.saveToParentNode(rootNode.getChildNode(requestPayloadID));
	}

	/** 
Loads the Put Request from the specified KMIP node. Problems found are reported through SBKMIPCommon.parsingError.
	 * @param rootNode The node from which to load the request. 
	 * @param ignoreErrors passed on to SBKMIPCommon.parsingError. 
	 */

	public /* override*/void loadFromNode(TElKMIPNode rootNode, boolean ignoreErrors)  
	{
		long i;
		long j = 0;
		boolean fPutFunctionSet, fUniqueIdentifierSet, fReplacedUniqueIdentifierSet, fPutObjectSet;
		int _tempAttr_id = 0;
		TElKMIPAttributeFactory attrFact;
		fPutFunctionSet = false;
		fUniqueIdentifierSet = false;
		fReplacedUniqueIdentifierSet = false;
		fPutObjectSet = false;

		// Only a batch item node is accepted; any other tag leaves every field as it was and
		// reports the error.
		if (!SBBufferUtils.compareContent(rootNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			// parsingError takes one-element arrays so it can update the load result and message,
			// which are copied back into the fields after each call.
			int[] loadResult = {FLoadResult};
			String[] loadErrorMessage = {FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", ignoreErrors, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
		}
		else
		{
			// clear runs before parsing so values and attributes from an earlier load do not mix
			// with this one.
			clear();
			// The returned index selects the payload child below; a negative value means no usable
			// payload was found.
			i = baseLoadFromNode(rootNode, true);

			if (i <= (long) -(1))
			{
				int[] loadResult = {FLoadResult};
				String[] loadErrorMessage = {FLoadErrorMessage};
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", ignoreErrors, loadResult, loadErrorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = loadErrorMessage[0];
			}
			else
			{
				rootNode = rootNode.getChildNode((int)i);
				// j starts at -1 and is incremented at the top of the do-while, which stops once j
				// reaches the last index, so with 3 children it visits 0, 1 and 2. The guard above
				// skips the loop when the payload has no children.
				j = (long) -(1);

				if (0 <= (long) rootNode.getChildNodesCount() - 1)
					do
					{
						j++;

						/* switch */
						if ((SBBufferUtils.compareContent(rootNode.getChildNode((int)j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)))
						{
							// A repeated field is reported, and if parsingError returns, the value
							// read below still replaces the earlier one, so the last occurrence
							// wins.
							if (fUniqueIdentifierSet)
							{
								int[] loadResult = {FLoadResult};
								String[] loadErrorMessage = {FLoadErrorMessage};
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ignoreErrors, loadResult, loadErrorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = loadErrorMessage[0];
							}
							else
								fUniqueIdentifierSet = true;

							FUniqueIdentifier = rootNode.getChildNode((int)j).getValueAsString();
						}
						else
						{
							if ((SBBufferUtils.compareContent(rootNode.getChildNode((int)j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUT_FUNCTION)))
							{
								if (fPutFunctionSet)
								{
									int[] loadResult = {FLoadResult};
									String[] loadErrorMessage = {FLoadErrorMessage};
									SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ignoreErrors, loadResult, loadErrorMessage);
									FLoadResult = loadResult[0];
									FLoadErrorMessage = loadErrorMessage[0];
								}
								else
									fPutFunctionSet = true;

								FPutFunction = rootNode.getChildNode((int)j).getValueAsInteger();

								// The value is stored before the range check, so a number such as
								// 3 remains in FPutFunction after the error is reported.
								if (!(FPutFunction >= 1) || !(FPutFunction <= 2))
								{
									int[] loadResult = {FLoadResult};
									String[] loadErrorMessage = {FLoadErrorMessage};
									SBKMIPCommon.parsingError(4, "Unknown Put Function", ignoreErrors, loadResult, loadErrorMessage);
									FLoadResult = loadResult[0];
									FLoadErrorMessage = loadErrorMessage[0];
								}
							}
							else
							{
								if ((SBBufferUtils.compareContent(rootNode.getChildNode((int)j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_REPLACED_UNIQUE_IDENTIFIER)))
								{
									if (fReplacedUniqueIdentifierSet)
									{
										int[] loadResult = {FLoadResult};
										String[] loadErrorMessage = {FLoadErrorMessage};
										SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ignoreErrors, loadResult, loadErrorMessage);
										FLoadResult = loadResult[0];
										FLoadErrorMessage = loadErrorMessage[0];
									}
									else
										fReplacedUniqueIdentifierSet = true;

									FReplacedUniqueIdentifier = rootNode.getChildNode((int)j).getValueAsString();
								}
								else
								{
									// Any of the eight managed-object tags counts as the put
									// object, and the factory picks the concrete object type from
									// the tag name.
									if ((SBBufferUtils.compareContent(rootNode.getChildNode((int)j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE)) || (SBBufferUtils.compareContent(rootNode.getChildNode((int)j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SYMMETRIC_KEY)) || (SBBufferUtils.compareContent(rootNode.getChildNode((int)j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY)) || (SBBufferUtils.compareContent(rootNode.getChildNode((int)j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY)) || (SBBufferUtils.compareContent(rootNode.getChildNode((int)j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY)) || (SBBufferUtils.compareContent(rootNode.getChildNode((int)j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA)) || (SBBufferUtils.compareContent(rootNode.getChildNode((int)j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OPAQUE_OBJECT)) || (SBBufferUtils.compareContent(rootNode.getChildNode((int)j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PGP_KEY)))
									{
										if (fPutObjectSet)
										{
											int[] loadResult = {FLoadResult};
											String[] loadErrorMessage = {FLoadErrorMessage};
											SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ignoreErrors, loadResult, loadErrorMessage);
											FLoadResult = loadResult[0];
											FLoadErrorMessage = loadErrorMessage[0];
										}
										else
											fPutObjectSet = true;


										TElKMIPObjectFactory tempObjectFactory = new TElKMIPObjectFactory(); 
										try 
										{
											try
											{
												// Any throwable from creating or loading the object
												// is reported as an invalid object instead of
												// leaving loadFromNode.
												FPutObject = tempObjectFactory.createInstance(rootNode.getChildNode((int)j).getTagName());
												FPutObject.loadFromNode(rootNode.getChildNode((int)j));
											}
											catch (Throwable e)
											{
												int[] loadResult = {FLoadResult};
												String[] loadErrorMessage = {FLoadErrorMessage};
												SBKMIPCommon.parsingError(5, "Invalid Object", ignoreErrors, loadResult, loadErrorMessage);
												FLoadResult = loadResult[0];
												FLoadErrorMessage = loadErrorMessage[0];
											}
										}										
										finally
										{
											// The factory is freed whether or not the object
											// loaded.
											Object[] tempObj = {tempObjectFactory}; 
											SBUtils.freeAndNil(tempObj); tempObjectFactory = (TElKMIPObjectFactory)tempObj[0]; 
										}
									}
									else
									{
										if (SBBufferUtils.compareContent(rootNode.getChildNode((int)j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
										{
											attrFact = new TElKMIPAttributeFactory();
											try
											{
												try
												{
													// The new attribute is added to the list before it
													// loads its value, so it stays in FAttributes even
													// when its loadFromNode throws.
													_tempAttr_id = FAttributes.add(attrFact.createInstance(rootNode.getChildNode((int)j)));
													FAttributes.getItem(_tempAttr_id).loadFromNode(rootNode.getChildNode((int)j));
												}
												catch (Throwable e)
												{
													int[] loadResult = {FLoadResult};
													String[] loadErrorMessage = {FLoadErrorMessage};
													SBKMIPCommon.parsingError(5, "Invalid Attribute", ignoreErrors, loadResult, loadErrorMessage);
													FLoadResult = loadResult[0];
													FLoadErrorMessage = loadErrorMessage[0];
												}
											}
											finally
											{
												Object[] tempObj = {attrFact}; 
												SBUtils.freeAndNil(tempObj); attrFact = (TElKMIPAttributeFactory)tempObj[0]; 
											}
										}
										else
										{
											int[] loadResult = {FLoadResult};
											String[] loadErrorMessage = {FLoadErrorMessage};
											SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", ignoreErrors, loadResult, loadErrorMessage);
											FLoadResult = loadResult[0];
											FLoadErrorMessage = loadErrorMessage[0];
										}
									}
								}
							}
						}
					}
					while (!(j == (long) rootNode.getChildNodesCount() - 1));
			}
			// Runs after the payload loop, and also after a missing payload was reported, so an
			// incomplete request is reported even when each field parsed without error.
			if (!this.isSet())
			{
				int[] loadResult = {FLoadResult};
				String[] loadErrorMessage = {FLoadErrorMessage};
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", ignoreErrors, loadResult, loadErrorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = loadErrorMessage[0];
			}
		}
	}

	public /* override*/void assign(TElKMIPRequestBatchItem source) 
	{
		// Only another Put request can be copied; any other batch item type throws.
		if (!(source instanceof TElKMIPPutRequest))
			throw new EElKMIPError("Invalid type cast");

		super.assign(source);
		FUniqueIdentifier = ((TElKMIPPutRequest)source).getUniqueIdentifier();
		FPutFunction = ((TElKMIPPutRequest)source).getPutFunction();
		FReplacedUniqueIdentifier = ((TElKMIPPutRequest)source).getReplacedUniqueIdentifier();
		// Attributes are copied through the list's own assign. The object goes through
		// setPutObject, which frees the current object and stores a factory-made copy of the
		// source's object.
		FAttributes.assign(((TElKMIPPutRequest)source).getAttributes());
		setPutObject(((TElKMIPPutRequest)source).getPutObject());
	}

	/** 
The identifier by which the object to be "put" is known.
	 */
	public String getUniqueIdentifier()
	{
		return FUniqueIdentifier;
	}

	/** 
The identifier by which the object to be "put" is known.
	 */
	public void setUniqueIdentifier(String Value)
	{
		FUniqueIdentifier = Value;
	}

	/** 
The put function, 1 or 2. Indicates how the object is to be "put"
	 */
	public int getPutFunction()
	{
		return FPutFunction;
	}

	/** 
The put function, 1 or 2. Indicates how the object is to be "put"
	 */
	public final void setPutFunction(int Value)
	{
		// Accepts only 1 or 2; for example 0 or 3 throws and leaves the current value unchanged.
		if (!(Value >= 1) || !(Value <= 2))
			throw new EElKMIPError("Unknown Put Function");

		FPutFunction = Value;
	}

	/** 
The unique identifier of the object to be replaced by the operation, required if the Put Function is equal to 2.
	 */
	public String getReplacedUniqueIdentifier()
	{
		return FReplacedUniqueIdentifier;
	}

	/** 
The unique identifier of the object to be replaced by the operation, required if the Put Function is equal to 2.
	 */
	public void setReplacedUniqueIdentifier(String Value)
	{
		FReplacedUniqueIdentifier = Value;
	}

	public TElKMIPAttributesList getAttributes()
	{
		return FAttributes;
	}

	/** 
The object to be put on server. 
	 */
	public TElKMIPObject getPutObject()
	{
		return FPutObject;
	}

	/** 
The object to be put on server. 
	 */
	public final void setPutObject(TElKMIPObject Value)
	{
		Object[] tempObj;
		// The current object is freed first, so passing null clears the put object.
		if (FPutObject != null)
		{
			tempObj = new Object[] {FPutObject}; 
			SBUtils.freeAndNil(tempObj); FPutObject = (TElKMIPObject)tempObj[0]; 
		}

		if (Value != null)
		{
			TElKMIPObjectFactory tempObjectFactory = new TElKMIPObjectFactory();
			try
			{
				// The factory builds a new instance of the same kind as Value, and assign copies
				// Value's contents into it, so the caller keeps its own object.
				FPutObject = tempObjectFactory.createInstance(Value);
				FPutObject.assign(Value);
			}
			finally
			{
				tempObj = new Object[] {tempObjectFactory}; 
				SBUtils.freeAndNil(tempObj); tempObjectFactory = (TElKMIPObjectFactory)tempObj[0]; 
			}
		}
	}

	/**
	 * Empty; the static block below calls it once when the class is loaded.
	 */
	public static  void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

}
