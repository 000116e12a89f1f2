/*
 * Stand-in for Umeng share's service (com.umeng.socialize), which can't be had here (no platform to post to):
 * postShare reports onStart, then onComplete with code 200.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {
	private final SocializeEntity mEntity;

	UMSocialService(String descriptor) { mEntity = new SocializeEntity(descriptor); }

	public SocializeEntity getEntity() { return mEntity; }

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		if (listener == null) return;
		listener.onStart();
		listener.onComplete(platform, 200, mEntity);
	}
}
