/*
 * Shared SansSerif font constants in several sizes, plus a flag that is true when the os.name
 * property starts with "Windows".
 */
import java.awt.Font;

public class TheFonts
{
	public static final Font sanSerif10 = new Font("SansSerif",Font.PLAIN,10);
	public static final Font sanSerif11 = new Font("SansSerif",Font.PLAIN,11);
	public static final Font sanSerif12 = new Font("SansSerif",Font.PLAIN,12);
	public static final Font sanSerif14 = new Font("SansSerif",Font.PLAIN,14);
	public static final Font sanSerif16 = new Font("SansSerif",Font.PLAIN,16);
	public static final Font sanSerif18 = new Font("SansSerif",Font.PLAIN,18);
	public static final Font bold16 = new Font("SansSerif",Font.BOLD,16);
	public static final boolean PC_OS = System.getProperty("os.name").startsWith("Windows");
}
