/*
 * Declares get and set accessor pairs for a side effect link's numeric id and its condition,
 * severity and frequency-of-occurrence code descriptions, each held as a string.
 */
package io.realm;

public interface SideEffectLinkRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$condition_description();
    public void realmSet$condition_description(String value);
    public String realmGet$severity_description();
    public void realmSet$severity_description(String value);
    public String realmGet$frequency_of_occurrence_code_description();
    public void realmSet$frequency_of_occurrence_code_description(String value);
}
