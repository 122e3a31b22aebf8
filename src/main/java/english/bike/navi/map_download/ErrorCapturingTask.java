/*
 * Runs runInBackground on the AsyncTask worker thread and keeps anything it throws in a field
 * instead of letting it escape. Callbacks on the UI thread then check hasError, getError or
 * getErrorMessage. After a failure, the result passed on is null.
 */
package english.bike.navi.map_download;

import android.os.AsyncTask;

/**
 * Can capture errors while running asynchronously
 *
 * @param <Param>
 * @param <Result>
 */
public abstract class ErrorCapturingTask<Param, Result> extends
        AsyncTask<Param, Void, Result> {
	private Throwable error;

	/**
	 * @return whether this task could complete without errors
	 */
	public boolean hasError() {
		return error != null;
	}

	/**
	 * @return the current error
	 */
	public Throwable getError() {
		return error;
	}

	/**
	 * @return a printable error string for debugging
	 */
	public String getErrorMessage() {
		return hasError() ? error.getMessage() : "No Error";
	}

	/**
	 * Override this method in place of {@code #doInBackground(Object...)}
	 *
	 * @param params one or more parameters
	 * @return a result object
	 * @throws Exception captured as the task's error
	 */
	protected abstract Result runInBackground(Param... params) throws Exception;

	@Override
	protected Result doInBackground(Param... params) {
		Result result = null;
		try {
			result = runInBackground(params);
		} catch (Throwable e) {
			error = e;
		}
		return result;
	}
}
