/*
 * Holds the source container and object name and the destination container and object name for a
 * copy. The constructor sets them without checks, and this class exposes them only through
 * getters.
 */
package obnorix.Cloud;

import org.freepascal.rtl.TObject;

class TElOpenStackSwiftObjectCopyParams extends TObject 
{




protected TElOpenStackSwiftDataStorageContainer FSrcContainer;

protected String FSrcObjName;

protected TElOpenStackSwiftDataStorageContainer FDestContainer;

protected String FDestObjName;

public TElOpenStackSwiftObjectCopyParams(TElOpenStackSwiftDataStorageContainer srcContainer, /*const */String srcObjName, TElOpenStackSwiftDataStorageContainer destContainer, /*const */String destObjName)
{
	super();
	this.FSrcContainer = srcContainer;
	this.FSrcObjName = srcObjName;
	this.FDestContainer = destContainer;
	this.FDestObjName = destObjName;
}

public TElOpenStackSwiftDataStorageContainer getDestContainer()
{
	return this.FDestContainer;
}

public String getDestObjName()
{
	return this.FDestObjName;
}

public TElOpenStackSwiftDataStorageContainer getSrcContainer()
{
	return this.FSrcContainer;
}

public String getSrcObjName()
{
	return this.FSrcObjName;
}

}
