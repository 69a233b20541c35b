/*
 * Request methods accepted by HttpHelper.send; POST is the only constant.
 */
package com.melririo.net.http;

public enum RequestMethod {
	POST
}
