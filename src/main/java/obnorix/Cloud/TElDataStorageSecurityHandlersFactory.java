/*
 * Keeps a registry of security-handler prototypes matched by OID content, owned in FList and freed
 * on unregisterHandler and Destroy. The constructor registers the default handler, so a new
 * factory already has one entry. createInstanceFromMetadata parses the metadata as a PKCS#7
 * message, takes a content-type OID from it, finds the matching prototype through createInstance,
 * and lets the new instance load the same metadata. Registration, lookup and removal follow the
 * same index and ownership rules as the encoding-handler registry.
 */
package obnorix.Cloud;

import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.TSBBaseObject;

public class TElDataStorageSecurityHandlersFactory extends TSBBaseObject {

    @Override
    public void Destroy() {
        int Jindex;

        {
            Jindex = -1;

            // An empty list gives stop -1 and skips the loop; otherwise indices 0 through stop are
            // freed in order.
            int stop = FList.getCount() - 1;
            if (stop >= 0)
                do {
                    Jindex++;
                    ((obnorix.Cloud.TElCustomDataStorageSecurityHandler) (FList
                            .getItem(Jindex))).Free();
                } while (stop > Jindex);
        }

        // The holder lets freeAndNil replace the field, which is then copied back before the base
        // class is destroyed.
        java.lang.Object[] lRef = { FList };
        obnorix.Base.SBUtils.freeAndNil(lRef);
        FList = (obnorix.Base.ArrayList) lRef[0];
        super.Destroy();
    }

    protected obnorix.Base.ArrayList FList;

    public TElDataStorageSecurityHandlersFactory() {
        FList = new obnorix.Base.ArrayList();
        // The list is created first because registration scans and appends to it; as the list
        // starts empty the duplicate check cannot throw here.
        registerDefaultHandlers();
    }

    public final void registerHandler(
            java.lang.Class<? extends TElCustomDataStorageSecurityHandler> AClass) {
        registerHandler(AClass, true);
    }

    /**
     * Builds an instance to read its OID and compares that with each stored OID by content. It
     * returns the new index, or the existing index when ARejectDups is false and a match is found;
     * with ARejectDups true a match throws.
     */
    public final int registerHandler(
            java.lang.Class<? extends TElCustomDataStorageSecurityHandler> AClass,
            boolean ARejectDups) {
        int result;

        {
            obnorix.Cloud.TElCustomDataStorageSecurityHandler lHandler;
            lHandler = obnorix.Cloud.TElCustomDataStorageSecurityHandler
                    .create(AClass);
            try {
                {
                    // The loop index doubles as the answer, so a match at index 2 returns 2 after
                    // the new instance is freed.
                    result = -1;

                    int stop = getRegisteredHandlerCount() - 1;
                    if (stop >= 0)
                        do {
                            result++;
                            if (obnorix.Base.SBBufferUtils.compareContent(
                                    getRegisteredHandler(result).getOID(),
                                    lHandler.getOID())) {
                                if (ARejectDups) {
                                    throw new obnorix.Cloud.EElDataStorageSecurityHandlerError(
                                            obnorix.Base.SBStrUtils.format(
                                                    "The handler (%s) already registered",
                                                    new java.lang.Object[] { obnorix.Base.SBStrUtils
                                                            .oidToStr(lHandler.getOID()) }));
                                } else {
                                    java.lang.Object[] lRef = { lHandler };
                                    obnorix.Base.SBUtils.freeAndNil(lRef);
                                    lHandler = (obnorix.Cloud.TElCustomDataStorageSecurityHandler) lRef[0];
                                    return result;
                                }
                            }
                        } while (stop > result);
                }

                result = FList.add_2(lHandler);
            } catch (java.lang.Throwable e) {
                // Any failure before the handler is stored, including the duplicate exception,
                // frees it and rethrows.
                java.lang.Object[] lRef = { lHandler };
                obnorix.Base.SBUtils.freeAndNil(lRef);
                lHandler = (obnorix.Cloud.TElCustomDataStorageSecurityHandler) lRef[0];
                throw e;
            }
        }

        return result;
    }

    /**
     * Later entries shift down by one after removal.
     */
    public final void unregisterHandler(int AIndex) {
        ((obnorix.Cloud.TElCustomDataStorageSecurityHandler) (FList
                .getItem(AIndex))).Free();
        FList.removeAt(AIndex);
    }

    /**
     * Linear scan where the first matching OID wins; returns a new instance from that prototype,
     * never the prototype itself, and throws if nothing matches or the registry is empty.
     */
    public final obnorix.Cloud.TElCustomDataStorageSecurityHandler createInstance(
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

        throw new obnorix.Cloud.EElDataStorageSecurityHandlerError(
                obnorix.Base.SBStrUtils
                        .format("The handler (%s) not found",
                                new java.lang.Object[] { obnorix.Base.SBStrUtils
                                        .oidToStr(AOID) }));
    }

    /**
     * The metadata is parsed only to learn which handler to build; the full buffer is then passed
     * to that handler's load.
     */
    public final obnorix.Cloud.TElCustomDataStorageSecurityHandler createInstanceFromMetadata(
            byte[] AMetadata) {
        obnorix.Cloud.TElCustomDataStorageSecurityHandler result;

        byte[] lOID;

        obnorix.Base.TElPKCS7Message lMsg;

        lMsg = new obnorix.Base.TElPKCS7Message();
        try {
            int lError;

            {
                // loadFromBuffer returns 0 on success; any other code stops the method and is put
                // in the exception text.
                lError = lMsg.loadFromBuffer(AMetadata);
                if (lError != 0) {
                    throw new obnorix.Cloud.EElDataStorageError(
                            obnorix.Base.SBStrUtils.format(
                                    "Bad security info, error %d",
                                    new java.lang.Object[] { Integer
                                            .valueOf(lError) }));
                }
            }

            // The case 1 path reads the OID from the signed data's content type, case 10 from the
            // custom content type, and every other content type is rejected.
            switch (lMsg.getContentType().fpcOrdinal()) {
                case 1: {
                    lOID = lMsg.getSignedData().getContentType();
                }
                    break;
                case 10: {
                    lOID = lMsg.getCustomContentType();
                }
                    break;
                default:
                    throw new obnorix.Cloud.EElDataStorageError(
                            "Bad content type");
            }

            // An OID with no registered handler throws from createInstance; the finally block
            // still frees the message.
            result = createInstance(lOID);

            // lOID is needed only for the lookup, so it is released through a one-element holder
            // right after.
            byte[][] lOIDHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(lOIDHolder, 0);
            lOIDHolder[0] = lOID;
            obnorix.Base.SBUtils.releaseArray(lOIDHolder);
            lOID = lOIDHolder[0];

            try {
                result.load(AMetadata);

            } catch (final java.lang.Exception e) {
                // defaultExceptionHandler decides the outcome: true rethrows; false frees the
                // half-loaded instance and returns the cleared reference instead of a handler.
                if (SBBaseClasses.defaultExceptionHandler(e,
                        getInternalObjectID()))
                    throw e;
                else {
                    java.lang.Object[] lRef = { result };
                    obnorix.Base.SBUtils.freeAndNil(lRef);
                    result = (obnorix.Cloud.TElCustomDataStorageSecurityHandler) lRef[0];
                    return result;
                }
            }
        } finally {
            // Runs on every path, so the parsed message is freed whether the method returns or
            // throws.
            java.lang.Object[] lRef = { lMsg };
            obnorix.Base.SBUtils.freeAndNil(lRef);
            lMsg = (obnorix.Base.TElPKCS7Message) lRef[0];
        }

        return result;

    }

    public final obnorix.Cloud.TElCustomDataStorageSecurityHandler getRegisteredHandler(
            int AIndex) {

        return ((obnorix.Cloud.TElCustomDataStorageSecurityHandler) FList
                .getItem(AIndex));
    }

    public final int getRegisteredHandlerCount() {

        return FList.getCount();
    }

    protected final void registerDefaultHandlers() {
        // Uses the rejecting overload; registering this class a second time would throw.
        registerHandler(
                (obnorix.Cloud.TElDefaultDataStorageSecurityHandler.class));

    }

    public static void fpc_init_typed_consts_helper() {

    }

    static {
        fpc_init_typed_consts_helper();
    }
}
