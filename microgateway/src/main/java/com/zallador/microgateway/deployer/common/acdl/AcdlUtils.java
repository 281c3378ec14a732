package com.zallador.microgateway.deployer.common.acdl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.codec.binary.Base64;

/**
 * This class contains utility methods for working with assets ACDL data.
 *
 */
public final class AcdlUtils {

	/**
	 * Constructor
	 */
	private AcdlUtils() {
		/*
		 * This is a class with only static methods and it should not be instantiated
		 */
	}

	/**
	 * Native Asset Separator
	 */
	private static final String NATIVE_ASSET_SEPARATOR = ";";

	private static final String NATIV_ASSET_PROPERTY_SUFFIX = ".native.assets";

	/**
	 * Map with the native assets identifiers (keys) and a list with the string patterns that identify the native asset references (values).
	 */
	private static Map<String, List<String>> nativeAssets = new HashMap<String, List<String>>();

	/**
	 * Loads the native asset patterns from nativeassets.properties; a system property with the same key overrides the file value.
	 */
	static {
		final InputStream inStream = AcdlUtils.class.getResourceAsStream("/com/webmethods/deployer/common/acdl/nativeassets.properties");
		final Properties properties = new Properties();
		try (inStream) {
			properties.load(inStream);
			final Enumeration<Object> propEnum = properties.keys();
			while (propEnum.hasMoreElements()) {
				final String assetPropertyKey = (String) propEnum.nextElement();
				// A JVM system property with the same key replaces the file value. Keys that
				// appear only as system properties are never read, because iteration runs over the
				// file's keys.
				String nativeAssetsList = System.getProperty(assetPropertyKey, properties.getProperty(assetPropertyKey));
				if (nativeAssetsList != null) {
					List<String> listOfAssets = new ArrayList<String>();
					StringTokenizer tokenizer = new StringTokenizer(nativeAssetsList, NATIVE_ASSET_SEPARATOR);
					while (tokenizer.hasMoreTokens()) {
						String nativeAsset = tokenizer.nextToken();
						// Empty and whitespace-only entries are dropped. Other entries are stored
						// untrimmed, so " abc" only matches names that start with a space.
						if (nativeAsset.trim().length() > 0) {
							listOfAssets.add(nativeAsset);
						}
					}
					// The map is filled once, while the class initialises. Later changes to system
					// properties have no effect.
					nativeAssets.put(assetPropertyKey, listOfAssets);
				}
			}
		} catch (final IOException e) {
			// unreadable properties leave the native asset map empty
		}
	}

	/**
	 * Check if the specified asset is native.
	 *
	 * @param assetName
	 *            name of the asset to be checked
	 * @param productNamespace
	 *            the product namespace of the asset which is to be checked
	 * @return boolean flag which indicates if the specified asset is native or not
	 */
	public static boolean isNativeAsset(final String assetName, final AcdlConstants.SAGApplicationNs productNamespace) {
		boolean retVal = false;
		// The key is the enum constant name plus the suffix, for example
		// "APIGateway.native.assets".
		final String propertyKey = productNamespace.name().concat(NATIV_ASSET_PROPERTY_SUFFIX);
		final List<String> listOfNativeAssets = nativeAssets.get(propertyKey);
		if (listOfNativeAssets != null) {
			for (final String asset : listOfNativeAssets) {
				// This is a prefix match: an entry "pub" marks both "pub" and "public.x" as
				// native. A namespace with no configured list is never native.
				if (assetName.startsWith(asset)) {
					retVal = true;
					break;
				}
			}
		}
		return retVal;
	}

	/**
	 * Decode an event type asset ID that was encoded by {@link #encodeEventTypeAssetId(String)}.
	 * @param encodedAssetId
	 *            asset ID of the event type asset
	 * @throws RuntimeException
	 *             in case of inability to extract ID
	 * @return asset ID of original event type asset
	 */
	public static String decodeEventTypeAssetId(final String encodedAssetId) throws RuntimeException {
		/* Last dot after xsd prefix */
		final String xsdPrefix = AcdlConstants.SAGAssetType.EDA_XSD.getImplType() + ".";
		// This finds the first "XSD." anywhere in the ID, and requires at least one character
		// after it.
		final int end = encodedAssetId.indexOf(xsdPrefix);
		String result = encodedAssetId;
		if (end != -1 && end + xsdPrefix.length() < encodedAssetId.length()) {
			String nameAndEncoded = encodedAssetId.substring(end + xsdPrefix.length());
			/* search last dot to separate name from encoded id: the name may hold dots, Base64 holds none */
			final int lastDotIndex = nameAndEncoded.lastIndexOf('.');
			if (lastDotIndex != -1 && lastDotIndex + 1 < nameAndEncoded.length()) {
				final String encoded = nameAndEncoded.substring(lastDotIndex + 1);

				final StringBuilder builder = new StringBuilder(AcdlConstants.SAGAssetType.EDA_XSD.getImplType());
				builder.append('.');
				// Rebuilds "XSD." plus the decoded original suffix. So encoding "XSD.{ns}Order"
				// and then decoding the result gives "XSD.{ns}Order" again.
				builder.append(new String(Base64.decodeBase64(encoded.getBytes())));
				result = builder.toString();
			} else {
				final String msg = String.format("Encoded asset ID has incorrect format. It should follow: '%s<name>.<encoded_id>'. Current ID is: %s",
					xsdPrefix, encodedAssetId);
				throw new RuntimeException(msg);
			}
		} else {
			final String msg = String.format("Encoded asset ID has incorrect format. It should follow: '%s<name>.<encoded_id>'. Current ID is: %s",
				xsdPrefix, encodedAssetId);
			throw new RuntimeException(msg);
		}
		return result;
	}

	/**
	 * Encode event type asset ID as "XSD.&lt;name&gt;.&lt;Base64 of the part after the first dot&gt;". If asset ID is not an XSD asset ID it is
	 * returned unchanged.
	 * @param assetId
	 *            asset ID of the event type asset
	 * @return encoded asset ID
	 */
	public static String encodeEventTypeAssetId(final String assetId) {
		String result = assetId;
		// IDs without a dot, or whose first segment is not "XSD", are returned unchanged.
		final int end = assetId.indexOf('.');
		if (end == -1) {
			return result;
		}
		final String type = assetId.substring(0, end);
		if (AcdlConstants.SAGAssetType.EDA_XSD.getImplType().equals(type)) {
			final StringBuilder builder = new StringBuilder(AcdlConstants.SAGAssetType.EDA_XSD.getImplType());
			builder.append('.');
			/*
			 * The name starts after the last '}' which ends the namespace part of the assetId.
			 * +1 is used to exclude '}'
			 */
			int nameIndex = assetId.lastIndexOf('}') + 1;
			/*
			 * Maybe no '}' in assetId but then next '.' can be used
			 */
			if (nameIndex <= 0) {
				// With no '}', the name is everything after the first dot. For example,
				// "XSD.Order" gives the name "Order".
				nameIndex = end + 1;
			}
			final String name = assetId.substring(nameIndex);
			builder.append(name);
			builder.append('.');
			// The payload is everything after the first dot, namespace included. For
			// "XSD.{ns}Order" the result is "XSD.Order." followed by the Base64 of "{ns}Order".
			builder.append(new String(Base64.encodeBase64(assetId.substring(end + 1).getBytes())));
			result = builder.toString();
		}
		return result;
	}

}
