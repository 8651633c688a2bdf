/*
 * Opens, reads and writes files by name, checking the name with ZAUtils.isValid and handing the
 * opened stream to Stream for the actual transfer. Readers open through getAsInputStream and close
 * the file in try-with-resources. Writers open a FileOutputStream in create or append mode. Every
 * failure comes back as ZAUtilsException: GL005 for a missing name, IO001 when a file to read
 * cannot be opened, and IO002 or IO003 for read or write errors.
 */
package com.zoho.iam.utils.io;

import com.zoho.iam.utils.ZAUtils;
import com.zoho.iam.utils.ZAUtilsException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * This class holds the useful methods used to read and write to files
 */

public class File
{
	/**
	 * Get file as InputStream
	 * @param fileName Filename
	 * @return FileInputStream
	 * @throws ZAUtilsException If unable to find file
	 */
	public static FileInputStream getAsInputStream(String fileName) throws ZAUtilsException
	{
		if(!ZAUtils.isValid(fileName))
		{
			throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL005, "fileName");
		}
		try
		{
			// The caller owns the returned stream and must close it.
			return new FileInputStream(fileName);
		}
		catch(FileNotFoundException exp)
		{
			// FileNotFoundException covers both a missing path and one that cannot be opened, such
			// as a directory. The file name goes in the info.
			throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.IO001, exp, fileName);
		}
	}
	
	/**
	 * Read file data as bytes
	 * @param fileName Filename
	 * @return byte[]
	 * @throws ZAUtilsException If unable to find file, or any IO exception occurs during file read
	 */
	public static byte[] readAsBytes(String fileName) throws ZAUtilsException
	{
	    // A ZAUtilsException from opening or reading passes through untouched because it is not an
	    // IOException. Stream.readAsBytes already closes the stream, so the IO002 catch here only
	    // sees a failure from this second close.
	    try(FileInputStream fileInputStream = getAsInputStream(fileName))
	    {
	    	return Stream.readAsBytes(fileInputStream);
	    }
	    catch(IOException exp)
		{
			throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.IO002, exp);
		}
	}
	
	/**
	 * Read file data as String
	 * @param fileName Filename
	 * @param charset Charset
	 * @return String
	 * @throws ZAUtilsException If unable to find file, or any IO exception occurs during file read
	 */
	public static String readAsString(String fileName, Charset charset) throws ZAUtilsException
	{
		try(FileInputStream fileInputStream = getAsInputStream(fileName))
	    {
	    	// A null charset is replaced by the platform default inside Stream.readAsString.
	    	return Stream.readAsString(fileInputStream, charset);
	    }
	    catch(IOException exp)
		{
			throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.IO002, exp);
		}
	}
	
	/**
	 * Write to file
	 * @param fileName Filename
	 * @param append Append
	 * @param data Data
	 * @throws ZAUtilsException If filename unspecified, or any IO exception occurs during file write
	 */
	public static void write(String fileName, boolean append, byte[] data) throws ZAUtilsException
	{
		if(!ZAUtils.isValid(fileName))
		{
			throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL005, "fileName");
		}
		// With append false, an existing file is truncated. A path that cannot be created also
		// lands in the IO003 catch, since FileNotFoundException is an IOException.
		try(FileOutputStream out = new FileOutputStream(fileName, append))
		{
			// Stream.write already closes out itself, so the try-with-resources close is a second
			// close of an already closed file stream.
			Stream.write(out, data);
		}
		catch(IOException exp)
		{
			throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.IO003, exp);
		}
	}
	
	/**
	 * Write to file
	 * @param fileName Filename
	 * @param append Append
	 * @param data Data
	 * @param charset Charset
	 * @throws ZAUtilsException If filename unspecified, or any IO exception occurs during file write
	 */
	public static void write(String fileName, boolean append, String data, Charset charset) throws ZAUtilsException
	{
		if(!ZAUtils.isValid(fileName))
		{
			throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL005, "fileName");
		}
		try(FileOutputStream out = new FileOutputStream(fileName, append))
		{
			// The text is encoded with charset, or with the platform default when charset is null,
			// before the bytes are written.
			Stream.write(out, data, charset);
		}
		catch(IOException exp)
		{
			throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.IO003, exp);
		}
	}
}
