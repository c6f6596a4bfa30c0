/*
 * Filter that keeps its type, intensity and source, also forwarding them to FilterBase, and caches
 * the last filtered bitmap. applyFilter either returns the cache or builds an operation through
 * FilterFactory and runs it. ResultCallback stores the output in the cache before forwarding it,
 * so later calls reuse it. release() recycles the cache and clears it, so the next call filters
 * again.
 */
package com.soltara.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import core.BitmapCallback;
import core.FilterOp;
import core.OutputCallback;

public class GpuFilter extends FilterBase
{
	/**
	 * Percentage strength; it is divided by 100 before reaching the filter, so the default 100
	 * becomes 1.0f.
	 */
	private int intensity = 100;
	private FilterType filterType = FilterType.NOFILTER;
	private Bitmap sourceBitmap = null;
	private Bitmap resultBitmap = null;

	public GpuFilter()
	{
	}

	public int getIntensity()
	{
		return intensity;
	}

	@Override
	public void release() {
		super.release();
			// Skips recycling a bitmap that is already recycled; the null assignment forces a
			// recompute on the next applyFilter.
			if (resultBitmap != null && !resultBitmap.isRecycled()) {
				resultBitmap.recycle();
			}
			resultBitmap = null;
		}

	@Override
	public FilterType getFilterType()
	{
		return this.filterType;
	}

	public void setIntensity(int value)
	{
		this.intensity = value;
	}

	@Override
	public void setFilterType(FilterType filterType)
	{
		super.setFilterType(filterType);
		this.filterType = filterType;
	}

	@Override
	public void setSourceBitmap(Bitmap image)
	{
		super.setSourceBitmap(image);
		this.sourceBitmap = image;
	}

	@Override
	public void applyFilter(OutputCallback callback)
	{
		// Filtering runs only when no usable result is cached, and its result reaches the callback
		// through ResultCallback. Otherwise the stored bitmap is handed back unchanged until
		// release() recycles it.
		if (resultBitmap == null || resultBitmap.isRecycled()) {
			try {
				// A null sourceBitmap throws here and the empty catch swallows it, so the callback
				// is never called.
				synchronized(sourceBitmap) {
					applyFilter(
							this.context,
							this.sourceBitmap,
							this.filterType, this.intensity,
							new ResultCallback(callback));
				}
			} catch (Throwable e) {
			}
		} else {
			callback.onResult(resultBitmap);
		}

		Log.d("asyncFilterForType ", " " + sourceBitmap + "__" + filterType + "___" + intensity);
	}

	public static void applyFilter(Context context, Bitmap source, FilterType filterType, int strength, BitmapCallback callback)
	{
		Log.d("asyncFilterForType ", "4444444  " + source + "__" + FilterFactory.createFilter(context, filterType));

		FilterOp filter = FilterFactory.createFilter(context, filterType);
		// Converts percent to a fraction, for example 50 gives 0.5f and 100 gives 1.0f.
		filter.setStrength(strength / 100.0f);
		FilterFactory.runFilter(source, filter, callback);
	}

	class ResultCallback implements BitmapCallback
	{
		private OutputCallback callback;

		ResultCallback(OutputCallback callback)
		{
			this.callback = callback;
		}

		@Override
		public void onResult(Bitmap result)
		{
			// Caching here is what lets the next applyFilter skip filtering and return this
			// bitmap.
			GpuFilter.this.resultBitmap = result;
			callback.onResult(GpuFilter.this.resultBitmap);
		}
	}
}
