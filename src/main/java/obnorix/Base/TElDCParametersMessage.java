/*
 * Defines a message kind that carries no fields of its own and is tagged "Message.Pars". Its load
 * and save hooks are empty, so it adds nothing to a node and reads nothing from one. assign
 * accepts only instances of this class, and clone_2 builds a fresh instance and fills it through
 * assign. create binds a holder to the static create__fpcvirtualclassmethod__ method of the given
 * class and invokes it to produce the instance.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElDCParametersMessage extends TElDCBaseMessage  
{
	
	public TElDCParametersMessage() {
	}
	
	public  void  Destroy(){
		super.Destroy();
	}
	
	public   void assign(TElDCBaseMessage message) {
		// A null argument also fails the instanceof test, so it raises EElDCMessageError rather
		// than a NullPointerException.
		if (!(message instanceof TElDCParametersMessage))
			throw new EElDCMessageError("Bad object type") ;
		super.assign(message);
	}
	
	public TElDCBaseMessage createInstance() {
		return new TElDCParametersMessage();
	}
	
	public TElDCBaseMessage clone_2() {
		// The copy is always built with new here rather than through createInstance.
		TElDCParametersMessage result = new TElDCParametersMessage();
		result.assign(this);
		return result;
	}
	
	public TElDCParametersMessage(TElDCBaseMessage owner) {
		super(owner);
	}
	
	// Resolves the virtual class constructor by name and calls it
	public static TElDCParametersMessage create(final Class<? extends TElDCParametersMessage> type) {
		FpcBaseProcVarType vTmp_0;
		VirtualClassMethodHolder result = new VirtualClassMethodHolder();
		
		// The binding is by method name and a single Class parameter, looked up on the class
		// passed in.
		vTmp_0 = new VirtualClassMethodHolder(type, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		((VirtualClassMethodHolder)vTmp_0).fpcDeepCopy(result);
		return result.invoke();
	}
	
	/**
	 * The type argument is not used, so the result is always a plain TElDCParametersMessage.
	 */
	public static TElDCParametersMessage create__fpcvirtualclassmethod__(final Class<? extends TElDCParametersMessage> type) {
		return new TElDCParametersMessage();
	}
	
	protected   void customLoadFromNode(TElDCNode node) {
	}
	
	protected   void customSaveToNode(TElDCNode node) {
	}
	
	protected   String getMessageTypeID() {
		return "Message.Pars";
	}
	
	private final static class VirtualClassMethodHolder extends FpcBaseProcVarType
	{
		public VirtualClassMethodHolder()		{
		}
		public VirtualClassMethodHolder(final Object aObjDelegate, final String aLocationName, final Class[] aParamTypes)		{
			super(aObjDelegate, aLocationName, aParamTypes);
		}
		public VirtualClassMethodHolder(final TMethod aMethodToCopy)		{
			super(aMethodToCopy);
		}
	
		public final TElDCParametersMessage invoke()		{
			// The cast throws ClassCastException if the bound method returns any other type.
			return (TElDCParametersMessage)invokeObjectFunc(new Object[]{});
		}
	}
	
	public static   void fpc_init_typed_consts_helper() {
	}
	
	static {
		fpc_init_typed_consts_helper();
	}

}
