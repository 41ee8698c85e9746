/*
 * Exposes the attributes of a certificate object on a PKCS#11 token: certificate type, category,
 * trusted flag, check value, and start and end dates. Each getter either reads the attribute live
 * through TElPKCS11Utils, using the module, the session handle and FHandle, or returns the value
 * cached by readProperties, depending on FUseCachedProperties. When FCompatibleMode is set, every
 * attribute except the certificate type yields a fixed default without touching the token, and the
 * setters do nothing. The static create methods resolve a method named
 * create__fpcvirtualclassmethod__ on the class reference they are given, and that method builds
 * the instance.
 */
package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;

@SuppressWarnings("all")
public class TElPKCS11CertificateObject extends TElPKCS11Object {
	/**
	 * Cached value of CKA_CERTIFICATE_TYPE, set only by readProperties and returned by getCertType
	 * when cached properties are in use.
	 */
	protected int FPropCertType;
	/**
	 * Cached category, decoded by readProperties with the same number-to-enum mapping that
	 * getCertCategory uses.
	 */
	protected TSBPKCS11CertCategory FPropCertCategory;
	protected boolean FPropTrusted;
	/**
	 * Cached check value, which is an empty array rather than null when compatible mode is on.
	 * Destroy releases it.
	 */
	protected byte[] FPropChecksum;
	protected Date FPropStartDate;
	protected Date FPropEndDate;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Passes the checksum to SBUtils.releaseArray through a one-element array so that the helper
	 * can replace the reference. The field then takes back whatever the helper left in the slot,
	 * before the base class is destroyed.
	 */
	public void Destroy() {
		byte[][] bs = new byte[1][];
		system.fpc_initialize_array_dynarr(bs, 0);
		bs[0] = FPropChecksum;
		SBUtils.releaseArray(bs);
		FPropChecksum = bs[0];
		super.Destroy();
	}
	/**
	 * Marks this instance as a certificate object for the base class. It sets the object type and
	 * the class value that the base class works with.
	 */
	protected void init() {
		FObjectType = TSBPKCS11ObjectType.otCertificate;
		FObjectClass = 1L;
	}
	protected void load() {
		super.load();
	}
	public final int getCertType() {
		int Result = 0;
		// In live mode this queries the token even under FCompatibleMode, unlike the other
		// getters. The long attribute is narrowed to int.
		if (!FUseCachedProperties)
			Result = (int)TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), 
				FHandle, SBPKCS11Base.CKA_CERTIFICATE_TYPE, 0);
		else
			Result = FPropCertType;
		return Result;
	}
	
	/**
	 * Maps the raw category number to the enum. For example, 2 gives ccAuthority, while 7, or any
	 * other value outside 0 to 3, falls to ccUnspecified.
	 */
	public final TSBPKCS11CertCategory getCertCategory() {
		TSBPKCS11CertCategory Result = TSBPKCS11CertCategory.ccUnspecified;
		if (!FUseCachedProperties)
		{
			// In compatible mode the category attribute is never requested, and the result is
			// always ccUnspecified.
			if (FCompatibleMode)
			{
				Result = TSBPKCS11CertCategory.ccUnspecified;
				return Result;
			}
			int ccNum = (int)TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), 
				FHandle, SBPKCS11Base.CKA_CERTIFICATE_CATEGORY, 0);
			switch (ccNum)
			{
				case 0: Result = TSBPKCS11CertCategory.ccUnspecified; break;
				case 1: Result = TSBPKCS11CertCategory.ccTokenUser; break;
				case 2: Result = TSBPKCS11CertCategory.ccAuthority; break;
				case 3: Result = TSBPKCS11CertCategory.ccOtherEntity; break;
				default:  Result = TSBPKCS11CertCategory.ccUnspecified;
			}
		}
		else
			Result = FPropCertCategory;
		return Result;
	}
	
	public final boolean getTrusted() {
		boolean Result = false;
		if (!FUseCachedProperties)
		{
			if (FCompatibleMode)
			{
				Result = false;
				return Result;
			}
			// Passes false as the fallback value handed to the helper for this attribute.
			Result = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 
				SBPKCS11Base.CKA_TRUSTED, false);
		}
		else
			Result = FPropTrusted;
		return Result;
	}
	
	/**
	 * Writes only to the token, not to FPropTrusted. With cached properties on, getTrusted keeps
	 * returning the value read by the last readProperties call.
	 */
	public final void setTrusted(boolean value) {
		if (!FCompatibleMode)
			TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 
				SBPKCS11Base.CKA_TRUSTED, value);
	}
	
	public final byte[] getChecksum() {
		byte[] Result = null;
		if (!FUseCachedProperties)
		{
			if (FCompatibleMode)
			{
				// Returns an empty array rather than null, so callers can take the length without
				// a null check.
				Result = SBUtils.emptyArray();
				return Result;
			}
			Result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), 
				FHandle, SBPKCS11Base.CKA_CHECK_VALUE, SBUtils.emptyArray());
		}
		else
			Result = FPropChecksum;
		return Result;
	}
	
	public final Date getStartDate() {
		// The initial current-time value is overwritten on every path, so it is never returned.
		Date Result = new Date();
		if (!FUseCachedProperties)
		{
			if (FCompatibleMode)
			{
				// The compatible-mode placeholder is the date produced by
				// SBDateUtils.dateTimeFromOADate(0), the same value passed as the fallback in the
				// live read below.
				Result = SBDateUtils.dateTimeFromOADate(0);
				return Result;
			}
			Result = TElPKCS11Utils.getDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 
				SBPKCS11Base.CKA_START_DATE, SBDateUtils.dateTimeFromOADate(0));
		}
		else
			Result = FPropStartDate;
		return Result;
	}
	
	/**
	 * Like setTrusted, this writes the token attribute only, and the cached FPropStartDate is left
	 * unchanged.
	 */
	public final void setStartDate(Date value) {
		if (!FCompatibleMode)
			TElPKCS11Utils.setDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 
				SBPKCS11Base.CKA_START_DATE, value);
	}
	
	public final Date getEndDate() {
		Date Result = new Date();
		if (!FUseCachedProperties)
		{
			if (FCompatibleMode)
			{
				Result = SBDateUtils.dateTimeFromOADate(0);
				return Result;
			}
			Result = TElPKCS11Utils.getDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 
				SBPKCS11Base.CKA_END_DATE, SBDateUtils.dateTimeFromOADate(0));
		}
		else
			Result = FPropEndDate;
		return Result;
	}
	
	/**
	 * Writes the end date to the token only when not in compatible mode. The cached FPropEndDate
	 * is left unchanged.
	 */
	public final void setEndDate(Date value) {
		if (!FCompatibleMode)
			TElPKCS11Utils.setDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 
				SBPKCS11Base.CKA_END_DATE, value);
	}
	
	/**
	 * Fills every cached field in one pass after the base properties are read. The certificate
	 * type is always queried, and the other attributes are queried only outside compatible mode.
	 */
	public void readProperties() {
		super.readProperties();
		FPropCertType = (int)TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), 
			FHandle, SBPKCS11Base.CKA_CERTIFICATE_TYPE, 0);
		if (!FCompatibleMode)
		{
			FPropTrusted = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), 
				FHandle, SBPKCS11Base.CKA_TRUSTED, false);
			int ccNum = (int)TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), 
				FHandle, SBPKCS11Base.CKA_CERTIFICATE_CATEGORY, 0);
			switch (ccNum)
			{
				case 0: FPropCertCategory = TSBPKCS11CertCategory.ccUnspecified; break;
				case 1: FPropCertCategory = TSBPKCS11CertCategory.ccTokenUser; break;
				case 2: FPropCertCategory = TSBPKCS11CertCategory.ccAuthority; break;
				case 3: FPropCertCategory = TSBPKCS11CertCategory.ccOtherEntity; break;
				default:  FPropCertCategory = TSBPKCS11CertCategory.ccUnspecified;
			}
			FPropChecksum = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), 
				FHandle, SBPKCS11Base.CKA_CHECK_VALUE, SBUtils.emptyArray());
			FPropStartDate = TElPKCS11Utils.getDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), 
				FHandle, SBPKCS11Base.CKA_START_DATE, SBDateUtils.dateTimeFromOADate(0));
			FPropEndDate = TElPKCS11Utils.getDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), 
				FHandle, SBPKCS11Base.CKA_END_DATE, SBDateUtils.dateTimeFromOADate(0));
		}
		else
		{
			// These defaults match what the live getters return in compatible mode, so cached and
			// live reads agree in that mode.
			FPropCertCategory = TSBPKCS11CertCategory.ccUnspecified;
			FPropTrusted = false;
			FPropChecksum = SBUtils.emptyArray();
			FPropStartDate = SBDateUtils.dateTimeFromOADate(0);
			FPropEndDate = SBDateUtils.dateTimeFromOADate(0);
		}
	}



	public TElPKCS11CertificateObject() {
	}

	public TElPKCS11CertificateObject(TElPKCS11Module module, TElPKCS11SessionInfo sessionInfo, TElPKCS11SlotInfo slotInfo, long handle, boolean useCachedProperties, TElCustomCryptoProvider parentProvider) {
		super(module, sessionInfo, slotInfo, handle, useCachedProperties, parentProvider);
	}

	/**
	 * Verilen sınıf referansından yeni bir TElPKCS11CertificateObject örneği
	 * oluşturur.
	 */
	public static TElPKCS11CertificateObject create(Class<? extends TElPKCS11Object> cls) {
		// Sanal sınıf metodu, verilen sınıf üzerinden çağrılır.
		ConstructorNoArgs factoryRef = new ConstructorNoArgs();
		// Builds a method reference bound by name to create__fpcvirtualclassmethod__ on cls
		// instead of on this class, then deep-copies it into factoryRef.
		new ConstructorNoArgs(cls, "create__fpcvirtualclassmethod__", new Class[]{ Class.class }).fpcDeepCopy(factoryRef);
		// Calls the resolved method and casts its result to this type.
		return factoryRef.invoke();
	}

	/**
	 * Wraps a reflected method reference whose invoke calls it with no arguments and casts the
	 * returned object.
	 */
	private static final class ConstructorNoArgs extends FpcBaseProcVarType {
		public ConstructorNoArgs() {
			super();
		}

		public ConstructorNoArgs(Object instance, String methodName, Class[] params) {
			super(instance, methodName, params);
		}

		public ConstructorNoArgs(TMethod method) {
			super(method);
		}

		public final TElPKCS11CertificateObject invoke() {
			return (TElPKCS11CertificateObject)invokeObjectFunc(new Object[0]);
		}

	}

	/**
	 * Verilen sınıf referansından yeni bir TElPKCS11CertificateObject örneği
	 * oluşturur.
	 *
	 * @param cls Referansı alınacak sınıf.
	 */
	public static TElPKCS11CertificateObject create(Class<? extends TElPKCS11Object> cls, TElPKCS11Module module, TElPKCS11SessionInfo sessionInfo, TElPKCS11SlotInfo slotInfo, long handle, boolean useCachedProperties, TElCustomCryptoProvider parentProvider) {
		// Sanal sınıf metodu, verilen sınıf üzerinden çağrılır.
		ConstructorWithArgs factoryRef = new ConstructorWithArgs();
		// The parameter type list must match the seven-parameter create__fpcvirtualclassmethod__
		// overload, or the lookup by name will not find the six-argument constructor path.
		new ConstructorWithArgs(cls, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class, long.class, boolean.class, TElCustomCryptoProvider.class }).fpcDeepCopy(factoryRef);
		return factoryRef.invoke(module, sessionInfo, slotInfo, handle, useCachedProperties, parentProvider);
	}

	/**
	 * Method-reference wrapper for the argument-taking factory. Its invoke packs the six arguments
	 * into an object array, boxing the long handle and the boolean flag.
	 */
	private static final class ConstructorWithArgs extends FpcBaseProcVarType {

		public ConstructorWithArgs() {
			super();
		}

		public ConstructorWithArgs(Object instance, String methodName, Class[] params) {
			super(instance, methodName, params);
		}

		public ConstructorWithArgs(TMethod method) {
			super(method);
		}

		public final TElPKCS11CertificateObject invoke(TElPKCS11Module module, TElPKCS11SessionInfo sessionInfo, TElPKCS11SlotInfo slotInfo, long handle, boolean useCachedProperties, TElCustomCryptoProvider parentProvider) {
			return (TElPKCS11CertificateObject)invokeObjectFunc(new Object[]{ module, sessionInfo, slotInfo, handle, useCachedProperties, parentProvider });
		}

	}

	/**
	 * Ignores cls and always constructs exactly this class with the no-argument constructor.
	 */
	public static TElPKCS11CertificateObject create__fpcvirtualclassmethod__(Class<? extends TElPKCS11Object> cls) {
		return new TElPKCS11CertificateObject();
	}

	/**
	 * Ignores cls and passes the remaining arguments straight to the matching constructor.
	 */
	public static TElPKCS11CertificateObject create__fpcvirtualclassmethod__(Class<? extends TElPKCS11Object> cls, TElPKCS11Module module, TElPKCS11SessionInfo sessionInfo, TElPKCS11SlotInfo slotInfo, long handle, boolean useCachedProperties, TElCustomCryptoProvider parentProvider) {
		return new TElPKCS11CertificateObject(module, sessionInfo, slotInfo, handle, useCachedProperties, parentProvider);
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Bu nesnenin sınıf referansını döndürür.
	 */
	protected Class getClassType() {
		// Returns this exact class literal, so a subclass reports its own class only if it
		// overrides this method.
		return TElPKCS11CertificateObject.class;
	}

}
