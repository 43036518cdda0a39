/* Stand-in for the AndroidAnnotations @EActivity annotation: a marker read by nobody here (the generated subclasses are already in the tree). */
package org.androidannotations.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface EActivity {
    /** Layout resource id; -1 when none is given. */
    int value() default -1;
}
