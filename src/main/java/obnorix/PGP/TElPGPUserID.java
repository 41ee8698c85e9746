/*
 * Holds one user identity string for a key, keeping the name inside a TElPGPUserIDEntity packet
 * that this object owns. Reads and writes of the name go through that packet, and writes are
 * dropped while FReadOnly is set. Copying runs the base class copy first and then copies the
 * packet. Two users compare equal only by their names.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

public class TElPGPUserID extends TElPGPCustomUser
{
/**
 * Created with the object and freed in Destroy; assign copies into this packet instead of
 * replacing it.
 */
protected TElPGPUserIDEntity FPacket = new TElPGPUserIDEntity();

static 
{
	fpc_init_typed_consts_helper();
}

public void Destroy()
{
	// The one-element array lets freeAndNil clear the reference, and the cleared value is then
	// written back to the field before the base cleanup runs.
	Object[] freeObjects = {FPacket};
	SBUtils.freeAndNil(freeObjects);
	FPacket = (TElPGPUserIDEntity)freeObjects[0];
	super.Destroy();
}

public final String getName()
{
	return FPacket.getName();
}

public final void setName(String value)
{
	// A read-only user keeps its old name, and no exception is raised.
	if (!FReadOnly)
		FPacket.setName(value);
}

protected boolean compare( TElPGPCustomUser user )
{
	// A null or non-user-ID argument fails the instanceof test and gives false; otherwise the
	// names match when the string compare returns 0.
	return (user instanceof TElPGPUserID) && system.fpc_unicodestr_compare_equal(((TElPGPUserID)user).getName(), getName()) == 0;
}

public void assign(TElPGPCustomUser source)
{
	super.assign(source);
	// When the source has the wrong type, the base part has already been copied by the time this
	// throws.
	if (!(source instanceof TElPGPUserID))
		throw new EElPGPInvalidTypeCastException("Invalid type cast");
	FPacket.assign(((TElPGPUserID)source).FPacket);
}

public void assignTo(TElPGPCustomUser dest)
{
	super.assignTo(dest);
	if (!(dest instanceof TElPGPUserID))
		throw new EElPGPInvalidTypeCastException("Invalid type cast");
	((TElPGPUserID)dest).assign(this);
}

public static TElPGPUserID create(Class<? extends TElPGPCustomUser> refClass)
{
	UserIDCreateFunc createFunc = new UserIDCreateFunc();
	FpcBaseProcVarType classMethod = new UserIDCreateFunc(refClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
	// copy the virtual class method bound to refClass into the callable wrapper
	classMethod.fpcDeepCopy(createFunc);
	return createFunc.invoke();
}
/**
 * Ignores refClass and always returns a plain TElPGPUserID; create calls it through a wrapper
 * bound to refClass.
 */
public static TElPGPUserID create__fpcvirtualclassmethod__(Class<? extends TElPGPCustomUser> refClass)
{
	return new TElPGPUserID();
}

public static void fpc_init_typed_consts_helper()
{
}
public TElPGPTrust getTrust()
{
 return FTrust;
}

protected boolean isValidSignature( TElPGPSignature signature )
{
	// Accepts every signature without checking it.
	return true;
}

private static final class UserIDCreateFunc extends FpcBaseProcVarType
{
	public UserIDCreateFunc(){}
	public UserIDCreateFunc(Object obj, String methodName, Class[] param_array){super(obj,methodName,param_array);}
	public UserIDCreateFunc(TMethod method){super(method);}
	public final TElPGPUserID invoke()
	{
		return (TElPGPUserID)this.invokeObjectFunc(new Object[0]);
	}
}
}
