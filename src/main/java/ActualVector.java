public class ActualVector
{			// a field vector: components, magnitude and angle in radians
	double ex, ey, ee, theta;

	public ActualVector(double ex, double ey, double ee, double theta)
	{
		this.ex = ex;
		this.ey = ey;
		this.ee = ee;
		this.theta = theta;
	}
}
