/*
 * Added to SecureHttpClient's document-begin dispatcher in initEvents; each consume call goes to
 * the owner's handleDocumentBegin.
 */
package app.signing;

final class DocumentBeginListener implements ObjectSink
{
    private final SecureHttpClient owner;
    
    public DocumentBeginListener(SecureHttpClient owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void consume(Object tag)
    {
        owner.handleDocumentBegin(tag);
    }
}
