/*
 * Applies a typeface loaded from the app's assets to spanned text. Up to five loaded typefaces are
 * kept in a shared LRU cache keyed by asset name, so repeated spans for one font load it only
 * once.
 */
package app.notice;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.collection.LruCache;

/**
 *  启用自定义字体的文本样式
 */

public class TypefaceSpan extends MetricAffectingSpan {

    /**
     * 字体
     */
    public Typeface typeface;

    /**
     * The Typeface cache.
     */
    public static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(5);

    /**
     * 从 assets 中加载字体，已加载的字体从缓存中获取
     */
    public TypefaceSpan(Context context, String typefaceName) {
        this.typeface = typefaceCache.get(typefaceName);

        if (this.typeface == null) {
            // On a cache miss the font is read from the application's assets and cached under the
            // same name.
            this.typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format("%s", typefaceName));

            typefaceCache.put(typefaceName, typeface);
        }
    }

    @Override
    public void updateDrawState(TextPaint drawState) {
        drawState.setTypeface(this.typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(this.typeface);
    }
}
