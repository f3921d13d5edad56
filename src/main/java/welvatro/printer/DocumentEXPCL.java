/*
 * Turns an image file into one raster command for a thermal print head and appends it to
 * m_Document. The selected printer model fixes the head width in dots. Each image row becomes one
 * line of packed bits, one bit per pixel, with the most significant bit for the leftmost pixel.
 * getDocumentData returns the accumulated bytes.
 */
package welvatro.printer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

public class DocumentEXPCL extends Document
{
	public enum PrinterModel 
	{
		APEX2,
		APEX3,
		APEX4
	}

	/**
	 * With the default APEX3, lines are 576 dots, which is 72 bytes.
	 */
	private PrinterModel m_printerModel = PrinterModel.APEX3;
	public void writeImage (String fileName)
	{
		try
		{
			BufferedImage imageObject = ImageIO.read(new  File(fileName));
			
			int height = imageObject.getHeight();
			int width = imageObject.getWidth();
			int printHeadWidth = 0;
			
			PrinterModel printerModel = getPrinterModel();
			switch (printerModel)
			{
			case APEX2:
				printHeadWidth = 384;
				break;
			case APEX3:
				printHeadWidth = 576;
				break;
			case APEX4:
				printHeadWidth = 832;
				break;
			default:
				break;
			}
			
			// Image command header: ESC 'V', then the height in rows as low byte, high byte
			byte[] graphicCommand = { (byte) ESC, (byte) 0x56, (byte) height, (byte) (height >> 8)};
			// Example: a height of 300 (0x012C) is sent as 0x2C then 0x01; heights above 65535
			// lose their upper bits.
			addToDoc(m_Document, graphicCommand);

			// Holds one head line, rounded up to whole bytes: 384 dots give 48 bytes, 576 give 72
			// and 832 give 104. Bytes past the image width are never written, so they stay zero
			// for every row.
			byte[] dataline = new byte[(printHeadWidth+7)>>3];  
			// getRGB fills packed ARGB values in row order, so pixel (x, y) is at y*width + x.
			int[] imageData = new int[height*width];
			imageObject.getRGB(0, 0, width, height, imageData, 0, width);
			
			// Each output bit is set when the pixel's R+G+B sum is below the midpoint (dark)
			for (int row = 0; row < height; row++)
			{
				for (int index = 0; index < width; index+=8)
				{
					byte currentByte = 0x00;
					int offset = (row*width)+index;
					// Wider images are cropped at the head width. Example: a 1000-pixel-wide image
					// on an APEX3 stops at index 576 after 72 bytes.
					if (index>=printHeadWidth) break;
					int value;
					boolean set;
					// A pixel prints when its R+G+B sum is below 0x180 (384). Grey 128,128,128
					// sums to exactly 384 and stays blank, while 127 each gives 381 and prints.
					// Positions past the width are treated as white.
					value = ((index+0)<width)?(imageData[offset+0] & 0x00FFFFFF):0x00FFFFFF; set = ((((value>> 0)&0xFF)+((value>> 8)&0xFF)+((value>>16)&0xFF)) < 0x0180); currentByte |= set?0x80:0;
					value = ((index+1)<width)?(imageData[offset+1] & 0x00FFFFFF):0x00FFFFFF; set = ((((value>> 0)&0xFF)+((value>> 8)&0xFF)+((value>>16)&0xFF)) < 0x0180); currentByte |= set?0x40:0;
					value = ((index+2)<width)?(imageData[offset+2] & 0x00FFFFFF):0x00FFFFFF; set = ((((value>> 0)&0xFF)+((value>> 8)&0xFF)+((value>>16)&0xFF)) < 0x0180); currentByte |= set?0x20:0;
					value = ((index+3)<width)?(imageData[offset+3] & 0x00FFFFFF):0x00FFFFFF; set = ((((value>> 0)&0xFF)+((value>> 8)&0xFF)+((value>>16)&0xFF)) < 0x0180); currentByte |= set?0x10:0;
					value = ((index+4)<width)?(imageData[offset+4] & 0x00FFFFFF):0x00FFFFFF; set = ((((value>> 0)&0xFF)+((value>> 8)&0xFF)+((value>>16)&0xFF)) < 0x0180); currentByte |= set?0x08:0;
					value = ((index+5)<width)?(imageData[offset+5] & 0x00FFFFFF):0x00FFFFFF; set = ((((value>> 0)&0xFF)+((value>> 8)&0xFF)+((value>>16)&0xFF)) < 0x0180); currentByte |= set?0x04:0;
					value = ((index+6)<width)?(imageData[offset+6] & 0x00FFFFFF):0x00FFFFFF; set = ((((value>> 0)&0xFF)+((value>> 8)&0xFF)+((value>>16)&0xFF)) < 0x0180); currentByte |= set?0x02:0;
					value = ((index+7)<width)?(imageData[offset+7] & 0x00FFFFFF):0x00FFFFFF; set = ((((value>> 0)&0xFF)+((value>> 8)&0xFF)+((value>>16)&0xFF)) < 0x0180); currentByte |= set?0x01:0;
					dataline[index>>3] = currentByte;
				}
				// Every row is sent at the full head width, whatever the image width.
				addToDoc(m_Document, dataline);
			}
		}
		catch (Exception e) { e.printStackTrace(); }
	}	
	
	@Override
	public byte[] getDocumentData()
	{
		ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
		// m_Document is not reset, so repeated calls return the same bytes plus anything written
		// since.
		addToDoc(dataStream, m_Document.toByteArray());
		return dataStream.toByteArray();
	}
	
	public PrinterModel getPrinterModel()
	{
		return m_printerModel;
	}
	
	public void setPrinterModel(PrinterModel printerModel)
	{
		m_printerModel = printerModel;
	}
	
}
