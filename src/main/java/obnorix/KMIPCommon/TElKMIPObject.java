/*
 * Declares the contract each KMIP managed object follows: save to and load from a node tree, copy
 * from another object, and report completeness.
 */
package obnorix.KMIPCommon;

import obnorix.Base.TSBBaseObject;

public abstract class TElKMIPObject extends TSBBaseObject
{
	
	
	public abstract void saveToNode(TElKMIPNode node);
	  
	public abstract void loadFromNode(TElKMIPNode node);
	  
	public abstract void assign(TElKMIPObject e);
	
	public abstract boolean isSet();
	  
	 static
	 {
		 fpc_init_typed_consts_helper();
	 }
	  
	public static void fpc_init_typed_consts_helper()
	{
	 }
}
