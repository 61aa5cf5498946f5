/*
 * Declares one callback that hands an HTTP request object to an implementing listener.
 */
package com.calberio.service.play;

import org.cybergarage.sdk.http.HTTPRequest;

public interface HTTPRequestListener
{
	public void httpRequestRecieved(HTTPRequest httpReq);	
}
