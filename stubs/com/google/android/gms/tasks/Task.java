// Stand-in for Google Play services' Task (not served by the registries here): a task that is complete when made.
package com.google.android.gms.tasks;

public class Task<TResult> {
	private final TResult result;

	public Task(TResult result) {
		this.result = result;
	}

	public TResult getResult() {
		return result;
	}

	public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
		// Runs now; Play services posts it instead.
		listener.onComplete(this);
		return this;
	}
}
