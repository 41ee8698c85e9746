/*
 * Holds an ordered list of integers as a body part path and converts it to and from an ASN.1
 * SEQUENCE of INTEGERs by overriding the save and load hooks of TElBodyPartReference. saveToTag
 * fills a constrained tag supplied by the caller. loadFromTag replaces the whole array with the
 * integers read from the children of such a tag. setBodyPartPath stores the result of
 * SBBufferUtils.cloneArray, while the array constructor keeps the reference it is given.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElBodyPartPath extends TElBodyPartReference
{
	int[] FBodyPartPath;

static {
	fpc_init_typed_consts_helper();
}

/**
 * Starts with an empty path, so saveToTag throws until a path is set.
 */
public TElBodyPartPath()
{
    FBodyPartPath = new int[0];
}

public TElBodyPartPath(int[] path)
{
    super();
    // Only the reference is stored, so later changes the caller makes to that array show up here.
    FBodyPartPath = path;
}

@Override
public void Destroy()
{
    // The one-element holder lets SBUtils.releaseArray replace the reference, which is written
    // back to the field before the base Destroy runs.
    int [][] arr = new int[1][];
    system.fpc_initialize_array_dynarr(arr, 0);
    arr[0] = FBodyPartPath;
    SBUtils.releaseArray(arr);
    FBodyPartPath = arr[0];
    super.Destroy();
}

public final void setBodyPartPath(int[] Value)
{ 
    FBodyPartPath = SBBufferUtils.cloneArray(Value);
}

@Override
protected void saveToTag(TElASN1CustomTag tag)
{
    // A null or empty path is rejected before the tag type is checked.
    int cnt = FBodyPartPath != null ? FBodyPartPath.length : 0;
    if (cnt == 0)               
        throw new EElCertificateRequestError("BodyPartPath property should contain at least one value");

    TElASN1ConstrainedTag constr_tag = null;
    if (tag instanceof TElASN1ConstrainedTag)      
		constr_tag = (TElASN1ConstrainedTag)tag;                
    else throw new EElCertificateRequestError("Wrong ASN.1 tag type");

	// 48 is the ASN.1 SEQUENCE tag; each element becomes a primitive INTEGER child in order, so
	// the path {1, 3} gives SEQUENCE { INTEGER 1, INTEGER 3 }.
	constr_tag.setTagId((byte)48);
	int min1 = 0;
	int max1 = (FBodyPartPath != null ? FBodyPartPath.length : 0) -1;
	if (max1 >= min1)
	{
		int i = min1 - 1;
		do
		{
			i++;
			TElASN1SimpleTag simple_tag = (TElASN1SimpleTag)constr_tag.getField(constr_tag.addField(false));
			SBASN1Tree.asn1WriteInteger(simple_tag, FBodyPartPath[i]);
		} while(i != max1);
	}
}

@Override
protected void loadFromTag(TElASN1CustomTag tag)
{
	TElASN1ConstrainedTag constr_tag = null;
	if (tag instanceof TElASN1ConstrainedTag) 
		constr_tag = (TElASN1ConstrainedTag)tag; 
	else throw new EElCertificateRequestError("Wrong ASN.1 tag type");

	// The array is resized to the child count, so an empty SEQUENCE yields an empty path; every
	// child must be a simple tag or the cast below throws ClassCastException.
	FBodyPartPath = (int[])system.fpc_setlength_dynarr_generic(FBodyPartPath, 
	    new int[constr_tag.getCount()], false, true);
	int min1 = 0;
	int max1 = constr_tag.getCount() - 1;
	if (max1 >= min1)
	{
		int i = min1 - 1;
		do
		{
		    i++;
		    TElASN1SimpleTag simple_tag = (TElASN1SimpleTag)constr_tag.getField(i);
		    FBodyPartPath[i] = SBASN1Tree.asn1ReadInteger(simple_tag);
		} while(i != max1);
	}
}

public static void fpc_init_typed_consts_helper() { }

public final int[] getBodyPartPath()
{
    return FBodyPartPath;
}
}
