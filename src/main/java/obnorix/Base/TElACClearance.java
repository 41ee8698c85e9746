/*
 * Holds a clearance, made of a policy identifier, a class list and a list of security categories,
 * and reads and writes it as an ASN.1 SEQUENCE. loadFromTag checks the SEQUENCE shape and fills
 * the three parts in order. saveToTag builds the same shape back and adds the category SET only
 * when the list is not empty, so an object read from a two-field SEQUENCE writes two fields again.
 * Destroy frees every category held in the list, including ones added through addSecurityCategory.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElACClearance extends TSBBaseObject
{
	/**
	 * Created with the object and non-null until Destroy; loadFromTag and saveToTag call into it
	 * without a null check.
	 */
	protected TElACClassList FClassList = new TElACClassList();

	protected byte[] FPolicyID = SBUtils.emptyArray();
	protected ArrayList FSecurityCategories = new ArrayList();


	/**
	 * Frees each held category first, then releases the class list, the category list and the
	 * policy bytes, and calls the base Destroy last.
	 */
	public void Destroy()
	{
		for (int i = 0, stop = FSecurityCategories.getCount() - 1; i <= stop; i++)
			((TElACSecurityCategory) (FSecurityCategories.getItem(i))).Free();

		Object[] tempObjects_ = new Object[1];
		tempObjects_[0] = FClassList;
		SBUtils.freeAndNil(tempObjects_);
		FClassList = (TElACClassList) tempObjects_[0];
		tempObjects_[0] = FSecurityCategories;
		SBUtils.freeAndNil(tempObjects_);
		FSecurityCategories = (ArrayList) tempObjects_[0];
		
		byte[][] tempBArrays_ = new byte[1][];

		system.fpc_initialize_array_dynarr(tempBArrays_, 0);
		tempBArrays_[0] = FPolicyID;
        SBUtils.releaseArray(tempBArrays_);
        FPolicyID = tempBArrays_[0];

        super.Destroy();
	}

	/**
	 * Accepts only a SEQUENCE with two or three fields: primitive 0x80 for the policy id,
	 * primitive 0x81 for the class list, and an optional SET (0x31) of categories. Any mismatch
	 * throws error 37377. Categories are appended, so any already held stay in the list.
	 */
	public final void loadFromTag(TElASN1ConstrainedTag tag)
	{
		int i;
		TElASN1ConstrainedTag subtag;
		TElASN1ConstrainedTag cattag;
		TElASN1SimpleTag stag;
		TElACSecurityCategory cat;


		if (!tag.checkType((byte) 0x30, true))
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

		if ((tag.getCount() != 2) && (tag.getCount() != 3))
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

		stag = (TElASN1SimpleTag) tag.getField(0);
		if (!stag.checkType((byte) 0x80, false))
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
		// The raw content bytes are stored as they are, with no OID parsing.
		FPolicyID = stag.getContent();

		stag = (TElASN1SimpleTag) tag.getField(1);
		if (!stag.checkType((byte) 0x81, false))
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
		FClassList.loadFromTag(stag);

		if (tag.getCount() == 3)
		{
			subtag = (TElASN1ConstrainedTag) tag.getField(2);
			if (!subtag.checkType((byte) 0x31, true))
				throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

			// A category that fails to load is freed and the error is rethrown; categories loaded
			// before it stay in the list.
			for (i = 0; i <= subtag.getCount() - 1; i++)
			{
				cattag = (TElASN1ConstrainedTag) subtag.getField(i);
				cat = new TElACSecurityCategory();
				try
				{
					cat.loadFromTag(cattag);
					FSecurityCategories.add_2(cat);
				}
				catch (Throwable e)
				{
					Object[] tempObjects_ = new Object[1];
					tempObjects_[0] = cat;
					SBUtils.freeAndNil(tempObjects_);
					cat = (TElACSecurityCategory) tempObjects_[0];
					throw e;
				}
			}
		}
	}

	public final void saveToTag(TElASN1ConstrainedTag tag)
	{
		int i;
		TElASN1ConstrainedTag subtag;
		TElASN1ConstrainedTag cattag;
		TElASN1SimpleTag stag;


		// The policy field is tagged here; the class list field keeps whatever tag id addField and
		// the class list give it.
		tag.setTagId((byte) 0x30);
		stag = (TElASN1SimpleTag) tag.getField(tag.addField(false));
		stag.setTagId((byte) 0x80);
		stag.setContent(FPolicyID);

		stag = (TElASN1SimpleTag) tag.getField(tag.addField(false));
		FClassList.saveToTag(stag);

		// An empty list writes no SET at all, which matches the two-field form that loadFromTag
		// accepts.
		if (FSecurityCategories.getCount() > 0)
		{
			subtag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
			subtag.setTagId((byte) 0x31);

			for (i = 0; i <= FSecurityCategories.getCount() - 1; i++)
			{
				cattag = (TElASN1ConstrainedTag) subtag.getField(subtag.addField(true));
				((TElACSecurityCategory) FSecurityCategories.getItem(i)).saveToTag(cattag);
			}
		}
	}

	/**
	 * An out-of-range index gives null instead of throwing; with two categories, for example,
	 * index 2 or -1 returns null.
	 */
	public final TElACSecurityCategory getSecurityCategory(int index)
	{
		TElACSecurityCategory result;

		if ((index < 0) || (FSecurityCategories.getCount() <= index))
			result = null;
		else
			result = (TElACSecurityCategory) FSecurityCategories.getItem(index);
		return result;
	}

	public final int getSecurityCategoryCount()
	{
		return FSecurityCategories.getCount();
	}

	/**
	 * Returns the new item's index from the list; the category is held by reference and freed in
	 * Destroy.
	 */
	public final int addSecurityCategory(TElACSecurityCategory category)
	{
		return FSecurityCategories.add_2(category);
	}

	/**
	 * An out-of-range index is ignored silently.
	 */
	public final void removeSecurityCategory(int index)
	{
		if ((index >= 0) && (FSecurityCategories.getCount() > index))
			FSecurityCategories.removeAt(index);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElACClassList getClassList()
	{
		return FClassList;
	}

	public byte[] getPolicyID()
	{
		return FPolicyID;
	}

	/**
	 * Returns the same count as getSecurityCategoryCount.
	 */
	public final int getSecurityCategoriesCount()
	{
		return getSecurityCategoryCount();
	}


	/**
	 * Stores the reference; saveToTag writes it as the content of the 0x80 field.
	 */
	public void setPolicyID(byte[] value)
	{
		FPolicyID = value;
	}

	static
	{
		TElACClearance.fpc_init_typed_consts_helper();
	}
}
