package WebServices;

///<summary>
///Request completed callback.
///</summary>
public interface RequestCompleted
{    
    /**
     * SubscriptionsReader calls this with the request name, an empty request body and a status text.
     */
    void Completed(String RequestName,String RequestJson,Object Result);
}
