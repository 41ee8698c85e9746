/*
 * Base for DNS clients that runs one query at a time: lookup builds a query message, turns it into
 * bytes, hands them to the subclass's performExchange and parses the reply bytes into a message. A
 * critical section serializes lookups. A time budget (FStarted, FTimeLeft) is rechecked between
 * steps and throws EElDNSTimeoutError once used up. Query IDs come from a counter kept across
 * lookups. Subclasses supply the transport and the activate/deactivate/getActive state. The
 * address, binding, port and IPv6 setters refuse changes while that state reports active.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public abstract class TElCustomDNSClient extends TSBBaseObject
{
	/**
	 * Handlers are held by value: the setters copy into these instances, and the getters hand back
	 * copies.
	 */
	protected TSBDNSClientSendingEvent FOnSending = new TSBDNSClientSendingEvent();
	protected TSBDNSClientTimeoutEvent FOnTimeout = new TSBDNSClientTimeoutEvent();
	protected String FAddress;
	protected TElClientSocketBinding FBinding;
	/**
	 * Treated as unsigned 16-bit; prepareRequest advances it once per query and uses it as the
	 * message ID.
	 */
	protected short FIDCounter;
	protected TElCriticalSection FLock;
	protected short FPort;
	protected boolean FStayActive;
	/**
	 * Tick count at the last budget check, paired with FTimeLeft, the remaining budget in the same
	 * tick units.
	 */
	protected int FStarted;
	protected int FTimeLeft;
	protected int FTimeout;
	protected boolean FUseIPv6;
	protected boolean FUseRecursion;
	protected boolean FUseSecurity;

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

    private static final class VirtualClassMethodProc extends FpcBaseProcVarType
    {
        public VirtualClassMethodProc() {
            super();
        }

        public VirtualClassMethodProc(Object target, String methodName, Class<?>[] argTypes) {
            super(target, methodName, argTypes);
        }

        public VirtualClassMethodProc(TMethod proc) {
            super(proc);
        }

        public final TElCustomDNSClient invoke()
        {
            return (TElCustomDNSClient)invokeObjectFunc(new Object[0]);
        }
    }

	public TElCustomDNSClient()
	{
		super();
		FAddress = "";
		FBinding = new TElClientSocketBinding();
		FLock = new TElCriticalSection();
		// Defaults: port 53, a 5000-tick budget per lookup, and recursion requested.
		FPort = (short)53;
		FTimeout = 5000;
		FUseRecursion = true;
	}

	@Override
	public void Destroy()
	{
		// Deactivation runs first, while the lock and binding still exist, and only then are they
		// released.
		deactivate(null);

		Object[] tempObjArray = new Object[]{FLock};
		SBUtils.freeAndNil(tempObjArray);
		FLock = (TElCriticalSection)tempObjArray[0];
		tempObjArray = new Object[]{FBinding};
		SBUtils.freeAndNil(tempObjArray);
		FBinding = (TElClientSocketBinding)tempObjArray[0];
		super.Destroy();
	}

	protected final void checkIfTimeLeft()
	{
		// With both fields zero no budget has begun, so only the start is recorded; otherwise the
		// elapsed ticks are charged. Example: 5000 left and started at 1000; a check at 3000
		// leaves 3000; a check at 6500 leaves -500 and throws.
		int t = (int) SBDateUtils.getTickCount();
		if (FStarted != 0 || FTimeLeft != 0)
		{
			FTimeLeft -= SBDateUtils.tickDiff(FStarted, t);
			FStarted = t;
			if (FTimeLeft <= 0)
				throw new EElDNSTimeoutError();
		}
		else
			FStarted = t;
	}

	protected void doSending(TElDNSMessage msg)
	{
		// Handler runs only when one is assigned.
		if (FOnSending.method.code != null)
			FOnSending.invoke(this, msg);
	}

	protected TSBBoolean doTimeout()
	{
		// The result starts false, and an assigned handler may change it through the passed
		// object.
		TSBBoolean fail = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(fail);
		
		if (FOnTimeout.method.code != null)
			FOnTimeout.invoke(this, fail);
		
		return fail;
	}

	protected TElDNSMessage loadResponse(byte[] response)
	{
		TElDNSMessage result = null;
		result = new TElDNSMessage();
		try
		{
			// If parsing fails, the partial message is released. The error is rethrown only when
			// defaultExceptionHandler returns true; otherwise the reference that freeAndNil wrote
			// back is returned.
			result.read(response);
		}
		catch (Exception e)
		{
			Object[] tempObjArray = new Object[]{result};
			SBUtils.freeAndNil(tempObjArray);
			result = (TElDNSMessage)tempObjArray[0];
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
		}
		
		return result;
	}

	public final void lock()
	{
		FLock.acquire();
	}

	public TElDNSMessage lookup(String name, TSBDNSResourceType resourceType, TObject internalObject)
	{
		TElDNSMessage result = null;
		TElDNSMessage message = null;
		byte[] request = null;
		byte[] response = null;
		boolean actv = false;
		// The budget is reset before taking the lock, so the first check also charges the time
		// spent waiting for it.
		FStarted = (int) SBDateUtils.getTickCount();
		FTimeLeft = FTimeout;
		lock();
		try
		{
			checkIfTimeLeft();
			// Records whether this call opened the connection, so the finally block closes only
			// what it opened, and only when FStayActive is off.
			actv = getActive();
			if (!actv)
				activate(internalObject);
			try
			{
				checkIfTimeLeft();
				// The resource type's code is masked to one byte before it goes into the question.
				message = prepareRequest(name, (byte) (SBDNSSECUtils.resourceTypeToCode(resourceType) & 0xff));
				try
				{
					// The sending handler sees the message before it is serialized, so its changes
					// reach the wire; the message is freed in finally even if the handler throws.
					doSending(message);
					request = saveRequest(message);
				}
				finally
				{
					Object[] tempObjArray = new Object[]{message};
					SBUtils.freeAndNil(tempObjArray);
					message = (TElDNSMessage)tempObjArray[0];
				}
				checkIfTimeLeft();
				response = performExchange(request, internalObject);
				byte[][] tmpArray = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpArray, 0);
				tmpArray[0] = request;
				// The request bytes are released once the exchange has returned the response.
				SBUtils.releaseArray(tmpArray);
				request = tmpArray[0];
				result = loadResponse(response);
			}
			finally
			{
				if (!FStayActive && !actv)
					deactivate(internalObject);
			}
		}
		finally
		{
			unlock();
		}
		
		return result;
	}

	protected TElDNSMessage prepareRequest(String name, byte resType)
	{
		TElDNSMessage result = null;
		int resourceType = (resType) & 0xFF;
		TElDNSQuestion question = null;
		result = new TElDNSMessage();
		result.setMessageType(TSBDNSMessageType.dnsQuery);
		result.setOperation(TSBDNSOperationCode.dnsStandardQuery);
		result.setRecursionDesired(FUseRecursion);
		if (((FIDCounter) & 0xFFFF) == (((((FIDCounter) & 0xFFFF) >>> (8))) & 0xFF))
			FIDCounter = (short)0;
		// Wraps at 16 bits: 0xFFFF becomes 0, so IDs run 1, 2, …, 0xFFFF, 0, 1 across lookups.
		FIDCounter = (short)((((FIDCounter) & 0xFFFF) + 1) & 0xFFFF);
		result.setID(FIDCounter);
		question = result.getQuestions().add();
		question.setName(name);
		question.setResourceCode((short)resourceType);
		// Security adds the extension record with a 4096 payload size and the DNSSEC OK flag set.
		if (FUseSecurity)
		{
			result.getExtensions().setEnabled(true);
			result.getExtensions().setPayloadSize((short)4096);
			result.getExtensions().setDNSSECOK(true);
		}
		
		return result;
	}

	protected byte[] saveRequest(TElDNSMessage msg)
	{
		byte[] result = null;
		TElMemoryStream stream = null;
		stream = new TElMemoryStream();
		try
		{
			// The message is written into a temporary memory stream and read back as one byte
			// array; the stream is freed even on failure.
			msg.write(stream);
			result = SBStreams.streamReadAll(stream);
		}
		finally
		{
			Object[] tempObjArray = new Object[]{stream};
			SBUtils.freeAndNil(tempObjArray);
			stream = (TElMemoryStream)tempObjArray[0];
		}
		
		return result;
	}

	/**
	 * Address, binding, port and IPv6 can change only while inactive; otherwise
	 * ElDNSActiveClientError is thrown.
	 */
	public void setAddress(String value)
	{
		if (getActive())
			throw new ElDNSActiveClientError();
		FAddress = value;
	}

	public void setBinding(TElClientSocketBinding value)
	{
		if (getActive())
			throw new ElDNSActiveClientError();
		FBinding.assign(value);
	}

	public void setPort(short value)
	{
		int value_ = (value) & 0xFFFF;
		if (getActive())
			throw new ElDNSActiveClientError();
		FPort = (short) value_;
	}

	public final void unlock()
	{
		FLock.release();
	}

	public abstract void activate(TObject internalObject);

	public abstract void deactivate(TObject internalObject);

	public abstract boolean getActive();

	public String getAddress()
	{
		return FAddress;
	}

	public TElClientSocketBinding getBinding()
	{
		return FBinding;
	}

	public abstract String getBoundAddress();

	public abstract short getBoundPort();

	public TSBDNSClientSendingEvent getOnSending()
	{
		// Copies the stored handler twice and returns the outer copy, so reassigning it changes
		// nothing here; setOnSending stores a new handler.
		TSBDNSClientSendingEvent tempEvent = new TSBDNSClientSendingEvent();
		TSBDNSClientSendingEvent tempEvent2 = new TSBDNSClientSendingEvent();
		FOnSending.fpcDeepCopy(tempEvent2);
		tempEvent2.fpcDeepCopy(tempEvent);
		return tempEvent;
	}

	public TSBDNSClientTimeoutEvent getOnTimeout()
	{
		TSBDNSClientTimeoutEvent tempEvent = new TSBDNSClientTimeoutEvent();
		TSBDNSClientTimeoutEvent tempEvent2 = new TSBDNSClientTimeoutEvent();
		FOnTimeout.fpcDeepCopy(tempEvent2);
		tempEvent2.fpcDeepCopy(tempEvent);
		return tempEvent;
	}

	public short getPort()
	{
		return (short) (((FPort) & 0xFFFF));
	}

	public int getTimeout()
	{
		return FTimeout;
	}

	public boolean getUseIPv6()
	{
		return FUseIPv6;
	}

	public boolean getUseRecursion()
	{
		return FUseRecursion;
	}

	public boolean getUseSecurity()
	{
		return FUseSecurity;
	}

	public abstract boolean getUsingIPv6();

	protected abstract byte[] performExchange(byte[] requestData, TObject internalObject);

	public void setOnSending(TSBDNSClientSendingEvent value)
	{
		value.fpcDeepCopy(FOnSending);
	}

	public void setOnTimeout(TSBDNSClientTimeoutEvent value)
	{
		value.fpcDeepCopy(FOnTimeout);
	}

	public void setTimeout(int value)
	{		
		FTimeout = value;
	}

	public void setUseRecursion(boolean value)
	{		
		FUseRecursion = value;
	}

	public void setUseSecurity(boolean value)
	{		
		FUseSecurity = value;
	}

	public final void setUseIPv6(boolean value)
	{
		if (getActive())
			throw new ElDNSActiveClientError();
		FUseIPv6 = value;
	}

	/**
	 * Looks up the static create__fpcvirtualclassmethod__ on classType and calls it, so a
	 * subclass's version runs; the base version returns null.
	 */
	public static TElCustomDNSClient create(java.lang.Class<? extends TElCustomDNSClient> classType)
	{
		// dispatches to create__fpcvirtualclassmethod__ of the given class
        VirtualClassMethodProc virtualClassMethod = new VirtualClassMethodProc(classType, "create__fpcvirtualclassmethod__",  new Class<?>[]{java.lang.Class.class});
        return virtualClassMethod.invoke();
    }

    public static TElCustomDNSClient create__fpcvirtualclassmethod__(java.lang.Class<? extends TElCustomDNSClient> classType)
    {
        return null;
    }
}
