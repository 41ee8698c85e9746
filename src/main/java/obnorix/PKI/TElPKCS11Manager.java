/*
 * Wraps one loaded PKCS#11 library and one open session, and keeps a cached list of wrappers for
 * the objects stored on the token. The order of use is: set the library name, call open (loads the
 * module through the shared module list, with flags decoded from the options), then openSession
 * (opens a slot session and fills the cache through refreshObjects). Object reads and searches
 * build native attribute templates sized to the module's platform layout, call the C_* functions,
 * and free the native memory in finally blocks. close ends the session before unloading the
 * module; Destroy calls close and then frees the consumer and the list.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.JNI;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDynStruct;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDynStruct;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;

/**
 * Holds at most one current session in FSession and one module in FModule. FObjects is a cache
 * that only refreshObjects and addObject fill; destroying objects on the token does not update it.
 */
public class TElPKCS11Manager extends TSBBaseObject 
{

	/**
	 * Library path given to loadModule in open; setDLLName closes an open module when this
	 * changes.
	 */
	protected String FDLLName;
	/**
	 * True from a successful open until close; openSession, closeSession, refreshObjects and
	 * removeObjectAt throw while it is false.
	 */
	protected boolean FOpened;
	/**
	 * Bit set that open and refreshObjects test against the pcso* flags of SBPKCS11Base.
	 */
	protected int FPKCS11Options;
	/**
	 * Null before open and after close; its platform sizes, not this class's fields, shape every
	 * attribute structure.
	 */
	protected TElPKCS11Module FModule;
	protected TElPKCSNotifyEvent FOnNotification = new TElPKCSNotifyEvent();
	/**
	 * This and the next two values are passed to loadModule, so changing them affects only the
	 * next open.
	 */
	protected int FPlatformAlignment;
	protected int FPlatformPointerSize;
	protected int FPlatformLongIntSize;
	/**
	 * Replaced by each non-null session from openSession; handleNotification compares its handle
	 * with the incoming one.
	 */
	protected TElPKCS11SessionInfo FSession;
	/**
	 * Only stored and returned by its accessors; open always passes ptmDefault.
	 */
	protected boolean FTrySingleThreadedMode;
	/**
	 * Wrappers owned by this manager; clearObjects frees each one before it empties the list.
	 */
	protected ArrayList FObjects = new ArrayList();
	/**
	 * Registered with the session's slot in openSession and removed in closeSession, so slot
	 * events reach this manager only while a session is open.
	 */
	protected TElPKCS11ConsumerManager FPKCS11Consumer;

	/**
	 * Frees and removes from the end, so each removeAt targets the last index and no items shift.
	 */
	protected final void clearObjects()
	{
		while (FObjects.getCount() > 0)
		{
			TElPKCS11ManagerObject tmp = null;
			tmp = (TElPKCS11ManagerObject)(FObjects.getItem(FObjects.getCount() - 1));
			Object[] tempParam = new Object[]{tmp};
			SBUtils.freeAndNil(tempParam);
			tmp = (TElPKCS11ManagerObject)(tempParam[0]);
			FObjects.removeAt(FObjects.getCount() - 1);
		}
	}

	/**
	 * Reads one attribute in two calls: the first passes a null value pointer with length 0 so the
	 * library reports only the length, and the second passes a buffer of exactly that length. For
	 * example, an 8-byte class value gives an 8-byte result. A zero length returns an empty array
	 * without a second call, and a failing first call goes to pkcs11CheckError.
	 */
	protected final byte[] getObjectAttribute(long hSession, long hObject, long attributeType)
	{
		byte[] Result = new byte[0];
		TPKCS11Attribute attr = null;
		attr = new TPKCS11Attribute(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
		try
		{
			attr._type = attributeType;
			attr.ulValueLen = 0;
			attr.pValue = SBDynStruct.nullPtr();
			JNI.Pointer p = attr.getPointer();
			// first call only queries the value length
			long rv = SBPKCS11Base.c_GetAttributeValue(FModule.getHLib(), hSession, hObject, p, 1);
			if (rv != 0L)
			{
				SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 24, rv);
			}
			else
			{
				// Copies the length written by the library into ulValueLen; without it the Java
				// field would still hold 0.
				attr.deserialize();
				Result = (byte[])system.fpc_setlength_dynarr_generic(Result, new byte[(int)attr.ulValueLen], false, true);
				if ((Result != null ? Result.length : 0) > 0)
				{
					TPKCS11Attribute attr1 = null;
					JNI.Pointer aPtr = null;
					attr1 = new TPKCS11Attribute(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
					try
					{
						// The buffer pointer is taken from Result, so the second call gets room
						// for exactly ulValueLen bytes.
						aPtr = SBDynStruct.getArrayPtr(Result);
						attr1._type = attributeType;
						attr1.ulValueLen = attr.ulValueLen;
						attr1.pValue = aPtr;
						p = attr1.getPointer();
						SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 24, SBPKCS11Base.c_GetAttributeValue(FModule.getHLib(), hSession, hObject, p, 1));
					}
					finally
					{
						// Runs even when the second call's error check throws, so the helper
						// structure and the native pointer are always released.
						Object[] tempParam = new Object[]{attr1};
						SBUtils.freeAndNil(tempParam);
						attr1 = (TPKCS11Attribute)(tempParam[0]);
						JNI.Pointer[] tempParam2 = new JNI.Pointer[]{aPtr};
						SBDynStruct.freePointer(tempParam2);
						aPtr = tempParam2[0];
					}
				}
			}
		}
		finally
		{
			// Frees the length-query structure on both the error path and the success path.
			Object[] tempParam3 = new Object[]{attr};
			SBUtils.freeAndNil(tempParam3);
			attr = (TPKCS11Attribute)(tempParam3[0]);
		}
		return Result;
	}

	/**
	 * Searches the session for an object matching both a class and a CKA_ID, asks for at most one
	 * handle, and returns it; 0 means no match or an ignored search error. Every search that
	 * starts successfully is closed with c_FindObjectsFinal.
	 */
	protected final long getObjectByID(long hSession, long aClass, byte[] ID)
	{
		long Result = 0;
		TPKCS11Attribute[] attrs = new TPKCS11Attribute[0];
		long cnt = 0;
		JNI.Pointer p = null;
		JNI.Pointer p1 = null;
		byte[] aClass1 = new byte[0];
		attrs = (TPKCS11Attribute[])system.fpc_setlength_dynarr_generic(attrs, new TPKCS11Attribute[2], false, true);
		attrs[0] = new TPKCS11Attribute(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
		// CKA_CLASS
		attrs[0]._type = 0;
		attrs[0].ulValueLen = 8;
		// The class value is packed as a 32-bit little-endian number.
		aClass1 = SBBufferUtils.getByteArrayFromDWordLE((int)aClass);
		p = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(aClass1));
		attrs[0].pValue = p;
		p1 = SBDynStruct.getArrayPtr(ID);
		attrs[1] = new TPKCS11Attribute(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
		// CKA_ID
		attrs[1]._type = 258;
		attrs[1].ulValueLen = ID != null ? ID.length : 0;
		attrs[1].pValue = p1;
		TElAttributes attrsStruct = new TElAttributes(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode(), attrs);
		long rv;
		try
		{
			// The native template only needs to live during c_FindObjectsInit, so it is released
			// before the result code is examined.
			JNI.Pointer p2 = attrsStruct.getPointer();
			rv = SBPKCS11Base.c_FindObjectsInit(FModule.getHLib(), hSession, p2, 2);
		}
		finally
		{
			Object[] tempParam2 = new Object[]{attrs};
			SBUtils.freeAndNil(tempParam2);
			attrs = (TPKCS11Attribute[])(tempParam2[0]);
			JNI.Pointer[] tempParam3 = new JNI.Pointer[]{p1};
			SBDynStruct.freePointer(tempParam3);
			p1 = tempParam3[0];
			// Created through getInstance, so it is freed separately from the pointer made by
			// getArrayPtr.
			p.free();
		}
		if (rv != 0)
		{
			// 0x12 and 0x13 (invalid attribute type or value) are not reported as errors
			if (rv != 0x12 && rv != 0x13)
			{
				SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 26, rv);
			}
		}
		else
		{
			JNI.Pointer result = null;
			// A 4-byte zeroed buffer receives the single handle that c_FindObjects may return.
			result = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(SBBufferUtils.getByteArrayFromDWordLE(0)));
			long resultCount[] =
			{ 0 };
			try
			{
				rv = SBPKCS11Base.c_FindObjects(FModule.getHLib(), hSession, result, 1, resultCount);
				byte[] nl = SBUtils.jByteArrayToByteArray(result.getContent());
				// The handle is read back as a 32-bit integer from that buffer.
				cnt = (long)SBUtils.getInt32(nl, result.getSize());
			}
			finally
			{
				result.free();
			}
			// The read handle counts only when the call succeeded and reported at least one
			// object; otherwise the zero-filled buffer content is ignored.
			if (rv == 0 && resultCount[0] > 0)
			{
				Result = cnt;
			}
			else
			{
				Result = 0;
			}
			// Ends the search whether or not an object was found; its return code is not checked.
			rv = SBPKCS11Base.c_FindObjectsFinal(FModule.getHLib(), hSession);
		}
		return Result;
	}

	/**
	 * Same search as getObjectByID, with CKA_SUBJECT added as a third matching attribute, so a
	 * match needs class, ID and subject all equal.
	 */
	protected final long getObjectBySubjectID(long hSession, long aClass, byte[] subject, byte[] ID)
	{
		long Result = 0;
		TPKCS11Attribute[] attrs = new TPKCS11Attribute[0];
		long cnt = 0;
		JNI.Pointer p = null;
		JNI.Pointer p1 = null;
		JNI.Pointer p2 = null;
		byte[] aClass1 = new byte[0];
		attrs = (TPKCS11Attribute[])system.fpc_setlength_dynarr_generic(attrs, new TPKCS11Attribute[3], false, true);
		attrs[0] = new TPKCS11Attribute(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
		// CKA_CLASS
		attrs[0]._type = 0;
		attrs[0].ulValueLen = 8;
		aClass1 = SBBufferUtils.getByteArrayFromDWordLE((int)aClass);
		p = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(aClass1));
		attrs[0].pValue = p;
		attrs[1] = new TPKCS11Attribute(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
		// CKA_ID
		attrs[1]._type = 258;
		attrs[1].ulValueLen = ID != null ? ID.length : 0;
		p1 = SBDynStruct.getArrayPtr(ID);
		attrs[1].pValue = p1;
		attrs[2] = new TPKCS11Attribute(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
		// CKA_SUBJECT
		attrs[2]._type = 257;
		attrs[2].ulValueLen = subject != null ? subject.length : 0;
		p2 = SBDynStruct.getArrayPtr(subject);
		attrs[2].pValue = p2;
		TElAttributes attrsStruct = new TElAttributes(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode(), attrs);
		long rv;
		try
		{
			JNI.Pointer p3 = attrsStruct.getPointer();
			rv = SBPKCS11Base.c_FindObjectsInit(FModule.getHLib(), hSession, p3, 3);
		}
		finally
		{
			// Frees the combined structure built from attrs, together with the ID and subject
			// pointers and the class buffer.
			Object[] tempParam = new Object[]{attrsStruct};
			SBUtils.freeAndNil(tempParam);
			attrsStruct = (TElAttributes)(tempParam[0]);
			JNI.Pointer[] tempParam3 = new JNI.Pointer[]{p1};
			SBDynStruct.freePointer(tempParam3);
			p1 = tempParam3[0];
			JNI.Pointer[] tempParam4 = new JNI.Pointer[]{p2};
			SBDynStruct.freePointer(tempParam4);
			p2 = tempParam4[0];
			p.free();
		}
		if (rv != 0)
		{
			// 0x12 and 0x13 (invalid attribute type or value) are not reported as errors
			if (rv != 0x12 && rv != 0x13)
			{
				SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 26, rv);
			}
		}
		else
		{
			JNI.Pointer result = null;
			result = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(SBBufferUtils.getByteArrayFromDWordLE(0)));
			long resultCount[] =
			{ 0 };
			try
			{
				rv = SBPKCS11Base.c_FindObjects(FModule.getHLib(), hSession, result, 1, resultCount);
				byte[] nl = SBUtils.jByteArrayToByteArray(result.getContent());
				cnt = (long)SBUtils.getInt32(nl, result.getSize());
			}
			finally
			{
				result.free();
			}
			if (rv == 0 && resultCount[0] > 0)
			{
				Result = cnt;
			}
			else
			{
				Result = 0;
			}
			rv = SBPKCS11Base.c_FindObjectsFinal(FModule.getHLib(), hSession);
		}
		return Result;
	}

	/**
	 * Empty array when the object has no ID or the attribute has zero length.
	 */
	protected final byte[] getObjectID(long hSession, long hObject)
	{
		byte[] Result = new byte[0];
		// CKA_ID
		Result = getObjectAttribute(hSession, hObject, 258L);
		return Result;
	}

	/**
	 * Does nothing when not opened. The session is closed before the module is unloaded because
	 * closeSession goes through FModule. The cached object list is left as it is.
	 */
	public final void close()
	{
		if (FOpened)
		{
			closeSession();
			SBPKCS11Base.ModuleList.unloadModule(FModule);
			FModule = null;
			FOpened = false;
		}
	}

	/**
	 * Fires only when a handler method is assigned; otherwise notifications are dropped.
	 */
	protected void doNotification(TElPKCS11SessionInfo sessionInfo, long event, TSBBoolean cancel)
	{
		if (FOnNotification.method.code != null)
		{
			FOnNotification.invoke(this, sessionInfo, event, cancel);
		}
	}

	/**
	 * Returns 0 for any session other than the current one. For the current session, event 0 is
	 * passed to the handler as 1 and any other value as 0 (for example, event 5 becomes 0). The
	 * cancel flag is reset to false first, and 1 is returned only if the handler set it.
	 */
	protected final long handleNotification(long hSession, long event)
	{
		long Result = 0;
		TSBBoolean cancel = new TSBBoolean();
		if (FSession.getHandle() == hSession)
		{
			boolean TempSum = event >= 0 && event == 0;
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
			doNotification(FSession, TempSum ? 1 : 0, cancel);
			if (TSBBoolean.assign(cancel))
			{
				Result = 1;
			}
			else
			{
				Result = 0;
			}
		}
		return Result;
	}

	/**
	 * Creates a token object from a wrapper, but only for data objects; any other wrapper returns
	 * false and nothing is written to the token. On success the new handle is stored, properties
	 * are loaded and the wrapper is appended to the cache.
	 */
	public final boolean addObject(TElPKCS11ManagerObject obj)
	{
		boolean Result = false;
		byte[] aValueBuf = new byte[]
		{};
		byte[] aTempBuf = new byte[]
		{};
		aValueBuf = new byte[0];
		TPKCS11Attribute[] attrs = new TPKCS11Attribute[0];
		long h = 0;
		JNI.Pointer p = null;
		Result = false;
		try
		{
			if (obj instanceof TElPKCS11ManagerDataObject)
			{
				// CKA_CLASS = CKO_DATA
				p = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(SBBufferUtils.getByteArrayFromDWordLE((int)0L)));
				TPKCS11Attribute[][] tempVar = new TPKCS11Attribute[1][];
				system.fpc_initialize_array_dynarr(tempVar, 0);
				tempVar[0] = attrs;
				SBPKCS11Base.pkcs11AddAttribute(tempVar, 0L, p, 8L, FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
				attrs = tempVar[0];
				// CKA_TOKEN = true
				JNI.Pointer pToken = JNI.Pointer.getInstance(SBPKCS11Manager.bBoolToArray((byte)1));
				TPKCS11Attribute[][] tempVar2 = new TPKCS11Attribute[1][];
				system.fpc_initialize_array_dynarr(tempVar2, 0);
				tempVar2[0] = attrs;
				SBPKCS11Base.pkcs11AddAttribute(tempVar2, 1L, pToken, 1L, FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
				attrs = tempVar2[0];
				// CKA_LABEL
				byte[] labelBuf = SBUtils.bytesOfString(((TElPKCS11ManagerDataObject)obj).getLabel_());
				JNI.Pointer pLabel = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(labelBuf));
				int tempVar3 = 0;
				if (labelBuf == null)
				{
					tempVar3 = 0;
				}
				else
				{
					tempVar3 = labelBuf.length;
				}
				TPKCS11Attribute[][] tempVar4 = new TPKCS11Attribute[1][];
				system.fpc_initialize_array_dynarr(tempVar4, 0);
				tempVar4[0] = attrs;
				SBPKCS11Base.pkcs11AddAttribute(tempVar4, 3L, pLabel, tempVar3, FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
				attrs = tempVar4[0];
				// CKA_APPLICATION
				byte[] applicationBuf = SBUtils.bytesOfString(((TElPKCS11ManagerDataObject)obj).getApplication());
				JNI.Pointer pApplication = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(applicationBuf));
				int tempVar5 = 0;
				if (applicationBuf == null)
				{
					tempVar5 = 0;
				}
				else
				{
					tempVar5 = applicationBuf.length;
				}
				TPKCS11Attribute[][] tempVar6 = new TPKCS11Attribute[1][];
				system.fpc_initialize_array_dynarr(tempVar6, 0);
				tempVar6[0] = attrs;
				SBPKCS11Base.pkcs11AddAttribute(tempVar6, 16L, pApplication, tempVar5, FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
				attrs = tempVar6[0];
				// CKA_VALUE
				int tempVar7 = 0;
				// A null value is treated as length 0, so the value attribute is still sent, but
				// empty.
				if (((TElPKCS11ManagerDataObject)obj).getValue() == null)
				{
					tempVar7 = 0;
				}
				else
				{
					tempVar7 = ((TElPKCS11ManagerDataObject)obj).getValue().length;
				}
				// The value is copied into a separate buffer before it is wrapped in a native
				// pointer.
				aValueBuf = (byte[])system.fpc_setlength_dynarr_generic(aValueBuf, new byte[tempVar7], false, true);
				SBBufferUtils.sbMove(((TElPKCS11ManagerDataObject)obj).getValue(), 0, aValueBuf, 0, tempVar7);
				JNI.Pointer pValue = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(aValueBuf));
				TPKCS11Attribute[][] tempVar8 = new TPKCS11Attribute[1][];
				system.fpc_initialize_array_dynarr(tempVar8, 0);
				tempVar8[0] = attrs;
				SBPKCS11Base.pkcs11AddAttribute(tempVar8, 17L, pValue, tempVar7, FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
				attrs = tempVar8[0];
				TElDynStruct attrsStruct = new TElAttributes(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode(), attrs);
				try
				{
					JNI.Pointer p2 = attrsStruct.getPointer();
					long[] tempHandle = new long[]
					{ h };
					// The count passed is the number of attributes built above, five for a data
					// object.
					long rv = SBPKCS11Base.c_CreateObject(FModule.getHLib(), FSession.getHandle(), p2, attrs != null ? attrs.length : 0, tempHandle);
					h = tempHandle[0];
					// The handle is copied out before the check, but if the check throws, the
					// wrapper is not added to the list.
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 20, rv);
				}
				finally
				{
					Object[] tempParam = new Object[]{attrsStruct};
					SBUtils.freeAndNil(tempParam);
					attrsStruct = (TElAttributes)(tempParam[0]);
				}
				((TElPKCS11ManagerDataObject)obj).FHandle = h;
				obj.loadProperties();
				// Appended directly, so the cache mirrors the new token object without a full
				// refresh.
				FObjects.add_2(obj);
				p.free();
				pLabel.free();
				pApplication.free();
				pValue.free();
				Result = true;
			}
		}
		finally
		{
			byte[][] tempParam2 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempParam2, 0);
			tempParam2[0] = aTempBuf;
			SBUtils.releaseArray(tempParam2);
			aTempBuf = tempParam2[0];
		}
		return Result;
	}

	/**
	 * The Owner argument is not used. No module is loaded here; the defaults are alignment 1 and
	 * pointer and long sizes taken from the running platform.
	 */
	public TElPKCS11Manager(TObject Owner)
	{
		FPKCS11Consumer = new TElPKCS11ConsumerManager();
		FPKCS11Consumer.FOwner = this;
		FPKCS11Options = 0;
		FDLLName = "";
		FTrySingleThreadedMode = true;
		FPlatformAlignment = 1;
		FPlatformPointerSize = JNI.Pointer.getPlatformSize();
		FPlatformLongIntSize = JNI.Pointer.getPlatformLongIntSize();
	}

	public TElPKCS11Manager()
	{
		this(null);
	}

	/**
	 * close runs first so that the session and module are released while the consumer it
	 * unregisters still exists.
	 */
	@Override
	public void Destroy()
	{
		close();
		Object[] tempParam = new Object[]{FPKCS11Consumer};
		SBUtils.freeAndNil(tempParam);
		FPKCS11Consumer = (TElPKCS11ConsumerManager)(tempParam[0]);
		Object[] tempParam2 = new Object[]{FObjects};
		SBUtils.freeAndNil(tempParam2);
		FObjects = (ArrayList)(tempParam2[0]);
		super.Destroy();
	}

	/**
	 * The license check runs on every call, even when already opened. A second open while opened
	 * does nothing, so a new library name takes effect only after close.
	 */
	public final void open()
	{
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (!FOpened)
		{
			if ((FDLLName == null ? 0 : FDLLName.length()) == 0)
			{
				throw new EPKCS11ManagerError("No PKCS#11 provider DLL has been specified");
			}
			// Each flag is tested by masking and comparing for equality. d1 is true when
			// pcsoUseSystemProcAddresses is absent, which selects ppaAuto; when it is present,
			// ppaGetProcAddress is used. Example: options holding only pcsoOnDemandMode give
			// ppaAuto with odm true.
			int temp = getPKCS11Options() & SBPKCS11Base.pcsoUseSystemProcAddresses;
			boolean d1 = SBPKCS11Base.pcsoUseSystemProcAddresses != temp;
			temp = getPKCS11Options() & SBPKCS11Base.pcsoAutoRefreshSlotInfo;
			boolean arefr = SBPKCS11Base.pcsoAutoRefreshSlotInfo == temp;
			temp = getPKCS11Options() & SBPKCS11Base.pcsoOnDemandMode;
			boolean odm = SBPKCS11Base.pcsoOnDemandMode == temp;
			temp = getPKCS11Options() & SBPKCS11Base.pcsoNoImplicitSlotInfoUpdates;
			boolean nimp = SBPKCS11Base.pcsoNoImplicitSlotInfoUpdates == temp;
			temp = getPKCS11Options() & SBPKCS11Base.pcsoAutoDetectStructAlignment;
			boolean adsa = SBPKCS11Base.pcsoAutoDetectStructAlignment == temp;
			if (d1)
			{
				FModule = SBPKCS11Base.ModuleList.loadModule(FDLLName, TSBPKCS11ProcAccess.ppaAuto, TSBPKCS11ThreadingMode.ptmDefault, arefr, false, odm, null, nimp, FPlatformPointerSize, FPlatformLongIntSize, FPlatformAlignment, adsa, false);
			}
			else
			{
				FModule = SBPKCS11Base.ModuleList.loadModule(FDLLName, TSBPKCS11ProcAccess.ppaGetProcAddress, TSBPKCS11ThreadingMode.ptmDefault, arefr, false, odm, null, nimp, FPlatformPointerSize, FPlatformLongIntSize, FPlatformAlignment, adsa, false);
			}
			FOpened = true;
		}
	}

	/**
	 * Requires open. If the module returns null, FSession keeps the earlier session and the
	 * refresh enumerates that one. A replaced session is not closed here.
	 */
	public final TElPKCS11SessionInfo openSession(int slotID, boolean exclusive)
	{
		TElPKCS11SessionInfo Result = null;
		if (!FOpened)
		{
			throw new EPKCS11ManagerError(88104, "PKCS#11 storage is not opened");
		}
		Result = FModule.openSession(slotID, exclusive, FPKCS11Consumer);
		if (Result != null)
		{
			FSession = Result;
			FSession.getSlot().addConsumer(FPKCS11Consumer);
		}

		// Refresh errors go to the default handler and are rethrown only when it returns true, so
		// a session can come back with an empty or partial cache.
		try	
		{
			refreshObjects();
		}
		catch(Exception e)
		{
			if(SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
		}
		return Result;
	}

	/**
	 * The consumer is removed before the session is closed, so no slot notification arrives for a
	 * closing session.
	 */
	public final void closeSession()
	{
		if (!FOpened)
		{
			throw new EPKCS11ManagerError(88104, "PKCS#11 storage is not opened");
		}
		if (FSession != null)
		{
			FSession.getSlot().removeConsumer(FPKCS11Consumer);
			FModule.closeSession(FSession);
			FSession = null;
		}
	}

	/**
	 * Counts the cached wrappers, not the objects currently on the token.
	 */
	public final int getCount()
	{
		int Result;
		Result = FObjects.getCount();
		return Result;
	}

	public final TElPKCS11ManagerObject getObject(int index)
	{
		TElPKCS11ManagerObject Result = null;
		Result = (TElPKCS11ManagerObject)(FObjects.getItem(index));
		return Result;
	}

	/**
	 * Compares by reference; returns -1 when the wrapper is not in the cache.
	 */
	public final int indexOfObject(TElPKCS11ManagerObject obj)
	{
		int Result;
		Result = -1;
		for (int I = 0; I <= FObjects.getCount() - 1; I++)
		{
			if (FObjects.getItem(I) == obj)
			{
				Result = I;
				break;
			}
		}
		return Result;
	}

	/**
	 * Returns the first cached wrapper with that handle, or -1 if there is none.
	 */
	public final int indexOfObject(long handle)
	{
		int Result;
		Result = -1;
		for (int I = 0; I <= FObjects.getCount() - 1; I++)
		{
			if (((TElPKCS11ManagerObject)(FObjects.getItem(I))).getHandle() == handle)
			{
				Result = I;
				break;
			}
		}
		return Result;
	}

	/**
	 * Rebuilds the cache from the current session. The list is cleared first, so a failure leaves
	 * it empty. Each found handle gets a wrapper chosen by its CKA_CLASS, and its properties are
	 * loaded.
	 */
	public final void refreshObjects()
	{
		TElPKCS11ManagerObject curObj = null;
		byte[] nm = new byte[]
		{};
		long[] objects = new long[16];
		nm = new byte[0];
		TPKCS11Attribute[] attrs = new TPKCS11Attribute[0];
		long curClass = 0;
		if (!FOpened)
		{
			throw new EElPKCS11ModuleError(88104, "PKCS#11 storage is not opened");
		}
		clearObjects();
		long c = 0;
		// Without pcsoInitTemplateForFind a null template is passed. With the flag, a one-entry
		// template is built, but the count passed is still 0.
		if ((getPKCS11Options() & SBPKCS11Base.pcsoInitTemplateForFind) != SBPKCS11Base.pcsoInitTemplateForFind)
		{
			c = SBPKCS11Base.c_FindObjectsInit(FModule.getHLib(), FSession.getHandle(), SBDynStruct.nullPtr(), 0);
		}
		else
		{
			TPKCS11Attribute[] tempVal = (TPKCS11Attribute[])(system.fpc_setlength_dynarr_generic(attrs, new TPKCS11Attribute[1], false, true));
			tempVal[0] = new TPKCS11Attribute(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
			tempVal[0]._type = 0;
			tempVal[0].ulValueLen = 0;
			JNI.Pointer tempVal3 = SBDynStruct.nullPtr();
			tempVal[0].pValue = tempVal3;
			TElAttributes astruct = new TElAttributes(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode(), tempVal);
			try
			{
				JNI.Pointer p = astruct.getPointer();
				c = SBPKCS11Base.c_FindObjectsInit(FModule.getHLib(), FSession.getHandle(), p, 0);
			}
			finally
			{
				Object[] tempParam = new Object[]{astruct};
				SBUtils.freeAndNil(tempParam);
				astruct = (TElAttributes)(tempParam[0]);
			}
		}
		// Handles come in batches of 16; a short or empty batch ends the loop. Example: 35 objects
		// give 16, 16 and 3, and the third batch stops it; 32 objects need a fourth call that
		// returns 0.
		if (c == 0)
		{
			JNI.Pointer p = null;
			long count = 0;
			// objects are fetched in batches of 16
			while (true)
			{
				p = JNI.Pointer.getInstance(objects);
				long[] tempCount = new long[]
				{ count };
				long rv = SBPKCS11Base.c_FindObjects(FModule.getHLib(), FSession.getHandle(), p, 16, tempCount);
				count = tempCount[0];
				p.free();
				if (rv != 0 || count == 0L)
				{
					break;
				}
				for (int I = 0; I <= (int)count - 1; I++)
				{
					// CKA_CLASS
					nm = getObjectAttribute(FSession.getHandle(), objects[I], 0L);
					// Only an 8-byte class value is decoded; any other length gives a generic
					// wrapper.
					if (nm != null && nm.length == 8)
					{
						// The first four bytes are read little-endian as an unsigned value. Class
						// 1 gives a certificate; otherwise each decrement tests the next class, so
						// class 2 is a public key, 3 a private key and 4 a secret key. Example:
						// bytes 03 00 00 00 decrement to 2 and then 1, which selects the private
						// key wrapper.
						curClass = ((nm[2] & 0xff) << 16 | (nm[3] & 0xff) << 24 | (nm[1] & 0xff) << 8 | nm[0] & 0xff) & 0xFFFFFFFFL;
						if (curClass < 0)
						{
							curObj = new TElPKCS11ManagerObject(this);
						}
						else if ((curClass) == 0)
						{
							curObj = new TElPKCS11ManagerDataObject(this);
						}
						else
						{
							if (curClass == 1)
							{
								curObj = new TElPKCS11ManagerCertificateObject(this);
							}
							else
							{
								curClass--;
								if (curClass == 1)
								{
									curObj = new TElPKCS11ManagerPublicKeyObject(this);
								}
								else
								{
									curClass--;
									if (curClass == 1)
									{
										curObj = new TElPKCS11ManagerPrivateKeyObject(this);
									}
									else
									{
										curClass--;
										if (curClass == 1)
										{
											curObj = new TElPKCS11ManagerSecretKeyObject(this);
										}
										else
										{
											curObj = new TElPKCS11ManagerObject(this);
										}
									}
								}
							}
						}
					}
					else
					{
						curObj = new TElPKCS11ManagerObject(this);
					}
					// The handle is assigned before loadProperties so the wrapper reads its own
					// object.
					curObj.FHandle = objects[I];
					curObj.loadProperties();
					FObjects.add_2(curObj);
				}
				if (!(count >= 16))
				{
					break;
				}
			}
			// The result of ending the search is stored but not checked.
			c = SBPKCS11Base.c_FindObjectsFinal(FModule.getHLib(), FSession.getHandle());
		}
		else
		{
			// 0x12 and 0x13 (invalid attribute type or value) are not reported as errors
			if (c != 0x12 && c != 0x13)
			{
				SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 26, c);
			}
		}

		byte[][] tempParam = new byte[1][];
		system.fpc_initialize_array_dynarr(tempParam, 0);
		tempParam[0] = nm;
		SBUtils.releaseArray(tempParam);
		nm = tempParam[0];
	}

	/**
	 * Destroys the object on the token but leaves its wrapper in the cache until the next
	 * refreshObjects. There is no opened check here, unlike removeObjectAt.
	 */
	public final void removeObject(long handle)
	{
		SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 22, SBPKCS11Base.c_DestroyObject(FModule.getHLib(), FSession.getHandle(), handle));
	}

	/**
	 * A null wrapper or a zero handle is ignored without a call to the library.
	 */
	public final void removeObject(TElPKCS11ManagerObject obj)
	{
		if (obj != null && obj.getHandle() != 0)
		{
			removeObject(obj.getHandle());
		}
	}

	/**
	 * The bounds are checked against the cache, and the destroyed object's wrapper stays in the
	 * list.
	 */
	public final void removeObjectAt(int index)
	{
		if (!FOpened)
		{
			throw new EPKCS11ManagerError(88104, "PKCS#11 storage is not opened");
		}
		if (index < 0 || FObjects.getCount() - 1 < index)
		{
			throw new EPKCS11ManagerError(88104, "Index out of bounds");
		}
		removeObject(((TElPKCS11ManagerObject)(FObjects.getItem(index))).getHandle());
	}

	public TElPKCS11Module getModule()
	{
		return FModule;
	}

	public String getDLLName()
	{
		return FDLLName;
	}

	/**
	 * A different name closes an open module so that the next open loads the new library; the same
	 * name changes nothing.
	 */
	public final void setDLLName(String val)
	{
		if (system.fpc_unicodestr_compare_equal(FDLLName, val) != 0)
		{
			if (FOpened)
			{
				close();
			}
			FDLLName = val;
		}
	}

	public int getPKCS11Options()
	{
		return FPKCS11Options;
	}

	/**
	 * Read again at the next open and at each refreshObjects, so changes reach an already loaded
	 * module only through the refresh flag.
	 */
	public void setPKCS11Options(int val)
	{
		FPKCS11Options = val;
	}

	public int getPlatformAlignment()
	{
		return FPlatformAlignment;
	}

	/**
	 * Used only when open loads the module; attribute structures later take their alignment from
	 * FModule.
	 */
	public void setPlatformAlignment(int val)
	{
		FPlatformAlignment = val;
	}

	public int getPlatformPointerSize()
	{
		return FPlatformPointerSize;
	}

	public void setPlatformPointerSize(int val)
	{
		FPlatformPointerSize = val;
	}

	public int getPlatformLongIntSize()
	{
		return FPlatformLongIntSize;
	}

	public void setPlatformLongIntSize(int val)
	{
		FPlatformLongIntSize = val;
	}

	/**
	 * Returns a copy, so changing the result does not change the stored handler.
	 */
	public TElPKCSNotifyEvent getOnNotification()
	{
		TElPKCSNotifyEvent Result = new TElPKCSNotifyEvent();
		FOnNotification.fpcDeepCopy(Result);
		return Result;
	}

	/**
	 * Copies val into the field, so later changes to val are not seen.
	 */
	public void setOnNotification(TElPKCSNotifyEvent val)
	{
		val.fpcDeepCopy(FOnNotification);
	}

	public boolean getTrySingleThreadedMode()
	{
		return FTrySingleThreadedMode;
	}

	public void setTrySingleThreadedMode(boolean val)
	{
		FTrySingleThreadedMode = val;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
