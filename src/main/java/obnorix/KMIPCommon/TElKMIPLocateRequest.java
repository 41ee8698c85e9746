/*
 * Builds and parses a request batch item carrying search options: maximum items, offset, storage
 * status mask, object group member and a list of attributes. saveToNode writes the base fields,
 * then a Request Payload child holding only the positive numeric fields and the attributes when
 * the list is set. loadFromNode checks the batch item tag, clears, gets the payload index from
 * baseLoadFromNode and walks the payload children by tag. Load errors go to
 * SBKMIPCommon.parsingError with a code, a message and autoClear, with FLoadResult and
 * FLoadErrorMessage passed in and copied back through one-element arrays.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPLocateRequest extends TElKMIPRequestBatchItem
{
	protected int FStorageStatusMask;
	/**
	 * Zero or a negative value means the field is not written on save.
	 */
	protected int FMaximumItems;
	protected int FOffsetItems;
	protected int FObjectGroupMember;
	/**
	 * Owned by this item; freed in Destroy and emptied, not replaced, by clear.
	 */
	protected TElKMIPAttributesList FAttributes;

	public TElKMIPLocateRequest(byte[] uniqueBatchItemID){
		// Passes a fixed operation value together with the batch item ID to the base class.
		super(0x00000008, uniqueBatchItemID);

		this.FAttributes = new TElKMIPAttributesList();
		FMaximumItems = 0;
		FOffsetItems = 0;
		FStorageStatusMask = 0;
		FObjectGroupMember = 0;
	}

	@Override
	public void Destroy()
	{
		// The field is wrapped in a one-element array so freeAndNil can replace the reference, and
		// the element is copied back into the field afterwards.
		Object[] attributes = {this.FAttributes};
		SBUtils.freeAndNil(attributes);
		this.FAttributes = (TElKMIPAttributesList) attributes[0];
		super.Destroy();
	}
	
	@Override
	protected void clear()
	{
		super.clear();
		this.FMaximumItems = 0;
		this.FOffsetItems = 0;
		this.FStorageStatusMask = 0;
		this.FObjectGroupMember = 0;
		// Emptying the existing list keeps any reference taken from getAttributes pointing at this
		// same list.
		this.FAttributes.clear();
	}
	
	@Override
	public boolean isSet()
	{
		// No checks are added, so a request with every field at zero and no attributes is valid
		// whenever the base item is.
		return super.isSet();
	}
	@Override
	public void saveToNode(TElKMIPNode node)
	{
		int i;
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");
	
		super.saveToNode(node);
		// The payload child is always added, even when every field below is skipped.
		i = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		// 2 = integer, 5 = enumeration
		if (this.FMaximumItems > 0)
			node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_MAXIMUM_ITEMS),
																	2,
																	this.FMaximumItems, null));
		// Only positive values are written; an offset of 0 or -5 is omitted and reads back as 0
		// after clear.
		if (this.FOffsetItems > 0)
			node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_OFFSET_ITEMS),
																	2,
																	this.FOffsetItems, null));
		if (this.FStorageStatusMask > 0)
			node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_STORAGE_STATUS_MASK),
																	2,
																	this.FStorageStatusMask, null));
		if (this.FObjectGroupMember > 0)
			node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_GROUP_MEMBER),
																	5,
																	this.FObjectGroupMember, null));
		// Attributes are written into the payload node only when the list reports itself set.
		if (this.FAttributes.isSet())
			this.FAttributes.saveToParentNode(node.getChildNode(i));
	}

	@Override
	public void loadFromNode(TElKMIPNode node, boolean autoClear){
		int i, k, j, l;
		boolean storageStatusMaskLoaded,
						 maximumItemsLoaded,
						 offsetItemsLoaded,
						 groupMemberLoaded;

		// On a wrong tag nothing is cleared, so earlier field values remain.
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			int[] loadResult = {this.FLoadResult};
			String[] loadErrorMessage = {this.FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", autoClear, loadResult, loadErrorMessage);
			this.FLoadResult = loadResult[0];
			this.FLoadErrorMessage = loadErrorMessage[0];
		}
		else
		{
			clear();
			i = baseLoadFromNode(node, true);
			// A negative index from baseLoadFromNode means no usable payload was found.
			if (i <= -1)
			{
				int[] loadResult = {this.FLoadResult};
				String[] loadErrorMessage = {this.FLoadErrorMessage};
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", autoClear, loadResult, loadErrorMessage);
				this.FLoadResult = loadResult[0];
				this.FLoadErrorMessage = loadErrorMessage[0];
			}
			else
			{
				// These flags let a second occurrence of a scalar field be reported as a
				// duplicate; the value read later is still assigned, so the last one wins.
				storageStatusMaskLoaded = false;
				maximumItemsLoaded = false;
				offsetItemsLoaded = false;
				groupMemberLoaded = false;

				// k is the last payload child index; the loop visits l from 0 to k and is skipped
				// when the payload is empty.
				k = node.getChildNode(i).getChildNodesCount() - 1;
				if (k >= 0)
				{
					l = -1;
					do
					{
						l++;
						// Each negated tag test falls through to the next one, in the order
						// maximum items, offset, storage status mask, object group member,
						// attribute; a tag matching none is reported as an unknown field.
						if (!SBBufferUtils.compareContent(node.getChildNode(i).getChildNode(l).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_MAXIMUM_ITEMS))
						{
							if (!SBBufferUtils.compareContent(node.getChildNode(i).getChildNode(l).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OFFSET_ITEMS))
							{
								if (!SBBufferUtils.compareContent(node.getChildNode(i).getChildNode(l).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_STORAGE_STATUS_MASK))
								{
									if (!SBBufferUtils.compareContent(node.getChildNode(i).getChildNode(l).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_GROUP_MEMBER))
									{
										if (!SBBufferUtils.compareContent(node.getChildNode(i).getChildNode(l).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
										{
											int[] loadResult = {this.FLoadResult};
											String[] loadErrorMessage = {this.FLoadErrorMessage};
											SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", autoClear, loadResult, loadErrorMessage);
											this.FLoadResult = loadResult[0];
											this.FLoadErrorMessage = loadErrorMessage[0];
										}
										else
										{
											// The factory picks the concrete attribute class from
											// the node; the instance is added to the list before
											// loading, so it stays in the list even if
											// loadFromNode then fails, and any Throwable from
											// either step becomes a code-5 error.
											TElKMIPAttributeFactory factory = new TElKMIPAttributeFactory();
											try
											{
												try
												{
													j = this.FAttributes.add(factory.createInstance(node.getChildNode(i).getChildNode(l)));
													this.FAttributes.getItem(j).loadFromNode(node.getChildNode(i).getChildNode(l));
												}
												catch (Throwable ex)
												{
													int[] loadResult = {this.FLoadResult};
													String[] loadErrorMessage = {this.FLoadErrorMessage};
													SBKMIPCommon.parsingError(5, "Invalid Attribute", autoClear, loadResult, loadErrorMessage);
													this.FLoadResult = loadResult[0];
													this.FLoadErrorMessage = loadErrorMessage[0];
												}
											}
											finally
											{
												Object[] factoryRef = {factory};
												// The factory is freed in finally on both the
												// success and the error path.
												SBUtils.freeAndNil(factoryRef);
											}
										}
									}
									else
									{
										if (groupMemberLoaded)
										{
											int[] loadResult = {this.FLoadResult};
											String[] loadErrorMessage = {this.FLoadErrorMessage};
											SBKMIPCommon.parsingError(3, "Message contains duplicate fields", autoClear, loadResult, loadErrorMessage);
											this.FLoadResult = loadResult[0];
											this.FLoadErrorMessage = loadErrorMessage[0];
										}
										else
											groupMemberLoaded = true;
										// The value is stored before the range check, so an
										// out-of-range value stays in the field after being
										// reported, whereas setObjectGroupMember throws before
										// assigning.
										this.FObjectGroupMember = node.getChildNode(i).getChildNode(l).getValueAsInteger();
										// only 1 and 2 are known group member values
										if (this.FObjectGroupMember < 1 || this.FObjectGroupMember > 2)
										{
											int[] loadResult = {this.FLoadResult};
											String[] loadErrorMessage = {this.FLoadErrorMessage};
											SBKMIPCommon.parsingError(4, "Unknown Object Group Member", autoClear, loadResult, loadErrorMessage);
											this.FLoadResult = loadResult[0];
											this.FLoadErrorMessage = loadErrorMessage[0];
										}
									}
								}
								else
								{
									if (storageStatusMaskLoaded)
									{
										int[] loadResult = {this.FLoadResult};
										String[] loadErrorMessage = {this.FLoadErrorMessage};
										SBKMIPCommon.parsingError(3, "Message contains duplicate fields", autoClear, loadResult, loadErrorMessage);
										this.FLoadResult = loadResult[0];
										this.FLoadErrorMessage = loadErrorMessage[0];
									}
									else
										storageStatusMaskLoaded = true;

									// The storage status mask is stored with no range check.
									this.FStorageStatusMask = node.getChildNode(i).getChildNode(l).getValueAsInteger();
								}
							}
							else
							{
								if (offsetItemsLoaded)
								{
									int[] loadResult = {this.FLoadResult};
									String[] loadErrorMessage = {this.FLoadErrorMessage};
									SBKMIPCommon.parsingError(3, "Message contains duplicate fields", autoClear, loadResult, loadErrorMessage);
									this.FLoadResult = loadResult[0];
									this.FLoadErrorMessage = loadErrorMessage[0];
								}
								else
									offsetItemsLoaded = true;

								this.FOffsetItems = node.getChildNode(i).getChildNode(l).getValueAsInteger();
							}
						}
						else
						{
							if (maximumItemsLoaded)
							{
								int[] loadResult = {this.FLoadResult};
								String[] loadErrorMessage = {this.FLoadErrorMessage};
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", autoClear, loadResult, loadErrorMessage);
								this.FLoadResult = loadResult[0];
								this.FLoadErrorMessage = loadErrorMessage[0];
							}
							else
								maximumItemsLoaded = true;

							this.FMaximumItems = node.getChildNode(i).getChildNode(l).getValueAsInteger();
						}
					}
					while (!(k == l));
				}
			}
			// This final check runs whether or not the payload was read, including after a failed
			// baseLoadFromNode.
			if (!isSet())
			{
				int[] loadResult = {this.FLoadResult};
				String[] loadErrorMessage = {this.FLoadErrorMessage};
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", autoClear, loadResult, loadErrorMessage);
				this.FLoadResult = loadResult[0];
				this.FLoadErrorMessage = loadErrorMessage[0];
			}
		}
	}

	@Override
	public void assign(TElKMIPRequestBatchItem source){
		if (!(source instanceof TElKMIPLocateRequest))
			throw new EElKMIPError("Invalid type cast");

		super.assign(source);
				
		this.FMaximumItems = ((TElKMIPLocateRequest)source).getMaximumItems();
		this.FOffsetItems = ((TElKMIPLocateRequest)source).getOffsetItems();
		this.FStorageStatusMask = ((TElKMIPLocateRequest)source).getStorageStatusMask();
		this.FObjectGroupMember = ((TElKMIPLocateRequest)source).getObjectGroupMember();
		// Attributes are copied into this item's existing list through the list's own assign, not
		// by sharing the source list.
		this.FAttributes.assign(((TElKMIPLocateRequest)source).getAttributes());
	}

	/**
	 * This constructor creates FAttributes too, which clear, Destroy, save and assign use.
	 */
	public TElKMIPLocateRequest(){ this.FAttributes = new TElKMIPAttributesList(); }

	/**
	 * Lets the caller choose the operation; the numeric fields keep Java's default of 0.
	 */
	public TElKMIPLocateRequest(int operation, byte[] uniqueBatchItemID){
		super(operation, uniqueBatchItemID);
		this.FAttributes = new TElKMIPAttributesList();
	}

	/**
	 * Accepts only 1 or 2, so a caller cannot reset the field to 0 here; clear() does that
	 * instead.
	 */
	public final void setObjectGroupMember(int value)
	{
		// only 1 and 2 are known group member values
		if (value < 1 || value > 2)
			throw new EElKMIPError("Unknown Object Group Member");
		this.FObjectGroupMember = value;
	}
	public int getStorageStatusMask(){return FStorageStatusMask;}
	/**
	 * Setters for the other fields accept any value; zero or negative values are simply left out
	 * when saving.
	 */
	public void setStorageStatusMask(int value){this.FStorageStatusMask = value;}

	public int getMaximumItems(){return FMaximumItems;}
	public void setMaximumItems(int value){this.FMaximumItems = value;}

	public int getOffsetItems(){return this.FOffsetItems;}
	public void setOffsetItems(int value){this.FOffsetItems = value;}

	public int getObjectGroupMember(){return this.FObjectGroupMember;}

	public TElKMIPAttributesList getAttributes(){return this.FAttributes;}
}
