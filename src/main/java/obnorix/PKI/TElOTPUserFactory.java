/*
 * Builds OTP user objects from a type name by searching an ordered list of registered user
 * classes. The constructor creates the list and registers TElHOTPUser, then TElTOTPUser.
 * registerClass appends further classes. createInstance compares each class's TElOTPUser.getName
 * with the requested type and creates the first class that matches.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElOTPUserFactory extends TObject
{
	ArrayList FRegisteredClasses;
	
	final void registerDefaultClasses()
	{
		registerClass(TElHOTPUser.class);
		registerClass(TElTOTPUser.class);
	}
	
	@Override
	public void Destroy()
	{
		// freeAndNil receives the field through a one-slot array, and the slot is copied back so
		// the field holds whatever freeAndNil left there.
		Object[] os = {FRegisteredClasses};
		SBUtils.freeAndNil(os);
		FRegisteredClasses = (ArrayList)os[0];
		super.Destroy();
	}
	
	public final Class getRegisteredClass(int Index)
	{
		Class result;
		result = (Class)FRegisteredClasses.getItem(Index);
		return result;
	}
	
	public final int getRegisteredClassCount()
	{
		int result;
		result = FRegisteredClasses.getCount();
		return result;
	}
	
	public final void registerClass(Class<? extends TElOTPUser> aClass)
	{
		// Duplicates are not checked, so a class can be appended more than once.
		FRegisteredClasses.add_2(aClass);
	}
	
	public final TElOTPUser createInstance(String AType)
	{
		TElOTPUser result;
		Class CurrentClass;
		int i;
		for (i = 0; i <= FRegisteredClasses.getCount() - 1; i++)
		{
			CurrentClass = (Class)FRegisteredClasses.getItem(i);
			// A result of 0 means the names are equal. Because the scan runs from index 0, an
			// earlier registration wins over a later class with the same name, so the default
			// classes take precedence.
			if (system.fpc_unicodestr_compare_equal(TElOTPUser.getName(CurrentClass), AType) == 0)
			{
				result = TElOTPUser.create(CurrentClass);
				return result;
			}
		}
		// An unknown type name yields null rather than an exception, so callers must check the
		// result.
		result = null;
		return result;
	}
	
    public TElOTPUserFactory() {
    	super();
    	FRegisteredClasses = new ArrayList();
    	registerDefaultClasses();
    }	
}
