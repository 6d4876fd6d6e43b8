package io.realm;

/**
 * Realm accessor pair for the single string value a RealmString holds.
 */
public interface RealmStringRealmProxyInterface {
    public String realmGet$value();
    public void realmSet$value(String value);
}
