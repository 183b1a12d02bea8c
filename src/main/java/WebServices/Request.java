/*
 * Supplies the HTTP method and JSON body for a WebRequest.
 */
package WebServices;

public interface Request
{
     String getMethod();
     String getBodyJson();
}
