/*
 * Declares a client configuration holding registered provider classes and instances, enabled
 * Features and named properties. The mutators return Configuration so calls can be chained; enable
 * and disable accept a Feature instance or class.
 */
package javax.ws.rs.client;

import java.util.Map;
import java.util.Set;

public interface Configuration {
	Configuration register(Class<?> componentClass);
	Configuration register(Object component);
	Configuration enable(Feature feature);
	Configuration enable(Class<? extends Feature> featureClass);
	Configuration disable(Class<? extends Feature> featureClass);
	boolean isEnabled(Class<? extends Feature> featureClass);
	Set<Feature> getFeatures();
	Set<Object> getProviderInstances();
	Set<Class<?>> getProviderClasses();
	Map<String, Object> getProperties();
	Object getProperty(String name);
	Configuration setProperty(String name, Object value);
	Configuration setProperties(Map<String, ? extends Object> properties);
	Configuration update(Configuration configuration);
}
