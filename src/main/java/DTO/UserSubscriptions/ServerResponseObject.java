/*
 * Holds the three subscription lists from a server response and looks up entries in them by code.
 * The lists start out empty, not null, so callers can add to them at once. Each lookup walks its
 * list in order and returns the first entry whose Code equals the given code. It returns null when
 * nothing matches or the list is empty.
 */
package DTO.UserSubscriptions;

import java.util.ArrayList;
import java.util.List;

public class ServerResponseObject {

    public List<AssociatedWithMe> AssociatedWithMeList = new ArrayList<>();
    public List<MyActiveSubscription> MyActiveSubscriptionList = new ArrayList<>();
    public List<MyBuyedSubscription> MyBuyedSubscriptionList = new ArrayList<>();

    public MyActiveSubscription GetMyActiveBycode(String code){
        if(MyActiveSubscriptionList.size()>0){
            for (int i = 0; i < MyActiveSubscriptionList.size() ; i++) {
               if(MyActiveSubscriptionList.get(i).Code.equals(code))
                return MyActiveSubscriptionList.get(i);
            }
        }

        return null;
    }

    public MyBuyedSubscription GetMyBuyedBycode(String code){
        if(MyBuyedSubscriptionList.size()>0){
            for (int i = 0; i < MyBuyedSubscriptionList.size() ; i++) {
                if(MyBuyedSubscriptionList.get(i).Code.equals(code))
                    return MyBuyedSubscriptionList.get(i);
            }
        }

        return null;
    }
}
