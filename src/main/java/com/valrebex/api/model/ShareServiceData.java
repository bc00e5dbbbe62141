package com.valrebex.api.model;

/**
 * upload and like are int fields, so the 0/1 boolean conversion does not apply.
 */
public class ShareServiceData extends VimeoData
{
	// XML START : params
	public int upload;
	public int like;
	public String id;
	public String service;
	public String token;
	public String token_secret;
	// XML END : params
}
