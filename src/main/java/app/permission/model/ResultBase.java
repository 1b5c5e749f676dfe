/*
 * Base for result objects that carry a code, a message and an enabled flag that starts true.
 */
package app.permission.model;

public abstract class ResultBase {
    protected String message = "";
    protected int code = 0;
    protected boolean enabled = true;
    protected String extra = null;

    public ResultBase(int code, String message) {
        this.code = code;
        // A null message is stored as empty text, so getMessage never returns null.
        this.message = message == null ? "" : message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }
}
