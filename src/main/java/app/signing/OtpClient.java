/*
 * Generates one-time passwords from a shared secret: generateHotp derives a password from a
 * counter, and generateTotp from a time step at the current time or at a configured base time.
 * Both require a non-empty secret and a positive password length, create a new library client for
 * each call and pass any failure to StreamUtils.wrapAndThrow. The constructor sets an empty
 * secret, length 8 and an empty base time. The BaseTime setting is read and written as text
 * through TimeFormatter.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.PKI.TElHOTPClient;
import obnorix.PKI.TElTOTPClient;

public class OtpClient extends BaseSigner {

    protected byte[] secret;

    protected int passwordLength;

    /**
     * Empty by default. A value set through the BaseTime setting fixes the moment that
     * generateTotp computes its password for.
     */
    protected Date baseTime;

    protected ComponentHost clientOwner;
    
    public static class TimeFormatter extends ValueConverter {
    
    public static final TimeFormatter instance = new TimeFormatter();
    
        protected TimeFormatter()
            {
                super();
            }
    }

    
    public OtpClient(Object owner, Object target)
        {
            super(owner, target);
            
            // The owner is kept only when it is a ComponentHost; otherwise clientOwner stays null.
            if (owner instanceof ComponentHost)
                this.clientOwner = (ComponentHost) owner;
            this.secret = SBUtils.emptyArray();
            this.passwordLength = 8;
            this.baseTime = SBDateUtils.emptyDateTime();
            Registry.getInstance().initialize();
        }

    public void setPasswordLength(int value)
        {
            passwordLength = value;
        }

    /**
     * BaseTime is parsed from text into baseTime; every other setting goes to the base class.
     */
    @Override
    protected void applySetting(String name, String value)
        {
            if (SBStrUtils.stringEquals(name, "BaseTime", true) )
                {
                    TimeFormatter helper = null;
                    
                    helper = TimeFormatter.instance;
                    baseTime = CoreUtils.parseDate(helper.asText(value));
                }
             else
                {
                    super.applySetting(name, value);
                }
        }

    public void setSecret(byte[] value)
        {
            secret = SBBufferUtils.cloneArray(value);
        }

    public byte[] getSecret()
        {
            return secret;
        }

    public int getPasswordLength()
        {
            return passwordLength;
        }

    /**
     * Reverses applySetting: BaseTime is formatted from baseTime, and other names are read from
     * the base class.
     */
    @Override
    protected String readSetting(String name)
        {
            String result = null;
            
            if (SBStrUtils.stringEquals(name, "BaseTime", true) )
                {
                    TimeFormatter helper = null;
                    
                    helper = TimeFormatter.instance;
                    result = helper.asIs(CoreUtils.dateToString(baseTime));
                }
             else
                {
                    result = super.readSetting(name);
                }
            return result;
        }

    /**
     * Returns the HOTP password for counter with length passwordLength. Both checks throw code
     * 1048578 before any client is created, so an empty secret or a length of 0 never reaches the
     * library.
     */
    public String generateHotp(int counter)
        {
            String result = null;
            TElHOTPClient hotp = null;
            if ((secret != null ? secret.length : 0) == 0)
                CoreUtils.throwIntError(1048578, "Key secret is empty");
            if (passwordLength <= 0)
                CoreUtils.throwIntError(1048578, "The password length is not set or is negative");
            hotp = new TElHOTPClient(secret, passwordLength);
            try
                {
                    try
                        {
                            result = hotp.getPassword(counter);
                        }
                     catch (Exception e)
                        {
                            StreamUtils.wrapAndThrow(e);
                            result = null;
                        }
                }
            finally
                {
                    CoreUtils.ignore(hotp);
                }
            return result;
        }

    public String generateTotp(int timeInterval, String hashAlgorithm)
        {
            String result = null;
            TElTOTPClient totp = null;
            if ((secret != null ? secret.length : 0) == 0)
                CoreUtils.throwIntError(1048578, "Key secret is empty");
            if (passwordLength <= 0)
                CoreUtils.throwIntError(1048578, "The password length is not set or is negative");
            totp = new TElTOTPClient(secret, passwordLength);
            try
                {
                    // HashAlgorithms.getHashId turns the algorithm name into the library's
                    // identifier, and timeInterval sets the TOTP step.
                    totp.setHashAlgorithm(HashAlgorithms.getHashId(hashAlgorithm));
                    totp.setTimeInterval(timeInterval);
                    try
                        {
                            // When baseTime is empty, which is the default, the password is
                            // computed for the client's current time; otherwise it is computed for
                            // baseTime.
                            if (SBDateUtils.isEmptyDateTime(baseTime))
                                result = totp.getPassword();
                             else
                                result = totp.getPassword(baseTime);
                        }
                     catch (Exception e)
                        {
                            StreamUtils.wrapAndThrow(e);
                            result = null;
                        }
                }
            finally
                {
                    CoreUtils.ignore(totp);
                }
            return result;
        }

}
