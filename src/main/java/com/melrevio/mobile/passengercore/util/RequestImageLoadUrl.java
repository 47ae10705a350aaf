/*
 * Opens the url with java.net.URL and decodes the stream into a Bitmap on the background thread.
 * It then hands the Bitmap to the responder on the UI thread, after serviceImageLoadSending, or
 * calls serviceImageLoadCancelled instead when the task was cancelled.
 */
package com.melrevio.mobile.passengercore.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.melrevio.mobile.passengercore.log.MelrevioLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads a picture off the UI thread; the responder gets the Bitmap, or null on any failure.
 */
public class RequestImageLoadUrl extends AsyncTask<Void, String, Bitmap> {
	public static interface ServiceImageLoadResponder {
		public void serviceImageLoadSending();
		public void serviceImageLoadSend(Bitmap bitmap);
		public void serviceImageLoadCancelled();
	}

	private final String url;
	private final ServiceImageLoadResponder responder;

	public RequestImageLoadUrl(String url, ServiceImageLoadResponder responder) {
		this.url = url;
		this.responder = responder;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				// BitmapFactory returns null when the bytes are not a decodable image, so the
				// responder can get null without anything being logged.
				return BitmapFactory.decodeStream(in);
			} finally {
				// The finally closes the stream whether decoding returned or threw.
				in.close();
			}
		} catch (IOException e) {
			// Only IOExceptions, a malformed url among them, are logged and turned into null here.
			MelrevioLogger.e("Error al cargar la imagen " + url, e);
			return null;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		responder.serviceImageLoadSending();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		responder.serviceImageLoadCancelled();
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		responder.serviceImageLoadSend(bitmap);
	}
}
