package com.mirivex.android.impl;

import com.mirivex.android.api.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class LogAPIImpl {
    private GeoKitContext gkContext = null;

    public LogAPIImpl(GeoKitContext gkContext) {
        this.gkContext = gkContext;
    }

    public void getCopyrightInfo(LogRequest req, ResponseListener listener) {
        try {
            HttpPost post = new HttpPost(this.gkContext.requestManager.platformURL);
            List<NameValuePair> paramList = new ArrayList<NameValuePair>();
            paramList.add(new BasicNameValuePair("f", "gc"));
            paramList.add(new BasicNameValuePair("s", req.getMode()));
            // LogRequest's default zoom level of -1 keeps z out of the form; 0 and above are sent.
            if (req.getZoomLevel() >= 0)
                paramList.add(new BasicNameValuePair("z", "" + req.getZoomLevel()));
            // Center and step each go out as one comma-joined pair of doubles; centerX 2.5 and
            // centerY 48.0 give "2.5,48.0".
            paramList.add(new BasicNameValuePair("c", req.getCenterX() + "," + req.getCenterY()));
            paramList.add(new BasicNameValuePair("st", req.getStepX() + "," + req.getStepY()));
            paramList.add(new BasicNameValuePair("tm", "" + req.getTileMode()));
            paramList.add(new BasicNameValuePair("count", "" + req.getCount()));
            paramList.add(new BasicNameValuePair("batch", "|"));
            paramList.add(new BasicNameValuePair("charset", "UTF-8"));
            paramList.add(new BasicNameValuePair("key", this.gkContext.requestManager.platformKey));
            post.setEntity(new UrlEncodedFormEntity(paramList));
            post.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            post.setHeader("Referer", this.gkContext.requestManager.appReferer);
            // task type 8: copyright info
            DownloadTask task = new DownloadTask(8, req, post, listener, this.gkContext);
            this.gkContext.requestManager.executor.submit(task);
        } catch (Exception ex) {
            // On failure only the stack trace is printed, and the listener receives no reply at
            // all.
            ex.printStackTrace();
        }
    }
}
