/*
 * Stand-in for Umeng share's platform list (com.umeng.socialize), which can't be had here.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA { WEIXIN, SINA, QQ, SMS }
