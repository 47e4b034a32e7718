/*
 * A square composite view that paints a colored CircleImageView with a text label over it, built
 * from the circle_image_view layout. Callers first pick content with a setExtra overload, which
 * stores the data and the mode mExtar. They then call setDisplay or setDisplayType, which applies
 * that content and lays out the pieces for a given pixel size; setExtra alone changes nothing on
 * screen. The background is either a circle filling the square, or a circle twice that size
 * shifted so a quarter of it fills the square, with the label moved into the matching corner.
 */
package vn.solvotia.mobivip.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Random;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.model.Promotion;
import vn.solvotia.mobivip.util.ImageLoadOption;

public class CircleImage extends AbsoluteLayout {

    /**
     * Background shapes used by initLayout: a full circle, or a doubled circle whose center sits
     * on the named corner of the square.
     */
    public static final int DISPLAY_TYPE_BG_CIRCLE = 0;
    public static final int DISPLAY_TYPE_BG_1D4CIRCLE_TOPLEFT = 1;
    public static final int DISPLAY_TYPE_BG_1D4CIRCLE_TOPRIGHT = 2;
    public static final int DISPLAY_TYPE_BG_1D4CIRCLE_BOTTOMLEFT = 3;
    public static final int DISPLAY_TYPE_BG_1D4CIRCLE_BOTTOMRIGHT = 4;

    /**
     * Content modes stored in mExtar by the setExtra overloads and switched on in setDisplayType.
     */
    public static final int EXTRA_DISPLAY_DISCOUNT = 1;
    public static final int EXTRA_DISPLAY_VALUE = 2;
    public static final int EXTRA_DISPLAY_IMAGE = 3;
    public static final int EXTRA_DISPLAY_TEXT_BACKGROUND = 4;

    /**
     * Controls the label. For TASK_DISPLAY_WITHOUT_TXT, setVisibility keeps the label hidden
     * whatever visibility the view itself gets.
     */
    public static final int TASK_DISPLAY_WITH_TXT = 1;
    public static final int TASK_DISPLAY_WITHOUT_TXT = 0;
    private AbsoluteLayout.LayoutParams mBackgroundLayoutParam;
    private RelativeLayout.LayoutParams mContentLayoutParam;
    private int mDisplayType;
    private Promotion mPromotion;
    private String value;
    private String valueColor;
    private String mBackGroundColor;

    private String imageUrl;
    private int mWidthHeight;
    private CircleImageView mBackgound;
    private TextView mContent;
    /**
     * Six-digit hex colors with no leading '#'. One is picked at random for each promotion before
     * its type can override it.
     */
    private String[] mArrbgColor = { "C2185B", "E91E63", "F8BBD0",
            "03A9F4", "727272", "B6B6B6" };
    private float mContentTextSize;
    private boolean mIsUseCustomColorBg;
    private String mCustomColorBg;
    /**
     * Fraction of the view size used as the label's text size; init lowers it on denser screens.
     */
    public float CONTENT_FONTSIZE_RATE = 0.2f;
    public static final float CONTENT_MARGIN_RATE = 0.1f;
    int display_type;
    int display_task;
    private Context mContext;
    private AbsoluteLayout mContainer;
    private int mTask = TASK_DISPLAY_WITH_TXT;
    /**
     * Starts in promotion mode. Until setExtra(Promotion) supplies a promotion, mPromotion is
     * null, so setDisplayType sets no content in this mode.
     */
    private int mExtar = EXTRA_DISPLAY_DISCOUNT;

    public CircleImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public CircleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleImage(Context context) {
        this(context, null);
    }

    @SuppressLint("Recycle")
    void init(Context context, AttributeSet attrs) {
        mContext = context;

        // Density from 2.0 up to just below 3.0 uses 0.16, density 3.0 and above uses 0.1, and
        // lower densities keep 0.2. For example, a 100-pixel view gets text size 16 at density 2.
        float density = context.getResources().getDisplayMetrics().density;
        if (3.0f > density && density >= 2.0f) {
            CONTENT_FONTSIZE_RATE = 0.16f;
        } else if (context.getResources().getDisplayMetrics().density >= 3.0f) {
            CONTENT_FONTSIZE_RATE = 0.1f;
        }
        LayoutInflater.from(context).inflate(R.layout.circle_image_view, this,
                true);

        mContainer = (AbsoluteLayout) findViewById(R.id.circleiv_container);
        mBackgound = (CircleImageView) findViewById(R.id.circleiv_background);
        mContent = (TextView) findViewById(R.id.circleiv_txt_content);

        mContentLayoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CircleImage, 0, 0);
        // The display type defaults to a full circle, the task to showing text.
        display_type = typedArray.getInt(R.styleable.CircleImage_circle_display_type, DISPLAY_TYPE_BG_CIRCLE);
        display_task = typedArray.getInt(R.styleable.CircleImage_circle_task, TASK_DISPLAY_WITH_TXT);
        typedArray.recycle();

    }

    /**
     * Applies the display type and task read from the XML attributes, with the content stored so
     * far, at the given size.
     */
    public void setDisplay(int widthheight) {
        Log.d("CircleImage", "setDisplay:" + display_type + ":::"
                + display_task + ":::" + widthheight);
        setDisplayType(display_type, widthheight, display_task);
    }

    public void setCustomBackground(String backgroundColor) {
        mIsUseCustomColorBg = true;
        mCustomColorBg = backgroundColor;
    }

    /**
     * Must run after setExtra, since it reads the content stored there. It ends with initLayout so
     * shape and text size follow the new size.
     */
    public void setDisplayType(int displayType, int displaySize, int task) {

        mDisplayType = displayType;
        mWidthHeight = displaySize;
        mTask = task;
        if (mTask == TASK_DISPLAY_WITHOUT_TXT) {
            mContent.setVisibility(INVISIBLE);
        } else {
            mContent.setVisibility(VISIBLE);
        }

        switch (mExtar) {
            case EXTRA_DISPLAY_DISCOUNT:
                if (mPromotion != null) {
                    int value = mPromotion.getContentInt();
                    String content = mPromotion.getContentString();

                    // A random color is chosen first. Promotion types other than 1 to 4, and
                    // type-1 values outside 0 to 100, keep that color, which can change on every
                    // call.
                    mBackGroundColor = mArrbgColor[new Random()
                            .nextInt(mArrbgColor.length)];
                    switch (mPromotion.getPromotionTypeID()) {
                        case 1:
                            // Type 1 picks a color resource by band: up to 15, up to 30, up to 50,
                            // and above 50. For example, 40 selects circleimg_background_30_50.
                            if (0 <= value && value <= 100) {
                                if (value <= 15) {
                                    mBackGroundColor = getContext().getString(
                                            R.string.circleimg_background_5_15);
                                } else if (value <= 30) {
                                    mBackGroundColor = getContext().getString(
                                            R.string.circleimg_background_15_30);
                                } else if (value <= 50) {
                                    mBackGroundColor = getContext().getString(
                                            R.string.circleimg_background_30_50);
                                } else if (value <= 50) {
                                    mBackGroundColor = getContext().getString(
                                            R.string.circleimg_background_30_50);
                                } else if (value > 50) {
                                    mBackGroundColor = getContext().getString(
                                            R.string.circleimg_background_50_);
                                }
                            }
                            break;
                        case 2:
                            mBackGroundColor = getContext().getString(
                                    R.string.circleimg_background_1bonus1);

                            break;
                        case 3:
                            mBackGroundColor = getContext().getString(
                                    R.string.circleimg_background_free);

                            break;
                        case 4:
                            mBackGroundColor = getContext().getString(
                                    R.string.circleimg_background_discountDirect);

                            break;
                        default:
                            break;
                    }
                    mContent.setText("" + content);
                    // A color set through setCustomBackground overrides every type-based choice.
                    if (mIsUseCustomColorBg) {
                        mBackGroundColor = mCustomColorBg;
                    }
                    // The hex text must have six digits and no '#'. Subtracting 16777216 from the
                    // parsed RGB value sets every bit of the int's top byte, which makes the color
                    // opaque. For example, "C2185B" parses to 12720219, and minus 16777216 gives
                    // -4056997, whose bits are 0xFFC2185B. A null or non-hex string makes parseInt
                    // throw NumberFormatException.
                    mBackgound.setImageDrawable(new ColorDrawable(Integer
                            .parseInt(mBackGroundColor, 16) - 16777216));
                    // The whole view is hidden only when the promotion's int content is -1 and its
                    // string content is empty.
                    if (value == -1 && content.equals("")) {
                        setVisibility(INVISIBLE);
                    } else {
                        setVisibility(VISIBLE);
                    }
                }
                break;
            case EXTRA_DISPLAY_VALUE:
                // The text color is left unchanged in this mode. The background uses the same
                // opaque conversion as in promotion mode.
                mContent.setText(value);

                mBackgound.setImageDrawable(new ColorDrawable(Integer.parseInt(
                        mBackGroundColor, 16) - 16777216));
                break;
            case EXTRA_DISPLAY_IMAGE:
                // Universal Image Loader loads the image in the background into the circle view,
                // replacing any color drawable. The label keeps whatever text it had.
                ImageLoader.getInstance().displayImage(imageUrl, mBackgound,
                        ImageLoadOption.options);
                break;
            case EXTRA_DISPLAY_TEXT_BACKGROUND:
                mContent.setText(value);
                // Unlike the background, the text color is given a '#' and parsed by
                // Color.parseColor, so it accepts six or eight hex digits.
                mContent.setTextColor(Color.parseColor("#" + valueColor));
                mBackgound.setImageDrawable(new ColorDrawable(Integer.parseInt(
                        mBackGroundColor, 16) - 16777216));
                break;
            default:
                break;
        }
        initLayout(displaySize);
    }

    /**
     * Overridden so that hiding or showing this view also updates both children, while the label
     * stays invisible in the without-text task.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        mBackgound.setVisibility(visibility);
        mContent.setVisibility(mTask == TASK_DISPLAY_WITHOUT_TXT ? INVISIBLE : visibility);
    }

    /**
     *
     * @param size with/height of view
     */
    private void initLayout(int size) {
        // The label size is size * CONTENT_FONTSIZE_RATE, which TextView.setTextSize(float) reads
        // as scaled pixels.
        mContentTextSize = size * CONTENT_FONTSIZE_RATE;
        mContent.setTextSize(mContentTextSize);
        // mWidthHeight was set by setDisplayType to the same size, so the container becomes a
        // size-by-size square at the origin.
        AbsoluteLayout.LayoutParams containerParams = new AbsoluteLayout.LayoutParams(
                mWidthHeight, mWidthHeight, 0, 0);
        mContainer.setLayoutParams(containerParams);
        // New params are built on each call so alignment rules from an earlier display type don't
        // carry over. The full-circle case leaves the label's layout params unchanged.
        mContentLayoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        switch (mDisplayType) {
            case DISPLAY_TYPE_BG_CIRCLE:
                mBackgroundLayoutParam = new AbsoluteLayout.LayoutParams(
                        mWidthHeight, mWidthHeight, 0, 0);
                mBackgound.setLayoutParams(mBackgroundLayoutParam);
                break;
            case DISPLAY_TYPE_BG_1D4CIRCLE_TOPLEFT:
                // A circle twice the size placed at (-size, -size) has its center on the
                // container's top-left corner, so only its lower-right quarter shows in the
                // square. For example, size 100 gives a 200-pixel circle at (-100, -100) and a
                // 10-pixel label margin.
                mBackgroundLayoutParam = new AbsoluteLayout.LayoutParams(
                        mWidthHeight * 2, mWidthHeight * 2,
                        -mWidthHeight, -mWidthHeight);
                mBackgound.setLayoutParams(mBackgroundLayoutParam);
                mContentLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                mContentLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
                mContentLayoutParam.setMargins(
                        (int) (mWidthHeight * CONTENT_MARGIN_RATE),
                        (int) (mWidthHeight * CONTENT_MARGIN_RATE), 0, 0);
                mContent.setLayoutParams(mContentLayoutParam);
                break;
            case DISPLAY_TYPE_BG_1D4CIRCLE_TOPRIGHT:
                // The offset (0, -size) puts the doubled circle's center on the top-right corner.
                mBackgroundLayoutParam = new AbsoluteLayout.LayoutParams(
                        mWidthHeight * 2, mWidthHeight * 2,
                        0,-mWidthHeight);
                mBackgound.setLayoutParams(mBackgroundLayoutParam);
                mContentLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                mContentLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                mContentLayoutParam.setMargins(
                        0,
                        (int) (mWidthHeight * CONTENT_MARGIN_RATE),
                        (int) (mWidthHeight * CONTENT_MARGIN_RATE), 0);
                mContent.setLayoutParams(mContentLayoutParam);
                break;
            case DISPLAY_TYPE_BG_1D4CIRCLE_BOTTOMLEFT:
                // The offset (-size, 0) puts the center on the bottom-left corner.
                mBackgroundLayoutParam = new AbsoluteLayout.LayoutParams(
                        mWidthHeight * 2, mWidthHeight * 2,
                        -mWidthHeight, 0);
                mBackgound.setLayoutParams(mBackgroundLayoutParam);
                mContentLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                mContentLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
                mContentLayoutParam.setMargins(
                        (int) (mWidthHeight * CONTENT_MARGIN_RATE), 0, 0,
                        (int) (mWidthHeight * CONTENT_MARGIN_RATE));
                mContent.setLayoutParams(mContentLayoutParam);
                break;
            case DISPLAY_TYPE_BG_1D4CIRCLE_BOTTOMRIGHT:
                // At (0, 0), the doubled circle's center lands on the bottom-right corner.
                mBackgroundLayoutParam = new AbsoluteLayout.LayoutParams(
                        mWidthHeight * 2, mWidthHeight * 2,
                        0, 0);
                mBackgound.setLayoutParams(mBackgroundLayoutParam);

                mContentLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                mContentLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                mContentLayoutParam.setMargins(
                        0,
                        0,
                        (int) (mWidthHeight * CONTENT_MARGIN_RATE),
                        (int) (mWidthHeight * CONTENT_MARGIN_RATE));
                mContent.setLayoutParams(mContentLayoutParam);
                break;
            default:
                break;
        }
    }

    /**
     * Each overload replaces the mode, so only the last setExtra call before setDisplayType
     * decides what is shown. Data stored by earlier overloads stays in the fields.
     */
    public void setExtra(Promotion mPromotion) {
        this.mPromotion = mPromotion;
        mExtar = EXTRA_DISPLAY_DISCOUNT;
    }

    /**
     * colorCode becomes the background color and must be six hex digits without '#'.
     */
    public void setExtra(String value, String colorCode) {

        this.value = value;
        this.mBackGroundColor = colorCode;

        mExtar = EXTRA_DISPLAY_VALUE;
    }

    /**
     * colorText is the label color as hex without '#'; colorCode is the background color in the
     * same form.
     */
    public void setExtra(String value,String colorText, String colorCode) {

        this.value = value;
        this.valueColor = colorText;
        this.mBackGroundColor = colorCode;

        mExtar = EXTRA_DISPLAY_TEXT_BACKGROUND;
    }

    public void setExtra(String imageUrl) {

        this.imageUrl = imageUrl;

        mExtar = EXTRA_DISPLAY_IMAGE;
    }
}
