/*
 * Draws a string where the text between the two markers becomes a superscript: 70% of the font
 * size, raised a third of the size. The rest of the string is drawn by recursion, so several
 * superscripts can appear in one string.
 */
import java.awt.Font;
import java.awt.Graphics;

public class STR
{
	private static final String SUP = "*superscript*";
	private static final String END_SUP = "*end-superscript*";

	// Draws s at (x,y); a part between SUP and END_SUP is drawn smaller and raised.
	public static void displayString(String s, Graphics g, int x, int y)
	{
		int start = s.indexOf(SUP);
		if(start < 0)
		{
			g.drawString(s,x,y);
			return;
		}
		// Each start marker needs a later end marker, or substring throws.
		int end = s.indexOf(END_SUP);
		String before = s.substring(0,start);
		String sup = s.substring(start+SUP.length(),end);
		Font font = g.getFont();
		g.drawString(before,x,y);
		x += g.getFontMetrics().stringWidth(before);
		g.setFont(font.deriveFont(font.getSize2D()*0.7f));
		g.drawString(sup,x,y-font.getSize()/3);
		x += g.getFontMetrics().stringWidth(sup);
		// The font is restored before recursing, so the remaining text and the caller see the
		// original font.
		g.setFont(font);
		displayString(s.substring(end+END_SUP.length()),g,x,y);
	}
}
