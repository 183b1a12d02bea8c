package WebServices;

///<summary>
///Request completed callback.
///</summary>
public interface RequestCompleted
{    
    /**
     * SubscriptionsReader calls this with the request name, an empty user name and a status text.
     */
    void Completed(String RequestName,String UserName,Object Result);
}
