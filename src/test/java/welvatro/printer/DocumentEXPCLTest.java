/*
 * Checks the EXPCL raster output: a PNG becomes rows of one bit per dot, padded to the model's
 * width, after a header giving the row count. Also checks that a file that cannot be read adds
 * nothing.
 */
package welvatro.printer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocumentEXPCLTest
{
	@Test
	void rasterOfAPngForEachModel(@TempDir Path dir) throws Exception
	{
		BufferedImage image = new BufferedImage(10, 2, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 2; y++)
			for (int x = 0; x < 10; x++)
				image.setRGB(x, y, 0xFFFFFF);
		image.setRGB(0, 0, 0x000000);
		image.setRGB(9, 0, 0x000000);
		image.setRGB(1, 1, 0x7F7F7F);
		// 0x7F7F7F must print as a dot and 0x808080 must not, which pins where grey turns black.
		image.setRGB(2, 1, 0x808080);
		File png = dir.resolve("logo.png").toFile();
		ImageIO.write(image, "png", png);

		int[][] modelWidths = { { 0, 384 }, { 1, 576 }, { 2, 832 } };
		for (int[] modelWidth : modelWidths)
		{
			DocumentEXPCL doc = new DocumentEXPCL();
			doc.setPrinterModel(DocumentEXPCL.PrinterModel.values()[modelWidth[0]]);
			doc.writeImage(png.getPath());

			int line = modelWidth[1] / 8;
			byte[] expected = new byte[4 + 2 * line];
			expected[0] = 0x1B;
			expected[1] = 'V';
			expected[2] = 2;
			// Bits run from the most significant end: pixel 0 is 0x80 of byte 0, pixel 9 is 0x40
			// of byte 1, and in row 1 pixel 1 is 0x40 of byte 0.
			expected[4] = (byte) 0x80;
			expected[5] = 0x40;
			expected[4 + line] = 0x40;
			assertArrayEquals(expected, doc.getDocumentData());
		}

		File tall = dir.resolve("tall.png").toFile();
		ImageIO.write(new BufferedImage(1, 300, BufferedImage.TYPE_INT_RGB), "png", tall);
		DocumentEXPCL doc = new DocumentEXPCL();
		doc.writeImage(tall.getPath());
		byte[] data = doc.getDocumentData();
		// A new RGB image is all black, and with no model set each row is 72 bytes, the 576-dot
		// width. The height 300 is stored low byte first as 0x2C, 0x01.
		assertEquals(4 + 300 * 72, data.length);
		assertEquals(300, (data[2] & 0xFF) + ((data[3] & 0xFF) << 8));
	}

	@Test
	void unreadableFileAddsNothing(@TempDir Path dir)
	{
		DocumentEXPCL doc = new DocumentEXPCL();
		doc.writeImage(dir.resolve("missing.png").toString());
		assertEquals(0, doc.getDocumentData().length);
	}
}
