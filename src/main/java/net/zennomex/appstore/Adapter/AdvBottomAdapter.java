/*
 * Shows a list of advertisements as ViewPager pages, each either a Glide-loaded image that opens
 * the ad link in a browser when tapped, or a tappable HTML link text. With more than one ad, the
 * pager is told there are Integer.MAX_VALUE pages, and each page maps back to an ad by position
 * modulo the list size, so paging never runs out. The constructor also posts a runnable that
 * reposts itself and moves the pager forward one page every duration milliseconds. instantiateItem
 * adds each inflated page to the container, and destroyItem removes it.
 */
package net.zennomex.appstore.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import is.renvavia.xapkinstall.GlideApp;

import java.util.List;

import net.zennomex.appstore.R;
import net.zennomex.appstorecore.Models.AdvertiseModel;
import net.zennomex.core.Helpers.TextViewHelper;

public class AdvBottomAdapter extends PagerAdapter {
    Context mContext;
    List<AdvertiseModel> advertiseModels = null;
    LayoutInflater mLayoutInflater;
    /**
     * Count reported to the pager; it stays equal to the list size for zero or one ad, so a single
     * ad shows alone with no auto-advance.
     */
    int size = 0;
    /**
     * Delay in milliseconds, used both for the first post and for every repost of the page-turn
     * runnable.
     */
    int duration = 5000;

    public AdvBottomAdapter(Context ctx, ViewPager viewPager, List<AdvertiseModel> advObjs) {
        mContext = ctx;
        advertiseModels = advObjs;
        mLayoutInflater =  (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        size = advObjs.size();
        if (advObjs.size() > 1) {
            // Virtual page count; for example, with 3 ads, page 7 shows ad 7 % 3 = 1.
            size = Integer.MAX_VALUE;
            // Posted on the pager: once it leaves the window the next turn waits until it is back.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    // Reposting from inside run keeps the turns going, with duration milliseconds
                    // after each move.
                    viewPager.postDelayed(this, duration);
                }
            };

            viewPager.postDelayed(runnable, duration);
        }
    }

    private Spanned getHTML(AdvertiseModel adv) {
        // Builds one anchor whose href is the ad link and whose text is the ad content, both
        // inserted as they are.
        return Html.fromHtml("<a href='" + adv.getLink() + "'>" + adv.getContent() + "</a>");
    }

    private String getPhotoUrl(String photoName) {
        // The photo name is appended unchanged to a fixed upload path.
        return "http://appstore.example/uploads/adv/" + photoName;

    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @SuppressLint("ClickableViewAccessibility")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Modulo maps the virtual position back to a real ad, so pages repeat the ads in order.
        final AdvertiseModel advObj = advertiseModels.get(position % advertiseModels.size());
        View itemView = mLayoutInflater.inflate(R.layout.adv_bottom_item, container, false);
        ImageView imageView = itemView.findViewById(R.id.iv_advBottom);
        TextView textView = itemView.findViewById(R.id.txt_advBottom);
        // A non-empty photo name selects the image layout; a null or empty name falls back to the
        // text link.
        if ((advObj.getPhoto() != null) && (advObj.getPhoto().length() > 0)) {
            textView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            GlideApp.with(mContext).load(getPhotoUrl(advObj.getPhoto())).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(advObj.getLink()));
                    mContext.startActivity(intent);
                }
            });
        } else {
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            // LinkMovementMethod is what makes the anchor in the HTML respond to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(getHTML(advObj));
            TextViewHelper.stripUnderlines(textView);
        }
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the root view returned by instantiateItem, cast here to LinearLayout.
        container.removeView((LinearLayout)object);
    }
}
