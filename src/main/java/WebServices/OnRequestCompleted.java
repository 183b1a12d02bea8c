/*
 * Callback receiving the response text, possibly null, and its originating request.
 */
package WebServices;

public interface OnRequestCompleted
{
    void onRequestCompleted(String response, Request request);
}
