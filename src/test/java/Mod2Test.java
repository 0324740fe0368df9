/*
 * Opens a real Mod2 window for each test and drives it by dispatching synthetic mouse, item and
 * action events straight to its components. It then checks the plot's arrays and the shared state.
 * The helpers set a tool or charge value the way a user would. Each test starts from a fresh
 * window and disposes it afterwards.
 */
import static java.awt.event.MouseEvent.MOUSE_DRAGGED;
import static java.awt.event.MouseEvent.MOUSE_MOVED;
import static java.awt.event.MouseEvent.MOUSE_PRESSED;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Frame;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class Mod2Test
{
	private Mod2 app;

	// MouseEvent's class set-up takes the AWT lock; done while a window shows, it can deadlock with
	// the toolkit thread handling the pointer entering that window.
	@BeforeAll
	public static void loadMouseEvent() throws ClassNotFoundException
	{
		Class.forName(MouseEvent.class.getName());
	}

	@BeforeEach
	public void start()
	{
		Mod2.main(new String[0]);
		Frame[] frames = Frame.getFrames();
		// The newest frame is taken as the one main just created.
		app = (Mod2)frames[frames.length-1];
	}

	@AfterEach
	public void close()
	{
		app.dispose();
	}

	private void mouse(int id, int x, int y)
	{
		// The arguments are no modifiers, time 0, the given point, click count 1 and no popup
		// trigger.
		app.plot.dispatchEvent(new MouseEvent(app.plot,id,0,0,x,y,1,false));
	}

	private void tool(int index)
	{
		// No item event is needed, because pressed reads the selected box at press time.
		app.tools.setSelectedCheckbox(app.toolBoxes[index]);
	}

	private void charge(String value)
	{
		app.chargeChoice.select(value);
		// Selecting a value in code fires no item event, so one is dispatched by hand to update
		// chargeToAdd.
		changed(app.chargeChoice);
	}

	private void changed(ItemSelectable source)
	{
		((Component)source).dispatchEvent(new ItemEvent(source,ItemEvent.ITEM_STATE_CHANGED,source,ItemEvent.SELECTED));
	}

	private void click(Button button)
	{
		button.dispatchEvent(new ActionEvent(button,ActionEvent.ACTION_PERFORMED,button.getLabel()));
	}

	@Test
	public void addPlacesChargesOfTheChosenValueWithTheirImages()
	{
		mouse(MOUSE_PRESSED,300,200);
		charge("-2");
		mouse(MOUSE_PRESSED,450,150);
		// Each charge is followed by its image of opposite sign: +1, -1, then -2, +2.
		assertArrayEquals(new double[] {1,-1,-2,2},app.plot.elemcharge);
		assertTrue(app.plot.potential[90][56] > 0);
		assertTrue(app.plot.potential[140][40] < 0);
	}

	@Test
	public void moveDragsTheChargeAndItsImage()
	{
		mouse(MOUSE_PRESSED,300,200);
		tool(1);
		// The press lands two pixels off the charge at (300,200) and still picks it.
		mouse(MOUSE_PRESSED,302,202);
		mouse(MOUSE_DRAGGED,350,120);
		mouse(MOUSE_DRAGGED,400,100);
		assertEquals(new Point(400,100),app.plot.pixelPt[0]);
		// The image sits at 578 minus the charge's y: 100 gives 478, a mirror about pixel row 289.
		assertEquals(new Point(400,478),app.plot.pixelPt[1]);
	}

	@Test
	public void changeSetsTheChargeAndItsImage()
	{
		mouse(MOUSE_PRESSED,300,200);
		charge("-3");
		tool(2);
		mouse(MOUSE_PRESSED,302,198);
		assertArrayEquals(new double[] {-3,3},app.plot.elemcharge);
	}

	@Test
	public void removeTakesTheChargeAndItsImage()
	{
		mouse(MOUSE_PRESSED,300,200);
		charge("+2");
		mouse(MOUSE_PRESSED,450,150);
		tool(3);
		mouse(MOUSE_PRESSED,300,200);
		// Removing the first charge drops its image too, leaving only the +2 pair.
		assertArrayEquals(new double[] {2,-2},app.plot.elemcharge);
	}

	@Test
	public void resetClearsTheCharges()
	{
		mouse(MOUSE_PRESSED,300,200);
		app.linesChoice.select(0);
		changed(app.linesChoice);
		click(app.resetButton);
		assertEquals(0,app.plot.ncharges);
		assertEquals(0.0,app.plot.potential[90][56]);
		// Reset has restored index 7 after it was set to 0.
		assertEquals(7,app.linesChoice.getSelectedIndex());
	}

	@Test
	public void refusedClicksChangeNothing()
	{
		// A press at y 288 adds nothing.
		mouse(MOUSE_PRESSED,300,288);
		assertEquals(0,app.plot.ncharges);
		mouse(MOUSE_PRESSED,300,200);
		charge("-3");
		tool(2);
		// Change, Remove and Move presses at (450,150), where there is no charge, leave everything
		// unchanged.
		mouse(MOUSE_PRESSED,450,150);
		tool(3);
		mouse(MOUSE_PRESSED,450,150);
		tool(1);
		mouse(MOUSE_PRESSED,450,150);
		mouse(MOUSE_DRAGGED,500,100);
		assertArrayEquals(new double[] {1,-1},app.plot.elemcharge);
		assertEquals(new Point(300,200),app.plot.pixelPt[0]);
		// a drag below the plane stops just above it
		mouse(MOUSE_PRESSED,300,200);
		mouse(MOUSE_DRAGGED,320,400);
		// The drag to y 400 stops at 285, and the image mirrors it at 293, since 285 plus 293 is
		// 578.
		assertEquals(new Point(320,285),app.plot.pixelPt[0]);
		assertEquals(new Point(320,293),app.plot.pixelPt[1]);
	}

	@Test
	public void displayBoxesSetTheirFlagsAndRedraw()
	{
		mouse(MOUSE_PRESSED,300,200);
		BufferedImage image = (BufferedImage)app.plot.im;
		// A pixel near the charge, sampled to show that turning the potential shading off repaints
		// the image.
		int shaded = image.getRGB(340,235);
		Checkbox[] boxes = {app.potentialBox,app.linesBox,app.fieldBox,app.densityBox};
		boolean[] expected = {true,true,true,true};
		for(int i=0; i<boxes.length; i++)
		{
			boxes[i].setState(false);
			changed(boxes[i]);
			expected[i] = false;
			assertArrayEquals(expected,new boolean[] {app.state.displayPotentialField,app.state.displayEquiPotentialLines,
					app.state.displayElectricField,app.state.displayChargeDensity});
			assertEquals(1,app.state.currentAction);
			if(i==0) assertNotEquals(shaded,image.getRGB(340,235));
		}
	}

	@Test
	public void linesChoiceRedrawsOnlyForANewCount()
	{
		mouse(MOUSE_PRESSED,300,200);
		// Re-sending the current count (16) leaves currentAction at 2 from the press, showing that
		// no redraw happened.
		changed(app.linesChoice);
		assertEquals(2,app.state.currentAction);
		app.linesChoice.select(0);
		changed(app.linesChoice);
		assertEquals(1,app.state.currentAction);
		// Index 0 selects "2".
		assertEquals(2,app.plot.numEquiLines);
	}

	@Test
	public void swapTogglesTheViewAndTheLabel()
	{
		click(app.plot.swap);
		assertEquals(2,app.state.currentPlotType);
		assertEquals(Mod2Plot.swapLabel2,app.plot.swap.getLabel());
		click(app.plot.swap);
		assertEquals(1,app.state.currentPlotType);
		assertEquals(Mod2Plot.swapLabel1,app.plot.swap.getLabel());
	}

	@Test
	public void readOutFollowsTheMouse()
	{
		mouse(MOUSE_PRESSED,300,200);
		mouse(MOUSE_MOVED,301,150);
		assertTrue(app.state.voltageAtCursor > 0);
		assertTrue(app.readout.getText().startsWith("V = "+app.two.format(app.state.voltageAtCursor)+" V"));
		// A point above the positive charge reads a direction of 90.00 degrees.
		assertTrue(app.readout.getText().contains("direction = 90.00\u00b0"));
		// on the conductor, below the plane: no potential or field, a negative density
		mouse(MOUSE_MOVED,300,291);
		assertTrue(app.readout.getText().startsWith("V = 0.00 V     E = 0.00"));
		assertTrue(app.state.chargeDensityAtCursor < 0);
		assertTrue(app.readout.getText().endsWith("charge density = "+app.sci.format(app.state.chargeDensityAtCursor)+" C/m\u00b2"));
	}

	@Test
	public void instructionsOpenAndClose()
	{
		click(app.plot.instructionsButton);
		assertTrue(app.instructions.isShowing());
		// The close event runs the dialog's listener, which only hides the dialog; the main frame
		// stays showing.
		app.instructions.dispatchEvent(new WindowEvent(app.instructions,WindowEvent.WINDOW_CLOSING));
		assertFalse(app.instructions.isShowing());
		assertTrue(app.isShowing());
	}
}
