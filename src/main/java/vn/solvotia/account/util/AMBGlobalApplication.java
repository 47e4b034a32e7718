/*
 * Application subclass with multidex support that keeps a static reference to itself and sets up
 * Google Analytics. The reference is assigned in the constructor. onCreate configures the shared
 * analytics instance and builds a static tracker from propertyID as it is at that moment.
 * getTracker lazily creates one tracker per TrackerName and caches it in mTrackers.
 */
package vn.solvotia.account.util;

import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import vn.solvotia.account.R;

public class AMBGlobalApplication extends MultiDexApplication 
{
	public String propertyID;
	
	/**
	 * Static fields assigned in onCreate and shared by every caller.
	 */
	public static GoogleAnalytics analytics;
	public static Tracker tracker;
	
    public static enum TrackerName 
    {
        APP_TRACKER // Tracker used only in this app.
    }
    
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    
    public void setPropertyID(String propertyID)
    {
    	this.propertyID = propertyID;
    }
    
	/**
	 * Synchronized so concurrent first calls cannot create two trackers for the same name. A
	 * cached tracker keeps the property ID it was created with, even if setPropertyID is called
	 * later.
	 */
	synchronized public Tracker getTracker(TrackerName appTracker) 
	{
        if (!mTrackers.containsKey(appTracker)) 
        {
        	GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        	
        	Tracker tracker;
        	
        	if(appTracker == TrackerName.APP_TRACKER)
        	{
        		tracker = analytics.newTracker(propertyID); 
        	}
        	else
        	{
        		// With APP_TRACKER the only constant, this branch runs only for a null name;
        		// HashMap accepts null as a key.
        		tracker = analytics.newTracker(R.xml.global_tracker); 
        	}

            mTrackers.put(appTracker, tracker);
        }
        return mTrackers.get(appTracker);
    }
    
    
	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		analytics = GoogleAnalytics.getInstance(this);
	    // Queued hits are sent every 120 seconds.
	    analytics.setLocalDispatchPeriod(120);
	    
	    tracker = analytics.newTracker(propertyID);
	    
	    // Enable Remarketing, Demographics & Interests reports
	    tracker.enableAdvertisingIdCollection(true);
		
		tracker.enableAutoActivityTracking(true);
	}
	
    private static AMBGlobalApplication _application;

    public AMBGlobalApplication()
    {
        // Set in the constructor, so getInstance() returns the instance even before onCreate has run.
        _application = this;
    }

    public static AMBGlobalApplication getInstance()
    {
        return _application;
    }	
}
