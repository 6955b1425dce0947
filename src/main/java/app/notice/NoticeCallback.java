/*
 * Callbacks a notice's owner gets when the notice is displayed and when it is removed.
 */
package app.notice;

/**
 * 弹框显示和移除的回调
 */
public interface NoticeCallback {

    void onDisplayed();

    void onRemoved();
}
