/*
 * Names the upload transfer methods: post and streaming.
 */
package com.valrebex.api.model;

public enum UploadMethod
{
	post, streaming
}
