package ru.bravania.damask.damask_sync_api.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotate methods with this
 * annotation to skip the call and return null when Ignite is
 * not active or no database schema version is present
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SkipCallToIgniteIfInactive {
}
