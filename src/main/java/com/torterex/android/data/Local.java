package com.torterex.android.data;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Qualifies a field with a local data source implementation.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Local {}
