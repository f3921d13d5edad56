/*
 * Fixes the LP language's limits for text parameters: fonts of exactly one character, and both
 * multipliers limited to 1 or 2.
 */
package welvatro.printer;

/**
 * This class allows configuration of text parameters for the
 * DocumentLP class.
 */
public class ParametersLP extends Parameters
{
	/**
	 * @see Parameters#setFont(String)
	 */
	@Override
	public void setFont(String fontName) {
		// LP fonts are one character, as DocumentLP sets.
		setFont(fontName, 1);
	}

	/**
	 * Sets the horizontal multiplier; 1 normal, 2 double.
	 */
	public void setHorizontalMultiplier(int multiplier) throws IllegalArgumentException {
		// The range 1 to 2 is inclusive, so 0 and 3 throw and leave the old multiplier.
		setHorizontalMultiplier(multiplier, 1, 2);
	}

	/**
	 * Sets the vertical multiplier; 1 normal, 2 double.
	 */
	public void setVerticalMultiplier(int multiplier) throws IllegalArgumentException {
		setVerticalMultiplier(multiplier, 1, 2);
	}
}
