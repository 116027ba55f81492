/*
 * Saves one byte array to the shared DiskCache under ID on a worker thread; init must set both
 * values before run, and a null array makes run do nothing.
 */
package com.mirivex.android.impl;

import java.lang.ref.SoftReference;

public class DiskPutTask implements Runnable
{
	private String ID;
	private byte[] bitmap;

	public DiskPutTask(GeoKitContext gkContext)
	{
		super();
	}

	public void init(String ID, byte[] bitmap)
	{
		this.ID = ID;
		this.bitmap = bitmap;
	}

	public void run()
	{
		if (this.bitmap != null)
		{
			SoftReference<byte[]> softRef = DiskCache.getInstance().createSoftReference(bitmap);
			DiskCache.getInstance().put(ID, softRef);
		}
	}
}
