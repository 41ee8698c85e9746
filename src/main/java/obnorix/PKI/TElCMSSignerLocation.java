/*
 * Builds and parses the CMS signer-location attribute value: an ASN.1 SEQUENCE holding an optional
 * country name under context tag [0], an optional locality name under [1] and optional postal
 * address lines under [2]. Callers edit the parts through the getters and the add, remove and
 * clear methods. Each of those methods sets FRecalculateValue. getValue re-encodes from the parts
 * while that flag is set, and otherwise returns the cached FValue. setValue runs the reverse path:
 * it clears the parts, parses the DER and refills them, and it clears the flag only when a postal
 * address element was seen.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElCMSSignerLocation extends TElCMSProperty
{
	/**
	 * Created in the constructor and kept until Destroy; an empty or null FValue means getValue
	 * leaves the country out.
	 */
	protected TElASN1DirectoryString FCountryName = null;
	protected TElASN1DirectoryString FLocalityName = null;
	/**
	 * Holds one TElASN1DirectoryString per address line; getValue writes at most the first six.
	 */
	protected ArrayList FPostalAddress = null;
	
	public TElCMSSignerLocation()
	{
		super();
        FCountryName = new TElASN1DirectoryString();
        FLocalityName = new TElASN1DirectoryString();
        FPostalAddress = new ArrayList();
    }
	
	/**
	 * Clears the parts first, then releases each owned object through freeAndNil. The one-element
	 * array acts as a by-reference slot, and each field is read back from it so it holds whatever
	 * freeAndNil left there. super.Destroy runs only after all three fields are handled.
	 */
	@Override
	public void Destroy()
	{
		clear();
		Object[] os = { FCountryName };
		SBUtils.freeAndNil(os);
		FCountryName = (TElASN1DirectoryString)os[0];
		Object[] os1 = { FLocalityName };
		SBUtils.freeAndNil(os1);
		FLocalityName = (TElASN1DirectoryString)os1[0];
		Object[] os2 = { FPostalAddress };
		SBUtils.freeAndNil(os2);
		FPostalAddress = (ArrayList)os2[0];
		super.Destroy();
	}
	
	/**
	 * Resets both names to empty strings, which getValue treats as absent, drops all postal lines
	 * and marks the value for re-encoding; setValue calls this first so a parse never merges with
	 * earlier contents.
	 */
	public final void clear()
	{
		FCountryName.FValue = "";
		FLocalityName.FValue = "";
		clearPostalAddressLines();
		FRecalculateValue = true;
	}
	
	/**
	 * Appends an empty directory string and returns its index, which is then passed to
	 * getPostalAddressLine to fill the line; setValue uses exactly this pair for each decoded
	 * line.
	 */
	public final int addPostalAddressLine()
	{
		int result = FPostalAddress.add_2(new TElASN1DirectoryString());
		FRecalculateValue = true;
		return result;
	}
	
	public final void removePostalAddressLine(int index)
	{
		FPostalAddress.removeAt(index);
		FRecalculateValue = true;
	}
	
	public final void clearPostalAddressLines()
	{
		FPostalAddress.clear();
		FRecalculateValue = true;
	}
	
	@Override
	protected byte[] getObjectID()
	{
		return TByteArrayConst.assign(SBConstants.SB_OID_SIGNER_LOCATION);
	}
	
	/**
	 * Re-encodes only when FRecalculateValue is set; otherwise it passes the cached FValue through
	 * cloneArray. Fields are added in the fixed order country, locality, postal address, each only
	 * when present, so an object with nothing set encodes as an empty SEQUENCE (tag 48).
	 */
	@Override
	protected byte[] getValue()
	{
		byte LTBuf[];
		if (FRecalculateValue)
		{
			TElASN1ConstrainedTag root, Tag, aux;
			TElASN1SimpleTag stag;
			byte[] Buf = new byte[0];
			byte[][] aRef;
			int[] sizeRef;
			int LTBufSize;
			
			root = TElASN1ConstrainedTag.createInstance();
			try
			{
				root.setTagId((byte)48);
				// Country goes into a simple tag 0xA0 (context-specific, constructed, number 0)
				// whose content is the full encoding of the directory string, which gives an
				// explicitly tagged [0].
				if ((FCountryName.FValue != null) && (FCountryName.FValue.length() > 0))
				{
					stag = (TElASN1SimpleTag)root.getField(root.addField(false));
					stag.setTagId((byte)(128 | 32));
                    stag.setContent(FCountryName.encode());
                }
				if ((FLocalityName.FValue != null) && (FLocalityName.FValue.length() > 0))
				{
					stag = (TElASN1SimpleTag)root.getField(root.addField(false));
					// Same scheme with context number 1 (0xA1) for the locality.
					stag.setTagId((byte)(128 | 33));
                    stag.setContent(FLocalityName.encode());
                }
				if (FPostalAddress.getCount() > 0)
				{
					// The postal address is a constructed [2] (0xA2) wrapping one SEQUENCE that
					// holds the encoded lines.
					aux = (TElASN1ConstrainedTag)root.getField(root.addField(true));
					aux.setTagId((byte)(128 | 34));
					Tag = (TElASN1ConstrainedTag)aux.getField(aux.addField(true));
					Tag.setTagId((byte)48);
					for (int i = 0; i <= SBUtils.min(FPostalAddress.getCount() - 1, 5L); ++i)
					{
						stag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
						// With the header turned off, each line's encode() bytes are emitted
						// unchanged instead of being wrapped in a further tag.
						stag.setWriteHeader(false);
                        stag.setContent(((TElASN1DirectoryString)FPostalAddress.getItem(i)).encode());
                    }
                }
				// the first pass only reports the required buffer size
				aRef = new byte[][] { Buf };
				sizeRef = new int[] { 0 };
				root.saveToBuffer(aRef, sizeRef);
				LTBufSize = sizeRef[0];
				// LTBuf is sized from the reported length, and the second saveToBuffer fills it.
				// The final resize to sizeRef[0] trims it to the byte count actually written.
				LTBuf = (byte[])system.fpc_setlength_dynarr_generic(aRef[0], new byte[LTBufSize], false, true);
				aRef = new byte[][] { LTBuf };
				root.saveToBuffer(aRef, sizeRef);
				LTBuf = (byte[])system.fpc_setlength_dynarr_generic(aRef[0], new byte[sizeRef[0]], false, true);
			}
			finally
			{
				// Releases the temporary tag tree even when encoding throws; only LTBuf outlives
				// it.
				Object[] os = { root };
				SBUtils.freeAndNil(os);
			}
			// Caches the new encoding in FValue. The flag is not cleared here, so later calls keep
			// re-encoding until setValue clears it.
			FValue = SBBufferUtils.cloneArray(LTBuf);
		}
		else
		{
			LTBuf = SBBufferUtils.cloneArray(FValue);
		}
		return LTBuf;
	}
	
	/**
	 * Expects exactly one outer SEQUENCE whose root has at most three elements. A load failure or
	 * any other shape raises EElCMSError with the signer-location message. Within the root, an
	 * element that fits neither form of its slot does not advance k, so it is tested against the
	 * next slot instead.
	 */
	@Override
	protected void setValue(byte[] value)
	{
		TElASN1ConstrainedTag outer;
		TElASN1ConstrainedTag root;
		TElASN1ConstrainedTag ctag;
		TElASN1CustomTag atag;
		byte[] Buf = new byte[0];
		int i, k;
		int[] sizeRef;
		boolean postalAddressReached = false;
		
		clear();
		byte[][] aRef;

		super.setValue(value);
		outer = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!outer.loadFromBuffer(value))
			{
				throw new EElCMSError(9238, "Invalid signer location");
			}
			if ((outer.getCount() != 1) || !outer.getField(0).checkType((byte)48, true))
			{
				throw new EElCMSError(9238, "Invalid signer location");
			}
			root = (TElASN1ConstrainedTag)outer.getField(0);
			if (root.getCount() > 3)
			{
				throw new EElCMSError(9238, "Invalid signer location");
			}
			// k is the index of the next unread root element; each consumed part advances it.
			k = 0;
			if (root.getCount() > 0)
			{
				// Country may come tagged [0] or as a bare string of universal type 12, 19, 28 or
				// 30 (UTF8String, PrintableString, UniversalString, BMPString); the bare form is
				// decoded straight from the simple tag.
				if (!root.getField(0).checkType((byte)(128 | 32), true))
				{
					if (!root.getField(0).getIsConstrained())
					{
						switch (root.getField(0).getTagId() & 0xFF)
						{
							case 12:
							case 19:
							case 28:
							case 30:
                                {
                                    FCountryName.decode((TElASN1SimpleTag)root.getField(0));
                                    k++;
                                }
								break;
                        }
                    }
                }
				else
				{
					// Tagged form: the [0] must wrap exactly one primitive element. That element
					// is re-serialized with its header through the two-pass saveToBuffer and
					// passed to decode. k advances even when the wrapper has some other count, so
					// the element is consumed while the country stays empty.
					ctag = (TElASN1ConstrainedTag)root.getField(0);
					if (ctag.getCount() == 1)
					{
						if (!ctag.getField(0).getIsConstrained()){
                            atag = ctag.getField(0);
                            aRef = new byte[][] { Buf };
                            sizeRef = new int[] { 0 };
                            atag.saveToBuffer(aRef, sizeRef);
                            Buf = (byte[])system.fpc_setlength_dynarr_generic(aRef[0], new byte[sizeRef[0]], false, true);
                            aRef = new byte[][] { Buf };
                            atag.saveToBuffer(aRef, sizeRef);
                            Buf = (byte[])system.fpc_setlength_dynarr_generic(aRef[0], new byte[sizeRef[0]], false, true);
                            FCountryName.decode(Buf);
                            aRef = new byte[][] { Buf };
                            // Buf is handed to releaseArray through a one-element slot and taken
                            // back from it, so later passes start from what releaseArray left.
                            SBUtils.releaseArray(aRef);
                            Buf = aRef[0];
                        }
                    }
					k++;
                }
				// The locality slot follows the same two forms as the country, using context
				// number 1.
				if (root.getCount() > k)
				{
					if (!root.getField(k).checkType((byte)(128 | 33), true))
					{
						if (!root.getField(k).getIsConstrained())
						{
							switch (root.getField(k).getTagId() & 0xFF)
							{
								case 12:
								case 19:
								case 28:
								case 30:
                                    {
                                        FLocalityName.decode((TElASN1SimpleTag)root.getField(k));
                                        k++;
                                    }
									break;
                            }
                        }
                    }
					else
					{
						ctag = (TElASN1ConstrainedTag)root.getField(k);
						if (ctag.getCount() == 1)
						{
							if (!ctag.getField(0).getIsConstrained()){
                                atag = ctag.getField(0);
                                aRef = new byte[][] { Buf };
                                sizeRef = new int[] { 0 };
                                atag.saveToBuffer(aRef, sizeRef);
                                Buf = (byte[])system.fpc_setlength_dynarr_generic(aRef[0], new byte[sizeRef[0]], false, true);
                                aRef = new byte[][] { Buf };
                                atag.saveToBuffer(aRef, sizeRef);
                                Buf = (byte[])system.fpc_setlength_dynarr_generic(aRef[0], new byte[sizeRef[0]], false, true);
                                FLocalityName.decode(Buf);
                                aRef = new byte[][] { Buf };
                                SBUtils.releaseArray(aRef);
                                Buf = aRef[0];
                            }
                        }
						k++;
                    }
					if (root.getCount() > k)
					{
						// Postal address also has two forms: an untagged SEQUENCE of lines, or a
						// [2] wrapping exactly one SEQUENCE of lines. In both, each primitive
						// child becomes a new line via addPostalAddressLine and decode, and
						// constructed children are skipped. No six-line cap applies when reading.
						if (!root.getField(k).checkType((byte)(128 | 34), true))
						{
							if (root.getField(k).checkType((byte)48, true))
							{
								ctag = (TElASN1ConstrainedTag)root.getField(k);
								for (i = 0; i <= ctag.getCount() - 1; ++i){
                                    if (!ctag.getField(i).getIsConstrained()){
                                        atag = ctag.getField(i);
                                        aRef = new byte[][] { Buf };
                                        sizeRef = new int[] { 0 };
                                        atag.saveToBuffer(aRef, sizeRef);
                                        Buf = (byte[])system.fpc_setlength_dynarr_generic(aRef[0], new byte[sizeRef[0]], false, true);
                                        aRef = new byte[][] { Buf };
                                        atag.saveToBuffer(aRef, sizeRef);
                                        Buf = (byte[])system.fpc_setlength_dynarr_generic(aRef[0], new byte[sizeRef[0]], false, true);
                                        getPostalAddressLine(addPostalAddressLine()).decode(Buf);
                                        aRef = new byte[][] { Buf };
                                        SBUtils.releaseArray(aRef);
                                        Buf = aRef[0];
                                    }
								}
                            }
                        }
						else
						{
							ctag = (TElASN1ConstrainedTag)root.getField(k);
							if (ctag.getCount() == 1)
							{
								if (ctag.getField(0).checkType((byte)48, true))
								{
									ctag = (TElASN1ConstrainedTag)ctag.getField(0);
									for (i = 0; i <= ctag.getCount() - 1; ++i){
                                        if (!ctag.getField(i).getIsConstrained()){
                                            atag = ctag.getField(i);
                                            aRef = new byte[][] { Buf };
                                            sizeRef = new int[] { 0 };
                                            atag.saveToBuffer(aRef, sizeRef);
                                            Buf = (byte[])system.fpc_setlength_dynarr_generic(aRef[0], new byte[sizeRef[0]], false, true);
                                            aRef = new byte[][] { Buf };
                                            atag.saveToBuffer(aRef, sizeRef);
                                            Buf = (byte[])system.fpc_setlength_dynarr_generic(aRef[0], new byte[sizeRef[0]], false, true);
                                            getPostalAddressLine(addPostalAddressLine()).decode(Buf);
                                            aRef = new byte[][] { Buf };
                                            SBUtils.releaseArray(aRef);
                                            Buf = aRef[0];
                                        }
									}
                                }
                            }
                        }
						// Set whenever a third-slot element exists, whether or not it matched
						// either postal form.
						postalAddressReached = true;
                    }
                }
            }
		}
		finally
		{
			Object[] os = { outer };
			SBUtils.freeAndNil(os);
		}
		// the loaded value is only kept as-is when a postal address element was present
		if (postalAddressReached)
		{
			// Otherwise the flag stays true from clear, so getValue rebuilds the value from the
			// decoded parts.
			FRecalculateValue = false;
		}
	}
	
	public final TElASN1DirectoryString getPostalAddressLine(int index)
	{
		return (TElASN1DirectoryString)FPostalAddress.getItem(index);
	}
	
	public final int getPostalAddressLineCount()
	{
		return FPostalAddress.getCount();
	}
	
	/**
	 * Returns the field itself, and edits made through it do not set FRecalculateValue, so a
	 * cached FValue survives them until another mutator runs.
	 */
	public TElASN1DirectoryString getCountryName() {
		return FCountryName;
	}
	
	public TElASN1DirectoryString getLocalityName() {
		return FLocalityName;
	}
	
}
