/*
 * Supplies one page per NagSlide to a ViewPager. instantiateItem inflates a page layout, fills its
 * image and four text views from the slide at that position, adds the page to the container and
 * returns the view itself as the page key. isViewFromObject matches that key by identity, and
 * destroyItem removes the same view.
 */
package app.lock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsafen.lockerforwhatsapp.w4b.R;

import java.util.List;

/**
 * The adapter keeps the list passed in, not a copy, so changes to it show up in getCount() and instantiateItem().
 */
public class ViewPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    public List<VirusNagDialog.NagSlide> items;

    public Context context;

    public ViewPagerAdapter(Context context, List<VirusNagDialog.NagSlide> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object obj) {
        // obj is the View returned by instantiateItem, so the cast holds.
        viewGroup.removeView((View) obj);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public int getItemPosition(Object obj) {
        // The inherited answer is POSITION_UNCHANGED, so notifyDataSetChanged leaves pages that
        // already exist as they are.
        return super.getItemPosition(obj);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.pager_item, viewGroup, false);
        ImageView imageView = view.findViewById(R.id.image_dialog);
        TextView nameView = view.findViewById(R.id.tv_name_app);
        TextView descriptionView = view.findViewById(R.id.tv_app_des);
        TextView headerView = view.findViewById(R.id.tv_top_header);
        TextView subheaderView = view.findViewById(R.id.tv_top_subheader);
        // A failure while setting the image is printed and skipped, so the page still gets its
        // texts.
        try {
            imageView.setImageResource(this.items.get(position).getImageRes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        nameView.setText(this.items.get(position).getName());
        headerView.setText(this.items.get(position).getHeader());
        subheaderView.setText(this.items.get(position).getSubheader());
        descriptionView.setText(this.items.get(position).getDescription());
        viewGroup.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
