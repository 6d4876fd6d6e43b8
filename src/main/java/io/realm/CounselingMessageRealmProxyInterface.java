/*
 * Declares get and set accessor pairs for a counseling message's numeric id and its patient_text
 * and professional_text strings.
 */
package io.realm;

public interface CounselingMessageRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$patient_text();
    public void realmSet$patient_text(String value);
    public String realmGet$professional_text();
    public void realmSet$professional_text(String value);
}
