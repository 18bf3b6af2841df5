/*
 * Starts the application by showing a desktop window that exits on close.
 */
import javax.swing.JFrame;

public class InitialMenu {
	public static void main(String [] args){
		JFrame frame = new DesktopFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
}
