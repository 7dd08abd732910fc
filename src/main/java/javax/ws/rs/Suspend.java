/*
 * Marks a method with a timeout given by timeOut in timeUnit; the defaults, 0 milliseconds, match
 * the NEVER constant.
 */
package javax.ws.rs;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Suspend {
	final long NEVER = 0;

	long timeOut() default 0;

	TimeUnit timeUnit() default TimeUnit.MILLISECONDS;
}
