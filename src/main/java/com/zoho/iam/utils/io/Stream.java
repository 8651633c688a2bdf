/*
 * Moves bytes between streams: reads an InputStream fully into memory, writes bytes or encoded
 * text to an OutputStream, copies one stream to another, and closes several streams at once. Each
 * transfer wraps the given stream in a buffered one inside try-with-resources, so the caller's
 * stream is closed when the method returns. IO errors are wrapped in ZAUtilsException: IO002 for
 * reads, IO003 for writes, IO004 for copies and IO005 for closing.
 */
package com.zoho.iam.utils.io;

import com.zoho.iam.utils.ZAUtilsException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * This class holds methods that are used for stream transfer
 */

public class Stream
{
	/**
	 * Read data from InputStream as bytes
	 * @param inputStream InputStream
	 * @return byte[]
	 * @throws ZAUtilsException If null IP stream, or any IO exception occurred while reading
	 */
	public static byte[] readAsBytes(InputStream inputStream) throws ZAUtilsException
	{
		if(inputStream == null)
		{
			throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL005, "inputStream");
		}
		// Closing bufStream at the end also closes inputStream, so the stream cannot be read again
		// afterwards.
		try(BufferedInputStream bufStream = new BufferedInputStream(inputStream))
		{
			try(ByteArrayOutputStream byteStream = new ByteArrayOutputStream())
			{
				int curRead;
			    // Data is read in chunks of up to 1024 bytes, and only the curRead bytes actually
			    // filled are copied. read returns -1 at end of stream, so an empty stream yields
			    // an empty array.
			    byte[] bytes = new byte[1024];
			    while ((curRead = bufStream.read(bytes)) != -1)
			    {
			        byteStream.write(bytes, 0, curRead);
			    }
			    return byteStream.toByteArray();
			}
		}
		catch(IOException exp)
		{
			throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.IO002, exp);
		}
	}
	
	/**
	 * Read data from InputStream as string
	 * @param inputStream InputStream
	 * @param charset Charset
	 * @return String
	 * @throws ZAUtilsException If null IP stream, or any IO exception occurred while reading
	 */
	public static String readAsString(InputStream inputStream, Charset charset) throws ZAUtilsException
	{
		// The whole content is decoded at once, so a multi-byte character split across two buffer
		// reads still decodes correctly. A null charset means the platform default.
		return new String(readAsBytes(inputStream),(charset == null ? Charset.defaultCharset() : charset));
	}
	
	/**
	 * Write data to OutputStream
	 * @param outputStream OutputStream
	 * @param data Data
	 * @throws ZAUtilsException If data/output stream is null, or any IO exception occurred while writing
	 */
	
	public static void write(OutputStream outputStream , byte[] data) throws ZAUtilsException
	{
		// data is checked before outputStream, so when both are null the info names data.
		if(data == null)
		{
			throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL005, "data");
		}
		if(outputStream == null)
		{
			throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL005, "outputStream");
		}
		// Closing the buffered wrapper flushes it and then closes outputStream. Without that
		// flush, written bytes could stay in the buffer.
		try(BufferedOutputStream outStream = new BufferedOutputStream(outputStream))
		{
			outStream.write(data);
		}
		catch(IOException exp)
		{
			throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.IO003, exp);
		}
	}
	
	/**
	 * Write data to OutputStream
	 * @param outputStream OutputStream
	 * @param data Data
	 * @param charset Charset
	 * @throws ZAUtilsException If data/output stream is null, or any IO exception occurred while writing
	 */
	public static void write(OutputStream outputStream , String data, Charset charset) throws ZAUtilsException
	{
		if(data == null)
		{
			throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL005, "data");
		}
		// The text is encoded before delegating, so a null outputStream is only reported by the
		// byte version, after encoding.
		write(outputStream, data.getBytes(charset == null ? Charset.defaultCharset() : charset));
	}
	
	/**
	 * Copies InputStream to OutputStream
	 * @param inputStream InputStream
	 * @param outputStream OutputStream
	 * @throws ZAUtilsException If input/output stream is null, or any IO exception occurred during copying
	 */
	public static void copy(InputStream inputStream, OutputStream outputStream) throws ZAUtilsException
	{
		if(inputStream == null)
		{
			throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL005, "inputStream");
		}
		if(outputStream == null)
		{
			throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL005, "outputStream");
		}
		
		try(BufferedInputStream inStream = new BufferedInputStream(inputStream))
		{
			// Closing outStream flushes the last partial buffer into outputStream. Both caller
			// streams are closed once copying ends.
			try(BufferedOutputStream outStream = new BufferedOutputStream(outputStream))
			{
				int curRead;
			    byte[] bytes = new byte[1024];
			    // Bytes move in chunks of up to 1024. An IOException from either the read or the
			    // write is reported as IO004.
			    while ((curRead = inStream.read(bytes)) != -1)
			    {
			        outStream.write(bytes, 0, curRead);
			    }
			}
		}
		catch(IOException exp)
		{
			throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.IO004, exp);
		}
	}
	
	/**
	 * Close IO streams
	 * @param streams Streams
	 * @throws ZAUtilsException If streams are null, or any IO exception occurred during closing streams
	 */
	public static void safeClose(Closeable... streams) throws ZAUtilsException
	{
		if(streams == null)
		{
			// A null array is reported as GL006 with empty info, while null entries inside the
			// array are skipped.
			throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL006, "");
		}
		IOException failure = null;
		try
		{
			for(Closeable stream : streams)
			{
				if(stream != null)
				{
					try { stream.close(); } catch(IOException exp) { failure = failure == null ? exp : failure; }
				}
			}
			if(failure != null) throw failure;
		}
		catch(IOException exp)
		{
			// Every stream is closed; the first IOException is then reported as IO005.
			throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.IO005, exp);
		}
	}
}
