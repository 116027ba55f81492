/*
 * Supplies the application id. It reuses one already held by the loader or the application;
 * otherwise it registers the device with the request API in the background. A non-empty returned
 * id is saved as a setting under "applicationId" and the registration is logged. A null result
 * means registration failed or returned nothing.
 */
package com.veltenia.ed.verticals.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.veltenia.ed.domain.RegisterResponse;
import com.veltenia.ed.domain.command.RegisterCommand;
import com.veltenia.ed.verticals.application.VerticalApplication;

public class RegistrationLoader extends AsyncTaskLoader<String> {
	
	public static final int ID = 1;
	
	public static final String APPLICATION_ID = "applicationId";
	
	private VerticalApplication application;	

	private String appId = null;
	
	public RegistrationLoader(Context context) {
		super(context);
		this.application = (VerticalApplication)context.getApplicationContext();
	}

	@Override
	protected void onStartLoading() {
		// Null and empty both count as missing, so the application is asked again before a network
		// registration is started.
		if(appId == null || appId.length() == 0) {
			appId = application.getApplicationId();
		}
		if(appId == null || appId.length() == 0) {
			forceLoad();
		} else {
			deliverResult(appId);
		}
	}

	@Override
	public String loadInBackground() {
		RegisterCommand command = new RegisterCommand();
		command.setScreenWidth(application.getScreenWidth());
		command.setScreenHeight(application.getScreenHeight());
		command.setApplicationType(application.getApplicationType());
		command.setOpco(application.getOpco());
		command.setChannelId(application.getChannelId());
		command.setAppicationVersion(application.getApplicationVersion());
		String registeredId = null;
	    try {
			RegisterResponse registerResponse = application.getRequestAPI().register(command);
			// Keeping the id in the field lets a later onStartLoading deliver it without another
			// request; an empty id is returned but neither saved nor logged.
			appId = registerResponse.getApplicationId();
			if(appId != null && appId.length() > 0) {
				application.getDatabase().saveSetting(APPLICATION_ID, appId);
				application.getLog().logRegistration();
			}
			registeredId = appId;
		}
		catch(Exception ignore) {
		}
		return registeredId;
	}
}
