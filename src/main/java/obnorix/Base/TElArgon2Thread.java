/*
 * Thread that fills one Argon2 segment: setData stores the shared instance and a private copy of
 * the position, and execute then calls SBArgon2.fillSegment with them, so setData must run before
 * the thread executes.
 */
package obnorix.Base;

class TElArgon2Thread extends TElThread
{
	protected TSBArgon2Instance FInstance;
	protected TSBArgon2Position FPosition = new TSBArgon2Position();
	
	protected void execute()
	{
		SBArgon2.fillSegment(FInstance, FPosition);
	}
	
	public final void setData(TSBArgon2Instance instance, TSBArgon2Position position)
	{
		FInstance = instance;
		position.fpcDeepCopy(FPosition);
	}
	
	public TElArgon2Thread()
	{
		super();
	}
	
	public TElArgon2Thread(boolean createSuspended)
	{
		super(createSuspended);
	}
	
	public static TElArgon2Thread create__fpcvirtualclassmethod__(Class<? extends TElThread> instancetype, boolean createSuspended)
	{
		Object result = null;
		result = new TElArgon2Thread(createSuspended);
		
		return (TElArgon2Thread) result;
	}
}
