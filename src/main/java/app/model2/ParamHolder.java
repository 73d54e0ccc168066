/*
 * Base class that keeps string key/value params in one SimpleStore; getParams returns that same
 * store.
 */
package app.model2;

import app.util.SimpleStore;

public class ParamHolder {

    private SimpleStore params = new SimpleStore();

    public void addParam(String key, String val) {
        params.put(key, val);
    }

    public void clearParams() {
        params.clear();
    }

    public SimpleStore getParams() {
        return params;
    }

}
