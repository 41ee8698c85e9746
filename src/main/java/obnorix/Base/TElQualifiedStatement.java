/*
 * Holds a qualified statement's identifier and info bytes plus a tag id. The array setters pass
 * values through SBBufferUtils.cloneArray, while the getters return the stored fields as they are.
 */
package obnorix.Base;

public class TElQualifiedStatement extends TSBBaseObject
{
	
protected byte[] FStatementId;
protected byte[] FStatementInfo;
protected byte FTagId;

static
{
	fpc_init_typed_consts_helper();
}


@Override
public void Destroy()
{
	super.Destroy();
}


public final void setStatementId(byte[] value)
{
	FStatementId = SBBufferUtils.cloneArray(value);
}

public final void setStatementInfo(byte[] value)
{
	FStatementInfo = SBBufferUtils.cloneArray(value);
}

public static void fpc_init_typed_consts_helper()
{
}


public TElQualifiedStatement()
{
	super();
	// This default tag id is kept until setTagId replaces it.
	FTagId = (byte)6;
}

public byte[] getStatementId()
{
	return FStatementId;
}

public byte[] getStatementInfo()
{
	return FStatementInfo;
}

public byte getTagId()
{
	return FTagId;
}

public void setTagId(byte  value)
{
	FTagId = value;
}

}
