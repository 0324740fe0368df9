/*
 * Builds the main AWT window around a Mod2Plot and a side panel of controls, and turns mouse,
 * button and item events into calls on that plot through one shared Mod2State. A mouse press sets
 * state.currentAction from the selected tool and calls the matching plot method, then drawPlot. A
 * Move press only records a start point; later drags call moveCharge. The display boxes, the lines
 * choice and the swap button change state, set currentAction to 1 and redraw. Mouse motion asks
 * the plot to fill the read-out fields in state, and the label below the plot formats them.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.util.Arrays;

public class Mod2 extends Frame implements ActionListener, ItemListener
{			// Main window: the plot and the controls beside it

				private static final long serialVersionUID = 1L;
				/**
				 * The plot is given this same object, so anything written here before drawPlot is
				 * what the plot reads.
				 */
				Mod2State state = new Mod2State();
				Mod2Plot plot = new Mod2Plot(state);

				// the tools, in the order of their action codes 2 to 5
				CheckboxGroup tools = new CheckboxGroup();
				/**
				 * The array order is the action mapping: pressed adds 2 to a box's index, so
				 * reordering these boxes changes which plot method a tool runs.
				 */
				Checkbox[] toolBoxes = {new Checkbox("Add",tools,true), new Checkbox("Move",tools,false),
						new Checkbox("Change",tools,false), new Checkbox("Remove",tools,false)};
				Choice chargeChoice = new Choice();
				Button resetButton = new Button("Reset");
				Checkbox potentialBox = new Checkbox("Potential",true);
				Checkbox linesBox = new Checkbox("Equipotentials",true);
				Checkbox fieldBox = new Checkbox("Electric field",true);
				Checkbox densityBox = new Checkbox("Charge density",true);
				// 2, 4, ... 16 lines, as changeDeltaV counts them
				Choice linesChoice = new Choice();
				Label readout = new Label("Move the mouse over the plot to read the potential, field and charge density here.");
				Dialog instructions = new Dialog(this,"Instructions");
				DecimalFormat two = new DecimalFormat("0.00");
				DecimalFormat sci = new DecimalFormat("0.00E0");

				private static final String INSTRUCTIONS =
					"Choose a tool, then use the mouse on the plot:\n"
					+ "  Add: click above the conductor to place the chosen charge; its image charge is added below the plane.\n"
					+ "  Move: drag a charge; it stops just above the conductor.\n"
					+ "  Change: click a charge to set it to the chosen value.\n"
					+ "  Remove: click a charge to take it and its image away.\n"
					+ "Charge sets the value, in elementary charges, that Add and Change use. Reset removes every charge.\n"
					+ "The check boxes show or hide the potential shading, the equipotential lines, the field direction\n"
					+ "arrows and the induced charge density (+ and - on the conductor, sized by its value);\n"
					+ "the lines choice sets how many equipotentials are drawn.\n"
					+ "View Image Charges replaces the conductor by the image charges; the same button returns.\n"
					+ "The line under the plot reads the potential, the field strength and direction, and the\n"
					+ "surface charge density at the mouse.";

				public Mod2()
				{
					super("Charges above a grounded conductor");
					plot.setPreferredSize(new Dimension(plot.mainWidth,plot.mainHeight));
					plot.initialPlot();
					add(plot,BorderLayout.CENTER);

					Panel controls = new Panel(new GridLayout(0,1));
					controls.add(new Label("Tool"));
					for(int i=0; i<toolBoxes.length; i++) controls.add(toolBoxes[i]);
					controls.add(new Label("Charge (e)"));
					// The loop skips 0, giving ten items: -5 to -1, then +1 to +5 with an explicit
					// plus sign, which Double.parseDouble accepts.
					for(int q=-5; q<=5; q++)
					{
						if(q<0) chargeChoice.add(""+q);
						else if(q>0) chargeChoice.add("+"+q);
					}
					// This matches the initial chargeToAdd of 1 in Mod2State, so the first Add
					// uses the shown value even before any item event fires.
					chargeChoice.select("+1");
					chargeChoice.addItemListener(this);
					controls.add(chargeChoice);
					controls.add(new Label("Show"));
					Checkbox[] boxes = {potentialBox, linesBox, fieldBox, densityBox};
					for(int i=0; i<boxes.length; i++)
					{
						boxes[i].addItemListener(this);
						controls.add(boxes[i]);
					}
					controls.add(new Label("Equipotential lines"));
					// The items are "2" to "16" in steps of 2, so index 7 is "16". Reset selects
					// that index again.
					for(int n=2; n<=16; n+=2) linesChoice.add(""+n);
					linesChoice.select(7);
					linesChoice.addItemListener(this);
					controls.add(linesChoice);
					resetButton.addActionListener(this);
					controls.add(resetButton);
					// a FlowLayout panel keeps the grid at its preferred height
					Panel side = new Panel();
					side.add(controls);
					add(side,BorderLayout.EAST);
					add(readout,BorderLayout.SOUTH);
					// These buttons belong to the plot but are handled here. actionPerformed tells
					// them apart by event source.
					plot.swap.addActionListener(this);
					plot.instructionsButton.addActionListener(this);

					TextArea text = new TextArea(INSTRUCTIONS,13,90,TextArea.SCROLLBARS_NONE);
					text.setEditable(false);
					instructions.add(text);
					instructions.pack();
					instructions.addWindowListener(new WindowAdapter()
					{
						public void windowClosing(WindowEvent e)
						{
							// Closing only hides the dialog, so the instructions button can show
							// it again.
							instructions.setVisible(false);
						}
					});

					MouseAdapter mouse = new MouseAdapter()
					{
						public void mousePressed(MouseEvent e)
						{
							pressed(e.getPoint());
						}

						public void mouseDragged(MouseEvent e)
						{
							dragged(e.getPoint());
						}

						public void mouseMoved(MouseEvent e)
						{
							// This fills the four read-out fields in state that the next line
							// formats. The field angle is converted from radians to degrees for
							// display.
							plot.getVoltageAtCursor(e.getPoint());
							readout.setText("V = "+two.format(state.voltageAtCursor)+" V     E = "+two.format(state.efieldAtCursor)
									+"     direction = "+two.format(Math.toDegrees(state.efieldThetaAtCursor))
									+"\u00b0     charge density = "+sci.format(state.chargeDensityAtCursor)+" C/m\u00b2");
						}
					};
					plot.addMouseListener(mouse);
					plot.addMouseMotionListener(mouse);
					addWindowListener(new WindowAdapter()
					{
						public void windowClosing(WindowEvent e)
						{
							System.exit(0);
						}
					});
					pack();
				}

				public static void main(String[] args)
				{
					new Mod2().setVisible(true);
				}

				private void pressed(Point point)
				{
					// indexOf gives 0 to 3 for the selected box, so the code is 2 to 5. For
					// example, Move at index 1 gives 3. The default branch covers 5 (Remove).
					state.currentAction = Arrays.asList(toolBoxes).indexOf(tools.getSelectedCheckbox())+2;
					switch(state.currentAction)
					{
						case 2: plot.placeCharge(point); break;
						// Returns before drawPlot: nothing has moved yet, and dragged uses this
						// point as the charge to move.
						case 3: state.moveFromPoint = point; return;
						case 4: plot.changeCharge(point); break;
						default: plot.removeCharge(point);
					}
					plot.drawPlot();
				}

				private void dragged(Point point)
				{
					// Drags with any tool other than Move are ignored.
					if(state.currentAction!=3) return;
					// The requested y is saved so that a clamp of moveToPoint made by moveCharge
					// can be detected by comparing against it.
					int y = point.y;
					state.moveToPoint = point;
					boolean moved = plot.moveCharge();
					// a target at or below the plane has been clamped just above it in place: move there
					if(!moved && state.moveToPoint.y!=y) moved = plot.moveCharge();
					if(moved)
					{
						plot.drawPlot();
						// The next drag starts from where the charge now is. A failed move keeps
						// the old start point.
						state.moveFromPoint = state.moveToPoint;
					}
				}

				public void actionPerformed(ActionEvent e)
				{
					if(e.getSource()==resetButton)
					{
						// currentAction 2 makes drawPlot recompute the emptied field rather than
						// only repaint. The lines choice is then put back on 16.
						plot.reset();
						state.currentAction = 2;
						plot.drawPlot();
						linesChoice.select(7);
					}
					else if(e.getSource()==plot.swap)
					{
						// 3 minus the type toggles between 1 and 2.
						state.currentPlotType = 3-state.currentPlotType;
						if(state.currentPlotType==2) plot.swap.setLabel(Mod2Plot.swapLabel2);
						else plot.swap.setLabel(Mod2Plot.swapLabel1);
						redraw();
					}
					else instructions.setVisible(true);
				}

				// redraw only: the potential has not changed
				private void redraw()
				{
					// Per Mod2State, code 1 makes drawPlot repaint without recomputing.
					state.currentAction = 1;
					plot.drawPlot();
				}

				public void itemStateChanged(ItemEvent e)
				{
					if(e.getSource()==chargeChoice)
					{
						// For example, "+2" becomes 2.0. There is no redraw; the value is only
						// used by the next Add or Change.
						state.chargeToAdd = Double.parseDouble(chargeChoice.getSelectedItem());
						return;
					}
					// A false result from changeDeltaV ends the handler without touching the flags
					// or redrawing.
					if(e.getSource()==linesChoice && !plot.changeDeltaV(linesChoice.getSelectedIndex())) return;
					// All four flags are re-read whichever box fired, so one handler serves every
					// box.
					state.displayPotentialField = potentialBox.getState();
					state.displayEquiPotentialLines = linesBox.getState();
					state.displayElectricField = fieldBox.getState();
					state.displayChargeDensity = densityBox.getState();
					redraw();
				}
}
