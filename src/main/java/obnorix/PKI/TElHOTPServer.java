/*
 * Checks HOTP one-time passwords against one TElHOTPPasswordGenerator owned by the server. Each
 * isPasswordValid overload first passes the license check. It then loads a key secret, password
 * length and counter into that generator, taken from a user found in FOTPUserStorage, from a given
 * TElHOTPUser, or from raw arguments. It compares the password for that counter and, when FDelta
 * is positive, for counters up to FDelta steps on either side. Every call overwrites the
 * generator's key and length, so calls on one instance must not overlap, and no overload writes a
 * counter back to the user.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElHOTPServer extends TElOTPServer
{
    /**
     * Every constructor creates this with an empty secret and length 0. It is reconfigured before
     * each comparison and released in Destroy.
     */
    TElHOTPPasswordGenerator FHOTPPasswordGenerator;

    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy()
    {
        // freeAndNil takes a one-element array so it can clear the reference; the field is read
        // back from it, which leaves it null after release.
        Object[] generatorRef = new Object[]{FHOTPPasswordGenerator};
        SBUtils.freeAndNil(generatorRef);
        FHOTPPasswordGenerator = (TElHOTPPasswordGenerator) generatorRef[0];
        super.Destroy();
    }
    /**
     * Finds the user by ID and then validates the same way the TElHOTPUser overload does. Throws
     * EElOTPError when no storage is set, when the storage is empty, or when no matching user
     * exists.
     */
    public final boolean isPasswordValid(String UserID, String Password)
    {
        boolean result = false;
        int UserInd = 0;
        int Counter = 0;
        int i = 0;
        SBUtils.checkLicenseKey();
        // Throws only when a license key is set and does not include the package this feature
        // needs.
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        result = false;
        if (FOTPUserStorage == null)
            throw new EElOTPError("User storage is not set");
        if (FOTPUserStorage.getCount() == 0)
            throw new EElOTPError("User storage is empty");
        UserInd = -1;
        SBRandom.sbRndSeed(SBUtils.emptyArray());
        {
            // Scans indexes 0 to Count-1 and keeps the first entry whose user ID matches and whose
            // class name is HOTPUser. Users of other OTP kinds that share the ID are passed over.
            i = FOTPUserStorage.getCount() - 1;
            int i__1 = 0;
            if (i__1 <= i)
            	do
            		if (system.fpc_unicodestr_compare_equal(FOTPUserStorage.getUser(i__1).FUserID, UserID) == 0 && system.fpc_unicodestr_compare_equal(TElOTPUser.getName(FOTPUserStorage.getUser(i__1).getClass()), "HOTPUser") == 0)
            		{
            			UserInd = i__1;
            			break;
            		}
            	while (!(i == i__1++));
        }
        if (UserInd < 0)
            throw new EElOTPError("User is not found in storage");
        FHOTPPasswordGenerator.setPasswordLen(FOTPUserStorage.getUser(UserInd).FPasswordLen);
        FHOTPPasswordGenerator.setKeySecret(FOTPUserStorage.getUser(UserInd).FKeySecret);
        // The name test in the loop is what lets this entry be read as a TElHOTPUser.
        Counter = ((TElHOTPUser)(FOTPUserStorage.getUser(UserInd))).FCounter;
        result = (system.fpc_unicodestr_compare_equal(FHOTPPasswordGenerator.generatePassword(Counter), Password) == 0);
        // Tries the window around the counter, ahead before behind at each distance. With Counter
        // 5 and FDelta 2 the order is 6, 4, 7, 3. With Counter 0 the backward side is skipped
        // because Counter - i is tested first, giving 1, 2, so negative counters are never
        // generated.
        if (!result && FDelta > 0)
        {
            i = 1;
            if (FDelta >= 1)
                do
                {
                    if (system.fpc_unicodestr_compare_equal(FHOTPPasswordGenerator.generatePassword(Counter + i), Password) == 0 || Counter - i >= 0 && system.fpc_unicodestr_compare_equal(FHOTPPasswordGenerator.generatePassword(Counter - i), Password) == 0)
                    {
                        result = true;
                        break;
                    }
                } while (!(FDelta == i++));
        }
        return result;
    }
    /**
     * Takes the secret, length and counter directly from User, which must not be null; no storage
     * is consulted.
     */
    public final boolean isPasswordValid(TElHOTPUser User, String Password)
    {
        boolean result = false;
        int Counter = 0;
        int i = 0;
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        SBRandom.sbRndSeed(SBUtils.emptyArray());
        Counter = User.FCounter;
        FHOTPPasswordGenerator.setKeySecret(User.FKeySecret);
        FHOTPPasswordGenerator.setPasswordLen(User.FPasswordLen);
        result = (system.fpc_unicodestr_compare_equal(FHOTPPasswordGenerator.generatePassword(Counter), Password) == 0);
        if (!result && FDelta > 0)
        {
            i = 1;
            if (FDelta >= 1)
                do
                {
                    if (system.fpc_unicodestr_compare_equal(FHOTPPasswordGenerator.generatePassword(Counter + i), Password) == 0 || Counter - i >= 0 && system.fpc_unicodestr_compare_equal(FHOTPPasswordGenerator.generatePassword(Counter - i), Password) == 0)
                    {
                        result = true;
                        break;
                    }
                } while (!(FDelta == i++));
        }
        return result;
    }
    /**
     * Takes the secret, length and counter from the caller; Counter is tried first and the FDelta
     * window applies around it.
     */
    public final boolean isPasswordValid(byte[] KeySecret, int PasswordLen, int Counter, String Password)
    {
        boolean result = false;
        int i = 0;
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        SBRandom.sbRndSeed(SBUtils.emptyArray());
        FHOTPPasswordGenerator.setKeySecret(KeySecret);
        FHOTPPasswordGenerator.setPasswordLen(PasswordLen);
        result = (system.fpc_unicodestr_compare_equal(FHOTPPasswordGenerator.generatePassword(Counter), Password) == 0);
        if (!result && FDelta > 0)
        {
            i = 1;
            if (FDelta >= 1)
                do
                {
                    if (system.fpc_unicodestr_compare_equal(FHOTPPasswordGenerator.generatePassword(Counter + i), Password) == 0 || Counter - i >= 0 && system.fpc_unicodestr_compare_equal(FHOTPPasswordGenerator.generatePassword(Counter - i), Password) == 0)
                    {
                        result = true;
                        break;
                    }
                } while (!(FDelta == i++));
        }
        return result;
    }

    public TElHOTPServer()
    {
        super();
        FHOTPPasswordGenerator = new TElHOTPPasswordGenerator(SBUtils.emptyArray(), 0);
    }

    public TElHOTPServer(TSBBaseObject Owner)
    {
        super(Owner);
        FHOTPPasswordGenerator = new TElHOTPPasswordGenerator(SBUtils.emptyArray(), 0);
    }

    public TElHOTPServer(TElOTPUserStorage UserStorage)
    {
        super(UserStorage);
        FHOTPPasswordGenerator = new TElHOTPPasswordGenerator(SBUtils.emptyArray(), 0);
    }

    /**
     * Builds a CreateProc bound to cls and to the static create__fpcvirtualclassmethod__ with
     * parameter types (Class, TElOTPUserStorage). It invokes that proc with UserStorage and
     * returns the result as a TElHOTPServer.
     */
    public static TElHOTPServer create(Class<? extends TElOTPServer> cls, TElOTPUserStorage UserStorage)
    {
        TElHOTPServer result;
        result = ((new CreateProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class,TElOTPUserStorage.class}))).invoke(UserStorage);
        return result;
    }

    public static TElHOTPServer create__fpcvirtualclassmethod__(Class<? extends TElOTPServer> cls, TElOTPUserStorage UserStorage)
    {
        return new TElHOTPServer(UserStorage);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Typed wrapper over FpcBaseProcVarType: invoke passes the storage as the only argument and
     * casts the returned object.
     */
    private static final class CreateProc extends FpcBaseProcVarType
    {
        public CreateProc()
        {
        }

        public CreateProc(Object aObjectReference, String aFunctionName, Class[] aParamTypes)
        {
            super(aObjectReference, aFunctionName, aParamTypes);
        }

        public CreateProc(TMethod method)
        {
            super(method);
        }

        public final TElHOTPServer invoke(TElOTPUserStorage UserStorage)
        {
            return (TElHOTPServer) invokeObjectFunc(new Object [] {UserStorage});
        }
    }
}
