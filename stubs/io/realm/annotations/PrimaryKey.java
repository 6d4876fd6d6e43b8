/*
 * Stands in for Realm's io.realm.annotations.PrimaryKey (realm-java 2.x). Realm's native engine cannot load
 * on this JVM and no 2.x/3.x artifact is served, so an in-memory store in io.realm takes its place.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the field that identifies a row; copyToRealm refuses a second row with the same value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
