package welvatro.printer;

/**
 * This class allows configuration of text parameters for the
 * DocumentEZ class.
 */
public class ParametersEZ extends Parameters
{
	public static enum Rotation //Rotation Angle Constants
	{
		Rotate_0,
		Rotate_90,
		Rotate_180,
		Rotate_270,
	}
	
	public static enum Alignment //Alignment Constants
	{
		Left,
		Center,
		Right,
	}

	/**
	 * The defaults are no rotation and left alignment.
	 */
	private Rotation m_Rotation = Rotation.Rotate_0;
	private Alignment m_Alignment = Alignment.Left;
		
	/**
	 * Gets the rotation angle.
	 * @return The rotation angle for the text.
	 */
	public Rotation getRotate(){
		return m_Rotation;
	}

	/**
	 * Gets the alignment to use for text.
	 * @return The text alignment.
	 */
	public Alignment getAlignment(){
		return m_Alignment;
	}

	//Overrides
	//---------------
	/**
	 * @see Parameters#setFont(String)
	 */
	@Override
	public void setFont(String fontName) {
		// EZ fonts always pass 5 as the second argument.
		setFont(fontName, 5);
	}

	/**
	 * Sets the horizontal multiplier; 1-255.
	 */
	public void setHorizontalMultiplier(int multiplier) throws IllegalArgumentException {
		// The range 1 to 255 is passed to the base class for checking.
		setHorizontalMultiplier(multiplier, 1, 255);
	}

	/**
	 * Sets the vertical multiplier; 1-255.
	 */
	public void setVerticalMultiplier(int multiplier) throws IllegalArgumentException {
		setVerticalMultiplier(multiplier, 1, 255);
	}
	//----------------
		
	//New parameters
	/**
	 * Sets the text rotation angle.
	 * @param rotationAngle The text rotation angle.
	 * @throws IllegalArgumentException
	 */
	public void setRotate(Rotation rotationAngle) throws IllegalArgumentException
	{
		// Null is rejected, so getRotate never returns null.
		if(rotationAngle == null){
			throw new IllegalArgumentException("Parameter 'rotationAngle' cannot be null.");
		}
		m_Rotation = rotationAngle;
	}

	/**
	 * Sets the text alignment.
	 * @param alignment The label alignment.
	 * @throws IllegalArgumentException
	 */
	public void setAlignment(Alignment alignment)
	{
		// Null is rejected, so getAlignment never returns null.
		if(alignment == null){
			throw new IllegalArgumentException("Parameter 'alignment' cannot be null.");
		}
		m_Alignment = alignment;
	}
}
