/*
 * One-shot layout listener for a notice's view: on the first layout pass it unregisters itself,
 * starts the fade-in and schedules NOTICE_END_ANIM on the manager for after the display time plus
 * the fade-in.
 */
package app.notice;

import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 弹框布局完成后播放进入动画，并在显示时长后发送移除消息
 */
public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final NoticeManager manager;
    public final View view;
    public final Notice notice;

    public LayoutListener(NoticeManager manager, View view, Notice notice) {
        this.manager = manager;
        this.view = view;
        this.notice = notice;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first, so later layout passes neither restart the animation nor queue extra end
        // messages.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        view.startAnimation(notice.getInAnimation());
        Message message = manager.obtainMessage(NoticeManager.NOTICE_END_ANIM, notice);
        // With the default 3000 ms delay and the 400 ms fade-in, the end message is due 3400 ms
        // after layout.
        manager.sendMessageDelayed(message, notice.getConfiguration().delay + notice.getInAnimation().getDuration());
    }
}
