/*
 * Describes a GET request: a base URL, an ordered list of already-encoded "key=value" query
 * strings, and a list of headers. getUrl appends the parameters, and toHttpRequest builds an
 * HttpGet carrying the headers. Subclasses override toHttpRequest and getMethod, and toString
 * formats the request for the debug log.
 */
package com.zalravio.wilda.network;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicHeader;

public class Request{
	
	private static final String TAG = "WildARequest";
	
	private String m_url;
	private ArrayList<String> m_params;
	private ArrayList<Header> m_headers;
	
	public Request(String url){
		m_url = url;
		m_params = new ArrayList<String>();
		m_headers = new ArrayList<Header>();
	}
	
	/**
	 * Each log line after the first starts with this marker.
	 */
	public final static String NEW_LINE = "\n-- ";//special form to allow custom new line in output log
	
	/**
	 * For example, ["a=1", "b=x+y"] becomes "?a=1&b=x+y", and an empty list becomes "".
	 */
	private String compileParamsToURL(){
		StringBuilder params = new StringBuilder();
		String prefix = "?";
		if(m_params!=null){
			if(m_params.size()>0){
				for(String param:m_params){
					params.append(prefix + param);
					if(prefix.contentEquals("?")){
						prefix = "&";
					}
				}
			}
		}
		return params.toString();
	}
	
	/**
	 * Only the first matching entry is removed, and the new value is appended at the end, so the
	 * parameter's position changes.
	 */
	public Request updateUrlParam(String key, String value){
		int pos = positionOfKeyInParams(key);
		if(pos>-1)m_params.remove(pos);
		return addUrlParam(key, value);
	}
	
	private int positionOfKeyInParams(String key){
		if(m_params!=null){
			for(int i=0; i!=m_params.size();i++){
				String entry= m_params.get(i);
				// The trailing "=" stops key "a" from matching an entry such as "ab=1". The key is
				// compared raw, as addUrlParam stores it.
				if(entry.startsWith(key+"=")){
					return i;
				}
			}
		}
		return -1;
	}
	
	public Request addUrlParam(String key, String value){
		// Only the value is URL-encoded, so a space becomes "+". A null value gives "key=".
		m_params.add(key+"="+URLEncoder.encode(value!=null?value:""));
		return this;
	}
	
	public String getUrl(){
		return m_url + compileParamsToURL();
	}
	
	public void addHeader(String key, String value){
		m_headers.add(new BasicHeader(key, value));
	}
	
	public boolean containsHeader(String key){
		for(Header header:m_headers){
			// Header names are compared case-sensitively here.
			if(header.getName().contentEquals(key)){
				return true;
			}
		}
		return false;
	}
	
	public List<Header> getHeaders(){
		return m_headers;
	}
	
	protected HttpRequestBase fillHeaders(HttpRequestBase request){
		for(Header header:m_headers){
			request.addHeader(header);
		}
		return request;
	}
	
	public HttpRequestBase toHttpRequest(){
		HttpGet request = new HttpGet(getUrl());
		return fillHeaders(request);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%s %s", getMethod(), getUrl()));
		sb.append(NEW_LINE);
		for(Header h:m_headers){
			sb.append(String.format("%s: %s", h.getName(),h.getValue()));
			sb.append(NEW_LINE);
		}
		return sb.toString();
	}
	
	public Object getMethod(){
		return "GET";
	}
}
