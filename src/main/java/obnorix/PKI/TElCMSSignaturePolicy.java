/*
 * Represents the signature policy CMS attribute and converts its value to and from encoded bytes.
 * When FRecalculateValue is set, getValue rebuilds the encoding; otherwise it returns a copy of
 * the cached FValue. setValue parses bytes into the policy OID, the TElCMSHash and a list of owned
 * TElCMSSigPolicyQualifier objects. An implied policy is encoded as a bare ASN.1 NULL instead of
 * the SEQUENCE. Each method here that changes the OID, the implied flag or the qualifier list sets
 * FRecalculateValue, so the next getValue re-encodes.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElCMSSignaturePolicy extends TElCMSProperty 
{
	protected boolean FImplied;
	protected byte[] FPolicyIdentifier;
	/**
	 * Owns its TElCMSSigPolicyQualifier items; removeQualifier, clearQualifiers and Destroy free
	 * them.
	 */
	protected ArrayList FQualifiers;
	protected TElCMSHash FPolicyHash;

	static
	{
		fpc_init_typed_consts_helper();
	}

	  @Override
	  public void Destroy()
	  {
	  	// Frees each owned qualifier before the list itself is released.
	  	clearQualifiers();
	  	{
	    Object[] t = new Object[]{FQualifiers};
	    SBUtils.freeAndNil(t);
	    FQualifiers = (ArrayList) t[0];
	    }
	    {
	    Object[] t1 = new Object[]{FPolicyHash};
	    SBUtils.freeAndNil(t1); 
	    FPolicyHash = (TElCMSHash) t1[0];
	    byte[][] objArray = new byte[][]{FPolicyIdentifier};
	    SBUtils.releaseArray(objArray);
	    FPolicyIdentifier = objArray[0];
	    super.Destroy();
	    }
	  }

	  public final int addQualifier()
	  {
	    TElCMSSigPolicyQualifier result;
	    result = new TElCMSSigPolicyQualifier();
	    int index = FQualifiers.add_2(result);
	    // Only changes to the list, OID or implied flag set this flag. Editing a returned
	    // qualifier's fields through its setters does not.
	    FRecalculateValue = true;
	    return index;
	  }

	  public final void removeQualifier(int i)
	  {
	     ((TElCMSSigPolicyQualifier)FQualifiers.getItem(i)).Free();
	    // The qualifier at this index has just been freed, so any reference to it obtained from
	    // getQualifier must not be used afterwards.
	    FQualifiers.removeAt(i);
	    FRecalculateValue = true;
	  }

	  public final void clearQualifiers()
	  {
	    for(int i = 0, stop = FQualifiers.getCount() - 1; i <= stop; i++)
	    {
	    	
	       ((TElCMSSigPolicyQualifier)FQualifiers.getItem(i)).Free();
	    }
	    FQualifiers.clear();
	    FRecalculateValue = true;
	  }
	  
	  @Override
	  protected byte[] getObjectID()
	  {
	    return TByteArrayConst.assign(SBConstants.SB_OID_SIGNATURE_POLICY);
	  }

	  @Override
	  protected byte[] getValue()
	  {
	    byte[] result = SBUtils.emptyArray();

	    TElASN1ConstrainedTag tag;
	    // The cached path returns a copy of FValue, so callers cannot alter the cache.
	    if (!FRecalculateValue) 
	    {
	      result = SBBufferUtils.cloneArray(FValue);
	    }
	    else
	    {
	      if (!FImplied) 
	      {
	        tag = TElASN1ConstrainedTag.createInstance();
	        try 
	        {
	          tag.setTagId((byte) 48);
	          TElASN1SimpleTag idTag = (TElASN1SimpleTag) tag.getField(tag.addField(false));
	          idTag.setTagId((byte) 6);
	          idTag.setContent(FPolicyIdentifier);

	          // The hash object writes its own SEQUENCE into the second child.
	          FPolicyHash.saveToTag((TElASN1ConstrainedTag) tag.getField(tag.addField(true)));

	          // The qualifiers SEQUENCE is omitted when the list is empty, which leaves a
	          // two-element policy SEQUENCE.
	          if (getQualifierCount() > 0) 
	          {
	            TElASN1ConstrainedTag qualifiersTag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
	            qualifiersTag.setTagId((byte) 48);
	            for(int i = 0, stop = getQualifierCount() - 1; i <= stop; i++)
	            {
	              getQualifier(i).saveToTag((TElASN1ConstrainedTag) qualifiersTag.getField(qualifiersTag.addField(true)));
	            }
	          }

	          // first pass determines the required size, second pass writes the data
	          byte[][] outBuf = new byte[][]{result};
	          int[] len = new int[]{0};
	          tag.saveToBuffer(outBuf, len);
	          result = (byte[]) system.fpc_setlength_dynarr_generic(outBuf[0], new byte[len[0]], false, true);

	          outBuf = new byte[][]{result};
	          tag.saveToBuffer(outBuf, len);
	          result = (byte[]) system.fpc_setlength_dynarr_generic(outBuf[0], new byte[len[0]], false, true);
	        }
	        finally 
	        {
	        	Object[] t = new Object[]{tag};
	          SBUtils.freeAndNil(t);
	          tag = (TElASN1ConstrainedTag)t[0];
	        }
	      }
	      else 
	      {
	        // For an implied policy, the value is the encoded NULL: bytes 05 00.
	        result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[2], false, true);
	        
	        result[0] = 5;
	        result[1] = 0;
	      }

	      // Caches a copy for later calls made while FRecalculateValue is false.
	      FValue = SBBufferUtils.cloneArray(result);
	    }
	    return result;
	  }

	  @Override
	  protected void setValue(byte[] value)
	  {
	    boolean stop;
	    TElASN1ConstrainedTag tag;
	    TElASN1ConstrainedTag subTag;
	    int qualIndex;

	    // Resets the fields before parsing, so a failed parse leaves the policy cleared or partly
	    // filled rather than holding its previous values.
	    clear();
	    super.setValue(value);

	    tag = TElASN1ConstrainedTag.createInstance();
	    try 
	    {
	      if (!tag.loadFromBuffer(value)) 
	      {
	        throw new EElCMSError(9235, "Invalid signature policy");
	      }

	      // The buffer must decode to exactly one top-level element: either NULL (implied) or the
	      // policy SEQUENCE.
	      if (tag.getCount() != 1) 
	      {
	        throw new EElCMSError(9235, "Invalid signature policy");
	      }

	      stop = tag.getField(0).checkType((byte) 5, false);
	      FImplied = stop;
	      
	      if (!stop) 
	      {
	        if (!tag.getField(0).checkType((byte) 48, true)) 
	        {
	          throw new EElCMSError(9235, "Invalid signature policy");
	        }

	        subTag = (TElASN1ConstrainedTag) tag.getField(0);
	        // Accepts two elements (OID and hash) or three (with qualifiers). For example, a
	        // SEQUENCE of four elements throws 9235.
	        if (subTag.getCount() < 2 || subTag.getCount() > 3) 
	        {
	           throw new EElCMSError(9235, "Invalid signature policy");
	        }

	        if (!subTag.getField(0).checkType((byte) 6, false) || !subTag.getField(1).checkType((byte) 48, true)) 
	        {
	          throw new EElCMSError(9235, "Invalid signature policy");
	        }

	        FPolicyIdentifier = ((TElASN1SimpleTag)subTag.getField(0)).getContent();

	        FPolicyHash.loadFromTag((TElASN1ConstrainedTag) subTag.getField(1));

	        if (subTag.getCount() == 3) 
	        {
	          if (!subTag.getField(2).checkType((byte) 48, true)) 
	          {
	            throw new EElCMSError(9235, "Invalid signature policy");
	          }

	          TElASN1ConstrainedTag cTag = (TElASN1ConstrainedTag) (subTag.getField(2));
	          for(int cInd = 0, stop1 = cTag.getCount() - 1; cInd <= stop1; cInd++)
	          {
	            if (!cTag.getField(cInd).checkType((byte) 48, true)) 
	            {
	              throw new EElCMSError(9235, "Invalid signature policy");
	            }
	           
	            qualIndex = addQualifier();
	            try 
	            {
	              getQualifier(qualIndex).loadFromTag((TElASN1ConstrainedTag) cTag.getField(cInd));
	            }
	            catch (Exception e)
	            {
	              // A qualifier that fails to load is dropped unless defaultExceptionHandler asks
	              // for a rethrow, so one bad qualifier does not reject the whole policy.
	              if(SBBaseClasses.defaultExceptionHandler(e, ""))
	                	  throw e;
	              removeQualifier(qualIndex);
	            }
	          }
	        }
	      }
	    }
	    finally 
	    {
	    	Object[] t = new Object[]{tag};
	        SBUtils.freeAndNil(t);
	        tag = (TElASN1ConstrainedTag)t[0];
	    }

	    // addQualifier set the flag during parsing; clearing it here makes getValue return a copy
	    // of FValue instead of re-encoding. For an implied policy the flag stays set, and getValue
	    // regenerates 05 00.
	    if (!FImplied) 
	    {
	      FRecalculateValue = false;
	    }
	  }

	  /**
	   * Clears the hash object in place rather than replacing it, so a reference obtained from
	   * getPolicyHash stays valid.
	   */
	  public final void clear()
	  {
	    clearQualifiers();
	    FPolicyIdentifier = SBUtils.emptyArray();
	    FImplied = false;
	    FPolicyHash.clear();
	    FRecalculateValue = true;
	  }

	  public final TElCMSSigPolicyQualifier getQualifier(int i)
	  {
	    return (TElCMSSigPolicyQualifier) (FQualifiers.getItem(i));
	  }

	  public final int getQualifierCount()
	  {
	    return FQualifiers.getCount();
	  }

	  public final void setPolicyIdentifier(byte[] id)
	  {
	    // Stores a copy of the OID; getPolicyIdentifier returns the stored array itself.
	    FPolicyIdentifier = SBBufferUtils.cloneArray(id);
	    FRecalculateValue = true;
	  }

	  public final void setImplied(boolean v)
	  {
	    FImplied = v;
	    FRecalculateValue = true;
	  }

	  public static void fpc_init_typed_consts_helper() {
		
	  }

	  /**
	   * FImplied starts false. FPolicyIdentifier stays null until clear, setValue or
	   * setPolicyIdentifier assigns it.
	   */
	  public TElCMSSignaturePolicy()
	  {
	    super();
	    FQualifiers = new ArrayList();
	    FPolicyHash = new TElCMSHash();
	  }


	  public boolean getImplied()
	  {
	    return FImplied;
	  }


	  public TElCMSHash getPolicyHash()
	  {
	    return FPolicyHash;
	  }


	  public byte[] getPolicyIdentifier()
	  {
	    return FPolicyIdentifier;
	  }

}
