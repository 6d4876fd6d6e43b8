/*
 * Declares get and set accessor pairs for a route's numeric id and its short description.
 */
package io.realm;

public interface RouteRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$short_description();
    public void realmSet$short_description(String value);
}
