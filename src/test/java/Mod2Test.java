import static java.awt.event.MouseEvent.MOUSE_DRAGGED;
import static java.awt.event.MouseEvent.MOUSE_PRESSED;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class Mod2Test
{
	private Mod2 app;

	@BeforeEach
	public void start()
	{
		Mod2.main(new String[0]);
		Frame[] frames = Frame.getFrames();
		app = (Mod2)frames[frames.length-1];
	}

	@AfterEach
	public void close()
	{
		app.dispose();
	}

	private void mouse(int id, int x, int y)
	{
		app.plot.dispatchEvent(new MouseEvent(app.plot,id,0,0,x,y,1,false));
	}

	private void tool(int index)
	{
		app.tools.setSelectedCheckbox(app.toolBoxes[index]);
	}

	private void charge(String value)
	{
		app.chargeChoice.select(value);
		app.chargeChoice.dispatchEvent(new ItemEvent(app.chargeChoice,ItemEvent.ITEM_STATE_CHANGED,value,ItemEvent.SELECTED));
	}

	@Test
	public void addPlacesChargesOfTheChosenValueWithTheirImages()
	{
		mouse(MOUSE_PRESSED,300,200);
		charge("-2");
		mouse(MOUSE_PRESSED,450,150);
		assertArrayEquals(new double[] {1,-1,-2,2},app.plot.elemcharge);
		assertTrue(app.plot.potential[90][56] > 0);
		assertTrue(app.plot.potential[140][40] < 0);
	}

	@Test
	public void moveDragsTheChargeAndItsImage()
	{
		mouse(MOUSE_PRESSED,300,200);
		tool(1);
		mouse(MOUSE_PRESSED,302,202);
		mouse(MOUSE_DRAGGED,350,120);
		mouse(MOUSE_DRAGGED,400,100);
		assertEquals(new Point(400,100),app.plot.pixelPt[0]);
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
		assertArrayEquals(new double[] {2,-2},app.plot.elemcharge);
	}

	@Test
	public void resetClearsTheCharges()
	{
		mouse(MOUSE_PRESSED,300,200);
		app.resetButton.dispatchEvent(new ActionEvent(app.resetButton,ActionEvent.ACTION_PERFORMED,"Reset"));
		assertEquals(0,app.plot.ncharges);
		assertEquals(0.0,app.plot.potential[90][56]);
	}

	@Test
	public void refusedClicksChangeNothing()
	{
		mouse(MOUSE_PRESSED,300,288);
		assertEquals(0,app.plot.ncharges);
		mouse(MOUSE_PRESSED,300,200);
		charge("-3");
		tool(2);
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
		assertEquals(new Point(320,285),app.plot.pixelPt[0]);
		assertEquals(new Point(320,293),app.plot.pixelPt[1]);
	}
}
