/*
 * Runtime-visible field annotation holding a view id, a panel key and handler names for click,
 * long-click, focus-change and touch events.
 */
package com.nc.rac.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface InjectView {

    //视图id
    int id() default -1;

    //所在panel的key
    String key() default "";

    //事件名
    String click() default "";

    String longClick() default "";

    String focuschange() default "";

    String Touch() default "";
}
