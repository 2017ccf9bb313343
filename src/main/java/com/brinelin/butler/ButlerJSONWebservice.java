/*
 * Sends POST requests to the service's named endpoints and hands back the raw HttpResponse without
 * reading it. The constructor loads the user id and selected language from StoredData once. Each
 * method then builds a two-entry map, with the call's payload under "r" and a semicolon-separated
 * context string under "s", appends the endpoint name to SERVICE_URL and passes both to the
 * inherited makePostRequest. No method here parses or checks the response, so status and body
 * handling are left to the caller.
 */
package com.brinelin.butler;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class ButlerJSONWebservice extends JSONWebservice {
	
	/**
	 * Every endpoint URI is this base plus a slash and the operation name, for example
	 * SERVICE_URL+"/TableScan".
	 */
	final String SERVICE_URL = "http://service-host.example/wr.svc";
	String UserId;
	String Lang;
	
	StoredData Data;
	
	/**
	 * UserId and Lang are captured only here, so a user or language changed in StoredData later is
	 * not seen by this instance; a new instance picks it up.
	 */
	public ButlerJSONWebservice(Context context) {
		Data = new StoredData(context);
		UserId = Data.getUserId();
		Lang = Data.getSelectedLang();
	}

	/**
	 * Sends "s" as an empty string, so unlike most calls it uses neither the stored user id nor
	 * the language.
	 */
	public HttpResponse createAnonymous(){
		String uri = SERVICE_URL+"/CreateAnonymous";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("r", "YOUR_APP_CODE");
        params.put("s", "");
			
		// Whatever makePostRequest returns is passed straight through to the caller unchanged.
		HttpResponse response = super.makePostRequest(params, uri);
		return response;
	}

	public HttpResponse tableScan(String tableCode){
		String uri = SERVICE_URL+"/TableScan";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("r", tableCode);
        // With UserId "42" and Lang "en" the context string becomes "User=42;Lang=en;", where each
        // key=value pair ends in a semicolon, including the last.
        params.put("s", "User="+UserId+";Lang="+Lang+";");

		HttpResponse response = super.makePostRequest(params, uri);
		return response;
	}
	
	public HttpResponse requestSet(String r){
		String uri = SERVICE_URL+"/RequestSet";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("r", r);
        params.put("s", "User="+UserId+";Lang="+Lang+";");
        
        HttpResponse response = super.makePostRequest(params, uri);
		return response;
	}
	
	public HttpResponse orderSet(String r){
		String uri = SERVICE_URL+"/OrderSet";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("r", r);
        params.put("s", "User="+UserId+";Lang="+Lang+";");
        
        HttpResponse response = super.makePostRequest(params, uri);
		return response;
	}
	
	public HttpResponse documentListGet(String r){
		String uri = SERVICE_URL+"/DocumentListGet";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("r", r);
        params.put("s", "User=YOUR_USER_ID;Lang="+Lang+";");
        
        HttpResponse response = super.makePostRequest(params, uri);
		return response;
	}
	
	public HttpResponse requestListGet(String r){
		String uri = SERVICE_URL+"/RequestListGet";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("r", r);
        params.put("s", "User=YOUR_USER_ID;Lang="+Lang+";");
        
        HttpResponse response = super.makePostRequest(params, uri);
		return response;
	}
	
	public HttpResponse documentAndRequestListGet(String r){
		String uri = SERVICE_URL+"/DocumentAndRequestListGet";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("r", r);
        params.put("s", "User=YOUR_USER_ID;Lang="+Lang+";");
        
        HttpResponse response = super.makePostRequest(params, uri);
		return response;
	}
	
	public HttpResponse tweetListGet(String r){
		String uri = SERVICE_URL+"/TweetListGet";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("r", r);
        params.put("s", "User="+UserId+";Lang="+Lang+";");
        
        HttpResponse response = super.makePostRequest(params, uri);
		return response;
	}
	
	public HttpResponse tableListGet(String r){
		String uri = SERVICE_URL+"/TableListGet";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("r", r);
        params.put("s", "User=YOUR_USER_ID;Lang="+Lang+";");
        
        HttpResponse response = super.makePostRequest(params, uri);
		return response;
	}
	
	public HttpResponse documentSetStatus(String r){
		String uri = SERVICE_URL+"/DocumentSetStatus";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("r", r);
        params.put("s", "User=YOUR_USER_ID;Lang="+Lang+";");
        
        HttpResponse response = super.makePostRequest(params, uri);
		return response;
	}
	
	public HttpResponse requestSetStatus(String r){
		String uri = SERVICE_URL+"/RequestSetStatus";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("r", r);
        params.put("s", "User=YOUR_USER_ID;Lang="+Lang+";");
        
        HttpResponse response = super.makePostRequest(params, uri);
		return response;
	}
	
	/**
	 * Like createAnonymous, this sends an empty "s", so the request does not depend on the stored
	 * user or language; r is sent unchanged.
	 */
	public HttpResponse databaseCheckVersion(String r){
		String uri = SERVICE_URL+"/DatabaseCheckVersion";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("r", r);
        params.put("s", "");
        
        HttpResponse response = super.makePostRequest(params, uri);
		return response;
	}
}
