/*
 * Runs a looping image carousel on a ZWViewPager. start builds N+2 image views: index 0 shows the
 * last URL, index N+1 the first URL, and 1..N the real images. Swiping past either end lands on a
 * padding copy, which the page-change listener swaps for the matching real page without animation.
 * A Handler runnable advances one page per interval; touching the pager pauses it and lifting
 * resumes it. Indicator dots follow the real page, and release stops scrolling, clears Glide loads
 * and drops the pager and indicator container.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.View.ZWViewPager;

import java.util.List;

public class ZWAdBannerManager {
    private Context context;

    private ZWViewPager viewPager;
    private LinearLayout indicatorContainer;
    private int indicatorSizeDp;
    private List<String> imageUrls;
    /**
     * Delay in milliseconds between automatic page advances.
     */
    private int intervalMillis = 3000;
    private OnBannerClickListener clickListener;
    private ImageViewPagerAdapter adapter;
    private ImageView[] indicators;

    /**
     * Direction of the last page change. It decides whether onPageScrollStateChanged or
     * onPageScrolled performs the wrap-around jump.
     */
    private boolean scrollingForward = true;
    /**
     * Starts at 1 because page 0 is the padding copy of the last image.
     */
    private int lastPosition = 1;
    private int currentPosition = 1;
    private int indicatorPosition = 0;
    private int pageCount = 0;
    private boolean isAutoScrolling = false;
    private int indicatorMarginDp = 4;


    /**
     * Holds imageUrls.size() + 2 views; null until start runs.
     */
    private ImageView[] imageViews;

    public interface OnBannerClickListener {
        public void onItemClick(View view, int position);
    }

    public interface BannerStateCallback {

    }

    public ZWAdBannerManager(Context ctx, ZWViewPager pager, LinearLayout indicators, int indicatorDp, List<String> imgUrls) {
        context = ctx;

        viewPager = pager;
        indicatorContainer = indicators;
        indicatorSizeDp = indicatorDp;
        imageUrls = imgUrls;
    }

    /**
     * Created on the thread that builds the manager, so that thread must have a Looper.
     */
    Handler handler = new Handler();
    Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself before advancing, so one post keeps the loop running
            // until removeCallbacks. With no pager children it stops posting.
            if(viewPager.getChildCount() > 0)
            {
                handler.postDelayed(autoScrollTask, intervalMillis);
                currentPosition ++;
                // Wraps by pageCount. For example, with 3 URLs pageCount is 5: from position 3 the
                // next item is 4, the padding copy of the first image, and the listener then jumps
                // to 1.
                viewPager.setCurrentItem(currentPosition % pageCount, true);
            }
        }
    };

    private void stopAutoScroll() {
        if(!isAutoScrolling)
            return ;

        if(viewPager == null)
            return ;

        handler.removeCallbacks(autoScrollTask);

        isAutoScrolling = false;
    }

    private void startAutoScroll() {
        // With fewer than two images there is nothing to cycle, so auto scrolling never starts.
        if(imageUrls.size() < 2)
            return ;

        if(isAutoScrolling)
            return ;

        if(viewPager == null)
            return ;

        // The first advance comes one full interval after starting.
        handler.postDelayed(autoScrollTask, intervalMillis);

        isAutoScrolling = true;
    }

    private void createImageViews(List<String> imgUrls) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int count = imgUrls.size();
        // Two extra slots for the padding copies at both ends.
        int totalCount = count + 2;
        imageViews = new ImageView[totalCount];
        for (int idx = 0; idx < totalCount; ++idx) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            imageViews[idx] = imageView;
        }
        
        loadImages(totalCount, imgUrls);
    }

    private void loadImages(int count, final List<String> imgUrls) { 
        if(imgUrls.size() > 0)
        {        
            // pageCount becomes N+2 only for a non-empty list. An empty list leaves it 0, and no
            // images load.
            pageCount = count;

            for (int idx = 0; idx < count; ++idx) {
                // Real images 0..N-1 go into views 1..N. A click reports the 0-based real index,
                // and the padding views get no click listener.
                if(idx < count - 2)
                {
                    com.bumptech.glide.Glide
                    .with(context).load(imgUrls.get(idx))
                    .into(imageViews[idx + 1]);

                    final int pos = idx;
                    imageViews[pos + 1].setOnClickListener(new View.OnClickListener(){
                        public void onClick(View view) {
                            if(null != clickListener)
                                clickListener.onItemClick(imageViews[pos + 1], pos);
                        }
                    });
                }
            }

            // first item
            com.bumptech.glide.Glide
                    .with(context).load(imgUrls.get(imgUrls.size() - 1))
                    .into(imageViews[0]);

            // last item
            com.bumptech.glide.Glide
                    .with(context).load(imgUrls.get(0))
                    .into(imageViews[count - 1]);
        }
    }
    
    public void release() {
        stopAutoScroll();

        // Needs start to have run first, because imageViews is null before then.
        for(ImageView imageView: imageViews) {
            com.bumptech.glide.Glide.with(context).clear(imageView);
        }

        viewPager = null;
        
        indicatorContainer.removeAllViews();
        // Once this is null, createIndicators returns at once.
        indicatorContainer = null;
    }

    public void createIndicators(int count) {
        if(null == indicatorContainer)
            return ;

        // A single image hides the dots. A count of 0 creates an empty dot array.
        if(count  == 1) {
            indicatorContainer.setVisibility(View.GONE);
            return ;
        }
        indicatorContainer.removeAllViews();

        // Dot size and side margins are given in dp and converted to pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ElreVan_Api_Utility.dip2px(indicatorSizeDp),ElreVan_Api_Utility.dip2px(indicatorSizeDp));
        params.setMargins(ElreVan_Api_Utility.dip2px(indicatorMarginDp), 0, ElreVan_Api_Utility.dip2px(indicatorMarginDp), 0);

        indicators = new ImageView[count];
        for(int idx = 0; idx < count; idx++)
        {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(params);

            imageView.setImageResource(R.drawable.banner_selector);

            // The first dot is selected to match the initial item 1.
            if(idx == 0)
                imageView.setSelected(true);
            else
                imageView.setSelected(false);

            indicators[idx] = imageView;
            indicatorContainer.addView(imageView);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void start() {
        createImageViews(imageUrls);

        createIndicators(imageUrls.size());

        adapter = new ImageViewPagerAdapter(imageViews);
        viewPager.setAdapter(adapter);
        // Keeps every page attached, so the same ImageView instances stay in place.
        viewPager.setOffscreenPageLimit(imageViews.length);

        // One image cannot loop, so swiping is turned off.
        if(imageUrls.size() == 1)
            viewPager.setScrollDisable(true);

        startAutoScroll();

        viewPager.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // The flag is set to true before stopAutoScroll so its guard lets it
                        // remove the callback. On release the flag is set to false so
                        // startAutoScroll's guard passes.
                        isAutoScrolling = true;
                        stopAutoScroll();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        isAutoScrolling = false;
                        startAutoScroll();
                        break;
                }

                // Returns false so the pager still handles the swipe itself.
                return false;
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            public void onPageScrollStateChanged(int state) {
                // When the pager is not being dragged and sits on a padding page, jump to the matching real page without animation
                if (scrollingForward && state != ViewPager.SCROLL_STATE_DRAGGING) {
                    // Forward wrap. With pageCount 5, leaving page 0 jumps to real page 3, and
                    // leaving page 4 jumps to page 1.
                    if (lastPosition == 0) {
                        viewPager.setCurrentItem(pageCount - 2, false);
                    } else if (lastPosition == pageCount - 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Backward wrap happens here, once the scroll offset has almost settled on a
                // padding page.
                if (!scrollingForward && positionOffset<0.01) {
                    if (position == 0) {
                        viewPager.setCurrentItem(pageCount - 2, false);
                    } else if (position == pageCount - 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }
            public void onPageSelected(int position) {
                currentPosition = position;

                // Going forward means moving to a higher index not starting from 0, or leaving the
                // last padding page. For example, after the jump from 4 to 1, lastPosition 4 keeps
                // the direction forward.
                if ((lastPosition < position) && lastPosition != 0) {
                    scrollingForward = true;
                } else if (lastPosition == pageCount - 1) {
                    scrollingForward = true;
                }

                // Going backward means moving to a lower index not starting from the last padding
                // page, or leaving page 0.
                if ((lastPosition > position) && (lastPosition != pageCount - 1))
                    scrollingForward = false;
                else if (lastPosition == 0) {
                    scrollingForward = false;
                }

                lastPosition = position;

                // Converts a pager index into a 1-based real index. The padding pages map to their
                // copies: 0 maps to pageCount-2 and pageCount-1 maps to 1.
                if(position == 0)
                    indicatorPosition = pageCount - 2;
                else if(position == pageCount - 1)
                    indicatorPosition = 1;
                else
                    indicatorPosition = position;

                if(indicators != null) {
                    for(int idx = 0; idx < indicators.length; ++idx) {
                        // Dots are 0-based, so real index k lights dot k-1.
                        if(idx == indicatorPosition - 1)
                            indicators[idx].setSelected(true);
                        else
                            indicators[idx].setSelected(false);
                    }
                }
            }
        });

        // Opens on the first real page, not on the padding page 0.
        viewPager.setCurrentItem(1);
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        clickListener = listener;
    }

    public class ImageViewPagerAdapter extends PagerAdapter {
        private ImageView[] images;

        public ImageViewPagerAdapter(ImageView[] imgs) {
            images = imgs;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes one of the shared array views, which instantiateItem can add again later.
            container.removeView(images[position]);
        }

        public int getCount() {
            return images.length;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the view at index 0 and returns the view itself, which isViewFromObject
            // compares by identity.
            container.addView(images[position], 0);
            return images[position];
        }
    }
}
