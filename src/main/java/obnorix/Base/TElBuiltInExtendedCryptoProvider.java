/*
 * Defines a crypto provider that keeps the built-in provider's behaviour but swaps in the extended
 * symmetric factory, which can also register IDEA. It gives its own default instance, and passes
 * default registration to the shared helpers. The create overloads resolve a static
 * create__fpcvirtualclassmethod__ on selfClass by name through procedure variables, with no
 * arguments or with an options object. Those static methods just call the matching constructors.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElBuiltInExtendedCryptoProvider extends TElBuiltInCryptoProvider {
	@Override
	protected TObject createSymmetricCryptoFactory() {
		return new TElBuiltInExtendedSymmetricCryptoFactory(
				((TElBuiltInCryptoProviderOptions) FOptions).getHardwareCryptoUsePolicy());
	}

	public static void setAsDefault__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoProvider> selfClass) {
		// Registers the given class as default through doSetAsDefault, naming this extended class
		// as the second argument.
		TElCustomCryptoProvider.doSetAsDefault(selfClass, TElBuiltInExtendedCryptoProvider.class);
	}

	public TElCustomCryptoProvider getDefaultInstance() {
		// Returns the shared instance from builtInCryptoProviderEx rather than the built-in
		// provider's default.
		return SBCryptoProvBuiltInEx.builtInCryptoProviderEx();
	}

	public TElBuiltInExtendedCryptoProvider() {

	}

	public TElBuiltInExtendedCryptoProvider(TElCustomCryptoProviderOptions Options) {
		super(Options);
	}

	private static final class CreateNoArgsProcVar extends FpcBaseProcVarType {
		public CreateNoArgsProcVar() {

		}

		public CreateNoArgsProcVar(Object aSelf, String methodName, Class<?>[] aArgs) {
			super(aSelf, methodName, aArgs);
		}

		public CreateNoArgsProcVar(TMethod aMethod) {
			super(aMethod);
		}

		public final TElBuiltInExtendedCryptoProvider invoke() {
			return (TElBuiltInExtendedCryptoProvider) invokeObjectFunc(new Object[] {});
		}
	}

	/**
	 * Binds a procedure variable to the single-Class-parameter create__fpcvirtualclassmethod__ on
	 * selfClass and invokes it with no further arguments.
	 */
	public static TElBuiltInExtendedCryptoProvider create(Class<? extends TElCustomCryptoProvider> selfClass) {
		final CreateNoArgsProcVar procVar = new CreateNoArgsProcVar();
		new CreateNoArgsProcVar(selfClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class })
				.fpcDeepCopy(procVar);
		return procVar.invoke();
	}

	private static final class CreateOptionsProcVar extends FpcBaseProcVarType {
		public CreateOptionsProcVar() {

		}

		public CreateOptionsProcVar(Object aSelf, String methodName, Class<?>[] aArgs) {
			super(aSelf, methodName, aArgs);
		}

		public CreateOptionsProcVar(TMethod aMethod) {
			super(aMethod);
		}

		public final TElBuiltInExtendedCryptoProvider invoke(TElCustomCryptoProviderOptions Options) {
			return (TElBuiltInExtendedCryptoProvider) invokeObjectFunc(new Object[] { Options });
		}
	}

	/**
	 * Same mechanism as the no-options create, but it resolves the overload taking a Class and an
	 * options object and passes Options through.
	 */
	public static TElBuiltInExtendedCryptoProvider create(Class<? extends TElCustomCryptoProvider> selfClass,
			TElCustomCryptoProviderOptions Options) {
		final CreateOptionsProcVar procVar = new CreateOptionsProcVar();
		new CreateOptionsProcVar(selfClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class,
				TElCustomCryptoProviderOptions.class }).fpcDeepCopy(procVar);
		return procVar.invoke(Options);
	}

	// looked up by name through the "create" procedure variables
	public static TElBuiltInExtendedCryptoProvider create__fpcvirtualclassmethod__(
			Class<? extends TElCustomCryptoProvider> selfClass) {
		TElBuiltInExtendedCryptoProvider result = new TElBuiltInExtendedCryptoProvider();
		return result;
	}

	public static TElBuiltInExtendedCryptoProvider create__fpcvirtualclassmethod__(
			Class<? extends TElCustomCryptoProvider> selfClass, TElCustomCryptoProviderOptions Options) {
		TElBuiltInExtendedCryptoProvider result = new TElBuiltInExtendedCryptoProvider(Options);
		return result;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public static void setAsDefault(Class<? extends TElCustomCryptoProvider> Self) {
		// Delegates to the parent class's static setAsDefault with the same class argument.
		TElBuiltInCryptoProvider.setAsDefault(Self);
	}

}
