/*
 * Setting row holding a name and a value; the three-argument constructor widens its int id into
 * the long Id field.
 */
package Models;

public class Settings {
    public Settings()
    {

    }

    public Settings(int id,String name,String value)
    {
        Id=id;
        Name=name;
        Value=value;
    }

    public long Id;
    public String Name;
    public String Value;
}
