/*
 * Creates an empty KMIP managed object of the right concrete class, chosen either from the runtime
 * class of an existing object or from a tag byte array. Both overloads test the same eight object
 * classes in the same order and throw an Unknown Object error for anything else. The new object
 * holds no data, so the caller must fill it and then owns it.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TSBBaseObject;

public class TElKMIPObjectFactory  extends TSBBaseObject
{
	@Override
	public void Destroy()
	{
	  super.Destroy();
	}
	
	public final TElKMIPObject createInstance(
			TElKMIPObject nodeType)
	{
	  TElKMIPObject result;

	  // The instanceof tests run in order, so if one listed class extended another, the earlier
	  // test would decide. Only the type of nodeType is used; none of its contents are copied.
	  if (nodeType instanceof TElKMIPCertificateObject)
	    result = new TElKMIPCertificateObject();
	  else
	    if (nodeType instanceof TElKMIPSymmetricKeyObject)
	      result = new TElKMIPSymmetricKeyObject();
	    else
	      if (nodeType instanceof TElKMIPPublicKeyObject)
	        result = new TElKMIPPublicKeyObject();
	      else
	        if (nodeType instanceof TElKMIPPrivateKeyObject)
	          result = new TElKMIPPrivateKeyObject();
	        else
	          if (nodeType instanceof TElKMIPSplitKeyObject)
	            result = new TElKMIPSplitKeyObject();
	          else
	            if (nodeType instanceof TElKMIPSecretDataObject)
	              result = new TElKMIPSecretDataObject();
	            else
	              if (nodeType instanceof TElKMIPOpaqueObject)
	                result = new TElKMIPOpaqueObject();
	              else
	                if (nodeType instanceof TElKMIPPGPKeyObject)
	                  result = new TElKMIPPGPKeyObject();
	                else
	                  throw new EElKMIPError("Unknown Object");
	  return result;
	}
	
	public final TElKMIPObject createInstance(
			byte tag[])
	{
	  TElKMIPObject result;

	  // Tags are compared by content, so any array with the same bytes as a known tag selects that
	  // class; a tag that matches none ends in the Unknown Object error.
	  if (SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE))
	    result = new TElKMIPCertificateObject();
	  else
	    if (SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_SYMMETRIC_KEY))
	      result = new TElKMIPSymmetricKeyObject();
	    else
	      if (SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY))
	        result = new TElKMIPPublicKeyObject();
	      else
	        if (SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY))
	          result = new TElKMIPPrivateKeyObject();
	        else
	          if (SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY))
	            result = new TElKMIPSplitKeyObject();
	          else
	            if (SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA))
	              result = new TElKMIPSecretDataObject();
	            else
	              if (SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_OPAQUE_OBJECT))
	                result = new TElKMIPOpaqueObject();
	              else
	                if (SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_PGP_KEY))
	                  result = new TElKMIPPGPKeyObject();
	                else
	                  throw new EElKMIPError("Unknown Object");
	  return result;
	}
	
	
	  static
	  {
		  fpc_init_typed_consts_helper();
	  }
	  
	  public static void fpc_init_typed_consts_helper()
	  {
	  }
}
