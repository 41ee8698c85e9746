/*
 * Caches the data and key ID of one object held in a crypto key container, looked up by FObjectID.
 * Each access acquires the object from FContainer, reads what it needs and releases it in a
 * finally block, so the object is held only for one call. Object data and the key ID are fetched
 * lazily and kept until invalidate clears them, while attributes are read and written on the
 * container every time. A missing object raises EElUniversalKeyStorageError with the same code
 * everywhere.
 */
package obnorix.Base;

class TElUniversalObjectStorageContext extends TSBBaseObject
{
    protected TElUniversalKeyStorage FOwner;
    protected TElCustomCryptoKeyContainer FContainer;
    protected String FObjectID;
    protected byte[] FObjectKeyID;
    protected boolean FObjectKeyIDRetrieved;
    protected byte[] FObject;

    static
    {
        initTypedConsts();
    }

    public TElUniversalObjectStorageContext(TElUniversalKeyStorage AOwner, TElCustomCryptoKeyContainer AContainer, String AObjectID)
    {
        super();
        FOwner = AOwner;
        FContainer = AContainer;
        FObjectID = AObjectID;
        // Empty arrays here mean "not loaded yet"; getObject tests the length, not null.
        FObjectKeyID = SBUtils.emptyArray();
        FObjectKeyIDRetrieved = false;
        FObject = SBUtils.emptyArray();
    }

    public void Destroy()
    {
        Object[] holder;
        // The one-element holder lets freeAndNil replace the reference, and the result is copied
        // back into the field.
        holder = new Object[]{FObject};
        SBUtils.freeAndNil(holder);
        FObject = (byte[]) holder[0];
        super.Destroy();
    }

    protected final byte[] getObject()
    {
        TElCustomCryptoObject obj;
        byte[] data;

        data = FObject;
        // Emptiness is the cache-miss test, so an object whose data really is empty is fetched
        // from the container again on every call.
        if ((data != null ? data.length : 0) == 0)
        {
            obj = FContainer.acquireObject(FObjectID, (TElCPParameters) null);
            if (obj == null)
            {
                throw new EElUniversalKeyStorageError(151555, "Object not found");
            }
            try 
            {
                FObject = obj.getData();
            }
            finally
            {
                {
                    TElCustomCryptoObject[] objHolder;
                    objHolder = new TElCustomCryptoObject[]{obj};
                    // Runs even when getData throws, so the object never stays acquired;
                    // releaseObject gets a holder and may swap the reference.
                    FContainer.releaseObject(objHolder);
                    obj = objHolder[0];
                }
            }
        }
        return FObject;
    }

    public final byte[] getObjectKeyID()
    {
        byte[] result = null;
        TElCustomCryptoObject obj;

        // The flag, not the array length, marks this cache, so an empty key ID is fetched once and
        // then reused.
        if (!FObjectKeyIDRetrieved)
        {
            obj = FContainer.acquireObject(FObjectID, (TElCPParameters) null);
            if (obj == null)
            {
                throw new EElUniversalKeyStorageError(151555, "Object not found");
            }
            try 
            {
                try 
                {
                    FObjectKeyID = obj.getObjectProp(TByteArrayConst.assign(SBCryptoProv.SB_OBJPROP_ID), SBUtils.emptyArray());
                }
                finally
                {
                    // Set in finally, so a failed property read is not retried: later calls return
                    // FObjectKeyID as it stood, the empty array from the constructor or from
                    // invalidate.
                    FObjectKeyIDRetrieved = true;
                }
                result = FObjectKeyID;
            }
            finally
            {
                FContainer.releaseObject(new TElCustomCryptoObject[]{obj});
            }
        }
        else
        {
            result = FObjectKeyID;
        }
        return result;
    }

    protected final void invalidate()
    {
        // Resets both caches, so the next getObject and getObjectKeyID calls go back to the
        // container.
        FObject = SBUtils.emptyArray();
        FObjectKeyID = SBUtils.emptyArray();
        FObjectKeyIDRetrieved = false;
    }

    public final byte[] getAttribute(byte[] AAttributeType, TSBBoolean AIsPresent, byte[] ADefault)
    {
        byte[] result = null;
        TElCustomCryptoObject obj;

        // Nothing is cached for attributes, so invalidate has no effect on them and each call
        // costs one acquire and release.
        obj = FContainer.acquireObject(FObjectID, (TElCPParameters) null);
        if (obj == null)
        {
            throw new EElUniversalKeyStorageError(151555, "Object not found");
        }
        try 
        {
            result = obj.getObjectAttribute(AAttributeType, AIsPresent, ADefault);
        }
        finally
        {
            FContainer.releaseObject(new TElCustomCryptoObject[]{obj});
        }
        return result;
    }

    public final void setAttribute(byte[] AAttributeType, byte[] AAttribute, boolean ACritical)
    {
        TElCustomCryptoObject obj;

        obj = FContainer.acquireObject(FObjectID, (TElCPParameters) null);
        if (obj == null)
        {
            throw new EElUniversalKeyStorageError(151555, "Object not found");
        }
        try 
        {
            obj.setObjectAttribute(AAttributeType, AAttribute, ACritical);
        }
        finally
        {
            FContainer.releaseObject(new TElCustomCryptoObject[]{obj});
        }
    }

    public TElUniversalObjectStorageContext()
    {
        super();
    }

    public static void initTypedConsts()
    {
    }

    public String getObjectID()
    {
        return FObjectID;
    }

    public final byte[] getObjectValue()
    {
        return getObject();
    }

}
