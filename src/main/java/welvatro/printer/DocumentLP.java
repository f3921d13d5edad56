package welvatro.printer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

/**
 * This class provides a command set to generate a low-level printer document
 * compatible with LP printers.
 */
public class DocumentLP extends Document
{
	/**
	 * Allows determination of the character set to use.
	 */
	public static enum CharacterSet
	{
		USA('0', "USA"),			// 00-7F USA
		France('1', "France"),		// 00-7F France
		Germany('2', "Germany"),	// 00-7F Germany
		UK('3', "UK"),				// 00-7F United Kingdom
		Denmark('4', "Denmark"),	// 00-7F Denmark
		Sweden('5', "Sweden"),		// 00-7F Sweden
		Italy('6', "Italy"),		// 00-7F Italy
		Spain('7', "Spain");		// 00-7F Spain
		
		/**
		 * getDocumentData turns this digit into the numeric ESC R argument.
		 */
		private final char m_Value;
		private final String m_Name;

		/** Creates the character set with its value and name. */
		private CharacterSet(char value, String name)
		{
			m_Value = value;
			m_Name = name;
		}
		
		/**
		 * @return The character set value.
		 */
		public char value()
		{
			return m_Value;
		}
		
		/**
		 * @return The character set name.
		 */
		public String named()
		{
			return m_Name;
		}		
	}

	private int m_LineSpacing = 0;
	private int m_FormLength = 0;
	private CharacterSet m_CharacterRemap = CharacterSet.USA;

	/**
	 * Construct for the document class for LP printers.
	 * @param fontName
	 * @throws IllegalArgumentException
	 */
	public DocumentLP(String fontName) throws IllegalArgumentException
	{
		// This is set before the default font is assigned.
		super.m_FontNameLength = 1;
		setDefaultFont(fontName);
	}

	/**
	 * @return The page length in lines of text.
	 */
	public int getPageLength()
	{
		return m_FormLength;
	}

	/**
	 * Determines the number of lines on pages.
	 * @param textLines Form length in lines; 0-255 lines.
	 * @throws IllegalArgumentException
	 */
	public void setPageLength(int textLines) throws IllegalArgumentException
	{
		if(textLines < 0 || textLines > 255){
			throw new IllegalArgumentException("Parameter 'textLines' must be from 0 to 255, a value of "+textLines+" was given.");
		}
		m_FormLength = textLines;
	}

	/**
	 * @return The line spacing in dot lines.
	 */
	public int getLineSpacing()
	{
		return m_LineSpacing;
	}

	/**
	 * Sets the line spacing value in dot lines.
	 * @param dotLines Number of dot lines; 0-255 dot lines.
	 * @throws IllegalArgumentException
	 */
	public void setLineSpacing(int dotLines) throws IllegalArgumentException
	{
		if(dotLines < 0 || dotLines > 255){
			throw new IllegalArgumentException("Parameter 'dotLines' must be from 0 to 255, a value of "+dotLines+" was given.");
		}
		m_LineSpacing = dotLines;
		// Values 128 to 255 become negative Java bytes with the same bit pattern, so 200 is sent
		// as 0xC8.
		byte commandValue = (byte)dotLines;
		// The command is written at this point in the stream. getDocumentData also emits ESC A
		// with the last stored value at the start of the document.
		addToDoc(m_Document, ESC+"A");
		addToDoc(m_Document, commandValue);
	}

	/**
	 * @return The character set used for printing.
	 */
	public CharacterSet getCharacterRemap()
	{
		return m_CharacterRemap;
	}

	/**
	 * Sets the character set remap value.
	 * @param characterSet The character set.
	 * @throws IllegalArgumentException
	 */
	public void setCharacterRemap(CharacterSet characterSet) throws IllegalArgumentException
	{
		if(characterSet == null){
			throw new IllegalArgumentException("Parameter 'characterSet' cannot be null.");
		}
		// The value is only stored here. It takes effect as ESC R in getDocumentData.
		m_CharacterRemap = characterSet;
	}

	/**
	 * Writes the specified text to print. This version of writeText only allows
	 * the most basic text attributes. Use another writeText method that accepts
	 * parameters to get all available text attributes.
	 * @param textString The text to be printed.
	 * @throws IllegalArgumentException
	 */
	public void writeText(String textString) throws IllegalArgumentException
	{
		//Write the text with default parameters.
		writeText(textString, new ParametersLP());
	}

	/**
	 * Writes a line of text to the device followed by an end of line.
	 * @param textString The text to be printed.
	 * @param parameters The additional parameters associated with the text string to be printed.
	 * @throws IllegalArgumentException
	 */
	public void writeText(String textString, ParametersLP parameters) throws IllegalArgumentException
	{
		if(textString == null){
			throw new IllegalArgumentException("Parameter 'textString' was null.");
		}
		if(parameters == null){
			throw new IllegalArgumentException("Parameter 'parameters' was null.");
		}
		//Get the parameter strings.
		byte[] paramString = parameterString(parameters, PrintingType.General);
		byte[] paramEndString = parameterEndString(parameters, PrintingType.General);
		//Add the printable data to the document.
		addToDoc(m_Document, paramString);
		addToDoc(m_Document, textString);
		addToDoc(m_Document, paramEndString);
		addToDoc(m_Document, EOL);
	}

	/**
	 * Writes the specified text to print. This version of writeTextPartial only
	 * allows the most basic text attributes. Use another writeTextPartial method
	 * that accepts parameters to get all available text attributes.
	 * @param textString The text to be printed.
	 * @throws IllegalArgumentException
	 */
	public void writeTextPartial(String textString) throws IllegalArgumentException
	{
		//Write the text with default parameters.
		writeTextPartial(textString, new ParametersLP());
	}

	/**
	 * Writes the specified text to print without advancing the print head to
	 * the next line. This allows multiple strings to be printed on the same
	 * line.
	 * @param textString The text to be printed.
	 * @param parameters The additional parameters associated with the text string to be printed.
	 * @throws IllegalArgumentException
	 */
	public void writeTextPartial(String textString, ParametersLP parameters) throws IllegalArgumentException
	{
		if(textString == null){
			throw new IllegalArgumentException("Parameter 'textString' was null.");
		}
		if(parameters == null){
			throw new IllegalArgumentException("Parameter 'parameters' was null.");
		}
		//Get the parameter strings.
		byte[] paramString = parameterString(parameters, PrintingType.General);
		byte[] paramEndString = parameterEndString(parameters, PrintingType.General);
		//Add the printable data to the document.
		addToDoc(m_Document, paramString);
		addToDoc(m_Document, textString);
		addToDoc(m_Document, paramEndString);
	}

	/**
	 * Writes an image to the printing device as monochrome graphics. Pixels
	 * whose summed RGB components are below 384 are printed as black.
	 * @param imageObject The image to be printed
	 * @param printHeadWidth The printer print head width in dots. Images will
	 * be cropped if greater than the print head width.
	 * @throws IllegalArgumentException
	 */
	public void writeImage(BufferedImage imageObject, int printHeadWidth) throws IllegalArgumentException
	{
		if(imageObject == null){
			throw new IllegalArgumentException("Parameter 'imageObject' was null.");
		}
		if(printHeadWidth < 1){
			throw new IllegalArgumentException("Parameter 'printHeadWidth' must be greater than 0.");
		}

		int height = imageObject.getHeight();
		int width = imageObject.getWidth();

		int blanklineCount = 0;
		// This rounds the print-head width up to whole bytes, so 384 dots gives 48 bytes and 385
		// dots gives 49. Bytes past the image width are never written and stay 0, which prints
		// nothing.
		byte[] dataline = new byte[(printHeadWidth+7)>>3];
		int[]  imageData = new int[width * height];

		//Pull all the image pixel data into a linear array.
		imageObject.getRGB(0, 0, width, height, imageData, 0, width);

		//Begin the image block
		addToDoc(m_Document, ESC+"B"); //Graphics

		//Loop through all the lines of data
		for(int row=0; row<height; row++){
			boolean blankLine = true;
			//Loop through the pixel data packing 8 pixels into each byte
			for(int index=0; index<width; index+=8){
				byte currentByte = 0;
				int offset = row*width + index;

				//Do not process data off the print head.
				if(index >= printHeadWidth){
					break;
				}

				// Pixels past the image width count as white so they never print. The alpha
				// channel is masked off, so a transparent black pixel prints black.
				int value = (index + 0) < width ? imageData[offset + 0] & 0xffffff : 0xffffff;
				// R+G+B ranges from 0 to 765. Mid-grey 128,128,128 sums to 384 and stays white,
				// while 127,127,127 sums to 381 and prints.
				boolean set = ((value >> 0 & 0xff) + (value >> 8 & 0xff) + (value >> 16 & 0xff)) < 384;
				// The leftmost pixel of each group of 8 goes in the high bit.
				currentByte |= set ? 0x80 : 0;

				value = (index + 1) < width ? imageData[offset + 1] & 0xffffff : 0xffffff;
				set = ((value >> 0 & 0xff) + (value >> 8 & 0xff) + (value >> 16 & 0xff)) < 384;
				currentByte |= set ? 0x40 : 0;

				value = (index + 2) < width ? imageData[offset + 2] & 0xffffff : 0xffffff;
				set = ((value >> 0 & 0xff) + (value >> 8 & 0xff) + (value >> 16 & 0xff)) < 384;
				currentByte |= set ? 0x20 : 0;

				value = (index + 3) < width ? imageData[offset + 3] & 0xffffff : 0xffffff;
				set = ((value >> 0 & 0xff) + (value >> 8 & 0xff) + (value >> 16 & 0xff)) < 384;
				currentByte |= set ? 0x10 : 0;

				value = (index + 4) < width ? imageData[offset + 4] & 0xffffff : 0xffffff;
				set = ((value >> 0 & 0xff) + (value >> 8 & 0xff) + (value >> 16 & 0xff)) < 384;
				currentByte |= set ? 0x08 : 0;

				value = (index + 5) < width ? imageData[offset + 5] & 0xffffff : 0xffffff;
				set = ((value >> 0 & 0xff) + (value >> 8 & 0xff) + (value >> 16 & 0xff)) < 384;
				currentByte |= set ? 0x04 : 0;

				value = (index + 6) < width ? imageData[offset + 6] & 0xffffff : 0xffffff;
				set = ((value >> 0 & 0xff) + (value >> 8 & 0xff) + (value >> 16 & 0xff)) < 384;
				currentByte |= set ? 0x02 : 0;

				value = (index + 7) < width ? imageData[offset + 7] & 0xffffff : 0xffffff;
				set = ((value >> 0 & 0xff) + (value >> 8 & 0xff) + (value >> 16 & 0xff)) < 384;
				currentByte |= set ? 0x01 : 0;

				dataline[index>>3] = currentByte;
				blankLine &= currentByte == 0;
			}

			//Write the image data
			if(!blankLine){
				//If a blank line was written, the blank line needs to be printed.
				if(blanklineCount > 0){
					// Pending blank rows are flushed as "A" plus a count before the next data
					// line, which keeps the rows in vertical order.
					addToDoc(m_Document, "A");
					addToDoc(m_Document, (byte)blanklineCount);
					blanklineCount = 0;
				}
				addToDoc(m_Document, compressGraphicLine(dataline));
			}else{
				blanklineCount += 1;
				// The blank count is flushed at 255 because it goes out as a single byte.
				if(blanklineCount==255){
					addToDoc(m_Document, "A");
					addToDoc(m_Document, (byte)blanklineCount);
					blanklineCount = 0;
				}
			}
		}

		//If a final blank line needs to be printed.
		if(blanklineCount > 0){
			addToDoc(m_Document, "A");
			addToDoc(m_Document, (byte)blanklineCount);
			blanklineCount = 0;
		}

		addToDoc(m_Document, ESC+"E"); //End image block
	}

	/**
	 * Compresses a line of graphics data using an RLE system.  There are two
	 * chars needed to encode a run of any bytes.  The result is that if every
	 * 2 bytes are unique, the output size will double.  In that case the
	 * buffer is reset and the data is written uncompressed instead
	 * (flag G:0x47 for compressed, U:0x55 for uncompressed).
	 * @param dataline The uncompressed line of graphics data.
	 * @return The encoded line, prefixed with its flag.
	 */
	private byte[] compressGraphicLine(byte[] dataline)
	{
		int count = 0;
		byte currentByte = 0;
		//Buffer output because if every 2 bytes are different, the output will be bigger than the input!
		ByteArrayOutputStream rleString = new ByteArrayOutputStream(128);
		addToDoc(rleString, "G");
		//Process the data
		for(int index=0; index<dataline.length; index++){
			// Each run is emitted as its byte value followed by its count. The value is written as
			// soon as the run starts, and the count is written when the run ends.
			if(count == 0){
				currentByte = dataline[index];
				addToDoc(rleString, currentByte);
				count++;
			}else if(count < 255 && currentByte == dataline[index]){
				count++;
			}else{
				addToDoc(rleString, (byte)count);
				count = 0;
				currentByte = dataline[index];
				addToDoc(rleString, currentByte);
				count++;
			}
		}
		if(count > 0){
			addToDoc(rleString, (byte)count);
		}
		//If the RLE is bigger than the data, insert the uncompressed data.
		if(rleString.size() > dataline.length+1){
			rleString.reset();
			addToDoc(rleString, "U");
			for(int item=0; item<dataline.length; item++){
				addToDoc(rleString, dataline[item]);
			}
		}
		return rleString.toByteArray();
	}

	/**
	 * Advances the print head to the next page.
	 */
	public void advanceToNextPage()
	{
		// This is the ASCII form feed byte.
		byte command = 0x0C;
		addToDoc(m_Document, command);
	}

	/**
	 * Advance forms to the queue mark.
	 * @param additionalRows The number of additional rows to use; 0-65535.
	 */
	public void advanceToQueueMark(int additionalRows)
	{
		if(additionalRows < 0 || additionalRows > 65535){
			throw new IllegalArgumentException("Parameter 'additionalRows' must be an integer from 0 to 65535, a value of "+additionalRows+" was given.");
		}
		// The low byte goes first, so 300 (0x012C) is sent as 0x2C then 0x01.
		char highByte = (char)(additionalRows>>8 & 0xFF);
		char lowByte = (char)(additionalRows>>0 & 0xFF);
		addToDoc(m_Document, ESC+"Q"+lowByte+highByte);
	}

	/**
	 * Gets the parameter string for the Print and Write Text & Image data
	 * commands.
	 * @param parameters The commands parameters used to format the text.
	 * @param type The printing type affects what parameters are used.
	 * @return The parameter string is returned as a byte array.
	 */
	private byte[] parameterString(ParametersLP parameters, PrintingType type)
	{
		ByteArrayOutputStream paramData = new ByteArrayOutputStream(128);

		// Only General printing selects a font. An empty font name falls back to the document
		// default.
		if(type == PrintingType.General){
			//Process the printer font characteristics.
			if("".equals(parameters.getFont())){
				addToDoc(paramData, ESC+"w"+getDefaultFont());
			}else{
				addToDoc(paramData, ESC+"w"+parameters.getFont());
			}
		}
		//Process the text characteristics parameters
		if(parameters.getIsInverse()){
			addToDoc(paramData, ESC+"I1");
		}
		
		// Only a multiplier of exactly 2 emits a command; other values emit nothing. Setting both
		// gives 0x30.
		if(parameters.getHorizontalMultiplier() == 2 || parameters.getVerticalMultiplier() == 2){
			char bitField = 0;
			bitField |= parameters.getHorizontalMultiplier() == 2 ? 0x20 : 0x00;
			bitField |= parameters.getVerticalMultiplier() == 2 ? 0x10 : 0x00;
			addToDoc(paramData, ESC+"!"+bitField);
		}

		return paramData.toByteArray();
	}

	/**
	 * Gets the parameter string ending to terminate the parameters for the
	 * Print and Write Text & Image data commands.
	 * @param parameters The commands parameters used to format the text.
	 * @param type The printing type affects what parameters are used.
	 * @return The parameter end string is returned as a byte array.
	 */
	private byte[] parameterEndString(ParametersLP parameters, PrintingType type)
	{
		ByteArrayOutputStream paramData = new ByteArrayOutputStream(128);

		//Process the text characteristics parameters
		if(parameters.getIsInverse()){
			addToDoc(paramData, ESC+"I0");
		}
		if(parameters.getHorizontalMultiplier() == 2 || parameters.getVerticalMultiplier() == 2){
			// This clears both size flags whichever one was set.
			addToDoc(paramData, ESC+"!"+(char)(0x00));
		}

		return paramData.toByteArray();
	}

	/**
	 * Gets the entire document data stream as a Byte array. If printer specific
	 * commands are required by the printer language, these commands must be
	 * generated here.
	 * @return The printing documents data stream.
	 */
	public byte[] getDocumentData()
	{
		ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
		String globalsStart = "", globalsEnd = "";

		// A length of 0 emits no ESC C. The default font is selected before the page length is
		// set.
		if(getPageLength() != 0){
			char commandValue = (char)getPageLength();
			globalsStart += ESC + "w"+getDefaultFont();
			globalsStart += ESC + "C" + commandValue;
		}
		if(getLineSpacing() != 0){
			char commandValue = (char)getLineSpacing();
			globalsStart += ESC + "A" + commandValue;
		}
		if(getCharacterRemap() != CharacterSet.USA){
			// Subtracting '0' maps '1' to '7' to the numbers 1 to 7. USA is the default and is
			// never sent.
			char commandValue = (char)(getCharacterRemap().value()-'0');
			globalsStart += ESC + "R" + commandValue;
		}
		// If landscape mode was issued
		if(getIsLandscapeMode())
		{
			char commandValue = '\u00b3';
			globalsStart += ESC + "L";
			globalsEnd += ESC + "" + commandValue;
		}
		globalsEnd += ESC + "@";
		// The mode header and global settings come before the body so they apply to the whole
		// document. ESC @ always ends it.
		addToDoc(dataStream, ESC+"EZ{}{LP}"+globalsStart);	// Start LP mode
		addToDoc(dataStream, m_Document.toByteArray());	// Add the document
		addToDoc(dataStream, globalsEnd);	// End of document
		return dataStream.toByteArray();
	}
}
