// Stands in for com.smarteist:autoimageslider's SliderView (not served by any registry here): a
// swipeable row of slides filled by a SliderViewAdapter, with the members the app uses.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Shows the adapter's slides one at a time in a ViewPager; a swipe moves to the next one.
 */
public class SliderView extends FrameLayout {

    private final ViewPager pager;

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSliderAdapter(final SliderViewAdapter<?> sliderAdapter) {
        final SlidePagerAdapter pagerAdapter = new SlidePagerAdapter(sliderAdapter);
        sliderAdapter.setObserver(new Runnable() {
            @Override
            public void run() {
                pagerAdapter.notifyDataSetChanged();
            }
        });
        pager.setAdapter(pagerAdapter);
    }

    /**
     * Bridges the slider adapter to the pager: each page is a freshly made and bound holder.
     */
    private static class SlidePagerAdapter extends PagerAdapter {
        private final SliderViewAdapter<SliderViewAdapter.ViewHolder> adapter;

        @SuppressWarnings("unchecked")
        SlidePagerAdapter(SliderViewAdapter<?> adapter) {
            this.adapter = (SliderViewAdapter<SliderViewAdapter.ViewHolder>) adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            SliderViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(container);
            adapter.onBindViewHolder(holder, position);
            container.addView(holder.itemView);
            return holder;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(((SliderViewAdapter.ViewHolder) object).itemView);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == ((SliderViewAdapter.ViewHolder) object).itemView;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Slides are rebuilt on every change, since the adapter gives no stable identities.
            return POSITION_NONE;
        }
    }
}
