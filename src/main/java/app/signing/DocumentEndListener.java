/*
 * Added to SecureHttpClient's document-end dispatcher in initEvents; each consume call goes to the
 * owner's handleDocumentEnd.
 */
package app.signing;

final class DocumentEndListener implements ObjectSink
{
    private final SecureHttpClient owner;
    
    public DocumentEndListener(SecureHttpClient owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void consume(Object tag)
    {
        owner.handleDocumentEnd(tag);
    }
}
