/*
 * Reads the property on every call, so a value set at run time applies to the next URL requested.
 */
package com.ralnevan.android;

/**
 * The ad server, read from the Java system property ralnevan.server.
 */
public class ServerConfig {
	private static final ServerConfig instance = new ServerConfig();

	public static ServerConfig getInstance() {
		return instance;
	}

	public String getServerUrl() {
		return System.getProperty("ralnevan.server", "http://localhost:8080");
	}
}
