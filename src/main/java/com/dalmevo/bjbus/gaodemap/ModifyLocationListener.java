/*
 * Callback that GetLocationListener invokes after each saved location fix.
 */
package com.dalmevo.bjbus.gaodemap;

public interface ModifyLocationListener
{
	public void modifyUI() throws Exception;
}
