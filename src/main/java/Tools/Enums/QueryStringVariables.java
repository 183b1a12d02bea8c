/*
 * Holds the query-string parameter name for a service name; the field is static but not final.
 */
package Tools.Enums;

public  class QueryStringVariables {
    public static String ServiceName = "sn";
}
