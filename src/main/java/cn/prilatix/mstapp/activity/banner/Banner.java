/*
 * Keeps one full-size ImageView per image stacked in the frame and shows only the current one. A
 * single Handler runnable moves on after delayTime. Every show call cancels that runnable and
 * posts it again, so flings, delay changes and the timer all share one schedule.
 */
package cn.prilatix.mstapp.activity.banner;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * An image carousel: shows one image at a time, moves to the next every delay and on a swipe
 * (left: next, right: previous), wrapping round at either end.
 */
public class Banner extends FrameLayout
{
	/** Puts the image at path into imageView. */
	public interface ImageLoader
	{
		void displayImage(Context context, Object path, ImageView imageView);
	}

	/**
	 * setImages keeps the caller's list itself; views are built from it only when start() runs.
	 */
	private List<?> images = new ArrayList<Object>();
	private ImageLoader imageLoader;
	private int delayTime = 5000;
	/**
	 * Index of the visible child; after show, it always lies between 0 and the child count minus
	 * 1.
	 */
	private int current;
	private Handler handler = new Handler();
	private GestureDetector gestureDetector;

	private Runnable advance = new Runnable()
	{
		@Override
		public void run()
		{
			show(current + 1);
		}
	};

	public Banner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				// Claiming the down event lets the detector receive the rest of the gesture and
				// report a fling.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				// A mostly vertical fling is not treated as a swipe.
				if (Math.abs(velocityX) <= Math.abs(velocityY))
				{
					return false;
				}
				show(velocityX < 0 ? current + 1 : current - 1);
				return true;
			}
		});
	}

	public Banner setImages(List<?> imageUrls)
	{
		images = imageUrls;
		return this;
	}

	public Banner setImageLoader(ImageLoader loader)
	{
		imageLoader = loader;
		return this;
	}

	/** @param ms time each image stays; a running banner keeps it from its current image on */
	public Banner setDelayTime(int ms)
	{
		delayTime = ms;
		if (getChildCount() > 0)
		{
			show(current);
		}
		return this;
	}

	/** Makes one view per image, has the loader fill each, and shows the first. */
	public Banner start()
	{
		removeAllViews();
		for (Object path : images)
		{
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// setImageLoader must be called before start.
			imageLoader.displayImage(getContext(), path, imageView);
		}
		show(0);
		return this;
	}

	/** Shows the image at index (taken round the list) and starts its delay afresh. */
	private void show(int index)
	{
		int count = getChildCount();
		handler.removeCallbacks(advance);
		if (count == 0)
		{
			return;
		}
		// Negative indexes wrap too. With 3 images, index -1 gives (-1 % 3 + 3) % 3 = 2, the last
		// image, and index 3 gives 0.
		current = (index % count + count) % count;
		for (int i = 0; i < count; i++)
		{
			getChildAt(i).setVisibility(i == current ? VISIBLE : GONE);
		}
		handler.postDelayed(advance, delayTime);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Stops the timer so it does not fire for a detached view; cycling resumes only on the
		// next show call.
		handler.removeCallbacks(advance);
		super.onDetachedFromWindow();
	}
}
