package com.valrebex.api.model;

/**
 * Upload target, read from params: endpoint, host and max_file_size.
 */
public class UploadTicket extends IdData
{
	// XML START : params
	public String endpoint;
	public String host;
	public long max_file_size;
	// XML END : params

	public UploadTicket()
	{
	}
}
