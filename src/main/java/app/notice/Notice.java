/*
 * A text notice whose view is built lazily as a TextView from its NoticeStyle, with fixed 400 ms
 * fade-in and fade-out animations. show appends it to the NoticeManager singleton's queue and then
 * asks the manager to show the next notice. isShown reports whether the built view is currently
 * attached to a parent.
 */
package app.notice;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * 在 Activity 顶部显示一段文字的弹框，由 {@link NoticeManager} 排队显示
 */
public class Notice {

    public final CharSequence text;
    public final NoticeStyle style;
    public Activity activity;
    public ViewGroup parent;
    public NoticeCallback callback;

    /**
     * Built on the first getView call and reused after that, so style changes made later do not
     * apply.
     */
    private View view;
    private final Animation inAnimation = new AlphaAnimation(0f, 1f);
    private final Animation outAnimation = new AlphaAnimation(1f, 0f);

    public Notice(Activity activity, CharSequence text, NoticeStyle style) {
        this.activity = activity;
        this.text = text;
        this.style = style;
        // LayoutListener adds this fade-in length to the display delay.
        inAnimation.setDuration(400);
        outAnimation.setDuration(400);
    }

    /**
     * 加入队列并显示
     */
    public void show() {
        NoticeManager manager = NoticeManager.getInstance();
        manager.queue.add(this);
        manager.showNext();
    }

    public boolean isShown() {
        // False before getView has run and after the view is detached from its parent.
        return view != null && view.getParent() != null;
    }

    public NoticeConfiguration getConfiguration() {
        return style.configuration;
    }

    public Animation getInAnimation() {
        return inAnimation;
    }

    public Animation getOutAnimation() {
        return outAnimation;
    }

    public View getView() {
        if (view == null) {
            TextView textView = new TextView(activity);
            SpannableString content = new SpannableString(text);
            if (style.fontName != null) {
                // The span covers the whole text; without a fontName the TextView keeps its
                // default typeface.
                content.setSpan(new TypefaceSpan(activity, style.fontName), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(content);
            textView.setGravity(style.gravity);
            textView.setTextColor(style.textColorValue);
            // One padding value, already in pixels, applies to all four sides.
            textView.setPadding(style.paddingInPixels, style.paddingInPixels, style.paddingInPixels, style.paddingInPixels);
            // A background value equal to the default sentinel means none was set, so the resource
            // id is used instead.
            if (style.backgroundColorValue != NoticeStyle.DEFAULT_BACKGROUND_COLOR_VALUE) {
                textView.setBackgroundColor(style.backgroundColorValue);
            } else {
                textView.setBackgroundResource(style.backgroundColorResourceId);
            }
            view = textView;
        }
        return view;
    }
}
