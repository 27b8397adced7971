/*
 * Produces random UUID strings in the standard 36-character hyphenated form.
 */
package com.fenvenex.utilities.string;

import java.util.UUID;

public class UuidUtil {
	public static String generate() {
		return UUID.randomUUID().toString();
	}
	
	//testing code
	public static void main(String[] args) {
		System.out.println(UuidUtil.generate());
	}
}
