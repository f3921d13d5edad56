/*
 * Pins exact LP byte streams: opening bytes with page settings, text with its font and style
 * escapes, run-length image rows, paper moves and a closing escape.
 */
package welvatro.printer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class DocumentLPTest
{
	private static final int BLACK = 0x000000, WHITE = 0xFFFFFF;

	private static BufferedImage whiteImage(int width, int height)
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				image.setRGB(x, y, WHITE);
		return image;
	}

	private static byte[] bytes(Object... parts)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object part : parts)
		{
			// Strings go in as Latin-1 text and Integers as single raw bytes, so escapes and
			// binary values can be listed side by side.
			if (part instanceof String) out.writeBytes(((String) part).getBytes(StandardCharsets.ISO_8859_1));
			else out.write((Integer) part);
		}
		return out.toByteArray();
	}

	@Test
	void documentWithTextSettingsImageAndPaperMoves()
	{
		DocumentLP doc = new DocumentLP("1");
		doc.setPageLength(60);
		doc.setCharacterRemap(DocumentLP.CharacterSet.Germany);
		doc.setIsLandscapeMode(true);
		doc.writeText("Plain");
		ParametersLP big = new ParametersLP();
		big.setFont("3");
		big.setIsInverse(true);
		big.setHorizontalMultiplier(2);
		big.setVerticalMultiplier(2);
		doc.writeTextPartial("Big", big);
		doc.setLineSpacing(200);
		// Row 0 black (RLE shorter), rows 1-2 blank, row 3 half black (RLE longer), row 4 blank.
		BufferedImage image = whiteImage(16, 5);
		for (int x = 0; x < 16; x++) image.setRGB(x, 0, BLACK);
		for (int x = 0; x < 8; x++) image.setRGB(x, 3, BLACK);
		doc.writeImage(image, 16);
		doc.advanceToNextPage();
		// 300 is sent after ESC Q low byte first, as 0x2C then 0x01.
		doc.advanceToQueueMark(300);

		// The header already carries line spacing 200, set after the text was written, so the
		// header is built when the data is read. Double width and height give ESC ! 0x30, and
		// inverse and size are reset after the partial text, which ends with no CRLF.
		assertArrayEquals(bytes("\u001bEZ{}{LP}\u001bw1\u001bC", 60, "\u001bA", 200, "\u001bR", 2, "\u001bL",
				"\u001bw1Plain\r\n",
				"\u001bw3\u001bI1\u001b!", 0x30, "Big\u001bI0\u001b!", 0,
				"\u001bA", 0xC8,
				"\u001bBG", 0xFF, 2, "A", 2, "U", 0xFF, 0, "A", 1, "\u001bE",
				0x0C, "\u001bQ", 0x2C, 1,
				"\u001b", 0xB3, "\u001b@"), doc.getDocumentData());
	}

	@Test
	void blankRowsAreSentInRunsOfAtMost255()
	{
		DocumentLP doc = new DocumentLP("1");
		doc.writeImage(whiteImage(8, 300), 8);

		// 300 blank rows need two runs because a count fits in one byte: 255, then 45.
		assertArrayEquals(bytes("\u001bEZ{}{LP}\u001bBA", 255, "A", 45, "\u001bE\u001b@"), doc.getDocumentData());
	}
}
