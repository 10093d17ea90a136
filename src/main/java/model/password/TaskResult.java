/*
 * Carries a task's outcome: an integer code defaulting to 0, optional data, and an extras Bundle
 * that callers fill through getExtras, since it is never replaced.
 */
package model.password;

import android.os.Bundle;

public class TaskResult<Data> {

    private int code;
    private Data data;
    private final Bundle extras = new Bundle();

    public Bundle getExtras() {
        return extras;
    }

    public Data getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
