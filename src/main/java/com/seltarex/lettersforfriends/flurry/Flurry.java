/*
 * Sends analytics events through FlurryAgent, each built from a fixed event name plus one
 * parameter. The public tracking methods compose the parameter value, such as a package id
 * followed by a suffix or an enum's place name, and pass it to the private track helper. That
 * helper copies the name/value pairs into a map before logging. No state is kept between calls.
 */
package com.seltarex.lettersforfriends.flurry;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class Flurry
{
	private static final String FLURRY_CPS_INTERSTITIAL = "cps_interstitial";
	private static final String FLURRY_CPS_BAR = "cps_bar";
	private static final String FLURRY_CPS_EXPANDED = "cps_expanded";
	private static final String FLURRY_ACTION = "action";
	
	private static final String FLURRY_PLACE = "place";
	private static final String FLURRY_FB_INVITE_CLICKED = "tryFacebookInvite";
	private static final String FLURRY_FB_INVITE_COMPLETE = "didFacebookInvite";
	private static final String FLURRY_FB_INVITE_INTERSTITIAL_CLICKED = "tryFacebookInvite2";
	private static final String FLURRY_FB_INVITE_INTERSTITIAL_COMPLETE = "didFacebookInvite2";
	private static final String FLURRY_FB_SHARE_CLICKED = "tryFacebookShare";
	private static final String FLURRY_FB_SHARE_COMPLETE = "didFacebookShare";

	public static enum FbShareLocation
	{
		LEVEL_UP("LevelUp"), GAME_WON("GameWon");
		
		private String value;
		
		private FbShareLocation(String value) {
			this.value = value;
		}
	}
	
	/**
	 * Suffixes appended to a package id to form the "action" value, except "more", which is used
	 * on its own.
	 */
	private static final String FLURRY_ACTION_NO = "-no";
	private static final String FLURRY_ACTION_OLD = "-old";
	private static final String FLURRY_ACTION_NEW = "-new";
	private static final String FLURRY_ACTION_VIEW = "-view";
	private static final String FLURRY_ACTION_MORE = "more";

	public static void trackCpsInterstitialView(String packageId)
	{
		String action = packageId + FLURRY_ACTION_VIEW;
		Flurry.track(FLURRY_CPS_INTERSTITIAL, new BasicNameValuePair(FLURRY_ACTION, action));
	}

	public static void trackCpsInterstitialCancelClick(String packageId)
	{
		String action = packageId + FLURRY_ACTION_NO;
		Flurry.track(FLURRY_CPS_INTERSTITIAL, new BasicNameValuePair(FLURRY_ACTION, action));
	}

	public static void trackCpsInterstitialCtaClick(String packageId)
	{
		String action = packageId + FLURRY_ACTION_NEW;
		Flurry.track(FLURRY_CPS_INTERSTITIAL, new BasicNameValuePair(FLURRY_ACTION, action));
	}

	public static void trackCpsBarMoreClick()
	{
		String action = FLURRY_ACTION_MORE;
		Flurry.track(FLURRY_CPS_BAR, new BasicNameValuePair(FLURRY_ACTION, action));
	}

	/**
	 * An already registered package gets the "-old" suffix, otherwise "-new"; for example package
	 * "abc" with isRegistered false logs action "abc-new" under cps_bar.
	 */
	public static void trackCpsBarClick(String packageId, boolean isRegistered)
	{
		String action = packageId + (isRegistered ? FLURRY_ACTION_OLD : FLURRY_ACTION_NEW);
		Flurry.track(FLURRY_CPS_BAR, new BasicNameValuePair(FLURRY_ACTION, action));
	}

	public static void trackCpsExpandedClick(String packageId, boolean isRegistered)
	{
		String action = packageId + (isRegistered ? FLURRY_ACTION_OLD : FLURRY_ACTION_NEW);
		Flurry.track(FLURRY_CPS_EXPANDED, new BasicNameValuePair(FLURRY_ACTION, action));
	}
	
	/**
	 * Logs the enum's string value, so GAME_WON becomes place "GameWon"; a null location throws
	 * NullPointerException when its value is read.
	 */
	public static void trackFbShareClicked(FbShareLocation location) {
		Flurry.track(FLURRY_FB_SHARE_CLICKED, new BasicNameValuePair(FLURRY_PLACE, location.value));			
	}

	public static void trackFbShareComplete(FbShareLocation location) {
		Flurry.track(FLURRY_FB_SHARE_COMPLETE, new BasicNameValuePair(FLURRY_PLACE, location.value));			
	}
	
	/**
	 * Logs the bare event name with no parameter map, unlike the other methods, which all go
	 * through track.
	 */
	public static void trackEvent(String event)
	{
		FlurryAgent.logEvent(event);
	}

	/**
	 * Copies each pair into a HashMap keyed by name, so a repeated name keeps only its last value;
	 * with no pairs the event is logged with an empty map.
	 */
	private static void track(String event, BasicNameValuePair... basicNameValuePair)
	{
		Map<String, String> params = new HashMap<String, String>();
		for (BasicNameValuePair nameValuePair : basicNameValuePair)
		{
			params.put(nameValuePair.getName(), nameValuePair.getValue());
		}
		
		FlurryAgent.logEvent(event, params);
	}
}
