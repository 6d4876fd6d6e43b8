/*
 * Declares get and set accessor pairs for a dispensable generic's numeric id and its description
 * text.
 */
package io.realm;

public interface DispensableGenericRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$dispensable_generic_description();
    public void realmSet$dispensable_generic_description(String value);
}
