/*
 * Keeps a list of OTP users that it owns, and persists them as an XML document with one USER
 * element per user. add stores a clone of the given user, so the caller keeps its own object.
 * remove, clear and Destroy free the stored objects. loadFromStream reads the Type attribute of
 * each USER element, has the storage's own factory create the matching user class, and lets that
 * user fill itself from the element.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElOTPUserStorage extends TSBBaseObject
{
	ArrayList FList;
	TElOTPUserFactory FOTPUserFactory;
	
	@Override
	public void Destroy()
	{
		// Stored users are freed by clear before the list that holds them is released.
		clear();
		Object[] os = {FList};
		SBUtils.freeAndNil(os);
		FList = (ArrayList)os[0];
		Object[] os1 = {FOTPUserFactory};
		SBUtils.freeAndNil(os1);
		FOTPUserFactory = (TElOTPUserFactory)os1[0];
		super.Destroy();
	}
	
	public final int getCount()
	{
		int result;
		result = FList.getCount();
		return result;
	}
	
	public final TElOTPUser getUser(int Index)
	{
		TElOTPUser result;
		// Any index at or beyond the count returns null instead of failing.
		if (FList.getCount() <= Index)
		    result = null;
		else
		    result = (TElOTPUser)FList.getItem(Index);
		return result;
	}
	
	public final int indexOf(TElOTPUser User)
	{
		int result;
		String UserID;
		String UserTypeName;
		int i;
		UserID = User.FUserID;
		UserTypeName = TElOTPUser.getName(User.getClass());
		// An entry matches only when both its user ID and its type name equal the argument's. The
		// same ID stored as two different user types therefore gives two separate entries.
		for (i = 0; i <= getCount() - 1; i++)
		{
			if (system.fpc_unicodestr_compare_equal(((TElOTPUser)FList.getItem(i)).FUserID, UserID) == 0)
			{
				if (system.fpc_unicodestr_compare_equal(TElOTPUser.getName(((TElOTPUser)FList.getItem(i)).getClass()), UserTypeName) == 0)
				{
					result = i;
					return result;
				}
			}
		}
		result = -1;
		return result;
	}
	
	public final void add(TElOTPUser User)
	{
		// A null user is ignored.
		if (User != null)
		   FList.add_2(User.clone_2());
	}
	
	public final void remove(int Index)
	{
		TElOTPUser Obj;
		// An index at or past the count leaves the list unchanged.
		if (FList.getCount() > Index)
		{
			Obj = (TElOTPUser)FList.getItem(Index);
			FList.removeAt(Index);
			if (Obj != null)
			   SBUtils.freeAndNil(new Object[] {Obj});
		}
	}
	
	public final void clear()
	{
		TElOTPUser Obj;
		// Entries are taken from the front until the list is empty. Each entry is removed from the
		// list before it is freed.
		while (FList.getCount() > 0)
		{
			Obj = (TElOTPUser)FList.getItem(0);
			FList.removeAt(0);
			if (Obj != null)
			   SBUtils.freeAndNil(new Object[] {Obj});
		}
	}
	
	public final void saveToStream(TElStream Stream)
	{
		int i;
		TElXMLDOMDocument Document;
		TElXMLDOMNode Node;
		Document = new TElXMLDOMDocument();
		try 
		{
			for (i = 0; i <= FList.getCount() - 1; i++)
			{
				// Each user writes itself into a fresh USER element appended directly under the
				// document.
				Node = Document.appendChild(Document.createElement("USER"));
				((TElOTPUser)FList.getItem(i)).saveToXML(Node);
			}
			Document.saveToStream(Stream);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {Document});
		}
	}
	
	public final void loadFromStream(TElStream Stream)
	{
		TElXMLDOMDocument Document;
		TElOTPUser User;
		TElXMLDOMNode Node;
		String UserType;
		int i;
		Document = new TElXMLDOMDocument();
		try 
		{
			Document.loadFromStream(Stream);
			for (i = 0; i <= Document.getChildNodes().getLength() - 1; i++)
			{
				Node = Document.getChildNodes().getItem(i);
				// Node names are upper-cased before comparing, so "user" and "User" are also
				// accepted. Any other child node is skipped.
				if (!SBStrUtils.stringEquals(SBStrUtils.stringToUpper(Node.getNodeName()), "USER"))
				   continue;
				// The node is cast to an element to read Type, and that value selects the class
				// through the factory's name match.
				UserType = ((TElXMLDOMElement)Node).getAttribute("Type");
				User = FOTPUserFactory.createInstance(UserType);
				// A USER element whose type no registered class matches is dropped without error.
				if (User != null)
				{
					User.loadFromXML(Node);
					// Loaded users are appended after any users already held. The list is not
					// cleared first.
					FList.add_2(User);
				}
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {Document});
		}
	}
	
    public TElOTPUserStorage() {
    	super();
    	FList = new ArrayList();
    	FOTPUserFactory = new TElOTPUserFactory();
    }
}
