/*
 * Stores the body of a user ID packet as a string, decoding it from UTF-8 after loading and
 * encoding it back to UTF-8 before saving. The constructor sets packet type 13 and isValidType
 * accepts only that value, so both agree on one packet type. setName has no read-only check;
 * TElPGPUserID applies that check before calling it.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPGPUserIDEntity extends TElPGPEntity
{
protected String FName;

static 
{
	fpc_init_typed_consts_helper();
}
public TElPGPUserIDEntity()
{
		super();
	// Must match the single value accepted by isValidType.
	FPacketType = 13;
}

public void Destroy()
{
	String[] stringReleaseArray;
	// The string is placed in a one-element array so releaseString can replace it, and the result
	// is copied back into FName.
	stringReleaseArray = new String[1];
	system.fpc_initialize_array_unicodestring(stringReleaseArray, 0);
	stringReleaseArray[0] = FName;
	SBUtils.releaseString(stringReleaseArray);
	FName = stringReleaseArray[0];
	super.Destroy();
}

public void assign(TObject source)
{
	super.assign(source);
	if (!(source instanceof TElPGPUserIDEntity))
		throw new EElPGPInvalidTypeCastException("Invalid type cast");
	// A wrong source type throws only after the base class copy has already run.
	FName = SBStrUtils.copy(((TElPGPUserIDEntity)source).FName);
}

public void assignTo(TObject dest)
{
	if (!(dest instanceof TElPGPUserIDEntity))
		throw new EElPGPInvalidTypeCastException("Invalid type cast");
	((TElPGPUserIDEntity)dest).assign(this);
}

protected void bodyLoaded()
{
	// A null or zero-length body gives an empty name instead of being passed to the decoder.
	if ((null ==  FBuffer ? 0 : FBuffer.length) <= 0)
		FName = ""; 
else
		FName = SBStrUtils.utf8ToStr(FBuffer);
}

protected void beforeSave()
{
	// The inverse of bodyLoaded; for example, the name "Ann" becomes a 3-byte buffer, which is
	// decoded back to "Ann" on the next load.
	FInternalBuffer = SBStrUtils.strToUTF8(FName);
}

public static TElPGPUserIDEntity create(Class<? extends TElPGPEntity> refClass)
{
	UserIDEntityCreateFunc createFunc = new UserIDEntityCreateFunc();
	FpcBaseProcVarType classMethod = new UserIDEntityCreateFunc(refClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
	// copy the virtual class method bound to refClass into the callable wrapper
	classMethod.fpcDeepCopy(createFunc);
	return createFunc.invoke();
}
public static TElPGPUserIDEntity create__fpcvirtualclassmethod__(Class<? extends TElPGPEntity> refClass)
{
	return new TElPGPUserIDEntity();
}

public static void fpc_init_typed_consts_helper()
{
}
public String getName()
{
	return FName;
}

protected boolean isValidType( byte packetType )
{
	return packetType == 13;
}
public void setName(String value)
{
	// Stored without a read-only check or validation; null is kept as is.
	FName = value;
}

private static final class UserIDEntityCreateFunc extends FpcBaseProcVarType
{
	public UserIDEntityCreateFunc(){}
	public UserIDEntityCreateFunc(Object obj, String methodName, Class[] param_array){super(obj,methodName,param_array);}
	public UserIDEntityCreateFunc(TMethod method){super(method);}
	public final TElPGPUserIDEntity invoke()
	{
		return (TElPGPUserIDEntity)this.invokeObjectFunc(new Object[0]);
	}
}
}
