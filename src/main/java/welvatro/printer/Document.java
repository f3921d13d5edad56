/*
 * Collects a printer document's body as bytes, with helpers that append text, raw bytes or single
 * bytes. It also holds page-wide settings, the default font and landscape, for subclasses to use
 * when they build the final stream. Font names are checked against a length fixed per language.
 */
package welvatro.printer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Base class of the printer documents. Every write appends to the document body in call order;
 * each subclass wraps that body in its printer language's commands in getDocumentData.
 */
public abstract class Document
{
	/** The escape character that starts the printer commands. */
	public static final char ESC = 0x1B;
	/** Ends each EZ element and each LP text line. */
	public static final String EOL = "\r\n";

	/**
	 * Selects which parameters apply to an element.
	 */
	protected static enum PrintingType
	{
		General,
		Line,
		Barcode,
		Barcode417,
		Image
	}

	/** The document body. */
	protected ByteArrayOutputStream m_Document = new ByteArrayOutputStream();
	/** The length every font name of this printer language must have. */
	protected int m_FontNameLength = 0;
	private String m_DefaultFont = "";
	private boolean m_IsLandscapeMode = false;

	/**
	 * @return The font used where the parameters name none.
	 */
	public String getDefaultFont()
	{
		return m_DefaultFont;
	}

	/**
	 * Sets the font used where the parameters name none.
	 * @param fontName The font name, m_FontNameLength characters long.
	 * @throws IllegalArgumentException
	 */
	public void setDefaultFont(String fontName) throws IllegalArgumentException
	{
		m_DefaultFont = checkFontName(fontName, m_FontNameLength);
	}

	/**
	 * Refuses a font name that is null or not of the printer language's length.
	 * @return The font name.
	 * @throws IllegalArgumentException
	 */
	static String checkFontName(String fontName, int length) throws IllegalArgumentException
	{
		// The length must match exactly: with length 5, "MF204" passes and "MF20" throws. Null is
		// refused before its length is read, so no NullPointerException escapes.
		if(fontName == null || fontName.length() != length){
			throw new IllegalArgumentException("Parameter 'fontName' must be "+length+" characters in length.");
		}
		return fontName;
	}

	/**
	 * @return Whether the whole page is printed in landscape.
	 */
	public boolean getIsLandscapeMode()
	{
		return m_IsLandscapeMode;
	}

	/**
	 * Sets whether the whole page is printed in landscape.
	 * @param isLandscape True for landscape.
	 */
	public void setIsLandscapeMode(boolean isLandscape)
	{
		m_IsLandscapeMode = isLandscape;
	}

	/**
	 * Appends text, one byte per character (ISO-8859-1).
	 */
	protected static void addToDoc(ByteArrayOutputStream stream, String data)
	{
		// Latin-1 gives one byte per character. String.getBytes replaces characters outside it
		// with '?', so they print as question marks instead of failing.
		addToDoc(stream, data.getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * Appends raw bytes.
	 */
	protected static void addToDoc(ByteArrayOutputStream stream, byte[] data)
	{
		stream.write(data, 0, data.length);
	}

	/**
	 * Appends a single byte.
	 */
	protected static void addToDoc(ByteArrayOutputStream stream, byte data)
	{
		// ByteArrayOutputStream keeps the low eight bits of the int, so a negative byte such as
		// (byte) 0xFF is written as 0xFF.
		stream.write(data);
	}

	/**
	 * Gets the entire document data stream, with the commands of its printer language.
	 * @return The printing document's data stream.
	 */
	public abstract byte[] getDocumentData();
}
