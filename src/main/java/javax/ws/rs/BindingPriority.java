package javax.ws.rs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Providers implementing multiple {@code javax.ws.rs.*} interfaces MUST indicate a
 * binding priority via the {@code BindingPriority} annotation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BindingPriority {
	/**
	 * Interface fields are implicitly public static final. They are spaced 100 apart, so values
	 * between the named levels can be used.
	 */
	final int SECURITY= 100;
	final int HEADER_DECORATOR= 200;
	final int DECODER= 300;
	final int ENCODER= 400;
	final int USER= 500;

	int value();
}
