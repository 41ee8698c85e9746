/*
 * Presents a list of ResponseHeaders objects as HTTPResponseParameters, with the wrap and unwrap
 * hooks converting through the HTTPResponseParameters constructor and getParams. A public instance
 * starts as an empty, writable ResponseMessage; the package constructor takes any list plus a
 * read-only flag and is what clone uses. addAll inserts clones of incoming elements when cloning
 * works.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.ResponseHeaders;
import app.signing.ResponseMessage;

import java.util.Collection;
import java.util.List;

public final class HTTPResponseParametersList extends WrapperList implements Cloneable {

    @Override
    protected Object wrap(Object item) {
		return this.wrapNative((ResponseHeaders)item);
	}
	
    @Override
    protected Object unwrap(Object item) {
		return this.unwrap((HTTPResponseParameters)item);
	}
	
	HTTPResponseParametersList(List list, boolean readOnly) {
		super(list, readOnly);
	}

    public HTTPResponseParametersList() {
        super(new ResponseMessage(), false);
    }

    protected HTTPResponseParameters wrapNative(ResponseHeaders obj) {
        return new HTTPResponseParameters(obj);
    }

    protected ResponseHeaders unwrap(HTTPResponseParameters obj) {
        return obj.getParams();
    }

    public HTTPResponseParameters item(int index) {
        return (HTTPResponseParameters)super.get(index);
    }

    public boolean addAll(Collection c) {
		return addAll(size(), c);
	}
	
	/**
	 * Fills consecutive positions starting at index, so index 0 with two elements fills 0 and 1;
	 * each is cloned, or inserted as is if clone throws CloneNotSupportedException. Returns true
	 * whenever c is non-empty; a read-only list throws before c is read.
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
					add(index2, (HTTPResponseParameters)(((HTTPResponseParameters)(next)).clone()));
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
     * Clones each underlying ResponseHeaders into a Vector and wraps it in a new list keeping the
     * read-only flag; the copy is backed by that Vector.
     */
    public Object clone() throws CloneNotSupportedException {
		java.util.Vector v = new java.util.Vector();
		for (int i = 0; i < size(); i++) {
			v.add( unwrap(item(i)).clone() );
		}
		return new HTTPResponseParametersList(v, readOnly);
	}
}
