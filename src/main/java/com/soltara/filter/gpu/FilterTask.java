/*
 * Runs FilterEngine.apply on the AsyncTask background thread and delivers the bitmap to a callback
 * on the UI thread; setup must run before execute, as applyFilter does.
 */
package com.soltara.filter.gpu;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import core.BitmapCallback;
import core.FilterOp;

public class FilterTask extends AsyncTask<String, Void, Bitmap>
{
	private Bitmap source;
	private FilterOp filter;
	private BitmapCallback callback;

	public static void applyFilter(Bitmap source, FilterOp filter, BitmapCallback callback)
	{
		FilterTask task = new FilterTask();
		task.setup(source, filter, callback);
		task.execute();
	}

	public void setup(Bitmap source, FilterOp filter, BitmapCallback callback)
	{
		this.source = source;
		this.filter = filter;
		this.callback = callback;
	}

	@Override
	protected Bitmap doInBackground(String... string)
	{
		return FilterEngine.apply(source, filter);
	}

	@Override
	protected void onPostExecute(Bitmap result)
	{
		if (callback != null)
		{
			// Drops the reference to the input once done, but only when a callback is present.
			source = null;
			callback.onResult(result);
		}
	}
}
