/*
 * Declares get and set accessor pairs for a geriatric precaution's numeric id, its severity
 * description and its narrative text.
 */
package io.realm;

public interface PrecautionsGeriatricRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$severity_description();
    public void realmSet$severity_description(String value);
    public String realmGet$narrative();
    public void realmSet$narrative(String value);
}
