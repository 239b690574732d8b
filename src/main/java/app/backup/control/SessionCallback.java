/*
 * Declares four no-argument callbacks: start, progress, success and failure.
 */
package app.backup.control;

public interface SessionCallback {
	void onStart();
	void onProgress();
	void onSuccess();
	void onFailure();
}
