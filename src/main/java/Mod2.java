import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

public class Mod2 extends Frame implements ActionListener, ItemListener
{			// Main window: the plot and the controls beside it

				private static final long serialVersionUID = 1L;
				Mod2State state = new Mod2State();
				Mod2Plot plot = new Mod2Plot(state);

				// the tools, in the order of their action codes 2 to 5
				CheckboxGroup tools = new CheckboxGroup();
				Checkbox[] toolBoxes = {new Checkbox("Add",tools,true), new Checkbox("Move",tools,false),
						new Checkbox("Change",tools,false), new Checkbox("Remove",tools,false)};
				Choice chargeChoice = new Choice();
				Button resetButton = new Button("Reset");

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
					for(int q=-5; q<=5; q++)
					{
						if(q<0) chargeChoice.add(""+q);
						else if(q>0) chargeChoice.add("+"+q);
					}
					chargeChoice.select("+1");
					chargeChoice.addItemListener(this);
					controls.add(chargeChoice);
					resetButton.addActionListener(this);
					controls.add(resetButton);
					// a FlowLayout panel keeps the grid at its preferred height
					Panel side = new Panel();
					side.add(controls);
					add(side,BorderLayout.EAST);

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
					state.currentAction = Arrays.asList(toolBoxes).indexOf(tools.getSelectedCheckbox())+2;
					switch(state.currentAction)
					{
						case 2: plot.placeCharge(point); break;
						case 3: state.moveFromPoint = point; return;
						case 4: plot.changeCharge(point); break;
						default: plot.removeCharge(point);
					}
					plot.drawPlot();
				}

				private void dragged(Point point)
				{
					if(state.currentAction!=3) return;
					state.moveToPoint = point;
					boolean moved = plot.moveCharge();
					// a target at or below the plane has been clamped just above it: move there
					if(!moved && state.moveToPoint.y==plot.yMid-3) moved = plot.moveCharge();
					if(moved)
					{
						plot.drawPlot();
						state.moveFromPoint = state.moveToPoint;
					}
				}

				public void actionPerformed(ActionEvent e)
				{
					if(e.getSource()==resetButton)
					{
						plot.reset();
						state.currentAction = 2;
						plot.drawPlot();
					}
				}

				public void itemStateChanged(ItemEvent e)
				{
					if(e.getSource()==chargeChoice)
					{
						state.chargeToAdd = Double.parseDouble(chargeChoice.getSelectedItem());
					}
				}
}
