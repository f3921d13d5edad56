/*
 * Holds the text settings shared by the document languages: font, inverse, and horizontal and
 * vertical multipliers, each starting at its plain value. Subclasses fix their language's font
 * length and multiplier range by passing them to the protected setters. Those setters throw and
 * keep the old value when a check fails.
 */
package welvatro.printer;

/**
 * Base class of the text parameters of the printer documents.
 */
public abstract class Parameters
{
	/**
	 * The empty name means the document's default font.
	 */
	private String m_Font = "";
	private boolean m_IsInverse = false;
	/**
	 * 1 means normal size; these values apply until a setter accepts another.
	 */
	private int m_HorizontalMultiplier = 1;
	private int m_VerticalMultiplier = 1;

	/**
	 * @return The font name, or "" for the document's default font.
	 */
	public String getFont(){
		return m_Font;
	}

	/**
	 * Sets the font, checked against the length of the printer language's font names.
	 * @param fontName The font name.
	 * @throws IllegalArgumentException
	 */
	public abstract void setFont(String fontName) throws IllegalArgumentException;

	/**
	 * Sets the font.
	 * @param fontName The font name.
	 * @param length The length every font name must have.
	 * @throws IllegalArgumentException
	 */
	public void setFont(String fontName, int length) throws IllegalArgumentException {
		// Reuses the document's font check, so parameter fonts and default fonts follow the same
		// exact-length rule.
		m_Font = Document.checkFontName(fontName, length);
	}

	/**
	 * @return Whether the text is printed inverse.
	 */
	public boolean getIsInverse(){
		return m_IsInverse;
	}

	/**
	 * Sets whether the text is printed inverse.
	 * @param isInverse True for inverse.
	 */
	public void setIsInverse(boolean isInverse){
		m_IsInverse = isInverse;
	}

	/**
	 * @return The horizontal multiplier.
	 */
	public int getHorizontalMultiplier(){
		return m_HorizontalMultiplier;
	}

	/**
	 * @return The vertical multiplier.
	 */
	public int getVerticalMultiplier(){
		return m_VerticalMultiplier;
	}

	/**
	 * Sets the horizontal multiplier within the range of the printer language.
	 * @throws IllegalArgumentException
	 */
	protected void setHorizontalMultiplier(int multiplier, int min, int max) throws IllegalArgumentException {
		// The field is assigned only after the check returns, so a refused multiplier leaves the
		// previous one in place.
		m_HorizontalMultiplier = checkMultiplier(multiplier, min, max);
	}

	/**
	 * Sets the vertical multiplier within the range of the printer language.
	 * @throws IllegalArgumentException
	 */
	protected void setVerticalMultiplier(int multiplier, int min, int max) throws IllegalArgumentException {
		m_VerticalMultiplier = checkMultiplier(multiplier, min, max);
	}

	private static int checkMultiplier(int multiplier, int min, int max) throws IllegalArgumentException {
		// Bounds are inclusive: with min 1 and max 2, both 1 and 2 pass, and 3 throws "must be
		// from 1 to 2, a value of 3 was given."
		if(multiplier < min || multiplier > max){
			throw new IllegalArgumentException("Parameter 'multiplier' must be from "+min+" to "+max+", a value of "+multiplier+" was given.");
		}
		return multiplier;
	}
}
