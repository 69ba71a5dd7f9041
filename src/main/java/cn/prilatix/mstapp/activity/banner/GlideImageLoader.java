/*
 * Fills a banner's ImageView by loading path through Glide with the given context; path must be a
 * String, or the cast throws ClassCastException.
 */
package cn.prilatix.mstapp.activity.banner;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a banner image from its URL with Glide.
 */
public class GlideImageLoader implements Banner.ImageLoader
{
	@Override
	public void displayImage(Context context, Object path, ImageView imageView)
	{
		Glide.with(context).load((String) path).into(imageView);
	}
}
