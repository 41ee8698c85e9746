/*
 * Deletes a list of remote files in batches through caller-supplied callbacks. The constructor
 * turns each name into a target with id -1. run dispatches up to the active-request limit through
 * OnRemovalRequest, whose return value becomes the target's id. The caller reports each server
 * reply to processStatus, which matches the id, drops the target, reports progress and records
 * nonzero statuses. Once no requests are active, processStatus dispatches the next batch, or fires
 * OnFinish when the list is empty. A false result from OnProgress drops every target whose state
 * ordinal is 1, the only ones flushNextRequestSet would send.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBProgressEvent;

public class TElSftpRemovalManager extends TObject
{
	/**
	 * Counts dispatched requests whose status has not yet come back to processStatus; a new batch
	 * starts only when this falls to zero.
	 */
	int FActiveCount;
	TNotifyEvent FOnFinish = new TNotifyEvent();
	TSBProgressEvent FOnProgress = new TSBProgressEvent();
	TSBSftpRemovalRequestEvent FOnRemovalRequest = new TSBSftpRemovalRequestEvent();

	/**
	 * Holds pending and in-flight targets; processStatus removes a target once its reply arrives,
	 * so an empty list means there is nothing left to wait for.
	 */
	ArrayList FFiles;
	int FProcessed;
	int FMaxActiveCount;
	int FTotal;
	/**
	 * Kept in step with FErrorFilenames: entry k here holds the status text with its code as the
	 * object, and entry k there holds the matching name, which is empty if the id was not found.
	 */
	TElStringList FErrorList;
	TElStringList FErrorFilenames;
	
	public TElSftpRemovalManager(TElStringList files, int maxActiveRequests)
	{
		FFiles = new ArrayList();

		
		TElSftpRemovalTarget fileTarget;
		int tempForLimit = files.getCount() - 1;
		for (int i = 0; i <= tempForLimit; i++)
		{
			fileTarget = new TElSftpRemovalTarget();
			fileTarget.FId = -1;
			fileTarget.FName = files.getString(i);
			fileTarget.FState = TSBSftpTransferBlockState.bsPostponed;
			FFiles.add_2(fileTarget);
		}
		FProcessed = 0;
		FMaxActiveCount = maxActiveRequests;
		// Stays fixed after construction and is passed as the progress total.
		FTotal = files.getCount();
		FErrorList = new TElStringList();
		FErrorFilenames = new TElStringList();
	}
	
	@Override
	public void Destroy()
	{
		// freeAndNil takes a one-element array so it can clear the reference it frees; the result
		// is written back into the field.
		Object[] tempObjects0 = new Object[1];
		tempObjects0[0] = FFiles;
		SBUtils.freeAndNil(tempObjects0);
		FFiles = (ArrayList)tempObjects0[0];
		Object[] tempObjects1 = new Object[1];
		tempObjects1[0] = FErrorList;
		SBUtils.freeAndNil(tempObjects1);
		FErrorList = (TElStringList)tempObjects1[0];
		Object[] tempObjects2 = new Object[1];
		tempObjects2[0] = FErrorFilenames;
		SBUtils.freeAndNil(tempObjects2);
		FErrorFilenames = (TElStringList)tempObjects2[0];
		
		super.Destroy();
	}
	
	final void flushNextRequestSet()
	{
		TElSftpRemovalTarget fileTarget;
		// Example with a limit of 2 and three files: run requests the first two. The third waits
		// until both replies arrive, because processStatus flushes only at zero active. The reply
		// to the third then arrives with the list empty, lands in the else branch and fires
		// OnFinish.
		if (FFiles.getCount() != 0)
		{
			int i = 0;
			while ((FFiles.getCount() > i) && (FMaxActiveCount > FActiveCount))
			{
				fileTarget = (TElSftpRemovalTarget)(FFiles.getItem(i));
				// Only targets with state ordinal 1 are sent; each is then marked requested so a
				// later flush skips it, while the loop keeps scanning past it.
				if (fileTarget.FState.fpcOrdinal() == 1)
				{
					FpcBaseProcVarType requestEvent = FOnRemovalRequest;
					// Without a handler the target keeps id -1 but is still marked requested and
					// counted as active.
					if ((requestEvent.method.code != null))
					{
						FpcBaseProcVarType requestCallback = FOnRemovalRequest;
						fileTarget.FId = ((TSBSftpRemovalRequestEvent)(requestCallback)).invoke(this, fileTarget.FName);
					}
					fileTarget.FState = TSBSftpTransferBlockState.bsRequested;
					FActiveCount++;
				}
				i++;
			}
		}
		else
		{
			FpcBaseProcVarType finishEvent = FOnFinish;
			if ((finishEvent.method.code != null))
			{
				FpcBaseProcVarType finishCallback = FOnFinish;
				((TNotifyEvent)(finishCallback)).invoke(this);
			}
		}
	}
	
	final void cancelAllRequests()
	{
		int z = 0;
		// z advances only when nothing is removed, because removeAt shifts the next target into
		// slot z.
		while (FFiles.getCount() > z)
		{
			if (((TElSftpRemovalTarget)(FFiles.getItem(z))).FState.fpcOrdinal() == 1)
			{
				((TElSftpRemovalTarget)(FFiles.getItem(z))).Free();
				FFiles.removeAt(z);
			}
			else
				z++;
		}
	}
	
	final boolean doProgress(long total, long current)
	{
		boolean Result = false;
		TSBBoolean canceled = new TSBBoolean();
		FpcBaseProcVarType progressEvent = FOnProgress;
		// With no handler, progress can never cancel.
		if (progressEvent.method.code == null)
			return true;
		else
		{
			// canceled starts false, so the operation goes on unless the handler sets it.
			TSBBoolean.assign(false).fpcDeepCopy(canceled);
			FpcBaseProcVarType progressCallback = FOnProgress;
			((TSBProgressEvent)(progressCallback)).invoke(this, total, current, canceled);
			Result = TSBBoolean.not(canceled);
		}
		return Result;
	}
	
	public final void run()
	{
		flushNextRequestSet();
	}
	
	public final boolean processStatus(int id, int status, String statusText)
	{
		boolean Result = false;
		String fileName = "";
		
		
		int tempForLimit = FFiles.getCount() - 1;
		// Searches linearly by request id; the break means at most one target is handled.
		for (int i = 0; i <= tempForLimit; i++)
		{
			if (((TElSftpRemovalTarget)(FFiles.getItem(i))).FId == id)
			{
				Result = true;
				TElSftpRemovalTarget fileTarget = (TElSftpRemovalTarget)(FFiles.getItem(i));
				fileName = fileTarget.FName;
				FProcessed++;
				Object[] tempObjects0 = new Object[1];
				tempObjects0[0] = fileTarget;
				SBUtils.freeAndNil(tempObjects0);
				fileTarget = (TElSftpRemovalTarget)tempObjects0[0];
				FFiles.removeAt(i);
				FActiveCount--;
				// Progress is reported after removal, so FProcessed counts matched replies; a
				// false result drops the targets flushNextRequestSet could still send.
				if (!doProgress(FTotal, FProcessed))
					cancelAllRequests();
				break;
			}
			else
			{
				// This is reset on each miss so that, if no target matches, any error below is
				// recorded with an empty file name and the method returns false.
				fileName = "";
				Result = false;
			}	
		}
		
		// Errors are recorded even when the id matched no target.
		if (status != 0)
		{
			FErrorList.addObject(statusText, status);
			FErrorFilenames.add(fileName);
		}
		// Refills only when the whole batch has answered; with an empty list this fires OnFinish
		// instead.
		if (FActiveCount == 0)
			flushNextRequestSet();
		
		return Result;
	}
	
	public final boolean operationFinished()
	{
		// Becomes true once every target has been answered, cancelled or terminated.
		return FFiles.getCount() == 0;
	}
	
	public final void terminate()
	{
		// Frees every target whatever its state, so operationFinished returns true afterwards.
		while (FFiles.getCount() > 0)
		{
			((TElSftpRemovalTarget)(FFiles.getItem(0))).Free();
			FFiles.removeAt(0);
		}
	}
	
	public TElSftpRemovalManager()
	{
	}
	
    public TElStringList getErrorFilenames()
    {
        return FErrorFilenames;
    }

    public TElStringList getErrorList()
    {
        return FErrorList;
    }

    public TNotifyEvent getOnFinish()
    {
    	// The event getters return a fresh holder filled by fpcDeepCopy rather than the field
    	// itself; the setters fill the existing field from value.
    	TNotifyEvent result = new TNotifyEvent();
    	FOnFinish.fpcDeepCopy(result);
    	return result;
    }

    public TSBProgressEvent getOnProgress()
    {
    	TSBProgressEvent result = new TSBProgressEvent();
    	FOnProgress.fpcDeepCopy(result);
    	return result;
    }

    public TSBSftpRemovalRequestEvent getOnRemovalRequest()
    {
    	TSBSftpRemovalRequestEvent result = new TSBSftpRemovalRequestEvent();
    	FOnRemovalRequest.fpcDeepCopy(result);
    	return result;
    }

    public void setOnFinish(TNotifyEvent value)
    {
    	value.fpcDeepCopy(FOnFinish);
    }

    public void setOnProgress(TSBProgressEvent value)
    {
    	value.fpcDeepCopy(FOnProgress);
    }

    public void setOnRemovalRequest(TSBSftpRemovalRequestEvent value)
    {
    	value.fpcDeepCopy(FOnRemovalRequest);
    }

    static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
