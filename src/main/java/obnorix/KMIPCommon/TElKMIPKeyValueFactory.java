/*
 * Builds empty key value objects of the right concrete kind, either to match an existing key value
 * or to match a parsed Key Value node. For a node, the tag is checked first. A node of tag type 8
 * gives a wrapped value; otherwise the first Key Material child decides, by its own tag type and
 * the caller's key material type code. The returned object is unfilled, so the caller loads or
 * assigns its contents afterwards. Inputs that match no branch end in EElKMIPError.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TSBBaseObject;

public class TElKMIPKeyValueFactory extends TSBBaseObject 
{
    static {
        fpc_init_typed_consts_helper();
    }
    
    @Override public void Destroy() {
        
		super.Destroy();
    }
    
	/**
	 * Returns a new, empty instance of the same class as the template, so its contents still have
	 * to be assigned. A null template or a class not listed here matches no test and throws
	 * "Invalid Key Value".
	 */
	public final TElKMIPKeyValue createInstance(TElKMIPKeyValue template)
	{
		TElKMIPKeyValue result = null; 
		if (template instanceof TElKMIPTransparentECPublicKeyValue) 
			result = new TElKMIPTransparentECPublicKeyValue(); 
		else if (template instanceof TElKMIPTransparentECPrivateKeyValue) 
			result = new TElKMIPTransparentECPrivateKeyValue(); 
		else if (template instanceof TElKMIPTransparentDHPublicKeyValue) 
			result = new TElKMIPTransparentDHPublicKeyValue(null, null, null); 
		else if (template instanceof TElKMIPTransparentDHPrivateKeyValue) 
			result = new TElKMIPTransparentDHPrivateKeyValue(null, null, null); 
		else if (template instanceof TElKMIPTransparentRSAPublicKeyValue) 
			result = new TElKMIPTransparentRSAPublicKeyValue(null, null); 
		else if (template instanceof TElKMIPTransparentRSAPrivateKeyValue) 
			result = new TElKMIPTransparentRSAPrivateKeyValue(null); 
		else if (template instanceof TElKMIPTransparentDSAPublicKeyValue) 
			result = new TElKMIPTransparentDSAPublicKeyValue(null, null, null, null); 
		else if (template instanceof TElKMIPTransparentDSAPrivateKeyValue) 
			result = new TElKMIPTransparentDSAPrivateKeyValue(null, null, null, null); 
		else if (template instanceof TElKMIPTransparentSymmetricKeyValue) 
			result = new TElKMIPTransparentSymmetricKeyValue(null); 
		else if (template instanceof TElKMIPPlaintextKeyValue) 
			result = new TElKMIPPlaintextKeyValue(null); 
		else if (template instanceof TElKMIPWrappedKeyValue) 
			result = new TElKMIPWrappedKeyValue(null); 
		else 
			throw new EElKMIPError("Invalid Key Value");
		return result;
	}
    
	/**
	 * keyMaterialTagType only matters when the Key Material child is structured (type 1). For
	 * example, 11 yields an RSA public value and 17 an EC public value, while 5 or 22 leaves flag
	 * false and ends in the final throw.
	 */
	public final TElKMIPKeyValue createInstance(int keyMaterialTagType, TElKMIPNode baseNode) 
    {
        TElKMIPKeyValue result = null;
        boolean flag = false;
        if (!SBBufferUtils.compareContent(baseNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE)) 
            throw new EElKMIPError("Wrong Tag Name");
        
        // Tag type 8 is the type this code reads with getValueAsByteArray, so the whole node is
        // taken as wrapped key bytes without looking at its children.
        if (baseNode.getTagType() == 8) 
        {
            result = new TElKMIPWrappedKeyValue(baseNode.getValueAsByteArray());
            flag = true;
        } 
		else 
        {
            int i = baseNode.getChildNodesCount() - 1;
			if (i >= 0) 
            {
                int j = -1;
				while (true) 
                {
                    // Only the first Key Material child decides the outcome, since the break after
                    // its handling stops the scan. The index check below ends the loop after the
                    // last child when none is found.
                    j++;
					if (SBBufferUtils.compareContent(baseNode
									.getChildNode(j).getTagName(),
							SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL)) 
                    {
						if (baseNode
										.getChildNode(j)
										.getTagType() == 8) 
                        {
							result = new TElKMIPPlaintextKeyValue(null);
							flag = true;
							break;
						}
						
						if (baseNode
										.getChildNode(j).getTagType() == 1) 
                        {
							// Codes below 7 have no transparent form here, so the loop exits with
							// flag false and the call throws.
							if (keyMaterialTagType < 7) 
								break;
							
							// transparent key formats; from 14 on, EC private and public formats alternate
							switch (keyMaterialTagType) 
                            {
								case 7:
									result = new TElKMIPTransparentSymmetricKeyValue(null);
									flag = true;
									break;
								case 8:
									result = new TElKMIPTransparentDSAPrivateKeyValue(null, null, null, null);
									flag = true;
									break;
								case 9:
									result = new TElKMIPTransparentDSAPublicKeyValue(null, null, null, null);
									flag = true;
									break;
								case 10:
									result = new TElKMIPTransparentRSAPrivateKeyValue(null);
									flag = true;
									break;
								case 11:
									result = new TElKMIPTransparentRSAPublicKeyValue(null, null);
									flag = true;
									break;
								case 12:
									result = new TElKMIPTransparentDHPrivateKeyValue(null, null, null);
									flag = true;
									break;
								case 13:
									result = new TElKMIPTransparentDHPublicKeyValue(null, null, null);
									flag = true;
									break;
								case 14:
								case 16:
								case 18:
								case 20:
									result = new TElKMIPTransparentECPrivateKeyValue();
									flag = true;
									break;
								case 15:
								case 17:
								case 19:
								case 21:
									result = new TElKMIPTransparentECPublicKeyValue();
									flag = true;
									break;
							}
							
						} else 
							throw new EElKMIPError("Invalid Key Value");
                        break;
					}
					if (i <= j) {break;}
				}
            }
        }
        if (!flag)
            throw new EElKMIPError("Invalid Key Value");
        
        return result;
    }
    
    public static void fpc_init_typed_consts_helper() {}
    
}
