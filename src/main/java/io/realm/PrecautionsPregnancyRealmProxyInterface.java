/*
 * Declares get and set accessor pairs for a pregnancy precaution's numeric id, a severity string,
 * a separate severity description and a narrative.
 */
package io.realm;

public interface PrecautionsPregnancyRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$severity();
    public void realmSet$severity(String value);
    public String realmGet$severity_description();
    public void realmSet$severity_description(String value);
    public String realmGet$narrative();
    public void realmSet$narrative(String value);
}
