/*
 * Receives the single string result of a support check.
 */
package app.shell.exec;

public interface SupportCallback {
	void onResult(String result);
}
