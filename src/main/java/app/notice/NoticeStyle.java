/*
 * Holds the look of a notice as a set of final fields, filled only through NoticeStyleBuilder. The
 * builder's public fields start at the defaults declared at the bottom of the class, and build()
 * copies them over. The static block builds DEFAULT with its own background color value during
 * class initialization. Fields that have no counterpart in the builder are fixed to zero, so
 * styles differ only in the values the builder carries.
 */
package app.notice;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

/**
 * 弹框样式
 */

public class NoticeStyle {

    /**
     * 当前弹框配置
     */
    public final NoticeConfiguration configuration;

    /**
     * 弹框背景资源按ID
     */
    public final int backgroundColorResourceId;

    /**
     * 当前弹框背景绘制资源ID
     */
    public final int backgroundDrawableResourceId;

    /**
     * 当前弹框背景是否平铺
     */
    public final boolean isTileEnabled;

    /**
     * 当前弹框文字的颜色ID
     */
    public final int textColorResourceId;

    /**
     * 当前弹框文字的颜色
     */
    public final int textColorValue;

    /**
     * 当前弹框的高度像素
     */
    public final int heightInPixels;

    /**
     *当前弹框高度维度的ID
     */
    public final int heightDimensionResId;

    /**
     * 当前弹框的宽度像素
     */
    public final int widthInPixels;

    /**
     * 当前弹框宽度维度的ID。
     */
    public final int widthDimensionResId;

    /**
     * 弹框相对于父视图的位置。
     */
    public final int gravity;

    /**
     * 当前弹框的图标的绘制
     */
    public final Drawable imageDrawable;

    /**
     * 当前弹框的图标的资源ID
     */
    public final int imageResId;

    /**
     * 当前弹框图标的显示设置类型
     */
    public final ImageView.ScaleType imageScaleType;

    /**
     * 当前弹框文本的字体名称
     */
    public final String fontName;

    /**
     * 当前弹框的字体名称资源ID
     */
    public final int fontNameResId;

    /**
     * 当前弹框文本的尺寸
     */
    public final int textSize;

    /**
     * 当前弹框字体阴影颜色ID
     */
    public final int textShadowColorResId;

    /**
     * 当前弹框字体阴影的半径和x轴、y轴偏移
     */
    public final float textShadowRadius;

    /**
     * Horizontal offset of the text shadow; the constructor always sets it to 0.0f.
     */
    public final float textShadowDx;

    /**
     * Vertical offset of the text shadow; it is also always 0.0f.
     */
    public final float textShadowDy;

    /**
     * 当前弹框字体外观的设置
     */
    public final int textAppearanceResId;

    /**
     * 当前弹框填充的距离
     */
    public final int paddingInPixels;

    /**
     * 当前弹框填充的ID
     */
    public final int paddingDimensionResId;

    /**
     * 当前弹框背景颜色的值
     */
    public final int backgroundColorValue;

    /**
     * 默认样式，背景颜色为 0xFFFF4444
     */
    public static final NoticeStyle DEFAULT;

    static {
        // The builder's defaults come from int constants declared further down. They are constant
        // expressions, so their values are already in place even though this static block runs
        // before those declarations.
        NoticeStyleBuilder defaultBuilder = new NoticeStyleBuilder();
        defaultBuilder.backgroundColorValue = 0xFFFF4444;
        // Only the background color value differs from the builder defaults: DEFAULT keeps padding
        // 10, centered gravity, full width, wrapped height and FIT_XY scaling.
        DEFAULT = defaultBuilder.build();
        // 绿色和蓝色样式只被构建，没有保存
        NoticeStyleBuilder confirmBuilder = new NoticeStyleBuilder();
        confirmBuilder.backgroundColorValue = 0xFF99CC00;
        confirmBuilder.build();
        NoticeStyleBuilder infoBuilder = new NoticeStyleBuilder();
        infoBuilder.backgroundColorValue = 0xFF33B5E5;
        infoBuilder.build();
    }


    /**
     * 使用 {@link NoticeStyleBuilder} 进行初始化
     */
    private NoticeStyle(NoticeStyleBuilder builder) {
        // Each value is copied at build time, so later assignments to the builder's fields do not
        // change this style. The configuration and drawable objects themselves are shared
        // references, not copies.
        configuration = builder.configuration;
        backgroundColorResourceId = builder.backgroundColorResourceId;
        backgroundDrawableResourceId = builder.backgroundDrawableResourceId;
        // The builder starts this at -1 and keeps the color resource id as well, so a style
        // carries both values.
        backgroundColorValue = builder.backgroundColorValue;
        isTileEnabled = builder.isTileEnabled;
        textColorResourceId = builder.textColorResourceId;
        textColorValue = builder.textColorValue;
        heightInPixels = builder.heightInPixels;
        // The builder has no field for this, the width dimension id, text size, shadow color,
        // shadow radius and offsets, text appearance or padding dimension id, so every built style
        // holds zero in all of them.
        heightDimensionResId = 0;
        widthInPixels = builder.widthInPixels;
        widthDimensionResId = 0;
        gravity = builder.gravity;
        imageDrawable = builder.imageDrawable;
        imageResId = builder.imageResId;
        imageScaleType = builder.imageScaleType;
        textSize = 0;
        textShadowColorResId = 0;
        textShadowRadius = 0.0f;
        textShadowDy = 0.0f;
        textShadowDx = 0.0f;
        textAppearanceResId = 0;
        paddingInPixels = builder.paddingInPixels;
        paddingDimensionResId = 0;
        fontName = builder.fontName;
        fontNameResId = builder.fontNameResId;
    }

    /**
     * Prints every field on one line, including the ones that are always zero; configuration and
     * imageDrawable use their own toString.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Style{");
        sb.append("configuration=").append(configuration);
        sb.append(", backgroundColorResourceId=").append(backgroundColorResourceId);
        sb.append(", backgroundDrawableResourceId=").append(backgroundDrawableResourceId);
        sb.append(", backgroundColorValue=").append(backgroundColorValue);
        sb.append(", isTileEnabled=").append(isTileEnabled);
        sb.append(", textColorResourceId=").append(textColorResourceId);
        sb.append(", textColorValue=").append(textColorValue);
        sb.append(", heightInPixels=").append(heightInPixels);
        sb.append(", heightDimensionResId=").append(heightDimensionResId);
        sb.append(", widthInPixels=").append(widthInPixels);
        sb.append(", widthDimensionResId=").append(widthDimensionResId);
        sb.append(", gravity=").append(gravity);
        sb.append(", imageDrawable=").append(imageDrawable);
        sb.append(", imageResId=").append(imageResId);
        sb.append(", imageScaleType=").append(imageScaleType);
        sb.append(", textSize=").append(textSize);
        sb.append(", textShadowColorResId=").append(textShadowColorResId);
        sb.append(", textShadowRadius=").append(textShadowRadius);
        sb.append(", textShadowDy=").append(textShadowDy);
        sb.append(", textShadowDx=").append(textShadowDx);
        sb.append(", textAppearanceResId=").append(textAppearanceResId);
        sb.append(", paddingInPixels=").append(paddingInPixels);
        sb.append(", paddingDimensionResId=").append(paddingDimensionResId);
        sb.append(", fontName=").append(fontName);
        sb.append(", fontNameResId=").append(fontNameResId);
        sb.append('}');
        return sb.toString();
    }

    /**
     * 使用Builder模式来构建{@link NoticeStyle}
     */
    public static class NoticeStyleBuilder {

        /**
         * The font name defaults to null and build copies it to fontName unchanged.
         */
        public String fontName = null;

        /**
         * The font name resource id stays 0 unless set.
         */
        public int fontNameResId = 0;

        /**
         * 表示弹框参数配置
         */
        public NoticeConfiguration configuration = NoticeConfiguration.DEFAULT;

        /**
         * 距离边距
         */
        public int paddingInPixels = NoticeStyle.DEFAULT_PADDING_SIZE;

        /**
         * 设置当前弹框的背景颜色
         */
        public int backgroundColorResourceId = DEFAULT_BACKGROUND_COLOR_RESOURCE_ID;

        /**
         * 背景绘制资源ID
         */
        public int backgroundDrawableResourceId = 0;

        /**
         * 背景颜色的值
         */
        public int backgroundColorValue = NoticeStyle.DEFAULT_BACKGROUND_COLOR_VALUE;

        /**
         * 弹框的当前是否以平铺的形式渲染
         */
        public boolean isTileEnabled = false;

        /**
         * 设置当前的文本颜色ID表示颜色资源
         */
        public int textColorResourceId = DEFAULT_TEXT_COLOR_VALUE_RESOURCE_ID;

        /**
         * 当前文本颜色的值
         */
        public int textColorValue = NoticeStyle.DEFAULT_TEXT_COLOR_VALUE;

        /**
         * 当前弹框的高度
         */
        public int heightInPixels = NoticeStyle.DEFAULT_SIZE;

        /**
         * 当前弹框的宽度
         */
        public int widthInPixels = NoticeStyle.MATCH_PARENT;

        /**
         * 设置当前弹框的位置
         */
        public int gravity = NoticeStyle.DEFAULT_GRAVITY;

        /**
         * 设置当前弹框显示的图片
         */
        public Drawable imageDrawable = null;

        /**
         * 设置当前弹框图片的资源ID
         */
        public int imageResId = DEFAULT_IMAGE_RESOURCE;

        /**
         * 设置当前弹框图片适配屏幕展示的类别
         */
        public ImageView.ScaleType imageScaleType = ImageView.ScaleType.FIT_XY;

        /**
         * 构建一个新的弹框样式
         *
         * @返回 新的弹框样式
         */
        public NoticeStyle build() {

            // Each call returns a new style from the builder's current values, so one builder can
            // be changed and built again without affecting styles already made.
            return new NoticeStyle(this);
        }

    }

    //---------------------------------------------------------
    // 常量
    //---------------------------------------------------------

    /**
     * 弹框遵从父视图比例的100%。
     */
    public static final int MATCH_PARENT = LayoutParams.MATCH_PARENT;

    /**
     * 默认大小宽度和高度参数
     *
     * {@link LayoutParams#WRAP_CONTENT}
     */
    public static final int DEFAULT_SIZE = LayoutParams.WRAP_CONTENT;


    /**
     * 默认背景颜色值
     */
    public static final int DEFAULT_BACKGROUND_COLOR_VALUE = -1;

    /**
     * 默认字体颜色
     */
    public static final int DEFAULT_TEXT_COLOR_VALUE = Color.WHITE;

    /**
     * 默认背景颜色ID
     */
    public static final int DEFAULT_BACKGROUND_COLOR_RESOURCE_ID = android.R.color.holo_blue_light;

    /**
     * 默认文字颜色ID
     */
    public static final int DEFAULT_TEXT_COLOR_VALUE_RESOURCE_ID = android.R.color.white;

    /**
     *默认内边距
     */
    public static final int DEFAULT_PADDING_SIZE = 10;

    /**
     * 默认的图片资源ID
     */
    public static final int DEFAULT_IMAGE_RESOURCE = 0;

    /**
     * 默认弹框显示位置在中心
     */
    public static final int DEFAULT_GRAVITY = Gravity.CENTER;
}
