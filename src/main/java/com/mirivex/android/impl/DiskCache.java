/*
 * Keeps downloaded byte arrays as files in the app's cache directory, indexed by key in an
 * access-ordered map capped at 1000 entries. init must run once with a Context before getInstance
 * returns non-null, because the constructor reads the static directory that init sets and indexes
 * one entry per file already there. put writes only keys not yet indexed, and get reads a whole
 * file back into memory. Both hold one mutex, since lookups in an access-ordered map reorder it.
 */
package com.mirivex.android.impl;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskCache implements Serializable
{
	private static final long serialVersionUID = 4505014267392890558L;
	public static DiskCache instance = null;
	private final Object mutex = new Object();
	private LRUCache diskCache = new LRUCache(1000);
	private static File cacheDir;
	private static String cacheDirPath;
	private final int BUFFER_SIZE = 8192;
	private final ReferenceQueue<byte[]> refQueue = new ReferenceQueue<byte[]>();

	public static DiskCache getInstance()
	{
		return instance;
	}

	public static void init(Context context)
	{
		// Later calls change nothing, so the directory from the first Context is kept.
		if (instance == null)
		{
			cacheDir = context.getCacheDir();
			cacheDirPath = cacheDir.getAbsolutePath();
			instance = new DiskCache();
		}
	}

	public DiskCache()
	{
		if (cacheDir.exists() && cacheDir.isDirectory())
		{
			File[] files = cacheDir.listFiles();
			for (File f : files)
			{
				String key = f.getName();
				this.diskCache.put(key, f);
			}
		}
	}

	public class LRUCache extends LinkedHashMap<String, File>
	{
		private static final long serialVersionUID = 7896755182289587927L;
		private final int capacity;

		public LRUCache(final int capacity)
		{
			// Access order (true) makes the eldest entry the key least recently read or written.
			super(capacity + 1, 1.1f, true);
			this.capacity = capacity;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, File> eldest)
		{
			boolean flag = false;
			// With capacity 1000, adding the 1001st distinct key makes size 1001, so the eldest
			// key leaves the map and its file is deleted.
			if (size() > capacity)
			{
				File imageFile = new File(cacheDirPath + "/" + eldest.getKey());
				imageFile.delete();
				flag = true;
			}
			return flag;
		}
	}

	public void put(String key, SoftReference<byte[]> bitmap)
	{
		synchronized (this.mutex)
		{
			File imageFile = this.diskCache.get(key);
			// An indexed key is never rewritten, and a cleared soft reference writes nothing.
			if (imageFile == null)
			{
				byte[] bitmapb = bitmap.get();
				if (bitmapb != null)
				{
					File newImageFile = new File(cacheDirPath + "/" + key);
					try
					{
						newImageFile.createNewFile();

						final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(newImageFile), BUFFER_SIZE);

						bos.write(bitmapb);
						bos.flush();
						bos.close();
						// The key is indexed only after the write succeeds, so after a failed
						// write it stays absent and get returns null for it.
						this.diskCache.put(key, newImageFile);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
	}

	public SoftReference<byte[]> createSoftReference(byte[] bitmap)
	{
		return new SoftReference<byte[]>(bitmap, this.refQueue);
	}

	public SoftReference<byte[]> get(String key)
	{
		synchronized (this.mutex)
		{
			File imageFile = this.diskCache.get(key);
			if (imageFile != null)
			{
				try
				{
					final BufferedInputStream bis = new BufferedInputStream(new FileInputStream(imageFile), BUFFER_SIZE);
					// Sized from the file length so the whole file usually fits without the buffer
					// growing.
					final ByteArrayOutputStream baos = new ByteArrayOutputStream((int) imageFile.length());
					final byte[] buf = new byte[BUFFER_SIZE];
					int len;
					while ((len = bis.read(buf, 0, BUFFER_SIZE)) > 0)
					{
						baos.write(buf, 0, len);
					}
					baos.flush();
					baos.close();
					bis.close();
					byte[] data = baos.toByteArray();

					return createSoftReference(data);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			// Reached for unknown keys and after a read failure.
			return null;
		}
	}
}
