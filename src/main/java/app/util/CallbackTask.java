/*
 * AsyncTask that runs a ServiceCall's invoke with the execute arguments on a background thread,
 * then passes the return value to its handleResult on the main thread. Any exception from invoke
 * is logged and turns into a null result.
 */
package app.util;

import android.os.AsyncTask;
import android.util.Log;

public class CallbackTask extends AsyncTask<Object, Object, Object> {
    private ServiceCall callback;

    public CallbackTask(ServiceCall task, String messageLabel) {
        this.callback = task;
    }

    @Override
    protected Object doInBackground(Object... params) {
        Object res = null;
        try {
            res = callback.invoke(params);
        }
        catch (Exception e) {
            Log.e("AyncTask", "Task Had issue " + e.toString());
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
        prepare();
    }

    private void prepare() {

    }


}
