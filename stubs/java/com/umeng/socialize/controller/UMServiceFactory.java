/*
 * Stand-in for Umeng share's service factory (com.umeng.socialize), which can't be had here.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor) { return new UMSocialService(descriptor); }
}
