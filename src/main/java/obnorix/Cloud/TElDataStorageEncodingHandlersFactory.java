/*
 * Keeps a registry of encoding-handler prototypes, one object per registered class, matched by the
 * byte content of each handler's OID. Registering a class builds an instance to read its OID and
 * stores it in FList unless an equal OID is already present. Lookups by OID scan FList in order
 * and ask the matching prototype for a fresh instance, which can then be given metadata. The
 * factory owns every stored prototype: unregisterHandler and Destroy free them.
 */
package obnorix.Cloud;

import obnorix.Base.TSBBaseObject;

public class TElDataStorageEncodingHandlersFactory extends TSBBaseObject {
    @Override
    public void Destroy() {
        int Jindex;

        {
            Jindex = -1;
            // When the list is empty stop is -1 and the do-while never runs; otherwise it visits
            // indices 0 through stop, e.g. a count of 3 frees items 0, 1 and 2.
            int stop = FList.getCount() - 1;
            if (stop >= 0)
                do {
                    Jindex++;
                    ((obnorix.Cloud.TElCustomDataStorageEncodingHandler) (FList
                            .getItem(Jindex))).Free();
                } while (stop > Jindex);
        }
    
        // freeAndNil takes a one-element holder so it can replace the reference; copying lRef[0]
        // back leaves FList holding whatever freeAndNil put there.
        java.lang.Object[] lRef = { FList };
        obnorix.Base.SBUtils.freeAndNil(lRef);
        FList = (obnorix.Base.ArrayList) lRef[0];
        // The base class is destroyed last, after every owned handler and the list are released.
        super.Destroy();
    }

    /**
     * Holds the prototype handlers in registration order; indices into it are what registerHandler
     * returns and what unregisterHandler and getRegisteredHandler take.
     */
    protected obnorix.Base.ArrayList FList;

    public TElDataStorageEncodingHandlersFactory() {
        FList = new obnorix.Base.ArrayList();
    }

    /**
     * Rejects duplicates and throws the resulting index away.
     */
    public final void registerHandler(
            java.lang.Class<? extends TElCustomDataStorageEncodingHandler> AClass) {
        registerHandler(AClass, true);
    }

    public final int registerHandler(
            java.lang.Class<? extends TElCustomDataStorageEncodingHandler> AClass,
            boolean ARejectDups) {
        int result;

        {
            obnorix.Cloud.TElCustomDataStorageEncodingHandler lHandler;
            // The instance must exist before the scan because the OID to compare is read from the
            // instance, not from the class.
            lHandler = obnorix.Cloud.TElCustomDataStorageEncodingHandler
                    .create(AClass);
            try {
                {
                    // result is also the loop index, so on a match it already holds the index of
                    // the existing entry. Example: OIDs at 0, 1, 2 and the new OID equals the one
                    // at 1; with ARejectDups false the new instance is freed and 1 is returned.
                    result = -1;
                    int stop = getRegisteredHandlerCount() - 1;
                    if (stop >= 0)
                        do {
                            result++;
                            if (obnorix.Base.SBBufferUtils.compareContent(
                                    getRegisteredHandler(result).getOID(),
                                    lHandler.getOID())) {
                                if (ARejectDups) {
                                    // The throw lands in the catch below, which frees the
                                    // unregistered instance before rethrowing.
                                    throw new obnorix.Cloud.EElDataStorageEncodingHandlerError(
                                            obnorix.Base.SBStrUtils.format(
                                                    "The encoding handler (%s) already registered",
                                                    new java.lang.Object[] { obnorix.Base.SBStrUtils
                                                            .oidToStr(lHandler.getOID()) }));
                                } else {
                                    java.lang.Object[] lRef = { lHandler };
                                    obnorix.Base.SBUtils.freeAndNil(lRef);
                                    lHandler = (obnorix.Cloud.TElCustomDataStorageEncodingHandler) lRef[0];
                                    return result;
                                }
                            }
                        } while (stop > result);
                }
    
                // Reached only when no OID matched; add_2's return value becomes the new entry's
                // index and the list takes ownership.
                result = FList.add_2(lHandler);
            } catch (java.lang.Throwable e) {
                // Any failure before the handler reaches the list frees it here so it is not left
                // behind, then the same exception goes on to the caller.
                java.lang.Object[] lRef = { lHandler };
                obnorix.Base.SBUtils.freeAndNil(lRef);
                lHandler = (obnorix.Cloud.TElCustomDataStorageEncodingHandler) lRef[0];
                throw e;
            }
        }
    
        return result;
    }

    /**
     * The prototype is freed before removal; every later entry moves down one index, so indices
     * saved from earlier registerHandler calls may no longer point to the same handler.
     */
    public final void unregisterHandler(int AIndex) {
        ((obnorix.Cloud.TElCustomDataStorageEncodingHandler) (FList
                .getItem(AIndex))).Free();
        FList.removeAt(AIndex);
    }

    /**
     * The first prototype whose OID content equals AOID wins; the caller gets a new object from
     * that prototype's createInstance, not the stored prototype. With no registered handlers the
     * loop is skipped and the error is thrown.
     */
    public final obnorix.Cloud.TElCustomDataStorageEncodingHandler createInstance(
            byte[] AOID) {
        int Jindex;

        {
            Jindex = -1;
            int stop = getRegisteredHandlerCount() - 1;
            if (stop >= 0)
                do {
                    Jindex++;
                    if (obnorix.Base.SBBufferUtils.compareContent(
                            getRegisteredHandler(Jindex).getOID(), AOID)) {
                        return getRegisteredHandler(Jindex).createInstance();
                    }
                } while (stop > Jindex);
        }

        throw new obnorix.Cloud.EElDataStorageEncodingHandlerError(
                obnorix.Base.SBStrUtils
                        .format("The encoding handler (%s) not found",
                                new java.lang.Object[] { obnorix.Base.SBStrUtils
                                        .oidToStr(AOID) }));
    }

    public final obnorix.Cloud.TElCustomDataStorageEncodingHandler createInstance(
            byte[] AOID, byte[] AMetadata) {
        obnorix.Cloud.TElCustomDataStorageEncodingHandler result;

        result = createInstance(AOID);
        // The instance is looked up purely by OID, then given the metadata to load itself from.
        result.internalLoad(AMetadata);
        return result;

    }

    public final obnorix.Cloud.TElCustomDataStorageEncodingHandler getRegisteredHandler(
            int AIndex) {
        // The returned prototype stays in FList and is freed by the factory.
        return ((obnorix.Cloud.TElCustomDataStorageEncodingHandler) FList
                .getItem(AIndex));
    }

    public final int getRegisteredHandlerCount() {

        return FList.getCount();
    }

    public static void fpc_init_typed_consts_helper() {

    }

    static {
        fpc_init_typed_consts_helper();
    }
}
