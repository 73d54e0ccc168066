/*
 * Starts the application: installs multidex, applies the saved language before anything else runs,
 * puts a logging handler in front of the default uncaught-exception handler and initializes
 * RequestDatabase.
 */
package app.PelveRio.AndroidApp;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.util.Log;

import app.data.LanguagePrefs;
import app.util.RequestDatabase;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.Locale;

public class PelveRioApp extends Application implements UncaughtExceptionHandler 
{
	private UncaughtExceptionHandler defaultExceptionHandler;
	@Override
	protected void attachBaseContext(Context base) 
	{
		super.attachBaseContext(base);
		// MultiDex.install has to run here, before any class from a secondary dex file is loaded.
		MultiDex.install(this);
	}
	
	public static void updateLocale(Context context) 
	{
		Configuration config = new Configuration();
		// The language code from LanguagePrefs, e.g. "es", becomes the locale of the given
		// context's resources.
		config.locale = new Locale(LanguagePrefs.getLanguage(context));
		context.getResources().updateConfiguration(config, null);            
	}
	
	@Override
	public void onCreate() 
	{
		// The locale is applied before super.onCreate, so later resource loads use it.
		PelveRioApp.updateLocale(this);
		super.onCreate();
		// The previous handler is saved before being replaced, so uncaughtException can delegate
		// to it and the platform's crash handling still runs.
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		RequestDatabase.init(this);
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) 
	{
		// String.valueOf turns a null message into "null" instead of failing.
		Log.e("System Error: ", String.valueOf(ex.getMessage()));
		Log.d("PelveRioApp", String.format("uncaughtException() err = %s", ex.getMessage()));
		defaultExceptionHandler.uncaughtException(thread, ex);
	}
}
