/*
 * Stand-in for Realm's @Ignore annotation (io.realm): Realm's own jar needs Android-only native code,
 * so this project runs on the in-memory store in stubs/libs/io/realm.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
