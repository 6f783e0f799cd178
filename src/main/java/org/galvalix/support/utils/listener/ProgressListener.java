/*
 * Callbacks reporting integer progress, and completion or failure with a typed result.
 */
package org.galvalix.support.utils.listener;

public interface ProgressListener<Result> {
	public void onFailure(Result result);

	public void onComplete(Result result);

	public void onProgressUpdate(int progress);
}
