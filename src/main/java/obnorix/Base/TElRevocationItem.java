/*
 * Holds one revoked-certificate entry of a CRL: its serial number, revocation date, the DER bytes
 * of the entry and its extensions. loadFromBuffer parses an ASN.1 SEQUENCE made of an INTEGER
 * serial, a UTCTime or GeneralizedTime date and an optional extensions element, and keeps a
 * re-encoded copy of it in FEncoded. getExtensions creates the extensions object lazily; when the
 * owning CRL uses delayed, non-legacy loading it parses them from the owner's FCRLBinary, using
 * FExtensionsOffset and FExtensionsLength. assign copies another item, and Destroy frees the
 * extensions object.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/*
 *  Represents an individual item of a CRL return by an abstract CRL implementation.
 */
public class TElRevocationItem extends TObject
{
    
    //protected
    protected byte[] FSerialNumber, FEncoded;
    /**
     * CRL whose delayed-load flags and binary getExtensions reads; the no-argument constructor
     * leaves it null, yet getExtensions needs it whenever FExtensions has not been created yet.
     */
    protected TElAbstractCRL FOwner;
    protected Date FRevocationDate;
    /**
     * Position of this entry's extensions inside the owner's FCRLBinary, used only by the delayed
     * path of getExtensions.
     */
    protected long FExtensionsOffset;
    protected int FExtensionsLength;
    /**
     * Created on the first call to getExtensions or assign, and released in Destroy.
     */
    protected TElCRLEntryExtensions FExtensions;

    static
    {
        fpc_init_typed_consts_helper();
    }
    
    //public 
    public Date getRevocationDate()
    {
    	return FRevocationDate;
    }
    public void setRevocationDate(Date value)
    {
    	FRevocationDate = value;
    }
    public byte[] getSerialNumber()
    {
    	return FSerialNumber;
    }

	public byte[] getEncoded()
	{
		return FEncoded;
	}
	
    public TElRevocationItem()
	{
	}
    
    /**
     * Starts with an empty encoding, an empty date and a zero extension range; the serial number
     * stays null until it is set or loaded.
     */
    public TElRevocationItem(TElAbstractCRL crl)
    {
    	this.FOwner = crl;
		this.FEncoded = new byte[0];
		this.FRevocationDate = SBDateUtils.emptyDateTime();
		this.FExtensionsLength = 0;
		this.FExtensionsOffset = 0;
    	return;
    }

    @Override
    public void Destroy()
    {
        // freeAndNil takes a one-element array so it can clear the reference, and reading the slot
        // back stores that result in the field.
        Object[] Object_tmp = new Object[]{this.FExtensions};
        SBUtils.freeAndNil(Object_tmp);
        this.FExtensions = (TElCRLEntryExtensions)Object_tmp[0];
        super.Destroy();
        return;
    }
    
    /**
     * A null item leaves this one unchanged; otherwise serial number, date, encoding and
     * extensions are all taken from item.
     */
    public final void assign(TElRevocationItem item)
    {
    	if (item != null)
    	{
    		this.setSerialNumber(SBBufferUtils.cloneArray(item.getSerialNumber()));
    		this.setRevocationDate(item.getRevocationDate());
    		this.FEncoded = SBBufferUtils.cloneArray(item.getEncoded());
    		if (null == this.FExtensions)
    		{
    			this.FExtensions = new TElCRLEntryExtensions();
    		}
    		// Calling item.getExtensions() may first parse the source item's extensions from its
    		// own owner's binary.
    		this.FExtensions.assign(item.getExtensions());
    	}
    	return;
    }
    
    public final void setSerialNumber(byte[] value)
    {
    	this.FSerialNumber = SBBufferUtils.cloneArray(value);
    	return;
    }
    
    /**
     * Parses symbolLen bytes at offset and throws EElCRLError 8705 when the data is not exactly
     * one SEQUENCE, the serial is not a primitive INTEGER, or the date is not a primitive UTCTime
     * or GeneralizedTime.
     */
    public final void loadFromBuffer(byte[] buffer, int offset, int symbolLen)
    {
    	TElASN1ConstrainedTag tag,element;
    	TSBInteger len = new TSBInteger();
    	byte[] enc = new byte[0];
    	tag = new TElASN1ConstrainedTag();
    	try
    	{
	    	// 48 = ASN.1 SEQUENCE
	    	if (!tag.loadFromBuffer(buffer, offset, symbolLen) || (tag.getCount() != 1) || !tag.getField(0).checkType((byte)48, true))
	    	{
	    		throw new EElCRLError(8705, "Invalid CRL entry");
	    	}
	    	element = (TElASN1ConstrainedTag)tag.getField(0);
	    	// A SEQUENCE with fewer than two elements returns without an error and keeps all
	    	// previous field values.
	    	if (element.getCount() < 2)
	    	{
	    		return;
	    	}
	    	// first pass only computes the encoded size
	    	TSBInteger.assign(0).fpcDeepCopy(len);
	    	// Called with a null buffer, saveToBuffer only reports the required size in len; the
	    	// second call then fills enc.
	    	element.saveToBuffer(null, 0, len);
	    	enc = (byte[])system.fpc_setlength_dynarr_generic(enc, new byte[TSBInteger.assign(len)], false, true);
	    	element.saveToBuffer(enc, 0, len);
	    	// Resizes enc again to the final len, which the second saveToBuffer call may have
	    	// changed.
	    	enc = (byte[])system.fpc_setlength_dynarr_generic(enc, new byte[TSBInteger.assign(len)], false, true);
	    	// 2 = INTEGER, 23 = UTCTime, 24 = GeneralizedTime
	    	if (element.getField(0).getIsConstrained() || ((element.getField(0).getTagId() & 255) != 2))
	    	{
	    		throw new EElCRLError(8705, "Invalid CRL entry");
	    	}
	    	this.FSerialNumber = ((TElASN1SimpleTag)element.getField(0)).getContent();
	    	// Because && binds tighter than ||, this rejects a constrained field, and also any tag
	    	// that is neither 23 nor 24.
	    	if (element.getField(1).getIsConstrained() || ((element.getField(1).getTagId() & 255) != 23) && ((element.getField(1).getTagId() & 255) != 24))
	    	{
	    		throw new EElCRLError(8705, "Invalid CRL entry");
	    	}
	    	if ((element.getField(1).getTagId() & 255) == 23)
	    	{
	    		this.FRevocationDate = SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)element.getField(1)).getContent()), false);
	    	}
	    	else
	    	{
	    		this.FRevocationDate = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)element.getField(1)).getContent()));
	    	}
	    	// Only a third element is read as extensions; any elements after it are ignored.
	    	if (element.getCount() == 3)
	    	{
	    		this.getExtensions().loadFromTag((TElASN1ConstrainedTag)element.getField(2));
	    	}
	    	// FEncoded changes only after every check has passed, but a bad date throws after
	    	// FSerialNumber has already been replaced.
	    	this.FEncoded = enc;
    	}
    	finally
    	{
    		// The parsed tag tree is freed whether parsing succeeds or throws.
    		Object[] Object_tmp = new Object[]{tag};
            SBUtils.freeAndNil(Object_tmp);
            tag = (TElASN1ConstrainedTag)Object_tmp[0];
    	}
    }
    
    public final TElCRLEntryExtensions getExtensions()
    {
    	if (null == this.FExtensions)
    	{
    		this.FExtensions = new TElCRLEntryExtensions();
    		// Without delayed loading, or in legacy mode, this returns a new, unfilled object;
    		// loadFromBuffer fills it through loadFromTag.
    		if (!this.FOwner.FUseDelayedLoad || this.FOwner.FUseLegacyLoadMode)
    		{
    			return this.FExtensions;
    		}
    		TElASN1ConstrainedTag tag = new TElASN1ConstrainedTag();
    		try
    		{
	    		// If the stored range does not parse as one SEQUENCE, the extensions stay
	    		// unfilled, and since FExtensions is now non-null they are never parsed again.
	    		if (tag.loadFromBuffer(this.FOwner.FCRLBinary, (int)this.FExtensionsOffset, this.FExtensionsLength) && (tag.getCount() == 1) && tag.getField(0).checkType((byte)48, true))
	    		{
	    			this.FExtensions.loadFromTag((TElASN1ConstrainedTag)tag.getField(0));
	    		}
    		}
    		finally
    		{
    			Object[] Object_tmp = new Object[]{tag};
                SBUtils.freeAndNil(Object_tmp);
                tag = (TElASN1ConstrainedTag)Object_tmp[0];
    		}
    	}
    	return FExtensions;
    }
    
	public static void fpc_init_typed_consts_helper()
	{
		return;
	}

}
