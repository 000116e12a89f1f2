/*
 * Stand-in for Umeng share's entity (com.umeng.socialize), which can't be had here: only the descriptor.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
	private final String mDescriptor;

	public SocializeEntity(String descriptor) { mDescriptor = descriptor; }

	public String getDescriptor() { return mDescriptor; }
}
