/*
 * Records a user's goal by server id, set date, sober-day count and two completion flags.
 */
package DTO;

import java.util.Date;

public class UserAlcoGoalDto {
  public long id;
  public long user_server_id;
  public Date set_date;
  public int sober_days;
  public boolean done;
  public boolean succeed;
}
