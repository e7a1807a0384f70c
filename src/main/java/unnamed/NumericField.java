package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Digit-only entry field capped at maxLength characters; the commit key reports the typed text to
 * resultHandler.
 */
public final class NumericField extends Widget
{
    public StringBuffer input;
    private int maxLength;
    private LazyImage image;
    public int background;
    private TextRenderer font;
    private int textOffset;

    /**
     * Throws IllegalArgumentException if length is negative or initialValue does not parse as a
     * long. An empty string fails the parse too. The whole value is parsed before truncation, so
     * "12345" with length 3 becomes "123". A null initialValue leaves the field empty.
     */
    public NumericField(String initialValue, int length)
    {


        font = TextRenderer.getInstance();
        background = -1;
        textOffset = -1;

    	if (length < 0)
        {
            throw new IllegalArgumentException();
        }

        this.maxLength = length;

        try
        {
        	this.input = new StringBuffer(length);

        	if (initialValue != null)
            {
            	Long.parseLong(initialValue);

                this.input.append(initialValue.length() <= length ? initialValue : initialValue.substring(0, length));
            }
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException();
        }
    }

    public final void clear()
    {
        try
        {
            this.input.delete(0, this.input.length());
            super.repaint();
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException();
        }
    }
    
    public final void setImage(LazyImage a)
    {
        this.image = a;
        // The image decides both the preferred size and what paint draws, so layout and paint are
        // both requested.
        super.invalidate();
        super.repaint();
    }
        
    private Image currentImage()
    {
    	if(this.image != null)
    	{
    		return this.image.getImage();
    	}
    	else
    	{
    		return null;
    	}
    }
    

	/**
     * Returns the width of this widget.
     * Once computed, it is kept; it is derived from the image if set, or the font and maxLength if not.
     * @return width this widget's width
     */
    public final int getPreferredWidth()
    {
    	if (this.preferredWidth == -1)
        {
    		// Example: charWidth('m') of 6 and maxLength 5 give 30.
    		this.preferredWidth = (this.currentImage() != null ? this.currentImage().getWidth() : (this.font.charWidth('m') * this.maxLength));
    	}
    	return this.preferredWidth;
    }

    /**
     * Returns the height of this widget.
     * Once computed, it is kept; it is derived from the image if set, or from the font if not. 
     * @return height this widget's height
     */
    public final int getPreferredHeight()
    {


    	if(this.preferredHeight == -1)
        {
        	this.preferredHeight = (this.currentImage() != null ? this.currentImage().getHeight() : this.font.getLineHeight());        	
        }
    	return this.preferredHeight;
    }
    
    protected final boolean handleKey(int keyCode)
    {
    	// if input is a digit, append
        if ("0123456789".indexOf(keyCode & 0xFFFF) != -1)
        {
        	if (this.input.length() < this.maxLength)
            {
                this.input.append((char) keyCode);
                super.repaint();
            }
            // A digit is consumed even when the field is full and nothing is appended.
            return true;
        }
        // if input is backspace, delete
        else if (keyCode == -8)
        {
        	// Backspace on an empty field returns false, leaving the key to the caller.
        	if (this.input.length() > 0)
            {
                this.input.deleteCharAt(this.input.length() - 1);
                super.repaint();
                return true;
            }
        }
        // on the commit key, pass this widget and the current value to the listener
        else if (keyCode == 43)
        {
        	// The key is consumed even with no handler. The value passed may be empty when nothing
        	// was typed.
        	if (resultHandler != null)
            {
        		resultHandler.onResult(this, this.input.toString());
            }
            return true;
        }
        return false;
    }

    protected final boolean isFocusable()
    {

        return true;
    }
    
	/**
     * The implementation paints the node's background using the
     * image (if set), or the background color if not. Then paints the input
     * and a cursor line after it.
     */
    protected final void paint(Graphics g)
    {
        // The caller's color is restored at the end.
        final int savedColor = g.getColor();
        
        Image img = this.currentImage();
        if (img != null)
        {
            g.drawImage(img, this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        else if (this.background != -1)
        {
            g.setColor(this.background);
            g.fillRect(0, 0, width, height);
        }
        
        String value = this.input.toString();
        int valueWidth = this.font.stringWidth(value);
        
        int centeredX = 0;
        // Recomputed on every paint while not positive. Example: width 100, digit width 8,
        // maxLength 10 give (100 - 80) / 2 = 10.
        if (textOffset <= 0)
        {
        	textOffset = (this.width - this.font.stringWidth("0") *  this.maxLength) / 2;
        }
        // A negative offset, from a field narrower than maxLength digits, leaves the text at x 0.
        if (textOffset > 0)
        {
        	centeredX += textOffset;
        }
        
        final int centeredY = (this.height - this.font.getLineHeight()) / 2;
        
        this.font.drawText(g, value, centeredX, centeredY);
        g.setColor(this.font.getColor());
        // Cursor sits right after the text, inset 2 px inside the text band. Example: height 20,
        // line height 12 give centeredY 4 and a line from y 6 to 14.
        g.drawLine(centeredX + valueWidth, centeredY + 2, centeredX + valueWidth, this.height - centeredY - 2);
        g.setColor(savedColor);
    }
}
