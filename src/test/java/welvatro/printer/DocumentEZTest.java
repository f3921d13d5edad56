/*
 * Pins exact EZ byte streams. Page settings become words in the {PRINT header, each element
 * becomes an @ position line ending in a bar and CRLF, and a closing brace ends the label. Also
 * checks that bad arguments throw without changing the body, and that parameter setters keep to
 * the language's limits.
 */
package welvatro.printer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class DocumentEZTest
{
	private static byte[] bytes(String text)
	{
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	@Test
	void labelWithEveryElementAndPageSetting()
	{
		DocumentEZ doc = new DocumentEZ("MF204");
		doc.setInitialPaperBackup(16);
		doc.setQMarkStop(DocumentEZ.QStop.Front);
		doc.setQMarkDotLines(8);
		doc.setPrintQuantity(3);
		doc.setIsLandscapeMode(true);
		doc.setPageLength(800);
		doc.writeText("Hi", 10, 20);
		ParametersEZ big = new ParametersEZ();
		big.setFont("MF107");
		big.setIsInverse(true);
		big.setRotate(ParametersEZ.Rotation.Rotate_90);
		big.setAlignment(ParametersEZ.Alignment.Center);
		big.setHorizontalMultiplier(2);
		big.setVerticalMultiplier(3);
		doc.writeText("Big", 30, 40, big);
		doc.writeHorizontalLine(50, 0, 100, 2);
		doc.writeVerticalLine(50, 0, 60, 3);
		doc.writeBarCode("BC128", "12345", 70, 10);
		doc.writeBarCodePDF417("pdf", 90, 10, 4, 2);
		doc.writeImage("Logo", 110, 10);
		doc.writeInverseRegion(0, 0, 200, 30);

		// The settings map in order: backup 16 gives BACK16, a front stop with 8 dot lines gives
		// QSTOPT8, unoptimized quantity 3 gives QUANTITYNOPT3, landscape gives ROT270 and length
		// 800 gives STOP800. "Hi" takes the default MF204 font, and the barcode and PDF417 lines
		// carry the defaults W2,H10 and XDIM2,YDIM10.
		assertArrayEquals(bytes("\u001bEZ{PRINT,BACK16,QSTOPT8,QUANTITYNOPT3,ROT270,STOP800:\r\n"
				+ "@10,20:MF204|Hi|\r\n"
				+ "@30,40:MF107,I,ROT90,CENTER,HM2,VM3|Big|\r\n"
				+ "@50,0:HLINE,L100,T2|\r\n"
				+ "@50,0:VLINE,L60,T3|\r\n"
				+ "@70,10:BC128,W2,H10|12345|\r\n"
				+ "@90,10:PD417,COLUMNS4,SECURITY2,XDIM2,YDIM10|pdf|\r\n"
				+ "@110,10:Logo|\r\n"
				+ "@0,0:INVRS,L200,T30|\r\n"
				+ "}\r\n"), doc.getDocumentData());
	}

	@Test
	void optimizedQuantityNoStopMarkAndPdf417WithUnitDimensions()
	{
		DocumentEZ doc = new DocumentEZ("MF204");
		doc.setQMarkStop(DocumentEZ.QStop.None);
		doc.setPrintQuantity(5);
		doc.setPrintQuantityOptimized(true);
		doc.writeBarCodePDF417("p", 0, 0, 1, 1, new ParametersEZ());

		// With the optimized flag the quantity word drops its NOPT part, and having no stop mark
		// is written as QSTOPN.
		assertArrayEquals(bytes("\u001bEZ{PRINT,QSTOPN,QUANTITY5:\r\n"
				+ "@0,0:PD417,COLUMNS1,SECURITY1,XDIM1,YDIM1|p|\r\n}\r\n"), doc.getDocumentData());
	}

	@Test
	void badArgumentsThrowAndAddNothing()
	{
		DocumentEZ doc = new DocumentEZ("MF204");
		byte[] empty = doc.getDocumentData();
		assertThrows(IllegalArgumentException.class, () -> doc.writeBarCode("BC12", "1", 0, 0));
		assertThrows(IllegalArgumentException.class, () -> doc.writeText("x", 8193, 0));
		assertThrows(IllegalArgumentException.class, () -> doc.writeText(null, 0, 0));
		assertThrows(IllegalArgumentException.class, () -> doc.writeHorizontalLine(0, 0, 0, 1));
		// Every bad call throws before anything is appended, so the body still equals the empty
		// document taken first.
		assertArrayEquals(empty, doc.getDocumentData());
		assertThrows(IllegalArgumentException.class, () -> new DocumentEZ("MF20"));
	}

	@Test
	void parametersRefuseFontsAndMultipliersOutsideTheirLanguage()
	{
		ParametersEZ ez = new ParametersEZ();
		// MF2 fails on length, and EZ multipliers accept neither 0 nor 256.
		assertThrows(IllegalArgumentException.class, () -> ez.setFont("MF2"));
		assertThrows(IllegalArgumentException.class, () -> ez.setHorizontalMultiplier(0));
		assertThrows(IllegalArgumentException.class, () -> ez.setVerticalMultiplier(256));
		ParametersLP lp = new ParametersLP();
		assertThrows(IllegalArgumentException.class, () -> lp.setFont("12"));
		assertThrows(IllegalArgumentException.class, () -> lp.setHorizontalMultiplier(3));
		assertThrows(IllegalArgumentException.class, () -> lp.setVerticalMultiplier(0));
	}
}
