/*
 * Presents a list of RequestHeaders objects as HTTPRequestParameters by supplying WrapperList's
 * wrap and unwrap hooks, which convert through the HTTPRequestParameters constructor and its
 * getRequest accessor. The public constructor starts from an empty, writable RequestMessage, while
 * the package constructor accepts any list and read-only flag, which clone uses. Bulk inserts
 * store clones of the incoming elements when cloning succeeds.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.RequestHeaders;
import app.signing.RequestMessage;

import java.util.Collection;
import java.util.List;

public final class HTTPRequestParametersList extends WrapperList implements Cloneable {

    @Override
    protected Object wrap(Object item) {
		return this.wrapNative((RequestHeaders)item);
	}
	
    @Override
    protected Object unwrap(Object item) {
		return this.unwrap((HTTPRequestParameters)item);
	}
	
	HTTPRequestParametersList(List list, boolean readOnly) {
		super(list, readOnly);
	}

    public HTTPRequestParametersList() {
        super(new RequestMessage(), false);
    }

    protected HTTPRequestParameters wrapNative(RequestHeaders obj) {
        return new HTTPRequestParameters(obj);
    }

    protected RequestHeaders unwrap(HTTPRequestParameters obj) {
        return obj.getRequest();
    }

    public HTTPRequestParameters item(int index) {
        return (HTTPRequestParameters)super.get(index);
    }

    public boolean addAll(Collection c) {
		return addAll(size(), c);
	}
	
	/**
	 * Inserts at consecutive positions from index, so index 2 with three elements fills 2, 3 and
	 * 4; each element is cloned, and the element itself is inserted when clone throws
	 * CloneNotSupportedException. The result is true whenever c had any element, and a read-only
	 * list throws before c is read.
	 */
	public boolean addAll(int index, Collection c) {
		if (readOnly) { 
			throw new java.lang.UnsupportedOperationException("Operation prohibited: list is read-only."); 
		} else {
			java.util.Iterator e = c.iterator();
			boolean ab = e.hasNext();
			while (e.hasNext() ) {
				int index2 = index++;
				Object next = e.next();
				try {
					add(index2, (HTTPRequestParameters)(((HTTPRequestParameters)(next)).clone()));
				} catch (CloneNotSupportedException exception) {
					add(index2,  next);		
				}
			}
			return ab;
		}
	}

    public int size() {
        return super.size();
    }


    /**
     * Clones each underlying RequestHeaders into a Vector and wraps that in a new list with the
     * same read-only flag, so the copy is backed by a Vector, not a RequestMessage.
     */
    public Object clone() throws CloneNotSupportedException {
		java.util.Vector v = new java.util.Vector();
		for (int i = 0; i < size(); i++) {
			v.add( unwrap(item(i)).clone() );
		}
		return new HTTPRequestParametersList(v, readOnly);
	}
}
