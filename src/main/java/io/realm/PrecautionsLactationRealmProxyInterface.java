/*
 * Declares get and set accessor pairs for a lactation precaution's numeric id, severity
 * description, narrative, excretion effect code description and lactation effect code description,
 * with all fields except the id held as strings.
 */
package io.realm;

public interface PrecautionsLactationRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$severity_description();
    public void realmSet$severity_description(String value);
    public String realmGet$narrative();
    public void realmSet$narrative(String value);
    public String realmGet$excretion_effect_code_description();
    public void realmSet$excretion_effect_code_description(String value);
    public String realmGet$lactation_effect_code_description();
    public void realmSet$lactation_effect_code_description(String value);
}
