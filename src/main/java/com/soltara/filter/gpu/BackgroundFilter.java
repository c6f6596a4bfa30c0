/*
 * Runs a filter over a bitmap on a new thread and hands the result to a callback. applyAsync
 * builds an instance, configure stores the inputs and builds a paint, and start launches
 * FilterRunnable. On success the runnable posts ResultPoster to the handler, so the callback runs
 * on the thread that created the instance. configure must run before start, or the runnable sees
 * null fields.
 */
package com.soltara.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;

import core.BitmapCallback;

public class BackgroundFilter
{
	private Context context;
	private Bitmap source;
	private ImageSource filter;
	private ImageSource overlay;
	private ImageSource mask;
	private BitmapCallback callback;
	private Paint paint;

	Bitmap result = null;

	/**
	 * Handler() binds to the looper of the constructing thread, so instances must be created on a
	 * thread that has a looper.
	 */
	private final Handler handler = new Handler();

	public BackgroundFilter()
	{
	}

	public static void applyAsync(Context context, Bitmap input, ImageSource fill, ImageSource shape, ImageSource mask, BitmapCallback callback)
	{
		BackgroundFilter filter = new BackgroundFilter();
		filter.configure(context, input, fill, shape, mask, callback);
		filter.start();
	}

	public void configure(Context context, Bitmap input, ImageSource fill, ImageSource shape, ImageSource mask, BitmapCallback callback)
	{
		this.context = context;
		this.source = input;
		this.filter = fill;
		this.overlay = shape;
		this.mask = mask;
		this.callback = callback;

		// Create the paint
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
	}

	public void start()
	{
		Thread thread = new Thread(new FilterRunnable());
		thread.start();
	}

	class FilterRunnable implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				// Defaults the result to the input, so a null source or a null fill hands back the
				// input unchanged.
				result = source;

				if (source != null && (filter != null))
				{
					// A fill that is not a FilterBase throws on this cast and ends up in the catch
					// below.
					result = FilterFactory.applyFilter(context, source, ((FilterBase) filter).getFilterType());
				}

				handler.post(new ResultPoster());
			}
			catch (Exception e)
			{
				// On failure the callback runs directly on the worker thread, not through the
				// handler, and receives the original source.
				if (callback != null)
				{
					callback.onResult(source);
				}
			}
		}

		class ResultPoster implements Runnable
		{
			@Override
			public void run()
			{
				if (callback != null)
				{
					callback.onResult(result);
				}
			}
		}
	}
}
