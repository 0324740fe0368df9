import java.awt.Graphics;

public class MyArrows
{			// filled arrowheads for the two-pixel-wide axes, tip at (x,y)

	public static void drawDblUpArrow(Graphics g, int x, int y)
	{
		int[] xs = {x-5, x, x+1, x+6};
		int[] ys = {y+10, y, y, y+10};
		g.fillPolygon(xs,ys,xs.length);
	}

	public static void drawDblRightArrow(Graphics g, int x, int y)
	{
		int[] xs = {x-10, x, x, x-10};
		int[] ys = {y-5, y, y+1, y+6};
		g.fillPolygon(xs,ys,xs.length);
	}
}
