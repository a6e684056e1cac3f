/*
 * Shows a swipeable, full-screen set of images whose URLs and starting index arrive in the
 * launching Intent. getData builds one page view per URL ahead of time and keeps them in
 * mImageViews. initView then hands that list to a ViewPager through MyAdapter, so getData has to
 * run first. A page is filled only when the pager instantiates it: URLs containing ".gif" go to a
 * Fresco drawee with animation autoplay, and the rest load through Universal Image Loader into a
 * PhotoView, where a tap closes the screen.
 */
package com.pelvivex.minifisher.photoview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvivex.minifisher.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desc 圈子里浏览图片
 */
public class CirclePhotosActivity extends BaseActivity {

    private String[] urls;
    private String url = "";
    private  int position = 0;
    private ImageLoader imageLoader;
    private ViewPager vp_photos;
    private LayoutInflater inflater;
    private List<View> mImageViews = new ArrayList<View>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco has to be initialized before any layout holding a SimpleDraweeView is inflated,
        // and getData inflates the GIF layout.
        Fresco.initialize(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_circle_photos);
        // getData fills urls and mImageViews, which the adapter created in initView reads for its
        // count and content.
        getData();
        initView();
    }

    private void getData() {
        Intent intent = getIntent();
        // The "urls" extra must be present, because reading urls.length on a null array throws.
        urls = intent.getStringArrayExtra("urls");
        position = intent.getIntExtra("position",0);
        inflater = LayoutInflater.from(this);
        imageLoader = ImageLoader.getInstance();
        for (int i=0;i<urls.length;i++){
            // The check is a case-sensitive substring match anywhere in the URL, so "a.gif?x=1" is
            // treated as a GIF and "A.GIF" is not.
            Boolean isGIF = urls[i].contains(".gif");
            if(isGIF){
                // Each page is inflated without a parent and attached later by instantiateItem.
                View view = inflater.inflate(R.layout.listview_item_viewpager_gif,null);
                mImageViews.add(view);
            }else{
                View view = inflater.inflate(R.layout.listview_item_viewpager,null);
                mImageViews.add(view);
            }
        }
    }

    private void initView() {
        vp_photos = (ViewPager) findViewById(R.id.vp_photos);
        MyAdapter adapter = new MyAdapter();
        vp_photos.setAdapter(adapter);
        // The start page comes from the "position" extra and is 0 when that extra is missing.
        vp_photos.setCurrentItem(position);
    }

    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // This is one page per URL, because getData adds exactly one view for each entry.
            return mImageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity, since instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(mImageViews.get(position%mImageViews.size()));
        }

        //实例化一个item
        @Override
        public Object instantiateItem(View container, int position) {
            // The count equals mImageViews.size(), so the modulo leaves any valid position
            // unchanged; with 3 pages, position 2 gives 2.
            View view = mImageViews.get(position % mImageViews.size());
            String url = urls[position%mImageViews.size()];
            Boolean isGIF = url.contains(".gif");
            if(isGIF){
                SimpleDraweeView fimg_test = (SimpleDraweeView) view.findViewById(R.id.fimg_test);
                Uri uri = Uri.parse(url);
                DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
                fimg_test.setController(draweeController);
            }else{
                // A tap on the photo closes the activity instead of only changing the zoom.
                PhotoView pv = (PhotoView) view.findViewById(R.id.image);
                pv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        finish();
                    }
                });
                // The image loads again each time the pager re-instantiates this page.
                imageLoader.displayImage(url, pv);
            }
            ((ViewPager)container).addView(view, 0);

            return view;
        }
    }
}
