package org.cybergarage.sdk.http;

/**
 * Stand-in for the UPnP SDK's HTTPRequest (not served by any registry): the app names it only as
 * the type of HTTPRequestListener's argument and calls none of its members.
 */
public class HTTPRequest {
}
