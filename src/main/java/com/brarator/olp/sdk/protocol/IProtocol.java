/*
 * Defines a request-response exchange over raw bytes or over strings encoded with a named charset.
 */
package com.brarator.olp.sdk.protocol;

public interface IProtocol {
	
	public byte[] send(byte[] msg) throws Exception;

	public String send(String msgStr, String encoding) throws Exception;
}
