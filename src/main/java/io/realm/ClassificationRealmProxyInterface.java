/*
 * Declares get and set accessor pairs for a classification's numeric id and its description text.
 */
package io.realm;

public interface ClassificationRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$classification_description();
    public void realmSet$classification_description(String value);
}
