/*
 * A paging cursor that holds the container, prefix and delimiter, the name of the last object
 * seen, and a flag for whether a request has run.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;

public class TElOpenStackSwiftDataStorageListState extends TSBBaseObject 
{




protected TElOpenStackSwiftDataStorageContainer FContainer;

protected String FPrefix;

protected String FDelimiter;

protected String FLastObjectName;

protected boolean FExecuted;

/**
 * A new state has FExecuted false, so it never reports completed before a first run. After that it
 * is completed once the last object name is empty.
 */
public final boolean completed()
{
	boolean result;
	
	result = (FExecuted && (SBStrUtils.stringIsEmpty(FLastObjectName)));
	
	return result;
}

public TElOpenStackSwiftDataStorageListState(TElOpenStackSwiftDataStorageContainer container, /*const */String prefix, /*const */String delimiter)
{
	super();
	this.FContainer = container;
	this.FPrefix = prefix;
	this.FDelimiter = delimiter;
	this.FLastObjectName = "";
	this.FExecuted = false;
}

@Override
public void Destroy()
{
	super.Destroy();
}

}
