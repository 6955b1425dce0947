/*
 * Queues Notice objects and shows them one at a time. All view work happens in handleMessage, on
 * the thread whose Looper this Handler was bound to. getInstance creates the single manager
 * through Handler's no-argument constructor, so its first call must come from a thread that has a
 * Looper. showNext looks at the queue head. An unshown notice gets a NOTICE_START_ANIM message
 * that attaches its view and registers a LayoutListener, while a shown one makes showNext run
 * again after its in, display and out times. NOTICE_END_ANIM detaches the view, removes the queue
 * head, clears that notice's references and schedules showNext.
 */
package app.notice;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 弹框管理
 */

public final class NoticeManager extends Handler {

    /**
     * 队列：存储待显示的弹框
     */
    public final Queue<Notice> queue = new LinkedBlockingQueue<Notice>();

    /**
     * 弹框开始显示
     */
    private static final int NOTICE_START_ANIM = -1040157475;

    /**
     * 弹框移除
     */
    static final int NOTICE_END_ANIM = -1040155167;

    /**
     * 显示下一个弹框
     */
    private static final int NOTICE_SHOW_NEXT = 794631;

    /**
     * 弹框管理实例
     */
    public static NoticeManager instance = null;



    /**
     * 获取一个单例实例
     *
     * @返回 返回管理器
     */
    public static synchronized NoticeManager getInstance() {
        // Lazy creation runs under the class lock, so concurrent first calls still share one
        // instance.
        if (instance == null) {
            instance = new NoticeManager();
        }
        return instance;
    }

    /**
     * 显示队列中的下一个弹框。
     * 如果当前弹框正在显示，则在显示时长和进出动画结束后再次尝试。
     */
    public final void showNext() {
        if (queue.isEmpty()) {
            return;
        }

        // The head is peeked, not polled: the notice stays at the head while it is on screen and
        // is taken off only in the NOTICE_END_ANIM branch.
        Notice notice = queue.peek();

        // 如果当前弹框的 Activity 为空则移出队列
        if (notice.activity == null) {
            // A notice whose activity was cleared is dropped and the next head is examined. Each
            // recursive call removes one entry, so the depth is at most the queue length.
            queue.poll();
            showNext();
            return;
        }

        // 如果当前弹框还没有显示，发送开始显示的消息
        if (!notice.isShown()) {
            // The view is attached later in handleMessage, so onDisplayed below runs as soon as
            // the message is queued, before the view is added.
            Message message = obtainMessage(NOTICE_START_ANIM);
            message.obj = notice;
            sendMessage(message);

            if (notice.callback != null) {
                notice.callback.onDisplayed();
            }
        } else {
            // 如果正在显示，等待显示时长和动画结束后再显示下一个
            long delay = notice.getConfiguration().delay;
            long duration = notice.getInAnimation().getDuration();
            // The re-check time is in + delay + out; for example, animations of 400 ms each and a
            // delay of 2000 give a re-check after 2800 ms.
            duration += delay;
            duration += notice.getOutAnimation().getDuration();

            Message m = obtainMessage(NOTICE_SHOW_NEXT);
            m.obj = notice;
            sendMessageDelayed(m, duration);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Every branch needs a Notice, so a message without one is ignored, even for codes the
        // switch does not know.
        Notice notice = (Notice) msg.obj;
        if (notice == null) {
            return;
        }
        switch (msg.what) {
            case NOTICE_START_ANIM:
                //如果当前弹框还没有显示，添加到视图并等待布局完成
                if (!notice.isShown()) {
                    View croutonView = notice.getView();
                    // A view that already has a parent is not added again, but it is still re-laid
                    // out and gets a new listener below.
                    if (croutonView.getParent() == null) {
                        ViewGroup.LayoutParams params = croutonView.getLayoutParams();
                        if (params == null) {
                            // Without layout params the notice spans the parent's width and wraps
                            // its content's height.
                            params = new ViewGroup.MarginLayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        //有父布局时添加到父布局，否则添加到 Activity 的内容视图
                        if (notice.parent != null) {

                            // FrameLayout、AdapterView、RelativeLayout 不指定位置添加
                            boolean addToEnd = false;
                            if (notice.parent instanceof FrameLayout ||
                                    notice.parent instanceof AdapterView ||
                                    notice.parent instanceof RelativeLayout) {
                                addToEnd = true;
                            }
                            // These parent types get the view with no index, so it is appended as
                            // the last child; any other parent gets it at index 0, before its
                            // existing children.
                            if (addToEnd) {
                                notice.parent.addView(croutonView, params);
                            } else {
                                notice.parent.addView(croutonView, 0, params);
                            }
                        } else {
                            Activity activity = notice.activity;
                            // With no usable activity the method stops here: nothing is attached,
                            // no listener is set and the notice stays at the queue head.
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                            // FLAG_TRANSLUCENT_STATUS exists from API 19, so older devices skip
                            // this check.
                            if (Build.VERSION.SDK_INT >= 19) {
                                Window w = activity.getWindow();
                                WindowManager.LayoutParams winParams = w.getAttributes();
                                if ((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) ==
                                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) {
                                    applyActionBarOffset(marginParams, activity);
                                }
                            }
                            // Both checks may apply. applyActionBarOffset assigns topMargin rather
                            // than adding to it, so a second call leaves the same value.
                            if (activity.getWindow().hasFeature(Window.FEATURE_ACTION_BAR_OVERLAY)) {
                                applyActionBarOffset(marginParams, activity);
                            }

                            activity.addContentView(croutonView, params);
                        }
                    }
                    croutonView.requestLayout();
                    ViewTreeObserver observer = croutonView.getViewTreeObserver();
                    if (observer != null) {
                        // The listener gets this manager, the view and the notice; without a tree
                        // observer no listener is registered.
                        observer.addOnGlobalLayoutListener(new LayoutListener(this, croutonView, notice));
                    }
                }
                break;
            case NOTICE_END_ANIM:
                final View croutonView = notice.getView();
                final ViewGroup croutonParentView = (ViewGroup) croutonView.getParent();

                if (croutonParentView != null) {
                    croutonView.startAnimation(notice.getOutAnimation());

                    // The queue head is removed and its activity, parent and callback are cleared
                    // so the queue drops its references. When it is the same object as notice, its
                    // callback is nulled here, so the check below does not call onRemoved a second
                    // time.
                    Notice notice2 = queue.poll();

                    // 去除当前的弹框布局
                    croutonParentView.removeView(croutonView);

                    if (notice2 != null) {
                        notice2.activity = null;
                        notice2.parent = null;
                        // 移除弹框发送移除成功的消息
                        if (notice2.callback != null) {
                            notice2.callback.onRemoved();
                        }
                        notice2.callback = null;
                    }

                    // 退出动画结束后显示下一个弹框
                    long outDuration = notice.getOutAnimation().getDuration();
                    Message m = obtainMessage(NOTICE_SHOW_NEXT);
                    m.obj = notice;
                    // showNext runs again once the out animation's duration has passed.
                    sendMessageDelayed(m, outDuration);
                }

                // 移除弹框发送移除成功的消息
                if (notice.callback != null) {
                    notice.callback.onRemoved();
                }
                break;

            case NOTICE_SHOW_NEXT:
                showNext();
                break;

            default:
                super.handleMessage(msg);
        }
    }

    /**
     * 应用action bar偏移当前的弹框布局范围
     *
     * @param params        当前弹框参数
     * @param someActivity  当前弹框所在的页面
     */
    public final void applyActionBarOffset(ViewGroup.MarginLayoutParams params, Activity someActivity) {
        View action_bar_container = null;
        // The action bar container is looked up by its name in the framework's resources; if no
        // view matches, topMargin is left unchanged.
        int id = Resources.getSystem().getIdentifier("action_bar_container", "id", "android");
        action_bar_container = someActivity.findViewById(id);
        if (null != action_bar_container) {
            // getBottom is in the container's parent coordinates and is 0 before the first layout,
            // so the notice starts just below an action bar that has already been laid out.
            params.topMargin = action_bar_container.getBottom();
        }
    }

    @Override
    public String toString() {
        // Only the queue is printed, using each notice's own toString.
        StringBuilder sb = new StringBuilder();
        sb.append("Manager{");
        sb.append("croutonQueue=").append(queue);
        sb.append('}');
        return sb.toString();
    }

}
