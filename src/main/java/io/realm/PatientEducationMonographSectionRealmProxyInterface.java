/*
 * Declares get and set accessor pairs for a monograph section's sectionCode and text strings.
 */
package io.realm;

public interface PatientEducationMonographSectionRealmProxyInterface {
    public String realmGet$sectionCode();
    public void realmSet$sectionCode(String value);
    public String realmGet$text();
    public void realmSet$text(String value);
}
