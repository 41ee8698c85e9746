/*
 * Represents a WTLS certificate object on a PKCS#11 token and exposes its subject, issuer, value,
 * URL and two public-key hashes. When FUseCachedProperties is false, each getter reads its
 * attribute live from the token through TElPKCS11Utils.getBufferTypeAttribute. Otherwise it
 * returns the field that readProperties filled. Destroy releases the cached arrays before the base
 * class cleans up. The static create methods build instances through a procedure variable bound to
 * the class passed in.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;

public class TElPKCS11WTLSCertificateObject extends TElPKCS11CertificateObject
{
	/**
	 * These are cached copies, filled only by readProperties and returned by the getters while
	 * FUseCachedProperties is true.
	 */
	protected byte[] FPropSubject;
	protected byte[] FPropIssuer;
	protected byte[] FPropValue;
	protected byte[] FPropSubjectPublicKeyHash;
	protected byte[] FPropIssuerPublicKeyHash;
	protected String FPropURL;
	
	@Override
	public void Destroy()
	{
		// Each field goes into a one-element holder so releaseArrays can process all five
		// together; the fields are then reassigned from the holders.
		byte[][] subject$arg = new byte[1][];
		system.fpc_initialize_array_dynarr(subject$arg, 0);
		subject$arg[0] = FPropSubject;
		byte[][] issuer$arg = new byte[1][];
		system.fpc_initialize_array_dynarr(issuer$arg, 0);
		issuer$arg[0] = FPropIssuer;
		byte[][] value$arg = new byte[1][];
		system.fpc_initialize_array_dynarr(value$arg, 0);
		value$arg[0] = FPropValue;
		byte[][] subjectpublickeyhash$arg = new byte[1][];
		system.fpc_initialize_array_dynarr(subjectpublickeyhash$arg, 0);
		subjectpublickeyhash$arg[0] = FPropSubjectPublicKeyHash;
		byte[][] issuerpublickeyhash$arg = new byte[1][];
		system.fpc_initialize_array_dynarr(issuerpublickeyhash$arg, 0);
		issuerpublickeyhash$arg[0] = FPropIssuerPublicKeyHash;
		SBUtils.releaseArrays(subject$arg, issuer$arg, value$arg, subjectpublickeyhash$arg, issuerpublickeyhash$arg);
		FPropSubject = subject$arg[0];
		FPropIssuer = issuer$arg[0];
		FPropValue = value$arg[0];
		FPropSubjectPublicKeyHash = subjectpublickeyhash$arg[0];
		FPropIssuerPublicKeyHash = issuerpublickeyhash$arg[0];
		FPropURL = "";
		// Base cleanup runs last, after this class's own fields are cleared.
		super.Destroy();
	}
	
	@Override
	protected void init()
	{
		// Fixes the object type and class value for this subclass; super.init is not called.
		FObjectType = TSBPKCS11ObjectType.otWTLSCertificate;
		FObjectClass = 1L;
	}
	
	@Override
	protected void load()
	{
		super.load();
	}
	
	// Public accessors
	
	public final byte[] getSubject()
	{
		// A failed read that the handler does not rethrow yields an empty array, not null.
		return !FUseCachedProperties ? TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 257L, SBUtils.emptyArray()) : FPropSubject;
	}
	
	public final byte[] getIssuer()
	{
		return !FUseCachedProperties ? TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 129L, SBUtils.emptyArray()) : FPropIssuer;
	}
	
	public final void setIssuer(byte[] value)
	{
		// Writes straight to the token and leaves FPropIssuer untouched, so with cached properties
		// getIssuer keeps returning the old value until readProperties runs again.
		TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 129L, value);
	}
	
	public final byte[] getValue()
	{
		return !FUseCachedProperties ? TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 17L, SBUtils.emptyArray()) : FPropValue;
	}
	
	public final String getURL()
	{
		// The token bytes are decoded as UTF-8 into a String.
		return !FUseCachedProperties ? SBStrUtils.utf8ToStr(TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 137L, SBUtils.emptyArray())) : FPropURL;
	}
	
	public final byte[] getSubjectPublicKeyHash()
	{
		return !FUseCachedProperties ? TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 138L, SBUtils.emptyArray()) : FPropSubjectPublicKeyHash;
	}

	public final byte[] getIssuerPublicKeyHash()
	{
		return !FUseCachedProperties ? TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 139L, SBUtils.emptyArray()) : FPropIssuerPublicKeyHash;
	}
	
	@Override
	public void readProperties()
	{
		// Base properties are read first. The six reads below use the same attribute codes as the
		// matching getters, so cached and live results agree.
		super.readProperties();
		
		FPropSubject = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 257L, SBUtils.emptyArray());
		FPropIssuer = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 129L, SBUtils.emptyArray());
		FPropValue = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 17L, SBUtils.emptyArray());
		FPropURL = SBStrUtils.utf8ToStr(TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 137L, SBUtils.emptyArray()));
		FPropSubjectPublicKeyHash = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 138L, SBUtils.emptyArray());
		FPropIssuerPublicKeyHash = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 139L, SBUtils.emptyArray());
	}
	
	public TElPKCS11WTLSCertificateObject()
	{
		super();
	}
	
	public TElPKCS11WTLSCertificateObject(TElPKCS11Module module, TElPKCS11SessionInfo session, TElPKCS11SlotInfo slot, long objectHandle, boolean autoCache, TElCustomCryptoProvider provider)
	{
		super(module, session, slot, objectHandle, autoCache, provider);
	}
	
	private static final class CreateNoArgsProcVar extends FpcBaseProcVarType
	{
		public CreateNoArgsProcVar()
		{
			super();
		}
		
		public CreateNoArgsProcVar(Object target, String methodName, Class[] methodTypes)
		{
			super(target, methodName, methodTypes);
		}
		
		public CreateNoArgsProcVar(TMethod m)
		{
			super(m);
		}
		
		public final TElPKCS11WTLSCertificateObject invoke()
		{
			return (TElPKCS11WTLSCertificateObject) invokeObjectFunc(new Object[0]);
		}
	}
	
	
	public static TElPKCS11WTLSCertificateObject create(Class<? extends TElPKCS11Object> cls)
	{
		// A procedure variable bound to cls and the method create__fpcvirtualclassmethod__ is
		// deep-copied into m, which is then invoked.
		CreateNoArgsProcVar m = new CreateNoArgsProcVar();
		new CreateNoArgsProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(m);
		return m.invoke();
	}
	
	public static TElPKCS11WTLSCertificateObject create__fpcvirtualclassmethod__(Class<? extends TElPKCS11Object> cls)
	{
		return new TElPKCS11WTLSCertificateObject();
	}
	
	private static final class CreateWithArgsProcVar extends FpcBaseProcVarType
	{
		public CreateWithArgsProcVar()
		{
			super();
		}
		
		public CreateWithArgsProcVar(Object target, String methodName, Class[] methodTypes)
		{
			super(target, methodName, methodTypes);
		}
		
		public CreateWithArgsProcVar(TMethod m)
		{
			super(m);
		}
		
		public final TElPKCS11WTLSCertificateObject invoke(TElPKCS11Module module, TElPKCS11SessionInfo session, TElPKCS11SlotInfo slot, long objectHandle, boolean autoCache, TElCustomCryptoProvider provider)
		{
			return (TElPKCS11WTLSCertificateObject) invokeObjectFunc(new Object[] { module, session, slot, objectHandle, autoCache, provider });
		}
	}
	
	
	public static TElPKCS11WTLSCertificateObject create(Class<? extends TElPKCS11Object> cls, TElPKCS11Module module, TElPKCS11SessionInfo session, TElPKCS11SlotInfo slot, long objectHandle, boolean autoCache, TElCustomCryptoProvider provider)
	{
		CreateWithArgsProcVar m = new CreateWithArgsProcVar();
		// The target method is named by string together with its parameter types. Renaming
		// create__fpcvirtualclassmethod__ or changing its parameters must be mirrored in this
		// array.
		new CreateWithArgsProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class, long.class, boolean.class, TElCustomCryptoProvider.class }).fpcDeepCopy(m);
		return m.invoke(module, session, slot, objectHandle, autoCache, provider);
	}
	
	public static TElPKCS11WTLSCertificateObject create__fpcvirtualclassmethod__(Class<? extends TElPKCS11Object> cls, TElPKCS11Module module, TElPKCS11SessionInfo session, TElPKCS11SlotInfo slot, long objectHandle, boolean autoCache, TElCustomCryptoProvider provider)
	{
		return new TElPKCS11WTLSCertificateObject(module, session, slot, objectHandle, autoCache, provider);
	}
	
	@Override
	protected Class getClassType()
	{
		// Reports this subclass as the object's class type.
		return TElPKCS11WTLSCertificateObject.class;
	}
	
	static { fpc_init_typed_consts_helper(); }
	public static void fpc_init_typed_consts_helper() { }
}
