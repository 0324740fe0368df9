import java.awt.Point;

public class Mod2State
{			// State shared between the main window and the plot

	// 1: conductor view, 2: image-charge view
	int currentPlotType = 1;
	// 2 add, 3 move, 4 change, 5 remove make drawPlot recompute; any other value only redraws
	int currentAction = 1;
	// charge to place or set, in elementary charges
	double chargeToAdd = 1;
	Point moveFromPoint = new Point(-1,-1);
	Point moveToPoint = new Point(-1,-1);

	boolean displayPotentialField = true;
	boolean displayEquiPotentialLines = true;
	boolean displayElectricField = true;
	boolean displayChargeDensity = true;

	// read-out values written by Mod2Plot.getVoltageAtCursor
	double voltageAtCursor, efieldAtCursor, efieldThetaAtCursor, chargeDensityAtCursor;

	// largest q/r or q/r*r term of one charge, in coulombs per grid cell
	double vmax = 1.0e-18;
	// 0 at index 0 rising to 1 at index 1000; shades and contour spacing follow it
	double[] lookup = new double[1001];

	public Mod2State()
	{
		for(int i=0; i<lookup.length; i++)
		{
			lookup[i] = Math.sqrt(i/1000.0);
		}
	}
}
