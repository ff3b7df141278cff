/*
 * Shared string constants for the server base path and for the host that serves images.
 */
package com.telnonix.tshirt.constatnt;

/**
 * 地址
 * 
 */
public interface Urls {
	public static final String host = "http://203.0.113.10:8080/Tshirtmis";
	public static final String imageHost = "http://203.0.113.10:8080";
}
