package com.zenvavan.modulescan.data.cloud;

import java.nio.charset.StandardCharsets;

/**
 * Encodes a command for the sync server's postCommand: the hex of its UTF-8 bytes, which the
 * server decodes.
 */
public class EncryptCommands
{
	public static String CryptHEX(String plain)
	{
		StringBuilder hex = new StringBuilder();
		for (byte b : plain.getBytes(StandardCharsets.UTF_8))
		{
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}
}
