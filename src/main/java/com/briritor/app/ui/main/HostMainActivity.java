/*
 * Host start screen with one pager page per product, kept in step with a SelectButtonView
 * indicator. Tapping a card opens that product's route through Router, and the help and reset
 * buttons open the guide route and ResetPasswordActivity. When the network is up in onCreate, both
 * record-upload services are opened and a firmware fetch starts. This runs again on every
 * onCreate, including after the activity is recreated.
 */
package com.briritor.app.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.app.R;
import com.briritor.app.ui.login.ResetPasswordActivity;
import com.briritor.kernel.KernelConstants;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.kernel.utils.NetworkUtils;
import com.briritor.network.FirmwareDownloadManager;

import router.Router;

/**
 * The host main screen: one card per product in a pager, SelectButtonView as the page
 * indicator. A card opens its product through Router; help opens the guide. When online, the
 * record-upload services of both products are started and the firmware list is fetched; a button
 * opens the password reset.
 */
public class HostMainActivity extends AppCompatActivity {
    /**
     * Parallel arrays indexed by page position. Their length sets both the page count and the
     * number of indicator buttons, so the two must stay the same length.
     */
    private static final int[] PRODUCT_NAMES = {R.string.host_product_x9, R.string.host_product_gh2};
    private static final int[] PRODUCT_COLORS = {R.color.host_card_x9, R.color.host_card_gh2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_activity_main);
        ViewPager pager = (ViewPager) findViewById(R.id.host_product_pager);
        final SelectButtonView indicator = (SelectButtonView) findViewById(R.id.host_product_indicator);
        pager.setAdapter(new ProductAdapter());
        indicator.initButtons(PRODUCT_NAMES.length);
        // The pager starts on page 0, so the indicator is set to match before any page change
        // arrives. From then on the listener keeps them in sync.
        indicator.setProductPositon(0);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setProductPositon(position);
            }
        });
        findViewById(R.id.host_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.open(HostMainActivity.this, "activity://gh2.teacher");
            }
        });
        findViewById(R.id.host_reset_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HostMainActivity.this, ResetPasswordActivity.class));
            }
        });
        // The check is made once, at creation. If the device is offline then, this activity
        // neither starts the services nor fetches firmware later.
        if (NetworkUtils.isNetworkAvailable(this)) {
            Router.open(this, "service://x9.recordupload");
            Router.open(this, "service://gh2.recordupload");
            new FirmwareDownloadManager().fetch();
        }
    }

    /** The route a product card opens: the x9 guide until it was done once, else its main screen. */
    String productRoute(int position) {
        // The preference is read on every call, so finishing the x9 guide changes the route on the
        // next tap. Every position other than 0 opens gh2.
        if (position == 0) {
            return PreferenceStore.getInstance().getBoolean(KernelConstants.BEGINNER_GUIDE_DONE)
                    ? "activity://x9.main" : "activity://x9.guide";
        }
        return "activity://gh2.main";
    }

    private class ProductAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return PRODUCT_NAMES.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's view is its own key, since instantiateItem returns the card itself.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // position is final so the click listener can capture it. The route is worked out when
            // the card is tapped, not when it is inflated.
            TextView card = (TextView) LayoutInflater.from(container.getContext())
                    .inflate(R.layout.host_item_product, container, false);
            card.setText(PRODUCT_NAMES[position]);
            card.setBackgroundResource(PRODUCT_COLORS[position]);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.open(HostMainActivity.this, productRoute(position));
                }
            });
            // PagerAdapter expects the item to be added to the container here. destroyItem removes
            // the same view.
            container.addView(card);
            return card;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
