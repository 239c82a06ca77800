/*
 * Shows one full-screen page per document path, with the pager opened on the tapped item. onCreate
 * reads the path list and start index from the launching intent, then hands the list to the inner
 * adapter. The adapter builds each page on demand: it creates an ImageView, loads the image into
 * it with Picasso and attaches it to the pager. That same view object is the page key, which is
 * why isViewFromObject compares by identity and destroyItem removes it directly.
 */
package com.wellebex.privatecar.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.wellebex.privatecar.R;
import com.wellebex.privatecar.custom_views.ImageZoomViewPager;
import com.wellebex.privatecar.models.wrappers.SerializableListWrapper;
import com.wellebex.privatecar.utils.CacheHelper;

import java.io.File;
import java.util.List;

/**
 * Pages through the driver's document images ("documents"), starting at the tapped one
 * ("position").
 */
public class DriverDocumentDetailsActivity extends BaseActivity {
    private ImageZoomViewPager viewPager;
    /**
     * Relative paths read once in onCreate; the adapter's page count and image URLs both come from
     * this list.
     */
    private List<String> paths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_document_details);

        SerializableListWrapper<String> wrapper =
                (SerializableListWrapper<String>) getIntent().getSerializableExtra("documents");
        paths = wrapper.getList();
        // Defaults to the first page when no index is passed.
        int position = getIntent().getIntExtra("position", 0);

        viewPager = (ImageZoomViewPager) findViewById(R.id.vp_documents);
        viewPager.setAdapter(new DocumentPagerAdapter());
        // Runs after setAdapter because the index is checked against the adapter's count.
        viewPager.setCurrentItem(position);
    }

    private class DocumentPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Loads the image from the same URL as DocumentAdapter: the BaseURL config, a separator,
         * then the path.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(DriverDocumentDetailsActivity.this);
            String url = CacheHelper.getConfigValue(DriverDocumentDetailsActivity.this, "BaseURL")
                    + File.separator + paths.get(position);
            Picasso.with(DriverDocumentDetailsActivity.this)
                    .load(url)
                    .error(R.drawable.default_image)
                    .into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
