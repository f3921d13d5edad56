package welvatro.printer;

import java.io.ByteArrayOutputStream;

/// <summary>
/// Document class for creation and storage of an EZ document. Contains elements
/// to store overall document parameters, and contains functions to append raw data
/// to the end of the document.
/// </summary>
public class DocumentEZ extends Document {
    /// <summary>
    /// Enumeration of printer options for stop (cut or strip) mark position
    /// </summary>
    public static enum QStop{
        /** Leave Default In Printer Configuration */
        Default,
        /** Position Mark Over Printhead Before Stopping */
        Front,
        /** Position Mark Over Tearbar After Stopping */
        Back,
        /** Print Default Mark At End Of Label During Next Print Operation */
        Gap,
        /** Stop Normally, Without Showing The Mark */
        None
    }

    // Private document variables
    private int m_InitialPaperBack = 0;
    /**
     * 0 means no page length is sent; values above 8192 are rejected by the setter.
     */
    private int m_PageLength = 0;
    /**
     * Default 1 means no quantity item is sent; the setter allows 1 to 255.
     */
    private int m_PrintQuantity = 1;
    private boolean m_PrintOptimize = false;
    /**
     * Default leaves the printer's stop mark setting untouched; null is rejected by the setter.
     */
    private QStop m_QMarkMode = QStop.Default;
    /**
     * Used only when the stop mode is Front, Back or Gap.
     */
    private int m_QMarkDotLines = 0;

    public DocumentEZ(String fontName) throws IllegalArgumentException {
        super();
        // Barcode font codes must be exactly this many characters; writeBarCode rejects any other
        // length, including null.
        this.m_FontNameLength = 5;
        this.setDefaultFont(fontName);        
    }
    
    /**
     * Gets the initial paper backup in dotlines
     * @return int
     */
    public int getInitialPaperBackup() {
        return m_InitialPaperBack;
    }
    
    /**
     * Sets the initial paper backup in dotlines
     * @param dotLines Dot Lines to back paper up.  Max is 8192
     * @throws IllegalArgumentException 
     */    
    public void setInitialPaperBackup(int dotLines) throws IllegalArgumentException {
        if ((dotLines < 0) || (dotLines > 8192)) {
            throw new IllegalArgumentException("Parameter 'dotLines' must be from 0 to 8192, a value of " + dotLines + " was given.");
        }
        m_InitialPaperBack = dotLines;
    }
    
    /**
     * Get the page length in Dot Lines
     * @return int
     */
    public int getPageLength() {
        return m_PageLength;
    }
    
    /**
     * Sets the page length in Dot Lines
     * @param dotLines Page length in Dot Lines.  Max is 8192
     * @throws IllegalArgumentException 
     */
    public void setPageLength(int dotLines) throws IllegalArgumentException {
        if ((dotLines < 0) || (dotLines > 8192)) {
            throw new IllegalArgumentException("Parameter 'dotLines' must be from 0 to 8192, a value of " + dotLines + " was given.");
        }
        m_PageLength = dotLines;
    }
    
    /**
     * Get the print quantity
     * @return int
     */
    public int getPrintQuantity() {
        return m_PrintQuantity;
    }
    
    /**
     * Get if print quantity is optimized
     * @return boolean
     */
    public boolean getPrintQuantityOptimized() {
        return m_PrintOptimize;
    }
    
    /**
     * Sets the print quantity
     * @param quantity The print quantity 1-255
     * @throws IllegalArgumentException 
     */    
    public void setPrintQuantity(int quantity) throws IllegalArgumentException {
        if ((quantity < 1) || (quantity > 255)) {
            throw new IllegalArgumentException("Parameter 'quantity' must be from 1 to 255, a value of " + quantity + " was given.");
        }
        m_PrintQuantity = quantity;
    }
    
    /**
     * Sets if the print quantity optimized
     * @param optimize Optimized print quantity
     */    
    public void setPrintQuantityOptimized(boolean optimize) {
        m_PrintOptimize = optimize;
    }
    
    /**
     * get the Q mark dot lines
     * @return int
     */
    public int getQMarkDotLines() {
        return m_QMarkDotLines;
    }
    
    /**
     * Get the Q label stop mode 
     * @return Q label stop enumeration
     */
    public QStop getQMarkStop() {
        return m_QMarkMode;
    }
    
    /**
     * Set the Q label stop mode 
     * @param mode Q label stop enumeration
     * @throws IllegalArgumentException 
     */    
    public void setQMarkStop(QStop mode) throws IllegalArgumentException {
        if (mode == null) {
            throw new IllegalArgumentException("Parameter 'mode' cannot be null.");
        }
        m_QMarkMode = mode;
    }
    
    /**
     * Set the Q label stop dot lines
     * @param dotLines Dot Lines for location
     * @throws IllegalArgumentException 
     */    
    public void setQMarkDotLines(int dotLines) throws IllegalArgumentException {
        if ((dotLines < 0) || (dotLines > 8192)) {
            throw new IllegalArgumentException("Parameter 'dotLines' must be from 0 to 8192, a value of " + dotLines + " was given.");
        }
        m_QMarkDotLines = dotLines;
        
    }

    /**
     * Appends raw text data to the end of the document
     * @param textString String of text to append
     * @param row Pixel row for text start position
     * @param col Pixel column for text start column
     * @throws IllegalArgumentException 
     */    
    public void writeText(String textString, int row, int col) throws IllegalArgumentException {
        writeText(textString, row, col, new ParametersEZ());
    }
    
    /**
     * Appends raw text data to the end of the document
     * @param textString String of text to append
     * @param row Pixel row for text start position
     * @param col Pixel column for text start column
     * @param parameters EZPL parameters for the text.  Any non-applicable parameters are ignored.
     * @throws IllegalArgumentException 
     */
    public void writeText(String textString, int row, int col, ParametersEZ parameters) throws IllegalArgumentException {
        byte[] paramData;
        
        this.validatePosition(row, col);
        if (textString == null) {
            throw new IllegalArgumentException("Parameter 'textString' was null.");
        }
        if (parameters == null) {
            throw new IllegalArgumentException("Parameter 'parameters' was null.");
        }

        // For General the suffix begins with the font name, so it follows the colon with no comma.
        // For example, row 10, col 20, text "Hi" and no options give "@10,20:" + font + "|Hi|".
        paramData = this.parameterString(parameters, PrintingType.General);
        
        // Each element is one line: position, command, options, pipe-delimited data, then EOL. All
        // of it is appended to the shared body in call order.
        addToDoc(m_Document, "@" + row + "," + col + ":");
        addToDoc(m_Document, paramData);
        addToDoc(m_Document, "|" + textString + "|");
        addToDoc(m_Document, Document.EOL);
    }
    
    /**
     * Appends raw horizontal line data to the end of the document
     * @param row Pixel row for text start position
     * @param col Pixel column for text start column
     * @param length Horizontal line length
     * @param thickness Horizontal line thickness
     * @throws IllegalArgumentException 
     */    
    public void writeHorizontalLine(int row, int col, int length, int thickness) throws IllegalArgumentException {
        writeHorizontalLine(row, col, length, thickness, new ParametersEZ());
    }
    
    /**
     * Appends raw horizontal line data to the end of the document
     * @param row Pixel row for text start position
     * @param col Pixel column for text start column
     * @param length Horizontal line length
     * @param thickness Horizontal line thickness
     * @param parameters EZPL format parameters. Any parameter not used for this function is ignored
     * @throws IllegalArgumentException 
     */
    public void writeHorizontalLine(int row, int col, int length, int thickness, ParametersEZ parameters) throws IllegalArgumentException {
        byte[] paramData;
        
        validatePosition(row, col);
        // Length and thickness must be 1 to 8192; 0 is rejected, unlike positions, which may be 0.
        if ((length < 1) || (length > 8192)) {
            throw new IllegalArgumentException("Parameter 'length' must be an integer from 1 to 8192, a value of " + length + " was given.");
        }
        if ((thickness < 1) || (thickness > 8192)) {
            throw new IllegalArgumentException("Parameter 'thickness' must be an integer from 1 to 8192, a value of " + thickness + " was given.");
        }

        paramData = parameterString(parameters, PrintingType.Line);
        
        // Lines carry no font; the suffix follows the length and thickness. For example, length
        // 100, thickness 2 with inverse set give "@10,20:HLINE,L100,T2,I|".
        addToDoc(m_Document, "@" + row + "," + col);
        addToDoc(m_Document, ":HLINE,L" + length + ",T" + thickness);
        addToDoc(m_Document, paramData);
        addToDoc(m_Document, "|");
        addToDoc(m_Document, Document.EOL);
    }
    
    /**
     * Appends raw vertical line data to the end of the document
     * @param row Pixel row for text start position
     * @param col Pixel column for text start column
     * @param length Vertical line length
     * @param thickness Vertical line thickness
     * @throws IllegalArgumentException 
     */    
    public void writeVerticalLine(int row, int col, int length, int thickness) throws IllegalArgumentException {
        writeVerticalLine(row, col, length, thickness, new ParametersEZ());
    }

    /**
     * Appends raw vertical line data to the end of the document
     * @param row Pixel row for text start position
     * @param col Pixel column for text start column
     * @param length Vertical line length
     * @param thickness Vertical line thickness
     * @param parameters EZPL format parameters. Any parameter not used for this function is ignored
     * @throws IllegalArgumentException 
     */
    public void writeVerticalLine(int row, int col, int length, int thickness, ParametersEZ parameters) throws IllegalArgumentException {
        byte[] paramData;
        
        validatePosition(row, col);
        if ((length < 1) || (length > 8192)) {
            throw new IllegalArgumentException("Parameter 'length' must be an integer from 1 to 8192, a value of " + length + " was given.");
        }
        if ((thickness < 1) || (thickness > 8192)) {
            throw new IllegalArgumentException("Parameter 'thickness' must be an integer from 1 to 8192, a value of " + thickness + " was given.");
        }

        paramData = this.parameterString(parameters, PrintingType.Line);
        
        addToDoc(m_Document, "@" + row + "," + col);
        addToDoc(m_Document, ":VLINE,L" + length + ",T" + thickness);
        addToDoc(m_Document, paramData);
        addToDoc(m_Document, "|");
        addToDoc(m_Document, Document.EOL);
    }

    /**
     * Appends a barcode to the end of the document
     * @param bcFont Barcode element that contains start/stop chars plus height components for the barcode (TBDG0)
     * @param textString String data to be converted to barcode
     * @param row Pixel row where the barcode id placed
     * @param col Pixel column where the barcode is placed
     * @throws IllegalArgumentException 
     */    
    public void writeBarCode(String bcFont, String textString, int row, int col) throws IllegalArgumentException {
        ParametersEZ paramEZ = new ParametersEZ();
        // These defaults end up as ",W2,H10" in the barcode command because they differ from 1.
        paramEZ.setHorizontalMultiplier(2); // Double width by default
        paramEZ.setVerticalMultiplier(10); // 10x height by default
        writeBarCode(bcFont, textString, row, col, paramEZ);
    }
    
    /**
     * Appends a barcode to the end of the document
     * @param bcFont Barcode element that contains start/stop chars plus height components for the barcode (TBDG0)
     * @param textString String data to be converted to barcode
     * @param row Pixel row where the barcode id placed
     * @param col Pixel column where the barcode is placed
     * @param parameters EZPL format parameters. Any parameter not used for this function is ignored
     * @throws IllegalArgumentException 
     */
    public void writeBarCode(String bcFont, String textString, int row, int col, ParametersEZ parameters) throws IllegalArgumentException {
        byte[] paramData;
        this.validatePosition(row, col);
        // The code is placed directly after the colon, so its length is checked here against
        // m_FontNameLength (5).
        if ((bcFont == null) || (bcFont.length() != m_FontNameLength)) {
            throw new IllegalArgumentException("Parameter 'bcFont' must be " + m_FontNameLength + " characters in length.");
        }
        if (textString == null) {
            throw new IllegalArgumentException("Parameter 'textString' was null.");
        }
        if (parameters == null) {
            throw new IllegalArgumentException("Parameter 'parameters' was null.");
        }

        paramData = this.parameterString(parameters, PrintingType.Barcode);
        
        addToDoc(m_Document, "@" + row + "," + col + ":" + bcFont);
        addToDoc(m_Document, paramData);
        addToDoc(m_Document, "|" + textString + "|");
        addToDoc(m_Document, Document.EOL);
    }
    
    /**
     * Appends a PDF417 Barcode to the end of the document
     * @param textString String data to be converted to barcode
     * @param row Pixel row where the barcode id placed
     * @param col Pixel column where the barcode is placed
     * @param dataColumns Number of data columns from 1 to 255.
     * @param redundancyLevel Specifies the security level before errors cannot be recovered from 1-8.
     * @throws IllegalArgumentException 
     */
    public void writeBarCodePDF417(String textString, int row, int col, int dataColumns, int redundancyLevel) throws IllegalArgumentException {
        ParametersEZ paramEZ = new ParametersEZ();
        // These defaults end up as ",XDIM2,YDIM10" in the PDF417 command.
        paramEZ.setHorizontalMultiplier(2); // X dimension of 2 by default
        paramEZ.setVerticalMultiplier(10); // Y dimension of 10 by default
        writeBarCodePDF417(textString, row, col, dataColumns, redundancyLevel, paramEZ);
    }

    /**
     * Appends a PDF417 Barcode to the end of the document
     * @param textString String data to be converted to barcode
     * @param row Pixel row where the barcode id placed
     * @param col Pixel column where the barcode is placed
     * @param dataColumns Number of data columns from 1 to 255.
     * @param redundancyLevel Specifies the security level before errors cannot be recovered from 1-8.
     * @param parameters EZPL format parameters. Any parameter not used for this function is ignored
     * @throws IllegalArgumentException 
     */
    public void writeBarCodePDF417(String textString, int row, int col, int dataColumns, int redundancyLevel, ParametersEZ parameters) throws IllegalArgumentException {
        byte[] paramData;
        this.validatePosition(row, col);
        if (textString == null) {
            throw new IllegalArgumentException("Parameter 'textString' was null.");
        }
        if ((dataColumns < 1) || (dataColumns > 255)) {
            throw new IllegalArgumentException("Parameter 'dataColumns' must be a positive integer from 1 to 255, a value of " + dataColumns + " was given.");
        }
        if ((redundancyLevel < 1) || (redundancyLevel > 8)) {
            throw new IllegalArgumentException("Parameter 'redundancyLevel' must be an integer from 1 to 8, a value of " + redundancyLevel + " was given.");
        }
        if (parameters == null) {
            throw new IllegalArgumentException("Parameter 'parameters' was null.");
        }

        paramData = this.parameterString(parameters, PrintingType.Barcode417);
        
        addToDoc(m_Document, "@" + row + "," + col);
        // The column count (1 to 255) and security level (1 to 8) are checked above before being
        // written as COLUMNS and SECURITY.
        addToDoc(m_Document, ":PD417,COLUMNS" + dataColumns + ",SECURITY" + redundancyLevel);
        addToDoc(m_Document, paramData);
        addToDoc(m_Document, "|");
        addToDoc(m_Document, textString);
        addToDoc(m_Document, "|");
        addToDoc(m_Document, Document.EOL);
    }
    
    /**
     * Writes an image element to the doc
     * Do not include image media extensions
     * Use only basic image name, such as 'Start'
     * @param imageName Name of the image media file to use in printer
     * @param row Pixel row where the image will be printed
     * @param col Pixel column where the image will be printed
     * @throws IllegalArgumentException 
     */    
    public void writeImage(String imageName, int row, int col) throws IllegalArgumentException {
        writeImage(imageName, row, col, new ParametersEZ());
    }

    /**
     * Writes an image element to the doc
     * Do not include image media extensions
     * Use only basic image name, such as 'Start'
     * @param imageName Name of the image media file to use in printer
     * @param row Pixel row where the image will be printed
     * @param col Pixel column where the image will be printed
     * @param parameters EZPL format parameters.  Any non-applicable parameter is ignored
     * @throws IllegalArgumentException 
     */
    public void writeImage(String imageName, int row, int col, ParametersEZ parameters) throws IllegalArgumentException {
        // The image name is placed directly after the colon, so an empty name is rejected.
        byte[] paramData;
        validatePosition(row, col);
        if (imageName == null) {
            throw new IllegalArgumentException("Parameter 'imageName' was null.");
        }
        if (imageName.length() == 0) {
            throw new IllegalArgumentException("Parameter 'imageName' can not be the empty string.");
        }
        if (parameters == null) {
            throw new IllegalArgumentException("Parameter 'parameters' was null.");
        }

        paramData = this.parameterString(parameters, PrintingType.Image);
        
        addToDoc(m_Document, "@" + row + "," + col + ":" + imageName);
        addToDoc(m_Document, paramData);
        addToDoc(m_Document, "|");
        addToDoc(m_Document, Document.EOL);
    }
    
    /**
     * Appends raw inverse region data to the end of the document
     * @param row Pixel row for text start position
     * @param col Pixel column for text start column
     * @param width Inverse region width
     * @param height Inverse region height
     * @throws IllegalArgumentException 
     */    
    public void writeInverseRegion(int row, int col, int width, int height) throws IllegalArgumentException {
        writeInverseRegion(row, col, width, height, new ParametersEZ());
    }
    
    /**
     * Appends raw inverse region data to the end of the document
     * @param row Pixel row for text start position
     * @param col Pixel column for text start column
     * @param width Inverse region width
     * @param height Inverse region height
     * @param parameters EZPL format parameters. Any parameter not used for this function is ignored
     * @throws IllegalArgumentException 
     */
    public void writeInverseRegion(int row, int col, int width, int height, ParametersEZ parameters) throws IllegalArgumentException {
        byte[] paramData;
        
        validatePosition(row, col);
        if ((width < 1) || (width > 8192)) {
            throw new IllegalArgumentException("Parameter 'width' must be an integer from 1 to 8192, a value of " + width + " was given.");
        }
        if ((height < 1) || (height > 8192)) {
            throw new IllegalArgumentException("Parameter 'height' must be an integer from 1 to 8192, a value of " + height + " was given.");
        }

        // An inverse region reuses the Line option rules, so it accepts the inverse flag and HM/VM
        // multipliers. Width and height are sent as L and T, as with lines.
        paramData = this.parameterString(parameters, PrintingType.Line);
        
        addToDoc(m_Document, "@" + row + "," + col);
        addToDoc(m_Document, ":INVRS,L" + width + ",T" + height);
        addToDoc(m_Document, paramData);
        addToDoc(m_Document, "|");
        addToDoc(m_Document, Document.EOL);
    }

    
    // Private utility functions
    private void validatePosition(int row, int col) throws IllegalArgumentException {
        if ((row < 0) || (row > 8192)) {
            throw new IllegalArgumentException("Parameter 'row' must be an integer from 0 to 8192, a value of " + row + " was given.");
        }
        if ((col < 0) || (col > 8192)) {
            throw new IllegalArgumentException("Parameter 'col' must be an integer from 0 to 8192, a value of " + col + " was given.");
        }
    }
    
    /**
     * Builds the option suffix placed after an element's command. Only General starts with the
     * font name; every other item, and every other type, starts with a comma so it can follow the
     * command directly. An element with all default options and a type other than General gives an
     * empty array.
     */
    private byte[] parameterString(ParametersEZ parameters, PrintingType type) {
        // 128 is only a starting capacity; the stream grows as options are added.
        ByteArrayOutputStream paramData = new ByteArrayOutputStream(128);

        // Build the parameter string
        
        // Font Name
        if (type == PrintingType.General) {
            // An empty font name falls back to the document default font set in the constructor.
            if ("".equals(parameters.getFont())) {
                addToDoc(paramData, this.getDefaultFont());
            } else {
                addToDoc(paramData, parameters.getFont());
            }
        }

        // Is Inverse
        if ((type == PrintingType.General || type == PrintingType.Line || type == PrintingType.Image) && parameters.getIsInverse()) {
            addToDoc(paramData, ",I");
        }

        // Rotation
        if (parameters.getRotate() == ParametersEZ.Rotation.Rotate_90) {
            addToDoc(paramData, ",ROT90");
        } else if (parameters.getRotate() == ParametersEZ.Rotation.Rotate_180) {
            addToDoc(paramData, ",ROT180");
        } else if (parameters.getRotate() == ParametersEZ.Rotation.Rotate_270) {
            addToDoc(paramData, ",ROT270");
        }

        // Alignment
        if (parameters.getAlignment() == ParametersEZ.Alignment.Center) {
            addToDoc(paramData, ",CENTER");

        } else if (parameters.getAlignment() == ParametersEZ.Alignment.Right) {
            addToDoc(paramData, ",RIGHT");
        }

        //Multipliers
        if (type == PrintingType.General || type == PrintingType.Line || type == PrintingType.Image) {
            if (parameters.getHorizontalMultiplier() != 1) {
                addToDoc(paramData, ",HM" + parameters.getHorizontalMultiplier());
            }
            if (parameters.getVerticalMultiplier() != 1) {
                addToDoc(paramData, ",VM" + parameters.getVerticalMultiplier());
            }
        } else if (type == PrintingType.Barcode) {
            // Linear barcodes map the multipliers to W and H instead of HM and VM. The default
            // writeBarCode overload (2 and 10) gives ",W2,H10".
            if (parameters.getHorizontalMultiplier() != 1) {
                addToDoc(paramData, ",W" + parameters.getHorizontalMultiplier());
            }
            if (parameters.getVerticalMultiplier() != 1) {
                addToDoc(paramData, ",H" + parameters.getVerticalMultiplier());
            }
        } else if (type == PrintingType.Barcode417) {
            // PDF417 always emits both dimensions, even when they are 1, unlike the other types,
            // which omit a multiplier of 1. The default overload gives ",XDIM2,YDIM10".
            addToDoc(paramData, ",XDIM" + parameters.getHorizontalMultiplier());
            addToDoc(paramData, ",YDIM" + parameters.getVerticalMultiplier());
        }

        return paramData.toByteArray();
    }
    
    /**
     * Wraps the accumulated body in a single ESC "EZ{PRINT...:" header and "}" footer, each ended
     * by CR LF. Globals go in the fixed order BACK, QSTOP, QUANTITY, ROT270, STOP, and a default
     * value adds nothing. For example, a backup of 16, quantity 3 not optimized and page length
     * 800 give "{PRINT,BACK16,QUANTITYNOPT3,STOP800:". Reading the body with toByteArray does not
     * clear m_Document, so repeated calls return the same bytes plus anything written since.
     */
    @Override
    public byte[] getDocumentData() {
        String globals = "";
        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

        // Global parts
        if (this.getInitialPaperBackup() > 0) {
            globals += ",BACK" + this.getInitialPaperBackup();
        }
        // Front, Back and Gap always carry the dot-line count, even when it is 0. None carries no
        // count, and Default adds nothing, leaving the printer's own setting.
        if (this.getQMarkStop() == QStop.Front) {
            globals += ",QSTOPT" + this.getQMarkDotLines();
        } else if (this.getQMarkStop() == QStop.Back) {
            globals += ",QSTOPB" + this.getQMarkDotLines();
        } else if (this.getQMarkStop() == QStop.Gap) {
            globals += ",QSTOPG" + this.getQMarkDotLines();
        } else if (this.getQMarkStop() == QStop.None) {
            globals += ",QSTOPN";
        }
        // A quantity of 1 adds nothing. Otherwise the optimize flag picks the keyword: quantity 5
        // gives ",QUANTITY5" when optimized and ",QUANTITYNOPT5" when not.
        if ((this.getPrintQuantity() != 1) && this.getPrintQuantityOptimized()) {
            globals += ",QUANTITY" + this.getPrintQuantity();
        } else if ((this.getPrintQuantity() != 1) && !this.getPrintQuantityOptimized()) {
            globals += ",QUANTITYNOPT" + this.getPrintQuantity();
        }
        // Landscape rotates the whole page here, separate from the per-element ROT options.
        if (this.getIsLandscapeMode()) {
            globals += ",ROT270";
        }
        // A page length of 0 means no STOP item is sent.
        if (this.getPageLength() != 0) {
            globals += ",STOP" + this.getPageLength();
        }

        // Build the full document data
        addToDoc(dataStream, ESC + "EZ{PRINT" + globals + ":\r\n");
        addToDoc(dataStream, m_Document.toByteArray());
        addToDoc(dataStream, "}\r\n");

        // Return the full document
        return dataStream.toByteArray();
    }
}
