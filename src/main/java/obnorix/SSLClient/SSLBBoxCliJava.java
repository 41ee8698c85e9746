package obnorix.SSLClient;

/**
 * ObnoRix SSLClient module
 */
public final class SSLBBoxCliJava
{
}// end of class SSLBBoxCliJava
