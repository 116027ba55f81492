package com.veltenia.ed.verticals.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.veltenia.ed.verticals.application.VerticalApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Looks up an image by URL in memory, then on disk, then over HTTP, storing both the full image
 * and a thumbnail when it downloads.
 */
public abstract class LoadImageTask extends ErrorCheckingTask<Bitmap> {

	private static final String LOG_TAG = LoadImageTask.class.getSimpleName();
	private static final String THUMBNAIL_IMAGE_SUFFIX = "_thumbnail";
	private static final float THUMBNAIL_SIZE = 80f;

	private static final Object imageLock = new Object();
	
	/**
	 * Counter for numbering tasks in log lines; it is incremented without a lock.
	 */
	private static int globalIndex = 0;

	/*
	 * In-memory image cache with an initial capacity of 20 entries. Images are
	 * held through soft references, so the garbage collector may clear them
	 * when memory runs low.
	 */
	private static final int VOLATILE_IMAGE_CACHE_SIZE = 20;
	private static final Map<String, SoftReference<Bitmap>> volatileImageCache = new HashMap<String, SoftReference<Bitmap>>(
			VOLATILE_IMAGE_CACHE_SIZE);

	private final int index = ++globalIndex;
	
	private VerticalApplication application;
	
	private String location;

	private boolean thumbnail;


	public LoadImageTask(VerticalApplication application, String location) {
		this(application, location, false);
	}
	
	public LoadImageTask(VerticalApplication application, String location, boolean thumbnail) {
		super();
		this.application = application;
		this.location = location;
		this.thumbnail = thumbnail;
	}

	/**
	 * Asynchronously get image from network or from local cache.
	 */
	@Override
	public Bitmap tryInBackground() throws ClientProtocolException, IOException {
		// An OutOfMemoryError while decoding is turned into an IOException so it goes through the
		// normal failure path.
		try {
			Log.i(LOG_TAG, index + "	attempting to retreive " + location
					+ " from disk/memory cache");

			Bitmap returnValue;
			/*
			 * We are using a small volatile cache in addition to the regular
			 * persisted cache as this will use the memory more efficiently than
			 * only using a persisted cache.
			 */
			synchronized (imageLock) {
				// Thumbnails are cached under the URL plus "_thumbnail", a separate key from the
				// full image.
				if (thumbnail) {
					returnValue = getImage(location + THUMBNAIL_IMAGE_SUFFIX);
				} else {
					returnValue = getImage(location);
				}
			}

			/*
			 * If nothing is found in either cache, the image must be retrieved
			 * from location
			 */
			if (returnValue == null) {
				Log.i(LOG_TAG, index + "	" + location
						+ " not found in disk/memory cache, waiting for lock");
				// All cache reads, downloads and writes share one static lock, so only one image
				// is fetched at a time across all tasks.
				synchronized (imageLock) {
					Log.i(LOG_TAG, index + "	trying disk/memory cache again for "
							+ location);
					/*
					 * Check the cache again, it might have been modified while
					 * this thread was waiting for the lock
					 */
					if (thumbnail) {
						returnValue = getImage(location + THUMBNAIL_IMAGE_SUFFIX);
					} else {
						returnValue = getImage(location);
					}
					if (returnValue == null) {
						Log.i(LOG_TAG, index + "	" + location
								+ " still not in disk/memory, trying network");
						/*
						 * Start by creating an HTTP GET request for supplied
						 * location
						 */
						HttpGet request = new HttpGet(location);
						request.setHeader("Accept", "image/*");

						HttpResponse response = new DefaultHttpClient()
								.execute(request);
						Log.i(LOG_TAG, index + "	got responce");
						/* Get response as stream */

						HttpEntity entity = response.getEntity();
						Header type = entity.getContentType();
						String mime;
						if (type != null) {
							mime = type.getValue();
						} else {
							mime = null;
						}
						Log.i(LOG_TAG, index + "	returned type = " + mime);
						if (mime != null && mime.matches("^image/.*")) {
							Log.i(LOG_TAG, index + "	and that's an image");
							returnValue = BitmapFactory.decodeStream(entity
									.getContent());
							if (returnValue != null) {
								Log.i(LOG_TAG, index + "	got " + returnValue
										+ " for " + location);
								// Both sizes are saved from one download, so a later request for
								// either size is served from the cache.
								saveImage(location, returnValue);
								Log.i(LOG_TAG, index + "	generating thumbnail for "
										+ location);
								Bitmap temp = generateThumbnail(returnValue);
								saveImage(location + THUMBNAIL_IMAGE_SUFFIX,
										temp);
								if (thumbnail) {
									returnValue = temp;
								}
							} else {
								Log.i(LOG_TAG, index + "	but it's broken");
							}
						}
					}
				}
			}
			Log.i(LOG_TAG, index + "	returning  " + location + " as "
					+ returnValue);
			return returnValue;
		} catch (OutOfMemoryError e) {
			throw new IOException("ran out of memory while reading image");
		}
	}

	/**
	 * Saves the image to memory and the application cache directory on disk.
	 * 
	 * @param location
	 *            The unique URL of the image.
	 * @param image
	 *            The {@link Bitmap} to store.
	 * @throws FileNotFoundException
	 *             If the cache file can't be opened for writing.
	 * @throws IOException
	 *             If the cache file can't be written to.
	 */
	private void saveImage(String location, Bitmap image)
			throws FileNotFoundException, IOException {
		// A null image removes the memory entry and writes nothing to disk.
		if (image == null) {
			volatileImageCache.remove(location);
		} else {

			/*
			 * Only modify the cache if the image is absent. This can be
			 * necessary if the cache has been garbage collected for example.
			 */
			SoftReference<Bitmap> cached = volatileImageCache.get(location);
			// A live cached bitmap is kept; the entry is replaced only when absent or cleared by
			// the garbage collector.
			if (cached == null || cached.get() == null) {
				volatileImageCache.put(location, new SoftReference<Bitmap>(
						image));
			}

			File cacheDirectory = application.getCacheDir();

			if (cacheDirectory != null && cacheDirectory.exists()
					&& cacheDirectory.isDirectory()) {

				File file = new File(cacheDirectory, urlToFilename(location));
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				// PNG is lossless, so the quality value 100 has no effect on the file.
				image.compress(Bitmap.CompressFormat.PNG, 100,
						fileOutputStream);
				// The stream is not closed if compress or flush throws.
				fileOutputStream.flush();
				fileOutputStream.close();
			}
		}

	}

	/**
	 * Retrieve image from volatile memory or local application cache on disk.
	 * 
	 * @param location
	 *            The unique URL of the image.
	 * @return The corresponding {@link Bitmap} or null if not found in cache.
	 * @throws FileNotFoundException
	 *             If the cached file can't be opened/found.
	 * @throws IOException
	 *             If the cached file can't be read from.
	 */
	private Bitmap getImage(String location) throws FileNotFoundException,
			IOException {
		Bitmap returnValue = null;

		/*
		 * Try to retrieve image from volatile memory first
		 */
		SoftReference<Bitmap> cachedImage = volatileImageCache.get(location);
		if (cachedImage != null) {
			returnValue = cachedImage.get();
		}

		/*
		 * If nothing is found on the volatile cache, check the location in
		 * application cache on disk
		 */
		if (returnValue == null) {

			File cacheDirectory = application.getCacheDir();

			if (cacheDirectory != null && cacheDirectory.exists()
					&& cacheDirectory.isDirectory()) {

				File file = new File(cacheDirectory, urlToFilename(location));
				if (file.exists() && file.isFile() && file.canRead()) {

					FileInputStream fileInputStream = new FileInputStream(file);
					returnValue = BitmapFactory.decodeStream(fileInputStream);
					/*
					 * Save recently recovered image to volatile cache
					 */
					volatileImageCache.put(location, new SoftReference<Bitmap>(
							returnValue));
					fileInputStream.close();
				}
			}
		}

		return returnValue;
	}

	/**
	 * Encodes the URL into a file name; empty or null input is returned unchanged.
	 */
	private static String urlToFilename(String location) {
		String returnValue;
		if (!TextUtils.isEmpty(location)) {
			// Keeps text from the last "http" onward, so a URL that wraps another URL is keyed by
			// the inner one; without "http", lastIndexOf returns -1 and substring throws.
			int startUrlIndex = location.lastIndexOf("http");
			String fileName = location.substring(startUrlIndex);
			try {
				// URL-safe, unwrapped and unpadded Base64 keeps '/' and '=' out of the file name.
				returnValue = new String(Base64.encode(fileName.getBytes(),
						Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
			} catch (NoClassDefFoundError e) {
				/*
				 * Fallback for platforms where android.util.Base64 is not
				 * available
				 */
				returnValue = String.valueOf(fileName.hashCode());
			}
			Log.i(LOG_TAG, "URL " + location + " is encoded to "
					+ returnValue);
		} else {
			returnValue = location;
		}
		return returnValue;
	}

	private Bitmap generateThumbnail(Bitmap original) {
		Bitmap returnValue = null;
		if (original != null) {
			int currentHeight = original.getHeight();
			// Only images taller than 80 pixels are scaled; smaller ones are returned as they are.
			if (currentHeight > THUMBNAIL_SIZE) {
				int currentWidth = original.getWidth();
				// Keeps the aspect ratio at a height of 80; a 400x200 image becomes 160x80.
				int destinationWidth = (int) (currentWidth / (currentHeight / THUMBNAIL_SIZE));
				int destinationHeight = (int) THUMBNAIL_SIZE;
				returnValue = Bitmap.createScaledBitmap(original,
						destinationWidth, destinationHeight, true);
			} else {
				returnValue = original;
			}
		}
		return returnValue;
	}
}
