/*
 * Parser engine for REST input that passes parseType to absParserEngine; its parse method has an
 * empty body.
 */
package com.fenvenex.utilities.parser.rest;

import com.fenvenex.utilities.parser.table.absParserEngine;

import java.io.InputStream;

public class RestParserEngine extends absParserEngine {

	public RestParserEngine(int parseType) {
		super(parseType);
	}

	@Override
	public void parse(InputStream inStream) {
	}

}
