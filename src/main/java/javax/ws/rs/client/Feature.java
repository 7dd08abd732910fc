/*
 * Hooks receiving the Configuration on which a feature is enabled or disabled.
 */
package javax.ws.rs.client;

public interface Feature {
	void onEnable(Configuration configuration);
	void onDisable(Configuration configuration);
}
