/*
 * Keeps a process-wide registry of SOAP signature handler classes and picks one for a given
 * signature element. initialize creates the list and its TElSharedResource reader/writer lock
 * together, and finalizeSecurityHandlers frees them together. Lookups take the read lock, changes
 * take the write lock, and each method releases its lock in a finally block.
 * registerSecurityHandler initializes lazily, but the lookup methods assume initialize has already
 * run. getSOAPSignatureHandler creates an instance of the first registered class that accepts the
 * element, so registration order sets priority.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.XML.TElXMLDOMElement;

public final class SBXMLSOAP {
    public static final String SSOAPMessageNotLoaded = "SOAP message is not loaded";
    public static final String SSOAPNoCertificate = "No certificate";
    public static final String SSOAPNoKeyData = "No key data";
    public static final String SSOAPNothingToSign = "Nothing to sign";
    public static final String SSOAPCannotSignSignatureCalculated = "Cannot sign (signature already calculated)";
    public static final String SSOAPCannotValidateSignatureNotCalculated = "Cannot validate (signature is not calculated)";
    public static final String SSOAPSignatureHandlerNotAttached = "The signature handler is not attached to the envelope";
    public static final String SSOAPTargetElementHasNoId = "The target element doesn't have an Id";
    public static final String SSOAPCannotCompleteAsyncSignNoSignature = "Cannot complete async sign (no signature)";
    public static final String SSOAPSecurityHandlerAlreadyRegistered = "Security handler already registered";
    /**
     * Holds Class objects, not handler instances; entries are cast back to Class when read.
     */
    static ArrayList KnownSecurityHandlers;
    static TElSharedResource KnownSecurityHandlersSynchronizer;
    static boolean Initialized;

    static final void initializeSecurityHandlers() {
        KnownSecurityHandlers = new ArrayList();
        KnownSecurityHandlersSynchronizer = new TElSharedResource();
    }


    static final void finalizeSecurityHandlers() {
        // Each field is wrapped in a one-element array so freeAndNil can replace the reference,
        // and the slot is then copied back into the field. The lock is handled before the list.
        Object[] synchronizerRef = {KnownSecurityHandlersSynchronizer};
        SBUtils.freeAndNil(synchronizerRef);
        KnownSecurityHandlersSynchronizer = (TElSharedResource) synchronizerRef[0];
        Object[] handlersRef = {KnownSecurityHandlers};
        SBUtils.freeAndNil(handlersRef);
        KnownSecurityHandlers = (ArrayList) handlersRef[0];
    }


    /**
     * Scans linearly under the read lock, comparing name with each class's handler name from
     * TElXMLSOAPCustomSignatureHandler.getName, and returns the first match or null. It fails with
     * a NullPointerException if initialize has not created the list and the lock.
     */
    static final Class findSecurityHandlerClassByName(String name) {
        Class result = null;
        KnownSecurityHandlersSynchronizer.waitToRead();
        try {
            for (int i = 0, Last1 = KnownSecurityHandlers.getCount() - 1; i <= Last1; i++) {
                if (SBStrUtils.compareStr(name, TElXMLSOAPCustomSignatureHandler.getName((Class) KnownSecurityHandlers.getItem(i)))
                      == 0) {
                    result = (Class) KnownSecurityHandlers.getItem(i);
                    break;
                }
            }
        } finally {
            KnownSecurityHandlersSynchronizer.done();
        }
        return result;
    }


    public static final void registerSecurityHandler(Class<? extends TElXMLSOAPCustomSignatureHandler> securityHandlerClass) {
        // Lazy initialization lets a handler be registered before anyone calls initialize.
        if (!Initialized) {
            initialize();
        }
        // A second class with the same handler name is rejected with error 729601 before the write
        // lock is taken.
        if (findSecurityHandlerClassByName(TElXMLSOAPCustomSignatureHandler.getName(securityHandlerClass)) != null) {
            throw new EElXMLSOAPSecurityError(729601, SSOAPSecurityHandlerAlreadyRegistered);
        }
        KnownSecurityHandlersSynchronizer.waitToWrite();
        try {
            // Appended at the end, so classes registered earlier are tried first in
            // getSOAPSignatureHandler.
            KnownSecurityHandlers.add_2(securityHandlerClass);
        } finally {
            KnownSecurityHandlersSynchronizer.done();
        }
    }


    /**
     * Does nothing when either the list or the lock is null. Matching here uses the Java class
     * name from Class.getName, not the handler name checked by registerSecurityHandler, and only
     * the first matching entry is removed.
     */
    public static final void unregisterSecurityHandler(Class<? extends TElXMLSOAPCustomSignatureHandler> securityHandlerClass) {
        String name;
        if (KnownSecurityHandlers == null || KnownSecurityHandlersSynchronizer == null) {
            return;
        }
        name = securityHandlerClass.getName();
        KnownSecurityHandlersSynchronizer.waitToWrite();
        try {
            for (int i = 0, Last1 = KnownSecurityHandlers.getCount() - 1; i <= Last1; i++) {
                if (SBStrUtils.compareStr(name, ((Class) KnownSecurityHandlers.getItem(i)).getName()) == 0) {
                    // The break right after removeAt keeps the loop from reading past the
                    // shortened list, because Last1 was fixed before the loop started.
                    KnownSecurityHandlers.removeAt(i);
                    break;
                }
            }
        } finally {
            KnownSecurityHandlersSynchronizer.done();
            // After the lock is released, the name string goes through releaseString in a
            // one-element array; this runs whether or not a match was found.
            String[] nameRef = new String[1];
            system.fpc_initialize_array_unicodestring(nameRef, 0);
            nameRef[0] = name;
            SBUtils.releaseString(nameRef);
            name = nameRef[0];
        }
    }


    /**
     * Asks each registered class in order whether it supports the element, and creates a handler
     * from the first that does. Creation happens after the read lock is released. Returns null
     * when no class accepts the element, including when the list is empty.
     */
    static final TElXMLSOAPCustomSignatureHandler getSOAPSignatureHandler(TElXMLDOMElement element) {
        TElXMLSOAPCustomSignatureHandler result = null;
        Class c;
        c = null;
        KnownSecurityHandlersSynchronizer.waitToRead();
        try {
            for (int i = 0, Last1 = KnownSecurityHandlers.getCount() - 1; i <= Last1; i++) {
                if (TElXMLSOAPCustomSignatureHandler.isSignatureSupported((Class) KnownSecurityHandlers.getItem(i), element)) {
                    c = (Class) KnownSecurityHandlers.getItem(i);
                    break;
                }
            }
        } finally {
            KnownSecurityHandlersSynchronizer.done();
        }
        if (c != null) {
            result = TElXMLSOAPCustomSignatureHandler.create((Class<? extends TElXMLSOAPCustomSignatureHandler>) c);
            try {
            } catch (Throwable e) {
                Object[] resultRef = {result};
                SBUtils.freeAndNil(resultRef);
                result = (TElXMLSOAPCustomSignatureHandler) resultRef[0];
                throw e;
            }
        }
        return result;
    }


    /**
     * Sets the flag before creating the list and the lock, so later calls, including those from
     * registerSecurityHandler, reuse them.
     */
    public static final void initialize() {
        if (!Initialized) {
            Initialized = true;
            initializeSecurityHandlers();
        }
    }


}
