/*
 * Extends the Apache HTTP GET request with a setter that parses a string into the request URI,
 * throwing URISyntaxException when it is malformed.
 */
package com.obroria.fanfiction.models.utils;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpGet;

public class FFHttpGet extends HttpGet {

	
	public void setURL(String uri) throws URISyntaxException{
		setURI(new URI(uri));
	}
}
