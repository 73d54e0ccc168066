/*
 * Background runner for a ServiceCall: invoke runs off the main thread with the execute arguments,
 * and handleResult gets its return value on the main thread. An exception from invoke is logged,
 * and handleResult then gets null.
 */
package app.util;

import android.os.AsyncTask;
import android.util.Log;

public class SimpleCallbackTask extends AsyncTask<Object, Object, Object> {
    private ServiceCall callback;

    public SimpleCallbackTask(ServiceCall task) {
        this.callback = task;
    }

    @Override
    protected Object doInBackground(Object... params) {
        Object res = null;
        try {
            res = callback.invoke(params);
        }
        catch (Exception e) {
            Log.e("CustomCommonAsyncTaskSimple", "Task Had issue " + e.toString());
            res = null;
        }
        return res;
    }

    @Override
    protected void onPostExecute(Object result) {
        callback.handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
