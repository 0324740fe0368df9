/*
 * Simulates point charges held above a flat plane: each charge that placeCharge stores above pixel
 * row yMid gets an opposite-sign mirror charge below it, and the panel draws the resulting
 * potential, field and surface charge on a 13 by 12 nm plot. Edits through placeCharge,
 * changeCharge, removeCharge, moveCharge and reset change five parallel Vectors. When the
 * Mod2State action calls for it, drawPlot copies them into arrays and recomputes the potential
 * grid, then renders everything into an off-screen image that paint copies to the screen.
 * Mod2State supplies plot type, display flags, vmax and the lookup table, and receives the cursor
 * readings. initialPlot must run once before any drawing, because it creates the image and sets
 * the grid sizes and scale factors.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.text.DecimalFormat;
import java.util.Vector;

public class Mod2Plot extends Panel 
{			//Program to compute and graph the potential and electric field
			// for a set of positive and negative point charges placed in different locations.
			// The potential and the electric field are summed directly from Coulomb's law
			// over all charges on a grid.
			// Marching  squares is used for contour plotter.

				private static final long serialVersionUID = 352386L;
				private static int NMAX = 5000;
                /**
                 * Both are overwritten by plot_contours with the plot area's pixel width and
                 * height (559 and 516) before each contour level is drawn.
                 */
                private static int xscale = 3;
                private static int yscale = 3;
				/**
				 * Each grid cell covers a 3 by 3 pixel square; at 43 pixels per nm that is about
				 * 14.33 cells per nm.
				 */
				private static int numberPixelsPerGrid = 3;
				/**
				 * All four are derived once in initialPlot from deltaX.
				 */
				private double nmPerPixel, pixelsPerNm, pixelsPerNmOver4piepsilon, gridsPerNmOver4piepsilon;

				// charge location and value
				int ncharges;
				/**
				 * Snapshot of the grid positions, rebuilt by drawPlot from the Vectors;
				 * changeCharge and removeCharge also write into it as scratch space.
				 */
				int[] xpos;
				int[] ypos;
				/**
				 * The five Vectors are parallel: index i in each describes the same charge.
				 * placeCharge appends a charge and then its mirror, so every add or remove must
				 * touch all five to keep them aligned.
				 */
				Vector<Integer> xposVector = new Vector<Integer>();
				Vector<Integer> yposVector = new Vector<Integer>();
				/**
				 * charge holds coulombs (elementary count times 1.6e-19); elemcharge holds the
				 * signed count in elementary charges, used for labels and as the non-zero test in
				 * moveCharge.
				 */
				double[] charge;
				double[] elemcharge;
				/**
				 * Pixel position of each charge, used only to draw its marker; the grid position
				 * in xpos/ypos is what the physics uses.
				 */
				Point[] pixelPt;
				Vector<Double> chargeVector = new Vector<Double>();
				Vector<Double> elemChargeVector = new Vector<Double>();
				Vector<Point> pixelPtVector = new Vector<Point>();

				// parameters for contour plotters
				int numEquiLines;
				final private static int EQUI_LINES_INIT = 16;

				/**
				 * Each holds [first plot pixel, last plot pixel, pixels per nm]: [30, 589, 43] for
				 * x and [30, 546, 43] for y.
				 */
				double[] xrange = new double[3];
				double[] yrange = new double[3];

				// parameters for the potential and electric field
				static int nxgrid, nygrid;
				/**
				 * Indexed [grid column][grid row], 186 by 172 cells, filled by
				 * calculate_potential_field and read by shading, contours and the cursor readout.
				 */
				double[][] potential;
				double[] chDensity;
				/**
				 * Largest density magnitude from the last calculateChargeDensity;
				 * plotChargeDensity splits 0..chDensityMax into five font buckets.
				 */
				double chDensityMax;
				/**
				 * Permittivity divided by the grid spacing in metres; multiplying a field value by
				 * it gives the density shown at the plane.
				 */
				static double epsilonOverDeltaY;

				// highest and lowest values of the potential, used to choose the contour levels
				double potentialMax, potentialMin;  

				// parameters for the plotter
                int max_number_charges = NMAX;
				Mod2State state ;
                Image im;
				Graphics imG;
                Graphics2D g2d;

                /**
                 * Size of the off-screen image and of the area cleared by reset.
                 */
                int mainWidth = 630, mainHeight = 576;
                /**
                 * Set in initialPlot: xMin=30, xMax=589, xMid=309, yMin=30, yMax=546, and yMid=288
                 * is the pixel row of the plane.
                 */
                int yMin,yMax,yMid,xMin,xMax,xMid, yBorder, yOffset, xBorder, xOffset;
				DecimalFormat dec = new DecimalFormat("###.#");
				DecimalFormat dec2 = new DecimalFormat(".##");
				private final Color bgColor = new Color(236,236,236);
				private final Color darkerOrange = new Color(255, 100, 0);
				private final Color lightBlue = new Color(200, 200, 255);
				/**
				 * Pixels per nm on each axis (43); equal so that distances are isotropic.
				 */
				double deltaY, deltaX;
				FontMetrics fm;
				int fontHeight, ticLength;

				public Button instructionsButton;
				public Button swap;

				/**
				 * Five fonts of increasing size for the density symbols, with their metrics and
				 * the width of "+" in each so the symbols can be centred.
				 */
				private Font[] chDFonts;
				private FontMetrics[] chDfms;
				private int[] chDWidths;
				private static int fontArraySize = 5;

                public static String swapLabel1 = "  View  Image Charges ";
                public static String swapLabel2 = "Return to original view ";

				/**
				 * Stores the shared state and sizes the font arrays; nothing can be drawn until
				 * initialPlot has created the image and grid.
				 */
				public Mod2Plot(Mod2State state)
				{
					this.state = state;
					chDFonts = new Font[fontArraySize];
					chDfms = new FontMetrics[fontArraySize];
					chDWidths = new int[fontArraySize];
				}

				public void initialPlot()
				{
						setLayout(null);
						setBackground(bgColor);

						// buffer for image display
                        im = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(mainWidth,mainHeight,Transparency.TRANSLUCENT);
                        imG = im.getGraphics();
						instructionsButton = new Button("Instructions");
						add(instructionsButton);
						instructionsButton.setBackground(Color.white);
						instructionsButton.setBounds(540,7,80,20);
						instructionsButton.setFont(TheFonts.sanSerif11);

						swap = new Button(swapLabel1);
						add (swap);
						swap.setBackground(Color.white);
						swap.setBounds(45,7,140,20);
						swap.setFont(TheFonts.sanSerif11);


					// xBorder, yBorder determine the size of the region leftover on each end of the x, y axes
					numEquiLines = EQUI_LINES_INIT;
					yOffset = 10;
					yBorder = 20;
					xOffset =10;
					xBorder = 20;
					// With these borders the plot spans pixels 30..589 horizontally and 30..546
					// vertically.
					xMin = xBorder+xOffset; xMax=589;
					xMid = (int)(0.5*(xMax+xMin));
					yMin = yBorder+yOffset; yMax=546;
					yMid = (int)(0.5*(yMax+yMin));
					// 516 pixels over 12 nm gives 43 pixels per nm, matching the 12 vertical tick
					// intervals drawn by drawAxisTicks.
					deltaY = (yMax-yMin)/12.0;
					deltaX = deltaY;
					g2d=(Graphics2D)imG;

					nmPerPixel = 1.0/deltaX;
					pixelsPerNm = deltaX/1.0;
					// Pixels per nm divided by the constant the field name refers to; dividing
					// again by 3 pixels per cell turns the factor into one that applies to
					// distances measured in grid cells.
					pixelsPerNmOver4piepsilon = pixelsPerNm/1.112123799370787e-19;
					gridsPerNmOver4piepsilon = pixelsPerNmOver4piepsilon/numberPixelsPerGrid;
					// 8.85e-12 divided by the cell size in nm (3/43, about 0.0698) and times 1e9
					// to turn nm into metres, giving about 0.1269.
					epsilonOverDeltaY = (8.85e-12)/(numberPixelsPerGrid*nmPerPixel)*1.0e9;

						// nygrid and nxgrid give the number of grid points on each side
						// Note: xrange and yrange are used to convert grid number to pixel value.
						// get the correct number according to the deltas on the screen
					nygrid = (int)(12.0*pixelsPerNm/numberPixelsPerGrid);
					nxgrid = (int)(13.0*pixelsPerNm/numberPixelsPerGrid);
					potential = new double[nxgrid][nygrid];

					xrange[0]=xMin; xrange[1]=xMax; xrange[2]=deltaX;
					yrange[0]=yMin; yrange[1]=yMax; yrange[2]=deltaY;

					setFont(TheFonts.sanSerif12);
					fm=getFontMetrics(getFont());
					fontHeight = fm.getHeight();
					// Tick length is the width of "w" less 4 pixels, so it scales with the font.
					ticLength = fm.stringWidth("w")-4;
					
					// fonts used to mark the charge density
					chDFonts[0] = TheFonts.sanSerif10;
					chDFonts[1] = TheFonts.sanSerif12;
					chDFonts[2] = TheFonts.sanSerif14;
					chDFonts[3] = TheFonts.sanSerif16;
					chDFonts[4] = TheFonts.sanSerif18;
					// Measures "+" in each density font so plotChargeDensity can centre the symbol
					// on its column.
					for(int i=0; i<fontArraySize; i++) 
					{
						chDfms[i]=getFontMetrics(chDFonts[i]);
						chDWidths[i]=chDfms[i].stringWidth("+");
					}

					// Draws the frame, axes and labels before any charge exists, then asks AWT to
					// repaint.
					paintImage();
					repaint();
				}

				public boolean changeDeltaV(int index)
				{
					// The combo index maps to an even line count: index 0 gives 2, index 7 gives
					// 16 (the initial value). The return tells the caller whether a redraw is
					// needed.
					int newNumEquiLines = (index+1)*2;
					if(newNumEquiLines != numEquiLines) 
					{
						numEquiLines = newNumEquiLines;
						return true;
					} 
					else
					{
						return false;
					}
				}

				/**
				 * Fills state with the potential, field magnitude and direction, and surface
				 * charge density at a pixel. The readings come from the potential grid and charge
				 * arrays of the last drawPlot.
				 */
				public void getVoltageAtCursor(Point point)
				{
					// cursor at or below the conductor surface in the conductor view
					if(state.currentPlotType == 1 && ptBelowPlane(point))
					{
						state.voltageAtCursor = 0;
						state.efieldAtCursor = 0.0;
						state.efieldThetaAtCursor=0;
						if(point.y > yMid+5) state.chargeDensityAtCursor = 0;
						else state.chargeDensityAtCursor = getChargeDensityAtPoint(point);
					}
					else
					{

						// Elsewhere the potential is read from the last computed grid and the
						// field is summed fresh at that cell; the density is reported only within
						// 5 pixels of yMid.
						Point temp = getGridPointFromPixelPoint(point);
						state.voltageAtCursor = getPotentialValueAtPoint(temp);
						ActualVector av = getEfieldValueAtPoint(temp);
						state.efieldAtCursor = av.ee;
						state.efieldThetaAtCursor=av.theta;
						if(point.y >=yMid-5 && point.y <= yMid+5) state.chargeDensityAtCursor = getChargeDensityAtPoint(point);
						else state.chargeDensityAtCursor = 0;
					}
				}

					/**
					 * Moves the charge nearest state.moveFromPoint, and the mirror charge nearest
					 * its reflection, to state.moveToPoint and that point's reflection. Returns
					 * false when the target is too low, when the two points are the same object,
					 * or when no stored charge is within 3 cells of the source or its mirror.
					 * Moved charges are appended at the end of the Vectors, so their order
					 * changes.
					 */
					public boolean moveCharge()
					{
						// a charge may not be moved onto or below the plane; clamp the target just above it
						if(ptBelowMovingPlane(state.moveToPoint))
						{
							// The target is pulled up to pixel 285, the lowest row
							// ptBelowMovingPlane accepts.
							state.moveToPoint.y = yMid - 3;
							return  false;
						}
						else if(state.moveFromPoint==state.moveToPoint) return false;
						// now change the data in the vectors
						Point p1 = new Point(state.moveFromPoint.x,state.moveFromPoint.y);
						Point p2 = new Point(state.moveToPoint.x,state.moveToPoint.y);
						// The mirrored pixels are needed to find and re-place the paired image
						// charge.
						Point mp1 = getMirroredPoint(p1);
						Point mp2 = getMirroredPoint(p2);
						// grid locations of the source, the target and their mirror images
						Point res1 = getGridPointFromPixelPoint(p1);
						Point res2 = getGridPointFromPixelPoint(p2);
						Point mres1 = getGridPointFromPixelPoint(mp1);
						Point mres2 = getGridPointFromPixelPoint(mp2);
						double currentCharge=0;
						double elemchargeval = 0;
						double mcurrentCharge = 0;
						double melemchargeval=0;
						// Removes the charge nearest the source from all five Vectors and keeps
						// its values.
						int closeToIndex = getClosestIndex(res1);
						if(closeToIndex==-1) return false;
						currentCharge += chargeVector.elementAt(closeToIndex);
						elemchargeval+=elemChargeVector.elementAt(closeToIndex);
						chargeVector.removeElementAt(closeToIndex);
						elemChargeVector.removeElementAt(closeToIndex);
						xposVector.removeElementAt(closeToIndex);
						yposVector.removeElementAt(closeToIndex);
						pixelPtVector.removeElementAt(closeToIndex);
						// The mirror is searched only after the first removal, because removal
						// shifts later indices and an index found earlier could now point at a
						// different charge.
						closeToIndex = getClosestIndex(mres1);
						if(closeToIndex==-1) return false;
						mcurrentCharge += chargeVector.elementAt(closeToIndex);
						melemchargeval+=elemChargeVector.elementAt(closeToIndex);
						chargeVector.removeElementAt(closeToIndex);
						elemChargeVector.removeElementAt(closeToIndex);
						xposVector.removeElementAt(closeToIndex);
						yposVector.removeElementAt(closeToIndex);
						pixelPtVector.removeElementAt(closeToIndex);
                                                
                        // A zero elementary count means no value was taken from the first removal,
                        // so nothing is re-added.
                        if (elemchargeval!=0) // there was a charge at place 1
						{
							xposVector.addElement(new Integer(res2.x));
							yposVector.addElement(new Integer(res2.y));
							chargeVector.addElement(new Double(currentCharge));
							elemChargeVector.addElement(new Double(elemchargeval));
							pixelPtVector.addElement(new Point(p2));
						}
						// The image charge keeps its own sign and goes to the mirror of the
						// target, so the pair stays symmetric about the plane.
						if(melemchargeval!=0)  // there was a charge at place mp1
						{
							xposVector.addElement(new Integer(mres2.x));
							yposVector.addElement(new Integer(mres2.y));
							chargeVector.addElement(new Double(mcurrentCharge));
							elemChargeVector.addElement(new Double(melemchargeval));
							pixelPtVector.addElement(new Point(mp2));
						}
						return true;
					}

					/**
					 * Returns the index of the stored charge with the smallest Manhattan grid
					 * distance to point, among those within 3 cells on each axis; ties keep the
					 * earlier index. With none in range it returns -1.
					 */
					private int getClosestIndex(Point point)
					{
						int index = -1, mind = 1000;
						int px=-1,py=-1;
						for(int i=0; i<xposVector.size(); i++)
						{
							px=xposVector.elementAt(i);
							py=yposVector.elementAt(i);
							if(withinReasonableRange(px,py,point.x,point.y) )
							{
								int d = Math.abs(px - point.x) + Math.abs(py-point.y);
								if(d<mind)
								{
									mind=d;
									index = i;
								}
							}
						}
						return index;
					}

				/**
				 * True when (x, y) lies within 3 grid cells (9 pixels) of (i, j) on both axes,
				 * edges included.
				 */
				private boolean withinReasonableRange(int i, int j, int x, int y)
				{
					if(x>=i-3 && x<=i+3 && y>=j-3 && y<=j+3) 	return true;
					else 										return false;
				}

				/**
				 * Empties all five Vectors and clears the whole image. ncharges and the snapshot
				 * arrays keep their old contents until drawPlot next copies the Vectors.
				 */
				public void reset()
				{
					numEquiLines = EQUI_LINES_INIT;
					xposVector = new Vector<Integer>();
					yposVector = new Vector<Integer>();
					chargeVector = new Vector<Double>();
					elemChargeVector = new Vector<Double>();
					pixelPtVector = new Vector<Point>();
					state.moveFromPoint=new Point(-1,-1);
					state.moveToPoint=new Point(-1,-1);
					imG.setColor(bgColor);
					imG.fillRect(0,0,mainWidth,mainHeight);
				}

				/**
				 * Ignored for points on or below the plane. Otherwise two entries are appended:
				 * the charge at the point's grid cell, then its negated mirror.
				 */
				public void placeCharge(Point point)
				{ // place a charge at the given pixel location
					// Also place its mirror charge in the vectors
					if(ptBelowPlane(point)) return;
					Point res = getGridPointFromPixelPoint(point);
					xposVector.addElement(new Integer(res.x));
					yposVector.addElement(new Integer(res.y));
					// state.chargeToAdd counts elementary charges; times 1.6e-19 gives coulombs
					// for the physics.
					chargeVector.addElement(new Double(state.chargeToAdd*1.6e-19));
					elemChargeVector.addElement(new Double(state.chargeToAdd));
					pixelPtVector.addElement(new Point(point));
					// now calculate the mirror image
					Point mPoint = getMirroredPoint(point);
					Point mres = getGridPointFromPixelPoint(mPoint);
					xposVector.addElement(new Integer(mres.x));
					yposVector.addElement(new Integer(mres.y));
					chargeVector.addElement(new Double(-1*state.chargeToAdd*1.6e-19));
					elemChargeVector.addElement(new Double(-1.0*state.chargeToAdd));
					pixelPtVector.addElement(new Point(mPoint));
				}

				/**
				 * Every stored charge within 3 cells of the point is set to state.chargeToAdd, and
				 * every one within 3 cells of its mirror is set to the negative. The pair
				 * therefore stays opposite in sign.
				 */
				public void changeCharge(Point point)
				{
					// if point is close to a pre-existing charge location, set the charge there (and its mirror) to the new value
					// Note: [xpos[i], ypos[i]] are the grid points associated with the source charge
					if(ptBelowPlane(point)) return;
					Point res = getGridPointFromPixelPoint(point);
					Point mirRes=getGridPointFromPixelPoint(getMirroredPoint(point));
					for(int i=0; i<xposVector.size(); i++)
					{
						// xpos and ypos must already have at least as many entries as the Vectors;
						// drawPlot sizes them when it copies the Vectors.
						xpos[i]=xposVector.elementAt(i).intValue();
						ypos[i]=yposVector.elementAt(i).intValue();
						if(withinReasonableRange(xpos[i],ypos[i],res.x,res.y) )
						{
							chargeVector.set(i,new Double(state.chargeToAdd*1.6e-19));
							elemChargeVector.set(i,new Double(state.chargeToAdd));
						}
						else if(withinReasonableRange(xpos[i],ypos[i],mirRes.x,mirRes.y))
						{
							chargeVector.set(i,new Double(-1.0*state.chargeToAdd*1.6e-19));
							elemChargeVector.set(i,new Double(-1.0*state.chargeToAdd));
						}
					}
				}

				/**
				 * Removes every stored charge within 3 cells of the point or of its mirror, so a
				 * charge and its image go together.
				 */
				public void removeCharge(Point point)
				{
					if(ptBelowPlane(point)) return;
					Point res = getGridPointFromPixelPoint(point);
					Point mirRes=getGridPointFromPixelPoint(getMirroredPoint(point));
					for(int i=0; i<xposVector.size(); i++)
					{
						xpos[i]=xposVector.elementAt(i).intValue();
						ypos[i]=yposVector.elementAt(i).intValue();
						if(withinReasonableRange(xpos[i],ypos[i],res.x,res.y) )
						{
							chargeVector.removeElementAt(i);
							elemChargeVector.removeElementAt(i);
							xposVector.removeElementAt(i);
							yposVector.removeElementAt(i);
							pixelPtVector.removeElementAt(i);
							// Removal shifts the remaining entries down, so the scan restarts from
							// index 0 (i becomes 0 after the loop increment) instead of skipping
							// the next entry.
							i=-1;
						}
						else if(withinReasonableRange(xpos[i],ypos[i],mirRes.x,mirRes.y) )
						{
							chargeVector.removeElementAt(i);
							elemChargeVector.removeElementAt(i);
							xposVector.removeElementAt(i);
							yposVector.removeElementAt(i);
							pixelPtVector.removeElementAt(i);
							i=-1;
						}
					}
				}

				/**
				 * True for y above 285, so a moved charge must stay at least 3 pixels above yMid;
				 * y=286 is rejected.
				 */
				private boolean ptBelowMovingPlane(Point point)
				{
					if(point.y > yMid - 3) return true;
					else return false;
				}

				/**
				 * True for y of 288 (yMid) or more, which blocks editing on or below the plane.
				 */
				private boolean ptBelowPlane(Point point)
				{
					if(point.y > yMid - 1) return true;
					else return false;
				}

				private Point getMirroredPoint(Point point)
				{
					// Reflects y about pixel yMid+1, the middle of the plane row 86, so the image
					// is always as many grid rows below it as the charge is above. Example: y=250
					// maps to 328; on the grid these are rows 73 and 99, each 13 rows from row 86.
					return new Point(point.x,(yMid+(yMid-point.y))+2);
				}

				/**
				 * Converts a pixel to the grid cell containing it and clamps it into the grid.
				 * Example: pixel (100, 250) becomes ((100-30)/3, (250-30)/3), truncated to (23,
				 * 73); a pixel left of xMin gives column 0.
				 */
				private Point getGridPointFromPixelPoint(Point point)
				{
					Point ans = new Point(0,0);
					ans.x = (int) ((point.x-xrange[0])/numberPixelsPerGrid);
					ans.y = (int) ((point.y-yrange[0])/numberPixelsPerGrid);
					if(ans.x>=nxgrid) ans.x=nxgrid-1; else if(ans.x<0) ans.x=0;
					if(ans.y>=nygrid) ans.y=nygrid-1; else if(ans.y<0) ans.y=0;
					return ans;
				}

				/**
				 * Returns the top-left pixel of a grid cell; cell (23, 73) maps to pixel (99,
				 * 249).
				 */
				private Point getPixelPointFromGridPoint(Point point)
				{
					Point ans = new Point(0,0);
					ans.x = (int) (point.x*numberPixelsPerGrid + xrange[0]);
					ans.y = (int) (point.y*numberPixelsPerGrid + yrange[0]);
					return ans;
				}

				/**
				 * Reads the value stored by the last calculate_potential_field; the point must
				 * already be a valid grid cell.
				 */
				private double getPotentialValueAtPoint(Point point)
				{ // point is the grid point
					return potential[point.x][point.y];
				}

				/**
				 * Sums the field of every charge in the last snapshot at a grid cell as q/r² along
				 * the unit vector from the charge, with r in cells. It then scales the sum and
				 * caps each component at 50.
				 */
				private ActualVector getEfieldValueAtPoint(Point point)
				{ // point is the grid point
					// first get efieldx and efieldy at this point
					double efx; double efy;  double vmax=state.vmax;
					int x1 = point.x;
					int y1 = point.y;
					efx = 0.0;
					efy = 0.0;
					double EMAX = 50.0;
					for(int k = 0; k < ncharges; ++k)
					{
						double ex,ey;
						// At a charge's own cell the distance is zero, so both components are set
						// to plus or minus vmax by the charge's sign.
						if ((x1 == xpos[k]) && (y1 == ypos[k]) )
						{ // assign max value to E at this grid point
							if (charge[k] >= 0.0)
							{
								ex = vmax;
								ey = vmax;
							}
							else
							{
								ex = -1.0*vmax;
								ey = -1.0*vmax;
							}
						}
						else
						{
							// e is q/r²; dividing each offset by r and multiplying by e gives the
							// x and y components.
							double e = charge[k]/(square(x1-xpos[k])+square(y1-ypos[k]));
							double d = Math.sqrt(square(x1-xpos[k])+square(y1-ypos[k]));
							ex = (x1-xpos[k])/d*e;
							ey = (y1-ypos[k])/d*e;
						}
						// make sure that ex and ey are not >=> vmax
						if( Math.abs(ex) < vmax) efx += ex;
						else if(ex > 0.0)  efx = vmax;
						else  efx = -1.0*vmax;
						// As with x just above, a term whose size reaches vmax replaces the
						// running sum with plus or minus vmax instead of adding to it; charges
						// after that one still add on top.
						if(Math.abs(ey) < vmax) efy += ey;
						else if(ey > 0.0)  efy = vmax;
						else  efy = -1.0*vmax;
					}
					// Converts from per-cell distances to the displayed field units.
					efx*= gridsPerNmOver4piepsilon;
					efy*= gridsPerNmOver4piepsilon;
					// Each component is capped separately at 50, which can change the direction:
					// (80, 20) becomes (50, 20).
					if(Math.abs(efx) > EMAX) { if(efx > 0) efx = EMAX;  else efx = -1.0*EMAX; }
					if(Math.abs(efy) > EMAX) { if(efy > 0) efy = EMAX;  else efy = -1.0*EMAX; }
					double eval=Math.sqrt(square(efx)+square(efy));
					// Screen y grows downward, so the y component is negated to give a
					// conventional angle, counter-clockwise from the +x axis.
					double theta = Math.atan2(-1*efy,efx);
					return new ActualVector(efx,efy,eval,theta);
				}

				/**
				 * Uses the field at the plane's row (pixel yMid, grid row 86) in the cursor's
				 * column; the minus sign turns the downward-positive screen y into an upward
				 * normal.
				 */
				private double getChargeDensityAtPoint(Point point)
				{
					ActualVector av = getEfieldValueAtPoint(getGridPointFromPixelPoint(new Point(point.x,yMid)));
					return (epsilonOverDeltaY*av.ey*-1); 
				}

				/**
				 * Rebuilds the whole plot image. It is synchronized so that the snapshot, the
				 * potential grid and the image are not changed by two callers at once.
				 */
				public synchronized void drawPlot()
				{
					// For actions 2 to 5 the Vectors are copied into plain arrays, which all the
					// field, potential and drawing code reads; other actions redraw from the
					// existing snapshot.
					if(state.currentAction==2 || state.currentAction==4
							|| state.currentAction==5 || state.currentAction==3)
					{
						xpos = new int[xposVector.size()];
						ypos = new int[xpos.length];
						ncharges = chargeVector.size();
						charge = new double[ncharges];
						elemcharge = new double[ncharges];
						pixelPt = new Point[ncharges];
						for(int i=0; i<xpos.length; i++)
						{
							xpos[i]=xposVector.elementAt(i);
							ypos[i]=yposVector.elementAt(i);
							pixelPt[i]=pixelPtVector.elementAt(i);
						}
						for(int i=0; i<charge.length; i++)
						{
							charge[i] = chargeVector.elementAt(i);
							elemcharge[i] = elemChargeVector.elementAt(i);
						}
					}

					// clear the previous
					imG.setColor(bgColor);
					// Clears only the plot rectangle; the border is redrawn by paintImage.
					imG.fillRect(xMin,yMin,xMax-xMin,yMax-yMin);
					// Plot type 2 shows the image charges, with the region below the plane tinted
					// light blue.
					if(state.currentPlotType==2)
					{
						imG.setColor(lightBlue);
						imG.fillRect(xMin,yMid,xMax-xMin,yMax-yMid);
					}
					// The potential is recomputed only when the snapshot was refreshed, so a
					// redraw for display flags alone reuses the old grid.
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);

					// first calculate the potential field
					if(state.currentAction==2 || state.currentAction==4
							|| state.currentAction==5 || state.currentAction==3)
					calculate_potential_field();

					// Shading goes first and contours over it, so the lines stay visible.
					if(state.displayPotentialField) draw_potential_field();
					if(state.displayEquiPotentialLines) draw_isopotential_lines();

					// In the conductor view the region below the plane is painted after the
					// shading and contours, hiding them there, but before arrows and charges are
					// drawn.
					if(state.currentPlotType==1)
					{
						imG.setColor(bgColor); imG.fillRect(0,yMid,mainWidth,mainHeight-yMid);
						imG.setColor(Color.lightGray); imG.fillRect(xMin,yMid,xMax-xMin,yMax-yMid);
						imG.setColor(Color.black);
					}
					// Density markers are drawn last so they sit on top of the plane line.
					if(state.displayElectricField) draw_electricfield_vectors();
					draw_charges();
					if(state.currentPlotType==1 && state.displayChargeDensity) 
					{
						calculateChargeDensity();
						plotChargeDensity();
					}
					// Frame, axes and labels are drawn over the plot, then AWT is asked to
					// repaint.
					paintImage();
					repaint();
				}

						/**
						 * For each grid cell sums q/r over all charges in the snapshot, with r in
						 * cells, then scales and caps the result and records the extreme values
						 * for the contour levels.
						 */
						private void calculate_potential_field()
						{
						double vmax=state.vmax;
						// Start values outside the ±100 cap, so the first cell always replaces
						// both.
						potentialMax = -10000.0; potentialMin = 10000.0;
						// This is brute force Coulomb's potential calculation:
						for(int i = 0; i < nxgrid; ++i)
						{
							double ix = i;
							for(int j = 0; j < nygrid; ++j)
						{
							double iy = j;
							double temp = 0.0; double temp2=0.0;
							for(int a = 0; a < ncharges; ++a)
							{
								if ((ix == xpos[a]) && (iy == ypos[a]))
								{
									// At a charge's own cell the distance is taken as one cell, so
									// the term is the charge itself rather than infinite.
									temp2 = charge[a]; // result can be negative if negative charge
								}
								else
								// the actual distance should be multiplied by 4pi*epsilon
									temp2 = charge[a]/(  Math.sqrt(square(ix-xpos[a])+square(iy-ypos[a])) );
								// A term at or above vmax in size replaces the running sum with
								// plus or minus vmax; later terms still add to it.
								if( Math.abs(temp2) < vmax) temp += temp2;
								else if(temp2 > 0.0) temp = vmax;
								else temp = -1.0*vmax;
							}
							// Converts the per-cell sum to the plotted potential units before
							// capping.
							temp *= gridsPerNmOver4piepsilon;
							double tmac = Math.abs(temp);
							double MAXVOLTPLOT = 100;
							// Capping at ±100 keeps 10 times the value within 0..1000, the index
							// range draw_potential_field uses in state.lookup.
							if(tmac > MAXVOLTPLOT) { if(temp > 0.0) temp = MAXVOLTPLOT; else temp = -1.0*MAXVOLTPLOT;}
							potential[i][j] = temp;
							if(potential[i][j] > potentialMax) potentialMax = potential[i][j];
							if(potential[i][j] < potentialMin) potentialMin = potential[i][j];
						}
						}

					}

						/**
						 * Fills each 3 by 3 pixel cell with a colour from its potential: positive
						 * values shade toward blue and negative toward red, with strength from
						 * state.lookup.
						 */
						private void draw_potential_field()
					{ // Draws background shaded with potential values
						float cr,cg,cb;
						g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
						for(int r=0;r<nxgrid;r++)
						{
							for(int c=0;c<nygrid;c++)
							{
								if(potential[r][c] >= 0)
								{
									// Example: a potential of 37.5 gives index 375; the cap keeps
									// indices within 0..1000.
									int vl = (int) (10.0*potential[r][c]);
									double tl= state.lookup[vl];
									cr = 1-(float)tl;
									cg = 1-(float)tl;
									cb = 1;
									// Color's float constructor rejects components outside 0..1,
									// so lookup values must stay in that range.
									Color mcolor = new Color(cr,cg,cb);
									imG.setColor(mcolor);
									imG.fillRect((int) xrange[0]+r*numberPixelsPerGrid,(int) yrange[0]+c*numberPixelsPerGrid,
											numberPixelsPerGrid,numberPixelsPerGrid);
								}
								else
								{
									// Negated so negative potentials index the same table, giving
									// red shades of matching strength.
									int vl = (int) (-10.0*potential[r][c]);
									double tl= state.lookup[vl];
									cr = 1;
									cg = 1-(float)tl;
									cb = cg;
									Color mcolor = new Color(cr,cg,cb);
									imG.setColor(mcolor);
									imG.fillRect((int)xrange[0]+r*numberPixelsPerGrid,(int) yrange[0]+c*numberPixelsPerGrid,
											numberPixelsPerGrid,numberPixelsPerGrid);
								}
							} // end for c
						}  // end for r
					}

						/**
						 * Builds evenly spaced contour levels upward and downward from zero,
						 * reshapes them through state.lookup, and hands them to plot_contours.
						 */
						private void draw_isopotential_lines()
						{   
						int i;
						// xt and yt hold grid indices 0..185 and 0..171; zt holds the levels.
						double[] xt = new double[1000];
						double[] yt= new double[1000];
						double[] zt= new double[1000];
						g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
								RenderingHints.VALUE_ANTIALIAS_ON);

						for(i = 0; i < nxgrid; ++i)
							xt[i] = i;

						for(i = 0; i < nygrid; ++i)
							yt[i] = i;

						double zmax = potentialMax;
						double zmin = potentialMin;
						// Example: with extremes 100 and -100 and 16 lines, delta_z is about
						// 13.33; the loops yield 0, seven positive and seven negative levels,
						// ending at index 14.
						double delta_z = (zmax - zmin)/(numEquiLines-1);
						i = 0;
						zt[i]= 0.0;
						while(zt[i] < zmax && i < 1000)
						{ if(++i<1000) zt[i] = zt[i-1] + delta_z ; }
						// A top level that lands exactly on zmax is kept; one that overshot is
						// overwritten by the first negative level next.
						if(zt[i] <= zmax)  {  i++; }
						if(i<1000) zt[i] = zt[0] - delta_z;						//Start again from zero down to lowest value 
						// using +- delta_z requires search on both sides of zero
						while(zt[i] > zmin && i < 1000)
						{ if(++i<1000) { zt[i] = zt[i-1] - delta_z;
						}
						}
						// The last level went below zmin and is dropped, leaving i as the index of
						// the final kept level.
						if(zt[i] < zmin)  {  i--; }
						// Each level is mapped to 0..1000 relative to its own sign's extreme,
						// reshaped by the lookup table, and scaled back. Example: with zmax 100,
						// level 40 gives index 600 and becomes (1 - lookup[600]) times 100.
						double tempscalepos = 1000.0/zmax ;
						double tempscaleneg = 1000.0/zmin ;
						for(int k=0;k<=i;k++)
						{ // convert the value to a 0 to 1000 range
							if(zt[k] > 0 )
							{
								int tempval = (int)(1000.0 - zt[k]*tempscalepos);
								zt[k] = (1.0-state.lookup[tempval])*zmax;       
							}
							else
							{ // zt[k] is negative, not greater than zero
								int tempval = (int)(1000.0 - zt[k]*tempscaleneg);
								zt[k] = (1.0-state.lookup[tempval])*zmin;
							}
						}
						// i is passed as the last level index, which plot_contours includes.
						plot_contours(xt,yt,zt,i);


					}

						/**
						 * Samples the field every 10 grid cells and draws a fixed-size arrow at
						 * each sample pointing along the field.
						 */
						private void draw_electricfield_vectors()
					{
						int  ii, jj, i, j;
						int m = 10; double vmax=state.vmax;

						g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
								RenderingHints.VALUE_ANTIALIAS_ON);

						// 186/10+1 = 19 and 172/10+1 = 18 slots; the loops below use at most 18
						// columns and 17 rows of them.
						int n2 = nxgrid/m+1;
						int n3 = nygrid/m+1;
						double[][] efx = new double[n2][n3];
						double[][] efy = new double[n2][n3];
						int nmax ;

						// in the conductor view stop above the conductor surface
						if(state.currentPlotType==1) nmax = 89;
						else nmax = nygrid;
						// Sample columns are cells 8, 18, ..., 178. Sample rows are 6, 16, ... up
						// to 86 in the conductor view, or up to 166 otherwise.
						for (jj = 8, i = 0; jj < nxgrid && i < n2; i++, jj += m)
						{
							double x1 = jj ;
							for (ii = 6, j = 0; ii < nmax && j < n3; j++, ii += m)
							{
								double y1 = ii;
								double tmpx=0;double tmpy = 0;
								double ex,ey;
								for(int k = 0; k < ncharges; ++k)
								{
									/* Now add contribution due to each charge. */
									if ((x1 == xpos[k]) && (y1 == ypos[k]) )
									{ // assign max value to E at this grid point
										if(charge[k] >= 0) 
										{  ex = vmax;  ey = vmax; }
										else
										{ ex = -1.0*vmax;  ey = -1.0*vmax; }
									}
									else
									{
										double e = charge[k]/(square(x1-xpos[k])+square(y1-ypos[k]));
										double d = Math.sqrt(square(x1-xpos[k])+square(y1-ypos[k]));
										ex = (x1-xpos[k])/d*e;            
										ey = (y1-ypos[k])/d*e;
									}
									if( Math.abs(ex) < vmax) tmpx += ex;
									else if(ex > 0.0)  tmpx = vmax;
									else  tmpx = -1.0*vmax;
									if( Math.abs(ey) < vmax) tmpy += ey;
									else if(ey > 0.0)  tmpy = vmax;
									else  tmpy = -1.0*vmax;
								}
								// make sure below nmax
								if(ii+m>=nmax) tmpx=0.0;
								// The horizontal part was just zeroed on the last sampled row,
								// where ii+10 reaches nmax. In the conductor view that is row 86,
								// the row of the plane, so its arrows point straight up or down.
								tmpx *= gridsPerNmOver4piepsilon;
								tmpy *= gridsPerNmOver4piepsilon;
								// Capping each component at 21 separately can tilt the drawn
								// direction, since only the angle is used: (40, 10) becomes (21,
								// 10).
								double EMAX=21;
								if(Math.abs(tmpx) > EMAX) { if(tmpx > 0) tmpx = EMAX;  else tmpx = -1.0*EMAX; }
								if(Math.abs(tmpy) > EMAX) { if(tmpy > 0) tmpy = EMAX;  else tmpy = -1.0*EMAX; }

								efx[i][j] = tmpx;
								efy[i][j] = tmpy;
							}
						}
						// every arrow has the same size; tail and head are its end points before rotation
						double[] tail = new double[2];        double[] head =new double[2];
						double scaleby = 10;
						// A 16-pixel arrow along x, centred on the origin.
						tail[0] = -8; head[0] = 8;
						tail[1] = 0.0; head[1] = 0.0;

						// draw the field direction arrows
						for (jj = 8, i = 0; jj < nxgrid && i < n2; i++, jj += m)
						{
							for (ii = 6, j = 0; ii < nmax && j < n3; j++, ii += m)
							{
								// The arrow is centred on the top-left pixel of the sampled cell.
								Point temp2 = getPixelPointFromGridPoint(new Point(jj,ii));
								double theta = Math.atan2(-1*efy[i][j],efx[i][j]);
								plot_arrowline_local(scaleby, tail, head, theta,temp2);
							}
						}
					}

						/**
						 * Draws each charge in the snapshot as a ring with its sign and its
						 * elementary-charge size, using pixel positions so the marker sits where
						 * the user clicked.
						 */
						private void draw_charges()
					{
						String pluscharge;  String minuscharge;
						g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
								RenderingHints.VALUE_ANTIALIAS_ON);

						for (int n = 0; n < ncharges; ++n)
						{
							Point point = pixelPt[n];
							// in the conductor view the mirror charges are hidden
							if(state.currentPlotType==1 && point.y > yMid) continue;
							// mirror charges below the plane are drawn in a darker orange
							if(point.y > yMid) imG.setColor(darkerOrange);
							else imG.setColor(Color.orange);
							// the circle is centered at the charge location
							imG.fillOval(point.x-6,point.y-6,13,13);
							imG.setColor(Color.black);
							imG.drawOval(point.x-6,point.y-6,13,13);
							pluscharge = "+";
							minuscharge = "-";
							// Sign glyph offsets are chosen by the TheFonts.PC_OS flag.
							if(TheFonts.PC_OS)
							{
								if(elemcharge[n] >=0) imG.drawString(pluscharge,point.x -3,point.y+7);
								else                  imG.drawString(minuscharge,point.x-3,point.y+5);
							}
							else
							{
								if(elemcharge[n] >=0) imG.drawString(pluscharge,point.x -5,point.y+5);
								else                  imG.drawString(minuscharge,point.x-4,point.y+5);
							}
							// charge value
							imG.drawString(""+Math.abs(elemcharge[n]),point.x+9, point.y+5);
						}
					}

						/**
						 * Builds a 7-point arrow outline along +x: a shaft from x 0 to 10 with
						 * half-width 1, a head widening to 2.8 at x 10 and a tip at x 16. It
						 * rotates the outline by theta about its midpoint (8, 0), moves it so the
						 * midpoint lands on gcoord, and fills it.
						 */
						private void plot_arrowline_local(
							double factor, double[] tail, double[] head,
							double theta, Point gcoord)
					{
						double[] xtr = new double[7];
						double[] ytr = new double[7];
						double[] rsize = new double[2];
						double dim1 = 2.0;  double dim2 = 4.0;  double p = dim1;
						double dim3 = (dim2-1)*0.5;

						rsize[0] = head[0]-tail[0];
						rsize[1] = head[1]-tail[1];
						//  get magnitude of vector
						double deltax = Math.sqrt(square(rsize[0])+square(rsize[1]));
						xtr[0] = 0.0;
						ytr[0] = 0.5*p;
						xtr[1] = deltax-(dim2-1)*p; ytr[1] = ytr[0];
						xtr[2] = xtr[1];           ytr[2] = ytr[1] + dim3*p*0.6;
						xtr[3] = deltax;            ytr[3] = 0.0;
						xtr[4] = xtr[2];           ytr[4] = -1.0*ytr[2];
						xtr[5] = xtr[1];           ytr[5] = -1.0*ytr[1];
						xtr[6] = xtr[0];           ytr[6] = -1.0*ytr[0];

						// Rotation is about the outline's midpoint, so the arrow turns in place
						// and stays centred on the sample point.
						double xshift = 0.5*deltax;
						double yshift = 0.0;

						// rotate the polyline
						rotate_polyline(xtr, ytr,theta,xshift,yshift);
						// translate the rotated coordinates to the position (gcoord.x,gcoord.y) of the grid pixel .
						translate_polyline(xtr, ytr,gcoord.x-xshift,gcoord.y-yshift);
						imG.setColor(Color.orange.darker());

						int[] itemx = new int[xtr.length];
						int[] itemy = new int[ytr.length];
						for(int i=0; i<xtr.length; i++)
						{
							// Truncated to int for fillPolygon, so the outline may shift by up to
							// one pixel.
							itemx[i] = (int)xtr[i];
							itemy[i] = (int)ytr[i];
						}

						imG.fillPolygon(itemx, itemy, xtr.length);
					}

						/**
						 * Rotates the points in place about (a, b). Each y is measured upward from
						 * b before the standard rotation and flipped back afterward, so a positive
						 * theta turns counter-clockwise on screen. That matches the angles from
						 * atan2 with negated y.
						 */
						private void rotate_polyline(
								double[] xp, double[] yp, 
								double theta,
								double a, double b)
						{ // rotate polyline through angle theta about point  (a,b)
							for (int i=0;i<xp.length;i++)
							{
								double xnew = (xp[i]-a)*Math.cos(theta)-(b-yp[i])*Math.sin(theta);
								double ynew = (xp[i]-a)*Math.sin(theta)+(b-yp[i])*Math.cos(theta);
								xp[i] = xnew + a;
								yp[i] = b-ynew;
							}
						}

						private void translate_polyline(
								double[] xp, double[] yp, 
								double a, double b)
						{ // translate polyline through shift (a,b)
							for (int i=0;i<xp.length;i++)
							{
								xp[i]=xp[i]+a ;
								yp[i]=yp[i]+b ;
							}
						}

				/**
				 * Redraws what lies outside the plot area: border strips, axes, ticks and region
				 * labels. In the conductor view with no charges it also redraws the conductor and
				 * any density markers.
				 */
				public void paintImage()
				{
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);

					// clear the border around the plot area
					imG.setColor(bgColor);
					// Four strips (left, top, bottom, right) clear everything outside the plot
					// rectangle, including arrows or contours that ran past its edges.
					imG.fillRect(0,0,xMin,mainHeight); 
					imG.fillRect(0,0,mainWidth,yMin); 
					imG.fillRect(0,yMax,mainWidth,mainHeight-yMax); 
					imG.fillRect(xMax,0,mainWidth-xMax,mainHeight); 
					// conductor view with no charges:
					if(state.currentPlotType==1 && ncharges==0)
					{
						// With no charges drawPlot may not have run, so the grey conductor is
						// drawn here.
						imG.setColor(bgColor); imG.fillRect(0,yMid,mainWidth,mainHeight-yMid);
						imG.setColor(Color.lightGray); imG.fillRect(xMin,yMid,xMax-xMin,yMax-yMid);
						imG.setColor(Color.black);
						// plot charge densities
						if(state.displayChargeDensity) plotChargeDensity();
					} 
					// Axes are drawn last so they stay on top of the plot.
					drawAxis(imG);
					drawAxisTicks(imG);
					imG.drawString("Dielectric",xMin+20,yMid-20);
					imG.drawString("Conductor",xMin+20,yMid+40);

				}

					/**
					 * Computes the density in every grid column at the plane's row, starting at
					 * cell (0, 86), from the vertical field there, and keeps the largest
					 * magnitude.
					 */
					private void calculateChargeDensity()
				{
					chDensity=new double[nxgrid];
					Point ptgrid = getGridPointFromPixelPoint(new Point(xMin,yMid));
					chDensityMax=0.0;
					for(int i=0; i<nxgrid; i++)
					{
						ActualVector av = getEfieldValueAtPoint(ptgrid);
						chDensity[i]=(epsilonOverDeltaY*av.ey*-1.0);
						if(Math.abs(chDensity[i]) > chDensityMax) chDensityMax = Math.abs(chDensity[i]);
						// Only the column advances; the row stays on the plane.
						ptgrid.x = ptgrid.x + 1;
					}
				}	

						/**
						 * Computes the density instead from the potential step between the plane's
						 * row (86) and the row above it (85), times epsilonOverDeltaY.
						 */
						private void OLDcalculateChargeDensity()
					{
						chDensity=new double[nxgrid];
						Point gridPoint = getGridPointFromPixelPoint(new Point(xMin,yMid));
						Point p = new Point(gridPoint.x,gridPoint.y-1);
						chDensityMax=0.0;
						for(int i=0; i<nxgrid; i++)
						{
							double temp1 = getPotentialValueAtPoint(gridPoint);
							double temp2 = getPotentialValueAtPoint(p);
							chDensity[i]=(temp2-temp1)*epsilonOverDeltaY;
							if(Math.abs(chDensity[i]) > chDensityMax) chDensityMax = Math.abs(chDensity[i]);
							gridPoint.x++;
							p.x++;
						}
					}	

						/**
						 * Draws a "+" or "-" at the plane every 5 grid columns, sized by the
						 * density's magnitude relative to chDensityMax.
						 */
						private void plotChargeDensity()
					{

						if(chDensity==null) return;
						if(chDensity.length==0) return;

						// There are 5 font sizes for charges
						// pick the appropriate for the density value
						double[] fontSizeArray = new double[fontArraySize];
						// Five lower bounds from 0 in steps of max/5; with max 10 they are 0, 2,
						// 4, 6 and 8.
						double boundStep = chDensityMax/fontArraySize;
						double bound = 0;
						g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
								RenderingHints.VALUE_ANTIALIAS_ON);
						for(int i=0; i<fontArraySize; i++)
						{
							fontSizeArray[i] = bound;
							bound+=boundStep;
						}
						// draw the densities
						imG.setColor(Color.red);
						// Every 5th column starting at 5 (pixel 45), so markers stay 15 pixels
						// apart.
						for(int i=5; i<chDensity.length; i+=5)
						{
							int density = getIndexForChDensity(chDensity[i],fontSizeArray);
							imG.setFont(chDFonts[density]);
							// Half the symbol's width is subtracted to centre it on the column's
							// pixel.
							int ptX = xMin+(i*numberPixelsPerGrid-chDWidths[density]/2);
							int ptY = yMid;    
							// A zero density is drawn as "-".
							if(chDensity[i] >0) imG.drawString("+",ptX,ptY);
							else imG.drawString("-",ptX,ptY);
						}

						imG.setColor(Color.black);
					}

						/**
						 * Returns the bucket whose open interval holds the magnitude. With bounds
						 * 0, 2, 4, 6, 8 a value of -3 gives index 1 (12 pt font); values of 8 or
						 * more, and values exactly on a bound, give index 4.
						 */
						private int getIndexForChDensity(double value, double[] array)
					{
						// linear search; values outside every interval get the last index
						value = Math.abs(value);
						int index;
						for(index=0; index<array.length-1; index++)
						{
							if(value>array[index] && value<array[index+1]) break;
						}
						return index;
					}

						/**
						 * Plots the densities as a polyline scaled so the largest magnitude is 40
						 * pixels from the plane, with a small labelled scale at the right edge.
						 */
						private void OLDplotChargeDensity()
					{
						if(chDensity==null) return;
						if(chDensity.length==0) return;
						int []  ys = new int[chDensity.length];
						int []  xs = new int[chDensity.length];

						// base scale factor on max value
						double sf = 40.0/chDensityMax;
						double inc = 3;
						for(int i=0; i<chDensity.length; i++)
						{
							// One point per grid column, 3 pixels apart.
							xs[i]=xMin+(int)(i*inc);
							ys[i]=yMid-(int)(chDensity[i]*sf);
						}
						g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
						imG.setColor(Color.orange);
						drawPolyline(g2d,xs,ys,xs.length);
						imG.setColor(Color.black);
						// axis tics
						drawLine(imG,xMax+4,yMid+50,xMax+4,yMid-50);
						imG.drawLine(xMax-4, yMid-40, xMax+4, yMid-40);
						imG.drawLine(xMax-4, yMid, xMax+4, yMid);
						imG.drawLine(xMax-4, yMid+40, xMax+4, yMid+40);
						// label this plot
						imG.setFont(TheFonts.sanSerif11);
						STR.displayString("\u03c1", imG, xMax+2 , yMid-60);
						STR.displayString(""+dec2.format(chDensityMax),imG,xMax+6 , yMid-35);
						STR.displayString(""+dec2.format(-1.0*chDensityMax),imG, xMax+6 , yMid+50);
						STR.displayString(""+0,imG,xMax+6 , yMid);
						// draw units for density: Coulomb/m*2
						STR.displayString("C",imG,xMax+16 ,yMid-65);
						imG.drawLine(xMax+14,yMid-60,xMax+24,yMid-60);
						STR.displayString("m" + "*superscript*" + 2 + "*end-superscript*",imG,xMax+14,yMid-50);

					}

						/**
						 * Draws the y axis at xMin and the x axis along the plane at yMid, two
						 * pixels thick with double arrowheads at their ends.
						 */
						private void drawAxis(Graphics g) 
					{
						g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
								RenderingHints.VALUE_ANTIALIAS_ON);
						g.setColor(Color.black);
						// vertical axis
						drawLine(g,xMin,yOffset,xMin,yMax);
						// horizontal axis
						drawLine(g,xMin,yMid,xMax+xBorder,yMid);
						// draw arrows
						MyArrows.drawDblUpArrow(g,xMin,yOffset);
						MyArrows.drawDblRightArrow(g,xMax+xBorder,yMid);
					}

						/**
						 * Draws 13 y ticks labelled 6 down to -6 nm and 13 x ticks labelled 1 to
						 * 13 nm, 43 pixels apart.
						 */
						private void drawAxisTicks(Graphics g) 
					{
						
						// This sets the shared g2d field; callers pass imG, so it stays the
						// image's graphics.
						g2d=(Graphics2D)g;
						g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
								RenderingHints.VALUE_ANTIALIAS_ON);

						g2d.setColor(Color.black);
						g2d.setFont(TheFonts.sanSerif12);

						// vertical tics
						for(int i=0; i<13; i++)
						{
							// Tick i=6 falls on yMid (288), where the x axis runs, so its 0 label
							// is skipped.
							int tempY = (int)(i*deltaY)+yMin; 
							g2d.drawLine(xMin-ticLength,tempY,xMin,tempY);
							// i=0 is the top, labelled 6.
							String temps = dec.format(6-i);
							if(i!=6) g2d.drawString(temps,xMin-ticLength-fm.stringWidth(temps)-2,
									tempY+(int)(0.5*fontHeight));
						}
						// vertical axis label
						g.drawString("y(nm)",0,fontHeight-5);
						// horizontal tics
						for(int i=1; i<14; i++)
						{
							// Tick 13 lands on xMax (589).
							int tempX = (int)(i*deltaX)+xMin; 
							g2d.drawLine(tempX,yMid+ticLength,tempX,yMid);
							String temps = dec.format(i);
							g2d.drawString(temps,tempX - (int)(0.5*fm.stringWidth(temps)),
									yMid+ticLength+fontHeight-2);
						}
						// horizontal axis label
						g.drawString(" x(nm)",xMax,yMid+ticLength+fontHeight + 6);
						// Leaves the bold 16 font set on the image graphics for whatever draws
						// next.
						g2d.setFont(TheFonts.bold16);
					}

				/**
				 * Skips the default background clear so the full buffered image just replaces the
				 * previous frame.
				 */
				public void update(Graphics g)
				{
					paint(g);
				}

				/**
				 * The image is a complete frame, so copying it is all painting needs.
				 */
				public void paint(Graphics g)
				{
					g.drawImage(im,0,0,this);
				}

                    /**
                     * Draws a two-pixel line: a second copy one pixel to the right for lines that
                     * are not horizontal, one pixel lower for horizontal ones.
                     */
                    private void drawLine(Graphics g, int x1, int y1, int x2, int y2) 
				{
					// draw a line two pixels wide
					if(y1!=y2) 
					{ 
						g.drawLine(x1,y1,x2,y2);
						g.drawLine(x1+1,y1,x2+1,y2);
					} 
					else 
					{
						g.drawLine(x1,y1,x2,y2);
						g.drawLine(x1,y1+1,x2,y2+1);
					}
				}

                    /**
                     * Joins consecutive points with two-pixel segments; fewer than two points draw
                     * nothing.
                     */
                    private void drawPolyline(Graphics g, int[] xs, int[] ys, int len)
				{
					for(int i=0; i<len-1; i++)
					{
						drawLine(g, xs[i],ys[i], xs[i+1],ys[i+1]);
					}
				}   

					/**
					 * Normalises the grid coordinates to 0..1 in place, finds the segments of each
					 * level from 0 to lastLevel over the current potential grid, and draws them
					 * stretched over the plot rectangle.
					 */
					public void plot_contours(
							double[] xdata,
							double[] ydata,
							double[] edata,
							int lastLevel)
						{
						int n2 = nxgrid;  int n3 = nygrid;
						imG.setColor(Color.black);

						double ngx = nxgrid;
						double ngy= nygrid;
						for (int i = 0; i < n2; i++)
						{
							// Example: column 185 of 186 becomes 185/185 = 1.0.
							xdata[i]=xdata[i]/(ngx-1.0);
						}
						for (int i = 0; i < n3; i++)
						{
							ydata[i]=ydata[i]/(ngy-1.0);
						}
						// cycle through each of contour levels
						for (int i = 0; i <= lastLevel; ++i)
						{

							ContourReturn result = get_contour_line( xdata, ydata, n2, n3, edata[i]);
							double[] xt = result.getX();              																	
							double[] yt = result.getY();
							//Start plotting the lines on the screen:
							// entire rectangle is:  (xrange[0],yrange[0]) and (xrange[1],yrange[1])
							xscale = (int)(xrange[1]-xrange[0]);  yscale = (int)(yrange[1]-yrange[0]);
									
									// Endpoints come in pairs, one segment each; a normalised 1.0
									// maps to 30 + 559 = 589 pixels across and 30 + 516 = 546
									// down.
									for(int j = 0; j < xt.length - 1; j+=2)
										imG.drawLine( 
												(int)(xt[j]*xscale + xrange[0]),
												(int)(yt[j]*yscale + yrange[0]),
												(int)(xt[j+1]*xscale + xrange[0]),
												(int)(yt[j+1]*yscale + yrange[0]));

						} // end for - indexes all the contour levels
						for(int i=0; i<n2; i++)  // rescale xdata, ydata 
						{
							xdata[i]=xdata[i]*ngx;
						}
						for(int i=0; i<n3; i++) 
						{
							ydata[i]=ydata[i]*ngy;
						}

					}

					/**
					 * Visits each grid cell, from corner (i, j) to (i+1, j+1), and collects the
					 * pieces of the contour at level dat that cross it. The result's x and y
					 * Vectors hold segment endpoints in consecutive pairs.
					 */
					private ContourReturn get_contour_line(
							double[] x, double[] y, 
							int n2, int n3,
							double dat)
					{ // x and y hold the scaled grid coordinates
						// the result holds the end points of the contour line segments at level dat
						ContourReturn ans = new ContourReturn();
						ans.n = 0;	int nx = nxgrid, ny=nygrid;

						for(int i = 0; i < nx-1; i++)
						{
							double x1 = x[i]; 
							double x2 = x[i+1];
							for(int j = 0; j < ny-1; j++)
							{
								double y1 = y[j]; 
								double y2 = y[j+1];

								// now get contours lines for this grid location
								SegmentReturn ret_val = get_segments
									(
									 x1,x2,y1,y2,
									 potential[i][j], potential[i][j+1],
									 potential[i+1][j], potential[i+1][j+1],
									 dat
									);
								// xs/ys hold len coordinates, two for each segment.
								double[] xsi = ret_val.xs;
								double[] ysi = ret_val.ys;
								int len = ret_val.len;
								for(int k = 0; k < len-1; k+=2)
								{
									ans.x.addElement(new Double(xsi[k]));
									ans.y.addElement(new Double(ysi[k]));
									ans.x.addElement(new Double(xsi[k+1]));
									ans.y.addElement(new Double(ysi[k+1]));
									ans.n++;
									ans.n++;
								}
							}
						}
						return ans;
					} // end of get_contour_line
					
					/**
					 * Finds where level dat crosses the four edges of one cell by linear
					 * interpolation, then joins the crossings in edge order into up to three
					 * segments.
					 */
					private SegmentReturn get_segments(
							double x1, double x2,
							double y1, double y2,
							double a1, double a2,
							double a3, double a4,
							double dat)
					{
						// a1 is at (x1,y1), a2 at (x1,y2), a3 at (x2,y1), a4 at (x2,y2)
						SegmentReturn ret_r = new SegmentReturn();
						double[] xi = new double[10];
						double[] yi = new double[10];
						int npts, i1;
						double p1;

						double mina = Math.min(a1,a2);
						mina = Math.min(mina,a3);
						double minn = Math.min(mina,a4);
						mina = Math.max(a1,a2);
						mina = Math.max(mina,a3);
						double maxx = Math.max(mina,a4);
						// A level outside the range of the four corner values cannot cross the
						// cell.
						if(dat < minn || dat > maxx) {ret_r.nsegs = 0; return ret_r; } 


						// npts is the index of the last crossing found, so -1 means none yet.
						npts = -1;
						double tempmin, tempmax;
						// determine if data value is between a1 and a3 and flag i1:
						if(a1 < a3)   {    tempmin = a1;    tempmax = a3;     i1 = 1;           }
						else          {    tempmin = a3;    tempmax = a1;     i1 = 2;           }
						// Edges whose ends differ by less than 1e-6 are skipped so the division
						// cannot be by zero. Example: x1=0.1, x2=0.2, a1=0, a3=10, dat=4 gives a
						// crossing at x=0.14. With a1=10 and a3=0 it is measured from x2 instead,
						// giving 0.16.
						if (dat >= tempmin && dat <= tempmax && Math.abs(tempmax-tempmin) >= 1.0e-6)
						{
							npts++;
							p1 = (x2-x1)*(dat-tempmin) / (tempmax-tempmin);
							if(i1 == 1)  {
								xi[npts] = x1 + p1;
							}
							else {
								xi[npts] = x2 - p1;
							}
							yi[npts] = y1;
						}

						// determine if data value is between a1 and a2 and flag i1:
						if(a1 < a2)   {   tempmin = a1;    tempmax = a2;       i1 = 1;     }
						else          {   tempmin = a2;    tempmax = a1;       i1 = 2;     }
						// The edge at x1 runs from a1 at y1 to a2 at y2, so the crossing moves
						// along y.
						if (dat >= tempmin && dat <= tempmax && Math.abs(tempmax-tempmin) >= 1.0e-6)
						{
							npts++;
							p1 = (y2-y1)*(dat-tempmin) / (tempmax-tempmin);
							if(i1 == 1)  {
								yi[npts] = y1 + p1;
							}
							else {
								yi[npts] = y2 - p1;
							}
							xi[npts] = x1;
						}

						// determine if data value is between a2 and a4 and flag i1:
						if(a2 < a4)   {   tempmin = a2;    tempmax = a4;       i1 = 1;     }
						else          {   tempmin = a4;    tempmax = a2;       i1 = 2;     }
						// The edge at y2 from a2 to a4, interpolated along x as on the y1 edge.
						if (dat >= tempmin && dat <= tempmax && Math.abs(tempmax-tempmin) >= 1.0e-6)
						{
							npts++;
							p1 = (x2-x1)*(dat-tempmin) / (tempmax-tempmin);
							if(i1 == 1)  {
								xi[npts] = x1 + p1;
							}
							else {
								xi[npts] = x2 - p1;
							}
							yi[npts] = y2;
						}

						// determine if data value is between a3 and a4 and flag i1:
						if(a3 < a4)   {   tempmin = a3;    tempmax = a4;       i1 = 1;     }
						else          {   tempmin = a4;    tempmax = a3;       i1 = 2;     }
						// The edge at x2 from a3 to a4, interpolated along y.
						if (dat >= tempmin && dat <= tempmax && Math.abs(tempmax-tempmin) >= 1.0e-6)
						{
							npts++;
							p1 = (y2-y1)*(dat-tempmin) / (tempmax-tempmin);
							if(i1 == 1)  {
								yi[npts] = y1 + p1;
							}
							else {
								yi[npts] = y2 - p1;
							}
							xi[npts] = x2;
						}

						// Turns the last index into a crossing count of 0 to 4.
						npts++;
						// A single crossing gives no segment. Three or four appear when the level
						// equals a corner value shared by two edges or in saddle cells; they are
						// chained in edge order.
						if(npts == 0) { ret_r.nsegs =0;   ret_r.len =0;}
						else if(npts == 1) { ret_r.nsegs = 0; ret_r.len = 0;}
						else if(npts == 2) { ret_r.nsegs = 1; // one line segment
							ret_r.xs[0] = xi[0];        ret_r.xs[1] = xi[1];
							ret_r.ys[0] = yi[0];        ret_r.ys[1] = yi[1];
							ret_r.len = 2;
						}
						else if(npts == 3) { ret_r.nsegs = 2; // two line segments connecting 3 points
							ret_r.xs[0] = xi[0];        ret_r.xs[1] = xi[1];
							ret_r.ys[0] = yi[0];        ret_r.ys[1] = yi[1];
							ret_r.xs[2] = xi[1];        ret_r.xs[3] = xi[2];
							ret_r.ys[2] = yi[1];        ret_r.ys[3] = yi[2];
							ret_r.len = 4;
						}
						else if(npts == 4) { ret_r.nsegs = 3; // three line segments connecting 4 points
							ret_r.xs[0] = xi[0];        ret_r.xs[1] = xi[1];
							ret_r.ys[0] = yi[0];        ret_r.ys[1] = yi[1];
							ret_r.xs[2] = xi[1];        ret_r.xs[3] = xi[2];
							ret_r.ys[2] = yi[1];        ret_r.ys[3] = yi[2];
							ret_r.xs[4] = xi[2];        ret_r.xs[5] = xi[3];
							ret_r.ys[4] = yi[2];        ret_r.ys[5] = yi[3];
							ret_r.len = 6;
						}
						return ret_r;
					} // end of get_segments method
					
					private double square(double x)
					{
						return x*x;
					}

} // end of class Mod2Plot

/**
 * Holds contour segment endpoints as parallel x and y Vectors, with consecutive pairs forming one
 * segment; n counts the points added.
 */
class ContourReturn
{
	Vector<Double> x,y;
	int n;

	ContourReturn()
	{
		x = new Vector<Double>();
		y = new Vector<Double>();
		n=0;
	}

	/**
	 * Copies the Vector into a new array so plot_contours can index it directly.
	 */
	double[] getX()
	{
		double[] temp = new double[x.size()];
		for(int i=0; i<x.size(); i++)
		{
			temp[i] = x.elementAt(i);
		}
		return temp;
	}

	double[] getY()
	{
		double[] temp = new double[y.size()];
		for(int i=0; i<y.size(); i++)
		{
			temp[i] = y.elementAt(i);
		}
		return temp;
	}
}

/**
 * One cell's result: up to 10 coordinates, of which len are used (two per segment), and nsegs
 * segments.
 */
class SegmentReturn
{
	double[] xs = new double[10];        double[] ys = new double[10];	
	int nsegs = 0;
	int len = 0;
}
