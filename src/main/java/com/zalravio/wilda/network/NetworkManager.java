/*
 * Runs Request objects over HTTP with a new DefaultHttpClient for each call. Every call shares one
 * static cookie store through a static base context, so cookies set by a server or by putCookie go
 * with later requests until clearCookies is called. Each call converts the request and logs it
 * when DEBUG is set. It then executes the request and wraps the result in a Response, which reads
 * the whole body and throws on any status other than 200. Finally it shuts the client down.
 * Transport failures become a RequestException with code 602.
 */
package com.zalravio.wilda.network;

import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.zip.CRC32;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class NetworkManager{

	private static final String TAG = "WildANetworkManager";
	public static boolean DEBUG = true;
	/**
	 * This store lives for the whole process and is shared by every request.
	 */
	private final static CookieStore cookieStore = new BasicCookieStore();
	private final static HttpContext localContext = new BasicHttpContext();
	
	public NetworkManager(){	}
	
	public static Response execute(Request request) throws RequestException{
		HttpClient httpclient = new DefaultHttpClient();
		HttpRequestBase httpRequest = request.toHttpRequest();
		// This lets a redirect chain that revisits a URL be followed instead of rejected.
		httpclient.getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
		try {
			logRequest(request);
			// A context of its own over localContext: cookies from responses go into cookieStore
			// and are sent with later requests, and the connection it holds is this request's.
			HttpResponse response = httpclient.execute(httpRequest, new BasicHttpContext(localContext));
			// This runs after execution, so the log includes any cookies the response has just
			// stored.
			printCookies();
			// Response reads the entity in its constructor, before the finally block shuts the
			// connection manager down, so the body is already in memory by then.
			return new Response(response);
		} catch (ClientProtocolException e){
			throw new RequestException(602, e);
		} catch (IOException e) {
			throw new RequestException(602, e);
		} finally {
			// The client is new on every call, so its connections are released here whether the
			// call succeeded or threw.
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	private static void printCookies(){
		if(DEBUG){
			List<Cookie> cookies = cookieStore.getCookies();
			for (Cookie cookie : cookies){
				Log.d(TAG, cookie.toString());
			}
		}
	}
	
	private static void logRequest(Request request){
		if(DEBUG){
			Log.d(TAG, "Request:"+Request.NEW_LINE+request.toString());
		}
	}
	
	private static String getCRC(String data){
		CRC32 crc = new CRC32();
		crc.update(data.getBytes());
		return Long.toHexString(crc.getValue());		
	}
	
	/**
	 * The cookie is sent only to requests whose host and path match the given domain and path
	 * under the client's cookie rules.
	 */
	public static void putCookie(String cookieKey, String cookieVal, String domain, String path){
		BasicClientCookie cookie = new BasicClientCookie(cookieKey, cookieVal);
		cookie.setDomain(domain);
		cookie.setPath(path);
		cookieStore.addCookie(cookie);
		
		if(DEBUG){
			Log.d(TAG, "adding cookie: "+cookie.toString());
		}
	}
	
	public static void clearCookies(){
		cookieStore.clear();
	}

	/**
	 * Static fields initialize in textual order, so cookieStore and localContext already exist
	 * when this constructor links them.
	 */
	private static final StaticConstructor staticInit = new StaticConstructor();

	static class StaticConstructor {

		public StaticConstructor() {
			clearCookies();
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		}
	}
}
