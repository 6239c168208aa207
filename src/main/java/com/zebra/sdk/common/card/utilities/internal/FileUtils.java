package com.zebra.sdk.common.card.utilities.internal;


import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.security.ProtectionDomain;

import org.apache.commons.io.IOUtils;

/**
 * Static helpers for file paths, classpath resources and reading whole files into memory.
 */
public class FileUtils {

	/**
	 * Deletes a file.
	 * @param filePath path of the file to delete.
	 * @return true if the file was deleted.
	 */
	public static boolean delete(String filePath) {
		File file = new File(filePath);
		return file.delete();
	}
	
	/**
	 * Checks whether a file exists.
	 * @param filePath path of the file to check.
	 * @return true if the file exists.
	 */
	public static boolean exists(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * Determine the extension of a file path. This is based solely on the path and does not actually check the contents
	 * of the file itself.
	 * @param filePath the path of the file path you wish to check.
	 * @return the extension of the file path.
	 */
	public static String getExtension(String filePath) {
		//Parse out the extension
		String[] fileSplit = new File(filePath).getName().split("\\.");
		// "a.b.txt" splits into three parts and yields "txt"; "README" yields one part and an
		// empty string, and so does "file." because split drops trailing empty parts.
		if (fileSplit.length > 1) {
			return fileSplit[fileSplit.length - 1];
		} else {
			//This file has no file extension
			return "";
		}
	}
	
	/**
	 * This method gets the path from protection domain code source location, and returns it as a string to
	 * client.
	 * @param obj the class type.
	 * @return the path of the directory containing the jar file on which it resides. Null if the class has no
	 *         protection domain or its code source has no location.
	 * @throws URISyntaxException
	 */
	public static <T> String getJarFilePath(Class<T> obj) throws URISyntaxException {
		ProtectionDomain protectionDomain = obj.getProtectionDomain();
		CodeSource codeSource = protectionDomain == null ? null : protectionDomain.getCodeSource();
		if (codeSource != null && codeSource.getLocation() != null) {
			// Converting the location to a URI decodes escapes such as %20 in the path. The parent
			// directory of the jar or class folder is returned, not the jar itself.
			return (new File(codeSource.getLocation().toURI().getPath())).getParentFile().getPath();
		}
		return null;
	}

	/**
	 * Reads the whole file into one array sized from File.length(), so the file length must fit in
	 * an int.
	 */
	public static byte[] read(String filePath) throws IOException {
		File file = new File(filePath);
		InputStream in = null;
		DataInputStream dis = null;

		try {
			in = new FileInputStream(file);
			dis = new DataInputStream(in);

			byte[] bData = new byte[(int) file.length()];
			dis.readFully(bData, 0, bData.length);
			return bData;
		} finally {
			if (dis != null) {
				dis.close();
			}
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Reads a resource from the "/resources/" folder of the class path.
	 *
	 * @param classType - the class used to load the resource
	 * @param resourceFilename - the resource filename
	 * @return the resource as a byte array, or null if the resource does not exist
	 * @throws IOException
	 */
	public static <T> byte[] readResourceData(Class<T> classType, String resourceFilename) throws IOException {
		// get the data from the resource file
		byte[] resourceData = null;
		InputStream inStream = null;
		BufferedInputStream bufStream = null;
		try {
			inStream = classType.getResourceAsStream("/resources/" + resourceFilename);
			if (null == inStream) {
				return null;
			}

			bufStream = new BufferedInputStream(inStream);
			// The stream is read to its end, since available() need not report the full
			// resource size.
			resourceData = IOUtils.toByteArray(bufStream);
		} finally {
			// closeQuietly ignores null and swallows close errors, so closing never replaces the
			// read result or an exception already thrown.
			IOUtils.closeQuietly(bufStream);
			IOUtils.closeQuietly(inStream);
		}

		// return the resource file data
		return resourceData;
	}
}
