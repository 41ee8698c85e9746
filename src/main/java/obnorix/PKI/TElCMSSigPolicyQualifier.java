/*
 * Holds one CMS signature policy qualifier and converts it to and from an ASN.1 tree. saveToTag
 * writes a SEQUENCE of an OID followed by a body chosen by FQualifierType: a URI string, a user
 * notice with an optional organization, notice numbers and explicit text, or opaque custom bytes.
 * loadFromTag first resets every field through clear. It then picks the body by comparing the
 * parsed OID with the URI and user-notice OIDs, and falls back to custom. FUseUTF8 is shared by
 * both directions: when writing it picks the UTF8String or VisibleString tag, and when reading it
 * records the tag last seen.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElCMSSigPolicyQualifier extends TObject 
{
	/**
	 * For custom qualifiers, these bytes are written verbatim after the OID. loadFromTag fills the
	 * field with the whole encoded second element, header included.
	 */
	protected byte[] FCustomData;
	protected String FExplicitText;
	/**
	 * Written only by the custom branch of saveToTag; the URI and user-notice branches write their
	 * fixed OIDs instead. loadFromTag stores the parsed OID here for every qualifier type.
	 */
	protected byte[] FID;
	protected String FOrganization;
	protected String FURI;
	protected TSBSigPolicyQualifierType FQualifierType;
	/**
	 * Notice numbers, held as boxed Integers once set; they are encoded only for user-notice
	 * qualifiers.
	 */
	protected ArrayList FNoticeNumbers;
	/**
	 * Selects UTF8String (tag 12) instead of VisibleString (tag 26) for the organization and
	 * explicit text; the URI branch ignores it.
	 */
	protected boolean FUseUTF8;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	  public void Destroy()
	  {
	    {
	    // Each release helper takes a one-element array so it can replace the reference, which is
	    // then copied back into the field.
	    Object[] t = new Object[]{FNoticeNumbers};
	    SBUtils.freeAndNil(t);
	    FNoticeNumbers = (ArrayList) t[0];
	    }
	    byte[][] tempVar = new byte[][]{FID};
	    byte[][] tempVar2 = new byte[][]{FCustomData};
	    SBUtils.releaseArrays(tempVar, tempVar2);
	    FID = tempVar[0];
	    FCustomData = tempVar2[0];
	    String[] t2 =  new String[]{FURI};
	    SBUtils.releaseString(t2);
	    FURI = t2[0];
	    String[] t3 = new String[]{FExplicitText};
	    SBUtils.releaseString(t3);
	    FExplicitText = t3[0];
	    String[] t4 = new String[]{FOrganization};
	    SBUtils.releaseString(t4);
	    FOrganization = t4[0];
	    super.Destroy();
	  }

	/**
	 * Resets the object to an empty custom qualifier; loadFromTag relies on this so no value from
	 * an earlier load survives a parse that leaves a field unset.
	 */
	public final void clear()
	  {
	    clearNoticeNumbers();
	    FID = SBUtils.emptyArray();
	    FQualifierType = TSBSigPolicyQualifierType.spqtCustom;
	    FURI = "";
	    FExplicitText = "";
	    FOrganization = "";
	    FCustomData = SBUtils.emptyArray();
	    FUseUTF8 = false;
	  }

	/**
	 * Appends a null placeholder and returns its index. A value must be stored with
	 * setNoticeNumber before getNoticeNumber unboxes that slot, as loadFromTag does in a single
	 * expression.
	 */
	public final int addNoticeNumber()
	  {
	    return FNoticeNumbers.add((byte[]) null);
	  }

	  public final void removeNoticeNumber(int i)
	  {
	  FNoticeNumbers.removeAt(i);
	  }

	  public final void clearNoticeNumbers()
	  {
	    FNoticeNumbers.clear();
	  }

	  public final int getNoticeNumber(int i)
	  {
	    return (Integer)FNoticeNumbers.getItem(i);
	  }

	  public final void setNoticeNumber(int i, int value)
	  {
	    FNoticeNumbers.setItem(i, value);
	  }

	  public final int getNoticeNumberCount()
	  {
	    return FNoticeNumbers.getCount();
	  }

	  /**
	   * Stores a copy, so later changes to the caller's array do not alter the qualifier.
	   */
	  public final void setCustomData(byte[] data)
	  {
	    FCustomData = SBBufferUtils.cloneArray(data);
	  }

	  public final void setID(byte[] id)
	  {
	    FID = SBBufferUtils.cloneArray(id);
	  }

	  /**
	   * Fills the tag supplied by the caller. The OID child is added before the type switch, so
	   * each branch only has to set its content.
	   */
	  protected final void saveToTag(TElASN1ConstrainedTag tag)
	  {
	    TElASN1ConstrainedTag subTag;
	    TElASN1ConstrainedTag noticeRef;
	    TElASN1ConstrainedTag numbersTag;
	    TElASN1SimpleTag item;
	    TElASN1SimpleTag simpleTag;
	    byte[] s_son;

	    s_son = new byte[0];
	    try 
	    {

	      tag.setTagId((byte) 48);
	      item = (TElASN1SimpleTag) tag.getField(tag.addField(false));
	      item.setTagId((byte) 6);

	      // Dispatches on the enum ordinal: 1 builds a user notice, 2 a custom qualifier, 0 a URI.
	      switch(FQualifierType.fpcOrdinal())
	      {
	        case 1: {
	        	
	        	item.setContent(TByteArrayConst.assign(SBCMS.SB_OID_SPQ_UNOTICE));
	          subTag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
	          subTag.setTagId((byte) 48);
	          // The noticeRef SEQUENCE is written when either part is present, so notice numbers
	          // with an empty organization still get an empty string. Example: empty organization,
	          // no numbers and explicit text "Hi" give a user-notice SEQUENCE holding only the
	          // text string.
	          if ((FOrganization == null?0:FOrganization.length()) > 0 || getNoticeNumberCount() > 0) 
	          {
	            noticeRef = (TElASN1ConstrainedTag) subTag.getField(subTag.addField(true));
	            noticeRef.setTagId((byte) 48);
	            item = (TElASN1SimpleTag) noticeRef.getField(noticeRef.addField(false));
	            if (!FUseUTF8) 
	            {
	              item.setTagId((byte) 26);
	              s_son = SBUtils.bytesOfString(FOrganization);
	            }
	            else
	            {
	              item.setTagId((byte) 12);
	              s_son = SBStrUtils.strToUTF8(FOrganization);
	            }

	            item.setContent(s_son);

	            numbersTag = (TElASN1ConstrainedTag) noticeRef.getField(noticeRef.addField(true));
	            numbersTag.setTagId((byte) 48);

	            // Each notice number becomes an INTEGER (tag 2) in index order.
	            for(int i = 0, stop = getNoticeNumberCount() - 1; i <= stop; i++)
	            {
	              simpleTag = (TElASN1SimpleTag) numbersTag.getField(numbersTag.addField(false));
	              simpleTag.setTagId((byte) 2);
	              SBASN1Tree.asn1WriteInteger(simpleTag, getNoticeNumber(i));
	            }
	          }

	          // Explicit text follows the noticeRef, so loadFromTag finds it at index 0 or 1
	          // depending on whether a noticeRef was written.
	          if ((FExplicitText == null?0:FExplicitText.length()) > 0) 
	          {
	            item = (TElASN1SimpleTag) subTag.getField(subTag.addField(false));
	            if (!FUseUTF8) 
	            {
	              item.setTagId((byte) 26);
	              s_son = SBUtils.bytesOfString(FExplicitText);
	            }
	            else
	            {
	              item.setTagId((byte) 12);
	              s_son = SBStrUtils.strToUTF8(FExplicitText);
	            }

	            item.setContent(s_son);
	          }
	          break;
	        }
	          
	        case 2: {
	          item.setContent(FID);

	          simpleTag = (TElASN1SimpleTag) tag.getField(tag.addField(false));
	          // The custom bytes are emitted without a new tag and length, so FCustomData must
	          // already be a complete encoded element, as loadFromTag stores it.
	          simpleTag.setWriteHeader(false);
	          simpleTag.setContent(FCustomData);

	          break;
	        }
	        
	        case 0: 
	        {
	          item.setContent(TByteArrayConst.assign(SBCMS.SB_OID_SPQ_URI));
	          item = (TElASN1SimpleTag) tag.getField(tag.addField(false));
	          item.setTagId((byte) 22);

	          // The URI is written as an IA5String (tag 22) from its raw bytes; FUseUTF8 has no
	          // effect here.
	          s_son = SBUtils.bytesOfString(FURI); 	          
	          item.setContent(s_son);
	          byte[][] tempVar = new byte[][]{s_son};
	          SBUtils.releaseArray(tempVar);
	          s_son = tempVar[0];
	          break;
	        }
	        
	      }

	    }
	    finally
	    {
	      // Runs on every exit, including exceptions during tag building, to release the last
	      // encoded string buffer.
	      byte[][] tempVar2 = new byte[][]{s_son};
	      SBUtils.releaseArray(tempVar2);
	      s_son = tempVar2[0];
	    }
	  }

	  /**
	   * Throws EElCMSError 9234 on any structural mismatch. Fields decoded before the throw remain
	   * set, because clear runs only at the start.
	   */
	  protected final void loadFromTag(TElASN1ConstrainedTag tag)
	  {
	    TElASN1CustomTag custom;
	    
	    TElASN1ConstrainedTag subTag;
	    
	    TElASN1ConstrainedTag subTag2;
	    
	    int start;
	    byte[][] outBuf;
	    
	    int[] outLen;

	    clear();

	    // The qualifier must be a SEQUENCE of exactly two elements whose first is a primitive OID.
	    if ((tag.getTagId() & 255) != 48 || tag.getCount() != 2 || !tag.getField(0).checkType((byte) 6, false)) 
	    {
	      throw new EElCMSError(9234, "Invalid policy qualifier");
	    }

	    FID = ((TElASN1SimpleTag) tag.getField(0)).getContent();

	    if (SBBufferUtils.compareContent(FID, SBCMS.SB_OID_SPQ_URI)) 
	    {
	      if (!tag.getField(1).checkType((byte) 22, false)) 
	      {
	        throw new EElCMSError(9234, "Invalid policy qualifier");
	      }

	      FURI = SBUtils.stringOfBytes(((TElASN1SimpleTag) tag.getField(1)).getContent());
	      FQualifierType = TSBSigPolicyQualifierType.spqtURI;
	    }
	    else if (SBBufferUtils.compareContent(FID, SBCMS.SB_OID_SPQ_UNOTICE)) 
	    {
	      if (!tag.getField(1).checkType((byte) 48, true)) 
	      {
	        throw new EElCMSError(9234, "Invalid policy qualifier");
	      }

	      subTag = (TElASN1ConstrainedTag) tag.getField(1);
	      start = 0;
	      
	      // A constructed first child is taken as the noticeRef. A primitive first child is
	      // treated as explicit text with no noticeRef.
	      if (subTag.getCount() > 0 && subTag.getField(0).getIsConstrained()) 
	      {
	        if (!subTag.getField(0).checkType((byte) 48, true)) 
	        {
	          throw new EElCMSError(9234, "Invalid policy qualifier");
	        }

	        subTag2 = (TElASN1ConstrainedTag) (subTag.getField(0));

	        // The noticeRef must be exactly a primitive organization string followed by a SEQUENCE
	        // of numbers.
	        if (subTag2.getCount() != 2 || subTag2.getField(0).getIsConstrained() || !subTag2.getField(1).checkType((byte) 48, true)) 
	        {
	          throw new EElCMSError(9234, "Invalid policy qualifier");
	        }

	        // Any tag other than 12 is read as single-byte text, so VisibleString, IA5String and
	        // other string tags all decode the same way.
	        if ((subTag2.getField(0).getTagId() & 255) == 12)
	        {
	          FUseUTF8 = true;
	        }
	        else
	        {
	          FUseUTF8 = false;
	        }
	        if (!FUseUTF8) 
	        {
	          FOrganization = SBUtils.stringOfBytes(((TElASN1SimpleTag) subTag2.getField(0)).getContent());
	        }
	        else
	        {
	          FOrganization = SBStrUtils.utf8ToStr(((TElASN1SimpleTag) subTag2.getField(0)).getContent());
	        }
	        subTag2 = (TElASN1ConstrainedTag) (subTag2.getField(1));
	        // Children that are not INTEGERs are skipped without error, so fewer numbers can be
	        // stored than the SEQUENCE holds.
	        for(int i = 0, stop = subTag2.getCount() - 1; i <= stop; i++)
	        {
	          if ((subTag2.getField(i).checkType((byte) 2, false))) 
	          {
	            setNoticeNumber(addNoticeNumber(), SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)subTag2.getField(i)));
	          }
	        }
	        // Moves the explicit-text lookup past the noticeRef.
	        start = 1;
	      }
	      
	      // Explicit text is optional; a missing or constructed element at start leaves
	      // FExplicitText empty. When both strings are present, FUseUTF8 ends up matching the
	      // explicit text's tag, replacing the value taken from the organization.
	      if (subTag.getCount() > start && !subTag.getField(start).getIsConstrained()) 
	      {
	        if ((subTag.getField(start).getTagId() & 255) == 12)
	        {
	          FUseUTF8 = true;
	        }
	        else
	        {
	          FUseUTF8 = false;
	        }
	        if (!FUseUTF8) 
	        {
	          FExplicitText = SBUtils.stringOfBytes(((TElASN1SimpleTag) subTag.getField(start)).getContent());
	        }
	        else
	        {
	          FExplicitText = SBStrUtils.utf8ToStr(((TElASN1SimpleTag) subTag.getField(start)).getContent());
	        }
	      }
	      FQualifierType = TSBSigPolicyQualifierType.spqtUserNotice;
	    }
	    else 
	    {
	      // first pass determines the required size, second pass writes the data
	      custom = tag.getField(1);
	      // The whole second element is re-encoded into FCustomData. FID stays as parsed, and
	      // FUseUTF8 keeps its cleared value.
	      outBuf = new byte[][]{FCustomData};
	      outLen = new int[]{0};
	      custom.saveToBuffer(outBuf, outLen);
	      FCustomData = outBuf[0];
	      FCustomData = (byte[]) system.fpc_setlength_dynarr_generic(FCustomData, new byte[outLen[0]], false, true);

	      custom = tag.getField(1);
	      outBuf = new byte[][]{FCustomData};
	      custom.saveToBuffer(outBuf, outLen);
	      FCustomData = (byte[]) system.fpc_setlength_dynarr_generic(outBuf[0], new byte[outLen[0]], false, true);

	      FQualifierType = TSBSigPolicyQualifierType.spqtCustom;
	    }

	  }

	public static void fpc_init_typed_consts_helper() {
		
	}

	/**
	 * String and array fields stay null until clear or a setter assigns them. saveToTag's null
	 * checks treat a null organization or explicit text as empty.
	 */
	public TElCMSSigPolicyQualifier()
	  {
		super();
	    FQualifierType = TSBSigPolicyQualifierType.spqtCustom;
	    FNoticeNumbers = new ArrayList();
	    FUseUTF8 = false;
	  }


	/**
	 * Returns the stored array, not a copy, so changing it changes what saveToTag writes.
	 */
	public byte[] getCustomData()
	{
		return FCustomData;
	}

	public String getExplicitText()
	{
		return FExplicitText;
	}

	public byte[] getID()
	{
		return FID;
	}

	public String getOrganization()
	{
		return FOrganization;
	}

	public TSBSigPolicyQualifierType getQualifierType()
	{
		TSBSigPolicyQualifierType result = TSBSigPolicyQualifierType.spqtURI;
		result = FQualifierType;
		return result;
	}

	public String getURI()
	{
		return FURI;
	}

	public boolean getUseUTF8()
	{
		return FUseUTF8;
	}

	public void setExplicitText(String value)
	{
	    FExplicitText = value;
	}


	public void setOrganization(String value)
	{
	    FOrganization = value;
	}


	public void setQualifierType(TSBSigPolicyQualifierType value)
	{
	    FQualifierType = value;
	}


	public void setURI(String value)
	{
	    FURI = value;
	}


	public void setUseUTF8(boolean value)
	{
	    FUseUTF8 = value;
	}

}
