package com.alvevia.bestvideodownloader.net;

/**
 * Contains the standard HTTP methods
 */
public interface HttpMethod {

	/**
	 * Local codes for ServiceHandler's switch. They differ from Volley's Request.Method values.
	 */
	public static final int GET = 1;
	public static final int POST = 2;
	public static final int PUT = 3;
	public static final int DELETE = 4;
}
