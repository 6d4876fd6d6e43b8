/*
 * Declares get and set accessor pairs for a drug-disease contraindication's numeric id, its
 * condition description and its severity description.
 */
package io.realm;

public interface DrugDiseaseContraindicationRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$condition_description();
    public void realmSet$condition_description(String value);
    public String realmGet$severity_description();
    public void realmSet$severity_description(String value);
}
