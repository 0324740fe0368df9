/*
 * Checks the plot without a window. It places one charge, forces a recompute, then expects
 * positive potential above the charge, exact zeros along grid row 86, and a negative density on
 * the conductor.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;

import org.junit.jupiter.api.Test;

public class Mod2PlotTest
{
	@Test
	public void chargeAbovePlaneIsCancelledOnThePlaneByItsImage()
	{
		Mod2State state = new Mod2State();
		Mod2Plot plot = new Mod2Plot(state);
		plot.initialPlot();
		// pixel row 249 is the top row of grid row 73
		plot.placeCharge(new Point(300,249));
		// placeCharge does not set the action code itself; 2 is what makes drawPlot recompute the
		// potential.
		state.currentAction = 2;
		plot.drawPlot();
		assertTrue(plot.potential[90][74] > 0);
		for(int i=0; i<plot.potential.length; i++)
		{
			assertEquals(0.0,plot.potential[i][86],"column "+i);
		}
		plot.getVoltageAtCursor(new Point(300,288));
		assertTrue(state.chargeDensityAtCursor < 0);
	}
}
