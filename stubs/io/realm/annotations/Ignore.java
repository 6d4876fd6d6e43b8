/*
 * Stands in for Realm's io.realm.annotations.Ignore (realm-java 2.x). Realm's native engine cannot load
 * on this JVM and no 2.x/3.x artifact is served, so an in-memory store in io.realm takes its place.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that is not stored: copies, queries and the asset file leave it out.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
