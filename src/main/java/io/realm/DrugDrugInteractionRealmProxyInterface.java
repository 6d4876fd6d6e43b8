/*
 * Declares get and set accessor pairs for a drug-drug interaction's numeric id, severity
 * description, clinical_effect_1_desc and interaction description, with every field except the id
 * held as a string.
 */
package io.realm;

public interface DrugDrugInteractionRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$severity_description();
    public void realmSet$severity_description(String value);
    public String realmGet$clinical_effect_1_desc();
    public void realmSet$clinical_effect_1_desc(String value);
    public String realmGet$interaction_description();
    public void realmSet$interaction_description(String value);
}
