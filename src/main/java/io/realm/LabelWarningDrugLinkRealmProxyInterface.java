/*
 * Declares a get and set accessor pair for a label warning drug link's numeric id, its only field.
 */
package io.realm;

public interface LabelWarningDrugLinkRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
}
