/*
 * Holds a KMIP Validate request batch item: a list of certificates, a list of unique identifier
 * strings and an optional validity date. saveToNode writes them under a new request payload child
 * of the parent node, with certificates first, then identifiers, then the date if set.
 * loadFromNode clears the item and reads that payload back, routing each child by its tag. Every
 * load error goes through SBKMIPCommon.parsingError, which gets raiseErrors plus the current
 * FLoadResult and FLoadErrorMessage in one-element arrays; the values it leaves there are copied
 * back into the fields. All three constructors create both lists, and Destroy releases them.
 */
package obnorix.KMIPCommon;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;

public class TElKMIPValidateRequest extends TElKMIPRequestBatchItem
{
	/**
	 * Only meaningful while FIsSetValidityDate is true; clear drops the flag but leaves the old
	 * Date reference in place.
	 */
	protected Date FValidityDate;
	
	protected boolean FIsSetValidityDate;
	
	protected TElKMIPCertificateList FCertificates;
	
	protected TElStringList FUniqueIdentifiers;
	
	/**
	 * Checks only the upper bound: with two identifiers, Index 2 throws EElKMIPError, while Index
	 * 1 returns the second string.
	 */
	protected final String getUniqueIdentifiers(int Index)
	{
		String Result = "";
		if (FUniqueIdentifiers.getCount() <= Index)
			throw new EElKMIPError("List index out of bounds");
		Result = FUniqueIdentifiers.getString(Index);
		return Result;
	}
	
	/**
	 * loadFromNode calls this first, so reloading an instance replaces earlier certificates and
	 * identifiers instead of appending to them.
	 */
	protected void clear()
	{
		super.clear();
		FIsSetValidityDate = false;
		FCertificates.clear();
		if (FUniqueIdentifiers.getCount() > 0)
			clearUniqueIdentifiers();
	}
	
	/**
	
	Call this method to verify that the value in the record is plausible.
	If false is returned, then the value must be corrected before
	the structure can be used to issue a requested KMIP operation.
	
	@returns true if the value in the object looks plausible, false otherwise.
	
	*/
	public boolean isSet()
	{
		// Adds no request-specific check, so a request with no certificates, no identifiers and no
		// date passes whenever the base item is set.
		return super.isSet();
	}
	
	/**
	 * freeAndNil takes each field wrapped in a one-element array so it can write the released
	 * reference back; the identifier list is emptied before it is released.
	 */
	public void Destroy()
	{
		Object[] tempObject_FCertificates = { FCertificates };
		SBUtils.freeAndNil(tempObject_FCertificates);
		FCertificates = (TElKMIPCertificateList) tempObject_FCertificates[0];
		if (FUniqueIdentifiers.getCount() > 0)
			clearUniqueIdentifiers();
		Object[] tempObject_FUniqueIdentifiers = { FUniqueIdentifiers };
		SBUtils.freeAndNil(tempObject_FUniqueIdentifiers);
		FUniqueIdentifiers = (TElStringList) tempObject_FUniqueIdentifiers[0];
		super.Destroy();
	}
	
	/**
	
	Call this method to save the instance data to the passed node.
	
	Owner node for the operation.
	
	*/
	public void saveToNode(TElKMIPNode parentNode)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");
		super.saveToNode(parentNode);
		// addChildNode returns the new child's index, and getChildNode turns that index back into
		// the node that gets filled.
		TElKMIPNode node = parentNode.getChildNode(parentNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD))));
		for (int i = 0, stop = FCertificates.getCount() - 1; i <= stop; i++)
		{
			// A certificate whose isSet is false is skipped silently; each saved one fills an
			// empty child slot created by addChildNode(null).
			if (FCertificates.getItem(i).isSet())
				FCertificates.getItem(i).saveToNode(node.getChildNode(node.addChildNode(null)));
		}
		for (int i = 0, stop = FUniqueIdentifiers.getCount() - 1; i <= stop; i++)
		{
			// Each identifier becomes its own child in list order, so loadFromNode rebuilds the
			// list in the same order.
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifiers.getString(i)));
		}
		if (FIsSetValidityDate)
		{
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDITY_DATE), FValidityDate));
		}
	}
	
	/**
	
	Call this method to load the instance data from the passed node.
	
	Owner node for the operation.
	
	*/
	public void loadFromNode(TElKMIPNode parentNode, boolean raiseErrors)
	{
		if (!SBBufferUtils.compareContent(parentNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			// parsingError may change the result and the message through these arrays, so both are
			// copied back after the call; every error site below repeats this pattern.
			int[] tempVar_FLoadResult = new int[] { FLoadResult };
			String[] tempVar_FLoadErrorMessage = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar_FLoadErrorMessage, 0);
			tempVar_FLoadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", raiseErrors, tempVar_FLoadResult, tempVar_FLoadErrorMessage);
		FLoadResult = tempVar_FLoadResult[0];
		FLoadErrorMessage = tempVar_FLoadErrorMessage[0];
		}
		 else
		{
			clear();
			// A negative index means no request payload was found, which is reported as an invalid
			// batch item in the else branch.
			int RequestPayloadIndex = baseLoadFromNode(parentNode, true);
			if (RequestPayloadIndex > -1)
			{
				TElKMIPNode node = parentNode.getChildNode(RequestPayloadIndex);
				boolean ValidityDateLoaded = false;
				for (int i = 0, stop = node.getChildNodesCount() - 1; i <= stop; i++)
				{
					if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE))
					{
						try
						{
							// add returns the index of the new entry, which is then loaded from
							// the child node. A failure is reported as "Invalid Object", and if
							// parsingError returns, the loop goes on with the next child.
							FCertificates.getItem(FCertificates.add()).loadFromNode(node.getChildNode(i));
						}
						 catch (Throwable tempException)
						{
							int[] tempVar_FLoadResult1 = new int[] { FLoadResult };
							String[] tempVar_FLoadErrorMessage1 = new String[1];
							system.fpc_initialize_array_unicodestring(tempVar_FLoadErrorMessage1, 0);
							tempVar_FLoadErrorMessage1[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(5, "Invalid Object", raiseErrors, tempVar_FLoadResult1, tempVar_FLoadErrorMessage1);
		FLoadResult = tempVar_FLoadResult1[0];
		FLoadErrorMessage = tempVar_FLoadErrorMessage1[0];
						}
					}
					 else
					if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
					{
						addUniqueIdentifier(node.getChildNode(i).getValueAsString());
					}
					 else
					if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDITY_DATE))
					{
						// A second Validity Date child is reported as a duplicate field; if
						// parsingError returns, the later value still replaces the earlier one
						// through setValidityDate.
						if (!ValidityDateLoaded)
							ValidityDateLoaded = true;
						 else
						{
							int[] tempVar_FLoadResult2 = new int[] { FLoadResult };
							String[] tempVar_FLoadErrorMessage2 = new String[1];
							system.fpc_initialize_array_unicodestring(tempVar_FLoadErrorMessage2, 0);
							tempVar_FLoadErrorMessage2[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseErrors, tempVar_FLoadResult2, tempVar_FLoadErrorMessage2);
		FLoadResult = tempVar_FLoadResult2[0];
		FLoadErrorMessage = tempVar_FLoadErrorMessage2[0];
						}
						setValidityDate(node.getChildNode(i).getValueAsDateTime());
					}
					 else
					{
						// Any tag other than Certificate, Unique Identifier or Validity Date is
						// reported as an unknown field.
						int[] tempVar_FLoadResult3 = new int[] { FLoadResult };
						String[] tempVar_FLoadErrorMessage3 = new String[1];
						system.fpc_initialize_array_unicodestring(tempVar_FLoadErrorMessage3, 0);
						tempVar_FLoadErrorMessage3[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", raiseErrors, tempVar_FLoadResult3, tempVar_FLoadErrorMessage3);
		FLoadResult = tempVar_FLoadResult3[0];
		FLoadErrorMessage = tempVar_FLoadErrorMessage3[0];
					}
				}
			}
			 else
			{
				int[] tempVar_FLoadResult4 = new int[] { FLoadResult };
				String[] tempVar_FLoadErrorMessage4 = new String[1];
				system.fpc_initialize_array_unicodestring(tempVar_FLoadErrorMessage4, 0);
				tempVar_FLoadErrorMessage4[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", raiseErrors, tempVar_FLoadResult4, tempVar_FLoadErrorMessage4);
		FLoadResult = tempVar_FLoadResult4[0];
		FLoadErrorMessage = tempVar_FLoadErrorMessage4[0];
			}
			// Runs after both branches, so a batch item with no payload is reported once above and
			// can be reported again here.
			if (!isSet())
			{
				int[] tempVar_FLoadResult5 = new int[] { FLoadResult };
				String[] tempVar_FLoadErrorMessage5 = new String[1];
				system.fpc_initialize_array_unicodestring(tempVar_FLoadErrorMessage5, 0);
				tempVar_FLoadErrorMessage5[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", raiseErrors, tempVar_FLoadResult5, tempVar_FLoadErrorMessage5);
		FLoadResult = tempVar_FLoadResult5[0];
		FLoadErrorMessage = tempVar_FLoadErrorMessage5[0];
			}
		}
	}
	
	/**
	
	Creates a copy of the given batch item instance.
	
	*/
	public void assign(TElKMIPRequestBatchItem srcItem)
	{
		if (!(srcItem instanceof TElKMIPValidateRequest))
			throw new EElKMIPError("Invalid type cast");
		super.assign(srcItem);
		// Both lists are copied through their own assign methods, while the Date reference itself
		// is shared with the source item.
		FCertificates.assign(((TElKMIPValidateRequest) (srcItem)).getCertificates());
		FUniqueIdentifiers.assign(((TElKMIPValidateRequest) (srcItem)).FUniqueIdentifiers);
		FValidityDate = ((TElKMIPValidateRequest) (srcItem)).getValidityDate();
		FIsSetValidityDate = ((TElKMIPValidateRequest) (srcItem)).getIsSetValidityDate();
	}
	
	/**
	 * Passes the fixed operation value 23 to the base; the two-argument constructor takes the
	 * operation from the caller instead.
	 */
	public TElKMIPValidateRequest(byte[] payload)
	{
		super(23, payload);
		FIsSetValidityDate = false;
		FCertificates = new TElKMIPCertificateList();
		FUniqueIdentifiers = new TElStringList();
	}
	
	
	
	public TElKMIPCertificateList getCertificates()
	{
		return FCertificates;
	}

	/**
	
	Returns whether the ValidityDate field is set
	
	*/
	public boolean getIsSetValidityDate()
	{
		return FIsSetValidityDate;
	}

	public Date getValidityDate()
	{
		return FValidityDate;
	}

	/**
	
	Specifies the ValidityDate parameter.
	The Date field determines the point in time for which the certificate is being validated.
	
	*/
	public final void setValidityDate(Date Value)
	{
		FIsSetValidityDate = true;
		FValidityDate = Value;
	}
	
	/**
	 * Same result and same bounds check as getUniqueIdentifierAt; both delegate to
	 * getUniqueIdentifiers.
	 */
	public final String getUniqueIdentifier(int i)
	{
		String result;
		result = getUniqueIdentifiers(i);
		return result;
	}
	
	public final int getUniqueIdentifiersCount()
	{
		int result;
		result = FUniqueIdentifiers.getCount();
		return result;
	}
	
	public final void removeUniqueIdentifier(int i)
	{
		FUniqueIdentifiers.removeAt(i);
	}
	
	/**
	 * Returns the index the list gives the new string; loadFromNode ignores it.
	 */
	public final int addUniqueIdentifier(String s)
	{
		int result;
		result = FUniqueIdentifiers.add(s);
		return result;
	}
	
	public final void clearUniqueIdentifiers()
	{
		FUniqueIdentifiers.clear();
	}
	
	public final String getUniqueIdentifierAt(int index)
	{
		return getUniqueIdentifiers(index);
	}

	/**
	 * Calls the base class's no-argument constructor implicitly and relies on Java's default of
	 * false for FIsSetValidityDate.
	 */
	public TElKMIPValidateRequest()
	{
		FCertificates = new TElKMIPCertificateList();
		FUniqueIdentifiers = new TElStringList();
	}

	public TElKMIPValidateRequest(int operation, byte[] payload)
	{
		super(operation, payload);
		FIsSetValidityDate = false;
		FCertificates = new TElKMIPCertificateList();
		FUniqueIdentifiers = new TElStringList();
	}
}
