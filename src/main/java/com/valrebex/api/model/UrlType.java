/*
 * URL kinds; VideoData takes its video and mobile ones as playback URLs.
 */
package com.valrebex.api.model;

public enum UrlType
{
	video, mobile, photo, file
}
