/*
 * Declares three argument-free notifications: show, hide and destroy.
 */
package callback;

public interface PasswordCallback {
    void onShow();
    void onHide();
    void onDestroy();
}
