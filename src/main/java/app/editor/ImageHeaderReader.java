/*
 * Finds an image's EXIF orientation or its format by trying a list of Glide header parsers in
 * order until one gives a known answer. Input can be a rewindable file descriptor, an InputStream
 * or a ByteBuffer. Each input wraps its source in a small callback that runOrientationParsers or
 * runTypeParsers calls once per parser. Between parsers, the callback returns the source to its
 * start so the next parser sees the same bytes.
 */
package app.editor;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class ImageHeaderReader
{

	public interface OrientationParser
	{
		int parseOrientation(ImageHeaderParser parser) throws IOException;
	}

	public interface TypeParser
	{
		ImageType parseType(ImageHeaderParser parser) throws IOException;
	}

	/**
	 * Opens a fresh buffered stream on the descriptor for each parser, then closes it and rewinds
	 * again in finally. The next parser, or the caller, therefore starts from offset zero even if
	 * this parser throws.
	 */
	public static int getOrientationFromFile(final List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder source, final ArrayPool byteArrayPool) throws IOException
	{
		return runOrientationParsers(parsers, new OrientationParser()
		{
			@Override
			public int parseOrientation(ImageHeaderParser parser) throws IOException
			{
				InputStream is = null;
				try
				{
					is = new RecyclableBufferedInputStream(new FileInputStream(source.rewindAndGet().getFileDescriptor()), byteArrayPool);
					return parser.getOrientation(is, byteArrayPool);
				}
				finally
				{
					if (is != null)
					{
						try
						{
							is.close();
						}
						catch (IOException e)
						{
							// no-op
						}
					}
					source.rewindAndGet();
				}
			}
		});
	}

	public static int getOrientationFromStream(List<ImageHeaderParser> parsers, InputStream is, final ArrayPool byteArrayPool) throws IOException
	{
		// A null stream gives UNKNOWN_ORIENTATION without consulting any parser.
		if (is == null)
		{
			return ImageHeaderParser.UNKNOWN_ORIENTATION;
		}

		// mark and reset are needed to replay the header for each parser, so a stream without mark
		// support is wrapped in Glide's recyclable buffered stream.
		if (!is.markSupported())
		{
			is = new RecyclableBufferedInputStream(is, byteArrayPool);
		}
		// The mark stays valid for 5 * 1024 * 1024 = 5,242,880 bytes. A parser that reads past
		// that many bytes makes the later reset fail.
		is.mark(5 * 1024 * 1024);
		final InputStream markedStream = is;
		return runOrientationParsers(parsers, new OrientationParser()
		{
			@Override
			public int parseOrientation(ImageHeaderParser parser) throws IOException
			{
				try
				{
					return parser.getOrientation(markedStream, byteArrayPool);
				}
				finally
				{
					// Resetting in finally returns the stream to the mark even when a parser
					// throws, so the next parser in the list starts at the header.
					markedStream.reset();
				}
			}
		});
	}

	/**
	 * Returns the first result that is not UNKNOWN_ORIENTATION. An empty list, or a list where
	 * every parser gives up, yields UNKNOWN_ORIENTATION. An IOException from any parser stops the
	 * loop and propagates.
	 */
	public static int runOrientationParsers(List<ImageHeaderParser> parsers, OrientationParser parser) throws IOException
	{
		for (int i = 0, size = parsers.size(); i < size; i++)
		{
			ImageHeaderParser currentParser = parsers.get(i);
			int result = parser.parseOrientation(currentParser);
			if (result != ImageHeaderParser.UNKNOWN_ORIENTATION)
			{
				return result;
			}
		}
		return ImageHeaderParser.UNKNOWN_ORIENTATION;
	}

	/**
	 * Same reopen-close-rewind cycle as getOrientationFromFile, but asks each parser for the image
	 * type.
	 */
	public static ImageType getTypeFromFile(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder source, final ArrayPool byteArrayPool) throws IOException
	{
		return runTypeParsers(parsers, new TypeParser()
		{
			@Override
			public ImageType parseType(ImageHeaderParser parser) throws IOException
			{
				InputStream is = null;
				try
				{
					is = new RecyclableBufferedInputStream(new FileInputStream(source.rewindAndGet().getFileDescriptor()), byteArrayPool);
					return parser.getType(is);
				}
				finally
				{
					if (is != null)
					{
						try
						{
							is.close();
						}
						catch (IOException e)
						{
							// no-op
						}
					}
					source.rewindAndGet();
				}
			}
		});
	}

	public static ImageType getTypeFromStream(List<ImageHeaderParser> parsers, InputStream is, final ArrayPool byteArrayPool) throws IOException
	{
		// A null stream gives UNKNOWN without consulting any parser.
		if (is == null)
		{
			return ImageType.UNKNOWN;
		}

		if (!is.markSupported())
		{
			is = new RecyclableBufferedInputStream(is, byteArrayPool);
		}
		// Same 5,242,880-byte mark as the orientation path. Every parser's reads must stay within
		// it for the reset in finally to succeed.
		is.mark(5 * 1024 * 1024);
		final InputStream markedStream = is;
		return runTypeParsers(parsers, new TypeParser()
		{
			@Override
			public ImageType parseType(ImageHeaderParser parser) throws IOException
			{
				try
				{
					return parser.getType(markedStream);
				}
				finally
				{
					markedStream.reset();
				}
			}
		});
	}

	/**
	 * Hands the same buffer to every parser without rewinding it here. A null buffer yields
	 * UNKNOWN.
	 */
	public static ImageType getTypeFromBuffer(List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer) throws IOException
	{
		if (byteBuffer == null)
		{
			return ImageType.UNKNOWN;
		}

		return runTypeParsers(parsers, new TypeParser()
		{
			@Override
			public ImageType parseType(ImageHeaderParser parser) throws IOException
			{
				return parser.getType(byteBuffer);
			}
		});
	}

	/**
	 * First non-UNKNOWN type wins. For example, if the list holds parsers A and B, A returns
	 * UNKNOWN and B returns JPEG, the result is JPEG. An empty list returns UNKNOWN.
	 */
	public static ImageType runTypeParsers(List<ImageHeaderParser> parsers, TypeParser parser) throws IOException
	{
		for (int i = 0, size = parsers.size(); i < size; i++)
		{
			ImageHeaderParser currentParser = parsers.get(i);
			ImageType result = parser.parseType(currentParser);
			if (result != ImageType.UNKNOWN)
			{
				return result;
			}
		}
		return ImageType.UNKNOWN;
	}
}
