/*
 * Breaks a string into lines that fit a pixel width by greedy word wrapping with a bitmap font,
 * and stores the result in lines.
 */
import java.util.Vector;

public final class TextWrapper extends TextBlock
{
	private String[] lines;
	private BitmapFont font;
	private int maxWidth;
	private int spacing;
	
	private TextWrapper(final String s, final BitmapFont f, final int w, final int hsp, final int vsp)
	{
		font = f;
		maxWidth = w;
		spacing = 1;
		
		Vector ls = new Vector();
		StringBuffer line = new StringBuffer();
		int lineWidth = 0;
		int spaceWidth = 0;
		int position = 0;
		while(true)
		{
			int i = s.indexOf(' ', position);
			String word = ((i != -1) ? s.substring(position, i) : s.substring(position, s.length()));
			
			// A word's width includes the gap before it: zero for the first word, then 2*spacing
			// plus the width of a space. With spacing 1 and a 4 px space, the gap is 6 px.
			int wordWidth = spaceWidth + font.measureWidthWithSpacing(word, spacing);
			
			// A word that would overflow starts a new line, even when that word alone is wider
			// than maxWidth.
			if(lineWidth + wordWidth > maxWidth)
			{
				ls.addElement(line.toString());
				line = new StringBuffer();
				lineWidth = 0;
			}
			else if(line.length() != 0)
			{
				line.append(" ");
			}
			
			line.append(word);
			lineWidth += wordWidth;
			spaceWidth = 2*spacing + font.measureWidthWithSpacing(" ", spacing);
			
			if(i == -1)
			{
				break;
			}
			else
			{
				position = i + 1;
			}
		}
		
		// Flushes the last partial line.
		if(line.length() != 0)
		{
			ls.addElement(line.toString());
		}
		
		lines = new String[ls.size()];
		
		for(int j = 0; j < lines.length; j ++)
		{
			lines[j] = (String) ls.elementAt(j);
		}
	}
	private TextWrapper(final String s, final BitmapFont f, final int w)
	{
		this(s, f, w, 1, 1);
	}
	public static TextWrapper wrap(final String s, final BitmapFont f, final int w)
	{
		return new TextWrapper(s, f, w);
	}
}
