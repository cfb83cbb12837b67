// Stand-in for afinal's ViewInject annotation (net.tsz.afinal.annotation.view): marks an
// activity field that FinalActivity.setContentView fills with the view of that id, and the name
// of the activity's public (View) method to call when the view is clicked.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int id();

    String click() default "";
}
