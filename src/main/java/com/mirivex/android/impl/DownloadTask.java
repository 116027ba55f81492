/*
 * Runs one HTTP exchange on a worker thread: either it fetches a map tile image (mode 0), or it
 * posts a request and hands the decoded reply to a ResponseListener (modes 1 to 7). Tile tasks are
 * reusable: init resets the flags, and run tries DiskCache before downloading, then caches the
 * bytes and attaches them to the tile. cancel may come from another thread; it sets the flag and
 * aborts the pending GET. Unless cancelled before sending, modes 1 to 7 always notify the
 * listener, with error text or empty content on failure.
 */
package com.mirivex.android.impl;

import com.mirivex.android.api.AutoCompleteResponse;
import com.mirivex.android.api.GeocodeResponse;
import com.mirivex.android.api.POIFullDataResponse;
import com.mirivex.android.api.POIPartialDataRequest;
import com.mirivex.android.api.POIPartialDataResponse;
import com.mirivex.android.api.POISearchRequest;
import com.mirivex.android.api.POISearchResponse;
import com.mirivex.android.api.ResponseListener;
import com.mirivex.android.api.ReverseGeocodeResponse;
import com.mirivex.android.api.RouteResponse;
import com.mirivex.android.impl.draw.Tile;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class DownloadTask implements Runnable
{
	public int mode;
	private Object rootRequest;
	public Tile tile;
	public HttpPost postRequest;
	public ResponseListener listener;
	private GeoKitContext gkContext;
	public HttpResponse response = null;

	/**
	 * Constructor for modes 1 to 7; request is kept only to build the responses for modes 6 and 7.
	 */
	public DownloadTask(int mode, Object request, HttpPost postRequest, ResponseListener listener, GeoKitContext gkContext)
	{
		super();
		this.mode = mode;
		this.rootRequest = request;
		this.postRequest = postRequest;
		this.listener = listener;
		this.gkContext = gkContext;
	}

	/**
	 * Constructor for reusable tile tasks; mode, tile and flags come later from init.
	 */
	public DownloadTask(GeoKitContext gkContext)
	{
		super();
		this.gkContext = gkContext;
	}

	public void init(Tile tile)
	{
		this.cancel = false;
		this.mode = 0;
		this.tile = tile;
		this.isRunning = true;
	}

	/**
	 * skip continues until n bytes are skipped or the stream ends; when the wrapped skip returns
	 * 0, one byte is read to tell a stall from end of stream. E.g. n = 10: the wrapped skip gives
	 * 4, then 0, then read returns a byte, so the total is 5 and the loop goes on.
	 */
	static class FlushedInputStream extends FilterInputStream
	{
		public FlushedInputStream(InputStream inputStream)
		{
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException
		{
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n)
			{
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L)
				{
					int b = read();
					if (b < 0)
					{
						break;
					}
					else
					{
						bytesSkipped = 1;
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	/**
	 * Aborting the GET makes a blocked execute or read in run throw into run's catch; POST
	 * requests are not aborted here.
	 */
	public void cancel()
	{
		this.cancel = true;
		try
		{
			if (this.getRequest != null)
			{
				this.getRequest.abort();
			}
		}
		catch (Exception ex)
		{
		}
		this.isRunning = false;
	}

	public boolean cancel = false;
	public boolean isRunning = false;
	public HttpEntity entity;
	public HttpGet getRequest;

	// Mode 0 downloads a map tile; other modes send the post request and notify the listener.
	public void run()
	{
		// On a cache hit the tile gets the stored bytes and state 1 with no network call; a
		// missing or cleared reference falls through to the download.
		if (this.mode == 0)
		{
			SoftReference<byte[]> bitmap = DiskCache.getInstance().get(tile.ID);
			if (bitmap != null && bitmap.get() != null)
			{
				tile.bitmap = bitmap;
				tile.state = 1;
				this.isRunning = false;
				return;
			}
		}
		if (!this.cancel)
		{
			String content = "";
			try
			{
				this.response = null;

				if (this.mode == 0)
				{
					// Format, tile size, tile coordinates, key and referer all travel in the query
					// string.
					String getUrl = gkContext.requestManager.platformURL + "?f=m&ft=" + tile.format + "_" + tile.tileSize + "&x=" + tile.oymX + "&y=" + tile.oymY + "&z=" + tile.oymZ + "&t=1&key=" + gkContext.requestManager.platformKey + "&Referer=" + gkContext.requestManager.appReferer;
					this.getRequest = new HttpGet(getUrl);
					this.response = gkContext.requestManager.client.execute(this.getRequest);
				}
				else
				{
					this.response = gkContext.requestManager.client.execute(this.postRequest);
				}

				int status = this.response.getStatusLine().getStatusCode();
				this.entity = this.response.getEntity();

				if (status == 200)
				{
					if (this.entity != null)
					{
						try
						{
							if (this.mode == 0)
							{
								// Checked again after execute, so a tile cancelled during the
								// download is neither cached nor attached.
								if (!this.cancel)
								{
									byte[] data = EntityUtils.toByteArray(this.entity);
									SoftReference<byte[]> bitmap = DiskCache.getInstance().createSoftReference(data);
									if (data != null)
									{
										DiskCache.getInstance().put(tile.ID, bitmap);
									}
									tile.bitmap = bitmap;
									tile.state = 1;
								}
							}
							else
							{
								byte[] data = EntityUtils.toByteArray(this.entity);
								content = new String(data, "UTF-8");
							}
						}
						catch (Exception ex)
						{
							// Stream failures replace content with this error text, so the
							// listener in finally still gets something to parse.
							content = "error code = 1202|error msg = stream error";
							System.err.println("oym stream error: " + ex.getMessage());
						}
						finally
						{
							this.entity.consumeContent();
						}
					}
				}
				else
				{
					System.err.println("Error " + status + " while retrieving url: " + this.getRequest.getURI());
					this.entity.consumeContent();
				}
			}
			catch (Exception ex)
			{
				if (this.getRequest != null)
				{
					this.getRequest.abort();
				}
				if (this.postRequest != null)
				{
					this.postRequest.abort();
				}
				ex.printStackTrace();
				content = "error code = 1201|error msg = network error";
				System.err.println("oym network error");
			}
			finally
			{
				// Tile tasks notify nobody; the tile is updated only on success.
				if (this.mode == 0)
				{
					this.isRunning = false;
				}
				else
				{
					try
					{
						// Each mode builds its own response type from content, which is still
						// empty after a non-200 status.
						if (this.mode == 1)
						{
							GeocodeResponse geocodeResponse = new GeocodeResponse(content);
							this.listener.onGeocodeResponse(geocodeResponse);
						}
						else if (this.mode == 2)
						{
							ReverseGeocodeResponse reverseGeocodeResponse = new ReverseGeocodeResponse(content);
							this.listener.onReverseGeocodeResponse(reverseGeocodeResponse);
						}
						else if (this.mode == 3)
						{
							AutoCompleteResponse autocompleteResponse = new AutoCompleteResponse(content);
							this.listener.onAutoCompleteResponse(autocompleteResponse);
						}
						else if (this.mode == 4)
						{
							RouteResponse routeResponse = new RouteResponse(content);
							this.listener.onRouteResponse(routeResponse);
						}
						else if (this.mode == 5)
						{
							POIFullDataResponse poiFullDataResponse = new POIFullDataResponse(content);
							this.listener.onPOIFullDataResponse(poiFullDataResponse);
						}
						else if (this.mode == 6)
						{
							POIPartialDataResponse poiPartialDataResponse = new POIPartialDataResponse(content, (POIPartialDataRequest) this.rootRequest);
							this.listener.onPOIPartialDataResponse(poiPartialDataResponse);
						}
						else if (this.mode == 7)
						{
							POISearchResponse poiSearchResponse = new POISearchResponse(content, (POISearchRequest) this.rootRequest);
							this.listener.onPOISearchResponse(poiSearchResponse);
						}
					}
					catch (Exception ex)
					{
						// Parse or listener exceptions are printed here so they do not escape the
						// worker thread.
						System.err.println("oym stream decoding error inside listener, wrong error handling...");
						ex.printStackTrace();
					}
				}
			}
		}
	}
}
