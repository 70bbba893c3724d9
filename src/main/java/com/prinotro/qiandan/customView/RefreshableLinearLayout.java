/*
 * Pull-to-refresh container. A header bar, inflated by resource name, is added as child 0 with a
 * negative top margin so it sits above the visible area, and the content (a ListView or
 * ScrollView) must be child 1. onInterceptTouchEvent takes over a downward drag once the content
 * is at its top. onTouchEvent then scrolls the layout by half the finger travel through
 * doMovement, which switches the hint and arrow as the pull passes the header height. A release
 * past that height enters the refreshing state and calls the listener, which must call closeHeader
 * to scroll back; the scroll-back uses the Scroller inherited from SmoothScrollLinearLayout.
 */
package com.prinotro.qiandan.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RefreshableLinearLayout extends SmoothScrollLinearLayout {

    /**
     * Used as the default view tag and as the prefix of the touch log lines.
     */
    private static final String TAG = RefreshableLinearLayout.class.getSimpleName();

    /**
     * 刷新时, 此LinearLayout下所有TextView的Hint都在这里修改
     */
    private String pullToRefreshHint;
    private String releaseWillRefreshHint;
    private String refreshingHint;
    private String lastRefreshTimeHintPrefix;
    /**
     * Formatted time of the last refresh. It is null until the first pull or a setRefreshTime
     * call, and both onInterceptTouchEvent and updateRefreshBar fill it before it is shown.
     */
    private String lastRefreshTime;
    private SimpleDateFormat dateFormat;

    /**
     * Header root, added as the first child in initRefreshHeader. Because of that, canScrollTop
     * looks for the content at child index 1.
     */
    private View refreshView;
    /**
     * 刷新Hint旁的箭头
     */
    private ImageView refreshArrow;
    /**
     * 刷新Hint旁的进度条
     */
    private ProgressBar progressBar;
    /**
     * 刷新过程中显示的HINT, 比如 "下拉刷新" , "正在加载" , "放开刷新"等
     */
    private TextView refreshHintTextView;
    /**
     * 刷新时间
     */
    private TextView refreshTimeTextView;

    /**
     * 固定高度下拉标题
     */
    private static final int REFRESH_TARGET_TOP_DP = -60;

    /**
     * 刷新目标的ScrollView.scrollY
     */
    private int refreshTargetTop;

    /**
     * Y of the last ACTION_DOWN seen by either touch method. Moves are measured from this press
     * point, not from the previous move.
     */
    private int mLastY;
    /**
     * Holds one of the three STATE_ constants. While it is STATE_REFRESHING, moves and releases
     * are ignored until closeHeader sets it back to idle.
     */
    private int mState = STATE_IDLE;

    private static final int STATE_IDLE = 0;
    private static final int STATE_MOVING = 1;
    private static final int STATE_REFRESHING = 2;

    private RotateAnimation downToUpAnimation;
    private RotateAnimation upToDownAnimation;
    /**
     * True while the arrow is flipped, meaning the pull has passed the header height. This lets
     * doMovement play each flip once per crossing; refreshing resets it.
     */
    private boolean isUp = false;

    /**
     * Each constructor adds the header right after the base setup, so it comes before any children
     * added later, such as those from XML inflation.
     */
    public RefreshableLinearLayout(final Context context) {

        super(context);
        initRefreshHeader();
    }

    public RefreshableLinearLayout(final Context context, final AttributeSet attrs) {

        super(context, attrs);
        initRefreshHeader();
    }

    public RefreshableLinearLayout(final Context context, final AttributeSet attrs, final int defStyle) {

        super(context, attrs, defStyle);
        initRefreshHeader();
    }

    private void initRefreshHeader() {

        // An existing tag is kept; only an untagged layout gets the class name as its tag.
        if (getTag() == null) {
            setTag(TAG);
        }
        final Context ctx = getContext();
        // The layout is looked up by name rather than through R, so the app package must hold the
        // pull_to_refresh_bar layout and the four child views tagged below.
        final int layoutResId = ctx.getResources().getIdentifier("pull_to_refresh_bar", "layout", ctx.getPackageName());
        refreshView = LayoutInflater.from(ctx).inflate(layoutResId, null);
        // Child views are found by tag, not by id; if a tag is absent, findViewWithTag leaves that
        // field null.
        refreshArrow = (ImageView) refreshView.findViewWithTag("pull_to_refresh_bar_arrow");
        progressBar = (ProgressBar) refreshView.findViewWithTag("pull_to_refresh_bar_progress");
        refreshHintTextView = (TextView) refreshView.findViewWithTag("pull_to_refresh_bar_refresh_hint");
        refreshTimeTextView = (TextView) refreshView.findViewWithTag("pull_to_refresh_bar_refresh_time");
        // Converts dp to pixels. For example, at density 2.0 this gives -120, so the header is 120
        // px tall and its top margin of -120 hides it fully above the content.
        refreshTargetTop = (int) (REFRESH_TARGET_TOP_DP * getContext().getResources().getDisplayMetrics().density);
        // The height is the positive header size. Scrolling the layout to a negative scrollY pulls
        // the hidden header into view.
        final LinearLayout.LayoutParams ll = new LayoutParams(LayoutParams.MATCH_PARENT, -refreshTargetTop);
        ll.topMargin = refreshTargetTop;
        ll.gravity = Gravity.CENTER;
        addView(refreshView, ll);
        initTextHint();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // 动画初始化
        downToUpAnimation = getUpsidedownAnimation(false, 250);
        upToDownAnimation = getUpsidedownAnimation(true, 250);
    }

    /**
     * Picks the hint set once, from the default locale when the header is built: Traditional
     * Chinese for zh with TW or HK, Simplified for any other zh, and English otherwise.
     */
    private void initTextHint() {

        final Locale loc = Locale.getDefault();
        final String language = loc.getLanguage();
        final String country = loc.getCountry();
        if (language.equals("zh")) {
            if (country.equals("TW") || country.equals("HK")) {
                setHint("下拉刷新", "鬆開刷新", "加載中...", "最後更新時間: ");
            } else {
                setHint("下拉刷新", "松开刷新", "加载中...", "最后更新时间: ");
            }
        } else {
            setHint("Pull to refresh", "Release will refresh", "Loading...", "Last refresh time: ");
        }
    }

    private void setHint(final String pull, final String release, final String refreshing,
                         final String timePrefix) {

        pullToRefreshHint = pull;
        releaseWillRefreshHint = release;
        refreshingHint = refreshing;
        lastRefreshTimeHintPrefix = timePrefix;
    }

    /**
     * The listener is called once each time a release past the header height starts a refresh. If
     * it is null, the refresh starts with no callback.
     */
    public void setOnHeaderRefreshingListener(final OnHeaderRefreshingListener listener) {

        mHeaderListener = listener;
    }

    /**
     * Stores the time as minute-precision text. The header shows it the next time a pull enters
     * the moving state.
     */
    public void setRefreshTime(final Date date) {

        lastRefreshTime = dateFormat.format(date);
    }

    /**
     * 公开方法, 加载完成时调用, 关闭刷新窗口
     */
    public void closeHeader() {

        // Going idle records the current time as the last refresh. The scroll then starts at the
        // current scrollY and moves by its absolute value back to 0; for example, scrollY -120
        // scrolls by +120.
        mState = STATE_IDLE;
        updateRefreshBar();
        smoothScrollBy(0, getScrollY(), 0, Math.abs(getScrollY()));
    }

    /**
     * When false, onInterceptTouchEvent never takes a drag from the content, so a pull that starts
     * on a child cannot open the header.
     */
    private boolean mEnableScrolling = true;

    /**
     * 是否允许刷新
     *
     * @param enable true 可刷新, false 不可
     */
    public void setScrollingEnabled(final boolean enable) {

        mEnableScrolling = enable;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent e) {

        boolean intercept = false;
        if (!mEnableScrolling) {
            return intercept;
        }
        final int action = e.getAction();
        final int y = (int) e.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The press point is recorded here too, because once the layout intercepts,
                // onTouchEvent never sees this DOWN.
                System.err.println(TAG + " onInterceptTouchEvent() ACTION_DOWN " + y);
                mLastY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                // 向下拉动且内容已在顶部时拦截
                if (y - mLastY > 6 && canScrollTop()) {
                    // Gives the time line a value before the header first comes into view.
                    if (lastRefreshTime == null) {
                        setRefreshTime(new Date());
                    }
                    // Once this is true, the rest of the gesture goes to onTouchEvent. The 6 px
                    // threshold means a press at y=100 is intercepted on a move to y=107, but not
                    // on a move to y=105.
                    intercept = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                System.err.println(TAG + " onInterceptTouchEvent() ACTION_UP " + y);
                break;
            case MotionEvent.ACTION_CANCEL:
                System.err.println(TAG + " onInterceptTouchEvent() ACTION_CANCEL " + y);
                break;

            default:
                break;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        int scrollY;
        final int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                System.err.println(TAG + " onTouchEvent() ACTION_DOWN " + y);
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moved up since DOWN and negative when it moved down.
                // For example, a press at 100 moved to 300 gives -200, which doMovement halves to
                // scrollY -100.
                final int moveDistance = mLastY - y;
                if (mState != STATE_REFRESHING) {
                    doMovement(moveDistance);
                }
                break;
            case MotionEvent.ACTION_UP:
                System.err.println(TAG + " onTouchEvent() ACTION_UP " + y);
                if (mState != STATE_REFRESHING) {
                    scrollY = getScrollY();
                    final int refreshTargetHeight = Math.abs(refreshTargetTop);
                    // A release short of the header height scrolls by |scrollY| back to 0. For
                    // example, with a 120 px header and scrollY -80, it animates +80.
                    if (refreshTargetHeight > Math.abs(scrollY)) {
                        smoothScrollBy(0, scrollY, 0, Math.abs(scrollY));
                    } else {
                        // Past the header, it scrolls only by the overshoot so that scrollY
                        // settles at minus the header height. For example, scrollY -150 with a 120
                        // px header scrolls +30 and ends at -120, leaving the header fully shown.
                        mState = STATE_REFRESHING;
                        updateRefreshBar();
                        final int diffY = Math.abs(scrollY) - refreshTargetHeight;
                        smoothScrollBy(0, scrollY, 0, diffY);
                        // The state is set to refreshing before the callback runs, so a
                        // closeHeader call made inside the callback returns the layout to idle.
                        if (mHeaderListener != null) {
                            mHeaderListener.onRefreshing(this);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                System.err.println(TAG + " onTouchEvent() ACTION_CANCEL " + y);
                // A cancelled pull springs back as an UP short of the header does.
                if (mState != STATE_REFRESHING) {
                    smoothScrollBy(0, getScrollY(), 0, Math.abs(getScrollY()));
                }
                break;
            default:
                break;
        }
        // Always consumes the event, so the layout keeps receiving the whole gesture once it has
        // it.
        return true;
    }

    /**
     * Reports whether the content in child 1 is at its top: a ListView with no item views, a
     * ListView whose first visible position is 0 and whose first item's top is within 3 px of its
     * top padding, or a ScrollView at scrollY 0. Any other child type, or no content child,
     * returns false, so no pull starts.
     */
    private boolean canScrollTop() {
        boolean scrollTop = false;

        final int childCount = getChildCount();
        if (childCount > 1) {
            final View firstChildView = getChildAt(1);
            if (firstChildView instanceof ListView) {
                final ListView listView = (ListView) firstChildView;
                final int itemChildCount = listView.getChildCount();
                if (itemChildCount > 0) {
                    final View firstItemView = listView.getChildAt(0);
                    if (firstItemView != null) {
                        final int firstItemTop = firstItemView.getTop();
                        final int listPaddingTop = listView.getListPaddingTop();
                        // 允许第一个item的top与列表顶部padding之间有小于3px的误差
                        if (Math.abs(firstItemTop - listPaddingTop) < 3 && listView.getFirstVisiblePosition() == 0) {
                            scrollTop = true;
                        }
                    }
                } else {
                    // An empty list counts as being at the top, so it can still be pulled to
                    // refresh.
                    scrollTop = true;
                }
            } else if (firstChildView instanceof ScrollView) {
                final ScrollView scrollView = (ScrollView) firstChildView;
                if (scrollView.getScrollY() == 0) {
                    scrollTop = true;
                }
            }
        }
        return scrollTop;
    }

    /**
     * Applies mState to the header views. It is called only on a state change: from doMovement,
     * from a release that starts a refresh, and from closeHeader.
     */
    private void updateRefreshBar() {

        switch (mState) {
            case STATE_IDLE:
                // Idle only stamps the current time and leaves the header views as they are; the
                // next move into STATE_MOVING shows the arrow and hides the progress bar again.
                setRefreshTime(new Date());
                break;
            case STATE_MOVING:
                // A pull that reached onTouchEvent without the intercept path has no time yet.
                if (lastRefreshTime == null) {
                    setRefreshTime(new Date());
                }
                refreshArrow.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                refreshTimeTextView.setText(lastRefreshTimeHintPrefix + lastRefreshTime);
                break;
            case STATE_REFRESHING:
                // Refreshing hides the arrow and stops its flip, which drops the fill-after
                // rotation. It also clears isUp, so the next pull starts from the unflipped arrow.
                refreshArrow.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                refreshArrow.clearAnimation();
                isUp = false;
                refreshHintTextView.setText(refreshingHint);
                break;
            default:
                break;
        }
    }

    /**
     * Scrolls the layout to half the downward pull and sets the hint and arrow according to
     * whether the pull has passed the header height.
     */
    private void doMovement(final int moveY) {

        // 这里是防止多次updateRefreshBar多次
        final boolean needStateChanged = mState != STATE_MOVING;
        mState = STATE_MOVING;
        if (needStateChanged) {
            updateRefreshBar();
        }
        // Upward travel is clamped to 0 and the rest is halved. For example, moveY -250 gives
        // round(-125.0) = -125, and moveY 40 gives 0, which keeps the header hidden.
        final int newScrollValue = Math.round(Math.min(moveY, 0) / 2.0f);
        final int refreshTargetHeight = Math.abs(refreshTargetTop);
        scrollTo(0, newScrollValue);
        // 设置文字提醒变化
        if (refreshTargetHeight < Math.abs(newScrollValue)) {
            // With a 120 px header, scrollY -125 passes the threshold and shows the release hint,
            // while scrollY -100 keeps the pull hint.
            refreshHintTextView.setText(releaseWillRefreshHint);
            if (!isUp) {
                isUp = true;
                RefreshableLinearLayout.startAnimation(refreshArrow, downToUpAnimation);
            }
        } else { // 箭头只在方向切换时才播放动画, 避免每次onTouch都重播
            refreshHintTextView.setText(pullToRefreshHint);
            if (isUp) {
                isUp = false;
                RefreshableLinearLayout.startAnimation(refreshArrow, upToDownAnimation);
            }
        }
    }

    /**
     * 开始动画
     */
    public static void startAnimation(final View view, final Animation anim) {

        // Clearing first makes the animation restart even if the same one is still running or
        // holding its end angle.
        view.clearAnimation();
        view.startAnimation(anim);
    }

    /**
     * 箭头旋转动画
     *
     * @param clockwise 是否顺时针
     * @param duration  旋转持续时间 , 毫秒
     * @return Animation
     */
    public static RotateAnimation getUpsidedownAnimation(final boolean clockwise, final long duration) {

        // Clockwise runs from -180 to 0, back to the normal angle; otherwise it runs from 0 to
        // -180. Both pivot on the view's centre and, because of setFillAfter, stay at the end
        // angle.
        float fromDegrees;
        float toDegrees;
        if (clockwise) {
            fromDegrees = -180.0f;
            toDegrees = 0.0f;
        } else {
            fromDegrees = 0.0f;
            toDegrees = -180.0f;
        }
        final RotateAnimation anim = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(duration);
        anim.setFillAfter(true);
        return anim;
    }

    private OnHeaderRefreshingListener mHeaderListener;

    /**
     * onRefreshing receives this layout. The implementation must call closeHeader on it when
     * loading ends, because nothing else leaves the refreshing state.
     */
    public interface OnHeaderRefreshingListener {
        /**
         * 监听
         */
        void onRefreshing(RefreshableLinearLayout headerView);
    }

}
