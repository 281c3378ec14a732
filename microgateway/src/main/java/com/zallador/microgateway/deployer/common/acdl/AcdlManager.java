/*
 * Loads an ACDL composite asset from XML. loadFromFile opens the file and delegates to
 * loadFromInputStream, which decodes the bytes as UTF-8 and hands the reader to unmarshal, where a
 * new Jackson XmlMapper binds the XML to AcdlCompositeAsset.
 */
package com.zallador.microgateway.deployer.common.acdl;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Main class for working with ACDL assets.
 *
 *
 */
public class AcdlManager{
	private static final String CHARACTER_SET_UTF_8 = "UTF-8";

	/**
	 * Null-aware equality: two nulls count as equal, one null against a non-null value does not.
	 */
	protected static boolean isEqual(final Object first, final Object second) {
		return (first == null && second == null) || (first != null && second != null && first.equals(second));
	}


	public AcdlCompositeAsset loadFromFile(final String fileName) throws Exception {
		return loadFromInputStream(new FileInputStream(fileName));
	}

	public AcdlCompositeAsset loadFromInputStream(final InputStream inputStream) throws Exception {
		Reader reader = null;
		try {
			reader = new InputStreamReader(inputStream, CHARACTER_SET_UTF_8);
			return (AcdlCompositeAsset) unmarshal(reader);
		} finally {
			if (reader != null) {
				// Closing the InputStreamReader also closes the stream it wraps, including the one
				// opened by loadFromFile.
				reader.close();
			}
		}
	}

	protected Object unmarshal(final Reader reader) throws Exception {
		final XmlMapper xmlMapper = new XmlMapper();
		return xmlMapper.readValue(reader, AcdlCompositeAsset.class);
	}
}
